/*
 * Declares one no-argument callback, onMsgClear, for implementers to handle.
 */
package com.eltelix.edu.parent.im.interfaces;

public interface OnMessageClearClickListener {
    void onMsgClear();
}
