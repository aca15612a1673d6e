package android.support.v7.widget;

import android.content.Context;

/**
 * 替身：recyclerview-v7 的 GridLayoutManager：替身 RecyclerView 每行排 spanCount 项。
 * 继承 LinearLayoutManager（InforMationSeachFragment 这样强转）。只做竖向、不反转。
 */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // Ignores orientation and reverseLayout, unlike the library.
        super(spanCount);
    }
}
