/*
 * Acts as the home screen. It loads the first stored login record from the local database and uses
 * its token for each request. It fetches the unread message count to show a badge on the message
 * icon, builds a sliding side menu with profile and navigation entries, and sends location reports
 * to the server. It also starts push notifications, and its three tab buttons tell the fragment in
 * fragment2 which one is selected. The login record must be loaded before the network and location
 * code read its token. The side menu is set up 100 ms after onCreate, so its views can be found
 * only after that delay.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;

import k.d.s.baidu.com.baidusdk.BaiduSDKLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.InforMationFragment;
import rtsf.root.com.rtmaster.fragment.MyProfileFragment;
import rtsf.root.com.rtmaster.fragment.MyRemainFragment;
import rtsf.root.com.rtmaster.fragment.SettingFragment;
import rtsf.root.com.rtmaster.fragment.SystemFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderInfoListFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.roundview.RoundImageView;
import rtsf.root.com.rtmaster.service.DemoIntentService;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.GlobalTool;
import rtsf.root.com.rtmaster.util.HttpGetClient;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;
import rtsf.root.com.rtmaster.util.JsInteface;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.RedInfoImagView;

/**
 * Acts as the click listener for the three tab buttons that initMessage registers, and keeps the
 * selected one in tag.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private SlidingMenu leftMenu;
    private TextView installButton;
    private TextView updateButton;
    private TextView backButton;
    private Fragment fragment;
    /**
     * Set on every onResume and read by the static handler to show its toast, so it stays null
     * until the first resume.
     */
    public static Context context;
    private RedInfoImagView redInfoImagView;
    private DBUtil dbUtil;
    /**
     * Holds the first row of the LOGIN_INFO table, or stays null when that table is empty; the
     * message fetch, side menu and location posts read its fields.
     */
    public static JSONObject loginInfo;
    /**
     * Stays 0 until the first accepted fix arrives; that fix goes to the getLocation endpoint, and
     * every later fix takes the postLocation path.
     */
    private int locationTimes = 0;
    private HttpPostClient locationPostClient;
    /**
     * Counts the later accepted fixes in a cycle from 0 to 59; a post is sent only when it is 0,
     * so one fix in every 60 is posted.
     */
    private int baiduLocationTotal = 0;
    public static String city;
    private double lat;
    private double lng;
    public LocationClient mLocationClient = null;

    /**
     * Shows a payment-success toast through context for messages whose what is 1001 and ignores
     * all other codes.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1001:
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;

            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbUtil = new DBUtil(this, 1);
        try {
            // Only the first row is used, even if the table holds more than one.
            JSONArray jsonArray = dbUtil.findAll("LOGIN_INFO");
            if (jsonArray != null && jsonArray.length() > 0) {
                loginInfo = jsonArray.getJSONObject(0);
                setLoginInfo(loginInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The layout must be set before initnetwork and initMessage, because both look up views by
        // id in it.
        setContentView(R.layout.activity_home);
        initnetwork();
        initLeftMenu();
        initMessage();
        // On API 23 and below, location starts right away. On newer devices it asks for the
        // permission with request code 1 and starts from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= 23) {
            getLocation();
        } else {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        //个推推送初始化
        PushManager.getInstance().initialize(this, null);

        // 注册接收推送数据的 DemoIntentService
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
    }

    /**
     * Fetches MessageUrl + "/api/index" with the stored token, then reads data.msg_number to
     * update the badge and to bind the message icon to SystemFragment. Runs from onCreate and
     * again from onRestart.
     */
    private void initnetwork() {
        try {
            HashMap<String, String> msgQueryParameters = new HashMap<String, String>();
            // If the record has no token, getString throws, the catch below handles it, and no
            // request is sent.
            msgQueryParameters.put("token", loginInfo.getString("token"));
            HttpGetClient messageHttpGetClient = new HttpGetClient(ListViewPage.MessageUrl + "/api/index", new AsyncTaskResult() {
                @Override
                public void httpServiceResult(final String result) {
                    // The result touches views, so parsing and view work are moved onto the UI
                    // thread.
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject messageData = new JSONObject(result).getJSONObject("data");

                                View view = HomeActivity.this.findViewById(R.id.home_message);
                                // before calls go() straight away, so the tap opens SystemFragment
                                // with no extra check; callBack does nothing.
                                view.setOnClickListener(new MenuClick(HomeActivity.this, SystemFragment.class, new MenuClickLinten() {
                                    @Override
                                    public void callBack() {

                                    }

                                    public void before(MenuClick menuClick) {
                                        menuClick.go();
                                    }
                                }));
                                // A nonzero message count creates a badge on the message icon,
                                // after taking off the one an earlier refresh made. A zero count
                                // removes any badge from an earlier refresh, so that onRestart can
                                // clear a badge that is no longer valid.
                                if (messageData.getInt("msg_number") != 0) {
                                    if (redInfoImagView != null) {
                                        redInfoImagView.removebindView();
                                    }
                                    redInfoImagView = new RedInfoImagView(HomeActivity.this).setBadgeLayoutParams(10,
                                            10).setTextSize(10).setBadgeGravity(Gravity.TOP | Gravity.RIGHT)
                                            .setBackgroundShape(4).setBadgeText(messageData.getInt("msg_number"), 100, "10")
                                            .setTextColor(HomeActivity.this.getResources().getColor(R.color.white))
                                            .setBindView(view);
                                } else if (redInfoImagView != null) {
                                    if (redInfoImagView != null) {
                                        redInfoImagView.removebindView();
                                        redInfoImagView = null;
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            messageHttpGetClient.execute(msgQueryParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so that static handler toasts use this activity as their
        // context.
        context = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches the count again on return to this screen, so a badge for messages read elsewhere
        // is updated or removed.
        initnetwork();
    }

    protected void initLeftMenu() {

        // The menu object exists at once but is configured 100 ms later in the posted runnable.
        // Its views, which initPhoto, initRectangle and initSelfMenu look up, exist only after
        // setMenu inside that runnable has run.
        leftMenu = new SlidingMenu(this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                leftMenu.setMode(SlidingMenu.LEFT);
                leftMenu.setShadowWidthRes(R.dimen.shadow_width);
                leftMenu.setShadowDrawable(R.drawable.left_menu_shadow);
                leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                leftMenu.setFadeEnabled(true);
                leftMenu.setFadeDegree(0.35f);
                // Leaves one third of the screen width showing when the menu is open; on a display
                // 1080 px wide, 360 px of the content stays visible.
                leftMenu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 3);
                leftMenu.setFadeDegree(0.35f);
                leftMenu.attachToActivity(HomeActivity.this,
                        SlidingMenu.SLIDING_CONTENT);
                leftMenu.setMenu(R.layout.home_right_menu);

                // Refreshes the version label each time the menu opens.
                leftMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                    @Override
                    public void onOpen() {
                        TextView view = (TextView) leftMenu.findViewById(R.id.version_code);
                        view.setText("版本:" + HomeActivity.getLocalVersionName(HomeActivity.this));
                    }
                });
                //初始化个人中心照片、姓名和编号
                initPhoto();
                //长方形绑定事件
                initRectangle();
                //菜单布局的初始化
                initSelfMenu();
            }

        }, 100);
    }


    /**
     * Creates the location client with a listener. Every fix overwrites city, lat and lng, but
     * only fixes whose type is 61 or 161 go on to be posted.
     */
    protected void getLocation() {
        mLocationClient = BaiduSDKLocation.createClient(getApplicationContext(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // These values are stored even for fixes that the type check below turns away.
                city = bdLocation.getAddrStr();
                lat = bdLocation.getLatitude();
                lng = bdLocation.getLongitude();
                if (bdLocation.getLocType() == 61 || bdLocation.getLocType() == 161) {
                    HashMap<String, String> locationParameters = new HashMap<String, String>();
                    try {
                        locationParameters.put("token", loginInfo.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On the first accepted fix the Baidu coordinates are converted to WGS84 and
                    // posted. If the server answers status 1, the province label in the side menu
                    // is set; status 2 stops the client, and no further fixes arrive.
                    if (locationTimes == 0) {
                        BDLocation wgs84Location = GlobalTool.BAIDU_to_WGS84(bdLocation);
                        locationParameters.put("lng", wgs84Location.getLongitude() + "");
                        locationParameters.put("lat", wgs84Location.getLatitude() + "");
                        // The counter goes up before the request is sent, so this branch runs only
                        // once even if that request fails.
                        locationTimes++;
                        HttpPostClient locationPostClient = new HttpPostClient(HomeActivity.this, "/mobile/index/getLocation", new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    int status = resultJson.getInt("status");
                                    if (status == 1) {
                                        JSONObject data = resultJson.getJSONObject("data");
                                        String province = data.getString("province");
                                        Log.i(TAG, "httpServiceResult1223d: " + province);
                                        // This reads a view from the side menu, so the menu must
                                        // have been set up by the time the response arrives.
                                        TextView provinceView = (TextView) leftMenu.findViewById(R.id.province);
                                        provinceView.setText(province);
                                    } else if (status == 2) {
                                        mLocationClient.stop();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        locationPostClient.execute(locationParameters);
                    } else {
                        // Every accepted fix after the first is handed to JsInteface.putLocation,
                        // whether or not it is posted below.
                        JsInteface.putLocation(lat, lng);
                        // Worked cycle: at 0 the raw lat and lng are posted and the counter
                        // becomes 1. From 1 to 58 the counter only goes up. At 59 it goes back to
                        // 0 with no post, so the next fix posts again. That gives one post for
                        // every 60 fixes.
                        if (baiduLocationTotal==0){
                            locationParameters.put("lng", lng+"");
                            locationParameters.put("lat", lat+"");
                            locationPostClient = new HttpPostClient(HomeActivity.this,
                                    "/mobile/mechanic/postLocation", new AsyncTaskResult() {
                                @Override
                                public void httpServiceResult(String result) {

                                }
                            });
                            locationPostClient.execute(locationParameters);
                            baiduLocationTotal++;
                        }else if (baiduLocationTotal==59){
                            baiduLocationTotal = 0;
                        }else{
                            baiduLocationTotal++;
                        }
                    }

                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });

    }

    /**
     * Sets high-accuracy mode, bd09ll coordinates, a 1000 ms request interval, address,
     * description and POI results, and GPS, then starts the client. mLocationClient must not be
     * null here, so getLocation has to have run first.
     */
    protected void setLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度

        option.setCoorType("bd09ll");
        //设置返回经纬度坐标类型为百度经纬度坐标

        option.setScanSpan(1000);
        //设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);
        //需要地址信息

        option.setOpenGps(true);
        //使用gps

        option.setLocationNotify(true);
        //gps有效时输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //需要位置语义化结果

        option.setIsNeedLocationPoiList(true);
        //需要POI结果

        option.setIgnoreKillProcess(false);
        //stop的时候不忽略杀死定位进程

        option.SetIgnoreCacheException(false);
        //不忽略CRASH信息的收集

        option.setEnableSimulateGps(false);
        //不接受GPS仿真结果

        mLocationClient.setLocOption(option);

        mLocationClient.start();


    }

    /**
     * Tapping the home rectangle sets the version label and then opens or closes the side menu.
     */
    protected void initRectangle() {
        View view = findViewById(R.id.home_rectangle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) leftMenu
                        .findViewById(R.id.version_code);
                String versionName = HomeActivity.getLocalVersionName(HomeActivity.this);
                view.setText("当前版本:" + versionName);
                leftMenu.toggle();
            }
        });

    }

    /**
     * Stores the fragment held in fragment2 and the three tab buttons, and draws the install
     * button as selected to match the starting value of tag.
     */
    protected void initMessage() {

        fragment = getFragmentManager().findFragmentById(R.id.fragment2);
        installButton = (TextView) findViewById(R.id.btn_install_info);
        updateButton = (TextView) findViewById(R.id.btn_update_info);
        backButton = (TextView) findViewById(R.id.btn_back_info);
        findViewById(R.id.home_message);
        installButton.setBackgroundResource(R.drawable.all_text_is);
        installButton.setTextColor(getResources().getColor(R.color.white));
        installButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    // 菜单布局的初始化
    protected void initSelfMenu() {
        // 点击头像跳转到设置个人信息界面
        View home_self_photo_click = leftMenu
                .findViewById(R.id.home_self_photo_click);
        // Each MenuClick below opens the given fragment class when its side-menu entry is tapped.
        home_self_photo_click.setOnClickListener(new MenuClick(this,
                MyProfileFragment.class));

        View myRemain = leftMenu.findViewById(R.id.home_my_remain);
        myRemain.setOnClickListener(new MenuClick(this, MyRemainFragment.class));

        // 点击设置跳转到设置界面
        View setting = leftMenu.findViewById(R.id.home_setting);
        setting.setOnClickListener(new MenuClick(this, SettingFragment.class));

        // 点击订单的查询
        View myorder = leftMenu.findViewById(R.id.home_order);
        MenuClick myorderMenu = new MenuClick(this, MyOrderFragment.class);
        // Only the order entry gets a button title, "更多" ("more").
        myorderMenu.setButtonTitle("更多");
        myorder.setOnClickListener(myorderMenu);

        View order = leftMenu.findViewById(R.id.home_my_order);
        order.setOnClickListener(new MenuClick(this, MyOrderInfoListFragment.class));

        View information = leftMenu.findViewById(R.id.home_information);
        information.setOnClickListener(new MenuClick(this, InforMationFragment.class));
    }

    // 初始化个人中心照片、姓名和编号
    protected void initPhoto() {
        final RoundImageView selfPhoto = (RoundImageView) leftMenu.findViewById(R.id.home_self_photo);
        String avatar_url = null;
        String userName = "   ";
        String work_number = "   ";

        try {
            if (loginInfo != null) {
                avatar_url = loginInfo.getString("avatar_url");
                userName = loginInfo.getString("username");
                // A JSON null work number is skipped, so the label shows the default rather than
                // the text "null".
                if (!loginInfo.isNull("work_number")) {
                    work_number = loginInfo.getString("work_number");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null or empty URL skips the download, so the photo view keeps the image its layout
        // gives it.
        if (avatar_url != null && !"".equals(avatar_url)) {
            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    selfPhoto.setImageBitmap(bitmap);
                }
            });
            imageAsync.execute(avatar_url);
        }

        TextView selfName = (TextView) leftMenu.findViewById(R.id.home_self_name);
        selfName.setText(userName);

        TextView workNumber = (TextView) leftMenu.findViewById(R.id.home_self_worknumber);
        // The number follows the prefix "编号" with no separator, so it shows as, for example, "编号
        // " when no number is stored.
        workNumber.setText("编号" + work_number);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to whichever fragment is in fragment2 when the result arrives,
        // found again at that moment rather than read from the stored field.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment2);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Stops location updates together with the activity; the check covers the case where
            // getLocation never ran.
            mLocationClient.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the location request made in onCreate and calls getLocation; code 2101 is
        // only logged.
        switch (requestCode) {
            case 1:
                getLocation();
                break;

            case 2101:
                Log.i(TAG, "onRequestPermissionsResult:1111 21011");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves at once; it goes through exit, which needs a second press, and false
        // is returned without passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * True for 2 s after the first back press and reset by mHandler; it is static, so its value is
     * shared across instances.
     */
    private static boolean isExit = false;

    /**
     * The delayed message from exit arrives here and closes the window in which a second press
     * quits.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Worked example: the first press sets isExit, shows the "press again to exit" toast and
     * schedules the reset for 2000 ms later. A second press within that time finishes the activity
     * and ends the process with System.exit(0). A press after the reset starts over from the first
     * step.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Holds the id of the selected tab, which starts as install to match initMessage. Tapping the
     * tab that is already selected does nothing.
     */
    private int tag = R.id.btn_install_info;

    @Override
    public void onClick(View v) {
        // Each case tells InstallInfoFragment which button is now selected. It then gives that
        // button the all_text_is background and white text, and gives the other two all_text_un
        // and colour c_4EB1EC. The cast needs fragment2 to hold an InstallInfoFragment.
        switch (v.getId()) {
            case R.id.btn_back_info:
                if (tag != v.getId()) {
                    ((InstallInfoFragment) fragment).getHomeButtonListen()
                            .setButtonCode(backButton);
                    installButton.setBackgroundResource(R.drawable.all_text_un);
                    updateButton.setBackgroundResource(R.drawable.all_text_un);
                    backButton.setBackgroundResource(R.drawable.all_text_is);
                    backButton.setTextColor(getResources().getColor(R.color.white));
                    updateButton.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    installButton.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    tag = v.getId();
                }
                break;
            case R.id.btn_install_info:
                if (tag != v.getId()) {
                    ((InstallInfoFragment) fragment).getHomeButtonListen()
                            .setButtonCode(installButton);
                    updateButton.setBackgroundResource(R.drawable.all_text_un);
                    backButton.setBackgroundResource(R.drawable.all_text_un);
                    installButton.setBackgroundResource(R.drawable.all_text_is);
                    installButton.setTextColor(getResources().getColor(R.color.white));
                    updateButton.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    backButton.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    tag = v.getId();

                }
                break;
            case R.id.btn_update_info:
                if (tag != v.getId()) {
                    ((InstallInfoFragment) fragment).getHomeButtonListen()
                            .setButtonCode(updateButton);
                    installButton.setBackgroundResource(R.drawable.all_text_un);
                    backButton.setBackgroundResource(R.drawable.all_text_un);
                    updateButton.setBackgroundResource(R.drawable.all_text_is);
                    updateButton.setTextColor(getResources().getColor(R.color.white));
                    installButton.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    backButton.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    tag = v.getId();
                }
                break;
            default:
                break;
        }
    }

}
