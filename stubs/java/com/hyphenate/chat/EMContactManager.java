// Stand-in for the Hyphenate chat SDK's EMContactManager (served SDK needs its native library and
// cloud): friend requests go nowhere; nobody is blacklisted.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    public void addContact(String username, String reason) {
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
