/*
 * Logs in as parent01 and checks, against the backend's recorded calls, that each school's module
 * config is stored and its icons are saved in the user's icons folder on external storage. An icon
 * counts as downloaded only when its file is exactly as long as the served copy, so a partly
 * written file keeps the polls waiting. The second test adds a module whose icon name climbs out
 * of the folder, then reruns GetSchoolModuleConfigRunnable, first with the same applicationCode
 * and then with a raised one.
 */
package com.eltelix.edu.parent.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.eltelix.edu.parent.common.SchoolModulePrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.Backend;
import standin.Host;

/** At login each school's modules are fetched, stored when their code changes, and their icons downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SchoolModuleConfigTest {
    private static final String ICONS = "/edu/api/v1/schoolmodule/icon/.*";
    private Backend backend;
    private File iconDir;

    @Before
    public void servers() {
        backend = Host.startServers();
        iconDir = new File(Environment.getExternalStorageDirectory(), "tyky_eledu/parent01/icons");
    }

    private boolean iconDownloaded(String name) throws Exception {
        File icon = new File(iconDir, name + ".png");
        return icon.isFile() && icon.length() == new File("stubs/server/files/icons", name + ".png").length();
    }

    @Test
    public void loginStoresEachSchoolsModulesAndDownloadsTheirIcons() throws Exception {
        assertNotNull(Host.login("parent01", "123456"));
        assertTrue(Host.until(() -> iconDownloaded("homework") && iconDownloaded("attendance") && iconDownloaded("notice"), 10000));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/icons/notice.png").toPath()),
                Files.readAllBytes(new File(iconDir, "notice.png").toPath()));
        assertEquals(2, SchoolModulePrefs.getApplicationCode("sch-01"));
        assertTrue(SchoolModulePrefs.getModuleConfig("sch-02").contains("学校公告"));
    }

    @Test
    public void iconNamesLeavingTheFolderAreRefusedAndAnUnchangedCodeIsNotFetchedAgain() throws Exception {
        JsonObject school = backend.find("schoolModules", "schoolId", "sch-01");
        school.getAsJsonArray("data").add(new JsonParser().parse("{\"id\":\"m-9\",\"categoryName\":\"x\",\"categoryIcon\":\"../../escape\"}"));
        assertNotNull(Host.login("parent01", "123456"));
        assertTrue(Host.until(() -> iconDownloaded("homework") && iconDownloaded("attendance") && iconDownloaded("notice"), 10000));
        // Three icon calls, one for each of homework, attendance and notice, so the ../../escape
        // name was never requested.
        assertEquals(3, backend.calls(ICONS).size());
        assertFalse(new File(iconDir, "../../escape.png").exists());

        // same code: stored as it was, no icon asked for again
        new GetSchoolModuleConfigRunnable("sch-01").run();
        // Waits for a third config call, the one made by this rerun; the result of until is not
        // asserted, and run(500) gives any late icon request time to show up before the count.
        Host.until(() -> backend.calls("/edu/api/v1/schoolmodule/config").size() == 3, 5000);
        Host.run(500);
        assertEquals(3, backend.calls(ICONS).size());

        // a new code: stored, its icons fetched again
        school.addProperty("applicationCode", 3);
        new GetSchoolModuleConfigRunnable("sch-01").run();
        // Five means two more icon calls on top of the three from login, made after the raised
        // code.
        assertTrue(Host.until(() -> backend.calls(ICONS).size() == 5, 5000));
        assertEquals(3, SchoolModulePrefs.getApplicationCode("sch-01"));
    }
}
