package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Backend;
import standin.Host;

/** Class resources: courseware and exercises, class videos, downloads, the e-book reader, class practice. */
@RunWith(RobolectricTestRunner.class)
public class ClassResourcesJobTest {
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    private MainActivity login(String account) {
        MainActivity main = Host.login(account, "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return main;
    }

    /** The rows the list shows (footers aside), once they are there. */
    private static ListView list(android.app.Activity screen, int atLeast) {
        ListView list = (ListView) screen.findViewById(R.id.electronicbook);
        Host.until(() -> rows(list) >= atLeast, 10000);
        return list;
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static List<Backend.Call> asked(Backend b, String resType) {
        return b.calls("/reslib/api/v1/ressvc/reses/byclass").stream()
                .filter(c -> resType.equals(c.query("resType"))).collect(java.util.stream.Collectors.toList());
    }

    /** The online-learning page (home item ll_item1) asks its bridge to open a screen. */
    private static void openFromOnlineLearning(MainActivity main, String view) {
        main.findViewById(R.id.ll_item1).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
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
        ListView list = list(screen, 3);
        assertEquals(3, rows(list));
        assertEquals("分数的初步认识", text(list, 0, R.id.class_name));
        assertEquals("小学-三年级-数学", text(list, 0, R.id.creater));
        Backend.Call call = asked(backend, "COURSEWARE").get(0);
        assertEquals("cls-0301", call.query("classId"));

        // the filter offers the subjects of the child's phase (primary); picking one lists only its courseware
        screen.findViewById(R.id.filter_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup subjects = (RadioGroup) popup.getContentView().findViewById(R.id.openclass_radio_subject);
        Host.until(() -> subjects.getChildCount() == 4, 5000);
        assertEquals("数学", ((TextView) subjects.getChildAt(2)).getText().toString());
        subjects.getChildAt(2).performClick();
        Host.until(() -> rows(list) == 1, 5000);
        assertEquals("分数的初步认识", text(list, 0, R.id.class_name));
        assertEquals("02", asked(backend, "COURSEWARE").get(asked(backend, "COURSEWARE").size() - 1).query("subjectCode"));

        // pull to refresh asks again, still for that subject
        int before = asked(backend, "COURSEWARE").size();
        ((BGARefreshLayout) screen.findViewById(R.id.electronicbook_refresh)).beginRefreshing();
        Host.until(() -> asked(backend, "COURSEWARE").size() > before, 5000);

        // exercises (home item ll_item3): every exercise of the class
        screen.finish();
        Host.run(100);
        main.findViewById(R.id.ll_item3).performClick();
        SmallClassActivity exercises = Host.until(() -> Host.top(SmallClassActivity.class) != null
                && Host.top(SmallClassActivity.class) != screen, 5000) ? Host.top(SmallClassActivity.class) : null;
        assertNotNull(exercises);
        assertEquals(View.GONE, exercises.findViewById(R.id.filter_btn).getVisibility());
        assertEquals(3, rows(list(exercises, 3)));
    }
}
