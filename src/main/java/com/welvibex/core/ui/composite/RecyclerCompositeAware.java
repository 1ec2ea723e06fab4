/*
 * Contract adding a RecyclerView, its adapter, item decorations and header views to the content
 * switcher; addHeader throws when the list can't take headers.
 */
package com.welvibex.core.ui.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

interface RecyclerCompositeAware extends ContentCompositeAware {

	RecyclerView.Adapter getAdapter();

	RecyclerView getRecycler();

	void setAdapter(RecyclerView.Adapter adapter);

	View addHeader(int layout) throws IllegalStateException;

	View addHeader(View view) throws IllegalStateException;

	void addItemDecoration(RecyclerView.ItemDecoration decor);

	void notifyDataSetChanged();
}
