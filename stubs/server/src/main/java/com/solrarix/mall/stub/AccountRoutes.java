// Stands in for the app's backend (account, wallet, address, message routes), which can't be had here.
package com.solrarix.mall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.solrarix.mall.stub.BackendServer.*;

class AccountRoutes {
    private final BackendServer s;
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Random random = new Random();

    AccountRoutes(BackendServer s) {
        this.s = s;
        Map<String, Route> r = s.routes;
        r.put("app/cellarmembercaptcha/sendCaptcha", q -> {
            String phone = q.need("memberMobile"), code = String.format("%06d", random.nextInt(1000000));
            captchas.put(q.need("uuid") + "|" + phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
            System.out.println("SMS code for " + phone + ": " + code);
            return null;
        });
        r.put("app/cellarmembercaptcha/checkCode", q -> { checkCode(q); return null; });
        r.put("app/register", q -> {
            checkCode(q);
            String phone = q.need("memberMobile");
            if (byPhone(phone) != null) throw new Fail("该手机号已注册");
            JsonObject m = s.insert("members", "memberId", obj("mobilePhone", phone, "password", q.need("password"),
                    "payPassword", "", "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "headPortrait", "",
                    "gender", 1, "birthday", "", "individualitySignature", "", "photoAlbum", "", "balance", 0, "cardBalance", 0,
                    "integral", 0, "level", 1, "isClub", 0, "latitude", 0, "longitude", 0, "state", 1));
            return memberOut(m, true);
        });
        r.put("app/login", q -> {
            JsonObject m = byPhone(q.need("mobilePhone"));
            if (m == null || !q.need("password").equals(s(m, "password"))) throw new Fail("手机号或密码错误");
            return obj("token", s.login(m));
        });
        r.put("app/forgotPassword", q -> {
            checkCode(q);
            JsonObject m = byPhone(q.need("memberMobile"));
            if (m == null) throw new Fail("该手机号未注册");
            m.addProperty("password", q.need("password"));
            return null;
        });
        r.put("app/cellarmemberdb/info", q -> memberOut(q.me(), true));
        r.put("app/cellarmemberdb/update", q -> {
            JsonObject m = q.me();
            for (String k : new String[]{"headPortrait", "nickname", "gender", "birthday", "individualitySignature",
                    "photoAlbum", "province", "city", "selfIntroduction"})
                if (k.equals("gender") && q.p(k) != null) m.addProperty(k, q.i(k, 1));
                // a field sent empty stays as it was (the album screen's first profile sends province, city empty);
                // only the album and the birthday take empty, the album when its last photo is deleted
                else if (q.params.containsKey(k) && !k.equals("gender") && (!q.all(k).get(0).isEmpty() || k.equals("photoAlbum") || k.equals("birthday")))
                    m.addProperty(k, q.all(k).get(0));
            return null;
        });
        r.put("app/cellarmemberdb/toBind", q -> {
            JsonObject m = q.me();
            checkCode(q);
            if (byPhone(q.need("memberMobile")) != null) throw new Fail("该手机号已被使用");
            m.addProperty("mobilePhone", q.need("memberMobile"));
            return null;
        });
        r.put("app/cellarmemberdb/resetPassword", q -> { q.me().addProperty("password", q.need("password")); return null; });
        r.put("app/cellarmemberdb/resetPayPassword", q -> {
            JsonObject m = q.me();
            if (!q.need("payPassword").matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
            m.addProperty("payPassword", q.need("payPassword"));
            return null;
        });
        r.put("app/cellarmemberdb/infoByMemberId", q -> memberOut(s.get("members", "memberId", q.l("memberId", 0), "用户"), false));
        r.put("app/cellarmemberdb/updatePosition", q -> {
            JsonObject m = q.me();
            m.addProperty("latitude", q.d("latitude", 0));
            m.addProperty("longitude", q.d("longitude", 0));
            m.addProperty("positionTime", now());
            return null;
        });
        r.put("app/file/upload", q -> {
            if (q.file == null) throw new Fail("没有文件");
            String path = "files/" + UUID.randomUUID().toString().replace("-", "") + "/" + q.fileName.replaceAll("[^\\w.-]", "_");
            s.files.put(path, new Object[]{q.fileType, q.file});
            return s.url() + path;
        });
        r.put("app/cellarfeedbackdb/save", q -> {
            s.insert("feedbacks", "feedbackId", obj("memberId", l(q.me(), "memberId"), "feedbackContent", q.need("feedbackContent")));
            return null;
        });
        r.put("app/cellarconfigdb/info", q -> obj("configId", l(config(), "configId"), "freight", d(config(), "freight")));
        r.put("app/cellarconfigdb/platformContactInfo", q -> config().get("contact"));

        // wallet, stored-value card, coins, club
        bills("app/cellarmemberbalancechangerecorddb/list", "balanceBills", "memberBalanceChangeRecordId");
        bills("app/cellarmembercardbalancechangerecorddb/list", "cardBills", "memberCardBalanceChangeRecordId");
        bills("app/cellarmemberintegralchangerecorddb/list", "coinBills", "memberIntegralChangeRecordId");
        r.put("app/cellarmemberdb/rechargeBalance", q -> {
            double amount = q.d("balance", 0);
            if (amount <= 0) throw new Fail("请输入充值金额");
            return s.pay(q.me(), online(q), null, amount, "balance", "余额充值");
        });
        r.put("app/cellarmembercarddb/list", q -> page(q, s.rows("cards", c -> true)));
        r.put("app/cellarmemberdb/rechargeCardBalance", q -> {
            JsonObject card = s.get("cards", "memberCardId", q.l("memberCardId", 0), "储值卡");
            return s.pay(q.me(), online(q), null, d(card, "cardBalance"), "card", "储值卡充值");
        });
        r.put("app/cellarcardnumber/cardRecharge", q -> {
            JsonObject me = q.me();
            String md5 = q.need("md5CardNumber").toUpperCase();
            List<JsonObject> card = s.rows("cardNumbers", c -> md5(s(c, "cardNumber")).equals(md5));
            if (card.isEmpty()) throw new Fail("卡密无效");
            if (l(card.get(0), "usedBy") != 0) throw new Fail("该卡已使用");
            card.get(0).addProperty("usedBy", l(me, "memberId"));
            card.get(0).addProperty("usedTime", now());
            s.bill(me, "cardBalance", d(card.get(0), "value"), 1, "卡密充值");
            return null;
        });
        r.put("app/cellarmemberdb/getClubPrice", q -> String.valueOf(d(config(), "clubPrice")));
        r.put("app/cellarmemberdb/rechargeClub", q -> s.pay(q.me(), online(q), null, d(config(), "clubPrice"), "club", "会员开通"));

        // addresses
        r.put("app/cellarmemberaddressdb/list", q -> page(q, addresses(q.me()).stream()
                .sorted((a, b) -> i(b, "isDefault") - i(a, "isDefault")).collect(Collectors.toList())));
        r.put("app/cellarmemberaddressdb/isDefault", q -> addresses(q.me()).stream().filter(a -> i(a, "isDefault") == 1).findFirst().orElse(null));
        r.put("app/cellarmemberaddressdb/save", q -> {
            JsonObject me = q.me();
            checkAddress(q, true);
            JsonObject a = s.insert("addresses", "addressId", obj("memberId", l(me, "memberId")));
            editAddress(q, me, a, addresses(me).size() == 1);
            return null;
        });
        r.put("app/cellarmemberaddressdb/update", q -> {
            JsonObject me = q.me();
            JsonObject a = s.get("addresses", "addressId", q.l("addressId", 0), "地址");
            if (l(a, "memberId") != l(me, "memberId")) throw new Fail("地址不存在");
            checkAddress(q, false);
            editAddress(q, me, a, false);
            return null;
        });
        r.put("app/cellarmemberaddressdb/delete", q -> {
            long me = l(q.me(), "memberId");
            List<Long> ids = ids(q.need("addressIds"));
            s.remove("addresses", a -> l(a, "memberId") == me && ids.contains(l(a, "addressId")));
            return null;
        });

        // messages
        r.put("app/cellarmembermessagedb/messageTypeList", q -> {
            long me = l(q.me(), "memberId");
            JsonArray out = new JsonArray();
            for (JsonObject type : s.rows("messageTypes", t -> true)) {
                List<JsonObject> msgs = newestFirst(s.rows("messages", m -> l(m, "memberId") == me && i(m, "messageType") == i(type, "key")), "memberMessageId");
                out.add(obj("key", i(type, "key"), "value", s(type, "value"), "allCount", msgs.size(),
                        "unReadCount", msgs.stream().filter(m -> i(m, "haveRead") == 0).count(),
                        "cellarMemberMessageDbEntity", msgs.isEmpty() ? null : msgs.get(0)));
            }
            return out;
        });
        r.put("app/cellarmembermessagedb/list", q -> {
            long me = l(q.me(), "memberId");
            int type = q.i("messageType", 0);
            return page(q, newestFirst(s.rows("messages", m -> l(m, "memberId") == me && i(m, "messageType") == type), "memberMessageId"));
        });
        r.put("app/cellarmembermessagedb/setRead", q -> {
            long me = l(q.me(), "memberId");
            List<Long> ids = ids(q.need("memberMessageIds"));
            for (JsonObject m : s.rows("messages", m -> l(m, "memberId") == me && ids.contains(l(m, "memberMessageId"))))
                m.addProperty("haveRead", 1);
            return null;
        });
        r.put("app/cellarmembermessagedb/setEmpty", q -> {
            long me = l(q.me(), "memberId");
            int type = q.i("messageType", 0);
            s.remove("messages", m -> l(m, "memberId") == me && i(m, "messageType") == type);
            return null;
        });
        r.put("app/cellarmembermessagedb/unreadCount", q -> {
            long me = l(q.me(), "memberId");
            return s.rows("messages", m -> l(m, "memberId") == me && i(m, "haveRead") == 0).size();
        });

        // real-name certification and referrals
        r.put("app/cellarmemberverifiedauditdb/info", q -> {
            long me = l(q.me(), "memberId");
            return s.rows("certifications", c -> l(c, "memberId") == me).stream().findFirst().orElse(null);
        });
        r.put("app/cellarmemberverifiedauditdb/save", q -> {
            JsonObject me = q.me();
            s.remove("certifications", c -> l(c, "memberId") == l(me, "memberId"));
            s.insert("certifications", "id", obj("memberId", l(me, "memberId"), "memberName", s(me, "nickname"),
                    "name", q.need("name"), "identityNumber", q.need("identityNumber"), "idCardFront", q.need("idCardFront"),
                    "idCardReverse", q.need("idCardReverse"), "auditStatus", 1, "auditStatusStr", "审核中", "state", 1));
            return null;
        });
        r.put("app/cellarmemberdb/superior", q -> {
            JsonObject up = s.member(l(q.me(), "superiorMemberId"));
            return up == null ? null : memberOut(up, false);
        });
        r.put("app/cellarmemberdb/subordinate", q -> {
            long me = l(q.me(), "memberId");
            return s.rows("members", m -> l(m, "superiorMemberId") == me).stream().map(m -> memberOut(m, false)).collect(Collectors.toList());
        });
        r.put("app/cellarmemberdb/promotionRecord", q -> {
            long me = l(q.me(), "memberId");
            return newestFirst(s.rows("promotionRecords", p -> l(p, "memberId") == me), "promotionRecordId");
        });
    }

    private JsonObject config() { return s.db.getAsJsonObject("config"); }

    private JsonObject byPhone(String phone) {
        return s.rows("members", m -> phone.equals(s(m, "mobilePhone"))).stream().findFirst().orElse(null);
    }

    private void checkCode(Req q) {
        String[] c = captchas.get(q.need("uuid") + "|" + q.need("memberMobile"));
        if (c == null || !c[0].equals(q.need("code")) || Long.parseLong(c[1]) < System.currentTimeMillis())
            throw new Fail("验证码错误或已过期");
    }

    private static int online(Req q) {
        int m = q.i("methodPayment", -1);
        if (m != 0 && m != 1) throw new Fail("请选择微信或支付宝支付");
        return m;
    }

    private void bills(String path, String table, String idKey) {
        s.routes.put(path, q -> {
            long me = l(q.me(), "memberId");
            return page(q, newestFirst(s.rows(table, b -> l(b, "memberId") == me), idKey));
        });
    }

    private List<JsonObject> addresses(JsonObject me) {
        return s.rows("addresses", a -> l(a, "memberId") == l(me, "memberId"));
    }

    /** The form's checks: on save every field, on update those sent. */
    private static void checkAddress(Req q, boolean add) {
        String[][] need = {{"contact", "请输入联系人"}, {"contactPhone", "请输入联系电话"}, {"mapAddress", "请选择收货地址"}, {"detailedAddress", "请输入详细地址"}};
        for (String[] n : need) if ((add || !q.all(n[0]).isEmpty()) && (q.p(n[0]) == null || q.p(n[0]).trim().isEmpty())) throw new Fail(n[1]);
        if (q.p("contactPhone") != null && !q.p("contactPhone").trim().matches("1\\d{10}")) throw new Fail("请输入正确的联系电话");
    }

    private void editAddress(Req q, JsonObject me, JsonObject a, boolean first) {
        for (String k : new String[]{"contact", "contactPhone", "provinceName", "cityName", "countyName", "mapAddress",
                "detailedAddress", "latitude", "longitude", "isDefault"})
            if (q.p(k) != null) {
                if (k.equals("isDefault")) a.addProperty(k, q.i(k, 0));
                else if (k.equals("latitude") || k.equals("longitude")) a.addProperty(k, q.d(k, 0));
                else a.addProperty(k, q.p(k));
            }
        if (first) a.addProperty("isDefault", 1);
        if (i(a, "isDefault") == 1)
            for (JsonObject o : addresses(me)) if (o != a) o.addProperty("isDefault", 0);
    }

    static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
