// Stand-in for the Hyphenate chat SDK's EMContactManager (served SDK needs its native library and
// cloud): a friend request is a subscription request, with its reason, over the client's XMPP
// connection (EMClient); nothing blocks anyone there, so the blacklist is empty.
package com.hyphenate.chat;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    public void addContact(String username, String reason) throws SmackException.NotConnectedException {
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo(EMClient.getInstance().jid(username));
        request.setStatus(reason);
        EMClient.getInstance().send(request);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
