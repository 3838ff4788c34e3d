// Stand-in for VolleyPlus's DownloadRequest (not served): streams the answer into a file, reports
// progress on the main looper, answers with the file's path.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadRequest extends Request<String> {

    private final String downloadPath;
    private final Response.Listener<String> listener;
    private Response.ProgressListener progressListener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.downloadPath = downloadPath;
        this.listener = listener;
    }

    public void setOnProgressListener(Response.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected String parseResponse(InputStream body, int length, String charset) throws Exception {
        File file = new File(downloadPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            long last = 0;
            for (int n; (n = body.read(buf)) != -1 && !isCanceled(); ) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (progressListener != null && (now - last >= 100 || done == length)) {
                    last = now;
                    final long d = done;
                    final Response.ProgressListener l = progressListener;
                    postToMain(() -> l.onProgress(d, length));
                }
            }
        } finally {
            out.close();
        }
        return downloadPath;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
