/*
 * Round-trips one login row through DBUtil. It inserts the row, reads it back with a fresh DBUtil
 * instance, deletes it, and then confirms the table is empty.
 */
package rtsf.root.com.rtmaster.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    @Test
    public void keepsAndClearsTheLoginRow() throws Exception {
        DBUtil db = new DBUtil(RuntimeEnvironment.getApplication(), 1);
        JSONObject row = new JSONObject();
        // The token holds a single quote and the username non-ASCII text; both must survive the
        // insert and the read unchanged.
        row.put("token", "t'1");
        row.put("id", "7");
        row.put("username", "张三");
        db.insert("LOGIN_INFO", row);

        // A new instance on the same context and version must see the row, so it is stored, not
        // held in the first object.
        JSONArray rows = new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO");
        assertEquals(1, rows.length());
        assertEquals("t'1", rows.getJSONObject(0).getString("token"));
        assertEquals("张三", rows.getJSONObject(0).getString("username"));

        new DBUtil(RuntimeEnvironment.getApplication(), 1).delete("LOGIN_INFO");
        assertEquals(0, new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO").length());
    }
}
