/*
 * Opens the FAQ page through the full first run and login. It checks the three-column category
 * grid, the image loaded on its own thread, live search filtering, question paging with
 * pull-to-refresh, and a next page refused by the server. Questions are counted from the text of
 * driver.describe(), and one test breaks the app's signature by changing appkey in the server
 * state.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InforMationFragmentTest {
    private AppDriver d;

    @Before
    public void openFaq() {
        d = new AppDriver();
        d.start(MainActivity.class);
        d.tap("agree");
        d.tap("confirm");
        d.tap("确定");
        d.type("login_edit_userName", "13800138000");
        d.type("login_edit_password", "rt123456");
        d.tap("login_submit");
        d.tap("home_rectangle");
        d.tap("home_information");
    }

    @After
    public void close() {
        d.close();
    }

    /**
     * Screen coordinates of the view found by its text: equal y means the same row, equal x the
     * same column.
     */
    private int[] at(String text) {
        int[] xy = new int[2];
        d.find(text).getLocationOnScreen(xy);
        return xy;
    }

    /** 问题列表里显示的问题数 */
    private int questions() {
        // Counts occurrences of "#message_id" in the screen description. Split with limit -1 keeps
        // trailing empty pieces, so n matches always give n+1 pieces; two rows give three pieces
        // and return 2.
        return d.describe().split("#message_id", -1).length - 1;
    }

    @Test
    public void categoriesInThreeColumnsAndTheSearchBox() throws InterruptedException {
        // Equal y within 2 px puts two categories on one row; equal x puts a third under the
        // first, i.e. a new row of the grid.
        assertEquals(at("空调安装")[1], at("热水器")[1], 2);
        assertEquals(at("空调安装")[0], at("结算与提现")[0], 2);
        ImageView picture = (ImageView) d.find("imagview_id");
        // 图片由图片加载库在它自己的线程里下载
        for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
            Thread.sleep(100);
            d.settle();
        }
        assertNotNull(picture.getDrawable());

        d.type("Relayout_information_editText", "热");
        // Typing filters categories as text changes: a non-matching one leaves the tree, a
        // matching one stays visible, and an empty query brings all back.
        assertNull(d.find("空调安装"));
        assertEquals(View.VISIBLE, d.find("热水器").getVisibility());
        d.type("Relayout_information_editText", "");
        assertNotNull(d.find("空调安装"));
    }

    @Test
    public void questionsPageByFifteenAndOpenTheirAnswer() {
        d.tap("空调安装");
        assertEquals("空调安装", d.text("menu_title"));
        // A page holds 15 questions; scrolling to the end loads the remaining one and shows the
        // end marker.
        assertEquals(15, questions());
        d.scroll("RecyclerView_infor_id");
        assertEquals(16, questions());
        assertNotNull(d.find("已经到底啦~~"));

        d.pull("RecyclerView_infor_id");
        d.wait(2);
        // A refresh goes back to the first page only, 15 questions.
        assertEquals(15, questions());

        d.type("Relayout_information_editText", "冷媒");
        assertEquals(3, questions());
        d.tap("加长管需要补冷媒吗？");
        assertEquals("问题详情", d.text("menu_title"));
        assertNotNull(d.find("超过标准管长5米以上，按每米20克补加冷媒。"));
    }

    /** 下一页被服务器拒绝时，已载入的问题仍在，只提示服务器的话 */
    @Test
    public void aRefusedNextPageKeepsTheLoadedQuestions() {
        d.tap("空调安装");
        // With appkey changed, the next-page request is refused with 签名错误.
        d.server.state().getAsJsonObject("message_app").addProperty("appkey", "changed");
        d.scroll("RecyclerView_infor_id");
        assertEquals("签名错误", d.toast());
        assertEquals(15, questions());
    }
}
