/*
 * Every test reaches the open-class screen as a user would: from login through the home item, then
 * the web page's openView bridge call. Static helpers read list rows through the list's own
 * adapter, so header and footer views never shift positions. Robolectric's media player shadow is
 * given a provider that records each data source, which is how playback is proven. The Backend's
 * recorded calls and stored collections show what reached the server, and the local book caches
 * are read through CzingDBDAO.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.eltelix.edu.parent.main.MeTabJobTest.web;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.homework.AudioRecoderUtils;
import com.eltelix.edu.parent.homework.PreviewPicturesActivity;
import com.eltelix.edu.parent.homework.addpicture.ImageItem;
import com.eltelix.edu.parent.main.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.crosswalk.engine.XWalkCordovaView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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

    /** The screens close as the process would end: the player's fragment leaves EventBus, which outlives the test. */
    @After
    public void close() {
        // Finishes activities from the top down until none is left. The until call with an
        // always-true condition lets each finish take effect before Host.top() is read again;
        // otherwise the same activity would stay on top.
        for (Activity top; (top = Host.top()) != null; ) {
            top.finish();
            Host.until(() -> true, 0);
        }
    }

    /** From the start: log in, home item 在线学习. */
    private MainWebActivity onlineLearning() {
        MainActivity main = Host.login("parent01", "123456");
        main.findViewById(R.id.ll_item1).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
        // Confirms the home item opened the online-learning page, where every open-class flow
        // begins.
        assertEquals("file:///android_asset/www_v2/html/online-learning/main.html", shadowOf(web(page)).getLastLoadedUrl());
        return page;
    }

    /** The page's 公开课 button. */
    private static OpenClassActivity openClass(MainWebActivity page) {
        ((XWalkCordovaView.Bridge) shadowOf(web(page)).getJavascriptInterface("mainWeb")).invoke("openView", "[\"openClass\"]");
        // The openView call with openClass as its only argument opens OpenClassActivity as the
        // page's button would, and the activity is then awaited on top.
        return Host.until(OpenClassActivity.class, 5000);
    }

    private OpenClassActivity openClass() {
        return openClass(onlineLearning());
    }

    /** The text of the view with the id in the row the list shows at the position. */
    static String text(AdapterView<?> list, int position, int id) {
        // Builds a fresh row view from the adapter with no convertView instead of reading an
        // on-screen child, so it works for rows scrolled out of sight and always shows the
        // adapter's current data.
        return ((TextView) adapter(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The list's own adapter, without header and footer. */
    static Adapter adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // GridViewWithHeaderAndFooter keeps its own wrapper, so its original adapter is asked for;
        // a ListView with headers or footers wraps its adapter in HeaderViewListAdapter. Any other
        // adapter is used as is, so positions always count data rows only.
        return list instanceof GridViewWithHeaderAndFooter ? ((GridViewWithHeaderAndFooter) list).getOriginalAdapter()
                : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int rows(AdapterView<?> list) {
        // Counts data rows only; a loading footer or header does not add to the count.
        return adapter(list).getCount();
    }

    /** The child of the group showing the text. */
    static View withText(ViewGroup group, String text) {
        // Only direct children are searched, so a match nested inside another layout is not found;
        // no match fails the test with the missing text.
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
        // With no recorded call for the path, get(-1) throws IndexOutOfBoundsException.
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
        // The offset counts pages, not rows: the second page of the live tab is offset 2.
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
        // The filter opens in a popup window, found through the application shadow's latest popup
        // instead of the activity's views.
        ViewGroup filter = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // each choice may ask more than once with the same values: the answers settle before the next choice
        assertTrue(Host.until(() -> "".equals(last("/reslib/api/v1/course/opencourses/today").query("subjectCode")), 10000));
        Host.run(500); // 全部 is chosen at once
        withText((ViewGroup) filter.findViewById(R.id.radio_subject), "数学").performClick();
        // Subject 数学 leaves 4 live classes, version 北师大版 then 2, and the sync book 1.
        assertTrue(Host.until(() -> rows(live) == 4, 10000));
        Host.run(500);
        withText((ViewGroup) filter.findViewById(R.id.radio_version), "北师大版").performClick();
        assertTrue(Host.until(() -> rows(live) == 2, 10000));
        Host.run(500);
        withText((ViewGroup) filter.findViewById(R.id.radio_sync_book), "数学一年级下册").performClick();
        assertTrue(Host.until(() -> rows(live) == 1, 10000));
        assertEquals("数学：认识钟表", text(live, 0, R.id.broadcast_live_title));
        Backend.Call asked = last("/reslib/api/v1/course/opencourses/today");
        // The last request carries every choice: subject 02, version bv-2, grade 1 and term 2 from
        // the sync book, and offset 1 because a new filter starts from the first page.
        assertEquals("02|bv-2|1|2|1", asked.query("subjectCode") + "|" + asked.query("bookVersion") + "|"
                + asked.query("grade") + "|" + asked.query("term") + "|" + asked.query("offset"));
    }

    static View row(AdapterView<?> list, int position) {
        // Like text(), this builds a fresh row; clicks on its views run the listeners the adapter
        // set on them, which is how the apply and play flows tap a row.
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
        // The row is rebuilt on each poll, so the wait sees the adapter's state once the apply
        // request has been answered.
        assertTrue(Host.until(() -> row(soon, 0).findViewById(R.id.tv_applied_tabel).getVisibility() == View.VISIBLE, 5000));
        // toString of a JSON string keeps its quotes, so this shows the applicant uid is stored as
        // the string 10001.
        assertEquals("\"10001\"", backend.find("courseApplications", "courseId", "oc-11").get("applyUid").toString());
        // the server keeps it: still applied after a refresh
        BGARefreshLayout layout = (BGARefreshLayout) open.findViewById(R.id.soonto_broadcast_live_refresh);
        layout.beginRefreshing();
        // Two prevuecourse calls: the first load and this refresh. Waiting for IDLE as well means
        // the refreshed rows are already in the adapter.
        assertTrue(Host.until(() -> backend.calls("/reslib/api/v1/course/prevuecourse").size() == 2
                && layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE, 5000));
        assertEquals(View.VISIBLE, row(soon, 0).findViewById(R.id.tv_applied_tabel).getVisibility());

        // A tap on the applied label cancels: the apply button comes back and the Backend record
        // for oc-11 is gone.
        row(soon, 0).findViewById(R.id.tv_applied_tabel).performClick();
        assertTrue(Host.until(() -> row(soon, 0).findViewById(R.id.tv_apply_btn).getVisibility() == View.VISIBLE, 5000));
        assertNull(backend.find("courseApplications", "courseId", "oc-11"));
    }

    @Test
    public void liveAndOnDemandCoursesPlayWithTheirDetails() {
        List<DataSource> played = new ArrayList<>();
        // Robolectric asks this provider for media info whenever a player gets a data source; each
        // source is recorded, with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        OpenClassActivity open = openClass();
        ListView live = (ListView) open.findViewById(R.id.broadcast_live_lv);
        assertTrue(Host.until(() -> rows(live) == 8, 10000));
        row(live, 0).performClick(); // ended
        // An ended live class only shows a toast; no player opens.
        assertEquals("直播已经结束", ShadowToast.getTextOfLatestToast());
        row(live, 1).performClick();
        VideoDisplayActivity player = Host.until(VideoDisplayActivity.class, 5000);
        TextView title = (TextView) player.findViewById(R.id.tv_video_title);
        assertTrue(Host.until(() -> "数学：分数的初步认识".equals(title.getText().toString()), 5000));
        assertEquals("发布人：陈老师", ((TextView) player.findViewById(R.id.tv_release_person)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.tv_release_date)).getText().toString().endsWith(" 09:00"));
        assertEquals("简介：数学：分数的初步认识，欢迎家长和同学收看。", ((TextView) player.findViewById(R.id.tv_video_content)).getText().toString());
        assertTrue(Host.until(() -> played.contains(DataSource.toDataSource(EduURLConstant.RES_HOST + "reslib/media/c-02.mp4")), 5000));
        // Details are fetched with the course id in the path; the pattern path matches any id, and
        // the first call was for oc-02.
        assertEquals("/reslib/api/v1/course/course/oc-02", backend.calls("/reslib/api/v1/course/course/.*").get(0).path);

        lockHoldsTheControls(player);

        // turned: the player is made again with one video, not two
        Activity turned = Host.rotate();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.bofang_layout)).getChildCount());
        turned.finish();
        Host.until(() -> Host.top() == open, 5000);
        GridView dibble = (GridView) open.findViewById(R.id.openclass_dibbleseeding_list);
        assertTrue(Host.until(() -> rows(dibble) == 3, 10000));
        // The on-demand grid is clicked at item 1 with its built row, passing 1 as both position
        // and id.
        dibble.performItemClick(row(dibble, 1), 1, 1);
        VideoDisplayActivity onDemand = Host.until(VideoDisplayActivity.class, 5000);
        TextView title2 = (TextView) onDemand.findViewById(R.id.tv_video_title);
        assertTrue(Host.until(() -> "数学：乘法口诀".equals(title2.getText().toString()), 5000));
        assertTrue(Host.until(() -> played.contains(DataSource.toDataSource(EduURLConstant.RES_HOST + "reslib/media/c-31.mp4")), 5000));
    }

    /** Locked in full screen, a tap on the video leaves the controls hidden; unlocked, a tap hides them again. */
    private static void lockHoldsTheControls(Activity player) {
        View bar = player.findViewById(R.id.bottom_layout);
        View video = player.findViewById(R.id.videoview);
        // The controls are checked in full screen; a single ACTION_DOWN at (1,1) sent to the video
        // view is the tap.
        player.findViewById(R.id.full_screen).performClick();
        player.findViewById(R.id.lock).performClick();
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        player.findViewById(R.id.lock).performClick();
        // Unlocking shows the bar again, so the next tap has something to hide.
        assertEquals(View.VISIBLE, bar.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Leaves full screen so the caller's later steps run in the normal layout.
        player.findViewById(R.id.fullscreen_back_layout).performClick();
    }

    /** The live course 数学：分数的初步认识 in the player. */
    private VideoDisplayActivity openLiveCourse() {
        OpenClassActivity open = openClass();
        ListView live = (ListView) open.findViewById(R.id.broadcast_live_lv);
        assertTrue(Host.until(() -> rows(live) == 8, 10000));
        row(live, 1).performClick();
        return Host.until(VideoDisplayActivity.class, 5000);
    }

    @Test
    public void commentsListMoreAndAreAnsweredInText() {
        VideoDisplayActivity player = openLiveCourse();
        // The comment list view is not there at once, so the lookup itself is awaited.
        Host.until(() -> player.findViewById(R.id.vedio_comment_list) != null, 5000);
        ListView list = (ListView) player.findViewById(R.id.vedio_comment_list);
        assertTrue(Host.until(() -> rows(list) == 10, 10000));
        // Newest first: the 12th comment heads the first page of 10.
        assertEquals("第12条评论：讲得很清楚。", text(list, 0, R.id.content));
        ((BGARefreshLayout) player.findViewById(R.id.vedio_comment_refresh)).beginLoadingMore();
        assertTrue(Host.until(() -> rows(list) == 12, 10000));
        assertEquals("第1条评论：讲得很清楚。", text(list, 11, R.id.content));
        // More comments are asked for by date, not by offset: type before with the timestamp
        // 1765000180000.
        assertEquals("before|1765000180000", last("/reslib/api/v2/coursecommentsvc/mobile/find/comments").query("type") + "|"
                + last("/reslib/api/v2/coursecommentsvc/mobile/find/comments").query("date"));

        ((EditText) player.findViewById(R.id.vedio_comment_replyContent)).setText("老师讲得真好");
        player.findViewById(R.id.vedio_comment_reply_btn).performClick();
        // The posted text comment shows at the top under the parent's name, 王芳.
        assertTrue(Host.until(() -> "老师讲得真好".equals(text(list, 0, R.id.content)), 10000));
        assertEquals("王芳", text(list, 0, R.id.name));
        JsonObject saved = backend.find("courseComments", "textContent", "老师讲得真好");
        // The stored record ties the comment to course oc-02, user 10001 and class cls-0301, with
        // type TEXT.
        assertEquals("oc-02|10001|cls-0301|TEXT", saved.get("courseId").getAsString() + "|" + saved.get("commentUid").getAsString()
                + "|" + saved.get("commentClassId").getAsString() + "|" + saved.get("contentType").getAsString());

        // the replies to 第12条评论, and one more
        row(list, 1).findViewById(R.id.rl_reply).performClick();
        View detail = player.findViewById(R.id.comment_detail);
        // The detail panel is shown in place and its reply list is built later, so both are
        // awaited.
        assertTrue(Host.until(() -> detail.isShown() && detail.findViewById(R.id.comment_detail_list) != null, 5000));
        ListView replies = (ListView) detail.findViewById(R.id.comment_detail_list);
        assertTrue(Host.until(() -> rows(replies) == 1, 10000));
        assertEquals("谢谢，课后记得练习。", text(replies, 0, R.id.vedio_comment_content));
        ((EditText) detail.findViewById(R.id.vedio_comment_replyContent)).setText("好的，谢谢老师");
        detail.findViewById(R.id.vedio_comment_reply_btn).performClick();
        assertTrue(Host.until(() -> rows(replies) == 2, 10000));
        assertEquals("好的，谢谢老师", text(replies, 1, R.id.vedio_comment_content));
        // The reply is stored pointing at cm-12, the 12th comment.
        assertEquals("cm-12", backend.find("courseReplies", "textContent", "好的，谢谢老师").get("toCommentId").getAsString());
        detail.findViewById(R.id.back).performClick();
        assertTrue(list.isShown());
    }

    /** The newest comment the backend holds. */
    private JsonObject newestComment() {
        // The last element of the Backend's courseComments array is taken as the newest.
        JsonArray all = backend.data.getAsJsonArray("courseComments");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void pictureVoiceAndVideoCommentsArePostedAndOpen() throws Exception {
        // Granted up front so the camera, recording and gallery steps never stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<DataSource> played = new ArrayList<>();
        List<Thread> playedOn = new ArrayList<>();
        // The thread of each play is recorded as well, so voice playback can be shown to start off
        // the main thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            playedOn.add(Thread.currentThread());
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        VideoDisplayActivity player = openLiveCourse();
        Host.until(() -> player.findViewById(R.id.vedio_comment_list) != null, 5000);
        ListView list = (ListView) player.findViewById(R.id.vedio_comment_list);
        assertTrue(Host.until(() -> rows(list) == 10, 10000));
        player.findViewById(R.id.add_btn).performClick();

        // a picture from the gallery: uploaded with its thumbnail, posted, opened full size
        File picture = new File(Host.addPicture("class.png", Color.RED));
        player.findViewById(R.id.btn_add_pic).performClick();
        VideoCommentActivity post = Host.until(VideoCommentActivity.class, 5000);
        post.findViewById(R.id.llFooterBar).performClick();
        Activity picker = Host.until(MultiImageSelectorActivity.class, 5000);
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) pickerRoot.getChildAt(1)).performItemClick(null, 0, 0);
        pickerRoot.getChildAt(0).performClick();
        // Two uploads for one picture: the picture and its thumbnail.
        assertTrue(Host.until(() -> backend.calls("/reslib/api/down/v1/downloadres/coursecomment/upload").size() == 2, 10000));
        // A short run lets the upload answers reach the post screen before the send button is
        // tapped.
        Host.run(300);
        post.findViewById(R.id.btn_right).performClick();
        // Waits until the post screen has closed, the list holds 10 rows again, and its first row
        // is an IMAGE comment.
        assertTrue(Host.until(() -> Host.top() == player && rows(list) == 10 && "IMAGE".equals(JsonUtil.getStringValue((JSONObject) adapter(list).getItem(0), "contentType", "")), 10000));
        JsonObject saved = newestComment();
        assertEquals("IMAGE|png", saved.get("contentType").getAsString() + "|" + saved.get("mediaSuffix").getAsString());
        row(list, 0).findViewById(R.id.iv_picture).performClick();
        PreviewPicturesActivity preview = Host.until(PreviewPicturesActivity.class, 5000);
        String pictureUrl = ((List<ImageItem>) preview.getIntent().getSerializableExtra("pics")).get(0).getPath();
        // The full-size URL handed to the preview serves exactly the bytes of the gallery file.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(pictureUrl));
        preview = (PreviewPicturesActivity) Host.rotate(); // turned, it shows the picture again
        assertNotNull(preview.findViewById(R.id.fragment_container));
        preview.finish();
        Host.until(() -> Host.top() == player, 5000);

        // a voice comment: hold the microphone a second; the recording uploads, is posted and plays
        player.findViewById(R.id.btn_add_audio).performClick();
        post = Host.until(VideoCommentActivity.class, 5000);
        post.findViewById(R.id.llFooterBar).performClick();
        // The recording dialog is found through ShadowDialog; DOWN, a long click, 1300 ms, then UP
        // hold the microphone for over a second.
        View mic = ShadowDialog.getLatestDialog().findViewById(R.id.ivRecording);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.performLongClick();
        Host.run(1300);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Robolectric's recorder writes nothing, so this upload fails; once the file is there, a tap on the label retries
        TextView progress = (TextView) post.findViewById(R.id.audio_upload_progress);
        assertTrue(Host.until(() -> "上传失败，点击请重新上传".equals(progress.getText().toString()), 10000));
        File recording = new File(AudioRecoderUtils.getInstance().getSaveFilePath());
        // Four bytes written at the recorder's path give the retry a file, and the same bytes are
        // expected back from the posted media URL.
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 4});
        progress.performClick();
        // The third upload is the retried voice file, after the picture's two.
        assertTrue(Host.until(() -> backend.calls("/reslib/api/down/v1/downloadres/coursecomment/upload").size() == 3, 10000));
        Host.run(300);
        post.findViewById(R.id.btn_right).performClick();
        assertTrue(Host.until(() -> Host.top() == player && "AUDIO".equals(JsonUtil.getStringValue((JSONObject) adapter(list).getItem(0), "contentType", "")), 10000));
        saved = newestComment();
        // The stored suffix is the recording file's extension, whatever the recorder chose.
        assertEquals("AUDIO|" + recording.getName().substring(recording.getName().lastIndexOf('.') + 1), saved.get("contentType").getAsString() + "|" + saved.get("mediaSuffix").getAsString());
        String voiceUrl = JsonUtil.getStringValue((JSONObject) adapter(list).getItem(0), "mediaURL", "");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, download(voiceUrl));
        row(list, 0).findViewById(R.id.ll_audio).performClick();
        assertTrue(Host.until(() -> played.contains(DataSource.toDataSource(voiceUrl)), 5000));
        // The thread of the latest play of this URL must differ from the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), playedOn.get(played.lastIndexOf(DataSource.toDataSource(voiceUrl))));
        // and from the head of its replies
        row(list, 0).findViewById(R.id.rl_reply).performClick();
        View detail = player.findViewById(R.id.comment_detail);
        assertTrue(Host.until(() -> detail.isShown() && detail.findViewById(R.id.ll_audio) != null, 5000));
        int before = played.size();
        detail.findViewById(R.id.ll_audio).performClick();
        // Only plays recorded after before count, which shows the reply header started playback
        // itself.
        assertTrue(Host.until(() -> played.lastIndexOf(DataSource.toDataSource(voiceUrl)) >= before, 5000));
        assertNotEquals(Looper.getMainLooper().getThread(), playedOn.get(played.lastIndexOf(DataSource.toDataSource(voiceUrl))));
        detail.findViewById(R.id.back).performClick();

        // a video recorded with the camera, previewed, uploaded with a frame as thumbnail, posted, opened
        player.findViewById(R.id.btn_add_video).performClick();
        post = Host.until(VideoCommentActivity.class, 5000);
        post.findViewById(R.id.llFooterBar).performClick();
        Activity recorder = Host.until(WeVideoRecordActivity.class, 5000);
        recorder.findViewById(R.id.btn_recorder_record).performClick();
        Host.run(1200);
        recorder.findViewById(R.id.btn_recorder_record).performClick();
        PreviewVideoActivity clip = Host.until(PreviewVideoActivity.class, 5000);
        String path = clip.getIntent().getStringExtra("videoPath");
        // The path comes from the preview intent; the three bytes written there come back from the
        // posted URL, and a frame added at time 1 gives the app a picture for the thumbnail.
        Files.write(new File(path).toPath(), new byte[]{9, 8, 7}); // the camera's recording
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        clip.findViewById(R.id.btn_pre_finish).performClick();
        // Five uploads in all: the video and its frame thumbnail join the earlier three.
        assertTrue(Host.until(() -> backend.calls("/reslib/api/down/v1/downloadres/coursecomment/upload").size() == 5, 10000));
        Host.run(300);
        post.findViewById(R.id.btn_right).performClick();
        assertTrue(Host.until(() -> Host.top() == player && "VIDEO".equals(JsonUtil.getStringValue((JSONObject) adapter(list).getItem(0), "contentType", "")), 10000));
        assertEquals("VIDEO|mp4", newestComment().get("contentType").getAsString() + "|" + newestComment().get("mediaSuffix").getAsString());
        String videoUrl = JsonUtil.getStringValue((JSONObject) adapter(list).getItem(0), "mediaURL", "");
        assertArrayEquals(new byte[]{9, 8, 7}, download(videoUrl));
        row(list, 0).findViewById(R.id.fl_video).performClick();
        assertTrue(Host.until(() -> Host.top() instanceof VideoDisplayActivity_v2, 5000));
        // The second player receives the comment's media URL in the url extra.
        assertEquals(videoUrl, Host.top().getIntent().getStringExtra("url"));
        lockHoldsTheControls(Host.top());
    }

    private static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void comingTabPagesFromOffsetOneAndKeepsTheFilterWhilePaging() {
        OpenClassActivity open = openClass();
        ((ViewPager) open.findViewById(R.id.openclass_viewpager)).setCurrentItem(1);
        ListView soon = (ListView) open.findViewById(R.id.lv_soonto_broadcast);
        BGARefreshLayout layout = (BGARefreshLayout) open.findViewById(R.id.soonto_broadcast_live_refresh);
        assertTrue(Host.until(() -> rows(soon) == 10, 10000));
        layout.beginLoadingMore();
        // The second page adds 2 rows, 12 in all.
        assertTrue(Host.until(() -> rows(soon) == 12, 10000));
        // a filter starts again from the first page, and the next page keeps it
        open.onUpdate("2", "", "", "", "");
        assertTrue(Host.until(() -> "1".equals(last("/reslib/api/v1/course/prevuecourse").query("offset")), 5000));
        assertTrue(Host.until(() -> rows(soon) == 10, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the footer of the last load hides
        layout.beginLoadingMore();
        assertTrue(Host.until(() -> "2".equals(last("/reslib/api/v1/course/prevuecourse").query("offset")), 5000));
        assertEquals("2", last("/reslib/api/v1/course/prevuecourse").query("phase"));
        // The filtered second page adds one row, from 10 to 11; after the 300 ms run the count is
        // checked again to show no further load added more.
        assertTrue(Host.until(() -> rows(soon) == 11, 10000));
        Host.run(300);
        assertEquals(11, rows(soon));
        // and a pull to refresh starts again from the first page with it
        layout.beginRefreshing();
        assertTrue(Host.until(() -> "1".equals(last("/reslib/api/v1/course/prevuecourse").query("offset")), 5000));
        assertEquals("2", last("/reslib/api/v1/course/prevuecourse").query("phase"));
        assertTrue(Host.until(() -> rows(soon) == 10, 10000));
    }

    @Test
    public void bookCachesAreKeptForSevenDaysAndRefreshedAfter() {
        MainWebActivity page = onlineLearning();
        ContentValues old = new ContentValues();
        old.put(DataBaseHelper.bookVersionSvcCloums.bookVersionId, "bv-old");
        old.put(DataBaseHelper.bookVersionSvcCloums.bookName, "旧版本");
        // A stored date exactly seven days back still counts as fresh.
        old.put(DataBaseHelper.bookVersionSvcCloums.createTime, LocalDate.now().minusDays(7).toString());
        CzingDBDAO.insert("book_version_svc", old);
        // Opening and closing the open-class screen makes it check the cache; a seven-day-old row
        // means no bookversions request is made.
        openClass(page).finish();
        Host.run(500);
        assertEquals(0, backend.calls("/reslib/api/v2/bookversionsvc/bookversions").size());
        assertEquals("旧版本", CzingDBDAO.loadAllBookVersions().get(0).getBookName());

        // At eight days the row is stale, so the next open fetches again and replaces it with two
        // versions dated today.
        old.put(DataBaseHelper.bookVersionSvcCloums.createTime, LocalDate.now().minusDays(8).toString());
        // A null where clause updates every row of the table.
        CzingDBDAO.update("book_version_svc", old, null, null);
        assertNotNull(Host.until(MainWebActivity.class, 5000));
        openClass(page);
        assertTrue(Host.until(() -> CzingDBDAO.loadAllBookVersions().size() == 2, 5000));
        // The first row is 人教版 with today's creation date, showing the fetched rows replaced the
        // old one.
        assertEquals("人教版|" + LocalDate.now(), CzingDBDAO.loadAllBookVersions().get(0).getBookName() + "|"
                + CzingDBDAO.loadAllBookVersions().get(0).getCreateTime());
        assertTrue(Host.until(() -> CzingDBDAO.loadAllSyncBooks().size() == 4, 5000));
    }
}
