/*
 * Removes the given members from the group named by labelName through the shared contacts manager.
 * It then posts DELETE_USER_FROM_GROUP_SUCCESS or DELETE_USER_FROM_GROUP_FAIL on the default
 * EventBus, according to the boolean the manager returns.
 */
package com.eltelix.edu.parent.im.task;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RemoveUserFromGroupRunnable implements Runnable {
    private static final String TAG = RemoveUserFromGroupRunnable.class.getSimpleName();
    private String labelName;
    private List<MemberBean> memberBeans;

    public RemoveUserFromGroupRunnable(List<MemberBean> memberBeans, String labelName) {
        this.memberBeans = memberBeans;
        this.labelName = labelName;
    }

    @Override
    public void run() {
        // The whole list goes in one call, so the outcome is one success or failure covering all
        // members together; no result is reported per member.
        if (CzingContactsManager.getInstance().removeUserFromGroup(this.labelName, memberBeans)) {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.DELETE_USER_FROM_GROUP_SUCCESS);
        } else {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.DELETE_USER_FROM_GROUP_FAIL);

        }
    }

}
