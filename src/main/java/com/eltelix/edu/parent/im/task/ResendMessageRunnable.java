/*
 * Resends every message that the local database lists as failed to send. If a message has an
 * attached file record, that record gets its sender fields copied from the message. Each message
 * is then readdressed to the current user and handed to the chat manager, one at a time, on the
 * calling thread.
 */
package com.eltelix.edu.parent.im.task;

import android.util.Log;

import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.manager.CzingChatManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;

import java.util.List;

public class ResendMessageRunnable implements Runnable {


    private String TAG = "ResendMessageRunnable";


    public ResendMessageRunnable() {
    }

    @Override
    public void run() {
        List<CzingMessageBean> czingMessageBeans = CzingDBDAO.queryHistoryMsgSendFail();
        Log.i(TAG, "" + czingMessageBeans.size());

        for (CzingMessageBean czingMessageBean : czingMessageBeans) {
            FileBean fileBean = czingMessageBean.getFileBean();
            int extType = czingMessageBean.getExtType();
            if (fileBean != null) {
                fileBean.setFromId(czingMessageBean.getFrom());
                fileBean.setFromNick(czingMessageBean.getFromNick());
                // For extension type 3 the file record is also reset to status 1 and progress 0
                // before resending; other types keep their stored file state.
                if(3 == extType){
                    fileBean.setFileStatus(1);
                    fileBean.setFileProgress(0);
                }
            }
            // The recipient is overwritten with the current user's account plus the @<XMPP_DOMAIN>
            // suffix, replacing whatever target was stored.
            czingMessageBean.setTo(EleduApplication.getInstance().getUserBean().getAccount()+"@"+com.eltelix.edu.parent.constants.EduURLConstant.XMPP_DOMAIN);
            // The recipient nickname comes from the current user bean, matching the readdressed
            // recipient, and the resource is set to a fixed label for every resent message.
            czingMessageBean.setToNick(EleduApplication.getInstance().getUserBean().getUserName());
            czingMessageBean.setResouce("我");
            CzingChatManager.getInstance().sendChatMessage(czingMessageBean);
        }

    }
}
