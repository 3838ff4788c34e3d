/*
 * Handles JPush custom-message broadcasts: the intent's extras JSON gets the message body added
 * under "message" and is passed to PubSubMsgManager, which filters, stores and shows it.
 * Broadcasts with any other action are ignored, and extras that fail to parse as JSON are only
 * logged.
 */
package com.eltelix.edu.parent.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.eltelix.edu.parent.im.manager.PubSubMsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送的自定义消息：附加字段（msgType、receiverId、bsId、schoolId、classId）加上消息正文 message，
 * 交给 PubSubMsgManager 过滤、保存并显示通知
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        try {
            // An extras string that is not valid JSON throws JSONException here, so nothing
            // reaches PubSubMsgManager.
            JSONObject message = new JSONObject(extras);
            message.put("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            PubSubMsgManager.getInstance().showJPushNotification(context, message);
        } catch (JSONException e) {
            Log.e(TAG, "自定义消息格式不对: " + extras, e);
        }
    }
}
