/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into display text or minute counts. `getDate` checks whether
 * the parsed time falls today, yesterday or on an earlier day in the default time zone and builds
 * a different string for each. `getAm_PM` supplies the morning/afternoon marker. A parse failure
 * prints the stack trace and gives an empty string or 0.
 */
package com.eltelix.edu.parent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
    // 格式化时间
    public static String getDate(String receiveTime) {
        StringBuffer dateString = new StringBuffer();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // `hh` is the 12-hour clock, so 14:05 prints as "02:05" and the prefix "下午 " tells it
        // apart from 02:05 in the morning.
        SimpleDateFormat timesdf = new SimpleDateFormat("hh:mm");
        SimpleDateFormat datesdf = new SimpleDateFormat("MM月dd日");
        Calendar currentCalendar = Calendar.getInstance();
        try {
            Date receiveDate = sdf.parse(receiveTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(receiveDate);
            String am_pm = getAm_PM(calendar.get(Calendar.AM_PM));
            // Yesterday is found by rolling back a cloned calendar, so on Jan 1 it becomes Dec 31
            // of the prior year; checking both YEAR and DAY_OF_YEAR handles that case.
            Calendar yesterday = (Calendar) currentCalendar.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                dateString.append(am_pm);
                dateString.append(timesdf.format(receiveDate));
            } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                dateString.append("昨天 ");
                dateString.append(am_pm);
                dateString.append(timesdf.format(receiveDate));
            }else{
                // Other days give month, day, marker and time with no year, e.g. "03月07日下午 02:05".
                dateString.append(datesdf.format(receiveDate));
                dateString.append(am_pm);
                dateString.append(timesdf.format(receiveDate));
            }
        } catch (ParseException e) {

            // Nothing has been appended on failure, so an empty string is returned.
            e.printStackTrace();
        }
        return dateString.toString();
    }

    /**
     * Returns the minutes since 1970 of the parsed time, so that the difference of two times counts
     * across hours and days. An unparseable input gives 0.
     */
    public static int getMinute(String dateS){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int mimute = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(dateS));
            // Dividing by 60000 drops the seconds, so 10:00:59 and 10:00:00 give the same value.
            mimute = (int) (calendar.getTimeInMillis() / 60000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mimute;
    }
    // 判断上午或下午
    private static String getAm_PM(int am_pm) {
        String am_pmS = "";
        switch (am_pm) {
            case Calendar.AM:
                am_pmS = "上午 ";
                break;
            case Calendar.PM:
                am_pmS = "下午 ";
                break;
            // Any other value gives an empty marker.
            default:
                break;
        }
        return am_pmS;
    }

}
