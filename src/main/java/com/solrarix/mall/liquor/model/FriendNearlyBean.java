/*
 * Holds one paged response of nearby members: a code, a message and a DataBean with paging
 * counters and a list of member records. One call to objectFromData fills the whole tree through
 * Gson, and each nested class has matching factories for parsing just its own part. The keyed
 * factories return null when org.json cannot read the key.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendNearlyBean {

    public int code;
    public DataBean data;
    public String msg;

    public static FriendNearlyBean objectFromData(String str) {

        return new Gson().fromJson(str, FriendNearlyBean.class);
    }

    public static FriendNearlyBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), FriendNearlyBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class DataBean {
        /**
         * The four paging numbers are copied from the JSON as given. Nothing here checks that
         * currPage stays within totalPage or that the list size matches pageSize.
         */
        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        /**
         * Null when the page has no list key, so an empty page may arrive either as null or as an
         * empty list, depending on the JSON.
         */
        public List<ListBean> list;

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

        public static class ListBean {
            public double balance;
            public String birthday;
            public double cardBalance;
            public String createTime;
            public int gender;
            public String genderStr;
            public String headPortrait;
            public String individualitySignature;
            /**
             * integral is an int here, so a decimal or a value outside the int range makes Gson
             * throw, while a quoted whole number such as "120" is accepted.
             */
            public int integral;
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
            public String clubStartTime;
            public String clubEndTime;

            public static ListBean objectFromData(String str) {

                return new Gson().fromJson(str, ListBean.class);
            }

            public static ListBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    return new Gson().fromJson(jsonObject.getString(key), ListBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }
    }
}
