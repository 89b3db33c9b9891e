// Stands in for the app's backend (order building, payment, receipt, reviews), which can't be had here.
package com.solrarix.mall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.solrarix.mall.stub.BackendServer.*;

class OrderRoutes {
    private final BackendServer s;
    private final MallRoutes mall;

    /** One goods line of an order being built: goods, quantity, unit price. */
    private static class Line {
        final JsonObject goods; final int number; final double price;
        Line(JsonObject goods, int number, double price) { this.goods = goods; this.number = number; this.price = price; }
    }

    OrderRoutes(BackendServer s) {
        this.s = s;
        this.mall = s.mall;
        Map<String, Route> r = s.routes;
        r.put("app/cellarorderdb/generateOrderByCart", q -> {
            JsonObject me = q.me(), b = q.body;
            if (b == null) throw new Fail("缺少订单内容");
            List<JsonObject> orders = new ArrayList<>();
            List<Long> usedCarts = new ArrayList<>();
            try {
                for (JsonElement e : b.getAsJsonArray("submitOrdersStoreEntities")) {
                    JsonObject so = e.getAsJsonObject();
                    List<Line> lines = new ArrayList<>();
                    for (JsonElement id : so.getAsJsonArray("cartIds")) {
                        JsonObject c = s.find("carts", "cartId", id.getAsLong());
                        if (c == null || l(c, "memberId") != l(me, "memberId") || l(c, "storeId") != l(so, "storeId")) throw new Fail("购物车商品不存在");
                        JsonObject g = s.find("goods", "commodityId", l(c, "commodityId"));
                        lines.add(new Line(g, i(c, "number"), MallRoutes.price(me, g)));
                        usedCarts.add(id.getAsLong());
                    }
                    orders.add(build(me, l(so, "storeId"), lines, i(b, "pickupWay"), i(b, "isHave"), l(b, "addressId"),
                            l(so, "memberCouponId"), s(so, "orderNote"), s(b, "deliveryTime"), s(b, "pickUpPhone")));
                }
            } catch (Fail f) {
                orders.forEach(this::cancel);
                throw f;
            }
            Object payload = settle(me, orders, i(b, "methodPayment"), s(b, "payPassword"));
            s.remove("carts", c -> usedCarts.contains(l(c, "cartId")));
            return payload;
        });
        r.put("app/cellarorderdb/generateOrderByDirectly", q -> {
            JsonObject me = q.me();
            List<String> ids = q.all("commodityId"), numbers = q.all("number");
            if (ids.isEmpty() || ids.size() != numbers.size()) throw new Fail("请选择商品");
            List<Line> lines = new ArrayList<>();
            for (int n = 0; n < ids.size(); n++) {
                JsonObject g = s.get("goods", "commodityId", Long.parseLong(ids.get(n)), "商品");
                if (l(g, "storeId") != q.l("storeId", 0)) throw new Fail("商品不属于该门店");
                lines.add(new Line(g, Integer.parseInt(numbers.get(n)), MallRoutes.price(me, g)));
            }
            return settle(me, one(build(me, q.l("storeId", 0), lines, q.i("pickupWay", 0), q.i("isHave", 0), q.l("addressId", 0),
                    q.l("memberCouponId", 0), q.p("orderNote"), q.p("deliveryTime"), q.p("pickUpPhone"))), q.i("methodPayment", -1), q.p("payPassword"));
        });
        r.put("app/cellarkillactivitydb/generateOrdersByKill", q -> {
            JsonObject me = q.me(), k = s.get("kills", "killActivityId", q.l("killActivityId", 0), "秒杀活动");
            long now = System.currentTimeMillis();
            if (i(k, "state") != 1 || millis(s(k, "killStartTime")) > now || millis(s(k, "killEndTime")) < now) throw new Fail("不在秒杀时间内");
            int n = number(q);
            if (n > i(k, "killNumber")) throw new Fail("秒杀商品已抢光");
            JsonObject o = build(me, l(k, "storeId"), one(new Line(goods(k), n, d(k, "killPrice"))), 5, q.i("isHave", 0),
                    q.l("addressId", 0), 0, q.p("orderNote"), q.p("deliveryTime"), q.p("pickUpPhone"));
            Object payload = settle(me, one(o), q.i("methodPayment", -1), q.p("payPassword"));
            k.addProperty("killNumber", i(k, "killNumber") - n);
            return payload;
        });
        r.put("app/cellargroupactivitydb/generateOrdersByGroup", q -> {
            JsonObject me = q.me(), g = s.get("groups", "groupActivityId", q.l("groupActivityId", 0), "拼团活动");
            long now = System.currentTimeMillis();
            if (i(g, "state") != 1 || millis(s(g, "groupStartTime")) > now || millis(s(g, "groupEndTime")) < now) throw new Fail("不在拼团时间内");
            if (i(g, "hasGroupNumber") >= i(g, "groupTotalNumber")) throw new Fail("该团已满");
            JsonObject o = build(me, l(g, "storeId"), one(new Line(goods(g), number(q), d(g, "groupPrice"))), 4, q.i("isHave", 0),
                    q.l("addressId", 0), 0, q.p("orderNote"), null, q.p("pickUpPhone"));
            Object payload = settle(me, one(o), q.i("methodPayment", -1), q.p("payPassword"));
            g.addProperty("hasGroupNumber", i(g, "hasGroupNumber") + 1);
            o.addProperty("groupActivityId", l(g, "groupActivityId"));
            return payload;
        });
        r.put("app/cellarmemberbargaininginformationdb/generateOrdersByBargaining", q -> {
            JsonObject me = q.me(), b = s.get("memberBargains", "memberBargainingInformationId", q.l("memberBargainingInformationId", 0), "砍价");
            if (l(b, "memberId") != l(me, "memberId") || i(b, "state") != 0) throw new Fail("该砍价已结束");
            JsonObject a = s.find("bargains", "bargainingActivityId", l(b, "bargainingActivityId"));
            JsonObject o = build(me, l(a, "storeId"), one(new Line(goods(a), number(q), d(b, "finalPrice"))), 6, q.i("isHave", 0),
                    q.l("addressId", 0), 0, q.p("orderNote"), q.p("deliveryTime"), q.p("pickUpPhone"));
            Object payload = settle(me, one(o), q.i("methodPayment", -1), q.p("payPassword"));
            b.addProperty("state", 1);
            return payload;
        });
        r.put("app/cellarorderdb/generateOrderByIntegral", q -> {
            JsonObject me = q.me(), g = s.get("goods", "commodityId", q.l("commodityId", 0), "商品");
            if (d(g, "integralPrice") <= 0) throw new Fail("该商品不能用酒币兑换");
            int n = q.i("number", 1);
            JsonObject o = build(me, l(g, "storeId"), one(new Line(g, n, 0)), 7, 0, q.l("addressId", 0), 0, q.p("orderNote"), null, null);
            o.addProperty("integralPrice", d(g, "integralPrice") * n);
            try {
                s.checkPayPassword(me, q.p("payPassword"));
                s.bill(me, "integral", -d(g, "integralPrice") * n, 2, "酒币兑换 " + s(g, "commodityName"));
            } catch (Fail f) {
                cancel(o);
                throw f;
            }
            paid(me, o, 4);
            return null;
        });
        r.put("app/cellarorderdb/list", q -> {
            long me = l(q.me(), "memberId");
            // 7 is the list of 我的团购 (the app's group-buy page): its rows show the group's state
            Integer type = q.p("orderType") == null ? null : q.i("orderType", 0) == 7 ? 4 : q.i("orderType", 0);
            return page(q, newestFirst(s.rows("orders", o -> l(o, "memberId") == me && (type == null
                    || (type == 0 ? i(o, "isHave") == 0 && i(o, "orderType") < 4
                    : type == 1 || type == 11 ? i(o, "isHave") == 1 : i(o, "orderType") == type))), "orderId").stream().map(o -> {
                JsonObject out = o.deepCopy(), g = s.find("groups", "groupActivityId", l(o, "groupActivityId"));
                if (g != null) out.add("cellarGroupActivityDbEntity", mall.activityOut(g));
                return out;
            }).collect(java.util.stream.Collectors.toList()));
        });
        r.put("app/cellarorderdb/receipt", q -> {
            JsonObject me = q.me(), o = order(me, q.l("orderId", 0));
            if (!(i(o, "orderStatus") == 1 || i(o, "orderStatus") == 0 && i(o, "isHave") == 1)) throw new Fail("当前订单不能确认收货");
            o.addProperty("orderStatus", 2);
            double points = 0;
            for (JsonElement e : o.getAsJsonArray("cellarOrderDetailsDbEntities"))
                points += d(s.find("goods", "commodityId", l(e.getAsJsonObject(), "commodityId")), "integral") * i(e.getAsJsonObject(), "number");
            if (points > 0) s.bill(me, "integral", points, 1, "订单 " + s(o, "orderNo") + " 返酒币");
            return null;
        });
        r.put("app/cellarorderdb/applyAfterSales", q -> {
            JsonObject o = order(q.me(), q.l("orderId", 0));
            if (i(o, "orderStatus") < 0 || i(o, "orderStatus") > 2) throw new Fail("当前订单不能申请售后");
            o.addProperty("orderStatus", -2);
            o.addProperty("returnReason", q.need("returnReason"));
            return null;
        });
        r.put("app/cellarcommodityevaluationdb/save", q -> {
            JsonObject me = q.me(), o = order(me, q.l("orderId", 0));
            if (i(o, "orderStatus") != 2) throw new Fail("当前订单不能评价");
            List<String> goods = Arrays.asList(q.need("commodityId").split(",")), stars = Arrays.asList(q.need("evaluationStarNumber").split(","));
            String[] contents = String.valueOf(q.p("evaluationContent")).split(",", -1);
            JsonArray images = new JsonArray();
            q.all("evaluationImage").stream().filter(x -> !x.isEmpty()).forEach(images::add);
            for (int n = 0; n < goods.size(); n++) {
                JsonObject g = s.get("goods", "commodityId", Long.parseLong(goods.get(n).trim()), "商品");
                int star = Integer.parseInt(stars.get(Math.min(n, stars.size() - 1)).trim());
                JsonObject e = s.insert("evaluations", "evaluationId", obj("orderId", l(o, "orderId"), "storeId", l(o, "storeId"),
                        "commodityId", l(g, "commodityId"), "memberId", l(me, "memberId"), "evaluationStarNumber", star,
                        "evaluationContent", contents.length == goods.size() ? contents[n] : q.p("evaluationContent")));
                e.add("evaluationImageList", images);
                List<JsonObject> all = s.rows("evaluations", x -> l(x, "commodityId") == l(g, "commodityId"));
                g.addProperty("evaluationStarNumbers", Math.round(all.stream().mapToDouble(x -> d(x, "evaluationStarNumber")).average().orElse(5)));
                g.addProperty("highPraise", all.stream().filter(x -> i(x, "evaluationStarNumber") >= 4).count());
            }
            o.addProperty("orderStatus", 3);
            return null;
        });
    }

    private static <T> List<T> one(T x) {
        List<T> list = new ArrayList<>();
        list.add(x);
        return list;
    }

    private static int number(Req q) {
        int n = q.all("number").isEmpty() ? 1 : Integer.parseInt(q.all("number").get(0));
        if (n < 1) throw new Fail("购买数量有误");
        return n;
    }

    private JsonObject goods(JsonObject activity) { return s.find("goods", "commodityId", l(activity, "commodityId")); }

    private JsonObject order(JsonObject me, long id) {
        JsonObject o = s.find("orders", "orderId", id);
        if (o == null || l(o, "memberId") != l(me, "memberId")) throw new Fail("订单不存在");
        return o;
    }

    /**
     * Builds one store's order from its lines: freight when delivered (not for group/seckill/bargain),
     * the store's full-reduction (same exception) and a coupon; self-pickup only where the store allows it.
     * Stock is taken and sales counted; the order stays -1 (unpaid) until settled.
     */
    private JsonObject build(JsonObject me, long storeId, List<Line> lines, int orderType, int isHave, long addressId,
                             long memberCouponId, String note, String deliveryTime, String pickUpPhone) {
        JsonObject store = s.get("stores", "storeId", storeId, "门店");
        boolean promo = orderType >= 4 && orderType <= 6;
        if (isHave == 1 && i(store, "supportTheirOwn") != 0) throw new Fail("该门店不支持自提");
        JsonObject address = s.find("addresses", "addressId", addressId);
        if (address != null && l(address, "memberId") != l(me, "memberId")) address = null;
        if (isHave == 0 && address == null) throw new Fail("请选择收货地址");
        double goodsSum = 0;
        JsonArray details = new JsonArray();
        for (Line line : lines) {
            if (line.number < 1 || line.number > i(line.goods, "inventory")) throw new Fail(s(line.goods, "commodityName") + " 库存不足");
            goodsSum += line.price * line.number;
            details.add(obj("storeId", storeId, "commodityId", l(line.goods, "commodityId"), "picture", s(line.goods, "picture"),
                    "commodityName", s(line.goods, "commodityName"), "amountGoods", line.price, "integralPrice", d(line.goods, "integralPrice"),
                    "number", line.number, "totalAmountGoods", money(line.price * line.number), "presellTime", s(line.goods, "presellTime")));
        }
        double freight = isHave == 0 && !promo && orderType != 7 ? d(s.db.getAsJsonObject("config"), "freight") : 0;
        double storeCut = !promo && d(store, "full") > 0 && goodsSum >= d(store, "full") ? d(store, "reductionOf") : 0;
        double couponCut = 0;
        if (memberCouponId != 0) {
            JsonObject mc = s.find("memberCoupons", "memberCouponId", memberCouponId);
            if (mc == null || l(mc, "memberId") != l(me, "memberId")) throw new Fail("优惠券不存在");
            JsonObject out = mall.memberCouponOut(mc), c = out.getAsJsonObject("cellarCouponDbEntity");
            if (i(out, "usingState") != 0) throw new Fail("优惠券已使用或已过期");
            if (l(c, "storeId") != storeId || goodsSum < d(c, "full")) throw new Fail("优惠券不满足使用条件");
            couponCut = d(c, "reductionOf");
            mc.addProperty("usingState", 1);
        }
        for (Line line : lines) {
            line.goods.addProperty("inventory", i(line.goods, "inventory") - line.number);
            line.goods.addProperty("monthSales", i(line.goods, "monthSales") + line.number);
            line.goods.addProperty("totalSales", i(line.goods, "totalSales") + line.number);
        }
        JsonObject o = s.insert("orders", "orderId", obj("memberId", l(me, "memberId"), "storeId", storeId, "storeName", s(store, "storeName"),
                "addressId", addressId, "orderNote", note == null ? "" : note, "deliveryTime", deliveryTime, "pickUpPhone", pickUpPhone,
                "storeFullAmount", storeCut, "distributionAmount", freight, "memberCouponId", memberCouponId, "discountAmount", couponCut,
                "totalOrderAmount", money(goodsSum + freight), "actualOrderAmount", money(Math.max(0, goodsSum + freight - storeCut - couponCut)),
                "integralPrice", 0, "orderStatus", -1, "orderType", orderType, "isHave", isHave, "cellarOrderDetailsDbEntities", details));
        o.addProperty("orderNo", String.format("%s%06d", now().replaceAll("\\D", ""), l(o, "orderId")));
        for (JsonElement e : o.getAsJsonArray("cellarOrderDetailsDbEntities")) e.getAsJsonObject().addProperty("orderId", l(o, "orderId"));
        if (address != null) for (String k : new String[]{"provinceName", "cityName", "countyName", "detailedAddress", "contact", "contactPhone"})
            o.addProperty(k, s(address, k));
        return o;
    }

    /** Pays the orders together; WeChat/Alipay leave them unpaid (-1) and return the SDK payload. */
    private Object settle(JsonObject me, List<JsonObject> orders, int method, String payPassword) {
        double sum = 0;
        StringBuilder nos = new StringBuilder();
        for (JsonObject o : orders) {
            sum += d(o, "actualOrderAmount");
            nos.append(nos.length() == 0 ? "" : ",").append(s(o, "orderNo"));
            o.addProperty("methodPayment", method);
        }
        try {
            Object payload = s.pay(me, method, payPassword, money(sum), "order:" + nos, "订单支付 " + nos);
            for (JsonObject o : orders)
                if (payload == null) paid(me, o, method);
                else s.message(l(me, "memberId"), 2, "订单待支付", "订单 " + s(o, "orderNo") + " 待支付，金额 " + d(o, "actualOrderAmount"));
            return payload;
        } catch (Fail f) {
            for (JsonObject o : orders) cancel(o);
            throw f;
        }
    }

    private void paid(JsonObject me, JsonObject o, int method) {
        o.addProperty("methodPayment", method);
        o.addProperty("orderStatus", 0);
        o.addProperty("paymentTime", now());
        s.message(l(me, "memberId"), 2, "订单已支付", "订单 " + s(o, "orderNo") + " 已支付");
    }

    /** Undoes an order that could not be paid at once: stock, sales and coupon go back, the order is removed. */
    private void cancel(JsonObject o) {
        for (JsonElement e : o.getAsJsonArray("cellarOrderDetailsDbEntities")) {
            JsonObject line = e.getAsJsonObject(), g = s.find("goods", "commodityId", l(line, "commodityId"));
            int n = i(line, "number");
            g.addProperty("inventory", i(g, "inventory") + n);
            g.addProperty("monthSales", i(g, "monthSales") - n);
            g.addProperty("totalSales", i(g, "totalSales") - n);
        }
        JsonObject mc = s.find("memberCoupons", "memberCouponId", l(o, "memberCouponId"));
        if (mc != null) mc.addProperty("usingState", 0);
        s.remove("orders", x -> x == o);
    }
}
