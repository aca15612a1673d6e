/*
 * Collects a front and a back photo, uploads each one on its own, then submits the two returned
 * file ids together. Tapping either image opens the TakePictureFragment2 dialog with request code
 * 2020 for the front or 2021 for the back, and stores the tapped ImageView in the inherited
 * clickView. submitPhoto uploads a bitmap and saves the id from the server into front_picture or
 * back_picture, chosen by the view id passed in. The confirm button refuses to submit until both
 * ids are set. It then posts them with the token from the activity's intent and finishes the
 * activity two seconds after a successful reply. Permission results reopen the camera or the
 * gallery with one shared temporary file URI.
 */
package rtsf.root.com.rtmaster.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.home.UpdatePhotoFragment2;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.CameraUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * Inherits clickView, handler, TAG and activity from UpdatePhotoFragment2 and overrides its upload
 * and camera-permission hooks.
 */
public class ShowPhotoFragment extends UpdatePhotoFragment2 {
    /**
     * Server file id of the front photo. It stays null until an upload for photo_first returns
     * status 1, and while null it blocks the confirm button. back_picture works the same way for
     * photo_second.
     */
    private String front_picture;
    private String back_picture;
    /**
     * Root view, kept so loading popups opened later from callbacks have an anchor.
     */
    private View view;
    /**
     * One temporary file on external storage, passed to both CameraUtil.openCamera and
     * CameraUtil.openPic.
     */
    private Uri imagePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp.jpg"));
    private int UserCode = 101;
    /**
     * Local image file shown in the front image when the page is built; it is set only by the
     * one-argument constructor.
     */
    private String path;

    public ShowPhotoFragment() {
        super(R.layout.menu_photo_show);
    }

    /**
     * A non-default constructor needs this suppression; when Android recreates the fragment it
     * uses the no-argument constructor, so path is not restored.
     */
    @SuppressLint("ValidFragment")
    public ShowPhotoFragment(String path) {
        super(R.layout.menu_photo_show);
        this.path = path;
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        // bind runs before sure so the image listeners and any cached upload are in place before
        // the confirm button is wired.
        bind(view);
        sure(view);
    }

    protected void bind(View view) {
        ImageView first = (ImageView) view.findViewById(R.id.photo_first);
        final ImageView second = (ImageView) view.findViewById(R.id.photo_second);
        // The file is decoded only when a path was given; otherwise the image keeps its layout
        // content.
        if (path != null && path != "") {
            first.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment2.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                // The request code tells the dialog's result which side was photographed: 2020 for
                // the front, 2021 for the back.
                openDialog.go2(2020);
            }

            @Override
            public void callBack() {
                // Records the tapped image in the inherited field, so later handling knows which
                // view the new photo belongs to.
                clickView = first;
            }
        }));

        second.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment2.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go2(2021);
            }

            @Override
            public void callBack() {
                clickView = second;
                Log.i(TAG,clickView.getClass().toString());
            }
        }));

        // A cached image URI is uploaded as the front photo
        if (activity.getCache() != null) {
            // Only the first entry is used, and it must be a String URI or the cast fails.
            List<Object> list = activity.getCache();
            if (list.size() > 0) {
                Object cache = list.get(0);
                Bitmap bitmap = null;
                try {
                    // Opening through the ContentResolver lets content URIs as well as file URIs
                    // be read.
                    InputStream in = activity.getContentResolver().openInputStream(Uri.parse((String) cache));
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    // extractThumbnail scales and center-crops to exactly 1080×1920. For example,
                    // a 3000×4000 photo is scaled by 0.48 to 1440×1920, then cropped to 1080 wide.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 1080, 1920);
                    popupWindow.dismiss();
                    // Passing the front image's id makes submitPhoto store the result as
                    // front_picture.
                    submitPhoto(bitmap, first.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // The cache is cleared whether or not it held an entry, so the same image is not
            // uploaded again the next time the page is built.
            activity.clearCache();
        }

    }

    protected void sure(View view) {
        final View sure = view.findViewById(R.id.photo_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // The button is disabled at once to block repeated taps. It is re-enabled only by
                // the two "missing photo" branches; on the submit path it stays disabled.
                sure.setEnabled(false);
                final HashMap<String, String> postData = new HashMap<>();
                if (front_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传正面照", Toast.LENGTH_LONG);
                    toast.show();
                    sure.setEnabled(true);
                } else if (back_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传反面照", Toast.LENGTH_LONG);
                    toast.show();
                    sure.setEnabled(true);

                } else {

                    // The token comes from the intent that launched the activity, not from stored
                    // login info.
                    String token = activity.getIntent().getStringExtra("token");
                    postData.put("token", token);
                    postData.put("front_picture", front_picture);
                    postData.put("back_picture", back_picture);
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

                    HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/mechanic/saveCardPicture", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                // On success, a centered toast is shown and the activity is
                                // finished 2000 ms later, which leaves time to read the message.
                                if (status == 1) {
                                    Toast toast = Toast.makeText(getActivity(), "您的数据已经成功上传，客服会在3天的审核联系你，请注意来电", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.finish();
                                        }
                                    }, 2000);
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
        });
    }

    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        switch (type) {
                            case R.id.photo_first:
                                front_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                            case R.id.photo_second:
                                back_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                        }

                    }
                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.addFile("file", bitmap);
        String token = activity.getIntent().getStringExtra("token");
        HashMap<String, String> postData = new HashMap<>();
        postData.put("token", token);
        postClient.execute(postData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 reopens the camera and 2 reopens the gallery. Only the first grant result
        // is checked, which is CAMERA when the request came from requestCameraPermission.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraUtil.openCamera(activity, imagePath);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraUtil.openPic(activity, imagePath);
                }
                break;
        }
    }

    @Override
    protected boolean requestCameraPermission(int type) {
        boolean status = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            status = false;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
        }
        return status;
    }

    /**
     * Sizes the image to the full screen width and keeps the bitmap's aspect ratio. For example,
     * on a 1080 px wide screen a 540×300 bitmap gets scale 2.0 and a height of 600.
     */
    public void setImageViewMathParent(Activity context, ImageView image, Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scale = (float) displayMetrics.widthPixels / (float) bitmap.getWidth();
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = (int) (bitmap.getHeight() * scale);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setAdjustViewBounds(true);
        image.setLayoutParams(layoutParams);
        image.setImageBitmap(bitmap);
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }
}
