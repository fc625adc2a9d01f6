package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.video.bean.VideoRequest;
import com.garralin.cloudquery_cqhxjs.video.db.VideoDatabase;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private TaskPrj taskPrj;

    private Gallery gallery;

    private ProgressDialog mProgressDialog;
    private ImageView snapDetailIvCloud;
    private List<CloudService> cloudServices;

    private StringBuffer error = new StringBuffer();

    //video
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private StringBuffer strErr = new StringBuffer();

    private boolean m_bVideoResult = false;
    private boolean m_bResult=false;
    /**
     * These buffers are output parameters filled by addNewCloudQuery on each call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();


    /**
     * 执行任务删除的广播
     */
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra defaults to true, so only broadcasts that explicitly mark a
            // deletion are handled.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) { //删除消息
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null) {
                    if (gallery.getId() != null) {
                        if (taskIds.contains(gallery.getId())) {
                            // This is set only when the deleted ids include the gallery currently
                            // shown.
                            mIsDeleted = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送新增云查询
     */
    private void sendNewCloudQuery(final Gallery gallery) {
        // Online login and a network connection are both required before anything is built or
        // sent.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isEmpty(cloudServices)) {
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            } else {
                // shape1 takes precedence. shape is used only when shape1 is empty.
                String wkt = "";
                if (TextUtils.isEmpty(gallery.getShape1()))
                    wkt = gallery.getShape();
                else
                    wkt = gallery.getShape1();

                WKTReader reader = new WKTReader();
                WKBWriter writer = new WKBWriter();
                Geometry geometry;
                double centerLat = 0;
                double centerLon = 0;
                byte[] shape;
                try {
                    geometry = reader.read(wkt);
                    shape = writer.write(geometry);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
                    return;
                }

                if (geometry == null) {
                    ToastUtil.showMsg(mContext, "获取多边形失败");
                    return;
                } else {
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
                    // If the geometry yields no points, the center stays at 0,0 and is still sent
                    // with every request.
                    if (points != null && points.size() != 0) {
                        long lat = 0, lon = 0;
                        for (GeoPoint point : points) {
                            lat += point.mLat;
                            lon += point.mLon;
                        }
                        // lat and lon are long sums, so dividing by the point count truncates
                        // before the 1e6 scaling. For example, 30000001 + 30000002 = 60000003,
                        // divided by 2 gives 30000001, and dividing by 1e6 gives 30.000001.
                        centerLat = (double) (lat / points.size() / 1e6);
                        centerLon = (double) (lon / points.size() / 1e6);
                    }
                }

                // The area from MapUtil.getArea is divided by 666.66 and rounded half up to two
                // decimals. For example, 1333.32 becomes 2.00.
                BigDecimal mj = new BigDecimal(MapUtil.getArea(wkt) / 666.66);
                mj = mj.setScale(2, BigDecimal.ROUND_HALF_UP);
                //前台生成一个请求ID
                String requestId = UUID.randomUUID().toString();
                String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                // All services in one submission share a single requestId and requestTime, but
                // each gets its own id.
                for (CloudService cloud : cloudServices) {
                    cloud.id = UUID.randomUUID().toString();
                    cloud.requestId = requestId;
                    cloud.bh = "";
                    // Only pads override the picture size. Other devices keep the values already
                    // on the service.
                    if (PhoneUtil.isPad(mContext)) {
                        cloud.picWidth = 530;
                        cloud.picHeight = 426;
                    }
                    cloud.type = 2;
                    cloud.isCoorTrans = 0;//不进行坐标转换

                    // The WKT sent is re-serialized from the parsed geometry rather than the raw
                    // string read above.
                    cloud.wkt = geometry.toText();
                    cloud.shape = shape;
                    cloud.mj = mj.doubleValue();
                    //转换成圆形的半径
                    Float r = (float) Math.sqrt((Float.parseFloat(mj + "") / Math.PI));
                    cloud.radius = r;
                    cloud.centerLat = 1.0 * centerLat;
                    cloud.centerLon = 1.0 * centerLon;
                    cloud.requestTime = requestTime;
                    cloud.mod = CloudMod.Gallery.getValue();
                    cloud.typeMark = 0;
                }

                // The dialog is reused across requests. Whichever method creates it first decides
                // whether Common.SetProgressDialog was applied.
                if (mProgressDialog == null)
                    mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();

                Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<CloudService>> emmiter) {

                        boolean result = true;
                        for (CloudService cloud : cloudServices) {
                            String strJson = CloudUtil.changeNotArrayDateToJson(cloud);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,
                                    cloud.tag, cloud.typeMark, cloud.bh, strJson,  cloud.centerLon,cloud.centerLat,
                                    CloudMod.valueOf(cloud.mod),strCloudAreaCode,strLocationName,returnId,strErr);

                            // Processing stops at the first failed submission and the whole batch
                            // is reported as an error. Services submitted before it are not rolled
                            // back.
                            if (!m_bResult) {
                                result = false;
                                emmiter.a(new Throwable("新增云查询请求失败：" + strErr));
                                break;
                            }else {
                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                boolean getCountyResult = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),countyInfo,strErr);
                                if(getCountyResult)
                                    cloud.regionName = countyInfo.name;
                                // The region code is always copied, but the region name is set
                                // only when the county lookup succeeds.
                                cloud.regionCode = strCloudAreaCode.toString();
                                cloud.locationName =  strLocationName.toString();

                                // The record stored under the client-generated id must be deleted
                                // before the id is replaced with the server's returned id. After
                                // reassignment it could no longer be found.
                                boolean existCloudId = CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id,strErr);
                                if(existCloudId){
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id,strErr);
                                }

                                // From here on, each service carries the server id, which is the
                                // id written to the local database in the success handler.
                                cloud.id = returnId.toString();
                            }
                        }

                        // The list is emitted only when every service was accepted, so the success
                        // handler never sees a partial batch.
                        if (result) {
                            emmiter.a(cloudServices);
                            emmiter.a();
                        }
                    }
                }).a(RxJavaUtil.transformerToMain())
                        .a(new Consumer<List<CloudService>>() {
                            @Override
                            public void accept(List<CloudService> cloudServices) {

                                for (CloudService cloudService : cloudServices){

                                    // The state is reset to 0 before the local insert.
                                    cloudService.state = 0;

                                    // The insert result is not acted on. Every service is
                                    // attempted whether or not earlier inserts succeed.
                                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,strErr);
                                    if(result)
                                        continue;
                                    else
                                        continue;
                                }

                                mProgressDialog.dismiss();
                                final SuccessDialog dialog = new SuccessDialog(mContext);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                // The success dialog cannot be cancelled by the user. It is
                                // dismissed on the main thread after 3000 ms.
                                Observable.b(3000, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long tick) {
                                        dialog.dismiss();
                                    }
                                });

                                // Every service carries the same requestId, so the first non-empty
                                // one is enough to link the gallery to this request.
                                for (CloudService cloudService : cloudServices) {
                                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                                        gallery.setRequestId(cloudService.requestId);
                                        break;
                                    }
                                }

                                boolean flgResult = false;

                                // For TaskXcJgTb, only bizId "3" and "4" are written. Any other
                                // bizId counts as success without a database write.
                                if (gallery instanceof TaskXcJgTb){
                                    if(taskPrj.getBizId().equals("3"))
                                        flgResult = GalleryDao.getInstance(mContext).insertRcxcTb((TaskXcJgTb)gallery, error);
                                    else if(taskPrj.getBizId().equals("4"))
                                        flgResult = GalleryDao.getInstance(mContext).insertXmjgTb((TaskXcJgTb)gallery, error);
                                    else
                                        flgResult =  true;
                                }
                                else if (gallery instanceof TaskWjbsTb)
                                    flgResult = GalleryDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb)gallery,error);
                                else if (gallery instanceof TaskXfjbTb)
                                    flgResult = GalleryDao.getInstance(mContext).insertXfjbTb((TaskXfjbTb)gallery,error);
                                else if (gallery instanceof TaskDczfTb)
                                    flgResult = GalleryDao.getInstance(mContext).saveDczfTb((TaskDczfTb) gallery, true,error);
                                else if (gallery instanceof TaskLzgdTb)
                                    flgResult = GalleryDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb)gallery,true,error);
                                else if (gallery instanceof TaskJflzFw)
                                    flgResult = GalleryDao.getInstance(mContext).saveJflzFw((TaskJflzFw) gallery, true,error);
                                else
                                    flgResult = GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery,error);

                                if (!flgResult)
                                    Log.e("haha", "accept: " + error);

                                if(snapDetailIvCloud!=null)
                                {
                                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                                }
                                //更新数据库的isapply标记，成功后刷新列表
                                boolean flag = GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error);
                                if (!flag)
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                else {
                                    refreshListDatas();
                                }

                                //发生添加云查询之后，执行图表最后修改时间刷新操作
                                gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                    Log.e("haha", "accept: " + error);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mProgressDialog.dismiss();

                                // Errors whose message mentions the cloud query permission scope
                                // get a dedicated jurisdiction message. All others show the raw
                                // message.
                                if (!throwable.getMessage().contains("云查询权限范围")) {
                                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                                } else
                                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                            }
                        });
            }
        }
    }


    /**
     * Sends a video request for the current gallery and, if the server accepts it, stores it
     * locally. The button then switches to the waiting state.
     */
    private void sendVideo() {

        if (!mApp.isOnlineLogin())
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        else if (!ConnectUtil.isNetworkConnected(mContext))
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        else {
            // Configuration through Common.SetProgressDialog happens only when this method creates
            // the dialog.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }

            mProgressDialog.setTitle("请求中...");
            mProgressDialog.show();

            // The server call and database insert run on a background thread. The UI changes are
            // posted back to the UI thread below.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    VideoRequest videoRequest = new VideoRequest();
                    //设置galleryId
                    videoRequest.galleryId = gallery.getId();
                    //设置bizId
                    videoRequest.bizId = taskPrj.getBizId();
                    //设置名称和项目id
                    if(taskPrj instanceof TaskDczfPrj){
                        TaskDczfPrj taskPrj = (TaskDczfPrj)DailyTaskPrjTbDetailMgr.this.taskPrj;
                        videoRequest.name = taskPrj.getAddress();
                        videoRequest.prjId = taskPrj.getId();
                    }else if( taskPrj instanceof TaskXcJgPrj){
                        videoRequest.name = taskPrj.getPrjName();
                        videoRequest.prjId = taskPrj.getId();
                    }else {
                        videoRequest.name = gallery.getTbbh();
                        videoRequest.prjId = taskPrj.getId();
                    }

                    //设置项目行政区代码
                    videoRequest.xzqdm = GalleryDao.getInstance(mContext).getBizXzqdm(taskPrj.getBizId(),strErr);
                    //设置requestTime
                    videoRequest.requestTime = String.valueOf(System.currentTimeMillis());
                    //设置视频请求类型
                    videoRequest.requestType = 1;
                    //发送视频请求
                    StringBuffer returnId = new StringBuffer();
                    // The result is held in a field so the UI runnable can read it after this
                    // thread finishes.
                    m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoRequest, returnId, strErr);
                    if(m_bVideoResult)
                    {
                        // The server's returned id is stored as the request body. The local insert
                        // happens only after the server accepts the request, and its result
                        // replaces the flag.
                        videoRequest.requestBody = returnId.toString();
                        m_bVideoResult = VideoDatabase.getInstance(mContext).insertVideoRequest(videoRequest,strErr);
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mProgressDialog.dismiss();

                            // The button changes to the waiting state only when both the server
                            // call and the local insert succeeded.
                            if(m_bVideoResult){
                                ToastUtil.showMsg(mContext,"1分钟内将收到视频请求回复！");
                                task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                                task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                                task_detail_video_tv.setText("等待呼叫");
                            }else {
                                ToastUtil.showMsg(mContext,"请求失败！"+strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

}
