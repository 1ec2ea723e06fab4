/*
 * A fragment that only inflates the fragment_sum_total_master layout and adds no behaviour of its
 * own; newInstance builds it without arguments.
 */
package com.welvibex.app.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvibex.app.R;
import com.welvibex.app.ui.fragment.SchneiderBaseFragment;

public class SumTotalMasterFragment extends SchneiderBaseFragment{
	
	public static SumTotalMasterFragment newInstance() 
	{
		return new SumTotalMasterFragment();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_sum_total_master, container, false);
	}

}
