package android.support.v7.widget;

/**
 * 替身：recyclerview-v7 的 LinearLayoutManager：替身 RecyclerView 每行排一项，
 * 并回答最后完整露出的位置和项数。只做竖向。
 */
public class LinearLayoutManager {
    public static final int VERTICAL = 1;

    RecyclerView recyclerView;
    final int spanCount;

    /**
     * Package-private and takes a span count; the library's public constructors take a Context.
     */
    LinearLayoutManager(int spanCount) {
        this.spanCount = spanCount;
    }

    public int findLastCompletelyVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.lastCompletelyVisiblePosition();
    }

    public int getItemCount() {
        return recyclerView == null ? 0 : recyclerView.itemCount();
    }
}
