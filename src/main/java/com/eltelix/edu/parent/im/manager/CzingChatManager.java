/*
 * Sends and receives XMPP chat messages through Smack and turns them into CzingMessageBean objects
 * for the rest of the app. Incoming one-to-one messages arrive through the listener registered by
 * initChatListener, and incoming room messages are passed in by the caller of mutiMessage. Both
 * paths build a bean, post it inside an Intent on EventBus, queue a MsgHistoryRunnable to store it
 * and show a notification. Outgoing messages go through sendChatMessage or sendMutiChatMessage,
 * which send text directly and hand file messages to UploadFileRunnable. Static maps shared by
 * every call cache chat thread IDs per JID, room objects and joined flags per room, and mContext
 * from setmContext is handed to every runnable and notification.
 */
package com.eltelix.edu.parent.im.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.extension.EduFileExtension;
import com.eltelix.edu.parent.im.task.MsgHistoryRunnable;
import com.eltelix.edu.parent.im.task.UploadFileRunnable;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;
import com.eltelix.edu.parent.model.GroupMemberBean;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

/**
 * Smack消息收发管理
 */
public class CzingChatManager {

	public static String TAG = "czingChatManager";
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static CzingChatManager mInstance = new CzingChatManager();
	/**
	 * Static and overwritten by each sendChatMessage call, so it always holds the chat of the most
	 * recent single-chat send.
	 */
	private static Chat currentChat;

	// 单聊线程ID
	private static Map<String, String> jidThreads = new ConcurrentHashMap<String, String>();
	// 多聊
	private static Map<String, MultiUserChat> jidMutiChats = new ConcurrentHashMap<String, MultiUserChat>();
	// 多聊状态，加入
	private static Map<String, Boolean> jidMutiStatus = new ConcurrentHashMap<String, Boolean>();

	private CzingChatManager() {
	}

	public static CzingChatManager getInstance() {
		return mInstance;
	}

	/**
	 * Null until setmContext runs; it is passed unchanged to every MsgHistoryRunnable,
	 * UploadFileRunnable and notification.
	 */
	private Context mContext;

	/**
	 * Looked up on every call rather than cached, so it follows whatever connection
	 * CzingConnectionManager currently returns.
	 */
	public ChatManager getChatmanager() {
		return ChatManager.getInstanceFor(getConnection());
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;

	}

	/**
	 * After this, the next single-chat send creates a fresh thread, and createMutiChat rejoins
	 * each room because its joined flag is gone.
	 */
	public void clear() {
		jidThreads.clear();
		jidMutiChats.clear();
		jidMutiStatus.clear();
	}

	/**
	 * Attaches a message listener to every chat Smack creates, whether it was opened locally or by
	 * an incoming message; each call registers one more listener.
	 */
	public void initChatListener() {
		ChatManager chatmanager = getChatmanager();

		// 注册单聊消息监听
		ChatManagerListener czingNewChatListener = new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new ChatMessageListener() {
					public void processMessage(Chat chat, Message message) {

						FileBean fileBean = null;

						Log.i("-thread-", "" + chat.getThreadID());
						// Maps the sender's bare JID to this chat's thread so
						// createSingalChatByFulljid can reuse the thread for replies to that JID;
						// a later message from the same JID overwrites the entry.
						jidThreads.put(XmppStringUtils.parseBareJid(message.getFrom()), chat.getThreadID());

						Log.i("---chat---", message.toXML().toString());
						// The delayed-delivery stamp is only logged; the receive time stored below
						// always comes from the local clock.
						ExtensionElement delayExension = message.getExtension("delay", "urn:xmpp:delay");
						if (delayExension instanceof DelayInformation) {
							DelayInformation d = (DelayInformation) delayExension;
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dataString = df.format(d.getStamp());
							Log.i("-dataString-", "" + dataString);
						}
						ExtensionElement pe = message.getExtension("EleduFilePackExtension","file.eledu.com.cn");
						if (pe != null) {
							Log.i("------------", "--------------");
						}
						// When present, the file extension's content is JSON that describes the
						// attached file.
						if (pe instanceof EduFileExtension) {
							EduFileExtension fpe = (EduFileExtension) pe;

							try {
								Log.v("-FilePacketExtension-", "" + fpe.getFileContent());
								JSONObject obj = new JSONObject(fpe.getFileContent());

								// The bean exists before its fields are read, so a missing key
								// leaves a partly filled bean, which is discarded on that error.
								fileBean = new FileBean();

								fileBean.setFileId(obj.getString("fileId"));
								// Keeps only the last path element of the sender's name, so a name
								// such as a/b\c.txt becomes c.txt before it forms part of the
								// local path.
								fileBean.setFileName(baseFileName(obj.getString("fileName")));
								fileBean.setFileSize(obj.getString("fileSize"));
								fileBean.setFileMD5(obj.getString("fileMD5"));
								fileBean.setSendDate(obj.getString("sendDate"));
								fileBean.setFileType(obj.getInt("fileType"));

								fileBean.setFromId(obj.getString("fromId"));
								fileBean.setFromNick(obj.getString("fromNick"));
								fileBean.setSeconds(obj.getString("seconds"));

								fileBean.setFileStatus(-1);
								// The server path arrives URL-encoded and is decoded as UTF-8
								// here.
								fileBean.setServerPath(URLDecoder.decode(obj.getString("serverPath"), "UTF-8"));
								fileBean.setIsAuto(obj.getInt("isAuto"));
								Log.i("-------------", fileBean.getServerPath());
							} catch (JSONException e) {
								fileBean = null;
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Only stanzas with a body become chat entries; bodiless ones are just
						// logged.
						if (message.getBody() != null) {
							Log.v(TAG, "czingNewMessageListener Received message: " + message.toXML());
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String date = sdf.format(new Date());

							CzingMessageBean msg = new CzingMessageBean();
							// Concatenates thread ID and stanza ID; for example, thread abc and
							// packet 42 give abc42, and a null thread adds the text null.
							msg.setMessageId(message.getThread() + message.getPacketID());
							msg.setFrom(XmppStringUtils.parseBareJid(message.getFrom()));

							// Nickname and avatar come from the stored member record when
							// non-empty; otherwise the JID localpart and the default avatar URL
							// are used.
							MemberBean bean = CzingDBDAO.queryMemberById(XmppStringUtils.parseBareJid(message.getFrom()));
							if (bean != null && bean.getuName() != null && !bean.getuName().equals("")) {
								msg.setFromNick(bean.getuName());
							} else {
								msg.setFromNick(XmppStringUtils.parseLocalpart(message.getFrom()));
							}
							if (bean != null && bean.getAvatar() != null && !bean.getAvatar().equals("")) {
								msg.setAvatar(bean.getAvatar());
							} else {
								msg.setAvatar(EduURLConstant.DEFAULT_AVATAR_URL);
							}
							msg.setResouce(XmppStringUtils.parseResource(message.getFrom()));
							msg.setTo(message.getTo());
							msg.setMessage(message.getBody());
							msg.setSubject(message.getSubject());
							msg.setType(message.getType());
							msg.setLanguage(message.getLanguage());
							msg.setReceiveTime(date);
							// Incoming messages get a messageNum of 1, but an error-type stanza is
							// a bounce of something this user sent, so it becomes mySend with 0.
							msg.setMessageNum(1);
							if (message.getType() == Message.Type.error) {
								Log.i("--------error--------", "-------error-------");
								msg.setMySend(true);
								msg.setMessageNum(0);
							}

							if (fileBean != null) {
								// The download target is external storage, then the app folder,
								// then the receiver localpart, the sender localpart and the file
								// name; for example, to alice@host and from bob@host with a.jpg
								// ends in /alice/bob/a.jpg.
								fileBean.setLocalPath(Environment.getExternalStorageDirectory() + "/" + "tyky_eledu"
										+ "/" + XmppStringUtils.parseLocalpart(msg.getTo()) + "/"
										+ XmppStringUtils.parseLocalpart(msg.getFrom()) + "/" + fileBean.getFileName());
								msg.setFileBean(fileBean);
								msg.setExtType(fileBean.getFileType());
							} else {
								msg.setExtType(0);
							}

							Intent i = new Intent();
							i.setAction("com.eltelix.im.parent.action.singleChat.Recv");
							i.addCategory("com.eltelix.im.parent.category.message.recv");
							i.putExtra("message", msg);
							// The Intent is only a carrier posted to EventBus, where subscribers
							// can filter on its action and category; it is not sent as an Android
							// broadcast here.
							EventBus.getDefault().post(i);

							// 单聊消息保存到数据库
							ThreadPoolManager.getInstance().addSingleAsyncTask(new MsgHistoryRunnable(msg, mContext));
							PubSubMsgManager.getInstance().showChatNotification(mContext, msg);
						} else {
							Log.v(TAG, "czingNewMessageListener message PubSub:======" + message.toXML());
						}
					}
				});
			}
		};

		chatmanager.addChatListener(czingNewChatListener);

	}

	/**
	 * The key must equal the bare JID stored by the incoming listener for an existing thread to be
	 * reused. getThreadChat returns null when this ChatManager holds no chat for that thread,
	 * which is why sendChatMessage checks for null.
	 */
	public Chat createSingalChatByFulljid(String fulljid) {
		String threadid = jidThreads.get(fulljid);
		Log.i("-getthread-", "" + threadid);
		Chat chat = null;
		if (threadid != null) {
			chat = getChatmanager().getThreadChat(threadid);
		} else {
			chat = getChatmanager().createChat(fulljid);
			Log.i("-creatThread-", "" + chat.getThreadID());
			jidThreads.put(fulljid, chat.getThreadID());

		}
		return chat;
	}

	// 发送MessageBean到指定房间
	public void sendMutiChatMessage(CzingMessageBean paramBean) {
		// The logged-in user's account becomes the room nickname.
		UserBean ub = EleduApplication.getInstance().getUserBean();
		String nickName = ub.getAccount();
		MultiUserChat muc;
		// A join failure ends the send here: every branch records the message as a failed own send
		// through MultiUserChatErrorHandler. SmackException also triggers a reconnect first, as
		// does a NullPointerException whose message mentions XMPPConnection.
		try {
			muc = createMutiChat(paramBean.getFrom(), nickName, 0);
		} catch (XMPPException.XMPPErrorException e) {
			MultiUserChatErrorHandler(paramBean, null);
			e.printStackTrace();
			return;
		} catch (SmackException e1) {
			e1.printStackTrace();
			CzingConnectionManager.getInstance().reConnect();
			MultiUserChatErrorHandler(paramBean, null);
			return;
		} catch (NullPointerException e){
			if(e.getMessage() != null && e.getMessage().contains("XMPPConnection"))
				CzingConnectionManager.getInstance().reConnect();
			MultiUserChatErrorHandler(paramBean, null);
			return;
		}

		final Message message = muc.createMessage();
		message.setBody(paramBean.getMessage());
		
		// A millisecond timestamp serves as the ID when none is set, so the stored row and the
		// outgoing packet share one ID.
		if(paramBean.getMessageId() == null){
			String messageId = String.valueOf(System.currentTimeMillis());
			paramBean.setMessageId(messageId);
		}
		Log.d("messageBean--mu", paramBean.toString());
		// Stores the message once before sending; each outcome below queues another save of the
		// same bean with isSuccess set.
		ThreadPoolManager.getInstance()
				.addSingleAsyncTask(new MsgHistoryRunnable(paramBean, mContext));
		if (paramBean.getMessageId() != null) {
			message.setPacketID(paramBean.getMessageId());
		}

		// An extType of 0 is plain text sent straight to the room; any other type is passed to
		// UploadFileRunnable together with the room.
		if (paramBean.getExtType() == 0) {
			try {
				if (getConnection().isConnected() && muc != null){
					muc.sendMessage(message);
					paramBean.setIsSuccess(true);
					ThreadPoolManager.getInstance().addSingleAsyncTask(new MsgHistoryRunnable(paramBean, mContext));
				}else{
					paramBean.setIsSuccess(false);
					ThreadPoolManager.getInstance().addSingleAsyncTask(new MsgHistoryRunnable(paramBean, mContext));
				}

			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
				// The built message is passed along so that its body, subject and language are
				// copied into the failed bean.
				MultiUserChatErrorHandler(paramBean, message);
			}
		} else {
			if (getConnection().isConnected() && muc != null)
				ThreadPoolManager.getInstance().addAsyncTask(
						new UploadFileRunnable(mContext, null, muc, paramBean));
		    else{
				// With no connection, a file message is only stored as an error with isSuccess
				// false, and nothing is queued for upload.
				paramBean.setType(Message.Type.error);
				paramBean.setIsSuccess(false);
				ThreadPoolManager.getInstance().addSingleAsyncTask(
						new MsgHistoryRunnable(paramBean, mContext));
			}
		}

	}

	private void MultiUserChatErrorHandler(CzingMessageBean paramBean, Message message) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		String fromId = paramBean.getFrom();
		String gid = XmppStringUtils.parseLocalpart(fromId);
		String account = XmppStringUtils.parseResource(fromId);

		// Without a member record for the account, the raw account stays as the resource and
		// fromNick is left unchanged.
		GroupMemberBean gm = CzingDBDAO.getGroupMemeberByAccount(account);

		// The ID falls back to the stanza ID of the message, then to a timestamp.
		if(paramBean.getMessageId() == null){
			if(message == null || message.getStanzaId() == null)
				paramBean.setMessageId(String.valueOf(System.currentTimeMillis()));
			else
				paramBean.setMessageId(message.getStanzaId());
		}
		
		paramBean.setFrom(XmppStringUtils.parseBareJid(fromId));

		if (gm != null) {
			Log.i(TAG, "-----------------------groupMemberBean.getNickName()="
					+ gm.getNickName());
			Log.i(TAG, "-----------------------groupMemberBean.getUserName()="
					+ gm.getUserName());
			paramBean.setResouce(gm.getAccount());
			paramBean.setFromNick(gm.getGroupName());
		} else {
			paramBean.setResouce(account);
		}
		if(message != null){
			paramBean.setMessage(message.getBody());
			paramBean.setSubject(message.getSubject());
		}
		paramBean.setType(Message.Type.error);
		paramBean.setReceiveTime(date);
		Log.i("--------error--------", "-------error-------");
		paramBean.setMySend(true);
		paramBean.setMessageNum(0);
		if(message != null){
			paramBean.setLanguage(message.getLanguage());
		}
		paramBean.setExtension(null);

		// The group ID is the room localpart without its first three characters; a localpart
		// shorter than three characters throws StringIndexOutOfBoundsException.
		gid = XmppStringUtils.parseLocalpart(fromId).substring(3);
		try {
			// Blocks the calling thread for 500 ms before publishing; an interrupt is swallowed
			// and the work continues.
			Thread.currentThread();
			Thread.sleep(500);
		} catch (Exception e) {
		}

		paramBean.setIsSuccess(false);

		// Uses the group's logo as the avatar when it is non-empty, else the default group avatar
		// URL.
		GroupsBean groupsBean = CzingDBDAO.queryGroupBeanById(gid);
		if (groupsBean != null && groupsBean.getLogo() != null&& !groupsBean.getLogo().equals("")) {
			paramBean.setAvatar(groupsBean.getLogo());
		} else {
			paramBean.setAvatar(EduURLConstant.GROUP_DEFAULT_AVATAR_URL);
		}

		Intent i = new Intent();
		i.setAction("com.eltelix.im.parent.action.mutiChat.Recv");
		i.addCategory("com.eltelix.im.parent.category.message.recv");
		i.putExtra("message", paramBean);
		EventBus.getDefault().post(i);
		// 群聊消息保存到数据库
		ThreadPoolManager.getInstance().addSingleAsyncTask(
				new MsgHistoryRunnable(paramBean, mContext));
	}

	// 创建mutichat
	private MultiUserChat createMutiChat(String gid, String nickName,
			int historySize) throws XMPPException.XMPPErrorException, SmackException {

		// A cached room is reused only while it is joined; otherwise a room object is fetched from
		// MultiUserChatManager for the current connection and cached.
		MultiUserChat muc = jidMutiChats.get(gid);
		Log.i(TAG, "nickName==" + nickName + ",gid==" + gid);
		if (muc != null) {
			Log.i(TAG, "" + muc.isJoined());
		}
		if (null == muc || !muc.isJoined()) {
			Log.i(TAG, "new----------");
			muc = MultiUserChatManager.getInstanceFor(getConnection())
					.getMultiUserChat(gid);
			jidMutiChats.put(gid, muc);
		}

		DiscussionHistory history = new DiscussionHistory();
		// Zero characters of history means the join replays no past room messages.
		history.setMaxChars(0);

		// Joins when the room is not joined or has no joined flag yet, for example right after
		// clear. leave runs first, then createOrJoin waits up to 1000 ms for the reply.
		if (!muc.isJoined() || jidMutiStatus.get(gid) == null) {
			Log.i(TAG, "jion----------");
			muc.leave();
			muc.createOrJoin(nickName, null, history, 1000L);
			jidMutiStatus.put(gid, true);
		}

		return muc;

	}

	
	// 多聊投放到MessageBean
	public void mutiMessage(Message message, String date) {
		boolean hasExt = false;
		String extension = null;

		FileBean fileBean = null;

		ExtensionElement pe = message.getExtension("EleduFilePackExtension",
				"file.eledu.com.cn");
		// Parses the same JSON file description as the single-chat listener. There is no catch-all
		// handler here, so a runtime exception during parsing reaches the caller.
		if (pe instanceof EduFileExtension) {
			EduFileExtension fpe = (EduFileExtension) pe;

			Log.v("--mutiChat--Extension-", "" + fpe.getFileContent());

			String content = fpe.getFileContent();
			try {

				Log.v("-FilePacketExtension-", "" + fpe.getFileContent());
				JSONObject obj = new JSONObject(content);

				fileBean = new FileBean();

				fileBean.setFileId(obj.getString("fileId"));
				fileBean.setFileName(baseFileName(obj.getString("fileName")));
				fileBean.setFileSize(obj.getString("fileSize"));
				fileBean.setFileMD5(obj.getString("fileMD5"));
				fileBean.setSendDate(obj.getString("sendDate"));
				fileBean.setFileType(obj.getInt("fileType"));

				fileBean.setFromId(obj.getString("fromId"));
				fileBean.setFromNick(obj.getString("fromNick"));
				
				fileBean.setSeconds(obj.getString("seconds"));

				fileBean.setFileStatus(-1);
				
				fileBean.setServerPath(URLDecoder.decode(obj.getString("serverPath"), "UTF-8"));

				fileBean.setIsAuto(obj.getInt("isAuto"));

				Log.i("-------------", fileBean.getServerPath());
			} catch (JSONException e) {
				fileBean = null;
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(); // 创建 Intent 对象
			intent.setAction("com.eltelix.im.parent.action.subscribe");
			if (content != null && !content.equals("")) {
				intent.putExtra("content", content);
			}
		}

		// The caller's date becomes the stored receive time instead of the local clock.
		if (message.getBody() != null) {
			String fromId = message.getFrom();
			String gid = XmppStringUtils.parseLocalpart(fromId);
			String account = XmppStringUtils.parseResource(fromId);
			Log.i(TAG, "------nameString" + gid);
			// The group is looked up by the room localpart without its first three characters; a
			// shorter localpart throws before any bean is built.
			GroupsBean groupsBean = CzingDBDAO.queryGroupBeanById(gid.substring(3));

			CzingMessageBean msg = new CzingMessageBean();
			
			if(message.getStanzaId() == null)
				msg.setMessageId(String.valueOf(System.currentTimeMillis()));
			else
				msg.setMessageId(message.getStanzaId());
			
			msg.setFrom(XmppStringUtils.parseBareJid(fromId));
			// Without a stored group, the bare room JID is shown as the name.
			if(groupsBean!=null)
			{
				msg.setFromNick(groupsBean.getName());
			}else
			{
				//找不到群名显示id
				msg.setFromNick(XmppStringUtils.parseBareJid(fromId));
			}
			
			msg.setResouce(account);
			msg.setMessage(message.getBody());
			msg.setTo(message.getTo());

			msg.setSubject(message.getSubject());
			msg.setType(message.getType());
			msg.setReceiveTime(date);
			// In a room, the user's own messages come back with their nickname as the resource; a
			// match on username or account marks them mySend with messageNum 0.
			if(isMe(account)) {
				msg.setMySend(true);
				msg.setMessageNum(0);
			}else {
				msg.setMessageNum(1);
			}
				
			if (message.getType() == Message.Type.error) {
				Log.i("--------error--------", "-------error-------");
				msg.setMySend(true);
				msg.setMessageNum(0);
			}

			if (fileBean != null) {
				fileBean.setLocalPath(Environment.getExternalStorageDirectory()+ "/" + "tyky_eledu" + "/"
						+ XmppStringUtils.parseLocalpart(msg.getTo()) + "/"
						+ XmppStringUtils.parseLocalpart(msg.getFrom()) + "/" + fileBean.getFileName());
				msg.setFileBean(fileBean);
				msg.setExtType(fileBean.getFileType());
			} else {
				msg.setExtType(0);
			}

			msg.setLanguage(message.getLanguage());
			if (hasExt) {
				msg.setExtension(extension);

			}

			// Recomputes the same group ID used for the lookup above, this time for the avatar
			// lookup.
			gid = XmppStringUtils.parseLocalpart(fromId).substring(3);
			// Blocks the calling thread for 500 ms; an interrupt is swallowed.
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (Exception e) {
			}

			// Received group messages are stored as successful unless they are error bounces.
			msg.setIsSuccess(message.getType() != Message.Type.error);

			// 添加群头像
			GroupsBean groupBean = CzingDBDAO.queryGroupBeanById(gid);
			if (groupBean != null && groupBean.getLogo() != null&& !groupBean.getLogo().equals("")) {
				msg.setAvatar(groupBean.getLogo());
			} else {
				msg.setAvatar(EduURLConstant.GROUP_DEFAULT_AVATAR_URL);
			}

			Intent i = new Intent();
			i.setAction("com.eltelix.im.parent.action.mutiChat.Recv");
			i.addCategory("com.eltelix.im.parent.category.message.recv");
			i.putExtra("message", msg);
			EventBus.getDefault().post( i);
			
			Log.i(TAG,"mutiChatPacketListener Received message from,to,body,date:"
								+ message.getFrom()
								+ ","+ message.getTo()
								+ ","+ message.getBody()
								+ "," + date);
			
			Log.d("messageBean--mu", msg.toString());
			// The bean is stored and a notification is shown for every bodied room message,
			// including the user's own.
			ThreadPoolManager.getInstance().addSingleAsyncTask(
					new MsgHistoryRunnable(msg, mContext));
			// 添加通知消息
			PubSubMsgManager.getInstance().showChatNotification(mContext, msg);
		}
	}
	
	/**
	 * Converts backslashes to slashes and keeps the last path element, so a/..\b.txt yields b.txt.
	 * A bare . or .. becomes empty and null stays null, which keeps received names inside the
	 * target folder.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}

	public boolean isMe(String resourceClean){
		UserBean userBean = EleduApplication.getInstance().getUserBean();
		// resourceClean must not be null, since equals is called on it; the user bean from
		// EleduApplication is assumed present.
		boolean myName = resourceClean.equals(userBean.getUserName()) || resourceClean.equals(userBean.getAccount());
		return myName;
	}

	public XMPPConnection getConnection() {
		return CzingConnectionManager.getInstance().getConnection();
	}

	// 单聊消息
	public void sendChatMessage(CzingMessageBean paramBean) {
		
		// For an outgoing message, the from field holds the peer's JID, which is used to open the
		// chat and to look up the avatar.
		String from = paramBean.getFrom();

		// saveData runs before the send and again after it, posting and storing the bean first as
		// built and then with its send outcome. After a NotConnectedException it runs a third
		// time.
		this.saveData(paramBean, from);
		currentChat = createSingalChatByFulljid(from);

		try {
			if (paramBean.getExtType() == 0) {
				// Text goes out only when the login succeeded and a chat exists. Otherwise, with
				// the network up, the bean only gets error type, and with no network only
				// isSuccess is set false.
				if (CzingConnectionManager.getInstance().isLoginSuccess() && currentChat != null) {
					currentChat.sendMessage(paramBean.getMessage());
					paramBean.setType(Message.Type.chat);
					paramBean.setIsSuccess(true);
				} else if (NetUtil.getNetworkState(EleduApplication.getInstance()) != NetUtil.NETWORK_NONE) {
					paramBean.setType(Message.Type.error);
				} else {
					paramBean.setIsSuccess(false);
				}
			}
			//文件消息
			else if (getConnection().isConnected() && currentChat != null) {
				ThreadPoolManager.getInstance().addAsyncTask(
						new UploadFileRunnable(mContext, currentChat, null, paramBean));
			} else {
				paramBean.setType(Message.Type.error);
			}
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			paramBean.setIsSuccess(false);
			paramBean.setType(Message.Type.error);
			this.saveData(paramBean, from);
		}
		
		this.saveData(paramBean, from);
	}
	
	/**
	 * Fills the avatar from the member record or the default, ensures an ID, sleeps 500 ms, and
	 * marks the bean as the user's own. It then posts the bean and queues a save through
	 * addAsyncTask rather than the single-task queue the other saves use.
	 */
	private void saveData(CzingMessageBean paramBean,String from){
		
		MemberBean bean = CzingDBDAO.queryMemberById(from);

		if (bean != null && bean.getAvatar() != null&& !bean.getAvatar().equals("")) {
			paramBean.setAvatar(bean.getAvatar());
		} else {
			paramBean.setAvatar(EduURLConstant.DEFAULT_AVATAR_URL);
		}
		Intent i = new Intent();
		i.setAction("com.eltelix.im.parent.action.singleChat.Recv");
		i.addCategory("com.eltelix.im.parent.category.message.recv");
		i.putExtra("message", paramBean);
		
		if(paramBean.getMessageId() == null)
			paramBean.setMessageId(String.valueOf(System.currentTimeMillis()));

		try {
			Thread.currentThread();
			Thread.sleep(500);
		} catch (Exception e) {
		}

		paramBean.setIsMySend(true);
		EventBus.getDefault().post( i);

		
		Log.i("--------paramBean",""+paramBean.isSuccess());
		
		// 单聊消息保存到数据库
		ThreadPoolManager.getInstance().addAsyncTask(
				new MsgHistoryRunnable(paramBean, mContext));
	}
	
	/**
	 * Queues another save of the bean on the single-task queue; no event is posted.
	 */
	public void updateFileBean(CzingMessageBean paramBean){
		// 单聊消息保存到数据库
		ThreadPoolManager.getInstance().addSingleAsyncTask(
				new MsgHistoryRunnable(paramBean, mContext));
	}

	private static class Holder {
		static final CzingChatManager instance = new CzingChatManager();
	}

}
