/*
 * Holds an adapter's item list and reports changes through DataAdapterDelegateCallbacks. Every
 * setData overload ends in the list form. That form stores the list by reference and, unless told
 * not to, calls notifyDataSetChanged on the callbacks.
 */
package com.welvibex.core.ui.adapter;

import java.util.Arrays;
import java.util.List;

class DataAdapterDelegate<Data> implements DataAdapterAware<Data> {
    private final DataAdapterDelegateCallbacks mCallbacks;

    private List<? extends Data> mData;

    DataAdapterDelegate(DataAdapterDelegateCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    //region: Data.
    @Override
    public void setData(Data[] data) {
        setData(data, true);
    }

    @Override
    public void setData(Data[] data, boolean notifyDataSetChanged) {
        // Arrays.asList wraps the array, so later writes to the array show through the adapter.
        setData(data != null ? Arrays.asList(data) : null, notifyDataSetChanged);
    }

    @Override
    public void setData(List<? extends Data> data) {
        setData(data, true);
    }

    @Override
    public void setData(List<? extends Data> data, boolean notifyDataSetChanged) {
        mData = data;

        if (notifyDataSetChanged) {
            mCallbacks.notifyDataSetChanged();
        }
    }

    @Override
    public List<? extends Data> getData() {
        return mData;
    }

    @Override
    public Data getItem(int position) {
        // With no list set this returns null; on a set list, an out-of-range position throws.
        return mData != null ? mData.get(position) : null;
    }

    int getItemCount() {
        return mData != null ? mData.size() : 0;
    }
    //endregion: Data.

    public interface DataAdapterDelegateCallbacks {
        void notifyDataSetChanged();
    }
}
