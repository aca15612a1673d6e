/*
 * Extends PopupWindow so that showing it first adds a dim view as its own panel window on the
 * parent's window token, covering either the whole window or the on-screen bounds of a chosen
 * view, and dismissing it removes that view again. Style, color and target are read only when the
 * overlay is added, so they must be set before showAtLocation.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出时在它下面加一层遮盖的PopupWindow: 遮盖层是单独的窗口, 盖住整个窗口或 drakFillView 给的view,
 * 随 dismiss 一起移除。
 */
public class BackgroundDarkPopupWindow extends PopupWindow {
    /**
     * The overlay view, attached to the window manager while shown and detached otherwise.
     */
    private View darkView;
    private View fillView;
    /**
     * -1 means no animation; it becomes 0 in the window params.
     */
    private int darkStyle = -1;
    private WindowManager windowManager;

    public BackgroundDarkPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        darkView = new View(contentView.getContext());
        windowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 遮盖层的窗口动画, -1 为没有动画
     */
    public void setDarkStyle(int darkStyle) {
        this.darkStyle = darkStyle;
    }

    public void setDarkColor(int color) {
        darkView.setBackgroundColor(color);
    }

    /**
     * 遮盖层回到整个窗口
     */
    public void resetDarkPosition() {
        fillView = null;
    }

    /**
     * 遮盖层只盖住这个view
     */
    public void drakFillView(View fillView) {
        this.fillView = fillView;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The overlay is added only when the popup is not yet showing, so a repeated call does not
        // add darkView twice.
        if (!isShowing()) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.token = parent.getWindowToken();
            params.format = PixelFormat.TRANSLUCENT;
            // Not focusable or touchable, so touches and keys pass through the overlay instead of
            // being caught by it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // With LEFT|TOP gravity, x and y are absolute offsets, matching getLocationOnScreen.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.windowAnimations = darkStyle == -1 ? 0 : darkStyle;
            if (fillView == null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                int[] location = new int[2];
                // Bounds are read at show time, e.g. a 1080x600 view at (0, 200) gets a 1080x600
                // overlay from y 200; the overlay does not follow later moves.
                fillView.getLocationOnScreen(location);
                params.x = location[0];
                params.y = location[1];
                params.width = fillView.getWidth();
                params.height = fillView.getHeight();
            }
            // 先加遮盖层, 弹窗随后加在它上面
            windowManager.addView(darkView, params);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The overlay is removed only if attached, so dismissing without a prior show does nothing
        // extra.
        if (darkView.getParent() != null) {
            windowManager.removeViewImmediate(darkView);
        }
    }
}
