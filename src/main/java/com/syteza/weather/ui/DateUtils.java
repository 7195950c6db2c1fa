/*
 * Date helpers that parse and format dates in a caller-given time zone and test whether a date is
 * yesterday, today, tomorrow or earlier. The public string tests parse a yyyy-MM-dd date to
 * midnight in that zone and turn it into epoch seconds. They then compare it with the current
 * day's bounds from getDayStartEpoch and getDayEndEpoch, shifted by 86400 seconds for yesterday
 * and tomorrow. A parse failure prints its stack trace and yields false, or 0 from
 * parseToEpochSeconds. Every formatter takes epoch seconds and multiplies by 1000 before
 * formatting.
 */
package com.syteza.weather.ui;

import com.syteza.weather.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {


    //判断日期是否今天
    public static boolean isToday(String date, TimeZone timeZone) {
        // The formatter's zone is set to timeZone, so the parsed instant is the start of that day
        // in the same zone the bounds use.
        Calendar c = Calendar.getInstance(timeZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(timeZone);
        Date inputdate = null;
        try {
            // Text the format cannot parse leaves inputdate null, and the method returns false
            // instead of throwing.
            inputdate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (inputdate != null) {
            c.setTime(inputdate);
            // Milliseconds become whole seconds to match the day bounds.
            return isTodayEpoch(c.getTimeInMillis() / 1000, c.getTimeZone());
        }
         return false;
    }

    //判断日期是否昨天
    public static boolean isYesterday(String date, TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(timeZone);
        Date inputdate = null;
        try {
            inputdate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (inputdate != null) {
            c.setTime(inputdate);
            // Same parse as isToday, but checked against the range one day earlier.
            return isYesterdayEpoch(c.getTimeInMillis() / 1000, c.getTimeZone());
        }
         return false;
    }

    //判断日期是否小于今天
    public static boolean isBeforeToday(String date, TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(timeZone);
        Date inputdate = null;
        try {
            inputdate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (inputdate != null) {
            c.setTime(inputdate);
            // True for any day before the current one in timeZone. The current day itself gives
            // false.
            return isBeforeTodayEpoch(c.getTimeInMillis() / 1000, c.getTimeZone());
        }
         return false;
    }

    //判断日期是否明天
    public static boolean isTomorrow(String date, TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(timeZone);
        Date inputdate = null;
        try {
            inputdate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (inputdate != null) {
            c.setTime(inputdate);
            // Same parse as isToday, but checked against the range one day later.
            return isTomorrowEpoch(c.getTimeInMillis() / 1000, c.getTimeZone());
        }
         return false;
    }

//判断日期是否今天
    private static boolean isTodayEpoch(long date, TimeZone timeZone) {
        // Both bounds are inclusive: 00:00:00 through 23:59:59 of the current day in timeZone, in
        // seconds.
        long dayStart = getDayStartEpoch(timeZone);
        long dayEnd = getDayEndEpoch(timeZone);
        if ((date >= dayStart) && ((date <= dayEnd)))
            return true;
        return false;
    }
    //判断日期是否昨天
    private static boolean isYesterdayEpoch(long date, TimeZone timeZone) {
        long dayStart = getDayStartEpoch(timeZone);
        long dayEnd = getDayEndEpoch(timeZone);
        // Moving both bounds back by 86400 seconds gives yesterday's range.
        dayStart -= 24 * 60 * 60;
        dayEnd -= 24 * 60 * 60;
        if ((date >= dayStart) && ((date <= dayEnd)))
            return true;
        return false;
    }

    //判断日期是否明天
    private static boolean isTomorrowEpoch(long date, TimeZone timeZone) {
        long dayStart = getDayStartEpoch(timeZone);
        long dayEnd = getDayEndEpoch(timeZone);
        // Moving both bounds forward by 86400 seconds gives tomorrow's range.
        dayStart += 24 * 60 * 60;
        dayEnd += 24 * 60 * 60;
        if ((date >= dayStart) && ((date <= dayEnd)))
            return true;
        return false;
    }

    //判断日期是否小于今天
    private static boolean isBeforeTodayEpoch(long date, TimeZone timeZone) {
        long dayStart = getDayStartEpoch(timeZone);
        // Strictly before midnight today, so midnight itself is not before today.
        if (date < dayStart) {
            return true;
        }
        return false;
    }



    private static long getDayStartEpoch(TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);
        // Keeps today's date from getInstance and zeroes the time of day, so a current time of
        // 15:42:10 gives 00:00:00 of the same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static long getDayEndEpoch(TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        // Dividing by 1000 drops the 999 ms, so the end bound is 23:59:59 in whole seconds.
        return c.getTimeInMillis() / 1000;

    }


    //格式化输出hhmm时间格式
    public static String formatHourMinute(long epoch, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // epoch is in seconds.
        calendar.setTimeInMillis(epoch * 1000);

        String minStr;
        int minute = calendar.get(Calendar.MINUTE);
        // Both fields are padded to two digits: hour 7 and minute 5 give "07:05", and hour 14 and
        // minute 30 give "14:30".
        if (minute < 10) {
            minStr = "0" + minute;
        } else {
            minStr = minute + "";
        }

        String finalTime;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            finalTime = "0" + hour + ":" + minStr;
        } else {
            finalTime = hour + ":" + minStr;
        }
        return finalTime;
    }


    //返回指定时间的时间戳
    public static long parseToEpochSeconds(String value, String pattern, TimeZone timeZone) {
        SimpleDateFormat df;//设置日期格式
        df = new SimpleDateFormat(pattern);
        df.setTimeZone(timeZone);
        Date date;
        // Stays 0 when value does not match pattern.
        long result = 0;
        try {
            date = df.parse(value);
            // Milliseconds are truncated to whole seconds.
            result = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    //返回"yyyy-MM-dd HH:mm"时间格式
    public static String formatDateTime(long time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // time is epoch seconds. The formatter uses the same zone as the calendar.
        calendar.setTimeInMillis(time * 1000);
        SimpleDateFormat df;//设置日期格式
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(timeZone);
        return df.format(calendar.getTime());
    }

    //返回指定格式时间格式
    public static String formatWithPattern(long time, String pattern, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // time is epoch seconds. pattern follows SimpleDateFormat syntax.
        calendar.setTimeInMillis(time * 1000);
        SimpleDateFormat df;//设置日期格式
        df = new SimpleDateFormat(pattern);
        df.setTimeZone(timeZone);
        return df.format(calendar.getTime());
    }

    //返回"yyyy-MM-dd"时间格式
    public static String formatDate(long time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // time is epoch seconds. The result is the date part only.
        calendar.setTimeInMillis(time * 1000);
        SimpleDateFormat df;//设置日期格式
        df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(timeZone);
        return df.format(calendar.getTime());
    }

    //返回"HH:mm"时间格式
    public static String formatTimeOfDay(long time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        // time is epoch seconds. The result is 24-hour time with no date.
        calendar.setTimeInMillis(time * 1000);
        SimpleDateFormat df;//设置日期格式
        df = new SimpleDateFormat("HH:mm");
        df.setTimeZone(timeZone);
        return df.format(calendar.getTime());
    }

    //获取星期的字符串
    public static int getWeekdayStringRes(int weekdayInt) {
        // Values above 7 wrap once, so 8 gives Sunday and 9 gives Monday. -2 and -1 mark yesterday
        // and today. Anything else, such as 0 or 15 (which wraps to 8), falls back to Sunday.
        if (weekdayInt > 7) weekdayInt -= 7;
        switch (weekdayInt) {
            case -2:
                return R.string.yesterday;
            case -1:
                return R.string.today;
            case Calendar.SUNDAY:
                return R.string.simple_sunday;
            case Calendar.MONDAY:
                return R.string.simple_monday;
            case Calendar.TUESDAY:
                return R.string.simple_tuesday;
            case Calendar.WEDNESDAY:
                return R.string.simple_wednesday;
            case Calendar.THURSDAY:
                return R.string.simple_thursday;
            case Calendar.FRIDAY:
                return R.string.simple_friday;
            case Calendar.SATURDAY:
                return R.string.simple_saturday;
            default:
                return R.string.simple_sunday;
        }
    }

    //返回播报日期的星期字符串
    public static int getWeekdayResForDate(String dateString, TimeZone timeZone) {
        // Fields not set below keep the current time of day, so the tested instant is the given
        // date at the present clock time, inside that day's bounds.
        Calendar c = Calendar.getInstance(timeZone);
        String temp;
        int i_year, i_month, i_day;
        // Splits at the first two hyphens into year, month and day. A string with fewer than two
        // hyphens makes substring throw, and non-numeric parts make parseInt throw.
        int index = dateString.indexOf("-");
        temp = dateString.substring(0, index);
        dateString = dateString.substring(index + 1, dateString.length());
        i_year = Integer.parseInt(temp);
        index = dateString.indexOf("-");
        temp = dateString.substring(0, index);
        dateString = dateString.substring(index + 1, dateString.length());
        i_month = Integer.parseInt(temp);
        i_day = Integer.parseInt(dateString);
        c.set(Calendar.YEAR, i_year);
        // Calendar months start at 0, hence the minus one.
        c.set(Calendar.MONTH, i_month - 1);
        c.set(Calendar.DAY_OF_MONTH, i_day);
        // Yesterday and today get their own labels. Any other date is named by its weekday.
        if (DateUtils.isYesterdayEpoch(c.getTimeInMillis() / 1000, c.getTimeZone())) {
            return getWeekdayStringRes(-2);
        } else if (DateUtils.isTodayEpoch(c.getTimeInMillis() / 1000, c.getTimeZone())) {
            return getWeekdayStringRes(-1);
        } else {
            return getWeekdayStringRes(c.get(Calendar.DAY_OF_WEEK));
        }
    }
}
