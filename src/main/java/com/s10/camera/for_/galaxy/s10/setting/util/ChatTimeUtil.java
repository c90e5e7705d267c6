/*
 * Each call parses the text with the server pattern and, on success, prints the Date again with
 * the chosen shorter pattern, while isToday compares calendar fields of the same parsed Date
 * against the current time.
 */
package com.s10.camera.for_.galaxy.s10.setting.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the time of a feedback message. The server sends "yyyy-MM-dd HH:mm:ss"; a message of
 * today shows only "HH:mm", an older one "yyyy-MM-dd HH:mm". Text that does not parse is shown as is.
 */
public final class ChatTimeUtil {

    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TODAY_PATTERN = "HH:mm";
    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm";

    private ChatTimeUtil() {
    }

    private static Date parse(String time) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call avoids sharing one instance, which is not
            // thread-safe, and Locale.US keeps digits and separators fixed whatever the device
            // language is. Parsing and formatting both use the device's default time zone.
            return new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isToday(String time) {
        Date date = parse(time);
        if (date == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Year and day of year must both match; a null, empty or unparsable time returns false.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatToday(String time) {
        return format(time, TODAY_PATTERN);
    }

    public static String formatFull(String time) {
        return format(time, FULL_PATTERN);
    }

    private static String format(String time, String pattern) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
