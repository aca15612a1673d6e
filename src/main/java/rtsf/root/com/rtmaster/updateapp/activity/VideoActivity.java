/*
 * Passes through to the system video-capture screen and returns its result code and data Intent
 * unchanged to whoever started this activity, then closes.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * 录像：交给系统的录像界面，把它的结果（RESULT_OK 时 data 是视频的 Uri）原样回给调用方。
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is relayed as is, since request 1 is the only one this class starts.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
