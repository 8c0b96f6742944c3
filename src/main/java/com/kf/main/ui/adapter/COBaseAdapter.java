/*
 * Backs a list view with a List that the adapter holds by reference, not as a copy:
 * notifyDataSetChanged(list) swaps that reference and redraws, and each row's position doubles as
 * its item id.
 */
package com.kf.main.ui.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list; each subclass draws its rows.
 */
public abstract class COBaseAdapter<T> extends BaseAdapter {
	private List<T> dataList;

	public COBaseAdapter(List<T> dataList) {
		this.dataList = dataList;
	}

	public T getData(int position) {
		return dataList.get(position);
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void notifyDataSetChanged(List<T> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getData still needs a list and an index in range.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
