/*
 * Runs the login screen: it toggles password visibility, checks that both fields are filled, and
 * posts the credentials to "/mobile/user/login" once the privacy terms are accepted. Acceptance is
 * kept as the "isRead" flag in the "master" preferences. Until it is true, tapping submit opens
 * the terms dialog instead of logging in, and the user must tap again after confirming. On a
 * status of 1 the returned user fields replace the LOGIN_INFO row, HomeActivity starts and this
 * screen finishes. Two boolean flags stop each dialog from being shown twice at once.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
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

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.ForgetPasswordFragment;
import rtsf.root.com.rtmaster.fragment.RegeisterFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class LoginActivity extends BaseActivity{

    /**
     * Pending edits to the preferences. A new editor is made each time the terms dialog is built,
     * and its changes are applied only by the confirm button.
     */
    private SharedPreferences.Editor iEditor;
    private SharedPreferences iPreferences;

    /**
     * Records which eye icon is showing. It starts as the "unsee" icon to match the hidden
     * password, and each tap of the right icon flips it.
     */
    private int passwordSeeId = R.mipmap.password_unsee;

    /**
     * True while a terms dialog is open. The dialog's dismiss listener clears it.
     */
    private boolean isDialogShowing = false;
    private boolean isProfileShowing = false;

    /**
     * Bundled asset page that all three policy links in the terms dialog open.
     */
    private final String PROFILE_URL = "file:///android_asset/profiles.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        loginButtonBind();
        // The preferences are assigned after the listeners are bound. The listeners only read them
        // when tapped, which happens after onCreate returns.
        iPreferences = getSharedPreferences("master", MODE_PRIVATE);
    }

    protected void init() {
        ClearEditView userName = (ClearEditView) findViewById(R.id.login_edit_userName);
        // On the user name field, the right icon simply clears the text.
        userName.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View v) {
                ((ClearEditView) v).setText("");
            }
        });
        final ClearEditView password = (ClearEditView) findViewById(R.id.login_edit_password);
        password.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View v) {
                ClearEditView view = (ClearEditView) v;
                // A tap in the visible state hides the password, and a tap in the hidden state
                // shows it. The stored id and the drawn icon change together, so they stay in
                // step.
                switch (passwordSeeId) {
                    case R.mipmap.password_see :
                        passwordSeeId = R.mipmap.password_unsee;
                        // The password variation needs TYPE_CLASS_TEXT combined with it to take
                        // effect as text input.
                        view.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        view.setRightClearDrawable(R.mipmap.password_unsee);
                        break;
                    case R.mipmap.password_unsee :
                        passwordSeeId = R.mipmap.password_see;
                        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        view.setRightClearDrawable(R.mipmap.password_see);
                        break;
                }
                Editable etable = view.getText();
                // Puts the caret at the end of the current text after the input type changes, so
                // the user can keep typing where they left off.
                Selection.setSelection(etable, etable.length());
            }
        });
    }

    protected void loginButtonBind() {
        Button submit = (Button) findViewById(R.id.login_submit);
        Button regeister = (Button) findViewById(R.id.login_regeister);
        TextView forget = (TextView) findViewById(R.id.login_forget_password);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首先进入隐私条款
                if (!iPreferences.getBoolean("isRead", false)) {
                    // 显示隐私条款
                    showProfileDialog(LoginActivity.this);
                } else {
                    ClearEditView userName = (ClearEditView) findViewById(R.id.login_edit_userName);
                    final String userNameText = userName.getText().toString();
                    // An empty field stops the request and shows the error on that field. Text
                    // made only of spaces still passes.
                    if (userNameText == null || "".equals(userNameText)) {
                        userName.showError(getResources().getDrawable(R.drawable.error_editsharp), "手机号不能为空");
                        return;
                    }
                    ClearEditView password = (ClearEditView) findViewById(R.id.login_edit_password);
                    String passwordText = password.getText().toString();
                    if (passwordText == null || "".equals(passwordText)) {
                        password.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                        return;
                    }
                    // 开始请求
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(LoginActivity.this, findViewById(R.id.top_layout));
                    HttpPostClient postClient = new HttpPostClient(LoginActivity.this, "/mobile/user/login", new AsyncTaskResult(){
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                // The popup is dismissed before parsing, so a malformed response
                                // still removes the loading overlay.
                                popupWindow.dismiss();
                                JSONObject jsonResult = new JSONObject(result);
                                int status = jsonResult.getInt("status");
                                // Only a status of 1 counts as success. Any other status shows the
                                // server's "msg" text as a toast and leaves the user on this
                                // screen.
                                if (status == 1) {
                                    JSONObject userInfo = jsonResult.getJSONObject("data");
                                    JSONObject user = new JSONObject();
                                    // The token comes from the top level of the response, while
                                    // the other user fields come from the nested "data" object.
                                    user.put("token", jsonResult.getString("token"));
                                    user.put("id", userInfo.getString("id"));
                                    user.put("user_type", userInfo.getString("user_type"));
                                    user.put("username", userInfo.getString("username"));
                                    user.put("mobile", userInfo.getString("mobile"));
                                    if (userInfo.getString("avatar_url") != null) {
                                        user.put("avatar_url", userInfo.getString("avatar_url"));
                                    }
                                    // isNull is true both for a missing key and for JSON null, so
                                    // work_number is copied only when it has a real value.
                                    if (!userInfo.isNull("work_number")) {
                                        user.put("work_number", userInfo.getString("work_number"));
                                    }
                                    // 数据库存储登录信息
                                    DBUtil dbUtil = new DBUtil(LoginActivity.this, 1);
                                    // 首先清空
                                    dbUtil.delete("LOGIN_INFO");
                                    // The table is cleared before the insert, so the new login
                                    // becomes the stored record instead of being added next to
                                    // older ones.
                                    dbUtil.insert("LOGIN_INFO", user);
                                    // 进入主页
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so pressing back from
                                    // the home screen does not return here.
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed. The user then stays on the login
                                // screen with no message, and the popup is already gone.
                                e.printStackTrace();
                            }
                        }
                    });

                    // Request fields: the user name field is sent as "mobile", and "login_type" is
                    // always "android".
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile", userNameText);
                    map.put("password", passwordText);
                    map.put("login_type", "android");
                    postClient.execute(map);
                }
            }
        });
        // 注册
        regeister.setOnClickListener(new MenuClick(LoginActivity.this, RegeisterFragment.class));
        // 忘记密码
        forget.setOnClickListener(new MenuClick(LoginActivity.this, ForgetPasswordFragment.class));
    }

    /**
     * Builds the terms dialog. It is not cancelable, so it closes only through confirm or cancel.
     */
    private void showProfileDialog(Activity iActivity) {

        final AlertDialog alertDialog = new AlertDialog.Builder(iActivity).create();
        alertDialog.setCancelable(false);
        // The dialog is shown only when no other terms dialog is open. The flag resets when the
        // dialog is dismissed.
        if(!isDialogShowing) {
            alertDialog.show();
            isDialogShowing = true;
        }
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        // 加载布局
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.common_profile_bg);
            window.setContentView(R.layout.dialog_profile);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = iActivity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The dialog is sized to 87% of the screen width and 72% of its height. For example, a
            // 1080x1920 screen gives a 939x1382 dialog, since each value is truncated by the int
            // cast.
            lp.width = (int) (width * 0.87);
            lp.height = (int) (height * 0.72);
            window.setAttributes(lp);

            final Button iConfirm = (Button) window.findViewById(R.id.confirm);
            Button iCancel = (Button) window.findViewById(R.id.cancel);
            TextView iSecret = (TextView) window.findViewById(R.id.secret);
            TextView iProfile = (TextView) window.findViewById(R.id.profile);
            TextView iSecretII = (TextView) window.findViewById(R.id.secret2);
            CheckBox iAgree = (CheckBox) window.findViewById(R.id.agree);

            // Checking the box only stages "isRead" in this editor. Nothing is saved until confirm
            // calls apply.
            iEditor = iPreferences.edit();

            iAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Confirm is enabled only while the box is checked, and the staged flag
                    // follows the box.
                    if(isChecked) {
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
                    Log.d("选择项目", "可点击") ;
                    // apply writes the staged flag asynchronously. Cancel dismisses without
                    // applying, so "isRead" stays false and the next submit shows the dialog
                    // again.
                    iEditor.apply();
                    alertDialog.dismiss();
                }
            });
            iCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            iSecret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three links open the same page through showWebDialog.
                    showWebDialog(LoginActivity.this, PROFILE_URL);
                }
            });
            iProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(LoginActivity.this, PROFILE_URL);
                }
            });
            iSecretII.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(LoginActivity.this, PROFILE_URL);
                }
            });

        }
    }

    /**
     * Shows the given URL in a near full-screen, non-cancelable dialog that closes only through
     * its close button.
     */
    private void showWebDialog(Activity iActivity, String url) {

        final AlertDialog alertDialog = new AlertDialog.Builder(iActivity).create();
        alertDialog.setCancelable(false);
        // This uses its own flag, separate from the terms dialog, so the web page can open on top
        // of the terms dialog while a second web dialog is blocked.
        if(!isProfileShowing) {
            alertDialog.show();
            isProfileShowing = true;
        }
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isProfileShowing = false;
            }
        });
        // 加载布局
        Window window = alertDialog.getWindow();
        if (window != null) {

            window.setBackgroundDrawableResource(R.drawable.common_profile_bg);
            window.setContentView(R.layout.dialog_profile_details);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = iActivity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            lp.width = width;
            // The dialog takes the full width and 98% of the height, pinned to the top. For
            // example, a 1920 px tall screen gives 1881 px.
            lp.height = (int) (height * 0.98);
            window.setAttributes(lp);
            window.setGravity(Gravity.TOP);

            final WebView iProfileView = (WebView) window.findViewById(R.id.profile_web);
            iProfileView.loadUrl(url);
            window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The WebView is destroyed before the dialog is dismissed, which releases the
                    // page when the user closes it.
                    iProfileView.destroy();
                    alertDialog.dismiss();
                }
            });
        }
    }
}
