/*
 * Robolectric tests for the settings page, run against a logged-in session that the @Before method
 * builds for every test. Each test drives the UI through the AppDriver by view id or visible text
 * and closes it in @After. The tests check the version label, the cache size and clearing it, the
 * about page, the password-change checks, feedback submission and logout. The password and logout
 * tests also call the backend directly through the local post helper, so they confirm server-side
 * effects and not only screen text.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private AppDriver d;

    /**
     * The taps run in sequence: first the first-launch dialogs, then the login form, then the home
     * menu. Every test therefore starts on the settings page as user 13800138000.
     */
    @Before
    public void openSettings() {
        d = new AppDriver();
        d.start(MainActivity.class);
        d.tap("agree");
        d.tap("confirm");
        d.tap("确定");
        d.type("login_edit_userName", "13800138000");
        d.type("login_edit_password", "rt123456");
        d.tap("login_submit");
        d.tap("home_rectangle");
        d.tap("home_setting");
    }

    @After
    public void close() {
        d.close();
    }

    /**
     * Posts the form body to HttpPostClient.requestURL plus path and parses the whole UTF-8 reply
     * as one JSON object. setDoOutput(true) makes the request a POST. getInputStream throws on an
     * HTTP error status, which fails the test. The form is written as given, so callers must pass
     * it already URL-encoded.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpPostClient.requestURL + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    @Test
    public void versionAboutAndClearingTheCache() throws Exception {
        assertEquals("版本  2.0.9", d.text("version"));
        // The file is 20 * 1024 zero bytes in the app cache directory, so the size label should
        // read 20.00KB once it is recomputed.
        File cached = new File(d.app.getCacheDir(), "picture.jpg");
        Files.write(cached.toPath(), new byte[20 * 1024]);
        // Leaving and reopening settings makes the page measure the cache again, now including the
        // new file.
        d.back();
        d.tap("home_setting");
        assertEquals("20.00KB", d.text("setting_clear_cache"));
        d.tap("setting_clear_cache");
        assertEquals("清理完成", d.toast());
        // An empty cache shows 0K, not 0.00KB, and the file itself must be deleted from disk.
        assertEquals("0K", d.text("setting_clear_cache"));
        assertFalse(cached.exists());

        // The about page shows the bare version number, without the 版本 prefix used on the settings
        // label.
        d.tap("setting_about_us");
        assertEquals("关于我们", d.text("menu_title"));
        assertEquals("2.0.9", d.text("version"));
    }

    @Test
    public void changingThePassword() throws Exception {
        // Checks are reported one at a time: an empty form asks for the old password, and a
        // missing third field asks for the new one. Entries rt654321 and rt654320 are rejected as
        // a mismatch, and a wrong old password is rejected while the page stays open.
        d.tap("setting_edit_password");
        d.tap("edit_password_save");
        assertNotNull(d.find("请输入原密码"));
        d.type("edit_password_1", "rt123456");
        d.type("edit_password_2", "rt654321");
        d.tap("edit_password_save");
        assertNotNull(d.find("请输入新密码"));
        d.type("edit_password_3", "rt654320");
        d.tap("edit_password_save");
        assertEquals("两次密码输入不一致", d.toast());
        d.type("edit_password_1", "rt000000");
        d.type("edit_password_3", "rt654321");
        d.tap("edit_password_save");
        assertEquals("原密码错误", d.toast());
        assertEquals("修改密码", d.text("menu_title"));

        // With the correct old password the update succeeds and the page goes back to 设置. A direct
        // login with rt654321 then answers status 1.
        d.type("edit_password_1", "rt123456");
        d.tap("edit_password_save");
        assertEquals("密码更新成功", d.toast());
        assertEquals("设置", d.text("menu_title"));
        assertEquals(1, post("/mobile/user/login", "mobile=13800138000&password=rt654321").getInt("status"));
    }

    /** 提交是标题栏的按钮：MenuActivity 把 SettingFragment 给的"提交"交给意见反馈页，点它走意见反馈页的 titleRightClick() */
    @Test
    public void feedbackIsSentWithTheTitleButton() {
        // Submitting is refused until a feedback type is checked and content is typed. After a
        // successful submit the thank-you dialog's 确定 returns to settings.
        d.tap("setting_user_back");
        d.tap("提交");
        assertEquals("请选择反馈类型", d.toast());
        d.tap("userback_checkbox_2");
        d.tap("提交");
        assertEquals("请填写反馈内容", d.toast());
        d.type("back_content", "扫码页偶尔闪退");
        d.type("back_mobile", "13800138000");
        assertEquals("13800138000", d.text("back_mobile"));
        d.tap("提交");
        assertNotNull(d.find("感谢您的反馈，我们会尽快处理"));
        d.tap("确定");
        assertEquals("设置", d.text("menu_title"));
    }

    @Test
    public void logoutTellsTheServerAndOnlyTheLoginScreenStays() throws Exception {
        // The token is read before logout because logout empties LOGIN_INFO, which is asserted
        // below.
        String token = new DBUtil(d.app, 1).findAll("LOGIN_INFO").getJSONObject(0).getString("token");
        d.tap("login_out");
        assertTrue(d.top() instanceof LoginActivity);
        // Only one window is left, so logout leaves the login screen alone rather than placing it
        // over the earlier screens.
        assertEquals(1, d.windows().size());
        assertEquals(0, new DBUtil(d.app, 1).findAll("LOGIN_INFO").length());
        // Sending the pre-logout token to getInfo now answers status 2, so the server no longer
        // takes that token as a live session.
        assertEquals(2, post("/mobile/user/getInfo", "token=" + token).getInt("status"));
    }
}
