package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.view.SyncProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {
    private int currentNum;
    private int totalSize;
    private Disposable synDisposable;
    //弹出同步的进度框
    private SyncProgressDialog uploadDialog;

    /**
     * Shared error text for DAO, uploader and cloud calls; several checks treat any non-empty
     * content as failure.
     */
    private StringBuffer error = new StringBuffer();
    public Handler handler;
    /**
     * True while no single-gallery upload holds the slot in synGallerys.
     */
    private boolean continueSyn = true;
    List<Gallery> uploadgalleries;

    private static class MessageState {
        public String message;
        public boolean flag;

        public MessageState(String message, boolean flag) {
            this.message = message;
            this.flag = flag;
        }
    }

    /**
     * When the view is hidden, mIsTaskChange stays true so the refresh can happen later.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    private void synFullVolume(){
        HttpApiClient hottApi = HttpApiClient.getInstance();
        hottApi.getPlainText(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000").
                compose(RxJavaUtil.transformerToMain()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String respose) {
                        SynGalleryNetBean synGalleryNetBean = JSONObject.parseObject(respose, SynGalleryNetBean.class);
                        if (synGalleryNetBean != null) {
                            if(synGalleryNetBean.getStatus().equalsIgnoreCase("OK")) { //服务器得到数据
                                List<SynGalleryNetBean.RowsBean> rowsBeans = synGalleryNetBean.getRows();
                                if(rowsBeans == null) {
                                    rowsBeans = new ArrayList<>();
                                }
                                ArrayList<SynGalleryNetBean.RowsBean>  localList = new ArrayList<>();
                                //将本地新生成的数据追加到服务器数据后
                                if(GalleryDao.getInstance(mContext).getNewGalleries(localList,
                                        rowsBeans,error)){
                                    rowsBeans.addAll(localList);
                                }
                                // The total includes appended local rows. With 120 server rows and
                                // 3 new local ones, progress starts at 0/123.
                                uploadDialog.updateProgress(0, rowsBeans.size());
                                synGallerys(rowsBeans);
                            }else{
                                if(uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                Toast.makeText(mContext, synGalleryNetBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if(uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // This cancel only acts once synGallerys has set synDisposable; a click while the list is
        // still being fetched does nothing.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                    if(uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    initDatas();
                }
            }
        });
    }
    /**
     * Same flow as synFullVolume, but a parse failure, a non-OK status or a failed local read
     * becomes an exception routed to synFailed.
     */
    private void synFullVolume2(){  //处理异常.
        HttpApiClient hottApi = HttpApiClient.getInstance();
        Disposable disposable =  hottApi.getPlainText(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000").
                compose(RxJavaUtil.transformerToMain()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String respose) throws Exception {
                        SynGalleryNetBean synGalleryNetBean = JSONObject.parseObject(respose, SynGalleryNetBean.class);
                        if (synGalleryNetBean == null) {
                            throw new Exception("解析json失败：" + respose);
                        }else if(synGalleryNetBean.getStatus().equalsIgnoreCase("OK")) { //服务器得到数据
                            List<SynGalleryNetBean.RowsBean> rowsBeans = synGalleryNetBean.getRows();
                            if(rowsBeans == null) {
                                rowsBeans = new ArrayList<>();
                            }
                            ArrayList<SynGalleryNetBean.RowsBean>  localList = new ArrayList<>();
                            //将本地新生成的数据追加到服务器数据后
                            if(GalleryDao.getInstance(mContext).getNewGalleries(localList,
                                    rowsBeans,error)){
                                rowsBeans.addAll(localList);
                            }else{
                                // Unlike synFullVolume, a failed local read stops the sync instead
                                // of going on with server rows only.
                                throw new Exception("获取本地信息失败：" + error);
                            }
                            uploadDialog.updateProgress(0, rowsBeans.size());
                            synGallerys(rowsBeans);
                        }else{
                            throw new Exception("获取信息失败：" + synGalleryNetBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        synFailed(throwable.getMessage());
                    }
                });
        // Cancel disposes both the list request and the row stream, whichever is running, and
        // always closes the dialog and re-enables cloud result polling.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if(synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if(uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * Adds a cloud result to the local db once per id; an empty id or an id already stored is
     * skipped. The entry is stored with type 2 and state 0, and missionId links it to the gallery.
     * Download and import failures are only logged. The method throws only when the db insert
     * fails or the lookup returns nothing with error text set.
     */
    private void synGalleryCloud(String cloudId, String galleryId) throws Exception {
        if(TextUtils.isEmpty(cloudId)) {
            return;
        }
        boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error);
        if(!isExist) {
            CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if(cloudService != null) {
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.missionId = galleryId;
                if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                    Log.e("haha", "synGalleryCloud : "  + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                //  download the cloud result and import it to db
                if(!TextUtils.isEmpty(cloudService.url)) {
                    boolean ret = mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, error);
                    if (!ret) {
                        Log.e("haha", "synGalleryCloud downloadCloudResult: " + error);
                    }else if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                        Log.e("haha", "synGalleryCloud: 数据下载失败" + error);
                    }else {
                        try {
                            long size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                            // An empty downloaded file marks the entry with state 3 and skips the
                            // import.
                            if(size == 0) {
                                cloudService.state = 3;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                            return;
                        }
                        ret = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", error);
                        if (!ret) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error);
                        }
                    }
                }

            }else if(error.length() > 0){
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * Syncs every cloud service found for the request id into the gallery. A failed lookup or an
     * empty result is skipped silently.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId) throws Exception {
        if(TextUtils.isEmpty(requestId)) {
            return;
        }
        List<CloudService> resList = new ArrayList<>();
        if(mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, resList, error) && !CollectionUtil.isEmpty(resList)) {
            for (CloudService cloudService : resList){
                synGalleryCloud(cloudService.id, galleryId);
            }
        }
    }

    /**
     * An empty list ends the sync at once: the dialog closes and cloud result polling is
     * re-enabled without starting a stream.
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rowsBeans) {
        if(CollectionUtil.isEmpty(rowsBeans)) {
            if(uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }
        // totalSize and currentNum are reset per run; the subscriber compares them to detect the
        // last row.
        totalSize = rowsBeans.size();
        currentNum = 0;
           synDisposable =  Observable.fromIterable(rowsBeans)
                .map(new Function<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        long lldate=rowsBean.getTime();
                        String ssdate=rowsBean.getId();
                        // The local record is checked by gallery id and by the server timestamp as
                        // a string. Any text in the error buffer after the call counts as failure,
                        // whatever the returned flag says.
                        boolean needUpload = (GalleryDao.getInstance(mContext).isNeedUpload(ssdate, lldate+"", error)) ;
                        if(error.length() > 0) {
                            throw new Exception("检测上传失败：" + error);
                        }
                        // A row is uploaded if the local check says so or if it came flagged from
                        // the local list. Setting the flag here also makes the flatMap stage skip
                        // writing server data over this row.
                        if(needUpload || rowsBean.isNeedUpload()) {

                            //检测到需要同步上传的galleries，添加需要上传的记录
                            rowsBean.setNeedUpload(true);
                            Gallery gallery = new Gallery();
                            gallery.setId(ssdate);  //gallery.ID
                            if(!GalleryDao.getInstance(mContext).fillGalleryFromDb(gallery, error)) {
                                throw new Exception("获取随手拍信息失败：" + error);
                            }


                            boolean succ = false;
                            // 等待上一个上传结束后再上传本条
                            while( !succ ) {
                                if(continueSyn==true) {  //上一个任务的上传已经完成（不管成功还是失败），开始处理下一个
                                    // The list is cleared first so the temporary upload db and the
                                    // upload call hold exactly this row's gallery.
                                    uploadgalleries.clear(); //只添加本次需要上传的gallery,
                                    uploadgalleries.add(gallery);
                                    continueSyn=false; //正在同步，禁止其它进入，完成要重新复位
                                    if(!GalleryUploader.getInstance(mContext).buildUptmpDb(error, null,
                                            uploadgalleries, null)) {  //只添下次提交一条记录
                                        throw new Exception(error.toString());
                                    }
                                    try {
                                        GalleryUploader.getInstance(mContext).uploadGalleries(mApp,
                                                null,
                                                1,
                                                false,
                                                uploadgalleries,
                                                null, handler, error);
                                        // The error buffer's text after the upload is kept on the
                                        // row as its upload result.
                                        rowsBean.setUploadStr(error.toString());
                                        succ=true;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        throw new Exception("同步失败：" + e.getMessage());
                                    }
                                }
                            }  //end while
                        }
                        return rowsBean;
                    }
                })
                .flatMap(new Function<SynGalleryNetBean.RowsBean, ObservableSource<SynGalleryNetBean.RowsBean>>() {
                    @Override
                    public ObservableSource<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Only rows that were not uploaded are saved from server data, so local
                        // changes that were just pushed are not overwritten.
                        if(!rowsBean.isNeedUpload()) {  //不需要上传时，将服务器数据写入本地
                            //写入数据库
                            Gallery gallery = new Gallery();
                            if (!GalleryDao.getInstance(mContext).saveSyncGallery(rowsBean, gallery, error)) {
                                LogUtils.e("syn", error.toString());
                                throw new Exception(error.toString());
                            }
                            // A request id with no cloud id and no web cloud id pulls every cloud
                            // service for that request. Otherwise cloudId and vipCloudId are
                            // synced, and webCloudId only when both of those are empty.
                            if( !TextUtils.isEmpty(gallery.getRequestId()) &&
                                    (TextUtils.isEmpty(gallery.getCloudId()) &&
                                            TextUtils.isEmpty(gallery.getWebCloudId()))) {
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            }else {
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());

                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if(TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                }
                            }
                        }
                        return Observable.just(rowsBean);
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean bean) {
                        Log.i("haha", "syn subscribe: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        currentNum ++;
                        if(uploadDialog != null) {
                            uploadDialog.updateProgress(currentNum, totalSize);
                            // Completion is detected by count. With 5 rows, the fifth emission
                            // clears the stored records, dismisses the dialog and reloads the
                            // data.
                            if(currentNum == totalSize) {
                                if(!GalleryDao.getInstance(mContext).delPrjWithRecords("" + System.currentTimeMillis(), error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                uploadDialog.dismiss();
                                Toast.makeText(mContext, "同步完成！", Toast.LENGTH_SHORT).show();
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
    }
}
