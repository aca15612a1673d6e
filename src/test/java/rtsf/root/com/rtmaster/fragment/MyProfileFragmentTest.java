/*
 * Logs in through the driver, opens the profile from the side menu and compares each field with
 * the seeded technician on the server. The avatar must be decoded at 160 pixels wide.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;

/** 个人资料（左侧菜单头像）：服务器上的姓名、工号、服务区域、地址、手机、认证和头像 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    @Test
    public void theProfileShowsTheTechnicianFromTheServer() {
        d.login("13800138000", "rt123456");
        d.tap("home_rectangle");
        d.tap("home_self_photo_click");

        assertEquals("张建国", d.text("home_self_name"));
        assertEquals("工号：1001", d.text("work_number"));
        // Each area is province and city followed by a space, so two areas end with a trailing
        // space.
        assertEquals("广东省深圳市 广东省东莞市 ", d.text("service_area"));
        assertEquals("广东省深圳市南山区科技园南路18号", d.text("address"));
        assertEquals("13800138000", d.text("mobile"));
        assertEquals("已认证", d.text("authentication"));
        Bitmap avatar = ((BitmapDrawable) ((ImageView) d.find("home_self_photo")).getDrawable()).getBitmap();
        assertEquals(160, avatar.getWidth());
    }
}
