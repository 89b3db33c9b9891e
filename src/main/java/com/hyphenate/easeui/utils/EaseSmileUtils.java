package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * Smiley text. The app ships no emoji set, so the text keeps its characters as sent.
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
    }
}
