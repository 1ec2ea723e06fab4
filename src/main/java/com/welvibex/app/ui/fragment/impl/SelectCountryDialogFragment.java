/*
 * Shows a dialog listing the countries held by CountriesManager, lets the user jump through the
 * list with an initial seek bar, and reports the tapped country to an optional callback. The list
 * is loaded once in onCreate into mCountries. Both the adapter and the seek-bar handler read that
 * same list, so an adapter position and a loop index in onInitialChanged point at the same
 * country. A tap travels from CountriesHolder.onClick to onCountryClick, which notifies the
 * callback and closes the dialog.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.bean.Countries;
import com.welvibex.app.bean.Country;
import com.welvibex.app.ui.fragment.SchneiderBaseHeaderDialogFragment;
import com.welvibex.app.ui.widget.SchneiderInitialSeekBar;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.ui.composite.RecyclerComposite;
import com.welvibex.core.ui.widget.CheckableFrameLayout;

public class SelectCountryDialogFragment extends SchneiderBaseHeaderDialogFragment {

    /**
     * Tag under which show() adds the dialog, so the fragment manager can find it again by this
     * string.
     */
    public static final String TAG = "com.welvibex.app.ui.fragment.impl.CountriesDialogFragment.TAG";

    private FragmentCallback mFragmentCallback;

    private RecyclerComposite mRecyclerComposite;

    private Countries mCountries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in the view callbacks because onCreate runs before
        // onViewCreated, so the adapter built in initComponent already finds the list.
        mCountries = CountriesManager.getDefault().getCountries();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_country_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View v) {
        setTitle(getString(R.string.select_country_dialog_title));
        SchneiderInitialSeekBar seekBar = (SchneiderInitialSeekBar) v.findViewById(R.id.seek_bar);
        // The listener is a field created together with the fragment, so it already exists when
        // the view is set up.
        seekBar.setOnInitialChangedListener(mOnInitialChangedListener);
        mRecyclerComposite = new RecyclerComposite(v);
        mRecyclerComposite.setAdapter(new CountriesAdapter(getActivity()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment, which can outlive its view, does not keep the destroyed view
        // tree reachable through the composite.
        mRecyclerComposite = null;
    }

    /**
     * Returns this so a caller can chain setCallback(...).show(fm).
     */
    public SelectCountryDialogFragment setCallback(FragmentCallback fragmentCallback) {
        mFragmentCallback = fragmentCallback;
        return this;
    }

    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    void onCountryClick(Country country) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onCountrySelected(country);
        }
        // The dialog closes after any tap, whether or not a callback was set.
        dismiss();
    }

    // Scrolls the list to the first country whose name matches the selected initial.
    void onInitialChanged(SchneiderInitialSeekBar.Initial initial) {
        if (mCountries != null) {
            // i tracks the position of country in iteration order, which matches the adapter
            // position because the adapter was given mCountries. Example: for Austria, Belgium,
            // Brazil and an initial matching B, the loop stops at Belgium with i = 1. If no name
            // matches, nothing scrolls.
            int i = 0;
            for (Country country : mCountries) {
                if (initial.matches(country.name)) {
                    RecyclerView.LayoutManager layoutManager = mRecyclerComposite.getRecycler().getLayoutManager();
                    // A LinearLayoutManager can put the matched row at the top with offset 0;
                    // other managers only guarantee that the row becomes visible.
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                    } else {
                        layoutManager.scrollToPosition(i);
                    }
                    // Only the first match is used.
                    return;
                }
                i++;
            }
        }
    }

    private final SchneiderInitialSeekBar.OnInitialChangedListener mOnInitialChangedListener = new SchneiderInitialSeekBar.OnInitialChangedListener() {
        @Override
        public void onInitialChanged(SchneiderInitialSeekBar.Initial initial) {
            SelectCountryDialogFragment.this.onInitialChanged(initial);
        }
    };

    public interface FragmentCallback {
        void onCountrySelected(Country country);
    }

    private class CountriesAdapter extends DataRecyclerAdapter<Country, CountriesHolder> {

        public CountriesAdapter(Context context) {
            super(context);
            setData(mCountries);
        }

        @Override
        public CountriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountriesHolder(getInflater(), parent, R.layout.item_country);
        }

        @Override
        public void onBindViewHolder(CountriesHolder holder, int position) {
            holder.setData(getItem(position));
        }
    }

    private class CountriesHolder extends DataRecyclerAdapter.DataViewHolder<Country> {

        private final CheckableFrameLayout root;

        private final TextView title;

        public CountriesHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            root = (CheckableFrameLayout) itemView;
            title = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void setData(Country data) {
            super.setData(data);
            // The row is shown checked only when the country's data string is non-null and
            // non-empty.
            root.setChecked(data.data != null && data.data.length() != 0);
            title.setText(data.name);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Forwards to the outer fragment, which reports the country and closes the dialog.
            onCountryClick(getData());
        }
    }
}
