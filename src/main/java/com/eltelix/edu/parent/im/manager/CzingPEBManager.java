/*
 * Creates, subscribes to and publishes on XMPP publish-subscribe leaf nodes through one
 * PubSubManager bound to the 'pubsub.' subdomain of the connected service. init must run first,
 * once a connection exists, because it builds that manager and all three node methods use it. Node
 * methods print XMPP and connection failures and return normally, so callers get no error signal.
 * createPubsubPacket separately builds a raw PubSub IQ from its addressing, type, one extension
 * and a namespace.
 */
package com.eltelix.edu.parent.im.manager;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.NodeType;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.SubscribeForm;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.xdata.packet.DataForm;

/*****发布订阅节点功能******/
public class CzingPEBManager {

    /**
     * Null until init runs, and replaced on each init call. A later init therefore binds to
     * whatever connection exists at that call.
     */
    private PubSubManager manager;
    public static String TAG = "czingChatManager";
    private Context mContext;
    private String pubSubAddress;

    private CzingPEBManager() {

    }

    public void init(Context mContext){
        // For example, a service name 'host' gives the address 'pubsub.host'.
        pubSubAddress = "pubsub." + getConnection().getServiceName();
        manager = new PubSubManager(getConnection(),pubSubAddress);
        this.mContext = mContext;
    }

    public static CzingPEBManager getInstance() {
       return Holder.instance;
    }

    private static class Holder {
        static final CzingPEBManager instance = new CzingPEBManager();
    }

    private XMPPTCPConnection getConnection() {
        return CzingConnectionManager.getInstance().getConnection();
    }

    /**
     * The form is sent only after the node is created, so if creation throws, the node gets no
     * configuration from here. Open access and publish models let any user subscribe and publish,
     * and items persist up to 65535.
     */
    public void createnode(String NodeID) {
        //配置节点
        ConfigureForm form = new ConfigureForm(DataForm.Type.submit);
        form.setNodeType(NodeType.leaf);
        form.setAccessModel(AccessModel.open);
        form.setPublishModel(PublishModel.open);
        form.setPersistentItems(true);
        form.setNotifyRetract(true);
        form.setMaxItems(65535);//最多发布65535个帖子
        //创建节点
        try {
            LeafNode my_leaf_node = manager.createNode(NodeID);
            my_leaf_node.sendConfigurationForm(form);
            Log.i(TAG, "创建成功");
        } catch (XMPPException e) {
            Log.i(TAG, "创建失败");
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    public void subscribe(String NodeID) {
        //订阅节点
        try {
            LeafNode my_leaf_node = (LeafNode) manager.getNode(NodeID);
            //注册监听器
            my_leaf_node.addItemEventListener(new ItemEventListener() {
                public void handlePublishedItems(ItemPublishEvent items) {
                    PayloadItem temp = (PayloadItem) items.getItems().get(0);
                    Log.i("----", "接收消息" + temp);
                }
            });
            //配置订阅
            SubscribeForm subscriptionForm = new SubscribeForm(DataForm.Type.submit);
            subscriptionForm.setDeliverOn(true);
            subscriptionForm.setDigestFrequency(5000);
            subscriptionForm.setDigestOn(true);
            subscriptionForm.setIncludeBody(true);
            //判断是否已经订阅，如果没有则订阅
            List<Subscription> subscriptions = my_leaf_node.getSubscriptions();
            boolean flag = true;
            for (Subscription s : subscriptions) {
                if (s.getJid().equalsIgnoreCase(getConnection().getUser())) {
                    flag = false;
                    break;
                }
            }

            if (flag) {
                my_leaf_node.subscribe(getConnection().getUser(), subscriptionForm);
            }
            Log.i(TAG, "订阅成功");

        } catch (XMPPException e) {
            Log.i(TAG, "订阅失败");
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Title and content are escaped before being inserted into the XML.
     */
    public void publish(String NodeId, String title, String content) {
        //达一个简单的数据对象
        SimplePayload payload = new SimplePayload("picture", "pubsub:test:picture", "<picture xmlns='pubsub:test:picture'><title>"
                + StringUtils.escapeForXML(title) + "</title><content>" + StringUtils.escapeForXML(content) + "</content></picture>");
        //payload节点中放置数据对象
        PayloadItem item = new PayloadItem<SimplePayload>("voice-guide" + System.currentTimeMillis(), payload);
        // The item id built above is 'voice-guide' plus the current milliseconds, so two publishes
        // in the same millisecond share one id.
        try {
            // getNode looks the node up on the service, so a missing node shows up as an
            // XMPPException that is only logged.
            LeafNode node = (LeafNode) manager.getNode(NodeId);
            System.out.println(item.toXML());
            node.publish(item);
            Log.i(TAG, "发布成功");
        } catch (XMPPException e) {
            Log.i(TAG, "发布失败成功");
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建发布订阅专用的PubSub IQ包
     */
    static PubSub createPubsubPacket(String to,
                                     String from, IQ.Type type, ExtensionElement ext,
                                     PubSubNamespace ns) {
        // The namespace chooses which pubsub element variant is built. The caller supplies from,
        // so nothing here fills it in from the connection.
        PubSub request = new PubSub(ns);
        request.setTo(to);
        request.setType(type);
        request.setFrom(from);
        request.addExtension(ext);
        return request;
    }
}
