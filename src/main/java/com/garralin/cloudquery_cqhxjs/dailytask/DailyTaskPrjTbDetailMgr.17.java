package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {

    /**
     * Created on the first whole-gallery redraw and reused afterwards.
     */
    private ProgressDialog mProgress = null;
    private boolean isDrawZd;// 是否绘制地块
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private TaskPrj taskPrj;
    private Gallery gallery;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<TaskLzgdTb>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<TaskJflzFw>();
    private TaskLzgdTb taskLzgdTb;
    private TaskJflzFw taskJflzFw;
    private List<Media> medias = new ArrayList<Media>();
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw showJflzFw;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private LocalVectorDataSource m_vdsPolygon = null; // 用于显示几何体的数据源
    /**
     * Cleared together with m_vdsPolygon whenever the geometry is redrawn.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;

    private boolean plotAreaChange;

    private StringBuffer strErr = new StringBuffer();


    /**
     * 刷新界面数据
     * @param strMapAll    图元信息
     * @param strMapAllG   图元信息(ShapeG)
     * @param b            为true时更新当前选中的子图斑/范围
     */
    public void refreshLayerDatas(String strMapAll, String strMapAllG,boolean b) {
        // Three paths: with b set, bizId "7" updates the selected range and "-7" the selected
        // patch. Otherwise the whole gallery and project are updated, followed by a background
        // region and name lookup.
        if("7".equals(taskPrj.getBizId())&& b){
            // With no range selected, this path updates nothing at all.
            if(showJflzFw!=null){
                showJflzFw.setShape(strMapAll);
                showJflzFw.setShapeG(strMapAllG);
                showJflzFw.setChangeshape(1);
                boolean change=true;
                // If the selected range is already in jflzFwList, that list entry gets the new
                // shape as well. If it is not, change stays true and taskJflzFw is treated as a
                // new range.
                for (TaskJflzFw jflzfw:jflzFwList)
                    if(jflzfw.getId().equals(showJflzFw.getId())){
                        jflzfw.setShape(strMapAll);
                        jflzfw.setShapeG(strMapAllG);
                        jflzfw.setChangeshape(1);
                        change=false;
                        break;
                    }
                if(change&&taskJflzFw!=null){
                    taskJflzFw.setShape(strMapAll);
                    taskJflzFw.setShapeG(strMapAllG);
                    taskJflzFw.setChangeshape(1);
                    // New ranges go to the head of the list, while new patches at the "-7" branch
                    // are appended at the end.
                    jflzFwList.add(0,taskJflzFw);
                    if(situationFragment instanceof JFLZWyxxFragment){
                        ((JFLZWyxxFragment)situationFragment).refreshLzgdTbList();
                    }
                    showJflzFzFG(showJflzFw);
                }
                isDrawZd = true;
                // Both the polygon source and the arrow markers are cleared before showLayerData,
                // so the redraw does not stack on the previous geometry.
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                // 加载图形数据
                showLayerData();
                // "##0.00" keeps two decimals and at least one integer digit, so 1234.567 becomes
                // "1234.57" and 0.5 becomes "0.50". The string is parsed back to a double, with 0
                // as the fallback.
                DecimalFormat df = new DecimalFormat("##0.00");
                //需要重新计算面积
                String square=df.format(MapUtil.getArea(strMapAll));
                showJflzFw.setFwmj(StringUtil.getDouble(square,0));
                if(change&&taskJflzFw!=null)
                    taskJflzFw.setFwmj(StringUtil.getDouble(square,0));
                if(jflzWyxxFzFragment!=null)
                    jflzWyxxFzFragment.setMj(square);
                focusAndZoomToGalleryShapeWithoutMedia(showJflzFw);
                return;
            }
        }else  if("-7".equals(taskPrj.getBizId())&& b) {
            if (showLzgdTb!=null) {
                showLzgdTb.setShape1(strMapAll);
                showLzgdTb.setShapeG(strMapAllG);
                showLzgdTb.setChangeshape(1);
                boolean change=true;
                for (TaskLzgdTb tb:lzgdTbList) {
                    if(tb.getId().equals(showLzgdTb.getId())){
                        tb.setShape1(strMapAll);
                        tb.setShapeG(strMapAllG);
                        tb.setChangeshape(1);
                        change=false;
                        break;
                    }
                }
                if(change&&taskLzgdTb!=null) {
                    taskLzgdTb.setShape1(strMapAll);
                    taskLzgdTb.setShapeG(strMapAllG);
                    taskLzgdTb.setChangeshape(1);
                    lzgdTbList.add(taskLzgdTb);
                    if(situationFragment instanceof LZGDWyxxFragment){
                        ((LZGDWyxxFragment)situationFragment).refreshLzgdTbList();
                    }
                    showLzgdFzFG(taskLzgdTb);
                }
                isDrawZd = true;
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                // 加载图形数据
                showLayerData();
                DecimalFormat df = new DecimalFormat("##0.00");
                //需要重新计算面积
                String square=df.format(MapUtil.getArea(strMapAll));
                showLzgdTb.setTbmj1(square);
                if(change&&taskLzgdTb!=null) {
                    taskLzgdTb.setTbmj1(square);
                }
                if(lzgdWyxxFzFragment!=null)
                    lzgdWyxxFzFragment.setMj(square);
                focusAndZoomToGalleryShapeWithoutMedia(showLzgdTb);
                return ;
            }
        }else {


            // Projects with bizId "7" keep the geometry in shape, all others in shape1.
            if ("7".equals(taskPrj.getBizId())) {
                gallery.setShape(strMapAll);
            } else {
                gallery.setShape1(strMapAll);
            }
            gallery.setChangeshape(1);
            // The state check is skipped when the new geometry is null or empty.
            if (strMapAll != null && !strMapAll.equals("")) {
                if ("-7".equals(taskPrj.getBizId())) {
                    if (medias.size() > 0) {
                        // 检查图斑状态是否需要变更--有照片或地图截图
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        // With no media in memory, the count comes from the database, summed over
                        // the ids of all sub-patches. Lookup errors accumulate in strErr.
                        int mediaCount = 0;
                        for (TaskLzgdTb tbLzgd : lzgdTbList) {
                            mediaCount += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(tbLzgd.getId(), strErr);
                        }
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaCount);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (medias.size() > 0) {
                        // 检查图斑状态是否需要变更--有照片或地图截图
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        int mediaCount = 0;
                        for (TaskJflzFw jflzFw : jflzFwList) {
                            mediaCount += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(jflzFw.getId(), strErr);
                        }
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaCount);
                    }
                } else {
                    // 检查图斑状态是否需要变更--有照片或地图截图
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }
            }
            refreshDikuaiView();
            jbxxFragment.save(taskPrj);
            // 需要重新计算面积
            if (strMapAll != null) {
                // The WKT is turned into WKB and read by JTS. If parsing fails, a toast is shown
                // and the method returns with the gallery shape and changeshape already set, but
                // before area, centre, saveTemp and the redraw.
                byte[] buffer = GeometryUtil.getWkbFromWkt(strMapAll);
                WKBReader reader = new WKBReader();
                Geometry geo = null;
                try {
                    geo = reader.read(buffer);
                } catch (Exception e1) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                    return;
                }
                ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);
                if (geoPoints != null && geoPoints.size() != 0) {
                    // Coordinates are summed as long integers in microdegrees, and dividing by the
                    // point count is integer division. The mean is therefore cut to whole
                    // microdegrees before scaling: a latitude sum of 60000001 over 2 points gives
                    // 30000000, which becomes 30.0.
                    long lon = 0;
                    long lat = 0;
                    for (GeoPoint point : geoPoints) {
                        lat += point.mLat;
                        lon += point.mLon;
                    }
                    gallery.setLat(lat / geoPoints.size() / 1e6);
                    gallery.setLon(lon / geoPoints.size() / 1e6);

                    // 计算面积 平方米
                    double area = Spatialcalculate.toArea(geoPoints);
                    if (taskPrj != null) {
                        if ("-7".equals(taskPrj.getBizId())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            // bizId "-7" is expected to come with a TaskLzgdPrj, and the cast
                            // throws otherwise. The project area is overwritten only for projects
                            // created by this user.
                            if(((TaskLzgdPrj)taskPrj).ismycreate())
                                taskPrj.setArea(df.format(area));
                        } else if ("7".equals(taskPrj.getBizId())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            // The same ownership rule applies here, and for these projects the
                            // drawn shape is also stored on the project itself.
                            if(((TaskJflzPrj)taskPrj).ismycreate()) {
                                taskPrj.setArea(df.format(area));
                                ((TaskJflzPrj) taskPrj).setShape(strMapAll);
                                ((TaskJflzPrj) taskPrj).setShapeG(strMapAllG);
                                taskPrj.setChangeshape(1);
                            }
                        } else {
                            DecimalFormat df = new DecimalFormat("##0.0");
                            // Converts square metres to mu at 666.66 m² each, kept to one decimal.
                            // For example, 6666.6 m² becomes "10.0".
                            taskPrj.setArea("" + df.format(area / 666.66));
                        }
                    }

                    if (gallery != null) {
                        // This branches on the gallery's own bizid, not the project's. For "7" the
                        // gallery must be a TaskJflzFw, or the cast throws.
                        if ("-7".equals(gallery.getBizid())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            gallery.setTbmj1(df.format(area));
                        } else if ("7".equals(gallery.getBizid())) {
                            DecimalFormat df = new DecimalFormat("##0.00");
                            ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(df.format(area),0));
                            if (situationFragment instanceof JFLZWyxxFragment) {
                                ((JFLZWyxxFragment) situationFragment).setMj(String.valueOf(area));
                            }
                        } else {
                            DecimalFormat df = new DecimalFormat("##0.0");
                            gallery.setMj("" + df.format(area / 666.66));
                        }
                    }
                }
            }

            saveTemp();


            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();

            // Set on every whole-gallery geometry change, including when the computed area stays
            // the same.
            plotAreaChange = true;

            // 加载图形数据
            showLayerData();
            focusAndZoomToGalleryShape(gallery);

            // For bizId "5" the situation panel is refreshed from the gallery. For all others the
            // basic-info panel is refreshed from the project.
            if (taskPrj.getBizId().equals("5")) {
                if (situationFragment != null) {//更新基本信息面板中的面积
                    situationFragment.setOrginGallery(gallery);
                }
            } else {
                if (jbxxFragment != null) {
                    jbxxFragment.setOriginPrj(taskPrj);
                }
            }

            if(mProgress==null){
                mProgress = new ProgressDialog(mContext);
            }
            // The dialog cannot be dismissed by the user while the region and name lookups run. It
            // is closed in both the result and the error handler.
            mProgress.setCancelable(false);//设置对话框在正对画面区域不可取消
            mProgress.setCanceledOnTouchOutside(false);//设置对话框之外的区域不可取消
            mProgress.setMessage("请稍后...");
            mProgress.show();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> iObservableEmitter) {
                    if ("-7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskLzgdPrj) {
                        RegionEntity region = null;
                        // Region and village lookups happen only with a network connection and an
                        // online login. Offline, the existing codes stay unchanged.
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                        }
                        // Both name and code must be present, so a partial result never overwrites
                        // only half of the pair.
                        if (region != null&&!TextUtils.isEmpty(region.getName())&&!TextUtils.isEmpty(region.getCode())) {
                            ((TaskLzgdPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskLzgdPrj) taskPrj).setXzqmc(region.getName());
                        }

                        StringBuffer code = new StringBuffer();
                        StringBuffer name = new StringBuffer();
                        boolean bret = false;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            bret = mApp.getSurveyLogic().getVillageInfo(code, name, gallery.getLon(), gallery.getLat(), strErr);
                        }
                        // code and name are filled as out-parameters, and each is stored only if
                        // non-empty.
                        if (bret) {//第一个返回值是编码，第二个返回值是名称
                            if (!TextUtils.isEmpty(code.toString()))
                                ((TaskLzgdPrj) taskPrj).setXzqdmsys(code.toString());
                            if (!TextUtils.isEmpty(name.toString()))
                                ((TaskLzgdPrj) taskPrj).setFwzl(name.toString());
                        }

                    } else if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if (region != null&&!TextUtils.isEmpty(region.getName())&&!TextUtils.isEmpty(region.getCode())) {
                            ((TaskJflzPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskJflzPrj) taskPrj).setXzqmc(region.getName());
                        }

                        StringBuffer code = new StringBuffer();
                        StringBuffer name = new StringBuffer();
                        boolean bret = false;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            bret = mApp.getSurveyLogic().getVillageInfo(code, name, gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if (bret) {
                            if (!TextUtils.isEmpty(code.toString()))
                                ((TaskJflzPrj) taskPrj).setXzqdmsys(code.toString());
                            if (!TextUtils.isEmpty(name.toString()))
                                ((TaskJflzPrj) taskPrj).setFwzl(name.toString());
                        }

                    }
                    StringBuffer bz = new StringBuffer();

                    // On success the default name is emitted once and the stream completes. On
                    // failure the accumulated error text becomes the error message.
                    if (GalleryDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), bz, error) == true) {
                        iObservableEmitter.onNext(bz.toString());
                        iObservableEmitter.onComplete();
                    } else {
                        // In RxJava 2 an onError after disposal goes to the global error handler,
                        // so it is sent only while the subscriber is still attached.
                        if(!iObservableEmitter.isDisposed())
                            iObservableEmitter.onError(new Throwable("获取默认名称失败！"+error.toString()));
                    }
                }
            })
                    .compose(RxJavaUtil.<String>transformerToMain())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            if (taskPrj != null) {
                                if (taskPrj instanceof  TaskXcJgPrj) {
                                    TaskXcJgPrj prj = (TaskXcJgPrj) taskPrj;
                                    prj.setZone(result == null ? "" : result);
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if (taskPrj instanceof TaskDczfPrj) {
                                    TaskDczfPrj prj = (TaskDczfPrj) taskPrj;
                                    //地址
                                    prj.setTbAddress(result==null?"":result);
                                    // A user-edited, non-empty address is kept. tbAddress always
                                    // takes the looked-up name.
                                    if(!prj.isAddrEdit()||TextUtils.isEmpty(prj.getAddress())) {//如果存在编辑后的地址，则不修改
                                        prj.setAddress(result==null?"":result);
                                        prj.setAddrEdit(false);
                                    }
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if (taskPrj instanceof TaskLzgdPrj) {
                                    TaskLzgdPrj prj = (TaskLzgdPrj) taskPrj;
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if (taskPrj instanceof TaskJflzPrj) {
                                    TaskJflzPrj prj = (TaskJflzPrj) taskPrj;
                                    if (jbxxFragment != null) {//更新基本信息面板
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }

                                // The temporary copy is saved again because the name lookup has
                                // just changed project fields.
                                saveTemp();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    class TaskDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an addition and is ignored. Only a deletion broadcast that
            // lists the current gallery's id sets mIsDeleted.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String > taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null &&gallery.getId()!=null&& taskIds.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

}
