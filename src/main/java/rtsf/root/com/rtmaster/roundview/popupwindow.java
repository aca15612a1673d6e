/*
 * Shows an inflated layout resource in a popup while dimming the host window. The constructor only
 * stores the context, the resource id and the window. Init inflates the layout into a separately
 * built, focusable PopupWindow of 300×240 pixels, not into this instance. It then shows that popup
 * at the top-right of the view's window, 160 pixels down.
 */
package rtsf.root.com.rtmaster.roundview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class popupwindow extends PopupWindow {
    public int Rid;
    public Context context;
    public Window window;
    public popupwindow(Context context,int resource,Window window){
        this.context=context;
        this.Rid=resource;
        this.window=window;
    }
    private void Init(Context context,int resource,final Window window,View view){
         View contentView=LayoutInflater.from(context).inflate(resource,null);
         PopupWindow popupWindow=new PopupWindow(contentView,300,240,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.alpha=0.4f;
        window.setAttributes(lp);
        popupWindow.showAtLocation(view, Gravity.TOP|Gravity.RIGHT,0,160);
        // Restoring alpha to 1.0 on dismiss undoes the 0.4 dimming set above, including when an
        // outside touch closes the popup.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha=1.0f;
                window.setAttributes(lp);
            }
        });
    }
}
