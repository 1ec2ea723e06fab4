/*
 * Shows a dialog listing the currencies supplied by PricesManager and hands the tapped currency to
 * an optional callback before closing. The adapter pulls the list when the view is built. Each row
 * shows a currency's name and symbol, and a row click goes from CurrenciesHolder.onClick to
 * onCurrencyClick.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.bean.Currency;
import com.welvibex.app.ui.fragment.SchneiderBaseHeaderDialogFragment;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.ui.composite.RecyclerComposite;

public class SelectCurrencyDialogFragment extends SchneiderBaseHeaderDialogFragment {

    /**
     * Tag used by show() when adding the dialog to the fragment manager.
     */
    public static final String TAG = "com.welvibex.app.ui.fragment.impl.SelectCurrencyDialogFragment.TAG";

    private FragmentCallback mFragmentCallback;

    private RecyclerComposite mRecyclerComposite;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_currency_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View v) {
        // initComponent runs from onViewCreated, so the title and the list are rebuilt each time
        // the dialog's view is created.
        setTitle(getString(R.string.select_currency_dialog_title));
        mRecyclerComposite = new RecyclerComposite(v);
        mRecyclerComposite.setAdapter(new CurrenciesAdapter(getActivity()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the composite does not hold on to a destroyed view while the fragment itself
        // lives on.
        mRecyclerComposite = null;
    }

    /**
     * Returns this so the callback and show(fm) can be chained on a new instance.
     */
    public SelectCurrencyDialogFragment setCallback(FragmentCallback fragmentCallback) {
        mFragmentCallback = fragmentCallback;
        return this;
    }

    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    void onCurrencyClick(Currency currency) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onCurrencyClick(currency);
        }
        // Called even when no callback is set, so a tap always closes the dialog.
        dismiss();
    }

    public interface FragmentCallback {
        void onCurrencyClick(Currency currency);
    }

    private class CurrenciesAdapter extends DataRecyclerAdapter<Currency, CurrenciesHolder> {

        public CurrenciesAdapter(Context context) {
            super(context);
            // The currency list is read from PricesManager at construction, so each new view shows
            // the list as it is at that moment.
            setData(PricesManager.getDefault().getCurrencies());
        }

        @Override
        public CurrenciesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CurrenciesHolder(getInflater(), parent, R.layout.item_currency);
        }

        @Override
        public void onBindViewHolder(CurrenciesHolder holder, int position) {
            holder.setData(getItem(position));
        }
    }

    private class CurrenciesHolder extends DataRecyclerAdapter.DataViewHolder<Currency> {

        private final TextView name;

        private final TextView symbol;

        public CurrenciesHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            name = (TextView) itemView.findViewById(R.id.name);
            symbol = (TextView) itemView.findViewById(R.id.symbol);
        }

        @Override
        public void setData(Currency data) {
            super.setData(data);
            name.setText(data.name);
            // Both fields are set on every bind, as a recycled holder still carries the previous
            // currency's text.
            symbol.setText(data.symbol);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Hands the bound currency to the outer fragment.
            onCurrencyClick(getData());
        }
    }
}
