/*
 * Payment QR page: reads the QR image URL, payee name and total amount from the host activity's
 * Intent. It downloads the image with ImageAsyncTask and, when the bitmap arrives, fills the QR
 * ImageView and the two text fields.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class WeixinFragment extends QRCodeFragment{
    @Override
    protected void initPage(View view, final Bundle savedInstanceState) {
        HashMap postData = new HashMap<>();
        postData.put("token", activity.getIntent().getStringExtra("token"));
        postData.put("id", activity.getIntent().getStringExtra("itemId"));

        String url= activity.getIntent().getStringExtra("qrCodeUrl");
        final String company=activity.getIntent().getStringExtra("pay_company_name");
        final String amount=activity.getIntent().getStringExtra("total_amount");
        // With a null or empty qrCodeUrl no download starts, and the views keep whatever the
        // layout gives them.
        if(url!=null&&!"".equals(url)){
            ImageAsyncTask imageAsync=new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    ImageView qrcode=view.findViewById(R.id.qrcode);
                    TextView company_text=view.findViewById(R.id.company_tootle_id);
                    TextView coast_text=view.findViewById(R.id.company_coast_id);
                    company_text.setText(company);
                    coast_text.setText("付款金额: "+amount+" 元");

                    qrcode.setImageBitmap(bitmap);
                }
            });
            imageAsync.execute(url);
        }

    }

}
