/*
 * Extracts a single frame from a video as a Bitmap through MediaMetadataRetriever, with one method
 * for a remote address and one for a local path. Each returns null when the source cannot be read.
 */
package rtsf.root.com.rtmaster.updateapp.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.util.HashMap;

public class BitmapUtils {

    /**
     * 获取网络视频的缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The two-argument form, with an empty header map, is the one that accepts a network
            // URL.
            retriever.setDataSource(videoPath, new HashMap());
            // With no time given, the retriever picks a representative frame itself.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs in finally, so the retriever's native resources are freed on
                // success and failure alike.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }

        Log.v("bitmap", "bitmap=" + bitmap);

        return bitmap;
    }

    /**
     * 获取本地视频的缩略图
     */
    public static Bitmap getLocalVideoThumbnail(String videoPath) {

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only IllegalArgumentException is caught here; other runtime failures from the
            // retriever reach the caller.
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        return bitmap;
    }
}
