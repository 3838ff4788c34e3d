package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lzy.okhttpserver.download.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start-up, as the manifest's application runs it. */
@RunWith(RobolectricTestRunner.class)
public class EleduApplicationTest {

    @Test
    public void startSetsUpImagesRequestsAndDownloads() {
        EleduApplication app = EleduApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getRequestQueue());
        File folder = new File(DownloadService.getDownloadManager().getTargetFolder());
        assertTrue(folder.isDirectory());
        assertTrue(folder.getPath().contains("tyky_eledu"));
        assertNotNull(app.getDownloadManager());
    }
}
