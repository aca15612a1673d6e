package org.xutils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 替身：xUtils3 的 x，只有 x.image().bind(ImageView, url)：把网址上的图片载入 ImageView，
 * 由 Universal-Image-Loader（MyApp 里已 init）去下载、解码。
 */
public final class x {
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static class ImageManager {

        public void bind(ImageView view, String url) {
            // Unlike xUtils3, takes no ImageOptions or callback overloads.
            ImageLoader.getInstance().displayImage(url, view);
        }
    }
}
