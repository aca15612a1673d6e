/*
 * Tests the install completion page reached from the in-progress tab, rotai_222. It runs with
 * native graphics so the bitmaps hold pixels that were really drawn. Setup stores isRead in the
 * master preferences, which lets LoginActivity start directly, and then logs in. The tests edit
 * the server's setup order at index 3, fill photos, floor and product code in the order the save
 * checks demand, then read the finish data from server state and decode the QR code shown
 * afterwards.
 */
package rtsf.root.com.rtmaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallDetailCheckFragmentTest {

    private AppDriver driver;

    @Before
    public void login() {
        driver = new AppDriver();
        // commit() writes synchronously, so the flag is stored before LoginActivity starts.
        driver.app.getSharedPreferences("master", 0).edit().putBoolean("isRead", true).commit();
        driver.start(LoginActivity.class);
        driver.type("login_edit_userName", "13800138000");
        driver.type("login_edit_password", "rt123456");
        driver.tap("login_submit");
    }

    @After
    public void close() {
        driver.close();
    }

    private Bitmap bitmap(String id) {
        // Throws ClassCastException when the ImageView's drawable is not a BitmapDrawable, for
        // example before a photo is set.
        return ((BitmapDrawable) ((ImageView) driver.find(id)).getDrawable()).getBitmap();
    }

    /**
     * slot picks the photo position and from picks the source (拍照 or 相册). The simulated picture
     * reply must end with the upload-success toast.
     */
    private void photo(String slot, String from) {
        driver.tap(slot);
        driver.tap(from);
        driver.answerPicture();
        assertEquals("上传成功", driver.toast());
    }

    /**
     * Each call checks the single message that save gives for the first missing item.
     */
    private void save(String toast) {
        driver.tap("install_save");
        assertEquals(toast, driver.toast());
    }

    /** 单据的赠品说明为 null 时不显示 "null" */
    @Test
    public void aDocumentWithoutDescriptionShowsNoGift() {
        // Nulls the description of the first document on setup order 3, so the gift field must
        // fall back to 无.
        driver.server.state().getAsJsonObject("orders").getAsJsonArray("setup").get(3).getAsJsonObject()
                .getAsJsonArray("doc_sn_Info").get(0).getAsJsonObject().add("description", JsonNull.INSTANCE);
        driver.tap("rotai_222");
        driver.item("item_listview", 0);
        assertEquals("无", driver.text("tv_order_zengping"));
    }

    @Test
    public void photosFloorAndCodeFinishTheOrderAndShowItsQrCode() throws Exception {
        driver.tap("rotai_222");
        driver.item("item_listview", 0);
        // Save reports missing items one at a time, so each photo or field is filled just before
        // the next expected message.
        save("请上传拆箱前照片");
        photo("photo_first", "拍照");
        // 照片左下角打上红色的时间和姓名水印
        Bitmap first = bitmap("photo_first");
        // Counts exactly-red pixels in the bottom-left quarter (left half of the width, lower half
        // of the height); more than 100 counts as a watermark drawn there.
        int red = 0;
        for (int x = 0; x < first.getWidth() / 2; x++) {
            for (int y = first.getHeight() / 2; y < first.getHeight(); y++) {
                red += first.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue(red > 100);
        save("请上传装好后照片");
        photo("photo_second", "相册");
        save("请上传保修卡照片");
        photo("third", "拍照");
        save("请上传正面+合拍照片");
        photo("fourth", "相册");
        save("请填写楼层");
        driver.tap("floor");
        // Row index 2 of the floor popup is saved as floor "3" with is_elevator "0", as the finish
        // checks below show.
        driver.item("lv_poplist", 2);
        save("请填写产品编码");
        driver.tap("code");
        driver.tap("Imageview_input");
        driver.type("barcode_input", "SN20250605");
        driver.tap("barcode_add");
        driver.tap("Imageview_input_test");
        driver.tap("Imageview_choose");
        assertEquals("SN20250605", driver.text("code"));
        // This last save succeeds, so it is tapped directly instead of through save(), which would
        // expect a toast.
        driver.tap("install_save");

        JsonObject order = driver.server.state().getAsJsonObject("orders").getAsJsonArray("setup").get(3).getAsJsonObject();
        assertEquals(3, order.get("status").getAsInt());
        JsonObject finish = order.getAsJsonObject("finish");
        assertEquals("3", finish.get("floor").getAsString());
        assertEquals("0", finish.get("is_elevator").getAsString());
        assertEquals("SN20250605", finish.get("code").getAsString());
        assertEquals("二维码", driver.text("menu_title"));
        // The QR bitmap's ARGB pixels are fed to ZXing, and the decoded text starts with the order
        // type and number.
        Bitmap qr = bitmap("qrcode");
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(text.startsWith("安装单 AZ20250605004"));
    }
}
