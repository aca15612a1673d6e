package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 替身：jfeinstein10 的 SlidingMenu。左侧菜单：attachToActivity 把 Activity 的内容搬到菜单上层，
 * 打开时内容右移、只留 behindOffset 宽露在右边。关闭时从左边缘（TOUCHMODE_MARGIN）拖出，
 * 打开时拖动或点露出的内容收回；toggle() 切换。
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menu;
    private final FrameLayout content;
    private final int margin;
    private final int touchSlop;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean fadeEnabled;
    private float fadeDegree;
    private OnOpenListener openListener;
    private int offset;
    private boolean opened;
    private int startOffset;
    private float downX;
    private boolean candidate;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        margin = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menu = new FrameLayout(context);
        menu.setVisibility(INVISIBLE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** 只有左侧菜单 */
    public void setMode(int mode) {
    }

    /** 只有边缘拖出一种方式 */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /**
     * 把 Activity 内容区的布局搬进本控件，本控件放回内容区。
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and only the content view is moved, as with SLIDING_CONTENT; the
        // library's SLIDING_WINDOW slides the whole window, title bar included.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = parent.getChildAt(0);
        parent.removeView(view);
        if (view.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }
        content.addView(view);
        parent.addView(this);
    }

    public void setMenu(int layoutId) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menu, true);
    }

    /**
     * Opens or closes at once, while the library's toggle() animates the slide.
     */
    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void open() {
        setOffset(menuWidth());
        if (!opened) {
            opened = true;
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }

    private void close() {
        setOffset(0);
        opened = false;
    }

    private void setOffset(int x) {
        offset = Math.max(0, Math.min(x, menuWidth()));
        content.setTranslationX(offset);
        menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        if (fadeEnabled) {
            // Fading here lowers the menu's own alpha; the library instead draws a dark layer over
            // the menu that lightens as it opens.
            menu.setAlpha(1 - fadeDegree * (1 - (float) offset / Math.max(1, menuWidth())));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        menu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0 && shadow != null) {
            shadow.setBounds(offset - shadowWidth, 0, offset, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = offset;
                dragging = false;
                candidate = opened ? downX >= offset : downX <= margin;
                return candidate && opened;
            case MotionEvent.ACTION_MOVE:
                if (candidate && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!candidate) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(startOffset + (int) (ev.getX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = false;
                if (dragging && offset > menuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                break;
        }
        return true;
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
