/*
 * Shows a list of summary rows under a grand-total header for the switchboards and quotation that
 * the hosting activity supplies. Once the content view exists, the recycler is set up with an
 * empty adapter. Only after the activity is created is the host cast to FragmentCallback, and its
 * data turned into entries by SwitchBoardsManager.generateSumTotal and handed to the adapter.
 * Header entries get a price holder and rows get an item holder, and both format money through
 * PricesManager.getDefault().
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
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.fragment.SchneiderBaseFragment;
import com.welvibex.core.bean.DataEntry;
import com.welvibex.core.ui.adapter.DataEntryAdapter;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.util.ViewUtils;

public class SumTotalFragment extends SchneiderBaseFragment{

	/**
	 * The hosting activity must implement this; onActivityCreated casts the activity to it, so a
	 * host without it fails with a ClassCastException.
	 */
	public interface FragmentCallback
	{
		SwitchBoards getSwitchBoards();
		Quotation getQuotation();
	}
	
	private RecyclerView mRecycler;
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_sum, container, false);
	}
	
	@Override
	public void onContentViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onContentViewCreated(view, savedInstanceState);
		initComponent(view);
	}

	private void initComponent(View view) {
		
		ViewUtils.setText(view.findViewById(R.id.title),getString(R.string.sum_column_title_item));
		mRecycler = (RecyclerView) view.findViewById(R.id.list);
		mRecycler.setItemAnimator(new DefaultItemAnimator());
		// The adapter starts with no data; its entries arrive later in onActivityCreated, which
		// depends on mRecycler having been set here.
		mRecycler.setAdapter(new SumTotalAdapter(getActivity()));
		
	}

	/**
	 * Reads mRecycler's adapter, so it relies on initComponent having already run for the current
	 * view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentCallback callback = (FragmentCallback) getActivity();
		((SumTotalAdapter)mRecycler.getAdapter()).setData(
				SwitchBoardsManager.generateSumTotal(callback.getSwitchBoards(),callback.getQuotation()));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the field lets the destroyed view hierarchy be released while the fragment
		// instance itself may live on.
		mRecycler = null;
	}

	/**
	 * Uses SwitchBoards as the section type and SumItem as the row type; headers become
	 * SumTotalPriceHolder and rows become SumTotalItemHolder.
	 */
	private class SumTotalAdapter extends 
		DataEntryAdapter<SwitchBoards, SumItem>
	{

		public SumTotalAdapter(Context context) {
			super(context);
		}

		@Override
		public DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoards, SumItem>> onCreateItemHolder(
				ViewGroup parent) {
			return new SumTotalItemHolder(getInflater(),parent,R.layout.item_sum);
		}

		@Override
		public DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoards, SumItem>> onCreateHeaderHolder(
				ViewGroup parent) {
			return new SumTotalPriceHolder(getInflater(), parent, R.layout.item_sum_price);
		}
		
	}
	
	private abstract class SumTotalHolder extends
		DataRecyclerAdapter.DataViewHolder<DataEntry<SwitchBoards, SumItem>>
	{

		public SumTotalHolder(LayoutInflater inflater,ViewGroup parent,int layoutId) {
			super(inflater,parent,layoutId);
		}
		
	}
	
	private class SumTotalPriceHolder extends SumTotalHolder
	{
		private final TextView total =  (TextView) itemView.findViewById(R.id.total);
		
		public SumTotalPriceHolder(LayoutInflater inflater, ViewGroup parent,
				int layout) 
		{
			super(inflater, parent, layout);
			ViewUtils.setText(itemView.findViewById(R.id.title),
					getString(R.string.sum_label_grand_total));
		}
		
		@Override
		public void setData(DataEntry<SwitchBoards, SumItem> data) {
			super.setData(data);
			
			// The header shows the price already stored in the section's stats, not a sum computed
			// in this class.
			total.setText(PricesManager.getDefault().formatPriceWithSymbol(
					data.section.stats.price,true));
			
		}
		
	}
	
	private class SumTotalItemHolder extends SumTotalHolder
	{

		private final TextView title = (TextView) itemView.findViewById(R.id.title);
		private final TextView reference = (TextView) itemView.findViewById(R.id.reference);
		private final TextView description = (TextView) itemView.findViewById(R.id.description);
		private final TextView quantity = (TextView) itemView.findViewById(R.id.quantity);
		private final TextView listPrice = (TextView) itemView.findViewById(R.id.list_price);
		private final TextView discount = (TextView) itemView.findViewById(R.id.discount);
		private final TextView netPriceSum = (TextView) itemView.findViewById(R.id.net_price_sum);
		
		public SumTotalItemHolder(LayoutInflater inflater, ViewGroup parent,
				int layoutId) 
		{
			super(inflater, parent, layoutId);
		}
		
		@Override
		public void setData(DataEntry<SwitchBoards, SumItem> data) 
		{
			super.setData(data);
			
			// The row number is the adapter position, which counts any header rows placed before
			// this row.
			title.setText(String.valueOf(getAdapterPosition()));
			reference.setText(data.data.reference.id);
			description.setText(data.data.reference.name);
			quantity.setText(String.valueOf(data.data.count));
			
			PricesManager manager = PricesManager.getDefault();
			
			listPrice.setText(manager.formatPriceWithSymbol(data.data.reference.price,false));
			discount.setText(manager.getDiscountString());
			
			// The net sum is the unit price times the count, e.g. price 12.5 and count 4 give 50;
			// the discount string shown beside it is not applied to this figure.
			netPriceSum.setText(manager.formatPriceWithSymbol(
					data.data.reference.price * data.data.count,true));
			
		}
		
	}
	
}
