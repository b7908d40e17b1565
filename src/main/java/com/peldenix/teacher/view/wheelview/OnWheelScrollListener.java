package com.peldenix.teacher.view.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel view is started to
 * scrolling
 * <p>
 * The onScrollingFinished() method is called after wheel view is finished its
 * scrolling
 */
public interface OnWheelScrollListener
{
  /**
   * Callback method to be invoked when scrolling started.
   * 
   * @param wheel the wheel view which started scrolling
   */
  void onScrollingStarted(WheelView wheel);

  /**
   * Callback method to be invoked when scrolling ended.
   * 
   * @param wheel the wheel view which ended scrolling
   */
  void onScrollingFinished(WheelView wheel);
}
