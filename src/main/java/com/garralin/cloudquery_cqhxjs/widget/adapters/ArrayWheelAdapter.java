/*
 * Supplies WheelView rows from an array, each row showing its element as text. A row view is
 * either inflated from the item layout or built as a padded, centred TextView. The text goes into
 * the view found by the text resource id, or into the row itself when the row is a TextView. Empty
 * rows use the same kind of view with blank text. Data set observers are kept in a list, and
 * nothing in this class calls them.
 */
package com.garralin.cloudquery_cqhxjs.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组滚轮适配器：每项显示数组元素的文字。项的布局可用 setItemResource / setItemTextResource 指定，
 * 默认为居中的 TextView。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private Context context;
    private T[] items;
    /**
     * 0 means no item layout is set, so newView builds a TextView instead.
     */
    private int itemResourceId = 0;
    /**
     * 0 means the row itself is used as the text view.
     */
    private int itemTextResourceId = 0;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as empty.
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            T item = items[index];
            // CharSequence elements keep their styling; other elements go through String.valueOf,
            // so a null element shows as "null". An index out of range returns null.
            return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
        }
        return null;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given; WheelView passes null.
        View view = convertView != null ? convertView : newView(parent);
        TextView tv = textView(view);
        if (tv != null) {
            tv.setText(getItemText(index));
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        TextView tv = textView(view);
        if (tv != null) {
            tv.setText("");
        }
        return view;
    }

    private View newView(ViewGroup parent) {
        if (itemResourceId != 0) {
            // Inflated against the parent for its layout params but not attached, because
            // WheelView adds the row itself.
            return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // setTextSize without a unit uses sp, so the size is 16 sp.
        tv.setTextSize(16);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private TextView textView(View view) {
        if (itemTextResourceId != 0) {
            View v = view.findViewById(itemTextResourceId);
            if (v instanceof TextView) {
                return (TextView) v;
            }
        }
        // If neither lookup finds a TextView, getItem and getEmptyItem return the row without
        // setting any text.
        return view instanceof TextView ? (TextView) view : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
