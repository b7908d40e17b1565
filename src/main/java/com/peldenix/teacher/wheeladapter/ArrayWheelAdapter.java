/*
 * Adapts a list of any element type to the wheel's text adapter, showing each element as its text.
 */
package com.peldenix.teacher.wheeladapter;

import android.content.Context;
import com.peldenix.teacher.view.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private List<T>        items;

    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);

        // The list is held by reference, so later changes to it show up in both the count and the
        // item text.
        this.items  = items;
    }

    @Override
    public CharSequence getItemText(int index)
    {
        // Out-of-range indexes return null rather than throwing, e.g. index 5 on a five-item list.
        CharSequence charSequence = null;

        if (index >= 0 && index < items.size()){

            T t = items.get(index);

            // CharSequence items are returned as they are, keeping any styling; other types go
            // through toString.
            if (t instanceof CharSequence){

                charSequence = (CharSequence)t;
            }else{

                charSequence = t.toString();
            }
        }

        return charSequence;
    }

    @Override
    public int getItemsCount()
    {
        return items.size();
    }
}
