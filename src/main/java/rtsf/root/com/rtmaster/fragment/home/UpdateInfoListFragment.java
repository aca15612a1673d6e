/*
 * Shows repair orders in two swipeable list pages with two tab labels above them, and keeps the
 * tabs, the page backgrounds and the visible page in step. initPage builds both pages. getPageType
 * decides which detail fragment, number and row layout each ListViewPage is created with. The
 * adapter's setPrimaryItem records the visible position in currentListView, and every date,
 * refresh and calendar callback acts on the page that getCurrentViewPager picks from it. Tab
 * clicks only move the pager, and onPageSelected then restyles the tabs and updates selectedTabId.
 */
package rtsf.root.com.rtmaster.fragment.home;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.listen.XListViewFresh;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * 维修订单fragment
 */
public class UpdateInfoListFragment extends OrderListParent implements MyOrderCalendarInterface, XListViewFresh {

    /**
     * View of the page last made primary, kept so its highlighted background can be swapped back
     * to the plain one when another page becomes primary; null until the first call.
     */
    private View currentPage = null;
    private ListViewPage firstPage;
    private ListViewPage secondPage;
    private String orderMethod = "desc";
    /**
     * Tab labels: index 0 goes to the first tab and 1 to the second, so a list passed in through
     * setTitles needs at least two entries or initPage throws.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Position of the visible page, 0 or 1, written by setPrimaryItem and read by
     * getCurrentViewPager.
     */
    private int currentListView = 0;
    /**
     * Id of the tab shown as selected. It starts on the first tab to match page 0, and clicks on
     * the tab with this id are ignored.
     */
    private int selectedTabId = R.id.rotai_111;

    /**
     * 设置标题
     *
     * @param titles 标题Title
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }


    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    public UpdateInfoListFragment() {
        super(R.layout.item_view_pager);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {


        // Default labels are added only when the list is empty, so titles set before initPage take
        // precedence.
        if (titles.isEmpty()) {
            titles.add("待维修");
            titles.add("维修中");
        }

        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);

        ArrayList<View> contents = new ArrayList<>();
        View content;
        // Builds exactly two pages, each an inflated content view holding a pull-to-refresh frame
        // around a list; the index decides which of the two ListViewPage fields is filled.
        for (int i = 0; i < 2; i++) {
            content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content,
                    null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R
                    .id.ultra_ptr_frame);
            switch (i) {
                case 0:
                    // Page type 0 opens with UpdateDetailFragment (1, item_content), then
                    // UpdateDetailCheckFragment (2, installing). Any other type shifts along:
                    // UpdateDetailCheckFragment first, then MyOrderUpdateFragment (3,
                    // installe_finish).
                    if (this.getPageType() == 0) {
                        firstPage = createTab(listView, ptrFrame, UpdateDetailFragment.class,
                                1, R.layout.item_content);
                    } else {
                        firstPage = createTab(listView, ptrFrame, UpdateDetailCheckFragment.class,
                                2, R.layout.installing);
                    }

                    break;
                case 1:

                    if (this.getPageType() == 0) {
                        secondPage = createTab(listView, ptrFrame, UpdateDetailCheckFragment.class,
                                2, R.layout.installing);
                    } else {
                        secondPage = createTab(listView, ptrFrame, MyOrderUpdateFragment.class, 3, R.layout
                                .installe_finish);
                    }
                    break;
                default:
                    break;
            }
            contents.add(content);
        }

        // The adapter gets no titles (null), because the tab labels are separate TextViews outside
        // the pager.
        BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Un-highlights the previously primary page before highlighting the new one, so
                // only one page carries bg_view_page at a time.
                if (currentPage != null) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable
                            .bg_view_page_false));
                }
                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = view;
                // Keeps getCurrentViewPager in step with the page on screen.
                currentListView = position;
            }
        };

        // 设置ViewPager的适配器
        itemViewPager.setAdapter(basePageAdapter);

        // 设置ViewPager的缓存界面数
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        final TextView textView1 = (TextView) view.findViewById(R.id.rotai_111);
        final TextView textView2 = (TextView) view.findViewById(R.id.rotai_222);

        // Initial styling marks the first tab as selected, matching selectedTabId and page 0. Later changes
        // are made only in onPageSelected.
        textView1.setBackgroundResource(R.drawable.home_text_shape_is);
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setText(titles.get(0));
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only selectedTabId is set here. The tab colours change when onPageSelected fires for
                // the new page.
                if (v.getId() != selectedTabId) {
                    selectedTabId = v.getId();
                    itemViewPager.setCurrentItem(0);
                }
            }
        });
        // Unlike the first tab, the second keeps its layout's default look until onPageSelected
        // restyles it.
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
        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first tab and dims the second; any other position,
                // which can only be 1 with two pages, does the reverse.
                if (position == 0) {
                    textView1.setBackgroundResource(R.drawable.home_text_shape_is);
                    textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                    textView1.setTextColor(getResources().getColor(R.color.white));
                    textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    selectedTabId = R.id.rotai_111;
                } else {
                    textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                    textView2.setBackgroundResource(R.drawable.home_text_shape_is);
                    textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    textView2.setTextColor(getResources().getColor(R.color.white));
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
        // A result extra of 101, the same value UpdateMoneyFragment puts in its result intent,
        // reloads both lists. Any other value, or no intent, leaves them as they are.
        if (data != null) {
            int resultExtra = data.getIntExtra("result", 0);
            if (resultExtra == 101) {
                secondPage.onRefresh();
                firstPage.onRefresh();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only the visible list each time the fragment resumes.
        ListViewPage currentViewPage = getCurrentViewPager();
        currentViewPage.onRefresh();
    }


    @Override
    public void openCalendar(MaterialCalendarView startCalendar, MaterialCalendarView endCalendar) {

        // Each page holds its dates as yyyy-MM-dd strings. A null date or a null calendar leaves
        // that calendar's selection unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Both parses share one try block, so a start date that fails to parse also skips setting
        // the end calendar.
        try {
            String date = getCurrentViewPager().getStartTime();
            if (date != null) {
                if (startCalendar != null) {
                    Date start = sdf.parse(date);
                    startCalendar.setSelectedDate(start);
                }
            }

            date = getCurrentViewPager().getEndTime();
            if (date != null) {
                if (endCalendar != null) {
                    Date end = sdf.parse(date);
                    endCalendar.setSelectedDate(end);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChangeDate(String date, int type) {
        ListViewPage currentViewPage = getCurrentViewPager();
        // Type 0 sets the start date and type 1 the end date, on the visible page only; other
        // types are ignored. Nothing reloads until refreshData is called.
        if (type == 0) {
            currentViewPage.setStartTime(date);
        }

        if (type == 1) {
            currentViewPage.setEndTime(date);
        }
    }

    @Override
    public void refreshData() {
        ListViewPage currentViewPage = getCurrentViewPager();
        currentViewPage.onRefresh();
    }

    @Override
    public void clearCalendar() {
        // Clears the date range on both pages, not just the visible one, and reloads each so both
        // lists are fetched without a range.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();

        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }


    protected ListViewPage getCurrentViewPager() {
        ListViewPage lvp = null;
        // Maps currentListView to its page; any position other than 0 or 1 returns null.
        switch (currentListView) {
            case 0:
                lvp = firstPage;
                break;
            case 1:
                lvp = secondPage;
                break;
            default:
                break;
        }
        return lvp;

    }

    @Override
    public void fresh() {
        // Reloads only the second page, whichever page is on screen.
        secondPage.onRefresh();
    }


}
