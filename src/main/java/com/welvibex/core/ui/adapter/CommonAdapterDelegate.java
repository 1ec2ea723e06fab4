/*
 * Stores the Context and LayoutInflater for the adapters that forward to it. The inflater is built
 * lazily from the context on first request, unless one was set explicitly.
 */
package com.welvibex.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

class CommonAdapterDelegate implements CommonAdapterAware {
    private Context mContext;
    private LayoutInflater mInflater;

    public CommonAdapterDelegate() {
        this(null);
    }

    public CommonAdapterDelegate(Context context) {
        setContext(context);
    }

    //region: Context and LayoutInflater.
    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public LayoutInflater getInflater() {
        // This stays null while no context is set. Once built, the inflater is kept even if
        // setContext later supplies another context.
        if (mInflater == null && mContext != null) {
            setInflater(LayoutInflater.from(mContext));
        }
        return mInflater;
    }
    //endregion: Context and LayoutInflater.
}
