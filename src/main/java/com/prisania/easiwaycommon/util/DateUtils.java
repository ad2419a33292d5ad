package com.prisania.easiwaycommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times as the app shows them, in GMT+8 (as TimeManager does), and as the server reads them.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return f.format(date);
    }

    /** ISO 8601 with the offset, e.g. "2017-05-03T14:30:00+08:00". */
    public static String formatForApi(Date date) {
        return format(date, "yyyy-MM-dd'T'HH:mm:ssXXX");
    }
}
