// Stand-in for the Hyphenate chat SDK's DateUtils: message time as the chat list shows it.
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getTimestampString(Date date) {
        boolean zh = Locale.getDefault().getLanguage().startsWith("zh");
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String pattern;
        if (!then.before(day)) {
            pattern = zh ? "aa hh:mm" : "hh:mm aa";
        } else {
            day.add(Calendar.DAY_OF_MONTH, -1);
            if (!then.before(day)) pattern = zh ? "昨天aa hh:mm" : "'Yesterday' hh:mm aa";
            else pattern = zh ? "M月d日aa hh:mm" : "MMM dd hh:mm aa";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
