package com.pizidea.imagepicker;

import android.widget.ImageView;

/**
 * 替身：AndroidImagePicker 的 ImgLoader，把本地图片显示到 ImageView。
 */
public interface ImgLoader {
    void onPresentImage(ImageView imageView, String imageUri, int size);
}
