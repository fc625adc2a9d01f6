package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {

    /**
     * The error buffer is shared by cancelMyShareTask and getCloudTaskInfo. strErr is written by
     * the background lookups in checkXzqdmsys.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgressDialog;

    private String mChatMsgId;

    /**
     * An empty share id only shows a toast, and no dialog is opened. The progress dialog is
     * created once and reused by later calls and by getCloudTaskInfo.
     */
    private void cancelMyShareTask(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        i.a(new k<String>() {
            @Override
            public void a(j<String> emitter) {
                boolean successInLocal = mApp.getSurveyLogic().cancelMyShareTask(shareId, error);
                if (successInLocal) {
                    emitter.a("取消成功！");
                } else {
                    // The failure message is whatever cancelMyShareTask appended to error.
                    emitter.a(new Throwable(error.toString()));
                }
            }
        }).a(RxJavaUtil.transformerToMain()).a(new Consumer<String>() {
            @Override
            public void accept(String result) {
                // Both outcomes close the dialog only if it exists and is still showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Cleanup uses the stored chat message id, not the share id that was just
                // cancelled.
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only removal broadcasts matter. A missing "isAdd" extra defaults to an add and is ignored.
     * If the open gallery's id is among the removed ids, mIsDeleted is set.
     */
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null) {
                    if (gallery != null && gallery.getId() != null && taskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }
    private Gallery gallery;
    private TaskDczfTb taskDczfTb;
    private TaskPrj taskPrj;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private GeoPoint lastLoca;
    private List<Media> medias = new ArrayList<>();
    private AudioRecordButton audioRecordBt;
    private Projection m_proj;

    // 影像标绘图斑俯视
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        List<GeoPoint> points = new ArrayList<>();

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(gallery.getShape1());
        if (geoPointList != null && geoPointList.size() > 0) {
            points.addAll(geoPointList);
        } else {
            ArrayList<GeoPoint> geoPointList2 = MapUtil.getGeoPointList(gallery.getShape());
            if (geoPointList2 != null && geoPointList2.size() > 0) {
                points.addAll(geoPointList2);
            }
        }

        for (Media media : medias) {
            if (media.getType() == 1) {
                // GeoPoint takes integer micro-degrees, with latitude first. A latitude of
                // 30.1234567 becomes 30123456, because the int cast drops the fraction.
                GeoPoint gp = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (CollectionUtil.isNotEmpty(points)) {
                    // Inserting before the last point keeps the closing point, which repeats the
                    // start, at the end of the ring. For example, [A,B,C,A] plus a photo point P
                    // gives [A,B,C,P,A], so the outline stays closed.
                    points.add(points.size() - 1, gp); //连面的起始点为终点
                } else {
                    if (points == null) {
                        points = new ArrayList<>();
                    }
                    points.add(gp);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound((ArrayList<GeoPoint>) points);
            MapPos mapCenter = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapCenter));
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null project or an empty shape returns false and leaves the map where it is.
     */
    private boolean focusAndZoomToJflzPrj(TaskJflzPrj jflzPrj) {
        if (jflzPrj == null) {
            return false;
        }
        ArrayList<GeoPoint> points = new ArrayList<>();
        if (!TextUtils.isEmpty(jflzPrj.getShape())) {
            points = MapUtil.getGeoPointList(jflzPrj.getShape());
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            MapPos mapCenter = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapCenter));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other focus methods, both shapes are merged here. Media points are used only when
     * neither shape yields a point, and lastLoca is not updated.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if (gallery == null) {
            return false;
        }
        List<GeoPoint> points = new ArrayList<>();
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> geoPointList1 = MapUtil.getGeoPointList(gallery.getShape1());
        if (geoPointList != null) {
            points.addAll(geoPointList);
        }

        if (geoPointList1 != null) {
            points.addAll(geoPointList1);
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound((ArrayList<GeoPoint>) points);
            return true;
        }

        ArrayList<GeoPoint> gpList = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == 1) {
                GeoPoint gp = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                gpList.add(gp);
            }
        }
        if (CollectionUtil.isNotEmpty(gpList)) {
            zoomToBound(gpList);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Only the shapes are used, and Shape1 wins whenever its text is non-empty. Media locations
     * are ignored.
     */
    private boolean focusAndZoomToGalleryShapeWithoutMedia(Gallery gallery) {
        if (this.gallery == null) {
            return false;
        }
        ArrayList<GeoPoint> gps = new ArrayList<>();

        if (!TextUtils.isEmpty(gallery.getShape1())) {
            gps = MapUtil.getGeoPointList(gallery.getShape1());
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            gps = MapUtil.getGeoPointList(gallery.getShape());
        }
        if (CollectionUtil.isNotEmpty(gps)) {
            zoomToBound(gps);
            MapPos mapCenter = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapCenter));
            return true;
        } else {
            return false;
        }
    }

    /**
     * This runs only with a network connection and an online login, and only when the project's
     * xzqdmsys is still empty. The lookups run on a worker thread.
     */
    private void checkXzqdmsys() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (taskPrj instanceof TaskLzgdPrj) {
            if (TextUtils.isEmpty(((TaskLzgdPrj) taskPrj).getXzqdmsys())) {

                // The lookup is skipped unless both longitude and latitude are greater than zero.
                // A zero or negative coordinate counts as unset here.
                if (gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            boolean res = mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr);
                            if (res) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    ((TaskLzgdPrj) taskPrj).setXzqdmsys(xzqdmsys.toString());
                                }
                                //不更新fwzl

                                //更新数据库
                                GalleryDao.getInstance(mContext.getApplicationContext()).updateLzgdXzqdmsys(taskPrj.getId(), xzqdmsys.toString(), strErr);
                            }
                        }
                    });
                }
            }
        } else if (taskPrj instanceof TaskJflzPrj) {
            if (TextUtils.isEmpty(((TaskJflzPrj) taskPrj).getXzqdmsys())) {

                if (gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            boolean res = mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr);
                            if (res) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    ((TaskJflzPrj) taskPrj).setXzqdmsys(xzqdmsys.toString());
                                }
                                if (!TextUtils.isEmpty(fwzl.toString())) {
                                    ((TaskJflzPrj) taskPrj).setFwzl(fwzl.toString());
                                }
                            }

                            //获取行政区代码和名称
                            RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                            if (region != null) {
                                // The region code and name are applied only as a pair, when both
                                // are non-empty.
                                if (!TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                                    ((TaskJflzPrj) taskPrj).setXzqdm(region.getCode());
                                    ((TaskJflzPrj) taskPrj).setXzqmc(region.getName());
                                }
                            }

                            //更新数据库 更新fwzl
                            boolean updateJflzXzqdmAndFwzl = GalleryDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(taskPrj.getId(), ((TaskJflzPrj) taskPrj).getXzqdm(), ((TaskJflzPrj) taskPrj).getXzqmc(), ((TaskJflzPrj) taskPrj).getXzqdmsys(), ((TaskJflzPrj) taskPrj).getFwzl(), strErr);
                            if (updateJflzXzqdmAndFwzl) {

                                // The fragment is touched only from the UI thread, and only after
                                // the database write succeeded.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jbxxFragment != null) {
                                            jbxxFragment.setOriginPrj(taskPrj);
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            }
        }
    }
    private void getCloudTaskInfo() {

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                // Each call replaces taskDczfTb with a fresh object that getCloudTaskInfo fills in
                // on this worker thread. The dialog and the result are then handled on the UI
                // thread.
                taskDczfTb = new TaskDczfTb();
                String bizID = "6";
                final boolean success = mApp.getSurveyLogic().getCloudTaskInfo(bizID, gallery.getId(), taskDczfTb, null, error);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (success) {
                            if (taskDczfTb == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "云端无外业信息数据");
                                return;
                            }
                            // A reply whose four before/after description and date fields are all
                            // empty counts as "no cloud data", and nothing local is changed.
                            if (TextUtils.isEmpty(taskDczfTb.getOutDescBefore()) && TextUtils.isEmpty(taskDczfTb.getOutDateBefore()) && TextUtils.isEmpty(taskDczfTb.getOutDescAfter()) && TextUtils.isEmpty(taskDczfTb.getOutDateAfter())) {
                                ToastUtil.showMsgInCenterLong(mContext, "云端无外业信息数据");

                            } else {//更新本地界面数据
                                gallery.setCreatTime(taskDczfTb.getCreatTime());
                                ((TaskDczfTb) gallery).setOutDescBefore(taskDczfTb.getOutDescBefore());
                                ((TaskDczfTb) gallery).setOutDateBefore(taskDczfTb.getOutDateBefore());
                                ((TaskDczfTb) gallery).setOutDescAfter(taskDczfTb.getOutDescAfter());
                                ((TaskDczfTb) gallery).setOutDateAfter(taskDczfTb.getOutDateAfter());
                                // The state is recalculated after the four cloud fields are copied
                                // in and before the save, so the stored row carries the state that
                                // matches the new field-work info.
                                com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);

                                boolean addSuccess = GalleryDao.getInstance(mContext).saveOrUpdateGallery((TaskDczfTb) gallery, true, error);
                                if (addSuccess) {

                                    // 更新最后修改时间
                                    boolean updateMedia = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                                    if (!updateMedia) {
                                    }
                                    // The list refresh and the fragment refresh come after both
                                    // database writes, so they read the saved values.
                                    refreshListDatas();
                                    ((DCZFWyxxFragment) situationFragment).initDatas((TaskDczfTb) gallery);
                                    ToastUtil.showMsgInCenterLong(mContext, "外业信息同步成功");
                                } else {

                                    ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败：" + error.toString());
                                }
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取外业信息失败：" + error.toString());
                        }
                    }
                });
            }
        });
    }

    // 录音权限检查的织入方法体：录音按钮无权限时授予权限
    static final void checkAudioRecordPermission_aroundBody0(DailyTaskPrjTbDetailMgr mgr, JoinPoint point) {
        // The flag is written only when it is currently false, so repeated calls change nothing.
        if (!mgr.audioRecordBt.getHasRecordPermission()) {
            mgr.audioRecordBt.setHasRecordPromission(true);
        }
    }

    /**
     * Both buttons dismiss the dialog and then call hideJflzFzFG. Only the positive button passes
     * true.
     */
    private void deleteJflzFzDialog() {
        MessageDialog2 dialog = new MessageDialog2(mContext, null, "是否确认删除？", 2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                hideJflzFzFG(true);
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
                hideJflzFzFG(false);
            }
        });
        dialog.show();
        // The size is set after show(), once the dialog exists on screen.
        dialog.setSize(0.91, 0.24);
    }

    /**
     * Both buttons dismiss the dialog and then call hideLzgdFzFG. Only the positive button passes
     * true.
     */
    private void deleteLzgdFzDialog() {
        MessageDialog2 dialog = new MessageDialog2(mContext, null, "是否确认删除？", 2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                hideLzgdFzFG(true);
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
                hideLzgdFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }
}
