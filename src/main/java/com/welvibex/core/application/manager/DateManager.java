/*
 * Hands out SimpleDateFormat objects for a pattern, time zone and locale. Any argument left null
 * is filled from the manager's use* settings, then from the platform defaults or DEFAULT_FORMAT.
 * Instances are cached per thread, because SimpleDateFormat is not thread-safe. The per-thread map
 * sits behind a SoftReference, so the garbage collector may drop it under memory pressure, and it
 * is rebuilt on the next call.
 */
package com.welvibex.core.application.manager;

import com.welvibex.core.application.BaseManager;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateManager extends BaseManager {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final DateManager DEFAULT = new DateManager();

    /**
     * useFormat(null) is allowed; getDateFormat then falls back to DEFAULT_FORMAT.
     */
    private String mFormat = DEFAULT_FORMAT;
    private TimeZone mTimeZone;
    private Locale mLocale;

    public static DateManager getDefault() {
        return DEFAULT;
    }

    public DateManager useFormat(String format) {
        mFormat = format;
        return this;
    }

    public DateManager useLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    public DateManager useTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
        return this;
    }

    public SimpleDateFormat getDateFormat() {
        return getDateFormat(null, null, null);
    }

    public SimpleDateFormat getDateFormat(String format) {
        return getDateFormat(format, null, null);
    }

    public SimpleDateFormat getDateFormat(String format, TimeZone timeZone) {
        return getDateFormat(format, timeZone, null);
    }

    public SimpleDateFormat getDateFormat(String format, Locale locale) {
        return getDateFormat(format, null, locale);
    }

    /**
     * Example: getDateFormat("HH:mm", null, null) with no use* settings uses TimeZone.getDefault()
     * and Locale.getDefault().
     */
    public SimpleDateFormat getDateFormat(String format, TimeZone timeZone, Locale locale) {
        if (format == null) {
            if ((format = mFormat) == null) {
                format = DEFAULT_FORMAT;
            }
        }
        if (timeZone == null) {
            if ((timeZone = mTimeZone) == null) {
                timeZone = TimeZone.getDefault();
            }
        }
        if (locale == null) {
            if ((locale = mLocale) == null) {
                locale = Locale.getDefault();
            }
        }
        return DateFormatHolder.getFormat(format, timeZone, locale);
    }

    static final class DateFormatHolder {

        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREAD_LOCAL = new ThreadLocal<>();

        static SimpleDateFormat getFormat(String format, TimeZone timeZone, Locale locale) {
            Map<String, SimpleDateFormat> map = null;
            SoftReference<Map<String, SimpleDateFormat>> existingRef = THREAD_LOCAL.get();
            if (existingRef != null) {
                map = existingRef.get();
            }
            // A missing or cleared reference gets a fresh empty map.
            if (map == null) {
                THREAD_LOCAL.set(new SoftReference<Map<String, SimpleDateFormat>>(map = new HashMap<>()));
            }

            // The key joins pattern, zone id and locale, e.g. "HH:mm|UTC|en_US". The same thread
            // and key get back the same object, so a change a caller makes to it is seen by later
            // callers on that thread.
            final String key = format + '|' + timeZone.getID() + '|' + locale.toString();

            SimpleDateFormat simpleDateFormat = map.get(key);
            if (simpleDateFormat == null) {
                simpleDateFormat = new SimpleDateFormat(format, locale);
                simpleDateFormat.setTimeZone(timeZone);
                map.put(key, simpleDateFormat);
            }
            return simpleDateFormat;
        }
    }
}
