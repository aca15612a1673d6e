/*
 * Checks the order detail pages reached from the home tabs. A detail in the installing list has an
 * empty title button, while a pending-install detail offers 拒单. Refusing with a typed reason
 * returns to home and changes the order in the server state. Login happens in @Before with the
 * terms flag preset, as in HomeActivityTest.
 */
package rtsf.root.com.rtmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rtsf.root.com.rtmaster.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {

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

    @Test
    public void theTitleButtonRefusesTheOrderOfItsDetail() {
        // 安装中的处理页没有按钮标题
        driver.tap("rotai_222");
        // Row 0 of the installing list opens a detail whose menu_button text is empty.
        driver.item("item_listview", 0);
        assertEquals("", driver.text("menu_button"));
        driver.back();
        driver.tap("rotai_111");

        driver.item("item_listview", 0);
        assertEquals("AZ20250603002", driver.text("sign"));
        assertEquals("拒单", driver.text("menu_button"));
        driver.tap("menu_button");
        driver.type("back_content", "客户改约到下个月");
        driver.tap("sure");

        assertTrue(driver.top() instanceof HomeActivity);
        // The refused order is entry 1 of the server's setup list with id 102. Its mechanic_id
        // becomes JSON null and the typed reason is stored.
        JsonObject order = driver.server.state().getAsJsonObject("orders").getAsJsonArray("setup").get(1).getAsJsonObject();
        assertEquals("102", order.get("id").getAsString());
        assertTrue(order.get("mechanic_id").isJsonNull());
        assertEquals("客户改约到下个月", order.get("refuse_reason").getAsString());
        // Back on home, item_content_num now carries the tag 101, no longer the refused 102.
        assertEquals("101", driver.find("item_content_num").getTag());
    }
}
