/*
 * Carries the code and message of a save response, which Gson fills from JSON text. A missing key
 * leaves code at 0 and msg null, and the keyed factory returns null on an org.json failure.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationSaveBean {

    public int code;
    public String msg;

    public static CertificationSaveBean objectFromData(String str) {

        return new Gson().fromJson(str, CertificationSaveBean.class);
    }

    public static CertificationSaveBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CertificationSaveBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
