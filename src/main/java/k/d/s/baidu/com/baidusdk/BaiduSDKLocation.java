/*
 * Builds a Baidu LocationClient with one fixed set of options, registers the given listener and
 * starts the client before returning it. Fixes therefore begin arriving right away, and nothing
 * here stops the client.
 */
package k.d.s.baidu.com.baidusdk;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 创建百度定位客户端：高精度、百度经纬度（bd09ll）、每1000ms定位一次、带地址，注册监听并启动
 */
public class BaiduSDKLocation {

    public static LocationClient createClient(Context context, BDLocationListener listener) {
        LocationClient client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 1000ms requests a new fix every second rather than a single one.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // The option is applied and the listener registered before start, so the first fix already
        // uses these settings and reaches the listener.
        client.setLocOption(option);
        client.registerLocationListener(listener);
        client.start();
        return client;
    }
}
