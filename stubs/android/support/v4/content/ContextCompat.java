package android.support.v4.content;

/**
 * 替身：support-v4 的 ContextCompat，交给 androidx.core 的 ContextCompat（getColor、checkSelfPermission）。
 */
public class ContextCompat extends androidx.core.content.ContextCompat {
}
