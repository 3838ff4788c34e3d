/*
 * Logs in as a parent, waits for the device's push tags and the backend's device record to appear,
 * then logs out and waits for both to be removed. tags() reads the set straight from the
 * preferences file that JPushInterface.setTags writes, and the backend's "devices" collection is
 * polled by userId. The logout checks only mean something because the login checks have already
 * seen the record and the tags.
 */
package com.eltelix.edu.parent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.LoginActivity;
import com.eltelix.edu.parent.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import standin.Backend;
import standin.Host;

/** Login registers the device for pushes and tags it with the children's classes and schools; logout undoes both. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static Set<String> tags() {
        SharedPreferences jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        // Null until setTags has run once, so the polls keep waiting until the first tagging.
        return jpush.getStringSet("tags", null);
    }

    @Test
    public void loginRegistersAndTagsTheDeviceLogoutUndoesIt() {
        Backend backend = Host.startServers();
        MainActivity main = Host.login("parent01", "123456");
        assertNotNull(main);
        // tags: each child's class_id and school_id without hyphens
        Set<String> expected = new HashSet<>(Arrays.asList("cls0301", "sch01", "cls0702", "sch02"));
        assertTrue(Host.until(() -> expected.equals(tags()), 5000));
        assertTrue(Host.until(() -> backend.data.has("devices") && backend.find("devices", "userId", "parent01") != null, 5000));
        JsonObject device = backend.find("devices", "userId", "parent01");
        // The channelId the app reported must be the registration id, which JPushInterface creates
        // on first request and keeps in preferences, so both reads give the same value.
        assertEquals(JPushInterface.getRegistrationID(main), device.get("channelId").getAsString());
        assertEquals("my_p", device.get("toAppId").getAsString());

        main.findViewById(R.id.main_tab_mine).performClick();
        Host.run(200);
        main.findViewById(R.id.logout).performClick();
        assertNotNull(Host.until(LoginActivity.class, 10000));
        assertTrue(Host.until(() -> backend.find("devices", "userId", "parent01") == null, 5000));
        assertEquals(Collections.emptySet(), tags());
    }
}
