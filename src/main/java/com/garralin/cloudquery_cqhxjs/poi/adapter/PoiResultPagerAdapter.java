/*
 * Shows one page per PoiItem2 with title, address, an add button and previous/next arrows, and
 * forwards clicks to optional listeners that may be set after construction. Pages are inflated
 * fresh in instantiateItem and removed in destroyItem, and each page's key object is the view
 * itself. Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
 */
package com.garralin.cloudquery_cqhxjs.poi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;

import java.util.List;

public class PoiResultPagerAdapter extends PagerAdapter {
    private List<PoiItem2> pois;
    private OnItemClickListener itemClickListener;
    private OnNavigateListener navigateListener;

    /**
     * Keeps the caller's list reference; changes to it appear after notifyDataSetChanged.
     */
    public PoiResultPagerAdapter(List<PoiItem2> pois) {
        this.pois = pois;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnNavigateListener(OnNavigateListener listener) {
        this.navigateListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pois == null ? 0 : pois.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent because the view is added to the container explicitly below.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_poiresult_vp, null);
        TextView TvTitle = (TextView) view.findViewById(R.id.historyItem_result_Title);
        TextView TvAddr = (TextView) view.findViewById(R.id.historyItem_result_Addr);
        ImageView addBtn = (ImageView) view.findViewById(R.id.add_new_interest);
        ImageView left = (ImageView) view.findViewById(R.id.poi_left);
        ImageView right = (ImageView) view.findViewById(R.id.poi_right);
        // Arrow visibility needs no reset because each page is inflated new; with a single item,
        // both arrows are hidden.
        if (position == 0) {
            left.setVisibility(View.GONE);
        }
        if (position == pois.size() - 1) {
            right.setVisibility(View.GONE);
        }
        TvAddr.setText(pois.get(position).getAddress());
        TvTitle.setText(pois.get(position).getTitle());
        // Listeners are read at click time, so ones set after the page exists still fire, and each
        // handler keeps its own page's position.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pois.get(position));
                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigateListener != null) {
                    navigateListener.onPrevious(position);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigateListener != null) {
                    navigateListener.onNext(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key
        // object.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PoiItem2 poi);
    }

    /**
     * Receives the current page position; the adapter never changes pages itself, so the listener
     * must move the pager.
     */
    public interface OnNavigateListener {
        void onPrevious(int position);

        void onNext(int position);
    }
}
