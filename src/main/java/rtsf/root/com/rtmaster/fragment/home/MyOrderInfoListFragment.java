/*
 * Shows a four-page pager of billing data: page 0 is a summary with a chart, a charge button and
 * per-category totals, and pages 1 to 3 are order lists built through createTab. Four text tabs
 * switch pages when tapped, and onPageSelected recolours them and records the shown index in
 * currentListView, which onResume uses to reload the visible list. The summary calls three server
 * endpoints through HttpPostClient, each sending the login token. Responses that change views go
 * through OrderHandler, either as posted Runnables or as message 1001 carrying the statistics
 * JSON.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.XListViewFresh;
import rtsf.root.com.rtmaster.roundview.duizhang_all_imageView;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * Acts as its own tab click listener, page change listener, pull-refresh handler and refresh
 * target, so all tab and paging state lives in the fields below.
 */
public class MyOrderInfoListFragment extends OrderListParent implements
        PtrHandler, View.OnClickListener, ViewPager.OnPageChangeListener, XListViewFresh {
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private ViewPager viewPager;
    private ListViewPage firstPage;
    private ListViewPage secondPage;
    private ListViewPage thirdPage;
    private ListViewPage fourPage;
    private ArrayList<View> viewlist;
    private OrderHandler handler;
    private Button button;
    private JSONObject loginInfo = null;

    public MyOrderInfoListFragment() {
        super(R.layout.orderinfolist);
    }

    /**
     * Page view the adapter last made primary; null until the first setPrimaryItem call.
     */
    private View currentPage = null;
    /**
     * Index of the selected pager page, 0 to 3; only onPageSelected changes it, and onClick and
     * getCurrentViewPager read it.
     */
    private int currentListView = 0;

    @Override
    protected void initPage(View rootView, Bundle savedInstanceState) {
        initView(rootView);
        handler = new OrderHandler();
    }

    // Disables the charge button when the server reports status 0
    void loadChargeState() {
        try {
            HashMap<String, String> httpMap = new HashMap<>();
            // activity is the parent's field; if the login info has no token, getString throws,
            // the outer catch logs it and no request is sent.
            httpMap.put("token", activity.getLoginInfo().getString("token"));
            HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/incomeHistory/isCharge", new AsyncTaskResult() {
                @Override
                public void httpServiceResult(String res) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // status arrives as a string and is parsed to an int; any value other than
                        // 0 leaves the button as it is.
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        if (status == 0) {
                            // Posting to handler runs the view change on the handler's thread
                            // rather than in the network callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (button != null) {
                                        button.setBackgroundResource(R.drawable.duizhang_button_un);
                                        button.setEnabled(false);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            httpPostClient.execute(httpMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tab row and the four pager pages in viewlist order 0 to 3, then installs the
     * adapter; page 0 is wired by hand, while pages 1 to 3 share one layout and differ only in the
     * index given to createTab.
     */
    void initView(View rootView) {
        textView1 = (TextView) rootView.findViewById(R.id.myorderlist_textview_1);
        textView2 = (TextView) rootView.findViewById(R.id.myorderlist_textview_2);
        textView3 = (TextView) rootView.findViewById(R.id.myorderlist_textview_3);
        textView4 = (TextView) rootView.findViewById(R.id.myorderlist_textview_4);
        viewPager = (ViewPager) rootView.findViewById(R.id.myorder_viewpager);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        // Tab 1 gets the selected look up front to match the pager's starting page 0.
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setBackgroundResource(R.drawable.home_text_shape_is);
        viewPager.setOnPageChangeListener(this);
        viewlist = new ArrayList<>();
        View view;
        for (int i = 0; i < 4; i++) {
            // Reset on each pass so view holds only the page built in this iteration.
            view = null;
            switch (i) {
                case 0:
                    // Errors while wiring the summary page are caught and logged here, so the loop
                    // still goes on to build the three list pages.
                    try {
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.duizhang_all, null, false);
                        button = (Button) view.findViewById(R.id.button);
                        // The button must be assigned before loadChargeState runs, because its callback
                        // disables the button through this field.
                        loadChargeState();
                        // Tapping asks the server to charge. On status 1 the message is shown and
                        // the button is disabled, as in loadChargeState; on any other status only
                        // the message is shown and the button stays usable.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    HashMap<String, String> httpMap = new HashMap<String, String>();
                                    httpMap.put("token", activity.getLoginInfo().getString("token"));
                                    HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/incomeHistory/charge", new AsyncTaskResult() {
                                        @Override
                                        public void httpServiceResult(String res) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(res);
                                                int status = Integer.parseInt(jsonObject.getString("status"));
                                                if (status == 1) {
                                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (button != null) {
                                                                Log.i("asrffdyysa", "run: 1111 ");
                                                                button.setBackgroundResource(R.drawable.duizhang_button_un);
                                                                button.setEnabled(false);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    httpPostClient.execute(httpMap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.duizhang_all_rel);
                        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
                        // The chart needs the container's real size, which is known only after
                        // layout, so the statistics request waits for the first global layout.
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed at once so the request is sent a single time, not on
                                // every later layout pass.
                                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                final int height = relativeLayout.getHeight();
                                final int width = relativeLayout.getWidth();
                                HashMap<String, String> httpMap = new HashMap<>();
                                try {
                                    httpMap.put("token", activity.getLoginInfo().getString("token"));
                                    HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/IncomeHistory/chargeStatistical", new AsyncTaskResult() {
                                        @Override
                                        public void httpServiceResult(String res) {
                                            try {
                                                // The response may arrive after the fragment is
                                                // detached; with no activity there is no context for
                                                // the chart or a toast, so the result is dropped.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                final JSONObject jsonObject = new JSONObject(res);
                                                int status = Integer.parseInt(jsonObject.getString("status"));
                                                if (status == 1) {
                                                    // The chart is sized to the width and height
                                                    // captured at layout time and drawn from the whole
                                                    // response.
                                                    duizhang_all_imageView chart = new duizhang_all_imageView(getActivity(), height, width, jsonObject);
                                                    relativeLayout.addView(chart);
                                                    Log.i("test__ceishi", "handleMessage: ");
                                                    // Message 1001 hands the same JSON to OrderHandler,
                                                    // which fills the summary text views.
                                                    Message message = handler.obtainMessage();
                                                    message.what = 1001;
                                                    message.obj = jsonObject;
                                                    handler.sendMessage(message);
                                                } else {
                                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    httpPostClient.execute(httpMap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case 1:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
                    XListView list2 = (XListView) view.findViewById(R.id.item_listview);
                    PtrClassicFrameLayout ptrFrame2 = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
                    // The index 1 to 3 given to createTab matches each list page's pager position,
                    // and the returned ListViewPage is kept for later refreshes.
                    secondPage = createTab(list2, ptrFrame2, MyOrderInfoListFragment.class, 1, R.layout.fragment_duizhang_item);
                    break;
                case 2:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
                    XListView list3 = (XListView) view.findViewById(R.id.item_listview);
                    PtrClassicFrameLayout ptrFrame3 = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
                    thirdPage = createTab(list3, ptrFrame3, MyOrderInfoListFragment.class, 2, R.layout.fragment_duizhang_item);
                    break;
                case 3:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
                    XListView list4 = (XListView) view.findViewById(R.id.item_listview);
                    PtrClassicFrameLayout ptrFrame4 = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
                    fourPage = createTab(list4, ptrFrame4, MyOrderInfoListFragment.class, 3, R.layout.fragment_duizhang_item);
                    break;
            }
            // Pages are added in loop order, so a viewlist index equals the pager position;
            // OrderHandler relies on this when it reads the summary from viewlist.get(0).
            viewlist.add(view);
        }
        BasePageAdapter adapter = new BasePageAdapter(viewlist, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The page leaving the primary position gets the inactive background before the
                // new one gets the active one; on the first call currentPage is null and only the
                // new page is painted.
                if (currentPage != null) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }
                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = view;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
    }

    @Override
    public void onClick(View v) {
        // Taps only move the pager; the tab colours and currentListView change later in
        // onPageSelected. Tapping the tab already shown does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.myorderlist_textview_1:
                if (currentListView != 0)
                    viewPager.setCurrentItem(0);
                break;
            case R.id.myorderlist_textview_2:
                if (currentListView != 1)
                    viewPager.setCurrentItem(1);
                break;
            case R.id.myorderlist_textview_3:
                if (currentListView != 2)
                    viewPager.setCurrentItem(2);
                break;
            case R.id.myorderlist_textview_4:
                if (currentListView != 3)
                    viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each case gives the chosen tab white text and the selected shape, and the other three
        // get blue text and the unselected shape; for example, position 2 highlights textView3 and
        // sets currentListView to 2.
        switch (position) {
            case 0:
                textView1.setTextColor(getResources().getColor(R.color.white));
                textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView4.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView1.setBackgroundResource(R.drawable.home_text_shape_is);
                textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                textView3.setBackgroundResource(R.drawable.home_text_shape_un);
                textView4.setBackgroundResource(R.drawable.home_text_shape_un);
                currentListView = 0;
                break;
            case 1:
                textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView2.setTextColor(getResources().getColor(R.color.white));
                textView3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView4.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                textView2.setBackgroundResource(R.drawable.home_text_shape_is);
                textView3.setBackgroundResource(R.drawable.home_text_shape_un);
                textView4.setBackgroundResource(R.drawable.home_text_shape_un);
                currentListView = 1;
                break;
            case 2:
                textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView3.setTextColor(getResources().getColor(R.color.white));
                textView4.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                textView3.setBackgroundResource(R.drawable.home_text_shape_is);
                textView4.setBackgroundResource(R.drawable.home_text_shape_un);
                currentListView = 2;
                break;
            case 3:
                textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView4.setTextColor(getResources().getColor(R.color.white));
                textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                textView3.setBackgroundResource(R.drawable.home_text_shape_un);
                textView4.setBackgroundResource(R.drawable.home_text_shape_is);
                currentListView = 3;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On page 0 getCurrentViewPager returns null, so coming back to the summary reloads
        // nothing; on pages 1 to 3 only the visible list reloads.
        ListViewPage lvp = getCurrentViewPager();
        if (lvp != null)
            lvp.onRefresh();
    }

    /**
     * Maps currentListView to its list page: 1, 2 and 3 give secondPage, thirdPage and fourPage,
     * while 0 or any other value gives null because the summary has no ListViewPage.
     */
    protected ListViewPage getCurrentViewPager() {
        ListViewPage lvp = null;
        switch (currentListView) {
            case 1:
                lvp = secondPage;
                break;
            case 2:
                lvp = thirdPage;
                break;
            case 3:
                lvp = fourPage;
                break;
        }
        return lvp;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void fresh() {
        // Page 0 is the summary, not a list, so firstPage stays unset; the three order lists
        // reload.
        secondPage.onRefresh();
        thirdPage.onRefresh();
        fourPage.onRefresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Always false, so a frame using this handler never starts a pull refresh, and
        // onRefreshBegin is left empty.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }

    /**
     * Bound to the thread that runs initPage; posted Runnables and message 1001 run there, which
     * is where these views are touched.
     */
    class OrderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Page 0 of viewlist is the summary layout that holds these four text views.
                    View view = viewlist.get(0);
                    TextView Installtext = (TextView) view.findViewById(R.id.Install_textview);
                    TextView Updatetext = (TextView) view.findViewById(R.id.Update_textview);
                    TextView Returntext = (TextView) view.findViewById(R.id.Return_textview);
                    TextView totaltext = (TextView) view.findViewById(R.id.totaltext);
                    try {
                        JSONObject summary = ((JSONObject) msg.obj).getJSONObject("data");
                        // Each line joins a count, a quantity and an amount with the unit suffixes
                        // shown; with countNumber 3, countProduce 5 and totalAmount 120 the total
                        // reads 3单/5台/120元.
                        totaltext.setText(summary.getString("countNumber") + "单/" + summary.getString("countProduce") + "台/" + summary.getString("totalAmount") + "元");
                        // setup, service and returned use the same pattern but different quantity
                        // keys: setup_count, repair_count and return_count.
                        JSONObject setup = summary.getJSONObject("setup");
                        Installtext.setText(setup.getString("number") + "单/" + setup.getString("setup_count") + "台/" + setup.getString("countAmount") + "元");
                        JSONObject service = summary.getJSONObject("service");
                        Updatetext.setText(service.getString("number") + "单/" + service.getString("repair_count") + "台/" + service.getString("countAmount") + "元");
                        JSONObject returned = summary.getJSONObject("returned");
                        Returntext.setText(returned.getString("number") + "单/" + returned.getString("return_count") + "台/" + returned.getString("countAmount") + "元");

                    } catch (JSONException e) {
                        // A missing key stops the filling at that point; lines already set keep
                        // their new text and later ones keep their old text.
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }
}
