// Stand-in for the Hyphenate chat SDK's EMClient (served SDK needs its native library and cloud): the
// client's work is handed to Smack against the XMPP stand-in, on a host of its own (xmpp.host, xmpp.port
// and hyphenate.domain of the app's settings file). Login connects and logs in on a thread of its own;
// a new login ends the last one.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

import java.io.InputStream;
import java.util.Properties;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final Properties settings = new Properties();
    private XMPPTCPConnection connection;
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Reads where the server is; Smack is set up here, as its start-up deadlocks when two threads begin it at once. */
    public void init(Context context, EMOptions options) {
        try (InputStream in = context.getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SmackConfiguration.getVersion();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Sends over the logged-in connection. */
    void send(Stanza stanza) throws SmackException.NotConnectedException {
        XMPPTCPConnection c;
        synchronized (this) {
            c = connection;
        }
        if (c == null) {
            throw new SmackException.NotConnectedException();
        }
        c.sendStanza(stanza);
    }

    /** A user's JID on the client's host. */
    String jid(String username) {
        return username + "@" + settings.getProperty("hyphenate.domain");
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setHost(settings.getProperty("xmpp.host"))
                        .setPort(Integer.parseInt(settings.getProperty("xmpp.port")))
                        .setServiceName(settings.getProperty("hyphenate.domain"))
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setUsernameAndPassword(username, password).setResource("hyphenate").build());
                c.addAsyncStanzaListener(new StanzaListener() {
                    @Override
                    public void processPacket(Stanza stanza) {
                        Message m = (Message) stanza;
                        if (m.getBody() != null) {
                            chatManager.receive(XmppStringUtils.parseLocalpart(m.getFrom()), m.getBody());
                        }
                    }
                }, MessageTypeFilter.CHAT);
                logout(false, null);
                try {
                    c.connect().login();
                } catch (Exception e) {
                    c.disconnect();
                    callback.onError(-1, e.toString());  // a wrong password, or no server
                    return;
                }
                synchronized (EMClient.this) {
                    connection = c;
                    currentUser = username;
                }
                callback.onSuccess();
            }
        }).start();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        XMPPTCPConnection last;
        synchronized (this) {
            last = connection;
            connection = null;
            currentUser = null;
        }
        if (last != null) {
            last.disconnect();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
