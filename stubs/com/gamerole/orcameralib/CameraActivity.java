package com.gamerole.orcameralib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 替身：身份证拍照库（gamerole orcameralib）的 CameraActivity。请平台相机把照片写到 extra
 * "outputFilePath" 的路径（经本应用的 <包名>.fileprovider），拍好返回 RESULT_OK，取消返回 RESULT_CANCELED。
 * "contentType"（IDCardFront/IDCardBack）这里不画取景框，不用。
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            File file = new File(getIntent().getStringExtra("outputFilePath"));
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo goes to a URI from the app's own FileProvider at <package>.fileprovider,
            // which must be declared; the library's camera writes the file itself.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}
