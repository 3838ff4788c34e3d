// Stand-in for the Hyphenate chat SDK's EMMessage (served SDK needs its native library and cloud).
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    private final String text;
    private final String to;
    private Direct direct = Direct.SEND;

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

    public String getTo() {
        return to;
    }

    public Direct direct() {
        return direct;
    }

    public void setAttribute(String key, String value) {
    }

    public void setUnread(boolean unread) {
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }
}
