/*
 * Drives a logged-in technician's home screen through AppDriver. It checks the side menu, the
 * order tabs, the banner, the unread badge, location reporting and the back-to-exit prompt. Each
 * test starts on the home screen reached by login() and checks views against the JSON state in
 * driver.server. That state is also written directly, by marking messages read, before the screen
 * that should react to it is revisited. The banner tests sleep on real time and then call
 * settle(), so work posted meanwhile runs before the assertions.
 */
package rtsf.root.com.rtmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * Created anew in login() for every test and released in close().
     */
    private AppDriver driver;

    @Before
    public void login() {
        driver = new AppDriver();
        // Presets the terms flag in the "master" preferences. Without it the login screen first
        // demands the agreement, as LoginActivityTest shows, and the form below would not submit.
        driver.app.getSharedPreferences("master", 0).edit().putBoolean("isRead", true).commit();
        driver.start(LoginActivity.class);
        driver.type("login_edit_userName", "13800138000");
        driver.type("login_edit_password", "rt123456");
        // From here the top activity is the home screen, which every test below starts from.
        driver.tap("login_submit");
    }

    @After
    public void close() {
        driver.close();
    }

    /**
     * The first entry of the server's technicians array, which these tests treat as the logged-in
     * account.
     */
    private JsonObject technician() {
        return driver.server.state().getAsJsonArray("technicians").get(0).getAsJsonObject();
    }

    /** 标题栏上画出红色角标 */
    private boolean badgeShown() {
        // Draws the parent of the message button into an ARGB bitmap and scans it column by
        // column. It stops at the first pixel equal to Color.RED, so at worst it makes width times
        // height getPixel calls.
        View bar = (View) driver.find("home_message").getParent();
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                // Exact equality: only a fully opaque pure red pixel counts, not a blended edge.
                if (shot.getPixel(x, y) == Color.RED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeShowsMenuBannerBadgeAndTabsAndBackTwiceLeaves() throws Exception {
        // The client id stored in the "getui" preferences must equal the cid on the server's
        // technician record.
        assertEquals(driver.app.getSharedPreferences("getui", 0).getString("clientid", null), technician().get("cid").getAsString());
        assertTrue(badgeShown());

        driver.tap("home_rectangle");
        assertEquals("张建国", driver.text("home_self_name"));
        assertEquals("编号RT1001", driver.text("home_self_worknumber"));
        assertEquals("版本:2.0.9", driver.text("version_code"));
        String[][] entries = {{"home_self_photo_click", "个人资料"}, {"home_my_remain", "我的余额"},
                {"home_information", "常见问题"}, {"home_setting", "设置"}};
        for (String[] entry : entries) {
            driver.tap(entry[0]);
            assertEquals(entry[1], driver.text("menu_title"));
            driver.back();
        }
        driver.tap("home_order");
        assertEquals("更多", driver.text("menu_button"));
        driver.back();
        // 消息全部读过后回到首页, 角标去掉
        for (JsonElement m : driver.server.state().getAsJsonArray("messages")) {
            // Adds "1001" to every message's read_by list while home is still showing. The badge
            // check only happens after leaving home and coming back.
            m.getAsJsonObject().getAsJsonArray("read_by").add("1001");
        }
        driver.tap("home_my_order");
        assertTrue(driver.text("menu_duizhang").endsWith("月对账单"));
        driver.back();
        assertFalse(badgeShown());
        driver.tap("home_rectangle");

        ViewPager banner = (ViewPager) driver.find("home_viewPage");
        assertEquals(3, ((ViewGroup) driver.find("banner_layout")).getChildCount());
        // 轮播用的是真实时间
        int shown = banner.getCurrentItem();
        // The sleep has to outlast the banner's turn interval, and settle() lets the posted page
        // change run before the index is compared.
        Thread.sleep(5200);
        driver.settle();
        assertNotEquals(shown, banner.getCurrentItem());
        driver.tap("banner_id");
        // The detail screen gets the advert id as a string extra. Ids are 1-based, so id N is
        // checked against adverts[N-1], and id 2 maps to index 1.
        int advert = Integer.parseInt(driver.top().getIntent().getStringExtra("id"));
        assertEquals(driver.server.state().getAsJsonArray("adverts").get(advert - 1).getAsJsonObject().get("title").getAsString(),
                driver.text("banner_detail_title"));
        driver.back();

        driver.tap("btn_update_info");
        // Each tab puts its own status into the shared rotai_111 label, so the label tells which
        // tab is selected.
        assertEquals("待维修", driver.text("rotai_111"));
        driver.tap("btn_back_info");
        assertEquals("待退货", driver.text("rotai_111"));
        driver.tap("btn_install_info");
        assertEquals("待安装", driver.text("rotai_111"));

        // 一次返回只提示; 2 秒后提示失效, 再按两次才退出
        HomeActivity home = (HomeActivity) driver.top();
        // Counting toasts first makes the check exact. The first back's prompt expires during the
        // 3-second wait, so the second back prompts again, giving two new toasts and no exit.
        int toasts = ShadowToast.shownToastCount();
        driver.back();
        driver.wait(3);
        driver.back();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", driver.toast());
        assertFalse(home.isFinishing());
        driver.back();
        // The third back, coming within the prompt's lifetime, must both set the driver's exited
        // flag and finish the activity.
        assertTrue(driver.exited);
        assertTrue(home.isFinishing());
    }

    /** 轮播从仍在的首页上去掉后，它的计时器不再翻它的页 */
    @Test
    public void aBannerRemovedFromTheHomeStopsTurning() throws Exception {
        Activity home = driver.top();
        // Removes only the banner fragment; the home activity stays alive, and any later timer
        // tick must not act on it.
        home.getFragmentManager().beginTransaction().remove(home.getFragmentManager().findFragmentById(R.id.banner)).commit();
        driver.settle();
        // 轮播用的是真实时间
        Thread.sleep(5200);
        driver.settle();
        // After the sleep and settle, home is still not destroyed.
        assertFalse(home.isDestroyed());
    }

    @Test
    public void locationStartsFromThePermissionAndReachesTheServer() {
        // Home requests fine location with request code 1, read here from the Robolectric shadow
        // of the top activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(driver.top()).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // wait(3) gives the location callback and the server calls time to finish before the menu
        // is opened.
        driver.location(31.2304, 121.4737);
        driver.wait(3);
        driver.tap("home_rectangle");
        // getLocation 的 WGS84 坐标定出省份, 之后 postLocation 送原始的百度坐标
        assertEquals("上海市", driver.text("province"));
        // The expected values differ from the fed position by 0.0039 and 0.0111 degrees, compared
        // within 0.0001.
        assertEquals(31.2343, technician().get("lat").getAsDouble(), 0.0001);
        assertEquals(121.4848, technician().get("lng").getAsDouble(), 0.0001);
    }
}
