package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 替身：recyclerview-v7 的 RecyclerView（androidx.recyclerview 要更新的 core，连不上）。
 * 一个竖向滚动的列表：适配器的每一项建一个 ViewHolder，按布局管理器的 spanCount 每行排几项；
 * 数据变了就全部重建。滚动时告诉 OnScrollListener 位移，停稳后报 SCROLL_STATE_IDLE。
 */
public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;

    private final LinearLayout rows;
    private LinearLayoutManager layoutManager;
    private Adapter adapter;
    private OnScrollListener scrollListener;
    private boolean touching;
    private boolean scrolled;
    /** 最后一次滚动 100 ms 后、手指已离开时，报一次停稳 */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (!touching && scrolled) {
                scrolled = false;
                if (scrollListener != null) {
                    // Only SCROLL_STATE_IDLE is ever reported here; the library also reports
                    // SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING.
                    scrollListener.onScrollStateChanged(RecyclerView.this, SCROLL_STATE_IDLE);
                }
            }
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        rebuild();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuild();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 重建所有行：每行一个横向 LinearLayout，放 spanCount 个等宽的格子。
     */
    @SuppressWarnings("unchecked")
    void rebuild() {
        rows.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int span = layoutManager.spanCount;
        LinearLayout row = null;
        // Creates and binds a fresh holder for every position, off-screen ones included, with no
        // recycling, unlike the library.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (position % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // The parent handed to onCreateViewHolder is the row LinearLayout, whereas the library
            // passes the RecyclerView itself.
            ViewHolder holder = adapter.onCreateViewHolder(row, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            LinearLayout.LayoutParams cell = holder.itemView.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) holder.itemView.getLayoutParams()
                    : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            cell.width = 0;
            cell.weight = 1;
            row.addView(holder.itemView, cell);
        }
    }

    /**
     * 最后一个完整露出的项的位置，没有时为 -1。
     */
    int lastCompletelyVisiblePosition() {
        int top = getScrollY();
        int bottom = top + getHeight() - getPaddingTop() - getPaddingBottom();
        int last = -1;
        int position = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int cells = ((ViewGroup) row).getChildCount();
            if (row.getTop() >= top && row.getBottom() <= bottom) {
                last = position + cells - 1;
            }
            position += cells;
        }
        return last;
    }

    int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolled = true;
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l - oldl, t - oldt);
        }
        removeCallbacks(settle);
        postDelayed(settle, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (!touching) {
            removeCallbacks(settle);
            postDelayed(settle, 100);
        }
        return super.onTouchEvent(ev);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        /**
         * Package-private here; in the library itemView is public.
         */
        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
