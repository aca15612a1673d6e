/*
 * Lets a screen capture or pick one photo, stamp it with a timestamp-and-username watermark, show
 * it in the tapped ImageView and pass it to the subclass through submitPhoto. A chooser result
 * (request 10001) routes to the camera, the gallery, a video activity or closing the host; camera
 * shots come back as request 999, and gallery picks arrive in onImagePickComplete after
 * compression. Permission requests reuse the button type as their request code, so
 * onRequestPermissionsResult can resume the same action. uploadFiles and the handler share
 * msgContent and the popupWindow field: the loading popup opened by message 10001 is closed, and
 * the message toasted, by message 10002.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.ImgLoader;
import com.pizidea.imagepicker.UilImgLoader;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.updateapp.activity.VideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FileUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public abstract class UpdatePhotoFragment extends BaseFragment implements AndroidImagePicker.OnImagePickCompleteListener{
    /**
     * Static, so the id from the last successful upload is shared by every instance; uploadFiles
     * writes it only when the server status is 1.
     */
    public static String situation_video = "";
    public static  String imgUrl = "";
    public final String TAG = getClass().getSimpleName();
    /**
     * Target view for both capture paths; case 999 and onImagePickComplete dereference it without
     * a null check, so it must be assigned before openCamera or openPic is called.
     */
    public ImageView clickView = null;
    public  ImgLoader presenter = new UilImgLoader();
    private File file = null;
    /**
     * Holds the last watermarked bitmap built by createWatermark, which also rebuilds canvas and
     * paint on each call.
     */
    public Bitmap bmp = null;
    private Canvas canvas = null;
    private Paint paint = null;
    /**
     * Written by uploadFiles just before it posts 10002, then read by the handler for the toast.
     */
    private String msgContent = null;
    BackgroundDarkPopupWindow popupWindow = null;
    /**
     * Message 10001 opens a loading popup and keeps it in popupWindow; 10002 dismisses that popup
     * if present and toasts msgContent. The no-argument Handler binds to the looper of the thread
     * that creates the fragment.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10001:
                    popupWindow = DialogUtil.openLoading(activity,getView());
                    break;
                case 10002:
                    if(popupWindow!=null) {
                        popupWindow.dismiss();
                    }
                    Toast toast = Toast.makeText(getActivity(),msgContent, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };

    public UpdatePhotoFragment(int itemId) {
        super(itemId);
    }


    /**
     * Receives the final, possibly watermarked bitmap and the id of clickView, so the subclass can
     * tell which slot was filled.
     */
    protected abstract void submitPhoto(Bitmap bmp,int viewId);


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 999 is the camera capture, 10001 the chooser's button result, and 10003
        // the return from VideoActivity.
        switch (requestCode) {
            case 999:
                InputStream is = null;
                OutputStream os = null;
                // The path is read back from the picker singleton, where createImageSaveFile in
                // openCamera recorded it.
                ImageItem item = new ImageItem(AndroidImagePicker.getInstance().getCurrentPhotoPath(),"",-1L);
                try {
                    Log.i(TAG, "拍照路径="+item.path);
                    String path = item.path;
                    // Drops every character up to and including the first '/'; for example
                    // "x/y/a.jpg" becomes "y/a.jpg".
                    path = item.path.substring(path.indexOf("/") + 1, path.length());
                    File file = new File(path);
                    Log.i(TAG, "onActivityResult: "+file);
                    Log.i(TAG, "onActivityResult: " + file.exists());
                    if (file.exists()) {  //读取照片bitmap
                        is = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // A local popup, separate from the popupWindow field, shown while the
                        // photo is decoded, watermarked and submitted.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,getView());
                        if (bitmap != null) {
                            os = new FileOutputStream(file);
                            // Overwrites the captured file with a quality-30 JPEG, while the
                            // in-memory bitmap used below stays the decoded one.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);
                            // "hh" is the 12-hour clock, and the username is appended straight
                            // after the time with no separator.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
                            try {
                                // The watermark is added only when login info exists; a
                                // JSONException from getString skips both display and submission.
                                if (activity.getLoginInfo() != null) {
                                    bitmap = createWatermark(bitmap,sdf.format(new Date())+activity.getLoginInfo().getString("username"));
                                }
                                clickView.setImageBitmap(bitmap);
                                submitPhoto(bitmap,clickView.getId());
                            } catch (JSONException e) {
                                Log.i(TAG, "onActivityResult: 错误 "+e);
                                e.printStackTrace();
                            }
                        }else {
                            Log.i(TAG, "onActivityResult_bitmap: bitmap为null");
                        }
                        popupWindow.dismiss();
                    }
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "onActivityResult: 错误 "+e);
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            // Flushing before close makes sure the recompressed bytes reach the
                            // file; the finally block closes both streams on every path.
                            os.flush();
                            os.close();
                        }
                        if (is != null)

                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 10001:
                if(data!=null)
                {
                    // The button type comes from the "result" extra; when it is absent, the
                    // default 0 matches no case and nothing happens.
                    int buttontype = data.getIntExtra("result",0);
                    Log.i(TAG, "onActivityResult: buttontype  "+buttontype);
                    switch (buttontype) {

                        case 1:
                            Log.i(TAG, "" + Build.VERSION.SDK_INT);
                            // From API 23, requestCameraPermission returns false when it has to
                            // ask, and onRequestPermissionsResult with code 1 then opens the
                            // camera.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (requestCameraPermission(1)) {
                                    openCamera(999);
                                }
                            } else {
                                openCamera(999);
                            }
                            Log.i(TAG, "进入了11111");

                            break;
                        case 2:
                            if (Build.VERSION.SDK_INT >= 23) {
                                // The gallery is also gated on the CAMERA permission check, using
                                // request code 2.
                                if (requestCameraPermission(2)) {

                                    openPic();
                                }
                            } else {
                                openPic();
                            }
                            Log.i(TAG, "进入了22222");
                            break;

                        case 3:

                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            // VideoActivity's result returns to this method as request 10003.
                            startActivityForResult(intent, 10003);


                            break;
                        case 101:
                            // Forwards button 101 to the host with result code 10001, then closes
                            // the host.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result",101);
                            activity.setResult(10001,resultIntent);
                            activity.finish();
                            break;
                        default:
                            break;


                    }
                }
                break;
            case 10003:
                // Shows the loading popup through the handler; it stays until a 10002 message,
                // such as the one uploadFiles posts, dismisses it.
                handler.sendEmptyMessage(10001);
                break;

        }

    }

    /**
     *  file 转 MultipartBody
     * @param file
     * @return MultipartBody
     */
    private MultipartBody filesToMultipartBody(File file,String token) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("dir","media");
        builder.addFormDataPart("file", file.getName(), requestBody);
        // FORM sets the multipart/form-data content type instead of OkHttp's default
        // multipart/mixed.
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    /**
     * 上传文件接口
     * @param file
     */
    public void uploadFiles(File file) {
        String token = null;
        try {
            // The token comes from UpdateDetailCheckFragment's static loginInfo; if "token" is
            // missing, the exception is logged and token stays null.
            token = UpdateDetailCheckFragment.loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultipartBody multipartBody = filesToMultipartBody(file,token);
        Response<String> response;
        try {
            // execute() runs the request synchronously on the calling thread, so this method must
            // be called off the Android main thread, where network access throws.
            response = MyApp.apiService.uploadFileWithRequestBody(multipartBody).execute();
            // A null or empty body skips parsing, so the toast then shows whatever msgContent
            // already held.
            if (response.body() != null && !"".equals(response.body())) {
                Log.i("文件", "=====" + response.body().toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int status = jsonObject.getInt("status");
                    msgContent = jsonObject.getString("msg");
                    Log.i("文件", "=====" + response.body().toString());
                    // Only status 1 records data.id into situation_video; any other status just
                    // shows the server's msg.
                    if (status == 1) {
                        situation_video = jsonObject.getJSONObject("data").getString("id");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        // Posting 10002 moves the popup dismissal and the toast onto the handler's thread, away
        // from the upload thread.
        handler.sendEmptyMessage(10002);
        } catch (IOException e) {
            e.printStackTrace();
            // On a network failure, a fixed failure message replaces the server message before the
            // toast.
            msgContent = "上传失败";
            handler.sendEmptyMessage(10002);
        }
    }

    /**
     * 打开相机
     */
    public void openCamera(int requestCode) {
        Log.i(TAG, "openPic: 打开机");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The output file is attached only when a camera app resolves the intent;
        // createImageSaveFile records the path that case 999 reads back.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);
            if (photoFile != null) {
                    Uri photoUri = FileUtil.getUriForFile(activity,photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        }
        // Picker completion listeners are notified before the camera opens, not after the shot is
        // taken.
        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        // The intent is started even when no activity resolved it.
        startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Behaves the same as openCamera; the type parameter is not read.
     */
    public void openCamera2(int requestCode,String type) {
        Log.i(TAG, "openPic: 打开机");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);
            if (photoFile != null) {
                Uri photoUri = FileUtil.getUriForFile(activity,photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        }
        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(takePictureIntent, requestCode);
    }


    /**
     * 打开相册
     */
    public void openPic() {
        // Registers this fragment as the listener, so the pick lands in onImagePickComplete, which
        // then unregisters it.
        AndroidImagePicker.getInstance().pickSingle(activity,false,this);
    }


    /**
     * Same single pick, but the result goes to the given listener instead of this fragment.
     */
    public void openPic(AndroidImagePicker.OnImagePickCompleteListener onImagePickCompleteListener) {
        Log.i(TAG, "openPic: 打开册");
        AndroidImagePicker.getInstance().pickSingle(activity,false,onImagePickCompleteListener);
    }



    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Only the first item is used, matching the single-pick mode requested in openPic.
        if (items != null && items.size() > 0) {
                Log.i(TAG, "选择了：" + items.get(0).path);
                // Shows the original pick as a preview right away; after compression, the
                // watermarked bitmap replaces it.
                presenter.onPresentImage(clickView, items.get(0).path, clickView.getWidth());


            //对用户选择的图片进行压缩
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,getView());
                File beforeFile = null;
                    try {
                        // Builds a file URI from the raw picked path, so characters such as spaces
                        // are escaped correctly.
                        beforeFile = new File(new URI("file", null, items.get(0).path, null));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                Log.i(TAG, "压缩前文件大小="+beforeFile.length());
                // Luban compresses the pick into a new file, and onSuccess decodes that file
                // rather than the original. onError only closes the loading popup.
                Luban.with(activity)
                            .load(beforeFile)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }
                                @Override
                                public void onSuccess(File file) {
                                        try {
                                            Log.i(TAG, "压缩后文件大小="+file.length());
                                            // Decodes the compressed output file, then closes the
                                            // popup before watermarking.
                                            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                                            popupWindow.dismiss();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
                                            try {
                                                if (activity.getLoginInfo() != null) {
                                                    // Same watermark rule as the camera path: only with
                                                    // login info, and a JSONException skips display and
                                                    // submission.
                                                    bitmap = createWatermark(bitmap, sdf.format(new Date()) + activity.getLoginInfo().getString("username"));
                                                }
                                                clickView.setImageBitmap(bitmap);
                                                submitPhoto(bitmap, clickView.getId());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                }
                                @Override
                                public void onError(Throwable e) {
                                    popupWindow.dismiss();
                                }
                            }).launch();


        }
        // The listener is removed whether or not anything was picked, so every pick needs a fresh
        // openPic call.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
    }


    /**
     * 申请相机权限
     * @return
     */
    protected boolean requestCameraPermission(int type) {
        // Only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are both requested;
        // returns true only when CAMERA is already granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return false;


            } else {
            return true;
        }
    }

    /**
     * 权限回调方法
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0], the CAMERA entry, decides whether the action resumes; a denial
        // only logs.
        switch (requestCode) {
            case 1: {
                // 如果请求被取消，则结果数组为空。
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(999);
                }
                Log.i(TAG, "进入了11111");
                break;
            }
            case  2: {
                // 如果请求被取消，则结果数组为空。
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openPic();
                }
                Log.i(TAG, "进入了22222");
                break;
            }
        }
    }

    private void startVideo(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any existing flags, so on N and above only the read grant is set.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "rtsf.root.com.rtmaster.fileprovider", file);
            intent.setDataAndType(contentUri, "video/*");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
        }
        startActivity(intent);
    }

    /**
     * Copies the source onto a new ARGB_8888 bitmap of the same size and draws the text in red at
     * size 100, 5% from the left with its baseline 99% down; a 2000x1500 photo puts the text at
     * x=100, y=1485. The new bitmap is stored in bmp and returned; the source is left as it is.
     */
    private  Bitmap createWatermark(Bitmap bitmap,String name) {
        Log.i(TAG, "createWatermark: bitmap之前"+bmp);
        // The old canvas reference is dropped before a new Canvas wraps the fresh bitmap below.
        if(canvas!=null){
            canvas = null;
        }

        Log.i(TAG, "createWatermark: bitmap之后"+bmp);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Log.i(TAG, "createWatermark: "+h);
        Log.i(TAG, "createWatermark: "+w);
        //创建一个bitmap
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
        canvas = new Canvas(bmp);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorRed));
        //设置文字大小
        paint.setTextSize(100);
        //设置抗锯齿
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, 0,0, paint);         //画入图片
        canvas.drawText(name, (float) (w*0.05), (float) (h*0.99), paint);
        canvas.save( Canvas.ALL_SAVE_FLAG );
        canvas.restore();
        return bmp;
    }



}
