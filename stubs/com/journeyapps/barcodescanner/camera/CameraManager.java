package com.journeyapps.barcodescanner.camera;

import android.hardware.Camera;

/**
 * 替身：改过的 zxing-android-embedded 的 CameraManager。扫码界面用 open() 打开设备相机，
 * 静态的 camera 供 MenuActivity 开关闪光灯，close() 释放。
 */
public class CameraManager {
    public static Camera camera;

    public static Camera open() {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    public static void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
