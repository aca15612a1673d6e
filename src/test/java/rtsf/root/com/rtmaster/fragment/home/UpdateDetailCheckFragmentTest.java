/*
 * Walks the in-repair detail screen through finishing a repair. Save checks, in turn, for photos,
 * a fault description and a product code, then asks for a payment type. Cash also needs a
 * handwritten proof upload before the order counts as paid. The static helpers are shared with
 * RepairPaymentTest, and each takes the AppDriver to use. seed edits the server's JSON state
 * before a screen loads it, which lets tests supply zero prices, null fees or video names. Other
 * tests cover the fault picker's rules, gallery files that cannot be decoded, cancellation
 * part-way through, and pushes aimed at the open order.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;

/** 维修处理（维修中的行）：五张照片、故障说明、扫码填编码、按序检查、完成后现金收款；推送的提醒 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailCheckFragmentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    /**
     * Uses the login token held in HomeActivity.loginInfo, so it only works after login; it
     * returns the data object of the order view.
     */
    static JSONObject order(AppDriver d, String id) throws Exception {
        return d.post("/mobile/workSheet/view", "token", HomeActivity.loginInfo.getString("token"), "id", id).getJSONObject("data");
    }

    /** 服务器里的维修单（种子顺序 201、202……） */
    static JsonObject seed(AppDriver d, int index) {
        // Tests edit the returned object and expect the next server response to reflect the
        // change.
        return d.server.state().getAsJsonObject("orders").getAsJsonArray("workSheet").get(index).getAsJsonObject();
    }

    /** 维修中按发布时间倒序：204、203（还有先接了的单在后面） */
    static void open(AppDriver d, int row) {
        // Starts from the home screen, opens the repair list and its in-repair tab, then opens the
        // given row.
        d.tap("btn_update_info");
        d.tap("rotai_222");
        d.item("item_listview", row);
    }

    static void photos(AppDriver d) {
        // Each of the first four slots takes one camera shot and needs one answer.
        for (String photo : new String[]{"photo_first", "photo_second", "third", "fourth"}) {
            d.tap(photo);
            d.tap("拍照");
            d.answerPicture();
        }
        // The fifth slot takes its picture from the album instead.
        d.tap("five");
        d.tap("相册");
        d.answerPicture();
    }

    static void fault(AppDriver d) {
        d.tap("update_add");
        d.wait(1);
        // Both taps are needed, because a category without a ticked detail is refused on finish.
        d.tap("电气故障");
        d.tap("电容失效");
        d.tap("finish");
    }

    /** Types into a shown input as a user does: the field takes focus, gets the text, then loses focus. */
    static void write(AppDriver d, String id, String text) {
        View input = d.find(id);
        input.requestFocus();
        d.type(id, text);
        input.clearFocus();
        d.settle();
    }

    static void scan(AppDriver d, String code) {
        // These taps and the typed code must come in this order; afterwards mechanic_code is
        // expected to show the code.
        d.tap("mechanic_code");
        d.tap("Imageview_input");
        d.type("barcode_input", code);
        d.tap("barcode_add");
        d.tap("Imageview_input_test");
        d.tap("Imageview_choose");
    }

    /**
     * Picks in the gallery the picker opened a file of this name: a picture, or one that can't be read.
     * The driver's queue keeps the request, so no answerPicture follows it in a test.
     */
    public static void pick(AppDriver d, String name, boolean readable) throws IOException {
        // The file goes in the app's external cache directory; an unreadable file is left empty,
        // while a readable one is a 320×240 JPEG at quality 90.
        File file = new File(d.app.getExternalCacheDir(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            if (readable) {
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        }
        // Answers the last outside request with RESULT_OK and the file's Uri, so the name, spaces
        // included, reaches the app as a gallery pick would.
        shadowOf(d.top()).receiveResult(d.lastOutside(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        d.settle();
    }

    @Test
    public void aRepairIsFinishedWithPhotosFaultAndCodeThenPaidInCash() throws Exception {
        d.login("13800138000", "rt123456");
        // Following the order noted on open(), row 1 is order 203.
        open(d, 1);
        assertEquals("黄晓燕", d.text("name"));
        // Each save reports only the first missing piece: photos, then the fault, then the product
        // code, and the toasts below follow that order.
        d.tap("install_save");
        assertEquals("请上传换配件前照片", d.toast());
        photos(d);
        d.tap("install_save");
        assertEquals("请填故障情况", d.toast());
        d.tap("update_add");
        d.wait(1);
        d.tap("电气故障");
        // Finishing with only the category ticked is refused with a toast that names the category.
        d.tap("finish");
        assertEquals("请选择“电气故障”具体故障", d.toast());
        d.tap("电容失效");
        d.tap("finish");
        assertEquals("制造商：电气故障--电容失效", d.text("checkContent"));
        d.tap("install_save");
        assertEquals("请填写产品编码", d.toast());
        scan(d, "SNXT242545");
        assertEquals("SNXT242545", d.text("mechanic_code"));
        d.tap("install_save");
        // Confirming without a payment type is refused, so save is tapped again to bring back the
        // choice.
        d.tap("sure");
        assertEquals("请选择支付类型", d.toast());
        d.tap("install_save");
        d.tap("现金");
        d.tap("sure");

        // The amount to collect is the order price, 60.00 for 203.
        assertEquals("60.00", d.text("myremain_value"));
        JSONObject finish = order(d, "203").getJSONObject("finish");
        assertEquals("SNXT242545", finish.getString("mechanic_code"));
        assertEquals("制造商：电气故障--电容失效", finish.getString("mechanic_situation"));
        // Cash is recorded as pay_method 3.
        assertEquals("3", finish.getString("pay_method"));
        // Every one of the five picture slots must have reached the server with the finish data.
        for (String picture : new String[]{"before_picture", "after_picture", "machine_picture", "code_picture", "material_picture"}) {
            assertTrue(picture, finish.has(picture));
        }
        // The proof screen refuses to confirm until a handwritten proof has been uploaded.
        d.tap("sure");
        assertEquals("请上传手写凭证", d.toast());
        d.tap("uploadPic");
        d.tap("拍照");
        // A camera shot and the answer that follows it are both needed before the upload toast
        // appears.
        d.answerPicture();
        d.answerPicture();
        assertEquals("上传成功", d.toast());
        d.tap("sure");

        assertEquals("核对成功", d.toast());
        assertTrue(d.top() instanceof HomeActivity);
        JSONObject order = order(d, "203");
        // Status 3 together with paid marks the order as finished and paid.
        assertEquals(3, order.getInt("status"));
        assertTrue(order.getBoolean("paid"));
    }

    /** 价格为 0 但有特殊费用的单照样收款，金额为特殊费用 */
    @Test
    public void aZeroPricedOrderWithASpecialFeeIsStillPaidFor() throws Exception {
        d.login("13800138000", "rt123456");
        // Seed index 2 is order 203, the one that row 1 opens.
        seed(d, 2).addProperty("price", "0.00");
        // With the price at 0.00, the amount collected is the special fee, 20.00.
        seed(d, 2).addProperty("special_price", "20.00");
        open(d, 1);
        photos(d);
        fault(d);
        scan(d, "SNXT242545");
        d.tap("install_save");
        d.tap("现金");
        d.tap("sure");
        assertEquals("20.00", d.text("myremain_value"));
    }

    /** 特殊费用为 null 的单照样打开，价格之后的内容也填上 */
    @Test
    public void anOrderWithANullSpecialFeeOpens() throws Exception {
        d.login("13800138000", "rt123456");
        // Stores an explicit JSON null, which differs from leaving the key out.
        seed(d, 2).add("special_price", JsonNull.INSTANCE);
        open(d, 1);
        assertEquals("黄晓燕", d.text("name"));
        // sales_name is filled after price, so matching it shows that the fields after the null
        // fee still load.
        assertEquals(seed(d, 2).get("salesman").getAsString(), d.text("sales_name"));
    }

    /** 读不出的视频只是没有封面，取封面的线程不因此崩溃 */
    @Test
    public void anUnreadableVideoDoesNotCrash() throws Exception {
        // Collects uncaught exceptions from any thread instead of letting them end the run; the
        // finally block restores the previous handler so later tests are unaffected.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            d.login("13800138000", "rt123456");
            seed(d, 2).addProperty("situation_video", "situation_203.mp4");
            // Makes Robolectric's MediaMetadataRetriever throw for this exact source, as an
            // unreadable video would.
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://z.appserver.example/pictures/situation_203.mp4",
                    new HashMap<String, String>()), new RuntimeException("setDataSource failed"));
            open(d, 1);
            // The cover is fetched on another thread, so the test waits before settling and
            // checking for crashes.
            Thread.sleep(1000);
            d.settle();
            // Comparing the string form with [] prints any caught exception in the failure
            // message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anOrderCancelledMeanwhileIsNotFinished() throws Exception {
        d.login("13800138000", "rt123456");
        open(d, 0);
        photos(d);
        fault(d);
        scan(d, "SNWH243662");
        // Cancels 204 on the server after the form is filled but before save, so the app only
        // learns of it from the save request.
        d.post("/mobile/workSheet/delOrder", "token", HomeActivity.loginInfo.getString("token"), "order_id", "204", "del_reason", "1", "del_explain", "客户来电取消");
        d.tap("install_save");
        d.tap("支付宝");
        d.tap("sure");

        // The app stays on 维修处理 and the server keeps no finish data for the cancelled order.
        assertEquals("订单已取消", d.toast());
        assertEquals("维修处理", d.text("menu_title"));
        assertFalse(order(d, "204").has("finish"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does, so an unreadable one fails
    public void galleryPicturesWithASpaceInTheirPathOrUnreadable() throws Exception {
        d.login("13800138000", "rt123456");
        open(d, 0);
        d.tap("five");
        d.tap("相册");
        // An empty file fails to decode under native graphics; no loading indicator should be left
        // on screen.
        pick(d, "broken.jpg", false);
        assertNull(d.find("loading"));
        d.tap("five");
        d.tap("相册");
        // A space in the file's path must not stop the upload.
        pick(d, "my machine.jpg", true);

        assertEquals("上传成功", d.toast());
    }

    @Test
    public void faultPickerRules() throws Exception {
        d.login("13800138000", "rt123456");
        open(d, 0);
        d.tap("update_add");
        d.wait(1);
        d.tap("电气故障");
        // Switching to the 经销商 party does not carry over the earlier 电气故障 pick, so finishing
        // leaves checkContent empty.
        d.tap("经销商");
        d.wait(1);
        d.tap("finish");
        assertEquals("", d.text("checkContent"));

        d.tap("update_add");
        d.wait(1);
        d.tap("客户");
        d.wait(1);
        d.tap("正常");
        // Picking 正常 for the customer disables the other options, such as 使用不当.
        assertFalse(d.find("使用不当").isEnabled());
        d.tap("finish");
        // The text is the party, a colon, then the pick; a category with details adds -- and its
        // details, as in 制造商：电气故障--电容失效.
        assertEquals("客户：正常", d.text("checkContent"));
    }

    @Test
    public void typedFaultDetailsFollowThePicks() throws Exception {
        d.login("13800138000", "rt123456");
        open(d, 0);
        d.tap("update_add");
        d.wait(1);
        d.tap("电气故障");
        d.tap("其他电气问题");
        // The text typed under 其他电气问题 is dropped once that detail is unticked, leaving only 电容失效.
        write(d, "child_edit_explain", "线路老化");
        d.tap("其他电气问题");
        d.tap("电容失效");
        d.tap("finish");
        assertEquals("制造商：电气故障--电容失效", d.text("checkContent"));

        d.tap("update_add");
        d.wait(1);
        d.tap("电气故障");
        d.tap("其他电气问题");
        write(d, "child_edit_explain", "线路老化");
        d.tap("经销商");
        d.wait(1);
        d.tap("配件缺失");
        d.tap("遥控器");
        d.tap("其他配件");
        // Typed text follows its detail after a colon, as in 其他配件：螺丝, and details are joined with
        // 、.
        write(d, "child_edit_explain", "螺丝");
        d.tap("其他");
        // Clearing the text leaves 其他 ticked but without a detail, so finish is refused until 其他
        // is unticked.
        write(d, "edit_explain", "异响");
        write(d, "edit_explain", "");
        d.tap("finish");
        assertEquals("请选择“其他”具体故障", d.toast());
        d.tap("其他");
        d.tap("finish");
        assertEquals("经销商：配件缺失--遥控器、其他配件：螺丝", d.text("checkContent"));
    }

    @Test
    public void aRecycledFaultRowShowsItsOwnChild() throws Exception {
        d.login("13800138000", "rt123456");
        open(d, 0);
        d.tap("update_add");
        d.wait(1);
        d.tap("电气故障");
        d.tap("其他电气问题");
        // collapsing 电气故障 frees its rows, which 制冷系统's children then take
        d.item("fault_listView", 0);
        d.tap("制冷系统");
        // The reused row must not keep the ticked state or text field of the 电气故障 child that used
        // it before.
        assertFalse(((CheckBox) d.find("缺氟")).isChecked());
        assertNull(d.find("child_edit_explain"));
    }

    @Test
    public void aPushForTheOpenOrderShowsItsAlertThere() throws Exception {
        d.login("13800138000", "rt123456");
        open(d, 1);
        // A push for a different order (204) shows nothing on this screen.
        d.push("{\"title\":\"订单变更\",\"text\":\"客户改约到明天上午\",\"content\":{\"pushType\":2,\"id\":204}}");
        assertNull(d.find("客户改约到明天上午"));
        d.push("{\"title\":\"订单变更\",\"text\":\"客户改约到明天上午\",\"content\":{\"pushType\":2,\"id\":203}}");
        // A push for the open order 203 shows its title and text in a dialog, and that dialog's
        // button returns to HomeActivity.
        assertEquals("订单变更", d.text("title"));
        assertEquals("客户改约到明天上午", d.text("content"));
        d.tap("sure");
        assertTrue(d.top() instanceof HomeActivity);
    }
}
