/*
 * Rejection form. Cancel just finishes the activity. Sure checks that a reason was typed, shows a
 * loading popup, and posts token, order_id and remark to the intent's "postUrl". On status 1 it
 * shows a toast, reports 101 to the host activity and finishes; otherwise it shows the server's
 * msg.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

/**
 * 拒单：填写原因后提交到调用方给的 postUrl（token、order_id、remark），成功后回传 101 给 ShadeActivity。
 */
public class CancelInstallFragment extends BaseFragment {

    public CancelInstallFragment() {
        super(R.layout.cancel_install);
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
                // Blank input is rejected after trimming, but remark is sent untrimmed, exactly as
                // typed.
                if (back_content.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                HashMap<String, String> postData = new HashMap<>();
                // Token and order id come from the intent extras token and itemId, not from the
                // activity's login info.
                postData.put("token", activity.getIntent().getStringExtra("token"));
                postData.put("order_id", activity.getIntent().getStringExtra("itemId"));
                postData.put("remark", back_content.getText().toString());
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The popup is closed before parsing, so a malformed reply still
                            // removes it.
                            popupWindow.dismiss();
                            JSONObject resultJosn = new JSONObject(result);
                            if (resultJosn.getInt("status") == 1) {
                                // The host activity must implement FragmentCaLLBack, or the cast
                                // throws ClassCastException.
                                Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                                ((FragmentCaLLBack) activity).onDestroyCall(101);
                                activity.finish();
                            } else {
                                Toast.makeText(getActivity(), resultJosn.getString("msg"), Toast.LENGTH_LONG).show();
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
