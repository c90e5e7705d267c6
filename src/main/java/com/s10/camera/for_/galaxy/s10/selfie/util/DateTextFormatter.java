/*
 * Formats the current time by a string key that selects a SimpleDateFormat pattern and locale.
 * Most keys use the default locale, while keys that produce English words switch to English. A few
 * keys build or post-process the text themselves, and unknown keys give null.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.support.annotation.NonNull;

import com.s10.camera.for_.galaxy.s10.framework.common.util.CalendarDateText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current date by a format key.
 * */
public class DateTextFormatter {
    public static String formatNow(@NonNull String formatKey) {
        return formatTimeBase(formatKey);
    }

    /**
     * Turns the two-digit month into a Chinese numeral followed by the month character; any other
     * month text is returned unchanged, without that suffix.
     */
    private static String toChineseMonth(Date date) {
        String strMonth = new SimpleDateFormat("MM", Locale.getDefault()).format(date);
        switch (strMonth) {
            case "01":
                strMonth = "一";
                break;
            case "02":
                strMonth = "二";
                break;
            case "03":
                strMonth = "三";
                break;
            case "04":
                strMonth = "四";
                break;
            case "05":
                strMonth = "五";
                break;
            case "06":
                strMonth = "六";
                break;
            case "07":
                strMonth = "七";
                break;
            case "08":
                strMonth = "八";
                break;
            case "09":
                strMonth = "九";
                break;
            case "10":
                strMonth = "十";
                break;
            case "11":
                strMonth = "十一";
                break;
            case "12":
                strMonth = "十二";
                break;
            default:
                return strMonth;
        }

        return strMonth + "月";
    }

    /**
     * formatKey must not be null, because switching on a null String throws NullPointerException.
     */
    public static String formatTimeBase(@NonNull String formatKey) {
        Date date = new Date();
        String format = null;
        Locale locale = Locale.getDefault();
        switch (formatKey) {
            case "TIME_BASE_1":
                format = "yyyy";
                break;
            case "TIME_BASE_2":
                format = "MM";
                break;
            case "TIME_BASE_3":
                format = "dd";
                break;
            case "TIME_BASE_4":
                // hh is the 12-hour clock, and the HH below it is the 24-hour one.
                format = "hh";
                break;
            case "TIME_BASE_5":
                format = "HH";
                break;
            case "TIME_BASE_6":
                format = "mm";
                break;
            case "TIME_BASE_7":
                format = "ss";
                break;
            // Both keys give only the AM/PM marker.
            case "TIME_BASE_8":
            case "TIME_BASE_9":
                locale = Locale.ENGLISH;
                format = "a";
                break;
            case "TIME_BASE_10":
                locale = Locale.ENGLISH;
                // Gives the abbreviated English weekday name, such as Mon.
                format = "E";
                break;
            case "TIME_BASE_12":
                format = "yyyy/MM/dd";
                break;
            case "TIME_BASE_13":
                format = "yyyy.MM.dd";
                break;
            case "TIME_BASE_14":
                format = "yyyy MM dd";
                break;
            case "TIME_BASE_15":
                format = "yy MM dd";
                break;
            case "TIME_BASE_16":
                format = "MM/dd/yyyy";
                break;
            case "TIME_BASE_17":
                format = "yyyy-MM-dd HH:mm";
                break;
            case "TIME_BASE_18":
                locale = Locale.ENGLISH;
                format = "a HH:mm MMM dd yyyy";
                break;
            case "TIME_BASE_19":
                format = "HH:mm";
                break;
            case "TIME_BASE_20":
                locale = Locale.ENGLISH;
                format = "hh:mm a";
                break;
            case "TIME_BASE_21":
                locale = Locale.ENGLISH;
                format = "aHH:mm:ss";
                // Returns early so the marker can be rewritten: 2:05:09 in the afternoon formats
                // as PM14:05:09 and becomes P.M.14:05:09.
                return new SimpleDateFormat(format, locale).format(date)
                        .replace("AM", "A.M.")
                        .replace("PM", "P.M.");
            case "TIME_BASE_22":
                locale = Locale.ENGLISH;
                format = "MMM dd yyyy";
                break;
            case "TIME_BASE_23":
                locale = Locale.ENGLISH;
                format = "EEEE HH:mm:ss";
                break;
            case "TIME_BASE_24":
                // The yyyy-MM-dd pattern is only a fallback; the CalendarDateText text for today
                // replaces it and is itself used as the pattern, and a thrown exception keeps the
                // fallback.
                format = "yyyy-MM-dd";
                try {
                    CalendarDateText today = new CalendarDateText(Calendar.getInstance());
                    format = today.toString();
                } catch (Exception ignored) {

                }
                break;
            case "TIME_BASE_25":
                format = "%s dd";
                // The month text is built first and put into the pattern, where non-ASCII
                // characters are not pattern letters and stay literal, so March 7 gives 三月 07.
                format = String.format(locale, format, toChineseMonth(date));
                break;
            case "TIME_BASE_11":
                Locale english = Locale.ENGLISH;
                // Returns early with the English short month in upper case, such as MAR for March.
                return new SimpleDateFormat("MMM", english).format(date).toUpperCase(Locale.US);
        }

        // The format is still null here only when the key matched no case.
        if (format == null) {
            return null;
        }
        return new SimpleDateFormat(format, locale).format(date);
    }
}
