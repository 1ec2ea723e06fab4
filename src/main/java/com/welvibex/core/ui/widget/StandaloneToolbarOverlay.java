/*
 * Stacks a Toolbar above an optional SlidingTabStrip and controls how translucent they are. The
 * overlay's height is the sum of the visible children's measured heights, and its width is the
 * full width spec. Layout places the toolbar at the top and the tab strip directly under it. The
 * tab strip is hidden after inflation and becomes visible only once setTabStripAdapter receives a
 * non-null adapter.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.core.R;

public class StandaloneToolbarOverlay extends ViewGroup {

	private Toolbar mToolbar;
	private SlidingTabStrip mTabStrip;
	/**
	 * Last alpha applied through setOverlayAlpha; it starts fully opaque at 1.0, and a repeated
	 * value is skipped.
	 */
	private float mOverlayAlpha;

	public StandaloneToolbarOverlay(Context context) {
		super(context);
		initialize();
	}

	public StandaloneToolbarOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		mOverlayAlpha = 1.0f;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The toolbar id is required because measure and layout use it unchecked; the tab strip id
		// may be absent.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTabStrip = (SlidingTabStrip) findViewById(R.id.toolbar_tabs);

		final SlidingTabStrip tabStrip = mTabStrip;
		if (tabStrip != null) {
			tabStrip.setVisibility(GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		Toolbar toolbar = mToolbar;
		if (toolbar.getVisibility() != GONE) {
			height += measureChildAndGetHeight(toolbar, widthMeasureSpec, heightMeasureSpec);
		}

		SlidingTabStrip tabStrip = mTabStrip;
		if (tabStrip != null && tabStrip.getVisibility() != GONE) {
			height += measureChildAndGetHeight(tabStrip, widthMeasureSpec, heightMeasureSpec);
		}

		// Width is taken straight from the spec size, whatever the spec mode or the children's
		// widths.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		Toolbar toolbar = mToolbar;
		if (toolbar.getVisibility() != GONE) {
			toolbar.layout(0, top, toolbar.getMeasuredWidth(), top + toolbar.getMeasuredHeight());
			top = toolbar.getBottom();
		}

		SlidingTabStrip tabStrip = mTabStrip;
		if (tabStrip != null && tabStrip.getVisibility() != GONE) {
			tabStrip.layout(0, top, tabStrip.getMeasuredWidth(), top + tabStrip.getMeasuredHeight());
		}
	}

	private int measureChildAndGetHeight(View child, int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
		return child.getMeasuredHeight();
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	public SlidingTabStrip getTabStrip() {
		return mTabStrip;
	}

	public void setOverlayAlpha(float alpha) {
		if (mOverlayAlpha != alpha) {
			mOverlayAlpha = alpha;

			Drawable background = getBackground();
			if (background != null) {
				// Maps 0..1 onto the drawable's 0..255 alpha range; for example, 0.5 gives 127
				// after truncation.
				background.setAlpha((int) (255 * alpha));
			}

			Toolbar toolbar = mToolbar;
			if (toolbar != null) {
				//noinspection ForLoopReplaceableByForEach
				for (int i = 0 ; i < toolbar.getChildCount() ; i++) {
					View child = toolbar.getChildAt(i);
					// Only TextView children fade; other toolbar children keep their own alpha.
					if (child instanceof TextView) {
						child.setAlpha(alpha);
					}
				}
			}
		}
	}

	public void setTabStripAdapter(SlidingTabStrip.TabStripAdapter tabStripAdapter) {
		if (mTabStrip != null) {
			mTabStrip.setAdapter(tabStripAdapter);
			// A null adapter hides the strip, which removes its height from the next measure.
			mTabStrip.setVisibility(tabStripAdapter != null ? VISIBLE : GONE);
		}
	}

}
