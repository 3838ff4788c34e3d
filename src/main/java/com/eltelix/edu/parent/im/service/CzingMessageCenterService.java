/*
 * Service that passes EventBus events on to the IM layer. onCreate registers it with the default
 * bus and starts the ping manager, and onDestroy undoes both. In between, greenrobot EventBus
 * calls each onEventAsync method on a background thread, chosen by the event's class. IM commands
 * trigger login or a roster refresh, message beans are sent as single or group chat, and
 * file-transfer progress intents update the stored file bean.
 */
package com.eltelix.edu.parent.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.extension.XMPPPingManager;
import com.eltelix.edu.parent.im.manager.CzingChatManager;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.RosterRunnable;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.UserBean;

import org.jivesoftware.smack.packet.Message.Type;

import de.greenrobot.event.EventBus;

/**
 * 登陆服务管理类, 用到的技术：开线程，事件总线EventBus ，IM建立登陆服务
 */
public class CzingMessageCenterService extends Service {
	private static final String IMLoginPwd = "IM_LOGIN_PASSWORD_PLACEHOLDER";
	private String TAG = "MessageCenterService";
	private CzingConnectionManager czingConnectionManager;
	private EventBus eventBus;
	private ThreadPoolManager threadPoolManager;
	
	/*
	 * handles file transfer progress messages
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			// msg.obj must be an Intent; the handler runs on the thread that created the service
			// and applies the same file-progress filter as onEventAsync(Intent).
			Intent intent = (Intent) msg.obj;
			String actionString = intent.getAction();
			String category = null;
			try {
				// getCategories returns null when the intent has none; the resulting exception is
				// caught, category stays null and the intent is ignored.
				category = intent.getCategories().iterator().next();
				Log.v(TAG, "category:"+category+"，actionString:"+actionString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (category != null && category.equals("com.eltelix.im.parent.category.filetransfer") && actionString.equals("com.eltelix.im.parent.action.filetransfer.send.progress")) {
				CzingMessageBean paramBean = (CzingMessageBean) intent.getSerializableExtra("message");
	        	CzingChatManager.getInstance().updateFileBean(paramBean);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("--onCreate-", "-----------");
		// Registration routes posted events to the onEventAsync methods; the matching unregister
		// in onDestroy stops the bus from holding on to a destroyed service.
		eventBus = EventBus.getDefault(); 
		eventBus.register(this);
		czingConnectionManager = CzingConnectionManager.getInstance();
		threadPoolManager = ThreadPoolManager.getInstance();
		XMPPPingManager.onCreate(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		XMPPPingManager.onDestroy();
	}

	/**
	 * Passes the application context rather than the service to the connection manager.
	 */
	public void createConnectAndLogin(String account,String password){
		CzingConnectionManager.getInstance().creatConnectionAndLogin(getApplication(),account,password);
	}

   /*
    *description:Event results processing
    */ 
	public void onEventAsync(ImCommonConstants.IM_COMMANDS command) {
		Log.i("---onEvent---","="+command);
		// Only LOGIN and UPDATECONTRACT are handled; any other command does nothing.
		switch (command) {
		case LOGIN:
			//the operator of login
			UserBean bean = ((EleduApplication)getApplication()).getUserBean();
            if ("my".equals("my")) {//my account
                createConnectAndLogin(bean.getAccount(), IMLoginPwd);
            }else {
                createConnectAndLogin(bean.getAccount(), bean.getPassword());
            }
			break;
		// Queues a RosterRunnable with argument 1 on the pool's single-task queue.
		case UPDATECONTRACT:
			//update the organization data		
			threadPoolManager.addSingleAsyncTask(new RosterRunnable(getApplication(),1));		
			break;
		}
	}

	
	/*
	 * description: Event results processing
	 */
	public void onEventAsync(CzingMessageBean messageBean) {
		Log.i("---onEvent---","="+messageBean.toString());
		// Message types other than chat and groupchat are ignored.
		if (messageBean.getType()==Type.chat){//asyn chat message
			sendChatMessage(messageBean);
		}else if(messageBean.getType()==Type.groupchat){//asyn groupchat message
			CzingChatManager.getInstance().sendMutiChatMessage(messageBean);
		}		
	}
	
	/*
     * description: asyn chat message 
     */
	private void sendChatMessage(CzingMessageBean paramBean) {
    	CzingChatManager.getInstance().sendChatMessage(paramBean);
    }
	
	
	/**
	 * Posted intents pass the same category and action check as the handler; only the filetransfer
	 * send-progress action updates the stored file bean.
	 */
	public void onEventAsync(Intent intent) {
		String actionString = intent.getAction();
		String category = null;
		try {
			category = intent.getCategories().iterator().next();
			Log.v(TAG, "category:"+category+"，actionString:"+actionString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (category!=null && category.equals("com.eltelix.im.parent.category.filetransfer") && actionString.equals("com.eltelix.im.parent.action.filetransfer.send.progress")) {
			CzingMessageBean paramBean = (CzingMessageBean) intent.getSerializableExtra("message");
        	CzingChatManager.getInstance().updateFileBean(paramBean);
		}
	}
}
