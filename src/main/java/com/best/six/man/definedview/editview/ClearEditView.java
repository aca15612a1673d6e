/*
 * Extends EditText so that its right-hand compound drawable acts as a button. The constructor
 * takes drawableRight from the layout, or the default drawable when the layout has none, and
 * installs it through setRightClearDrawable. Once a listener is set, onTouchEvent keeps any touch
 * that lands over that drawable away from the text field and fires the callback when the finger
 * lifts. showError moves focus to the field and shows an error message with a caller-supplied
 * icon.
 */
package com.best.six.man.definedview.editview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.best.six.man.definedview.listen.ClearEditRightClick;
import com.bridatix.best.six.man.definedview.R;

/**
 * 右边带图标的输入框, 点击图标回调 ClearEditRightClick。
 * 图标取布局里的 android:drawableRight, 没有时用 edit_delete。
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditView extends EditText {
    private int rightDrawableId;
    private ClearEditRightClick rightClick;

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only drawableRight is requested, so index 0 of the TypedArray is that attribute, and
        // getResourceId returns 0 when the layout does not set it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.drawableRight});
        int id = attributes.getResourceId(0, 0);
        attributes.recycle();
        setRightClearDrawable(id != 0 ? id : R.drawable.edit_delete);
    }

    public void setRightClick(ClearEditRightClick rightClick) {
        this.rightClick = rightClick;
    }

    /**
     * 换右边的图标
     */
    public void setRightClearDrawable(int resId) {
        rightDrawableId = resId;
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables (indices 0, 1, 3) are kept; only the right one is
        // replaced.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                getResources().getDrawable(resId), drawables[3]);
    }

    public int getRightDrawableId() {
        return rightDrawableId;
    }

    /**
     * 显示错误图标和提示
     */
    public void showError(Drawable icon, String msg) {
        // setError(msg, icon) draws the icon at its existing bounds, so the bounds are set to its
        // intrinsic size first.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        requestFocus();
        setError(msg, icon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit area is x >= width - paddingRight - icon width; with width 300, paddingRight 10 and
        // a 40px icon, touches at x >= 250 count as on the icon.
        Drawable right = getCompoundDrawables()[2];
        // 落在右边图标上的触摸由这里处理, 抬起时回调
        if (rightClick != null && right != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                rightClick.rightClick(this);
            }
            // Every action over the icon is consumed, not just ACTION_UP, so EditText's own
            // handling never sees any part of that gesture.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
