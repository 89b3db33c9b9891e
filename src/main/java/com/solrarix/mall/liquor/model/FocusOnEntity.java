/*
 * Holds a response whose data is a list of member records, parsed by Gson in one pass. Each
 * DataBean also has its own factories for parsing a single member.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusOnEntity {

    public int code;
    public String msg;
    /**
     * Null when the response carries no data key; an empty JSON array gives an empty list instead.
     */
    public List<DataBean> data;

    public static FocusOnEntity objectFromData(String str) {

        return new Gson().fromJson(str, FocusOnEntity.class);
    }

    public static FocusOnEntity objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), FocusOnEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class DataBean {

        /**
         * balance and cardBalance are doubles, so fractional amounts such as 12.5 parse, unlike
         * the int fields below.
         */
        public double balance;
        public String birthday;
        public double cardBalance;
        public String createTime;
        public int gender;
        public String genderStr;
        public String headPortrait;
        public String individualitySignature;
        /**
         * integral is a String here, so a JSON number such as 120 is read as the text "120". The
         * matching field in FriendNearlyBean is an int.
         */
        public String integral;
        public int isClub;
        public String latitude;
        public int level;
        public String loginToken;
        public String longitude;
        public int memberId;
        public String memberTypeStr;
        public String mobilePhone;
        public String nickname;
        public String password;
        public String payPassword;
        public int state;
        public String stateStr;
        public boolean system;
        /**
         * The club start and end times are kept as text and are never parsed or compared here.
         */
        public String clubStartTime;
        public String  clubEndTime;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public static DataBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
