/*
 * Group info screen: shows the group name and a member grid loaded from the local database by
 * group id. After a confirmation dialog it deletes this group's local chat history, keyed by its
 * JID, and notifies the listener held in MsgClearManager so an open chat screen can react.
 */
package com.eltelix.edu.parent.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.adapter.GCMemberAdapter;
import com.eltelix.edu.parent.im.manager.MsgClearManager;
import com.eltelix.edu.parent.main.BaseFragmentActivity;

/**
 * 群聊信息：群名称、群成员，清空本群聊天记录。
 * extras：GID 群id，gcName 群名称，toXid 群的JID。
 */
public class GroupChatInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private String toXid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_info);
		// Kept for clearHistory, which runs later from the dialog.
		toXid = getIntent().getStringExtra("toXid");
		((TextView) findViewById(R.id.gc_info_name)).setText(getIntent().getStringExtra("gcName"));
		GridView members = (GridView) findViewById(R.id.gc_info_members);
		// Members are read from the local database once, when the screen opens; the grid does not
		// refresh afterwards.
		members.setAdapter(new GCMemberAdapter(CzingDBDAO.getGroupMemebersByGroupId(getIntent().getStringExtra("GID")), this));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.gc_info_clear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.gc_info_clear:
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear_historymsg_title)
					.setMessage(R.string.clear_historymsg_content)
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearHistory();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	/** 删除本群的历史消息和最近会话，通知聊天页在返回时清空列表 */
	private void clearHistory() {
		CzingDBDAO.deleteHistoryById(toXid);
		// The listener is a static slot and may be empty when no chat screen has set one.
		if (MsgClearManager.listener != null) {
			MsgClearManager.listener.onMsgClear();
		}
		Toast.makeText(this, "聊天记录已清空", Toast.LENGTH_SHORT).show();
	}
}
