/*
 * Extends the content switcher with a RecyclerView, found by the list id or taken from the root
 * when the root itself is one. When no view has the content id, that RecyclerView becomes the
 * content view. The adapter is kept here and handed to the list, while header calls need a
 * HeaderRecyclerView and throw otherwise.
 */
package com.welvibex.core.ui.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvibex.core.R;
import com.welvibex.core.ui.widget.HeaderRecyclerView;

public class RecyclerComposite extends ContentComposite implements RecyclerCompositeAware {

    private final RecyclerView mRecycler;

    private RecyclerView.Adapter mAdapter;

    public RecyclerComposite(View root) {
        super(root);

        // super(root) already ran findContent, which may call findRecycler, so the lookup can run
        // twice; mRecycler is null throughout the superclass constructor.
        mRecycler = findRecycler(root);
    }

    @Override
    protected View findContent(View root) {
        View content = super.findContent(root);
        if (content == null) {
            // Uses no fields, so it works while the superclass constructor is still running.
            content = findRecycler(root);
        }

        return content;
    }

    protected RecyclerView findRecycler(View root) {
        View content = root.findViewById(R.id.list);
        if (!(content instanceof RecyclerView)) {
            // Example: a root that is itself a RecyclerView without a list child returns the root;
            // otherwise null.
            content = root instanceof RecyclerView ? root : null;
        }

        return (RecyclerView) content;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public RecyclerView getRecycler() {
        return mRecycler;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Kept even without a list, so notifyDataSetChanged still reaches the adapter.
        mAdapter = adapter;

        if (mRecycler != null) {
            mRecycler.setAdapter(adapter);
        }
    }

    @Override
    public View addHeader(int layout) throws IllegalStateException {
        // A missing list is null, fails the instanceof check and throws as well.
        if (!(mRecycler instanceof HeaderRecyclerView)) {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }

        return ((HeaderRecyclerView) mRecycler).addHeader(layout);
    }

    @Override
    public View addHeader(View view) throws IllegalStateException {
        if (!(mRecycler instanceof HeaderRecyclerView)) {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }

        return ((HeaderRecyclerView) mRecycler).addHeader(view);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        if (mRecycler != null) {
            mRecycler.addItemDecoration(decor);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
