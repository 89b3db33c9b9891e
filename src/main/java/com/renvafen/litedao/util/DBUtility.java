package com.renvafen.litedao.util;

public class DBUtility {
    /** The simple class name of a fully qualified class name. */
    public static String getTableNameByClassName(String className) {
        return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
    }
}
