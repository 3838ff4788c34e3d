/*
 * Drives the app's web screens under Robolectric, with the test playing the part of each page's
 * scripts against backend servers started fresh before every test. A test reaches a screen by
 * clicks or by launching it, waits for the activity with Host.until, and checks the asset URL the
 * WebView last loaded. It then calls the JavaScript interfaces the screen registered, either by
 * reflection through call or through XWalkCordovaView.Bridge.invoke with a JSON array of
 * arguments. Requests the page itself would send go straight to the backend through ask. Results
 * are checked in the backend's stored records, in files on disk, or in the javascript: URL the
 * screen loads back into the WebView.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import com.eltelix.edu.parent.R;
import com.google.gson.JsonObject;

import org.crosswalk.engine.XWalkCordovaView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import standin.Backend;
import standin.FileApi;
import standin.Host;

/** The web screens: my info (OpenCameraActivity), forgot password and the detail pages (DetailsWebActivity), the video. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensJobTest {
    /**
     * Handle from Host.startServers; the profile test reads the stored user record through it.
     */
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    /** What a page's XMLHttpRequest to the backend gets. */
    private static JsonObject ask(String method, String path, String json) throws Exception {
        // The port comes from Backend.port(), so the request reaches whichever backend the last
        // startServers brought up.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // A null body (the GET calls) leaves the connection in plain read mode with nothing
        // written.
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole response one token, and a 4xx or 5xx status makes
        // getInputStream throw, so a failed request fails the test here.
        String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The answer must be a JSON object at top level; an array or plain text makes
        // getAsJsonObject throw.
        return new com.google.gson.JsonParser().parse(answer).getAsJsonObject();
    }

    /** Calls a method of an object the screen handed its page (with Android's own annotation). */
    private static Object call(WebView web, String bridge, String method) throws Exception {
        // The shadow keeps every object passed to addJavascriptInterface under its bridge name; an
        // unknown name gives null and the next line throws.
        Object target = shadowOf(web).getJavascriptInterface(bridge);
        // getMethod finds only public methods with no parameters, matching how these bridges are
        // called.
        Method m = target.getClass().getMethod(method);
        // Needed when the bridge is an instance of a non-public class, where invoke would
        // otherwise be refused.
        m.setAccessible(true);
        return m.invoke(target);
    }

    @Test
    public void myInfoPagePicksAPictureAndUpdatesTheProfile() throws Exception {
        // Granted up front so the screen's camera and storage checks pass without a request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The returned path is used twice: as the path the page should receive and as the bytes
        // the stored avatar must equal.
        String picture = Host.addPicture("face.png", Color.MAGENTA);
        MainActivity main = Host.login("parent01", "123456");
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.rlMyInfo).performClick();
        OpenCameraActivity info = Host.until(OpenCameraActivity.class, 5000);
        // Helper from MeTabJobTest that returns the screen's WebView.
        WebView web = MeTabJobTest.web(info);
        assertEquals("file:///android_asset/www/html/personal_center/editData.html", shadowOf(web).getLastLoadedUrl());
        // the first page opened: the logged-in user from its bridge, the profile it shows from the backend
        String account = new JSONObject((String) call(web, "openCameraViewer", "getUser")).getString("Account");
        assertEquals("parent01", account);
        assertEquals("王芳", ask("GET", "user/profile?account=" + account, null).getAsJsonObject("getUserByResult").get("DisplayName").getAsString());

        // selectPicture opens the picker; pick(0) takes its first entry, which the screen must
        // pass back to the page as getImgUrl with that path.
        call(web, "openCameraViewer", "selectPicture");
        MeTabJobTest.pick(0);
        assertEquals("javascript:getImgUrl('" + picture + "')", shadowOf(web).getLastLoadedUrl());

        // the page saves the form with the picture, then tells the app
        String png = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(picture).toPath()));
        // Sent as the page's form would be, with the avatar as a data:image/png;base64 URL built
        // from the same file.
        JsonObject saved = ask("POST", "user/profile", "{\"account\":\"parent01\",\"DisplayName\":\"王芳芳\",\"Mobile\":\"13800000009\","
                + "\"Email\":\"w@school.example\",\"avatar\":\"data:image/png;base64," + png + "\"}");
        assertEquals(200, saved.get("code").getAsInt());
        // Only after the save succeeds does updateMyInfo run; the screen is expected to close and
        // leave MainActivity on top.
        call(web, "openCameraViewer", "updateMyInfo");
        assertTrue(Host.until(() -> Host.top() == main, 5000));
        JsonObject user = backend.find("users", "Account", "parent01");
        assertEquals("王芳芳", user.get("DisplayName").getAsString());
        // Byte equality shows that the picked picture, not some other image, ended up as the
        // avatar file under FileApi.folder().
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(picture).toPath()),
                Files.readAllBytes(new File(FileApi.folder(), user.get("avatarFile").getAsString()).toPath())));
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() throws Exception {
        LoginActivity login = Host.launch(LoginActivity.class);
        login.findViewById(R.id.login_forget).performClick();
        DetailsWebActivity forget = Host.until(DetailsWebActivity.class, 5000);
        WebView web = MeTabJobTest.web(forget);
        assertEquals("file:///android_asset/www_v2/html/forget-password/main.html", shadowOf(web).getLastLoadedUrl());
        // Bridge.invoke takes a method name and its arguments as a JSON array string; "[]" means
        // no arguments.
        XWalkCordovaView.Bridge details = (XWalkCordovaView.Bridge) shadowOf(web).getJavascriptInterface("details");
        assertEquals("510700", details.invoke("getDistrictCode", "[]"));
        // back must finish the screen so the waiting login activity is on top again.
        details.invoke("back", "[]");
        assertTrue(Host.until(() -> Host.top() == login, 5000));
    }

    @Test
    public void detailPageShowsTheRecordItsTagAndIdName() throws Exception {
        // tag picks the page; the id extra is added verbatim to the URL, so it carries its own
        // "?".
        DetailsWebActivity page = Host.launch(DetailsWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailsWebActivity.class).putExtra("tag", "notice").putExtra("id", "?id=sn-1"));
        String path = "www/html/school/schoolNoticeDetail.html";
        assertEquals("file:///android_asset/" + path + "?id=sn-1", shadowOf(MeTabJobTest.web(page)).getLastLoadedUrl());
        // The asset is read to confirm that this page asks for 'school-notice' records, the kind
        // the backend check below serves.
        String html = new Scanner(page.getAssets().open(path), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("App.records('school-notice'"));
        assertTrue(ask("GET", "page/records/school-notice/sn-1", null).get("data").toString().contains("sn-1"));
    }

    @Test
    public void videoPlaysWithItsPosterAndSource() throws Exception {
        MainActivity main = Host.login("parent01", "123456");
        main.findViewById(R.id.ll_item1).performClick();
        MainWebActivity learning = Host.until(MainWebActivity.class, 5000);
        // An empty classId lists videos; the first record gives the relative source path.
        JsonObject video = ask("GET", "page/records/video?classId=", null).getAsJsonArray("data").get(0).getAsJsonObject();
        String source = "http://127.0.0.1:" + Backend.port() + "/" + video.get("source").getAsString();
        // Confirms the source is a real file before handing it to the player.
        assertEquals(200, ((HttpURLConnection) new URL(source).openConnection()).getResponseCode());  // a file to play
        ((XWalkCordovaView.Bridge) shadowOf(MeTabJobTest.web(learning)).getJavascriptInterface("mainWeb"))
                .invoke("playVideo", "[\"poster.png\",\"" + source + "\"]");
        VideoActivity player = Host.until(VideoActivity.class, 5000);
        WebView web = MeTabJobTest.web(player);
        assertEquals("file:///android_asset/www/html/video/video.html", shadowOf(web).getLastLoadedUrl());

        // the page asks from its script's thread
        XWalkCordovaView.Bridge bridge = (XWalkCordovaView.Bridge) shadowOf(web).getJavascriptInterface("videoActivity");
        // Called from a separate thread, as a page script would be, so the screen must post its
        // answer to the WebView itself.
        Thread page = new Thread(() -> bridge.invoke("setVideo", "[]"));
        page.start();
        page.join();
        String played = "javascript:setVideo('poster.png','" + source + "')";
        // Polled rather than checked at once, because the screen may hand the load to the main
        // looper after join returns.
        assertTrue(Host.until(() -> played.equals(shadowOf(web).getLastLoadedUrl()), 5000));
        // Finishing the player should load stopPlay into the page.
        player.finish();
        assertTrue(Host.until(() -> "javascript:stopPlay()".equals(shadowOf(web).getLastLoadedUrl()), 5000));
    }
}
