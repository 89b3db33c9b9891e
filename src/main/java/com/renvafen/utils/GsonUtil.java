/*
 * Hands every caller one shared Gson instance built with default settings.
 */
package com.renvafen.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
