package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 替身：support-v4 的 PagerTitleStrip，交给 androidx.viewpager 的 PagerTitleStrip（布局里放在 ViewPager 之内）。
 */
public class PagerTitleStrip extends androidx.viewpager.widget.PagerTitleStrip {

    /**
     * No Context-only constructor, unlike the library.
     */
    public PagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
