/*
 * Wraps a ContentCompositeAware, passing every content call through to it, and adds loading and
 * refresh control on top. At construction it checks whether the empty view is a LoadingLayout and
 * the content view a RefreshLayout, keeps whichever matches, and hooks their retry and refresh
 * listeners so both end in the callback's onRefresh. startRefreshing and stopRefreshing keep a
 * refreshing flag and mirror it on the RefreshLayout. Loading and message calls go to the
 * LoadingLayout and do nothing when none was found.
 */
package com.welvibex.core.ui.composite;

import android.view.View;

import com.welvibex.core.ui.widget.LoadingLayout;
import com.welvibex.core.ui.widget.RefreshLayout;

public class ContentLoadingComposite implements ContentCompositeAware, LoadingCompositeAware {

    /**
     * True between startRefreshing and stopRefreshing; the listeners pass its negation as force.
     */
    private boolean mRefreshing;

	private LoadingLayout mLoading;
	private RefreshLayout mRefresh;

	private final ContentCompositeAware mContentComposite;
	private final LoadingCompositeCallback mLoadingCompositeCallback;

    private final LoadingLayout.OnRetryListener mOnRetryListener = new LoadingLayout.OnRetryListener() {
        @Override
        public void onRetry() {
            // A retry while a refresh is already running gives force false; when idle it gives
            // true.
            ContentLoadingComposite.this.onRefresh(!mRefreshing);
        }
    };

    private final RefreshLayout.OnRefreshListener mOnRefreshListener = new RefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ContentLoadingComposite.this.onRefresh(!mRefreshing);
        }
    };

	public ContentLoadingComposite(View root) {
		this(root, null);
	}

	public ContentLoadingComposite(View root, LoadingCompositeCallback loadingCompositeCallback) {
		// Builds a plain ContentComposite, so empty and content come from the ids it looks up.
		this(new ContentComposite(root), loadingCompositeCallback);
	}

	public ContentLoadingComposite(ContentCompositeAware contentComposite) {
		this(contentComposite, null);
	}

	public ContentLoadingComposite(ContentCompositeAware contentComposite, LoadingCompositeCallback loadingCompositeCallback) {
		mContentComposite = contentComposite;
		mLoadingCompositeCallback = loadingCompositeCallback;

		// Runs during construction, so subclass overrides of findLoading and findRefresh must use
		// only their argument, not subclass fields.
		invalidateInternal();
	}

	/**
	 * Without a callback, retry and refresh gestures are ignored.
	 */
	protected void onRefresh(boolean force) {
		if (mLoadingCompositeCallback != null) {
			mLoadingCompositeCallback.onRefresh(force);
		}
	}

	/**
	 * Null when the empty view is absent or not a LoadingLayout; the show methods then do nothing.
	 */
	protected LoadingLayout findLoading(ContentCompositeAware composite) {
		View empty = composite.getEmpty();
		return (empty instanceof LoadingLayout) ? (LoadingLayout) empty : null;
	}

	protected RefreshLayout findRefresh(ContentCompositeAware composite) {
		View content = composite.getContent();
		return (content instanceof RefreshLayout) ? (RefreshLayout) content : null;
	}

	@Override
	public View getRoot() {
		return mContentComposite.getRoot();
	}

	@Override
	public boolean isContentShown() {
		return mContentComposite.isContentShown();
	}

	@Override
	public View getEmpty() {
		return mContentComposite.getEmpty();
	}

	@Override
	public View getContent() {
		return mContentComposite.getContent();
	}

	@Override
	public void setContentShown(boolean shown) {
		mContentComposite.setContentShown(shown);
	}

	@Override
	public void setContentShown(boolean shown, boolean animate) {
		mContentComposite.setContentShown(shown, animate);
	}

	@Override
	public boolean isRefreshing() {
		return mRefreshing;
	}

	@Override
	public LoadingLayout getLoading() {
		return mLoading;
	}

	@Override
	public RefreshLayout getRefresh() {
		return mRefresh;
	}

	@Override
	public void startRefreshing(boolean showLoading) {
		mRefreshing = true;
		// The argument only sets the RefreshLayout indicator; mRefreshing becomes true either way.
		setRefreshingInternal(showLoading);
	}

	@Override
	public void stopRefreshing() {
        mRefreshing = false;
		setRefreshingInternal(false);
	}

	@Override
	public void showLoading() {
		if (mLoading != null) {
			mLoading.showLoading();
		}
	}

	@Override
	public void showLoading(boolean animate) {
		if (mLoading != null) {
			mLoading.showLoading(animate);
		}
	}

	@Override
	public void showMessage(Object information) {
		if (mLoading != null) {
			mLoading.showMessage(information);
		}
	}

	@Override
	public void showMessage(Object information, boolean animate) {
		if (mLoading != null) {
			mLoading.showMessage(information, animate);
		}
	}

	/**
	 * Views are looked up once here, so a view swapped in later is not picked up and gets no
	 * listener.
	 */
	private void invalidateInternal() {
		mLoading = findLoading(mContentComposite);
		mRefresh = findRefresh(mContentComposite);

        if (mLoading != null) {
            mLoading.setOnRetryListener(mOnRetryListener);
        }

        if (mRefresh != null) {
            mRefresh.setOnRefreshListener(mOnRefreshListener);
        }
	}

	private void setRefreshingInternal(boolean refreshing) {
		if (mRefresh != null) {
			mRefresh.setRefreshing(refreshing);
		}
	}
}
