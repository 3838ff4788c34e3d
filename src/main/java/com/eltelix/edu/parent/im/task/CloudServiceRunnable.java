package com.eltelix.edu.parent.im.task;

import android.app.Application;
import android.content.Context;

import com.eltelix.edu.parent.constants.ImCommonConstants;

import de.greenrobot.event.EventBus;

/**
 * Syncs the account's followings, followers, visitors and groups from the cloud services into the
 * database (RosterRunnable's cloud part), then posts CONTRACT_GET.
 */
public class CloudServiceRunnable implements Runnable {
    private Context context;
    private String account;

    public CloudServiceRunnable(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public void run() {
        new RosterRunnable((Application) context.getApplicationContext(), 0).cloudService(context, account);
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
    }
}
