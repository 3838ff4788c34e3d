// Stand-in for okhttpserver's DownloadUIHandler (not served): brings listener calls to the main thread.
package com.lzy.okhttpserver.download;

import android.os.Handler;
import android.os.Looper;

public class DownloadUIHandler extends Handler {

    public DownloadUIHandler() {
        super(Looper.getMainLooper());
    }
}
