package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.common.UserLastSelectedChildPrefs;

import org.crosswalk.engine.XWalkCordovaView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;
import standin.Host;

/** Choosing another child in the main screen's top bar: every screen then works for that child, and the choice is kept per account. */
@RunWith(RobolectricTestRunner.class)
public class ChooseChildJobTest {

    @Test
    public void anotherChildIsChosenUsedEverywhereAndRemembered() throws Exception {
        Backend backend = Host.startServers();
        MainActivity main = Host.login("parent01", "123456");
        TextView child = (TextView) main.findViewById(R.id.main_child);
        assertEquals("张小明  三年级一班", child.getText().toString());

        child.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup menu = (ViewGroup) shadowOf(dialog).getView();
        assertEquals(2, menu.getChildCount());
        menu.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("张小红  初一二班", child.getText().toString());
        assertEquals("stu02", UserLastSelectedChildPrefs.getSelectedChild("parent01"));
        // the services bought are asked for that child
        assertTrue(Host.until(() -> backend.calls("/edu/api/v1/servicesvc/services/bought").stream()
                .anyMatch(c -> "30002".equals(c.query("studentId"))), 5000));

        // a module page gets the chosen child
        main.findViewById(R.id.ll_item4).performClick();
        MainWebActivity page = Host.until(MainWebActivity.class, 5000);
        XWalkCordovaView.Bridge bridge = (XWalkCordovaView.Bridge) shadowOf(MeTabJobTest.web(page)).getJavascriptInterface("mainWeb");
        assertEquals("cls-0702", new JSONObject(bridge.invoke("getParams", "[]")).getJSONObject("child").getString("class_id"));
        page.finish();

        // the next login of this account starts with it; another account keeps its own
        main = Host.login("parent02", "123456");
        assertEquals("stu03", EleduApplication.getInstance().getSelectChildrenJsonObject().optString("account"));
        main = Host.login("parent01", "123456");
        assertEquals("张小红  初一二班", ((TextView) main.findViewById(R.id.main_child)).getText().toString());
    }
}
