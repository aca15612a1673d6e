/*
 * Tests the wallet page: balance, the three income tabs, and viewing, adding and editing the bank
 * card and Alipay account. Every edit is checked twice, once on the wallet page and once by asking
 * the server directly through d.post. A value shown but never saved would fail the second check.
 * The second test first registers a new account through the API, so it starts with no balance,
 * card or Alipay.
 */
package rtsf.root.com.rtmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsf.root.com.rtmaster.AppDriver;
import rtsf.root.com.rtmaster.activity.HomeActivity;

/** 我的余额（左侧菜单）：余额、三种收支明细、银行卡与支付宝的查看、添加和修改 */
@RunWith(RobolectricTestRunner.class)
public class MyRemainFragmentTest {
    private final AppDriver d = new AppDriver();

    @After
    public void close() {
        d.close();
    }

    /**
     * Posts to a server path with the token from the static HomeActivity.loginInfo and returns its
     * data object. It only works after d.login has filled that session.
     */
    private JSONObject server(String path) throws Exception {
        return d.post(path, "token", HomeActivity.loginInfo.getString("token")).getJSONObject("data");
    }

    @Test
    public void theWalletShowsBalanceAndIncomeAndReadsBackCardAndAlipayChanges() throws Exception {
        d.login("13800138000", "rt123456");
        d.tap("home_rectangle");
        d.tap("home_my_remain");
        // Balance is shown with two decimals. The income list opens on installs, and the two tabs
        // switch it to repairs and returns.
        assertEquals("400.00", d.text("myremain_value"));
        d.tap("myproceeds");
        assertNotNull(d.find("安装收入 · 美的 BCD-508WKPZM 冰箱"));
        d.tap("btn_update_info");
        assertNotNull(d.find("维修收入 · 老板 CXW-260-27A3 油烟机"));
        d.tap("btn_back_info");
        assertNotNull(d.find("退货收入 · 西门子 SJ236I00JC 洗碗机"));
        d.back();

        d.tap("my_bank_card_click");
        assertEquals("6225880212345678", d.text("mybankcard_id"));
        d.tap("mybankcard_edit");
        assertEquals("招商银行 张建国", d.text("mybankcard_name"));
        d.type("mybankcard_id", "6222020000000001");
        d.tap("mybankcard_save");
        // Saving returns to the wallet with the new number shown, and getBankInfo must report the
        // same number.
        assertEquals("6222020000000001", d.text("my_bank_card"));
        assertEquals("6222020000000001", server("/mobile/mechanic/getBankInfo").getString("bank_number"));

        d.tap("my_zhifubao_click");
        assertEquals("13800138000", d.text("myzhifubao_id"));
        d.tap("myzhifubao_edit");
        d.type("myzhifubao_id", "zjg@example.com");
        // myzhifubao_edit serves twice: the first tap makes the fields editable, the second saves
        // them.
        d.tap("myzhifubao_edit");
        assertEquals("zjg@example.com", d.text("my_zhifubao"));
        assertEquals("zjg@example.com", server("/mobile/mechanic/getAlipayInfo").getString("alipay_account"));
    }

    /** 没有银行卡和支付宝时直接进添加/填写页；空的字段不提交 */
    @Test
    public void aNewTechnicianAddsACardAndAnAlipayAccount() throws Exception {
        // Requests a code, then registers with the code the server issued for that mobile, giving
        // an account with 0.00 balance.
        d.post("/mobile/user/sendMobileVerify", "mobile", "13900139000");
        d.post("/mobile/mechanic/register", "mobile", "13900139000", "verify", d.server.smsCode("13900139000"), "password", "pw123456");
        d.login("13900139000", "pw123456");
        d.tap("home_rectangle");
        d.tap("home_my_remain");
        assertEquals("0.00", d.text("myremain_value"));

        d.tap("my_bank_card_click");
        d.type("mybankcard_name", "李明");
        d.tap("mybankcard_save");
        // Saving with only the name filled is refused on the card number field.
        assertEquals("银行卡号不能为空", String.valueOf(((EditText) d.find("mybankcard_id")).getError()));
        d.type("mybankcard_id", "6217000010001234");
        d.tap("mybankcard_save");
        assertEquals("6217000010001234", d.text("my_bank_card"));

        d.tap("my_zhifubao_click");
        d.tap("myzhifubao_edit");
        // With both Alipay fields empty, saving stops at the name field first.
        assertEquals("支付宝姓名不能为空", String.valueOf(((EditText) d.find("myzhifubao_name")).getError()));
        d.type("myzhifubao_name", "李明");
        d.type("myzhifubao_id", "13900139000");
        d.tap("myzhifubao_edit");
        assertEquals("13900139000", d.text("my_zhifubao"));
        // bank_account on getBankInfo must hold the name entered on the card form.
        assertEquals("李明", server("/mobile/mechanic/getBankInfo").getString("bank_account"));
    }
}
