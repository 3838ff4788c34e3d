/*
 * Checks the home tab and push notices from login onward. JPush custom messages are sent as
 * broadcasts through push(). The tests watch the home-item badges, the messages list, the system
 * notification, the notices banner, and the pages these open, with stored notices read back
 * through CzingDBDAO. badge() finds the count view inside a home item, and shown() turns a hidden
 * badge into an empty string, so a missing count compares as "". The attendance test reads the
 * attendance list's rows and the calendar screen, comparing each status bar's colour with a
 * drawable's colour through colour().
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.eltelix.edu.parent.main.MeTabJobTest.web;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import cn.jpush.android.api.JPushInterface;

import org.crosswalk.engine.XWalkCordovaView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Backend;
import standin.Host;

/** The home tab, a push notice from arrival to reading, and attendance, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * Reassigned before every test together with app, the application context used for system
     * services and drawables.
     */
    private Backend backend;
    private Context app;

    @Before
    public void servers() {
        backend = Host.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    /** What JPush delivers for a custom message: the text, and the notice's fields as extras. */
    public static void push(String text, String extras) {
        // The broadcast carries the action and the message and extras keys JPush uses for custom
        // messages, so the app's receiver handles it as it would one from JPush.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, text).putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    private static TextView badge(MainActivity main, int item) {
        return (TextView) main.findViewById(item).findViewById(R.id.main_tab_message_num_tv);
    }

    private static String shown(TextView badge) {
        // A badge that is not VISIBLE reads as "", so callers test visibility and text in one
        // comparison.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void homeTabCountsEachModuleShowsTheLatestNoticeAndOpensTheModules() {
        MainActivity main = Host.login("parent01", "123456");
        assertNotNull(main);
        // Six notices with msgType 0, 1, 2, 3, 4 and 12; some go to the class cls-0301 and the
        // others to the account.
        push("语文作业", "{\"msgType\":\"0\",\"receiverId\":\"cls-0301\",\"bsId\":\"hw-1\"}");
        push("家长会", "{\"msgType\":\"1\",\"receiverId\":\"cls-0301\",\"bsId\":\"cn-1\"}");
        push("寒假放假通知", "{\"msgType\":\"2\",\"receiverId\":\"parent01\",\"bsId\":\"sn-1\",\"schoolId\":\"sch-01\"}");
        push("期中成绩", "{\"msgType\":\"3\",\"receiverId\":\"parent01\",\"bsId\":\"pf-1\"}");
        push("张小明 07:52 到校", "{\"msgType\":\"4\",\"receiverId\":\"parent01\",\"bsId\":\"at-1\",\"schoolId\":\"sch-01\"}");
        push("科技节开幕", "{\"msgType\":\"12\",\"receiverId\":\"parent01\",\"bsId\":\"news-1\"}");
        int[] items = {R.id.ll_item4, R.id.ll_item6, R.id.ll_item5, R.id.ll_item7, R.id.ll_item10, R.id.ll_item14};
        // Polls until every listed home item shows exactly "1"; an empty item or a count above 1
        // keeps the wait going.
        assertTrue(Host.until(() -> {
            for (int item : items) {
                if (!shown(badge(main, item)).equals("1")) {
                    return false;
                }
            }
            return true;
        }, 10000));

        // the notices banner shows a stored notice and opens its module's page
        View notice = ((ViewGroup) main.findViewById(R.id.rl_notice)).getChildAt(0);
        // The banner's first child becomes visible once a stored notice exists.
        assertTrue(Host.until(() -> notice.findViewById(R.id.new_notice_ll).getVisibility() == View.VISIBLE, 5000));
        String text = ((TextView) notice.findViewById(R.id.new_notice_title)).getText().toString();
        // The banner's title is looked up among the stored new notices to learn its msgType;
        // findFirst().get() throws if none matches.
        String type = CzingDBDAO.queryNewNotification().stream().filter(n -> n.getContent().equals(text))
                .findFirst().get().getMsgType();
        notice.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), opened.getComponent().getClassName());
        // The expected selecter depends on the msgType: type 2 gives pageOfType[2], which is 6,
        // and type 12, which lies outside the array, gives 31.
        int[] pageOfType = {3, 7, 6, 2, 8};
        assertEquals(type.equals("12") ? 31 : pageOfType[Integer.parseInt(type)], opened.getIntExtra("selecter", 0));

        // the image banner turns two pictures
        assertEquals(2, ((android.support.v4.view.ViewPager) ((ViewGroup) main.findViewById(R.id.banner_pager)).getChildAt(0))
                .getAdapter().getCount());

        // each module item opens its screen
        Object[][] modules = {
                {R.id.ll_item9, MainWebActivity.class, "selecter", 5}, {R.id.ll_item5, MainWebActivity.class, "selecter", 6},
                {R.id.ll_item6, MainWebActivity.class, "selecter", 7}, {R.id.ll_item13, MainWebActivity.class, "selecter", 4},
                {R.id.ll_item8, MainWebActivity.class, "selecter", 29}, {R.id.ll_item1, MainWebActivity.class, "selecter", 30},
                {R.id.ll_item7, MainWebActivity.class, "selecter", 2}, {R.id.ll_item12, MainWebActivity.class, "selecter", 15},
                {R.id.ll_item14, MainWebActivity.class, "selecter", 31}, {R.id.ll_item2, SmallClassActivity.class, "key", 2},
                {R.id.ll_item3, SmallClassActivity.class, "key", 3}, {R.id.ll_item10, AttendanceActivity.class, "selecter", 8}};
        // Each row holds the item id, the expected activity class, the extra's name and its
        // expected int. getNextStartedActivity takes the intent that each click started, in click
        // order.
        for (Object[] m : modules) {
            main.findViewById((Integer) m[0]).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) m[1]).getName(), intent.getComponent().getClassName());
            // A missing extra reads as the default 0, and no row expects 0, so an item that omits
            // its extra fails.
            assertEquals(m[3], intent.getIntExtra((String) m[2], 0));
        }

        // opening attendance reads its notices: its count goes, the others stay
        main.findViewById(R.id.ll_item10).performClick();
        assertNotNull(Host.until(AttendanceActivity.class, 5000));
        // Only the attendance badge must clear; ll_item4 keeps its 1.
        assertTrue(Host.until(() -> shown(badge(main, R.id.ll_item10)).isEmpty(), 5000));
        assertEquals("1", shown(badge(main, R.id.ll_item4)));

        // the next start shows the stored counts at once
        MainActivity again = Host.login("parent01", "123456");
        assertTrue(Host.until(() -> shown(badge(again, R.id.ll_item4)).equals("1"), 5000));
    }

    @Test
    public void pushNoticeIsStoredCountedShownOpenedAndRead() throws Exception {
        MainActivity main = Host.login("parent02", "123456");
        assertNotNull(main);
        push("寒假放假通知", "{\"msgType\":\"2\",\"receiverId\":\"parent02\",\"bsId\":\"sn-1\",\"schoolId\":\"sch-01\"}");

        // counted on the home tab and in the messages list's notice row
        TextView school = badge(main, R.id.ll_item5);
        // One school notice raises the ll_item5 badge to 1.
        assertTrue(Host.until(() -> shown(school).equals("1"), 5000));
        // Switching to the messages tab fills main_tab_message_lv, and the 学校通知 row carries the
        // same count.
        main.findViewById(R.id.main_tab_message).performClick();
        ListView rows = (ListView) main.findViewById(R.id.main_tab_message_lv);
        assertTrue(Host.until(() -> row(rows, "学校通知") != null, 5000));
        assertEquals("1", shown((TextView) row(rows, "学校通知").findViewById(R.id.main_tab_message_num_tv)));

        // shown as a system notification that opens the notice
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one system notification is posted, and its text is the pushed text.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("寒假放假通知", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the PendingIntent acts as a tap on the notification and opens OpenViewActivity.
        shown.contentIntent.send();
        OpenViewActivity page = Host.until(OpenViewActivity.class, 5000);
        assertNotNull(page);
        // The page URL ends with /view/, then the notice's bsId and then the receiving account.
        assertEquals("file:///android_asset/www_v2/html/school-notice/main.html#/view/sn-1/parent02",
                shadowOf(web(page)).getLastLoadedUrl());
        XWalkCordovaView.Bridge bridge = (XWalkCordovaView.Bridge) shadowOf(web(page)).getJavascriptInterface("imPush");
        // The imPush bridge hands the page the message as JSON, with the notice's bsId and the
        // pushed text as description.
        JSONObject message = new JSONObject(bridge.invoke("getPushMessage", "[]"));
        assertEquals("sn-1", message.getString("bsId"));
        assertEquals("寒假放假通知", message.getString("description"));

        // read: the counts go
        assertTrue(Host.until(() -> shown(school).isEmpty(), 5000));
        // The stored count for msgType 2 is 0 once the notice has been read.
        assertEquals(0, CzingDBDAO.queryRecentByMsgType("2").getMessageNum());
    }

    private static View row(ListView list, String name) {
        // Measuring and laying out at 480 by 2000 makes the ListView create its child views, which
        // getChildAt needs; rows below that height are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.main_tab_message_name_tv);
            // Rows without a name view are skipped; contentEquals compares the CharSequence
            // without converting it.
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void attendanceListsTheChildsDaysAndTheCalendarShowsOneDay() {
        MainActivity main = Host.login("parent01", "123456");
        assertNotNull(main);
        main.findViewById(R.id.ll_item10).performClick();
        AttendanceActivity list = Host.until(AttendanceActivity.class, 5000);
        assertNotNull(list);
        ListView days = (ListView) list.findViewById(R.id.attendance_lv);
        // Five days are expected, with the child's name shown above the list.
        assertTrue(Host.until(() -> days.getAdapter().getCount() == 5, 5000));
        assertEquals("张小明", ((TextView) list.findViewById(R.id.attendance_username_tv)).getText().toString());
        // one bar per record, coloured by its result (0 normal, 1 late, 2 early, 3 leave, 4 unknown)
        int[] colours = {R.drawable.attendance_normal, R.drawable.attendance_late, R.drawable.attendance_leave_early,
                R.drawable.attendance_leave, R.drawable.attendance_unknown};
        int[][] results = {{}, {1, 2}, {0, 0}, {3}, {4}};  // today first, with no records yet
        // For each day, the number of bars must equal its results, and each bar's colour must
        // match the drawable for its result; day 1 has a late bar and then an early one.
        for (int d = 0; d < results.length; d++) {
            View row = days.getAdapter().getView(d, null, days);
            LinearLayout bars = (LinearLayout) row.findViewById(R.id.attendance_status_ll);
            assertEquals(results[d].length, bars.getChildCount());
            for (int i = 0; i < results[d].length; i++) {
                assertEquals(colour(colours[results[d][i]]), colour(bars.getChildAt(i).getBackground()));
            }
        }
        View yesterday = days.getAdapter().getView(1, null, days);
        // Yesterday's first time label reads 08:10.
        assertEquals("08:10", ((TextView) ((ViewGroup) yesterday.findViewById(R.id.attendance_status_time_ll)).getChildAt(0)).getText());

        // the calendar: today's records (none), then a chosen day's; a day to come is refused
        list.findViewById(R.id.date_ibtn).performClick();
        DatePickerActivity picker = Host.until(DatePickerActivity.class, 5000);
        assertNotNull(picker);
        LinearLayout bars = (LinearLayout) picker.findViewById(R.id.attendance_status_ll);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Opening the picker asks once for today's records, and the path ends with records/30001/
        // and today's date.
        assertTrue(Host.until(() -> backend.calls(".*/parent/records/30001/" + today).size() == 1, 5000));
        // Lets today's answer be drawn before checking that no bars show.
        Host.run(200);
        assertEquals(0, bars.getChildCount());
        MaterialCalendarView calendar = (MaterialCalendarView) picker.findViewById(R.id.calendarView);
        // Two days back is 2 × 86400000 milliseconds. onDateSelected is called directly rather
        // than by tapping the calendar.
        Date twoDaysAgo = new Date(System.currentTimeMillis() - 2 * 86400000L);
        picker.onDateSelected(calendar, CalendarDay.from(twoDaysAgo), true);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(twoDaysAgo);
        assertTrue(Host.until(() -> bars.getChildCount() == 2, 5000));
        // The label is the yyyy-MM-dd date cut from index 5, leaving MM-dd.
        assertEquals(day.substring(5), ((TextView) picker.findViewById(R.id.attendance_month_day_tv)).getText().toString());
        assertEquals(1, backend.calls(".*/parent/records/30001/" + day).size());

        // The calls made so far are counted, so choosing tomorrow can be shown to send none.
        int asked = backend.calls(".*/parent/records/.*").size();
        picker.onDateSelected(calendar, CalendarDay.from(new Date(System.currentTimeMillis() + 86400000L)), true);
        Host.run(300);
        assertEquals("超过当前日期了", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, backend.calls(".*/parent/records/.*").size());
        // The bars still show the earlier day's two records.
        assertEquals(2, bars.getChildCount());
    }

    private int colour(int drawable) {
        // Resolves the resource through the application context so it can be compared with a
        // view's background.
        return colour(app.getDrawable(drawable));
    }

    private static int colour(android.graphics.drawable.Drawable d) {
        // Works only for GradientDrawable backgrounds, since anything else fails the cast;
        // compares the default colour of its colour state list.
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }
}
