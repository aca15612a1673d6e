/*
 * Shows system messages in a two-page ViewPager, "all" and "unread". Each page is a
 * pull-to-refresh XListView built by the inherited createTab with SystemDetailFragment as its
 * detail screen, passing 1 for the first page and 2 for the second. Two labels above the pager
 * switch pages. The tag field holds the id of the highlighted label, so a tap on the active one
 * does nothing, and onPageSelected restyles both labels and updates tag whether the page changed
 * by tap or by swipe. The adapter's setPrimaryItem keeps currentListView on the visible page.
 * RefreshDate refreshes only that page, and it runs on every resume and on refreshData. The
 * calendar callbacks and onActivityResult do nothing.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class SystemFragment extends OrderListParent implements MyOrderCalendarInterface {
    /**
     * Label texts for the two tabs. It must hold at least two entries when initPage runs, since
     * items 0 and 1 are read; a list set with one entry makes get(1) throw.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private TextView allTextView;
    private TextView unreadTextView;
    private ListViewPage firstPage;
    private ListViewPage secondPage;

    /**
     * Index of the page last reported by setPrimaryItem: 0 for the first page, 1 for the second.
     */
    private int currentListView = 0;
    /**
     * Starts on the "all" label, matching the first page shown initially.
     */
    private int tag = R.id.rotai_111;
    /**
     * Page view that currently has the highlighted background; it is reset to the plain background
     * when another page becomes primary.
     */
    private View currentPage = null;

    public SystemFragment() {
        super(R.layout.item_view_system_pager);
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {

        // The defaults "全部" and "未读" are added only when no titles were supplied through
        // setTitles.
        if (titles.isEmpty()) {
            titles.add("全部");
            titles.add("未读");
        }
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        ArrayList<View> contents = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Both pages inflate the same layout with no parent, so the adapter attaches them to
            // the pager itself.
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R.id.ultra_ptr_frame);
            switch (i) {
                case 0:
                    firstPage = createTab(listView, ptrFrame, SystemDetailFragment.class, 1, R.layout.fragment_system_item);

                    break;
                case 1:
                    secondPage = createTab(listView, ptrFrame, SystemDetailFragment.class, 2, R.layout.fragment_system_item);
                    break;
            }
            contents.add(content);
        }


        BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {

                if (currentPage != null) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }

                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = view;
                currentListView = position;

            }
        };

        itemViewPager.setAdapter(basePageAdapter);
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        allTextView = (TextView) view.findViewById(R.id.rotai_111);//全部
        unreadTextView = (TextView) view.findViewById(R.id.rotai_222);//未读

        // The "all" label is styled as selected up front, because ViewPager does not call
        // onPageSelected for the page shown first.
        allTextView.setBackgroundResource(R.drawable.home_text_shape_is);
        allTextView.setTextColor(getResources().getColor(R.color.white));
        allTextView.setText(titles.get(0));
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the label that is already active is ignored. Otherwise setCurrentItem
                // triggers onPageSelected, which does the restyling.
                if (v.getId() != tag) {
                    tag = v.getId();
                    itemViewPager.setCurrentItem(0);
                }


            }
        });

        unreadTextView.setText(titles.get(1));
        unreadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != tag) {
                    tag = v.getId();
                    itemViewPager.setCurrentItem(1);
                }

            }
        });



        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights "all" and dims "unread"; any other position does the reverse.
                // tag is updated here so that swipes and label taps stay in step.
                if (position == 0) {
                    allTextView.setBackgroundResource(R.drawable.home_text_shape_is);
                    unreadTextView.setBackgroundResource(R.drawable.home_text_shape_un);


                    allTextView.setTextColor(getResources().getColor(R.color.white));
                    unreadTextView.setTextColor(getResources().getColor(R.color.c_4EB1EC));


                    tag = R.id.rotai_111;


                } else {
                    unreadTextView.setBackgroundResource(R.drawable.home_text_shape_is);
                    allTextView.setBackgroundResource(R.drawable.home_text_shape_un);


                    unreadTextView.setTextColor(getResources().getColor(R.color.white));
                    allTextView.setTextColor(getResources().getColor(R.color.c_4EB1EC));


                    tag = R.id.rotai_222;


                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume currentListView is still 0, so the first page is the one refreshed.
        RefreshDate ();
    }

    @Override
    public void openCalendar(final MaterialCalendarView startDate, final MaterialCalendarView endDate) {


    }

    @Override
    public void onChangeDate(String startDate, int seletedIds) {

    }

    @Override
    public void refreshData() {
        RefreshDate();
    }

    @Override
    public void clearCalendar() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Maps currentListView to its ListViewPage and returns null for any index other than 0 or 1.
     */
    protected ListViewPage getCurrentViewPager() {
        ListViewPage lvp = null;
        switch (currentListView) {
            case 0:
                lvp = firstPage;
                break;
            case 1:
                lvp = secondPage;
                break;
        }
        return lvp;
    }

    /**
     * Refreshes only the visible page and does nothing when there is none.
     */
    public void RefreshDate() {
        ListViewPage currentViewPage = getCurrentViewPager();
        if (currentViewPage != null) {
            currentViewPage.onRefresh();
        }
    }
}
