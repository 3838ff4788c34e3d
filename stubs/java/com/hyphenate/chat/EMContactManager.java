// Stand-in for the Hyphenate chat SDK's EMContactManager (served SDK needs its native library and
// cloud): friend requests recorded in memory; nobody is blacklisted.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    private final Map<String, String> requests = new LinkedHashMap<>();

    /** Records the request to username with its reason. */
    public synchronized void addContact(String username, String reason) {
        requests.put(username, reason);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
