/*
 * Shows a list of Media items as zoomable PhotoView pages in a ViewPager, loading each image with
 * Glide. A new PhotoView is created each time a page is instantiated and is returned as the page
 * key. That is why isViewFromObject is an identity check and destroyItem removes the same view.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private List<Media> mediaList;

    public MediaPagerAdapter(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(container.getContext());
        // A non-empty local path is used first; only when it is null or empty is the download URL
        // loaded.
        Glide.with(container.getContext())
                .load(!TextUtils.isEmpty(mediaList.get(position).getLocalPath()) ? mediaList.get(position).getLocalPath() : mediaList.get(position).getDownloadUrl())
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
