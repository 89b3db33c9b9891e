/*
 * Represents a delete response with only code and msg. Gson parses it from raw text or from the
 * string under a key, and the keyed path catches org.json errors and returns null.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DelPhotoAlbumSuccessBean {

    public int code;
    public String msg;

    public static DelPhotoAlbumSuccessBean objectFromData(String str) {

        return new Gson().fromJson(str, DelPhotoAlbumSuccessBean.class);
    }

    public static DelPhotoAlbumSuccessBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), DelPhotoAlbumSuccessBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
