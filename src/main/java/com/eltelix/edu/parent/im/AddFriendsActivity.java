/*
 * Shows a user's profile page in a Cordova web view and links it to native instant-messaging
 * actions. The Intent supplies the account, either directly or from a MemberBean, together with
 * group and add-friend flags. These values and the contact-list check are put into the local HTML
 * route. A JavaScript object named IMUserInfo lets the page close the screen, open ChatActivity or
 * start a friend request. The friend request runs on the UI thread for its dialogs, then calls
 * addContact on a background thread and posts the result back. The activity registers with
 * EventBus while building the view and unregisters in onDestroy.
 */
package com.eltelix.edu.parent.im;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.chat.DemoHelper;
import com.eltelix.edu.parent.chat.ui.ChatActivity;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;

@SuppressLint("JavascriptInterface")
public class AddFriendsActivity extends CordovaActivity implements View.OnClickListener, Runnable {
    private EventBus eventBus;
    private String mAccount;

    private boolean isGroupChat, isFriend = false, mIsAddFriend;
    // Executor
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() sets up appView, which initView needs for loadUrl and getEngine, so it must run
        // before initView.
        super.init();
        initView();
    }

    private void initView() {
        eventBus = EventBus.getDefault();
        // greenrobot EventBus 2 refuses to register an object without onEvent methods, so
        // onEventMainThread must exist for this call to succeed.
        eventBus.register(this);
        isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
        // When the extra is absent it defaults to true, so chat() opens a conversation unless the
        // caller passes false.
        mIsAddFriend = getIntent().getBooleanExtra("isAddFriend", true);
        // 用户账户

        mAccount = getIntent().getStringExtra("mAccount");
        if (mAccount == null && getIntent().hasExtra("MEMBERBEAN")) {// 聊天页传来的是好友的 MemberBean
            // Only the part before the first "@" is kept: "tom@host" becomes "tom", and a value
            // with no "@" stays whole.
            mAccount = ((MemberBean) getIntent().getSerializableExtra("MEMBERBEAN")).getAccount().split("@")[0];
        }

        int isInContactList = 0;
        // The flag is sent to the page as 1 or 0, so the page knows whether the user is already a
        // contact.
        if (DemoHelper.getInstance().getContactList().containsKey(mAccount)) {
            isInContactList = 1;
        }

        // Example: account "tom", a contact and not a group chat give
        // ".../main.html#/personal/tom/1/0".
        loadUrl("file:///android_asset/www_v2/html/im/main.html#/personal/" + mAccount + "/" + isInContactList + "/" + (isGroupChat ? 1 : 0));

        Object jsInterface = new Object() {
            @JavascriptInterface
            public void back() {
                finish();
            }

            @JavascriptInterface
            public void chat() {
                // If the flags allow a chat, it opens a conversation; otherwise it just closes
                // this screen.
                if (isGroupChat || mIsAddFriend) {
                    String username = mAccount;
                    if (username.equals(EMClient.getInstance().getCurrentUser())) {
                        Toast.makeText(AddFriendsActivity.this, R.string.Cant_chat_with_yourself, Toast
                                .LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(AddFriendsActivity.this, ChatActivity.class);
                        // chatType 2 is set only for group chats; a one-to-one chat sends no
                        // chatType extra.
                        if (isGroupChat) {
                            // 群聊类型
                            intent.putExtra("chatType", 2);
                        }
                        intent.putExtra("userId", mAccount);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                } else
                    finish();
            }

            @JavascriptInterface
            public void goToOtherUserBlog() {
                Log.d(TAG, "goToOtherUserBlog: llllllllllllllllllllll");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }


            @JavascriptInterface
            public void goToOtherUserFollower() {
                Log.d(TAG, "goToOtherUserBlog: 1222222222222222222222222222222222222");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void goToOtherUserFans() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d(TAG, "goToOtherUserBlog: 33333333333333");
            }


            @JavascriptInterface
            public void goToOtherUserActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d(TAG, "goToOtherUserBlog: 444");
            }

            @JavascriptInterface
            public void goToback() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d(TAG, "goToOtherUserBlog: 555");
            }

            @JavascriptInterface
            public void addFriend() {
                // addFriendNative creates dialogs, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addFriendNative();
                    }
                });
            }


        };
        CordovaWebViewEngine engine = appView.getEngine();
        // The bridge is attached only under the Crosswalk engine; with any other engine the page
        // has no IMUserInfo object.
        if (engine instanceof XWalkWebViewEngine) {
            XWalkCordovaView xWalkCordovaView = (XWalkCordovaView) engine.getView();
            xWalkCordovaView.getSettings().setJavaScriptEnabled(true);
            xWalkCordovaView.addJavascriptInterface(jsInterface, "IMUserInfo");
        }
    }

    @Override
    public void run() {
    }

    public void onEventMainThread(ImCommonConstants.IM_COMMANDS imCommands) {
        switch (imCommands) {
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so events stop reaching a destroyed activity.
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    private void addFriendNative() {
        // Requests to oneself are refused with an alert before any network call.
        if (EMClient.getInstance().getCurrentUser().equals(mAccount)) {
            new EaseAlertDialog(AddFriendsActivity.this, R.string.not_add_myself).show();
            return;
        }

        // An existing contact is never re-requested; a contact who is also blacklisted gets a
        // different message.
        if (DemoHelper.getInstance().getContactList().containsKey(mAccount)) {
            //提示已在好友列表中(在黑名单列表里)，无需添加
            if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(mAccount)) {
                new EaseAlertDialog(AddFriendsActivity.this, R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(AddFriendsActivity.this, R.string.This_user_is_already_your_friend).show();
            return;
        }
        progressDialog = new ProgressDialog(AddFriendsActivity.this);
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // addContact blocks until the server answers, so it runs on its own thread. Both outcomes
        // dismiss the dialog on the UI thread.
        new Thread(new Runnable() {
            public void run() {

                try {
                    //demo写死了个reason，实际应该让用户手动填入
                    String s = getResources().getString(R.string.Add_a_friend);
                    EMClient.getInstance().contactManager().addContact(mAccount, s);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s1 = getResources().getString(R.string.send_successful);
                            Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                            // The failure toast appends the exception message to the localized
                            // prefix.
                            Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
