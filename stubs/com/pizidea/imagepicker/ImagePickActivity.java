package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * 替身：AndroidImagePicker 的选图界面。请平台选一张图片（ACTION_GET_CONTENT），file: 地址直接取路径，
 * content: 地址把内容复制到缓存目录的文件里，再把这个路径交给 AndroidImagePicker 的监听者。取消则什么也不报。
 */
public class ImagePickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = toFile(data.getData());
                ImageItem item = new ImageItem(file.getAbsolutePath(), file.getName(), file.lastModified());
                AndroidImagePicker.getInstance().notify(Collections.singletonList(item));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private File toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Listeners get this cache copy's path, not the image's own location, which the library's
        // gallery reports.
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
