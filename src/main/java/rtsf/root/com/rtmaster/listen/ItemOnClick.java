/*
 * Callback with one method that takes a single View as its argument.
 */
package rtsf.root.com.rtmaster.listen;

import android.view.View;

public interface ItemOnClick {
    void itemOnClick(View view);
}
