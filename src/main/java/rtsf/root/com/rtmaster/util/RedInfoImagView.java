/*
 * Draws a red rounded badge with centred count text in the overlay of another view's parent, so it
 * floats over that view without joining its layout or taking its touches. setBindView adds the
 * badge to the overlay and registers a layout listener; each layout of the bound view reruns
 * placeOnBindView, which measures the badge from its text and places it with Gravity.apply inside
 * the bound view's bounds. The setters return this for chaining, and size, gravity and text should
 * be set before setBindView, since the badge is placed then and again only when the bound view
 * lays out.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 未读消息角标: 画在绑定view的父布局的浮层上, 跟着绑定view的位置走, 不挡点击。
 */
public class RedInfoImagView extends View {
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private String text = "";
    private int badgeWidth;
    private int badgeHeight;
    private int badgeGravity = Gravity.TOP | Gravity.RIGHT;
    private float radius;
    private View bindView;
    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            placeOnBindView();
        }
    };

    public RedInfoImagView(Context context) {
        super(context);
        // The text is white and centred horizontally about the x that onDraw passes.
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 角标的最小宽高(dp)
     */
    public RedInfoImagView setBadgeLayoutParams(int width, int height) {
        // Stored in pixels; these are only minimums, as onMeasure grows the badge to fit its text.
        badgeWidth = dp(width);
        badgeHeight = dp(height);
        return this;
    }

    /**
     * 文字大小(sp)
     */
    public RedInfoImagView setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        return this;
    }

    /**
     * 角标在绑定view上的位置, 如 Gravity.TOP | Gravity.RIGHT
     */
    public RedInfoImagView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        return this;
    }

    /**
     * 背景圆角半径(dp)
     */
    public RedInfoImagView setBackgroundShape(int radius) {
        this.radius = dp(radius);
        return this;
    }

    /**
     * 显示数目, 超过 max 时显示 overText
     */
    public RedInfoImagView setBadgeText(int count, int max, String overText) {
        // With max 99 and overText "99+", a count of 120 shows "99+" and 5 shows "5"; the badge is
        // not re-measured until the bound view lays out again.
        text = count > max ? overText : String.valueOf(count);
        return this;
    }

    public RedInfoImagView setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public RedInfoImagView setBindView(View view) {
        bindView = view;
        ((ViewGroup) view.getParent()).getOverlay().add(this);
        view.addOnLayoutChangeListener(layoutChangeListener);
        placeOnBindView();
        return this;
    }

    public void removebindView() {
        bindView.removeOnLayoutChangeListener(layoutChangeListener);
        ((ViewGroup) bindView.getParent()).getOverlay().remove(this);
    }

    private void placeOnBindView() {
        // Both specs are ignored by onMeasure, so the size comes only from the text and the
        // minimums.
        measure(0, 0);
        // The bound view's left, top, right and bottom are in its parent's coordinates, the same
        // ones the overlay uses.
        Rect container = new Rect(bindView.getLeft(), bindView.getTop(), bindView.getRight(), bindView.getBottom());
        Rect out = new Rect();
        Gravity.apply(badgeGravity, getMeasuredWidth(), getMeasuredHeight(), container, out);
        layout(out.left, out.top, out.right, out.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The width is the text width plus half the text size as padding: 20px text measuring 22px
        // wide gives 32px.
        int width = Math.max(badgeWidth, (int) (textPaint.measureText(text) + textPaint.getTextSize() / 2));
        int height = Math.max(badgeHeight, (int) (fm.descent - fm.ascent));
        // The width never falls below the height, so a single digit gives a circle or rounded
        // square rather than a narrow pill.
        setMeasuredDimension(Math.max(width, height), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting the midpoint of ascent and descent centres the glyphs vertically: with
        // ascent -20, descent 5 and height 30, the baseline is at 15 + 7.5 = 22.5.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }

    private int dp(int value) {
        // The cast truncates, so at density 1.5, 5dp becomes 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
