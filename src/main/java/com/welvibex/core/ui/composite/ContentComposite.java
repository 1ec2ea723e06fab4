/*
 * Switches a root view between an empty view and a content view, found by id through finders that
 * subclasses may override, and remembers which one is shown. The constructor applies an initial
 * state with force, so the views are arranged even when that state equals the default false. Until
 * either public setter is called, the state is derived from which views exist; after that the
 * stored flag rules.
 */
package com.welvibex.core.ui.composite;

import android.view.View;

import com.welvibex.core.R;
import com.welvibex.core.util.ViewUtils;

public class ContentComposite extends ViewComposite implements ContentCompositeAware {

	private final View mEmpty;
	private final View mContent;

	private boolean mContentShown;
	/**
	 * Set by either public setter; once true, isContentShownInternal reports mContentShown instead
	 * of the value derived from which views were found.
	 */
	private boolean mContentShownCalled;

	public ContentComposite(View root) {
		super(root);

        // The finders run inside this constructor, so an override in a subclass runs before that
        // subclass's own fields are assigned.
        mEmpty = findEmpty(root);
        mContent = findContent(root);

        // Must follow both lookups, since the derived default reads mContent and mEmpty.
        setContentShownInternal(isContentShownInternal(), false, true);
	}

	protected View findEmpty(View root) {
		return root.findViewById(R.id.empty);
	}

	protected View findContent(View root) {
		return root.findViewById(R.id.content);
	}

	@Override
	public boolean isContentShown() {
		return isContentShownInternal();
	}

	@Override
	public View getEmpty() {
		return mEmpty;
	}

	@Override
	public View getContent() {
		return mContent;
	}

	@Override
	public void setContentShown(boolean shown) {
		mContentShownCalled = true;
		setContentShown(shown, true);
	}

	@Override
	public void setContentShown(boolean shown, boolean animate) {
		mContentShownCalled = true;
		setContentShownInternal(shown, animate, false);
	}

	private boolean isContentShownInternal() {
		// Example: content found but no empty view gives true; both found, or no content, gives
		// false.
		return mContentShownCalled ? mContentShown : mContent != null && mEmpty == null;
	}

	private void setContentShownInternal(boolean shown, boolean animate, boolean force) {
		// An unchanged state is skipped unless forced, which only the constructor does.
		if (force || (mContentShown != shown)) {
			mContentShown = shown;
			if (shown) {
				// The content view is passed first when shown and the empty view first when
				// hidden.
				ViewUtils.flip(mContent, mEmpty, animate);
			} else {
				ViewUtils.flip(mEmpty, mContent, animate);
			}
		}
	}
}
