// Stands in for the app's backend (home, stores, goods, cart, coupons, promotions, collects), which can't be had here.
package com.solrarix.mall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.solrarix.mall.stub.BackendServer.*;

/**
 * Registers handlers in the server's route map, one per app path, covering home, stores,
 * categories and goods, cart, coupons, bargain, seckill, group-buy, collections and footprints,
 * all in the constructor. Each handler reads request parameters from q, filters, inserts, updates
 * or removes JSON rows through the server, and returns a plain list, a single object, a page built
 * by page or pageList, or null. The output helpers (storeOut, goodsOut, couponOut, activityOut,
 * recordOut and the like) deep-copy a row before adding derived fields such as store name,
 * haveCollection or timeRemaining.
 */
class MallRoutes {
    private final BackendServer s;
    private final Random random = new Random();

    MallRoutes(BackendServer s) {
        this.s = s;
        Map<String, Route> r = s.routes;
        // home
        r.put("app/cellarshufflingphotodb/list", q -> s.rows("banners", b -> true).stream().map(this::withGoodsName).collect(Collectors.toList()));
        r.put("app/cellaradvertisingphotodb/list", q -> page(q, s.rows("ads", b -> true).stream().map(this::withGoodsName).collect(Collectors.toList())));
        r.put("app/cellarcategoryactivitydb/list", q -> page(q, s.rows("categoryActivities", a -> true)));
        r.put("app/cellarhomepagesearchrecorddb/list", q -> s.rows("hotSearch", h -> true).stream()
                .sorted(Comparator.comparingDouble((JsonObject h) -> d(h, "searchNumber")).reversed()).limit(10).collect(Collectors.toList()));

        // stores
        r.put("app/cellarstoredb/list", q -> {
            JsonObject v = q.viewer();
            int type = q.i("storeType", 0);
            return page(q, byDistance(q, s.rows("stores", st -> type == 0 || i(st, "storeType") == type)).stream()
                    .map(st -> storeOut(st, v)).collect(Collectors.toList()));
        });
        r.put("app/cellarstoredb/info", q -> storeOut(s.get("stores", "storeId", q.l("storeId", 0), "门店"), q.viewer()));
        r.put("app/cellarstoredb/indexList", q -> {
            String key = q.p("key");
            countSearch(key);
            List<JsonObject> stores = s.rows("stores", st -> true);
            if ("2".equals(q.p("sort"))) stores.sort(Comparator.comparingDouble((JsonObject st) -> d(st, "rating")).reversed());
            else stores = byDistance(q, stores);
            JsonArray out = new JsonArray();
            for (JsonObject st : stores) {
                boolean nameHit = matches(st, "storeName", key);
                List<JsonObject> goods = s.rows("goods", g -> l(g, "storeId") == l(st, "storeId") && (nameHit || matches(g, "commodityName", key)));
                if (!nameHit && goods.isEmpty()) continue;
                JsonObject o = storeOut(st, q.viewer());
                o.add("cellarCommodityDbEntities", GSON.toJsonTree(goods.stream().map(g -> goodsOut(g, null)).collect(Collectors.toList())));
                out.add(o);
            }
            return page(q, list(out));
        });

        // categories and goods
        r.put("app/cellarcategorydb/listOneLevel", q -> categories(q.l("storeId", 0), 0));
        r.put("app/cellarcategorydb/listTwoLevel", q -> {
            List<JsonObject> out = categories(q.l("storeId", 0), q.l("categoryId", 0));
            for (JsonObject c : out)
                c.add("cellarCommodityDbEntities", GSON.toJsonTree(sortGoods(s.rows("goods", g -> l(g, "categoryId") == l(c, "categoryId")), q.p("sort"), "presentPrice")
                        .stream().map(g -> goodsOut(g, null)).collect(Collectors.toList())));
            return out;
        });
        r.put("app/cellarcommoditydb/list", q -> {
            String key = q.p("key"), pick = q.p("haveHandpick");
            Long store = q.p("storeId") == null ? null : q.l("storeId", 0);
            countSearch(key);
            return goodsPage(q, "presentPrice", g -> (store == null || l(g, "storeId") == store) && matches(g, "commodityName", key)
                    && (pick == null || pick.equals(s(g, "haveHandpick"))));
        });
        r.put("app/cellarcommoditydb/listIntegral", q -> {
            String key = q.p("key");
            return goodsPage(q, "integralPrice", g -> d(g, "integralPrice") > 0 && matches(g, "commodityName", key));
        });
        r.put("app/cellarcommoditydb/guessYouLike", q -> {
            JsonObject v = q.viewer();
            List<Long> seen = v == null ? java.util.Collections.emptyList() : s.rows("footprints", f -> l(f, "memberId") == l(v, "memberId"))
                    .stream().map(f -> l(s.find("goods", "commodityId", l(f, "commodityId")), "categoryId")).collect(Collectors.toList());
            return page(q, s.rows("goods", g -> true).stream()
                    .sorted(Comparator.comparing((JsonObject g) -> !seen.contains(l(g, "categoryId"))).thenComparing(g -> -d(g, "totalSales")))
                    .map(g -> goodsOut(g, v)).collect(Collectors.toList()));
        });
        r.put("app/cellarcommoditydb/info", q -> {
            JsonObject g = s.get("goods", "commodityId", q.l("commodityId", 0), "商品"), v = q.viewer();
            if (v != null) {
                List<JsonObject> f = s.rows("footprints", x -> l(x, "memberId") == l(v, "memberId") && l(x, "commodityId") == l(g, "commodityId"));
                JsonObject fp = f.isEmpty() ? s.insert("footprints", "memberFootprintId", obj("memberId", l(v, "memberId"),
                        "commodityId", l(g, "commodityId"), "visits", 0)) : f.get(0);
                fp.addProperty("visits", i(fp, "visits") + 1);
                fp.addProperty("lastTime", now());
            }
            return goodsOut(g, v);
        });
        r.put("app/cellarcommoditydb/presell", q -> {
            String key = q.p("key");
            return pageList(q, s.rows("goods", g -> s(g, "presellTime") != null && !s(g, "presellTime").isEmpty() && matches(g, "commodityName", key))
                    .stream().map(g -> goodsOut(g, null)).collect(Collectors.toList()));
        });
        r.put("app/cellarcommodityevaluationdb/list", q -> {
            long goods = q.l("commodityId", 0);
            return page(q, newestFirst(s.rows("evaluations", e -> l(e, "commodityId") == goods), "evaluationId").stream().map(e -> {
                JsonObject o = e.deepCopy(), m = s.member(l(e, "memberId"));
                o.addProperty("nickname", m == null ? "" : s(m, "nickname"));
                o.addProperty("headPortrait", m == null ? "" : s(m, "headPortrait"));
                return o;
            }).collect(Collectors.toList()));
        });
        r.put("app/cellarcommodityentrydb/save", q -> application(q, "goodsEntries", "companyName", "commodityBrand", "contact",
                "contactMobilePhone", "commodityPicturesList"));
        r.put("app/cellarfranchisedb/save", q -> application(q, "franchises", "companyName", "commodityBrand", "contact",
                "contactMobilePhone", "shopFrontPhotoList", "shopSizePhotoList", "shopDecorationPhotosList"));

        // cart
        r.put("app/cellarcartdb/list", q -> {
            JsonObject me = q.me();
            JsonArray out = new JsonArray();
            for (JsonObject st : s.rows("stores", x -> true)) {
                List<JsonObject> lines = s.rows("carts", c -> l(c, "memberId") == l(me, "memberId") && l(c, "storeId") == l(st, "storeId"));
                if (lines.isEmpty()) continue;
                JsonArray items = new JsonArray();
                for (JsonObject c : lines) {
                    JsonObject g = s.find("goods", "commodityId", l(c, "commodityId"));
                    items.add(obj("cartId", l(c, "cartId"), "storeId", l(st, "storeId"), "storeName", s(st, "storeName"),
                            "commodityId", l(g, "commodityId"), "commodityName", s(g, "commodityName"), "number", i(c, "number"),
                            "picture", s(g, "picture"), "prices", price(me, g), "presellTime", s(g, "presellTime")));
                }
                out.add(obj("storeId", l(st, "storeId"), "storeName", s(st, "storeName"), "cellarCartDbEntities", items,
                        "full", d(st, "full"), "reductionOf", d(st, "reductionOf"), "supportTheirOwn", i(st, "supportTheirOwn")));
            }
            return out;
        });
        r.put("app/cellarcartdb/save", q -> {
            JsonObject me = q.me(), g = s.get("goods", "commodityId", q.l("commodityId", 0), "商品");
            int n = q.i("number", 1);
            List<JsonObject> has = s.rows("carts", c -> l(c, "memberId") == l(me, "memberId") && l(c, "commodityId") == l(g, "commodityId"));
            int total = n + (has.isEmpty() ? 0 : i(has.get(0), "number"));
            if (n < 1 || total > i(g, "inventory")) throw new Fail("库存不足");
            if (has.isEmpty()) s.insert("carts", "cartId", obj("memberId", l(me, "memberId"), "storeId", l(g, "storeId"),
                    "commodityId", l(g, "commodityId"), "number", total));
            else has.get(0).addProperty("number", total);
            return null;
        });
        r.put("app/cellarcartdb/update", q -> {
            JsonObject c = cartLine(q.me(), q.l("cartId", 0));
            int n = q.i("number", 1);
            if (n < 1 || n > i(s.find("goods", "commodityId", l(c, "commodityId")), "inventory")) throw new Fail("库存不足");
            c.addProperty("number", n);
            return null;
        });
        r.put("app/cellarcartdb/delete", q -> {
            long me = l(q.me(), "memberId");
            List<Long> ids = ids(q.need("cartIds"));
            s.remove("carts", c -> l(c, "memberId") == me && ids.contains(l(c, "cartId")));
            return null;
        });

        // coupons
        r.put("app/cellarcoupondb/list", q -> {
            JsonObject v = q.viewer();
            Long store = q.p("storeId") == null ? null : q.l("storeId", 0);
            return page(q, s.rows("coupons", c -> (store == null || l(c, "storeId") == store) && i(c, "state") == 1
                    && millis(s(c, "effectiveEndTime")) > System.currentTimeMillis()).stream().map(c -> {
                JsonObject o = couponOut(c);
                o.addProperty("receiveState", v != null && !s.rows("memberCoupons", m -> l(m, "memberId") == l(v, "memberId")
                        && l(m, "couponId") == l(c, "couponId")).isEmpty() ? 2 : 1);
                return o;
            }).collect(Collectors.toList()));
        });
        r.put("app/cellarmembercoupondb/save", q -> {
            JsonObject me = q.me(), c = s.get("coupons", "couponId", q.l("couponId", 0), "优惠券");
            if (!s.rows("memberCoupons", m -> l(m, "memberId") == l(me, "memberId") && l(m, "couponId") == l(c, "couponId")).isEmpty())
                throw new Fail("已领取过该优惠券");
            s.insert("memberCoupons", "memberCouponId", obj("couponId", l(c, "couponId"), "memberId", l(me, "memberId"), "state", 1, "usingState", 0));
            return null;
        });
        r.put("app/cellarmembercoupondb/list", q -> {
            JsonObject me = q.me();
            int state = q.i("usingState", 0);
            Long store = q.p("storeId") == null ? null : q.l("storeId", 0);
            return page(q, newestFirst(s.rows("memberCoupons", m -> l(m, "memberId") == l(me, "memberId")), "memberCouponId").stream()
                    .map(this::memberCouponOut).filter(m -> i(m, "usingState") == state
                            && (store == null || l(m.getAsJsonObject("cellarCouponDbEntity"), "storeId") == store)).collect(Collectors.toList()));
        });

        // bargain
        r.put("app/cellarbargainingactivitydb/list", q -> activities(q, "bargains", "bargainingActivityId"));
        r.put("app/cellarbargainingactivitydb/info", q -> activityOut(s.get("bargains", "bargainingActivityId", q.l("bargainingActivityId", 0), "砍价活动")));
        r.put("app/cellarmemberbargaininginformationdb/save", q -> {
            JsonObject me = q.me(), a = s.get("bargains", "bargainingActivityId", q.l("bargainingActivityId", 0), "砍价活动");
            if (myBargain(me, l(a, "bargainingActivityId")) == null) {
                s.insert("memberBargains", "memberBargainingInformationId", obj("bargainingActivityId", l(a, "bargainingActivityId"),
                        "memberId", l(me, "memberId"), "finalPrice", d(a, "bargainingInitialPrice"), "state", 0));
                a.addProperty("bargainingParticipation", i(a, "bargainingParticipation") + 1);
            }
            return null;
        });
        r.put("app/cellarmemberbargaininginformationdb/info", q -> {
            JsonObject b = myBargain(q.me(), q.l("bargainingActivityId", 0));
            if (b == null) throw new Fail("尚未参与该砍价");
            return b;
        });
        r.put("app/cellarmemberbargainingrecorddb/save", q -> {
            JsonObject me = q.me(), b = s.get("memberBargains", "memberBargainingInformationId", q.l("memberBargainingInformationId", 0), "砍价");
            JsonObject a = s.find("bargains", "bargainingActivityId", l(b, "bargainingActivityId"));
            if (i(b, "state") != 0) throw new Fail("该砍价已结束");
            if (!s.rows("bargainRecords", x -> l(x, "memberBargainingInformationId") == l(b, "memberBargainingInformationId")
                    && l(x, "memberId") == l(me, "memberId")).isEmpty()) throw new Fail("您已经砍过一刀了");
            double before = d(b, "finalPrice"), room = before - d(a, "bargainingLowestPrice");
            if (room < 0.01) throw new Fail("已砍到最低价");
            double cut = Math.max(0.01, money(room * (0.1 + random.nextDouble() * 0.4)));
            b.addProperty("finalPrice", money(before - cut));
            return recordOut(s.insert("bargainRecords", "memberBargainingRecordId", obj("memberBargainingInformationId",
                    l(b, "memberBargainingInformationId"), "memberId", l(me, "memberId"), "cutPrice", cut,
                    "beforeCutPrice", before, "afterCutPrice", money(before - cut))));
        });
        r.put("app/cellarmemberbargainingrecorddb/list", q -> {
            long id = q.l("memberBargainingInformationId", 0);
            return page(q, newestFirst(s.rows("bargainRecords", x -> l(x, "memberBargainingInformationId") == id), "memberBargainingRecordId")
                    .stream().map(this::recordOut).collect(Collectors.toList()));
        });

        // seckill and group-buy
        r.put("app/cellarkillactivitydb/list", q -> {
            JsonObject p = activities(q, "kills", "killActivityId");
            for (JsonObject k : list(p.getAsJsonArray("list"))) {
                JsonArray entries = new JsonArray();
                entries.add(k.deepCopy());
                k.add("cellarKillActivityDbEntities", entries);
            }
            return p;
        });
        r.put("app/cellarkillactivitydb/info", q -> activityOut(s.get("kills", "killActivityId", q.l("killActivityId", 0), "秒杀活动")));
        r.put("app/cellargroupactivitydb/list", q -> activities(q, "groups", "groupActivityId"));
        r.put("app/cellargroupactivitydb/info", q -> activityOut(s.get("groups", "groupActivityId", q.l("groupActivityId", 0), "拼团活动")));

        // collects and footprints
        r.put("app/cellarmembercollectiondb/collection", q -> {
            JsonObject me = q.me();
            int type = q.i("collectionType", 1);
            long store = q.l("storeId", 0), goods = type == 1 ? q.l("commodityId", 0) : 0;
            if (s.remove("collects", c -> l(c, "memberId") == l(me, "memberId") && i(c, "collectionType") == type
                    && (type == 1 ? l(c, "commodityId") == goods : l(c, "storeId") == store)) == 0)
                s.insert("collects", "memberCollectionId", obj("memberId", l(me, "memberId"), "collectionType", type, "storeId", store, "commodityId", goods));
            return null;
        });
        r.put("app/cellarmembercollectiondb/list", q -> {
            JsonObject me = q.me();
            int type = q.i("collectionType", 1);
            return page(q, newestFirst(s.rows("collects", c -> l(c, "memberId") == l(me, "memberId") && i(c, "collectionType") == type), "memberCollectionId")
                    .stream().map(c -> {
                        JsonObject o = c.deepCopy();
                        JsonObject st = s.find("stores", "storeId", l(c, "storeId")), g = s.find("goods", "commodityId", l(c, "commodityId"));
                        if (st != null) o.add("cellarStoreDbEntity", storeOut(st, me));
                        if (type == 1 && g != null) o.add("cellarCommodityDbEntity", goodsOut(g, me));
                        return o;
                    }).collect(Collectors.toList()));
        });
        r.put("app/cellarmembercollectiondb/delete", q -> {
            long me = l(q.me(), "memberId"), id = q.l("memberCollectionId", 0);
            s.remove("collects", c -> l(c, "memberId") == me && l(c, "memberCollectionId") == id);
            return null;
        });
        r.put("app/cellarmemberfootprintdb/list", q -> {
            JsonObject me = q.me();
            return page(q, s.rows("footprints", f -> l(f, "memberId") == l(me, "memberId")).stream()
                    .sorted(Comparator.comparing((JsonObject f) -> String.valueOf(s(f, "lastTime"))).reversed()).map(f -> {
                        JsonObject o = f.deepCopy();
                        o.add("cellarCommodityDbEntity", goodsOut(s.find("goods", "commodityId", l(f, "commodityId")), me));
                        return o;
                    }).collect(Collectors.toList()));
        });
        r.put("app/cellarmemberfootprintdb/setEmpty", q -> {
            long me = l(q.me(), "memberId");
            s.remove("footprints", f -> l(f, "memberId") == me);
            return null;
        });
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new java.util.ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static boolean matches(JsonObject o, String field, String key) {
        return key == null || String.valueOf(s(o, field)).contains(key);
    }

    private void countSearch(String key) {
        if (key == null) return;
        List<JsonObject> h = s.rows("hotSearch", x -> key.equals(s(x, "searchKeywords")));
        if (h.isEmpty()) s.t("hotSearch").add(obj("searchKeywords", key, "searchNumber", 1));
        else h.get(0).addProperty("searchNumber", i(h.get(0), "searchNumber") + 1);
    }

    private List<JsonObject> byDistance(Req q, List<JsonObject> stores) {
        double lat = q.d("latitude", 0), lng = q.d("longitude", 0);
        if (lat == 0 && lng == 0) return stores;
        return stores.stream().sorted(Comparator.comparingDouble(st -> distanceKm(lat, lng, d(st, "latitude"), d(st, "longitude"))))
                .collect(Collectors.toList());
    }

    private JsonObject withGoodsName(JsonObject b) {
        JsonObject o = b.deepCopy(), g = s.find("goods", "commodityId", l(b, "commodityId"));
        o.addProperty("commodityName", g == null ? "" : s(g, "commodityName"));
        return o;
    }

    private List<JsonObject> categories(long store, long parent) {
        return s.rows("categories", c -> l(c, "storeId") == store && l(c, "supCategoryId") == parent).stream().map(c -> {
            JsonObject o = c.deepCopy(), p = s.find("categories", "categoryId", parent), st = s.find("stores", "storeId", store);
            o.addProperty("supCategoryName", p == null ? "" : s(p, "categoryName"));
            o.addProperty("storeName", st == null ? "" : s(st, "storeName"));
            return o;
        }).collect(Collectors.toList());
    }

    private JsonObject goodsPage(Req q, String priceKey, Predicate<JsonObject> filter) {
        JsonObject v = q.viewer();
        return page(q, sortGoods(s.rows("goods", filter), q.p("sort"), priceKey).stream().map(g -> goodsOut(g, v)).collect(Collectors.toList()));
    }

    static List<JsonObject> sortGoods(List<JsonObject> goods, String sort, String priceKey) {
        Comparator<JsonObject> c = null;
        if ("1".equals(sort)) c = Comparator.comparingDouble((JsonObject g) -> d(g, "totalSales")).reversed();
        if ("2".equals(sort)) c = Comparator.comparing((JsonObject g) -> String.valueOf(s(g, "creationTime"))).reversed();
        if ("3".equals(sort)) c = Comparator.comparingDouble((JsonObject g) -> d(g, priceKey));
        if ("4".equals(sort)) c = Comparator.comparingDouble((JsonObject g) -> d(g, priceKey)).reversed();
        if ("5".equals(sort)) c = Comparator.comparingDouble((JsonObject g) -> d(g, "evaluationStarNumbers")).reversed();
        if (c != null) goods.sort(c);
        return goods;
    }

    private boolean collected(JsonObject viewer, int type, long id) {
        return viewer != null && !s.rows("collects", c -> l(c, "memberId") == l(viewer, "memberId") && i(c, "collectionType") == type
                && l(c, type == 1 ? "commodityId" : "storeId") == id).isEmpty();
    }

    JsonObject storeOut(JsonObject st, JsonObject viewer) {
        JsonObject o = st.deepCopy();
        o.addProperty("haveCollection", collected(viewer, 2, l(st, "storeId")) ? 1 : 0);
        return o;
    }

    JsonObject goodsOut(JsonObject g, JsonObject viewer) {
        JsonObject o = g.deepCopy(), st = s.find("stores", "storeId", l(g, "storeId"));
        o.addProperty("storeName", st == null ? "" : s(st, "storeName"));
        o.addProperty("haveCollection", collected(viewer, 1, l(g, "commodityId")) ? 1 : 0);
        if ("".equals(s(o, "presellTime"))) o.remove("presellTime");
        return o;
    }

    static double price(JsonObject member, JsonObject goods) {
        return i(member, "isClub") == 1 && d(goods, "clubPrice") > 0 ? d(goods, "clubPrice") : d(goods, "presentPrice");
    }

    private JsonObject cartLine(JsonObject me, long cartId) {
        JsonObject c = s.find("carts", "cartId", cartId);
        if (c == null || l(c, "memberId") != l(me, "memberId")) throw new Fail("购物车商品不存在");
        return c;
    }

    JsonObject couponOut(JsonObject c) {
        JsonObject o = c.deepCopy(), st = s.find("stores", "storeId", l(c, "storeId"));
        o.addProperty("storeName", st == null ? "" : s(st, "storeName"));
        o.addProperty("couponTypeStr", "满" + (int) d(c, "full") + "减" + (int) d(c, "reductionOf"));
        o.addProperty("effectiveStartTimeLong", millis(s(c, "effectiveStartTime")));
        o.addProperty("effectiveEndTimeLong", millis(s(c, "effectiveEndTime")));
        return o;
    }

    /** A member coupon with its template; an unused one past its end time reads as expired (2). */
    JsonObject memberCouponOut(JsonObject m) {
        JsonObject o = m.deepCopy(), c = s.find("coupons", "couponId", l(m, "couponId"));
        o.add("cellarCouponDbEntity", couponOut(c));
        if (i(m, "usingState") == 0 && millis(s(c, "effectiveEndTime")) < System.currentTimeMillis()) o.addProperty("usingState", 2);
        return o;
    }

    private Object application(Req q, String table, String... fields) {
        JsonObject row = obj("memberId", l(q.me(), "memberId"));
        for (String f : fields) row.addProperty(f, q.need(f));
        s.insert(table, table + "Id", row);
        return null;
    }

    private JsonObject activities(Req q, String table, String idKey) {
        String key = q.p("key");
        Long store = q.p("storeId") == null ? null : q.l("storeId", 0);
        return page(q, s.rows(table, a -> i(a, "state") == 1 && (store == null || l(a, "storeId") == store)).stream()
                .map(this::activityOut).filter(a -> matches(a.getAsJsonObject("cellarCommodityDbEntity"), "commodityName", key)
                        && (!a.has("timeRemaining") || l(a, "timeRemaining") > 0)).collect(Collectors.toList()));
    }

    /** A bargain, seckill or group-buy activity with its goods, store and the live counters. */
    JsonObject activityOut(JsonObject a) {
        JsonObject o = a.deepCopy(), st = s.find("stores", "storeId", l(a, "storeId"));
        o.add("cellarCommodityDbEntity", goodsOut(s.find("goods", "commodityId", l(a, "commodityId")), null));
        o.addProperty("storeName", st == null ? "" : s(st, "storeName"));
        o.addProperty("stateStr", i(a, "state") == 1 ? "进行中" : "已结束");
        String end = a.has("killEndTime") ? s(a, "killEndTime") : s(a, "groupEndTime");
        if (end != null) o.addProperty("timeRemaining", Math.min(Integer.MAX_VALUE, Math.max(0, millis(end) - System.currentTimeMillis())));
        if (a.has("groupTotalNumber")) o.addProperty("stayGroupNumber", Math.max(0, i(a, "groupTotalNumber") - i(a, "hasGroupNumber")));
        return o;
    }

    private JsonObject myBargain(JsonObject me, long activityId) {
        return s.rows("memberBargains", b -> l(b, "memberId") == l(me, "memberId") && l(b, "bargainingActivityId") == activityId
                && i(b, "state") == 0).stream().findFirst().orElse(null);
    }

    private JsonObject recordOut(JsonObject rec) {
        JsonObject o = rec.deepCopy(), m = s.member(l(rec, "memberId"));
        if (m != null) o.add("cellarMemberDbEntity", memberOut(m, false));
        o.addProperty("cutPrice", -d(rec, "cutPrice")); // kept positive, sent as the app reads it: a cut is negative
        return o;
    }
}
