/*
 * Formats calendar schedule entries as Chinese display text. getCalendarDateStr prints the start
 * and end times and prefixes each date with a relative label from getDateStr: today, tomorrow,
 * yesterday or a weekday. getLoopStr describes the repeat rule and its end date. All formatting
 * goes through shared static SimpleDateFormat instances in the default time zone.
 */
package com.garronix.im.base.util;

import com.garronix.im.base.module.CalendarScheduleBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * This deadline value means a repeat never ends, and getLoopStr checks for it by exact
     * equality.
     */
    public static final long FOREVER_CONST = 2177423999000L;
    /**
     * 86,400,000 ms; doubling it in int arithmetic stays below the int limit.
     */
    public static final int DAY_MILL = 24 * 60 * 60 * 1000;
    private static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat MMDD = new SimpleDateFormat("MM月dd日");
    private static final SimpleDateFormat HHMM = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat LOOP_END_FORMAT = new SimpleDateFormat("截止到yyyy年M月d日");
    private static final SimpleDateFormat MEETINGTIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String getCalendarDateStr(CalendarScheduleBean calendarScheduleBean, boolean forWeb) {

        Date startDate = new Date(calendarScheduleBean.getStartTime());
        Date endDate = new Date(calendarScheduleBean.getEndTime());

        // Days are compared by formatted calendar date, not by a 24-hour span, so 23:00 to 01:00
        // the next day counts as two days.
        boolean isSameDay = YYYYMMDD.format(startDate).equals(YYYYMMDD.format(endDate));
        String seprate = " - ";
        if (isSameDay) {
            if (forWeb) {
                seprate = "-";
            }
            // For example, a meeting today from 09:00 to 10:00 gives the MM月dd日 date, " (今天) ",
            // then "09:00 - 10:00". With forWeb the separator is a bare "-".
            return getDateStr(startDate, forWeb) + HHMM.format(startDate) + seprate + HHMM.format(endDate);
        } else {
            if (forWeb) {
                seprate = "-";
            } else {
                // Across days, the app form breaks the line after the dash so the end date starts
                // on its own line.
                seprate = " - \n";
            }
            return getDateStr(startDate, forWeb) + HHMM.format(startDate) + seprate + getDateStr(endDate, forWeb) + HHMM.format(endDate);
        }
    }

    private static String getDateStr(Date startDate, boolean forWeb) {
        // The Calendar starts at the current time, and clearing hour, minute, second and
        // millisecond moves it to today's local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Offset from today's midnight picks the label: [0, 1 day) today, [1, 2 days) tomorrow,
        // [-1 day, 0) yesterday, anything else the weekday; e.g. 30 hours after midnight gives 明天.
        long diff = startDate.getTime() - calendar.getTimeInMillis();
        if (diff < DAY_MILL && diff >= 0) {
            return MMDD.format(startDate) + " (今天) ";
        } else if (diff < DAY_MILL * 2 && diff > 0) {
            return MMDD.format(startDate) + " (明天) ";
        } else if (diff >= -DAY_MILL && diff < 0) {
            return MMDD.format(startDate) + " (昨天) ";
        } else {
            // Outside the three-day window the weekday comes from DAY_OF_WEEK of the start date.
            // This label has no trailing space, unlike the relative labels.
            String week = "";
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            int weekindex = cal.get(Calendar.DAY_OF_WEEK);
            switch (weekindex) {
                case Calendar.SUNDAY:
                    week = "日";
                    break;
                case Calendar.MONDAY:
                    week = "一";
                    break;
                case Calendar.TUESDAY:
                    week = "二";
                    break;
                case Calendar.WEDNESDAY:
                    week = "三";
                    break;
                case Calendar.THURSDAY:
                    week = "四";
                    break;
                case Calendar.FRIDAY:
                    week = "五";
                    break;
                case Calendar.SATURDAY:
                    week = "六";
                    break;
            }
            return MMDD.format(startDate) + " (周" + week + ")";
        }
    }

    public static String getLoopStr(CalendarScheduleBean calendarScheduleBean) {

        String loopStr = null;
        String loopType = calendarScheduleBean.getLoopType();
        if ("day".equals(loopType)) {
            loopStr = "每天重复";
        } else if ("week".equals(loopType)) {
            loopStr = "每周重复";
        } else if ("month".equals(loopType)) {
            loopStr = "每月重复";
        } else if ("workday".equals(loopType)) {
            loopStr = "工作日重复";
        } else if ("custom".equals(loopType)) {
            loopStr = "自定义重复";
        }
        // An unknown or null loop type leaves loopStr null, and null is returned without any
        // deadline text.
        if (loopStr != null) {
            if (calendarScheduleBean.getDeadline() == FOREVER_CONST) {
                loopStr += "，永不截止";
            } else {
                // DateFormat accepts the long deadline as epoch milliseconds and fills in the
                // 截止到yyyy年M月d日 pattern with that day.
                loopStr += "，" + LOOP_END_FORMAT.format(calendarScheduleBean.getDeadline());
            }
        }
        return loopStr;
    }
}
