/*
 * Formats dates as text with SimpleDateFormat, making a new formatter on every call because
 * SimpleDateFormat keeps internal state. Every method except the weekday one uses the default
 * locale, and all of them use the default time zone.
 */
package com.wellatro.huasheng.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text for the page and file rows.
 */
public class VeDate {

    private static String format(String pattern, Date date) {
        // The default locale is read on each call, so a locale change takes effect at once.
        return format(pattern, date, Locale.getDefault());
    }

    private static String format(String pattern, Date date, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * @return now as yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDate() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /**
     * @return today as yyyy-MM-dd
     */
    public static String getStringDateShort() {
        return format("yyyy-MM-dd", new Date());
    }

    /**
     * @return now as yyyy-MM-dd HH:mm
     */
    public static String getStringDateShortmm() {
        // Shares getDateToString's pattern, so both methods give the same format.
        return getDateToString(System.currentTimeMillis());
    }

    /**
     * @return the time of day as HH:mm:ss
     */
    public static String getTimeShort() {
        return format("HH:mm:ss", new Date());
    }

    /**
     * @return the weekday of a yyyy-MM-dd date, as 星期一 … 星期日; "" for another text
     */
    public static String getWeekXq(String date) {
        try {
            // Both parsing and formatting use Locale.CHINA, so EEEE gives the Chinese weekday name
            // whatever the device locale is. parse reads the date from the start of the text and
            // ignores anything that follows it.
            return format("EEEE", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date), Locale.CHINA);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * @return the epoch milliseconds as yyyy-MM-dd HH:mm
     */
    public static String getDateToString(long millis) {
        return format("yyyy-MM-dd HH:mm", new Date(millis));
    }
}
