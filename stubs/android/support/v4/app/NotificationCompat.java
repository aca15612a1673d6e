package android.support.v4.app;

/**
 * 替身：support-v4 的 NotificationCompat，交给 androidx.core 的 NotificationCompat（Builder、DEFAULT_ALL）。
 */
public class NotificationCompat extends androidx.core.app.NotificationCompat {
}
