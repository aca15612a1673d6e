/*
 * Second step of password recovery for a mobile number supplied through setMobile. The send button
 * requests an SMS code and runs a 60 second countdown on a Timer, whose ticks a Handler turns into
 * button text. The next button posts the typed code with the number and, on status 1, replaces
 * this fragment with ForgetPasswordFinishFragment for the same number. The timer field is shared
 * by the countdown, the failure path of the send request and onDestroy.
 */
package rtsf.root.com.rtmaster.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class ForgetPasswordCheckCodeFragment extends BaseFragment{

	/**
	 * Set only by setMobile and posted as is by both requests, so it must be set before the user
	 * taps either button.
	 */
	private String mobile;
	/**
	 * A new Timer is created only while the send button is enabled, and every path that re-enables
	 * the button comes after a cancel, so at most one countdown runs at a time.
	 */
	private Timer timer;

	public ForgetPasswordCheckCodeFragment(){
		super(R.layout.forget_password_checkcode);
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		checkCode(view);
		next(view);
	}

	public void checkCode(final View view) {
		final View checkCode = view.findViewById(R.id.forget_button_checkcode);
		checkCode.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("HandlerLeak")
			public void onClick(View v) {
				// 发送验证码
				HashMap<String,String> postData = new HashMap<String,String>();
				postData.put("mobile",mobile);
				HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/user/sendMobileVerify", new AsyncTaskResult() {
					@Override
					public void httpServiceResult(String result) {
						try {
							JSONObject resultJson = new JSONObject(result);
							int status = resultJson.getInt("status");
							if(status!=1){
								// Not sent: the countdown stops and the button can be tapped again.
								timer.cancel();
								checkCode.setEnabled(true);
								((TextView) checkCode).setText("重新发送");
								((TextView) checkCode).setTextColor(getResources().getColor(R.color.c_f28193));
								((TextView) view.findViewById(R.id.forget_tip)).setText("");
							}
							Toast toast=Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
							toast.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// The request runs asynchronously; the tip, the disabled button and the countdown
				// below start at once, before the reply arrives.
				postClient.execute(postData);

				TextView tip = (TextView) view.findViewById(R.id.forget_tip);
				tip.setText("验证码已以短信形式发送到了"+mobile+"的手机上，请将验证码填入上方输入框内");
				checkCode.setEnabled(false);

				final TextView checkCodeText = (TextView) v;

				// Timer ticks run off the UI thread; this Handler, created during the click,
				// applies them to the views and ignores ticks that arrive after the activity is
				// destroyed.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(!activity.isDestroyed()) {

							if (msg.arg1 > 0) {
								checkCodeText.setText(msg.arg1 + "秒后重发");
							} else {
								checkCode.setEnabled(true);
								checkCodeText.setText("重新发送");
								checkCodeText.setTextColor(getResources().getColor(R.color.c_f28193));
							}
						}
					}
				};

				checkCodeText.setTextColor(getResources().getColor(R.color.c_d8d8d8));
				timer = new Timer();
				timer.schedule(new TimerTask() {
					// Counts down from 60: ticks at 0 ms, 1000 ms and so on send 60, 59 and
					// onward, and the 61st tick, at 60 s, cancels the timer and still sends 0,
					// which re-enables the button.
					private int times = 60;

					@Override
					public void run() {
						if (times == 0) {
							timer.cancel();
						}
						Message msg = new Message();
						msg.arg1 = times;
						handler.sendMessage(msg);
						times--;
					}
				}, 0, 1000);
			}
		});
	}

	protected void next(final View view) {
		final View next = view.findViewById(R.id.forget_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证逻辑
				HashMap<String,String> postData = new HashMap<String,String>();
				ClearEditView checkCode = (ClearEditView) view.findViewById(R.id.forget_editview_checkcode);
				String checkCodeText = checkCode.getText().toString();
				postData.put("verify",checkCodeText);
				postData.put("mobile",mobile);
				HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/user/verifyCode", new AsyncTaskResult() {
					@Override
					public void httpServiceResult(String result) {
						try {
							JSONObject resultJson = new JSONObject(result);
							int status = resultJson.getInt("status");
							// On success the same mobile is handed to the finish step; any other
							// status only shows the server's msg.
							if(status==1){
								ForgetPasswordFinishFragment finishFragment = new ForgetPasswordFinishFragment();
								finishFragment.setMobile(mobile);
								activity.replaceFragment(finishFragment);
							}else{
								Toast toast=Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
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
	public void onDestroy() {
		super.onDestroy();
		// 未点击发送验证码时计时器尚未创建
		if (timer != null) {
			timer.cancel();
		}
	}
}
