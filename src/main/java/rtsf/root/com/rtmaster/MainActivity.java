/*
 * Runs the app's launch sequence: a one-time consent dialog, runtime permission requests, an
 * overlay permission check, and a routing step that opens the next screen. onCreate picks the
 * starting point from the "isRead" flag in the "master" preferences. From there, the consent
 * dialog's buttons, the permission callbacks and the overlay dialog each hand control to the next
 * step, which ends in checkLogin. checkLogin also sends a version check whose response may open
 * the update screen. Two boolean fields keep duplicate dialogs from stacking, and the static
 * version helpers can be called from other classes.
 */
package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easypermission.EasyPermission;
import com.easypermission.GrantResult;
import com.easypermission.PermissionRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.updateapp.util.permission.PermissionHelper;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.NewDialog;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds staged edits to the "master" preferences. It is created when the consent dialog is
     * built, and only the confirm button writes those edits with apply.
     */
    private SharedPreferences.Editor iEditor;
    private SharedPreferences iPreferences;
    private PermissionHelper permissionHelper;
    private final int REQUEST_SETTING = 10;
    /**
     * Lists six permissions. goCheckPermission compares only this array's length with the number
     * of results it gets back, so the entries themselves are not read there.
     */
    final String[] permissionArrays = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.CALL_PHONE};
    final int permissionSize = permissionArrays.length;
    final int[] permissionInfo = {
            R.string.open_location_permit,
            R.string.open_storage_permit,
            R.string.open_sms_permit,
            R.string.open_camea_permit,
            R.string.open_call_permit,
            R.string.open_notification_permit};
    final int infoSize = permissionInfo.length;
    String TAG = "MainActivity";
    /**
     * Set while the consent dialog is shown and cleared by its dismiss listener, so a second call
     * does not put another copy on screen.
     */
    private boolean isDialogShowing = false;
    /**
     * Does the same job for the web page dialog: set when it is shown and cleared when it is
     * dismissed.
     */
    private boolean isProfileShowing = false;
    /**
     * The local asset page that each of the three links in the consent dialog opens.
     */
    private final String PROFILE_URL = "file:///android_asset/profiles.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws when
        // content is set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        iPreferences = getSharedPreferences("master", Context.MODE_PRIVATE);
        // Defaults to false, so a first launch shows the consent dialog. Once the user ticks the
        // box and confirms, later launches go straight to the permission requests.
        boolean isReadProfile = iPreferences.getBoolean("isRead", false);
        if (!isReadProfile) {
            showProfileDialog(this);
        } else {
            goCheckPermission(this);
        }

    }

    private void showProfileDialog(final Activity iActivity) {
        // Because the dialog is non-cancelable, back or a touch outside cannot close it; only the
        // confirm and cancel buttons dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(iActivity).create();
        alertDialog.setCancelable(false);
        // If a consent dialog is already showing, this new one is still set up below but is never
        // shown.
        if (!isDialogShowing) {
            alertDialog.show();
            isDialogShowing = true;
        }
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        Window window = alertDialog.getWindow(); //得到对话框的窗口．
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.common_profile_bg);
            window.setContentView(R.layout.dialog_profile);//设置窗口里的内容
            //修改窗体大小
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = iActivity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Example: on a 1080×1920 screen the dialog is 939×1382 pixels, because the casts
            // truncate 939.6 and 1382.4.
            lp.width = (int) (width * 0.87);
            lp.height = (int) (height * 0.72);
            window.setAttributes(lp);
            final Button iConfirm = (Button) window.findViewById(R.id.confirm);
            Button iCancel = (Button) window.findViewById(R.id.cancel);
            TextView iSecret = (TextView) window.findViewById(R.id.secret);
            TextView iProfile = (TextView) window.findViewById(R.id.profile);
            TextView iSecretII = (TextView) window.findViewById(R.id.secret2);
            iEditor = iPreferences.edit();
            CheckBox iCheckBox = (CheckBox) window.findViewById(R.id.agree);
            // Ticking the box enables confirm and stages isRead=true; unticking disables confirm
            // and stages false. Nothing reaches storage until confirm calls apply.
            iCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        iConfirm.setEnabled(true);
                        iEditor.putBoolean("isRead", true);
                    } else {
                        iConfirm.setEnabled(false);
                        iEditor.putBoolean("isRead", false);
                    }
                }
            });
            iConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("选择项目", "可点击");
                    // Writes the staged flag. If the box was ticked, the next launch skips this
                    // dialog.
                    iEditor.apply();
                    alertDialog.dismiss();
                    goCheckPermission(MainActivity.this);
                }
            });
            iCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves the flag unwritten, so the consent dialog returns on the next
                    // launch, but the flow still goes on to the permission requests.
                    alertDialog.dismiss();
                    goCheckPermission(MainActivity.this);
                }
            });
            iSecret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(MainActivity.this, PROFILE_URL);
                }
            });
            iProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(MainActivity.this, PROFILE_URL);
                }
            });
            iSecretII.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(MainActivity.this, PROFILE_URL);
                }
            });
        }
    }

    private void showWebDialog(final Activity iActivity, String url) {
        final AlertDialog alertDialog = new AlertDialog.Builder(iActivity).create();
        alertDialog.setCancelable(false);
        if (!isProfileShowing) {
            // Uses the same guard as the consent dialog: a second page dialog is set up but not
            // shown while one is open.
            alertDialog.show();
            isProfileShowing = true;
        }
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isProfileShowing = false;
            }
        });
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.common_profile_bg);
            window.setContentView(R.layout.dialog_profile_details);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = iActivity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The page dialog takes the full screen width and 98% of the height and is pinned to
            // the top; on a screen 1920 pixels tall it is 1881 pixels high.
            lp.width = width;
            lp.height = (int) (height * 0.98);
            window.setAttributes(lp);
            window.setGravity(Gravity.TOP);
            final WebView iProfileView = (WebView) window.findViewById(R.id.profile_web);
            iProfileView.loadUrl(url);
            View iClose = window.findViewById(R.id.close);
            iClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Destroys the WebView before the dialog is dismissed, so its page and
                    // internal state are released together with the dialog.
                    iProfileView.destroy();
                    alertDialog.dismiss();
                }
            });
        }
    }

    private void goCheckPermission(final Activity iActivity) {
        // Requests six permissions in one call; the listener below moves on only when the result
        // covers as many entries as permissionArrays.
        EasyPermission.with(iActivity)
                //添加权限
                .addPermissions(android.Manifest.permission.CAMERA)
                .addPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .addPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .addPermissions(android.Manifest.permission.CALL_PHONE)
                .addPermissions(android.Manifest.permission.READ_SMS)
                .request(new PermissionRequestListener() {
                    @Override
                    public void onGrant(Map<String, GrantResult> result) {
                        Log.d("权限申请", JSON.toJSONString(result) + "RESULT：" + result.size() + "ARRAY：" + permissionArrays.length);
                        // Goes on only when the result map holds six entries, the length of
                        // permissionArrays. With fewer entries, nothing further happens and the
                        // activity stays on its own layout.
                        if (result.size() == permissionArrays.length) {
                            checkAlertPermission(iActivity);
                            Log.d("执行步骤", "1");
                        }
                    }

                    @Override
                    public void onCancel(String stopPermission) {
                        // A refused permission only shows a toast; the launch sequence stops here
                        // until the activity is created again.
                        Toast.makeText(MainActivity.this, "请给予权限,否则应用不能正常使用", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void checkAlertPermission(final Activity iActivity) {
        Log.d("执行步骤", "2");
        // The overlay permission is checked at runtime only from Android 6.0 (API 23). Older
        // versions go straight to checkLogin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("执行步骤", "3");
            if (!Settings.canDrawOverlays(this)) {
                new NewDialog(this, R.style.dialog, 102, "权限设置", "当前手机并无系统悬浮窗权限，请点击“确定”授予此权限。如果无此权限，云帆助手将无法正常使用", "确定", new NewDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                        // After the explanation dialog closes, SYSTEM_ALERT_WINDOW is requested
                        // through the library. Only the grant path reaches checkLogin; a cancel
                        // leaves the flow stopped here.
                        EasyPermission.with(iActivity)
                                .addPermissions(android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                                .request(new PermissionRequestListener() {
                                    @Override
                                    public void onGrant(Map<String, GrantResult> result) {
                                        checkLogin();
                                        Log.d("权限申请 悬窗", JSON.toJSONString(result));
                                    }

                                    @Override
                                    public void onCancel(String stopPermission) {

                                    }
                                });
                    }
                }).show();
            } else {
                Log.d("执行步骤", "4");
                Log.d("权限申请 悬窗", JSON.toJSONString("已经开启"));
                checkLogin();
            }
        } else {
            // Below API 23 the overlay check is skipped entirely.
            checkLogin();
        }
    }

    private void checkLogin() {
        // In the "BootStart" preferences, bootStatus starts out false, is set to true on the first
        // pass through here, and is never reset by this class.
        SharedPreferences activityPreferences = getSharedPreferences("BootStart", Context.MODE_PRIVATE);
        DBUtil dbUtil = new DBUtil(this, 1);
        SQLiteDatabase sqLiteDatabase = dbUtil.getReadableDatabase();
        // The database is opened and closed right away, and no data is read from this handle.
        sqLiteDatabase.close();

        // Sends the version check before routing, so it runs on every pass through checkLogin,
        // whichever screen comes next.
        initData();
        boolean bootStatus = activityPreferences.getBoolean("bootStatus", false);
        if (!bootStatus) {
            SharedPreferences.Editor editor = activityPreferences.edit();
            editor.putBoolean("bootStatus", true);
            // Uses commit, so the flag is written synchronously before routing goes on.
            editor.commit();
        }
        JSONArray jsonArray = null;
        try {//判断是否已经登录
            jsonArray = dbUtil.findAll("LOGIN_INFO");
            // Any row in LOGIN_INFO counts as a stored login and routes to HomeActivity; a null or
            // empty result routes to LoginActivity.
            if (jsonArray != null && jsonArray.length() > 0) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivityForResult(intent, 1500);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1500);
            }
            // Finishes this activity after starting the next screen, so back from there does not
            // come back to the launch sequence.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initData() {
        // Sets the static base address on HttpPostClient before the client below is created with
        // its endpoint path.
        HttpPostClient.requestURL = "http://z.appserver.example/admin.php?s=";
        HttpPostClient httpPostClient = new HttpPostClient(this, "/admin/index/updateAppVersion", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {

                try {
                    Log.e("sld", "httpServiceResult: " + result);
                    JSONObject json = new JSONObject(result);
                    JSONObject versionData;
                    int status = json.getInt("status");
                    // Only status 1 is handled. Any other status leaves MyApp.isShowDown as it was
                    // and shows no prompt.
                    if (status == 1) {
                        versionData = json.getJSONObject("data");

                        Log.d(versionData.getString("url") + "检测版本", versionData.getString("version"));
                        // The literal text "null" in url or version, or a version equal to the
                        // installed name, means no download prompt; anything else sets isShowDown
                        // and opens the prompt.
                        if (versionData.getString("url").equals("null") || versionData.getString("version").equals("null") || versionData.getString("version")
                                .equals(getLocalVersionName(MyApp.getApplication()))) {
                            MyApp.isShowDown = false;
                        } else {
                            MyApp.isShowDown = true;
                            // Passes the server's url on unchanged; showDailog adds the host
                            // prefix.
                            showDailog(versionData.getString("url"), versionData.getString("inform"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("检测版本", e.getMessage());
                    e.printStackTrace();
                }

            }
        });

        // The request body carries the installed version name, platform "android" and system
        // "master"; the server's version field is compared with that same name.
        HashMap<String, String> map = new HashMap<>();
        map.put("version", getLocalVersionName(this));
        map.put("type", "android");
        map.put("system", "master");
        httpPostClient.execute(map);
    }


    /**
     * 返回当前程序版本号
     */
    public static int getLocalVersion(Context ctx) {
        // Returns 0 if the package lookup fails.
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

    /**
     * 返回当前程序版本名
     */
    public static String getLocalVersionName(Context ctx) {
        // Returns the empty string if the lookup fails, and null if the package declares no
        // versionName.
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
        Intent intent = new Intent(this, ShowUpdateActivity.class);

        // Appends the relative url from the server to a fixed host prefix, giving the full
        // download address that ShowUpdateActivity receives.
        intent.putExtra("versionsUrl", "http://z.appserver.example/" + versionsUrls);
        intent.putExtra("info", info);
        // Starts the update screen with FLAG_ACTIVITY_NEW_TASK, so the launch runs in a new task
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
