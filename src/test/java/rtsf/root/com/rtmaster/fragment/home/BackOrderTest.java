/*
 * End-to-end tests for return orders. Each test logs in, opens the return list with btn_back_info
 * and works on order 302. The view helper reads that order back from the server with the session
 * token, so the tests check server state and not just screen text. One test accepts the order and
 * then completes it; the other refuses it through the title-bar button.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;

/** 退货单：首页“退货”下的列表、详情（地图、拨号、接单、拒单）和退货处理（照片、扫码、备注、完成） */
@RunWith(RobolectricTestRunner.class)
public class BackOrderTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    private JSONObject view(String id) throws Exception {
        // The token comes from the static HomeActivity.loginInfo, so this only works after a login
        // has filled it in.
        return d.post("/mobile/returnGoods/view", "token", HomeActivity.loginInfo.getString("token"), "id", id);
    }

    @Test
    public void aReturnOrderIsAcceptedThenFinishedWithPhotosAndAScannedCode() throws Exception {
        d.login("13800138000", "rt123456");
        d.tap("btn_back_info");
        d.item("item_listview", 0);
        assertEquals("周建华", d.text("name"));
        d.tap("iv_ditu");
        assertEquals("广东省东莞市南城街道鸿福路200号海德广场3座1207", d.text("toAddress"));
        d.back();
        // Dialing leaves the app. The last outside intent is ACTION_DIAL with a tel: URI for the
        // customer's number.
        d.tap("return_mobile");
        assertEquals(Intent.ACTION_DIAL, d.lastOutside().getAction());
        assertEquals("tel:13828765432", d.lastOutside().getDataString());
        // Saving on the detail page accepts the order, and the server moves 302 to status 2.
        d.tap("install_save");
        assertEquals(2, view("302").getJSONObject("data").getInt("status"));

        // 退货中按发布时间倒序：304、303、302
        d.tap("rotai_222");
        // By that order, index 2 is order 302, the one just accepted.
        d.item("item_listview", 2);
        assertEquals("周建华", d.text("name"));
        d.tap("install_save");
        assertEquals("请上传整体照片", d.toast());
        // Each of the five photo slots is filled through the picture_list chooser and a simulated
        // picture result; until then, save stops at the photo prompt.
        for (String photo : new String[]{"photo_first", "photo_second", "third", "fourth", "five"}) {
            d.tap(photo);
            d.tap("picture_list");
            d.answerPicture();
        }
        d.tap("install_save");
        assertEquals("请填写机器编码", d.toast());
        // The machine code is typed on the barcode page and sent back into mechanic_code before
        // the remark is entered.
        d.tap("mechanic_code");
        d.tap("Imageview_input");
        d.type("barcode_input", "SNMD510753");
        d.tap("barcode_add");
        d.tap("Imageview_input_test");
        d.tap("Imageview_choose");
        assertEquals("SNMD510753", d.text("mechanic_code"));
        d.type("order_remark", "滚筒异响已确认");
        d.tap("install_save");

        assertEquals("提交成功", d.toast());
        assertTrue(d.top() instanceof HomeActivity);
        // Completion sets status 3 and a finish object. That object carries the scanned code, the
        // remark and all five picture keys.
        JSONObject order = view("302").getJSONObject("data");
        assertEquals(3, order.getInt("status"));
        JSONObject finish = order.getJSONObject("finish");
        assertEquals("SNMD510753", finish.getString("mechanic_code"));
        assertEquals("滚筒异响已确认", finish.getString("remark"));
        for (String picture : new String[]{"machine_picture", "after_picture", "gift_picture", "exception_picture", "material_picture"}) {
            assertTrue(picture, finish.has(picture));
        }
    }

    /** 标题栏的“拒单”：MenuActivity 把详情页给的 buttonTitle 放到标题栏，点它走详情页的 titleRightClick() */
    @Test
    public void aReturnOrderIsRefusedThroughTheTitleButton() throws Exception {
        d.login("13800138000", "rt123456");
        d.tap("btn_back_info");
        d.item("item_listview", 0);
        d.tap("拒单");
        d.type("back_content", "客户已自行寄回");
        d.tap("sure");

        assertEquals("操作成功", d.toast());
        assertTrue(d.top() instanceof HomeActivity);
        // The refused order is gone from the list, and the server no longer finds 302. The newest
        // message repeats the order number and the typed reason.
        assertNull(d.find("产品型号: 美的 MG100V11D 滚筒洗衣机"));
        assertEquals("订单不存在", view("302").getString("msg"));
        JSONObject notices = d.post("/mobile/user/listMessage", "token", HomeActivity.loginInfo.getString("token"), "page", "1", "rows", "10");
        assertEquals("您已拒单：退货单 TH20250602002，原因：客户已自行寄回", notices.getJSONArray("data").getJSONObject(0).getString("content"));
    }
}
