/*
 * Drives sign-up from the login screen across three pages. The first takes the mobile, the SMS
 * code and a password; the second takes name, address, ID number and service areas picked on two
 * wheels; the third takes two ID card photos. Alongside the driver, the class posts forms straight
 * to the server over HttpURLConnection to log in and read back what was stored. Other tests set
 * camera and storage permissions apart, and feed an unreadable picture and one whose path has
 * spaces through UpdateDetailCheckFragmentTest.pick. The last test walks every input check in
 * order.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragmentTest.pick;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.util.HttpPostClient;

@RunWith(RobolectricTestRunner.class)
public class RegeisterFragmentTest {

    /**
     * A mobile with no seeded account, so registration can create it.
     */
    private static final String MOBILE = "13900139000";
    private final AppDriver driver = new AppDriver();

    @After
    public void close() {
        driver.close();
    }

    private String error(String id) {
        CharSequence error = ((EditText) driver.find(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Taps the row, drags the province wheel by province rows and the city wheel by city rows,
     * then confirms. The chosen names depend on the seeded wheel lists.
     */
    private void pickArea(String row, int province, int city) {
        driver.tap(row);
        driver.drag("wheel_provnice", province);
        driver.drag("wheel_provnice_name", city);
        driver.tap("selectorSure");
    }

    /** What the server keeps for the new account, as its own profile call reports it. */
    private JSONObject serverInfo() throws Exception {
        // Logs in with the password set during registration, then fetches the profile with that
        // token, both without the app.
        String token = post("/mobile/user/login", "mobile=" + MOBILE + "&password=abc123").getString("token");
        return post("/mobile/user/getInfo", "token=" + token).getJSONObject("data");
    }

    /**
     * Sends form as a UTF-8 body and parses the reply as JSON. A status of 400 or more makes
     * getInputStream throw, so a failed call fails the test.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpPostClient.requestURL + path).openConnection();
        // Setting doOutput turns the HTTP request into a POST that carries the body.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void registersWithTheSmsCodeThenProfileAndIdCard() throws Exception {
        driver.start(MainActivity.class);
        driver.tap("agree");
        driver.tap("confirm");
        driver.tap("确定");
        driver.tap("取消");
        driver.tap("login_regeister");
        driver.type("regeister_editview_mobile", MOBILE);
        driver.tap("regeister_button_checkcode");
        // Right after the request the send button is disabled, and later its text counts down,
        // ending in 秒后重发.
        assertFalse(driver.find("regeister_button_checkcode").isEnabled());
        driver.type("regeister_editview_checkcode", driver.server.smsCode(MOBILE));
        driver.type("regeister_editview_password", "abc123");
        assertTrue(driver.text("regeister_button_checkcode").endsWith("秒后重发"));
        driver.tap("protocol");
        // The protocol link loads the agreement into a WebView. Back returns to the form with the
        // entries still there, since submit then succeeds.
        assertEquals("http://protocol.example/Desktop/Notice_agreement.html",
                shadowOf((WebView) driver.find("regeister_protocol")).getLastLoadedUrl());
        driver.back();
        driver.tap("regeister_submit");

        driver.type("username", "李明");
        driver.type("address", "广州市天河区体育西路1号");
        driver.type("idcard", "44010619900101123X");
        pickArea("profile_province", 2, 1);
        // Offsets 2 and 1 give 广东省 and 深圳市.
        assertEquals("广东省", driver.text("profile_province"));
        assertEquals("深圳市", driver.text("profile_city"));
        pickArea("profile_province", 1, 1);
        driver.tap("profile_add_area");
        // tap finds the empty province field of the row just added by its hint in parentheses.
        pickArea("(选择省份)", 4, 1);
        driver.tap("profile_add_area");
        pickArea("(选择省份)", 2, 0);
        ((ViewGroup) driver.find("profile_area")).getChildAt(2).findViewById(R.id.profile_add_area).performClick();
        driver.settle();
        driver.tap("profile_next");

        // The first photo comes from the default pick and the second from take_picture;
        // answerPicture supplies the image each time.
        driver.tap("photo_picture");
        driver.answerPicture();
        driver.tap("photo_second");
        driver.tap("take_picture");
        driver.answerPicture();
        driver.tap("photo_sure");
        assertEquals("您的数据已经成功上传，客服会在3天的审核联系你，请注意来电", driver.toast());
        driver.wait(3);
        // After the success toast and a 3-second wait the app is back on LoginActivity.
        assertTrue(driver.top() instanceof LoginActivity);

        JSONObject info = serverInfo();
        assertEquals("李明", info.getString("username"));
        // Compared as exact JSON text, so the order of the areas and of their keys both matter.
        assertEquals("[{\"province\":\"浙江省\",\"city\":\"宁波市\"},{\"province\":\"江苏省\",\"city\":\"苏州市\"}]",
                info.getJSONArray("service_area").toString());
    }

    /** 相机已允许、存储未允许时，相册先要到存储权限再打开 */
    @Test
    public void theAlbumAsksForStorageWhenOnlyTheCameraIsAllowed() {
        // Camera granted and storage denied on the shadow app. After the album tap, storage must
        // read as granted and the image picker activity must be on top.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(driver.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(driver.menu(PhotoFragment.class));
        driver.tap("photo_picture");
        assertEquals(PackageManager.PERMISSION_GRANTED, driver.app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("com.pizidea.imagepicker.ImagePickActivity", driver.top().getClass().getName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does, so an unreadable one fails
    public void idCardPicturesWithASpaceInTheirPathOrUnreadable() throws Exception {
        // This test skips registration, so it logs in as the seeded account over HTTP and passes
        // the token to the photo page as an extra.
        String token = post("/mobile/user/login", "mobile=13800138000&password=rt123456").getString("token");
        driver.start(driver.menu(PhotoFragment.class).putExtra("token", token));
        driver.tap("photo_picture");
        driver.answerPicture();
        driver.tap("photo_second");
        driver.tap("相册");
        pick(driver, "broken.jpg", false);
        // After the unreadable file no loading view is left. The second pick, whose name contains
        // spaces, must then upload.
        assertNull(driver.find("loading"));
        driver.tap("photo_second");
        driver.tap("相册");
        pick(driver, "id card back.jpg", true);
        driver.tap("photo_sure");

        assertEquals("您的数据已经成功上传，客服会在3天的审核联系你，请注意来电", driver.toast());
    }

    @Test
    public void registerAndProfileRefuseBadInput() {
        driver.start(LoginActivity.class);
        driver.tap("login_regeister");
        driver.tap("regeister_button_checkcode");
        assertEquals("手机号不能为空", error("regeister_editview_mobile"));
        driver.type("regeister_editview_mobile", "1390013");
        driver.tap("regeister_button_checkcode");
        // Mobile checks run before any request and leave the send button enabled.
        assertEquals("请输入正确的手机号", error("regeister_editview_mobile"));
        assertTrue(driver.find("regeister_button_checkcode").isEnabled());
        driver.type("regeister_editview_mobile", MOBILE);
        driver.tap("regeister_button_checkcode");
        driver.type("regeister_editview_checkcode", driver.server.smsCode(MOBILE) + "1");
        driver.type("regeister_editview_password", "abc123");
        driver.tap("iv_agress");
        driver.tap("regeister_submit");
        // One tap on iv_agress unchecks the agreement, so submit fails on the mobile field; the
        // second tap checks it again.
        assertEquals("请选择同意注册协议", error("regeister_editview_mobile"));
        driver.tap("iv_agress");
        driver.tap("regeister_submit");
        // With the agreement set, the wrong code reaches the server and returns as a toast; the
        // right code moves to the profile page.
        assertEquals("验证码错误或已过期", driver.toast());
        driver.type("regeister_editview_checkcode", driver.server.smsCode(MOBILE));
        driver.tap("regeister_submit");

        driver.tap("profile_next");
        assertEquals("用户名不能为空", error("username"));
        driver.type("username", "李明");
        driver.type("address", "广州市天河区体育西路1号");
        driver.type("idcard", "4401061990010112");
        driver.tap("profile_next");
        // A 16-character ID number fails. The 18-character one ending in X passes, after which
        // only the missing service area is reported.
        assertEquals("请输入正确身份证", error("idcard"));
        driver.type("idcard", "44010619900101123X");
        driver.tap("profile_next");
        assertEquals("请选择服务区域", driver.toast());
    }
}
