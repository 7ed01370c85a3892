package sinm.oc.mz;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateUtil {
    private static final String DEFAULT_DATE_FMT = "yyyy/MM/dd HH:mm:ss.SSS";
    private static final Locale DEFAULT_LOCALE = Locale.US;

    /**
     * Convert date to date string.
     * <p>
     * Date format used is {@link #DEFAULT_DATE_FMT} with locale
     * {@link #DEFAULT_LOCALE}.
     * </p>
     */
    static String dateToStr(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Input date should not be null");
        }
        return dateToStr(date, DEFAULT_DATE_FMT, DEFAULT_LOCALE);
    }

    /**
     * Convert date string to date.
     * <p>
     * Date format used is {@link #DEFAULT_DATE_FMT} with locale
     * {@link #DEFAULT_LOCALE}.
     * </p>
     *
     * @return <code>Date</code> object.
     */
    static Date strToDate(String date) throws ParseException {
        if (StringUtil.isNullOrBlank(date)) {
            throw new IllegalArgumentException("Date string should not be null or empty");
        }
        return strToDate(date, DEFAULT_DATE_FMT, DEFAULT_LOCALE);
    }

    /**
     * Convert date to date string.
     * <p>
     * Locale used is {@link #DEFAULT_LOCALE}.
     * </p>
     */
    static String dateToStr(Date date, String format) {
        if (date == null || StringUtil.isNullOrBlank(format)) {
            throw new IllegalArgumentException("Input value should not be null or empty");
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, DEFAULT_LOCALE);

        return sdf.format(date);
    }

    /**
     * Convert date string to date, using the current time zone.
     *
     * @return <code>Date</code> object.
     */
    static Date strToDate(String date, String format, Locale locale) throws ParseException {
        if (StringUtil.isNullOrBlank(date) || StringUtil.isNullOrBlank(format) || locale == null) {
            throw new IllegalArgumentException("Input parameters should not be null or empty");
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
        return sdf.parse(date);
    }

    /**
     * Convert date to date string.
     */
    static String dateToStr(Date date, String format, Locale locale) {
        if (date == null || StringUtil.isNullOrBlank(format) || locale == null) {
            throw new IllegalArgumentException("Input value should not be null or empty");
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        return sdf.format(date);
    }
}
