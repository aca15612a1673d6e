/*
 * Asks the user whether to take an app update. It reads the versionsUrl and info extras, shows
 * info as the message, and waits for a button. Declining only closes the screen. Accepting opens
 * NotificationUpdateActivity and records in MyApp that a download is wanted and from which URL.
 * The back key is consumed, so a button must be pressed.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.util.StatusBarUtil;

public class ShowUpdateActivity extends BaseActivity implements View.OnClickListener {
    Button negativeButton, positiveButton;
    TextView message;
    private String versionsUrl;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_update_layout);
        initView();
        initEvent();
    }

    private void initView() {
        StatusBarUtil.setStyle(this);
        versionsUrl = getIntent().getStringExtra("versionsUrl");
        info = getIntent().getStringExtra("info");
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        message = (TextView) findViewById(R.id.message);
        // A null info extra leaves the layout's own message text in place.
        if (info != null) {
            message.setText(info);
        }
        initEvent();
    }

    private void initEvent() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negativeButton:
                finish();
                break;
            case R.id.positiveButton:
                Intent it = new Intent(this,NotificationUpdateActivity.class);
                startActivity(it);
                // The download flag and URL are stored in MyApp after the next screen is started;
                // versionsUrl is null if the extra was absent.
                MyApp.setIsDownload(true);
                MyApp.setVersionsUrl(versionsUrl);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back consumes it so the screen cannot be dismissed that way; other
        // keys return false and are not handled here.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
