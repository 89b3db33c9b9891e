// Stands in for the app's backend (posts, videos, follows, nearby members), which can't be had here.
package com.solrarix.mall.stub;

import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.solrarix.mall.stub.BackendServer.*;

class SocialRoutes {
    private final BackendServer s;
    private final Random random = new Random();

    SocialRoutes(BackendServer s) {
        this.s = s;
        Map<String, Route> r = s.routes;
        // dynamics
        r.put("app/cellarmemberdynamicdb/list", q -> {
            long member = q.l("memberId", 0);
            return dynamics(q, q.viewer(), d -> l(d, "memberId") == member);
        });
        r.put("app/cellarmemberdynamicdb/attentionMemberDynamic", q -> {
            JsonObject me = q.me();
            List<Long> followed = following(l(me, "memberId"));
            return dynamics(q, me, d -> l(d, "memberId") == l(me, "memberId") || followed.contains(l(d, "memberId")));
        });
        r.put("app/cellarmemberdynamicdb/release", q -> {
            String text = q.p("writtenContent"), images = q.p("imageContent");
            JsonObject me = q.me();
            if (text == null && images == null) throw new Fail("请输入内容");
            s.insert("dynamics", "memberDynamicId", obj("memberId", l(me, "memberId"), "writtenContent", text == null ? "" : text,
                    "imageContent", images == null ? "" : images, "state", 1));
            return null;
        });
        r.put("app/cellarmemberdynamicdb/delete", q -> deleteOwn(q, "memberDynamicIds", "memberDynamicId", "dynamics", "dynamicComments", "dynamicThumbs"));
        r.put("app/cellarmemberdynamicthumbdb/save", q -> toggle(q.me(), "dynamicThumbs", "memberDynamicId",
                l(s.get("dynamics", "memberDynamicId", q.l("memberDynamicId", 0), "动态"), "memberDynamicId")));
        r.put("app/cellarmemberdynamiccommentdb/list", q -> {
            long id = q.l("memberDynamicId", 0);
            return page(q, newestFirst(s.rows("dynamicComments", c -> l(c, "memberDynamicId") == id), "memberDynamicCommentId")
                    .stream().map(c -> withAuthor(c, "memberId")).collect(Collectors.toList()));
        });
        r.put("app/cellarmemberdynamiccommentdb/save", q -> {
            JsonObject me = q.me(), d = s.get("dynamics", "memberDynamicId", q.l("memberDynamicId", 0), "动态");
            s.insert("dynamicComments", "memberDynamicCommentId", obj("memberDynamicId", l(d, "memberDynamicId"),
                    "memberId", l(me, "memberId"), "commentContent", q.need("commentContent")));
            return null;
        });

        // videos
        r.put("app/cellarmembervideodb/listAll", q -> videos(q, v -> true));
        r.put("app/cellarmembervideodb/list", q -> {
            long member = q.l("memberId", 0);
            return videos(q, v -> l(v, "memberId") == member);
        });
        r.put("app/cellarmembervideodb/save", q -> {
            JsonObject me = q.me();
            s.insert("videos", "memberVideoId", obj("memberId", l(me, "memberId"), "videoId", q.need("videoId"), "cover", q.p("cover"),
                    "title", q.need("title"), "introduction", q.p("introduction") == null ? "" : q.p("introduction"), "shareNumber", 0));
            return null;
        });
        r.put("app/cellarmembervideodb/thumb", q -> toggle(q.me(), "videoThumbs", "memberVideoId",
                l(s.get("videos", "memberVideoId", q.l("memberVideoId", 0), "视频"), "memberVideoId")));
        r.put("app/cellarmembervideodb/delete", q -> deleteOwn(q, "memberVideoIds", "memberVideoId", "videos", "videoComments", "videoThumbs"));
        r.put("app/cellarmembervideocommentdb/list", q -> {
            JsonObject v = q.viewer();
            long id = q.l("memberVideoId", 0);
            return page(q, newestFirst(s.rows("videoComments", c -> l(c, "memberVideoId") == id), "memberVideoCommentId").stream().map(c -> {
                JsonObject o = withAuthor(c, "commentMemberId");
                long cid = l(c, "memberVideoCommentId");
                o.addProperty("commentThumbNumber", s.rows("videoCommentThumbs", t -> l(t, "memberVideoCommentId") == cid).size());
                o.addProperty("isThumb", thumbed(v, "videoCommentThumbs", "memberVideoCommentId", cid));
                o.addProperty("thumbMemberId", v == null ? 0 : l(v, "memberId"));
                return o;
            }).collect(Collectors.toList()));
        });
        r.put("app/cellarmembervideocommentdb/comment", q -> {
            JsonObject me = q.me(), v = s.get("videos", "memberVideoId", q.l("memberVideoId", 0), "视频");
            s.insert("videoComments", "memberVideoCommentId", obj("memberVideoId", l(v, "memberVideoId"),
                    "commentMemberId", l(me, "memberId"), "commentContent", q.need("commentContent")));
            return null;
        });
        r.put("app/cellarmembervideocommentthumbdb/commentThumb", q -> toggle(q.me(), "videoCommentThumbs", "memberVideoCommentId",
                l(s.get("videoComments", "memberVideoCommentId", q.l("memberVideoCommentId", 0), "评论"), "memberVideoCommentId")));
        r.put("app/cellarvod/tencentsignature", q -> {
            long now = System.currentTimeMillis() / 1000;
            String secret = s.db.getAsJsonObject("config").get("vodSecretKey").getAsString();
            String original = "secretId=" + s.db.getAsJsonObject("config").get("vodSecretId").getAsString() + "&currentTimeStamp=" + now
                    + "&expireTime=" + (now + 86400) + "&random=" + random.nextInt(Integer.MAX_VALUE) + "&memberId=" + l(q.me(), "memberId");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(original.getBytes(StandardCharsets.UTF_8)), raw = original.getBytes(StandardCharsets.UTF_8);
            byte[] all = new byte[sign.length + raw.length];
            System.arraycopy(sign, 0, all, 0, sign.length);
            System.arraycopy(raw, 0, all, sign.length, raw.length);
            return Base64.getEncoder().encodeToString(all);
        });

        // members and follows
        r.put("app/cellarmemberdb/activeMember", q -> s.rows("members", m -> true).stream()
                .sorted(Comparator.comparing(this::lastActive).reversed()).limit(20).map(m -> memberOut(m, false)).collect(Collectors.toList()));
        r.put("app/cellarmemberdb/selectNearMember", q -> {
            JsonObject v = q.viewer();
            double lat = q.d("latitude", v == null ? 0 : d(v, "latitude")), lng = q.d("longitude", v == null ? 0 : d(v, "longitude"));
            String gender = q.p("gender");
            int from = q.i("startAge", 0), to = q.i("endAge", 200);
            double km = q.d("distance", Double.MAX_VALUE);
            return page(q, s.rows("members", m -> (d(m, "latitude") != 0 || d(m, "longitude") != 0)
                    && (v == null || l(m, "memberId") != l(v, "memberId")) && (gender == null || gender.equals(s(m, "gender")))
                    && age(m) >= from && age(m) <= to && distanceKm(lat, lng, d(m, "latitude"), d(m, "longitude")) <= km).stream()
                    .sorted(Comparator.comparingDouble(m -> distanceKm(lat, lng, d(m, "latitude"), d(m, "longitude"))))
                    .map(m -> memberOut(m, false)).collect(Collectors.toList()));
        });
        r.put("app/cellarmemberattentiondb/attentionMembers", q -> following(l(q.me(), "memberId")).stream()
                .map(id -> memberOut(s.member(id), false)).collect(Collectors.toList()));
        r.put("app/cellarmemberattentiondb/fansMembers", q -> {
            long me = l(q.me(), "memberId");
            return s.rows("follows", f -> l(f, "beAttentionMemberId") == me).stream()
                    .map(f -> memberOut(s.member(l(f, "attentionMemberId")), false)).collect(Collectors.toList());
        });
        r.put("app/cellarmemberattentiondb/attention", q -> {
            JsonObject me = q.me(), other = s.get("members", "memberId", q.l("beAttentionMemberId", 0), "用户");
            if (l(other, "memberId") == l(me, "memberId")) throw new Fail("不能关注自己");
            if (following(l(me, "memberId")).contains(l(other, "memberId"))) throw new Fail("已关注");
            s.insert("follows", "memberAttentionId", obj("attentionMemberId", l(me, "memberId"), "beAttentionMemberId", l(other, "memberId")));
            s.message(l(other, "memberId"), 1, "新的关注", s(me, "nickname") + " 关注了你");
            return null;
        });
        r.put("app/cellarmemberattentiondb/cancelAttention", q -> {
            long me = l(q.me(), "memberId"), other = q.l("beAttentionMemberId", 0);
            if (s.remove("follows", f -> l(f, "attentionMemberId") == me && l(f, "beAttentionMemberId") == other) == 0) throw new Fail("未关注该用户");
            return null;
        });
        r.put("app/cellarmemberattentiondb/unfollow", q -> {
            long me = l(q.me(), "memberId"), other = q.l("attentionMemberId", 0);
            if (s.remove("follows", f -> l(f, "attentionMemberId") == other && l(f, "beAttentionMemberId") == me) == 0) throw new Fail("该用户未关注你");
            return null;
        });
        r.put("app/cellarmemberdb/memberAttentionDynamicNumber", q -> {
            long me = l(q.me(), "memberId");
            return obj("attentionMemberCount", following(me).size(),
                    "beAttentionMemberCount", s.rows("follows", f -> l(f, "beAttentionMemberId") == me).size(),
                    "memberDynamicCount", s.rows("dynamics", d -> l(d, "memberId") == me).size(),
                    "memberVideoCount", s.rows("videos", v -> l(v, "memberId") == me).size());
        });
    }

    private List<Long> following(long me) {
        return s.rows("follows", f -> l(f, "attentionMemberId") == me).stream().map(f -> l(f, "beAttentionMemberId")).collect(Collectors.toList());
    }

    /** Deletes the caller's own rows of tables[0] named in the comma list, with their rows in the other tables. */
    private Object deleteOwn(Req q, String param, String key, String... tables) {
        long me = l(q.me(), "memberId");
        List<Long> ids = ids(q.need(param));
        ids.removeIf(id -> s.find(tables[0], key, id) == null || l(s.find(tables[0], key, id), "memberId") != me);
        for (String t : tables) s.remove(t, x -> ids.contains(l(x, key)));
        return null;
    }

    private Object toggle(JsonObject me, String table, String key, long id) {
        if (s.remove(table, t -> l(t, key) == id && l(t, "memberId") == l(me, "memberId")) == 0)
            s.t(table).add(obj(key, id, "memberId", l(me, "memberId")));
        return null;
    }

    private int thumbed(JsonObject viewer, String table, String key, long id) {
        return viewer != null && !s.rows(table, t -> l(t, key) == id && l(t, "memberId") == l(viewer, "memberId")).isEmpty() ? 1 : 0;
    }

    private JsonObject withAuthor(JsonObject row, String memberKey) {
        JsonObject o = row.deepCopy(), m = s.member(l(row, memberKey));
        o.addProperty("nickname", m == null ? "" : s(m, "nickname"));
        o.addProperty("headPortrait", m == null ? "" : s(m, "headPortrait"));
        if (m != null) o.addProperty("birthday", s(m, "birthday"));
        return o;
    }

    private JsonObject dynamics(Req q, JsonObject viewer, Predicate<JsonObject> filter) {
        return page(q, newestFirst(s.rows("dynamics", filter), "memberDynamicId").stream().map(d -> {
            JsonObject o = withAuthor(d, "memberId");
            long id = l(d, "memberDynamicId");
            o.addProperty("thumbNumber", s.rows("dynamicThumbs", t -> l(t, "memberDynamicId") == id).size());
            o.addProperty("commentNumber", s.rows("dynamicComments", c -> l(c, "memberDynamicId") == id).size());
            o.addProperty("isThumb", thumbed(viewer, "dynamicThumbs", "memberDynamicId", id));
            o.addProperty("currentMemberId", viewer == null ? 0 : l(viewer, "memberId"));
            return o;
        }).collect(Collectors.toList()));
    }

    private JsonObject videos(Req q, Predicate<JsonObject> filter) {
        JsonObject viewer = q.viewer();
        return page(q, newestFirst(s.rows("videos", filter), "memberVideoId").stream().map(v -> {
            JsonObject o = withAuthor(v, "memberId");
            long id = l(v, "memberVideoId");
            o.addProperty("thumbNumber", s.rows("videoThumbs", t -> l(t, "memberVideoId") == id).size());
            o.addProperty("commentNumber", s.rows("videoComments", c -> l(c, "memberVideoId") == id).size());
            o.addProperty("isThumb", thumbed(viewer, "videoThumbs", "memberVideoId", id));
            return o;
        }).collect(Collectors.toList()));
    }

    private String lastActive(JsonObject m) {
        String last = String.valueOf(s(m, "positionTime"));
        for (JsonObject d : s.rows("dynamics", d -> l(d, "memberId") == l(m, "memberId")))
            if (s(d, "createTime").compareTo(last) > 0) last = s(d, "createTime");
        return last;
    }

    private static int age(JsonObject m) {
        long born = millis(s(m, "birthday"));
        if (born == 0) return 0;
        Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
        b.setTimeInMillis(born);
        int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        return n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }
}
