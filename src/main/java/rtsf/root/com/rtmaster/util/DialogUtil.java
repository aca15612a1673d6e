/*
 * Builds popups over a host "fill" view using BackgroundDarkPopupWindow. Each method inflates a
 * layout, makes the window focusable with a dialog animation and a covering layer on the fill
 * view, then shows it at once. The openDialog variants and openDialogReturnWindow span full width
 * and the screen height below the fill view's top, dimmed with translucent black.
 * openDialogByContent wraps its content, and openLoading shows a centred animated spinner over a
 * transparent layer that swallows touches. The methods differ in whether the caller gets the
 * content view, to reach its widgets, or the window, to dismiss it.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import rtsf.root.com.rtmaster.R;

/**
 * popwindow工具类
 */
public class DialogUtil {

    /**
     * Returns the inflated content view rather than the window, so the caller can wire up widgets
     * but gets no reference to the popup itself.
     */
    public static View openDialog(Activity context, View fill, int id, int location) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(id, null);
        Display display = context.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        int[] fillLocation = new int[2];
        fill.getLocationOnScreen(fillLocation);
        // The height runs from the fill view's top to the bottom of the screen: on a 1920 px
        // display with the fill view at y = 400, the window is 1520 px tall.
        int height = display.getHeight() - fillLocation[1];
        BackgroundDarkPopupWindow mPopupWindow = new BackgroundDarkPopupWindow(mMenuView, ViewGroup.LayoutParams.FILL_PARENT, height);
        mPopupWindow.setFocusable(true); // 使其聚集
        // An empty background drawable lets a focusable PopupWindow be dismissed by outside
        // touches and the back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        mPopupWindow.setDarkStyle(-1);
        // This colour is black at alpha 0xa0, about 63 % opacity.
        mPopupWindow.setDarkColor(Color.parseColor("#a0000000")); // 设置遮盖层颜色
        mPopupWindow.resetDarkPosition(); // 重置遮盖位置
        mPopupWindow.drakFillView(fill); // 将遮盖物加到填充物上
        // The y offset is the fill view's top minus the content's measured height, both in pixels.
        mPopupWindow.showAtLocation(fill, location, 0, fillLocation[1] - mMenuView.getMeasuredHeight());
        return mMenuView;
    }

    public static BackgroundDarkPopupWindow openLoading(Activity context,View fill) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's R.id.loading image must hold an AnimationDrawable, since it is cast and
        // started below.
        View mMenuView = inflater.inflate(R.layout.loading_animation, null);
        Display display = context.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        int[] fillLocation = new int[2];
        fill.getLocationOnScreen(fillLocation);
        int height = display.getHeight() - fillLocation[1];
        // This window wraps its content instead of filling the area below the fill view.
        BackgroundDarkPopupWindow mPopupWindow = new BackgroundDarkPopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true); // 使其聚集
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        mPopupWindow.setDarkStyle(-1);
        // The layer is fully transparent, so the screen is not dimmed while loading.
        mPopupWindow.setDarkColor(Color.parseColor("#00000000")); // 设置遮盖层颜色
        mPopupWindow.resetDarkPosition(); // 重置遮盖位置
        mPopupWindow.drakFillView(fill); // 将遮盖物加到填充物上
        mPopupWindow.showAtLocation(fill, Gravity.CENTER, 0, 0);
        // Consuming every touch delivered to the popup stops taps from dismissing it, so the
        // caller must dismiss the returned window when loading ends.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
        ImageView loading = (ImageView) mMenuView.findViewById(R.id.loading);
        ((AnimationDrawable)loading.getDrawable()).start();
        return mPopupWindow;
    }

    /**
     * Same as the four-argument openDialog, plus a listener that runs when the popup is dismissed;
     * the listener is attached after the window is shown.
     */
    public static View openDialog(Activity context, View fill, int id, int location, PopupWindow.OnDismissListener dismissListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(id, null);
        Display display = context.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        int[] fillLocation = new int[2];
        fill.getLocationOnScreen(fillLocation);
        int height = display.getHeight() - fillLocation[1];
        BackgroundDarkPopupWindow mPopupWindow = new BackgroundDarkPopupWindow(mMenuView, ViewGroup.LayoutParams.FILL_PARENT, height);
        mPopupWindow.setFocusable(true); // 使其聚集
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        mPopupWindow.setDarkStyle(-1);
        mPopupWindow.setDarkColor(Color.parseColor("#a0000000")); // 设置遮盖层颜色
        mPopupWindow.resetDarkPosition(); // 重置遮盖位置
        mPopupWindow.drakFillView(fill); // 将遮盖物加到填充物上
        mPopupWindow.showAtLocation(fill, location, 0, fillLocation[1] - mMenuView.getMeasuredHeight());
        mPopupWindow.setOnDismissListener(dismissListener);
        return mMenuView;
    }

    /**
     * Same layout and placement as openDialog, but returns the window so the caller can dismiss
     * it.
     */
    public static BackgroundDarkPopupWindow openDialogReturnWindow(Activity context, View fill, int id, int location) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(id, null);
        Display display = context.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        int[] fillLocation = new int[2];
        fill.getLocationOnScreen(fillLocation);
        int height = display.getHeight() - fillLocation[1];
        BackgroundDarkPopupWindow mPopupWindow = new BackgroundDarkPopupWindow(mMenuView, ViewGroup.LayoutParams.FILL_PARENT, height);
        mPopupWindow.setFocusable(true); // 使其聚集
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        mPopupWindow.setDarkStyle(-1);
        mPopupWindow.setDarkColor(Color.parseColor("#a0000000")); // 设置遮盖层颜色
        mPopupWindow.resetDarkPosition(); // 重置遮盖位置
        mPopupWindow.drakFillView(fill); // 将遮盖物加到填充物上
        mPopupWindow.showAtLocation(fill, location, 0, fillLocation[1] - mMenuView.getMeasuredHeight());
        return mPopupWindow;
    }

    /**
     * Unlike the other variants, this reads no display size: the window wraps its content but is
     * still offset by the fill view's top minus the content's measured height.
     */
    public static BackgroundDarkPopupWindow openDialogByContent(Activity context, View fill, int id, int location) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(id, null);
        int[] fillLocation = new int[2];
        fill.getLocationOnScreen(fillLocation);
        BackgroundDarkPopupWindow mPopupWindow = new BackgroundDarkPopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true); // 使其聚集
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        mPopupWindow.setDarkStyle(-1);
        mPopupWindow.setDarkColor(Color.parseColor("#a0000000")); // 设置遮盖层颜色
        mPopupWindow.resetDarkPosition(); // 重置遮盖位置
        mPopupWindow.drakFillView(fill); // 将遮盖物加到填充物上
        mPopupWindow.showAtLocation(fill, location, 0, fillLocation[1] - mMenuView.getMeasuredHeight());
        return mPopupWindow;
    }

}
