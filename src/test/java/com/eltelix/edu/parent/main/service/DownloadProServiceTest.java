/*
 * Starts DownloadProService with a DownloadBean after logging in, then watches the service through
 * EventBus and CzingDBDAO. The test class registers itself on the default EventBus, so its two
 * onEvent methods record each bean status and string note the service posts. Each test polls the
 * database with Host.until for the outcome and then checks the file on disk, the toast and the
 * recorded events. The servers and login must come before registering, and unregistering after
 * each test keeps the shared default bus from delivering to earlier instances.
 */
package com.eltelix.edu.parent.main.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.download.DownloadBean;
import com.eltelix.edu.parent.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.Host;

/**
 * A DownloadBean handed to DownloadProService is downloaded into tyky_eledu/download, its state kept
 * in resourceInfo and posted on EventBus. Nothing in the app starts the service (see the README), so
 * the test starts it after logging in, as a downloads screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProServiceTest {
    /**
     * Copy-on-write lists because events may arrive on the service's threads while the test thread
     * reads them.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> notes = new CopyOnWriteArrayList<>();
    private MainActivity main;

    /**
     * greenrobot EventBus delivers by the public onEvent name and the parameter type, so beans and
     * strings land in separate lists.
     */
    public void onEvent(DownloadBean bean) {
        states.add(bean.getStatus());
    }

    public void onEvent(String note) {
        notes.add(note);
    }

    @Before
    public void logIn() {
        Host.startServers();
        main = Host.login("parent01", "123456");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void download(String resId, String name) {
        DownloadBean bean = new DownloadBean();
        bean.setResId(resId);
        bean.setFilename(name);
        // The URL ends in the same file name as the local path, so one name ties the server file
        // to the saved copy.
        bean.setUrl(EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + name);
        bean.setLocalPath(new File(Environment.getExternalStorageDirectory(), "tyky_eledu/download/" + name).getPath());
        // The service reads the bean from the "downloadBean" extra.
        main.startService(new Intent(main, DownloadProService.class).putExtra("downloadBean", bean));
    }

    @Test
    public void aFileIsDownloadedAndFoundAgainWhenDone() throws Exception {
        download("res-1", "class-notes.txt");
        // Waits up to 10 s for the completed-download row, the last thing the service writes.
        assertTrue(Host.until(() -> CzingDBDAO.queryDownloadComplete("res-1") != null, 10000));
        assertEquals("下载开始，详情请进下载管理！", ShadowToast.getTextOfLatestToast());

        DownloadBean done = CzingDBDAO.queryDownloadComplete("res-1");
        assertEquals(100, done.getProgress());
        // The saved file must match the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/download/class-notes.txt").toPath()),
                Files.readAllBytes(new File(done.getLocalPath()).toPath()));
        // Exactly one downloaded row, since only this one file was downloaded in this test.
        assertEquals(1, CzingDBDAO.queryDownloaded().size());
        // The list-refresh note may come after the database row, so it gets its own short wait.
        assertTrue(Host.until(() -> notes.contains("updateListClass"), 2000));
        assertTrue(notes.contains("updateDownloadBean"));
        // downloading (3) while it runs, completed (6) at the end
        assertEquals(Integer.valueOf(3), states.get(0));
        assertEquals(Integer.valueOf(6), states.get(states.size() - 1));
    }

    @Test
    public void aFileTheServerLacksIsMarkedConnectionLost() {
        download("res-2", "missing.txt");
        // 5 is the status this test expects for a file the server does not have.
        assertTrue(Host.until(() -> states.contains(5), 10000));
        assertEquals(5, CzingDBDAO.queryDownload("res-2").getStatus());
        // A failed download must leave no completed row behind.
        assertNull(CzingDBDAO.queryDownloadComplete("res-2"));
    }
}
