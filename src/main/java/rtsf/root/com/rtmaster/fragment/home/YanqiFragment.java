/*
 * Shows a form for entering a deferral remark and submits it to a server. The cancel button closes
 * the host activity without sending anything. The sure button first checks that the remark is not
 * blank. It then posts the token, order id and remark to the URL in the launching intent's
 * "postUrl" extra, with a loading popup shown while the request runs. On status 1 it reports code
 * 101 to the host through FragmentCaLLBack and finishes; otherwise it shows the server's "msg".
 * The intent extras "token", "itemId" and "postUrl" must be supplied by whoever starts the host
 * activity.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.util.Log;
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

public class YanqiFragment extends BaseFragment {

    /**
     * Hands the layout resource to BaseFragment; initPage below expects that layout's cancel, sure
     * and back_content views.
     */
    public YanqiFragment(){
        super(R.layout.yanqi_install);
    }
    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        View cancel = view.findViewById(R.id.cancel);
        View sure = view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this fragment.
                activity.finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText back_content = (EditText) view.findViewById(R.id.back_content);
                // The trim is used only for the emptiness check, so whitespace-only input is
                // rejected. The text posted at the remark key is the untrimmed original, so
                // surrounding spaces are sent as typed.
                if (back_content.getText().toString().trim().isEmpty()){
                    Toast toast = Toast.makeText(getActivity(),"请输入内容",Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    HashMap<String,String> postData = new HashMap<String, String>();
                    Log.i("asdasdada21", "onClick: " + activity.getIntent().getStringExtra("itemId"));
                    Log.i("asdasdada21", "onClick: " + back_content.getText().toString());
                    Log.i("asdasdada21", "onClick: " + activity.getIntent().getStringExtra("postUrl"));
                    postData.put("token",activity.getIntent().getStringExtra("token"));
                    postData.put("order_id",activity.getIntent().getStringExtra("itemId"));
                    postData.put("remark",back_content.getText().toString());
                    // The popup is dismissed as the first step of the callback, before parsing, so
                    // it closes even when the response is not valid JSON.
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
                    HttpPostClient postClient = new HttpPostClient(getActivity(),activity.getIntent().getStringExtra("postUrl"),new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            Log.i("asdasdada21", "httpServiceResult: " + result);
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJosn = new JSONObject(result);
                                int status = resultJosn.getInt("status");
                                Log.d("延期备注结果", "：" + status);
                                if (status == 1){
                                    Toast toast = Toast.makeText(getActivity(),"操作成功",Toast.LENGTH_LONG);
                                    toast.show();
                                    ((FragmentCaLLBack)activity).onDestroyCall(101);
                                    activity.finish();

                                }else{
                                    Toast toast = Toast.makeText(getActivity(),resultJosn.getString("msg"),Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("asdasdada21", "error: " + e);
                            }
                        }
                    });
                    postClient.execute(postData);

                }
            }
        });
    }
}
