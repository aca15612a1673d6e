/*
 * Shows a payment QR code downloaded from the URL in the intent's "qrCodeUrl" extra, together with
 * the payee company name and amount from the "pay_company_name" and "total_amount" extras. The
 * image is fetched by ImageAsyncTask. All three views are filled only in its completion callback,
 * so the labels stay empty until the image arrives.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class ZhifubaoFragment extends QRCodeFragment {

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        HashMap<String,String> postData = new HashMap<String, String>();
        postData.put("token",activity.getIntent().getStringExtra("token"));
        postData.put("id",activity.getIntent().getStringExtra("itemId"));
        Log.i("zhifubao", "initPage: " + activity.getIntent().getStringExtra("itemId"));
        String url = activity.getIntent().getStringExtra("qrCodeUrl");
        final String company = activity.getIntent().getStringExtra("pay_company_name");
        final String amount = activity.getIntent().getStringExtra("total_amount");

        Log.i("zhifubao", "initPage: " + activity.getIntent().getStringExtra("qrCodeUrl"));

        // With no URL, or an empty one, nothing is downloaded and the QR image and both labels are
        // left untouched.
        if (url!=null&&!"".equals(url)){
            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    //通过id得到控件
                    ImageView qrcode = (ImageView)view.findViewById(R.id.qrcode);
                    TextView company_text = (TextView)view.findViewById(R.id.company_tootle_id);
                    TextView coast_text = (TextView)view.findViewById(R.id.company_coast_id);
                    company_text.setText(company);
                    // For example, an amount extra of "12.50" displays as "付款金额: 12.50 元"; a
                    // missing extra is concatenated as "null".
                    coast_text.setText("付款金额: "+amount+" 元");
                    //显示二维码
                    qrcode.setImageBitmap(bitmap);
                }
            });
            imageAsync.execute(url);
        }
    }
}
