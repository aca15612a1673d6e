/*
 * Shows one FAQ entry. It reads id and title from the host activity's intent, shows the title at
 * once, then posts a signed request and fills the content view from the reply. ListViewPage.sign
 * is computed over appid, id and key, but the posted data carries only appid, id and the resulting
 * signs.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * 常见问题的解答：标题取自 "title"，内容按 "id" 从消息服务器的 api/faq/info 读取。
 */
public class InforMationDeatilFragment extends BaseFragment {

    public InforMationDeatilFragment() {
        super(R.layout.information_detail);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        String id = activity.getIntent().getStringExtra("id");
        ((TextView) view.findViewById(R.id.information_detail_title)).setText(activity.getIntent().getStringExtra("title"));
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", ListViewPage.Appid);
        params.put("id", id);
        params.put("key", ListViewPage.Appkey);
        // key takes part in the signature only; it is left out of postData.
        String signs = ListViewPage.sign(params);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("appid", ListViewPage.Appid);
        postData.put("id", id);
        postData.put("signs", signs);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "api/faq/info", 100, new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // status 1 means success and the content comes from data.content; any other
                    // status shows the server's msg in a toast.
                    if (resultJson.getInt("status") == 1) {
                        ((TextView) view.findViewById(R.id.information_detail_content)).setText(resultJson.getJSONObject("data").optString("content"));
                    } else {
                        Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one without status, is only logged and the content
                    // view keeps its layout text.
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.execute(postData);
    }
}
