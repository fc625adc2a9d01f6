package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /** 相册数据*/
    private Gallery gallery;
    private boolean isNewAdd;

    /** 多边形图层*/
    private LocalVectorDataSource m_vdsPolygon = null;
    private List<Media> medias = new ArrayList<Media>();

    private ViewGroup snapDetailLayout;

    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    private RealPhotoFragment photoFragment;


    private ImageView snapDetailIvCloud, snapDetailIvNav;

    private boolean isNeedSave;

    private ScrollLayout scrollLayout;

    private LinearLayout savePhotoReal,delPhotoReal;

    private AudioRecordButton audioRecordBt;

    private Projection m_proj;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private int maxOffset;
    private int exitOffset;

    private FrameLayout bdsActionLayout;
    private LinearLayout bottomActionLayout;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private View dikuaiImg;
    private LinearLayout bottomAction;
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;


    private boolean plotAreaChange;

    private ProgressDialog mProgress;

    private CloudSyncReceiver cloudResultReciver;

    private GalleryDeleteReceiver mGalleryDelReceiver;

    class GalleryDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing it defaults to true, so the broadcast is ignored. Only a
            // removal whose taskIds contain this gallery's id sets the flag. Nothing here clears
            // it; removeLayout does.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null && taskIds.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    //记录当前相册是否已被删除
    private boolean mIsDeleted = false;


    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        // The offsets are reapplied before the layout and widget positions are recomputed for the
        // current status.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    private boolean mIsOnlinePreview; //标识当前界面是 在线预览界面 还是 相册详情界面
    private boolean mCanCancel;   //是否可以取消整个数据组
    private StringBuffer error=new StringBuffer();;
    private StringBuffer strErr = new StringBuffer();
    private boolean isDrawShap = false;

    /**
     * This is a field initializer, so it runs after the BaseLayout constructor. mContext must
     * already be set by then, and it must be a MainActivity or the cast throws.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext)
            .getSupportFragmentManager();


    public void refreshLayerDatas(String shape){
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange=true;

        // The shape is stored on the gallery before parsing. If parsing fails, the gallery keeps
        // the new shape, but no area, centre or name is recomputed.
        gallery.setShape(shape);
        if (shape!=null){
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader=new WKBReader();
            Geometry geometry;
            try{
                geometry=wkbReader.read(wkb);
            }catch (Exception e){
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            DecimalFormat dcmFmt = new DecimalFormat("##0.0");

            // The area is divided by 666.66 and formatted to one decimal place. For example, an
            // area of 6666.6 gives "10.0".
            gallery.setMj(String.valueOf(dcmFmt.format(MapUtil
                    .getArea(geometry) / 666.66)));

            List<Polygon> polygons;
            if (mApp.is_gcj02){
                polygons=MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null,
                        16711680, -65536);
            }else {
                polygons=MapUtil.getPolygonListFromGeom(m_proj, geometry, null,
                        16711680, -65536);
            }

            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons)
                    m_vdsPolygon.add(polygon);
            }

            List<GeoPoint> centerlist=MapUtil.getGeoPointList(geometry);

            if (centerlist!=null&&centerlist.size()!=0) {
                long latSum = 0l, lonSum = 0l;
                for (GeoPoint geoPoint : centerlist) {
                    latSum += geoPoint.mLat;
                    lonSum += geoPoint.mLon;
                }
                // latSum and lonSum are longs, so the sum is divided by the point count as an
                // integer before scaling by 1E6. For example, two points with mLat 30000000 and
                // 30000001 sum to 60000001, which gives 30000000 and then a latitude of 30.0.
                gallery.setLat(latSum / centerlist.size() / 1E6);
                gallery.setLon(lonSum / centerlist.size() / 1E6);
            }
        }

        // Only type 1 media are redrawn here, while the boolean overload also redraws type 2.
        for (Media media:medias) {
            if (media.getType()==1)
                showMediaLayer(media);
        }
        focusAndZoomToGalleryShape(gallery);

        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        // The dialog cannot be dismissed by the user. Both the success and the error callback
        // close it, so every path through the observable must end in one of them.
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuffer gName=new StringBuffer();
                if (GalleryDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), gName, error)){
                    emitter.onNext(gName.toString());
                    emitter.onComplete();
                }else {
                    // The error is only emitted while someone is still subscribed.
                    if (!emitter.isDisposed())
                        emitter.onError(new Throwable("获取默认名称失败！"+error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String name) {
                        if (mProgress!=null&&mProgress.isShowing())
                            mProgress.dismiss();

                        // A null name is stored as an empty string, so the fragments never receive
                        // null.
                        gallery.setName(name==null?"":name);
                        if (situationFragment != null)
                            situationFragment.setPlaceName(gallery.getName());
                        if (jbxxFragment != null)
                            jbxxFragment.setOriginGallery(gallery);
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgress!=null&&mProgress.isShowing())
                            mProgress.dismiss();
                        Toast.makeText(mContext,throwable.getMessage().toString(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void refreshLayerDatas(boolean isFirst) {

        //清空mediaLayer图标和多边形
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        //重新添加图层
        showGalleryShapeLayer();
        // In online preview the media list is not reloaded; only the shape is redrawn, and the
        // list keeps its previous contents.
        if (!mIsOnlinePreview) {
            medias.clear();
            if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)) {
                for (Media media:medias) {
                    if (media.getType() == 1||media.getType()==2)
                        showMediaLayer(media);
                }
                // The map locates only on the first refresh, and only when the media list loaded
                // successfully.
                if (isFirst)
                    locate(false);
            }
        }
    }

    public void refreshNavIcon(){
        boolean hasSetPos=false;
        if (MapUtil.getGeoPointList(gallery)!=null)
            hasSetPos=true;
        else {
            if (mIsOnlinePreview) {
                for (Media media:medias) {
                    if (media.getType() != 1)
                        continue;

                    // A photo counts as positioned only if both lat and lon are non-zero. A point
                    // lying exactly on 0 latitude or 0 longitude is treated as having no position.
                    if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                        hasSetPos=true;
                        break;
                    }
                }
            } else {
                // This local list shadows the field, so reading from the database here leaves the
                // displayed medias untouched.
                List<Media> medias = new ArrayList<>();
                if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)) {
                    for (Media media:medias) {
                        if (media.getType() != 1)
                            continue;

                        if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                            hasSetPos=true;
                            break;
                        }
                    }
                }
            }
        }

        // The nav icon is shown selected only when neither the gallery shape nor any photo gives a
        // position.
        if (hasSetPos){
            snapDetailIvNav.setSelected(false);
        }else {
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
        // The deleted flag is cleared for the next gallery shown in this layout.
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils!=null)
            mGpsUtils.removeSatelliteListener();

        // Receivers are unregistered and set back to null, so the null checks in showLayout
        // register them again on the next show.
        if (cloudResultReciver!=null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Failures while releasing the audio player are ignored, so teardown always finishes.
        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
    }

    public void resetCloudIcon(){
        if (mIsOnlinePreview)
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        else {
            if (TextUtils.isEmpty(gallery.getRequestId())) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                CloudServiceRoot serviceRoot = new CloudServiceRoot();
                serviceRoot.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(serviceRoot, strErr)) {
                    List<String> tags = new ArrayList<String>();
                    List<String> failtags = new ArrayList<String>();

                    List<CloudService> services = serviceRoot.getCloudServices();
                    for (CloudService s : services) {
                        // State 1 on any service shows the result icon. State 3 on every service
                        // shows the plain icon. Any other mix shows the in-progress icon.
                        if (s.state == 1)
                            tags.add(s.tag);
                        else if (s.state == 3)
                            failtags.add(s.tag);
                    }

                    if (tags.size() > 0)
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                    else if (failtags.size()==serviceRoot.getCloudServices().size())
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                    else
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    /**如果msel则高亮*/
    public void setArrowMSEL(String Id){
        // The video-playing marker is removed before restyling, so no stale playback marker stays
        // on the map.
        if (playingVideoMaker!=null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker=null;
        }

        for (String key : arrowMarkers.keySet()) {
            if (key.equals(Id)) {
                arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                arrowMarkers.get(key).setVisible(true);
                for (Media media:medias) {
                    if (media.getId().equals(key)){
                        MapPos mapPos=null;
                        // Photos centre on their own lon/lat. Videos centre on the first point of
                        // their track, and only when the track has at least one item.
                        if (media.getType()==1)
                            mapPos=new MapPos(media.getLon(),media.getLat());
                        else if (media.getType() == 2&&media.getVideoLocation().itemsList!=null&& media.getVideoLocation().itemsList.size()>0)
                            mapPos=new MapPos(media.getVideoLocation().itemsList.get(0).x,media.getVideoLocation().itemsList.get(0).y);
                        if (mapPos!=null)
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        break;
                    }
                }
            } else {
                arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                // Passing "" shows every marker in the normal style. Any other id leaves only the
                // matching marker visible, and it gets the selected style.
                if (Id.equals("")) {
                    arrowMarkers.get(key).setVisible(true);
                } else {
                    arrowMarkers.get(key).setVisible(false);
                }
            }
        }
    }


    /**
     * 设置界面底部拍照时的操作按钮显示与隐藏
     *
     * @param showDel
     */
    public void setBottomActionVisiable(boolean showDel, boolean showSave) {
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(showDel ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(showSave ? View.VISIBLE : View.GONE);
        }
    }

    public void setSnapSaveBtVisiable(boolean canSave) {
        if (canSave) {
            bdsActionLayout.setVisibility(View.VISIBLE);
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            bdsActionLayout.setVisibility(View.GONE);
            // The editing bar is shown only for a local gallery that cannot be cancelled as a
            // whole group.
            if (!mIsOnlinePreview && !mCanCancel) {
                bottomActionLayout.setVisibility(View.VISIBLE);
            } else {
                bottomActionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showBaord(boolean showBord) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            // While the keyboard is up, the panel is closed and locked, and every bottom bar is
            // hidden.
            if (showBord) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);

                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }


                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }


                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }

                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            } else {
                scrollLayout.setEnable(true);
                // Bars are restored only when the panel has not exited. The situation page takes
                // precedence over the basic-info page. When the photo page is showing, nothing is
                // restored.
                if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
                    if (situationFragment != null && isShowSituatFG) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    } else if (jbxxFragment != null && isShowJbxxFG) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Registration is guarded by null, so showing the layout repeatedly registers each
        // receiver only once.
        if (cloudResultReciver==null){
            cloudResultReciver=new CloudSyncReceiver();
            mContext.registerReceiver(cloudResultReciver,new IntentFilter("new.cloud.result"));
        }

        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDeleteReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }

        if (mGpsUtils!=null)
            mGpsUtils.addSatelliteListener();

        addLayout();
        jbxxFragment = new GalleryJbxxFragment(gallery);
        situationFragment = new ExternalSituationFragment(scrollLayout, gallery,mIsOnlinePreview);
        photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery,mIsOnlinePreview, PhotoFragFromTag.FROM_SNAP);
        // Both text-entry fragments report keyboard changes back through showBaord.
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        supportFragmentManager.beginTransaction()
                .a(R.id.frame, photoFragment)
                .a(R.id.frame, situationFragment)
                .a(R.id.frame, jbxxFragment)
                .d();
        // A newly added gallery opens on the situation page; an existing one opens on the photos
        // page.
        if (isNewAdd)
            showSituationFG(true);
        else
            showPhotoFG(true);
        isNeedSave = true;
        ((MainActivity) mContext).hideSobotButton();
    }

    public void showLayout(Gallery gall) {
        // Delegates with every flag false and every remaining argument null.
        showLayout(gall, false, false, false, false, null, null, null);
    }

    /**
     * Map markers keyed by media id; setArrowMSEL matches these keys against Media.getId().
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Marker playingVideoMaker;//视频播放中的标记

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // After a cancelled permission request (code 12), the record button stops assuming it has
        // record permission.
        if (audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied() {
    }
}
