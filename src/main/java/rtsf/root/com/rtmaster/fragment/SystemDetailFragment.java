/*
 * Shows one system message's title, sender, content and send time, prefixed with Chinese labels.
 * The message id comes from the launching intent's itemId extra, and without it no request is
 * made. The GET parameters carry a signature that ListViewPage.sign computes over appid, id, token
 * and the app key, while the key itself is left out of what is sent. The reply fills the text
 * views through runOnUiThread, and only while the fragment is still attached to an activity.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpGetClient;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class SystemDetailFragment extends BaseFragment {




    /**
     * The four labels are bound by initView; the reply callback writes to them later.
     */
    private TextView  titleView;
    private TextView  personView;
    private TextView  contentView;
    private TextView  dateView;
    public SystemDetailFragment() {
        super(R.layout.fragment_system_detail);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // initView must run before the request so the fields are set when the reply arrives.
        initView(view);
        String id =activity.getIntent().getStringExtra("itemId");
        Log.i("uhjagdjkajdlrr", "initPage: "+id);
        if (id != null) {
            try {
                // If the hosting activity has no login info, the static copy on HomeActivity is
                // used instead.
                JSONObject loginInfo = ((BaseActivity)getActivity()).getLoginInfo();
                if (loginInfo == null) {
                    loginInfo = HomeActivity.loginInfo;
                }
                Map<String, String> params = new HashMap<>();
                // The signed map contains appid, id, token and key; the map actually sent
                // (hashMap) has id, appid, signs and token, so the key never leaves the device as
                // a parameter.
                params.put("appid", ListViewPage.Appid);
                params.put("id",""+id);
                params.put("token",loginInfo.getString("token"));
                params.put("key", ListViewPage.Appkey);
                String signs = ListViewPage.sign(params);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("id",id);
                hashMap.put("appid", ListViewPage.Appid);
                hashMap.put("signs", signs);
                hashMap.put("token",loginInfo.getString("token"));

                HttpGetClient httpGetClient = new HttpGetClient(ListViewPage.MessageUrl + "/api/message/info", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Status 1 with data fills the labels, status 1 without data does
                            // nothing, and any other status shows the server's msg.
                            if (jsonObject.getInt("status")==1) {
                                if (jsonObject.has("data")){
                                    final JSONObject data = jsonObject.getJSONObject("data");
                                    // The reply can arrive after the fragment has been detached;
                                    // with no activity, the update is skipped.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            try {
                                                titleView.setText("标题:"+data.getString("title"));
                                                personView.setText("发件人:"+data.getString("send_user"));
                                                contentView.setText("内容:"+data.getString("content"));
                                                dateView.setText("时间:"+data.getString("send_time"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            }
                                        });
                                        }
                                    }


                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                httpGetClient.execute(hashMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the four detail labels from the inflated layout.
     */
    private void initView(View v) {
        titleView  =(TextView)v.findViewById(R.id.Texview_detail_title);
        personView  =(TextView)v.findViewById(R.id.Texview_detail_person);
        contentView   =(TextView)v.findViewById(R.id.Texview_detail_content);
        dateView   =(TextView)v.findViewById(R.id.Texview_detail_date);
    }
}
