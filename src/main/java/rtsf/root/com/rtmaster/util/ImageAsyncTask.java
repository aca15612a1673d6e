/*
 * Downloads one image from the first URL passed to execute on a background thread and hands the
 * decoded Bitmap to an ImageAsyncTaskResult on the UI thread. Connect and read timeouts come from
 * HttpPostClient's constants, so image loads time out the same way as the app's POST requests.
 */
package rtsf.root.com.rtmaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;

/**
 * 在后台下载图片，在UI线程交给回调（失败时为null）
 */
public class ImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageAsyncTaskResult taskResult;

    public ImageAsyncTask(ImageAsyncTaskResult taskResult) {
        this.taskResult = taskResult;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only urls[0] is read; calling execute with no arguments throws inside the try and
            // ends in the null result.
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(HttpPostClient.CONNECT_TIME_OUT);
            conn.setReadTimeout(HttpPostClient.READ_TIME_OUT);
            InputStream in = conn.getInputStream();
            // decodeStream returns null when the bytes are not an image, so the callback can get
            // null here as well as after an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (taskResult != null) {
            taskResult.imageAsyncTaskResult(bitmap);
        }
    }
}
