/*
 * Checks the income list's paging through MyProceedsFragment against a local server that records
 * every URL-decoded request body. Only the first income type has data: 10 rows on page 1 and 3 on
 * page 2, so one tap on 查看更多 brings the list to 13. After the short page the footer must be gone,
 * and the request must have asked for page 2 in descending order. Pull-to-refresh must then ask
 * for page 1 again and reset the list to 10 rows.
 */
package rtsf.root.com.rtmaster.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.fragment.home.MyProceedsFragment;

@RunWith(RobolectricTestRunner.class)
public class ListViewPageTest {

    @Test
    public void pagesLoadMoreUntilAShortPageAndRefreshStartsOver() throws Exception {
        // Every request body seen by the server, URL-decoded, in arrival order.
        List<String> requests = new ArrayList<>();
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(form);
            // The form arrives in the POST body, not the query, so the body is what gets decoded
            // and matched.
            String query = URLDecoder.decode(form.toString("UTF-8"), "UTF-8");
            requests.add(query);
            // 第一种收入：第1页10条，第2页3条；其它种类没有
            int rows = !query.contains("type=1") ? 0 : query.contains("page=1") ? 10 : 3;
            JSONArray data = new JSONArray();
            try {
                for (int i = 0; i < rows; i++) {
                    data.put(new JSONObject().put("income", "10.00").put("title", "安装收入").put("create_time", "2025-06-01").put("mobile", "13800138000"));
                }
                byte[] body = new JSONObject().put("status", 1).put("data", data).toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                // The handler may only throw IOException, so JSONException is wrapped unchecked.
                throw new RuntimeException(e);
            }
        });
        local.start();
        AppDriver driver = new AppDriver();
        try {
            HttpPostClient.requestURL = "http://127.0.0.1:" + local.getAddress().getPort() + "/admin.php?s=";
            new DBUtil(driver.app, 1).insert("LOGIN_INFO", new JSONObject().put("token", "t1"));
            driver.start(driver.menu(MyProceedsFragment.class));
            ListView list = (ListView) driver.find("item_listview");
            assertEquals(10, rows(list));

            // Moves the selection to the second-to-last position so the list sits at its end
            // before the footer is tapped.
            list.setSelection(list.getCount() - 2);
            driver.settle();
            driver.tap("查看更多");
            assertEquals(13, rows(list));
            assertNull(driver.find("查看更多"));
            assertTrue(last(requests).contains("page=2") && last(requests).contains("order=desc"));

            ((PtrClassicFrameLayout) driver.find("ultra_ptr_frame")).autoRefresh();
            driver.settle();
            // autoRefresh starts the pull-to-refresh without a gesture; afterwards the list must
            // hold page 1's 10 rows again.
            assertEquals(10, rows(list));
            assertTrue(last(requests).contains("page=1"));
        } finally {
            // Restores the static URL and stops the server even when an assertion fails.
            HttpPostClient.requestURL = "http://z.appserver.example/admin.php?s=";
            driver.close();
            local.stop(0);
        }
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Latest request for income type 1, scanning from the end; it gives "" when there is none, so
     * the contains() checks fail instead of throwing.
     */
    private static String last(List<String> requests) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains("type=1")) {
                return requests.get(i);
            }
        }
        return "";
    }
}
