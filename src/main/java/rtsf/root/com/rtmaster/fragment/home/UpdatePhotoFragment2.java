/*
 * Abstract fragment base that puts a photo from the camera or the gallery into the ImageView held
 * in clickView, adds a time and username watermark, shows it, and passes it with the view's id to
 * submitPhoto in the subclass. Results for request codes 2020 (ID card front) and 2021 (back)
 * carry a "result" button type. That type picks the camera, the gallery, video recording, or
 * handing 101 back and finishing the host activity. Camera captures return as 999, and gallery
 * picks arrive in onImagePickComplete. Video uploads report through handler: 10001 opens the
 * loading window kept in popupWindow, and 10002 closes it and shows msgContent in a toast.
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

import com.gamerole.orcameralib.CameraActivity;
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

public abstract class UpdatePhotoFragment2 extends BaseFragment implements AndroidImagePicker.OnImagePickCompleteListener {

    public final  String      TAG        = getClass().getSimpleName();
    /**
     * Static, so every instance shares it; uploadFiles sets it to the data id of an upload whose
     * status is 1.
     */
    public static String          situation_video="";
    public static String imgUrl="";
    /**
     * Every photo result reads and sets this view, so it must be non-null before a camera or
     * gallery result is handled.
     */
    public        ImageView   clickView  = null;
    /**
     * Shows a gallery pick in clickView straight away, before compression and watermarking finish.
     */
    public ImgLoader presenter = new UilImgLoader();
    private  File file=null;
    /**
     * Holds the last bitmap built by createWatermark, which also returns it.
     */
    public Bitmap bmp=null;
    private Canvas canvas=null;
    private Paint  paint=null;
    /**
     * Text of the toast shown on message 10002, taken from the server's msg field or set to a
     * failure message.
     */
    private String msgContent=null;
    /**
     * Loading window opened on message 10001 and closed on 10002; the camera and gallery paths
     * open their own local windows instead.
     */
    BackgroundDarkPopupWindow popupWindow=null;

    public UpdatePhotoFragment2(int contentViewId) {
        super(contentViewId);
    }


    //此回调处理照片
    //利用此回调处理视频
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("请求代码" + requestCode);
        // Dispatches on the request code: 999 is a finished capture, 2020 and 2021 choose the next
        // step, and 10003 is the return from VideoActivity. Other codes are ignored.
        switch (requestCode) {
            case 999: //拍摄的照片显示到imageview
                InputStream is=null;
                OutputStream os=null;
                try {
                    //获取保存自己的路径
                    ImageItem bean = new ImageItem(AndroidImagePicker.getInstance().getCurrentPhotoPath(), "", -1);
                    Log.i(TAG, "拍照路径=" + bean.path);
                    String path = bean.path;
                    // Keeps only what follows the first '/'; if the path has no '/', indexOf gives
                    // -1 and substring(0) keeps the path whole.
                    path = bean.path.substring(path.indexOf("/") + 1, path.length());
                    File file = new File(path);
                    Log.i(TAG, "onActivityResult: " + file);
                    Log.i(TAG, "onActivityResult: " + file.exists());
                    // When the file is missing, everything below is skipped, including the loading
                    // window, so nothing is shown or submitted.
                    if (file.exists()) {
                        is = new FileInputStream(file);
                        // The whole image is decoded into memory first, because the stream opened
                        // below for writing truncates this same file.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        //打开loading
                        BackgroundDarkPopupWindow popupWindow= DialogUtil.openLoading(activity,getView());

                        if (bitmap == null) {
                            Log.i(TAG, "onActivityResult_bitmap: bitmap为null");
                        } else {
                            os = new FileOutputStream(file);
                            // Rewrites the captured file as JPEG at quality 30; the watermark
                            // added below goes only to the shown and submitted bitmap, not to this
                            // file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);
                            //水印时间
                            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
                            // A JSONException from reading the username skips both showing and
                            // submitting the photo.
                            try {
                                //如果为空 不加水印
                                if(null!=activity.getLoginInfo()){
                                    bitmap=createWatermark(bitmap,df.format(new Date())+""+activity.getLoginInfo().getString("username"));
                                }
                                clickView.setImageBitmap(bitmap);
                                submitPhoto(bitmap,clickView.getId());


                            } catch (JSONException e) {
                                Log.i(TAG, "onActivityResult: 错误 "+e);
                                e.printStackTrace();
                            }
                        }
                        // Closes the loading window whether or not decoding produced a bitmap.
                        popupWindow.dismiss();
                    }
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "onActivityResult: 错误 "+e);
                    e.printStackTrace();
                }finally{
                    // Flushes and closes the output before closing the input; an IOException from
                    // either is only printed.
                    try {
                        if(os!=null){
                            os.flush();
                            os.close();
                        }

                        if(is!=null){
                            is.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                break;

            //拍摄身份证正面返回
            case 2020:
                // With no data Intent nothing happens, and a button type outside the listed cases,
                // including the default 0, also does nothing.
                if(data!=null) {
                    int buttonType = data.getIntExtra("result", 0);
                    Log.i(TAG, "onActivityResult: buttontype  "+buttonType);
                    switch (buttonType) {
                        case 1:
                            Log.i(TAG, "" + Build.VERSION.SDK_INT);
                            // From API 23 the camera opens only if CAMERA is already granted.
                            // Otherwise requestCameraPermission asks with request code 1, and
                            // onRequestPermissionsResult continues through openCamera, the system
                            // capture intent, not CameraActivity.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (requestCameraPermission(1)) {
                                    // Request code 999 sends the capture back to the first case;
                                    // the type string sets CameraActivity's mode.
                                    openCamera2(999,"IDCardFront");
                                }
                            } else {
                                openCamera2(999,"IDCardFront");
                            }
                            Log.i(TAG, "进入了11111");
                            break;
                        case 2:
                            //打开相册返回
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (requestCameraPermission(2)) {
                                    openPic();
                                }
                            } else {
                                openPic();
                            }
                            Log.i(TAG, "进入了22222");
                            break;
                        case 3:
                            //到拍摄VideoActivity
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            // The return lands in case 10003, which opens the loading window.
                            startActivityForResult(intent, 10003);
                            break;
                        case 101:

                            // Passes result 101 back to the host activity together with the
                            // incoming resultCode, then closes that activity.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", 101);
                            activity.setResult(resultCode, resultIntent);
                            activity.finish();
                            break;
                    }
                }

                break;

            case 2021:
                //拍摄身份证的反面
                if(data!=null) {
                    // Handled the same way as 2020, except that the camera opens in IDCardBack
                    // mode.
                    int buttonType = data.getIntExtra("result", 0);
                    switch (buttonType) {
                        case 1:
                            Log.i(TAG, "" + Build.VERSION.SDK_INT);

                            if (Build.VERSION.SDK_INT >= 23) {
                                if (requestCameraPermission(1)) {
                                    openCamera2(999,"IDCardBack");
                                }
                            } else {
                                openCamera2(999,"IDCardBack");
                            }
                            break;
                        case 2:
                            //打开相册返回
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (requestCameraPermission(2)) {
                                    openPic();
                                }
                            } else {
                                openPic();
                            }
                            break;

                        case 3:
                            //开始录像
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            startActivityForResult(intent, 10003);

                            break;
                        case 101:
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", 101);
                            activity.setResult(resultCode, resultIntent);
                            activity.finish();
                            break;
                    }
                }
                break;

            case 10003:

                // Only opens the loading window kept in popupWindow; message 10002 closes it.
                handler.sendEmptyMessage(10001);

                break;

        }


    }

    private MultipartBody filesToMultipartBody(File file, String token) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);

        builder.addFormDataPart("token", token);
        builder.addFormDataPart("dir", "media");

        builder.addFormDataPart("file", file.getName(), requestBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }


    /**
     * execute() blocks until the server replies, so the UI is updated only through handler
     * messages. The token comes from UpdateDetailCheckFragment.loginInfo; a JSONException there
     * leaves it null.
     */
    public void uploadFiles(File file) {
        String token = null;
        try {
            token = UpdateDetailCheckFragment.loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultipartBody body = filesToMultipartBody(file, token);
        try {
            Response<String> response = MyApp.apiService.uploadFileWithRequestBody(body).execute();
            // Parses the body as JSON with status, msg and data.id; a JSONException stops at the
            // failing field and leaves the values not yet read unchanged.
            if (response.body() != null && !"".equals(response.body())) {

                Log.i("文件", "=====" + response.body().toString());

                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int status = jsonObject.getInt("status");
                    msgContent = jsonObject.getString("msg");
                    Log.i("文件", "=====" + response.body().toString());
                    // Only status 1 stores the returned id, in the shared static situation_video.
                    if(status==1){
                        JSONObject data = jsonObject.getJSONObject("data");
                        situation_video = data.getString("id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sent whenever a response arrives, even an empty or failed one. In that case the
            // toast shows the previous msgContent, or nothing if it is still null. An IOException
            // sends it too, with a failure message.
            handler.sendEmptyMessage(10002);
        } catch (IOException e) {
            e.printStackTrace();
            msgContent = "上传失败";
            handler.sendEmptyMessage(10002);
        }
    }


    //打开照相机,启动一个有返回值的Activity

    public void openCamera(int code) {
        Log.i(TAG, "openPic: 打开机");
        // Asks the system camera app for a picture. EXTRA_OUTPUT is added only when some activity
        // resolves the intent and the picker created a save file; otherwise the intent is sent
        // without it.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileUtil.getUriForFile(activity, photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }

        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(takePictureIntent, code);
    }


    //打开照相机
    public void openCamera2(int code, String type) {
        Log.i(TAG, "openPic: 打开机");
        Intent takePictureIntents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Save file created by the picker; its path goes to CameraActivity as outputFilePath,
        // while case 999 later reads the picker's getCurrentPhotoPath().
        File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);

        Intent intent = new Intent(getActivity(), CameraActivity.class);
        // 指定路径
        intent.putExtra("outputFilePath", photoFile.getPath());
        // 指定模式
        // IDCardFront IDCardBack
        intent.putExtra("contentType", type);
        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(intent, code);

    }


    //选择照片
    public void openPic() {
        // Passes this fragment as the listener, so the pick comes back in onImagePickComplete.
        AndroidImagePicker.getInstance().pickSingle(activity, false, this);
    }

    public void openPic(AndroidImagePicker.OnImagePickCompleteListener listener) {
        Log.i(TAG, "openPic: 打开册");
        // Same single pick, but the result goes to the given listener instead of this fragment.
        AndroidImagePicker.getInstance().pickSingle(activity, false, listener);
    }

    /**
     * Only the first item is used, and a null or empty list only removes the listener. The image
     * is previewed at once, then compressed by Luban, and watermarked and submitted from the
     * compression callback.
     */
    @Override
    public void onImagePickComplete(List<ImageItem> items) {

        //这里的items可能不止一个，根据自己的需求
        if (items != null && items.size() > 0) {
            //获得选中的图片文件路径，通过Uri
            Log.i(TAG, "选择了：" + items.get(0).path);
            //使用第三方加载imageview
            presenter.onPresentImage(clickView, items.get(0).path, clickView.getWidth());

            // Declared final because the anonymous compression listener below captures it to close
            // it.
            final BackgroundDarkPopupWindow popupWindow= DialogUtil.openLoading(activity,getView());
            File beforeFile = null;
            try {
                // Wrapping the raw path in a file: URI lets the File constructor take it; a
                // URISyntaxException leaves beforeFile null.
                beforeFile = new File(new URI("file", null, items.get(0).path, null));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "压缩前文件大小="+beforeFile.length());
            // Luban compresses asynchronously. The loading window is dismissed in onSuccess, and in
            // onError when compression fails.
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
                                Bitmap bitmap= BitmapFactory.decodeStream(new FileInputStream(file));
                                //关闭加载的loding
                                popupWindow.dismiss();
                                SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
                                try {
                                    if(null!=activity.getLoginInfo()){


                                       // Same watermark rule as the camera path: no login info
                                       // means no watermark.
                                       bitmap=createWatermark(bitmap,df.format(new Date())+""+activity.getLoginInfo().getString("username"));
                                    }
                                    clickView.setImageBitmap(bitmap);
                                    submitPhoto(bitmap,clickView.getId());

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
        //清除掉图片选择的监听器
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
    }


    // 添加水印
    private Bitmap createWatermark(Bitmap bitmap, String content) {

        Log.i(TAG, "createWatermark: bitmap之前"+bmp);
        if(canvas!=null){
            canvas=null;
        }
        Log.i(TAG, "createWatermark: bitmap之后"+bmp);

        //建立一个空的BItMap
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Log.i(TAG, "createWatermark: "+h);
        Log.i(TAG, "createWatermark: "+w);
        //根据图片的长度，宽度
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图

        // Draws the source at the origin of a new ARGB_8888 bitmap of the same size, so the input
        // bitmap itself is left unchanged.
        canvas = new Canvas(bmp);
        paint=new Paint();
        //设置画笔颜色
        paint.setColor(getResources().getColor(R.color.colorRed));
        // The text size is a fixed 100 pixels whatever the image size, so on small images the text
        // covers a larger share.
        paint.setTextSize(100);
        paint.setAntiAlias(true);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The point is the text baseline: for a 1000x2000 image, x=50 and y=1980, near the
        // lower-left corner.
        canvas.drawText(content, (float) (w*0.05), (float) (h*0.99), paint);

        // save followed at once by restore leaves the drawing as it is.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The returned bitmap is also kept in the field bmp.
        return bmp;
    }


    /**
     * Receives the shown bitmap and the id of clickView, so a subclass can tell which image slot
     * was filled.
     */
    protected abstract void submitPhoto(Bitmap bitmap,int viewId);

    /**
     * Returns true only when CAMERA is already granted. Otherwise it requests CAMERA and
     * WRITE_EXTERNAL_STORAGE with type as the request code and returns false, leaving the next
     * step to onRequestPermissionsResult.
     */
    protected boolean requestCameraPermission(int type) {
        boolean grant = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE

                    }, type);
        } else {
            grant = true;
        }

        return grant;
    }

    /**
     * Code 1 opens the camera with request code 999 and code 2 opens the gallery. Only
     * grantResults[0], the CAMERA entry, is checked, and a denial only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(999);
                }
                Log.i(TAG, "进入了1111");
                break;
            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPic();
                }
                Log.i(TAG, "进入了22222");
        }
    }


    /**
     * From Android N the video opens through a content URI from the FileProvider authority with a
     * read grant; earlier versions use a plain file URI and start in a new task.
     */
    private void startVideo(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            uri = FileProvider.getUriForFile(getActivity(), "rtsf.root.com.rtmaster.fileprovider", file);
            intent.setDataAndType(uri, "video/*");
        } else {
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
        }
        startActivity(intent);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. 10001 opens and 10002 closes the shared loading window; any other code is
     * ignored.
     */
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10001:
                    popupWindow = DialogUtil.openLoading(activity, getView());
                    break;
                case 10002:
                    if(popupWindow!=null){
                        popupWindow.dismiss();
                    }
                    Toast  toast= Toast.makeText(getActivity(),msgContent,Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };
}
