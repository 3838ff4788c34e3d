/*
 * Asks a listener for the next page once scrolling shows the last row. The view is its own scroll
 * listener, so onScroll sets isLoading before calling onLoadMore, and further requests stay
 * blocked until the caller calls onLoadMoreComplete; setIsEnable(false) blocks them until
 * re-enabled.
 */
package com.eltelix.edu.parent.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时加载更多的ListView。加载中不会再次回调，直到onLoadMoreComplete；
 * setIsEnable(false)后不再加载。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mListener;
	private boolean isLoading = false;
	private boolean isEnable = true;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ListView holds one scroll listener, so calling setOnScrollListener elsewhere would
		// replace this one and stop loading.
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
	}

	public void onLoadMoreComplete() {
		isLoading = false;
	}

	public void setIsEnable(boolean enable) {
		isEnable = enable;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行可见时加载下一页
		if (mListener != null && isEnable && !isLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the callback so that scrolling triggered by the listener cannot request
			// again; e.g. 10 rows with first 6 and 4 visible gives 6 + 4 >= 10 and loads, while an
			// empty list never loads.
			isLoading = true;
			mListener.onLoadMore();
		}
	}
}
