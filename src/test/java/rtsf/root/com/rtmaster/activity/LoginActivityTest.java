/*
 * Covers the login screen from a fresh driver, where the terms flag is not yet set. The agreement
 * has to be accepted before any field is checked. The tests then go through empty-field errors,
 * the server's refusal and the two icons at the fields' right ends. A successful login stores the
 * session in the local LOGIN_INFO table, so a second start goes home without the form.
 */
package rtsf.root.com.rtmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;
import rtsf.root.com.rtmaster.util.DBUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void close() {
        driver.close();
    }

    /**
     * Returns the field's inline error as a String, or null when none is set.
     */
    private String error(String id) {
        CharSequence error = ((EditText) driver.find(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginIsStoredAndTheNextStartGoesHome() throws Exception {
        driver.start(MainActivity.class);
        driver.tap("agree");
        driver.tap("confirm");
        // The two dialogs that follow the terms are answered by tapping their button text.
        driver.tap("确定");
        driver.tap("取消");
        driver.type("login_edit_userName", "13800138000");
        driver.type("login_edit_password", "rt123456");
        driver.tap("login_submit");
        assertTrue(driver.top() instanceof HomeActivity);
        assertTrue(driver.describe().contains("王志强"));
        // Reads LOGIN_INFO back through DBUtil with the app context. Row 0 is the account just
        // logged in, and its token must be exactly 32 characters.
        JSONArray rows = new DBUtil(driver.app, 1).findAll("LOGIN_INFO");
        assertEquals("张建国", rows.getJSONObject(0).getString("username"));
        assertEquals(32, rows.getJSONObject(0).getString("token").length());

        // A second start with the stored row needs only the 取消 dialog answered before home
        // appears, with no terms and no form.
        driver.start(MainActivity.class);
        driver.tap("取消");
        assertTrue(driver.top() instanceof HomeActivity);
    }

    @Test
    public void termsFirstThenFieldChecksAndTheServersMessage() {
        driver.start(LoginActivity.class);
        // Submitting before the terms are read brings up the agreement. Accepting it persists
        // isRead in the "master" preferences.
        driver.tap("login_submit");
        driver.tap("agree");
        driver.tap("confirm");
        assertTrue(driver.app.getSharedPreferences("master", 0).getBoolean("isRead", false));

        driver.tap("login_submit");
        // Empty fields are checked mobile first, then password, and each failure is shown as the
        // field's own error, not as a toast.
        assertEquals("手机号不能为空", error("login_edit_userName"));
        driver.type("login_edit_userName", "13800138000");
        driver.tap("login_submit");
        assertEquals("密码不能为空", error("login_edit_password"));
        driver.type("login_edit_password", "wrong1");
        driver.tap("login_submit");
        // A well-formed wrong password reaches the server; its refusal comes back as a toast and
        // the user stays on LoginActivity.
        assertEquals("手机号或密码错误", driver.toast());
        assertTrue(driver.top() instanceof LoginActivity);

        EditText password = (EditText) driver.find("login_edit_password");
        // On the password field the right-end icon toggles between shown and masked text; on the
        // mobile field it clears the input.
        driver.icon("login_edit_password");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        driver.icon("login_edit_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        driver.icon("login_edit_userName");
        assertEquals("", driver.text("login_edit_userName"));
    }
}
