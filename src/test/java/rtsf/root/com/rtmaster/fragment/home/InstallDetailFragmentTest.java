/*
 * Tests the install order detail page, opened from the first row of the new-order list after
 * login. The order helper returns a setup order by its index in server state. Tests can therefore
 * add logistics fields before the page opens and read the status after accepting. The tests cover
 * dialing two numbers, the map and navigation intent, logistics tracking, accepting, and opening a
 * finished order whose star is null.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallDetailFragmentTest {

    private AppDriver driver;

    @Before
    public void login() {
        driver = new AppDriver();
        driver.app.getSharedPreferences("master", 0).edit().putBoolean("isRead", true).commit();
        driver.start(LoginActivity.class);
        driver.type("login_edit_userName", "13800138000");
        driver.type("login_edit_password", "rt123456");
        driver.tap("login_submit");
    }

    @After
    public void close() {
        driver.close();
    }

    private JsonObject order(int index) {
        return driver.server.state().getAsJsonObject("orders").getAsJsonArray("setup").get(index).getAsJsonObject();
    }

    @Test
    public void detailDialsNavigatesTracksAndAccepts() {
        // Order 1 is the first row; its lat and lng appear in the navigation URL below. Order 0
        // gets a tracking number the logistics query cannot find, which is used after order 1 is
        // accepted.
        order(1).addProperty("logistics_no", "SF1402339587621");
        order(1).addProperty("log_company", "shunfeng");
        order(1).addProperty("logistics_company", "顺丰速运");
        order(0).addProperty("logistics_no", "YT0000000000");
        driver.item("item_listview", 0);
        assertEquals("格力 KFR-72LW/NhZbB1W 柜式空调", driver.text("model"));
        assertEquals("王志强", driver.text("name"));

        driver.tap("mobile");
        assertEquals(Intent.ACTION_DIAL, driver.lastOutside().getAction());
        assertEquals("tel:13612348765", driver.lastOutside().getDataString());
        driver.tap("sales_mobile");
        assertEquals("tel:13760983456", driver.lastOutside().getDataString());

        String address = driver.text("address");
        driver.tap("address");
        assertEquals(address, driver.text("toAddress"));
        // The map page loads a local asset page, and goBaiduMap sends an outside intent whose URL
        // holds destination=lat,lng.
        assertEquals("file:///android_asset/baidumap.html", shadowOf((WebView) driver.find("baidumap")).getLastLoadedUrl());
        driver.tap("goBaiduMap");
        assertTrue(driver.lastOutside().getDataString().contains("destination=" + order(1).get("lat").getAsString()
                + "," + order(1).get("lng").getAsString()));
        driver.back();

        driver.tap("ly_order_wuliu");
        assertTrue(driver.top() instanceof WuliuActivity);
        assertEquals("顺丰速运", driver.text("tv_company"));
        assertTrue(driver.text("tv_type").contains("快件已签收"));
        // The tracking list for the seeded number holds 5 entries, the newest saying the parcel
        // was signed for.
        assertEquals(5, ((ListView) driver.find("list_wuliu")).getCount());
        driver.back();

        // Accepting returns to HomeActivity, sets the server status to 2, and leaves a row tagged
        // with id 101 at the top.
        driver.tap("install_save");
        assertTrue(driver.top() instanceof HomeActivity);
        assertEquals(2, order(1).get("status").getAsInt());
        assertEquals("101", driver.find("item_content_num").getTag());

        // 查不到的物流单号: 提示服务器的原因
        driver.item("item_listview", 0);
        driver.tap("ly_order_wuliu");
        // The failed lookup shows the server's own message as a toast.
        assertEquals("查询无结果，请核对单号和快递公司", driver.toast());
    }

    /** “我的订单”里已完成未评价（star 为 null）的安装单照样打开 */
    @Test
    public void aFinishedOrderNotYetRatedOpens() {
        // With star set to null the order still opens from the completed tab under 我的订单, and the
        // gift field shows 无.
        order(5).add("star", JsonNull.INSTANCE);
        driver.tap("home_rectangle");
        driver.tap("home_order");
        driver.tap("rotai_222");
        driver.item("item_listview", 0);
        assertEquals("周建华", driver.text("name"));
        assertEquals("无", driver.text("tv_order_zengping"));
    }
}
