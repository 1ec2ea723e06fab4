/*
 * Merges loading and refresh control with list access by wrapping a RecyclerCompositeAware.
 * Content, loading and refresh calls go through ContentLoadingComposite, while adapter, header and
 * decoration calls go to the wrapped composite. The RefreshLayout is searched first as the list's
 * direct parent, then as the content view itself.
 */
package com.welvibex.core.ui.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.welvibex.core.ui.widget.RefreshLayout;

public class RecyclerLoadingComposite extends ContentLoadingComposite implements RecyclerCompositeAware {

	private final RecyclerCompositeAware mRecyclerComposite;

	public RecyclerLoadingComposite(View root) {
		this(root, null);
	}

	public RecyclerLoadingComposite(View root, LoadingCompositeCallback loadingCompositeCallback) {
		this(new RecyclerComposite(root), loadingCompositeCallback);
	}

	public RecyclerLoadingComposite(RecyclerCompositeAware recyclerComposite) {
		this(recyclerComposite, null);
	}

	public RecyclerLoadingComposite(RecyclerCompositeAware recyclerComposite, LoadingCompositeCallback loadingCompositeCallback) {
		super(recyclerComposite, loadingCompositeCallback);

		// Assigned after super returns, so it is still null while findRefresh runs.
		mRecyclerComposite = recyclerComposite;
	}

	@Override
	protected RefreshLayout findRefresh(ContentCompositeAware composite) {
		// The cast holds because every constructor here hands the superclass a
		// RecyclerCompositeAware.
		View recyclerView = ((RecyclerCompositeAware) composite).getRecycler();
		ViewParent recyclerViewParent = recyclerView != null ? recyclerView.getParent() : null;

		// Example: a list inside a RefreshLayout uses that layout; otherwise the content view
		// check decides.
		return (recyclerViewParent instanceof RefreshLayout) ? (RefreshLayout) recyclerViewParent : super.findRefresh(composite);
	}

	@Override
	public RecyclerView.Adapter getAdapter() {
		return mRecyclerComposite.getAdapter();
	}

	@Override
	public RecyclerView getRecycler() {
		return mRecyclerComposite.getRecycler();
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerComposite.setAdapter(adapter);
	}

	@Override
	public View addHeader(int layout) throws IllegalStateException {
		return mRecyclerComposite.addHeader(layout);
	}

	@Override
	public View addHeader(View view) throws IllegalStateException {
		return mRecyclerComposite.addHeader(view);
	}

	@Override
	public void addItemDecoration(RecyclerView.ItemDecoration decor) {
		mRecyclerComposite.addItemDecoration(decor);
	}

	@Override
	public void notifyDataSetChanged() {
		mRecyclerComposite.notifyDataSetChanged();
	}
}
