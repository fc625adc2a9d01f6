package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail panel for one task parcel and its houses or sub-parcels, switching between basic info,
 * photos, field info and per-item detail fragments. It keeps the map polygon layer in step with
 * the item lists.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    // UI 成员变量
    private LinearLayout wySnapDetail;          //外业信息详情
    private LinearLayout photoSnapDetail;          //照片信息详情
    private LinearLayout wjbsJbxxDetail;        //基本信息详情
    private View view_fg_detail;              //分割布局
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private ImageView ivSync;
    private View view_fg_fz;                          //房子分割
    private View view_fz_top;                          //房子top
    private View view_add_zd;
    private View view_draw_zd;
    private View dikuaiImg;
    private ScrollLayout scrollLayout;

    // 数据变量
    private TaskPrj taskPrj;                                        // 所属项目
    private Gallery gallery;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();        // 房屋图标列表
    private List<Media> medias = new ArrayList<Media>();             // 媒体列表
    private TaskLzgdTb taskLzgdTb;                                  // 零星宗地成员
    private TaskJflzFw showJflzFw;                                  // 显示的房屋对象

    private BaseJbxxFragment jbxxFragment;                              // 基本信息fragment

    private BasePhotoFragment photoFragment;                              // 照片全局fragment
    private BaseWithAudioFragment situationFragment;                              // fragment3:外业信息fragment
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;         // 宗地明细fragment
    private JFLZWyxxFzFragment jflzWyxxFzFragment;          //房屋明细fragment

    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private boolean isShowLzgdFzFG;


    /**
     * Field initializers run after the BaseLayout constructor, so mContext must already be a
     * MainActivity here. Any other Context throws ClassCastException while this object is being
     * built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();                          // fragment管理器
    // 标识符
    private boolean isLzgdFwChange;                                 // 宗地或房屋是否有修改
    private boolean isDrawZd;
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;

    private Projection m_proj;
    private LocalVectorDataSource m_vdsPolygon = null;             //zd图层数据源
    private VectorLayer m_layerPolygon = null;                     //zd图层
    private StringBuffer error = new StringBuffer();        // 错误信息

    private ProgressDialog mProgressDialog;         // 进度条指示框

    // 任务删除广播
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to true, so such a broadcast is treated as an add and
            // ignored.
            final boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                // Only the flag is set here; the panel itself is not closed from the receiver.
                List<String> ids = intent.getStringArrayListExtra("taskIds");
                //删除，判断记录是否是一样的
                if (null != ids && gallery != null &&
                        gallery.getId() != null && ids.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    // 生成分析类型显示用的JSON字符串
    private String getDistplayAnalyzeTypeJson(String ruleName) {
        // Keyed by the display name of analyze mode 1. If put throws, the empty object "{}" is
        // returned.
        JSONObject m_rule = new JSONObject();
        try {
            m_rule.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), ruleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m_rule.toString();
    }

    // 获取宗地中心位置
    private PubDef.GwPoint getGalleryCenter() {
        // Fallback order: bounding-box center, then average of the vertices, then the first media
        // of type 1. If nothing is found, the freshly constructed point is returned unchanged.
        PubDef.GwPoint point = new PubDef.GwPoint();
        if (null != gallery) {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(gallery);
            if (null != points) {
                GeoBound geoBounds = new GeoBound(points);
                if (null != geoBounds && null != geoBounds.mGeoCenter) {
                    point = PubDef.GeoPointToGwPoint(geoBounds.mGeoCenter);
                } else {
                    double dLat = 0.0;
                    double dLon = 0.0;
                    for (int i = 0; i < points.size(); i++) {
                        GeoPoint tempPoint = points.get(i);
                        dLat += tempPoint.getLatitudeE6();
                        dLon += tempPoint.getLongitudeE6();
                    }
                    int pointCount = points.size();
                    dLat = (dLat / pointCount);
                    dLon = (dLon / pointCount);
                    // The cast binds to dLat before the division, so the averaged E6 value is
                    // truncated first. Example: 39900000 and 39900001 average to 39900000.5,
                    // truncate to 39900000, and give 39.9. An empty list gives NaN, which casts to
                    // 0.
                    point.dLat = (int) dLat / 1000000.0;
                    point.dLon = (int) dLon / 1000000.0;
                }
            } else {
                // 在线预览时，直接遍历medias查找位置信息
                if (mIsOnlinePreview) {
                    for (Media media : medias) {
                        if (media.getType() == 1) {
                            point.dLat = media.getLat();
                            point.dLon = media.getLon();
                            return point;
                        }
                    }
                } else {
                    // 读取本地数据库
                    List<Media> mediaLists = new ArrayList<>();
                    boolean ret = GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaLists, error);
                    // A failed database read leaves the default point; the reason stays in error.
                    if (!ret)
                        return point;

                    for (Media media : mediaLists) {
                        if (media.getType() == 1) {
                            point.dLat = media.getLat();
                            point.dLon = media.getLon();
                            return point;
                        }
                    }
                }
            }
        }
        return point;
    }


    private StringBuffer strErr = new StringBuffer();

    /**
     * Normal and selected markers differ only in bitmap; both share size 18 with DPI scaling, so
     * selection does not resize a marker.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    private void getWebJflzFw(){
        // The dialog is shown before the local save, so every early return below must dismiss it,
        // as the save-failure path does.
        if( mProgressDialog== null){
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        //先保存当前修改
        if(view_fg_fz.getVisibility()==View.VISIBLE){
            if(jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange()){
                //记录修改了
                jflzWyxxFzFragment.save(showJflzFw);
                //判断当前地块状态
                int iCnt = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(showJflzFw.getId(), strErr);
                // State is recomputed from the stored photo count before saving, so the saved row
                // carries the updated state.
                Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, iCnt);
                if (!GalleryDao.getInstance(mContext).saveJflzFw(showJflzFw,true, strErr)) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    return;
                }
                isLzgdFwChange = true;
            }
        }else {
            saveTemp();
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess=false;
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    isSuccess = mApp.getSurveyLogic().getWebJflzFwById(showJflzFw,strErr);
                }else{
                    // With no house detail open, only a gallery that is itself a TaskJflzFw can be
                    // fetched. Any other gallery reports a sync failure.
                    if (gallery instanceof TaskJflzFw) {
                        isSuccess = mApp.getSurveyLogic().getWebJflzFwById((TaskJflzFw)gallery,strErr);
                    }
                }
                final boolean syncOk =isSuccess;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog!=null &&mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        if(syncOk){
                            ToastUtil.showMsgInCenterLong(mContext,"同步完成！");
                            if(view_fg_fz.getVisibility()==View.VISIBLE){
                                //内部更新一下原始对象
                                if(jflzWyxxFzFragment!=null){
                                    jflzWyxxFzFragment.setOrginGallery(showJflzFw);
                                }
                                //记录修改了
                                //判断当前地块状态
                                int iCnt = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(showJflzFw.getId(), strErr);
                                // After a successful sync the state is recomputed and the house
                                // saved again, as in the pre-fetch save.
                                Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, iCnt);
                                if (!GalleryDao.getInstance(mContext).saveJflzFw(showJflzFw,true, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                                    return;
                                }
                                isLzgdFwChange = true;

                            }else {
                                //内部更新一下原始对象
                                situationFragment.setOrginGallery(gallery);
                                saveTemp();
                            }
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,"同步失败："+strErr.toString());

                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏房屋属性页，isDeleted为true时删除当前房屋
     */
    private void hideJflzFzFG(boolean isDeleted) {
        //显示外业信息，显示列表fragment,隐藏房子属性,删除当前房屋
        if (jflzWyxxFzFragment == null) {
            // No house detail fragment exists, so there is nothing to save or delete; only the
            // fragment switch is done.
            supportFragmentManager.a()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .c(situationFragment)
                    .c();
        } else {
            jflzWyxxFzFragment.onBackPhotoClick();
            TaskJflzFw jflzFw = jflzWyxxFzFragment.getTaskLzgdTb();
            // Houses marked as needing verification are never deleted; the request falls through
            // to the save-if-changed path instead.
            if (isDeleted && jflzFw.isNeedhc()) {
                isDeleted = false;
                ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
            }
            if (isDeleted) {
                if (!GalleryDao.getInstance(mContext).deleteTbById(
                        jflzFw.getId(), "7", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                }
                // The list entry is removed and the layer redrawn even when the database delete
                // reports failure.
                jflzFwList.remove(jflzFw);
                showLayerData();
            } else {
                //判断是否修改
                if (jflzWyxxFzFragment.checkChange()
                        || isDrawZd
                        || jflzWyxxFzFragment.checkPhotoChange()) {
                    //记录修改了
                    jflzWyxxFzFragment.save(jflzFw);
                    //判断当前地块状态
                    int iCnt = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(jflzFw.getId(), strErr);
                    // State is recomputed from the stored photo count before the save, matching
                    // the sync path.
                    Constant.checkTaskTbStateAfterInfoChange(jflzFw, taskPrj, iCnt);
                    if (!GalleryDao.getInstance(mContext).saveJflzFw(jflzFw,true, strErr)) {
                        ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    }
                    isLzgdFwChange = true;
                }
            }
            // The list fragment reloads so deleted or edited houses show correctly.
            if (situationFragment instanceof JFLZWyxxFragment) {
                ((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();
            }
            supportFragmentManager.a()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .b(jflzWyxxFzFragment)
                    .c(situationFragment)
                    .c();
        }

        ivSync.setVisibility(View.GONE);
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        // Bottom buttons are set only while the scroll panel is not exited. Online preview takes
        // priority over mCanCancel, and only the normal editing mode shows the add-parcel button.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }

        // Flags are reset so the next detail opens with no pending drawing change.
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        //刷新显示Marker
        showLayerData();

    }


    /**
     * 隐藏所有零星宗地的属性
     */
    private void hideLzgdFzFG(boolean isDeleted) {
        //显示外业信息，显示列表fragment,隐藏宗地属性,删除当前宗地
        if (lzgdWyxxFzFragment == null) {
            supportFragmentManager.a()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .c(situationFragment)
                    .c();
        } else {
            lzgdWyxxFzFragment.onBackPhotoClick();
            TaskLzgdTb lzgdTb = lzgdWyxxFzFragment.getTaskLzgdTb();
            // Items needing verification are kept, same rule as for houses.
            if (isDeleted && lzgdTb.isNeedhc()) {
                isDeleted = false;
                ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
            }
            if (isDeleted) {
                if (!GalleryDao.getInstance(mContext).deleteTbById(
                        lzgdTb.getId(), "-7", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                }
                lzgdTbList.remove(lzgdTb);
                //刷新显示Marker
                showLayerData();
            } else {
                //判断是否修改
                if (lzgdWyxxFzFragment.checkChange() || isDrawZd) {
                    //记录修改了
                    lzgdWyxxFzFragment.save(lzgdTb);
                    // Parcels are saved without the state recompute that houses get.
                    if (!GalleryDao.getInstance(mContext).insertLzgdTb(lzgdTb,true, strErr)) {
                        ToastUtil.showMsgInCenterLong(mContext, "保存宗地失败");
                    }
                    isLzgdFwChange = true;
                } else if (lzgdWyxxFzFragment.checkPhotoChange()) {
                    isLzgdFwChange = true;
                }
            }
            if (situationFragment instanceof LZGDWyxxFragment) {
                ((LZGDWyxxFragment) situationFragment).refreshLzgdTbList();
            }
            supportFragmentManager.a()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .b(jflzWyxxFzFragment)
                    .c(situationFragment)
                    .c();
        }
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        // Same button rules as when leaving the house detail.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        //刷新显示Marker
        showLayerData();

    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        //创建数据源
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        //创建图层
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        //图层可见
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                // Returning false leaves the click unhandled by this layer.
                return false;
            }
        });
    }
}
