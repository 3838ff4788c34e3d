/*
 * Turns connectivity broadcasts into onNetChange calls on every registered handler after storing
 * the new state in EleduApplication. Handlers add and remove themselves through the shared static
 * list.
 */
package com.eltelix.edu.parent.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eltelix.edu.parent.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播：更新 EleduApplication.mNetWorkState 并通知各监听者。
 * 由 MainActivity 注册（targetSdk 24 起清单里注册的收不到 CONNECTIVITY_ACTION）。
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared by all receivers; handlers must remove themselves or stay referenced.
     */
    public static List<netEventHandler> mListeners = new ArrayList<netEventHandler>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 注册时系统补发的粘性广播不算网络变化
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        // Stored before the handlers run, so they can read the new state.
        EleduApplication.mNetWorkState = NetUtil.getNetworkState(context);
        // Iterates a copy so a handler may add or remove itself inside onNetChange.
        for (netEventHandler handler : new ArrayList<netEventHandler>(mListeners)) {
            handler.onNetChange();
        }
    }

    public interface netEventHandler {
        void onNetChange();
    }
}
