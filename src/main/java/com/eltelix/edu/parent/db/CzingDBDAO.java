/*
 * Static helpers that read and write a local SQLite database covering friend troops, one-to-one
 * and group chat history, recent conversations, notifications, download records, group members,
 * followings, friend requests and textbook tables. Every method fetches the shared SQLiteTemplate
 * through SQLiteTemplate.getInstance(DBManager.getInstance(), false) on each call, builds a SQL
 * string or a selection clause, and turns the rows into beans with a row mapper. The class keeps
 * no state of its own apart from a log tag. Chat-history methods choose singleHistoryMsg or
 * groupHistoryMsg by whether the conversation id contains "@conference.". Some reads also write:
 * queryfriends deletes troopInfo rows that no friend row references.
 */
package com.eltelix.edu.parent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.eltelix.edu.parent.download.DownloadBean;
import com.eltelix.edu.parent.download.DownloadRowMapper;
import com.eltelix.edu.parent.model.BookVersionBean;
import com.eltelix.edu.parent.model.BookVersionMapper;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.CzingMessageBeanRowMapper;
import com.eltelix.edu.parent.model.GroupMemberBean;
import com.eltelix.edu.parent.model.GroupMemberBeanRowMapper;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.GroupsBeanRowMapper;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.MemberBeanRowMapper;
import com.eltelix.edu.parent.model.NewFriendBean;
import com.eltelix.edu.parent.model.NewFriendBeanRowMapper;
import com.eltelix.edu.parent.model.NotificationBean;
import com.eltelix.edu.parent.model.NotificationBeanRowMapper;
import com.eltelix.edu.parent.model.RecentRowMapper;
import com.eltelix.edu.parent.model.SyncBookBean;
import com.eltelix.edu.parent.model.SyncBookMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CzingDBDAO {
    private static final String TAG = CzingDBDAO.class.getSimpleName();

    // 通用插入方法
    public static long insert(String table, ContentValues values) {
        // Returns whatever the template's insert returns; the target table and all column values
        // come from the caller, and nothing is validated here.
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).insert(table, values);
    }

    // 插入方法
    public static long insertNotification(String table, ContentValues values) {
        // Makes the same template call as insert, so notifications get no special handling; the
        // caller still names the table.
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).insert(table, values);
    }

    // 插入数据
    public static long saveOrUpdate(String table, ContentValues values) {
        // Performs a plain insert through the template; no existing row is looked up or updated in
        // this method.
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).insert(table, values);
    }

    // 查询所有组织
    public static List<GroupsBean> queryGroups() {
        List<GroupsBean> result = new ArrayList<GroupsBean>();
        String sql = "select * from groups";
        // The empty list created above is discarded; the caller gets exactly the list queryForList
        // returns.
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForList(new GroupsBeanRowMapper(), sql, null);
        return result;
    }

    // 查询所有组织名
    public static List<String> queryTroop() {
        List<String> result = new ArrayList<String>();
        String sql = "select * from troopInfo";
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForList(new SQLiteTemplate.RowMapper<String>() {
                    @Override
                    public String mapRow(Cursor cursor, int index) {
                        int nameindex = cursor.getColumnIndex(DataBaseHelper.troopInfoCloums.name);
                        String name = cursor.getString(nameindex);
                        return name;
                    }
                }, sql, null);
        // The literal string "null" is the bucket for friends in no troop, so it is added at index
        // 0 when no stored troop has that name. Example: rows Family, Work give null, Family,
        // Work; rows Work, null are returned unchanged, with "null" kept in its stored position.
        boolean missingNullGroup=true;
        for(String name:result){
            if("null".equals(name)){
                missingNullGroup=false;
                break;
            }
        }
        
        if(missingNullGroup){
            result.add(0,"null");
        }
        return result;
    }

    // operate:0-插入，1-更新，-1-删除
    public static void operateTroop(String oldName, String newName, int operate) {
        ContentValues values = new ContentValues();
        // Insert path: the name is written only when the lookup counts fewer than one row already
        // named newName, which keeps troop names unique. oldName is not used on this path.
        if (operate == 0) {
            String sql = "select " + DataBaseHelper.troopInfoCloums.name + " from troopInfo where "
                    + DataBaseHelper.troopInfoCloums.name + "=?";
            String[] selectionArgs = { newName };
            int count = SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(sql, selectionArgs);
            if (count < 1) {
                values.put(DataBaseHelper.troopInfoCloums.name, newName);
                SQLiteTemplate.getInstance(DBManager.getInstance(), false).insert("troopInfo", values);
            }
        } else if (operate == 1) {
            values.put(DataBaseHelper.troopInfoCloums.name, newName);
            String whereClause = DataBaseHelper.troopInfoCloums.name + "=?";
            String[] whereArgs = { oldName };
            SQLiteTemplate.getInstance(DBManager.getInstance(), false).update("troopInfo", values, whereClause,
                    whereArgs);

            // 修改联系人表数据
            values = new ContentValues();
            values.put(DataBaseHelper.friendsCloums.troopName, newName);
            whereClause = DataBaseHelper.friendsCloums.troopName + "=?";
            whereArgs = new String[] { oldName };
            SQLiteTemplate.getInstance(DBManager.getInstance(), false).update("friends", values, whereClause,
                    whereArgs);

        } else if (operate == -1) {
            String whereClause = DataBaseHelper.troopInfoCloums.name + "=?";
            String[] whereArgs = { oldName };
            SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition("troopInfo", whereClause,
                    whereArgs);

            values = new ContentValues();
            values.put(DataBaseHelper.friendsCloums.troopName, "null");
            whereClause = DataBaseHelper.friendsCloums.troopName + "=?";
            whereArgs = new String[] { oldName };
            SQLiteTemplate.getInstance(DBManager.getInstance(), false).update("friends", values, whereClause,
                    whereArgs);

        }
    }

    // 查询朋友信息
    public static Map<String, List<MemberBean>> queryfriends(String ftype) {

        // The TreeMap orders troop names by natural String order, so callers iterate groups
        // alphabetically, with "null" placed among them by that order.
        Map<String, List<MemberBean>> map = new TreeMap<String, List<MemberBean>>();

        List<MemberBean> list = new ArrayList<MemberBean>();
        // The "null" bucket is created before the troops so ungrouped friends always have a list;
        // a stored troop named "null" simply replaces it with another empty list.
        map.put("null", list);
        // 1、查询分组
        String sql = "select * from troopInfo";
        List<String> listGroups = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForList(new SQLiteTemplate.RowMapper<String>() {
                    @Override
                    public String mapRow(Cursor cursor, int index) {
                        int col = cursor.getColumnIndex(DataBaseHelper.troopInfoCloums.name);
                        String nameString = cursor.getString(col);
                        return nameString;
                    }
                }, sql, null);
        // Every stored troop starts with an empty list, so step 3 can detect troops that received
        // no member.
        for (String groupName : listGroups) {
            List<MemberBean> groupList = new ArrayList<MemberBean>();
            map.put(groupName, groupList);
        }
        // 2、查询联系人
        String memberSql ="select * from friends where " + DataBaseHelper.friendsCloums.ftype + "=?";
        String[] whereArguments =new String[1];
        whereArguments[0]=ftype;
        // Only friends whose ftype matches the argument are placed into groups; the troops
        // themselves are not filtered by ftype.
        List<MemberBean> memberList = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new MemberBeanRowMapper(),memberSql, whereArguments);
        for (MemberBean memberBean : memberList) {
            String groupName = memberBean.getTroopName();
            Log.d(TAG, "------------------------groupName="+groupName);
            if(!"null".equals(groupName)){ // 属于一个或多个分组
                // A troopName may list several troops separated by commas, and the member is added
                // to each listed troop that exists in troopInfo. Example: "A,B" with only A stored
                // puts the member in A alone; names with no troopInfo row are silently skipped.
                String[] groupNames = groupName.split(",");
                for (int i = 0; i < groupNames.length; i++) {
                    if(map.containsKey(groupNames[i])){
                        map.get(groupNames[i]).add(memberBean);
                    }
                }
            }else{ // 放入未分组成员
                map.get("null").add(memberBean);
            }    
            Log.v("queryfriendsmemberBean:", memberBean.getAccount());
        }
        // 3、删除无联系人的组
        for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            Log.v("queryfriends, key:", key);
            // Any group left empty is removed from the returned map, including the "null" bucket
            // when every friend belongs to a troop.
            if (map.get(key).size() == 0) {
                iterator.remove();
                String whereClause = DataBaseHelper.troopInfoCloums.name + "=?";
                String[] whereArgs = new String[1];
                whereArgs[0] = key;
                String troopCol = DataBaseHelper.friendsCloums.troopName;
                // The four patterns cover the name as the whole value, at the start, at the end,
                // or in the middle of a comma list. For key A they are A, "A,%", "%,A" and
                // "%,A,%". This count has no ftype filter, so a troop used only by friends of
                // another ftype is dropped from the map but kept in troopInfo.
                String countSql = "select * from friends where " + troopCol + "=? or " + troopCol + " like ? or "
                        + troopCol + " like ? or " + troopCol + " like ?";
                String[] countArgs = { key, key + ",%", "%," + key, "%," + key + ",%" };
                if (SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(countSql, countArgs) < 1) {
                    SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition("troopInfo", whereClause,
                            whereArgs);
                    Log.v("queryfriends, key:", key + "----delete----");
                }
            }
        }
        return map;
    }

    public static MemberBean queryMemberById(String xid) {
        // Matches on the account column of the friends table, so the xid argument is compared with
        // account values.
        String selection = "select * from friends where " + DataBaseHelper.friendsCloums.account + "=?";
        String[] selectionArgs = { xid };
        MemberBean mb = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new MemberBeanRowMapper(), selection, selectionArgs);
        return mb;
    }

    public static GroupsBean queryGroupBeanById(String gid) {
        String selection = "select * from groups where " + DataBaseHelper.groupsCloums.id + "=?";
        String[] selectionArgs = { gid };
        GroupsBean gb = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new GroupsBeanRowMapper(), selection, selectionArgs);
        return gb;
    }

    // 用于检测聊天历史消息的数量
    public static int queryHistoryMsgCount(String fromId, String date) {
        // Conversation ids containing "@conference." are read from groupHistoryMsg; every other id
        // uses singleHistoryMsg. The same choice is repeated in each history method below.
        String table = "singleHistoryMsg";
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        // Counts only messages strictly older than the given date, bound as a string parameter, so
        // a message stamped exactly at date is not counted.
        String sql = "SELECT * FROM " + table + " WHERE " + DataBaseHelper.historyMsgCloums.fromId + " = ? AND "
                + DataBaseHelper.historyMsgCloums.cdate + " < ?";
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(sql,
                new String[] { fromId, date });
    }

    // 查找聊天记录
    public static List<CzingMessageBean> queryHistoryMsg(String fromId, final String limit) {
        List<CzingMessageBean> list = new ArrayList<CzingMessageBean>();
        String table = "singleHistoryMsg";
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        String selection = DataBaseHelper.historyMsgCloums.fromId + "=?";
        String[] selectionArgs = { fromId };
        // Newest messages come first because of cdate desc; limit is passed through as the raw
        // limit string, so "20" returns the 20 newest and "20,20" skips 20 and returns the next
        // 20.
        list =SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(new CzingMessageBeanRowMapper(), 
              table, null, 
              selection, selectionArgs, null, null, 
              DataBaseHelper.historyMsgCloums.cdate + " desc ", limit);
        return list;
    }

    // 查找聊天记录
    public static List<CzingMessageBean> queryHistoryMsgByFromId(String fromId) {
        List<CzingMessageBean> list = new ArrayList<CzingMessageBean>();
        String table = "singleHistoryMsg";
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        String selection = DataBaseHelper.historyMsgCloums.fromId + "=?";
        String[] selectionArgs = { fromId };
        // No order and no limit are given, so every message of the conversation is returned in
        // whatever order SQLite produces.
        list = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new CzingMessageBeanRowMapper(), table, null, selection, selectionArgs, null, null, null, null);
        return list;
    }

    // 查找聊天发送失败的记录
    public static List<CzingMessageBean> queryHistoryMsgSendFail() {
        List<CzingMessageBean> list = new ArrayList<CzingMessageBean>();
        String table = "singleHistoryMsg";
        // Reads singleHistoryMsg only, never the group table, and requires both type and isSuccess
        // to equal the string "0".
        String selection = DataBaseHelper.historyMsgCloums.type + "=? and "
                + DataBaseHelper.historyMsgCloums.isSuccess + "=?";
        String[] selectionArgs = { "0", "0" };
        list = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new CzingMessageBeanRowMapper(), table, null, selection, selectionArgs, null, null, null, null);
        return list;
    }

    // 根据分页信息，加载前一页的消息记录
    public static List<CzingMessageBean> loadMessageHistoryByPageASC(String fromId, int pageSize, int curPage,
            String date) {
        List<CzingMessageBean> list = new ArrayList<CzingMessageBean>();
        String table = "singleHistoryMsg";
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        String selection = DataBaseHelper.historyMsgCloums.fromId + "=? AND "
                + DataBaseHelper.historyMsgCloums.cdate + " < ?";
        String[] selectionArgs = { fromId, date };
        // The limit string is "offset,count" with offset curPage * pageSize. Example: pageSize 20,
        // curPage 1 gives "20,20", the 21st to 40th matching rows in ascending _id order, counted
        // only among messages older than date.
        list = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new CzingMessageBeanRowMapper(), table, null, selection, selectionArgs, null, null,
                "_id ASC", (curPage * pageSize) + "," + pageSize);
        return list;
    }

    // 根据分页信息，加载前一页的消息记录
    public static List<CzingMessageBean> loadMessageHistoryByPageDESC(String fromId, int pageSize, int offset,
            String date) {
        List<CzingMessageBean> list = new ArrayList<CzingMessageBean>();
        String table = "singleHistoryMsg";
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        String selection = DataBaseHelper.historyMsgCloums.fromId + "=? AND "
                + DataBaseHelper.historyMsgCloums.cdate + " < ?";
        String[] selectionArgs = { fromId, date };
        // A negative offset shrinks the page instead of failing. Example: pageSize 20, offset -5
        // becomes pageSize 15, offset 0, so the first 15 rows are read; pageSize 20, offset -20
        // returns the empty list without querying. A zero offset with pageSize of zero or less
        // also returns empty.
        if (offset <= 0) {
            if (pageSize + offset <= 0) {
                return list;
            }
            pageSize += offset;
            offset = 0;
        }
        // Rows still come out in ascending _id order; offset and pageSize only choose which window
        // of older messages is read.
        list = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new CzingMessageBeanRowMapper(), table, null, selection, selectionArgs, null, null,
                "_id ASC", offset + "," + pageSize);
        return list;
    }

    // 查询最新消息列表
    public static List<CzingMessageBean> queryRecent() {
        List<CzingMessageBean> list = new ArrayList<CzingMessageBean>();
        // Rows whose countNum is -1 are left out; everything else is returned newest lastMsgTime
        // first, with no limit.
        String selection = DataBaseHelper.recentCloums.countNum + "!=?";
        String[] selectionArgs = { "-1" };
        list = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(new RecentRowMapper(),
                "recent", null, selection, selectionArgs, null, null,
                DataBaseHelper.recentCloums.lastMsgTime + " desc ", null);
        Log.i(TAG, "queryRecent: size=" + list.size());
        return list;
    }

    public static void updateRecentNewTipById(String id) {
        String sql = "select * from recent where fromId=?";
        String[] selectionArgs = { id };
        List<CzingMessageBean> cmbList = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new RecentRowMapper(), sql, selectionArgs);
        // For each matching row whose message number is not zero, countNum is reset to 0 for every
        // recent row with this fromId, so several such rows cause the same update to run several
        // times. When all rows already report zero, nothing is written.
        for (CzingMessageBean cmb : cmbList) {
            if (cmb.getMessageNum() != 0) {
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.countNum, 0);
                SQLiteTemplate.getInstance(DBManager.getInstance(), false).update("recent",
                        values,
                        DataBaseHelper.recentCloums.fromId + "=?",
                        selectionArgs);
            }
        }

    }

    public static void updateRecentNewTipByImageId(String imageId) {
        String sql = "select * from recent where imageId=?";
        String[] selectionArgs = { imageId };
        List<CzingMessageBean> cmbList = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new RecentRowMapper(), sql, selectionArgs);
        // Same reset as updateRecentNewTipById, but rows are selected and updated by imageId
        // instead of fromId.
        for (CzingMessageBean cmb : cmbList) {
            if (cmb.getMessageNum() != 0) {
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.countNum, 0);
                SQLiteTemplate.getInstance(DBManager.getInstance(), false).update("recent",
                        values,
                        DataBaseHelper.recentCloums.imageId + "=?",
                        selectionArgs);
            }
        }

    }

    public static List<CzingMessageBean> queryRecentByIdAndName(final String key) {
        String selection = "select * from recent where " + DataBaseHelper.recentCloums.fromId + " like ? or "
                + DataBaseHelper.recentCloums.name + " like ?";
        // Substring search on either fromId or name. Characters % and _ inside key act as LIKE
        // wildcards, and an empty key builds "%%", which matches every non-null value.
        String[] selectionArgs = { "%" + key + "%", "%" + key + "%" };
        List<CzingMessageBean> cmbs = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new RecentRowMapper(), selection, selectionArgs);
        return cmbs;
    }

    // 删除某会话的历史消息，同时删除最新消息
    public static long deleteHistoryById(String fromId) {
        String table = "singleHistoryMsg";
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        String whereClause = DataBaseHelper.historyMsgCloums.fromId + "=?";
        String[] whereArgs = { fromId };
        // The returned count covers the history table only; the recent-row delete that follows has
        // its result ignored.
        long deleted = SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(table,
                whereClause, whereArgs);
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition("recent",
                DataBaseHelper.recentCloums.fromId + "=?", whereArgs);
        return deleted;
    }

    public static void deleteHistoryByMessageIdForGroup(String msgId) {
        String whereClause = DataBaseHelper.historyMsgCloums.msgId + "=?";
        String[] whereArgs = { msgId };
        // Only groupHistoryMsg is touched; one-to-one messages with the same msgId are not
        // deleted.
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(
                "groupHistoryMsg", whereClause, whereArgs);
    }

    // 删除表中所有数据
    public static void deleteAll(String table) {
        // A null where clause with null arguments is used to remove every row of the named table.
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(table, null, null);
    }

    // 删除某条最新消息
    public static void deleteRecentById(String id) {
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition("recent",
                "fromId=?",
                new String[] { id });
    }

    // 通用删除方法
    public static void delete(String table, String whereClause, String[] whereArgs) {
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(table, whereClause, whereArgs);
    }

    // 通用更新方法
    public static void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(table, values, whereClause, whereArgs);
    }

    public static boolean isMessageExist(String fromId, String messageId) {
        String table = "singleHistoryMsg";
        // fromId is used only to choose the table; the existence check itself looks only at msgId.
        if (fromId.indexOf("@conference.") > -1)
            table = "groupHistoryMsg";
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .isExistsByField(table, DataBaseHelper.historyMsgCloums.msgId, messageId);
    }

    public static CzingMessageBean queryRecentById(String fromID) {
        // Looks up the recent conversation by fromId and returns the single object the template
        // maps from the query.
        String selection = "select * from recent where " + DataBaseHelper.recentCloums.fromId + "=?";
        String[] selectionArgs = { fromID };
        CzingMessageBean mb = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new RecentRowMapper(), selection, selectionArgs);
        return mb;
    }

    public static CzingMessageBean queryRecentByImageId(String imageId) {
        // Same lookup as queryRecentById, keyed on the imageId column instead.
        String selection = "select * from recent where " + DataBaseHelper.recentCloums.imageId + "=?";
        String[] selectionArgs = { imageId };
        CzingMessageBean mb = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new RecentRowMapper(), selection, selectionArgs);
        return mb;
    }

    public static CzingMessageBean queryRecentByMsgType(String msgType) {
        // Matches on msgType, so when several conversations share a type only one bean comes back
        // from queryForObject.
        String selection = "select * from recent where " + DataBaseHelper.recentCloums.msgType + "=?";
        String[] selectionArgs = { msgType };
        CzingMessageBean mb = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new RecentRowMapper(), selection, selectionArgs);
        return mb;
    }

    public static void saveResourceInfo(DownloadBean bean) {
        // Every column except downloadProgress is copied from the bean; progress always starts at
        // 0. No row with the same resId is looked for first, so saving the same resource twice
        // issues two inserts.
        ContentValues initialValues = new ContentValues();
        initialValues.put("downloadUrl", bean.getUrl());
        initialValues.put("resId", bean.getResId());
        initialValues.put("status", bean.getStatus());
        initialValues.put("fileName", bean.getFilename());
        initialValues.put("downloadProgress", 0);
        initialValues.put("localPath", bean.getLocalPath());
        initialValues.put("fileSize", bean.getFileSize());
        initialValues.put("currentDownload", bean
                .getCurrentDownloadSize());
        initialValues.put("downloadTime", bean
                .getDownloadTime());
        initialValues.put("extend", bean.getExtend());
        initialValues.put("packageName", bean
                .getPackageName());
        initialValues.put("imageUrl", bean
                .getAppImageUrl());
        initialValues.put("categoryId", bean
                .getCategoryId());
        initialValues.put("versionNum", bean.getVersionNum());
        initialValues.put("versionCode", bean.getVersionCode());
        initialValues.put("userId", bean.getUserId());
        initialValues.put("resUserId", bean.getReUserid());
        initialValues.put("resUserName", bean.getReUserName());
        initialValues.put("downloadId", bean.getDownloadId());
        CzingDBDAO.insert("resourceInfo", initialValues);
    }

    /**
     * 删除应用
     */
    public static void deleteResouce(String id, String userId) {
        // Both resId and userId must match, so the same resource saved for another user is kept.
        String strWhere = "resId=? and userId=?";
        CzingDBDAO.delete("resourceInfo", strWhere, new String[] { id, userId });
    }

    public static DownloadBean getResourceInfoByResid(String resId, String userId) {
        String sql = "select * from resourceInfo where resId=? and userId=?";
        // Logs the statement and both arguments at debug level before running the query.
        Log.d("sql", sql + " resId:" + resId + " userId::" + userId);
        DownloadBean db = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new DownloadRowMapper(), sql, new String[] { resId, userId });
        return db;
    }

    public static List<DownloadBean> getDownloadingRes() {
        // The status is compared with the quoted text '1'; no user filter is applied.
        String sql = "select * from resourceInfo where status='1'";
        List<DownloadBean> dbList = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForList(new DownloadRowMapper(), sql);
        return dbList;
    }

    public static List<DownloadBean> getAllDownloadedRes(String type) {
        String sql = null;
        // type "0" selects categoryId '0'; any other value, including null, selects categoryId
        // '1'. Both branches require status '2'.
        if("0".equals(type)){sql = "select * from resourceInfo where categoryId='0' and status='2'";}
        else{sql = "select * from resourceInfo where categoryId='1' and status='2'";}
        Log.d("sql",sql);
        List<DownloadBean> dbList =  SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForList(new DownloadRowMapper(), sql);
        return dbList;
    }

    public static List<MemberBean> getAllFriends() {
        // Returns friends of every ftype, unlike queryfriends, and without grouping them.
        List<MemberBean> mbList = SQLiteTemplate
                .getInstance(DBManager.getInstance(), false).queryForList(
                        new MemberBeanRowMapper(),
                        "select * from friends");
        return mbList;
    }

    // 根据用户的id和昵称检索
    public static List<MemberBean> queryMemberByIdAndName(String key) {
        // Substring search on account or nickName; % or _ in key act as wildcards and an empty key
        // matches every non-null value.
        String selection = "select * from friends where "
                + DataBaseHelper.friendsCloums.account + " like ?" + " or "
                + DataBaseHelper.friendsCloums.nickName + " like ?";
        String[] selectionArgs = { "%" + key + "%", "%" + key + "%" };
        List<MemberBean> mbList = SQLiteTemplate
                .getInstance(DBManager.getInstance(), false).queryForList(
                        new MemberBeanRowMapper(), selection, selectionArgs);
        return mbList;
    }

    public static GroupMemberBean getGroupMemeberByAccount(String account) {
        // Matches on account alone, so a person in several groups yields one membership row from
        // whichever group the query returns.
        String sql = "select * from groupMember where " +
                DataBaseHelper.groupMemberCloums.account + "=?";
        String[] selectionArgs = { account };
        GroupMemberBean groupMemberBean = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new GroupMemberBeanRowMapper(), sql, selectionArgs);
        return groupMemberBean;
    }

    public static GroupMemberBean getGroupMemeberByAccountAndGroupId(String account, String groupId) {
        String sql = "select * from groupMember where " +
                DataBaseHelper.groupMemberCloums.account + "=? and " + DataBaseHelper.groupMemberCloums.groupId
                + "=?";
        String[] selectionArgs = { account, groupId };
        GroupMemberBean groupMemberBean = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForObject(new GroupMemberBeanRowMapper(), sql, selectionArgs);
        return groupMemberBean;
    }

    /**
     * Narrows the lookup to one group, giving at most one logical membership for the account.
     */
    public static List<GroupMemberBean> getGroupMemebersByGroupId(String groupId) {
        String sql = "select * from groupMember where " +
                DataBaseHelper.groupMemberCloums.groupId + "=? order by "
                + DataBaseHelper.groupMemberCloums.role + " desc ";
        String[] selectionArgs = { groupId };
        List<GroupMemberBean> groupMembers = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new GroupMemberBeanRowMapper(), sql, selectionArgs);
        return groupMembers;
    }

    public static boolean findMemberBeanByAccount(String account, String type) {
        String sql = "select * from followings where " +
                DataBaseHelper.followingsCloums.account + "=? and " + DataBaseHelper.followingsCloums.type
                + "=?";
        String[] selectionArgs = { account, type };
        // The result is the negation of isExistsBySQL: true when no followings row matches both
        // account and type, false when one exists.
        boolean isExist = SQLiteTemplate.getInstance(DBManager.getInstance(), false).isExistsBySQL(sql,
                selectionArgs);
        return !isExist;
    }
    // 根据用户和组织的id检索
    public static boolean findGroupMemberByAccountAndGroupId(String account, String groupId) {
        String sql = "select * from groupMember where " +
                DataBaseHelper.groupMemberCloums.account + "=? and " + DataBaseHelper.groupMemberCloums.groupId
                + "=?";
        String[] selectionArgs = { account, groupId };
        // Also negated: true means no groupMember row matches this account and groupId.
        boolean isExist = SQLiteTemplate.getInstance(DBManager.getInstance(), false).isExistsBySQL(sql,
                selectionArgs);
        return !isExist;
    }

    public static List<GroupMemberBean> getAllGroupMembers() {
        List<GroupMemberBean> mbList = SQLiteTemplate
                .getInstance(DBManager.getInstance(), false).queryForList(
                        new GroupMemberBeanRowMapper(),
                        "select * from groupMember");
        return mbList;
    }

    // 根据分页查找联系人的数据
    public static List<MemberBean> loadFollowersByPage(int pageSize, int curPage, String type) {
        List<MemberBean> list = new ArrayList<MemberBean>();
        String table = "followings";
        String selection = DataBaseHelper.followingsCloums.type + "=?";
        String[] selectionArgs = { type };
        // Reads the followings table through the member row mapper. With no order given, page
        // edges depend on SQLite's row order; the limit is "curPage*pageSize,pageSize", so curPage
        // 0, pageSize 30 gives "0,30", the first 30 rows.
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
                .queryForList(new MemberBeanRowMapper(), table, null, selection, selectionArgs, null, null,
                        null, (curPage * pageSize) + "," + pageSize);
    }

    // 获取某一个类型联系人的总数
    public static int getCountByType(String type) {
        String sql = "select * from followings where "
                + DataBaseHelper.followingsCloums.type + "=?";
        String[] selectionArgs = { type };
        // Uses the same type filter as loadFollowersByPage, so the two can be used together to
        // work out how many pages exist.
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(sql, selectionArgs);
    }

    public static List<NotificationBean> queryNotification(int pageNO, int pageSize, int msgType) {
        List<NotificationBean> result = new ArrayList<NotificationBean>();
        String table = "notification";
        String sql = "";
        // msgType -1 means all types. Otherwise the int is written straight into the SQL, for
        // example msgType 3 becomes "msgtype=3" in the built string, and results are newest cdate
        // first.
        if (msgType == -1) {
            sql = "SELECT * FROM " + table + " order by " + DataBaseHelper.NotificationCloums.cdate
                    + " desc ";
        } else {
            sql = "SELECT * FROM " + table + " WHERE "
                    + DataBaseHelper.NotificationCloums.msgtype + "="
                    + msgType
                    + " order by " + DataBaseHelper.NotificationCloums.cdate
                    + " desc ";
        }

        // Paging is delegated to a template overload that receives pageNO and pageSize; the SQL
        // string itself has no limit clause.
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new NotificationBeanRowMapper(),
                sql, pageNO, pageSize);
        return result;
    }

    public static List<NotificationBean> queryNewNotification() {
        List<NotificationBean> result = new ArrayList<NotificationBean>();
        String table = "notification";
        String sql = "SELECT * FROM " + table + " order by "
                + DataBaseHelper.NotificationCloums.cdate + " desc ";
        // Returns every notification, newest first, with no paging.
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new NotificationBeanRowMapper(),
                sql);
        return result;
    }

    // 根据通知的类型，查找符合的条目
    public static int getNotificationCountByType(int type) {
        String sql = null;
        String[] selectionArgs = null;
        // -1 counts every notification; any other value is bound as a string, for example 2
        // becomes "2".
        if (type == -1) {
            sql = "select * from notification";
        } else {
            sql = "select * from notification where " +
                    DataBaseHelper.NotificationCloums.msgtype + "=?";
            selectionArgs = new String[] { type + "" };
        }
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(sql, selectionArgs);
    }

    // 删除某条通知
    public static int deleteNotificationById(String id) {
        String whereClause = DataBaseHelper.NotificationCloums.bsid + "=?";
        String[] whereArgs = { id };
        // Deletes by bsid, not by a row id, and returns the count the template reports.
        int result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(
                "notification", whereClause,
                whereArgs);
        return result;
    }

    // 删除所有数据
    public static int deleteAllNotification(String table) {
        // The table comes from the caller, so this clears any table it names, not only
        // notification.
        return SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(table, null, null);
    }

    // 将某条通知的type更新为1
    public static void updateNotificationByIdAndMsgType(String id, String msgtype) {
        String selection = DataBaseHelper.NotificationCloums.bsid + "=? and "
                + DataBaseHelper.NotificationCloums.msgtype
                + "=?";
        String[] selectionArgs = { id, msgtype };
        // The same clause and arguments serve as the where clause; only rows matching both bsid
        // and msgtype get type set to "1".
        String whereClause = selection;
        String[] whereArgs = selectionArgs;
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.NotificationCloums.type, "1");
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(
                "notification",
                values, whereClause, whereArgs);
    }

    /**
     * 下载已经完成的应用
     */
    public static List<DownloadBean> queryDownloaded() {
        List<DownloadBean> result = new ArrayList<DownloadBean>();
        // Status is compared with the numeric literal 6; queryDownload below returns exactly the
        // complementary set of rows.
        String sql = "select * from resourceInfo where status=6";
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new DownloadRowMapper(),
                sql, null);
        return result;
    }

    /***
     * 下载未完成
     */
    public static List<DownloadBean> queryDownload() {
        List<DownloadBean> result = new ArrayList<DownloadBean>();
        String sql = "select * from resourceInfo where status!=6";
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new DownloadRowMapper(),
                sql, null);
        return result;
    }

    public static List<DownloadBean> queryAllDownload() {
        List<DownloadBean> result = new ArrayList<DownloadBean>();
        // Rows come back grouped by ascending status value.
        String sql = "select * from resourceInfo order by status";
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new DownloadRowMapper(),
                sql, null);
        return result;
    }

    public static DownloadBean queryDownloadComplete(String resId) {
        DownloadBean downloadBean = new DownloadBean();
        String sql = "select * from resourceInfo where resId=? and status=?";
        // The freshly created bean above is replaced by the query result; the status is bound as
        // the string "6".
        String[] selectionArgs = { resId, String.valueOf(6) };
        downloadBean = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForObject(
                new DownloadRowMapper(),
                sql, selectionArgs);
        return downloadBean;
    }

    public static DownloadBean queryDownload(String resId) {
        DownloadBean downloadBean = new DownloadBean();
        // Unlike queryDownloadComplete, this lookup ignores status and matches on resId alone.
        String sql = "select * from resourceInfo where resId=?";
        String[] selectionArgs = { resId };
        downloadBean = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForObject(
                new DownloadRowMapper(),
                sql, selectionArgs);
        return downloadBean;
    }

    public static void deleteDownload(String resId) {
        // Matches resId only, so rows for every user are removed, unlike deleteResouce, which also
        // checks userId.
        String whereClause = "resId=?";
        String[] whereArgs = { resId };
        SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(
                "resourceInfo", whereClause, whereArgs);
    }

    /**
     * 查询新的朋友
     * 
     * @return NewFriendBean列表
     */
    public static List<NewFriendBean> queryNewFriend() {
        List<NewFriendBean> result = new ArrayList<NewFriendBean>();
        String sql = "select * from friendsRequest";
        result = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new NewFriendBeanRowMapper(),
                sql, null);
        return result;
    }

    // 根据id查询NewFriendBean
    public static NewFriendBean queryNewFriendById(String id) {
        NewFriendBean newFriendBean = new NewFriendBean();
        // Matches the uid column against the given id; the bean created above is replaced by the
        // query result.
        String sql = "select * from friendsRequest where "
                + DataBaseHelper.friendsRequestCloums.uid + "=?";
        String[] selectionArgs = { id };
        newFriendBean = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForObject(
                new NewFriendBeanRowMapper(),
                sql, selectionArgs);
        return newFriendBean;
    }


    // 查询所有BookVersionBean
    public static List<BookVersionBean> loadAllBookVersions() {
        // Reads every book version row without filter or order.
        String sql = "select * from book_version_svc";
        List<BookVersionBean> bookVersionBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new BookVersionMapper(),
                sql, null);
        return bookVersionBeens;
    }

    // 查询所有SyncBookBean
    public static List<SyncBookBean> loadAllSyncBooks() {
        String sql = "select * from sync_book_svc";
        List<SyncBookBean> syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                new SyncBookMapper(),
                sql, null);
        return syncBookBeens;
    }


    // 根据学段、学科和版本查询SyncBookBean
    public static List<SyncBookBean> querySyncBookByPhaseSubAndVersion(String phase, String subjectCode,String bookVersion) {
        String table = "sync_book_svc";
        List<SyncBookBean> syncBookBeens = null;
        // TextUtils.isEmpty treats null and "" alike. When all three filters are empty the whole
        // table is loaded; each other combination of set filters has its own branch.
        if (TextUtils.isEmpty(phase)&&TextUtils.isEmpty(subjectCode)&&TextUtils.isEmpty(bookVersion)) {
            syncBookBeens = loadAllSyncBooks();
        } else {
            String sql = null;
            if (!TextUtils.isEmpty(phase) && TextUtils.isEmpty(subjectCode) && TextUtils.isEmpty(bookVersion)) {
                 // phase and subjectCode are inserted without quotes, while bookVersion below is
                 // wrapped in single quotes. Example: phase "2" alone builds "SELECT * FROM
                 // sync_book_svc WHERE " + phase column + "=2".
                 sql = "SELECT * FROM " + table + " WHERE "
                        +  DataBaseHelper.syncBookSvcCloums.phase+"=" + phase;
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            } else if (TextUtils.isEmpty(phase) && !TextUtils.isEmpty(subjectCode) && TextUtils.isEmpty(bookVersion)) {
                 sql = "SELECT * FROM " + table + " WHERE "
                         +  DataBaseHelper.syncBookSvcCloums.subjectCode+"=" + subjectCode;
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            }else if (TextUtils.isEmpty(phase) && TextUtils.isEmpty(subjectCode) && !TextUtils.isEmpty(bookVersion)) {
                 sql = "SELECT * FROM " + table + " WHERE "
                         +  DataBaseHelper.syncBookSvcCloums.bookVersion+"='" + bookVersion+"'";
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            }else if (TextUtils.isEmpty(phase) && !TextUtils.isEmpty(subjectCode) && !TextUtils.isEmpty(bookVersion)) {
                 // Branch for subjectCode and bookVersion set with phase empty; both conditions
                 // are joined with AND.
                 sql = "SELECT * FROM " + table + " WHERE "
                         +  DataBaseHelper.syncBookSvcCloums.subjectCode+"=" + subjectCode+ " AND "
                         +  DataBaseHelper.syncBookSvcCloums.bookVersion+"='" + bookVersion+"'";
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            }else if (!TextUtils.isEmpty(phase) && TextUtils.isEmpty(subjectCode) && !TextUtils.isEmpty(bookVersion)) {
                 // Branch for phase and bookVersion set with subjectCode empty. Example: phase
                 // "2", bookVersion "X" produces phase column = 2 AND bookVersion column = 'X'.
                 sql = "SELECT * FROM " + table + " WHERE "
                         +  DataBaseHelper.syncBookSvcCloums.phase+"=" + phase+ " AND "
                         +  DataBaseHelper.syncBookSvcCloums.bookVersion+"='" + bookVersion+"'";
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            }else if (!TextUtils.isEmpty(phase) && !TextUtils.isEmpty(subjectCode) && TextUtils.isEmpty(bookVersion)) {
                 sql = "SELECT * FROM " + table + " WHERE "
                         +  DataBaseHelper.syncBookSvcCloums.phase+"=" + phase+ " AND "
                         +  DataBaseHelper.syncBookSvcCloums.subjectCode+"=" + subjectCode;
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            }else{
                 // Only the case with all three filters set reaches this else, since the all-empty
                 // case was handled first and the six other mixes have their own branches.
                 sql = "SELECT * FROM " + table + " WHERE "
                         +  DataBaseHelper.syncBookSvcCloums.phase+"=" + phase+ " AND "
                         +  DataBaseHelper.syncBookSvcCloums.subjectCode+"=" + subjectCode+ " AND "
                         +  DataBaseHelper.syncBookSvcCloums.bookVersion+"='"+bookVersion+"'";
                syncBookBeens = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
                        new SyncBookMapper(),
                        sql , null);
            }
        }
        return syncBookBeens;
    }


}
