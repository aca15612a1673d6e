/*
 * Keeps screen metrics in static fields that pages fill in, and converts pixels to dp using the
 * context's display density.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;

/**
 * 屏幕参数，由页面写入
 */
public class DisplayUtil {
    public static float density;
    public static int densityDPI;
    public static int screenWidthPx;
    public static int screenhightPx;
    public static int screenWidthDip;
    public static int screenHightDip;

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest whole number, e.g. 100 px at density
        // 3.0 gives 33.33 + 0.5, truncated to 33.
        return (int) (pxValue / scale + 0.5f);
    }
}
