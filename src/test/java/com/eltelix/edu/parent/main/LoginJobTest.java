/*
 * Each test starts from Host.login against the Backend that Host.startServers brings up before it.
 * It then checks three kinds of state: the activity on top, the shared preferences files
 * LOGIN_USER and loginCache, and the requests the Backend recorded for each path. Chat login
 * through CzingConnectionManager and some backend calls finish after the screen changes, so they
 * are polled through Host.until with generous timeouts.
 */
package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;

import org.crosswalk.engine.XWalkCordovaView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Host;

/** Start, log in (typed, remembered, offline), the refusals, a module page, and log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Set fresh before each test; its calls(path) list is what the assertions count requests on.
     */
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    private static MainActivity login(String account, String password) {
        return Host.login(account, password);
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void parentLogsInAndReachesTheMainScreenAndChat() throws Exception {
        MainActivity main = login("parent01", "123456");
        assertNotNull(main);
        assertEquals("parent01", EleduApplication.getInstance().getUserBean().getAccount());
        assertEquals("stu01", EleduApplication.getInstance().getSelectChildrenJsonObject().optString("account"));
        assertTrue(prefs("loginCache").getString("myChildrenJsonObject", "").contains("stu02"));
        for (int tab : new int[]{R.id.main_tab_space, R.id.main_tab_message, R.id.main_tab_contacts, R.id.main_tab_mine}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        // Chat login completes after the main screen appears, so it is polled instead of asserted
        // at once.
        assertTrue(Host.until(() -> CzingConnectionManager.getInstance().isLoginSuccess(), 20000));
        // each school of the parent's children is asked for its modules
        assertTrue(Host.until(() -> backend.calls("/edu/api/v1/schoolmodule/config").size() == 2, 5000));
    }

    @Test
    public void rememberedAccountLogsInByItselfAndOfflineFromTheCache() {
        assertNotNull(login("parent01", "123456"));
        // Turns auto-login on with a stored password so the next LoginActivity logs in with no
        // input; commit() writes synchronously, so the relaunch reads the new values.
        prefs("LOGIN_USER").edit().putBoolean("AUTOLOGIN", true).putString("PASSWORD", "123456").commit();

        Host.launch(LoginActivity.class);
        assertNotNull(Host.until(MainActivity.class, 20000));
        // Two login calls: the typed login above plus the automatic one.
        assertEquals(2, backend.calls("/edu/api/v1/mianyang/login/mobile").size());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline; the relaunch still reaches
        // MainActivity, and the count staying at two shows it did so from the cache without
        // calling the login endpoint.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.launch(LoginActivity.class);
        assertNotNull(Host.until(MainActivity.class, 20000));
        assertEquals(2, backend.calls("/edu/api/v1/mianyang/login/mobile").size());
        assertEquals("parent01", EleduApplication.getInstance().getUserBean().getAccount());
    }

    @Test
    public void wrongPasswordIsRefusedAndAParentWithoutChildIsAskedToBindOne() {
        login("parent01", "wrong");
        // A wrong password leaves LoginActivity on top with the refusal shown as a toast.
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.top(LoginActivity.class));

        login("parent03", "123456");
        MainWebActivity bind = Host.until(MainWebActivity.class, 10000);
        // For a parent without a child, the app opens MainWebActivity carrying selecter 19 and the
        // account, instead of the main screen.
        assertEquals(19, bind.getIntent().getIntExtra("selecter", 0));
        assertEquals("parent03", bind.getIntent().getStringExtra("account"));
    }

    @Test
    public void homeModuleOpensItsPageForTheSelectedChild() throws Exception {
        MainActivity main = login("parent01", "123456");
        main.findViewById(R.id.ll_item4).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
        // The Cordova view is the first child of the content frame; the shadow of its WebView
        // records the last URL loaded and the JavaScript interfaces added.
        WebView web = ((XWalkCordovaView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("file:///android_asset/www_v2/html/home-work/main.html", shadowOf(web).getLastLoadedUrl());
        XWalkCordovaView.Bridge bridge = (XWalkCordovaView.Bridge) shadowOf(web).getJavascriptInterface("mainWeb");
        // Calls the page's getParams bridge method as the page script would, with an empty JSON
        // argument array, and reads the selected child from the result.
        JSONObject params = new JSONObject(bridge.invoke("getParams", "[]"));
        JSONObject child = params.getJSONObject("child");
        assertEquals("cls-0301", child.getString("class_id"));
        // what the page asks the backend for that child
        String answer = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + Backend.port()
                + "/page/records/homework?classId=" + child.getString("class_id") + "&schoolId="
                + child.getString("school_id") + "&uid=" + child.getString("uid")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The \A delimiter makes Scanner return the whole response as one token; for this class,
        // school and uid, hw-1 must appear and hw-3 must not.
        assertTrue(answer.contains("hw-1") && !answer.contains("hw-3"));
    }

    @Test
    public void logoutTurnsAutoLoginOffClosesChatAndReturnsToLogin() {
        MainActivity main = login("parent01", "123456");
        assertTrue(Host.until(() -> CzingConnectionManager.getInstance().isLoginSuccess(), 20000));
        main.findViewById(R.id.main_tab_mine).performClick();
        Host.run(200);
        main.findViewById(R.id.logout).performClick();
        assertNotNull(Host.until(LoginActivity.class, 10000));
        assertTrue(main.isFinishing());
        // A default of true makes this fail if the key was removed instead of set to false.
        assertFalse(prefs("LOGIN_USER").getBoolean("AUTOLOGIN", true));
        assertFalse(CzingConnectionManager.getInstance().isLoginSuccess());
        // The push unregister request may land after the screen has changed, so it is waited for
        // instead of counted at once.
        assertTrue(Host.until(() -> backend.calls("/push/device/unregister").size() == 1, 5000));
    }
}
