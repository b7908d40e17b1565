package com.peldenix.teacher.wheelview;

import com.peldenix.teacher.view.wheelview.WheelView;

/**
 * Receives the index of the clicked current item.
 */
public interface OnWheelClickedListener {
     /**
      * Callback method to be invoked when current item clicked
      * @param wheel the wheel view
      * @param itemIndex the index of clicked item
      */
     void onItemClicked(WheelView wheel, int itemIndex);
}
