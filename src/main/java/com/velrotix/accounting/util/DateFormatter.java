/*
 * Formats epoch milliseconds or Date values as display strings, giving "-" for null, and truncates
 * timestamps to the start of their day or month. Each call builds its own SimpleDateFormat with
 * the default locale and time zone.
 */
package com.velrotix.accounting.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {

    public static final String formatDayLong(Long date) {
        // Three y letters still print the full year; only exactly two letters would cut it to two
        // digits.
        String pattern = "EEE, dd MMM yyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (date != null) {
            return format.format(new Date(date));
        } else {
            return "-";
        }
    }

    public static final String formatDate(Date date) {
        String pattern = "dd/MM/yyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (date != null) {
            return format.format(date);
        } else {
            return "-";
        }
    }

    public static final Date parseDay(long timestamp) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // Formatting then parsing drops the time of day, so a timestamp at 15:30 comes back as
            // 00:00 of the same day in the default time zone.
            return sdf.parse(sdf.format(new Date(timestamp)));
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    public static final String formatMonthYear(Long date) {
        String pattern = "MMM yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (date != null) {
            return format.format(new Date(date));
        } else {
            return "-";
        }
    }

    public static final Date parseMonth(long timestamp) {
        String pattern = "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(sdf.format(new Date(timestamp)));
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception propagates unchanged.
        throw (T) thrown;
    }

    private DateFormatter() {
    }
}
