/*
 * Adapts a list of T to an adapter view: the count, items and ids all come from the held list, and
 * each id is just the item's position. setDatas keeps the given list itself, so addDatas later
 * appends into that same caller-owned list.
 */
package com.peldenix.teacher;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of T. Subclasses set mContext and write getView.
 */
public abstract class STUBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> datas = new ArrayList<T>();

	public void setDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void addDatas(List<T> datas) {
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
