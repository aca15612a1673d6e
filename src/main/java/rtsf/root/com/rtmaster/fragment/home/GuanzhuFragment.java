/*
 * Loads a QR code image for one item when the page is set up. It posts the token, and the itemId
 * extra as id, to /mobile/setup/qrCode. If the reply has status 1 and a non-empty data string,
 * that string is handed to an ImageAsyncTask, and the bitmap it returns is placed in the qrcode
 * ImageView. Any other status shows the reply's msg as a toast.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

/**
 * Only initPage is overridden; everything else comes from QRCodeFragment.
 */
public class GuanzhuFragment extends QRCodeFragment {

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        HashMap<String,String> postData = new HashMap<String,String>();
        postData.put("token", activity.getIntent().getStringExtra("token"));
        postData.put("id", activity.getIntent().getStringExtra("itemId"));

        Log.i("Guzhu_____123", "initPage: "+activity.getIntent().getStringExtra("itemId"));
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/setup/qrCode",new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {

                try {
                    JSONObject resultJson = new JSONObject(result);
                    Log.i("Guzhu_____123", "httpServiceResult: "+resultJson);
                    int status = resultJson.getInt("status");
                    if(status==1) {
                        String qrcodeUrl = resultJson.getString("data");
                        // A status 1 reply with empty data loads nothing and shows no message, so
                        // the image view stays as it was.
                        if (qrcodeUrl != null && !"".equals(qrcodeUrl)) {
                            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    // The image view is looked up inside the callback, through the
                                    // root view captured as final by initPage.
                                    ImageView imageView = (ImageView) view.findViewById(R.id.qrcode);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            imageAsync.execute(qrcodeUrl);
                        }
                    }else{
                        Toast toast = Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks status, data or msg, ends here
                    // and is only printed.
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.execute(postData);
    }
}
