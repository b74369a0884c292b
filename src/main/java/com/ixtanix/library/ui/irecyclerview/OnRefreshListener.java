/*
 * Callback without arguments asking the listener to refresh the list content.
 */
package com.ixtanix.library.ui.irecyclerview;

/**
 * 刷新列表内容的监听器
 */
public interface OnRefreshListener {
	void onRefresh();
}
