package com.garralin.cloudquery_cqhxjs.widget;

/**
 * Receives the index of the item the user clicked on the wheel.
 */
public interface OnWheelClickedListener
{
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
