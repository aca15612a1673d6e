/*
 * Collects a free-text explanation for an item and posts it, with del_reason fixed at "2", to the
 * endpoint path held in the host activity's postUrl extra. Tapping sure validates the text, opens
 * a loading overlay and runs an HttpPostClient. The client's callback closes the overlay and, on
 * status 1, notifies the host activity with code 101 and finishes it. For any other status it
 * shows the server's msg and leaves the form open for another try.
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

public class DhjjFragment extends BaseFragment {
    public DhjjFragment() {
        super(R.layout.dhjj_install);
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
                EditText back_content = (EditText)view.findViewById(R.id.back_content);
                // The check trims the text, so input of only spaces such as "   " becomes empty
                // and is rejected with a toast before any request is built; the untrimmed text is
                // what gets posted.
                if (back_content.getText().toString().trim().isEmpty()) {
                    Toast toast = Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                HashMap<String, String> postData = new HashMap<String,String>();
                postData.put("token", activity.getIntent().getStringExtra("token"));
                // The item id is sent under the key order_id, taken from the itemId extra.
                postData.put("order_id", activity.getIntent().getStringExtra("itemId"));
                postData.put("del_reason", "2");
                postData.put("del_explain", back_content.getText().toString());
                Log.i("adasdautday", "onClick: "+activity.getIntent().getStringExtra("itemId"));
                Log.i("adasdautday", "onClick: "+"2");
                Log.i("adasdautday", "onClick: "+back_content.getText().toString());
                // The overlay is anchored to this fragment's root view and is dismissed only
                // inside the result callback below.
                final BackgroundDarkPopupWindow popupWindow =  DialogUtil.openLoading(activity,view);

                HttpPostClient postClient = new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        Log.i("adasdautday", "httpServiceResult: "+result);
                        try {
                            // Dismissing before parsing closes the overlay even when the reply is
                            // not valid JSON and the catch below only prints the stack trace.
                            popupWindow.dismiss();
                            JSONObject resultJosn = new JSONObject(result);
                            int status = resultJosn.getInt("status");
                            if (status == 1) {
                                // On success the host activity is cast to FragmentCaLLBack to
                                // receive code 101, so it must implement that interface before
                                // this screen finishes it.
                                Toast toast = Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG);
                                toast.show();
                                ((FragmentCaLLBack)activity).onDestroyCall(101);

                                activity.finish();
                            } else {
                                // A non-1 status keeps the screen and the typed text in place, so
                                // the user can edit it and tap sure again.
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
