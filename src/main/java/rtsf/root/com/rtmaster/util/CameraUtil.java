/*
 * Starts three system screens for result, each with its own request code so the calling activity
 * can tell them apart in onActivityResult: camera capture, gallery pick and crop. A picked or
 * captured image's Uri can then be passed to cropImage, whose output is always written to
 * rtpic.jpg in the app cache.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照、选图、裁剪；结果回到activity的onActivityResult
 */
public class CameraUtil {
    /** 拍照 */
    private static final int REQUEST_CAMERA = 1;
    /** 裁剪 */
    private static final int REQUEST_CROP = 10;
    /** 相册选图，图片在data.getData() */
    private static final int REQUEST_PICK = 103;
    /** 裁剪的输出文件 */
    private static final String CROP_FILE = "rtpic.jpg";

    /**
     * 拍照，照片写到imageUri
     */
    public static void openCamera(Activity activity, Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选图；选中的图片不写到imageUri，由cropImage写到缓存文件
     */
    public static void openPic(Activity activity, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image comes back in data.getData() under REQUEST_PICK.
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * 系统裁剪，结果写到缓存文件rtpic.jpg（FileUtil.getCacheUri）
     */
    public static void cropImage(Activity activity, Uri uri) {
        // The same cache file is used for every crop, so each crop overwrites the last one.
        Uri output = FileUtil.getCacheUri(activity, CROP_FILE);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // return-data false keeps the bitmap out of the result Intent; the image is read from
        // output instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // 写输出文件的权限随ClipData授予裁剪程序
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
