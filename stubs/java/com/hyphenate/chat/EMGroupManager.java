// Stand-in for the Hyphenate chat SDK's EMGroupManager (served SDK needs its native library and cloud).
package com.hyphenate.chat;

public class EMGroupManager {

    /** No group is kept here, so there is nothing to read in. */
    public void loadAllGroups() {
    }
}
