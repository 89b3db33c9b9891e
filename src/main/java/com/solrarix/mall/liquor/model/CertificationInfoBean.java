/*
 * Wraps a response code, a message and a DataBean that describes one identity verification record,
 * each parsed from JSON by Gson through static factories. The keyed factories return null when
 * org.json cannot find the key.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationInfoBean {

    public int code;
    /**
     * Stays null when the response has no data key, so check it before reading auditStatus or the
     * card image fields.
     */
    public DataBean data;
    public String msg;

    public static CertificationInfoBean objectFromData(String str) {

        return new Gson().fromJson(str, CertificationInfoBean.class);
    }

    public static CertificationInfoBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CertificationInfoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class DataBean {
        /**
         * auditStatus arrives as a number and auditStatusStr as separate text; nothing here
         * derives one from the other.
         */
        public int auditStatus;
        public String auditStatusStr;
        public String createTime;
        public int id;
        public String idCardFront;
        public String idCardReverse;
        public String identityNumber;
        public int memberId;
        public String memberName;
        public String name;
        public int state;
        public boolean system;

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
