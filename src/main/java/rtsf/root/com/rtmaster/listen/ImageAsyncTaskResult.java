/*
 * Callback with one method that receives the Bitmap from an image load.
 */
package rtsf.root.com.rtmaster.listen;

import android.graphics.Bitmap;

public interface ImageAsyncTaskResult {
    //imageAsyncTaskResult异步加载图片的返回结果
    void imageAsyncTaskResult(Bitmap bmp);
}
