/*
 * Turns push payloads into system notifications for the parent app. Raw pushes enter through
 * onMessage or showJPushNotification. The first unwraps a JSON string whose custom_content holds
 * the real payload, while the second uses the object as is, and both hand title, text and payload
 * to buildNotification. That method filters by msgType and receiver, records the message, and
 * raises a notification that opens a screen carrying the payload when tapped. Chat messages take a
 * separate path through showChatNotification, which only notifies while none of the app's screens
 * is in front.
 */
package com.eltelix.edu.parent.im.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.chat.utils.PushMsgHelper;
import com.eltelix.edu.parent.im.ChatActivity;
import com.eltelix.edu.parent.main.AttendanceActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.main.OpenViewActivity;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.task.NotificationRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         类功能描述：推送服务管理类
 */

public class PubSubMsgManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static PubSubMsgManager instance = new PubSubMsgManager();

    public static PubSubMsgManager getInstance() {
        return instance;
    }

    public static final String TAG = PubSubMsgManager.class.getSimpleName();

    /**
     * Values of the payload's msgType field; 11 and 13 are rewritten in the payload to 0 and 1
     * before it is recorded and attached to the tap intent.
     */
    public static final String CMS = "12";
    public static final String HOMEWORK_SINGLE = "11";
    public static final String CLASS_SINGLE = "13"; // 推送班级消息
    public static final String HOMEWORK_NOTICE = "0"; // 作业通知
    public static final String CLASS_NOTICE = "1"; // 班级通知
    public static final String SCHOOL_NOTICE = "2"; // 学校通知
    public static final String PERFORMANCE_NOTICE = "3";// 成绩通知
    public static final String ATTENDANCE_NOTICE = "4";// 考勤通知
    public static final String HOMEWORK_FEEDBACK_NOTICE = "5";// 作业反馈通知
    public static final String HOMEWORK_REMARK_NOTICE = "6";// 作业点评通知
    public static final String LEAVE_NOTICE = "7";// 请假通知
    public final static String MY = "my";

    public final static int TEXTSIZE = 18;

    /**
     * Parses message as a JSON object and passes it on; customContentString is only logged, and an
     * empty or unparsable message ends here with nothing shown.
     */
    public void onMessage(Context context, String message, String customContentString) {

        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        if(!TextUtils.isEmpty(message)){
            try {
                JSONObject customJson = new JSONObject(message);
                showNotification(context, customJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when there is no running task or the top task's front activity belongs to
     * another package.
     */
    protected boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        return !(tasksInfo.size() > 0 && context.getPackageName().equals(
                tasksInfo.get(0).topActivity.getPackageName()));
    }

    /**
     * Expects custom_content to be a JSON object serialized as a string; without it the push is
     * dropped, and a malformed one throws and is only printed.
     */
    public void showNotification(Context context, JSONObject message) {
        String title = null;
        String content = null;
        String customContent = null;

        try {
            if (!message.isNull("title")) title = message.getString("title");
            title = context.getString(R.string.push_title);
            if (!message.isNull("description")) {
                content = message.getString("description");
            }
            if (!message.isNull("custom_content")) { // 自定义推送
                customContent = message.getString("custom_content");
            }
            Log.d(TAG, "--------------------------customContent="
                    + customContent);

            if (customContent == null) {
                return;
            }
            JSONObject msgObj = new JSONObject(customContent);
            // 根据消息类型，动态生成通知栏
            buildNotification(context, title, content, msgObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the whole message as payload, so it must carry msgType itself; the text comes from its
     * message key and stays null when that key is absent.
     */
    public void showJPushNotification(Context context, JSONObject message) {
        String title = null;
        String content = null;
        try {
            title = context.getString(R.string.push_title);
            if (!message.isNull("message")) {
                content = message.getString("message");
            }
            buildNotification(context, title, content, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters, records and displays one push; a missing msgType makes getString throw, which the
     * calling method catches, so nothing is shown.
     */
    private void buildNotification(Context context, String title,
            String content, JSONObject msgObj) throws JSONException {
        // 消息类型，0：推送作业消息，1：推送班级消息，2：推送学校消息，3推送成绩消息,4:推送考勤消息
        String msgType = msgObj.getString("msgType");
        // Attendance pushes that carry a non-empty classId are dropped; only those without one go
        // on.
        if (ATTENDANCE_NOTICE.equals(msgType)) {
            String classId = msgObj.optString("classId");
          if (!TextUtils.isEmpty(classId)) {
           return;
           }
        }
        // Only the stored payload changes; the local msgType keeps 11 or 13 for the checks and the
        // notification id below.
        if (HOMEWORK_SINGLE.equals(msgType)) {
         msgObj.put("msgType", HOMEWORK_NOTICE);
        }
        if (CLASS_SINGLE.equals(msgType)) {
         msgObj.put("msgType", CLASS_NOTICE);
        }

        // 作业反馈通知和请假通知不处理
        if (HOMEWORK_FEEDBACK_NOTICE.equals(msgType)
                || LEAVE_NOTICE.equals(msgType)) {
            return;
        }

        // optString gives an empty string instead of an exception when receiverId is absent.
        String receiverId = msgObj.optString("receiverId");
        Log.d(TAG,"receiverId:" + receiverId);
        boolean isCurrentuser = false;
        // Homework and class notices are addressed to a class: receiverId is compared with each
        // child's class_id, and a matching child becomes the selected one, the last match winning
        // if several share the class.
        if(HOMEWORK_NOTICE.equals(msgType) || CLASS_NOTICE.equals(msgType)){
            JSONArray jsonArrays = EleduApplication.getInstance().getMyChildrenJsonObject();
            if(jsonArrays !=null){
                for (int i = 0; i < jsonArrays.length(); i++) {
                    // An entry without class_id throws here and is skipped without stopping the
                    // scan.
                    try {
                        JSONObject jsonObject = jsonArrays.getJSONObject(i);
                        if(jsonObject != null){
                            String classId = jsonObject.getString("class_id");
                            Log.d(TAG,"classId:" + classId);
                            if(classId.equals(receiverId)){
                                isCurrentuser = true;
                                EleduApplication.getInstance().setSelectChildrenJsonObject(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isCurrentuser) {
                return;
            }
        }else{
            // Other types are addressed to the parent account; when no user is loaded, the check
            // is skipped and the notice is shown.
            UserBean userBean = EleduApplication.getInstance().getUserBean();
            if (userBean != null && !receiverId.equals(userBean.getAccount())) {
                return;
            }
        }
        // Past the filters, the message is added to the conversation list, contact screens are
        // told to refresh, and a record is queued on the thread pool before the notification is
        // built.
        PushMsgHelper.show2ConversationList(content, msgType);

        // 发送联系人变化广播
        LocalBroadcastManager.getInstance(EleduApplication.getInstance()).sendBroadcast(new Intent("action_contact_changed"));
        // 异步处理通知记录
        ThreadPoolManager.getInstance().addAsyncTask(
                new NotificationRunnable(title, content,
                        "0", msgObj
                                .toString()));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.icon)
        .setContentTitle(title)
        .setContentText(content)
        .setDefaults(Notification.DEFAULT_ALL)
        .setLargeIcon(
        BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
        .setOngoing(false);
        mBuilder.setAutoCancel(true);


        // Null content counts as length 0, so no expanded style is applied and the substring calls
        // are never reached.
        int length = content == null ? 0 : content.length();
        int temp = 0;
        ArrayList<String> lines = new ArrayList<String>();
        if (length > TEXTSIZE) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Cuts full 18-character slices, then the remainder: for 40 characters the loop adds
            // 0–18 and 18–36, then exits at temp 54, and the last add takes 36–40; for exactly 36
            // it adds 0–18, then 18–36.
            for (temp = TEXTSIZE; temp < length; temp += TEXTSIZE) {
                lines.add(content.substring(temp - TEXTSIZE, temp));
            }
            lines.add(content.substring(temp - TEXTSIZE, length));
            inboxStyle.setBigContentTitle(title);
            for (int i = 0; i < lines.size(); i++) {
                inboxStyle.addLine(lines.get(i));
            }
            mBuilder.setStyle(inboxStyle);
        }
        Intent resultIntent = null;
        if (ATTENDANCE_NOTICE.equals(msgType)) {
          if (MY.equals("my")) {
            resultIntent = new Intent(context, MainWebActivity.class);
            resultIntent.putExtra("selecter", 8);
          } else {
            resultIntent = new Intent(context, AttendanceActivity.class);
          }
        } else {
          // Every other type opens OpenViewActivity, which receives the payload, title and text
          // through the extras set below.
          resultIntent = new Intent(context, OpenViewActivity.class);
        }
        // Needed because context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("actionMsg", msgObj.toString());
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("description", content);

        // The numeric msgType is both request code and notification id, so a new type-3 push
        // replaces the previous type-3 notification and, through FLAG_UPDATE_CURRENT, its extras;
        // a non-numeric type falls back to 0.
        int tag = 0;
        try {
          tag = Integer.valueOf(msgType);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                tag, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(tag, mBuilder.build());
    }
    
    /**
     * Returns early while one of the app's screens is in front, so chat alerts appear only when
     * the user is elsewhere.
     */
    public void showChatNotification(Context context, CzingMessageBean message) {
    	if (!isInBackground(context)) {
    		return;
    	}
    	String title = context.getString(R.string.have_new_msg);
    	String content = message.getFromNick() + ":" + message.getMessage();
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.icon)
        .setContentTitle(title)
        .setContentText(content)
        .setDefaults(Notification.DEFAULT_ALL)
        .setLargeIcon(
        BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
        .setOngoing(false);
        mBuilder.setAutoCancel(true);


        int length = content.length();
        int temp = 0;
        ArrayList<String> lines = new ArrayList<String>();
        // Same 18-character split as in buildNotification.
        if (length > TEXTSIZE) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (temp = TEXTSIZE; temp < length; temp += TEXTSIZE) {
                lines.add(content.substring(temp - TEXTSIZE, temp));
            }
            lines.add(content.substring(temp - TEXTSIZE, length));
            inboxStyle.setBigContentTitle(title);
            for (int i = 0; i < lines.size(); i++) {
                inboxStyle.addLine(lines.get(i));
            }
            mBuilder.setStyle(inboxStyle);
        }
        Intent resultIntent = new Intent(context, ChatActivity.class);
        resultIntent.putExtra("type", 1);// 单聊
        resultIntent.putExtra("messageBean", message);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Fixed id 100 for both request code and notification, so each chat alert replaces the
        // previous one and its extras now point to the latest message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                100, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(100, mBuilder.build());
    }
}
