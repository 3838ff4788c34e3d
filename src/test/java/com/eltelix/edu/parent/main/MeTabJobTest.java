/*
 * Helpers reach each screen as a user would: meTab logs in and taps the Me tab, entryPage opens an
 * entry, reads the URL its web view loaded and returns to the main screen, and pick drives the
 * multi-image selector by list position. The static web helper is also imported by
 * OpenClassJobTest. Assertions read both the views and the Backend's recorded calls and stored
 * records, so each flow is checked on the device side and the server side.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.Backend;
import standin.FileApi;
import standin.Host;

/** The Me tab: the parent, check-in, the entries' pages, and a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobTest {
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
        // a new process: no pictures in memory from an earlier test
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

    private static MainActivity meTab(String account) {
        MainActivity main = Host.login(account, "123456");
        assertNotNull(main);
        main.findViewById(R.id.main_tab_mine).performClick();
        return main;
    }

    /** The web view of a Cordova screen. */
    public static WebView web(Activity page) {
        // Relies on the Cordova view being the first child of the content frame; a screen laid out
        // another way fails here with a ClassCastException.
        return ((XWalkCordovaView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the entry and returns the page it loads, after going back. */
    private static String entryPage(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Waits for another activity to come on top; the URL is then read from whatever is on top.
        Host.until(() -> Host.top() != main, 5000);
        Activity page = Host.top();
        String url = shadowOf(web(page)).getLastLoadedUrl();
        // Finishing the page and waiting for main to return lets the next entry be opened from the
        // same Me tab.
        page.finish();
        Host.until(() -> Host.top() == main, 5000);
        return url;
    }

    @Test
    public void meTabShowsTheParentChecksInAndOpensItsPages() {
        MainActivity main = meTab("parent4");
        assertEquals("孙丽", text(main, R.id.mine_name));
        assertEquals("账户:parent4", text(main, R.id.accout));

        Button signIn = (Button) main.findViewById(R.id.btnSignIn);
        // The score view holds "0" before the backend answers and "0)" after, so waiting until it
        // differs from "0" makes sure the loaded state is shown before the click.
        assertTrue(Host.until(() -> "签到".contentEquals(signIn.getText()) && !"0".equals(text(main, R.id.tvScores)), 5000));
        assertEquals("(财富:", text(main, R.id.tvScoresTitle));
        assertEquals("0)", text(main, R.id.tvScores));
        signIn.performClick();
        assertTrue(Host.until(() -> "已签到".contentEquals(signIn.getText()), 5000));
        // One check-in takes wealth from 0 to 5 and shows experience 10 for this account.
        assertEquals("5)", text(main, R.id.tvScores));
        assertEquals("10", text(main, R.id.tvExperience));

        // parent4 has seven characters, within the limit that keeps the password reset entry
        // visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.reset).getVisibility());
        assertEquals("file:///android_asset/www_v2/html/reset-password/main.html", entryPage(main, R.id.reset));
        assertEquals("file:///android_asset/www_v2/html/settings/main.html", entryPage(main, R.id.settings));
        assertEquals("file:///android_asset/www_v2/html/my-children/main.html", entryPage(main, R.id.mychildren));
        assertEquals("file:///android_asset/www/html/personal_center/editData.html", entryPage(main, R.id.rlMyInfo));
    }

    @Test
    public void checkInIsOnceADayAsTheBackendAnswers() {
        MainActivity main = meTab("parent01");
        // an account longer than 7 characters gets no password reset entry
        assertEquals(View.GONE, main.findViewById(R.id.reset).getVisibility());
        Button signIn = (Button) main.findViewById(R.id.btnSignIn);
        // parent01 starts at 120, and waiting for that value makes sure the state has loaded
        // before the click.
        assertTrue(Host.until(() -> "120)".equals(text(main, R.id.tvScores)), 5000));
        signIn.performClick();
        assertTrue(Host.until(() -> "已签到".contentEquals(signIn.getText()), 5000));
        // A second tap on the same screen is refused with a toast and makes no request, as the
        // call count of two below shows: one from the first check-in, one from the new tab.
        signIn.performClick();
        assertEquals("签过到了，请明天继续", ShadowToast.getTextOfLatestToast());

        // tapped again on a new Me tab before it has heard from the backend: the backend refuses
        MainActivity again = meTab("parent01");
        again.findViewById(R.id.btnSignIn).performClick();
        assertTrue(Host.until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, backend.calls("/api/CheckIn/setCheckInfo").size());
        // The refused request stores no extra day, leaving four for the account.
        assertEquals(4, backend.find("checkins", "account", "parent01").getAsJsonArray("days").size());
        // The new tab then shows the checked-in state and 125: the 120 start plus the 5 added.
        assertTrue(Host.until(() -> "已签到".contentEquals(((Button) again.findViewById(R.id.btnSignIn)).getText())
                && "125)".equals(text(again, R.id.tvScores)), 5000));
    }

    /** Picks the gallery's pictures at the positions in the selector in front, as a user would. */
    static void pick(int... positions) {
        // The content root's second child is taken as the picture list, and its first child is
        // clicked to confirm the choice.
        MultiImageSelectorActivity selector = Host.until(MultiImageSelectorActivity.class, 5000);
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ListView list = (android.widget.ListView) root.getChildAt(1);
        for (int p : positions) {
            // With a null view, the position is passed as both position and id.
            list.performItemClick(null, p, p);
        }
        root.getChildAt(0).performClick();
        // Returns once the selector has left the top, so the caller sees what it handed back.
        Host.until(() -> Host.top() != selector, 5000);
    }

    @Test
    public void newAvatarIsPickedCroppedUploadedSavedAndShown() throws Exception {
        MainActivity main = meTab("parent01");
        assertTrue(Host.until(() -> CzingConnectionManager.getInstance().isLoginSuccess(), 20000));
        // the avatar the backend serves for the account
        assertTrue(Host.until(() -> !backend.calls("/user/avatar").isEmpty(), 10000));
        // query(name) reads one parameter of a recorded request; the first avatar request asked
        // for this account.
        assertEquals("parent01", backend.calls("/user/avatar").get(0).query("account"));
        ImageView head = (ImageView) main.findViewById(R.id.mine_head);
        assertTrue(Host.until(() -> head.getDrawable() instanceof BitmapDrawable, 5000));

        // The red picture added to the gallery is the one pick(0) selects.
        Host.addPicture("me.png", Color.RED);
        main.findViewById(R.id.mine_head).performClick();
        pick(0);
        // the system's crop screen is no app activity: hand back what it returns
        Intent crop;
        // Earlier started-for-result intents, such as the selector's, are skipped until the crop
        // request is reached.
        do {
            crop = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!"com.android.camera.action.CROP".equals(crop.getAction()));
        assertTrue(crop.getData().getPath().endsWith("me.png"));
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // Hands back a blue 300 by 300 bitmap in the data extra, so what is saved and uploaded
        // must be this bitmap and not the red original.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertTrue(Host.until(() -> "换头像成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String fileId = backend.find("users", "Account", "parent01").get("avatarFile").getAsString();
        // The app saves the avatar under the user root folder as a file ending in head.png; the
        // first match is the one read.
        File[] saved = new File(EleduApplication.getInstance().getUserRootPath()).listFiles((d, n) -> n.endsWith("head.png"));
        assertTrue(saved[0].getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));  // the device's storage
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // The bytes on disk, the bytes the Backend's file API stored under the new file id, and
        // the bytes the avatar URL serves must all be equal.
        assertArrayEquals(png, Files.readAllBytes(new File(FileApi.folder(), fileId).toPath()));
        File served = File.createTempFile("avatar", ".png");
        Files.copy(new java.net.URL("http://127.0.0.1:" + Backend.port() + "/user/avatar?account=parent01&size=middle&show=1")
                .openStream(), served.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertArrayEquals(png, Files.readAllBytes(served.toPath()));
        // Checks identity, not equality: the head view shows the very Bitmap the crop handed back.
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap() == cropped);
    }
}
