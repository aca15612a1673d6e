/*
 * Adds to MenuClickCallBack a before method that receives a MenuClick.
 */
package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.MenuClick;

public interface MenuClickLinten extends MenuClickCallBack {
    void before(MenuClick menuClick);
}
