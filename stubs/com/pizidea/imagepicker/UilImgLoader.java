package com.pizidea.imagepicker;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 替身：AndroidImagePicker 的 UilImgLoader，用 Universal-Image-Loader（MyApp 里已 init）按 size 解码显示本地图片。
 */
public class UilImgLoader implements ImgLoader {

    @Override
    public void onPresentImage(ImageView imageView, String imageUri, int size) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri),
                new ImageViewAware(imageView), null, new ImageSize(size, size), null, null);
    }
}
