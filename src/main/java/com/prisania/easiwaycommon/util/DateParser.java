/*
 * Turns an ISO 8601 time with offset into a Date. A parse failure becomes an
 * IllegalArgumentException that keeps the text and its cause.
 */
package com.prisania.easiwaycommon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {

    /** An ISO 8601 time with its offset, e.g. "2017-05-03T14:30:00+08:00". */
    public static Date parseIso8601(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not an ISO 8601 time: " + text, e);
        }
    }
}
