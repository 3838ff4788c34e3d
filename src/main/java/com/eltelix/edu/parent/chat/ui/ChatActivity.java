/*
 * Opens one conversation from the intent, shows its messages as "sender: text" lines and sends
 * typed text. The whole list is reloaded after each send and after each incoming batch. The
 * message listener is added in onCreate after the first refresh and removed in onDestroy.
 */
package com.eltelix.edu.parent.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.eltelix.edu.parent.R;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 环信聊天页：extras userId（对方账号或群id）、chatType（2为群聊）；显示会话消息，发送文字，收到新消息时刷新
 */
public class ChatActivity extends Activity implements View.OnClickListener, EMMessageListener {

    private String toChatUsername;
    private EMConversation conversation;
    private ArrayAdapter<String> adapter;
    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        toChatUsername = getIntent().getStringExtra("userId");
        // A missing chatType defaults to 1, and any value but 2 opens a one-to-one chat. The final
        // true creates the conversation if it does not exist yet.
        int chatType = getIntent().getIntExtra("chatType", 1);
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat,
                true);

        ((TextView) findViewById(R.id.em_chat_title)).setText(toChatUsername);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.em_chat_list)).setAdapter(adapter);
        etInput = (EditText) findViewById(R.id.em_chat_input);
        findViewById(R.id.em_chat_send).setOnClickListener(this);
        refresh();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Posts the reload to the UI thread, because the adapter and its ListView may only be
        // changed there. Batches for other conversations also trigger it, and the reload simply
        // rereads this conversation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * 每条消息一行："发送者: 内容"
     */
    private void refresh() {
        adapter.clear();
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : conversation.getAllMessages()) {
            // Incoming messages show the peer's account and sent ones show the logged-in user.
            // Non-text bodies appear as their type name in brackets.
            String from = message.direct() == EMMessage.Direct.RECEIVE ? message.getFrom() : me;
            String body = message.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) message.getBody()).getMessage() : "[" + message.getType() + "]";
            adapter.add(from + ": " + body);
        }
    }

    @Override
    public void onClick(View v) {
        String content = etInput.getText().toString().trim();
        // The input is trimmed first, so whitespace-only text sends nothing and keeps the field as
        // it is.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMMessage msg = EMMessage.createTxtSendMessage(content, toChatUsername);
        // A group conversation needs the message's chat type set before sending; otherwise the
        // message keeps its default one-to-one type.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            msg.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(msg);
        etInput.setText("");
        refresh();
    }
}
