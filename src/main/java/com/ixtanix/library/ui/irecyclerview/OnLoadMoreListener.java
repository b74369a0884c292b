/*
 * Callback asking the listener to load more list content, given the load-more row's view.
 */
package com.ixtanix.library.ui.irecyclerview;

import android.view.View;

/**
 * 加载列表内容的监听器
 */
public interface OnLoadMoreListener {
	void onLoadMore(View loadMoreView);
}
