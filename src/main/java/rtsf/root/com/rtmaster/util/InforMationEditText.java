/*
 * An EditText that treats touches on its right compound drawable as a click on that icon and
 * reports them to a DrawableRightListener, leaving every other touch to normal text editing.
 */
package rtsf.root.com.rtmaster.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 搜索输入框, 点击右边的图标回调 DrawableRightListener
 */
@SuppressLint("AppCompatCustomView")
public class InforMationEditText extends EditText {
    private DrawableRightListener drawableRightListener;

    public InforMationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightListener(DrawableRightListener drawableRightListener) {
        this.drawableRightListener = drawableRightListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable; with no listener or no icon the
        // view behaves as a plain EditText.
        Drawable right = getCompoundDrawables()[2];
        if (drawableRightListener != null && right != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // DOWN and MOVE events in the icon area are consumed as well, so they move no cursor
            // or focus, and only the UP fires the click.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawableRightListener.onDrawableRightClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }
}
