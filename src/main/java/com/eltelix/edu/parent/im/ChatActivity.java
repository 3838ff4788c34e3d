/*
 * Runs one chat conversation, either one-to-one or a group room; it is a group when the peer
 * address contains "@conference.". onCreate reads the peer from the launching intent. It then
 * posts a loader that puts the newest page of stored history into listMsg, the list backing the
 * adapter. For single chats it also fetches or looks up the contact's profile on a pool thread.
 * Outgoing messages are built in sendMessage, posted on the EventBus and appended to listMsg.
 * Incoming messages, upload progress and friend-management results come in on other threads and
 * are passed to the Handler, so views change only on the main thread.
 */
package com.eltelix.edu.parent.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tracy.fileexplorer.LocaleFileMain;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.im.adapter.ChatMsgAdapter;
import com.eltelix.edu.parent.im.face.EmotionBean;
import com.eltelix.edu.parent.im.face.FaceAdapter;
import com.eltelix.edu.parent.im.face.FaceConversionUtil;
import com.eltelix.edu.parent.im.face.ViewPagerAdapter;
import com.eltelix.edu.parent.im.interfaces.OnMessageClearClickListener;
import com.eltelix.edu.parent.im.interfaces.OnProgressListener;
import com.eltelix.edu.parent.im.manager.MsgClearManager;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.UploadFileRunnable;
import com.eltelix.edu.parent.im.ui.MarqueeTextView;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.ui.AudioRecordButton;
import com.eltelix.edu.parent.main.ui.PressDialog;
import com.eltelix.edu.parent.main.ui.SimplePullToRefreshListView;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.RestWebserviceUtil;
import com.eltelix.edu.parent.main.util.ScreenUtil;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.MessageResultBean;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.permissions.PermissionsMgr;
import com.eltelix.edu.parent.util.AudioEngineer;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.jivesoftware.smack.packet.Message.Type;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements three callbacks. onMsgClear is wired through MsgClearManager.setListener in initView,
 * and onCreate registers this instance with UploadFileRunnable and RestWebserviceUtil. The
 * EasyPermissions callbacks receive the results of the permission requests made by the voice,
 * camera and gallery actions.
 */
public class ChatActivity extends BaseFragmentActivity implements OnMessageClearClickListener, OnProgressListener,EasyPermissions.PermissionCallbacks {
	private PopupWindow popup;
	private View vPhoto, vPicture, vFile;
	/**
	 * These are request codes. onActivityResult dispatches on PHOTOHRAPH, PHOTOSELECT,
	 * PHOTORESOULT, FILE_SELECT_CODE and PICTURE_SELECT_CODE. AUDIO is the request code passed to
	 * the microphone permission check.
	 */
	public final static int NONE = 0;
	public final static int PHOTOHRAPH = 1;// 拍照
	public final static int PHOTOZOOM = 2; // 缩放
	public final static int PHOTORESOULT = 3;// 结果
	public final static int PHOTOSELECT = 4;// 选择相册
	public final static int FILE_SELECT_CODE = 5;// 选择文件
	public final static int PICTURE_SELECT_CODE = 50;
	public final static int AUDIO = 60;// 录音
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private static final String TAG = "ChatActivity";

	private EventBus eventBus;
	/**
	 * The message list handed to ChatMsgAdapter. sendMessage appends to it, GetHistoryDataTask
	 * inserts older pages at index 0, and the clear paths empty it. It stays null until
	 * InitDataRunner has run on the handler.
	 */
	private List<CzingMessageBean> listMsg;

	/**
	 * Set to this at the end of onCreate. onDestroy clears it only if it still points at this
	 * instance, so destroying an older chat screen does not wipe the reference held for a newer
	 * one.
	 */
	public static ChatActivity chatActivity;
	/**
	 * Set in onCreate to the user root path plus the local part of the peer address and a slash.
	 * For example, a peer "bob@host" gives root + "bob/".
	 */
	public static String recordpath;// 该聊天的录音保存路径

	private final String mPageName = "ChatActivity";

	private SimplePullToRefreshListView lvMassage;
	private ChatMsgAdapter cMsgAdater;
	private View rlTobBar;
	private Button btnEmotion, btnAdd, btnSend;

	private EditText etWritebox;

	private TextView tvBack;
	private MarqueeTextView tvName;
	private ImageButton btnInfo, btnMore;
	private InputMethodManager mImm;
	private View llToolsEmotion, rlToolsContainer;

	private ViewPager vpEmotion;
	private ArrayList<View> pageViews;
	private LinearLayout llPoint;
	private ArrayList<ImageView> pointViews;
	private List<FaceAdapter> faceAdapters;
	/**
	 * 表情集合
	 */
	private List<List<EmotionBean>> emojis;

	/**
	 * Index into faceAdapters of the emoji grid on screen. It is the pager position minus one,
	 * because pager page 0 is a blank spacer.
	 */
	private int current = 0;
	private UserBean userBean;
	private MemberBean meBean;

	/**
	 * Paging state for history. curPage is the next page number, counting from 1. totalCount is
	 * the row count before date, and offset = totalCount - curPage * pageSize. Example with 120
	 * stored messages: the first load uses offset 70 (rows 70 to 119) and curPage becomes 2. The
	 * next pull uses 120 - 100 = 20.
	 */
	private int pageSize = 50, curPage = 1, totalCount = 0, offset = 0;
	/**
	 * Cutoff time string, captured when history is first loaded or cleared. The same value is
	 * passed to the count query and to every page query, so each offset is computed against one
	 * cutoff.
	 */
	private String date;
	/**
	 * Decided once in onCreate from the peer address. It selects the message type, the title-bar
	 * buttons and which info screen opens.
	 */
	private boolean iSingle = true;
	/**
	 * Placeholder peer used when the launching intent carries no address.
	 */
	private String toXid = "chat@" + EduURLConstant.XMPP_DOMAIN;
	private String toNick = "chat";
	/**
	 * Set by onMsgClear and consumed in onResume, where the list and the paging state are reset.
	 */
	private boolean isClear = false;
	/**
	 * Lets the pre-draw listener scroll to the newest message only on the first draw in touch
	 * mode. Later draws leave the user's position alone.
	 */
	private boolean isFirst = true;

	private File mPhotoFile;
	/**
	 * takePhotoPath always ends with "/". It is filled by checkPhotoPath or startTakePhotoActivity
	 * and concatenated directly with takePhotoName.
	 */
	private String takePhotoPath, takePhotoName;
	private ArrayList<String> mSelectPath;

	/**
	 * 录音相关
	 */
	private Button btnVoiceSwipe, // 录音页面上的切到语音输入
			btnKeybordSwipe; // 录音页面上的切到键盘输入
	private AudioRecordButton btnVoice; // 录音的控件
	AudioEngineer audioEngineer;

	private View view;

	/**
	 * Only raises a flag. The list is actually emptied in onResume, when this screen is next
	 * brought to the front.
	 */
	@Override
	public void onMsgClear() {
		isClear = true;
	}

	/**
	 * One click handler shared by the input bar, the title bar, the tool panel and the popup
	 * entries, dispatching on view id. The emotion panel and the tool panel never stay open
	 * together: opening one hides the other, and both hide the soft keyboard.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_send_emotion_btn:
				if (rlToolsContainer.getVisibility() == View.VISIBLE) {
					rlToolsContainer.setVisibility(View.GONE);
				}
				if (llToolsEmotion.getVisibility() == View.VISIBLE) {
					llToolsEmotion.setVisibility(View.GONE);
				} else {
					llToolsEmotion.setVisibility(View.VISIBLE);
				}
				mImm.hideSoftInputFromWindow(etWritebox.getWindowToken(), 0);
				break;
			case R.id.chat_send_add_btn:
				if (llToolsEmotion.getVisibility() == View.VISIBLE) {
					llToolsEmotion.setVisibility(View.GONE);
				}
				if (rlToolsContainer.getVisibility() == View.VISIBLE) {
					rlToolsContainer.setVisibility(View.GONE);
				} else {
					rlToolsContainer.setVisibility(View.VISIBLE);
				}
				mImm.hideSoftInputFromWindow(etWritebox.getWindowToken(), 0);
				break;
			case R.id.chat_send_writebox_tv:
				if (llToolsEmotion.getVisibility() == View.VISIBLE) {
					llToolsEmotion.setVisibility(View.GONE);
				}
				if (rlToolsContainer.getVisibility() == View.VISIBLE) {
					rlToolsContainer.setVisibility(View.GONE);
				}
				break;
			case R.id.chat_title_back:
				finish();
				break;
			// In a single chat the details need meBean, which QueryBeanRunner fills in the
			// background. A tap before that finishes only shows a toast.
			case R.id.chat_title_info:// 联系人信息
				if (iSingle) {
					if (meBean != null) {
						Intent intent = new Intent(ChatActivity.this,
								AddFriendsActivity.class);
						intent.putExtra("MEMBERBEAN", meBean);
						intent.putExtra("isAddFriend", false);
						startActivity(intent);
					} else {
						Toast.makeText(ChatActivity.this, "查询详细信息失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.i("ChatActivity",
							"-------------------------getAccount:"
									+ userBean.getAccount());
					Log.i("ChatActivity",
							"getAccount:" + userBean.getAccount());
					Intent intent = new Intent(ChatActivity.this,
							GroupChatInfoActivity.class);
					intent.putExtra("ACCOUNT", userBean.getAccount());
					// The group id is the local part of the room address minus its first three
					// characters. For example, local part "grp17" gives "17".
					String toXidLocalpart = XmppStringUtils
							.parseLocalpart(toXid);
					intent.putExtra("GID", toXidLocalpart.substring(3));
					if (toNick != null) {
						intent.putExtra("gcName", toNick);
					}
					intent.putExtra("toXid", toXid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					Log.i("ChatActivity",
							"getAccount:" + userBean.getAccount());
				}
				break;
			case R.id.chat_title_more:
				showSingleChatPopup(btnMore);
				break;
			// Only non-empty text is sent, as extType 0 (plain text). The box is cleared after
			// sending, which also switches the input bar back to the voice button through the
			// TextWatcher.
			case R.id.chat_send_send_btn:// 发送
				String body = etWritebox.getText().toString();
				if (body != null && !body.equals("")) {
					sendMessage(body, 0, 0);
					etWritebox.setText("");
				}
				break;
			case R.id.chat_tools_photo_ll:
				takePhoto();
				break;
			case R.id.chat_tools_picture_ll:
				selectPhoto();
				break;
			case R.id.chat_tools_file_ll:
				showFileChooser();
				break;
			// Each popup entry dismisses the popup before acting, so the dialog or activity it
			// opens is not covered by it.
			case R.id.sc_popup_clear_tv:
				if (popup != null) {
					popup.dismiss();
				}
				clearHistoryMsg();
				break;
			case R.id.sc_popup_group_tv:
				if (popup != null) {
					popup.dismiss();
				}
				Intent intent = new Intent(ChatActivity.this,
						FriendLabelActivity.class);
				startActivity(intent);
				break;
			case R.id.sc_popup_remark_tv:
				if (popup != null) {
					popup.dismiss();
				}
				showRemarkDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * May be called from a worker thread, so all work is posted to the main-thread handler. The
	 * FileBean of msg is updated in every case, and reaching 100 sets status 3. The on-screen row
	 * is looked up by a tag equal to the message id. If that row is not visible, the copies in
	 * listMsg and the row views are left untouched.
	 */
	@Override
	public void onUpdate(final int progress, final CzingMessageBean msg) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Log.d("onUpdate", "progress==" + progress);
				if (msg.getExtType() != 0) {
					FileBean fileBean = msg.getFileBean();
					fileBean.setFileProgress(progress);
					if (progress >= 100) {
						fileBean.setFileStatus(3);
					}
					Log.d("onUpdate", "-----------------filename:::"
							+ fileBean.getFileName() + ",,progress=" + progress);
					View contentView = lvMassage.findViewWithTag(msg
							.getMessageId());
					if (contentView == null) {
						Log.d("onUpdate", "-----------------contentView:: is null");
					} else {
						Log.d("onUpdate", "-----------------contentView::"
								+ contentView);
						// Copies the updated FileBean onto every list entry with the same id, so
						// the adapter shows the new progress when it rebinds the row.
						for (CzingMessageBean cmb : listMsg) {
							if (cmb.getMessageId() != null
									&& msg.getMessageId() != null
									&& cmb.getMessageId().equals(
											msg.getMessageId())) {
								cmb.setFileBean(fileBean);
							}
						}
						// For an image, the percentage label is updated and the overlay is hidden
						// at 100. Once the status is -3 or 3, the local file is shown if it
						// exists, otherwise a default image.
						if (msg.getExtType() == 1) {// 图片上传
							TextView tvProgress = (TextView) contentView
									.findViewById(R.id.chat_item_pic_pro_tv);
							Log.d("onUpdate",
									"-----------------tvProgress:;:::"
											+ tvProgress);
							tvProgress.setText(progress + "%");
							if (progress >= 100) {
								contentView.findViewById(
										R.id.chat_item_pic_pro_rl).setVisibility(
										View.GONE);
							}
							if (fileBean.getFileStatus() == -3
									|| fileBean.getFileStatus() == 3) {
								ImageView imageView = (ImageView) contentView
										.findViewById(R.id.chat_item_pic_iv);
								File file = new File(fileBean.getLocalPath());
								if (file.exists()) {
									String url = "file://"
											+ fileBean.getLocalPath();
									ImageLoader.getInstance().displayImage(url,
											imageView);
								} else {
									imageView
											.setBackgroundResource(R.drawable.url_image_default);
								}
							}
						} else if (msg.getExtType() == 2) {// 文件上传
							ProgressBar progressBar = (ProgressBar) contentView
									.findViewById(R.id.chat_item_file_progress);
							// The bar only moves forward, except that 0 resets it. For example,
							// with the bar at 60 a late update of 40 is ignored, but an update of
							// 0 is applied.
							if (progress >= progressBar.getProgress()
									|| progress == 0) {
								progressBar.setProgress(progress);
							}
							Log.d("onUpdate", "-----------------progressBar:;:::"
									+ progress);
							if (progress >= 100) {
								progressBar.setVisibility(View.GONE);
								((TextView) contentView
										.findViewById(R.id.chat_item_file_status_tv)).setText("已完成");
							}
						}
						// The resend icon is shown only while the message type is error.
						View view = contentView
								.findViewById(R.id.chat_item_resend_iv);
						if (view != null) {
							if (msg.getType() == Type.error) {
								view.setVisibility(View.VISIBLE);
							} else {
								view.setVisibility(View.GONE);
							}
						}
						Log.v(TAG, "progress:" + progress + ",Type="
								+ msg.getType());
					}
				}
			}
		};
		handler.post(runnable);
	}

	/**
	 * Blocks on two RequestFuture.get calls, so it must run off the main thread; QueryBeanRunner
	 * calls it from the thread pool. A nickname is fetched first, then an avatar URL. A failed
	 * nickname request leaves the nickname null, but the friend row is still inserted. The
	 * returned bean carries the account without the domain.
	 */
	private MemberBean queryByHttpAndInsertDB(String toXid) {
		MemberBean memberBean = null;
		// Takes the text before the first "@". For example, "bob@host" gives "bob", which is used
		// in both request URLs.
		String jid = toXid.split("@")[0];

		ContentValues contentValues = new ContentValues();

		StringBuffer loginUrl = new StringBuffer(EduURLConstant.NICKNAME_URL);
		loginUrl.append(jid);

		Log.d(TAG, "----------------user/profile/edu:" + loginUrl.toString());

		RequestFuture<String> nickfuture = RequestFuture.newFuture();
		StringRequest nickrequest = new StringRequest(loginUrl.toString(),
				nickfuture, nickfuture);
		EduVolleyManager.getInstance().addToRequestQueue(nickrequest);
		String nickNameString = null;
		try {

			String result = nickfuture.get();
			Log.d(TAG,
					"-----------------------result=" + result);

			JSONObject allJsonObject = new JSONObject(result);

			JSONArray data = allJsonObject.optJSONArray("data");
			// Only the nickname of the first element of "data" is read. Any failure in the request
			// or the parsing lands in the catch and leaves nickNameString null.
			if (data.length() > 0) {
				JSONObject obj = (JSONObject) data.get(0);
				nickNameString = obj.getString("nickname");
			}
		
			Log.d(TAG, "-----------------------nickNameString=" + nickNameString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		contentValues.put(DataBaseHelper.friendsCloums.account, toXid);
		contentValues.put(DataBaseHelper.friendsCloums.nickName, nickNameString);
		contentValues.put(DataBaseHelper.friendsCloums.ftype, "0");
		
		Log.d(TAG, "--------------jidString=" + toXid + "");
		Log.d(TAG, "--------------nickNameString=" + nickNameString);

		StringBuilder avatarUrl = new StringBuilder();
		avatarUrl
		.append(EduURLConstant.AVATAR_IMG_URL).append(jid)
		.append("&size=middle");
		Log.d(TAG, "--------------avatarUrl=" + avatarUrl.toString());

		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequest request = new StringRequest(avatarUrl.toString(),
				future, future);
		EduVolleyManager.getInstance().addToRequestQueue(request);
		String avatarString = null;

		try {
			 avatarString = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--------------avatarString="
				+ avatarString);
		// An avatar response counts only if it starts with "http". An empty, non-URL or failed
		// response stores DEFAULT_AVATAR_URL instead.
		if(avatarString != null){
			if (avatarString.startsWith("http")) {
				Log.i("----avatar----", avatarString + "");
			} else {
				avatarString = EduURLConstant.DEFAULT_AVATAR_URL;
			}
		}else{
			avatarString = EduURLConstant.DEFAULT_AVATAR_URL;
		}
		
		contentValues.put(DataBaseHelper.friendsCloums.image, avatarString);
		CzingDBDAO.insert("friends", contentValues);
		memberBean = new MemberBean();
		memberBean.setgNickName(nickNameString);
		memberBean.setAccount(jid);

		return memberBean;
	}

	/**
	 * The order matters. The peer must be known before recordpath and initView, which uses toXid,
	 * toNick and iSingle. The history loader is posted rather than run inline, so it runs after
	 * onCreate returns, when lvMassage and userBean are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		UploadFileRunnable.register(this);
		RestWebserviceUtil.register(this);
		int type = this.getIntent().getIntExtra("type", -1);
		// Type 1 means the screen was opened from a received message, whose sender becomes the
		// peer. Any other type reads a friend bean. MainActivity.currentChatJID records which
		// conversation is open until onDestroy clears it.
		if (type == 1) {
			// 聊天、群组聊天
			CzingMessageBean msg = (CzingMessageBean) this.getIntent()
					.getSerializableExtra("messageBean");
			if (msg != null) {
				if (msg.getFrom() != null && !msg.getFrom().equals("")) {
					toXid = msg.getFrom();
				}
				if (msg.getFromNick() != null && !msg.getFromNick().equals("")) {
					toNick = msg.getFromNick();
				}
			}
			MainActivity.currentChatJID = msg.getFrom();
		} else {
			// 好友
			MemberBean msg = (MemberBean) this.getIntent().getSerializableExtra(
					"memberBean");
			if (msg != null) {
				if (msg.getXid() != null && !msg.getXid().equals("")) {
					toXid = msg.getXid();
				}
				if (msg.getuName() != null && !msg.getuName().equals("")) {
					toNick = msg.getuName();
				}
			}
			MainActivity.currentChatJID = msg.getXid();

		}
		if (toXid.indexOf("@conference.") > -1) {
			iSingle = false;
		} else {
			iSingle = true;
			// 当作单人聊天
			// 1. 查询数据库，没有，查询服务器信息，并添加到数据库
			// 2. 找到则好办，没有找到则从服务器下载更新并认为是好友
			ThreadPoolManager.getInstance().addSingleAsyncTask(
					new QueryBeanRunner());
		}
		Log.v(TAG, "type,toXid,toNick:" + type + "," + toXid + "," + toNick);
		String userRoot = EleduApplication.getInstance().getUserRootPath();
		recordpath = userRoot
				+ XmppStringUtils.parseLocalpart(toXid) + "/";
		emojis = FaceConversionUtil.getInstace().emojiLists;
		initView();
		chatActivity = this;

		userBean = ((EleduApplication) getApplicationContext()).getUserBean();
		// 查询历史信息
		handler.post(new InitDataRunner());
		audioEngineer = new AudioEngineer();
		
	}
	
	/**
	 * Loads the newest page. With totalCount 30 and pageSize 50 the offset is -20, and the page is
	 * requested with that value. It attaches the adapter and the pull-to-refresh listener, then
	 * marks the conversation as read in the recent list and posts UPDATERECENTMESSAGE_RESULT so
	 * other screens refresh.
	 */
	class InitDataRunner implements Runnable {

		@Override
		public void run() {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			totalCount = CzingDBDAO.queryHistoryMsgCount(toXid, date);
			offset = totalCount - curPage * pageSize;
			listMsg = CzingDBDAO.loadMessageHistoryByPageDESC(toXid, pageSize,
					offset, date);
			curPage++;
			cMsgAdater = new ChatMsgAdapter(ChatActivity.this, listMsg,
					iSingle, userBean, toXid);
			lvMassage.setAdapter(cMsgAdater);
			lvMassage
					.setOnRefreshListener(new SimplePullToRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							new GetHistoryDataTask().execute();
						}
					});

			// Returning true lets each draw proceed. The scroll to the last item happens once, on
			// the first draw made in touch mode.
			lvMassage.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							if (lvMassage.isInTouchMode() && isFirst) {
								lvMassage.setSelection(cMsgAdater.getCount() - 1);
								Log.i("setSelection",
										"setSelection:"
												+ (cMsgAdater.getCount() - 1)
												+ lvMassage.isInTouchMode());
								isFirst = false;
							}
							return true;
						}
					});
			// 更新最近消息，消息不提示
			CzingDBDAO.updateRecentNewTipById(toXid);
			eventBus.post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
		}

	}
	
	/**
	 * Checks the local friend table first and falls back to the blocking server lookup. meBean is
	 * written on a pool thread and read by the click handlers and the popup, which treat null as
	 * not loaded yet.
	 */
	class QueryBeanRunner implements Runnable {

		@Override
		public void run() {
			meBean = CzingDBDAO.queryMemberById(toXid);
			if (meBean == null) {
				meBean = queryByHttpAndInsertDB(toXid);
			}
		}

	}

	/**
	 * Clears the open-conversation marker and undoes each registration made in onCreate.
	 * MsgClearManager's listener is removed only when this is still the current instance.
	 */
	@Override
	protected void onDestroy() {
		MainActivity.currentChatJID = null;
		if (chatActivity == this) {
			chatActivity = null;
			MsgClearManager.setListener(null);
		}
		eventBus.unregister(this);
		UploadFileRunnable.unRegister(this);
		RestWebserviceUtil.unRegister(this);
		super.onDestroy();

	}

	// 获取文件信息
	public String getFileInfo(String filePath) {
		String fileStr = "";
		File file = new File(filePath);
		file.getName();
		return fileStr;
	}

	/**
	 * extType selects the kind: 0 text, 1 image, 2 file, 3 voice, 4 video. For every kind except
	 * text, body is a local file path and the visible text becomes a bracketed label. seconds
	 * matters only for voice. The peer is stored in from and the own account in to, with mySend
	 * marking the direction. The receive handlers match from against toXid in the same way.
	 */
	public void sendMessage(String body, int extType, float seconds) {
		CzingMessageBean msg = new CzingMessageBean();
		FileBean fileBean = null;
		if (1 == extType) {
			// 发送图片消息
			// 文件信息;
			fileBean = setFileBean(fileBean, body, seconds);
			fileBean.setFileType(1);
			fileBean.setIsAuto(1);//自动下载
			msg.setMessage("[图片]");
		} else if (2 == extType) {
			fileBean = setFileBean(fileBean, body, seconds);
			fileBean.setFileType(2);
			msg.setMessage("[文件]");
		} else if (3 == extType) {

			fileBean = setFileBean(fileBean, body, seconds);
			msg.setMessage("[语音]");
			fileBean.setIsAuto(1);
			fileBean.setFileType(3);
		} else if (4 == extType) {
			fileBean = setFileBean(fileBean, body, seconds);
			msg.setMessage("[视频]");
			fileBean.setFileType(4);
		} else {
			msg.setMessage(body);
		}
		msg.setExtType(extType);
		if (iSingle) {
			msg.setType(Type.chat);
		} else {
			msg.setType(Type.groupchat);
			// For a group whose local part is longer than three characters, the stored group logo
			// becomes the message avatar.
			if (toXid != null
					&& XmppStringUtils.parseLocalpart(toXid).length() > 3) {
				String groupId = XmppStringUtils.parseLocalpart(toXid)
						.substring(3);
				Log.i("ChatActivity", "groupId=" + groupId);
				GroupsBean groupsBean = CzingDBDAO.queryGroupBeanById(groupId);
				if (groupsBean != null) {
					msg.setAvatar(groupsBean.getLogo());
				}
			}

		}
		msg.setFrom(toXid);
		msg.setFromNick(toNick);
		msg.setTo(userBean.getAccount() + "@" + EduURLConstant.XMPP_DOMAIN);
		msg.setToNick(userBean.getUserName());
		msg.setResouce("我");
		msg.setMySend(true);
		msg.setReceiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		msg.setMessageNum(0);
		if (fileBean != null) {
			msg.setFileBean(fileBean);
		}
		Log.d(TAG, "--------------msg=" + msg.toString());
		// The message is posted on the bus before it is added to the list. The adapter is then
		// notified to show it at the bottom.
		sendCzingMessageBean(msg);
		listMsg.add(msg);
		cMsgAdater.notifyDataSetChanged();
	}

	private List<CzingMessageBean> mySendMessageList = new ArrayList<CzingMessageBean>();

	/**
	 * Hands the message to EventBus subscribers and keeps it in mySendMessageList.
	 */
	public void sendCzingMessageBean(CzingMessageBean msg) {
		sendChatBroadcast(msg);
		mySendMessageList.add(msg);
	}

	/**
	 * 单人聊天的消息处理
	 * 
	 * @param msg
	 */
	public void receiveSingalCzingMessageBean(CzingMessageBean msg) {
		// Incoming messages are appended. The echo of one of our own is matched by message id and
		// updates its success flag and type (a resent one is another object).
		if (!msg.isMySend()) {
			cMsgAdater.getData().add(msg);
		} else {
			for (CzingMessageBean czingMessageBean : cMsgAdater.getData()) {
				if(msg.getMessageId().equals(czingMessageBean.getMessageId())) {
					czingMessageBean.setIsSuccess(msg.isSuccess());
					czingMessageBean.setType(msg.getType());
				}
			}
		}
		cMsgAdater.notifyDataSetChanged();
		lvMassage.setSelection(lvMassage.getBottom());
		Log.i(TAG, "receiveCzingMessageBean messageId:" + msg.getMessageId()
				+ ",fromId:" + msg.getFrom() + ",toId:" + msg.getTo() + "body:"
				+ msg.getMessage() + "status:" + msg.isSuccess());

	}

	/**
	 * Like the single-chat handler, but the echo of an own message only sets success to true and
	 * leaves its type unchanged.
	 */
	public void receiveMutiCzingMessageBean(CzingMessageBean msg) {
		if (!msg.isMySend()) {
			cMsgAdater.getData().add(msg);
		} else {
			for (CzingMessageBean message : cMsgAdater.getData()) {
				if (msg.getMessageId().equals(message.getMessageId())) {
					message.setIsSuccess(true);
				}
			}
		}
		cMsgAdater.notifyDataSetChanged();
		lvMassage.setSelection(lvMassage.getBottom());
		Log.i(TAG, "receiveCzingMessageBean messageId:" + msg.getMessageId()
				+ ",fromId:" + msg.getFrom() + ",toId:" + msg.getTo() + "body:"
				+ msg.getMessage());

	}

	public void sendChatBroadcast(CzingMessageBean msg) {
		eventBus.post(msg);
	}

	/**
	 * Must run before InitDataRunner, which sets the adapter on lvMassage. It also registers this
	 * activity with MsgClearManager.
	 */
	public void initView() {
		this.setContentView(R.layout.single_chat);

		MsgClearManager.setListener(this);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		lvMassage = (SimplePullToRefreshListView) findViewById(R.id.chat_msg_lv);
		rlTobBar = findViewById(R.id.top_bar_rl);

		btnEmotion = (Button) findViewById(R.id.chat_send_emotion_btn);
		btnAdd = (Button) findViewById(R.id.chat_send_add_btn);
		etWritebox = (EditText) findViewById(R.id.chat_send_writebox_tv);

		tvBack = (TextView) findViewById(R.id.chat_title_back);
		tvName = (MarqueeTextView) findViewById(R.id.chat_title_name);
		btnInfo = (ImageButton) findViewById(R.id.chat_title_info);
		btnMore = (ImageButton) findViewById(R.id.chat_title_more);
		btnSend = (Button) findViewById(R.id.chat_send_send_btn);

		btnVoice = (AudioRecordButton) findViewById(R.id.recordButton);
		btnVoiceSwipe = (Button) findViewById(R.id.chat_send_voice_send_btn);
		btnKeybordSwipe = (Button) findViewById(R.id.chat_send_kb_send_btn);
		// Back to keyboard input: the record button is hidden, and the send button stays hidden
		// until the TextWatcher sees text.
		btnKeybordSwipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnVoiceSwipe.setVisibility(View.VISIBLE);
				btnKeybordSwipe.setVisibility(View.GONE);
				btnVoice.setVisibility(View.GONE);
				etWritebox.setVisibility(View.VISIBLE);
				etWritebox.requestFocus();
				btnSend.setVisibility(View.GONE);
				// 显示软键盘
				mImm.showSoftInput(etWritebox, 0);
			}
		});

		// The switch happens only when requestMic reports the permissions already held. Otherwise
		// the views stay as they are.
		btnVoiceSwipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 申请录音相关权限
				// 用户同意就隐藏相应控件
				if (requestMic()) {
					btnVoiceSwipe.setVisibility(View.GONE);
					btnKeybordSwipe.setVisibility(View.VISIBLE);
					btnVoice.setVisibility(View.VISIBLE);
					etWritebox.setVisibility(View.GONE);
					btnSend.setVisibility(View.GONE);
					// 隐藏掉表情和添加功能的面板
					if (llToolsEmotion.getVisibility() == View.VISIBLE) {
						llToolsEmotion.setVisibility(View.GONE);
					}
					if (rlToolsContainer.getVisibility() == View.VISIBLE) {
						rlToolsContainer.setVisibility(View.GONE);
					}
					// 隐藏软键盘
					mImm.hideSoftInputFromWindow(etWritebox.getWindowToken(), 0);
				}

			}
		});

		rlToolsContainer = findViewById(R.id.chat_tools_container_rl);

		llToolsEmotion = findViewById(R.id.chat_tools_emotion_ll);
		vPhoto = findViewById(R.id.chat_tools_photo_ll);
		vPicture = findViewById(R.id.chat_tools_picture_ll);
		vFile = findViewById(R.id.chat_tools_file_ll);

		// A non-empty box shows only the send button. An empty box shows only the switch-to-voice
		// button, so clearing the box after sending also leaves voice mode.
		etWritebox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (etWritebox.getText().toString() != null
						&& !"".equals(etWritebox.getText().toString())) {
					// 输入框有内容时隐藏语音切换按钮，显示发送按钮
					btnVoiceSwipe.setVisibility(View.GONE);
					btnKeybordSwipe.setVisibility(View.GONE);
					btnVoice.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnVoiceSwipe.setVisibility(View.VISIBLE);
					btnKeybordSwipe.setVisibility(View.GONE);
					btnVoice.setVisibility(View.GONE);
					btnSend.setVisibility(View.GONE);
				}
			}
		});

		// Group chats hide the popup menu button and give the info button the group icon.
		if (iSingle) {
			btnMore.setVisibility(View.VISIBLE);
		} else {
			btnInfo.setBackgroundResource(R.drawable.chat_title_ginfo_selector);
			btnMore.setVisibility(View.GONE);
		}
		tvName.setText(toNick);

		btnEmotion.setOnClickListener(listener);
		btnAdd.setOnClickListener(listener);
		etWritebox.setOnClickListener(listener);
		tvBack.setOnClickListener(listener);
		btnInfo.setOnClickListener(listener);
		btnMore.setOnClickListener(listener);
		btnSend.setOnClickListener(listener);
		vPhoto.setOnClickListener(listener);
		vPicture.setOnClickListener(listener);
		vFile.setOnClickListener(listener);
		PressDialog.create(this, "录音",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});

		// A finished recording is sent as a voice message: extType 3, with the file path and its
		// duration.
		btnVoice.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				// 录音完成之后调用的
				sendMessage(filePath, 3, seconds);
			}
		});

		// Called in dependency order. The pager views are found first, the pages are built, the
		// dots need the page count, and the adapter needs the pages.
		initEmotionView();
		initViewPage();
		initPoint();
		InitViewPageData();

	}

	public void initEmotionView() {
		vpEmotion = (ViewPager) llToolsEmotion.findViewById(R.id.emotion_viewpager);
		llPoint = (LinearLayout) llToolsEmotion.findViewById(R.id.emotion_pot_ll);
	}

	/**
	 * Builds one GridView per emoji list, with a blank page at each end. Example: 3 lists give 5
	 * pages, and the grids sit at positions 1 to 3.
	 */
	private void initViewPage() {
		pageViews = new ArrayList<View>();
		View nullView1 = new View(this);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(getApplicationContext());
			FaceAdapter adapter = new FaceAdapter(getApplicationContext(),
					emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// 点击表情时隐藏语音输入，显示输入框
					btnVoice.setVisibility(View.GONE);
					etWritebox.setVisibility(View.VISIBLE);

					// The adapter is chosen by current, the grid on screen, rather than by the
					// clicked view.
					EmotionBean emoji = (EmotionBean) faceAdapters
							.get(current).getItem(position);
					// The delete icon removes text before the cursor, either a whole bracketed
					// code or one character.
					if (emoji.getId() == R.drawable.face_del_icon) {
						int selection = etWritebox.getSelectionStart();
						String text = etWritebox.getText().toString();
						if (selection > 0) {
							// text2 runs from the character before the cursor to the end of the
							// text. It equals "]" only when the cursor follows a closing bracket
							// at the very end. Then, if a "[" precedes it, everything from the
							// last "[" up to the cursor is removed as one emoji code.
							String text2 = text.substring(selection - 1);
							if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
								int start = text.lastIndexOf("[");
								int end = selection;
								etWritebox.getText().delete(start, end);
								return;
							}
							etWritebox.getText().delete(selection - 1, selection);
						}
					}
					// An item with a non-empty character is turned into a span by
					// FaceConversionUtil. It is appended at the end of the text, not at the
					// cursor.
					if (!TextUtils.isEmpty(emoji.getCharacter())) {
						SpannableString spannableString = FaceConversionUtil
								.getInstace().addFace(getApplicationContext(),
										emoji.getId(), emoji.getCharacter());
						etWritebox.append(spannableString);
					}
				}
			});
			// Seven columns per grid, with no visible selector, so a tap does not leave a
			// highlight.
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View nullView2 = new View(this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * One dot per page, including the spacers. The first and last dots are hidden, and dot 1, the
	 * first grid, starts highlighted.
	 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 12;
			layoutParams.height = 12;
			llPoint.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);

		}
	}

	/**
	 * The pager opens on item 1, the first grid, matching current = 0.
	 */
	private void InitViewPageData() {
		vpEmotion.setAdapter(new ViewPagerAdapter(pageViews));
		vpEmotion.setCurrentItem(1);
		current = 0;
		vpEmotion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Swiping onto a spacer bounces back to the neighbouring grid. Example with 5 pages:
			// selecting 4 jumps to 3 and highlights dot 3, and selecting 0 jumps to 1.
			@Override
			public void onPageSelected(int arg0) {
				current = arg0 - 1;
				draw_Point(arg0);
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vpEmotion.setCurrentItem(arg0 + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vpEmotion.setCurrentItem(arg0 - 1);
						pointViews.get(arg0 - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Starts at 1 because dot 0 belongs to the hidden leading spacer.
	 */
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * Inflates a fresh content view on each call and reuses the PopupWindow. The block of entries
	 * is hidden while meBean is still null. The horizontal offset is computed from ScreenUtil's
	 * screen width.
	 */
	public void showSingleChatPopup(View parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.single_chat_popup, null);

		View llpop = view.findViewById(R.id.sc_popup_ll);
		TextView tvGroup = (TextView) view.findViewById(R.id.sc_popup_group_tv);
		TextView tvCleanRecord = (TextView) view.findViewById(R.id.sc_popup_clear_tv);
		tvGroup.setOnClickListener(listener);
		tvCleanRecord.setOnClickListener(listener);

		if (meBean == null) {
			llpop.setVisibility(View.GONE);
		}

		if (popup == null) {
			popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			ColorDrawable cd = new ColorDrawable(0x0000000); // 背景颜色全透明
			popup.setBackgroundDrawable(cd);
		} else {
			popup.setContentView(view);
		}
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.update();
		int offsetY = ScreenUtil.getScreenWidth2(this) - 202;
		popup.showAsDropDown(rlTobBar, offsetY, 0);
	}

	/**
	 * Rejects an empty or unchanged remark. Otherwise it updates meBean, broadcasts a
	 * friend-manage request with friendManage 1, and updates the title at once. The Handler's
	 * friend.result branch reports the outcome with a toast, reading friendManage 1 as a remark
	 * change.
	 */
	public void showRemarkDialog() {
		final EditText editText = new EditText(this);
		editText.setText(toNick);
		new AlertDialog.Builder(this).setTitle("请输入备注名称").setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String remark = editText.getText().toString().trim();
						if (remark.equals("")) {
							Toast.makeText(ChatActivity.this, "请输入修改昵称名称",
									Toast.LENGTH_SHORT).show();
						} else if (remark.equals(toNick)) {
							Toast.makeText(ChatActivity.this, "请输入其他昵称名称",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.addCategory("com.eltelix.im.parent.category.friend");
							intent.setAction("com.eltelix.im.parent.action.friend.manage");
							intent.putExtra("friendManage", 1);
							meBean.setuName(remark);
							intent.putExtra(
									"account",
									XmppStringUtils.unescapeLocalpart(meBean
											.getAccount()));
							intent.putExtra("nickname", meBean.getuName());
							sendBroadcast(intent);
							tvName.setText(remark);
							popup.dismiss();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private boolean checkCameraHardware() {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds external storage/tyky_eledu/<own account>/<peer local part>/ and creates it if
	 * missing. savePicture checks for "tyky_eledu" in the target path to decide where to write.
	 */
	public void checkPhotoPath() {
		File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		String parentPath = sdDir.getAbsoluteFile() + "/tyky_eledu/"
				+ userBean.getAccount();
		String toName = XmppStringUtils.parseLocalpart(toXid);
		File path = new File(parentPath, toName);
		if (!path.exists()) {
			// 如果没有该目录，则创建目录
			path.mkdirs();
		}
		takePhotoPath = path.getAbsolutePath() + "/";
		Log.v(TAG, "takePhotoPath:" + takePhotoPath);
	}

	/**
	 * The annotation lets EasyPermissions run this method again after the camera permission is
	 * granted. The photo file name is the current time with a .jpg suffix, placed under
	 * checkPhotoPath's directory.
	 */
	@AfterPermissionGranted(PermissionsMgr.CAMERA)
	public void takePhoto() {
		if (!checkCameraHardware()) {
			// 设备中不存在摄像头
			Toast.makeText(this, "未检测到摄像头",
					Toast.LENGTH_LONG).show();
		} else {
			// 设备中存在摄像头
			String exterState = Environment.getExternalStorageState();
			if (exterState.equals(Environment.MEDIA_MOUNTED)) {
				checkPhotoPath();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
				Date date = new Date();
				String filename = format.format(date) + ".jpg";
				takePhotoName = filename;
				mPhotoFile = new File(takePhotoPath + takePhotoName);
				toCamera(mPhotoFile);
			} else {
				Toast.makeText(this, "SD卡不可用",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * The result of PermissionsMgr.checkAudioExtra gates the switch to voice input. AUDIO is the
	 * request code passed to it.
	 */
	@AfterPermissionGranted(AUDIO)
	private boolean requestMic(){
		return PermissionsMgr.checkAudioExtra(this,AUDIO);
	}

	/**
	 * The camera writes its image straight to file. The result comes back to onActivityResult as
	 * PHOTOHRAPH.
	 */
	private void toCamera(File file){
		if (PermissionsMgr.checkCamera(this,PermissionsMgr.CAMERA)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定将拍照后的图片保存到创建好的照片文件中
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, PHOTOHRAPH);
		}
	}

	/**
	 * checkPhotoPath runs first so that takePhotoPath is set when onActivityResult hands it to
	 * savePicture for PICTURE_SELECT_CODE.
	 */
	@AfterPermissionGranted(PermissionsMgr.CAMERA_STORAGE)
	public void selectPhoto() {
		if (PermissionsMgr.checkCameraExtra(this,PermissionsMgr.CAMERA_STORAGE)) {
			checkPhotoPath();
			MultiImageSelectorActivity.startSelect(this, PICTURE_SELECT_CODE,1, 0, true);
		}
	}

	/**
	 * The chosen file returns as FILE_SELECT_CODE. Failure to start the picker only shows a retry
	 * toast.
	 */
	private void showFileChooser() {
		try {
			Intent intent = new Intent(this, LocaleFileMain.class);
			startActivityForResult(intent, FILE_SELECT_CODE);
		} catch (Exception e) {
			Log.e("********", "e:" + e.getMessage());
			Toast.makeText(this, "请重试...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The deletion runs on the handler after confirmation. Only when rows were actually deleted
	 * does it reset the paging state the same way onResume does, empty the list, broadcast
	 * clearHistory and dismiss the popup.
	 */
	public void clearHistoryMsg() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.clear_historymsg_title)
				.setMessage(R.string.clear_historymsg_content)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (CzingDBDAO
												.deleteHistoryById(toXid) > 0) {
											curPage = 1;
											totalCount = 0;
											offset = 0;
											date = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss")
													.format(new Date());
											listMsg.clear();
											cMsgAdater.notifyDataSetChanged();
											Intent i3 = new Intent();
											i3.addCategory("com.eltelix.im.parent.category.clearHistory");
											i3.setAction("com.eltelix.im.parent.action.clearHistory");
											sendBroadcast(i3);
											popup.dismiss();
										}
									}
								});
							}

						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * A cancelled result is ignored entirely, including the call to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			// All returned paths are concatenated into one string. That string is a valid path
			// only when exactly one image comes back. The image is shrunk by savePicture (sample
			// size 4, JPEG quality 80) and then sent as an image message.
			if (requestCode == PICTURE_SELECT_CODE && resultCode == RESULT_OK){
				mSelectPath = data.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for(String p: mSelectPath){
					sb.append(p);
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
				Date date = new Date();
				String filename = format.format(date) + ".jpg";

				String from =userBean.getAccount();
				String to = XmppStringUtils.parseLocalpart(toXid);

				String resultPath = savePicture(sb.toString(), takePhotoPath, filename, 4, 80, from,to);
				if (resultPath==null){
					return;
				}
				sendMessage(resultPath, 1, 0);}

			// The camera result goes to TakePhotoActivity, which returns PHOTORESOULT with a
			// resultPath extra to send.
			if (resultCode == RESULT_OK && requestCode == PHOTOHRAPH) {
				Intent photoIntent = new Intent(this, TakePhotoActivity.class);
				photoIntent.putExtra("photoPath", takePhotoPath);
				photoIntent.putExtra("photoName", takePhotoName);
				Log.v(TAG, "拍照photoPath:" + takePhotoPath + ",photoName:"
						+ takePhotoName);
				startActivityForResult(photoIntent, PHOTORESOULT);
			} else if (resultCode == RESULT_OK && requestCode == PHOTOSELECT) {// 来自于相册的选中的图片所返回的数据
				Uri uri = data.getData();
				Log.v(TAG, "选择相册uri:" + uri);
				String filePath = getFilePathFromContentUri(uri);
				if (filePath != null) {
					filePath = filePath.toLowerCase();
					Log.v(TAG, "选择相册Path:" + filePath);
					startTakePhotoActivity(filePath);
				} else {
					Toast.makeText(getApplicationContext(), "请用系统自带的图库应用选择！", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_OK && requestCode == PHOTORESOULT) {
				// 取得处理后的图片路径
				String resultPath = data.getStringExtra("resultPath");
				sendMessage(resultPath, 1, 0);
			} else if (resultCode == RESULT_OK && requestCode == FILE_SELECT_CODE) {// 点击文件中获取的

				Uri uri = data.getData();
				Log.v(TAG, "选择文件uri:" + uri);
				String filePath = getFilePathFromContentUri(uri);
				if (filePath != null) {
					File file = new File(filePath);
					if (file.exists()) {
						Long fileSize = file.length();
						Log.i(TAG, "选择文件大小:" + fileSize + "," + (fileSize > 20971520L));

						// 20971520 bytes is 20 × 1024 × 1024. Larger files and empty files are
						// refused before sending.
						if (fileSize > (20971520l)) {// 20M
							Toast.makeText(this,
									"上传文件不可以超过20M....",
									Toast.LENGTH_LONG).show();
							return;
						} else if(fileSize == 0) {
							Toast.makeText(this, "上传文件大小不能为0....", Toast.LENGTH_LONG).show();
							return;
						}
					}
					try {
						// A path that names no existing file is URL-decoded, e.g. "%20" becomes a
						// space; a "+" is kept.
						if (!file.exists()) {
							filePath = URLDecoder.decode(filePath.replace("+", "%2B"),
									"UTF-8");
						}
						sendMessage(filePath, 2, 0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "选择文件Path:" + filePath);
				} else {
					Toast.makeText(getApplicationContext(), "请用系统自带的图库应用选择！", Toast.LENGTH_LONG).show();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Splits at the last "/". For example, "/a/b/c.jpg" gives path "/a/b/" and name "c.jpg"; a
	 * path with no slash gives an empty directory and the whole name. Also passes both sides of
	 * the conversation to TakePhotoActivity.
	 */
	public void startTakePhotoActivity(String filePath) {
		int index = filePath.lastIndexOf("/");
		takePhotoPath = filePath.substring(0, index + 1);
		takePhotoName = filePath.substring(index + 1, filePath.length());

		Intent photoIntent = new Intent(this, TakePhotoActivity.class);
		photoIntent.putExtra("photoPath", takePhotoPath);
		photoIntent.putExtra("photoName", takePhotoName);
		Log.v(TAG, "选择photoPath:" + takePhotoPath + ",photoName:"
				+ takePhotoName);

		photoIntent.putExtra("from", userBean.getAccount());
		photoIntent.putExtra("to", XmppStringUtils.parseLocalpart(toXid));
		Log.v(TAG, "选择photoPath:" + takePhotoPath + ",photoName:"
				+ takePhotoName);

		startActivityForResult(photoIntent, PHOTORESOULT);
	}

	/**
	 * Requests a square crop of 128 by 128 with the bitmap returned in the result, which arrives
	 * as PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.CAMERA.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	public String getFilePathFromContentUri(Uri uri) {
		boolean isKitKat = false;
		String filePath = null;

		// 如果是以file:// 开头的
		boolean prefix = uri.toString().startsWith("file://");
		if (prefix) {
			filePath = uri.toString().substring("file://".length());
		} else {
			try {
				if (Build.VERSION.SDK_INT >= 19) {
					isKitKat = true;
				}
				if (isKitKat) {
					filePath = versionIsGrater(this, uri);
				} else {
					String[] filePathColumn = { "_data" };
					ContentResolver contentResolver = this.getContentResolver();
					Cursor cursor = contentResolver.query(uri, filePathColumn,
							null, null, null);
					try {
						Log.v(TAG, "getFilePathFromContentUri cursor count:"
								+ cursor.getCount());
						// 检查媒体文件存不存在
						if (cursor.getCount() >= 1) {
							cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							filePath = cursor.getString(columnIndex);
							Log.v(TAG, "getFilePathFromContentUri filePath:"
									+ filePath);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "e.printStackTrace():" + e.toString());
			}

		}
		return filePath;
	}

	/**
	 * The fileBean argument is not read; a new bean is built from the path. Status starts at 1,
	 * and seconds is rounded to whole seconds, for example 2.6 gives "3".
	 */
	public FileBean setFileBean(FileBean fileBean, String filePath,
			float seconds) {
		FileBean tempbean = new FileBean();
		File file = new File(filePath);
		tempbean.setLocalPath(filePath);
		tempbean.setFileName(file.getName());
		tempbean.setFileSize(String.valueOf(file.length()));
		tempbean.setFileStatus(1);
		tempbean.setFromId(toXid);
		tempbean.setFromNick(toNick);
		tempbean.setSeconds(Integer.toString(Math.round(seconds)));
		return tempbean;
	}

	/**
	 * Marks every file message whose progress is below 100 as error, so its row shows the resend
	 * icon. It runs after each older page is loaded.
	 */
	public void setFileErrorType() {
		for (CzingMessageBean cmb : listMsg) {
			if (cmb.getFileBean() != null) {
				Log.d("", "-------get history----------"
						+ cmb.getFileBean().getFileProgress());
				if (cmb.getFileBean().getFileProgress() < 100) {
					cmb.setType(Type.error);
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Applies a clear signalled through onMsgClear, resetting the paging state to a first-page
	 * view with a new cutoff.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isClear) {
			isClear = false;
			curPage = 1;
			totalCount = 0;
			offset = 0;
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			listMsg.clear();
			cMsgAdater.notifyDataSetChanged();
		}
	}

	/**
	 * Created on the main thread, so posted runnables and handled messages run there. A message
	 * whose obj is not an Intent-bearing message, such as the CHAT_MESSAGE_RESULT one, returns
	 * early. Received messages are shown only when their from equals this conversation's peer.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent localIntent = (Intent) msg.obj;
			// 不带 Intent 的消息无需处理
			if (localIntent == null) {
				return;
			}
			String action = localIntent.getAction();
			int what = msg.what;
			if ("com.eltelix.im.parent.action.singleChat.Recv".equals(action)) {
				CzingMessageBean ml = (CzingMessageBean) localIntent.getExtras()
						.getSerializable("message");
				Log.i("---", ml.getFrom() + "-" + ml.getMessage());
				if (ml.getFrom().equals(toXid)) {
					receiveSingalCzingMessageBean(ml);
					Log.i(TAG, "接到1条新的消息 msg:" + ml.toString());
				}
			} else if ("com.eltelix.im.parent.action.mutiChat.Recv".equals(action)) {
				CzingMessageBean ml = (CzingMessageBean) localIntent.getExtras()
						.getSerializable("message");
				Log.i("---", ml.getFrom() + "-" + ml.getMessage());
				if (ml.getFrom().equals(toXid)) {
					receiveMutiCzingMessageBean(ml);
					Log.i(TAG, "接到1条新的消息 msg:" + ml.toString());
				}
			} else if ("com.eltelix.im.parent.action.friend.result".equals(action)) {
				// For friend.result, operate 1 is a remark change and 2 a group move, and result 0
				// means success. Any other operate shows an empty toast.
				String resultStr = "";
				int operate = localIntent.getIntExtra("friendManage", -2);
				int result = localIntent.getIntExtra("manageResult", -2);
				if (operate == 1) {
					if (result == 0) {
						resultStr = "修改备注成功";
					} else {
						resultStr = "修改备注失败，请重试";
					}
				} else if (operate == 2) {
					if (result == 0) {
						resultStr = "移动分组成功";
					} else {
						resultStr = "移动分组失败，请重试";
					}
				}
				Toast.makeText(ChatActivity.this, resultStr, Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	/**
	 * Handles only document URIs: the document id is split at ":", and its second part is looked
	 * up as _id in the external images table. For example, "image:42" gives _id 42. Any other URI
	 * returns null.
	 */
	@SuppressLint("NewApi")
	private String versionIsGrater(Context context, Uri uri) {
		// DocumentProvider
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			Uri fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] selectionArgs = new String[] { split[1] };
			Cursor cursor = null;
			final String[] projection = { "_data" };
			try {
				cursor = context.getContentResolver().query(fileUri,
						projection, "_id=?", selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					final int column_index = cursor
							.getColumnIndexOrThrow("_data");
					return cursor.getString(column_index);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * EventBus calls onEventAsync on a separate thread. The intent is wrapped in a handler message
	 * so the UI work runs on the main thread.
	 */
	public void onEventAsync(Intent intent) {
		Log.i("chat-Intent-", intent.getAction() + "");

		Message msg = handler.obtainMessage(0, intent);
		handler.sendMessage(msg);
	}

	/**
	 * Sends a message with no Intent, which handleMessage drops right after the null check.
	 */
	public void onEventBackgroundThread(ImCommonConstants.IM_COMMANDS imcommands) {
		switch (imcommands) {
		case CHAT_MESSAGE_RESULT:
			Message msg = handler.obtainMessage(0);
			handler.sendMessage(msg);
			break;
		default:
			break;
		}

	}

	public void onEventMainThread(CzingMessageBean czingMessageBean) {

	}

	public void onEventMainThread(MessageResultBean messageResultBean) {
		cMsgAdater.getData();
	}


	/**
	 * Loads the next older page. offset is computed in the background from the shared paging
	 * fields. curPage advances only when rows came back, so an empty result is requested again at
	 * the same offset on the next pull.
	 */
	private class GetHistoryDataTask extends
			AsyncTask<Void, Void, List<CzingMessageBean>> {

		@Override
		protected List<CzingMessageBean> doInBackground(Void... params) {
			offset = totalCount - (curPage * pageSize);
			return CzingDBDAO
					.loadMessageHistoryByPageDESC(toXid, pageSize, offset,
							date);
		}

		@Override
		protected void onPostExecute(List<CzingMessageBean> result) {
			lvMassage.onRefreshComplete();
			if (result != null && !result.isEmpty()) {
				curPage++;
				// Older rows go in front. setSelection(pageSize) then keeps the previous top
				// message in view: with a full page of 50, position 50 is that message.
				listMsg.addAll(0, result);
				setFileErrorType();
				cMsgAdater.notifyDataSetChanged();
				Log.v(TAG, "cMsgAdater.getCount():" + cMsgAdater.getCount());
				lvMassage.setSelection(pageSize);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
	}

	/**
	 * 将图片按照某个比例进行缩小然后保存到指定目录下
	 *
	 * @param pathFrom
	 *            原始图片路径
	 * @param pathTo
	 *            要保存的文件夹路径
	 * @param nameTo
	 *            要保存的文件名称
	 * @param scale
	 *            缩小的倍数
	 * @param quality
	 *            要保存的图片质量 0-100
	 */
	private String savePicture(String pathFrom, String pathTo, String nameTo,
							 int scale, int quality,String from,String to) {
		InputStream in = null;
		FileOutputStream fos = null;
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		String pathReturn = null;
		try {
			// Its length is only logged.
			File cheakFile = new File(pathTo+nameTo);
			Log.v(TAG, "file.length:" + cheakFile.length());
			// A source folder outside tyky_eledu writes to a new timestamped "wifi_" file under
			// tyky_eledu/<from>/<to>/. Otherwise the output goes beside the given folder as
			// "wifi_" + nameTo.
			if (pathTo.indexOf("tyky_eledu") < 0) {
				pathReturn =  Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/tyky_eledu/" + from + "/" + to + "/wifi_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
			} else {
				pathReturn = pathTo + "wifi_" + nameTo;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			in = new FileInputStream(pathFrom);
			// available() serves as the size test. Under 300 × 1024 bytes the file is copied byte
			// for byte; larger images are decoded with inSampleSize = scale (4 keeps a quarter of
			// the width and height) and recompressed as JPEG at the given quality.
			if (in.available() < 1024 * 300) {// 大小小于300K直接上传原图
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > -1) {
					baos.write(buffer, 0, len);
				}
			} else { // 大于300k进行压缩
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				// An undecodable image shows a toast and returns null, so onActivityResult sends
				// nothing.
				if (bitmap == null) {
					Toast.makeText(ChatActivity.this, "图片已删除或损坏！",
							Toast.LENGTH_SHORT).show();
					return null;
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			File file = new File(pathReturn);
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			pathReturn = null;
		} catch (IOException e) {
			e.printStackTrace();
			pathReturn = null;
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pathReturn;
	}

	/**
	 * Forwards results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
	 * and reruns any method annotated for a granted request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
		// Picks one label for the denial notice. Storage takes precedence over camera, then audio,
		// with a generic label when none match. PermissionsMgr then handles the denial.
		String permissionsName = "相应";
		if (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
			permissionsName ="存储";
		else if (perms.contains(Manifest.permission.CAMERA))
			permissionsName = "相机";
		else if (perms.contains(Manifest.permission.RECORD_AUDIO))
			permissionsName = "录音";
		PermissionsMgr.onPermissionsDenied(this,requestCode,perms,permissionsName);
	}
}
