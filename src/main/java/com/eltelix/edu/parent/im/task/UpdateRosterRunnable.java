/*
 * Applies one roster change for a single contact, chosen by the operate code given at
 * construction: add (0 or 3), remove (-1), rename (1) or move to another group (2); any other code
 * does nothing. Each branch first calls the shared contacts manager with the contact's account
 * plus @ and the XMPP domain. Only when that call returns true does it copy the change into the
 * local friends table, and for remove and rename into the recent table too. The add branch then
 * posts a friends-refresh command on the EventBus, while the others hand a 0 or -1 result to
 * sendAddFriendResultBroadcast.
 */
package com.eltelix.edu.parent.im.task;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;

import de.greenrobot.event.EventBus;

public class UpdateRosterRunnable implements Runnable {
    String TAG = UpdateRosterRunnable.class.getSimpleName();
    private Context mContext;
    private MemberBean bean;
    private int operate;
    private String oldTroopName;
    private EventBus eventBus;

    /**
     * The old group name is read only by the group-move branch; the new group comes from the
     * bean's troop name. The default EventBus instance is captured once here.
     */
    public UpdateRosterRunnable(Context context, MemberBean mBean,
                                String mOldTroopName, int mOperate) {
        mContext = context;
        bean = mBean;
        operate = mOperate;
        oldTroopName = mOldTroopName;
        eventBus = EventBus.getDefault();
    }

    private void sendAddFriendResultBroadcast(int result, String account, String nickName, int operate) {
    }


    @Override
    public void run() {
        try {
            Log.v(TAG, "operate:" + operate);
            String account = bean.getAccount();
            String nickName = bean.getuName();
            // Codes 0 and 3 take the same path. The current user's display name is passed as
            // myNick alongside the friend's nickname. It is read from the user bean held by the
            // application object, so the context's application must be an EleduApplication.
            if (operate == 0 || operate == 3) {//同意加为好友
                UserBean userBean = ((EleduApplication) mContext
                        .getApplicationContext()).getUserBean();
                String myNick = userBean.getUserName();
                boolean isSuccess = CzingContactsManager.getInstance().addUser(new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString(), nickName, myNick);
                Log.v(TAG, "addMemberByRoleType friendaccount:" + account + ",nickName:" + nickName + ",myNick:" + myNick);
                if (isSuccess) {
                    // The row is inserted only when no member with this full JID (account plus
                    // @<XMPP_DOMAIN>) exists, so repeating an add does not duplicate it.
                    MemberBean memberBean = CzingDBDAO.queryMemberById(new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString());
                    if (memberBean == null) {
                        ContentValues contentValues = new ContentValues();
                        // The group column gets the four-character text null, not an SQL NULL, so
                        // the new row holds that text as its group.
                        String groupString = "null";
                        contentValues
                                .put(DataBaseHelper.friendsCloums.account, new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString());
                        contentValues.put(DataBaseHelper.friendsCloums.nickName,
                                nickName);
                        contentValues.put(DataBaseHelper.friendsCloums.troopName, groupString);
                        // A null avatar is replaced by the default avatar URL before the row is
                        // written.
                        if (bean.getAvatar() != null) {
                            contentValues.put(DataBaseHelper.friendsCloums.image, bean.getAvatar());
                        } else {
                            contentValues.put(DataBaseHelper.friendsCloums.image, EduURLConstant.DEFAULT_AVATAR_URL);
                        }
                        // ftype is stored as the text 1 for every row added by this branch.
                        contentValues.put(DataBaseHelper.friendsCloums.ftype, "1");
                        CzingDBDAO.insert("friends", contentValues);
                    }
                    // The refresh command is posted after any successful server add, whether or
                    // not a new row was inserted; a failed add posts nothing.
                    eventBus.post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
                }


            } else if (operate == -1) {
                Log.v(TAG, "delete friendaccount,nickName:" + account
                        + "," + nickName);
                int result;
                boolean isSuccess = CzingContactsManager.getInstance().removeUser(new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString());

                if (isSuccess) {
                    result = 0;
                    // Both deletes use the same full JID argument: friends rows match on account
                    // and recent rows on fromId, so the friend's recent-conversation entries are
                    // removed too. Local rows are left untouched when the server removal fails.
                    String friWhereClause = DataBaseHelper.friendsCloums.account + "=?";
                    String[] whereArgs = new String[]{
                            new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString()};
                    CzingDBDAO.delete("friends", friWhereClause,
                            whereArgs);
                    String recWhereClause = DataBaseHelper.recentCloums.fromId + "=?";
                    CzingDBDAO.delete("recent", recWhereClause,
                            whereArgs);
                } else {
                    result = -1;
                }
                // The call receives the raw account without the domain suffix, plus the 0 or -1
                // result and the operate code.
                sendAddFriendResultBroadcast(result, account, nickName, operate);
            } else if (operate == 1) {
                // On success the new nickname is written into friends.nickName and into
                // recent.name for rows whose fromId is the full JID, keeping both tables in step
                // with the server.
                int result;
                boolean isSuccess = CzingContactsManager.getInstance()
                        .changeNick(new StringBuilder().append(account)
                                .append("@").append(EduURLConstant.XMPP_DOMAIN).toString(), nickName);
                if (isSuccess) {
                    result = 0;
                    ContentValues values = new ContentValues();
                    values.put(DataBaseHelper.friendsCloums.nickName, nickName);
                    String whereClause = DataBaseHelper.friendsCloums.account + "=?";
                    String[] whereArgs = new String[]{
                            new StringBuilder().append(account)
                                    .append("@").append(EduURLConstant.XMPP_DOMAIN).toString()};
                    CzingDBDAO.update("friends", values, whereClause,
                            whereArgs);
                    ContentValues rvalues = new ContentValues();
                    rvalues.put(DataBaseHelper.recentCloums.name, nickName);
                    String rwhereClause = DataBaseHelper.recentCloums.fromId + "=?";
                    CzingDBDAO.update("recent", rvalues,
                            rwhereClause, whereArgs);
                } else {
                    result = -1;
                }
                sendAddFriendResultBroadcast(result, account, nickName, operate);
            } else if (operate == 2) {
                int result;
                // Like the other branches, this one passes the account with the
                // @<XMPP_DOMAIN> suffix, both to the server call and as the where argument.
                boolean isSuccess = CzingContactsManager.getInstance()
                        .changeUserGroup(new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString(), oldTroopName,
                                bean.getTroopName(), false);
                Log.v(TAG, "friendTroopnameUpdate:" + isSuccess);
                // On success only the friends table changes here: its troop name column gets the
                // bean's new troop name, and recent rows are not touched.
                if (isSuccess) {
                    result = 0;
                    ContentValues values = new ContentValues();
                    values.put(DataBaseHelper.friendsCloums.troopName, bean.getTroopName());
                    String whereClause = DataBaseHelper.friendsCloums.account + "=?";
                    String[] whereArgs = new String[]{
                            new StringBuilder().append(account).append("@").append(EduURLConstant.XMPP_DOMAIN).toString()};
                    CzingDBDAO.update("friends", values, whereClause,
                            whereArgs);
                } else {
                    result = -1;
                }
                sendAddFriendResultBroadcast(result, account, nickName, operate);
            }
        } catch (Exception e) {
        }
    }
}
