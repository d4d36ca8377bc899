/*
 * Converts between epoch milliseconds and date strings, all read and written in one shared time
 * zone, and builds display text for schedules and message-style timestamps. Most formatters go
 * through formatTime, and each parser builds its own SimpleDateFormat, so every result depends on
 * the static timeZone field. Schedule periods arrive as the strings "1", "2" and "3". They map to
 * hour ranges starting at 8, 12 and 17, and to entries 0 to 2 of the yb_schedule_title string
 * array. Compact 17-digit strings in yyyyMMddHHmmssSSS are the exchange form: formatCompact writes
 * them and parseCompact reads them back.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Every Calendar from getCalendar and every formatter in this class uses this zone, and so
     * does FileUtils when naming temp images. The field is public and non-final, so reassigning it
     * changes all later results at once.
     */
    public static TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

    /**
     * Compares calendar year, month and day of both instants in timeZone, so two times a minute
     * apart across midnight there count as different days even when they share a day in UTC.
     */
    public static boolean isSameDay(long fromTime, long toTime) {
        Calendar fromCalendar = getCalendar();
        fromCalendar.setTimeInMillis(fromTime);
        Calendar toCalendar = getCalendar();
        toCalendar.setTimeInMillis(toTime);
        return fromCalendar.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR)
                && fromCalendar.get(Calendar.MONTH) == toCalendar.get(Calendar.MONTH)
                && fromCalendar.get(Calendar.DAY_OF_MONTH) == toCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否是今天
     *
     * @param time
     * @return
     */
    public static boolean isToday(long time) {
        // Today's fields are read before the same Calendar is moved to time, so one instance
        // serves both sides of the comparison.
        Calendar today = getCalendar();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        today.setTimeInMillis(time);

        return year == today.get(Calendar.YEAR)
                && month == today.get(Calendar.MONTH)
                && day == today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否是昨天
     *
     * @param time
     * @return
     */
    private static boolean isYesterday(long time) {
        Calendar yesterday = getCalendar();
        // Calendar.add rolls month and year back as needed, so on the first day of a month
        // yesterday becomes the last day of the previous month.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        int year = yesterday.get(Calendar.YEAR);
        int month = yesterday.get(Calendar.MONTH);
        int day = yesterday.get(Calendar.DAY_OF_MONTH);

        yesterday.setTimeInMillis(time);

        return year == yesterday.get(Calendar.YEAR)
                && month == yesterday.get(Calendar.MONTH)
                && day == yesterday.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 字符串转化为 long
     *
     * @param sourceDate
     * @param dateFormat
     * @return
     * @throws ParseException
     */
    public static long parseMillis(String dateFormat, String sourceDate) throws ParseException {
        //创建文本格式化对象，并指定格式
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
        // Parsing in timeZone makes the same string give the same millis whatever the device zone
        // is; a string that does not match the pattern throws ParseException to the caller.
        sdf.setTimeZone(timeZone);
        //字符串转成long毫秒值
        Date d = sdf.parse(sourceDate);
        return d.getTime();
    }

    /**
     * 日期转化为字符串
     *
     * @param time
     * @param pattern
     * @return
     */
    public static String formatTime(String pattern, long time) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads; Locale.CHINA fixes the language of text fields such as weekday names.
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(timeZone);
        return sdf.format(d);
    }

    private static String getPeriodTitle(Context context, long time) {
        // The array must hold at least three entries; indexes 0, 1 and 2 line up with periods "1",
        // "2" and "3" in getScheduleTitle.
        String[] arrTitles = context.getResources().getStringArray(R.array.yb_schedule_title);

        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 0 to 11 pick entry 0, hours 12 to 16 entry 1, and hours 17 to 23 entry 2; for
        // example 16:59 gives entry 1 and 17:00 gives entry 2.
        if (hour < 12) {
            return arrTitles[0];
        } else if (hour < 17) {
            return arrTitles[1];
        } else {
            return arrTitles[2];
        }
    }

    /**
     * 转换
     *
     * @param context
     * @param period  时段 "1"、"2"、"3"
     * @return
     */
    private static String getScheduleTitle(Context context, String period) {
        // An unknown, empty or null period returns the empty string, which callers test with
        // TextUtils.isEmpty to drop the period suffix.
        String[] arrTitles = context.getResources().getStringArray(R.array.yb_schedule_title);
        if ("1".equals(period)) {
            return arrTitles[0];
        } else if ("2".equals(period)) {
            return arrTitles[1];
        } else if ("3".equals(period)) {
            return arrTitles[2];
        }
        return "";
    }

    /**
     * 获取当前时段的起始时间
     *
     * @param time
     * @param period 时段
     * @return 时间字符串间格式
     */
    public static String getPeriodStartDate(long time, String period) {
        // Period "1" starts at 08:00, "2" at 12:00 and "3" at 17:00, on the calendar day of time
        // in timeZone. Any other period keeps the original hour, so 14:37:12.500 becomes
        // 14:00:00.000, because minutes, seconds and millis are cleared in every case.
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        if ("1".equals(period)) {
            calendar.set(Calendar.HOUR_OF_DAY, 8);
        } else if ("2".equals(period)) {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
        } else if ("3".equals(period)) {
            calendar.set(Calendar.HOUR_OF_DAY, 17);
        }

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return formatCompact(calendar.getTimeInMillis());
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance(DateUtils.timeZone);
    }

    /**
     * Round-trips the current time through a yyyy-MM-dd string to get midnight of today in
     * timeZone; if that parse failed, 0 would be returned.
     */
    public static long getTodayMillis() {
        return parseDay(formatDay(System.currentTimeMillis()), 0);
    }

    public static String getNowString() {
        return formatCompact(System.currentTimeMillis());
    }

    /**
     * 格式化为"yyyy-MM-dd"加时段的显示字符串
     *
     * @param context
     * @param time
     * @param period
     * @return
     */
    public static String formatDateWithPeriod(Context context, long time, String period) {
        // Date and period title are separated by two spaces; with an unrecognized period only the
        // date is returned.
        String date = DateUtils.formatDay(time);
        String strPeriod = getScheduleTitle(context, period);
        if (!TextUtils.isEmpty(strPeriod)) {
            return date + "  " + strPeriod;
        } else {
            return date;
        }
    }

    /**
     * 格式化日期显示字符串
     *
     * @param context
     * @param dateStr
     * @param period
     * @return "yyyy-MM-dd" + 中文时段
     */
    public static String formatScheduleDate(Context context, String dateStr, String period) {
        // The input length chooses the source pattern: 8 characters read as yyyyMMdd, 10 as
        // yyyy-MM-dd, and 17 as the compact form. Any other length, or an unknown period, yields
        // the empty string. dateStr must not be null, because length() is called on it.
        String sourceDateFormat = "";
        switch (dateStr.length()) {
            case 8:
                sourceDateFormat = "yyyyMMdd";
                break;
            case 10:
                sourceDateFormat = "yyyy-MM-dd";
                break;
            case 17:
                sourceDateFormat = "yyyyMMddHHmmssSSS";
                break;
        }

        try {
            if (!TextUtils.isEmpty(sourceDateFormat)) {
                String strPeriod = getScheduleTitle(context, period);
                if (!TextUtils.isEmpty(strPeriod)) {
                    // Parsing happens only after the period is known to be valid; a ParseException
                    // is logged and also ends in the empty string.
                    long time = parseMillis(sourceDateFormat, dateStr);
                    return formatTime("yyyy-MM-dd", time) + "  " + strPeriod;
                }
            }
        } catch (ParseException e) {
            Logger.e(e);
        }
        return "";
    }

    /**
     * "yyyy-MM-dd"转long值
     *
     * @param dateStr
     * @param default_value
     * @return
     */
    public static long parseDay(String dateStr, long default_value) {
        if (dateStr == null) {
            return default_value;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        sdf.setTimeZone(timeZone);
        try {
            // A string that does not fit yyyy-MM-dd is logged and replaced by default_value rather
            // than thrown.
            return sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            Logger.e(e);
        }

        return default_value;
    }

    /**
     * 格式化为"yyyy-MM-dd"
     *
     * @param time
     * @return
     */
    public static String formatDay(long time) {
        return DateUtils.formatTime("yyyy-MM-dd", time).toString();
    }

    /**
     * 格式化为"yyyy-MM-dd"
     *
     * @param dateStr
     * @return
     */
    public static String formatDayString(String dateStr) {
        try {
            // Expects the 17-digit compact form; a null or unparseable input is logged and gives
            // the empty string.
            long time = parseCompact(dateStr);
            return DateUtils.formatTime("yyyy-MM-dd", time).toString();
        } catch (ParseException e) {
            Logger.e(e);
        }
        return "";
    }

    /**
     * 格式化为"dd  E"
     *
     * @param time
     * @return
     */
    public static String formatDayAndWeek(long time) {
        // Two-digit day of month, two spaces, then the short weekday name in Locale.CHINA.
        return DateUtils.formatTime("dd  E", time).toString();
    }

    public static String getPeriodEndString(long time, String period) {
        // Period ends are 11:59:59 for "1", 16:59:59 for "2" and 20:00:00 for "3". For any other
        // period the hours, minutes and seconds of time stay as they are, and only the millis are
        // cleared.
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        if ("1".equals(period)) {
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        } else if ("2".equals(period)) {
            calendar.set(Calendar.HOUR_OF_DAY, 16);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        } else if ("3".equals(period)) {
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        calendar.set(Calendar.MILLISECOND, 0);
        return formatCompact(calendar.getTimeInMillis());
    }

    public static String formatDateTimeString(String dateStr) {
        try {
            // Same input rules as formatDayString, but the output keeps hours and minutes.
            long time = parseCompact(dateStr);
            return DateUtils.formatTime("yyyy-MM-dd HH:mm", time).toString();
        } catch (ParseException e) {
            Logger.e(e);
        }
        return "";
    }

    public static String formatChineseYearMonth(long time) {
        return DateUtils.formatTime("yyyy年MM月", time).toString();
    }

    public static String formatRelativeTime(long time, boolean dateOnly) {
        // Checks run from the narrowest range outward and the first match wins. Yesterday also
        // lies within the last week, so isYesterday must run before isWithinLastWeek to give "昨天"
        // instead of a weekday name.
        String strTime = DateUtils.formatTime("HH:mm", time).toString();
        String strDate;
        // A time today returns only HH:mm, whatever dateOnly says.
        if (isToday(time)) {
            return strTime;
        } else if (isYesterday(time)) {
            strDate = "昨天";
        } else if (isWithinLastWeek(time)) {
            strDate = formatWeekdayName(time);
        } else if (isThisYear(time)) {
            strDate = DateUtils.formatTime("MM-dd", time).toString();
        } else {
            // Future times beyond today fail both isWithinLastWeek and isThisYear, which require
            // time before now, so they show the full yyyy-MM-dd.
            strDate = DateUtils.formatTime("yyyy-MM-dd", time).toString();
        }

        // dateOnly drops the clock part; otherwise date and time are joined by one space, as in
        // "MM-dd HH:mm".
        return dateOnly ? strDate : strDate + " " + strTime;
    }

    public static String formatRelativeString(String dateStr, boolean dateOnly) {
        try {
            long time = parseCompact(dateStr);
            return formatRelativeTime(time, dateOnly);
        } catch (ParseException e) {
            Logger.e(e);
        }

        return "";
    }

    public static String formatTimeOfDay(long time) {
        return DateUtils.formatTime("HH:mm", time).toString();
    }

    private static long parseCompact(String dateStr) throws ParseException {
        // Null is turned into a ParseException so callers handle it in the same catch as a
        // malformed string.
        if (dateStr == null) {
            throw new ParseException("Unparseable date: null", 0);
        }
        // The all-digit pattern reads exactly what formatCompact writes, in the same timeZone, so
        // formatCompact followed by parseCompact returns the original millis.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        sdf.setTimeZone(DateUtils.timeZone);

        return sdf.parse(dateStr).getTime();
    }

    public static long parseCompactOrDefault(String dateStr, long default_value) {
        try {
            return parseCompact(dateStr);
        } catch (ParseException e) {
            // A null or malformed string is logged and replaced by default_value.
            Logger.e(e);
        }

        return default_value;
    }

    public static String formatCompact(long date) {
        return formatTime("yyyyMMddHHmmssSSS", date);
    }

    /**
     * 格式化日期为友好显示
     *
     * @param context
     * @param date
     * @param dateOnly
     * @return
     */
    public static String formatDisplayDate(Context context, String date, boolean dateOnly) {
        // With dateOnly true the result comes from formatDateTimeString as yyyy-MM-dd HH:mm.
        // Otherwise it is yyyy-MM-dd, two spaces and the title that getPeriodTitle picks from the
        // hour, so a 13:05 time gets the second title.
        if (dateOnly) {
            return formatDateTimeString(date);
        } else {
            try {
                long time = parseCompact(date);
                return formatTime("yyyy-MM-dd", time).toString() + "  " + getPeriodTitle(context, time);
            } catch (ParseException e) {
                Logger.e(e);
            }
        }
        return "";
    }

    /**
     * 格式化为星期名称
     *
     * @param time
     * @return
     */
    public static String formatWeekdayName(long time) {
        // EEEE gives the full weekday name in Locale.CHINA.
        return formatTime("EEEE", time).toString();
    }

    private static boolean isWithinLastWeek(long time) {
        // Going back six days and clearing the clock gives midnight at the start of the sixth day
        // before today, so the window covers today and the six days before it. The lower bound is
        // strict, so exactly that midnight is excluded, and times not before now are excluded too.
        Calendar sevenDaysAgo = getCalendar();
        sevenDaysAgo.add(Calendar.DAY_OF_MONTH, -6);
        sevenDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        sevenDaysAgo.set(Calendar.MINUTE, 0);
        sevenDaysAgo.set(Calendar.SECOND, 0);
        sevenDaysAgo.set(Calendar.MILLISECOND, 0);

        return time > sevenDaysAgo.getTimeInMillis() && time < System.currentTimeMillis();
    }

    private static boolean isThisYear(long time) {
        Calendar thisYear = getCalendar();
        // The current year is read before the Calendar is moved to time; a later time in this year
        // is still rejected by the before-now test.
        int year = thisYear.get(Calendar.YEAR);
        thisYear.setTimeInMillis(time);

        return year == thisYear.get(Calendar.YEAR) && time < System.currentTimeMillis();
    }
}
