package com.brasavel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks, number parsing with defaults and date formatting.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValid(String s) {
        return !isEmpty(s);
    }

    public static int toInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** A number, or the text of one ("12", "12.0"); defValue otherwise. */
    public static long toLong(Object o, long defValue) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(o.toString().trim());
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(o.toString().trim());
            } catch (Exception e2) {
                return defValue;
            }
        }
    }

    public static double toDouble(String s, double defValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** Now, in the given format. */
    public static String getFormatDate(String format) {
        return getFormatDate(System.currentTimeMillis(), format);
    }

    public static String getFormatDate(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** "3" becomes "03"; two digits stay. */
    public static String getFormatValue(String value) {
        return value != null && value.length() == 1 ? "0" + value : value;
    }

    /** Removes spaces, tabs and line breaks. */
    public static String replaceBlank(String s) {
        return s == null ? "" : s.replaceAll("\\s*|\t|\r|\n", "");
    }

    /** A leap year. */
    public static boolean isRunNian(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
