/*
 * Fetches and shows a QR code image. The token and id extras of the launching Intent are posted to
 * the setup QR code endpoint. When the reply has status 1, its data string is used as an image
 * address, downloaded with ImageAsyncTask and placed in the qrcode ImageView. Any other status
 * shows the reply's msg as a long toast, and a reply that fails JSON parsing only prints the stack
 * trace.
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
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class QRCodeFragment extends BaseFragment {
    public QRCodeFragment() {
        super(R.layout.qrcode);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        HashMap<String,String> postData=new HashMap<String, String>();

        // getStringExtra gives null for a missing extra, and that null is put into the map as is.
        postData.put("token",activity.getIntent().getStringExtra("token"));
        postData.put("id",activity.getIntent().getStringExtra("id"));

        Log.i("QRCode____", "initPage: "+activity.getIntent().getStringExtra("id"));

        HttpPostClient postClient=new HttpPostClient(getActivity(), "/mobile/setup/qrCode",
                new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");

                            Log.i("QRCode____", "httpServiceResult: "+status);
                            if (status == 1) {
                                String qrcodeUrl = resultJson.getString("data");

                                // An empty data string skips the download, so the ImageView keeps
                                // whatever the layout gives it.
                                if (qrcodeUrl != null && !"".equals(qrcodeUrl)) {
                                    ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                                        @Override
                                        public void imageAsyncTaskResult(Bitmap bitmap) {
                                            // This lookup runs in the download callback and uses
                                            // the root view passed to initPage, so it relies on
                                            // that view still holding the qrcode ImageView.
                                            ImageView img=(ImageView)view.findViewById(R.id.qrcode);

                                            img.setImageBitmap(bitmap);
                                        }
                                    });
                                    imageAsync.execute(qrcodeUrl);
                                }
                            } else {
                                Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        postClient.execute(postData);
    }
}
