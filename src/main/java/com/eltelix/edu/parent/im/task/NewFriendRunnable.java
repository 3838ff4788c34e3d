/*
 * Records a friend request and updates the "new friend" entry in the recent list. run looks up the
 * request by uid. If it is absent, run fetches the display name and avatar with two synchronous
 * HTTP calls and inserts a friendsRequest row; otherwise it only updates the stored type. When
 * isNewApply is set, run increments or creates the recent row with imageId -2 and posts
 * UPDATERECENTMESSAGE_RESULT. UPDATENEWFRIEND is posted on every run.
 */
package com.eltelix.edu.parent.im.task;

import android.content.ContentValues;
import android.util.Log;

import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.NewFriendBean;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

import org.jxmpp.util.XmppStringUtils;

public class NewFriendRunnable implements Runnable {

    private NewFriendBean newFriendBean;
    /**
     * When true, the new-friend entry's unread count is raised; when false, only the request row
     * changes.
     */
    private boolean isNewApply;

    public NewFriendRunnable(NewFriendBean newFriendBean, boolean isNewApply) {
        this.newFriendBean = newFriendBean;
        this.isNewApply = isNewApply;
    }

    @Override
    public void run() {
        NewFriendBean nb = CzingDBDAO.queryNewFriendById(newFriendBean.getUid());

        // Only unknown uids cost network calls. getData writes the nickname and avatar into
        // newFriendBean before the insert reads them; if it fails, the insert uses whatever the
        // bean already held.
        if (nb == null) {
            getData(EduURLConstant.PERSON_URL
                    + XmppStringUtils.parseLocalpart(newFriendBean.getUid()));
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataBaseHelper.friendsRequestCloums.uid,
                    newFriendBean.getUid());
            contentValues.put(DataBaseHelper.friendsRequestCloums.account,
                    XmppStringUtils.parseLocalpart(newFriendBean.getUid()));
            contentValues.put(DataBaseHelper.friendsRequestCloums.nickName,
                    newFriendBean.getNickName());
            contentValues.put(DataBaseHelper.friendsRequestCloums.image,
                    newFriendBean.getAvatar());
            contentValues.put(DataBaseHelper.friendsRequestCloums.type,
                    newFriendBean.getType());
            CzingDBDAO.insert("friendsRequest", contentValues);
        } else {
            ContentValues values = new ContentValues();
            values.put(DataBaseHelper.friendsRequestCloums.type,
                    newFriendBean.getType());
            // A known request keeps its stored nickname and avatar; only type is rewritten.
            CzingDBDAO.update("friendsRequest", values, "uid=?",
                    new String[] { newFriendBean.getUid() });
        }

        if (isNewApply) {
            // The new-friend entry is found by the fixed imageId -2 rather than by any sender
            // address.
            CzingMessageBean cmb = CzingDBDAO.queryRecentByImageId("-" + 2);
            if (cmb != null) {
                ContentValues values = new ContentValues();
                // countNum -1 marks the row as deleted from the list (as seeded): count from 0 again
                values.put(DataBaseHelper.recentCloums.countNum, Math.max(cmb
                        .getMessageNum(), 0) + 1);
                CzingDBDAO.update("recent", values, "imageId=?",
                        new String[] { "-" + 2 });
            } else {
                // No entry exists yet, so one is created with a count of 1 and no fromId.
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.name, "新朋友");
                values.put(DataBaseHelper.recentCloums.msgBody, "新朋友");
                values.put(DataBaseHelper.recentCloums.extType, "1");
                values.put(DataBaseHelper.recentCloums.imageId, -2);
                values.put(DataBaseHelper.recentCloums.msgType, "1");
                values.put(DataBaseHelper.recentCloums.countNum, "1");
                CzingDBDAO.insert("recent", values);
            }
            // Only a new application refreshes the recent list.
            EventBus.getDefault().post(
                    ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);

        }

        // Posted on every run, after the database writes, so the new-friend screen reloads either
        // way.
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENEWFRIEND);

    }

    /**
     * Blocks on future.get() until Volley delivers the response, so it should not run on the main
     * thread. It reads getUserByResult.DisplayName and the avatar into newFriendBean. An
     * interruption or a failed request is only printed.
     */
    private void getData(String url) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url, future, future);
        EduVolleyManager.getInstance().addToRequestQueue(request);



        try {
            String result = future.get();
            JsonParser jp = new JsonParser();
            JsonObject member = ((JsonObject) jp.parse(result))
                    .getAsJsonObject("getUserByResult");
            // getImage runs before the nickname is set, so a failed avatar request leaves the
            // nickname unset as well.
            String image = getImage();
            newFriendBean.setNickName(member.get("DisplayName").getAsString());
            newFriendBean.setAvatar(image);
            Log.d(MainActivity.class.getSimpleName(), result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the avatar address for the uid's local part at size=middle. A null response, or one
     * not starting with "http", becomes DEFAULT_AVATAR_URL.
     */
    private String getImage() throws ExecutionException, InterruptedException {
        String avatarString;
        StringBuilder avatarUrl = new StringBuilder();
        avatarUrl.append(EduURLConstant.AVATAR_IMG_URL)
                .append(XmppStringUtils.parseLocalpart(newFriendBean.getUid()))
                .append("&size=middle");
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(avatarUrl.toString(), future,
                future);
        EduVolleyManager.getInstance().addToRequestQueue(request);

        avatarString = future.get();
        if (avatarString != null) {
            if (avatarString.startsWith("http")) {
                Log.i("----avatar----", "" + avatarString);
            } else {
                avatarString = EduURLConstant.DEFAULT_AVATAR_URL;
            }
        } else {
            avatarString = EduURLConstant.DEFAULT_AVATAR_URL;
        }
        return avatarString;
    }

}
