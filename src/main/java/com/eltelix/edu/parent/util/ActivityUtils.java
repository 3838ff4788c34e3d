/*
 * One helper that adds a fragment to a container view and commits the transaction.
 */
package com.eltelix.edu.parent.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ActivityUtils {

    /**
     * 把 fragment 放进 containerId 所指的容器
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // commit schedules the add; it does not run immediately.
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
