/*
 * A FrameLayout that, when fitsSystemWindows is set, captures the window insets it receives and
 * hands them to its children before each measure. Children that also fit system windows get the
 * insets dispatched to them, and the rest get them as layout margins. A static implementation
 * chosen by SDK level does the platform work. Below Lollipop every step is a no-op, so the layout
 * acts as a plain FrameLayout. On Lollipop and later, the listener stores the insets, requests a
 * layout and consumes the system window insets.
 */
package com.welvibex.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsDispatcher extends FrameLayout {

	/**
	 * Chosen once, when the class loads, from the running SDK level.
	 */
	static WindowInsetsDispatcherCompatImpl IMPL;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			IMPL = new LollipopWindowInsetsDispatcherCompatImpl();
		} else {
			IMPL = new BaseWindowInsetsDispatcherCompatImpl();
		}
	}

	/**
	 * Stays null until the listener delivers insets, so onMeasure applies nothing before then.
	 */
	private Object mWindowInsets; // For applying window insets

	public WindowInsetsDispatcher(Context context) {
		super(context);
		initialize();
	}

	public WindowInsetsDispatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public WindowInsetsDispatcher(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		// Only listen for window insets when fitsSystemWindows is set
		if (ViewCompat.getFitsSystemWindows(this)) {
			IMPL.configureApplyInsets(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final boolean applyInsets = mWindowInsets != null && ViewCompat.getFitsSystemWindows(this);
		if (applyInsets) {
			final int count = getChildCount();
			for (int i = 0; i < count; ++i) {
				final View child = getChildAt(i);
				if (ViewCompat.getFitsSystemWindows(child)) {
					IMPL.dispatchChildInsets(child, mWindowInsets);
				} else {
					// Children that don't fit system windows get the insets as margins
					final LayoutParams flp = (LayoutParams) child.getLayoutParams();
					// Overwrites all four margins, so margins set in XML on such a child are
					// replaced by the inset values.
					IMPL.applyMarginInsets(flp, mWindowInsets);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		// Accepting only FrameLayout params lets onMeasure cast every child's params without a
		// check.
		return params instanceof FrameLayout.LayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(@NonNull ViewGroup.LayoutParams p) {
		return new FrameLayout.LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the layout in both directions.
		return new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	void setWindowInsets(Object insets) {
		mWindowInsets = insets;
		// requestLayout which will re-dispatch the insets
		requestLayout();
	}

	interface WindowInsetsDispatcherCompatImpl {

		void configureApplyInsets(View view);

		void dispatchChildInsets(View child, Object insets);

		void applyMarginInsets(ViewGroup.MarginLayoutParams lp, Object insets);

	}

	static class BaseWindowInsetsDispatcherCompatImpl implements WindowInsetsDispatcherCompatImpl {

		@Override
		public void configureApplyInsets(View view) {
			// No op.
		}

		@Override
		public void dispatchChildInsets(View child, Object insets) {
			// No op.
		}

		@Override
		public void applyMarginInsets(ViewGroup.MarginLayoutParams lp, Object insets) {
			// No op.
		}

	}

	@TargetApi(20)
	static class LollipopWindowInsetsDispatcherCompatImpl implements WindowInsetsDispatcherCompatImpl {

		@Override
		public void configureApplyInsets(View view) {
			view.setOnApplyWindowInsetsListener(new InsetsListener());
		}

		@Override
		public void dispatchChildInsets(View child, Object insets) {
			child.dispatchApplyWindowInsets((WindowInsets) insets);
		}

		@Override
		public void applyMarginInsets(ViewGroup.MarginLayoutParams lp, Object insets) {
			WindowInsets wi = (WindowInsets) insets;
			lp.leftMargin = wi.getSystemWindowInsetLeft();
			lp.topMargin = wi.getSystemWindowInsetTop();
			lp.rightMargin = wi.getSystemWindowInsetRight();
			lp.bottomMargin = wi.getSystemWindowInsetBottom();
		}

		static class InsetsListener implements View.OnApplyWindowInsetsListener {

			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
				final WindowInsetsDispatcher layout = (WindowInsetsDispatcher) view;
				layout.setWindowInsets(insets);
				// Consuming the system window insets zeroes them in the returned value; this view
				// applies them itself through setWindowInsets.
				return insets.consumeSystemWindowInsets();
			}

		}

	}

}
