/*
 * Holds a parsed response with a numeric code, a message and a nested block of four counters. Gson
 * builds it from JSON text through the static objectFromData factories.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionDynamicNumberBean {

    public int code;
    public DataBean data;
    public String msg;

    /**
     * Parses the whole string with a new Gson each call. Null input gives null, and malformed JSON
     * throws an unchecked exception instead of returning null.
     */
    public static AttentionDynamicNumberBean objectFromData(String str) {

        return new Gson().fromJson(str, AttentionDynamicNumberBean.class);
    }

    /**
     * Reads the value under key as a string and hands that text to Gson. Only JSONException is
     * caught, so a missing key prints a stack trace and returns null.
     */
    public static AttentionDynamicNumberBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), AttentionDynamicNumberBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class DataBean {
        public int attentionMemberCount;
        public int beAttentionMemberCount;
        public int memberDynamicCount;
        public int memberVideoCount;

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
