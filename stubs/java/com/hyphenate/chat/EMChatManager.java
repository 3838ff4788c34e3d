// Stand-in for the Hyphenate chat SDK's EMChatManager (served SDK needs its native library and cloud):
// conversations kept in memory, per logged-in user; text messages go to the other account over the
// client's XMPP connection (EMClient), and those that arrive join the sender's conversation.
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.EMMessageListener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, Map<String, EMConversation>> byUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    private synchronized Map<String, EMConversation> conversations() {
        String user = String.valueOf(EMClient.getInstance().getCurrentUser());
        Map<String, EMConversation> map = byUser.get(user);
        if (map == null) {
            map = new Hashtable<>();
            byUser.put(user, map);
        }
        return map;
    }

    /** A sent message goes into its conversation (created as its chat type if new) and to the other account or group. */
    public void sendMessage(EMMessage message) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        getConversation(message.getTo(), group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat, true).appendMessage(message);
        Message stanza = new Message(EMClient.getInstance().jid(message.getTo()),
                group ? Message.Type.groupchat : Message.Type.chat);
        stanza.setBody(((EMTextMessageBody) message.getBody()).getMessage());
        try {
            EMClient.getInstance().send(stanza);
        } catch (SmackException.NotConnectedException e) {
            Log.w("EMChatManager", "not sent: " + e);  // not logged in
        }
    }

    /** A text from another account: kept as received in the sender's conversation, and told to the listeners. */
    void receive(String from, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, from);
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setFrom(from);
        getConversation(from, EMConversation.EMConversationType.Chat, true).appendMessage(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** They are kept in memory, so there is nothing to read in. */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations();
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations().get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations().put(id, conversation);
        }
        return conversation;
    }
}
