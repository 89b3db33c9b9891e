package com.renvafen.litedao.util;

import java.util.Locale;

public class BaseUtility {
    /** Table and column names are kept in lower case. */
    public static String changeCase(String name) {
        return name == null ? null : name.toLowerCase(Locale.US);
    }
}
