/*
 * Builds a two-page ViewPager in which each page is a ListView. Each list gets an ItemAdapter
 * holding three placeholder entries, this fragment and the proceeds_list layout id. getView(index,
 * viewId) overrides the BaseFragment form. It inflates one of three row layouts chosen by viewId
 * and writes a two-digit row number into it. For the installing layout it also attaches a cancel
 * listener that opens CancelInstallFragment through OpenDialog.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class InstallProceedsFragment extends BaseFragment {
    public InstallProceedsFragment() {
        super(R.layout.myproceeds);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        final ArrayList<View> contents = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            ListView listView = (ListView) content.findViewById(R.id.item_listview);
            List<String> items = new ArrayList<>();
            // Three identical entries, so each list holds three rows.
            items.add("1");
            items.add("1");
            items.add("1");
            ItemAdapter itemAdapter = new ItemAdapter(getActivity(), items, this, R.layout.proceeds_list);
            listView.setAdapter(itemAdapter);
            contents.add(content);
        }
        BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null);

        itemViewPager.setAdapter(basePageAdapter);
        // ViewPager raises a limit below 1 to 1, so the neighbouring page stays alive.
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) view.findViewById(R.id.item_pager_title);
        pagerTitleStrip.setTextColor(Color.WHITE);

    }

    @Override
    public View getView(int index, int viewId) {
        View content = null;
        // A viewId outside these three layouts returns null.
        switch (viewId) {
            case R.layout.item_content:
                content = LayoutInflater.from(getActivity()).inflate(R.layout.item_content, null);
                TextView contentNumView = (TextView) content.findViewById(R.id.item_content_num);
                // Rows are numbered from 1 and padded to two digits: index 0 gives 01, index 8
                // gives 09 and index 9 gives 10. The conditional yields either a String or an
                // Integer, and appending "" turns either one into text.
                int contentNum = index + 1;
                contentNumView.setText((contentNum < 10 ? "0" + contentNum : contentNum) + "");
                break;
            case R.layout.installe_finish:
                content = LayoutInflater.from(getActivity()).inflate(R.layout.installe_finish, null);
                TextView finishNumView = (TextView) content.findViewById(R.id.item_content_num);
                int finishNum = index + 1;
                finishNumView.setText((finishNum < 10 ? "0" + finishNum : finishNum) + "");
                break;
            case R.layout.installing:
                content = LayoutInflater.from(getActivity()).inflate(R.layout.installing, null);
                TextView installingNumView = (TextView) content.findViewById(R.id.item_content_num);
                int installingNum = index + 1;
                installingNumView.setText((installingNum < 10 ? "0" + installingNum : installingNum) + "");
                View cancel = content.findViewById(R.id.item_cancel);
                // Each installing row gets its own OpenDialog listener, built with the activity,
                // CancelInstallFragment and 17.
                cancel.setOnClickListener(new OpenDialog(getActivity(), CancelInstallFragment.class, 17));
                break;
        }
        return content;
    }
}
