/*
 * Final step of a password reset: it takes the mobile number passed in through setMobile, collects
 * a new password and its confirmation, and posts all three to the reset endpoint. initPage wires
 * the finish button and registers this fragment as the right-icon handler of both password fields.
 * rightClick then toggles each field between hidden and visible text. setMobile must be called
 * before the button is pressed, because the click handler reads the field at that moment. A reply
 * with status 1 finishes the hosting activity, and any other status shows the server's msg.
 */
package rtsf.root.com.rtmaster.fragment;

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

public class ForgetPasswordFinishFragment extends BaseFragment implements ClearEditRightClick {

    /**
     * Number carried over from the earlier step; it stays null until setMobile runs.
     */
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ForgetPasswordFinishFragment() {
        super(R.layout.forget_password_new);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        finishButton(view);
        editBind(view);
    }

    protected void finishButton(final View view) {

        View finish = view.findViewById(R.id.forget_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are looked up on every click, so the text read is whatever is typed at
                // that moment.
                ClearEditView password = (ClearEditView)view.findViewById(R.id.forget_new_password);
                String passwordText = password.getText().toString();
                // An empty field shows the error drawable and message on itself and aborts the
                // click; the confirm field is checked only after this one passes.
                if (passwordText == null || "".equals(passwordText)) {
                    password.showError(getResources().getDrawable(R.drawable.error_editsharp),"密码不能为空");
                    return;
                }

                ClearEditView confirm = (ClearEditView)view.findViewById(R.id.forget_new_confirm);
                String confirmText = confirm.getText().toString();
                if (confirmText == null || "".equals(confirmText)) {
                    confirm.showError(getResources().getDrawable(R.drawable.error_editsharp),"密码不能为空");
                    return;
                }

                // Whether the two entries match is not checked here; the server's status and msg
                // decide.
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("mobile", mobile);
                postData.put("newpassword", passwordText);
                postData.put("repassword", confirmText);

                // The loading overlay opens before the request and is dismissed first in the
                // callback, so it closes even if parsing then fails.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/mechanic/resetPassword", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            // A missing status makes getInt throw JSONException, which only prints
                            // the trace, so no toast appears.
                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                Toast toast = Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_LONG);
                                toast.show();

                                // Finishing the activity ends the whole reset flow on success, not
                                // just this fragment.
                                activity.finish();
                            } else {
                                Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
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

    protected void editBind(final View view) {
        ClearEditView password = (ClearEditView) view.findViewById(R.id.forget_new_password);
        ClearEditView confirm = (ClearEditView) view.findViewById(R.id.forget_new_confirm);
        password.setRightClick(this);
        // Both fields share this fragment as listener, so rightClick works on whichever field was
        // clicked.
        confirm.setRightClick(this);
    }

    @Override
    public void rightClick(View v) {
        ClearEditView view = (ClearEditView)v;
        // The current right icon encodes the state: the see icon means the text is visible, so
        // clicking hides it and shows unsee. The unsee icon reveals the text and shows see. Any
        // other icon falls to the visible case.
        switch (view.getRightDrawableId()) {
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
        }

        // Moving the cursor to the end after switching input type keeps further typing appended to
        // the existing text.
        Editable etable = view.getText();
        Selection.setSelection(etable, etable.length());
    }
}
