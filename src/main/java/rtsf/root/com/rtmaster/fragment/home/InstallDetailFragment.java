/*
 * Shows the detail page of one install order and lets the user accept it, cancel it, dial the
 * listed phones or open a map. initPage finds the views, wires the click handlers and then
 * schedules loadData. loadData posts the login token and the hosting activity's "itemId" extra to
 * the view endpoint, fills the labelled text views from the returned "data" object and from its
 * "doc_sn_Info" array, and then calls initData for the rows that need extra handling. On a
 * successful accept, and when a child screen returns request code 10001 with result 101, the
 * activity is given result code 10001 with a "result" of 101 and then closed.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.util.StringUtil;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * Relies on BaseFragment to inflate the layout and call initPage, and on its protected activity
 * field, which must be the hosting activity with the "itemId" extra.
 */
public class InstallDetailFragment extends BaseFragment {

    /**
     * Passes the layout to BaseFragment and builds the key-to-view table, so each instance has its
     * table before any load reads it.
     */
    public InstallDetailFragment() {
        super(R.layout.install_detail);
        installModel = initInstallModel();
    }

    /**
     * Each row pairs a key in the response "data" object with the id of the TextView that shows
     * it, and loadData walks the rows in order. Most keys match their view ids, but "salesman" and
     * "salesman_mobile" fill sales_name and sales_mobile.
     */
    private Object[][] installModel = null;
    /**
     * A new row is enough to show another key as plain text. "price" and "setup_time" are matched
     * by name in loadData and reformatted there, so renaming either key also means changing those
     * checks.
     */
    private Object[][] initInstallModel() {
        Object[][] installModel = {
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"name", R.id.name},
                {"sign", R.id.sign},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"setup_time", R.id.setup_time},
                {"price", R.id.price},
                {"setup_method", R.id.setup_method},
                {"storage_address", R.id.storage_address},
                {"storekeeper", R.id.storekeeper},
                {"storekeeper_mobile", R.id.storekeeper_mobile},
                {"setup_count", R.id.setup_count},
                {"remark", R.id.remark},
                {"salesman", R.id.sales_name},
                {"salesman_mobile", R.id.sales_mobile},
        };
        return installModel;
    }

    /**
     * Login JSON whose "token" is sent with every request. initPage takes it from the activity, or
     * from the HomeActivity static copy when the activity gives null.
     */
    private JSONObject loginInfo = null;

    /**
     * Root view given to initPage. initView, loadData and initData all find child views through
     * it, so it must be set before any of them runs.
     */
    private View view;
    /**
     * Views cached by initView. Each ly_ row wraps its tv_ label, so hiding a row hides its label
     * with it.
     */
    TextView delay_remark;
    TextView tv_order_info;//订单信息文本
    LinearLayout ly_zengping;
    LinearLayout ly_other_info;
    LinearLayout ly_order_zengping;
    TextView tv_order_zengping;//赠品文本
    TextView tv_zp;
    TextView tv_order_wuliu;//物流单号文本
    TextView tv_dh_time;//到货时间文本
    LinearLayout ly_order_wuliu;
    LinearLayout ly_dh_time;
    LinearLayout ly_hf_time;
    TextView tv_hf_time;//回访时间文本
    LinearLayout ly_hf_per;
    TextView tv_hf_per;//回访人员文本
    LinearLayout ly_fp_time;
    TextView tv_fp_time;//分配时间文本
    LinearLayout ly_fp_per;
    TextView tv_fp_per;//分配人员文本
    LinearLayout ly_sh_time;
    TextView tv_sh_time;//审核时间文本
    LinearLayout ly_sh_per;
    TextView tv_sh_per;//审核人员文本
    LinearLayout ly_order_time;
    TextView tv_order_time;//下单时间文本
    LinearLayout ly_order_per;
    TextView tv_order_per;//下单人员文本
    /**
     * The "lng" and "lat" strings from the response, sent to the map page on a tap. They stay null
     * until a load has finished.
     */
    private String longitude;
    private String latitude;
    /**
     * Logistics values from the response, passed as extras to WuliuActivity when the tracking row
     * is tapped.
     */
    private String logistics_company;
    private String logistics_no;
    private String log_company;
    /**
     * Status from the response "data". It stays 0 until a load has set it, so a save tap before
     * then gets the cancelled-order toast.
     */
    int orderStatus;
    /**
     * The "delay_remark" text from the response. initData shows "无" when it is null, the text
     * "null" or empty.
     */
    String delayremark;


    /**
     * Copies the fields that loadData has set into the views found by initView. It is called only
     * from the load callback, after those fields are assigned. Any exception is printed, and the
     * remaining steps are skipped.
     */
    private void initData() {
        try {
            // With no tracking number the row is still shown, with "无" in c_c8000000. With a
            // number, the number is shown in c_5093f0.
            if ((logistics_no == null) || ("").equals(logistics_no) || (logistics_no.length() == 0)) {
                tv_order_wuliu.setText("无");
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
                ly_order_wuliu.setVisibility(View.VISIBLE);
            } else {
                ly_order_wuliu.setVisibility(View.VISIBLE);
                tv_order_wuliu.setText(logistics_no);
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
            }
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // logistics_no is read at tap time, so a tap on the "无" row opens nothing and
                    // a later load's value is used.
                    if ((logistics_no != null) && (logistics_no.length() != 0)) {
                        Intent intent = new Intent(getActivity(), WuliuActivity.class);
                        intent.putExtra("logistics_no", logistics_no);
                        intent.putExtra("logistics_company", logistics_company);
                        intent.putExtra("log_company",log_company);
                        startActivity(intent);
                    }
                }
            });

            // The four staff-name rows here and the four time rows below are hidden whatever the
            // response holds. The viewer and time fields that loadData stores are not put on
            // screen here.
            ly_order_per.setVisibility(View.GONE);
            ly_sh_per.setVisibility(View.GONE);
            ly_fp_per.setVisibility(View.GONE);
            ly_hf_per.setVisibility(View.GONE);

            // The server may send the literal text "null", so that is tested along with Java null
            // and empty. In the else branch the arrival time is formatted into tv_dh_time with the
            // pattern yyyy-MM-dd HH:mm:ss.
            if ((arrive_time == null) || (arrive_time.equals("null")) || ("").equals(arrive_time) || (arrive_time.length() == 0)) {
                ly_dh_time.setVisibility(View.GONE);

            } else {
                ly_dh_time.setVisibility(View.GONE);
                tv_dh_time.setText(StringUtil.paserTime(arrive_time, "yyyy-MM-dd HH:mm:ss"));

            }

            ly_order_time.setVisibility(View.GONE);

            ly_sh_time.setVisibility(View.GONE);

            ly_fp_time.setVisibility(View.GONE);

            ly_hf_time.setVisibility(View.GONE);

            // loadData builds description as each entry's text followed by a comma, so a non-empty
            // value ends in a comma. For entries "A" then "B" it holds "B,A,", and the substring
            // drops the last character to show "B,A".
            if ((description == null) || (description.equals("null")) || ("").equals(description) || (description.length() == 0)) {
                tv_zp.setVisibility(View.VISIBLE);
                tv_order_zengping.setText("无");
                ly_zengping.setVisibility(View.VISIBLE);
            } else {
                ly_zengping.setVisibility(View.VISIBLE);
                tv_zp.setVisibility(View.VISIBLE);
                //去掉末尾的逗号
                tv_order_zengping.setText(description.substring(0, description.length() - 1));
            }


            // Same null, "null" and empty test as the other fields, so a JSON null read as text
            // shows "无".
            if ((delayremark == null) || (delayremark.equals("null")) || ("").equals(delayremark) || (delayremark.length() == 0)) {
                delay_remark.setText("无");
            } else {
                delay_remark.setText(delayremark);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches child views of the root view. It must run after this.view is set and before initData,
     * which uses these fields without null checks.
     */
    private void initView() {
        delay_remark = (TextView) view.findViewById(R.id.delay_remark);
        tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
        ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_zp = (TextView) view.findViewById(R.id.tv_zp);
        tv_order_wuliu = (TextView) view.findViewById(R.id.tv_order_wuliu);
        tv_dh_time = (TextView) view.findViewById(R.id.tv_dh_time);
        ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
        ly_dh_time = (LinearLayout) view.findViewById(R.id.ly_dh_time);
        ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);
        ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);
        ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);
        ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);
        ly_fp_per = (LinearLayout) view.findViewById(R.id.ly_fp_per);
        tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);
        ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);
        ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);
        ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);

    }

    /**
     * Called by BaseFragment with the inflated layout. The login info and the root view must be
     * set before initView, and the views must be found before the listeners and the delayed load
     * that use them.
     */
    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {

        loginInfo = activity.getLoginInfo();
        if (loginInfo == null) {
            loginInfo = HomeActivity.loginInfo;
        }

        this.view = view;
        initView();//初始化UI控件

        //设置状态标签与评级星星
        if (getPageType() == 1) {
            // Page type 1 shows the status and rating block and hides the save button; loadData
            // fills the rating stars only for the same type.
            view.findViewById(R.id.myorder_about).setVisibility(View.VISIBLE);
            view.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.install_save).setVisibility(View.GONE);
        }

        //百度地图
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                TextView address = (TextView) view.findViewById(R.id.address);
                menuClick.addIntent("address", address.getText().toString());
                menuClick.go();
            }

            @Override
            public void callBack() {

            }
        });
        // The map icon and the address text share one MenuClick. Its before() runs at tap time, so
        // it sends the coordinates and the address text shown at that moment, and go() opens
        // BaiduFragment.
        View ditu = view.findViewById(R.id.iv_ditu);
        ditu.setOnClickListener(menuBaidu);

        View address = view.findViewById(R.id.address);
        address.setOnClickListener(menuBaidu);

        //接单 和 预约确认
        View save = view.findViewById(R.id.install_save);
        // This MenuClick targets InstallDetailCheckFragment. Its before() posts the accept request
        // and, on status 1, sets the activity result and opens the check page with the item id.
        // Its callBack finishes the activity.
        new MenuClick(activity, InstallDetailCheckFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                HashMap<String, String> postData = new HashMap<>();
                try {
                    postData.put("token", loginInfo.getString("token"));
                    String id = activity.getIntent().getStringExtra("itemId");
                    Log.i("aisgduayioidpa", "before: " + id);
                    postData.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The popup is dismissed first in the callback, before parsing, so it closes even
                // when the reply is not valid JSON.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/setup/acceptOrder", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            Integer status = resultJson.getInt("status");
                            if (status == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("result", 101);
                                activity.setResult(10001, intent);
                                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                                menuClick.go(null);
                            } else {
                                Toast toast = Toast.makeText(getActivity(),
                                        resultJson.getString("msg"), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                postClient.execute(postData);
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        });
        // For any status that isn't blocked, the tap posts the token and item id to the accept
        // endpoint. The activity finishes after every reply: result 10001 with 101 is set only on
        // status 1, and otherwise the server's "msg" is shown as a toast first.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (orderStatus == 0) {
                    Toast.makeText(getActivity(), "订单已经取消", Toast.LENGTH_SHORT).show();
                } else if (orderStatus == 2) {
                    Toast.makeText(getActivity(), "订单已经接单", Toast.LENGTH_SHORT).show();

                } else if (orderStatus == 3) {
                    Toast.makeText(getActivity(), "订单已经完成", Toast.LENGTH_SHORT).show();

                } else {


                    HashMap<String, String> postData = new HashMap<>();
                    try {
                        postData.put("token", loginInfo.getString("token"));
                        String id = activity.getIntent().getStringExtra("itemId");
                        postData.put("id", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/setup/acceptOrder", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                Integer status = resultJson.getInt("status");
                                if (status == 1) {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", 101);
                                    activity.setResult(10001, intent);
                                } else {
                                    Toast toast = Toast.makeText(getActivity(),
                                            resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            activity.finish();
                        }
                    });
                    postClient.execute(postData);
                }
            }
        });

        // Each phone label dials its own text, and an empty label does nothing. ACTION_DIAL opens
        // the dialer with the number filled in and does not place the call. The same pattern
        // repeats for the sales and storekeeper numbers.
        View mobile = view.findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView) v).getText().toString();
                if ((phone == null) || ("").equals(phone)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        View sales_mobile = view.findViewById(R.id.sales_mobile);
        sales_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView) v).getText().toString();
                if ((phone == null) || ("").equals(phone)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        View storekeeper_mobile = view.findViewById(R.id.storekeeper_mobile);
        storekeeper_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("httpservice_ceishi1", "onClick: ");
                String phone = ((TextView) v).getText().toString();
                if ((phone == null) || ("").equals(phone)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // The load is posted to the view's queue with a 10 ms delay, so it runs after initPage has
        // returned and every listener is in place.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 10);

    }

    /**
     * 点击取消时弹出框
     */
    @Override
    public void titleRightClick() {
        // The cancel form opens centred and gets the token, the item id and the refuse URL to post
        // to.
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {

            // If reading the token throws, the item id and URL are not added either, because they
            // come after it in the same try, but go() still runs.
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl", "/mobile/setup/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }

            @Override
            public void callBack() {

            }
        });
        openDialog.run();
    }

    @Override
    public void activityCall() {

    }

    /**
     * Staff names and times from the last "doc_sn_Info" entry, set by loadData. Of these, initData
     * reads only arrive_time.
     */
    String allot_viewer;
    String audit_viewer;
    String create_viewer;
    String return_viewer;
    String create_time;
    String audit_time;
    String send_time;
    String return_time;
    String arrive_time;
    /**
     * Starts empty, and loadData prepends each entry's text and a comma, so it always ends in a
     * comma once filled.
     */
    String description = "";

    /**
     * Posts the token and item id to the view endpoint and fills the page when status is 1. On any
     * other status only the popup closes. A JSONException from a missing key stops the fill
     * partway, leaving the views set so far and skipping initData.
     */
    protected void loadData() {
        HashMap<String, String> postData = new HashMap<>();
        try {
            postData.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            Log.i("httpservice_ceishi1", "loadData:  id " + id);
            postData.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/setup/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                Log.i("httpservice_ceishi1", "httpServiceResult: jieguo " + result);
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    Integer status = resultJson.getInt("status");
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        // orderStatus is read by the save button: 0, 2 and 3 block the
                        // accept request with a toast, and any other value sends it.
                        orderStatus = data.getInt("status");
                        if (data != null) {
                            // isNull turns a JSON null into Java null, which initData treats as no
                            // tracking number. The two company fields use getString directly, so a
                            // missing key there ends the fill.
                            logistics_no = data.isNull("logistics_no") ? null : data.getString("logistics_no");
                            log_company = data.getString("log_company");
                            logistics_company = data.getString("logistics_company");
                            // For each row, a null or missing key clears its text view. The
                            // setup_method_index check repeats for every non-null row. When it is
                            // "1", the parent rows of the storage address and storekeeper views
                            // are hidden.
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] obj = installModel[i];
                                TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                if (!data.isNull((String) obj[0])) {
                                    if (data.has("setup_method_index")) {
                                        String setup_method_index = data.getString("setup_method_index");
                                        if (setup_method_index.equals("1")) {
                                            View storage_address = view.findViewById(R.id.storage_address);
                                            ((View) storage_address.getParent()).setVisibility(View.GONE);
                                            View storekeeper = view.findViewById(R.id.storekeeper);
                                            ((View) storekeeper.getParent()).setVisibility(View.GONE);
                                        }
                                    }
                                    //特殊处理
                                    if ("price".equals(obj[0])) {
                                        // For price "200" and special_price "50", the text becomes
                                        // "200  (特殊费用50)", with two spaces before the bracket.
                                        String content = data.getString("price") + "  (特殊费用" + data.getString("special_price") + ")";
                                        textView.setText(content);
                                    } else if ("setup_time".equals(obj[0])) {
                                        // The first two dashes become 年 and 月, and the first space
                                        // becomes 日 plus four spaces. So "yyyy-MM-dd HH:mm" reads
                                        // "yyyy年MM月dd日    HH:mm".
                                        String setup_time = data.getString("setup_time");
                                        if (setup_time != null) {
                                            setup_time = setup_time.replaceFirst("-", "年");
                                            setup_time = setup_time.replaceFirst("-", "月");
                                            setup_time = setup_time.replaceFirst(" ", "日    ");
                                            textView.setText(setup_time);
                                        }
                                    } else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                            longitude = data.getString("lng");
                            latitude = data.getString("lat");
                            // For star "3", children 1 to 3 of myorder_about get the red_star
                            // background. Child 0 is skipped, so the star images are taken to
                            // start at index 1.
                            if (getPageType() == 1) {
                                String star = data.getString("star");
                                if (!data.isNull("star")) {
                                    int size = Integer.parseInt(star);
                                    for (int i = 0; i < size; i++) {
                                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.myorder_about);
                                        ImageView imageView = (ImageView) ll.getChildAt(i + 1);
                                        imageView.setBackground(getResources().getDrawable(R.mipmap.red_star));
                                    }
                                }
                            }


                            // Fixed texts set before initData, which then overwrites
                            // tv_order_wuliu and tv_order_zengping from the loaded fields.
                            tv_order_info.setText("物流信息");
                            tv_order_wuliu.setText("无");
                            tv_order_zengping.setText("无");

                            delayremark = data.getString("delay_remark");

                            // Staff names and times come from the last array entry only, while
                            // description collects every entry except those whose description is
                            // the text "null". An empty array leaves these fields as they were.
                            JSONArray jsonArray = data.getJSONArray("doc_sn_Info");
                            int size = jsonArray.length();
                            if (size != 0) {
                                create_viewer = jsonArray.getJSONObject(size - 1).getString("create_viewer");//下单人
                                audit_viewer = jsonArray.getJSONObject(size - 1).getString("audit_viewer");//审核人
                                allot_viewer = jsonArray.getJSONObject(size - 1).getString("allot_viewer");//分配人
                                return_viewer = jsonArray.getJSONObject(size - 1).getString("return_viewer");//回访人

                                create_time = jsonArray.getJSONObject(size - 1).getString("create_time");//下单时间
                                audit_time = jsonArray.getJSONObject(size - 1).getString("audit_time");//审核时间
                                send_time = jsonArray.getJSONObject(size - 1).getString("send_time");//分配时间
                                return_time = jsonArray.getJSONObject(size - 1).getString("return_time");//回访时间
                                arrive_time = jsonArray.getJSONObject(size - 1).getString("arrive_time");//到货时间

                                for (int i = 0; i < size; i++) {
                                    if ((jsonArray.getJSONObject(i).getString("description") != null) && (!jsonArray.getJSONObject(i).getString("description").equals("null"))) {
                                        description = jsonArray.getJSONObject(i).getString("description") + "," + description;

                                    }
                                }
                            }


                            // Runs last, so it sees logistics_no, description, delayremark and
                            // arrive_time as set above.
                            initData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        postClient.execute(postData);
    }

    /**
     * When a child screen started with request code 10001 returns result 101, this activity
     * returns the same code and result and closes. Any other code, a null intent or another result
     * value is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (data != null) {
                int buttonType = data.getIntExtra("result", 0);
                if (buttonType == 101) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 101);
                    activity.setResult(10001, intent);
                    activity.finish();
                }
            }
        }
    }

}
