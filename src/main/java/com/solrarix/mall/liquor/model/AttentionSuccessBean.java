/*
 * Holds a response that carries only a code and a message. Gson parses it from the whole text or
 * from the string stored under one key; the keyed form returns null when org.json cannot read that
 * key.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionSuccessBean {

    public int code;
    public String msg;

    public static AttentionSuccessBean objectFromData(String str) {

        return new Gson().fromJson(str, AttentionSuccessBean.class);
    }

    public static AttentionSuccessBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), AttentionSuccessBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
