/*
 * Base callback with one no-argument method, extended by DialogClickLinten and MenuClickLinten.
 */
package rtsf.root.com.rtmaster.listen;

public interface MenuClickCallBack {
    void callBack();
}
