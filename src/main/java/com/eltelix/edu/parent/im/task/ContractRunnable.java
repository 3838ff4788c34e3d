package com.eltelix.edu.parent.im.task;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Fills the caller's map with label -> friends of the given ftype from the database (members
 * without a label under "null"), then posts CONTRACT_UPDATE_UI.
 */
public class ContractRunnable implements Runnable {
    private Map<String, List<MemberBean>> contractMap;
    private int ftype;

    public ContractRunnable(Map<String, List<MemberBean>> contractMap, int ftype) {
        this.contractMap = contractMap;
        this.ftype = ftype;
    }

    @Override
    public void run() {
        Map<String, List<MemberBean>> friends = CzingDBDAO.queryfriends(String.valueOf(ftype));
        contractMap.clear();
        contractMap.putAll(friends);
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_UPDATE_UI);
    }
}
