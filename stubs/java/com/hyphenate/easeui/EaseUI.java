// Stand-in for EaseUI's EaseUI (not served; its chat SDK needs native library and cloud): sets up the client.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
    }
}
