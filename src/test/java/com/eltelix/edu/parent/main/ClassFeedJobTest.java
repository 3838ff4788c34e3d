/*
 * Drives the class-feed post screen through the UI. Each test starts the servers, logs in as
 * parent01, opens the class-space module page, and calls openView with sendWeibo on its mainWeb
 * bridge. It then works the SendWeiboActivity that opens. One test attaches two pictures and waits
 * for the backend's attaches array to reach two before publishing. It then checks the publish
 * call's query and the class-space records the backend keeps. The other test checks the empty-post
 * toast and the 140-character cap, and confirms that no publish call reaches the backend.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.google.gson.JsonObject;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Backend;
import standin.Host;

/** Posting to the class feed from the class-space page: text, pictures, the 140-character limit. */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedJobTest {
    /**
     * Reassigned from Host.startServers() before every test; the tests read its recorded calls and
     * its data object.
     */
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    /** From the home tab's class-space module, its page's "发班级圈" button. */
    private static SendWeiboActivity sendWeibo() {
        MainActivity main = Host.login("parent01", "123456");
        assertNotNull(main);
        main.findViewById(R.id.ll_item9).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
        // Confirms the module loaded the class-space page before its bridge is used, so a wrong
        // page fails here rather than at the later wait for SendWeiboActivity.
        assertEquals("file:///android_asset/www_v2/html/class-space/main.html", shadowOf(MeTabJobTest.web(page)).getLastLoadedUrl());
        ((XWalkCordovaView.Bridge) shadowOf(MeTabJobTest.web(page)).getJavascriptInterface("mainWeb"))
                .invoke("openView", "[\"sendWeibo\"]");
        return Host.until(SendWeiboActivity.class, 5000);
    }

    @Test
    public void postWithTwoPicturesReachesTheClassFeed() {
        // Granted before the post screen opens, because the picture picking below goes through the
        // camera and external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two pictures, green and yellow, are made available to the picker; pick(0, 1) later
        // chooses both of them.
        Host.addPicture("a.png", Color.GREEN);
        Host.addPicture("b.png", Color.YELLOW);
        SendWeiboActivity send = sendWeibo();
        ((EditText) send.findViewById(R.id.etWeibo)).setText("今天的秋游真开心");
        // The counter shows characters used out of the limit: the eight characters typed give
        // 8/140.
        assertEquals("8/140", ((TextView) send.findViewById(R.id.tvTextCount)).getText().toString());

        GridView grid = (GridView) send.findViewById(R.id.pictureGridView);
        // Clicking the grid's first cell starts picking pictures, before any picture is attached.
        grid.performItemClick(null, 0, 0);
        MeTabJobTest.pick(0, 1);
        // Publishing only after the backend holds both attachments makes the post carry two
        // pictures.
        assertTrue(Host.until(() -> backend.data.getAsJsonArray("attaches").size() == 2, 10000));
        Host.run(1000); // the answer to the last save reaches the screen
        send.findViewById(R.id.btn_right).performClick();
        assertTrue(Host.until(send::isFinishing, 5000));

        // The first publish call carries the typed text and the type postimage for a post with
        // pictures.
        Backend.Call publish = backend.calls("/api/weibo/publish").get(0);
        assertEquals("今天的秋游真开心", publish.query("content"));
        assertEquals("postimage", publish.query("type"));
        // the class-space page of each child's class lists the post with its pictures
        List<JsonObject> feed = new java.util.ArrayList<>();
        backend.data.getAsJsonObject("records").getAsJsonArray("class-space").forEach(e -> feed.add(e.getAsJsonObject()));
        // The last record is expected for cls-0702 and the one before it for cls-0301, so one post
        // lands in each child's class.
        JsonObject post = feed.get(feed.size() - 1);
        assertEquals("今天的秋游真开心", post.get("content").getAsString());
        assertEquals(2, post.getAsJsonArray("pictures").size());
        assertEquals("cls-0702", post.get("classId").getAsString());
        assertEquals("cls-0301", feed.get(feed.size() - 2).get("classId").getAsString());
    }

    @Test
    public void textStopsAt140CharactersAndAnEmptyPostIsRefused() {
        SendWeiboActivity send = sendWeibo();
        EditText text = (EditText) send.findViewById(R.id.etWeibo);
        // With nothing typed, publishing is refused with a toast.
        send.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());

        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 140; i++) {
            full.append('字');
        }
        // The box is filled to exactly 140 characters, and the cursor is placed at the end so the
        // insert below appends a 141st.
        text.setText(full);
        text.setSelection(140);
        text.getText().insert(text.getSelectionStart(), "多");
        // The extra character must be rejected: a toast appears, the text stays at the 140
        // characters, and the counter reads 140/140.
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        assertEquals(full.toString(), text.getText().toString());
        assertEquals("140/140", ((TextView) send.findViewById(R.id.tvTextCount)).getText().toString());
        // Gives any stray publish call time to reach the backend before asserting that none did.
        Host.run(300);
        assertTrue(backend.calls("/api/weibo/publish").isEmpty());
    }
}
