package com.eltelix.edu.parent.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordManager;
import com.eltelix.edu.parent.homework.videorecord.VideoRecordActivity;
import com.eltelix.edu.parent.main.OpenViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.Backend;
import standin.Host;

/** A homework notice opened, its page's feedback button, and the feedback of each kind sent. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkFeedbackJobTest {
    private Backend backend;
    private WebView page;

    @Before
    public void logIn() {
        backend = Host.startServers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNotNull(Host.login("parent01", "123456"));
    }

    /** The notice opened as the push does, then the page's button for that kind. */
    private HomeworkFeedbackActivity open(String homeworkId, String type) {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), OpenViewActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("actionMsg", "{\"bsId\":\"" + homeworkId + "\",\"msgType\":\"0\",\"classId\":\"cls-0301\"}")
                .putExtra("title", "作业").putExtra("description", "新作业");
        int asked = backend.calls("/edu/api/v1/hwfeedbacksvc/feedback/byparent").size();
        OpenViewActivity view = Host.launch(OpenViewActivity.class, notice);
        page = ((XWalkCordovaView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("file:///android_asset/www_v2/html/home-work/main.html#/view/" + homeworkId, shadowOf(page).getLastLoadedUrl());
        ((XWalkCordovaView.Bridge) shadowOf(page).getJavascriptInterface("imPush"))
                .invoke("feedBackHomework", "[\"" + homeworkId + "\",\"" + type + "\"]");
        HomeworkFeedbackActivity screen = Host.until(HomeworkFeedbackActivity.class, 5000);
        assertTrue(Host.until(() -> backend.calls("/edu/api/v1/hwfeedbacksvc/feedback/byparent").size() > asked, 5000));
        Host.run(100); // its answer
        return screen;
    }

    private JsonObject sent() {
        assertTrue(Host.until(() -> backend.calls("/edu/api/v1/hwfeedbacksvc/feedback").size() == 1, 10000));
        return backend.calls("/edu/api/v1/hwfeedbacksvc/feedback").get(0).json();
    }

    @Test
    public void textFeedbackIsStoredAndThePageRefreshed() {
        HomeworkFeedbackActivity screen = open("hw-1", "TEXT");
        ((EditText) screen.findViewById(R.id.etFeedback)).setText("已背诵，家长已签字。");
        screen.findViewById(R.id.btn_right).performClick();
        JsonObject in = sent();
        assertEquals("已背诵，家长已签字。", in.get("content").getAsString());
        assertEquals("30001", in.get("childrenUid").getAsString());
        assertTrue(Host.until(() -> screen.isFinishing(), 5000));
        assertEquals("javascript:window.refresh()", shadowOf(page).getLastLoadedUrl());
        assertEquals(2, backend.data.getAsJsonArray("hwFeedbacks").size());
    }

    private static File picture(String name, int side, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        java.util.Random noise = new java.util.Random(rgb);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, rgb ^ noise.nextInt(0x404040));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String progress(GridView grid, int cell) {
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.chat_item_pic_pro_tv)).getText().toString();
    }

    @Test
    public void picturesAreCompressedUploadedPreviewedDeletedAndSent() throws Exception {
        HomeworkFeedbackActivity screen = open("hw-1", "IMAGE");
        screen.findViewById(R.id.llFooterBar).performClick();
        Activity picker = Host.until(MultiImageSelectorActivity.class, 5000);
        assertEquals(6, picker.getIntent().getIntExtra("max_select_count", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("a.png", 1000, 0x3060c0).getPath());
        chosen.add(picture("b.png", 400, 0xc06030).getPath());
        picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        picker.finish();
        assertTrue(Host.until(() -> backend.calls("/reslib/api/v1/ressvc/reses/savefeedbackres").size() == 2, 15000));
        // each cell's overlay is gone with the id; the larger picture's many chunks showed their progress
        GridView grid = (GridView) screen.findViewById(R.id.pictureGridView);
        assertTrue(Host.until(() -> !grid.getChildAt(0).findViewById(R.id.chat_item_pic_pro_rl).isShown()
                && !grid.getChildAt(1).findViewById(R.id.chat_item_pic_pro_rl).isShown(), 5000));
        assertTrue(progress(grid, 0).matches("\\d+%"));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PreviewPicturesActivity preview = Host.until(PreviewPicturesActivity.class, 5000);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.txt_title_name)).getText().toString());
        preview.findViewById(R.id.txt_title_back).performClick();
        assertNotNull(Host.until(HomeworkFeedbackActivity.class, 5000));

        grid.getChildAt(0).findViewById(R.id.img_delete).performClick();
        Host.run(100);
        assertEquals(2, grid.getChildCount());
        screen.findViewById(R.id.btn_right).performClick();
        JsonArray ids = sent().getAsJsonArray("attachmentMongoids");
        assertEquals(1, ids.size());
        assertTrue(backend.find("feedbackRes", "resId", ids.get(0).getAsString()).get("srcFileName").getAsString().endsWith("_b.jpg"));
        assertTrue(Host.until(() -> screen.isFinishing(), 5000));
    }

    /** Holds the recorder's button (a long press starts it) for a second or not, drags it to (x, y), releases. */
    private static void hold(Dialog dialog, boolean aSecond, float x, float y) {
        View mic = dialog.findViewById(R.id.ivRecording);
        TextView time = (TextView) dialog.findViewById(R.id.tvRecordTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the dialog's first frame
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        assertTrue(Host.until(() -> !aSecond || "00:01".equals(time.getText().toString()), 5000));
        mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.run(100);
    }

    /** What the recorder wrote (the host's MediaRecorder writes nothing, so a second of bytes stands in). */
    private static String recorded() throws Exception {
        String path = AudioRecordManager.getInstance().getCurrentFilePath();
        byte[] bytes = new byte[1600];
        new java.util.Random(path.hashCode()).nextBytes(bytes);
        java.nio.file.Files.write(new File(path).toPath(), bytes);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    @Test
    public void recordingIsMadePlayedDeletedAndSent() throws Exception {
        HomeworkFeedbackActivity screen = open("hw-1", "AUDIO");
        screen.findViewById(R.id.llFooterBar).performClick();
        hold(ShadowDialog.getLatestDialog(), true, 10, 10);
        recorded();
        ListView list = (ListView) screen.findViewById(R.id.mListView);
        assertTrue(Host.until(() -> list.getChildCount() == 1, 2000));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tvAudioTitle)).getText().toString().startsWith("语音1"));

        list.getChildAt(0).findViewById(R.id.ll_audio).performClick();
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.ivAudio);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertTrue(Host.until(() -> { // the player, made on its own thread, plays its second to the end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !(icon.getDrawable() instanceof AnimationDrawable);
        }, 5000));
        list.getChildAt(0).findViewById(R.id.ivAudioDelete).performClick();
        assertTrue(Host.until(() -> list.getChildCount() == 0, 2000));

        screen.findViewById(R.id.llFooterBar).performClick();
        hold(ShadowDialog.getLatestDialog(), true, 10, 10);
        String path = recorded();
        screen.findViewById(R.id.btn_right).performClick();
        JsonArray ids = sent().getAsJsonArray("attachmentMongoids");
        assertEquals(1, ids.size());
        assertEquals(new File(path).getName(), backend.find("feedbackRes", "resId", ids.get(0).getAsString()).get("srcFileName").getAsString());
        assertTrue(Host.until(() -> screen.isFinishing(), 5000));
    }

    @Test
    public void videoIsRecordedPreviewedAndSent() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back); // the host's camera, with a low-quality profile
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                300, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                500000, 15, 320, 240, MediaRecorder.AudioEncoder.AAC, 64000, 8000, 1));
        HomeworkFeedbackActivity screen = open("hw-1", "VIDEO");
        String path = null;
        for (int take = 0; take < 2; take++) {  // recorded again: the second take is the one sent
            screen.findViewById(R.id.llFooterBar).performClick();
            VideoRecordActivity recorder = Host.until(VideoRecordActivity.class, 5000);
            View record = recorder.findViewById(R.id.btn_recorder_record);
            long t = SystemClock.uptimeMillis();
            record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            record.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
            Host.run(100);
            recorder.findViewById(R.id.btn_recorder_finish).performClick();
            assertNotNull(Host.until(HomeworkFeedbackActivity.class, 5000));
            path = shadowOf((VideoView) screen.findViewById(R.id.mVideoView)).getVideoPath();
            assertTrue(path.endsWith(".mp4") && screen.findViewById(R.id.rlVideo).isShown());
        }
        byte[] bytes = new byte[150 * 1024]; // what the camera would have written: three chunks
        new java.util.Random(7).nextBytes(bytes);
        java.nio.file.Files.write(new File(path).toPath(), bytes);
        screen.findViewById(R.id.btn_right).performClick();
        JsonArray ids = sent().getAsJsonArray("attachmentMongoids");
        JsonObject res = backend.find("feedbackRes", "resId", ids.get(0).getAsString());
        assertEquals(new File(path).getName(), res.get("srcFileName").getAsString());
        assertEquals(3, backend.calls("/file/chunk/" + res.get("srcFileId").getAsString() + "/\\d").size());
        assertTrue(Host.until(() -> screen.isFinishing(), 5000));
    }

    @Test
    public void existingFeedbackIsLoadedOnReopenAndUpdated() {
        HomeworkFeedbackActivity screen = open("hw-2", "IMAGE");
        EditText text = (EditText) screen.findViewById(R.id.etFeedback);
        assertEquals("第1-6题已完成。", text.getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.pictureGridView);
        assertTrue(grid.isShown());
        assertEquals(2, grid.getAdapter().getCount()); // the stored picture and the add cell
        assertEquals("http://127.0.0.1:" + Backend.port() + "/file/download/f-seed-1", grid.getChildAt(0).getTag());
        text.setText("第1-6题已完成，已订正。");
        screen.findViewById(R.id.btn_right).performClick();
        JsonObject in = sent();
        assertEquals("fb-1", in.get("id").getAsString());
        assertEquals("res-1", in.getAsJsonArray("attachmentMongoids").get(0).getAsString());
        assertEquals(1, backend.data.getAsJsonArray("hwFeedbacks").size());
        assertEquals("第1-6题已完成，已订正。", backend.find("hwFeedbacks", "id", "fb-1").get("content").getAsString());
    }

    /** The toast a send gives on a screen of that kind, with that text. */
    private String refusal(HomeworkFeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.etFeedback)).setText(text);
        screen.findViewById(R.id.btn_right).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sendsWithoutWhatTheKindNeedsAreRefused() throws Exception {
        assertEquals("请添加反馈内容", refusal(open("hw-1", "TEXT"), " "));
        assertEquals("请添加反馈录音", refusal(open("hw-1", "AUDIO"), "录好了"));
        assertEquals("请添加反馈视频", refusal(open("hw-1", "VIDEO"), "录好了"));
        HomeworkFeedbackActivity pictures = open("hw-1", "IMAGE");
        assertEquals("请添加反馈图片", refusal(pictures, "拍好了"));
        pictures.findViewById(R.id.llFooterBar).performClick();
        Activity picker = Host.until(MultiImageSelectorActivity.class, 5000);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("c.png", 300, 0x30c060).getPath());
        picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        picker.finish();
        assertNotNull(Host.until(HomeworkFeedbackActivity.class, 5000));
        assertEquals("图片上传中", refusal(pictures, "拍好了")); // its upload has not come back yet
        assertEquals(0, backend.calls("/edu/api/v1/hwfeedbacksvc/feedback").size());
    }

    @Test
    public void recordingsTooShortOrDraggedToCancelAreDropped() {
        HomeworkFeedbackActivity screen = open("hw-1", "AUDIO");
        screen.findViewById(R.id.llFooterBar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View mic = dialog.findViewById(R.id.ivRecording);
        hold(dialog, false, 10, 10);
        assertEquals(screen.getString(R.string.audio_too_short), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        View cancel = dialog.findViewById(R.id.ivCancel);
        hold(dialog, true, (cancel.getLeft() + cancel.getRight()) / 2f, (cancel.getTop() + cancel.getBottom()) / 2f - mic.getTop());
        assertEquals(toasts, ShadowToast.shownToastCount()); // long enough, but cancelled
        assertFalse(new File(AudioRecordManager.getInstance().getCurrentFilePath()).exists());
        assertTrue(dialog.isShowing());
        assertNull(((ListView) screen.findViewById(R.id.mListView)).getAdapter());
    }

    @Test
    public void aFailedUploadClosesTheDialogAndSendingAgainGoesThrough() throws Exception {
        HomeworkFeedbackActivity screen = open("hw-1", "AUDIO");
        screen.findViewById(R.id.llFooterBar).performClick();
        hold(ShadowDialog.getLatestDialog(), true, 10, 10);
        recorded();

        JsonElement files = backend.data.remove("files"); // the file service fails
        screen.findViewById(R.id.btn_right).performClick();
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("上传失败，网络错误", ShadowToast.getTextOfLatestToast());

        backend.data.add("files", files);
        screen.findViewById(R.id.btn_right).performClick();
        assertEquals(1, sent().getAsJsonArray("attachmentMongoids").size());
        assertTrue(Host.until(() -> screen.isFinishing(), 5000));
    }
}
