/*
 * matches() must cover the whole string, so spaces or a +86 prefix fail and null returns false. A
 * null list counts as empty.
 */
package com.renvafen.utils;

import java.util.List;

public class ValidateUtil {
    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
