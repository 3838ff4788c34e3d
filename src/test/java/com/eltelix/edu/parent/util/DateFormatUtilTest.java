/*
 * Builds yyyy-MM-dd HH:mm:ss timestamps for a given number of days back and a given clock time,
 * and checks the text DateFormatUtil.getDate returns for today, yesterday and three days ago.
 */
package com.eltelix.edu.parent.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a message time is shown in the chat and recent lists. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilTest {

    private static String at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void showsTodayYesterdayAndOlderTimesWithHalfOfTheDay() {
        assertEquals("下午 02:30", DateFormatUtil.getDate(at(0, 14, 30)));
        assertEquals("上午 09:05", DateFormatUtil.getDate(at(0, 9, 5)));
        // 12:30 shows as 下午, so noon already counts as afternoon.
        assertEquals("下午 12:30", DateFormatUtil.getDate(at(0, 12, 30)));
        Calendar c = Calendar.getInstance();
        // Skipped on the first day of the year, and the older case during the first three days,
        // because going back would cross into the previous year.
        if (c.get(Calendar.DAY_OF_YEAR) > 1) {
            assertEquals("昨天 下午 08:00", DateFormatUtil.getDate(at(1, 20, 0)));
        }
        String older = at(3, 10, 15);
        // Characters 5–7 and 8–10 of the formatted string are MM and dd, so a time three days back
        // is expected as MM月dd日上午 10:15.
        String expected = older.substring(5, 7) + "月" + older.substring(8, 10) + "日上午 10:15";
        if (c.get(Calendar.DAY_OF_YEAR) > 3) {
            assertEquals(expected, DateFormatUtil.getDate(older));
        }
    }
}
