/*
 * Checks the statement screen reached from the home menu. Its title names the previous calendar
 * month, and four figures plus a drawn summary chart give per-kind counts and sums. Confirming the
 * statement credits the balance and disables the button, and each of three tabs lists its own
 * orders. Chart checks render the chart view into an off-screen bitmap and read back the texts and
 * circles that Robolectric's ShadowCanvas recorded. One test edits server state directly before a
 * refresh, and a newly registered account shows the all-zero case.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;

/** 对账单（左侧菜单“对账单”）：上月标题、汇总图和四个数字、确认对账、三种对账列表 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderInfoListFragmentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    /**
     * Both taps start from the home screen, so callers log in first.
     */
    private void openStatement() {
        d.tap("home_rectangle");
        d.tap("home_my_order");
    }

    /** 汇总图画出的东西 */
    private ShadowCanvas drawChart() {
        // The chart is the first child of duizhang_all_rel, and it must already be laid out: a
        // zero width or height makes Bitmap.createBitmap throw.
        View chart = ((ViewGroup) d.find("duizhang_all_rel")).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The shadow keeps the recorded draw calls rather than pixels, so assertions compare
        // texts, positions and radii.
        return shadowOf(canvas);
    }

    /** 汇总图画出的文字 */
    private List<String> chartTexts() {
        ShadowCanvas drawn = drawChart();
        List<String> texts = new ArrayList<>();
        // Texts are kept in drawing order, and the expected label list depends on that order.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private String[] figures() {
        // The order is install, repair, return, then total, matching the expected lists below.
        return new String[]{d.text("Install_textview"), d.text("Update_textview"), d.text("Return_textview"), d.text("totaltext")};
    }

    @Test
    public void theStatementSumsUpChargesAndListsEachKind() throws Exception {
        d.login("13800138000", "rt123456");
        openStatement();
        Calendar lastMonth = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 below; adding -1 in January rolls back to
        // December of the previous year.
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(lastMonth.get(Calendar.YEAR) + "年" + (lastMonth.get(Calendar.MONTH) + 1) + "月对账单", d.text("menu_duizhang"));
        // The total row is the per-kind figures added up: 2 + 2 + 2 = 6 orders and 300.00 + 50.00
        // + 180.00 = 530.00.
        assertEquals(Arrays.asList("2单/2台/300.00元", "2单/2台/50.00元", "2单/2台/180.00元", "6单/6台/530.00元"), Arrays.asList(figures()));
        // Each percentage is that kind's sum over the total, rounded: 300/530 ≈ 56.6% gives 57,
        // 50/530 ≈ 9.4% gives 9, and 180/530 ≈ 34.0% gives 34, which adds to 100.
        assertEquals(Arrays.asList("57%安装单", "9%维修单", "34%退货单"), chartTexts());

        d.tap("确认对账");
        assertEquals("对账成功，3单共130.00元已计入余额", d.toast());
        // Once confirmed, the confirm button is expected to stay disabled.
        assertFalse(d.find("button").isEnabled());
        String token = HomeActivity.loginInfo.getString("token");
        // Reads the balance back from the server with the login token, so the test checks the
        // stored amount and not only the toast.
        assertEquals("530.00", d.post("/mobile/mechanic/myMoney", "token", token).getJSONObject("data").getString("money"));

        d.tap("myorderlist_textview_2");
        assertNotNull(d.find("唯标:AZ20250607006"));
        d.tap("myorderlist_textview_3");
        assertNotNull(d.find("唯标:WX20250608006"));
        d.tap("myorderlist_textview_4");
        assertNotNull(d.find("唯标:TH20250606006"));
    }

    /** 刷新（XListViewFresh）重新载入对账列表 */
    @Test
    public void aRefreshReloadsTheLists() {
        d.login("13800138000", "rt123456");
        openStatement();
        d.tap("myorderlist_textview_2");
        // Changes the sign of the sixth setup order in the server state, so the new value can only
        // appear after a reload.
        d.server.state().getAsJsonObject("orders").getAsJsonArray("setup").get(5).getAsJsonObject().addProperty("sign", "AZ20250607099");
        ((MyOrderInfoListFragment) ((MenuActivity) d.top()).getBf()).fresh();
        d.settle();
        assertNotNull(d.find("唯标:AZ20250607099"));
    }

    /** 屏幕密度低些（hdpi）时，汇总图环半径150像素，比显示区宽度的一半小 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void theChartsLabelsSitOnTheRingAtALowerDensity() {
        d.login("13800138000", "rt123456");
        openStatement();
        ShadowCanvas drawn = drawChart();
        // the pie first, then the white disc that makes it a ring
        ShadowCanvas.CirclePaintHistoryEvent pie = drawn.getDrawnCircle(0), hole = drawn.getDrawnCircle(1);
        // One label for each of the three kinds, as in the default-density test.
        assertEquals(3, drawn.getTextHistoryCount());
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(i);
            // Distance from the label to the pie centre; it must fall strictly between the hole
            // radius and the pie radius, which puts the label on the visible ring.
            double out = Math.hypot(label.x - pie.centerX, label.y - pie.centerY);
            assertTrue(label.text + " at " + out, out > hole.radius && out < pie.radius);
        }
    }

    @Test
    public void aTechnicianWithNothingFinishedSeesNoAmountAndCannotCharge() {
        // Registers a fresh account with the SMS code read from the server, so this technician has
        // no finished orders.
        d.post("/mobile/user/sendMobileVerify", "mobile", "13900139000");
        d.post("/mobile/mechanic/register", "mobile", "13900139000", "verify", d.server.smsCode("13900139000"), "password", "pw123456");
        d.login("13900139000", "pw123456");
        openStatement();

        assertEquals(Arrays.asList("0单/0台/0.00元", "0单/0台/0.00元", "0单/0台/0.00元", "0单/0台/0.00元"), Arrays.asList(figures()));
        // The set collapses repeats, so the check passes as long as every drawn text is 暂无金额,
        // however many times it is drawn.
        assertEquals(Collections.singleton("暂无金额"), new HashSet<>(chartTexts()));
        // With nothing to confirm, the button is already disabled.
        assertFalse(d.find("button").isEnabled());
    }
}
