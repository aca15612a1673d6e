/*
 * Turns push SDK callbacks into app actions. A new client id is posted to the server with the
 * stored login token. A transparent message's JSON payload can close paid Zhifubao or Weixin
 * pages. A type 2 message can also show a dialog on a matching detail page and refresh the home
 * install list. Any other type posts a status-bar notification and a system-level alert. UI work
 * goes through Handlers on the main looper, and open screens are found through ActivityCache and
 * HomeActivity's static handler and context.
 */
package rtsf.root.com.rtmaster.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragment;
import rtsf.root.com.rtmaster.fragment.home.WeixinFragment;
import rtsf.root.com.rtmaster.fragment.home.ZhifubaoFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class DemoIntentService extends GTIntentService {
    private String clientId = null;
    private final String TAG = DemoIntentService.class.getSimpleName();

    /**
     * Android creates services by reflection, so a public no-argument constructor is needed.
     */
    public DemoIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
    @Override
    public void onReceiveClientId(Context context, String cid) {
        Log.i(TAG,"clientId="+cid);
        // Submits only when the id differs from the cached one; a null cache counts as changed.
        if (clientId==null||!cid.equals(clientId)) {
            DBUtil dbUtil = new DBUtil(this, 1);
            try {
                // Only the first row of LOGIN_INFO is used; a null or empty result sends nothing,
                // so the id is registered only once a login record is stored.
                JSONArray jsonArray = dbUtil.findAll("LOGIN_INFO");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject json = jsonArray.getJSONObject(0);
                    HashMap<String, String> params = new HashMap<String, String>();
                    Log.i(TAG, "onReceiveClientId: token present");
                    // A missing token key throws JSONException, which is caught below, so nothing
                    // is posted.
                    params.put("token", json.getString("token"));

                    params.put("cid", cid);
                    params.put("device_type", "android");

                    Log.i(TAG,"提交/mobile/index/setPushInfo");
                    // The callback body is empty, so the server reply and any failure are ignored
                    // and the request is not retried.
                    HttpPostClient httpPostClient = new HttpPostClient(getApplicationContext(), "/mobile/index/setPushInfo", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {

                        }
                    });
                    httpPostClient.execute(params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // The payload bytes are decoded with the platform default charset.
        String playload = new String(gtTransmitMessage.getPayload());
        Log.i(TAG, "onReceiveMessageData" + playload);
        Log.i(TAG, "onReceiveMessageData:"+context);
        try {
            // The payload must hold a content object with an int pushType; otherwise the exception
            // is caught at the end and the whole message, payment handling included, is dropped.
            JSONObject jsonObject = new JSONObject(playload);
            JSONObject content = jsonObject.getJSONObject("content");
            int type = content.getInt("pushType");
            //检测是否支付成功
            if (content.has("payStatus") && content.getInt("payStatus") == 1) {
                //支付宝支付
                BaseActivity zhifubaoActivity = ActivityCache.getActivityByFragment(ZhifubaoFragment.class.getSimpleName());
                // If a page hosting ZhifubaoFragment is cached, HomeActivity.handler gets a
                // message with what 1001 after 500 ms and that page is finished.
                if (zhifubaoActivity != null) {
                    Message message = HomeActivity.handler.obtainMessage();
                    message.what = 1001;
                    HomeActivity.handler.sendMessageDelayed(message, 500);// 延时500毫秒
                    zhifubaoActivity.finish();
                }
                //微信支付
                BaseActivity baseActivity = ActivityCache.getActivityByFragment(WeixinFragment.class.getSimpleName());
                // The same steps run for a WeixinFragment page, so if both are cached both are
                // closed and two 1001 messages are queued.
                if (baseActivity != null) {
                    Message message = HomeActivity.handler.obtainMessage();
                    message.what = 1001;
                    HomeActivity.handler.sendMessageDelayed(message, 500);// 延时500毫秒
                    baseActivity.finish();
                }
            }

            // Type 2 updates open screens in place; every other type goes to the notification
            // path.
            if (type == 2) {
                //1检查详情界面activity
                BaseActivity baseActivity = ActivityCache.getActivityByFragment(UpdateDetailCheckFragment.class.getSimpleName());
                if (baseActivity != null) {
                    int id = content.getInt("id");
                    String itemId = baseActivity.getIntent().getStringExtra("itemId");
                    Log.i(TAG,id+"===="+itemId);
                    // The dialog is shown only when the pushed id equals the page's itemId extra,
                    // e.g. id 42 and itemId "42"; a null or non-numeric itemId throws
                    // NumberFormatException, which skips the home refresh too.
                    if (id == Integer.parseInt(itemId)) {
                        // This cast expects the cached page to be a MenuActivity whose getBf
                        // returns the detail fragment.
                        UpdateDetailCheckFragment updateDetailCheckFragment = (UpdateDetailCheckFragment) ((MenuActivity) baseActivity).getBf();
                        updateDetailCheckFragment.createDialog(getMainLooper(), jsonObject.getString("title"), jsonObject.getString("text"));
                    }
                }
                //2检测其他支付界面的activity
                if (baseActivity != null) {
                    // This runs only when a detail page was found; it prefers a Zhifubao page,
                    // falls back to Weixin, and finishes at most one that is not yet destroyed.
                    baseActivity = ActivityCache.getActivityByFragment(ZhifubaoFragment.class.getSimpleName());
                    if (baseActivity == null) {
                        baseActivity = ActivityCache.getActivityByFragment(WeixinFragment.class.getSimpleName());
                    }
                    //如果支付成功的界面还没有destory
                    if (baseActivity != null && !baseActivity.isDestroyed()) {
                        //3.还是destory掉
                        baseActivity.finish();
                    }
                }
                //4.首页刷新安装信息
                final InstallInfoFragment fragment = (InstallInfoFragment) ((HomeActivity) ActivityCache.getActivityByName(HomeActivity.class.getSimpleName())).getFragmentManager().findFragmentById(R.id.fragment2);
                // 在主线程刷新列表
                new Handler(getMainLooper()).post(new Runnable() {
                    // The fragment is looked up from HomeActivity's fragment2 slot before posting,
                    // so fresh runs on the main thread against that instance.
                    public void run() {
                        fragment.fresh();
                    }
                });

            } else {

                // Each of the four known order_type values posts a notification tagged with that
                // value; an unknown value posts none but still reaches the dialog, while a missing
                // key throws and skips both.
                switch (content.getString("order_type")) {
                    case "setup":
                        notification(jsonObject.getString("title"), jsonObject.getString("text"), content.getString("order_id"),"setup");
                        break;
                    case "worksheet":
                        notification(jsonObject.getString("title"), jsonObject.getString("text"), content.getString("order_id"),"worksheet");
                        break;
                    case "returngoods":
                        notification(jsonObject.getString("title"), jsonObject.getString("text"), content.getString("order_id"),"returngoods");
                        break;
                    case "msg":
                        Log.i(TAG, "uhjagdjkajdlrr: " + content.getString("order_id"));
                        notification(jsonObject.getString("title"), jsonObject.getString("text"), content.getString("order_id"),"msg");
                        break;
                }

                // HomeActivity.context is passed as the activity that the dialog's OK button will
                // finish.
                createDialog((BaseActivity) HomeActivity.context, jsonObject.getString("title"), jsonObject.getString("text"));
            }

        } catch (Exception e) {
            // Any parse, cast or lookup failure is logged, and the rest of the message is dropped.
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.i(TAG,"onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.i(TAG,"onReceiveCommandResult");
    }

    /**
     * Builds the alert on the service context rather than an activity window, which is why it
     * needs the system alert window type below.
     */
    protected void createDialog(final BaseActivity baseActivity, final String titleStr, final String contentStr) {
        //系统级提示对话框，需在主线程显示
        final Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DemoIntentService.this);
                final AlertDialog mDialog = builder.create();
                mDialog.setCancelable(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without overlay permission on Android M and later, the user is sent to the
                    // overlay settings screen and this message's dialog is not shown.
                    if (!Settings.canDrawOverlays(DemoIntentService.this)) {
                        Toast.makeText(baseActivity, "请打开系统通知权限", Toast.LENGTH_SHORT).show();
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // Starting an activity from a non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                        return;
                    } else {
                        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                } else {
                    mDialog.getWindow().setType(WindowManager
                            .LayoutParams.TYPE_SYSTEM_ALERT);
                }

                // setContentView runs after show, so the dialog_alter layout replaces the
                // builder's empty default content.
                mDialog.show();
                Window window = mDialog.getWindow();
                window.setContentView(R.layout.dialog_alter);
                TextView title = (TextView) window.findViewById(R.id.title);
                title.setText(titleStr);
                TextView content = (TextView) window.findViewById(R.id.content);
                content.setText(contentStr);
                View sure = window.findViewById(R.id.sure);
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        // A null or destroyed activity is left alone; the dialog is still
                        // dismissed.
                        if (baseActivity != null && !baseActivity.isDestroyed()) {
                            baseActivity.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 客户端有通知过来执行此通知
     *
     * @param title   通知title
     * @param content 通知content
     * @param id      通知id
     * @param type 通知类型
     */
    private void notification(String title, String content, String id,String type) {
        NotificationCompat.Builder mBuild = new NotificationCompat.Builder(this);
        Intent resultIntent = new Intent(getApplicationContext(), MenuActivity.class);
        // Tapping the notification opens MenuActivity with the order id under IntenId and the
        // order type under str.
        resultIntent.putExtra("IntenId", id);
        Log.i("httpservice_ceishi1", "notification: " + id);
        resultIntent.putExtra("str",type);
        mBuild.setAutoCancel(true);//点击后让通知将消失
        mBuild.setSmallIcon(R.mipmap.push);
        mBuild.setDefaults(NotificationCompat.DEFAULT_ALL);   //设置通知声音，震动，灯光
        mBuild.setTicker(title); //第一次提示消失的时候显示在通知栏上的
        mBuild.setContentText(content);
        mBuild.setContentTitle(title);

        // The numeric order id is the request code, and FLAG_CANCEL_CURRENT replaces an older
        // pending intent with the same code, so its extras come from the latest push for that id;
        // a non-numeric id throws NumberFormatException, which the caller catches.
        PendingIntent resultPending = PendingIntent.getActivity(this, Integer.parseInt(id), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuild.setContentIntent(resultPending);//将Intent与Notification关联
        //获取的通知管理器
        NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same id is the notification id, so a second push for order 7 replaces the shown one
        // instead of stacking.
        manger.notify(Integer.parseInt(id), mBuild.build());//执行通知并将通知id作为标示,
    }

}
