/*
 * Exercises the class-resource screens reached from the home tab: courseware, exercises, class
 * videos, textbooks, class practice, the video player's cache, the courseware download button and
 * the e-book reader. Each test starts the servers and logs in through login(), which also grants
 * storage permissions. It then clicks a home item, or uses openFromOnlineLearning, which opens the
 * online-learning web page and calls openView on its mainWeb bridge. Lists are read through
 * list(), rows() and text(), which build row views straight from the adapter. asked() filters the
 * backend's byclass calls by resType, so each test can check what a screen requested.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.ui.DownloadProgress;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import de.greenrobot.event.EventBus;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import standin.Backend;
import standin.Host;

/** Class resources: courseware and exercises, class videos, downloads, the e-book reader, class practice. */
@RunWith(RobolectricTestRunner.class)
public class ClassResourcesJobTest {
    /**
     * Reassigned from Host.startServers() before each test; asked() and the assertions read its
     * recorded calls.
     */
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    private MainActivity login(String account) {
        MainActivity main = Host.login(account, "123456");
        // Storage read and write are granted right after login and before any screen opens, so the
        // downloads and the video cache below can use external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return main;
    }

    /** The rows the list shows (footers aside), once they are there. */
    private static ListView list(Activity screen, int atLeast) {
        // The list screens read through this helper share the view id electronicbook, whatever
        // resource they show.
        ListView list = (ListView) screen.findViewById(R.id.electronicbook);
        // The wait's result is ignored: after the time limit the list is returned anyway, and
        // callers assert on rows() themselves.
        Host.until(() -> rows(list) >= atLeast, 10000);
        return list;
    }

    private static int rows(ListView list) {
        // Rows are adapter items less footers, so three items plus one footer give 3; a list with
        // no adapter yet counts as 0, which keeps the polling in list() from failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(ListView list, int row, int id) {
        // A fresh row view is built from the adapter rather than read from on-screen children, so
        // it works without layout; a missing row or id fails with an exception.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static List<Backend.Call> asked(Backend b, String resType) {
        // Only resource-list calls with the given resType, in the order the backend recorded them,
        // so get(0) is the first such request.
        return b.calls("/reslib/api/v1/ressvc/reses/byclass").stream()
                .filter(c -> resType.equals(c.query("resType"))).collect(Collectors.toList());
    }

    /** The online-learning page (home item ll_item1) asks its bridge to open a screen. */
    private static void openFromOnlineLearning(MainActivity main, String view) {
        // Item ll_item1 is the online-learning module; the page it opens is checked before its
        // bridge is called.
        main.findViewById(R.id.ll_item1).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
        // The XWalkCordovaView is the first child of the content view, and its WebView is what the
        // shadow inspects for the loaded URL and the bridge.
        WebView web = ((XWalkCordovaView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("file:///android_asset/www_v2/html/online-learning/main.html", shadowOf(web).getLastLoadedUrl());
        ((XWalkCordovaView.Bridge) shadowOf(web).getJavascriptInterface("mainWeb")).invoke("openView", "[\"" + view + "\"]");
    }

    @Test
    public void coursewareAndExercisesOfTheChildsClassWithTheSubjectFilter() {
        MainActivity main = login("parent01");
        main.findViewById(R.id.ll_item2).performClick();
        SmallClassActivity screen = Host.until(SmallClassActivity.class, 5000);
        assertEquals("课件", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Waits for the first three rows, then the first courseware call must be for the child's
        // class, cls-0301.
        ListView list = list(screen, 3);
        assertEquals(3, rows(list));
        assertEquals("分数的初步认识", text(list, 0, R.id.class_name));
        assertEquals("小学-三年级-数学", text(list, 0, R.id.creater));
        Backend.Call call = asked(backend, "COURSEWARE").get(0);
        assertEquals("cls-0301", call.query("classId"));

        // the filter offers the subjects of the child's phase (primary); picking one lists only its courseware
        int asked = asked(backend, "COURSEWARE").size();
        screen.findViewById(R.id.filter_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup subjects = (RadioGroup) popup.getContentView().findViewById(R.id.openclass_radio_subject);
        // Four subject buttons appear once the subjects arrive; index 2 is expected to be 数学.
        Host.until(() -> subjects.getChildCount() == 4, 5000);
        // the popup asks for its first subject (全部) as it opens: that answer is in before one is picked
        Host.until(() -> asked(backend, "COURSEWARE").size() > asked, 5000);
        // Letting the 全部 answer land first keeps it from replacing the filtered list that the next
        // click asks for.
        Host.run(300);
        assertEquals("数学", ((TextView) subjects.getChildAt(2)).getText().toString());
        subjects.getChildAt(2).performClick();
        // The subject filter leaves one row, and the newest courseware call carries subjectCode
        // 02.
        Host.until(() -> rows(list) == 1, 5000);
        assertEquals("分数的初步认识", text(list, 0, R.id.class_name));
        assertEquals("02", asked(backend, "COURSEWARE").get(asked(backend, "COURSEWARE").size() - 1).query("subjectCode"));

        // pull to refresh asks again, still for that subject
        int before = asked(backend, "COURSEWARE").size();
        ((BGARefreshLayout) screen.findViewById(R.id.electronicbook_refresh)).beginRefreshing();
        // Only checks that the refresh sent another courseware call.
        Host.until(() -> asked(backend, "COURSEWARE").size() > before, 5000);

        // exercises (home item ll_item3): every exercise of the class
        screen.finish();
        // Gives the finished screen time to close before the exercises item is clicked.
        Host.run(100);
        main.findViewById(R.id.ll_item3).performClick();
        // Host.top may still return the closed courseware screen, so the wait also demands a
        // different SmallClassActivity; if none appears, exercises is null and the next assertion
        // fails.
        SmallClassActivity exercises = Host.until(() -> Host.top(SmallClassActivity.class) != null
                && Host.top(SmallClassActivity.class) != screen, 5000) ? Host.top(SmallClassActivity.class) : null;
        assertNotNull(exercises);
        // The exercises screen hides the subject filter, and its list shows three rows.
        assertEquals(View.GONE, exercises.findViewById(R.id.filter_btn).getVisibility());
        assertEquals(3, rows(list(exercises, 3)));
    }

    @Test
    public void classVideosOfTodayPageAndPlayFromTheCacheOnceDownloaded() {
        List<DataSource> played = new ArrayList<>();
        // Every data source handed to the media player is recorded. Each reports a length of 1000
        // ms and no preparation delay, so playback can end within the looper time advanced later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        MainActivity main = login("parent01");
        openFromOnlineLearning(main, "classVideo");
        SmallClassActivity screen = Host.until(SmallClassActivity.class, 5000);
        assertEquals("课堂视频", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The first page shows six rows; today's seven videos need a load-more to show the
        // seventh.
        ListView list = list(screen, 6);
        assertEquals(6, rows(list));
        // The first SMALLCLASS call asks for today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                asked(backend, "SMALLCLASS").get(0).query("date"));
        assertEquals("认识分数", text(list, 0, R.id.weike_live_title));

        // load-more: the next page of six (today has seven)
        ((BGARefreshLayout) screen.findViewById(R.id.electronicbook_refresh)).beginLoadingMore();
        Host.until(() -> rows(list) == 7, 5000);
        // The second SMALLCLASS call is the load-more and carries offset 2.
        assertEquals("2", asked(backend, "SMALLCLASS").get(1).query("offset"));

        // a video is downloaded once into the cache folder, then played from there
        list.getAdapter().getView(0, null, list).performClick();
        // Clicking the first row opens the player for that video.
        VideoDisplayActivity_v2 player = Host.until(VideoDisplayActivity_v2.class, 5000);
        // The expected local copy is videov-1.mp4 in demo_player under external storage; the
        // player must end up playing that file, not the remote one.
        String cache = Environment.getExternalStorageDirectory() + "/demo_player/videov-1.mp4";
        DataSource local = DataSource.toDataSource(player, Uri.parse(cache));
        assertTrue(Host.until(() -> played.contains(local), 10000));
        assertTrue(((TextView) player.findViewById(R.id.tv_progress)).getText().toString().endsWith("100.00%"));
        // The cached file must be complete at 49180 bytes and fetched from the backend exactly
        // once.
        assertEquals(49180, new File(cache).length());
        assertEquals(1, backend.calls("/file/download/classvideo.mp4").size());

        // other String events on the bus (the download service's "updateListClass") don't change what plays
        EventBus.getDefault().post("updateListClass");
        Host.run(200);
        // The newest played source is still the cached file after the event.
        assertEquals(local, played.get(played.size() - 1));

        // closing the player goes back to the list, the app still running
        player.finish();
        Host.until(() -> Host.top() == screen, 5000);
        // Finishing the player must return to the list without killing the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // the same video again: no download, the cached file plays
        played.clear();
        list.getAdapter().getView(0, null, list).performClick();
        // Waits for any screen above the list and takes it as the player; if none appears, again
        // is null and the next steps fail.
        VideoDisplayActivity_v2 again = Host.until(() -> Host.top() != screen, 5000) ? Host.top(VideoDisplayActivity_v2.class) : null;
        assertTrue(Host.until(() -> played.contains(local), 5000));
        assertEquals(1, backend.calls("/file/download/classvideo.mp4").size());

        // ended while offline, it offers a reload; online again with the cached copy gone, that fetches it anew
        ConnectivityManager cm = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original mobile network info is kept so it can be restored after the offline spell.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // Two seconds of main-looper time exceed the one-second length reported above, so playback
        // ends while the connection is down and the reload view appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View reload = again.findViewById(R.id.reload_rl);
        assertEquals(View.VISIBLE, reload.getVisibility());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Deleting the cached copy before the reload forces a new download, taking the download
        // count from 1 to 2.
        new File(cache).delete();
        played.clear();
        reload.performClick();
        assertTrue(Host.until(() -> played.contains(local), 10000));
        assertEquals(2, backend.calls("/file/download/classvideo.mp4").size());
    }

    @Test
    public void coursewareDownloadsWithProgressOpensAndIsKeptPerAccount() throws Exception {
        MainActivity main = login("parent01");
        main.findViewById(R.id.ll_item2).performClick();
        ListView list = list(Host.until(SmallClassActivity.class, 5000), 3);
        View row = list.getAdapter().getView(0, null, list);
        // DownloadProgress keeps its state in private fields, read through field(); the test waits
        // for mStatue to reach 2 and then expects mProgress 100.
        DownloadProgress button = (DownloadProgress) row.findViewById(R.id.download_btn);
        button.performClick();
        Host.until(() -> (int) field(button, "mStatue") == 2, 10000);
        assertEquals(100, field(button, "mProgress"));
        // The file is named after the row's title with a .pdf extension, inside the download
        // manager's folder, and must match the served file's size.
        File file = new File(EleduApplication.getInstance().getDownloadManager().getTargetFolder(), "分数的初步认识.pdf");
        assertEquals(new File("stubs/server/files/download/cw-1.pdf").length(), file.length());

        // a finished download opens in a viewer for its type
        button.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(file.getPath(), open.getData().getPath());

        // another parent of the same class has not downloaded it
        main = login("parent02");
        main.findViewById(R.id.ll_item2).performClick();
        ListView other = list(Host.until(SmallClassActivity.class, 5000), 3);
        View otherRow = other.getAdapter().getView(0, null, other);
        assertEquals(0, field(otherRow.findViewById(R.id.download_btn), "mStatue"));
        assertEquals(0, EleduApplication.getInstance().getDownloadManager().getAllTask().size());
    }

    @Test
    public void textbookPagesInTheReaderTurnByHandAndByThemselves() {
        MainActivity main = login("parent01");
        openFromOnlineLearning(main, "textbook");
        SmallClassActivity screen = Host.until(SmallClassActivity.class, 5000);
        assertEquals("电子课本", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = list(screen, 2);
        assertEquals("数学 三年级上册", text(list, 0, R.id.class_name));
        list.getAdapter().getView(0, null, list).performClick();

        EbookActivity book = Host.until(EbookActivity.class, 5000);
        TextView name = (TextView) book.findViewById(R.id.ebook_name);
        // The title shows the page and the page count: this book has three pages and opens at page
        // 1.
        assertEquals("数学 三年级上册(1/3)", name.getText().toString());
        // The first page's image must have been fetched from the backend before pages are turned.
        assertTrue(Host.until(() -> !backend.calls("/file/download/page-1.png").isEmpty(), 10000));
        book.findViewById(R.id.ebook_play_nextpage).performClick();
        // Each turn waits for the page suffix to change; the wait's result is ignored, and the
        // assertion after it decides.
        Host.until(() -> name.getText().toString().endsWith("(2/3)"), 2000);
        assertEquals("数学 三年级上册(2/3)", name.getText().toString());
        book.findViewById(R.id.ebook_play_prepage).performClick();
        Host.until(() -> name.getText().toString().endsWith("(1/3)"), 2000);
        assertEquals("数学 三年级上册(1/3)", name.getText().toString());

        // auto-play turns a page every 4 seconds
        book.findViewById(R.id.ebook_play_auto).performClick();
        // Advancing the looper by exactly four seconds brings the first automatic turn, from page
        // 1 to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.until(() -> name.getText().toString().endsWith("(2/3)"), 2000);
        assertEquals("数学 三年级上册(2/3)", name.getText().toString());

        // full screen hides the bars until the way back is pressed
        book.findViewById(R.id.ebook_full_screen).performClick();
        // In full screen the control bar is GONE and only the escape button shows; pressing it
        // brings the bar back.
        assertEquals(View.GONE, book.findViewById(R.id.book_contro_ly).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.ebook_esc_btn).getVisibility());
        book.findViewById(R.id.ebook_esc_btn).performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.book_contro_ly).getVisibility());
    }

    @Test
    public void classPracticeListsTodaysLessonsAndOpensTheExercisesOfOne() {
        MainActivity main = login("parent01");
        openFromOnlineLearning(main, "classPractice");
        ClassPracticeAcitivity practice = Host.until(ClassPracticeAcitivity.class, 5000);
        ListView lessons = (ListView) practice.findViewById(R.id.practice_lv);
        // Two lessons are expected, from the schedule of class cls-0301 asked for today's date.
        Host.until(() -> rows(lessons) == 2, 5000);
        assertEquals("分数的初步认识", text(lessons, 0, R.id.item_practice_course));
        assertEquals("数学", text(lessons, 0, R.id.item_practice_subject));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                backend.calls("/reslib/api/v1/course/schedule/cls-0301").get(0).query("date"));

        lessons.getAdapter().getView(0, null, lessons).performClick();
        SmallClassActivity exercises = Host.until(SmallClassActivity.class, 5000);
        assertEquals("分数的初步认识", ((TextView) exercises.findViewById(R.id.title)).getText().toString());
        ListView list = list(exercises, 2);
        // Extra time after the rows appear, so the exact count of 2 is checked once the answers
        // have settled.
        Host.run(300);
        assertEquals(2, rows(list));
        assertEquals("分数练习一", text(list, 0, R.id.class_name));
        // The exercises are asked for by the lesson of the clicked row, ls-1.
        assertEquals("ls-1", asked(backend, "EXERCISES").get(0).query("lesson"));
    }

    private static Object field(Object view, String name) throws Exception {
        // Only fields declared on the object's own class are found; a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }
}
