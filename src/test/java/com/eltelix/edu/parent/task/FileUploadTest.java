/*
 * Drives BaseFileUploadRunnable against a local backend and checks what it sent by counting the
 * backend's recorded chunk calls. upload() resets the shared progress, fileId and failure fields,
 * runs the uploader and waits up to ten seconds for either callback, so it returns null when the
 * upload failed. Files are filled with random bytes seeded by their size, so one size always gives
 * the same content and md5. call() posts directly to the backend to set up the state an earlier,
 * interrupted run would have left.
 */
package com.eltelix.edu.parent.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltelix.edu.parent.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.parent.main.util.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import standin.Backend;
import standin.FileApi;
import standin.Host;

/** The chunked upload: md5 asked first, the file sent in the server's chunk size, resumed from the chunks it has. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private Backend backend;
    private final List<Integer> progress = new ArrayList<>();
    private String fileId;
    private String failure;

    @Before
    public void server() {
        backend = Backend.start();
    }

    private String upload(File file) {
        progress.clear();
        fileId = null;
        failure = null;
        new BaseFileUploadRunnable(file, true, new ProgressActionCallbackListener() {
            public void onSuccess(String name, String md5, String id) {
                fileId = id;
            }

            public void onProgress(double p) {
                // The percentage is truncated to an int, which is what the later list comparison
                // of progress values is made against.
                progress.add((int) p);
            }

            public void onFailure(String e) {
                failure = e;
            }

            public void onSaved(String name, String md5, String id) {
            }
        }).run();
        assertTrue(Host.until(() -> fileId != null || failure != null, 10000));
        return fileId;
    }

    private static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static String call(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // The \A delimiter makes next() return the whole response body as a single token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private List<Backend.Call> chunks(String id, String no) {
        // The chunk number goes into the path unchanged; the tests pass "\\d+" when they count a
        // file's chunk calls of any number and a single digit for one chunk.
        return backend.calls("/file/chunk/" + id + "/" + no);
    }

    @Test
    public void chunksAreSentOnceAndAnInterruptedUploadResumes() throws Exception {
        File whole = file("whole.amr", 150 * 1024); // three chunks of the server's 64 KiB
        String id = upload(whole);
        // 150 KiB in 64 KiB chunks is 64 + 64 + 22 KiB, so exactly three chunk calls, and the
        // stored file must equal the source byte for byte.
        assertEquals(3, chunks(id, "\\d+").size());
        assertArrayEquals(Files.readAllBytes(whole.toPath()), Files.readAllBytes(new File(FileApi.folder(), id).toPath()));

        // an earlier run announced the file and sent its first and last chunks
        File half = file("half.mp4", 140 * 1024);
        byte[] bytes = Files.readAllBytes(half.toPath());
        String md5 = MD5Util.getFileMD5String(half);
        String halfId = new JSONObject(call("POST", "/file/save?fileName=half.mp4&fileSize=" + bytes.length + "&md5=" + md5, null)).getString("fileId");
        // Chunk 0 is bytes 0 to 65535 and chunk 2 is the last 12 KiB, starting at 131072 (128
        // KiB), which leaves chunk 1 missing.
        call("POST", "/file/chunk/" + halfId + "/0", Arrays.copyOfRange(bytes, 0, 65536));
        call("POST", "/file/chunk/" + halfId + "/2", Arrays.copyOfRange(bytes, 131072, bytes.length));
        assertEquals(halfId, upload(half));
        assertEquals(Arrays.asList(33, 66), progress); // counted from the server's chunkNoList
        // Chunk 1, the gap, is sent exactly once, and chunk 0 is not sent again: its single call
        // is the one made directly above.
        assertEquals(1, chunks(halfId, "1").size());
        assertEquals(1, chunks(halfId, "0").size());
        assertArrayEquals(bytes, Files.readAllBytes(new File(FileApi.folder(), halfId).toPath()));

        // a file the server has whole is not sent again
        assertEquals(id, upload(whole));
        // Still three calls: the repeat upload of the whole file returned the same id without
        // sending any chunk.
        assertEquals(3, chunks(id, "\\d+").size());
    }

    @Test
    public void aChunkTheServerKeepsRefusingIsSentOnceMoreThenTheUploadFails() throws Exception {
        // the server holds the file as two chunks long, so it refuses the third
        File file = file("long.mp4", 150 * 1024);
        // The file is announced as 100 KiB, which fits in chunks 0 and 1 of 64 KiB, while the real
        // 150 KiB needs a chunk 2 as well.
        String id = new JSONObject(call("POST", "/file/save?fileName=long.mp4&fileSize=" + 100 * 1024 + "&md5=" + MD5Util.getFileMD5String(file), null)).getString("fileId");
        assertNull(upload(file));
        // Two calls for chunk 2: the refused attempt plus one resend, after which onFailure leaves
        // fileId null.
        assertEquals(2, chunks(id, "2").size());
    }
}
