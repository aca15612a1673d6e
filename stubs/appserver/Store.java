// Stand-in for the app's own server side (admin.php?s=/mobile/..., /admin/... and the message and
// FAQ server's /api/...): the state and every call the app makes on it. The state is loaded from
// seed.json on each start and kept in memory; every answer is computed from it.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Store {

    /** 上传的文件 */
    static class Upload {
        String id, type, ext;
        byte[] bytes;
    }

    // 路径里的订单种类(小写) -> seed 里的键
    private static final Map<String, String> KINDS = new LinkedHashMap<>();
    static {
        KINDS.put("setup", "setup");
        KINDS.put("worksheet", "workSheet");
        KINDS.put("returngoods", "returnGoods");
    }
    private static final String[] KIND_NAMES = {"安装", "维修", "退货"};
    private static final String[] COUNT_KEYS = {"setup_count", "repair_count", "return_count"};
    private static final String[] TIME_KEYS = {"setup_time", "repair_time", "return_time"};
    private static final String[] STAT_KEYS = {"setup", "service", "returned"};

    final JsonObject state;
    final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUpload = 5001;

    Store() {
        state = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    // ---------------------------------------------------------------- 主服务器 admin.php?s=

    synchronized JsonObject mobile(String route, Map<String, String> p, Upload file) {
        switch (route) {
            case "/mobile/user/login": return login(p);
            case "/mobile/user/sendmobileverify": return sendVerify(p);
            case "/mobile/user/verifycode": return verifyCode(p);
            case "/mobile/mechanic/register": return register(p);
            case "/mobile/mechanic/resetpassword": return resetPassword(p);
            case "/admin/index/updateappversion": return version(p);
            case "/admin/index/kuaidi100_query_do": return tracking(p);
        }
        JsonObject tech = tech(p.get("token"));
        if (tech == null) {
            return reply(2, "登录已失效，请重新登录", null);
        }
        String[] parts = route.split("/");
        if (parts.length == 4 && KINDS.containsKey(parts[2])) {
            return order(KINDS.get(parts[2]), parts[3], tech, p);
        }
        switch (route) {
            case "/mobile/user/logout":
                tokens.remove(p.get("token"));
                return ok("退出成功", null);
            case "/mobile/user/changepassword": return changePassword(tech, p);
            case "/mobile/user/getinfo": return info(tech);
            case "/mobile/user/listmessage": return notices(tech, p);
            case "/mobile/mechanic/completeinfo": return completeInfo(tech, p);
            case "/mobile/mechanic/savecardpicture": return cardPicture(tech, p);
            case "/mobile/mechanic/mymoney": return myMoney(tech);
            case "/mobile/mechanic/savebankinfo": return save(tech, p, "bank_account", "bank_number", "请填写开户名和卡号");
            case "/mobile/mechanic/getbankinfo": return read(tech, "bank_account", "bank_number", "尚未绑定银行卡");
            case "/mobile/mechanic/savealipayinfo": return save(tech, p, "alipay_name", "alipay_account", "请填写支付宝姓名和账号");
            case "/mobile/mechanic/getalipayinfo": return read(tech, "alipay_name", "alipay_account", "尚未绑定支付宝");
            case "/mobile/mechanic/postlocation":
                tech.addProperty("lng", p.get("lng"));
                tech.addProperty("lat", p.get("lat"));
                return ok("", null);
            case "/mobile/index/getlocation": return location(tech, p);
            case "/mobile/index/setpushinfo":
                tech.addProperty("cid", p.get("cid"));
                tech.addProperty("device_type", p.get("device_type"));
                return ok("", null);
            case "/mobile/index/uploadfile": return upload(file);
            case "/mobile/advert/lists": return adverts();
            case "/mobile/feedback/add": return feedBack(tech, p);
            case "/mobile/incomehistory/lists": return incomes(tech, p);
            case "/mobile/incomehistory/ischarge":
                return unsettled(tech).isEmpty() ? fail("暂无可对账的订单") : ok("", null);
            case "/mobile/incomehistory/charge": return charge(tech);
            case "/mobile/incomehistory/chargelist": return chargeList(tech, p);
            case "/mobile/incomehistory/chargestatistical": return statistics(tech);
        }
        return fail("接口不存在");
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject tech = byMobile(p.get("mobile"));
        if (tech == null) {
            return fail("该手机号未注册");
        }
        if (!str(tech, "password").equals(p.get("password"))) {
            return fail("手机号或密码错误");
        }
        String token = newToken(tech);
        JsonObject data = new JsonObject();
        for (String k : new String[]{"id", "user_type", "username", "mobile", "work_number"}) {
            data.add(k, tech.get(k));
        }
        data.addProperty("avatar_url", avatar(tech));
        JsonObject r = ok("登录成功", data);
        r.addProperty("token", token);
        return r;
    }

    private JsonObject sendVerify(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        codeTimes.put(mobile, System.currentTimeMillis());
        // Nothing is sent to the phone: the code is only printed to standard output, where a
        // tester can read it, or fetched through smsCode. checkCode then accepts it for ten
        // minutes and removes it on its first successful use.
        System.out.println("[appserver] 短信 " + mobile + ": 您的验证码是" + code + "，10分钟内有效。");
        return ok("验证码已发送", null);
    }

    private boolean checkCode(String mobile, String code) {
        Long at = codeTimes.get(mobile);
        if (code == null || !code.equals(codes.get(mobile)) || System.currentTimeMillis() - at > 600000) {
            return false;
        }
        codes.remove(mobile);
        codeTimes.remove(mobile);
        return true;
    }

    private JsonObject verifyCode(Map<String, String> p) {
        if (!checkCode(p.get("mobile"), p.get("verify"))) {
            return fail("验证码错误或已过期");
        }
        verified.add(p.get("mobile"));
        return ok("验证成功", null);
    }

    private JsonObject register(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (empty(p.get("password"))) {
            return fail("请设置密码");
        }
        if (!checkCode(mobile, p.get("verify"))) {
            return fail("验证码错误或已过期");
        }
        JsonArray techs = state.getAsJsonArray("technicians");
        int id = 1000;
        for (JsonElement e : techs) {
            id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        }
        JsonObject tech = new JsonObject();
        tech.addProperty("id", String.valueOf(id + 1));
        tech.addProperty("mobile", mobile);
        tech.addProperty("password", p.get("password"));
        tech.addProperty("username", "");
        tech.addProperty("user_type", "1");
        tech.add("work_number", JsonNull.INSTANCE);
        tech.addProperty("avatar", "");
        tech.addProperty("address", "");
        tech.addProperty("id_number", "");
        tech.add("service_area", new JsonArray());
        tech.addProperty("authentication", "0");
        techs.add(tech);
        JsonObject data = new JsonObject();
        data.addProperty("id", str(tech, "id"));
        JsonObject r = ok("注册成功", data);
        r.addProperty("token", newToken(tech));
        return r;
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String mobile = p.get("mobile");
        JsonObject tech = byMobile(mobile);
        if (tech == null) {
            return fail("该手机号未注册");
        }
        if (!verified.contains(mobile)) {
            return fail("请先验证手机号");
        }
        String error = newPassword(p);
        if (error != null) {
            return fail(error);
        }
        verified.remove(mobile);
        tech.addProperty("password", p.get("newpassword"));
        return ok("密码已重置", null);
    }

    private JsonObject changePassword(JsonObject tech, Map<String, String> p) {
        if (!str(tech, "password").equals(p.get("password"))) {
            return fail("原密码错误");
        }
        String error = newPassword(p);
        if (error != null) {
            return fail(error);
        }
        tech.addProperty("password", p.get("newpassword"));
        return ok("密码修改成功", null);
    }

    private static String newPassword(Map<String, String> p) {
        String pw = p.get("newpassword");
        if (pw == null || pw.length() < 6) {
            return "新密码至少6位";
        }
        return pw.equals(p.get("repassword")) ? null : "两次输入的密码不一致";
    }

    private JsonObject info(JsonObject tech) {
        JsonObject data = new JsonObject();
        for (String k : new String[]{"id", "username", "mobile", "address", "authentication", "work_number"}) {
            data.add(k, tech.get(k));
        }
        JsonArray areas = new JsonArray();
        for (JsonElement e : tech.getAsJsonArray("service_area")) {
            JsonObject a = new JsonObject();
            a.add("province", e.getAsJsonObject().get("province"));
            a.add("city", e.getAsJsonObject().get("city"));
            areas.add(a);
        }
        data.add("service_area", areas);
        data.addProperty("avatar_url", avatar(tech));
        return ok("", data);
    }

    private JsonObject completeInfo(JsonObject tech, Map<String, String> p) {
        if (empty(p.get("username")) || empty(p.get("address")) || empty(p.get("id_number"))) {
            return fail("请填写姓名、地址和身份证号");
        }
        JsonArray areas = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(p.get("service_area")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject(), a = new JsonObject();
                for (String k : new String[]{"province", "city", "district"}) {
                    if (in.has(k)) {
                        a.add(k, in.get(k));
                    }
                }
                areas.add(a);
            }
        } catch (RuntimeException e) {
            return fail("服务区域格式错误");
        }
        if (areas.size() == 0) {
            return fail("请选择服务区域");
        }
        tech.addProperty("username", p.get("username"));
        tech.addProperty("address", p.get("address"));
        tech.addProperty("id_number", p.get("id_number"));
        tech.add("service_area", areas);
        return ok("资料已保存", null);
    }

    private JsonObject cardPicture(JsonObject tech, Map<String, String> p) {
        if (!uploads.containsKey(p.get("front_picture")) || !uploads.containsKey(p.get("back_picture"))) {
            return fail("请上传身份证正反面照片");
        }
        tech.addProperty("front_picture", p.get("front_picture"));
        tech.addProperty("back_picture", p.get("back_picture"));
        return ok("提交成功，等待审核", null);
    }

    private JsonObject save(JsonObject tech, Map<String, String> p, String k1, String k2, String error) {
        if (empty(p.get(k1)) || empty(p.get(k2))) {
            return fail(error);
        }
        tech.addProperty(k1, p.get(k1));
        tech.addProperty(k2, p.get(k2));
        return ok("保存成功", null);
    }

    private JsonObject read(JsonObject tech, String k1, String k2, String error) {
        if (empty(str(tech, k2))) {
            return fail(error);
        }
        JsonObject data = new JsonObject();
        data.add(k1, tech.get(k1));
        data.add(k2, tech.get(k2));
        return ok("", data);
    }

    private JsonObject myMoney(JsonObject tech) {
        BigDecimal money = BigDecimal.ZERO;
        for (JsonObject o : finished(tech, null)) {
            if (o.has("charged") && o.get("charged").getAsBoolean()) {
                money = money.add(total(o));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("money", money.setScale(2).toPlainString());
        data.addProperty("bank_number", orEmpty(str(tech, "bank_number")));
        data.addProperty("alipay_account", orEmpty(str(tech, "alipay_account")));
        return ok("", data);
    }

    private JsonObject location(JsonObject tech, Map<String, String> p) {
        double lng, lat;
        try {
            lng = Double.parseDouble(p.get("lng"));
            lat = Double.parseDouble(p.get("lat"));
        } catch (RuntimeException e) {
            return fail("坐标格式错误");
        }
        tech.addProperty("lng", p.get("lng"));
        tech.addProperty("lat", p.get("lat"));
        String province = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : state.getAsJsonArray("provinces")) {
            JsonObject pr = e.getAsJsonObject();
            // The province is simply the seed province whose centre is nearest by squared degree
            // distance, with no map projection. For example, (121.5, 31.2) against centres
            // (121.47, 31.23) and (120.15, 30.28) gives 0.0018 and about 2.67, so the first is
            // chosen.
            double dx = pr.get("lng").getAsDouble() - lng, dy = pr.get("lat").getAsDouble() - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                province = str(pr, "name");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("province", province);
        return ok("", data);
    }

    private JsonObject upload(Upload file) {
        if (file == null || file.bytes.length == 0) {
            return fail("请选择要上传的文件");
        }
        file.id = String.valueOf(nextUpload++);
        uploads.put(file.id, file);
        JsonObject data = new JsonObject();
        data.addProperty("id", file.id);
        // Uploaded bytes are kept only in memory and are served back by this process under the
        // returned URL. Ids count up from 5001 and start there again with each new Store.
        data.addProperty("url", AppServer.BASE + "/uploads/" + file.id + "." + file.ext);
        return ok("上传成功", data);
    }

    private JsonObject adverts() {
        JsonArray data = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("adverts")) {
            JsonObject a = e.getAsJsonObject(), row = new JsonObject();
            row.add("id", a.get("id"));
            row.add("title", a.get("title"));
            row.addProperty("picture_url", AppServer.BASE + "/pictures/" + str(a, "picture"));
            data.add(row);
        }
        return ok("", data);
    }

    private JsonObject feedBack(JsonObject tech, Map<String, String> p) {
        if (empty(p.get("content"))) {
            return fail("请填写反馈内容");
        }
        if (!state.has("feedbacks")) {
            state.add("feedbacks", new JsonArray());
        }
        JsonObject f = new JsonObject();
        f.add("mechanic_id", tech.get("id"));
        f.addProperty("type", p.get("type"));
        f.addProperty("content", p.get("content"));
        f.addProperty("contact", p.get("contact"));
        f.addProperty("create_time", now());
        state.getAsJsonArray("feedbacks").add(f);
        return ok("感谢您的反馈，我们会尽快处理", null);
    }

    private JsonObject notices(JsonObject tech, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "mechanic_id").equals(str(tech, "id"))) {
                JsonObject row = new JsonObject();
                row.add("content", n.get("content"));
                row.add("create_time", n.get("create_time"));
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        sort(rows, "create_time", "desc");
        return ok("", page(rows, p, "rows"));
    }

    private void notice(JsonObject tech, String content) {
        JsonObject n = new JsonObject();
        n.add("mechanic_id", tech.get("id"));
        n.addProperty("create_time", now().substring(0, 16));
        n.addProperty("content", content);
        state.getAsJsonArray("notices").add(n);
    }

    // ---------------------------------------------------------------- 订单

    private JsonObject order(String kind, String action, JsonObject tech, Map<String, String> p) {
        if (action.equals("lists")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : orders(kind)) {
                String type = p.get("type");
                int status = o.get("status").getAsInt();
                if (mine(o, tech) && (type == null ? status > 0 : String.valueOf(status).equals(type))
                        && inDates(str(o, "create_time"), p)) {
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"id", "sign", "model", "name", "mobile", "address", "status",
                            "create_time", kind.equals("setup") ? "is_comment_format" : "is_comment"}) {
                        row.add(k, o.get(k));
                    }
                    rows.add(row);
                }
            }
            sort(rows, "create_time", p.get("order"));
            return ok("", page(rows, p, "rows"));
        }
        if (action.equals("qrcode")) {
            JsonObject o = any(p.get("id"));
            if (o == null || !mine(o, tech)) {
                return fail("订单不存在");
            }
            return reply(1, "", new com.google.gson.JsonPrimitive(AppServer.BASE + "/qrcode/follow/" + str(o, "id") + ".png"));
        }
        if (action.equals("getmechanicabstract") && kind.equals("workSheet")) {
            JsonElement faults = state.getAsJsonObject("faults").get(p.get("type"));
            return faults == null ? fail("没有该类型的故障说明") : ok("", faults);
        }
        String id = p.containsKey("order_id") ? p.get("order_id") : p.get("id");
        JsonObject o = find(kind, id);
        if (o == null || !mine(o, tech)) {
            return fail("订单不存在");
        }
        int status = o.get("status").getAsInt();
        String name = kindName(kind) + "单 " + str(o, "sign");
        switch (action) {
            case "view":
                JsonObject data = o.deepCopy();
                for (String k : new String[]{"situation_picture", "situation_video"}) {
                    if (!empty(str(o, k))) {
                        data.addProperty(k, AppServer.BASE + "/pictures/" + str(o, k));
                    }
                }
                return ok("", data);
            case "acceptorder":
                if (status != 1) {
                    return fail(stateText(status));
                }
                o.addProperty("status", 2);
                o.addProperty("accept_time", now());
                notice(tech, "您已接单：" + name + "，请按约定时间上门。");
                return ok("接单成功", null);
            case "refuseorder":
                if (status != 1 && status != 2) {
                    return fail(stateText(status));
                }
                if (empty(p.get("remark"))) {
                    return fail("请填写拒单原因");
                }
                o.add("mechanic_id", JsonNull.INSTANCE);
                o.addProperty("status", 1);
                o.addProperty("refuse_reason", p.get("remark"));
                o.addProperty("refuse_time", now());
                notice(tech, "您已拒单：" + name + "，原因：" + p.get("remark"));
                return ok("拒单成功", null);
            case "remark":
                if (status != 1 && status != 2) {
                    return fail(stateText(status));
                }
                if (empty(p.get("remark"))) {
                    return fail("请填写延期原因");
                }
                o.addProperty("delay_remark", p.get("remark"));
                return ok("操作成功", null);
            case "delorder":
                if (status != 1 && status != 2) {
                    return fail(stateText(status));
                }
                if (!"1".equals(p.get("del_reason")) && !"2".equals(p.get("del_reason"))) {
                    return fail("取消原因错误");
                }
                o.addProperty("status", 0);
                o.addProperty("del_reason", p.get("del_reason"));
                o.addProperty("del_explain", p.get("del_explain"));
                o.addProperty("del_time", now());
                notice(tech, name + "已取消（" + ("1".equals(p.get("del_reason")) ? "客户取消" : "电话拒绝") + "）。");
                return ok("操作成功", null);
            case "finishorder":
                return finish(kind, o, tech, p, name);
            case "paybycash":
                if (!kind.equals("workSheet")) {
                    break;
                }
                if (status != 3 || !o.has("pay_method") || o.get("pay_method").getAsInt() != 3) {
                    return fail("该订单不是现金收款订单");
                }
                if (o.get("paid").getAsBoolean()) {
                    return fail("该订单已核对");
                }
                if (!uploads.containsKey(p.get("proof_picture"))) {
                    return fail("请上传收款凭证");
                }
                o.addProperty("paid", true);
                o.addProperty("proof_picture", p.get("proof_picture"));
                o.addProperty("pay_time", now());
                return ok("提交成功", null);
        }
        return fail("接口不存在");
    }

    private JsonObject finish(String kind, JsonObject o, JsonObject tech, Map<String, String> p, String name) {
        int status = o.get("status").getAsInt();
        if (status != 2) {
            return fail(status == 1 ? "请先接单" : stateText(status));
        }
        String[] pictures = kind.equals("setup") ? new String[]{"before_picture", "machine_picture", "code_picture"}
                : kind.equals("workSheet") ? new String[]{"before_picture", "after_picture", "machine_picture", "code_picture"}
                : new String[]{"machine_picture", "after_picture", "gift_picture"};
        for (String k : pictures) {
            if (!uploads.containsKey(p.get(k))) {
                return fail("请上传全部照片");
            }
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().endsWith("_picture") && !empty(e.getValue()) && !uploads.containsKey(e.getValue())) {
                return fail("照片不存在，请重新上传");
            }
        }
        if (empty(p.get(kind.equals("setup") ? "code" : "mechanic_code"))) {
            return fail("请填写产品编码");
        }
        int payMethod = 0;
        if (kind.equals("workSheet")) {
            try {
                payMethod = Integer.parseInt(p.get("pay_method"));
            } catch (RuntimeException e) {
                payMethod = -1;
            }
            if (payMethod < 0 || payMethod > 3) {
                return fail("请选择支付方式");
            }
            if (empty(p.get("mechanic_situation"))) {
                return fail("请填写故障情况");
            }
        }
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("token") && !e.getKey().equals("id")) {
                record.addProperty(e.getKey(), e.getValue());
            }
        }
        o.add("finish", record);
        o.addProperty("status", 3);
        o.addProperty("finish_time", now().substring(0, 16));
        o.addProperty("charged", false);
        notice(tech, name + "已完工，金额 " + total(o).toPlainString() + " 元已计入对账。");
        if (!kind.equals("workSheet")) {
            return ok("提交成功", null);
        }
        o.addProperty("mechanic_situation", p.get("mechanic_situation"));
        o.addProperty("mechanic_explain", orEmpty(p.get("mechanic_explain")));
        o.addProperty("pay_method", payMethod);
        o.addProperty("paid", payMethod == 0);
        JsonObject data = new JsonObject();
        data.addProperty("qrcode", payMethod == 1 || payMethod == 2
                ? AppServer.BASE + "/qrcode/pay/" + str(o, "id") + ".png" : "");
        data.addProperty("total_amount", total(o).toPlainString());
        data.addProperty("pay_company_name", str(o, "department"));
        return ok("提交成功", data);
    }

    /** 二维码的文字: 关注码为订单信息, 付款码为付款信息; 订单不存在时为 null */
    synchronized String qrText(String what, String id) {
        JsonObject o = any(id);
        if (o == null) {
            return null;
        }
        if (what.equals("follow")) {
            return kindName(kindOf(o)) + "单 " + str(o, "sign") + "\n产品: " + str(o, "model")
                    + "\n客户: " + str(o, "name") + "\n地址: " + str(o, "address");
        }
        if (!o.has("pay_method") || o.get("pay_method").getAsInt() < 1 || o.get("pay_method").getAsInt() > 2) {
            return null;
        }
        return (o.get("pay_method").getAsInt() == 1 ? "支付宝" : "微信") + "付款\n订单: " + str(o, "sign")
                + "\n收款方: " + str(o, "department") + "\n金额: " + total(o).toPlainString() + "元";
    }

    // ---------------------------------------------------------------- 收入与对账

    private JsonObject incomes(JsonObject tech, Map<String, String> p) {
        String kind = kindByType(p.get("type"));
        if (kind == null) {
            return fail("类型错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : finished(tech, kind)) {
            if (inDates(str(o, "finish_time"), p)) {
                JsonObject row = new JsonObject();
                row.add("id", o.get("id"));
                row.addProperty("income", "+" + total(o).toPlainString());
                row.addProperty("title", kindName(kind) + "收入 · " + str(o, "model"));
                row.add("create_time", o.get("finish_time"));
                row.add("mobile", o.get("mobile"));
                rows.add(row);
            }
        }
        sort(rows, "create_time", p.get("order"));
        return ok("", page(rows, p, "rows"));
    }

    private JsonObject chargeList(JsonObject tech, Map<String, String> p) {
        String kind = kindByType(p.get("type"));
        if (kind == null) {
            return fail("类型错误");
        }
        int k = index(kind);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : finished(tech, kind)) {
            if (inDates(str(o, TIME_KEYS[k]), p)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "sign", "model", "price_reason", "special_price", "address",
                        "price", "finish_time", "charged", TIME_KEYS[k]}) {
                    row.add(key, o.get(key));
                }
                row.addProperty(COUNT_KEYS[k], count(o));
                row.addProperty("total_price", total(o).toPlainString());
                rows.add(row);
            }
        }
        sort(rows, "finish_time", p.get("order"));
        return ok("", page(rows, p, "rows"));
    }

    private JsonObject statistics(JsonObject tech) {
        JsonObject data = new JsonObject();
        int number = 0, produce = 0;
        BigDecimal amount = BigDecimal.ZERO.setScale(2);
        for (String kind : KINDS.values()) {
            int n = 0, units = 0;
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            for (JsonObject o : finished(tech, kind)) {
                n++;
                units += count(o);
                sum = sum.add(total(o));
            }
            JsonObject part = new JsonObject();
            part.addProperty("number", n);
            part.addProperty(COUNT_KEYS[index(kind)], units);
            part.addProperty("countAmount", sum.toPlainString());
            data.add(STAT_KEYS[index(kind)], part);
            number += n;
            produce += units;
            amount = amount.add(sum);
        }
        data.addProperty("countNumber", number);
        data.addProperty("countProduce", produce);
        data.addProperty("totalAmount", amount.toPlainString());
        return ok("", data);
    }

    private JsonObject charge(JsonObject tech) {
        List<JsonObject> open = unsettled(tech);
        if (open.isEmpty()) {
            return fail("暂无可对账的订单");
        }
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JsonObject o : open) {
            o.addProperty("charged", true);
            o.addProperty("charge_time", now());
            sum = sum.add(total(o));
        }
        notice(tech, "对账已结算：" + open.size() + "单，共 " + sum.toPlainString() + " 元，已计入余额。");
        return ok("对账成功，" + open.size() + "单共" + sum.toPlainString() + "元已计入余额", null);
    }

    private List<JsonObject> unsettled(JsonObject tech) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject o : finished(tech, null)) {
            if (!o.get("charged").getAsBoolean()) {
                open.add(o);
            }
        }
        return open;
    }

    /** 技师已完工的订单; kind 为 null 时三种都算 */
    private List<JsonObject> finished(JsonObject tech, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (String k : KINDS.values()) {
            if (kind == null || kind.equals(k)) {
                for (JsonObject o : orders(k)) {
                    if (mine(o, tech) && o.get("status").getAsInt() == 3) {
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- 版本与物流

    private JsonObject version(Map<String, String> p) {
        JsonObject newest = null;
        for (JsonElement e : state.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "type").equals(p.get("type")) && str(v, "system").equals(p.get("system"))
                    && (newest == null || compareVersions(str(v, "version"), str(newest, "version")) > 0)) {
                newest = v;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", newest == null ? "null" : str(newest, "version"));
        data.addProperty("url", newest == null ? "null" : str(newest, "url"));
        data.addProperty("inform", newest == null ? "" : str(newest, "inform"));
        return ok("", data);
    }

    /** 版本号对应的安装包; 没有时为 null */
    synchronized JsonObject versionByUrl(String url) {
        for (JsonElement e : state.getAsJsonArray("versions")) {
            if (str(e.getAsJsonObject(), "url").equals(url)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JsonObject tracking(Map<String, String> p) {
        // Answers come only from the seed's tracking list, matched on the number and, when one is
        // given, the company; no carrier service is queried. Each step's time is copied into both
        // time and ftime.
        for (JsonElement e : state.getAsJsonArray("tracking")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "num").equals(p.get("num")) && (empty(p.get("name")) || str(t, "company").equals(p.get("name")))) {
                JsonArray data = new JsonArray();
                for (JsonElement step : t.getAsJsonArray("data")) {
                    JsonObject row = new JsonObject();
                    row.add("time", step.getAsJsonObject().get("time"));
                    row.add("ftime", step.getAsJsonObject().get("time"));
                    row.add("context", step.getAsJsonObject().get("context"));
                    data.add(row);
                }
                return reply(200, "ok", data);
            }
        }
        return fail("查询无结果，请核对单号和快递公司");
    }

    // ---------------------------------------------------------------- 消息与常见问题服务器 /api/

    synchronized JsonObject messageServer(String route, Map<String, String> p) {
        if (!route.equals("/api/index")) {
            JsonObject app = state.getAsJsonObject("message_app");
            if (!str(app, "appid").equals(p.get("appid"))) {
                return fail("appid错误");
            }
            Map<String, String> signed = new TreeMap<>(p);
            signed.remove("signs");
            signed.put("key", str(app, "appkey"));
            // The signature must equal sign over the request parameters without signs, plus the
            // app key under key: an MD5 hex of the sorted key=value pairs joined by &. /api/index
            // skips the appid and signature checks and needs only a token.
            if (!sign(signed).equals(p.get("signs"))) {
                return fail("签名错误");
            }
        }
        if (route.equals("/api/faq/cate")) {
            JsonArray data = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("faq_categories")) {
                JsonObject c = e.getAsJsonObject(), row = new JsonObject();
                row.add("id", c.get("id"));
                row.add("name", c.get("name"));
                row.addProperty("img", AppServer.BASE + "/pictures/" + str(c, "picture"));
                data.add(row);
            }
            return ok("", data);
        }
        if (route.equals("/api/faq")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : state.getAsJsonArray("faqs")) {
                if (str(e.getAsJsonObject(), "cate_id").equals(p.get("cate_id"))) {
                    rows.add(e.getAsJsonObject().deepCopy());
                }
            }
            return ok("", paged(rows, p));
        }
        if (route.equals("/api/faq/info")) {
            for (JsonElement e : state.getAsJsonArray("faqs")) {
                if (str(e.getAsJsonObject(), "list_id").equals(p.get("id"))) {
                    return ok("", e.getAsJsonObject().deepCopy());
                }
            }
            return fail("问题不存在");
        }
        JsonObject tech = tech(p.get("token"));
        if (tech == null) {
            return reply(2, "登录已失效，请重新登录", null);
        }
        String me = str(tech, "id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("to").isJsonNull() || str(m, "to").equals(me)) {
                mine.add(m);
            }
        }
        switch (route) {
            case "/api/index": {
                int unread = 0;
                for (JsonObject m : mine) {
                    unread += read(m, me) ? 0 : 1;
                }
                JsonObject data = new JsonObject();
                data.addProperty("msg_number", unread);
                return ok("", data);
            }
            case "/api/message": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : mine) {
                    if (!"1".equals(p.get("status")) || !read(m, me)) {
                        rows.add(messageRow(m, me));
                    }
                }
                sort(rows, "send_time", "desc");
                return ok("", paged(rows, p));
            }
            case "/api/message/info":
                for (JsonObject m : mine) {
                    if (str(m, "id").equals(p.get("id"))) {
                        if (!read(m, me)) {
                            m.getAsJsonArray("read_by").add(me);
                        }
                        return ok("", messageRow(m, me));
                    }
                }
                return fail("消息不存在");
        }
        return fail("接口不存在");
    }

    private static boolean read(JsonObject m, String me) {
        for (JsonElement e : m.getAsJsonArray("read_by")) {
            if (e.getAsString().equals(me)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject messageRow(JsonObject m, String me) {
        JsonObject row = new JsonObject();
        row.addProperty("id", m.get("id").getAsInt());
        row.addProperty("status", read(m, me) ? 1 : 0);
        for (String k : new String[]{"title", "send_user", "send_time", "content"}) {
            row.add(k, m.get(k));
        }
        return row;
    }

    /** 消息服务器的列表: {total, data} */
    private static JsonObject paged(List<JsonObject> rows, Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.add("data", page(rows, p, "size"));
        return data;
    }

    static String sign(Map<String, String> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- 工具

    private String newToken(JsonObject tech) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        // Tokens live only in this map, so every login ends when the process restarts. One
        // technician may hold several tokens at once, and logout removes only the one it is sent.
        tokens.put(token.toString(), str(tech, "id"));
        return token.toString();
    }

    private JsonObject tech(String token) {
        String id = token == null ? null : tokens.get(token);
        for (JsonElement e : state.getAsJsonArray("technicians")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject byMobile(String mobile) {
        for (JsonElement e : state.getAsJsonArray("technicians")) {
            if (str(e.getAsJsonObject(), "mobile").equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String avatar(JsonObject tech) {
        return empty(str(tech, "avatar")) ? "" : AppServer.BASE + "/pictures/" + str(tech, "avatar");
    }

    private List<JsonObject> orders(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonObject("orders").getAsJsonArray(kind)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String kind, String id) {
        for (JsonObject o : orders(kind)) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject any(String id) {
        for (String kind : KINDS.values()) {
            JsonObject o = find(kind, id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    private String kindOf(JsonObject o) {
        for (String kind : KINDS.values()) {
            if (orders(kind).contains(o)) {
                return kind;
            }
        }
        return null;
    }

    private static int index(String kind) {
        return new ArrayList<>(KINDS.values()).indexOf(kind);
    }

    private static String kindName(String kind) {
        return KIND_NAMES[index(kind)];
    }

    private static String kindByType(String type) {
        List<String> kinds = new ArrayList<>(KINDS.values());
        return "1".equals(type) || "2".equals(type) || "3".equals(type) ? kinds.get(Integer.parseInt(type) - 1) : null;
    }

    private static boolean mine(JsonObject o, JsonObject tech) {
        return str(tech, "id").equals(str(o, "mechanic_id"));
    }

    private static String stateText(int status) {
        return status == 0 ? "订单已取消" : status == 2 ? "订单已经接单" : status == 3 ? "订单已经完成" : "订单状态不允许此操作";
    }

    private static BigDecimal total(JsonObject o) {
        return new BigDecimal(str(o, "price")).add(new BigDecimal(str(o, "special_price"))).setScale(2);
    }

    private static int count(JsonObject o) {
        for (String k : COUNT_KEYS) {
            if (o.has(k)) {
                return Integer.parseInt(str(o, k));
            }
        }
        return 1;
    }

    /** start_time / end_time ("yyyy-MM-dd"，月、日可不补零，如 "2025-6-6") 含两端 */
    private static boolean inDates(String time, Map<String, String> p) {
        String day = time == null ? "" : time.substring(0, Math.min(10, time.length()));
        return (empty(p.get("start_time")) || day.compareTo(day(p.get("start_time"))) >= 0)
                && (empty(p.get("end_time")) || day.compareTo(day(p.get("end_time"))) <= 0);
    }

    private static String day(String date) {
        String[] f = date.trim().split("-");
        return String.format("%s-%02d-%02d", f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }

    private static void sort(List<JsonObject> rows, String key, String order) {
        Comparator<JsonObject> byKey = Comparator.comparing(o -> orEmpty(str(o, key)));
        rows.sort("asc".equalsIgnoreCase(order) ? byKey : byKey.reversed());
    }

    private static JsonArray page(List<JsonObject> rows, Map<String, String> p, String sizeKey) {
        int page = number(p.get("page"), 1), size = number(p.get(sizeKey), 10);
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static int number(String v, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(v));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    private static String now() {
        return LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static JsonObject reply(int status, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return reply(1, msg, data);
    }

    private static JsonObject fail(String msg) {
        return reply(0, msg, null);
    }
}
