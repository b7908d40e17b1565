/*
 * Contract a wheel uses to get its item count, build or reuse item views and an empty placeholder
 * view, and register observers for data changes.
 */
package com.peldenix.teacher.wheeladapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public int getItemsCount();

    public View getItem(int index, View convertView, ViewGroup parent);

    public View getEmptyItem(View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);

}
