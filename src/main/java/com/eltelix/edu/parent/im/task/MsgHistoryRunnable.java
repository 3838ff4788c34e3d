/*
 * Stores one chat message and keeps the recent-conversation list in step with it. For one-to-one
 * chats, run first fills in sender details from the member table. If the sender is missing there,
 * it makes two synchronous HTTP requests that also add a friends row. It then inserts the message
 * into singleHistoryMsg or groupHistoryMsg, or updates the row when the message id is already
 * stored. Next it updates or inserts the sender's recent row, posts UPDATERECENTMESSAGE_RESULT
 * only for first-time writes, and queues a DownloadFileRunnable for received file messages.
 * progressMap is static and shared by every instance, so repeated runs for the same message id
 * throttle their progress writes against one another.
 */
package com.eltelix.edu.parent.im.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DBManager;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.GroupsBeanRowMapper;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

public class MsgHistoryRunnable implements Runnable {

    private Context context;
    private String TAG = "MsgHistoryRunnable";

    /**
     * The message being stored. run writes nickname, avatar and unread count back into this
     * object, so any caller holding it sees those changes.
     */
    private CzingMessageBean bean;

    // 消息来源 收：recv 发：send
    public static final int sendType = 0;
    public static final int recvType = 1;
    /**
     * Fixed at construction from isMySend; run only uses it to limit automatic downloads to
     * received messages.
     */
    private int type;
    private EventBus eventBus;
    /**
     * Keyed by message id; holds the last file progress written to the database, so that small
     * increments can be skipped.
     */
    public static Map<String, Integer> progressMap = new HashMap<String, Integer>();
    /**
     * Turned false in run when the message id is already stored; it controls both the unread
     * increment and the refresh event.
     */
    private boolean isFirst = true;// 是否是第一次放到数据库

    public MsgHistoryRunnable(CzingMessageBean paraMessageBean, Context context) {
        this.context = context;
        bean = paraMessageBean;
        type = bean.isMySend() ? sendType : recvType;
        eventBus = EventBus.getDefault();
    }

    /**
     * Blocks on future.get() until Volley delivers the response, so it should not run on the main
     * thread. It parses getUserByResult.DisplayName, caches the sender in friends with ftype "0",
     * and copies the nickname and avatar onto bean. An interrupted or failed request is only
     * printed, and bean is left unchanged.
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
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataBaseHelper.friendsCloums.account,
                    bean.getFrom());
            contentValues.put(DataBaseHelper.friendsCloums.nickName, member
                    .get("DisplayName").getAsString());
            // getImage's exceptions reach the catches below, so a failed avatar request skips the
            // friends insert and the bean updates.
            String image = getImage();
            contentValues.put(DataBaseHelper.friendsCloums.image, image);
            contentValues.put(DataBaseHelper.friendsCloums.ftype, "0");
            CzingDBDAO.insert("friends", contentValues);
            bean.setFromNick(member.get("DisplayName").getAsString());
            bean.setAvatar(image);
            Log.d(MainActivity.class.getSimpleName(), result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the avatar address for the sender's local part at size=middle. A null response, or
     * one that does not start with "http", falls back to DEFAULT_AVATAR_URL. For example, a plain
     * error text returns the default.
     */
    private String getImage() throws ExecutionException, InterruptedException {
        String avatarString;
        StringBuilder avatarUrl = new StringBuilder();
        avatarUrl.append(EduURLConstant.AVATAR_IMG_URL)
                .append(XmppStringUtils.parseLocalpart(bean.getFrom()))
                .append("&size=middle");
        Log.d(TAG, "--------------avatarUrl=" + avatarUrl.toString());
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(avatarUrl.toString(), future,
                future);
        EduVolleyManager.getInstance().addToRequestQueue(request);

        avatarString = future.get();
        Log.i(TAG, "--------------avatarString=" + avatarString);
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

    @Override
    public void run() {
        try {
            // 如果出现没有成员的情况，读取成员信息
            if (bean.getType() == Message.Type.chat) {
                MemberBean memberBean = CzingDBDAO.queryMemberById(bean
                        .getFrom());
                if (memberBean == null) {
                    getData(EduURLConstant.PERSON_URL
                            + XmppStringUtils.parseLocalpart(bean.getFrom()));
                } else {
                    bean.setFromNick(memberBean.getuName());
                }
            }
            Log.i(TAG, "MsgHistoryRunnable run bean:" + bean.toString());
            String table = "singleHistoryMsg";
            // A from address containing "conference" selects the group history table; every other
            // address goes to the single-chat table.
            if (bean.getFrom().contains("conference")) {
                table = "groupHistoryMsg";
            }
            // An existing row is updated rather than duplicated, and isFirst turns false, so this
            // run neither adds to the unread count nor posts the refresh.
            if (CzingDBDAO.isMessageExist(bean.getFrom(), bean.getMessageId())) {
                isFirst = false;
                // A nonzero extType is treated as carrying a FileBean, whose transfer columns are
                // refreshed here.
                if (bean.getExtType() != 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.msgType, bean
                                    .getType().name());
                    FileBean fileBean = bean.getFileBean();
                    Integer storedProgress = progressMap.get(bean.getMessageId());
                    // A message id with no stored progress counts as 0.
                    int oldProgerss = storedProgress != null ? storedProgress : 0;
                    int newProgress = fileBean.getFileProgress();
                    // Progress columns are written only when progress rose by more than 5 points
                    // since the last write, or has reached 100. For example, with 10 stored, a new
                    // value of 14 is skipped, while 16 is written and stored. Skipped runs still
                    // perform the update below with only msgType set.
                    if (newProgress - oldProgerss > 5 || newProgress >= 100) {
                        Log.v(TAG, "2 --MsgHistoryRunnable else 更新" + fileBean);
                        progressMap.put(bean.getMessageId(), newProgress);
                        String progress = String.valueOf(fileBean
                                .getFileProgress());
                        String fileStatus = String.valueOf(fileBean
                                .getFileStatus());
                        contentValues.put(
                                DataBaseHelper.historyMsgCloums.fileProgress,
                                progress);
                        contentValues.put(
                                DataBaseHelper.historyMsgCloums.fileStatus,
                                fileStatus);

                        contentValues.put(
                                DataBaseHelper.historyMsgCloums.isSuccess, bean
                                        .isSuccess() ? 1 : 0);
                        contentValues.put(
                                DataBaseHelper.historyMsgCloums.extType,
                                bean.getExtType());
                        // 如果FileId不为空，则更新
                        if (fileBean.getFileId() != null) {
                            contentValues.put(
                                    DataBaseHelper.historyMsgCloums.fileId,
                                    fileBean.getFileId());
                        }
                        contentValues.put(
                                DataBaseHelper.historyMsgCloums.seconds,
                                fileBean.getSeconds());
                        // Checksum and server path are written only once the transfer reports
                        // completion.
                        if (newProgress >= 100) {
                            contentValues.put(
                                    DataBaseHelper.historyMsgCloums.fileMD5,
                                    fileBean.getFileMD5());
                            contentValues.put(
                                    DataBaseHelper.historyMsgCloums.severPath,
                                    fileBean.getServerPath());
                        }

                        Log.i(TAG,
                                "MsgHistoryRunnable run fileBean,Progress:"
                                        + fileBean.getFileProgress()
                                        + "Status:"
                                        + fileBean.getFileStatus()
                                        + "fileId:"
                                        + fileBean.getFileId());
                    }

                    // Runs whether or not the throttle passed, so msgType is refreshed every time.
                    CzingDBDAO.update(table, contentValues,
                            DataBaseHelper.historyMsgCloums.msgId + "=?",
                            new String[] { bean.getMessageId() });
                } else {

                    ContentValues contentValues = new ContentValues();
                    contentValues
                            .put(DataBaseHelper.recentCloums.msgType, bean
                                    .getType().name());
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.isSuccess, bean
                                    .isSuccess() ? 1 : 0);
                    CzingDBDAO.update(table, contentValues,
                            DataBaseHelper.historyMsgCloums.msgId + "=?",
                            new String[] { bean.getMessageId() });

                }

            } else {
                Log.v(TAG, "MsgHistoryRunnable else 写入" + bean.getMessageId());
                ContentValues contentValues = new ContentValues();
                // For file messages the file columns are added first. progressMap is not set here,
                // so the first later update compares against 0.
                if (bean.getExtType() != 0) {

                    FileBean fileBean = bean.getFileBean();
                    Log.v(TAG, "1 --MsgHistoryRunnable else 写入getExtType" + fileBean);

                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.fileName,
                            fileBean.getFileName());
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.fileSize,
                            fileBean.getFileSize());
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.fileProgress,
                            fileBean.getFileProgress());
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.fileStatus,
                            String.valueOf(fileBean.getFileStatus()));
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.localPath,
                            fileBean.getLocalPath());
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.severPath,
                            fileBean.getServerPath());
                    contentValues.put(
                            DataBaseHelper.historyMsgCloums.fileType,
                            fileBean.getFileType());
                    contentValues.put(DataBaseHelper.historyMsgCloums.seconds,
                            fileBean.getSeconds());
                }
                contentValues.put(DataBaseHelper.historyMsgCloums.msgId,
                        bean.getMessageId());
                contentValues.put(DataBaseHelper.historyMsgCloums.fromId,
                        bean.getFrom());
                contentValues.put(DataBaseHelper.historyMsgCloums.fromNick,
                        bean.getFromNick());
                // "0" marks a sent message and "1" a received one, matching sendType and recvType.
                contentValues.put(DataBaseHelper.historyMsgCloums.type,
                        bean.isMySend() ? "0" : "1");
                contentValues.put(DataBaseHelper.historyMsgCloums.msgOwner,
                        bean.getResouce());
                contentValues.put(DataBaseHelper.historyMsgCloums.msgBody,
                        bean.getMessage());
                contentValues.put(DataBaseHelper.historyMsgCloums.msgType,
                        bean.getType().name());
                contentValues.put(DataBaseHelper.historyMsgCloums.extType,
                        bean.getExtType());
                contentValues.put(DataBaseHelper.historyMsgCloums.cdate,
                        bean.getReceiveTime());

                // Left out when null, so the column keeps its default.
                if (bean.getExtension() != null) {
                    contentValues.put(DataBaseHelper.historyMsgCloums.extension,
                            bean.getExtension());
                }
                contentValues.put(DataBaseHelper.historyMsgCloums.isSuccess,
                        bean.isSuccess() ? 1 : 0);
                Log.i("--------contentValues", contentValues.toString());
                CzingDBDAO.insert(table, contentValues);
            }

            // 查找最近表里的信息
            CzingMessageBean cmb = CzingDBDAO
                    .queryRecentById(bean.getFrom());
            Log.v(TAG, "recent cursor.getCount()： " + cmb);
            // A recent row already exists for this sender, so its summary is refreshed in place.
            if (cmb != null) {
                if (!bean.isMySend()) {
                    // While this conversation is open, the unread count resets to 0.
                    if (MainActivity.currentChatJID != null
                            && bean.getFrom().equals(
                                    MainActivity.currentChatJID)) {
                        bean.setMessageNum(0);
                    } else {
                        // 如果是第一次放到数据库
                        if (isFirst) {
                            bean.setMessageNum(cmb.getMessageNum() + 1);
                        }
                    }
                }
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.msgOwner,
                        bean.getResouce());
                values.put(DataBaseHelper.recentCloums.msgBody,
                        bean.getMessage());
                values.put(DataBaseHelper.recentCloums.msgType, bean.getType()
                        .name());
                values.put(DataBaseHelper.recentCloums.extType,
                        bean.getExtType());
                values.put(DataBaseHelper.recentCloums.lastMsgTime,
                        bean.getReceiveTime());
                // For sent messages this is whatever messageNum the bean carried.
                values.put(DataBaseHelper.recentCloums.countNum,
                        bean.getMessageNum());
                // The name is kept when there is no nickname, or when the lookup still returns a
                // room address. This way a resolved name is not overwritten by a raw address.
                if (bean.getFromNick() == null
                        || getRecentMsgName(bean.getFromNick()).contains("conference")) {

                } else {
                    values.put(DataBaseHelper.recentCloums.name,
                            getRecentMsgName(bean.getFromNick()));
                }
                CzingDBDAO.update("recent", values, "fromId=?",
                        new String[] { bean.getFrom() });

            } else {

                // First message from this sender. Only this insert stores the avatar; the update
                // branch never changes it.
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.fromId, bean.getFrom());
                values.put(DataBaseHelper.recentCloums.name,
                        getRecentMsgName(bean.getFromNick()));
                values.put(DataBaseHelper.recentCloums.msgOwner,
                        bean.getResouce());
                values.put(DataBaseHelper.recentCloums.msgBody,
                        bean.getMessage());
                values.put(DataBaseHelper.recentCloums.msgType, bean.getType()
                        .name());
                values.put(DataBaseHelper.recentCloums.extType,
                        bean.getExtType());
                values.put(DataBaseHelper.recentCloums.lastMsgTime,
                        bean.getReceiveTime());
                values.put(DataBaseHelper.recentCloums.image, bean.getAvatar());
                values.put(DataBaseHelper.recentCloums.countNum,
                        bean.getMessageNum());
                CzingDBDAO.insert("recent", values);

                Log.i("--------bean", "" + bean.getAvatar());
            }

            // 更新数据
            if (isFirst) {
                eventBus.post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
            }

            // Only received file messages are considered for download; the user's own files are
            // skipped.
            if ((type == recvType)
                    && bean.getExtType() != 0) {

                FileBean fileBean = bean.getFileBean();
                if (fileBean == null) {
                    return;

                }
                // A file already at 100 percent is not downloaded again.
                if (fileBean.getFileProgress() == 100) {// 已经下载完成的不在下载

                } else {
                    if (fileBean.getIsAuto() == 1) {// 0：手动、1：自动
                        ThreadPoolManager.getInstance().addAsyncTask(
                                new DownloadFileRunnable(bean, context));
                    } else {
                        // Manual-mode files are still fetched for one-to-one chats when on Wi-Fi;
                        // in group chats they wait for the user.
                        if (fileBean.getIsAuto() == 0
                                && table == "singleHistoryMsg"
                                && NetUtil.getNetworkState(context) == NetUtil.NETWORK_WIFI) {

                            ThreadPoolManager.getInstance().addAsyncTask(
                                    new DownloadFileRunnable(bean, context));

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a nickname containing "conference", takes the substring from the first "_" up to the
     * first "@" as a group id and returns that group's stored name. Otherwise, or when no name is
     * found, it returns the input unchanged. substring throws if either character is missing or
     * "@" comes first.
     */
    String getRecentMsgName(String fromNick) {
        if (fromNick != null && fromNick.contains("conference")) {
            int start = fromNick.indexOf("_");
            int end = fromNick.indexOf("@");
            String groupId = fromNick.substring(start, end);
            Log.i(TAG, "getRecentMsgName: " + groupId);
            String sql = "select "
                    + DataBaseHelper.groupsCloums.name
                    + " from groups where "
                    + DataBaseHelper.groupsCloums.id + " = ?";
            SQLiteTemplate template = SQLiteTemplate.getInstance(DBManager.getInstance(),false);
            GroupsBean groupsBean = template.queryForObject(
                    new GroupsBeanRowMapper(), sql, new String[] { groupId });
            if (groupsBean != null && !TextUtils.isEmpty(groupsBean.getName())) {
                fromNick = groupsBean.getName();
            }
        }
        return fromNick;
    }
}
