/*
 * Downloads the update package from MyApp.getVersionsUrl() on a background thread into
 * rtmaster.apk in the external cache dir, then hands the file to the system installer. Percent
 * progress shows both in an ongoing notification and in this screen's text view. The activity
 * closes at once unless MyApp.isDownload() is true. Every UI and notification change is posted
 * back with runOnUiThread, and the single builder is re-notified under the same NOTIFY_ID, so each
 * update replaces the last one.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.util.FileUtil;

/**
 * 下载新版本：地址取自 MyApp（ShowUpdateActivity 放的），进度显示在通知栏，下完交给系统安装。
 */
public class NotificationUpdateActivity extends BaseActivity {

    /**
     * Progress, failure and cancel all address this one notification.
     */
    private static final int NOTIFY_ID = 1001;
    private NotificationManager manager;
    private Notification.Builder builder;
    private TextView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_update);
        progress = (TextView) findViewById(R.id.update_progress);
        if (!MyApp.isDownload()) {
            finish();
            return;
        }
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setOngoing(true)
                .setProgress(100, 0, false);
        // The first notification shows 0 of 100 until the first percent change arrives.
        manager.notify(NOTIFY_ID, builder.build());
        final String url = MyApp.getVersionsUrl();
        // An existing file with this name is overwritten by the FileOutputStream.
        final File file = new File(getExternalCacheDir(), "rtmaster.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network and file I/O run on this thread, off the main thread.
                download(url, file);
            }
        }).start();
    }

    private void download(String url, final File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length; total then stays
            // non-positive and no progress is shown.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is posted only when the whole percent changes, e.g. with total
                // 2,000,000, done 30,000 gives 1 and nothing more is posted until done reaches
                // 40,000, which gives 2.
                if (total > 0 && done * 100 / total != last) {
                    last = (int) (done * 100 / total);
                    showProgress(last);
                }
            }
            out.close();
            in.close();
            // Runs after both streams are closed, so the installer gets the complete file.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.cancel(NOTIFY_ID);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileUtil.getUriForFile(getApplicationContext(), file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                    finish();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failed notification stays but is no longer ongoing, so the user can
                    // swipe it away.
                    builder.setContentTitle("下载失败").setOngoing(false).setProgress(0, 0, false);
                    manager.notify(NOTIFY_ID, builder.build());
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * Called from the download thread with a percent from 0 to 100.
     */
    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.setProgress(100, percent, false).setContentText(percent + "%");
                manager.notify(NOTIFY_ID, builder.build());
                progress.setText("正在下载新版本 " + percent + "%");
            }
        });
    }
}
