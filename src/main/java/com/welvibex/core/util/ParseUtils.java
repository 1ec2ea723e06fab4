package com.welvibex.core.util;

/**
 * Number parsing that never throws: null or text that is not a number gives the default, 0 unless
 * one is given.
 */
public class ParseUtils {

    private ParseUtils() {
    }

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defaultValue) {
        if (text != null) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        }

        return defaultValue;
    }

    public static long parseLong(String text) {
        if (text != null) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException ignored) {
            }
        }

        return 0L;
    }

    public static double parseDouble(String text) {
        if (text != null) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
            }
        }

        return 0.0;
    }
}
