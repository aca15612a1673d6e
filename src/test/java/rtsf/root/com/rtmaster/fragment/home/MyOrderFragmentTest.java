/*
 * Drives the My Orders screen from the home menu. It switches among three order kinds, filters by
 * a one-day publish range under 更多 and clears the filter, then opens a finished order to check
 * that it has no install_save. JUnit makes a new instance for each test, so each test gets its own
 * AppDriver, which is closed afterwards.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;

/** 我的订单（左侧菜单“我的订单”）：三种订单的标签、“更多”里的时间筛选与清除、已完成订单只读 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderFragmentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    @Test
    public void myOrdersSwitchKindsFilterByDaysAndOpenFinishedOnesReadOnly() {
        d.login("13800138000", "rt123456");
        d.tap("home_rectangle");
        d.tap("home_order");
        assertNotNull(d.find("产品型号: 方太 CXW-258-EMD20T 油烟机"));
        d.tap("btn_update_info");
        assertNotNull(d.find("产品型号: 老板 CXW-260-27A3 油烟机"));
        d.tap("btn_back_info");
        d.tap("rotai_222");
        assertNotNull(d.find("产品型号: 格力 KFR-35GW 挂式空调"));

        // 发布时间 305 为 6 月 5 日，306 为 6 月 6 日；起止同一天也算在内
        d.tap("更多");
        // The same day is picked as both start and end, and only orders published on that day
        // should remain; the end label is checked before confirming.
        d.tap("时间选择");
        d.wait(1);
        d.day("2025-6-6");
        d.tap("title_name_2");
        d.day("2025-6-6");
        assertEquals("结束日期:2025-6-6", d.text("title_name_2"));
        d.tap("calendar_sure");
        assertNotNull(d.find("产品型号: 西门子 SJ236I00JC 洗碗机"));
        assertNull(d.find("产品型号: 格力 KFR-35GW 挂式空调"));
        d.tap("更多");
        d.tap("清除筛选");
        assertNotNull(d.find("产品型号: 格力 KFR-35GW 挂式空调"));

        // Row 1 is expected to be a finished order, so its detail shows 已完成 and offers no
        // install_save.
        d.item("item_listview", 1);
        assertEquals("陈丽华", d.text("name"));
        assertEquals("已完成", d.text("myorder_status"));
        assertNull(d.find("install_save"));
    }
}
