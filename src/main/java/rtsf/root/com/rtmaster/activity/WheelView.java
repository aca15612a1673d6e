/*
 * Vertical wheel picker. labels and datas are parallel lists that addData keeps the same length,
 * and centerItem indexes both. While dragging, onTouchEvent adds finger movement to offset and
 * folds it into centerItem each time it passes half an item height. onDraw places and fades each
 * label from centerItem and offset. On release offset snaps back to zero, and the listener
 * receives the centre item's data if the index differs from the one at ACTION_DOWN.
 */
package rtsf.root.com.rtmaster.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.listen.WheelViewOnScroll;

/**
 * 竖向滚轮选择器, 每项是(显示文字, 数据)。上下拖动换中间的项, 松手后中间项变了就回调 WheelViewOnScroll。
 */
public class WheelView extends View {
    /**
     * Used only for the preferred height in onMeasure; onDraw draws every label within reach of
     * the view.
     */
    private static final int VISIBLE_ITEMS = 5;
    private List<String> labels = new ArrayList<>();
    private List<Object> datas = new ArrayList<>();
    private int centerItem = 0;
    /**
     * Centre index when the finger went down, compared on release to decide whether to fire the
     * callback.
     */
    private int downItem;
    // 拖动中的偏移, 正数表示内容往上移
    private float offset = 0;
    private float lastY;
    private float itemHeight;
    private int textColor = Color.BLACK;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private WheelViewOnScroll onScroll;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#dddddd"));
        // Row height follows text size: 16sp at a scaled density of 2 gives 32px text, 80px rows
        // and a preferred height of 400px.
        itemHeight = textPaint.getTextSize() * 2.5f;
    }

    public void addData(String label, Object data) {
        labels.add(label);
        datas.add(data);
    }

    public void clearData() {
        labels.clear();
        datas.clear();
        centerItem = 0;
        offset = 0;
        invalidate();
    }

    /**
     * addData does not redraw, so call this after adding items.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * The index is not range-checked; it must be within 0..size-1, because getCenterItem reads
     * datas directly with it.
     */
    public void setCenterItem(int centerItem) {
        this.centerItem = centerItem;
        offset = 0;
        invalidate();
    }

    /**
     * 中间项的数据, 没有数据时为null
     */
    public Object getCenterItem() {
        return datas.isEmpty() ? null : datas.get(centerItem);
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setOnScroll(WheelViewOnScroll onScroll) {
        this.onScroll = onScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec as usual; the height asks for five rows and resolveSize
        // shrinks that under an AT_MOST limit or replaces it under EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < labels.size(); i++) {
            // Example with height 400, itemHeight 80, centerItem 3 and offset 0: item 5 sits at y
            // 360, item 6 at 440, item 7 at 520.
            float y = centerY + (i - centerItem) * itemHeight - offset;
            float distance = Math.abs(y - centerY);
            // Labels more than half the height plus one row from the centre are skipped; with the
            // numbers above the limit is 280, so item 7 (distance 320) is not drawn.
            if (distance > centerY + itemHeight) {
                continue;
            }
            // 离中间越远越淡
            float fade = Math.max(0, 1 - distance / (centerY + itemHeight / 2));
            // setColor also resets alpha, so the colour is set again for every label before the
            // fade alpha is applied.
            textPaint.setColor(textColor);
            textPaint.setAlpha((int) (Color.alpha(textColor) * fade));
            // ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // and centres the glyphs vertically on y.
            canvas.drawText(labels.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                downItem = centerItem;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers Y and raises offset, which brings later items toward
                // the centre.
                offset += lastY - event.getY();
                lastY = event.getY();
                // With itemHeight 80, an offset of 100 moves the centre one item forward and
                // leaves offset 20; a larger drag can move several items in one event.
                while (offset > itemHeight / 2 && centerItem < labels.size() - 1) {
                    centerItem++;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && centerItem > 0) {
                    centerItem--;
                    offset += itemHeight;
                }
                // 到头了不再往外拖
                if (offset > 0 && centerItem >= labels.size() - 1 || offset < 0 && centerItem == 0) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel always snaps to a whole item on release; there is no fling.
                offset = 0;
                invalidate();
                if (centerItem != downItem && onScroll != null) {
                    onScroll.onScroll(getCenterItem());
                }
                break;
        }
        // Every event is consumed, so this view receives the full gesture after ACTION_DOWN.
        return true;
    }
}
