package com.peldenix.teacher.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for wheel view.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a view for item by its index
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            the old view for reusage
	 * @param parent
	 *            the parent Wheel View
	 * @return the wheel item View
	 */

	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Gets a view for an item to display when WheelView is cyclic scrolled
	 * 
	 * @param cachedView
	 *            the old view for reusage
	 * @param parent
	 *            the parent Wheel View
	 * @return the empty item view
	 */

	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */

	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */

	public void unregisterDataSetObserver(DataSetObserver observer);

}
