/*
 * Adds to MenuClickCallBack a before method that receives an OpenDialog.
 */
package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.OpenDialog;

public interface DialogClickLinten extends MenuClickCallBack {
    void before(OpenDialog openDialog);
}
