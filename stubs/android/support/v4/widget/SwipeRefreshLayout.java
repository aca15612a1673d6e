package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 替身：support-v4 的 SwipeRefreshLayout，交给 androidx.swiperefreshlayout 的 SwipeRefreshLayout。
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    /**
     * Only this constructor here; the library also has SwipeRefreshLayout(Context).
     */
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
