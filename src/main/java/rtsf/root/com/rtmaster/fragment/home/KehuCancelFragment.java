/*
 * Collects a customer's written reason for cancelling and posts it, along with order details
 * carried in the hosting activity's intent. The cancel button only finishes the activity. The sure
 * button rejects blank text, builds the post fields from the token, itemId and status extras plus
 * the typed text, shows a loading popup and sends the fields to the intent's postUrl. A reply with
 * status 1 shows a success message, calls the activity's onDestroyCall with 101 and finishes the
 * activity. Any other status shows the server's msg.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class KehuCancelFragment extends BaseFragment {
    public KehuCancelFragment() {
        super(R.layout.kehucancel_install);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        View cancel = view.findViewById(R.id.cancel);
        View sure = view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText back_content = (EditText) view.findViewById(R.id.back_content);

                // Whitespace-only text counts as empty. The check trims, but the text sent is the
                // untrimmed input.
                if (back_content.getText().toString().trim().isEmpty()) {
                    Toast toast = Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                HashMap<String, String> postData = new HashMap<>();
                // Server field names differ from the intent extra names: order_id comes from
                // itemId and del_reason comes from status.
                postData.put("token", activity.getIntent().getStringExtra("token"));
                postData.put("order_id", activity.getIntent().getStringExtra("itemId"));
                String del_reason = activity.getIntent().getStringExtra("status");
                postData.put("del_reason", del_reason);
                postData.put("del_explain", back_content.getText().toString());

                // the token stays out of the log
                HashMap<String, String> logData = new HashMap<>(postData);
                logData.remove("token");
                Log.d("客户取消内容", JSON.toJSONString(logData));
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The popup is dismissed before parsing, so it closes even when the
                            // reply is not valid JSON.
                            popupWindow.dismiss();
                            JSONObject resultJosn = new JSONObject(result);
                            int status = resultJosn.getInt("status");
                            if (status == 1) {
                                Toast toast = Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG);
                                toast.show();
                                ((FragmentCaLLBack) activity).onDestroyCall(101);
                                activity.finish();
                            } else {
                                Toast toast = Toast.makeText(getActivity(), resultJosn.getString("msg"), Toast.LENGTH_LONG);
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
