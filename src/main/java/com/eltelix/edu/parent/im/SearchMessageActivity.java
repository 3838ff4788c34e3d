/*
 * Reuses the local friend search screen but searches recent conversations instead.
 */
package com.eltelix.edu.parent.im;

import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.adapter.SearchMessageAdapter;
import com.eltelix.edu.parent.model.CzingMessageBean;

import java.util.ArrayList;

/**
 * 本地会话搜索：按会话id或名称过滤最近会话，点击结果进入聊天。界面同本地好友搜索。
 */
public class SearchMessageActivity extends SearchLocalFriendActivity {

	/**
	 * Separate from the parent's adapter field, which stays null here; both overrides below are
	 * needed so the parent's search never runs.
	 */
	private SearchMessageAdapter adapter;

	@Override
	protected void initAdapter() {
		adapter = new SearchMessageAdapter(this, new ArrayList<CzingMessageBean>());
		listView.setAdapter(adapter);
	}

	@Override
	protected void search(String key) {
		adapter.setData(key.length() > 0 ? CzingDBDAO.queryRecentByIdAndName(key) : new ArrayList<CzingMessageBean>());
	}
}
