/*
 * Tests the refusal dialog, CancelInstallFragment inside ShadeActivity, against a real AppServer.
 * The JVM's http proxy properties point at that server, so the app's plain-HTTP calls to
 * HttpPostClient.requestURL reach it with the URL unchanged. The test logs in over HTTP to get a
 * token and opens the dialog with the same extras the install detail page uses. It then submits a
 * reason and checks the result code, the result extra and the notice the server records.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.util.HttpPostClient;

@RunWith(RobolectricTestRunner.class)
public class CancelInstallFragmentTest {

    private AppServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server take a free port. The proxy properties reach every plain-HTTP
        // URLConnection in this JVM, which is why @After clears them before stopping the server.
        server = AppServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Sends the form as given, so it must already be URL-encoded; that is why the token is encoded
     * at its use below. getInputStream throws on an HTTP error status.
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
    public void refusalIsPostedAndAnswers101() throws Exception {
        // The token comes from a direct login, not through the UI, because this test never runs
        // the login screen.
        String token = post("/mobile/user/login", "mobile=13800138000&password=rt123456").getString("token");
        // 与 InstallDetailFragment.titleRightClick 经 OpenDialog 打开时相同
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShadeActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("itemId", "101");
        intent.putExtra("postUrl", "/mobile/setup/refuseOrder");
        intent.putExtra("Gravity", Gravity.CENTER);
        Bundle bundle = new Bundle();
        bundle.putString("key", CancelInstallFragment.class.getName());
        intent.putExtra("key", bundle);
        ShadeActivity activity = Robolectric.buildActivity(ShadeActivity.class, intent).setup().get();

        // An empty reason is refused with a toast before any request is sent.
        activity.findViewById(R.id.sure).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.back_content)).setText("客户不在家");
        activity.findViewById(R.id.sure).performClick();
        // Each round runs pending main-looper tasks and then sleeps 20 ms, for at most 200 rounds
        // (about 4 seconds). If the post never completes, the isFinishing assertion below fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(activity.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Result code 10001 comes back with the itemId "101" as the int extra result.
        assertEquals(10001, shadowOf(activity).getResultCode());
        assertEquals(101, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        // The notice's content ends with the reason typed into back_content.
        JSONObject notices = post("/mobile/user/listMessage", "page=1&rows=10&token=" + URLEncoder.encode(token, "UTF-8"));
        assertTrue(notices.getJSONArray("data").getJSONObject(0).getString("content").endsWith("原因：客户不在家"));
    }
}
