package android.support.v4.view;

/**
 * 替身：support-v4 的 PagerAdapter，交给 androidx.viewpager 的 PagerAdapter。
 */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
