/*
 * Sets up keep-alive pings for XMPP connections. onCreate hooks a creation listener into the Smack
 * registry and starts pinging the current connection. A failed ping on a pinged connection calls
 * reConnect. onDestroy removes the registration and detaches the failure listener from the current
 * connection.
 */
package com.eltelix.edu.parent.im.extension;

import android.content.Context;

import com.eltelix.edu.parent.im.manager.CzingConnectionManager;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * 心跳：每个XMPP连接定时ping服务器，ping不通时通过CzingConnectionManager重连
 */
public class XMPPPingManager {
	/** ping的间隔（秒） */
	private static final int PING_INTERVAL = 60;

	/**
	 * A single shared instance, so onDestroy can unregister the same object it registered.
	 */
	private static final PingFailedListener pingFailedListener = new PingFailedListener() {
		@Override
		public void pingFailed() {
			CzingConnectionManager.getInstance().reConnect();
		}
	};

	private static final ConnectionCreationListener creationListener = new ConnectionCreationListener() {
		@Override
		public void connectionCreated(XMPPConnection connection) {
			startPing(connection);
		}
	};

	/**
	 * The interval is in seconds, here once a minute.
	 */
	private static void startPing(XMPPConnection connection) {
		PingManager pingManager = PingManager.getInstanceFor(connection);
		pingManager.setPingInterval(PING_INTERVAL);
		pingManager.registerPingFailedListener(pingFailedListener);
	}

	/**
	 * 对已有的连接和以后新建的连接都开始心跳
	 */
	public static void onCreate(Context context) {
		XMPPConnectionRegistry.addConnectionCreationListener(creationListener);
		// Covers a connection built before onCreate ran.
		if (CzingConnectionManager.getInstance().getConnection() != null) {
			startPing(CzingConnectionManager.getInstance().getConnection());
		}
	}

	public static void onDestroy() {
		XMPPConnectionRegistry.removeConnectionCreationListener(creationListener);
		if (CzingConnectionManager.getInstance().getConnection() != null) {
			PingManager.getInstanceFor(CzingConnectionManager.getInstance().getConnection())
					.unregisterPingFailedListener(pingFailedListener);
		}
	}
}
