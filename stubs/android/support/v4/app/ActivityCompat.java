package android.support.v4.app;

/**
 * 替身：support-v4 的 ActivityCompat，交给 androidx.core 的 ActivityCompat（requestPermissions 等静态方法）。
 */
public class ActivityCompat extends androidx.core.app.ActivityCompat {
}
