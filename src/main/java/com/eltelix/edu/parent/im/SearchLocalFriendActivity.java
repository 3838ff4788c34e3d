/*
 * Search-as-you-type screen over local friends. Each text change trims the input, flips the button
 * switcher and runs search, which replaces the adapter's data with a database query result or an
 * empty list. Subclasses reuse the layout and text handling by overriding initAdapter and search
 * together, since the base search writes to this class's own adapter field.
 */
package com.eltelix.edu.parent.im;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.adapter.SearchLocalFriendAdapter;
import com.eltelix.edu.parent.im.ui.LoadMoreListView;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.model.MemberBean;

import java.util.ArrayList;

/**
 * 本地好友搜索：按账号或昵称过滤好友表，点击结果进入聊天。
 * 边输入边搜索；输入框为空时右侧显示取消，有内容时显示搜索。
 */
public class SearchLocalFriendActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText searchEt;
	private ViewSwitcher switcher;
	protected LoadMoreListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_search_activity);
		searchEt = (EditText) findViewById(R.id.search_panel_search_et);
		switcher = (ViewSwitcher) findViewById(R.id.switcher_btn);
		// Child 1 is shown first because the box starts empty.
		switcher.setDisplayedChild(1);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		listView = (LoadMoreListView) findViewById(R.id.scroll_view);
		listView.setIsEnable(false);
		// Must run before the text listener is added so that search finds an adapter.
		initAdapter();
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// E.g. input of only spaces trims to an empty key, which shows child 1 and clears
				// the results.
				switcher.setDisplayedChild(key.length() > 0 ? 0 : 1);
				search(key);
			}
		});
	}

	private SearchLocalFriendAdapter adapter;

	protected void initAdapter() {
		adapter = new SearchLocalFriendAdapter(this, new ArrayList<MemberBean>());
		listView.setAdapter(adapter);
	}

	/** 空关键字清空结果 */
	protected void search(String key) {
		adapter.setData(key.length() > 0 ? CzingDBDAO.queryMemberByIdAndName(key) : new ArrayList<MemberBean>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// Runs the same trimmed search that typing does.
			search(searchEt.getText().toString().trim());
			break;
		case R.id.cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
