package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 替身：Eason.Lai 的 AndroidImagePicker。pickSingle 经 ImagePickActivity 请平台选一张图，
 * 把它的文件路径交给登记的监听者；createImageSaveFile 给相机准备照片文件并记下路径。
 */
public class AndroidImagePicker {
    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    private final List<OnImagePickCompleteListener> listeners = new ArrayList<>();
    private String currentPhotoPath;

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    /**
     * 登记监听者并打开选图界面；平台的选图界面里没有拍照项，showCamera 不起作用。
     */
    public void pickSingle(Activity act, boolean showCamera, OnImagePickCompleteListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
        act.startActivity(new Intent(act, ImagePickActivity.class));
    }

    public void deleteOnImagePickCompleteListener(OnImagePickCompleteListener l) {
        listeners.remove(l);
    }

    /**
     * 没有选中的图片时通知监听者（空列表）。
     */
    public void notifyOnImagePickComplete() {
        // Always an empty list here; the library passes the images currently selected in its
        // picker.
        notify(Collections.<ImageItem>emptyList());
    }

    void notify(List<ImageItem> items) {
        for (OnImagePickCompleteListener l : new ArrayList<>(listeners)) {
            l.onImagePickComplete(items);
        }
    }

    /**
     * 公共 Pictures 目录下的 IMG_yyyyMMdd_HHmmss.jpg（文件由相机来写），记作 getCurrentPhotoPath()。
     */
    public File createImageSaveFile(Context ctx) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, "IMG_" + time + ".jpg");
        currentPhotoPath = file.getAbsolutePath();
        return file;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }
}
