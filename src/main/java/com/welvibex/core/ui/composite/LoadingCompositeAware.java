/*
 * Contract for a refresh indicator, a loading or message view, and the refreshing flag read by
 * isRefreshing.
 */
package com.welvibex.core.ui.composite;

import com.welvibex.core.ui.widget.LoadingLayout;
import com.welvibex.core.ui.widget.RefreshLayout;

interface LoadingCompositeAware {

	LoadingLayout getLoading();

	RefreshLayout getRefresh();

	boolean isRefreshing();

	void startRefreshing(boolean showLoading);

	void stopRefreshing();

	void showLoading();

	void showLoading(boolean animate);

	void showMessage(Object information);

	void showMessage(Object information, boolean animate);
}
