/*
 * Parses a date string with one pattern from string resources, formats the parsed date with a
 * second resource pattern, and reads the result as a long. Null input and text the first pattern
 * can't parse both return 0.
 */
package jp.co.sellalix.app.common;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.R;

public class DateParser {

    /**
     * 受け取った日付を数字に変換します。
     *
     * @param context コンテキスト
     * @param date    日付
     * @return 数字になった日付　解析できなかった場合は0
     */
    public static long parseDateToLong(final Context context, final String date) {
        if (date == null) {
            return 0;
        }

        // getDateInstance returns a new formatter on each call, so applying patterns to it here
        // does not affect any other caller.
        final SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
        simpleDateFormat.applyPattern(context.getString(R.string.date_format3));

        try {
            final Date parse = simpleDateFormat.parse(date);
            simpleDateFormat.applyPattern(context.getString(R.string.year_mouth_day_date_format4));
            final String format = simpleDateFormat.format(parse);
            return Long.parseLong(format);
        } catch (ParseException e) {
            Logger.logError(e);
        }
        return 0;
    }
}
