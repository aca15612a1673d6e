package com.limxing.xlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 替身：limxing 的 XListView。一个 ListView，头部下拉到一定高度松手即调 IXListViewListener.onRefresh()
 * 并收回；底部"加载更多"在点它或上拉露出它时调 onLoadMore()，直到 stopLoadMore()。
 */
public class XListView extends ListView {
    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean loading;
    private float lastY;
    private float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = bar(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = bar(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    private TextView bar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        int pad = threshold / 4;
        bar.setPadding(0, pad, 0, pad);
        return bar;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable == pullLoad) {
            return;
        }
        pullLoad = enable;
        if (enable) {
            loading = false;
            footer.setText("查看更多");
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void loadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = Math.max(0, height);
        header.setText(height >= threshold ? "松开刷新" : "下拉刷新");
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 手指落在行上时按下事件交给了行，这里也记下起点
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = downY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                if (pullRefresh && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
                    setHeaderHeight(height + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (header.getLayoutParams().height >= threshold && listener != null) {
                    listener.onRefresh();
                }
                // The header collapses right after onRefresh, unlike the library, which keeps it
                // showing until stopRefresh() is called.
                setHeaderHeight(0);
                if (ev.getRawY() < downY && getLastVisiblePosition() == getCount() - 1) {
                    loadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
