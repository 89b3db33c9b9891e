/*
 * Holds one dynamic post parsed by Gson from JSON text. It also serves as a banner item, so a
 * banner view can read its image through getXBannerUrl.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListEntity extends SimpleBannerInfo {

    public String birthday;
    public int commentNumber;
    @SerializedName("writtenContent")
    public String content;
    public String createTime;
    public int currentMemberId;
    @SerializedName("imageContent")
    public String images;
    public int isThumb;
    public int memberDynamicId;
    public int memberId;
    public String nickname;
    public int state;
    public boolean system;
    public int thumbNumber;
    @SerializedName("headPortrait")
    public String headImage;
    /**
     * With a wildcard element type Gson builds plain objects, so numeric ids come back as Double;
     * for example, 12 becomes 12.0.
     */
    public List<?> beAttentionMemberIds;
    /**
     * Returns the raw imageContent string unchanged, or null when the JSON had no such key.
     */
    @Override
    public Object getXBannerUrl() {
        return images;
    }

    public static DynamicListEntity objectFromData(String str) {

        return new Gson().fromJson(str, DynamicListEntity.class);
    }

    public static DynamicListEntity objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), DynamicListEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
