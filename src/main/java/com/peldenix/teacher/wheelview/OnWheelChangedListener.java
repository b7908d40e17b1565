package com.peldenix.teacher.wheelview;

import com.peldenix.teacher.view.wheelview.WheelView;

/**
 * Receives the wheel's old and new current item indexes.
 */
public interface OnWheelChangedListener {

    /**
     * 选择项发生改变
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
