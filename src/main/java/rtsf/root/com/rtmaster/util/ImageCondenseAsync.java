/*
 * Shrinks one Bitmap off the UI thread so that it fits inside 1080x1920, and passes the result to
 * an ImageAsyncTaskResult on the UI thread.
 */
package rtsf.root.com.rtmaster.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;

/**
 * 在后台把图片缩小到1080x1920以内（保持比例），在UI线程交给回调
 */
public class ImageCondenseAsync extends AsyncTask<Bitmap, Integer, Bitmap> {
    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;
    private ImageAsyncTaskResult taskResult;

    public ImageCondenseAsync(ImageAsyncTaskResult taskResult) {
        this.taskResult = taskResult;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        // The smaller of the two ratios keeps the aspect: a 2160x2880 image gives min(0.5, 0.667)
        // = 0.5 and becomes 1080x1440.
        float scale = Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight());
        // Images already inside the box come back as the same object, neither copied nor enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max(1, ...) keeps each side at least one pixel, because a very thin image could
        // otherwise round to a zero size, which createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (taskResult != null) {
            taskResult.imageAsyncTaskResult(bitmap);
        }
    }
}
