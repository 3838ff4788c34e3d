// Stand-in for the Hyphenate chat SDK's EMMessage (served SDK needs its native library and cloud).
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    /** Only text messages are made here. */
    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final String text;
    private final String to;
    private String from = EMClient.getInstance().getCurrentUser();
    private Direct direct = Direct.SEND;
    private ChatType chatType = ChatType.Chat;

    private EMMessage(String text, String to) {
        this.text = text;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(content, username);
    }

    public EMMessageBody getBody() {
        return new EMTextMessageBody(text);
    }

    public Type getType() {
        return Type.TXT;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    /**
     * The attribute here and the unread flag below are dropped; the SDK keeps both on the message.
     */
    public void setAttribute(String key, String value) {
    }

    public void setUnread(boolean unread) {
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }
}
