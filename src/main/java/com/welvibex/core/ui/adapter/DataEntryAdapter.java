/*
 * Adapter for a list of DataEntry values that mixes headers and items. Each entry's type field
 * becomes its view type. onCreateViewHolder maps that type to onCreateHeaderHolder or
 * onCreateItemHolder. Binding then hands the entry to the holder's setData.
 */
package com.welvibex.core.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.welvibex.core.bean.DataEntry;

public abstract class DataEntryAdapter<Section, Data>
        extends DataRecyclerAdapter<DataEntry<Section, Data>, DataRecyclerAdapter.DataViewHolder<DataEntry<Section, Data>>> {
    public DataEntryAdapter() {
        super();
    }

    public DataEntryAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The type must be DataEntry.TYPE_HEADER or TYPE_ITEM, or view creation below throws.
        return getItem(position).type;
    }

    @Override
    public DataViewHolder<DataEntry<Section, Data>> onCreateViewHolder(ViewGroup parent, int viewType) {
        DataViewHolder<DataEntry<Section, Data>> holder;

        switch (viewType) {
            default:
                // A type outside the two cases fails at once instead of yielding a null holder.
                throw new IllegalStateException("Unsupported view type: " + viewType);

            // Header entry.
            case DataEntry.TYPE_HEADER:
                holder = onCreateHeaderHolder(parent);
                break;

            // Item entry.
            case DataEntry.TYPE_ITEM:
                holder = onCreateItemHolder(parent);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder<DataEntry<Section, Data>> holder, int position) {
        holder.setData(getItem(position));
    }

    public abstract DataViewHolder<DataEntry<Section, Data>> onCreateHeaderHolder(ViewGroup parent);

    public abstract DataViewHolder<DataEntry<Section, Data>> onCreateItemHolder(ViewGroup parent);
}
