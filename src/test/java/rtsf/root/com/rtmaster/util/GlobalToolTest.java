/*
 * Converts a Baidu-coordinate point to WGS-84 and checks both results to within 1e-5 degrees; it
 * runs as plain JUnit, without Robolectric.
 */
package rtsf.root.com.rtmaster.util;

import static org.junit.Assert.assertEquals;

import com.baidu.location.BDLocation;

import org.junit.Test;

public class GlobalToolTest {

    @Test
    public void baiduPointBecomesWgs84() {
        // 天安门：百度坐标 39.915119,116.403963，GCJ-02 为 39.908776,116.397590
        BDLocation baidu = new BDLocation();
        baidu.setLatitude(39.915119);
        baidu.setLongitude(116.403963);
        BDLocation wgs = GlobalTool.BAIDU_to_WGS84(baidu);
        assertEquals(39.907372, wgs.getLatitude(), 1e-5);
        assertEquals(116.391347, wgs.getLongitude(), 1e-5);
    }
}
