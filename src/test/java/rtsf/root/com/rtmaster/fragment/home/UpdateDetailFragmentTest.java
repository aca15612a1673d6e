/*
 * Exercises the pending-repair detail screen: the order fields, the image and video viewers, the
 * map, the dial intent and the tracking screen, then accepting and refusing orders. open() logs in
 * and picks a row of the pending list. Results are checked against the server through the
 * workSheet view and message list endpoints. One test sets a seed field to null to show that a
 * finished, unrated order still opens. Others check what the user sees when the order is accepted
 * first through the server, and that an unreadable video does not crash.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/** 维修单详情（待维修的行）：订单内容、情况图片与视频、地图、拨号、物流、接单、标题栏拒单 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailFragmentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    /**
     * Returns the whole response rather than only data, so callers can also read msg when the
     * order is gone.
     */
    private JSONObject view(String id) throws Exception {
        return d.post("/mobile/workSheet/view", "token", HomeActivity.loginInfo.getString("token"), "id", id);
    }

    /** 待维修按发布时间倒序：202、201、207…… */
    private void open(int row) {
        // Logs in every time, so tests that call open() do not log in themselves.
        d.login("13800138000", "rt123456");
        d.tap("btn_update_info");
        d.item("item_listview", row);
    }

    @Test
    public void anOrderShowsItsMediaMapPhoneAndTrackingAndIsAccepted() throws Exception {
        // Following the order noted above, row 1 is 201.
        open(1);
        assertEquals("陈丽华", d.text("name"));
        // The price and the special fee appear together, separated by two spaces.
        assertEquals("80.00  (特殊费用35.00)", d.text("price"));
        assertEquals("2025年06月04日    10:00", d.text("repair_time"));
        d.tap("rl_img");
        assertTrue(d.top() instanceof LookImageActivity);
        // The image viewer receives a list holding only this order's one situation picture.
        assertEquals(Arrays.asList("http://z.appserver.example/pictures/situation_201.jpg"),
                d.top().getIntent().getStringArrayListExtra("photos"));
        d.back();
        d.tap("iv_ditu");
        assertEquals("广东省深圳市宝安区新安街道宝城22区建安一路66号", d.text("toAddress"));
        d.back();
        d.tap("mobile");
        // Tapping the phone number sends ACTION_DIAL with a tel: URI, which opens the dialer
        // rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, d.lastOutside().getAction());
        assertEquals("tel:13798761234", d.lastOutside().getDataString());
        // Accepting returns to HomeActivity, and the server then reports status 2 for 201.
        d.tap("install_save");
        assertTrue(d.top() instanceof HomeActivity);
        assertEquals(2, view("201").getJSONObject("data").getInt("status"));

        d.item("item_listview", 0);
        // The tracking number opens WuliuActivity, which shows the latest tracking step.
        d.tap("track_no");
        assertTrue(d.top() instanceof WuliuActivity);
        assertEquals("[深圳市] 快件已到达 深圳龙岗网点，正在派送", d.text("tv_type"));
        d.back();
        d.back();
        // With 201 accepted, the pending list reads 202, 207, so row 1 is 207, the order with a
        // video.
        d.item("item_listview", 1);
        d.tap("rl_video");
        assertTrue(d.top() instanceof PlayVideoActivity);
        assertEquals("http://z.appserver.example/pictures/situation_207.mp4", d.top().getIntent().getStringExtra("videoUrl"));
    }

    /** 读不出的视频只是没有封面，取封面的线程不因此崩溃 */
    @Test
    public void anUnreadableVideoDoesNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://z.appserver.example/pictures/situation_207.mp4",
                    new HashMap<String, String>()), new RuntimeException("setDataSource failed"));
            // Row 2 of the pending list is 207, whose video source has been set to fail.
            open(2);
            Thread.sleep(1000);
            d.settle();
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** “我的订单”里已完成未评价（star 为 null）的维修单照样打开 */
    @Test
    public void aFinishedOrderNotYetRatedOpens() throws Exception {
        // Sets star to an explicit null on the sixth seeded repair order before login, so the very
        // first load already sees it.
        d.server.state().getAsJsonObject("orders").getAsJsonArray("workSheet").get(5).getAsJsonObject().add("star", JsonNull.INSTANCE);
        d.login("13800138000", "rt123456");
        d.tap("home_rectangle");
        d.tap("home_order");
        d.tap("btn_update_info");
        d.tap("rotai_222");
        d.item("item_listview", 0);
        assertEquals("王志强", d.text("name"));
        assertEquals("已完成", d.text("myorder_status"));
    }

    /** 标题栏的“拒单”：MenuActivity 把详情页给的 buttonTitle 放到标题栏，点它走详情页的 titleRightClick() */
    @Test
    public void anOrderIsRefusedThroughTheTitleButton() throws Exception {
        open(1);
        // 拒单 is the title bar button that MenuActivity shows for this detail page.
        d.tap("拒单");
        d.type("back_content", "配件缺货");
        d.tap("sure");

        assertEquals("操作成功", d.toast());
        assertTrue(d.top() instanceof HomeActivity);
        // A refused order is gone for this account, and the view answers 订单不存在.
        assertEquals("订单不存在", view("201").getString("msg"));
        JSONObject notices = d.post("/mobile/user/listMessage", "token", HomeActivity.loginInfo.getString("token"), "page", "1", "rows", "10");
        // The newest message records the refusal with the order number and the typed reason.
        assertEquals("您已拒单：维修单 WX20250603001，原因：配件缺货", notices.getJSONArray("data").getJSONObject(0).getString("content"));
    }

    @Test
    public void acceptingAnOrderTakenMeanwhileShowsTheServersAnswer() throws Exception {
        open(1);
        // Accepts 201 through the server first, so the tap below is the second acceptance.
        d.post("/mobile/workSheet/acceptOrder", "token", HomeActivity.loginInfo.getString("token"), "id", "201");
        d.tap("install_save");

        // The app shows the server's message as a toast and still returns to HomeActivity.
        assertEquals("订单已经接单", d.toast());
        assertTrue(d.top() instanceof HomeActivity);
    }
}
