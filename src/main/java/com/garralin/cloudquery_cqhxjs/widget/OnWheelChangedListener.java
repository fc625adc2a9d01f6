package com.garralin.cloudquery_cqhxjs.widget;

/**
 * Receives both the old and the new current item, so a listener can compare the two.
 */
public interface OnWheelChangedListener
{
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
