/*
 * Confirms a cash payment with a photo of a handwritten proof. Tapping the picture opens a
 * chooser, whose answer arrives in onActivityResult as request 10001. After a camera permission
 * check, that leads to the camera or gallery, then a crop step, then compression. submitPhoto then
 * uploads the picture and keeps the returned file id in photoId. The sure button posts the payment
 * only once photoId is set; on success it closes the check screen, refreshes the install list in
 * HomeActivity and finishes this activity.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.CameraUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FileUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageCondenseAsync;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class UpdateBankFragment extends BaseFragment {
    /**
     * Uri of the cache file for the photo. It is set when camera or gallery is chosen and read
     * again after cropping, so it must stay set across the camera, crop and permission round
     * trips.
     */
    private Uri imagePath=null;
    private ImageView imageView;
    private View view;
    /**
     * Server id of the last successful upload. It is null before any upload succeeds and while a
     * new upload is in flight, and in those cases the sure button refuses to post.
     */
    private String photoId;

    public UpdateBankFragment() {
        super(R.layout.update_bank_money);
    }

    @Override
    protected void initPage(View view,Bundle savedInstanceState) {
        this.view=view;

        TextView orderValue=(TextView)view.findViewById(R.id.myremain_value);

        // The amount shown comes straight from the orderValue extra of the launching Intent.
        orderValue.setText(activity.getIntent().getStringExtra("orderValue"));

        View sure=view.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // With no uploaded proof id, a long toast is shown and the method returns before
                // any request is built.
                if(photoId==null || "".equals(photoId)){
                    Toast toast=Toast.makeText(getActivity(),"请上传手写凭证", Toast.LENGTH_LONG);
                    toast.show();

                    return ;
                }

                HashMap<String,String> postData=new HashMap<String, String>();

                // The puts run in order. If the login info has no token, the exception also skips
                // the proof and id entries, and the request goes out with an empty map.
                try {
                    postData.put("token", activity.getLoginInfo().getString("token"));
                    postData.put("proof_picture",photoId);
                    postData.put("id",activity.getIntent().getStringExtra("itemId"));
                }catch (JSONException e){
                    e.printStackTrace();
                }

                HttpPostClient postClient=new HttpPostClient(getActivity(), "/mobile/workSheet/payByCash",
                        new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result){
                                try {
                                    JSONObject resultJson=new JSONObject(result);
                                    int status = resultJson.getInt("status");

                                    if (status == 1) {
                                        Toast toast=Toast.makeText(getActivity(),"核对成功", Toast.LENGTH_LONG);
                                        toast.show();

                                        // The screen hosting UpdateDetailCheckFragment is closed
                                        // only if ActivityCache still holds it. The lookup below
                                        // expects a cached HomeActivity with an
                                        // InstallInfoFragment in fragment2.
                                        BaseActivity baseActivity=ActivityCache.getActivityByFragment(UpdateDetailCheckFragment.class.getSimpleName());
                                        if(baseActivity!=null){
                                            baseActivity.finish();
                                        }

                                        HomeActivity homeActivity=(HomeActivity)ActivityCache.getActivityByName(HomeActivity.class.getSimpleName());
                                        InstallInfoFragment installInfoFragment=(InstallInfoFragment)homeActivity.getFragmentManager().findFragmentById(R.id.fragment2);
                                        installInfoFragment.fresh();

                                        activity.finish();
                                    }else{
                                        Toast toast=Toast.makeText(getActivity(),resultJson.getString("msg"), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                postClient.execute(postData);
            }
        });

        imageView=(ImageView)view.findViewById(R.id.uploadPic);

        imageView.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class));
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        if(requestCode==10001){
            if(data!=null) {
                // The result extra picks the action: 1 camera, 2 gallery, and 101 passes result
                // 101 back to this activity's caller and finishes. A missing extra reads as 0 and
                // does nothing.
                int buttonType = data.getIntExtra("result",0);

                switch (buttonType){
                    case 1:
                        // imagePath is set before the permission check so that
                        // onRequestPermissionsResult can still open the camera with it if
                        // permission is granted later.
                        imagePath = FileUtil.getCacheUri(activity, "rtpic.jpg");
                        // The 1 passed here becomes the permission request code, which
                        // onRequestPermissionsResult uses to resume the camera branch.
                        if(requestCameraPermission(1)){
                            CameraUtil.openCamera(activity,imagePath);
                        }
                        break;
                    case 2:
                        imagePath = FileUtil.getCacheUri(activity, "rtpic.jpg");
                        if(requestCameraPermission(2)){
                            CameraUtil.openPic(activity,imagePath);
                        }
                        break;
                    //返回首页
                    case 101 :
                        Intent intent=new Intent();
                        intent.putExtra("result",101);
                        activity.setResult(10001,intent);
                        activity.finish();
                        break;
                }
            }
        }else if(requestCode==1){
            if(resultCode==activity.RESULT_OK) {
                // The camera branch crops imagePath, the uri handed to openCamera, while the
                // gallery branch below crops the uri returned in data.
                CameraUtil.cropImage(activity, imagePath);
            }
        }else if(requestCode==103){
            if(resultCode==activity.RESULT_OK){
                CameraUtil.cropImage(activity,data.getData());
            }
        }else if(requestCode==10 || requestCode == 203){
            if(resultCode==activity.RESULT_OK){
                try{
                    // The cropped picture is read back from imagePath and decoded whole, and its
                    // stream is closed before compression starts. An IOException skips the rest,
                    // so no loading window is opened.
                    InputStream in = activity.getContentResolver().openInputStream(imagePath);
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();

                    BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity, view);

                    // When compression finishes, the preview is shown and this loading window
                    // closes before submitPhoto opens its own for the upload.
                    ImageCondenseAsync condenseAsync=new ImageCondenseAsync(new ImageAsyncTaskResult() {
                        @Override
                        public void imageAsyncTaskResult(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);

                            popupWindow.dismiss();

                            submitPhoto(bitmap);
                        }
                    });
                    condenseAsync.execute(bmp);
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the compressed bitmap as the multipart entry "file" with the login token. photoId is
     * set only when the reply has status 1, and the reply's msg is shown either way.
     */
    protected void submitPhoto(Bitmap bitmap){
        // The id of an earlier photo no longer matches the one shown.
        photoId=null;
        final BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity, view);

        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile",
                new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The window is dismissed before parsing, so it also closes when the
                            // reply is not valid JSON.
                            popupWindow.dismiss();

                            JSONObject resultJson = new JSONObject(result);

                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                photoId=resultJson.getJSONObject("data").getString("id");
                            }

                            Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                            toast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        postClient.addFile("file", bitmap);

        // If the login info has no token this stays null, and the upload is still sent with a null
        // token entry.
        String token=null;

        try {
            token=activity.getLoginInfo().getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String,String> postData=new HashMap<String,String>();

        postData.put("token",token);

        postClient.execute(postData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        switch (requestCode){
            case 1:
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    CameraUtil.openCamera(activity,imagePath);
                }
                break;
            case 2:
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    CameraUtil.openPic(activity,imagePath);
                }
                break;
        }
    }

    /**
     * Returns true only when CAMERA is already granted, and then makes no request. Otherwise it
     * asks the activity for CAMERA and WRITE_EXTERNAL_STORAGE with type as the request code, and
     * returns false so the caller waits for the permission result.
     */
    protected boolean requestCameraPermission(int type){
        boolean open=false;
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},type);
        }else{
            open=true;
        }

        return open;
    }
}
