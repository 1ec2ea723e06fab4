/*
 * Base RecyclerView adapter that keeps its items in a DataAdapterDelegate and forwards every data
 * method and getItemCount to it. It passes itself as the delegate's callbacks, so the delegate's
 * notifyDataSetChanged lands on RecyclerView.Adapter's own notifyDataSetChanged, which satisfies
 * the callback interface through inheritance. DataViewHolder extends the clickable
 * CommonViewHolder with a stored item that binding code sets and click listeners can read back.
 */
package com.welvibex.core.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DataRecyclerAdapter<Data, Holder extends RecyclerView.ViewHolder>
        extends CommonRecyclerAdapter<Holder> implements DataAdapterAware<Data>,
        DataAdapterDelegate.DataAdapterDelegateCallbacks {
    private final DataAdapterDelegate<Data> mDelegate;

    public DataRecyclerAdapter() {
        super();

        // Passing this from the constructor is harmless, since the delegate only stores it and
        // calls back during setData.
        mDelegate = new DataAdapterDelegate<>(this);
    }

    public DataRecyclerAdapter(Context context) {
        super(context);

        mDelegate = new DataAdapterDelegate<>(this);
    }

    //region: Data.
    @Override
    public void setData(Data[] data) {
        mDelegate.setData(data);
    }

    @Override
    public void setData(Data[] data, boolean notifyDataSetChanged) {
        mDelegate.setData(data, notifyDataSetChanged);
    }

    @Override
    public void setData(List<? extends Data> data) {
        mDelegate.setData(data);
    }

    @Override
    public void setData(List<? extends Data> data, boolean notifyDataSetChanged) {
        mDelegate.setData(data, notifyDataSetChanged);
    }

    @Override
    public List<? extends Data> getData() {
        return mDelegate.getData();
    }

    @Override
    public Data getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public int getItemCount() {
        // Zero when no data is set, so the list shows empty rather than failing.
        return mDelegate.getItemCount();
    }
    //endregion: Data.

    public static class DataViewHolder<Data> extends CommonViewHolder implements View.OnClickListener {
        private Data mData;

        public DataViewHolder(View view) {
            super(view);
        }

        public DataViewHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
        }

        public void setData(Data data) {
            mData = data;
        }

        public Data getData() {
            return mData;
        }
    }
}
