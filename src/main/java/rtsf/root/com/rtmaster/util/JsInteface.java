package rtsf.root.com.rtmaster.util;

import android.webkit.JavascriptInterface;

/**
 * 导航页面（assets/baidumap.html）的JavaScript接口，页面里叫 "BaiduView"：
 * 目的地的经纬度，和HomeActivity定位得到的当前位置
 */
public class JsInteface {
    private static double fromLatitude;
    private static double fromLongitude;
    private String latitude;
    private String longitude;

    /**
     * baiduAK不保存：页面只取经纬度
     */
    public JsInteface(String latitude, String longitude, String baiduAK) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 保存设备当前的位置（百度坐标）
     */
    public static void putLocation(double lat, double lng) {
        fromLatitude = lat;
        fromLongitude = lng;
    }

    @JavascriptInterface
    public String getLatitude() {
        return latitude;
    }

    @JavascriptInterface
    public String getLongitude() {
        return longitude;
    }

    @JavascriptInterface
    public String getFromLatitude() {
        return String.valueOf(fromLatitude);
    }

    @JavascriptInterface
    public String getFromLongitude() {
        return String.valueOf(fromLongitude);
    }
}
