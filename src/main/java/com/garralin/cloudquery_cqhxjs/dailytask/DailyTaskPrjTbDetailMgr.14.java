package com.garralin.cloudquery_cqhxjs.dailytask;
import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private CloudIdUpdateReceiver cloudResultReciver;
    private GalleryDeleteReceiver mGalleryDelReceiver;
    private Gallery gallery;
    private List<Media> medias = new ArrayList<>();
    private Marker playingVideoMaker;
    private ViewGroup snapDetailLayout;

    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;
    private boolean isLzgdFwChange;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private LocalVectorDataSource m_vdsPolygon = null;//分组面
    private boolean mIsDeleted = false;
    private boolean showBottomAction = false;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    // The permission request around this method is woven in by PermissionAspect.
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {

    }

    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        showBottomAction = false;
        // View, map overlay data, arrow markers and media are released only when the detail view
        // exists; flags above are reset regardless.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // The satellite listener is detached whenever GpsUtils exists, even if the detail view was
        // never built.
        if (mGpsUtils != null && mOnSatelliteListener != null)
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();

        // Each receiver is nulled after unregistering, so a second destroyLayout call skips it;
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        // Errors from stopping audio are swallowed so the remaining state reset below still runs.
        try{
            AudioPlayer.stop();
        } catch (Exception e){

        }

        showLzgdTb = null;
        isLzgdFwChange = false;
        showJflzFw = null;
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * This only hides the view; receivers, markers and loaded data stay in place for showing it
     * again.
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // This is false both when the view is hidden and when it has not been created.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    public String getGalleryId() {
        // This returns null when no gallery has been set.
        return gallery != null ? gallery.getId() : null;
    }



}
