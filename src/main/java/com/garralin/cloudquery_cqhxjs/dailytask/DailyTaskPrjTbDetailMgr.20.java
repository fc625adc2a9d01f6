package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private Gallery gallery;

    private ScrollLayout scrollLayout;

    private List<Media> medias = new ArrayList<>();

    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Holds one arrow marker per media id, for photo and video media.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    private int maxOffset;

    /**
     * Set by TaskDeleteReceiver when this gallery's task is deleted elsewhere.
     */
    private boolean mIsDeleted = false;

    private StringBuffer strErr = new StringBuffer();

    private Projection m_proj;

    @Override
    public void showLayoutFromStack() {
        // The layout is added and the saved offsets restored before the scroll layout is redrawn,
        // so the redraw uses the restored limits.
        addLayout();
        if(scrollLayout != null){
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());

            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(
                new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.getRealHeight(mContext)*0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    public void showMediaLayer(Media media) {
        Marker marker = null;
        if (media.getType() == 1) {
            // GCJ02Util.gps84ToGcj02 takes latitude first, while MapPos takes longitude first.
            // Keep the argument order of each branch as it stands, or the point is placed with its
            // axes swapped.
            MapPos centerPos = mApp.is_gcj02 ?
                    GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
            // Rotation is (360 - azimuth) % 360. Azimuth 90 gives 270, and azimuth 0 gives 0
            // rather than 360. The azimuth must be a numeric string, because parseFloat throws on
            // anything else.
            marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
            ((Marker) marker).setRotation((360 - Float.parseFloat(media.getAzimuth())) % 360f);
        } else if (media.getType() == 2) {
            VideoLocation videoLocation = null;
            try {
                JSONObject jsonObject = new JSONObject(media.getVideorecord());
                videoLocation = new com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation();
                videoLocation.starttime = jsonObject.getDouble("starttime");
                videoLocation.endtime = jsonObject.getDouble("endtime");
                videoLocation.timeinterval = jsonObject.getInt("timeinterval");
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item item = videoLocation.new Item();
                    item.position = jsonObject1.getInt("position");
                    item.x = jsonObject1.getDouble("x");
                    item.y = jsonObject1.getDouble("y");
                    item.angel = jsonObject1.getDouble("angel");
                    videoLocation.itemsList.add(item);
                }
                // The video location is stored on the media only when every key parsed. After a
                // JSONException the media keeps whatever location it had before and gets no
                // marker.
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                videoLocation = null;
                e.printStackTrace();
            }
            // Only the first track item positions and rotates the marker. Here x is the longitude
            // and y is the latitude.
            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                MapPos centerPos = mApp.is_gcj02?
                        GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x) :
                        new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
                ((Marker) marker).setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360f);
            }
        }

        // Markers are keyed by media id. A repeated id replaces the map entry, but the earlier
        // marker stays in m_vdsPolygon.
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), (Marker) marker);
        }

        // Only types 1 and 2 are kept in medias, and each id is kept once. updateVideoMSEL only
        // finds media kept here.
        if (media.getType() == 1 || media.getType() == 2) {
            boolean isAlreadyExit = false;
            for (Media m : medias) {
                if (media.getId().equals(m.getId())) {
                    isAlreadyExit = true;
                }
            }
            if (!isAlreadyExit) {
                medias.add(media);
            }
        }
    }

    /**
     * Draws the marker like showMediaLayer but never records the media in medias, so
     * updateVideoMSEL cannot select it.
     */
    public void showMediaLayerNotAdd(Media media) {
        Marker marker = null;
        if (media.getType() == 1) {
            MapPos centerPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
            marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
            ((Marker) marker).setRotation((360 - Float.parseFloat(media.getAzimuth())) % 360f);
        } else if (media.getType() == 2) {
            VideoLocation videoLocation = null;
            try {
                JSONObject jsonObject = new JSONObject(media.getVideorecord());
                videoLocation = new com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation();
                videoLocation.starttime = jsonObject.getDouble("starttime");
                videoLocation.endtime = jsonObject.getDouble("endtime");
                videoLocation.timeinterval = jsonObject.getInt("timeinterval");
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation.Item item = videoLocation.new Item();
                    item.position = jsonObject1.getInt("position");
                    item.x = jsonObject1.getDouble("x");
                    item.y = jsonObject1.getDouble("y");
                    item.angel = jsonObject1.getDouble("angel");
                    videoLocation.itemsList.add(item);
                }
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                videoLocation = null;
                e.printStackTrace();
            }
            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                MapPos centerPos = mApp.is_gcj02 ?
                        GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x) : new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                marker = new Marker(m_proj.fromWgs84(centerPos), getNomalMSB().buildStyle());
                ((Marker) marker).setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360f);
            }
        }
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), (Marker) marker);
        }
    }

    public void snapBackBtnClick(){
        if(0 != 0){
            ((i) null).a(new Consumer<String>(){
                        @Override
                        public void accept(String data) {
                            LogUtils.i("syn", data);
                            if(mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();

                            backBtnClick();
                        }
                    },new Consumer<Throwable>(){
                        @Override
                        public void accept(Throwable e) {
                            if(mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();
                            backBtnClick();
                        }
                    });
        }else{
            backBtnClick();
        }
    }

    private ProgressDialog mProgress;

    private int exitOffset;

    private Marker playingVideoMaker;

    /**
     * Only the first media matching the id is handled. Its video location must already be set.
     */
    public void updateVideoMSEL(String id, int position) {
        for (Media media : medias) {
            if (id.equals(media.getId())) {
                // Arrow markers are hidden, not removed, so they stay in arrowMarkers and
                // m_vdsPolygon.
                Iterator<String> iterator = arrowMarkers.keySet().iterator();
                while (iterator.hasNext()) {
                    Marker marker = arrowMarkers.get(iterator.next());
                    marker.setVisible(false);
                }

                // At most one selection marker exists at a time. The previous one is removed
                // before a new one is drawn.
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                // If position is outside the track, every arrow stays hidden and no selection
                // marker is drawn.
                if (media.getVideoLocation()
                        .itemsList != null && media.getVideoLocation().itemsList.size() > 0 &&
                        position < media.getVideoLocation().itemsList.size()) {
                    MapPos centerPos = mApp.is_gcj02 ?
                            GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x) :
                            new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
                    playingVideoMaker = new Marker(m_proj.fromWgs84(centerPos), getSelMSB().buildStyle());
                    playingVideoMaker.setRotation((float) (360 - media.getVideoLocation().itemsList.get(position).angel) % 360f);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class CloudIdUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || gallery == null) {
                return;
            }

            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(ids)) {
                return;
            }

            // A gallery with a cloud id is matched only by that id. The request-id lookup below is
            // then never tried.
            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                for (String id : ids) {
                    if (gallery.getCloudId().equals(id)) {
                        resetCloudIcon();
                        return;
                    }
                }
                return;
            }

            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot serviceRoot = new CloudServiceRoot();
                serviceRoot.setRequestId(gallery.getRequestId());
                // Any error text from the query is appended to strErr.
                boolean ret = CloudDbManager.getInstance(mContext)
                        .getRootCloudQueryFromDbByRequestId(serviceRoot, strErr);
                if (ret && CollectionUtil.isNotEmpty(serviceRoot.getCloudServices())) {
                    for (CloudService cloudService : serviceRoot.getCloudServices()) {
                        for (String id : ids) {
                            if (cloudService.id.equals(id)) {
                                resetCloudIcon();
                                // break leaves only the inner loop, so resetCloudIcon runs once
                                // for each matching service.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the isAdd extra counts as an add and is ignored.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (isAdd) {
                return;
            }

            List<String> taskIds = intent.getStringArrayListExtra("taskIds");
            if (taskIds != null && gallery != null
                    && gallery.getId() != null && taskIds.contains(gallery.getId())) {
                // Only the flag is set here. The layout itself is left open.
                mIsDeleted = true;
            }
        }
    }

}
