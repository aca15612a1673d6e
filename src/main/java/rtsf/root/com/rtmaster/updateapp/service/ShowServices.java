/*
 * Runs a one-shot update check when the service is created. It posts the installed versionName,
 * with fixed type and system tags, to the update endpoint and parses the JSON reply in the
 * callback. If the reply has status 1 and a usable url and version that differ from the installed
 * versionName, it sets the shared MyApp.isShowDown flag and opens ShowUpdateActivity with the
 * download address and notice text; otherwise it clears the flag. The two static helpers read the
 * installed versionCode and versionName.
 */
package rtsf.root.com.rtmaster.updateapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 后台检查新版本
 */
public class ShowServices extends Service {
    public ShowServices() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        initData();
    }

    private void initData() {
        // requestURL is static, so this base address is shared with every other user of
        // HttpPostClient, not just this request.
        HttpPostClient.requestURL = "http://update.example/admin.php?s=";
        HttpPostClient post = new HttpPostClient(getApplicationContext(),
                "/admin/index/updateAppVersion", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                Log.e("sld", "httpServiceResult: " + result + "...................");
                try {
                    // A JSONException, from a non-JSON body or a missing key, is printed and
                    // leaves MyApp.isShowDown unchanged. A status other than 1 also leaves the
                    // flag unchanged.
                    JSONObject objResult = new JSONObject(result);
                    int status = objResult.getInt("status");
                    if (status == 1) {
                        JSONObject inforObj = objResult.getJSONObject("data");
                        Log.e(inforObj.getString("url"), inforObj.getString("version"));
                        // The literal "null" checks catch JSON nulls, which getString returns as
                        // that text. Any difference from the local versionName counts, not only a
                        // higher one: a server "1.2" against an installed "1.3" still shows the
                        // update.
                        if (!inforObj.getString("url").equals("null") && !inforObj.getString("version").equals("null") && !inforObj.getString("version").equals(getLocalVersionName(MyApp.getApplication()))) {
                            MyApp.isShowDown = true;
                            showDailog(inforObj.getString("url"), inforObj.getString("inform"));
                        } else {
                            MyApp.isShowDown = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("version", getLocalVersionName(this));
        map.put("type", "android");
        map.put("system", "master");
        post.execute(map);
    }

    public static int getLocalVersion(Context ctx) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    private void showDailog(String versionsUrls, String info) {
        Intent it = new Intent(this, ShowUpdateActivity.class);
        it.putExtra("versionsUrl", "http://update.example/" + versionsUrls);
        it.putExtra("info", info);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service, which has no task
        // of its own.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }
}
