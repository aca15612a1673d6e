/*
 * Runs password recovery from the login screen: enter the mobile, request an SMS code, enter it,
 * then set and confirm a new password. The code is always read from driver.server.smsCode for the
 * same mobile after the send tap, never written into the test. The first test then proves the old
 * password is refused and the new one reaches home. The second walks each check in turn: mobile
 * format, a wrong code, empty and mismatched passwords.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordFragmentTest {

    /**
     * A mobile the seeded server state already has an account for.
     */
    private static final String MOBILE = "13800138000";
    private final AppDriver driver = new AppDriver();

    @After
    public void close() {
        driver.close();
    }

    private String error(String id) {
        CharSequence error = ((EditText) driver.find(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void newPasswordAfterTheSmsCodeLogsIn() {
        driver.start(MainActivity.class);
        driver.tap("agree");
        driver.tap("confirm");
        driver.tap("确定");
        driver.tap("取消");
        driver.tap("login_forget_password");
        driver.type("forget_edit_mobile", MOBILE);
        driver.tap("forget_getcheckcode");
        // After the code is sent the send button stays disabled.
        driver.tap("forget_button_checkcode");
        assertEquals("验证码已发送", driver.toast());
        assertFalse(driver.find("forget_button_checkcode").isEnabled());
        // Read only after the send tap, since smsCode gives what the server issued for this
        // mobile.
        driver.type("forget_editview_checkcode", driver.server.smsCode(MOBILE));
        driver.tap("forget_next");
        driver.type("forget_new_password", "newpass1");
        driver.type("forget_new_confirm", "newpass1");
        driver.tap("forget_finish");
        assertEquals("更新成功", driver.toast());
        assertTrue(driver.top() instanceof LoginActivity);

        driver.type("login_edit_userName", MOBILE);
        driver.type("login_edit_password", "rt123456");
        driver.tap("login_submit");
        // The old password now gets the server's refusal toast.
        assertEquals("手机号或密码错误", driver.toast());
        driver.type("login_edit_password", "newpass1");
        driver.tap("login_submit");
        assertTrue(driver.top() instanceof HomeActivity);
    }

    @Test
    public void mobileCodeAndPasswordsAreChecked() {
        driver.start(LoginActivity.class);
        driver.tap("login_forget_password");
        driver.tap("forget_getcheckcode");
        // Mobile checks run before any request: empty gives one field error, a 7-digit number
        // another.
        assertEquals("请输入注册手机号", error("forget_edit_mobile"));
        driver.type("forget_edit_mobile", "1380013");
        driver.tap("forget_getcheckcode");
        assertEquals("请输入正确手机号", error("forget_edit_mobile"));
        driver.type("forget_edit_mobile", MOBILE);
        driver.tap("forget_getcheckcode");
        driver.tap("forget_button_checkcode");
        // Appending a digit makes the code wrong. The server's message shows as a toast, and the
        // retyped correct code then moves on.
        driver.type("forget_editview_checkcode", driver.server.smsCode(MOBILE) + "1");
        driver.tap("forget_next");
        assertEquals("验证码错误或已过期", driver.toast());
        driver.type("forget_editview_checkcode", driver.server.smsCode(MOBILE));
        driver.tap("forget_next");
        driver.tap("forget_finish");
        // An empty new password fails on the field. Mismatched passwords fail as a toast and leave
        // the page in place, since forget_finish is still found.
        assertEquals("密码不能为空", error("forget_new_password"));
        driver.type("forget_new_password", "newpass1");
        driver.type("forget_new_confirm", "newpass2");
        driver.tap("forget_finish");
        assertEquals("两次输入的密码不一致", driver.toast());
        assertNotNull(driver.find("forget_finish"));
    }
}
