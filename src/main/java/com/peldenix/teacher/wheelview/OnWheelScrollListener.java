package com.peldenix.teacher.wheelview;

import com.peldenix.teacher.view.wheelview.WheelView;

/**
 * Notified separately at the start and at the end of wheel scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
