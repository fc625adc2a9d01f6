package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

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
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.k;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SnapDetailMgr  extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister{

    private Gallery gallery;
    private ImageView snapDetailIvCloud;
    private String mChatMsgId;

    /**
     * One buffer is shared as the error sink for every DAO and logic call in this class.
     */
    private StringBuffer error = new StringBuffer();
    private ProgressDialog mProgressDialog;


    class GalleryDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to an add, so only an explicit removal whose id list holds
            // this gallery's id marks it deleted.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd){
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null
                        && taskIds.contains(gallery.getId())){
                    mIsDeleted = true;
                }
            }
        }
    }

    /**
     * 保存共享的随手拍
     */
    private void saveShareGallery(String id){

        if (TextUtils.isEmpty(id)){
            ToastUtil.showMsg(mContext,"随手拍id为空");
            return;
        }

        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                final Gallery g = new Gallery();
                if (!mApp.getSurveyLogic().acceptSharedGallery(id,g,error)){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext,"获取随手拍失败："+error);
                        }
                    });
                }else {
                    // With no media there is nothing to download, so the gallery is saved straight
                    // away on the UI thread.
                    if (CollectionUtil.isEmpty(g.getOnlineMediaList())){//没有多媒体数据时直接在主线程保存
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                g.setGalleryType(907);
                                if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(g,true,error)) {
                                    ToastUtil.showMsg(mContext,"保存随手拍失败："+error);
                                }else {
                                    if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(g.getBizid(), g.getId(), g.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: "+error);
                                    }
                                    ToastUtil.showMsg(mContext,"保存成功");
                                    afterSaveGallery(mChatMsgId,g.getId());
                                }
                            }
                        });
                    } else {
                        // Downloads run one after another on this worker thread, and the save
                        // waits until all of them have finished.
                        for (Media media: g.getOnlineMediaList()) {

                            if (media == null || TextUtils.isEmpty(media.getDownloadUrl())){
                                continue;
                            }

                            // The file name is everything after the last "/". When the URL has no
                            // slash, lastIndexOf gives -1, so the whole URL becomes the name.
                            String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/")+1);
                            String ext = "";
                            switch (media.getType()){
                                case 2:
                                    ext = ".mp4";
                                    break;
                                case 3:
                                    ext = ".mp3";
                                    break;
                                default:
                                    ext = ".jpg";
                                    break;
                            }

                            // The extension is added only when missing, so "a.png" of type 1
                            // becomes "a.png.jpg" while "b.mp4" of type 2 stays as is.
                            if (!fileName.endsWith(ext)){
                                fileName = fileName+ext;
                            }

                            String mediaRoot = SurveyApp.GALLERY_DIR_PATH+ File.separator+"media";
                            String localPath = mediaRoot+File.separator+id;

                            // The download only goes ahead when the per-gallery folder lies under
                            // the media root and the file lies directly or deeper under that
                            // folder. An id or a URL segment that resolves elsewhere after
                            // canonicalisation skips that media item.
                            if (!isInsideDir(new File(mediaRoot), new File(localPath))
                                    || !isInsideDir(new File(localPath), new File(localPath, fileName))){
                                continue;
                            }

                            // A failed download leaves the media without a local path, but the
                            // media is still saved below.
                            if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),fileName,localPath,error)){
                                media.setLocalPath(localPath+File.separator+fileName);
                            }
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                g.setGalleryType(907);
                                if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(g,true,error)) {
                                    ToastUtil.showMsg(mContext,"保存随手拍失败："+error);
                                }else {
                                    boolean isMediaSaveSuccess = true;
                                    if (CollectionUtil.isNotEmpty(g.getOnlineMediaList())){
                                        for (Media media: g.getOnlineMediaList()) {
                                            if (!GalleryDao.getInstance(mContext).saveMedia(media,g,true,error)){
                                                isMediaSaveSuccess = false;
                                            }
                                        }
                                    }

                                    if (isMediaSaveSuccess) {
                                        ToastUtil.showMsg(mContext,"保存成功");
                                        afterSaveGallery(mChatMsgId,g.getId());
                                    }else {
                                        // A partial media save still counts as saved, and the
                                        // follow-up runs as on full success.
                                        ToastUtil.showMsg(mContext,"随手拍部分保存成功："+error);
                                        afterSaveGallery(mChatMsgId,g.getId());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A separator is appended to the base path, so a sibling such as "media2" does not count as
     * inside "media", and the base itself is never inside itself. Any IOException while resolving
     * paths counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void sendCloudQuery(final Gallery gallery) {
        // 判断登录时是否为网络登录
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 判断网络连接是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        WKTReader r = new WKTReader();
        WKBWriter w = new WKBWriter();
        Geometry geometry = null;
        byte[] shape = null;
        try {
            geometry = r.read(gallery.getShape());
            shape = w.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        // A null geometry is rejected here, because the centre, WKT and bounds below all read from
        // it.
        if (geometry == null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }

        final CloudService c = new CloudService();
        c.missionId = gallery.getId();
        c.id = UUID.randomUUID().toString();
        ArrayList<GeoPoint> allplot = MapUtil.getGeoPointList(geometry);
        // An empty or null point list leaves the centre at its default.
        if(allplot != null && allplot.size()!=0) {
            // 计算平均中心点
            long zxlon = 0, zxlat = 0;
            for (GeoPoint geoPoint : allplot) {
                zxlat += geoPoint.mLat;
                zxlon += geoPoint.mLon;
            }
            c.centerLat = zxlat / allplot.size() / 1E6;
            c.centerLon = zxlon / allplot.size() / 1E6;
        }
        // 分析类型为默认
        String types = mApp.getAnalyzeTypes();
        // An empty selection falls back to all four analyses, and that default is stored back on
        // the app for later requests.
        if (TextUtils.isEmpty(types)) {
            types = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(types);
        }
        c.analyzeType_choose = getDistplayAnalyzeTypeJson(types);
        c.analyzeType_exchange = types;
        // 获取服务请求时间
        final long currentTimeMillis = System.currentTimeMillis();
        c.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(currentTimeMillis));
        c.wkt = geometry.toText();
        c.shape = shape;
        c.type = 2;
        // The area is divided by 666.66 and rounded half-up to two decimals, so 1333.32 gives
        // 2.00.
        c.mj = new BigDecimal(MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        ArrayList<GeoPoint> allplot1 = MapUtil.getGeoPointList(gallery);
        GeoBound bound = new GeoBound(allplot1);
        double left_right = Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getTop(),
                bound.getRight()));
        double top_bottom = Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getBottom(),
                bound.getLeft()));

        // The dialog is reused if saveShareGallery already created it. If it is created here,
        // Common.SetProgressDialog is not applied.
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // 提交到服务器
        c.mod = CloudMod.Gallery.getValue();
        final String content = CloudUtil.changeNotArrayDateToJson(c);
        // On success the emitter sends the service and then completes. On failure it carries the
        // shared error text as the message.
        i.a(new k<CloudService>() {
            @Override
            public void a(io.reactivex.j<CloudService> emitter) {
                if (mApp.getSurveyLogic().addNewCloudQuery(
                        c.id,
                        c.bh,
                        content,
                        c.centerLon,
                        c.centerLat,
                        c.id,
                        CloudMod.valueOf(c.mod),
                        false,
                        new StringBuffer(),
                        new StringBuffer(),
                        error)){
                    emitter.a(c);
                    emitter.a();
                }else{
                    emitter.a(new Throwable(error.toString()));
                }

            }
        }).a(RxJavaUtil.transformerToMain()).a(new f<CloudService>() {
            @Override
            public void accept(CloudService c) {
                mProgressDialog.dismiss();

                final SuccessDialog mSuccessDialog = new SuccessDialog(mContext);
                mSuccessDialog.setCancelable(false);
                mSuccessDialog.setCanceledOnTouchOutside(false);
                mSuccessDialog.show();

                // The success dialog cannot be cancelled by the user and closes itself after 3000
                // ms.
                i.b(3000L, TimeUnit.MILLISECONDS).a(io.reactivex.a.b.a_2.a()).b(new f<Long>(){
                    @Override
                    public void accept(Long integer) {
                        mSuccessDialog.dismiss();
                    }
                });
                //将新增的任务写入数据库
                c.state = 0;
                // A failed record write is only reported, and the gallery updates below still run.
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(c,error)){
                    ToastUtil.showMsg(mContext,"将云查询记录写入数据库失败："+error);
                }

                gallery.setCloudId(c.id);
                // Only type 908 galleries have their task state changed when a query is sent.
                if (gallery.getGalleryType() == 908){
                    gallery.setTaskState(1);
                }
                if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,true,error)){
                    Log.e("haha", "accept: "+error);
                }

                if (snapDetailIvCloud != null){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                // The list is refreshed only when the apply flag is updated successfully.
                if (!GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(),false,error)){
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }else {
                    refreshListDatas();
                }

                //最后修改时间刷新
                gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),error)){
                    Log.e("haha", "accept: "+error);
                }

                //添加到分析记录
                newAddAdvCloudInfo(c);
            }
        }, new f<Throwable>() {
            @Override
            public void accept(Throwable e) {
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext,"云查询请求失败："+e.getMessage());
            }
        });

    }
}
