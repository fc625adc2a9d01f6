package com.garralin.cloudquery_cqhxjs.widget;

/**
 * Text-based wheel adapter: items are strings addressed by index, plus a maximum item length.
 */
public interface WheelAdapter
{

    /**
     * 
     * @return the item count
     */
    public int getItemsCount();
    
    /**
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);
    
    /**
     * @return the maximum length of item
     */
    public int getMaximumLength();
}
