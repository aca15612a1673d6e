/*
 * Edits the Alipay name and account. initPage fills both fields from the hosting activity's intent
 * extras and binds the save button. Saving checks that neither field is empty, then posts both
 * values with the login token while a loading popup is shown. On status 1 it sets a result on the
 * activity and finishes it; otherwise the server's msg is shown in a long toast.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class MyZhifubaoEditFragment extends BaseFragment {
    public MyZhifubaoEditFragment() {
        super(R.layout.myzhifubao_edit);
    }
    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        ClearEditView myzhifubao_name = (ClearEditView)view.findViewById(R.id.myzhifubao_name);
        myzhifubao_name.setText(activity.getIntent().getStringExtra("alipay_name"));

        ClearEditView myzhifubao_id = (ClearEditView)view.findViewById(R.id.myzhifubao_id);
        myzhifubao_id.setText(activity.getIntent().getStringExtra("alipay_account"));

        View save = view.findViewById(R.id.myzhifubao_edit);
        // The fields are looked up again inside the click handler, so the check reads the current
        // text rather than the prefilled values.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView myzhifubao_name = (ClearEditView)view.findViewById(R.id.myzhifubao_name);
                String alipay_name = myzhifubao_name.getText().toString();
                // An empty name shows the error on that field and returns before the account is
                // checked or any request is sent.
                if(alipay_name == null||"".equals(alipay_name)){
                    myzhifubao_name.showError(getResources().getDrawable(R.drawable.error_editsharp), "支付宝姓名不能为空");
                    return;
                }

                ClearEditView myzhifubao_id = (ClearEditView)view.findViewById(R.id.myzhifubao_id);
                String alipay_account = myzhifubao_id.getText().toString();
                // Same guard for the account; the request goes out only when both fields are
                // non-empty.
                if(alipay_account == null||"".equals(alipay_account)){
                    myzhifubao_id.showError(getResources().getDrawable(R.drawable.error_editsharp), "支付宝账号不能为空");
                    return;
                }
                
            final HashMap<String, String> postData = new HashMap();
            postData.put("alipay_name",alipay_name);
            postData.put("alipay_account",alipay_account);
            try {
                // A missing token is only printed, and the request is still sent with the two
                // Alipay fields.
                postData.put("token",activity.getLoginInfo().getString("token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);

            HttpPostClient postClient = new HttpPostClient(getActivity(),"/mobile/mechanic/saveAlipayInfo",new AsyncTaskResult() {
                @Override
                public void httpServiceResult(String result) {
                    try {
                        popupWindow.dismiss();
                        JSONObject resultJson = new JSONObject(result);
                        int status = resultJson.getInt("status");

                        if (status == 1) {
                            // On success the result carries the extra result=101 under result code
                            // 10001, and finish closes the activity.
                            Intent intent = new Intent();
                            intent.putExtra("result", 101);
                            activity.setResult(10001, intent);
                            activity.finish();
                        }else{
                            // For any status other than 1 the page stays open with the entered
                            // text, so the user can change it and save again.
                            Toast toast = Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG);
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
}
