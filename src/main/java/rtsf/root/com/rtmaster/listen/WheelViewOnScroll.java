package rtsf.root.com.rtmaster.listen;

/**
 * Description:   选择时间控件的滚轮 的回调
 */

public interface WheelViewOnScroll {
    //用户定义一个参数将监听时间得到的值传入Activity
    void onScroll(Object centerItem);
}
