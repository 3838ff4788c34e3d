package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.Backend;
import standin.Host;

/** Open classes: the three tabs, the caches, the filter; apply and cancel; the player; comments. */
@RunWith(RobolectricTestRunner.class)
public class OpenClassJobTest {
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    /** From the start: log in, home item 在线学习, its page's 公开课 button. */
    private OpenClassActivity openClass() {
        MainActivity main = Host.login("parent01", "123456");
        main.findViewById(R.id.ll_item1).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
        WebView web = ((XWalkCordovaView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("file:///android_asset/www_v2/html/online-learning/main.html", shadowOf(web).getLastLoadedUrl());
        ((XWalkCordovaView.Bridge) shadowOf(web).getJavascriptInterface("mainWeb")).invoke("openView", "[\"openClass\"]");
        return Host.until(OpenClassActivity.class, 5000);
    }

    /** The text of the view with the id in the row the list shows at the position. */
    static String text(AdapterView<?> list, int position, int id) {
        return ((TextView) adapter(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The list's own adapter, without header and footer. */
    static Adapter adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return list instanceof GridViewWithHeaderAndFooter ? ((GridViewWithHeaderAndFooter) list).getOriginalAdapter()
                : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int rows(AdapterView<?> list) {
        return adapter(list).getCount();
    }

    /** The child of the group showing the text. */
    static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no " + text);
    }

    private Backend.Call last(String path) {
        List<Backend.Call> calls = backend.calls(path);
        return calls.get(calls.size() - 1);
    }

    @Test
    public void tabsListCoursesCachesFillAndFilterNarrows() {
        OpenClassActivity open = openClass();
        // today's live classes, 8 a page: the 9th comes with the next page
        ListView live = (ListView) open.findViewById(R.id.broadcast_live_lv);
        assertTrue(Host.until(() -> rows(live) == 8, 10000));
        assertEquals("语文：古诗两首", text(live, 0, R.id.broadcast_live_title));
        assertEquals("已结束", text(live, 0, R.id.on_going));
        assertEquals("正在直播", text(live, 1, R.id.on_going));
        ((BGARefreshLayout) open.findViewById(R.id.broadcast_live_refresh)).beginLoadingMore();
        assertTrue(Host.until(() -> rows(live) == 9, 10000));
        assertEquals("英语：Unit 3 My friends", text(live, 8, R.id.broadcast_live_title));
        assertEquals("2", last("/reslib/api/v1/course/opencourses/today").query("offset"));
        // coming classes and on-demand courses
        ListView soon = (ListView) open.findViewById(R.id.lv_soonto_broadcast);
        assertTrue(Host.until(() -> rows(soon) == 10, 10000));
        assertEquals("数学：两位数乘两位数", text(soon, 0, R.id.tv_video_title));
        GridView dibble = (GridView) open.findViewById(R.id.openclass_dibbleseeding_list);
        assertTrue(Host.until(() -> rows(dibble) == 3, 10000));
        assertEquals("英语：自然拼读", text(dibble, 2, R.id.openclass_name));
        // the caches the filter reads, filled on first open
        assertEquals(2, CzingDBDAO.loadAllBookVersions().size());
        assertEquals(4, CzingDBDAO.loadAllSyncBooks().size());

        // the filter narrows the live tab: subject, version, then a sync book (grade and term)
        open.findViewById(R.id.more).performClick();
        ViewGroup filter = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(Host.until(() -> rows(live) == 2, 10000)); // the first subject, 语文, is chosen at once
        withText((ViewGroup) filter.findViewById(R.id.radio_subject), "数学").performClick();
        assertTrue(Host.until(() -> rows(live) == 4, 10000));
        withText((ViewGroup) filter.findViewById(R.id.radio_version), "北师大版").performClick();
        assertTrue(Host.until(() -> rows(live) == 2, 10000));
        withText((ViewGroup) filter.findViewById(R.id.radio_sync_book), "数学一年级下册").performClick();
        assertTrue(Host.until(() -> rows(live) == 1, 10000));
        assertEquals("数学：认识钟表", text(live, 0, R.id.broadcast_live_title));
        Backend.Call asked = last("/reslib/api/v1/course/opencourses/today");
        assertEquals("2|bv-2|1|2|1", asked.query("subjectCode") + "|" + asked.query("bookVersion") + "|"
                + asked.query("grade") + "|" + asked.query("term") + "|" + asked.query("offset"));
    }

    static View row(AdapterView<?> list, int position) {
        return adapter(list).getView(position, null, list);
    }

    @Test
    public void applyForAComingClassAndCancel() {
        OpenClassActivity open = openClass();
        ListView soon = (ListView) open.findViewById(R.id.lv_soonto_broadcast);
        assertTrue(Host.until(() -> rows(soon) == 10, 10000));
        // a class open to all has no controls; one applied for earlier shows as applied
        assertEquals(View.INVISIBLE, row(soon, 1).findViewById(R.id.tv_apply_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(soon, 1).findViewById(R.id.tv_applied_tabel).getVisibility());
        assertEquals(View.VISIBLE, row(soon, 2).findViewById(R.id.tv_applied_tabel).getVisibility());

        row(soon, 0).findViewById(R.id.tv_apply_btn).performClick();
        assertTrue(Host.until(() -> row(soon, 0).findViewById(R.id.tv_applied_tabel).getVisibility() == View.VISIBLE, 5000));
        assertEquals("\"10001\"", backend.find("courseApplications", "courseId", "oc-11").get("applyUid").toString());
        // the server keeps it: still applied after a refresh
        ((BGARefreshLayout) open.findViewById(R.id.soonto_broadcast_live_refresh)).beginRefreshing();
        assertTrue(Host.until(() -> backend.calls("/reslib/api/v1/course/prevuecourse").size() == 2, 5000));
        Host.run(500);
        assertEquals(View.VISIBLE, row(soon, 0).findViewById(R.id.tv_applied_tabel).getVisibility());

        row(soon, 0).findViewById(R.id.tv_applied_tabel).performClick();
        assertTrue(Host.until(() -> row(soon, 0).findViewById(R.id.tv_apply_btn).getVisibility() == View.VISIBLE, 5000));
        assertNull(backend.find("courseApplications", "courseId", "oc-11"));
    }

    @Test
    public void liveAndOnDemandCoursesPlayWithTheirDetails() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        OpenClassActivity open = openClass();
        ListView live = (ListView) open.findViewById(R.id.broadcast_live_lv);
        assertTrue(Host.until(() -> rows(live) == 8, 10000));
        row(live, 0).performClick(); // ended
        assertEquals("直播已经结束", ShadowToast.getTextOfLatestToast());
        row(live, 1).performClick();
        VideoDisplayActivity player = Host.until(VideoDisplayActivity.class, 5000);
        TextView title = (TextView) player.findViewById(R.id.tv_video_title);
        assertTrue(Host.until(() -> "数学：分数的初步认识".equals(title.getText().toString()), 5000));
        assertEquals("发布人：陈老师", ((TextView) player.findViewById(R.id.tv_release_person)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.tv_release_date)).getText().toString().endsWith(" 09:00"));
        assertEquals("简介：数学：分数的初步认识，欢迎家长和同学收看。", ((TextView) player.findViewById(R.id.tv_video_content)).getText().toString());
        assertTrue(Host.until(() -> played.contains(DataSource.toDataSource(EduURLConstant.RES_HOST + "reslib/media/c-02.mp4")), 5000));
        assertEquals("/reslib/api/v1/course/course/oc-02", backend.calls("/reslib/api/v1/course/course/.*").get(0).path);

        player.finish();
        Host.until(() -> Host.top() == open, 5000);
        GridView dibble = (GridView) open.findViewById(R.id.openclass_dibbleseeding_list);
        assertTrue(Host.until(() -> rows(dibble) == 3, 10000));
        dibble.performItemClick(row(dibble, 1), 1, 1);
        VideoDisplayActivity onDemand = Host.until(VideoDisplayActivity.class, 5000);
        TextView title2 = (TextView) onDemand.findViewById(R.id.tv_video_title);
        assertTrue(Host.until(() -> "数学：乘法口诀".equals(title2.getText().toString()), 5000));
        assertTrue(Host.until(() -> played.contains(DataSource.toDataSource(EduURLConstant.RES_HOST + "reslib/media/c-31.mp4")), 5000));
    }
}
