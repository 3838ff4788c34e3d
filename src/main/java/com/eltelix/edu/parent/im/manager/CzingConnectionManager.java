/*
 * Singleton owning the one XMPP connection. creatConnectionAndLogin replaces it with a new
 * connection, wires listeners and logs in; reConnect retries login on a background thread;
 * closeConnection disconnects. Login results and disconnects are posted to EventBus as IM_COMMANDS
 * values. Group chat stanzas go to CzingChatManager, and subscription presences are posted to
 * EventBus as they are. creatConnectionAndLogin and the reconnect task lock the same monitor, so
 * they never work on the connection at once.
 */
package com.eltelix.edu.parent.im.manager;

import android.app.Application;
import android.util.Log;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.extension.EduDelayInfomationProvider;
import com.eltelix.edu.parent.im.extension.EduFileExtension;
import com.eltelix.edu.parent.im.extension.EduFileExtensionProvider;
import com.eltelix.edu.parent.main.util.TimeUtils;

import de.greenrobot.event.EventBus;


import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * XMPP连接管理：建立连接并登录、重连、关闭；连接状态以IM_COMMANDS在EventBus上通知，
 * 群聊消息交给CzingChatManager，好友订阅的Presence发到EventBus
 */
public class CzingConnectionManager {
	private static final String TAG = "CzingConnectionManager";
	private static CzingConnectionManager mInstance = new CzingConnectionManager();

	private XMPPTCPConnection connection;

	static {
		// Registers the file and delay extension parsers when the class loads, before any
		// connection can parse stanzas.
		ProviderManager.addExtensionProvider(EduFileExtension.ELEMENT, EduFileExtension.NAMESPACE,
				new EduFileExtensionProvider());
		ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new EduDelayInfomationProvider());
	}

	private CzingConnectionManager() {
	}

	public static CzingConnectionManager getInstance() {
		return mInstance;
	}

	/**
	 * 还没有登录过时为null
	 */
	public XMPPTCPConnection getConnection() {
		return connection;
	}

	public boolean isLoginSuccess() {
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * 新建连接并以account登录；旧连接先断开
	 */
	public synchronized void creatConnectionAndLogin(Application app, String account, String pwd) {
		if (connection != null) {
			connection.disconnect();
		}
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setHost(EduURLConstant.XMPP_HOST)
				.setPort(EduURLConstant.XMPP_PORT)
				.setServiceName(EduURLConstant.XMPP_DOMAIN)
				// 服务器提供TLS时就用；认证用服务器提供的最强方式（有SCRAM就不发明文密码）
				.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
				.setUsernameAndPassword(account, pwd)
				.build();
		// The field is replaced while the lock is held, so a queued reconnect sees the new
		// connection only after all its listeners are attached.
		connection = new XMPPTCPConnection(config);
		// 好友请求由用户同意或拒绝
		Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.manual);
		connection.addConnectionListener(connectionListener);
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				String date = TimeUtils.getTime(System.currentTimeMillis());
				// The cast holds because the filter passes only groupchat messages. The date is
				// the local receive time, not the send time.
				CzingChatManager.getInstance().mutiMessage((Message) packet, date);
			}
		}, MessageTypeFilter.GROUPCHAT);
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				Presence.Type type = ((Presence) packet).getType();
				// Only subscription requests and replies are forwarded; ordinary availability
				// presences are dropped.
				if (type == Presence.Type.subscribe || type == Presence.Type.subscribed
						|| type == Presence.Type.unsubscribe || type == Presence.Type.unsubscribed) {
					EventBus.getDefault().post(packet);
				}
			}
		}, new StanzaTypeFilter(Presence.class));
		// 每个新连接注册一次单聊监听；消息的保存、下载和通知用应用的Context
		CzingChatManager.getInstance().setmContext(app);
		// The context is set first so the chat listener registered next already has it.
		CzingChatManager.getInstance().clear();
		CzingChatManager.getInstance().initChatListener();
		connectAndLogin();
	}

	/**
	 * 后台重连：断开的连接重新连接并登录
	 */
	public void reConnect() {
		// Single-thread queue, so repeated ping failures lead to reconnect attempts one after
		// another rather than in parallel.
		ThreadPoolManager.getInstance().addSingleAsyncTask(new Runnable() {
			@Override
			public void run() {
				synchronized (CzingConnectionManager.this) {
					// Skips when no login was ever made or the connection is already
					// authenticated.
					if (connection != null && !connection.isAuthenticated()) {
						connectAndLogin();
					}
				}
			}
		});
	}

	public void closeConnection() {
		// Reads the field once, so a concurrent replacement cannot change it between the check and
		// the disconnect.
		XMPPTCPConnection conn = connection;
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
		}
	}

	/**
	 * The caller must hold the lock and have set connection. Success is reported by the
	 * authenticated callback; failure is reported here.
	 */
	private void connectAndLogin() {
		try {
			if (!connection.isConnected()) {
				connection.connect();
			}
			// 断线后重连时Smack在connect()里已自动登录
			if (!connection.isAuthenticated()) {
				connection.login();
			}
		} catch (Exception e) {
			Log.e(TAG, "connect or login failed: " + e);
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCLOSED);
		}
	}

	/**
	 * Created with the singleton and added to each connection built here, so they all report
	 * through the same callbacks.
	 */
	private AbstractConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void authenticated(XMPPConnection conn, boolean resumed) {
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONSUCCESS);
		}

		@Override
		public void connectionClosed() {
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCLOSED);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// 同一帐号在别处登录时服务器以conflict断开
			if (e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) e)
					.getStreamError().getCondition() == StreamError.Condition.conflict) {
				EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCONFLICT);
			} else {
				EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONNECTIONCLOSED);
			}
		}
	};
}
