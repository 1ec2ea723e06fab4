package com.welvibex.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout holding an integer state, starting at 0. The listener hears every change of state,
 * with the new and the previous value.
 */
public class SwipeLayout extends FrameLayout {

	private int mState;
	private OnStateChangedListener mOnStateChangedListener;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public void setState(int state) {
		// Setting the current state again does not notify.
		if (mState != state) {
			int last = mState;
			mState = state;

			if (mOnStateChangedListener != null) {
				mOnStateChangedListener.onStateChanged(state, last);
			}
		}
	}

	public interface OnStateChangedListener {
		void onStateChanged(int current, int last);
	}

}
