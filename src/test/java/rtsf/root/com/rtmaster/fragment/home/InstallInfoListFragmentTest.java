/*
 * Tests the install order list: its two tabs, pull-to-refresh and load-more paging, and the four
 * close-out actions behind a row's cancel button. Setup marks isRead in preferences, starts
 * LoginActivity and logs in. The tests add orders straight into the server's setup array and check
 * each close-out's effect there by order id.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallInfoListFragmentTest {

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

    private JsonObject order(String id) {
        // A linear search by id that returns null when no order matches; a caller that goes on to
        // read a field then gets a NullPointerException.
        for (JsonElement o : driver.server.state().getAsJsonObject("orders").getAsJsonArray("setup")) {
            if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private int rows() {
        // Counts only data rows, leaving out the header and footer views that the
        // HeaderViewListAdapter wraps.
        return ((HeaderViewListAdapter) ((ListView) driver.find("item_listview")).getAdapter()).getWrappedAdapter().getCount();
    }

    /** 第一行订单的取消 → 结单方式 → 填原因确定; 返回该单的 id */
    private String closeOut(String way, String reason) {
        // The tag of the first item_content_num view found belongs to the first row.
        String id = (String) driver.find("item_content_num").getTag();
        driver.tap("item_cancel");
        driver.tap(way);
        driver.type("back_content", reason);
        driver.tap("sure");
        assertEquals("操作成功", driver.toast());
        return id;
    }

    @Test
    public void tabsRefreshLoadMoreAndCloseOut() {
        // Both tabs start with 2 orders each.
        assertEquals(2, rows());
        driver.tap("rotai_222");
        assertEquals(2, rows());
        driver.tap("rotai_111");

        // 服务器上多了 10 单: 下拉刷新取第一页 10 行, 查看更多再取 2 行
        JsonArray setup = driver.server.state().getAsJsonObject("orders").getAsJsonArray("setup");
        // Ten copies of order 101 get ids 900 to 909 and distinct create times. Together with the
        // 2 existing orders that makes 12.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = order("101").deepCopy();
            copy.addProperty("id", "90" + i);
            copy.addProperty("create_time", "2025-05-1" + i + " 08:00");
            setup.add(copy);
        }
        // A pull loads a first page of 10 rows, and 查看更多 adds the last 2. After that it no longer
        // appears.
        driver.pull("item_listview");
        assertEquals(10, rows());
        driver.scroll("item_listview");
        driver.tap("查看更多");
        assertEquals(12, rows());
        driver.scroll("item_listview");
        assertNull(driver.find("查看更多"));
        ((ListView) driver.find("item_listview")).setSelection(0);
        driver.settle();

        // Confirming with an empty reason is refused; cancel closes the dialog without posting.
        driver.tap("item_cancel");
        driver.tap("tv_yq");
        driver.tap("sure");
        assertEquals("请输入内容", driver.toast());
        driver.tap("cancel");
        String id = closeOut("tv_yq", "客户出差，下周再装");
        // Delay keeps the order and stores the reason as delay_remark.
        assertEquals("客户出差，下周再装", order(id).get("delay_remark").getAsString());
        id = closeOut("tv_kfqx", "客户已退货");
        // Customer cancel sets status 0 and del_reason "1". Of the 11 orders left, the list shows
        // 10 rows.
        assertEquals(0, order(id).get("status").getAsInt());
        assertEquals("1", order(id).get("del_reason").getAsString());
        assertEquals(10, rows());
        id = closeOut("tv_dhjj", "电话里客户拒收");
        assertEquals("2", order(id).get("del_reason").getAsString());
        id = closeOut("tv_judan", "路程太远");
        // Refusing clears mechanic_id and records refuse_reason. After the two further close-outs
        // the list shows 9 rows.
        assertTrue(order(id).get("mechanic_id").isJsonNull());
        assertEquals("路程太远", order(id).get("refuse_reason").getAsString());
        assertEquals(9, rows());
    }
}
