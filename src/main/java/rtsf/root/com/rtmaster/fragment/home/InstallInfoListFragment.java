/*
 * Shows two order lists as pages of a ViewPager, with two text tabs kept in step with the page.
 * getPageType chooses the pair of lists. Type 0 builds a detail list and an installing list; any
 * other type builds an installing list and a finished list, each with its own detail fragment
 * class. The adapter's setPrimaryItem updates currentListView, which picks the ListViewPage that
 * getCurrentViewPager returns. The calendar callbacks, refreshData and onResume all act on that
 * page, while a result of 101 or clearCalendar refreshes both pages.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class InstallInfoListFragment extends OrderListParent implements MyOrderCalendarInterface {
    /**
     * Defaults are added in initPage only when this list is empty, so setTitles takes effect only
     * if called before initPage. Entries 0 and 1 are read, so a supplied list needs at least two.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private String orderMethod = "desc";

    private View view;
    /**
     * The page last made primary, kept so that its background can be reset when another page
     * replaces it.
     */
    private View currentPage = null;
    /**
     * Index of the primary page, 0 or 1. getCurrentViewPager maps it to firstPage or secondPage.
     */
    private int currentListView = 0;
    /**
     * Id of the highlighted tab. A click on the tab that is already selected is ignored.
     */
    private int selectedTabId = R.id.rotai_111;
    private ListViewPage firstPage;
    private ListViewPage secondPage;

    public InstallInfoListFragment() {
        super(R.layout.item_view_pager);
    }

    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        if (titles.isEmpty()) {
            titles.add("待安装");
            titles.add("安装中");
        }
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        final ArrayList<View> contents = new ArrayList<>();
        // Exactly two pages are built, matching the two titles and the two ListViewPage fields.
        for (int i = 0; i < 2; i++) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R.id.ultra_ptr_frame);
            switch (i) {
                case 0:
                    // For page type 0, page 0 pairs InstallDetailFragment with 1 and item_content.
                    // For any other type, page 0 takes the installing setup that page 1 uses for
                    // type 0.
                    if (getPageType() == 0) {
                        firstPage = createTab(listView, ptrFrame, InstallDetailFragment.class, 1, R.layout.item_content);
                    } else {
                        firstPage = createTab(listView, ptrFrame, InstallDetailCheckFragment.class, 2, R.layout.installing);
                    }

                    break;
                case 1:
                    if (getPageType() == 0) {
                        secondPage = createTab(listView, ptrFrame, InstallDetailCheckFragment.class, 2, R.layout.installing);
                    } else {
                        secondPage = createTab(listView, ptrFrame, MyOrderInstallFragment.class, 3, R.layout.installe_finish);
                    }

                    break;
            }
            contents.add(content);
        }
        // Each call resets the old page's background, highlights the new page and records its
        // position in currentListView.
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
        // ViewPager treats a limit below 1 as 1, so the neighbouring page is still kept alive.
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        final TextView textView1 = (TextView) view.findViewById(R.id.rotai_111);
        final TextView textView2 = (TextView) view.findViewById(R.id.rotai_222);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_id);
        // The first tab starts highlighted to match page 0 and the initial selectedTabId.
        textView1.setBackgroundResource(R.drawable.home_text_shape_is);
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setText(titles.get(0));
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTabId is updated before paging; onPageSelected then sets it again to match the
                // page shown.
                if (v.getId() != selectedTabId) {
                    selectedTabId = v.getId();
                    itemViewPager.setCurrentItem(0);
                }
            }
        });
        textView2.setText(titles.get(1));
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != selectedTabId) {
                    selectedTabId = v.getId();
                    itemViewPager.setCurrentItem(1);
                }
            }
        });
        // Swipes and tab clicks both end here, so this is where tab colours and selectedTabId are
        // made to match the page. Position 0 highlights the first tab; any other position
        // highlights the second.
        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    textView1.setBackgroundResource(R.drawable.home_text_shape_is);
                    textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                    textView1.setTextColor(getResources().getColor(R.color.white));
                    textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    linearLayout.setBackgroundResource(R.drawable.choose_shape);
                    selectedTabId = R.id.rotai_111;
                } else {
                    textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                    textView2.setBackgroundResource(R.drawable.home_text_shape_is);
                    textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    textView2.setTextColor(getResources().getColor(R.color.white));
                    linearLayout.setBackgroundResource(R.drawable.choose_shape);
                    selectedTabId = R.id.rotai_222;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result extra of 101 refreshes both lists, not just the current one. A missing extra
        // defaults to 0 and refreshes nothing.
        if (data != null && data.getIntExtra("result", 0) == 101) {
            secondPage.onRefresh();
            firstPage.onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the page that currentListView names. Before any setPrimaryItem call that
        // field is 0, so firstPage is the one refreshed.
        ListViewPage currentViewPage = getCurrentViewPager();
        currentViewPage.onRefresh();
    }

    //获取日历数据
    @Override
    public void openCalendar(MaterialCalendarView startCalendar, MaterialCalendarView endCalendar) {
        // Dates are kept on the current page as yyyy-MM-dd strings. A calendar is set only when
        // both its string and the calendar itself are non-null. A start time that fails to parse
        // ends the method, which also leaves the end calendar unset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            String startTime = getCurrentViewPager().getStartTime();
            if (startTime != null && startCalendar != null) {
                Date startDate = formatter.parse(startTime);
                startCalendar.setSelectedDate(startDate);
            }
            String endTime = getCurrentViewPager().getEndTime();
            if (endTime != null && endCalendar != null) {
                Date endDate = formatter.parse(endTime);
                endCalendar.setSelectedDate(endDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //设置日历数据
    @Override
    public void onChangeDate(String currentTime, int type) {
        ListViewPage currentViewPage = getCurrentViewPager();
        // Type 0 sets the start time and type 1 the end time on the current page; any other value
        // changes nothing. No refresh happens here; refreshData does that.
        if (type == 0) {
            currentViewPage.setStartTime(currentTime);
        }
        if (type == 1) {
            currentViewPage.setEndTime(currentTime);
        }
    }

    //刷新数据
    @Override
    public void refreshData() {
        ListViewPage currentViewPage = getCurrentViewPager();
        currentViewPage.onRefresh();
    }

    //清空日历数据
    @Override
    public void clearCalendar() {
        // Clearing resets and refreshes both pages, not only the current one.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();
        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }

    //根据当前页码获得相应ViewPager
    protected ListViewPage getCurrentViewPager() {
        ListViewPage lvp = null;
        // Any index other than 0 or 1 returns null.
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
}
