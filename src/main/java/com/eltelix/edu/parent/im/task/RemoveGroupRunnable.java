/*
 * Deletes a contact group by its label name through the shared contacts manager. It then posts
 * GROUP_DELETE_SUCCESS or GROUP_DELETE_FAIL on the default EventBus, so a caller can run it off
 * the main thread and listen for the result.
 */
package com.eltelix.edu.parent.im.task;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RemoveGroupRunnable implements Runnable {
    private static final String TAG = RemoveGroupRunnable.class.getSimpleName();
    private String labelName;
    private List<MemberBean> memberBeans;

    public RemoveGroupRunnable(List<MemberBean> memberBeans, String labelName) {
        this.memberBeans = memberBeans;
        this.labelName = labelName;
    }

    @Override
    public void run() {
        // Only labelName reaches the manager. The boolean it returns picks which of the two
        // commands is posted, so subscribers get exactly one event per run.
        if (CzingContactsManager.getInstance().removeGroup(this.labelName)) {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_DELETE_SUCCESS);
        } else {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_DELETE_FAIL);

        }
    }

}
