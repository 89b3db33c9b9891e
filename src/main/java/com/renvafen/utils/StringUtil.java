/*
 * Null-tolerant text checks: null and zero length both count as empty, and equals treats two nulls
 * as equal.
 */
package com.renvafen.utils;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
