/*
 * Keeps service bag strings in the service_prefs store: one free bag under a fixed key, and
 * purchased bags under a prefix plus id. Listeners in a static list get onUpdate after each
 * purchased-bag write, but not after a free-bag write.
 */
package com.eltelix.edu.parent.common;

import com.eltelix.edu.parent.main.interfaces.OnServiceUpdateListener;
import com.eltelix.edu.parent.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ServicePrefs {
    private static final String SERVICE_PREFS_NAME = "service_prefs";
    private static final String SERVICE_FREE = "service_free_";
    /**
     * Joined with the id to form the key; for example, id 42 gives service_buy_42.
     */
    private static final String SERVICE_BUY = "service_buy_";

    /**
     * Static and shared app-wide; a listener stays registered until unRegister is called with the
     * same object.
     */
    private static List<OnServiceUpdateListener> listeners = new ArrayList<>();
    private static SharedPrefsHelper mUserPrefs;

    public static void register(OnServiceUpdateListener listener) {
        listeners.add(listener);
    }

    public static void unRegister(OnServiceUpdateListener listener) {
        listeners.remove(listener);
    }

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(SERVICE_PREFS_NAME);
        }
        return mUserPrefs;
    }

    public static String getServiceFreeBag() {
        return getInstance().getStringValue(SERVICE_FREE, "");
    }

    public static void setServiceFreeBag(String serviceFree) {
        getInstance().getEditor()
                .putString(SERVICE_FREE, serviceFree)
                .commit();
    }

    public static String getServiceBag(String id) {
        return getInstance().getStringValue(SERVICE_BUY + id, "");
    }

    public static void setServiceBag(String id, String serviceFree) {
        // Written with commit before the listeners run, so an onUpdate handler that reads
        // getServiceBag sees the new value.
        getInstance().getEditor()
                .putString(SERVICE_BUY + id, serviceFree)
                .commit();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUpdate();
        }
    }

}
