// Stand-in for MultiThreadDownload's DownloadConfiguration (not served): download folder and thread count.
package com.aspsine.multithreaddownload;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {

    File downloadDir;
    int maxThreadNum = 3;

    public DownloadConfiguration(Context context) {
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }
}
