/*
 * Lets the user attach a photo of a handwritten proof and then confirm a cash payment for one work
 * order. Tapping the image opens a picture dialog, and its result starts the camera or the
 * gallery. The returned image is cropped, read back from imagePath, compressed, shown and
 * uploaded, and a successful upload stores the server's id in photoId. The confirm button posts
 * that id with the token and the intent's itemId. On success it closes this screen and the one
 * hosting UpdateDetailCheckFragment, and refreshes InstallInfoFragment on HomeActivity. Camera and
 * gallery requests wait for the camera permission, using the button type as the permission request
 * code.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.Activity;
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

public class UpdateMoneyFragment extends BaseFragment {

    private ImageView imageView;
    /**
     * Root view, used as the anchor for the loading popups.
     */
    private View view;
    /**
     * Server id of the uploaded proof photo. It is null until an upload reports status 1 and is
     * reset to null each time a new upload starts; the confirm button refuses to post while it is
     * null or empty.
     */
    private String photoId;
    /**
     * Cache file the camera or gallery is given and the cropped result is read back from; set
     * before each capture.
     */
    private Uri imagePath = null;

    public UpdateMoneyFragment() {
        super(R.layout.update_money);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;

        TextView myremain_value = (TextView) view.findViewById(R.id.myremain_value);
        // Shows the order amount exactly as passed in the launching intent's orderValue extra.
        myremain_value.setText(activity.getIntent().getStringExtra("orderValue"));

        View sure = view.findViewById(R.id.sure);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, when the last upload came back with a status other than 1, photoId
                // is still null and only the prompt to upload the proof is shown.
                if (photoId != null && !"".equals(photoId)) {
                    HashMap<String, String> postData = new HashMap<>();
                    try {

                        postData.put("token", activity.getLoginInfo().getString("token"));
                        postData.put("proof_picture", photoId);
                        // itemId from the launching intent names the work order being paid.
                        postData.put("id", activity.getIntent().getStringExtra("itemId"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpPostClient postClient = new HttpPostClient(getActivity(),
                            "/mobile/workSheet/payByCash", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                // Status 1 is success; any other status shows the server's msg and
                                // leaves this screen open.
                                if (status == 1) {
                                    Toast toast = Toast.makeText(getActivity(), "核对成功", Toast
                                            .LENGTH_LONG);
                                    toast.show();

                                    // 消毁上一个界面
                                    BaseActivity baseActivity = ActivityCache.getActivityByFragment(UpdateDetailCheckFragment.class.getSimpleName());
                                    if (baseActivity != null) {
                                        baseActivity.finish();
                                    }

                                    HomeActivity homeActivity = (HomeActivity) ActivityCache
                                            .getActivityByName(HomeActivity.class.getSimpleName());
                                    // Reloads the list in HomeActivity's fragment2 slot through
                                    // its fresh method.
                                    InstallInfoFragment installInfoFragment = (InstallInfoFragment) homeActivity
                                            .getFragmentManager().findFragmentById(R.id.fragment2);
                                    installInfoFragment.fresh();

                                    activity.finish();
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), resultJson.getString
                                            ("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    postClient.execute(postData);
                } else {
                    Toast toast = Toast.makeText(getActivity(),
                            "请上传手写凭证", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        imageView = (ImageView) view.findViewById(R.id.uploadPic);
        // The picture dialog's choice is handled under request code 10001 in onActivityResult.
        imageView.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class));


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 上传照片弹出框回调
        if (requestCode == 10001) {
            // Closing the dialog without a choice gives no data, and nothing happens.
            if (data == null) {
                return;
            }
            int buttonType = data.getIntExtra("result", 0);
            switch (buttonType) {
                case 1:
                    // 照相
                    // The same cache file name is used every time, so each new photo
                    // overwrites the previous one. It is set before asking for the camera, as
                    // onRequestPermissionsResult opens it with the same imagePath.
                    imagePath = FileUtil.getCacheUri(activity, "rtpic.jpg");
                    if (requestCameraPermission(1)) {
                        CameraUtil.openCamera(activity, imagePath);
                    }
                    break;
                case 2:
                    imagePath = FileUtil.getCacheUri(activity, "rtpic.jpg");
                    if (requestCameraPermission(2)) {
                        // 从相册上传
                        CameraUtil.openPic(activity, imagePath);
                    }
                    break;
                // 101 passes a result with the same 101 extra up to the calling activity and
                // closes this one, without uploading anything.
                case 101:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", 101);
                    activity.setResult(10001, resultIntent);
                    activity.finish();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                CameraUtil.cropImage(activity, imagePath);
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                CameraUtil.cropImage(activity, data.getData());
            }
        } else if (requestCode == 10 || requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    InputStream in = activity.getContentResolver().openInputStream(imagePath);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    final BackgroundDarkPopupWindow popupWindow = DialogUtil
                            .openLoading
                                    (activity, view);

                    // The compressed bitmap replaces the preview, closes the loading popup and is
                    // uploaded at once; photoId stays null until that upload succeeds.
                    ImageCondenseAsync condenseAsync = new ImageCondenseAsync(new ImageAsyncTaskResult() {
                        @Override
                        public void imageAsyncTaskResult(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            popupWindow.dismiss();
                            submitPhoto(bitmap);
                        }
                    });
                    condenseAsync.execute(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    protected void submitPhoto(Bitmap bitmap) {
        // The id of an earlier photo no longer matches the one shown.
        photoId = null;
        // A second loading popup covers the upload. The callback dismisses it before parsing the
        // reply, whatever the status.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil
                .openLoading
                        (activity, view);
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile",
                new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                // Only status 1 stores the id found at data.id; the server's msg
                                // is shown either way.
                                photoId = resultJson.getJSONObject("data").getString("id");
                            }
                            Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg")
                                    , Toast.LENGTH_LONG);
                            toast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // The bitmap is sent under the form field file, with the token as the only text field.
        postClient.addFile("file", bitmap);
        String token = null;
        try {
            token = activity.getLoginInfo().getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> postData = new HashMap<>();
        postData.put("token", token);

        postClient.execute(postData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // requestCode is the type passed to requestCameraPermission: 1 opens the camera and 2 the
        // gallery, each with the imagePath set before the request.
        switch (requestCode) {
            case 1:
                // Only the first result, the camera permission, is checked; a denial does nothing
                // further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    CameraUtil.openCamera(activity, imagePath);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    // 从相册上传
                    CameraUtil.openPic(activity, imagePath);
                }

            default:
                break;
        }
    }


    /**
     * 申请相机权限
     *
     * @return 是否有权限
     */
    protected boolean requestCameraPermission(int type) {
        // Checks only CAMERA but asks for CAMERA and WRITE_EXTERNAL_STORAGE together. It returns
        // false when a request has been made; onRequestPermissionsResult then opens the camera or
        // gallery, keyed by type, once the user answers.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA
                    , Manifest
                    .permission.WRITE_EXTERNAL_STORAGE},
                    type);
        } else {
            result = true;
        }

        return result;
    }

}
