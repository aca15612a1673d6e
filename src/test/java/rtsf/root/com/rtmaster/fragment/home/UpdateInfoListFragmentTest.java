/*
 * Drives the home screen's two repair lists end to end through AppDriver. It checks row counts in
 * the list's wrapped adapter after paging and pull-to-refresh, and the order fields the server
 * reports after each row action. The single test logs in and opens the lists, loads a second page,
 * and accepts order 201 with a direct request. It then refreshes the second tab, postpones one row
 * and cancels another, reading each order back by id.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;

/** 首页“维修”下的待维修、维修中两个列表：加载更多、下拉刷新、行上的“取消”（延期、客户取消） */
@RunWith(RobolectricTestRunner.class)
public class UpdateInfoListFragmentTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver, which close()
     * shuts after the test.
     */
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    private String token() throws Exception {
        return HomeActivity.loginInfo.getString("token");
    }

    /**
     * Counts data rows only: the ListView's adapter is a HeaderViewListAdapter, whose own
     * getCount() would include headers and footers; the wrapped adapter's count does not.
     */
    private int rows() {
        return ((HeaderViewListAdapter) ((ListView) d.find("item_listview")).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void repairListsLoadMoreRefreshAndCloseOutARow() throws Exception {
        d.login("13800138000", "rt123456");
        d.tap("btn_update_info");
        assertEquals(10, rows());
        d.swipe("item_listview", -1500);
        // The first page holds 10 rows; after the swipe one more row must have been loaded.
        assertEquals(11, rows());
        assertNotNull(d.find("产品型号: 格兰仕 P70D20 微波炉"));

        // 别处接了 201：维修中下拉后才有它
        d.post("/mobile/workSheet/acceptOrder", "token", token(), "id", "201");
        d.tap("rotai_222");
        assertEquals(2, rows());
        // The positive swipe on ultra_ptr_frame is the pull; the count rising from 2 to 3 shows
        // that order 201, accepted above by a direct request with the logged-in token, arrived
        // only with the reload.
        d.swipe("ultra_ptr_frame", 300);
        assertEquals(3, rows());

        d.tap("item_cancel");
        d.tap("延期");
        d.tap("sure");
        // Confirming with an empty reason must be refused with a toast, so the reason is typed and
        // confirmed a second time.
        assertEquals("请输入内容", d.toast());
        d.type("back_content", "配件未到，改到周五");
        d.tap("sure");
        assertEquals("操作成功", d.toast());
        // The row acted on is expected to be order 204, read back from the server to check that
        // the typed reason was stored as delay_remark.
        assertEquals("配件未到，改到周五", d.post("/mobile/workSheet/view", "token", token(), "id", "204")
                .getJSONObject("data").getString("delay_remark"));

        d.tap("rotai_111");
        d.swipe("item_listview", 1500);
        d.tap("item_cancel");
        d.tap("客户取消");
        d.type("back_content", "客户已自行修好");
        d.tap("sure");
        assertEquals("操作成功", d.toast());
        // The cancelled row must leave the list, and order 202 must come back with status 0 and
        // the typed reason in del_explain.
        assertNull(d.find("产品型号: 海尔 BCD-470WDPG 冰箱"));
        JSONObject order = d.post("/mobile/workSheet/view", "token", token(), "id", "202").getJSONObject("data");
        assertEquals(0, order.getInt("status"));
        assertEquals("客户已自行修好", order.getString("del_explain"));
    }
}
