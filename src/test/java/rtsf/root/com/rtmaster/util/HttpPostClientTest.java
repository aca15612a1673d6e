/*
 * Exercises HttpPostClient and HttpApiClient against z.appserver.example and against small local
 * HttpServer instances that answer with fixed statuses. A form post logs in, and its token is
 * reused for a multipart picture upload. Status 2 or 3 replies must clear LOGIN_INFO and finish
 * the current activity; for status 3 this happens only after the alert's negative button. A
 * refused connection yields "-1". Tests that repoint the static HttpPostClient.requestURL rely on
 * tearDown to restore it.
 */
package rtsf.root.com.rtmaster.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class HttpPostClientTest {
    private AppDriver driver;
    /**
     * Last result handed to a client's callback; post() sets it to null first, so a callback that
     * never ran shows as null.
     */
    private String reply;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // requestURL is static, so a test that pointed it at a local server would otherwise leak
        // that address into later tests.
        HttpPostClient.requestURL = "http://z.appserver.example/admin.php?s=";
        driver.close();
    }

    /**
     * Runs one HttpPostClient request and then calls driver.settle() before the caller reads
     * reply; a given bitmap is attached under the field name file.
     */
    private void post(String path, HashMap<String, Object> form, Bitmap file) {
        reply = null;
        HttpPostClient client = new HttpPostClient(driver.app, path, result -> reply = result);
        if (file != null) {
            client.addFile("file", file);
        }
        client.execute(form);
        driver.settle();
    }

    @Test
    public void postsAFormThenUploadsAPicture() throws Exception {
        HashMap<String, Object> form = new HashMap<>();
        form.put("mobile", "13800138000");
        form.put("password", "rt123456");
        // The form carries a null value, and the login must still return status 1.
        form.put("login_type", null);
        post("/mobile/user/login", form, null);
        JSONObject login = new JSONObject(reply);
        assertEquals(1, login.getInt("status"));

        HashMap<String, Object> upload = new HashMap<>();
        upload.put("token", login.getString("token"));
        post("/mobile/index/uploadFile", upload, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        // Downloads the stored file from the returned URL; a decoded width of 40 shows that the
        // 40×30 bitmap arrived as an image.
        Bitmap kept = BitmapFactory.decodeStream(new URL(data.getString("url")).openStream());
        assertEquals(40, kept.getWidth());
    }

    @Test
    public void statusTwoAndThreeLogOutAndAFailedConnectionGivesMinusOne() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back later through getAddress().
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The route travels in the query because requestURL ends with ?s=, e.g. post("/three")
            // asks for /admin.php?s=/three; such paths get status 3 with a message, all others
            // status 2.
            byte[] body = (query.endsWith("three") ? "{\"status\":3,\"msg\":\"账号已在别处登录\"}" : "{\"status\":2}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        local.start();
        try {
            HttpPostClient.requestURL = "http://127.0.0.1:" + local.getAddress().getPort() + "/admin.php?s=";
            // A saved login row, so the test can see a logout delete it.
            new DBUtil(driver.app, 1).insert("LOGIN_INFO", new JSONObject().put("token", "old"));
            Activity first = driver.start(LoginActivity.class);

            post("/three", new HashMap<>(), null);
            // A status 3 reply must not reach the callback.
            assertNull(reply);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            // A Back press, sent as key down then key up, must leave the alert showing; only its
            // negative button goes on.
            alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(alert.isShowing());
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            driver.settle();
            // After that button, the first LoginActivity is finishing, LOGIN_INFO is empty and a
            // different LoginActivity is on top.
            assertTrue(first.isFinishing());
            assertEquals(0, new DBUtil(driver.app, 1).findAll("LOGIN_INFO").length());
            Activity second = driver.top();
            assertTrue(second instanceof LoginActivity && second != first);

            new DBUtil(driver.app, 1).insert("LOGIN_INFO", new JSONObject().put("token", "old"));
            // Status 2 shows no alert to wait for: the current login screen must finish and the
            // row must be cleared at once.
            post("/two", new HashMap<>(), null);
            assertNull(reply);
            assertTrue(second.isFinishing());
            assertEquals(0, new DBUtil(driver.app, 1).findAll("LOGIN_INFO").length());

            // Nothing is expected to listen on loopback port 1, so the connection fails and the
            // client must report the string -1.
            HttpPostClient.requestURL = "http://127.0.0.1:1/admin.php?s=";
            post("/mobile/user/getInfo", new HashMap<>(), null);
            assertEquals("-1", reply);
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void theMultipartClientUploadsToTheServerItIsGiven() throws Exception {
        HashMap<String, Object> upload = new HashMap<>();
        upload.put("token", driver.post("/mobile/user/login", "mobile", "13800138000", "password", "rt123456").getString("token"));
        // HttpApiClient takes the base URL as an argument rather than reading
        // HttpPostClient.requestURL, so this test changes no static state.
        HttpApiClient client = new HttpApiClient("/mobile/index/uploadFile", "http://z.appserver.example/admin.php?s=", result -> reply = result);
        client.addFile("file", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        client.execute(upload);
        driver.settle();
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        assertEquals(40, BitmapFactory.decodeStream(new URL(data.getString("url")).openStream()).getWidth());
    }

    @Test
    public void theMultipartClientsStatusThreeAlertOutlastsBack() throws Exception {
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            byte[] body = "{\"status\":3,\"msg\":\"账号已在别处登录\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        local.start();
        try {
            driver.login("13800138000", "rt123456");
            Activity home = driver.top();
            // Here status 3 arrives through HttpApiClient while HomeActivity is on top after a
            // real login.
            new HttpApiClient("/three", "http://127.0.0.1:" + local.getAddress().getPort() + "/admin.php?s=", result -> reply = result).execute(new HashMap<>());
            driver.settle();
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Unlike the HttpPostClient case, the driver settles after Back before the alert is
            // checked.
            driver.settle();
            assertTrue(alert.isShowing());
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            driver.settle();
            assertTrue(home instanceof HomeActivity && home.isFinishing());
        } finally {
            local.stop(0);
        }
    }
}
