/*
 * Contract for adapters that hold a Context and a LayoutInflater, implemented by
 * CommonAdapterDelegate.
 */
package com.welvibex.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

interface CommonAdapterAware {
    void setContext(Context context);

    Context getContext();

    void setInflater(LayoutInflater inflater);

    LayoutInflater getInflater();
}
