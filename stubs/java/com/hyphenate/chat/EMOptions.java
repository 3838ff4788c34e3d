// Stand-in for the Hyphenate chat SDK's EMOptions (served SDK needs its native library and cloud).
package com.hyphenate.chat;

public class EMOptions {

    public void setAcceptInvitationAlways(boolean value) {
    }
}
