/*
 * Stacks a toolbar overlay above a content frame. After inflation it looks up both children by id.
 * It measures the overlay first, when that is not GONE, and gives the content the height the
 * overlay leaves. It then lays the two out top to bottom from the left edge. getToolbarLayout
 * reads a theme attribute to find the layout resource that holds this structure.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.welvibex.core.R;

public class StandaloneToolbarDecor extends ViewGroup {

	private static final int[] ATTRS = {R.attr.standaloneScreenLayout};

	private StandaloneToolbarContent mContent;
	private StandaloneToolbarOverlay mOverlay;

	public StandaloneToolbarDecor(Context context) {
		super(context);
	}

	public StandaloneToolbarDecor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StandaloneToolbarDecor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both lookups must succeed before the first measure, because onMeasure and onLayout use
		// these fields without null checks.
		mContent = (StandaloneToolbarContent) findViewById(R.id.toolbar_content);
		mOverlay = (StandaloneToolbarOverlay) findViewById(R.id.toolbar_overlay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		StandaloneToolbarOverlay overlay = mOverlay;
		int heightUsed = 0;
		if (overlay.getVisibility() != GONE) {
			measureChild(overlay, widthMeasureSpec, heightMeasureSpec);
			heightUsed += overlay.getMeasuredHeight();
		}

		// Passing heightUsed as padding shrinks the content: with an EXACTLY 800px spec and a 56px
		// overlay, MATCH_PARENT gives the content EXACTLY 744px.
		int contentHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, heightUsed, ViewGroup.LayoutParams.MATCH_PARENT);
		StandaloneToolbarContent content = mContent;
		measureChild(content, widthMeasureSpec, contentHeightMeasureSpec);

		// The decor's own size comes from the default measure, which follows the parent's specs
		// rather than the children's sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		StandaloneToolbarOverlay overlay = mOverlay;
		if (overlay.getVisibility() != GONE) {
			overlay.layout(0, top, overlay.getMeasuredWidth(), top + overlay.getMeasuredHeight());
			top = overlay.getBottom();
		}

		StandaloneToolbarContent content = mContent;
		content.layout(0, top, content.getMeasuredWidth(), (top + content.getMeasuredHeight()));
	}

	public static int getToolbarLayout(Context context) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		// Returns 0 when the theme does not define the attribute; the array is recycled before the
		// value is returned.
		int resId = a.getResourceId(0, 0);
		a.recycle();
		return resId;
	}

	public Toolbar getToolbar() {
		return mOverlay.getToolbar();
	}

	public StandaloneToolbarContent getToolbarContent() {
		return mContent;
	}

	public StandaloneToolbarOverlay getToolbarOverlay() {
		return mOverlay;
	}

}
