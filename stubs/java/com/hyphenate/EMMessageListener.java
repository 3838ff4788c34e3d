// Stand-in for the Hyphenate chat SDK's EMMessageListener (served SDK needs its native library and cloud):
// told of the messages that arrive, on the client's thread.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);
}
