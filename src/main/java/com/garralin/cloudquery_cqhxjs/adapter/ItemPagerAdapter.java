/*
 * Base class for ViewPager adapters whose pages are built by the subclass through createView. The
 * item list only sets the page count. Each page view is itself the key object: it is added to the
 * container when the page is created and removed when the page is destroyed. A tap on a page
 * reports its position to the optional OnPageClickListener.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemPagerAdapter<T> extends PagerAdapter {

    private List<T> items;

    private OnPageClickListener listener;

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    public ItemPagerAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View createView(int position);

    public void setListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(position);
        // The view is added before the null check, so createView must return a view. The later
        // check only guards setting the click listener.
        container.addView(view);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPageClick(position);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
