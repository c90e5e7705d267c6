/*
 * Prints the wrapped Calendar's year, month and day zero-padded with US digits.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * The date of a calendar day as text, "yyyy-MM-dd" (e.g. "2026-03-07").
 */
public class CalendarDateText {

    private final Calendar calendar;

    public CalendarDateText(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public String toString() {
        // One is added because Calendar months start at 0: March has MONTH 2 and prints as 03.
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
