/*
 * Provides a change-password form with three ClearEditView fields: old, new and confirm. The
 * fragment is the right-icon click handler for all three, and rightClick switches a field between
 * masked and visible text. On save, the fields are checked in order: old, new and confirm must
 * each be non-empty, then new must equal confirm. The first failure stops the save. Only then are
 * the login token and the three values posted to "/mobile/user/changePassword" behind a loading
 * popup. Status 1 shows a success toast and finishes the activity; any other status shows the
 * server's "msg".
 */
package rtsf.root.com.rtmaster.fragment.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class EditPasswordFragment extends BaseFragment implements ClearEditRightClick{

    public EditPasswordFragment(){
        super(R.layout.setting_edit_password);
    }
    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        ClearEditView oldPasswordEdit  = (ClearEditView)view.findViewById(R.id.edit_password_1);
        ClearEditView newPasswordEdit  = (ClearEditView)view.findViewById(R.id.edit_password_2);
        ClearEditView confirmPasswordEdit  = (ClearEditView)view.findViewById(R.id.edit_password_3);
        // Each field's right icon is routed to rightClick below, so the same toggle logic serves
        // all three fields.
        oldPasswordEdit.setRightClick(this);
        newPasswordEdit.setRightClick(this);
        confirmPasswordEdit.setRightClick(this);
        View saveData  = view.findViewById(R.id.edit_password_save);
        saveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //密码验证
                ClearEditView password = (ClearEditView)view.findViewById(R.id.edit_password_1);
                String passwordText = password.getText().toString();
                // There is no trim, so a password made only of spaces counts as entered and is
                // sent as typed.
                if (passwordText == null || "".equals(passwordText)){
                    // The field is marked with the error drawable and message, and the return
                    // stops checking, so only the first empty field is flagged per click.
                    password.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入原密码");
                    return;
                }
                ClearEditView newpassword = (ClearEditView)view.findViewById(R.id.edit_password_2);
                String newpasswordText = newpassword.getText().toString();
                if (newpasswordText == null || "".equals(newpasswordText)){
                    newpassword.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入新密码");
                    return;
                }
                ClearEditView repassword = (ClearEditView)view.findViewById(R.id.edit_password_3);
                String repasswordText = repassword.getText().toString();
                if (repasswordText == null || "".equals(repasswordText)){
                    repassword.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入新密码");
                    return;
                }
                // This is an exact, case-sensitive comparison; for example, "abc" and "abc " do
                // not match, and the toast blocks the request.
                if (!newpasswordText.equals(repasswordText)){
                    Toast toast = Toast.makeText(activity,"两次密码输入不一致",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                HashMap<String,String> postData = new HashMap<String, String>();
                try {
                    postData.put("token",activity.getLoginInfo().getString("token"));
                    postData.put("password",passwordText);
                    postData.put("newpassword",newpasswordText);
                    postData.put("repassword",repasswordText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
                HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/user/changePassword",new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // Dismissing before parsing closes the popup even when the body is not
                            // JSON; a parse failure is then only printed.
                            popupWindow.dismiss();
                            //JSONObject转换,取得数据
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            if (status == 1){
                                Toast toast = Toast.makeText(activity,"密码更新成功",Toast.LENGTH_LONG);
                                toast.show();
                                activity.finish();
                            }else{
                                Toast toast = Toast.makeText(activity,resultJson.getString("msg"),Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                postClient.execute(postData);
            }
        });
    }

    @Override
    public void rightClick(View v) {
        ClearEditView view = (ClearEditView)v;
        // The current right icon decides the new state. password_see switches to masked input and
        // shows password_unsee. password_unsee switches to visible input and shows password_see.
        // Any other icon, such as one set by the layout, is treated like unsee.
        switch (view.getRightDrawableId()){
            case R.mipmap.password_see:
                view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                view.setRightClearDrawable(R.mipmap.password_unsee);
                break;
            case R.mipmap.password_unsee:
                view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                view.setRightClearDrawable(R.mipmap.password_see);
                break;
            default:
                view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                view.setRightClearDrawable(R.mipmap.password_see);
                break;
        }
        // This places the cursor at the end of the existing text after the input-type change, so
        // typing continues where it left off.
        Editable etable = view.getText();
        Selection.setSelection(etable, etable.length());
    }
}
