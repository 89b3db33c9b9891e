/*
 * Holds a code and message response parsed by Gson. The keyed factory first pulls the string under
 * key through org.json and returns null if that lookup fails, while Gson parse errors still
 * propagate.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAttentionBean {

    public int code;
    public String msg;

    public static CancelAttentionBean objectFromData(String str) {

        return new Gson().fromJson(str, CancelAttentionBean.class);
    }

    public static CancelAttentionBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CancelAttentionBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
