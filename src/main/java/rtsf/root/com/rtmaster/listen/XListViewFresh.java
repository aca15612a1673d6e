/*
 * Callback with one no-argument method that implementers run to reload their data.
 */
package rtsf.root.com.rtmaster.listen;

public interface XListViewFresh {
    void fresh();//刷新数据
}
