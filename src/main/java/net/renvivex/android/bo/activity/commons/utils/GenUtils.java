package net.renvivex.android.bo.activity.commons.utils;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

/**
 * General helpers: dates written in the app's language.
 */

public class GenUtils {

    private static final Locale ARABIC = new Locale("ar");

    public static String getEnglishFormatDate(Context context, DateTime dateTime, boolean withTime, boolean withYear) {
        return formatDate(dateTime, withTime, withYear, Locale.ENGLISH);
    }

    public static String getArabicFormatDate(Context context, DateTime dateTime, boolean withTime, boolean withYear) {
        return formatDate(dateTime, withTime, withYear, ARABIC);
    }

    /**
     * Day, month name and, as asked, the year and the time, e.g. "17 December 2026 18:30".
     */
    private static String formatDate(DateTime dateTime, boolean withTime, boolean withYear, Locale locale) {
        String pattern = "d MMMM" + (withYear ? " yyyy" : "") + (withTime ? " HH:mm" : "");
        return DateTimeFormat.forPattern(pattern).withLocale(locale).print(dateTime);
    }
}
