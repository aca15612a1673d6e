package com.pizidea.imagepicker.bean;

/**
 * 替身：AndroidImagePicker 的 ImageItem，选中的一张图片（只留调用处读的 path）。
 */
public class ImageItem {
    public String path;

    /**
     * name 和 time 没有人读，不保存。
     */
    public ImageItem(String path, String name, long time) {
        this.path = path;
    }
}
