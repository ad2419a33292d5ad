/*
 * Invoice record whose getDueDate_at parses due_date as a UTC timestamp and reformats it in GMT+8
 * with a caller pattern such as FORMAT_YEAR_MONTH_DAY; failures in either step give an empty
 * string.
 */
package com.prisania.easiwaycommon.Model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lombok.Data;

@Data
public class InvoiceModel implements Serializable {
    public static final String FORMAT_YEAR_MONTH_DAY = "yyyy/MM/dd";

    private String id;
    private String year;
    private String month;
    private String amount;
    private String count;
    private String paid_at;
    private String due_date;
    private boolean current;
    private String created_at;
    private String updated_at;
    private String corporate_id;

    public String getDueDate_at(String pattern) {
        // Because of the eight-hour shift, a due time of 20:00 UTC formats as the following
        // calendar day.
        return formatDate(pattern, parseDate(due_date));
    }

    private String formatDate(String pattern, Date date) {
        String formattedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            formattedDate = sdf.format(date);
        } catch(Exception e) {}
        return formattedDate;
    }

    private Date parseDate(String date) {
        // The quoted 'Z' is literal, so only strings ending in Z with milliseconds parse; null or
        // other input leaves the result null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date_parsed = null;
        try {
            date_parsed = format.parse(date);
        } catch (Exception e) {

        }
        return date_parsed;
    }
}
