/*
 * Hosts two swipeable lists of returned-goods orders under two tab labels. The detail screen each
 * list opens depends on the page type. Type 0 pairs the first list with BackDetailFragment and the
 * second with BackDetailCheckFragment, while other types pair BackDetailCheckFragment with
 * MyOrderBackFragment. The adapter records the shown position in currentListView. The calendar,
 * refresh and resume callbacks act on the matching ListViewPage through getCurrentViewPager, while
 * a returned result 101 and clearCalendar reload both lists.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import rtsf.root.com.rtmaster.util.ListViewPage;

public class BackInfoListFragment extends OrderListParent implements MyOrderCalendarInterface {
	private ListViewPage firstPage, secondPage;

	private View currentPage = null;

	private String orderMethod = "desc";
	/**
	 * Labels for the two tabs. A list given through setTitles before initPage is used as is and
	 * must hold at least two entries, since initPage reads indices 0 and 1; an empty list gets the
	 * two defaults.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Position of the page the adapter last made primary; it is 0 or 1.
	 */
	private int currentListView = 0;
	/**
	 * Id of the tab text treated as selected, so tapping the tab that is already selected does
	 * nothing. onPageSelected keeps it in step with swipes.
	 */
	private int selectedTabId = R.id.rotai_111;
	public BackInfoListFragment() {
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
		Log.i("backinfolist", "initPage: 111");
		if (titles.isEmpty()) {
			titles.add("待退货");
			titles.add("退货中");
		}
		// 获取页卡
		final ViewPager itemViewPager = (ViewPager) view
				.findViewById(R.id.item_pager);
		// 定义页卡list
		ArrayList<View> contents = new ArrayList<View>();
		// Builds two pages, each with its own list and pull-to-refresh frame, to match the two tab
		// labels.
		for (int i = 0; i < 2; i++) {
			View content = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_view_pager_content, null);
			XListView listView = (XListView) content
					.findViewById(R.id.item_listview);
			PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content
					.findViewById(R.id.ultra_ptr_frame);

			switch (i) {
			case 0:
				if (getPageType() == 0) {
					firstPage = createTab(listView, ptrFrame,
							BackDetailFragment.class, 1, R.layout.item_content);
				} else {
					firstPage = createTab(listView, ptrFrame,
							BackDetailCheckFragment.class, 2, R.layout.installing);
				}

				break;
			case 1:
				if (getPageType() == 0) {
					secondPage = createTab(listView, ptrFrame,
							BackDetailCheckFragment.class, 2, R.layout.installing);
				} else {
					secondPage = createTab(listView, ptrFrame,
							MyOrderBackFragment.class, 3, R.layout.installe_finish);
					Log.i("kajgduaidal", "initPage: 1111111");
				}


				break;
			}
			contents.add(content);
		}
		BasePageAdapter basePageAdapter = new BasePageAdapter(contents, null) {
			@Override
			public void setPrimaryItem(ViewGroup container, int position,
									   Object object) {
				// Runs each time the pager settles on a primary page. It restyles the previous
				// page as inactive and the new one as active, and records the position that
				// getCurrentViewPager reads.
				if (currentPage != null) {
					currentPage.setBackground(getResources().getDrawable(
							R.drawable.bg_view_page_false));
				}
				View view = (View) object;
				view.setBackground(getResources().getDrawable(
						R.drawable.bg_view_page));
				currentPage = view;
				currentListView = position;
			}
		};
		itemViewPager.setAdapter(basePageAdapter);
		// 当前页面临近的页面数（也是就viewPage外多余页面数）
		itemViewPager.setOffscreenPageLimit(0);
		itemViewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin));
		final TextView textView1 = (TextView) view
				.findViewById(R.id.rotai_111);
		final TextView textView2 = (TextView) view
				.findViewById(R.id.rotai_222);
		// The first tab starts styled as selected, to match the initial page 0 and selectedTabId.
		textView1.setBackgroundResource(R.drawable.home_text_shape_is);
		textView1.setTextColor(getResources().getColor(R.color.white));
		textView1.setText(titles.get(0));
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() != selectedTabId){
					selectedTabId = v.getId();
					itemViewPager.setCurrentItem(0);
				}
			}
		});
		textView2.setText(titles.get(1));
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() != selectedTabId){
					selectedTabId = v.getId();
					itemViewPager.setCurrentItem(1);
				}
			}
		});
		// 页面变化时的监听器
		itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					textView1.setBackgroundResource(R.drawable.home_text_shape_is);
					textView2.setBackgroundResource(R.drawable.home_text_shape_un);
					textView1.setTextColor(getResources().getColor(R.color.white));
					textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
					selectedTabId = R.id.rotai_111;
				}else{
					textView2.setBackgroundResource(R.drawable.home_text_shape_is);
					textView1.setBackgroundResource(R.drawable.home_text_shape_un);
					textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
					textView2.setTextColor(getResources().getColor(R.color.white));
					selectedTabId = R.id.rotai_222;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}


		});


	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, only the list currently shown is reloaded.
		RefreshDate();
		Log.i("backinfolist", "onResume: ");
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("backinfolist", "onActivityResult: ");
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any returned result carrying 101 reloads both lists.
		if (data != null && data.getIntExtra("result", 0) == 101) {
			secondPage.onRefresh();
			firstPage.onRefresh();
		}

	}

	@Override
	public void openCalendar(MaterialCalendarView startDate,
			MaterialCalendarView endDate) {
		// Each page stores its dates as "yyyy-MM-dd" strings. Null dates or calendars are skipped,
		// and a parse failure is logged, which leaves any later date unselected.
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Log.i("backinfolist", "openCalendar: ");
		try {
			String startDateText = getCurrentViewPager().getStartTime();
			if (startDateText != null && startDate != null) {
				Date start = formatter.parse(startDateText);
				startDate.setSelectedDate(start);
			}
			String endDateText = getCurrentViewPager().getEndTime();
			if (endDateText != null && endDate != null) {
				Date end = formatter.parse(endDateText);
				endDate.setSelectedDate(end);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChangeDate(String date, int type) {
		Log.i("backinfolist", "onChangeDate: ");
		ListViewPage currentViewPage =  getCurrentViewPager();
		// Type 0 sets the start and type 1 the end of the shown list, and other values are
		// ignored. Nothing reloads until refreshData is called.
		if (type == 0) {
			currentViewPage.setStartTime(date);
		}
		if (type == 1) {
			currentViewPage.setEndTime(date);
		}
	}

	@Override
	public void refreshData() {
		Log.i("backinfolist", "refreshData: ");
		RefreshDate();
	}

	@Override
	public void clearCalendar() {
		Log.i("backinfolist", "clearCalendar: ");
		// Clears the date range on both lists, not only the shown one, and reloads each.
		firstPage.setStartTime(null);
		firstPage.setEndTime(null);
		firstPage.onRefresh();
		secondPage.setStartTime(null);
		secondPage.setEndTime(null);
		secondPage.onRefresh();
	}

	protected ListViewPage getCurrentViewPager() {
		ListViewPage lvp = null;
		// Positions other than 0 and 1 return null.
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
	public void RefreshDate() {
		ListViewPage currentViewPage =  getCurrentViewPager();
			currentViewPage.onRefresh();
	}
}
