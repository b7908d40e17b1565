/*
 * Text wheel contract: items as strings, their count, and a maximum length.
 */
package com.peldenix.teacher.wheelview;

public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
