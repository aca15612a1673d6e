package com.baidu.location;

/**
 * 替身：百度定位 SDK 的 BDLocationListener。替身只调 onReceiveLocation；
 * onConnectHotSpotMessage（连接热点的消息）替身不发，声明在此是因为实现者覆写它。
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
