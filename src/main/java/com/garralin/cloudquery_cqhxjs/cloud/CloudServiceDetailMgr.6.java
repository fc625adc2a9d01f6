package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.JtsUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CloudServiceDetailMgr extends BaseLayout{

    private boolean mNeedAdvJbntbh;
    private boolean m_bResult;
    // 跟踪请求时长
    private int mNeedQueryTime;
    private StringBuffer strErr;
    private CloudMod mCloudMod;             //所处模式

    private ProgressDialog mProgressDialog;
    private CloudService mBasicCloudService;    //前一级云服务

    private CompositeDisposable compositeDisposable;

    Handler mHandler;

    /**
     * 导航
     */
    private void navToMission() {
        // Navigation needs an online login and a live network connection. Either missing ends with
        // a message only.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // With both map apps present the user chooses. Otherwise 1 or 2 selects whichever single
        // app is installed.
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") &&
                MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog();//百度、高德都已安装则弹出对话框选择地图
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogWriter.write(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * 专业云服务叠加请求
     */
    private void newAddAdvCloudInfo() {
        //判断当前是否为离线登录状态
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        //展示等待弹出框，填充数据
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        // The dialog is shown only when this runs on the main looper. Called from another thread,
        // the request still proceeds with no dialog on screen.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();
        }

        // Picture size is set only on tablets. Other devices keep the CloudService defaults.
        final CloudService cloud = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            cloud.picWidth = 530;
            cloud.picHeight = 426;
        }
        //设置是否进行坐标转换
        cloud.isCoorTrans = mBasicCloudService.isCoorTrans;

        //随机生成id
        cloud.id = UUID.randomUUID().toString();
        // The new request is a child of the current service and inherits its type, area, radius,
        // shape and region.
        cloud.parentId = mBasicCloudService.id;

        cloud.type = mBasicCloudService.type;
        cloud.mj = mBasicCloudService.mj;
        cloud.radius = mBasicCloudService.radius;
        cloud.shape = mBasicCloudService.shape;

        //当前行政编号
        cloud.regionCode = mBasicCloudService.regionCode;
        cloud.regionName = mBasicCloudService.regionName;

        Geometry geometry = null;
        //转换图形
        WKBReader wkbReader = new WKBReader();
        try {
            // If the shape cannot be parsed, geometry stays null and cloud.wkt is left unset. The
            // centroid fallback below is then skipped too.
            geometry = wkbReader.read(cloud.shape);
            WKTWriter wktWriter = new WKTWriter();
            cloud.wkt = wktWriter.write(geometry);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // The parent's centre is reused only when both coordinates are above zero. Otherwise the
        // centroid of the parsed shape is used. With neither, the centre keeps its default.
        if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
            cloud.centerLat = mBasicCloudService.centerLat;
            cloud.centerLon = mBasicCloudService.centerLon;
        } else if (geometry != null) {
            Point point = geometry.getCentroid();
            cloud.centerLat = point.getY();
            cloud.centerLon = point.getX();
        }

        // Reset before the worker thread starts adding estimates, so a previous request's total is
        // not carried over.
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //当前分析集合
                List<AnalyzeTypeTemporal> airList = new ArrayList<>();
                List<AnalyzeTypeTemporal> soilList = new ArrayList<>();
                List<AnalyzeTypeTemporal> protectList = new ArrayList<>();
                List<AnalyzeTypeTemporal> regionalList = new ArrayList<>();

                //遥感影像分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", airList, strErr);
                // Every query failure sends the same what = 4 message as success, carrying the
                // same cloud. The handler can tell them apart only through m_bResult and strErr.
                // The first failure skips the remaining queries.
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }
                //地类分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", soilList, strErr);
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }
                //基本农田分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", protectList, strErr);
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }
                //规划分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", regionalList, strErr);
                if (!m_bResult) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = cloud;
                    mHandler.sendMessage(message);
                    return;
                }

                //2、叠加分析类别
                StringBuilder overlayTypeTxts = new StringBuilder();
                //3、专业分析类别
                StringBuilder specialTypeTxts = new StringBuilder();
                //4、专项分析类别
                StringBuilder pktypeTxts = new StringBuilder();

                // Overlay types are a fixed list joined with 、.
                overlayTypeTxts.append("审批备案分析").append("、")
                        .append("耕地等别分析").append("、")
                        .append("自然保护区分析").append("、")
                        .append("遥感影像分析");

                // Four overlay types are listed above, so the overlay estimate is four times the
                // per-type time.
                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                String remoteOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", airList);
                String soilOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", soilList);
                String protectOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", protectList);
                String regionOverlayTxt = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", regionalList);

                // Special types are joined in this order: land type, remote sensing, basic
                // farmland, planning. This is not the order they were queried in. Each one carries
                // a trailing 、.
                if (!TextUtils.isEmpty(soilOverlayTxt)) {
                    specialTypeTxts.append(soilOverlayTxt).append("、");
                }

                if (!TextUtils.isEmpty(remoteOverlayTxt)) {
                    specialTypeTxts.append(remoteOverlayTxt).append("、");
                }

                if (!TextUtils.isEmpty(protectOverlayTxt)) {
                    specialTypeTxts.append(protectOverlayTxt).append("、");
                }

                if (!TextUtils.isEmpty(regionOverlayTxt)) {
                    specialTypeTxts.append(regionOverlayTxt).append("、");
                }

                // Strips the last trailing separator, so "A、B、" becomes "A、B". An empty builder
                // stays empty.
                if (specialTypeTxts.length() > 0) {
                    specialTypeTxts.deleteCharAt(specialTypeTxts.length() - 1);
                }

                // Only the remote-sensing and land-type entry counts enter this estimate. For
                // example, 2 and 3 entries add 5 × getQueryTime(3).
                mNeedQueryTime += (airList.size() + soilList.size()) * CloudUtil.getQueryTime(3);    //添加专业分析所耗时间

                // When set, adds one pipe-separated special-item entry and one more time unit.
                if (mNeedAdvJbntbh) {
                    pktypeTxts.append(
                            String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析")
                    );

                    mNeedQueryTime += CloudUtil.getQueryTime(4);      //添加专项分析所耗时间
                }
                String analyType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,
                        null, overlayTypeTxts.toString(), specialTypeTxts.toString(), pktypeTxts.toString());

                cloud.analyzeType_choose = analyType_choose;
                StringBuilder junk = new StringBuilder();
                cloud.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, overlayTypeTxts.toString(), specialTypeTxts.toString(), pktypeTxts.toString(),junk);
                //设置请求时间
                cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                cloud.mod = mCloudMod.getValue();

                String hisnoteStr = CloudUtil.changeNotArrayDateToJson(cloud);

                // The outcome of this call is kept only in m_bResult. The what = 4 message below
                // is sent whether it succeeded or not.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.bh, hisnoteStr,cloud.centerLon, cloud.centerLat, cloud.parentId, mCloudMod, true, new StringBuffer(), new StringBuffer(), strErr);
                Message message = new Message();
                message.what = 4;
                message.obj = cloud;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 随手拍
     */
    private void newQuickSnap() {
        Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        gallery.setLon(mBasicCloudService.centerLon);
        gallery.setLat(mBasicCloudService.centerLat);
        gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
        if (!TextUtils.isEmpty(mBasicCloudService.requestId)) {
            gallery.setRequestId(mBasicCloudService.requestId);
        } else {
            gallery.setRequestId(mBasicCloudService.requestId);
        }
        //非检查绘制
        gallery.setEnableDrawShape(false);

        //图片目录
        creatSnapDir(gallery.getId());

        // Creation and last-modify times share one epoch-millisecond value, stored as a string.
        long currentTime = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(currentTime));
        gallery.setLastModifyTime(String.valueOf(currentTime));
        //展示等待弹出框，填充数据
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.show();
        //获取默认名称，存入数据库
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                StringBuffer temName = new StringBuffer();
                if (GalleryDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), temName, strErr)) {
                    emitter.onNext(temName.toString());
                    emitter.onComplete();
                } else {
                    // Nothing is emitted once the subscriber has disposed.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                    }

                }
            }
        });
        Disposable disposable = observable.compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String name) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        gallery.setName(name);
                        gallery.setGalleryName(mBasicCloudService.bh);
                        // The gallery is saved before missionId points at it, so the service is
                        // linked only to a stored gallery. Taking media starts only after both
                        // writes.
                        if (GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                            mBasicCloudService.missionId = gallery.getId();
                            CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);

                            GalleryDao.getInstance(mContext).
                                    updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(),
                                            gallery.getLastModifyTime(), strErr);
                            //新增拍照
                            takeMedia(gallery);
                        } else {
                            ToastUtil.showMsg(mContext, "生成随手拍失败：" + strErr);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Kept in compositeDisposable so the pending name lookup can be disposed with the others.
        compositeDisposable.add(disposable);
    }

    /**
     * Re-sends an existing query. It needs a non-null service with a query range (wkt). If wkt is
     * empty, it is rebuilt from the stored shape first.
     */
    private void reQuery(final CloudService cloud1) {
        if (cloud1 == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        if (TextUtils.isEmpty(cloud1.wkt)) {
            //需要获取wkt
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloud1, strErr)) {
                cloud1.wkt = GeometryUtil.getWktFromWkb(cloud1.shape);
            }
            if (TextUtils.isEmpty(cloud1.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                // Reloads the record on the worker thread so every stored field is filled before
                // re-sending. A missing nodeId is resolved from the tag.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloud1, strErr)) {//先查询确保拿到所有的数据
                    if (TextUtils.isEmpty(cloud1.nodeId)) {
                        cloud1.nodeId = CloudUtil.getNodeIdByTag(cloud1.tag, mApp.getCloudNodeList());
                    }
                }

                final CloudService cloud = cloud1;
                //重新下发
                StringBuffer regionCode = new StringBuffer();
                StringBuffer locationNameBuffer = new StringBuffer();
                StringBuffer idBuffer = new StringBuffer();
                String hisnoteStr = CloudUtil.changeNotArrayDateToJson(cloud);
                // This call fills regionCode, locationNameBuffer and idBuffer, which are read
                // after it succeeds.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId, cloud.tag, cloud.typeMark, cloud.bh,
                        hisnoteStr,cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod), regionCode, locationNameBuffer, idBuffer, strErr);

                // The dialog and toast must be touched on the UI thread. The failure toast stays
                // for 4000 ms.
                if (!m_bResult) {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000L);
                        }
                    });
                    return;
                }

                //刷新下预判自然地理信息
                PubDef.CountyInfo info = new PubDef.CountyInfo();
                // regionName changes only when the county lookup succeeds. regionCode is
                // overwritten either way, even with an empty value.
                if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), info, strErr)) {
                    cloud.regionName = info.name;
                }
                cloud.regionCode = regionCode.toString();
                cloud.locationName = locationNameBuffer.toString();
                //刷新下预判自然地理信息end

                //更新数据库
                if (CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id, strErr)) {
                    //删除先前数据
                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id, strErr);
                }

                cloud.id = idBuffer.toString();

                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The re-sent query is stored as a fresh record: state 0, a new request
                        // time, and cleared result time and chosen types. The broadcast and
                        // refresh follow the insert.
                        mProgressDialog.dismiss();
                        cloud.state = 0;
                        cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        cloud.resultTime = "";
                        cloud.analyzeType_choose = "";
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud, strErr);

                        //发送广播
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        refreshCloudServiceRoot();
                    }
                });

            }
        });


    }
}
