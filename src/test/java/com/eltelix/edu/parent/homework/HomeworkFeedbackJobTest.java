package com.eltelix.edu.parent.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.OpenViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        OpenViewActivity view = Host.launch(OpenViewActivity.class, notice);
        page = ((XWalkCordovaView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("file:///android_asset/www_v2/html/home-work/main.html#/view/" + homeworkId, shadowOf(page).getLastLoadedUrl());
        ((XWalkCordovaView.Bridge) shadowOf(page).getJavascriptInterface("imPush"))
                .invoke("feedBackHomework", "[\"" + homeworkId + "\",\"" + type + "\"]");
        HomeworkFeedbackActivity screen = Host.until(HomeworkFeedbackActivity.class, 5000);
        Host.until(() -> backend.calls("/edu/api/v1/hwfeedbacksvc/feedback/byparent").size() == 1, 5000);
        Host.run(100);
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
        chosen.add(picture("a.png", 600, 0x3060c0).getPath());
        chosen.add(picture("b.png", 400, 0xc06030).getPath());
        picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        picker.finish();
        assertTrue(Host.until(() -> backend.calls("/reslib/api/v1/ressvc/reses/savefeedbackres").size() == 2, 15000));
        // each cell's overlay showed its upload's progress (3 and 2 chunks) and is gone with the id
        GridView grid = (GridView) screen.findViewById(R.id.pictureGridView);
        assertTrue(Host.until(() -> !grid.getChildAt(0).findViewById(R.id.chat_item_pic_pro_rl).isShown()
                && !grid.getChildAt(1).findViewById(R.id.chat_item_pic_pro_rl).isShown(), 5000));
        assertEquals("66%", progress(grid, 0));
        assertEquals("50%", progress(grid, 1));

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
}
