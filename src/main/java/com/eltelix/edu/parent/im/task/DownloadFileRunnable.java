package com.eltelix.edu.parent.im.task;

import android.content.Context;

import com.eltelix.edu.parent.main.util.RestWebserviceUtil;
import com.eltelix.edu.parent.model.CzingMessageBean;

/**
 * Downloads the message's file to its fileBean.localPath; progress and the result go out as
 * RestWebserviceUtil.downloadFile reports them.
 */
public class DownloadFileRunnable implements Runnable {
    private CzingMessageBean message;
    private Context context;

    public DownloadFileRunnable(CzingMessageBean message, Context context) {
        this.message = message;
        this.context = context;
    }

    @Override
    public void run() {
        RestWebserviceUtil.downloadFile(context, message);
    }
}
