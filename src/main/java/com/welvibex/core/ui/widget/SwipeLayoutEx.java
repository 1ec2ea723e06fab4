/*
 * Adapts SwipeLayout to the RefreshLayout interface by mapping refreshing on and off to
 * SwipeLayout states 1 and 0, and forwards each change into state 1 to the registered
 * OnRefreshListener.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeLayoutEx extends SwipeLayout implements RefreshLayout {

	private OnRefreshListener mOnRefreshListener;
	/**
	 * Installed by initialize in every constructor; while no refresh listener is set, entering
	 * state 1 does nothing.
	 */
	private final OnStateChangedListener mOnStateChangedListener = new OnStateChangedListener() {
		@Override
		public void onStateChanged(int current, int last) {
			// state 1 is refreshing
			if (current == 1 && mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		}
	};

	public SwipeLayoutEx(Context context) {
		super(context);
		initialize();
	}

	public SwipeLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SwipeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setOnStateChangedListener(mOnStateChangedListener);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		setState(refreshing ? 1 : 0);
	}

}
