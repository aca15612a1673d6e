/*
 * Covers collecting payment after a repair is finished. A free order leads to a follow QR code,
 * while Alipay and WeChat show the order's QR code until a payment push returns to HomeActivity.
 * Bank and cash proofs go through the picture picker and are uploaded. finish() reuses the static
 * steps of UpdateDetailCheckFragmentTest to open an in-repair row, add photos, a fault and a
 * product code, then save, and it confirms a pay method when one is given. Each outcome is read
 * back from the server with order().
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragmentTest.fault;
import static rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragmentTest.open;
import static rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragmentTest.order;
import static rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragmentTest.photos;
import static rtsf.root.com.rtmaster.fragment.home.UpdateDetailCheckFragmentTest.scan;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;

/** 维修完成后的收款：免费单的关注码，支付宝、微信的收款码与支付成功推送，银行凭证从相册上传 */
@RunWith(RobolectricTestRunner.class)
public class RepairPaymentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    /**
     * A null payMethod means no payment choice is made, which is the free-order path.
     */
    private void finish(int row, String code, String payMethod) {
        open(d, row);
        photos(d);
        fault(d);
        scan(d, code);
        d.tap("install_save");
        if (payMethod != null) {
            d.tap(payMethod);
            d.tap("sure");
        }
    }

    private void assertQrShown() {
        // Passes only if qrcode holds a BitmapDrawable with a bitmap; any other drawable type
        // fails with a ClassCastException.
        assertNotNull(((BitmapDrawable) ((ImageView) d.find("qrcode")).getDrawable()).getBitmap());
    }

    @Test
    public void aFreeOrderOpensTheFollowCode() throws Exception {
        d.login("13800138000", "rt123456");
        // Accepts the first pending order so that it joins the in-repair tab, then swipes the list
        // down to reload it before row 2 is opened.
        d.tap("btn_update_info");
        d.item("item_listview", 0);
        d.tap("install_save");
        d.tap("rotai_222");
        d.swipe("ultra_ptr_frame", 300);
        // Row 2 is expected to be the order just accepted, 202, and no payment choice follows for
        // it.
        finish(2, "SNHE241428", null);

        assertEquals("扫码关注", d.text("menu_title"));
        assertQrShown();
        JSONObject order = order(d, "202");
        // Free orders keep pay_method 0, while the tests below expect 1 for Alipay and 2 for
        // WeChat, and UpdateDetailCheckFragmentTest expects 3 for cash.
        assertEquals(3, order.getInt("status"));
        assertEquals(0, order.getInt("pay_method"));
    }

    @Test
    public void aFollowCodeRefusedAfterTheScreenIsLeftIsStillToldToTheUser() throws Exception {
        d.login("13800138000", "rt123456");
        // the request waits until the user has left the screen
        List<Runnable> requests = new ArrayList<>();
        // AsyncTasks now add their Runnable to requests instead of running, so the follow request
        // can be run after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        // Opens GuanzhuFragment inside MenuActivity for item 999, an id the server has no order
        // for.
        ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class, d.menu(GuanzhuFragment.class)
                .putExtra("token", HomeActivity.loginInfo.getString("token")).putExtra("itemId", "999")).setup();
        // The activity is paused, stopped and destroyed before the queued request runs.
        screen.pause().stop().destroy();
        requests.forEach(Runnable::run);
        d.settle();

        // The server's refusal still reaches the user as a toast after its screen is destroyed.
        assertEquals("订单不存在", d.toast());
    }

    @Test
    public void alipayAndWechatShowTheOrdersCodeUntilThePaymentPush() throws Exception {
        d.login("13800138000", "rt123456");
        finish(0, "SNWH243662", "支付宝");
        assertEquals("支付宝支付", d.text("menu_title"));
        assertEquals("华南区域服务中心", d.text("company_tootle_id"));
        assertEquals("付款金额: 125.00 元", d.text("company_coast_id"));
        assertQrShown();
        // content.id names the paid order (204 here), and payStatus 1 is expected to close the
        // payment screen and return home.
        d.push("{\"title\":\"支付成功\",\"text\":\"WX20250606004 已付款\",\"content\":{\"pushType\":2,\"payStatus\":1,\"id\":204}}");
        d.wait(1);
        assertTrue(d.top() instanceof HomeActivity);
        assertEquals("支付成功", d.toast());
        // Alipay is recorded as pay_method 1.
        assertEquals(1, order(d, "204").getInt("pay_method"));

        // With 204 finished, row 0 of the in-repair tab is now 203.
        finish(0, "SNXT242545", "微信");
        assertEquals("微信支付", d.text("menu_title"));
        assertEquals("付款金额: 60.00 元", d.text("company_coast_id"));
        assertQrShown();
        d.push("{\"title\":\"支付成功\",\"text\":\"WX20250605003 已付款\",\"content\":{\"pushType\":2,\"payStatus\":1,\"id\":203}}");
        assertTrue(d.top() instanceof HomeActivity);
        // WeChat is recorded as pay_method 2.
        assertEquals(2, order(d, "203").getInt("pay_method"));
    }

    @Test
    public void aBankProofIsPickedFromTheAlbumCroppedAndUploaded() throws Exception {
        d.login("13800138000", "rt123456");
        // The bank path shows 125.00 as the amount to prove, the same amount shown for 204 in the
        // Alipay test.
        finish(0, "SNWH243662", "银行");
        assertEquals("125.00", d.text("myremain_value"));
        d.tap("uploadPic");
        d.tap("相册");
        // The first answer supplies the album picture; the app then asks for a crop, and the
        // second answer returns its result.
        d.answerPicture();
        assertEquals("com.android.camera.action.CROP", d.lastOutside().getAction());
        d.answerPicture();
        d.tap("sure");

        assertEquals("核对成功", d.toast());
        assertTrue(d.top() instanceof HomeActivity);
        JSONObject order = order(d, "204");
        // Both paid and proof_picture must be set, showing that the proof was accepted and stored
        // with the order.
        assertTrue(order.getBoolean("paid"));
        assertTrue(order.has("proof_picture"));
    }

    @Test
    public void aCashProofPhotoTakenOnceTheCameraIsAllowedIsUploaded() throws Exception {
        d.login("13800138000", "rt123456");
        // Starts UpdateMoneyFragment directly with an item id and amount, skipping the repair
        // steps.
        d.start(d.menu(UpdateMoneyFragment.class).putExtra("itemId", "204").putExtra("orderValue", "125.00"));
        d.tap("uploadPic");
        d.tap("拍照");
        // As on the album path, two answers are needed before the upload succeeds.
        d.answerPicture();
        d.answerPicture();

        assertEquals("上传成功", d.toast());
    }
}
