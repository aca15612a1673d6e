/*
 * Shows one advert. It posts the login token to fetch the full advert list, scans that list for
 * the entry whose id equals the intent's "id", fills the title and content from it, and loads its
 * picture in the background. If no entry matches, the views keep their layout content.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

/**
 * 广告详情：从广告列表里找出 id 为 "id" 的一条，显示图片、标题和内容。
 */
public class BannerDetailFragment extends BaseFragment {

    public BannerDetailFragment() {
        super(R.layout.banner_detail);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        // final so the reply callback can compare against it.
        final String id = activity.getIntent().getStringExtra("id");
        HashMap<String, String> postData = new HashMap<>();
        try {
            // The activity's login info must already be set; if it has no token, the error is
            // logged and the request is sent without one.
            postData.put("token", activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/advert/lists", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A non-success status is ignored without any message to the user.
                    if (resultJson.getInt("status") != 1) {
                        return;
                    }
                    JSONArray data = resultJson.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject advert = data.getJSONObject(i);
                        // getString turns a numeric id into text, so an id of 7 in the JSON
                        // matches the extra "7".
                        if (advert.getString("id").equals(id)) {
                            ((TextView) view.findViewById(R.id.banner_detail_title)).setText(advert.optString("title"));
                            ((TextView) view.findViewById(R.id.banner_detail_content)).setText(advert.optString("content"));
                            // The image is fetched only when picture_url is present, while
                            // optString fills a missing title or content with an empty string.
                            if (advert.has("picture_url")) {
                                final ImageView picture = (ImageView) view.findViewById(R.id.banner_detail_picture);
                                new ImageAsyncTask(new ImageAsyncTaskResult() {
                                    @Override
                                    public void imageAsyncTaskResult(Bitmap bmp) {
                                        picture.setImageBitmap(bmp);
                                    }
                                }).execute(advert.getString("picture_url"));
                            }
                            // Only the first matching advert is used.
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }
}
