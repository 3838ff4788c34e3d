// Stand-in for the Hyphenate chat SDK's EMClient (served SDK needs its native library and cloud):
// a local client with no cloud; login records the user and succeeds.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** There is no cloud to connect to. */
    public void init(Context context, EMOptions options) {
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = username;
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
