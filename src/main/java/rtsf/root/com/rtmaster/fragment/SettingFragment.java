/*
 * Builds the settings screen: it shows the app version, opens the about, feedback and password
 * screens through MenuClick, shows the cache size and clears the cache on tap, and logs the user
 * out. Logout posts the stored token to the logout endpoint, then deletes the saved login row and
 * finishes every activity held by ActivityCache. When the server reply arrives, the loading popup
 * is dismissed and the reply's message is shown only if its status is not 1.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.BuildConfig;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.setting.AboutUsFragment;
import rtsf.root.com.rtmaster.fragment.setting.EditPasswordFragment;
import rtsf.root.com.rtmaster.fragment.setting.UserBackFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.DataCleanManager;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class SettingFragment extends BaseFragment {
    /**
     * Created on each logout tap and used only to delete the saved login row.
     */
    private DBUtil dbUtil;

    public SettingFragment() {
        super(R.layout.setting);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        View aboutus = view.findViewById(R.id.setting_about_us);
        View userback = view.findViewById(R.id.setting_user_back);
        TextView clearcache = (TextView) view.findViewById(R.id.setting_clear_cache);
        View editpassword = view.findViewById(R.id.setting_edit_password);
        TextView version = (TextView)view.findViewById(R.id.version);
        // The label is built from the version name compiled into the build, so it needs no runtime
        // lookup.
        version.setText("版本  " + BuildConfig.VERSION_NAME);

        aboutus.setOnClickListener(new MenuClick(activity, AboutUsFragment.class));

        // Only the feedback screen gets a custom button title ("提交"); the about and password
        // screens use MenuClick's defaults.
        MenuClick menuClick = new MenuClick(activity, UserBackFragment.class);
        menuClick.setButtonTitle("提交");
        userback.setOnClickListener(menuClick);

        editpassword.setOnClickListener(new MenuClick(activity, EditPasswordFragment.class));
        View loginOut = view.findViewById(R.id.login_out);
        loginOut.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                HashMap<String, String> postData = new HashMap<>();
                try {
                    // If the login info has no token, getString throws and the catch below skips
                    // the request entirely, but the local logout steps after the try still run.
                    postData.put("token", activity.getLoginInfo().getString("token"));
                    // The loading popup is dismissed first thing in the callback, so it closes
                    // even when the reply is not valid JSON.
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/user/logout", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                // A status of 1 means the logout succeeded and shows nothing; any
                                // other status shows the server's msg text.
                                if (status != 1) {
                                    Toast toast = Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    postClient.execute(postData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These steps sit outside the try, so the login row is deleted and every cached
                // activity is finished whether or not building or starting the request threw.
                dbUtil = new DBUtil(activity,1);
                dbUtil.delete("LOGIN_INFO");
                ActivityCache.finishAll();
            }
        });

        try{
            // If the size cannot be computed, the exception is only printed and the label keeps
            // its layout text.
            clearcache.setText(DataCleanManager.getTotalCacheSize(activity));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        clearcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the size is read again so the label shows what remains rather
                // than the old total.
                DataCleanManager.clearAllCache(activity);
                Toast toast = Toast.makeText(activity, "清理完成", Toast.LENGTH_LONG);
                toast.show();
                try{
                    clearcache.setText(DataCleanManager.getTotalCacheSize(activity));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
