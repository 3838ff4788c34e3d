/*
 * Declares one callback that receives an integer progress and its message bean.
 */
package com.eltelix.edu.parent.im.interfaces;

import com.eltelix.edu.parent.model.CzingMessageBean;

public interface OnProgressListener {
    void onUpdate(int progress,CzingMessageBean message);
}
