/*
 * Hosts a single content view that can slide horizontally off to the right, either by an edge
 * swipe from the left or through setContentShown. A ViewDragHelper drives both the drags and the
 * settling animations. mScrollPercent records the content's offset as a fraction of the width so
 * that onLayout can place it again, and computeScroll keeps a settle running frame by frame.
 * Releasing a drag past the middle hides the content; otherwise it snaps back to the left edge.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackLayout extends ViewGroup {

	private ViewDragHelper mDragger;
	private View mContent;
	/**
	 * Content's left offset as a fraction of the width: 0 means fully shown at the left edge, and
	 * 1 means pushed a full width to the right.
	 */
	private float mScrollPercent;

	/**
	 * True until the first layout after construction, attach or detach; while it is set, animated
	 * requests wait for layout instead of sliding from stale positions.
	 */
	private boolean mLayoutDirty;
	private boolean mContentShown;
	private boolean mContentAnimate;

	public SwipeBackLayout(Context context) {
		super(context);
		initialize();
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		mLayoutDirty = true;
		mScrollPercent = 1.0f;
		// A sensitivity of 0.2 scales the helper's touch slop by 1/0.2, so a drag needs five times
		// the default movement before it starts.
		mDragger = ViewDragHelper.create(this, 0.2f, new DraggerCallback());
		mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	public void setContentView(View view) {
		if (mContent != null) {
			removeView(mContent);
		}

		mContent = view;
		// New content starts hidden, offset by its full width, until setContentShown is called.
		mScrollPercent = 1.0f;

		if (view != null) {
			addView(view);
		}
	}

	public void setContentShown(boolean shown) {
		setContentShown(shown, true);
	}

	public void setContentShown(boolean shown, boolean animate) {
		mContentShown = shown;
		mContentAnimate = animate;

		if (mContent != null) {
			if (animate) {
				if (!mLayoutDirty) {
					if (shown) {
						mDragger.smoothSlideViewTo(mContent, 0, mContent.getTop());
						invalidate();
					} else {
						mDragger.smoothSlideViewTo(mContent, mContent.getWidth(), mContent.getTop());
						invalidate();
					}
				} else {
					requestLayout();
				}
			} else {
				// Without animation only the stored fraction changes and any running settle is
				// stopped; the view is moved when onLayout next runs.
				mScrollPercent = (shown ? 0.0f : 1.0f);
				mDragger.abort();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLayoutDirty = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mLayoutDirty = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mContent != null) {
			measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mContent != null) {
			int width = mContent.getMeasuredWidth();
			// For example, a width of 1080 and a fraction of 0.5 put the content's left edge at
			// 540.
			int left = (int) (width * mScrollPercent);
			mContent.layout(left, 0, left + width, mContent.getMeasuredHeight());
		}

		final boolean layoutDirty = mLayoutDirty;
		mLayoutDirty = false;

		// On a size change, or on the first layout after attach or detach (where a slide may have
		// been deferred), the content is placed again to match the last requested shown state and
		// animation flag.
		if (changed || layoutDirty) {
			setContentShown(mContentShown, mContentAnimate);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		boolean canIntercept;
		if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
			canIntercept = mDragger.shouldInterceptTouchEvent(ev);
		} else {
			mDragger.cancel();
			canIntercept = false;
		}

		return canIntercept;
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		mDragger.processTouchEvent(event);
		return mContent != null;
	}

	@Override
	public void computeScroll() {
		if (mDragger.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DraggerCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			// A view may be captured only when the touch started at the left edge, and only if it
			// is the topmost child.
			return mDragger.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)
					&& indexOfChild(view) == (getChildCount() - 1);
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			final int leftBound = 0;
			final int rightBound = child.getWidth();
			// Keeps the content between the left edge and one full width to the right: with a
			// width of 1080, a drag to -30 gives 0 and a drag to 1200 gives 1080.
			return Math.max(Math.min(left, rightBound), leftBound);
		}

		@Override
		public void onViewDragStateChanged(int state) {
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Divides by this layout's width, not the child's; for example, left 270 in a
			// 1080-wide layout stores 0.25.
			mScrollPercent = ((float) left / getWidth());
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Past the middle the content slides away, otherwise it snaps back
			if (releasedChild.getLeft() > getWidth() / 2) {
				setContentShown(false, true);
			} else {
				setContentShown(true, true);
			}

			invalidate();
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return child.getWidth();
		}

	}

}
