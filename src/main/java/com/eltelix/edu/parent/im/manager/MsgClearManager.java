/*
 * Holds one static message-clear click listener; setListener replaces it, and other code reads the
 * public field directly.
 */
package com.eltelix.edu.parent.im.manager;

import com.eltelix.edu.parent.im.interfaces.OnMessageClearClickListener;

public class MsgClearManager {

    public static OnMessageClearClickListener listener ;

    public static void setListener(OnMessageClearClickListener listener){
        MsgClearManager.listener = listener;
    }
}
