/*
 * Opens the page a push message points to inside a Cordova web view. onCreate reads the
 * "actionMsg" JSON extra, queues an UpdateNotificationRunnable, picks an asset URL by msgType and
 * loads it with the first comma-separated bsId appended; any other type finishes the activity.
 * getDataFromIntent then builds noticeObj from the same extra plus the title and description
 * extras, and with the Crosswalk engine the page reads it back through the "imPush" bridge. The
 * activity stays registered on EventBus from onCreate to onDestroy, so an UPDATE_HOMEWORK_DETAIL
 * command refreshes the page.
 */
package com.eltelix.edu.parent.main;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DBManager;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;
import com.eltelix.edu.parent.homework.HomeworkFeedbackActivity;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.task.UpdateNotificationRunnable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

@SuppressLint("JavascriptInterface")
public class OpenViewActivity extends CordovaActivity {
	String tag = OpenViewActivity.class.getSimpleName();
	/**
	 * Filled by getDataFromIntent and handed to the page as a string by getPushMessageForWeb; it
	 * stays null if the activity finishes for an unknown type or the extra fails to parse.
	 */
	JSONObject noticeObj;
	/**
	 * Ends with "#/view/" so the caller appends only the encoded id.
	 */
	private static final String HOMEWORK_URL = "file:///android_asset/www_v2/html/home-work/main.html#/view/";
	/**
	 * Has no fragment; the switch appends "#/view/" itself.
	 */
	private static final String CLASS_URL = "file:///android_asset/www_v2/html/class-notice/main.html";
	private static final String CMS = "file:///android_asset/www_v2/html/cms/main.html";
	private static final String SCHOOL_URL = "file:///android_asset/www_v2/html/school-notice/main.html";
	private static final String ACHIEVEMENT_URL = "file:///android_asset/www_v2/html/performance/main.html#/view/";

	private static final String CLASS_DETAIL_URL = "file:///android_asset/www_v2/html/class-notice/main.html#/view/";
	private static final String HOMEWORK_FEEDBACK_OR_COMMENT = "file:///android_asset/www_v2/html/home-work/main.html#/view/";
	private static final String SCHOOL_DETAIL_URL = "file:///android_asset/www_v2/html/school-notice/main.html#/view/";
	/**
	 * Lives under www rather than www_v2 and takes the school id as an "?id=" query parameter
	 * instead of a fragment.
	 */
	private static final String ATTENDANCE_URL = "file:///android_asset/www/html/attendance/attendance.html";

	private static final String ASK_FOR_LEAVE = "file:///android_asset/www_v2/html/leave-for-class/main.html#/view/";

	String description;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Intent mIntent = this.getIntent();
		String actionMsg = mIntent.getStringExtra("actionMsg");
		// Fallbacks for a failed parse: type 100 matches no case, so the switch finishes the
		// activity before id[0] is read.
		String[] id = {};
		String receId = null;
		int type = 100;
		String schoolId = null;
		Log.i("OpenViewActivity", actionMsg + "");
		try {
			JSONObject actionMsgObj = new JSONObject(actionMsg);
			String bsId = actionMsgObj.optString("bsId");
			// For example "a,b" gives ["a","b"] and only id[0] is ever loaded; a missing bsId
			// gives [""].
			id = bsId.split(",");
			receId = actionMsgObj.optString("receiverId");
			String msgType = actionMsgObj.optString("msgType");
			// A non-numeric msgType throws here, so the runnable below is not queued and type
			// stays 100.
			type = Integer.valueOf(msgType);
			schoolId = actionMsgObj.optString("schoolId");
			actionMsgObj.optString("classId");
			Log.i(tag, "bsId---------------------------bsId=" + bsId);
			ThreadPoolManager.getInstance().addAsyncTask(new UpdateNotificationRunnable(bsId, msgType));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Example: msgType "2", bsId "7", receiverId "9" loads SCHOOL_URL + "#/view/7/9";
		// Uri.encode escapes reserved characters in each id.
		switch (type) {
		case 11:
		case 0:
			loadUrl(HOMEWORK_URL + Uri.encode(id[0]));
			break;
		case 1:
			loadUrl(CLASS_URL + "#/view/" + Uri.encode(id[0]));
			break;

		case 2:
			loadUrl(SCHOOL_URL + "#/view/" + Uri.encode(id[0]) + "/" + Uri.encode(receId));
			break;

		case 3:
			loadUrl(ACHIEVEMENT_URL + Uri.encode(id[0]));
			break;

		case 4:
			// Attendance clears its unread counts for type "4" before the page loads.
			ClearNoticeNumber(String.valueOf(type));
			loadUrl(ATTENDANCE_URL + "?id=" + Uri.encode(schoolId));
			break;

		case 12:
			loadUrl(CMS);
			break;
		case 5:
		case 6:
			loadUrl(HOMEWORK_URL + Uri.encode(id[0]));
			break;

		case 7:
			loadUrl(ASK_FOR_LEAVE + Uri.encode(id[0]));
			break;
		default:
			// Returning here skips getDataFromIntent and the bridge setup.
			this.finish();
			return;
		}
		getDataFromIntent();

		// Its @JavascriptInterface methods are exposed to page script under the name "imPush".
		Object obj = new Object() { // js调用的接口类，
			@JavascriptInterface
			public void feedBackHomework(String homeworkId, String feedbackType) {
				Intent intent = new Intent();
				intent.setClass(OpenViewActivity.this, HomeworkFeedbackActivity.class);
				intent.putExtra("homeworkId", homeworkId);
				intent.putExtra("feedbackType", feedbackType);
				startActivity(intent);
			}

			@JavascriptInterface
			public void back() {
				OpenViewActivity.this.finish();
			}

			@JavascriptInterface
			public String getPushMessage() {
				return getPushMessageForWeb();
			}

			@JavascriptInterface
			public void viewImg(int index, String listJson) {
				try {
					Gson gson = new Gson();
					ArrayList<String> urlList = gson.fromJson(listJson, new TypeToken<ArrayList<String>>() {
					}.getType());
					Intent mIntent = new Intent(OpenViewActivity.this, EbookActivity.class);
					mIntent.putExtra("title", "");
					mIntent.putExtra("position", index);
					mIntent.putStringArrayListExtra("picUrls", urlList);
					OpenViewActivity.this.startActivity(mIntent);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};

		final CordovaWebViewEngine engine = appView.getEngine();
		// Settings and the "imPush" bridge are applied only for the Crosswalk engine; any other
		// engine gets neither.
		if (engine instanceof XWalkWebViewEngine) {
			XWalkCordovaView xwalkCordovaView = (XWalkCordovaView) engine.getView();
			XWalkSettings settings = xwalkCordovaView.getSettings();
			settings.setLoadWithOverviewMode(true);
			settings.setSaveFormData(false);
			settings.setSupportZoom(false);
			settings.setAllowFileAccess(true);
			settings.setJavaScriptEnabled(true);
			xwalkCordovaView.addJavascriptInterface(obj, "imPush");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes, and the key still goes on to the default handling.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Zeroes countNum on "recent" rows and sets the notification type column to "1" on rows with
	 * this msgType, then posts two IM commands so EventBus subscribers reload their counts.
	 */
	private void ClearNoticeNumber(String msgType) {
		ContentValues recentvalues = new ContentValues();
		recentvalues.put(DataBaseHelper.recentCloums.countNum, 0);
		CzingDBDAO.update("recent", recentvalues, "msgType=?", new String[] { msgType });
		String[] args = new String[] { msgType };
		String whereClause = DataBaseHelper.NotificationCloums.msgtype + "=?";
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.NotificationCloums.type, "1");
		SQLiteTemplate sql = SQLiteTemplate.getInstance(DBManager.getInstance(), false);
		sql.update("notification", values, whereClause, args);
		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
    }

	public void goBack() {
		this.finish();
	}

	public String getPushMessageForWeb() {
		Log.d(TAG, "------------------------------noticeObj.toString()=" + noticeObj.toString());
		return noticeObj.toString();
	}

	public void sendPushRedDot(String id) {
		Intent intent = new Intent();
		intent.setAction("com.eltelix.im.parent.action.subscribe");
		// The "content" extra is added only for a non-empty id; otherwise the broadcast goes
		// without it.
		if (id != null && !id.equals("")) {
			intent.putExtra("content", id);
		}
		this.sendBroadcast(intent);
	}

	/**
	 * Reparses actionMsg rather than reusing onCreate's parse, because the payload may be wrapped
	 * in "customerAction".
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();

		String remoteExtras = intent.getStringExtra("actionMsg");
		String pushtitle = intent.getStringExtra("title");
		description = intent.getStringExtra("description");
		Log.i(tag, "description-----------" + description);
		try {
			if (remoteExtras != null) {
				noticeObj = new JSONObject(remoteExtras);
				// For example {"customerAction":{"bsId":"7"}} becomes {"bsId":"7"} before title
				// and description are added.
				if (noticeObj.has("customerAction")) noticeObj = noticeObj.getJSONObject("customerAction"); // 服务器做了封装，屏蔽掉customerAction这个层级
				noticeObj.put("title", pushtitle);
				noticeObj.put("description", description);
				// A missing bsId throws here, but title and description are already set, so
				// noticeObj still holds them.
				String bsId = noticeObj.getString("bsId");
				Log.i(tag, "bsId---------------------------bsId=" + bsId);
			} else {
				noticeObj = new JSONObject();
				noticeObj.put("title", pushtitle);
				noticeObj.put("description", description);
			}

			Log.d(TAG, "---------------getDataFromIntent---------------noticeObj.toString()=" + noticeObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * EventBus delivers this on the main thread, so loadUrl may touch the web view; only
	 * UPDATE_HOMEWORK_DETAIL acts, calling the page's window.refresh().
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		switch (commands) {
		case UPDATE_HOMEWORK_DETAIL: {
			loadUrl("javascript:window.refresh()");
			break;
		}
		default:
			break;
		}
	}
}
