package com.jaldenex.util;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Filter for an adapter whose items are already chosen elsewhere (the server's suggestions): it
 * passes every item through and refreshes the adapter.
 */
public class StringFilter extends Filter {

	private ArrayAdapter<String> mAdapter;
	private ArrayList<String> mItems;

	public StringFilter(ArrayAdapter<String> adapter, ArrayList<String> items) {
		mAdapter = adapter;
		mItems = items;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		results.values = mItems;
		results.count = mItems.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results.count > 0) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.notifyDataSetInvalidated();
		}
	}
}
