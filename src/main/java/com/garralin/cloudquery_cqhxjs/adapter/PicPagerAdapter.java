/*
 * Pages through views that already exist on each PicViewActivity.PicPage. A page's image view is
 * added to the ViewPager when the page is shown and removed when it is destroyed; no views are
 * created here.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.PicViewActivity;

import java.util.List;

public class PicPagerAdapter extends PagerAdapter {

    private List<PicViewActivity.PicPage> pages;

    public PicPagerAdapter(List<PicViewActivity.PicPage> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageView = pages.get(position).image;
        // A view can have only one parent, so each image must be removed by destroyItem before it
        // can be added again.
        container.addView(imageView,0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is found again by position rather than through the object argument. Both refer
        // to the view that instantiateItem returned for that position.
        container.removeView(pages.get(position).image);
    }
}
