/*
 * Shows the priced bill of materials for a set of switch boards, as entries keyed by switch board:
 * header rows carry a board's total and item rows describe each referenced part. The host activity
 * supplies the boards and the quotation through FragmentCallback. SwitchBoardsManager.generateSum
 * turns them into entries, and SumAdapter picks SumPriceHolder for header entries and
 * SumItemHolder for item entries. All prices are formatted through the shared PricesManager.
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
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.SumItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.fragment.SchneiderBaseFragment;
import com.welvibex.core.bean.DataEntry;
import com.welvibex.core.ui.adapter.DataEntryAdapter;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.util.ViewUtils;

public class SumFragment extends SchneiderBaseFragment {

    private RecyclerView mRecycler;

    public static SumFragment newInstance() {
        return new SumFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sum, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View v) {
        ViewUtils.setText(v.findViewById(R.id.title), getString(R.string.sum_column_title_switch_board));
        mRecycler = (RecyclerView) v.findViewById(R.id.list);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(new SumAdapter(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement FragmentCallback, or this cast throws
        // ClassCastException. This runs after initComponent has installed SumAdapter, which the
        // cast on the adapter below depends on.
        FragmentCallback callback = (FragmentCallback) getActivity();
        ((SumAdapter) mRecycler.getAdapter())
                .setData(SwitchBoardsManager.generateSum(callback.getSwitchBoards(), callback.getQuotation()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the list view is not kept after its view tree is destroyed.
        mRecycler = null;
    }

    public interface FragmentCallback {
        SwitchBoards getSwitchBoards();

        Quotation getQuotation();
    }

    private class SumAdapter extends DataEntryAdapter<SwitchBoard, SumItem> {

        public SumAdapter(Context context) {
            super(context);
        }

        @Override
        public DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoard, SumItem>> onCreateItemHolder(ViewGroup parent) {
            // Item entries get the detailed row with reference, quantity and prices.
            return new SumItemHolder(getInflater(), parent, R.layout.item_sum);
        }

        @Override
        public DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoard, SumItem>> onCreateHeaderHolder(ViewGroup parent) {
            // Header entries use the item_sum_price layout, which shows a label and one total.
            return new SumPriceHolder(getInflater(), parent, R.layout.item_sum_price);
        }
    }

    /**
     * Common base that ties both row holders to the same entry type, so the adapter can return
     * either one.
     */
    private abstract class SumHolder extends DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoard, SumItem>> {

        public SumHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
        }
    }

    private class SumItemHolder extends SumHolder {

        private final TextView title;

        private final TextView reference;

        private final TextView description;

        private final TextView quantity;

        private final TextView listPrice;

        private final TextView discount;

        private final TextView netPriceSum;

        public SumItemHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            title = (TextView) itemView.findViewById(R.id.title);
            reference = (TextView) itemView.findViewById(R.id.reference);
            description = (TextView) itemView.findViewById(R.id.description);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            listPrice = (TextView) itemView.findViewById(R.id.list_price);
            discount = (TextView) itemView.findViewById(R.id.discount);
            netPriceSum = (TextView) itemView.findViewById(R.id.net_price_sum);
        }

        @Override
        public void setData(DataEntry<SwitchBoard, SumItem> data) {
            super.setData(data);
            // The board name comes from the entry's section, while every other field comes from
            // the SumItem in data.
            title.setText(data.section.name);
            reference.setText(data.data.reference.id);
            description.setText(data.data.reference.name);
            quantity.setText(String.valueOf(data.data.count));
            PricesManager pricesManager = PricesManager.getDefault();
            // The list price is the unit price of the reference, formatted with flag false; the
            // net column below passes true.
            listPrice.setText(pricesManager.formatPriceWithSymbol(data.data.reference.price, false));
            // The discount text takes no row data, so it is read the same way on every row.
            discount.setText(pricesManager.getDiscountString());
            // The net column is unit price times quantity: a price of 12 and a count of 4 give 48
            // before formatting.
            netPriceSum.setText(pricesManager.formatPriceWithSymbol(data.data.reference.price * data.data.count, true));
        }
    }

    private class SumPriceHolder extends SumHolder {

        private final TextView total;

        public SumPriceHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            // The label is fixed when the holder is created, so binding only has to update the
            // total.
            ViewUtils.setText(itemView.findViewById(R.id.title), getString(R.string.sum_label_total));
            total = (TextView) itemView.findViewById(R.id.total);
        }

        @Override
        public void setData(DataEntry<SwitchBoard, SumItem> data) {
            super.setData(data);
            // The total is the section board's stats price, not a sum computed from the rows here.
            total.setText(PricesManager.getDefault().formatPriceWithSymbol(data.section.stats.price, true));
        }
    }
}
