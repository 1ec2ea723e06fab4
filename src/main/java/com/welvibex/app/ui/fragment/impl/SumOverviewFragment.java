/*
 * Shows a price overview with one line per switch board and a grand-total row. The host activity
 * supplies the boards through FragmentCallback. SwitchBoardsManager.generateSumOverview turns them
 * into entries whose section is the whole SwitchBoards collection, and SumOverviewAdapter renders
 * header entries with SumOverviewPriceHolder and item entries with SumOverviewItemHolder. Each
 * item row shows a board's dimensions, door and price, and all prices go through PricesManager.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.SumOverviewItem;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.fragment.SchneiderBaseFragment;
import com.welvibex.core.bean.DataEntry;
import com.welvibex.core.ui.adapter.DataEntryAdapter;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.util.ViewUtils;

public class SumOverviewFragment extends SchneiderBaseFragment {

    private RecyclerView mRecycler;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sum_overview, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View v) {
        mRecycler = (RecyclerView) v.findViewById(R.id.list);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(new SumOverviewAdapter(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to implement FragmentCallback. It runs after
        // initComponent, so mRecycler already holds SumOverviewAdapter.
        FragmentCallback callback = (FragmentCallback) getActivity();
        ((SumOverviewAdapter) mRecycler.getAdapter())
                .setData(SwitchBoardsManager.generateSumOverview(callback.getSwitchBoards()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the recycler is not retained past the destruction of the view.
        mRecycler = null;
    }

    public interface FragmentCallback {
        SwitchBoards getSwitchBoards();
    }

    /**
     * Each entry pairs the SwitchBoards collection, as its section, with one SumOverviewItem.
     */
    private class SumOverviewAdapter extends DataEntryAdapter<SwitchBoards, SumOverviewItem> {

        public SumOverviewAdapter(Context context) {
            super(context);
        }

        @Override
        public DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoards, SumOverviewItem>> onCreateItemHolder(ViewGroup parent) {
            return new SumOverviewItemHolder(getInflater(), parent, R.layout.item_sum_overview);
        }

        @Override
        public DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoards, SumOverviewItem>> onCreateHeaderHolder(ViewGroup parent) {
            // The header row shares item_sum_price with SumFragment's total row, with the label
            // switched to the grand-total string.
            return new SumOverviewPriceHolder(getInflater(), parent, R.layout.item_sum_price);
        }
    }

    /**
     * Shared base type so the adapter can return either holder for the same entry type.
     */
    private abstract class SumOverviewHolder
            extends DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoards, SumOverviewItem>> {

        public SumOverviewHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
        }
    }

    private class SumOverviewItemHolder extends SumOverviewHolder {

        private final TextView switchBoard;

        private final TextView width;

        private final TextView height;

        private final TextView depth;

        private final TextView door;

        private final TextView listPrice;

        private final TextView discount;

        private final TextView netPriceSum;

        public SumOverviewItemHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            switchBoard = (TextView) itemView.findViewById(R.id.switch_board);
            width = (TextView) itemView.findViewById(R.id.width);
            height = (TextView) itemView.findViewById(R.id.height);
            depth = (TextView) itemView.findViewById(R.id.depth);
            door = (TextView) itemView.findViewById(R.id.door);
            listPrice = (TextView) itemView.findViewById(R.id.list_price);
            discount = (TextView) itemView.findViewById(R.id.discount);
            netPriceSum = (TextView) itemView.findViewById(R.id.net_price_sum);
        }

        @Override
        public void setData(DataEntry<SwitchBoards, SumOverviewItem> data) {
            super.setData(data);
            // Name, sizes and door come from the item's own fields, while both prices come from
            // the board's stats.
            switchBoard.setText(data.data.switchBoard.name);
            // Dimensions are shown as plain String.valueOf text, with no unit or formatting.
            width.setText(String.valueOf(data.data.width));
            height.setText(String.valueOf(data.data.height));
            depth.setText(String.valueOf(data.data.depth));
            door.setText(data.data.door);
            PricesManager pricesManager = PricesManager.getDefault();
            // List and net columns format the same board price and differ only in the boolean
            // flag, false here and true below.
            listPrice.setText(pricesManager.formatPriceWithSymbol(data.data.switchBoard.stats.price, false));
            // The discount text takes no row data, so every row asks for it the same way.
            discount.setText(pricesManager.getDiscountString());
            netPriceSum.setText(pricesManager.formatPriceWithSymbol(data.data.switchBoard.stats.price, true));
        }
    }

    private class SumOverviewPriceHolder extends SumOverviewHolder {

        private final TextView total;

        public SumOverviewPriceHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            // The label is set once at creation; binding only updates the total.
            ViewUtils.setText(itemView.findViewById(R.id.title), getString(R.string.sum_label_grand_total));
            total = (TextView) itemView.findViewById(R.id.total);
        }

        @Override
        public void setData(DataEntry<SwitchBoards, SumOverviewItem> data) {
            super.setData(data);
            // The grand total is read from the collection's stats price, not summed from the rows
            // here.
            total.setText(PricesManager.getDefault().formatPriceWithSymbol(data.section.stats.price, true));
        }
    }
}
