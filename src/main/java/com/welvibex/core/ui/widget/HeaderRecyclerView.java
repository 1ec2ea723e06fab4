/*
 * Wraps the adapter given to setAdapter in an inner adapter that serves the header list first and
 * forwards the rest. The header list is shared between the view and the wrapper. Adding a header
 * after an adapter is set notifies an insert at the new header's position, and changes reported by
 * the wrapped adapter are relayed with positions shifted by the current header count. The wrapper
 * listens to the wrapped adapter only while it is attached to a RecyclerView.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that shows its header views, in the order added, ahead of the adapter's items. The
 * adapter given to setAdapter is wrapped, so getAdapter returns the wrapper and adapter positions
 * count the headers.
 */
public class HeaderRecyclerView extends RecyclerView {

    private final List<View> mHeaders = new ArrayList<>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View addHeader(int layout) {
        // The header is inflated against this view without being attached to it, so its root's
        // layout attributes are read; it is added only through the adapter.
        return addHeader(LayoutInflater.from(getContext()).inflate(layout, this, false));
    }

    public View addHeader(View view) {
        mHeaders.add(view);

        if (mHeaderAdapter != null) {
            // The new header is last among the headers, so its position is the old count. With two
            // headers already, the third goes in at position 2, and the first wrapped item moves
            // from 2 to 3.
            mHeaderAdapter.notifyItemInserted(mHeaders.size() - 1);
        }

        return view;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter clears both the wrapper and the view's adapter; a new wrapper is made on
        // each call.
        mHeaderAdapter = adapter != null ? new HeaderAdapter(adapter) : null;
        super.setAdapter(mHeaderAdapter);
    }

    /**
     * Header n has view type HEADER_VIEW_TYPE + n; the other positions go to the wrapped adapter,
     * shifted by the number of headers.
     */
    @SuppressWarnings("unchecked")
    private class HeaderAdapter extends Adapter<ViewHolder> {
        /**
         * Header types count up from the lowest int. A wrapped view type inside MIN_VALUE to
         * MIN_VALUE plus the header count would be taken for a header in onCreateViewHolder.
         */
        private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE;

        private final Adapter mAdapter;
        /**
         * Relays the wrapped adapter's notifications, adding the header count to each position so
         * that they match this adapter's positions; onChanged needs no shift.
         */
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only moves one item at a time.
                notifyItemMoved(fromPosition + mHeaders.size(), toPosition + mHeaders.size());
            }
        };

        HeaderAdapter(Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Registered only while attached and removed on detach, so a wrapper that is no longer
            // shown stops relaying.
            mAdapter.registerAdapterDataObserver(mObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            final int headers = mHeaders.size();
            // With two headers, positions 0 and 1 give MIN_VALUE and MIN_VALUE + 1, and position 2
            // asks the wrapped adapter about its item 0.
            return position < headers ? HEADER_VIEW_TYPE + position : mAdapter.getItemViewType(position - headers);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Subtracting the base turns a header type back into its index. Other types land
            // outside the range: type 0 gives 0 - MIN_VALUE, which wraps to MIN_VALUE and fails
            // the check.
            final int index = viewType - HEADER_VIEW_TYPE;
            if (index >= 0 && index < mHeaders.size()) {
                // An empty anonymous subclass, since ViewHolder is abstract; it holds the stored
                // header view itself.
                final ViewHolder holder = new ViewHolder(mHeaders.get(index)) {
                };
                // A header view has only one holder, so it is never handed to another position.
                holder.setIsRecyclable(false);
                return holder;
            }

            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int headers = mHeaders.size();
            // Headers are not bound; their holder shows the view as it was added.
            if (position >= headers) {
                mAdapter.onBindViewHolder(holder, position - headers);
            }
        }
    }
}
