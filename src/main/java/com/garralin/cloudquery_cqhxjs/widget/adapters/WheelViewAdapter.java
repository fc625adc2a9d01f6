package com.garralin.cloudquery_cqhxjs.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter that supplies one view per index and a separate empty view, reusing
 * convertView where possible. Observers can be registered to hear about data set changes.
 */
public interface WheelViewAdapter
{
    /**
     * 
     * @return the items count
     */
    public int getItemsCount();
    
    /**

     * @param index  the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 
     * @param observer the data set observer which need to register.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * @param observer the data set observer which need to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
