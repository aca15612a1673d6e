/*
 * Robolectric tests for the message list behind home_message. Each test first goes through the
 * same first-launch dialogs and login. The tests cover paging with 查看更多, the 未读 filter and marking
 * a message read, and a detail request that is answered only after its page has been left.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SystemFragmentTest {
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

    /** 当前页列表里的消息条数（不算下拉头和"查看更多"） */
    private int rows() {
        // The cast holds only while the ListView has header or footer views, because only then is
        // its adapter a HeaderViewListAdapter.
        ListView list = (ListView) d.find("item_listview");
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void pagesLoadMoreAndAnOpenedMessageIsRead() {
        d.tap("home_message");
        // The first page has 10 rows. Scrolling to the end shows 查看更多, which adds the other 2
        // messages; then it disappears because nothing is left to load.
        assertEquals(10, rows());
        d.scroll("item_listview");
        d.tap("查看更多");
        assertEquals(12, rows());
        assertNull(d.find("查看更多"));

        d.tap("未读");
        // The unread tab holds 2 messages, and index 1 is the one whose title and sender are
        // checked in the detail view.
        assertEquals(2, rows());
        d.item("item_listview", 1);
        assertEquals("标题:维修单收款流程调整", d.text("Texview_detail_title"));
        assertEquals("发件人:财务部", d.text("Texview_detail_person"));
        d.back();
        // 回到列表时当前页重新载入，读过的消息不再是未读
        assertEquals(1, rows());
        assertNotNull(d.find("标题:客户好评提醒(未读)"));
    }

    /** 消息详情的请求未回时就返回，随后服务器回"消息不存在"：已离开的详情页不再提示 */
    @Test
    public void leavingAMessageBeforeTheServerRefusesIt() {
        d.tap("home_message");
        // An empty messages array on the server makes the detail lookup fail.
        d.server.state().add("messages", new JsonArray());
        List<Runnable> held = new ArrayList<>();
        // This executor only queues tasks, so the detail request is held while the page is still
        // open and is not run until after back().
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        d.item("item_listview", 0);
        assertNotNull(d.find("Texview_detail_title"));
        d.back();
        // A direct executor is put back before the held tasks run, so any task they start runs at
        // once. settle() then lets the failure reply reach the page that has already been left.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        d.settle();
        assertNull(d.find("Texview_detail_title"));
    }
}
