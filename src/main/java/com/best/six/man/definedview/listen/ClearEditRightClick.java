package com.best.six.man.definedview.listen;

import android.view.View;

/**
 * ClearEditView 右边图标的点击回调, v 是被点击的 ClearEditView
 */
public interface ClearEditRightClick {
    /**
     * Called once for each touch lifted over the icon. v is the view itself.
     */
    void rightClick(View v);
}
