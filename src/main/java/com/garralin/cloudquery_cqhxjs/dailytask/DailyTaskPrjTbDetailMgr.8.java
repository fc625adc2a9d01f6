package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private BasePhotoFragment photoFragment;

    private ProgressDialog mProgressDialog;
    private ImageView snapDetailIvCloud;

    private TaskPrj taskPrj;
    private Gallery gallery;


    /**
     * This buffer is shared by every DAO call and the submission in this class. The shown code
     * never clears it, so text from earlier failures stays in later messages.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * 监听任务删除广播，当前图斑被删除时做标记
     */
    class TaskDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra defaults to true, so the broadcast is treated as an add and
            // ignored.
            if (!intent.getBooleanExtra("isAdd", true)) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                // Only flags the page when the deleted ids include the gallery currently shown; a
                // null list or a null id is ignored.
                if (taskIds != null && gallery != null && gallery.getId() != null
                        && taskIds.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    /**
     * 保存当前页面改动的内容
     */
    private void saveTemp() {

        if (taskPrj instanceof TaskXcJgPrj) {
            // && binds tighter than ||, so this reads (bizId "3" and saveRcxcPrj fails) or (bizId
            // "4" and insertXmjgPrj fails). Any other bizId saves nothing and shows no toast.
            if (taskPrj.getBizId().equals("3")
                    && !GalleryDao.getInstance(mContext).saveRcxcPrj((TaskXcJgPrj) taskPrj, error) || taskPrj.getBizId().equals("4")
                    && !GalleryDao.getInstance(mContext).insertXmjgPrj((TaskXcJgPrj) taskPrj, error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskWjbsPrj) {
            if (!GalleryDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskXfjbPrj) {
            if (!GalleryDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if(taskPrj instanceof TaskDczfPrj) {
            // The project is marked as the user's own task before it is inserted.
            taskPrj.setMyTask(true);
            if (!GalleryDao.getInstance(mContext).insertDczfPrj((TaskDczfPrj) taskPrj, true,error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if(taskPrj instanceof TaskLzgdPrj) {
            if (!GalleryDao.getInstance(mContext).insertLzgdPrj((TaskLzgdPrj) taskPrj, true,error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if(taskPrj instanceof TaskJflzPrj) {
            if (!GalleryDao.getInstance(mContext).insertJflzPrj((TaskJflzPrj) taskPrj, true,error)) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // The saved project is handed back to the fragment after the save attempt, even when the
        // save failed.
        jbxxFragment.setOriginPrj(taskPrj);

        // The situation fragment writes its fields into the gallery first, so the insert below
        // stores them.
        situationFragment.save(gallery);
        boolean isfailed = false;
        if (gallery instanceof TaskXcJgTb) {
            if (taskPrj.getBizId().equals("3")) {
                isfailed = !GalleryDao.getInstance(mContext).insertRcxcTb((TaskXcJgTb) gallery, error);
            } else if (taskPrj.getBizId().equals("4")) {
                isfailed = !GalleryDao.getInstance(mContext).insertXmjgTb((TaskXcJgTb) gallery, error);
            }
        } else if (gallery instanceof TaskWjbsTb) {
            isfailed = !GalleryDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
        } else if (gallery instanceof TaskXfjbTb) {
            isfailed = !GalleryDao.getInstance(mContext).insertXfjbTb((TaskXfjbTb) gallery, error);
        } else if (gallery instanceof TaskDczfTb) {
            isfailed = !GalleryDao.getInstance(mContext).saveDczfTb((TaskDczfTb) gallery,true, error);
        } else if (gallery instanceof TaskLzgdTb) {
            isfailed = !GalleryDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery,true, error);
        } else if (gallery instanceof TaskJflzFw) {
            isfailed = !GalleryDao.getInstance(mContext).saveJflzFw((TaskJflzFw) gallery,true, error);
        } else {
            isfailed = !GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
        }

        // A project save failure does not stop the gallery save. Only a gallery failure skips the
        // timestamp and state updates.
        if (isfailed) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        } else {
            //更新最后编辑时间
            if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                Log.e("haha", "backBtnClick: " + error);
            }

            //更新任务状态
            if(gallery.getTaskState() == 2){
                if (!GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(),gallery.getBizid(), error)) {
                    Log.e("haha", "修改图斑调查状态失败: " + error);
                } else{
                    gallery.setTaskState(3);
                    refreshListDatas();
                }
            }
        }

        situationFragment.setOrginGallery(gallery);

        photoFragment.resetChange();
    }

    /**
     * 发送云查询
     *
     * @param gallery 图斑
     */
    private void sendCloudQuery(final Gallery gallery) {
        // The offline-login check comes before the network check. Either one stops the request
        // before any geometry work.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // shape1 is used when it is non-empty; otherwise the code falls back to shape.
        String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();

        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry = null;
        byte[] shapeBytes = null;
        try {
            geometry = wktReader.read(shape);
            shapeBytes = wkbWriter.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        // If the reader returns null without throwing, the request still stops here.
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        final CloudService cloudService = new CloudService();
        cloudService.missionId = gallery.getId();
        // The random id is used both as the cloud record id and as the gallery's cloudId later.
        cloudService.id = UUID.randomUUID().toString();

        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        // When no points come back, centerLat and centerLon keep their default values.
        if (geoPoints != null && geoPoints.size() != 0) {
            long centerLat = 0;
            long centerLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                centerLat += geoPoint.mLat;
                centerLon += geoPoint.mLon;
            }

            // The sum and the count are both integers, so the mean is truncated before scaling.
            // For example, mLat 30000001 and 30000002 sum to 60000003; dividing by 2 gives
            // 30000001, and then by 1e6 gives 30.000001. Every returned point counts equally, so
            // this is a vertex mean, not an area centroid.
            cloudService.centerLat = centerLat / geoPoints.size() / 1000000.0;
            cloudService.centerLon = centerLon / geoPoints.size() / 1000000.0;
        }

        String analyzeTypes = mApp.getAnalyzeTypes();

        // When no analysis types are set, the default list is stored back into the app so later
        // requests use the same set.
        if (TextUtils.isEmpty(analyzeTypes)) {
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";

            mApp.setAnalyzeTypes(analyzeTypes);
        }

        cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
        cloudService.analyzeType_exchange = analyzeTypes;
        // This time is captured once, so the request time and the gallery's last-modify time
        // match.
        final long currentTimeMillis = System.currentTimeMillis();
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(currentTimeMillis));
        cloudService.wkt = geometry.toText();
        cloudService.shape = shapeBytes;
        cloudService.type = 2;

        // Converts the area to mu at 666.66 per mu and rounds half-up to two decimals. For
        // example, 1333.32 becomes 2.00.
        cloudService.mj = (new BigDecimal((MapUtil.getArea(shape) / 666.66)).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();    //亩

        ArrayList<GeoPoint> geoPoints1 = MapUtil.getGeoPointList(gallery);

        GeoBound bound = new GeoBound(geoPoints1);

        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));


        // One dialog is created lazily and reused across requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // mod must be set before the JSON is built, since cloudJson is serialized from
        // cloudService here.
        cloudService.mod = CloudMod.Gallery.getValue();
        final String cloudJson = CloudUtil.changeNotArrayDateToJson(cloudService);
        i.a(new k<CloudService>() {
                @Override
                public void a(j<CloudService> emitter) {
                    // The same error buffer collects this failure, and its text becomes the
                    // Throwable message shown by the failure handler.
                    if (mApp.getSurveyLogic().addNewCloudQuery(
                            cloudService.id, cloudService.bh,
                            cloudJson, cloudService.centerLon,
                            cloudService.centerLat,
                            cloudService.id,
                            CloudMod.valueOf(cloudService.mod),
                            false,
                            new StringBuffer(),
                            new StringBuffer(),
                            error)) {
                        emitter.a(cloudService);
                        emitter.a();
                    } else {
                        emitter.a(new Throwable(error.toString()));
                    }
                }
            })
            .a(RxJavaUtil.transformerToMain())
            .a(new f<CloudService>() {
                @Override
                public void accept(CloudService cloudService) {
                    // The progress dialog is dismissed on both the success path and the failure
                    // path.
                    mProgressDialog.dismiss();
                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // The success dialog cannot be cancelled by the user and closes itself after
                    // 3000 ms.
                    i.b(3000, TimeUnit.MILLISECONDS)
                        .a(io.reactivex.a.b.a_2.a())
                        .b(new f<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                successDialog.dismiss();
                            }
                        });
                    // The record is stored with state 0.
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                        ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + error);
                    }

                    // The cloud id is linked before the gallery is saved again, so the stored row
                    // points to this query.
                    gallery.setCloudId(cloudService.id);
                    boolean isfailied = false;
                    if (gallery instanceof TaskXcJgTb) {
                        if (taskPrj.getBizId().equals("3")) {
                            isfailied = !GalleryDao.getInstance(mContext).insertRcxcTb((TaskXcJgTb) gallery, error);
                        } else if (taskPrj.getBizId().equals("4")) {
                            isfailied = !GalleryDao.getInstance(mContext).insertXmjgTb((TaskXcJgTb) gallery, error);
                        } else {
                            // A TaskXcJgTb with a bizId other than "3" or "4" is counted as a
                            // failure and only logged.
                            isfailied = true;
                        }
                    }
                    else if (gallery instanceof TaskWjbsTb) {
                        isfailied = !GalleryDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                    }else if(gallery instanceof TaskXfjbTb){
                        isfailied = !GalleryDao.getInstance(mContext).insertXfjbTb((TaskXfjbTb) gallery, error);
                    }else {
                        isfailied = !GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
                    }

                    if (isfailied) {
                        Log.e("haha", "accept: " + error);
                    }

                    if (snapDetailIvCloud != null) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }

                    //更新任务状态
                    if(gallery.getTaskState() == 2){
                        if (!GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(),gallery.getBizid(), error)) {
                            Log.e("haha", "修改图斑调查状态失败: " + error);
                        } else{
                            // Only bizid "6" moves from state 2 to state 4 and resets tjState to
                            // 0; every other bizid moves to 3.
                            if("6".equals(gallery.getBizid())){
                                gallery.setTaskState(4);
                                gallery.setTjState(0);
                            }else{
                                gallery.setTaskState(3);
                            }
                            refreshListDatas();
                        }
                    }

                    //更新最后编辑时间
                    gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
                    if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                        Log.e("haha", "accept: " + error);
                    }

                    newAddAdvCloudInfo(cloudService);
                }
            }, new f<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
                }
            });
    }
}
