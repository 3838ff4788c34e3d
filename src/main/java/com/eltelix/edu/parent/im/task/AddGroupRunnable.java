package com.eltelix.edu.parent.im.task;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Puts every given member into the group named labelName. The result is posted on the default
 * EventBus as GROUP_ADD_SUCCESS (all added) or GROUP_ADD_FAIL.
 */
public class AddGroupRunnable implements Runnable {
    private String labelName;
    private List<MemberBean> memberBeans;

    public AddGroupRunnable(List<MemberBean> memberBeans, String labelName) {
        this.memberBeans = memberBeans;
        this.labelName = labelName;
    }

    @Override
    public void run() {
        boolean isSuccess = true;
        for (MemberBean memberBean : memberBeans) {
            isSuccess &= CzingContactsManager.getInstance().addGroup(labelName, memberBean.getXid());
        }
        if (isSuccess) {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_ADD_SUCCESS);
        } else {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.GROUP_ADD_FAIL);
        }
    }

}
