/*
 * Hosts three child list fragments for install, update and back info, each in its own container,
 * and switches among them by hiding and showing. The install list is created at start. The update
 * and back lists are created the first time their button id reaches homeButtonListen, and after
 * that they are only shown. currentFragment records the visible child's button id, so each switch
 * hides the previous child before the next appears. onActivityResult forwards results to whichever
 * child that id names.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.HomeButtonListen;
import rtsf.root.com.rtmaster.listen.XListViewFresh;

public class InstallInfoFragment extends BaseFragment implements View.OnClickListener, XListViewFresh {

    private View currentView;
    private int selectedTabText = R.id.btn_install_info;
    private ArrayList<View> items;
    /**
     * Button id of the child now showing. It starts at the install button because initPage creates
     * that child first. hideFragment and onActivityResult both switch on it.
     */
    private int currentFragment = R.id.btn_install_info;
    /**
     * The update and back children stay null until first selected, so currentFragment must name
     * only children that already exist.
     */
    private BaseFragment installInfo, updateInfo, backInfo;
    /**
     * Assigned in createViewPager, so it is null until initPage has run; getHomeButtonListen
     * returns this same instance.
     */
    public HomeButtonListen homeButtonListen;

    public InstallInfoFragment() {
        super(R.layout.install_info);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        currentView = view;
        createViewPager(view);
    }

    public HomeButtonListen getHomeButtonListen() {
        return homeButtonListen;
    }

    //切换fragment
    protected void createViewPager(View view) {
        installInfo = new InstallInfoListFragment();
        // The install child is added immediately so that currentFragment's initial value names a
        // fragment that exists.
        createFragment(installInfo, R.id.btn_install_info);
        View install = view.findViewById(R.id.btn_install_info);
        View update = view.findViewById(R.id.btn_update_info);
        View back = view.findViewById(R.id.btn_back_info);

        install.setOnClickListener(this);
        update.setOnClickListener(this);
        back.setOnClickListener(this);
        // Switching happens in this listener rather than in onClick; setButtonCode uses only the
        // id of the view it receives.
        homeButtonListen = new HomeButtonListen() {
            @Override
            public void setButtonCode(View v) {
                switch (v.getId()) {
                    case R.id.btn_back_info:
                        // hideFragment reads currentFragment while it still holds the previous id,
                        // so the old child is hidden before the new one appears.
                        hideFragment();
                        // On first selection the back list is created and placed with replace into
                        // its own container; later selections only show the existing instance.
                        if (backInfo == null) {
                            backInfo = new BackInfoListFragment();
                            createFragment(backInfo, v.getId());
                        } else {
                            showFragment(backInfo);
                        }
                        break;
                    case R.id.btn_install_info:
                        hideFragment();
                        showFragment(installInfo);
                        break;
                    case R.id.btn_update_info:
                        hideFragment();
                        if (updateInfo == null) {
                            updateInfo = new UpdateInfoListFragment();
                            createFragment(updateInfo, v.getId());
                        } else {
                            showFragment(updateInfo);
                        }
                        break;
                }
                // Stored last, after the hide above has used the old value. For example, pressing
                // update while install is showing hides installInfo, creates or shows updateInfo,
                // then stores the update id.
                currentFragment = v.getId();
            }
        };
    }

    //创建fragment
    public void createFragment(BaseFragment fragment, int viewId) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each button id maps to a separate container, so a replace in one container leaves the
        // other children in place. An id outside these three cases commits an empty transaction.
        switch (viewId) {
            case R.id.btn_install_info:
                ft.replace(R.id.install_info_fragment, fragment);
                break;
            case R.id.btn_update_info:
                ft.replace(R.id.update_info_fragment, fragment);
                break;
            case R.id.btn_back_info:
                ft.replace(R.id.back_info_fragment, fragment);
                break;
        }

        // commit schedules the transaction to run later; it does not run it immediately.
        ft.commit();
    }

    //隐藏fragment
    public void hideFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hides the child named by currentFragment, so callers must invoke this before changing
        // currentFragment.
        switch (currentFragment) {
            case R.id.btn_install_info:
                ft.hide(installInfo);
                break;
            case R.id.btn_update_info:
                ft.hide(updateInfo);
                break;
            case R.id.btn_back_info:
                ft.hide(backInfo);
                break;

        }
        ft.commit();
    }

    //显示fragment
    public void showFragment(BaseFragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(fragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are delivered only to the visible child; a hidden child does not receive them.
        switch (currentFragment) {
            case R.id.btn_install_info:
                installInfo.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.btn_update_info:
                updateInfo.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.btn_back_info:
                backInfo.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //刷新updta界面
    @Override
    public void fresh() {
        // Only the update list is refreshed, and only once it exists. The cast succeeds only if
        // UpdateInfoListFragment implements XListViewFresh.
        if (updateInfo != null) {
            XListViewFresh itemFragment = (XListViewFresh) updateInfo;
            itemFragment.fresh();
        }

    }
}
