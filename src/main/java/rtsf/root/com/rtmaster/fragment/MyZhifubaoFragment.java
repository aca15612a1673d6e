/*
 * Shows the saved Alipay name and account. initPage binds the edit button and schedules loadData,
 * which fetches the info with the login token. On status 1 it fills the two fields and keeps
 * copies in alipay_name and alipay_account. The edit click passes those copies as extras to
 * MyZhifubaoEditFragment, so they are still null if it is clicked before the reply arrives.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class MyZhifubaoFragment extends BaseFragment {
    private View view;
    /**
     * Copies of the last loaded values, read when the edit button is clicked.
     */
    private String alipay_account;
    private String alipay_name;
    public MyZhifubaoFragment() {
        super(R.layout.myzhifubao);
    }
    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        View edit = view.findViewById(R.id.myzhifubao_edit);
        // before adds both extras and then launches the edit page; callBack finishes this
        // activity.
        edit.setOnClickListener(new MenuClick(getActivity(), MyZhifubaoEditFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("alipay_name",alipay_name);
                menuClick.addIntent("alipay_account",alipay_account);
                menuClick.go();
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        }));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData() {
        final HashMap<String, String> postData = new HashMap<>();
        try {
            postData.put("token",activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
        HttpPostClient postClient = new HttpPostClient(
                getActivity(), "/mobile/mechanic/getAlipayInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");

                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        ClearEditView myzhifubao_name = (ClearEditView)view.findViewById(R.id.myzhifubao_name);
                        // The field and the view come from the same key, so the extras passed on
                        // edit match what is displayed.
                        alipay_name = data.getString("alipay_name");
                        myzhifubao_name.setText(data.getString("alipay_name"));

                        ClearEditView myzhifubao_id = (ClearEditView)view.findViewById(R.id.myzhifubao_id);
                        alipay_account = data.getString("alipay_account");
                        myzhifubao_id.setText(data.getString("alipay_account"));

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }

}
