package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 替身：support-v4 的 ViewPager，交给 androidx.viewpager 的 ViewPager（OnPageChangeListener 随之继承）。
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * No Context-only constructor, unlike the library.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
