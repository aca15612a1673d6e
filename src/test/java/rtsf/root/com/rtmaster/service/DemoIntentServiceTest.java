/*
 * Checks what a pushed payload does once the user is logged in. A message push shows an alert
 * titled with the push title. Tapping each push's notification opens the matching detail screen,
 * or a toast when the message id is unknown. Before each test, setup starts MainActivity and taps
 * through the first-run dialogs and the login form.
 */
package rtsf.root.com.rtmaster.service;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DemoIntentServiceTest {
    private AppDriver d;

    @Before
    public void login() {
        d = new AppDriver();
        d.start(MainActivity.class);
        d.tap("agree");
        d.tap("confirm");
        d.tap("确定");
        d.type("login_edit_userName", "13800138000");
        d.type("login_edit_password", "rt123456");
        d.tap("login_submit");
    }

    @After
    public void close() {
        d.close();
    }

    /**
     * Builds the push JSON by plain concatenation with no escaping, so title, type and id must not
     * contain quotes or backslashes; e.g. push("新消息", "msg", "2") gives pushType 1, order_type
     * msg, order_id 2.
     */
    private void push(String title, String type, String id) {
        d.push("{\"title\":\"" + title + "\",\"text\":\"请查看\",\"content\":{\"pushType\":1,\"order_type\":\""
                + type + "\",\"order_id\":\"" + id + "\"}}");
    }

    @Test
    public void aMessageShowsAnAlertAndItsNotificationOpensTheDetail() {
        push("新消息", "msg", "2");
        assertEquals("新消息", d.text("title"));
        d.notification("新消息");
        assertEquals("消息详情", d.text("menu_title"));
        assertEquals("标题:维修单收款流程调整", d.text("Texview_detail_title"));

        // Id 99 still raises a notification, but opening it must toast instead of showing a
        // detail.
        push("旧消息", "msg", "99");
        d.notification("旧消息");
        assertEquals("消息不存在", d.toast());
    }

    @Test
    public void orderNotificationsOpenTheirDetailAndItComesBackFromTheMap() {
        push("新安装单", "setup", "101");
        d.notification("新安装单");
        assertEquals("接单详情", d.text("menu_title"));
        assertEquals("AZ20250602001", d.text("sign"));
        // The address opens the navigation screen; Back must return to the same order detail,
        // still showing its sign.
        d.tap("address");
        assertEquals("导航", d.text("menu_title"));
        d.back();
        assertEquals("AZ20250602001", d.text("sign"));

        // Worksheet and return-goods pushes must also open a detail whose sign field identifies
        // the order.
        push("新维修单", "worksheet", "201");
        d.notification("新维修单");
        assertEquals("WX20250603001", d.text("sign"));
        push("新退货单", "returngoods", "301");
        d.notification("新退货单");
        assertEquals("TH20250601001", d.text("sign"));
    }
}
