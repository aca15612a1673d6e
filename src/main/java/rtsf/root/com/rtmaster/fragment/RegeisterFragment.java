/*
 * Registration screen: the user enters a mobile number, requests a verification code, sets a
 * password and accepts the agreement before submitting. The code button posts the number, disables
 * itself and counts down 60 seconds through a Timer; each background tick reaches the UI through a
 * Handler. Submit posts the mobile number, code and password, and on status 1 passes the returned
 * token to MenuClick, which targets ProfileFragment. passwordSeeId and isSelect hold the
 * password-visibility and agreement state that the listeners share.
 */
package rtsf.root.com.rtmaster.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.StringUtil;

public class RegeisterFragment extends BaseFragment {

    /**
     * This is the icon currently shown on the password field. It starts as "unsee" to match the
     * hidden input, and the switch below uses it to decide which mode comes next.
     */
    private int passwordSeeId = R.mipmap.password_unsee;
    private ImageView iv_agress;
    /**
     * Whether the agreement is accepted. It starts true, matching the zc_xg image set later in
     * initPage, and submit refuses to post while it is false.
     */
    private boolean isSelect = true;
    public RegeisterFragment() {
        super(R.layout.menu_regeister);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        sendCheckCode(view);
        submit(view);
        ClearEditView password = (ClearEditView) view.findViewById(R.id.regeister_editview_password);
        iv_agress = (ImageView) view.findViewById(R.id.iv_agress);
        password.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View v) {
                ClearEditView view = (ClearEditView) v;
                switch (passwordSeeId){
                    case R.mipmap.password_see:
                        passwordSeeId = R.mipmap.password_unsee;
                        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        view.setRightClearDrawable(R.mipmap.password_unsee);
                        break;
                    case R.mipmap.password_unsee:
                        passwordSeeId = R.mipmap.password_see;
                        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        view.setRightClearDrawable(R.mipmap.password_see);
                        break;
                }
                 // The caret is put back at the end of the text after the input type changes, so
                 // the user keeps typing where they left off.
                 Editable etable = view.getText();
                 Selection.setSelection(etable, etable.length());
            }
        });

        View protocol = view.findViewById(R.id.protocol);
        // Tapping the agreement link opens ProtocolFragment through MenuClick.
        protocol.setOnClickListener(new MenuClick(activity,ProtocolFragment.class));

        iv_agress.setImageResource(R.mipmap.zc_xg);
        iv_agress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip isSelect. Going from true to false shows zc_wxg, and going
                // from false to true shows zc_xg again.
                if (isSelect){
                    isSelect = isSelect ?  false :true;
                    iv_agress.setImageResource(R.mipmap.zc_wxg);
                }else {
                    isSelect = isSelect ?  false :true;
                    iv_agress.setImageResource(R.mipmap.zc_xg);
                }
            }
        });
    }

    /**
     * 发送验证码
     * @param view
     */
    protected void sendCheckCode(final View view) {
        final View checkCode =  view.findViewById(R.id.regeister_button_checkcode);

        checkCode.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("HandlerLeak")
            public void onClick(View v) {
                ClearEditView mobile = (ClearEditView) view.findViewById(R.id.regeister_editview_mobile);
                String mobileText = mobile.getText().toString();
                // The request is sent only when the number is non-empty and StringUtil.isMobile
                // accepts it. Otherwise an error is shown on the field.
                if(TextUtils.isEmpty(mobileText)){
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp),"手机号不能为空");
                }else if(!StringUtil.isMobile(mobileText)){
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入正确的手机号");
                }else{
                    HashMap<String,String> postParameter = new HashMap<>();
                    postParameter.put("mobile",mobileText);
                    // The reply is ignored, so the countdown starts whether or not the server sent
                    // a code.
                    HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/user/sendMobileVerify", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                        }
                    });
                    postClient.execute(postParameter);

                    // The button stays disabled until the Handler receives the zero tick.
                    checkCode.setEnabled(false);
                    final TextView checkCodeText = (TextView)v;
                    // 在Handler获取Message
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if(!activity.isDestroyed()) {
                                // A positive arg1 shows the remaining seconds. Zero re-enables the
                                // button and restores the "resend" text and colour.
                                if (msg.arg1 > 0) {
                                    checkCodeText.setText("" + msg.arg1 + "秒后重发");
                                } else {
                                    checkCode.setEnabled(true);
                                    checkCodeText.setText("重新发送");
                                    checkCodeText.setTextColor(getResources().getColor(R.color.c_f28193));
                                }
                            }
                        }
                    };

                    checkCodeText.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                    final Timer timer = new Timer();// 计时器
                    TimerTask timerTask = new TimerTask() {
                        // Each run sends the current value, then decrements it. The messages are
                        // 60, 59, ..., 1, 0, which is 61 in total. At 0 the timer is cancelled,
                        // but the 0 message is still sent in that last run, and that is what
                        // re-enables the button.
                        private int times = 60;
                        public void run() {
                            if(times == 0){
                                timer.cancel();
                            }
                            Message msg = new Message();
                            msg.arg1 = times;
                            handler.sendMessage(msg);
                            times--;
                        }
                    };
                    // With no initial delay and a 1000 ms period, "60" shows immediately and each
                    // later tick follows about a second apart.
                    timer.schedule(timerTask, 0, 1000);
                }
            }
        });
    }

    /**
     * 注册下一步
     */
    protected void submit(final View view){
        View submit = view.findViewById(R.id.regeister_submit);
        submit.setOnClickListener(new MenuClick(getActivity(), ProfileFragment.class,
                new MenuClickLinten() {
                @Override
                public void before(final MenuClick menuClick) {
                    ClearEditView mobile = (ClearEditView) view.findViewById(R.id.regeister_editview_mobile);
                    // Without agreement, the error is shown on the mobile field and nothing is
                    // posted.
                    if (!isSelect){
                        mobile.showError(getResources().getDrawable(R.drawable.error_editsharp),"请选择同意注册协议");
                    }else {
                        // No local format check happens here. The server's status and msg decide
                        // whether registration succeeds.
                        String mobileText = mobile.getText().toString();
                        ClearEditView checkcode = (ClearEditView) view.findViewById(R.id.regeister_editview_checkcode);
                        String checkcodeText = checkcode.getText().toString();
                        ClearEditView password = (ClearEditView) view.findViewById(R.id.regeister_editview_password);
                        String passwordText = password.getText().toString();
                        HashMap<String,String> postParameter = new HashMap<>();
                        postParameter.put("mobile",mobileText);
                        postParameter.put("verify",checkcodeText);
                        postParameter.put("password",passwordText);
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                        HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/mechanic/register", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                if(status == 1){
                                    String token = resultJson.getString("token");
                                    // The token from the reply is handed to menuClick.go only on
                                    // status 1.
                                    menuClick.go(token);
                                }else{
                                    // For any other status a toast appears only if msg is
                                    // non-empty. A missing msg makes getString throw, and the
                                    // catch below only prints it.
                                    if(!TextUtils.isEmpty(resultJson.getString("msg"))) {
                                        Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        });
                        postClient.execute(postParameter);
                    }
                }

                @Override
                public void callBack() {
                    // The callBack closes the hosting activity.
                    getActivity().finish();
                }
        }));
    }
}
