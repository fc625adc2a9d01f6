/*
 * Shows the photos, videos and drone flight results attached to one task record, as a four-column
 * grid and a full-screen pager. The constructor or setTuban copies the record's id, shape, request
 * id and status fields into tuBanKeyValue, which the later queries, camera intents and drone calls
 * read. onCreateView builds the views and the grid adapter, then initDatas fills the shared lists:
 * medias feeds the grid and also holds the action tiles, while noTakePicMedias feeds the pager and
 * the arrow navigation. initDatas also fetches flight results on a worker thread and merges them
 * on the UI thread. 3D results are downloaded, unpacked and tracked through numeric load and unzip
 * states that are written back through dataManager.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.IUnZipProgress;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.util.ZipUtils;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.ViewPagerFix;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import io.reactivex.functions.Predicate;

/**
 * Implements the BasePhotoFragment callbacks (checkChange, resetChange, back, delete, save and
 * scroll change), and drives the detail page through MainActivity.pageManager. Every call to that
 * detail page picks the new or the old detail screen according to taskInfo.isUseNewDetail().
 */
public class ConfigTaskPhotoFragment extends BasePhotoFragment{
    private ImageView   leftImg;
    private ImageView   rightImg;
    /**
     * Grid of thumbnails; it is hidden while showLayout displays a single item, and shown again by
     * onBackPhotoClick or after a delete.
     */
    private RecyclerView mediasRecycler;
    /**
     * Full-view container that takes the grid's place when a viewable item is tapped;
     * onScrollChange resizes it to follow the scroll layout.
     */
    private RelativeLayout showLayout;
    private PhotoView      showImg;
    /**
     * Grid adapter, created in initRecycler over medias; every list change in this class is
     * followed by notifyDataSetChanged on it.
     */
    private CommonAdapter mediaAdapter;
    /**
     * Static date format used by the grid binder to print the dates of cloud items.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Grid items: real media plus the action tiles takeMedia and takeMediaAfter and, unless the
     * task remark is "dcwy", zoomCloudMedia kept as the last entry so cloud items can be inserted
     * in front of it.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Field names looked up in the record's task fields; their values are cached in tuBanKeyValue
     * under the same names.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";
    private View rootView;
    private ScrollLayout scrollLayout;
    /**
     * Data access for the task's own database file, opened in the constructor; used for media rows
     * and for the stored 2D and 3D flight states.
     */
    private ConfigTaskDataManager dataManager;
    /**
     * Receives the broadcast results that are forwarded to onActivityResult; it is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private ConfigTaskPhotoFragment.ActivityResultReceiver activityResultReceiver;
    private Context  mContext;
    /**
     * When true, media come from onlineMedias and no action tiles, flight results or cloud toggle
     * are added; the tile click paths and zoomCloudMedia check it too.
     */
    private boolean  mIsOnlinePreview;
    /**
     * One progress dialog shared by the 3D download and the cloud fetch; it is created on first
     * need and dismissed from several callbacks.
     */
    private ProgressDialog mProgress;
    /**
     * Pager adapter over noTakePicMedias; initDatas replaces it on each reload.
     */
    private ConfigTaskPhotoFragment.PhotoPagerAdapter photoAdapter;
    //包括照片视频
    private List<Media> photos = new ArrayList<>();
    /**
     * Pager list: viewable photos, videos and jpg flight images, without the action tiles;
     * ViewPager positions, arrow visibility and showMedia lookups all use indexes into this list.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    private SurveyApp   mApp;
    /**
     * Task settings: table name for the database path, the remark that switches tiles and markers,
     * the config JSON and the detail-screen choice.
     */
    private ConfigTaskInfo   taskInfo;
    private ConfigTaskTuban  tuban;
    /**
     * Item currently open in the viewer; it is the target of delete, save and "view original", and
     * becomes null after a successful delete.
     */
    private Media showMedia;


    /**
     * Set after a capture or a delete; the base class reads it through checkChange and clears it
     * through resetChange.
     */
    private boolean haveChange;
    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Request code for the camera activity; it is also written into the intent as "request_code"
     * so a broadcast result can carry it back.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;
    /**
     * Sentinel tiles recognised with equals in the grid binder and the click handler: takeMedia
     * opens the camera through the permission flow, takeMediaAfter opens the camera for the second
     * photo kind, and takeMediaPlane calls the drone helper.
     */
    private Media takeMedia = new Media();
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();
    private Media mediaFlyResult = new Media();
    /**
     * Media built from the server's flight results by setFlyResults; its size is passed to the
     * camera as "drone_num".
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    private List<Media> onlineMedias = new ArrayList<>();
    /**
     * Tile that shows or hides cloud media; its icon depends on showCloud.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cloud media fetched for this record; while showCloud is true they sit in medias just before
     * zoomCloudMedia and at the end of noTakePicMedias.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    private boolean showCloud = false;
    /**
     * Shared message buffer handed to data and network calls; its text is shown in toasts when a
     * call reports failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Values of the five key fields of the current record, keyed by field name; a field whose
     * value is null is stored as a null entry.
     */
    private Map<String,String> tuBanKeyValue = new HashMap<>();
    /**
     * Delete outcome written on the worker thread and read in the UI-thread callback that follows
     * it.
     */
    private boolean bDel;
    /**
     * Static caches for the Permission annotations and join-point descriptors used by takeMedias
     * and getAudioPermission; the annotations are looked up by reflection on first use.
     */
    private static Annotation takeMediasAnnotation;
    private static Annotation audioPermissionAnnotation;
    private static JoinPoint.StaticPart takeMediasJoinPoint;
    private static JoinPoint.StaticPart audioPermissionJoinPoint;
    private ViewPagerFix viewImgVp;

    static {
        initJoinPoints();
    }

    /**
     * Public no-argument constructor, which Android needs to re-create fragments; an instance made
     * this way leaves taskInfo, tuban and dataManager null.
     */
    public ConfigTaskPhotoFragment() {
    }

    /**
     * Stores the dependencies, opens the task database and copies the record's key fields; for a
     * table named "t1" the database path is CONFIG_TASK_PATH plus separator plus "t1.db".
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo,
                                   ConfigTaskTuban tuban, boolean isOnlinePreview,List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename,tuban.getTaskFields());
        List<TaskField> taskFields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // Each of the five key fields is matched by name, and continue skips the remaining
        // comparisons once one has matched; any other field is ignored.
        for(TaskField taskField : taskFields){
            if(taskField.f_fieldname.equals(F_ID)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_ID,null);
                }else{
                    tuBanKeyValue.put(F_ID,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_SHAPE)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_SHAPE,null);
                }else{
                    tuBanKeyValue.put(F_SHAPE,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_SHAPE1)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_SHAPE1,null);
                }else{
                    tuBanKeyValue.put(F_SHAPE1,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_REQUESTID)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_REQUESTID,null);
                }else{
                    tuBanKeyValue.put(F_REQUESTID,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_STATUS)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_STATUS,null);
                }else{
                    // Status is converted with String.valueOf rather than cast, so a non-string
                    // value (for example an Integer 2) is stored as "2" instead of failing the
                    // cast.
                    tuBanKeyValue.put(F_STATUS,(String.valueOf(taskField.getValue())));
                }
            }
        }
        this.scrollLayout = scrollLayout;
        mIsOnlinePreview = isOnlinePreview;
    }
    /**
     * Returns true when a group helper exists for this task's database file and that helper
     * reports that the group exists; a missing helper gives false.
     */
    private boolean checkGroup() {
        ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db");
        if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
            return true;
        }
        return false;
    }

    /**
     * Downloads and unpacks one 3D result: a size check, a download to _3DTITLE_PATH/<id>.rar, a
     * check that the file exists, an unpack into _3DTITLE_PATH/<id>, then a toast on the main
     * thread. Each step writes its state through dataManager and refreshes the grid.
     */
    private void downLoadAndShow3D(final Media media) {
        // Clears the flag that makes the grid binder restart an interrupted download, so binding
        // does not start this download a second time.
        media.setFlyNeedProgrees(false);
        Observable.just(media)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media media) {
                        boolean isNeedLoad = false;
                        // Asks the downloader for the remote size; a zero size throws, which ends
                        // the chain in the error consumer that dismisses the progress dialog.
                        long fileSize = FileDownloader.getInstance().getFileSize(media.get_3DdownLoadUrl());
                        long freeSpace = FileUtil.getExtStorageFreeSize();
                        if (fileSize == 0) throw new IllegalArgumentException("获取文件大小为0");
                        //本地剩余空间是3倍以上
                        if (fileSize == 0) {
                            Observable.just(Integer.valueOf(1))
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer() {
                                        public void dismissProgress(Integer integer) {
                                            if (mProgress != null && mProgress.isShowing())
                                                mProgress.dismiss();
                                        }

                                        @Override
                                        public void accept(Object o) {
                                            dismissProgress((Integer) o);
                                        }
                                    });
                        } else if (freeSpace >= fileSize * 3) {
                            isNeedLoad = true;
                            // The total size is stored now so that the percentage text and
                            // onComplete can use it.
                            media.set_3DtotalSize(fileSize);
                            dataManager.update3DMediaInfos(media);
                        }
                        return isNeedLoad;
                    }
                })
                .flatMap(new Function() {
                    // Starts the download, then passes the archive on only if the state is already
                    // 97 when download returns; a null source makes RxJava 2 signal an error,
                    // which reaches the error consumer.
                    public ObservableSource<File> loadFile(final Media media) {

                        final File dirFile = new File(SurveyApp._3DTITLE_PATH);
                        if (!dirFile.exists()) dirFile.mkdirs();
                        FileDownloader.getInstance()
                                .download(media.get_3DdownLoadUrl(), dirFile.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                                    @Override
                                    public void onProgress(int progress, long downSize, long newSize) {
                                        Observable.just(Integer.valueOf(1))
                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer() {
                                                    public void dismissProgress(Integer integer) {
                                                        if (mProgress != null && mProgress.isShowing())
                                                            mProgress.dismiss();
                                                    }

                                                    @Override
                                                    public void accept(Object o) {
                                                        dismissProgress((Integer) o);
                                                    }
                                                });
                                        media.set_3DdataLoadState(98);
                                        media.set_3DdownSize(downSize);
                                        dataManager.update3DMediaInfos(media);
                                        updataAdapter(media);
                                    }

                                    @Override
                                    public void onComplete() {
                                        media.set_3DdataLoadState(97);
                                        media.set_3DzipState(96);
                                        media.set_3DdownSize(media.get_3DtotalSize());
                                        dataManager.update3DMediaInfos(media);
                                        updataAdapter(media);

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        Observable.just(Integer.valueOf(1))
                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer() {
                                                    public void dismissProgress(Integer integer) {
                                                        if (mProgress != null && mProgress.isShowing())
                                                            mProgress.dismiss();
                                                    }

                                                    @Override
                                                    public void accept(Object o) {
                                                        dismissProgress((Integer) o);
                                                    }
                                                });
                                        media.set_3DdataLoadState(92);
                                        dataManager.update3DMediaInfos(media);
                                        updataAdapter(media);

                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showMsg(mContext, "下载错误：" + throwable.getMessage());
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        media.set_3DdataLoadState(91);
                                        dataManager.update3DMediaInfos(media);
                                        updataAdapter(media);
                                    }
                                });
                        ObservableSource loadM = null;
                        if (media.get_3DdataLoadState() == 97) {//下载完毕
                            loadM = Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                        }
                        return loadM;
                    }

                    @Override
                    public Object apply(Object o) {
                        return loadFile((Media) o);
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        boolean isExist = false;
                        if (file.exists() && file.length() > 0) isExist = true;
                        return isExist;
                    }
                })
                .flatMap(new Function() {
                    // Unpacks into the folder named after the media id, then passes the folder on
                    // only if unZipFile has already reached state 94 (unpacked).
                    public ObservableSource<File> unzip(File file) {
                        File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        unZipFile(file, unzipFile, media);
                        ObservableSource loadM = null;
                        if (media.get_3DzipState() == 94) {//解压完成
                            loadM = Observable.just(unzipFile);
                        }
                        return loadM;
                    }

                    @Override
                    public Object apply(Object o) {
                        return unzip((File) o);
                    }
                })
                .compose(RxJavaUtil.<File>transformerToMain())
                .subscribe(new Consumer() {
                    public void showStart(File file) {
                        ToastUtil.showMsg(mContext, "开始展示");
                    }

                    @Override
                    public void accept(Object o) {
                        showStart((File) o);
                    }
                }, new Consumer() {
                    public void ignoreError(Throwable throwable) {
                        if (mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                    }

                    @Override
                    public void accept(Object o) {
                        ignoreError((Throwable) o);
                    }
                });
    }

    /**
     * Rebuilds medias, noTakePicMedias and photos, keeping only types 1 (photo) and 2 (video), of
     * which photos receives type 1 alone. Then, outside preview, the action tiles are added and
     * flight results are refreshed on a worker thread. The grid is notified, and a new pager
     * adapter is set.
     */
    private void initDatas() {
        if(tuban!=null){
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            // Preview mode uses the list given to the constructor, without querying the database.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media media : onlineMedias) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1)
                                photos.add(media);
                        }
                    }
                }
            } else {
                // Media rows are linked to the record through f_galleryid, which holds the
                // record's f_id value; they come back newest first by f_time.
                String[] strings=new String[]{tuBanKeyValue.get(F_ID)};
                List<Media> selectMedias = dataManager.selectMedias("f_galleryid=?", strings, "order by f_time desc", null, error);
                // A null result means the query failed and the error text is shown; an empty list
                // just leaves the grid with its tiles.
                if(selectMedias==null){
                    ToastUtil.showMsg(mContext,error.toString());
                }
                if (selectMedias != null) {
                    for (Media media : selectMedias) {
                        if (media.getType() == 1 || media.getType() == 2){
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1)
                                photos.add(media);

                        }

                    }
                }
            }
            // Tile order: takeMedia at 0, takeMediaAfter at 1 and zoomCloudMedia appended last
            // unless the remark is "dcwy"; later inserts keep zoomCloudMedia at the end.
            if(!mIsOnlinePreview){
                medias.add(0, takeMedia);
                medias.add(1, takeMediaAfter);
                if(!"dcwy".equals(taskInfo.f_remark)){
                    medias.add(zoomCloudMedia);
                }
            }

            mediaAdapter.notifyDataSetChanged();
            // A new adapter is made on every reload, but the page listener added in
            // initPagerAdapter stays on the ViewPager and reads noTakePicMedias directly.
            photoAdapter = new ConfigTaskPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if(!mIsOnlinePreview){
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String gallery=tuBanKeyValue.get(F_ID);
                        List<FlyResult> flyResults = new ArrayList<FlyResult>();
                        // On success the stored 2D flight rows are deleted and, when no results
                        // came back, the 3D rows too; setFlyResults then rebuilds them before the
                        // UI merge.
                        boolean isSuccess = mApp.getSurveyLogic().getFlyResultsByGalleryId(gallery, flyResults, error);
                        if (isSuccess) {
                            //删除之前的二维三维数据
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            if(CollectionUtil.isEmpty(flyResults)){
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }
                            setFlyResults(flyResults);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Flight results go in at index 1, ahead of takeMediaAfter:
                                    // [takeMedia, takeMediaAfter, p1, zoom] with results f1, f2
                                    // becomes [takeMedia, f1, f2, takeMediaAfter, p1, zoom].
                                    int index = 0;
                                    if (!mIsOnlinePreview) index = 1;
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(index+i, mediaFlyResults.get(i));
                                        Media media = mediaFlyResults.get(i);
                                        // Only jpg results that have a view URL and are not type 4
                                        // become pageable; 3D results stay grid-only.
                                        if(!TextUtils.isEmpty(media.getFlyViewUrl())&&"jpg".equals(media.getFlyFormat())&&media.getType()!=4){
                                            noTakePicMedias.add(media);
                                        }
                                    }
                                    // zoomCloudMedia is moved back to the end because
                                    // zoomCloudMedia() inserts cloud items at medias.size()-1.
                                    if(medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if(!"dcwy".equals(taskInfo.f_remark)){
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // When the server call fails, previously stored flight rows are used
                            // instead: type 5 images go to the grid and the pager, type 4 results
                            // to the grid only; these are appended after the existing items.
                            String[] strings=new String[]{tuBanKeyValue.get(F_ID)};
                            final List<Media> localMedias = dataManager.selectMedias("f_galleryid=?", strings, "order by f_time desc", null, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(localMedias!=null){
                                        for(Media m : localMedias){
                                            if(m.getType()==5){
                                                medias.add(m);
                                                noTakePicMedias.add(m);
                                            }else if(m.getType()==4){
                                                medias.add(m);
                                            }
                                        }
                                    }
                                    if(medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if(!"dcwy".equals(taskInfo.f_remark)){
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    /**
     * Creates the pager adapter once and attaches the page listener that keeps showMedia, the
     * arrows and the detail page in step with the visible page.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new ConfigTaskPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    // The selected page's item becomes showMedia; its id is sent to the detail
                    // page as the selected marker, and the bottom actions are hidden for drone
                    // images (type 5).
                    showMedia=noTakePicMedias.get(position);
                    Log.i("haha","onPageSelected: "+showMedia.getId());
                    if(taskInfo.isUseNewDetail()){
                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL(showMedia.getId());
                        if(showMedia.getType()==5){
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true,true);
                        }
                    }else {
                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(showMedia.getId());
                        if(showMedia.getType()==5){
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true,true);
                        }
                    }
                    // Arrows: the first page hides the left arrow, the last page hides the right
                    // one, and any page between shows both.
                    if(position==0){
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    }else if(position==noTakePicMedias.size()-1){
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    }else{
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }

                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
    /**
     * Builds the grid adapter and its binder; each cell is a square one quarter of the screen
     * width, so a 1080 px wide screen gives 270 px cells.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter(getActivity(), Media.class, R.layout.item_media_layout) {
            protected void bindMedia(ViewHolder holder, final Media media, int position) {
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView imgType  = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView  downlodeTV = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3D_layout = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView       progressTV = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLayout = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIcon   = (ImageView) holder.getView(R.id.state_icon);
                TextView  stateTV      = (TextView) holder.getView(R.id.state_tv);

                ImageView  cloudIcon    = (ImageView) holder.getView(R.id.iv_cloud);
                TextView   tvRname        = (TextView) holder.getView(R.id.tv_rname);
                TextView   tvDate        = (TextView) holder.getView(R.id.tv_date);

                // Cloud items show the cloud badge plus uploader name and date; the other labels
                // are hidden.
                if(media.isCloud()){
                    cloudIcon.setVisibility(View.VISIBLE);
                    tvRname.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                }else {
                    cloudIcon.setVisibility(View.GONE);
                    tvRname.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                }

                // 3D results (type 4) show their download state: 99 offers the download button, 98
                // downloading, 91 paused, 92 download error; with state 97 the unzip state 96 is
                // downloaded, 95 unpacking, 94 unpacked, 93 unpack error.
                if (media.getType() == 4) {
                    if (media.get_3DdataLoadState() == 99) {
                        downlodeTV.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == 98) {
                        if (_3D_layout.getVisibility() != View.VISIBLE) {
                            _3D_layout.setVisibility(View.VISIBLE);
                        }
                        // The percentage text falls back to "0%" when the total size is zero, so
                        // the division is skipped.
                        progressTV.setText(media.get_3DtotalSize() == 0 ? "0%" : ((int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100.0)) + "%");
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLayout.setVisibility(View.VISIBLE);
                        stateTV.setText("正在下载");
                        downlodeTV.setVisibility(View.GONE);
                        // A row restored in the downloading state is flagged by setFlyResults; if
                        // its URL is still downloading, that download is cancelled and restarted
                        // here, and downLoadAndShow3D clears the flag so it happens once.
                        if (media.isFlyNeedProgrees()&&
                                FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                            downLoadAndShow3D(media);
                        }
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {//下载完成
                        _3D_layout.setVisibility(View.VISIBLE);
                        progressTV.setText("下载完成");
                        stateLayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 91) {//暂停
                        _3D_layout.setVisibility(View.VISIBLE);
                        progressTV.setText(media.get_3DtotalSize() == 0 ? "0%" : ((int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100.0)) + "%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTV.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                        _3D_layout.setVisibility(View.VISIBLE);
                        progressTV.setText("正在解压");
                        stateLayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                        _3D_layout.setVisibility(View.VISIBLE);
                        progressTV.setText("解压完成");
                        stateLayout.setVisibility(View.GONE);
                        _3D_layout.setVisibility(View.GONE);
                        downlodeTV.setVisibility(View.VISIBLE);
                        // View.setBackground and Context.getDrawable(int) need API 21, so older
                        // devices get a plain background colour instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            downlodeTV.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        }else {
                            downlodeTV.setBackgroundColor(getResources().getColor(R.color.camera_progress_three));
                        }
                        downlodeTV.setText("查看");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                        _3D_layout.setVisibility(View.VISIBLE);
                        progressTV.setText("解压错误");
                        stateLayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 92) {
                        _3D_layout.setVisibility(View.VISIBLE);
                        progressTV.setText("下载错误");
                        stateLayout.setVisibility(View.GONE);
                    }
                } else {
                    _3D_layout.setVisibility(View.GONE);
                    downlodeTV.setVisibility(View.GONE);
                }
                // Thumbnail choice is tested in order: action tiles, then flight results (type 5,
                // type 4, or any item with a view URL), then the cloud toggle, then ordinary
                // media.
                if(media.equals(takeMedia)){
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imgType);
                }else if(media.equals(takeMediaAfter)){
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imgType);
                }else if(media.equals(takeMediaPlane)){
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imgType);
                }else if(media.getType()==5||media.getType() == 4||!TextUtils.isEmpty(media.getFlyViewUrl())){
                    if(media.getType()==5&&"jpg".equals(media.getFlyFormat())){
                        String url = media.getFlyViewUrl();
                        // URLs containing "obs" get an image-processing query that asks for a
                        // fixed 100 by 100 thumbnail instead of the full image.
                        if(url.contains("obs")){
                            url = url + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imgType);
                    }else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgType);}
                }else if(media.equals(zoomCloudMedia)){
                    if(showCloud){
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgType);
                    }else{
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgType);
                    }
                }else{
                    if(media.isCloud()){
                        // Cloud items prefer the download URL and fall back to the server path
                        // when it is empty.
                        String serverpath=TextUtils.isEmpty(media.getDownloadUrl())?media.getServerpath():media.getDownloadUrl();
                        if (media.getType() == 1&&serverpath.contains("obs")) {
                            serverpath = serverpath + "?x-image-process=image/resize,m_fixed,h_100";
                        }
                        Glide.with(mContext).asBitmap()
                                .load(serverpath)
                                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                .into(imgType);
                        tvRname.setText(media.getRname());
                        // The item time is parsed with Long.valueOf, which throws
                        // NumberFormatException if the stored time is not numeric.
                        tvDate.setText(TimeUtil.stampToDate(sdf,Long.valueOf(media.getTime())));
                    }else{
                        // Preview items load from their download URL; local items load from the
                        // local path when one exists, else from the server path, which gets a 100
                        // px height resize for "obs" photos.
                        String url ;
                        if (mIsOnlinePreview) {
                            url = media.getDownloadUrl();
                            if (media.getType() == 1){
                                if(url.contains("obs")){
                                    url = url + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(media.getLocalPath())){
                                url = media.getServerpath();
                                if (media.getType() == 1){
                                    if(url.contains("obs")){
                                        url = url + "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }
                            }
                            else {
                                url = media.getLocalPath();
                            }
                        }
                        Glide.with(mContext).asBitmap().load(url)
                                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                .into(imgType);
                    }
                }
                if (media.getType() == 2) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                ImageView     imgTypeType = (ImageView) holder.getView(R.id.img_type_type);
                // The corner badge applies to photos, videos and drone images other than the
                // tiles; typeType 101 and 102 choose between two icons and 0 hides it.
                if((media.getType()==1||media.getType()==2||media.getType()==5)&&
                        !media.equals(takeMedia)&&!media.equals(takeMediaPlane)&&!media.equals(takeMediaAfter)){
                    imgTypeType.setVisibility(View.VISIBLE);
                    switch (media.getTypeType()){
                        case 101:
                            Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeType);
                            break;
                        case 102:
                            Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeType);
                            break;
                        case 0:
                            imgTypeType.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    imgTypeType.setVisibility(View.GONE);
                }


                imgType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The capture tile goes through takeMedias, which runs the camera and
                        // audio permission checks before the camera opens.
                        if(media.equals(takeMedia)){
                            takeMedias();
                        }else if(media.equals(takeMediaAfter)){
                            // The second photo kind checks camera permission directly, without the
                            // permission aspect, and tags the capture with f_type_type 102.
                            boolean hasPer=ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                            if(!hasPer){
                                ToastUtil.showMsg(mContext,"请在设置中打开拍照权限，否则该功能无法使用！");
                                return;
                            }else{
                                ToastUtil.showMsg(mContext,"请完成整治后拍摄该类型照片！");
                                Intent intent = new Intent(getActivity(),ConfigTaskSelfCameraActivity.class);
                                intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                                intent.putExtra("isRecordMode", false);
                                intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                                // The shape sent to the camera is f_shape1 when it is set,
                                // otherwise f_shape; the same rule is used for the drone call and
                                // the 3D view.
                                intent.putExtra("gallery_shape", TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ?
                                        tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
                                intent.putExtra("map_type",((MainActivity) getActivity()).getMapType());
                                intent.putExtra("drone_num",mediaFlyResults.size());
                                intent.putExtra("taskinfo",taskInfo);
                                intent.putExtra("tasktuban",tuban);
                                intent.putExtra("request_code", TAKE_MEDIO);
                                intent.putExtra("f_type_type",102);
                                startActivityForResult(intent, TAKE_MEDIO);
                            }
                        }else if (media.equals(takeMediaPlane)){
                            String userName = mApp.getUserName();
                            String session = mApp.getSurveyLogic().getSession();
                            String mark="";
                            // The label field comes from the list fieldname in the task's config
                            // JSON; a parse failure is printed and falls through to the default.
                            if(taskInfo!=null&&!TextUtils.isEmpty(taskInfo.f_configinfo)){
                                try{
                                    ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo,ListShowConfigInfo.class);
                                    if(listShowConfigInfo!=null&&listShowConfigInfo.getList()!=null){
                                        mark=listShowConfigInfo.getList().getFieldname();
                                    }
                                }catch (Exception ex){ex.printStackTrace();}
                            }
                            // Default label field: "f_tbbh" for the "zjd" remark, otherwise
                            // "f_tbmc".
                            if(TextUtils.isEmpty(mark)){
                                if("zjd".equals(taskInfo.f_remark))
                                    mark="f_tbbh";
                                else
                                    mark="f_tbmc";
                            }
                            String markName="";
                            List<TaskField> taskFields = tuban.getTaskFields();
                            for(TaskField taskField : taskFields){
                                if(taskField.f_fieldname.equals(mark)){
                                    // String.valueOf turns a null field value into the text
                                    // "null"; the first field with the matching name wins.
                                    markName=String.valueOf(taskField.getValue());
                                    break;
                                }
                            }
                            //调用无人机
                            UAVutil.callUAV(mContext,tuBanKeyValue.get(F_ID),
                                    TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ?
                                            tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1),null,markName,null);

                        }else if(!TextUtils.isEmpty(media.getFlyViewUrl())
                                &&TextUtils.isEmpty(media.get_3DdownLoadUrl())&&"osgb".equals(media.getFlyFormat())){
                            Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(media.getFlyViewUrl()));
                            startActivity(intent);
                        } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                            // Clicking while downloading (98) cancels the download and marks it
                            // paused (91).
                            if (media.get_3DdataLoadState() == 98) {
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(91);
                                updataAdapter(media);
                            } else if (media.get_3DdataLoadState() == 99||media.get_3DdataLoadState() == 91
                                    ||media.get_3DdataLoadState() == 92) {
                                //下载后的展示
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.setTitle("请稍后..");
                                mProgress.show();
                                downLoadAndShow3D(media);
                            } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                                // An unpacked result (97 with 94) hides the detail layout and
                                // opens the 3D view with the record's shape.
                                if(taskInfo.isUseNewDetail()){
                                    ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().hiddenLayout();
                                    ((MainActivity)getActivity()).pageManager.getTitle3DShow().showLayout(media,TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ?
                                            tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
                                }else {
                                    ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().hiddenLayout();
                                    ((MainActivity)getActivity()).pageManager.getTitle3DShow().showLayout(media,TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ?
                                            tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
                                }
                            } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                            } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                                // Unpack error (93) retries unpacking the saved archive; the
                                // mapper returns null unless the state reaches 94, and RxJava 2
                                // turns that null into an error that ends in the "unpack error"
                                // toast.
                                Observable.just(media)
                                        .map(new Function() {
                                            public File unzipMedia(Media media) {
                                                final File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                                final File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                unZipFile(file, unzipFile, media);
                                                return media.get_3DzipState() == 94 ? unzipFile : null;
                                            }

                                            @Override
                                            public Object apply(Object o) {
                                                return unzipMedia((Media) o);
                                            }
                                        })
                                        .compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer() {
                                            public void showReady(File file) {
                                                if (file.exists()) {
                                                    ToastUtil.showMsg(mContext, "可以展示");
                                                }

                                            }

                                            @Override
                                            public void accept(Object o) {
                                                showReady((File) o);
                                            }
                                        }, new Consumer() {
                                            public void showFail(Throwable throwable) {
                                                ToastUtil.showMsg(mContext, "解压错误");
                                            }

                                            @Override
                                            public void accept(Object o) {
                                                showFail((Throwable) o);
                                            }
                                        });
                            }
                        } else {
                            // Any other item is either the cloud toggle, which flips showCloud, or
                            // a viewable item, which opens the full view.
                            if(media.equals(zoomCloudMedia)){
                                zoomCloudMedia(!showCloud);
                            }else{
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);
                                //位置未找到时按第一张处理
                                int index = 0;
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    if (noTakePicMedias.get(i).equals(media)) {
                                        if (viewImgVp != null) {
                                            index = i;
                                            viewImgVp.setCurrentItem(index);
                                        }
                                        break;
                                    }
                                }
                                onScrollChange();
                                showMedia = media;
                                //判斷是否上一個圖片
                                //判斷是否下一個圖片
                                if (index == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }
                                if (index == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if (index == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }
                                // The full view uses a 200 px height resize for "obs" photos;
                                // drone images (type 5) load their view URL, and other local items
                                // their local path.
                                String url ;
                                if (mIsOnlinePreview) {
                                    url = media.getDownloadUrl();
                                    if (media.getType() == 1){
                                        if(url.contains("obs")){
                                            url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }
                                } else {
                                    if (media.getType() != 5 &&!TextUtils.isEmpty(media.getLocalPath()))
                                        url = media.getLocalPath();
                                    else if (media.getType() == 5&&!TextUtils.isEmpty(media.getFlyViewUrl())){
                                        url = media.getFlyViewUrl();
                                    }
                                    else{
                                        url = media.getServerpath();
                                        if (media.getType() == 1){
                                            if(url.contains("obs")){
                                                url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                            }
                                        }
                                    }

                                }
                                Glide.with(getActivity())
                                        .load(url)
                                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                        .into(showImg);
                                // Hides the detail page's snapshot/save button while viewing,
                                // marks the item on the map and hides the bottom actions for drone
                                // images.
                                if(taskInfo.isUseNewDetail()){
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(false);
                                    ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL(media.getId());
                                    if(showMedia.getType()==5){
                                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false,false);
                                    }else {
                                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true,true);
                                    }
                                }else {
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(false);
                                    ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(media.getId());
                                    if(showMedia.getType()==5){
                                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false,false);
                                    }else {
                                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true,true);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bindMedia(holder, (Media) o, position);
            }
        };
        // Puts the tiles in place before the first bind; initDatas clears the list and adds them
        // again, so contains prevents duplicates here.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }
            if (!medias.contains(takeMediaAfter)) {
                medias.add(takeMediaAfter);
            }
            if (!medias.contains(zoomCloudMedia)&&!"dcwy".equals(taskInfo.f_remark)) {
                medias.add(zoomCloudMedia);
            }
        }
        // medias is handed to the adapter here; the rest of the class changes medias and then
        // calls notifyDataSetChanged.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Finds the views, turns off sliding on the pager and wires the arrows, which step through
     * noTakePicMedias from the position of showMedia.
     */
    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);

        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one item back when the current item is not the first, then updates the
                // bottom actions for the new item.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index != 0 && index < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(index - 1);
                    index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index);

                    if(taskInfo.isUseNewDetail()){
                        if(showMedia.getType()==5){
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true,true);
                        }
                    }else {
                        if(showMedia.getType()==5){
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true,true);
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one item forward when the current item is in the list and is not the last.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index != (noTakePicMedias.size() - 1) && index >= 0) {
                    showMedia = noTakePicMedias.get(index + 1);
                    index = noTakePicMedias.indexOf(showMedia);

                    viewImgVp.setCurrentItem(index);

                    if(taskInfo.isUseNewDetail()){
                        if(showMedia.getType()==5){
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true,true);
                        }
                    }else {
                        if(showMedia.getType()==5){
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true,true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers for the "com.leader.activity_for_result" broadcast, through which results can
     * arrive as well as through onActivityResult.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ConfigTaskPhotoFragment.ActivityResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
    }

    /**
     * 保存原图
     *
     * @param v
     */
    private void saveOrgImg(final View v) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        v.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String fileUrl =showMedia.getServerpath();
                String dirUrl = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator
                        + "media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                // The suffix follows the media type: 2 gives ".mp4", 3 gives ".mp3", anything else
                // ".jpg".
                String suffix = ".jpg";
                switch (showMedia.getType()) {
                    case 2:
                        suffix = ".mp4";
                        break;
                    case 3:
                        suffix = ".mp3";
                        break;
                }
                // The file name is the gallery id, an underscore, the current milliseconds and the
                // suffix; gallery "g7" at 123 ms gives "g7_123.jpg".
                String fileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                boolean isSuccess = mApp.getSurveyLogic().downloadFile(fileUrl, fileName, dirUrl, error);
                if (isSuccess) {
                    showMedia.setLocalPath(dirUrl + File.separator + fileName);
                    //更新数据库
                    boolean ret = dataManager.insertMedia(showMedia, error);
                    if (ret) {
                        // Grid and pager items are matched by id, so the new local path reaches
                        // them even when they are different objects from showMedia.
                        for (Media media : medias) {
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }

                        for (Media media : noTakePicMedias) {
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        });
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                v.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            v.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns each flight result into a Media with the record id as gallery id, the tag parsed as
     * typeType (0 when not numeric), and the view URL and format. It runs on the worker thread
     * started in initDatas, before the UI merge reads mediaFlyResults.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (!CollectionUtil.isEmpty(flyResults)) {
            for (FlyResult flyResult : flyResults) {
                Media media = new Media();
                media.setId(flyResult.getId());
                media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                media.setTypeType(StringUtil.getInt(flyResult.getTag(),0));
                media.setFlyViewUrl(flyResult.getViewurl());
                media.setFlyFormat(flyResult.getFormat());
                // jpg results become drone images (type 5) and are stored with their 2D info.
                if("jpg".equals(media.getFlyFormat())){
                    media.setType(5);
                    media.setApplied(true);
                    dataManager.insertMedia(media,error);
                    dataManager.update2DFlyMediaInfos(media);
                }
                // A tilestate of 2 marks a 3D result: type 4 with its tile URL, starting at state
                // 99; a jpg result with tilestate 2 therefore ends up as type 4 after being stored
                // as type 5.
                if (flyResult.getTilestate() == 2) {//有三维流
                    media.set_3DdownLoadUrl(flyResult.getTileurl());
                    media.set_3DdataLoadState(99);
                    media.setType(4);
                    // An existing row supplies its stored download and unzip state; a stored 98
                    // sets the flag that makes the grid binder restart the download.
                    if (dataManager.checkFlyMediaExists(media.getId())) {
                        //如果数据库中存在相同的
                        dataManager.getFlyMediaInfos(media.getId(), media);
                        if(media.get_3DdataLoadState()==98){
                            media.setFlyNeedProgrees(true);
                        }
                        // With nothing downloaded yet, the row is reset to 99 with unzip state 0
                        // and the current tile URL.
                        if (media.get_3DdownSize() == 0) {//下载没有开始
                            media.set_3DdownLoadUrl(flyResult.getTileurl());
                            media.set_3DdataLoadState(99);
                            media.set_3DzipState(0);
                            dataManager.update3DMediaInfos(media);
                        } else {
                            //判断是否文件有损坏
                            File rarFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                            final File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                            // If neither the archive nor the unpacked folder is still on disk, the
                            // stored progress is discarded and the row reset to 99.
                            if (!rarFile.exists() && !unzipFile.exists()) {//都不存在
                                media.set_3DdownLoadUrl(flyResult.getTileurl());
                                media.set_3DdataLoadState(99);
                                media.set_3DzipState(0);
                                dataManager.update3DMediaInfos(media);
                            }
                        }
                    } else {
                        // New 3D results are inserted and then their 3D info is written.
                        media.setApplied(true);
                        dataManager.insertMedia(media, error);
                        dataManager.update3DMediaInfos(media);
                    }
                }
                mediaFlyResults.add(media);
            }
        }
    }

    /**
     * Capture entry point guarded by the camera Permission annotation (request code 122). It
     * builds a join point for this call, wraps it in a closure and passes it with the cached
     * annotation to PermissionAspect's around advice. takeMedias_aroundBody0 then asks for audio
     * permission.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        try {
            JoinPoint joinPoint = Factory.makeJP(takeMediasJoinPoint, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskPhotoFragmentAdviceClosureTakeMedias(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskPhotoFragment.class.getDeclaredMethod("takeMedias").getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // Any throwable from the advice is rethrown as is through rethrow$, including checked
            // ones, because this method declares none.
            throw rethrow$(throwable);
        }
    }
    /**
     * Audio-permission step (request code 12), built the same way as takeMedias;
     * getAudioPermission_aroundBody2 opens the camera. Reflection and advice failures propagate as
     * the declared checked exceptions.
     */
    @Permission(requestCode = 12,value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() throws IllegalAccessException, NoSuchMethodException {
        JoinPoint joinPoint = Factory.makeJP(audioPermissionJoinPoint, this, this);
        PermissionAspect aspectOf = PermissionAspect.aspectOf();
        ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskPhotoFragmentAdviceClosureGetAudioPermission(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648);
        Annotation annotation = audioPermissionAnnotation;
        if (annotation == null) {
            annotation = ConfigTaskPhotoFragment.class.getDeclaredMethod("getAudioPermission").getAnnotation(Permission.class);
            audioPermissionAnnotation = annotation;
        }
        aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
    }
    /**
     * Builds the method-execution descriptors for both permission methods; the modifier strings
     * "2" and "1" are the java.lang.reflect.Modifier values for private and public, matching the
     * two declarations.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ConfigTaskPhotoFragment.java", ConfigTaskPhotoFragment.class);
        takeMediasJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "takeMedias", "com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskPhotoFragment", "", "", "", "void"), 860);
        audioPermissionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAudioPermission", "com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskPhotoFragment", "", "", "", "void"), 865);
    }
    /**
     * Body of the capture step: after the camera check it continues into the audio-permission
     * step.
     */
    static final void takeMedias_aroundBody0(ConfigTaskPhotoFragment fragment, JoinPoint joinPoint) throws IllegalAccessException, NoSuchMethodException {
        fragment.getAudioPermission();
    }
    /**
     * Opens the camera activity for this record with the gallery folder, id, shape, map type,
     * task, record and drone count; the result comes back as TAKE_MEDIO.
     */
    static final void getAudioPermission_aroundBody2(ConfigTaskPhotoFragment fragment, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(),ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fragment.tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(fragment.tuBanKeyValue.get(F_SHAPE1)) ?
                fragment.tuBanKeyValue.get(F_SHAPE) : fragment.tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type",((MainActivity) fragment.getActivity()).getMapType());
        intent.putExtra("taskinfo",fragment.taskInfo);
        intent.putExtra("tasktuban",fragment.tuban);
        intent.putExtra("drone_num",fragment.mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        fragment.startActivityForResult(intent, TAKE_MEDIO);
    }
    /**
     * Unpacks by file extension: ".rar" uses the rar routine, ".zip" the zip routine, and any
     * other name leaves the unzip state unchanged. Both routines set 95 while running, 94 plus the
     * unzip path on success and 93 on failure. Callers read the state right after this returns, so
     * they see 94 only if onSuccess has run by then.
     */
    private void unZipFile(File rarFile, final File unzipFile, final Media media) {
        if (rarFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(rarFile.getAbsolutePath(), unzipFile.getAbsolutePath(), new IUnZipProgress() {

                @Override
                public void onStart(long total) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long finish, long total) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unzipFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        } else if (rarFile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(rarFile.getAbsolutePath(), unzipFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long total) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long finish, long total) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unzipFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Refreshes the grid on the main thread for a changed item; the whole grid is redrawn when the
     * item is in the list by equals or by id, and nothing happens when it is absent or the adapter
     * is not built yet.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void refreshItem(Media media) {
                        if(mediaAdapter==null||mediaAdapter.getItems()==null){
                            return;
                        }
                        List<?> items = mediaAdapter.getItems();
                        if(!items.contains(media)){
                            for(Object object : items){
                                Media m = (Media) object;
                                if(m.getId().equals(media.getId())){
                                    int index = items.indexOf(m);
                                    mediaAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }else{
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void accept(Object o) {
                        refreshItem((Media) o);
                    }
                });
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    /**
     * A capture result reloads everything through initDatas and refreshes the detail page's layers
     * and nav icon; without result data nothing reloads, even though "isAdd" defaults to true. A
     * video viewer result with "isDel" opens the delete confirmation for showMedia.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==TAKE_MEDIO){
            if(resultCode==Activity.RESULT_OK){
                if(data!=null&&data.getBooleanExtra("isAdd",true)){
                    haveChange = true;
                    initDatas();
                    if(taskInfo.isUseNewDetail()){
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshLayerDatas(true);
                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshNavIcon();
                    }else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(true);
                        ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                    }
                }
            }

        }else if(requestCode==SHOW_VIDEO){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("isDel", false)) {//刪除了
                    haveChange = true;
                    onDelPhotoClick();
                }
            }
        }
    }

    /**
     * Returns from the full view to the grid, shows the snapshot/save button again and clears the
     * selected marker with an empty id.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if(taskInfo.isUseNewDetail()){
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(true);
            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL("");
        }else {
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL("");
        }
    }

    /**
     * The order matters: the receiver and views come first, initRecycler creates mediaAdapter,
     * initPagerAdapter attaches the page listener, and initDatas then fills the lists that both
     * adapters read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    /**
     * Asks for confirmation and then deletes showMedia. Drone images cannot be deleted, and a
     * cloud item only when its rname equals the "rname" saved under "user" in shared preferences.
     * With no showMedia the dialog still opens, but confirming does nothing.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if(showMedia.getType()==5){
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()){
                String rname=(String)SharedPrefrencesUtil.getData(mContext,"user","rname","");
                if(!rname.equals(showMedia.getRname())){
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog2) {
                dialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted on the server and report success or failure;
                            // local items are deleted by id and gallery id, and the outcome counts
                            // as success.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String where = "f_id = ? and f_galleryid =?";
                                String[] args = new String[]{showMedia.getId(),tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(where, args);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel)
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    else {
                                        // The item leaves every list, showMedia is cleared and the
                                        // view returns to the grid; the detail page reloads its
                                        // layers with false and refreshes its nav icon.
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        if(taskInfo.isUseNewDetail()){
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshNavIcon();
                                        }else {
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(false);
                                            ((MainActivity)getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                                        }
                                    }
                                }
                            });

                        }
                    });

                }
            }

            @Override
            public void onNegative(MessageDialog2 dialog2) {
                dialog2.dismiss();
            }


        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Unregisters the receiver registered by onCreateView, which makes a new receiver each time
     * the view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null)
            getActivity().unregisterReceiver(activityResultReceiver);
    }

    /**
     * Copies the local file of showMedia into SAVE_MEDIAS_PATH under the same name and sends the
     * media-scanner broadcast so other apps can find it. Drone and cloud items are refused with a
     * toast, and nothing happens if the local path is empty or the file is missing.
     */
    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            } else if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            } else {
                try {
                    if (TextUtils.isEmpty(showMedia.getLocalPath())) ;
                    if (!TextUtils.isEmpty(showMedia.getLocalPath())) {
                        File      localFile = new File(showMedia.getLocalPath());
                        if (localFile != null && localFile.exists()) {
                            if (FileUtil.copyFile(localFile.getParent(), localFile.getName(),
                                    SurveyApp.SAVE_MEDIAS_PATH, localFile.getName(), null, error)) {
                                getActivity().sendBroadcast(
                                        new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(
                                                new File(SurveyApp.SAVE_MEDIAS_PATH, localFile.getName()))));
                                ToastUtil.showMsg(mContext, "保存成功！");
                            } else {
                                ToastUtil.showMsg(mContext, "保存失败：" + error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Resizes the full view to follow the scroll layout: CLOSED fills the parent (-1 is
     * MATCH_PARENT); OPENED sets the height to exitOffset minus maxOffset, so 1500 and 300 give
     * 1200 px; other states leave the size alone.
     */
    @Override
    public void onScrollChange() {
        if ((scrollLayout != null) && (showLayout != null)) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                lp1.width = -1;
                lp1.height = -1;
                showLayout.setLayoutParams(lp1);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                lp1.width = -1;
                lp1.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(lp1);
            }
        }
    }

    /**
     * Called when the camera request made by takeMedias (code 122) is refused.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext,"请在设置中打开拍照权限，否则该功能无法使用！");
    }
    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Switches to another record and rebuilds tuBanKeyValue with the same per-field rules as the
     * constructor; the lists are not reloaded here, and initDatas reads the new values on its next
     * run.
     */
    public void setTuban(ConfigTaskTuban tuBanBytbId){
        tuban = tuBanBytbId;
        List<TaskField> taskFields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for(TaskField taskField : taskFields){
            if(taskField.f_fieldname.equals(F_ID)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_ID,null);
                }else{
                    tuBanKeyValue.put(F_ID,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_SHAPE)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_SHAPE,null);
                }else{
                    tuBanKeyValue.put(F_SHAPE,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_SHAPE1)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_SHAPE1,null);
                }else{
                    tuBanKeyValue.put(F_SHAPE1,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_REQUESTID)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_REQUESTID,null);
                }else{
                    tuBanKeyValue.put(F_REQUESTID,(String) taskField.getValue());
                }
                continue;
            }
            if(taskField.f_fieldname.equals(F_STATUS)){
                if(taskField.getValue()==null){
                    tuBanKeyValue.put(F_STATUS,null);
                }else{
                    tuBanKeyValue.put(F_STATUS,(String.valueOf(taskField.getValue())));
                }
            }
        }
    }
    /**
     * Called when the audio request made by getAudioPermission (code 12) is refused.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext,"请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Shows or hides cloud media for the record; it does nothing in preview. Hiding removes them
     * from both lists. Showing reuses the fetched list if one exists and is not already shown,
     * otherwise it fetches from the server, which needs an online login and a network connection.
     */
    public synchronized void zoomCloudMedia(boolean bVisible){
        if(mIsOnlinePreview)
            return;
        if(!bVisible){
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud=false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        }else{
            if(cloudMedias!=null&&cloudMedias.size()>0){
                if(showCloud)
                    return;
                showCloud=true;
                // Cloud items go in before the last grid entry, the cloud toggle: [takeMedia,
                // takeMediaAfter, p1, zoom] with c1, c2 becomes [takeMedia, takeMediaAfter, p1,
                // c1, c2, zoom]; in the pager they are appended.
                medias.addAll(medias.size()-1,cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            }else{
                //判断离线登录
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if(cloudMedias==null){
                    cloudMedias=new ArrayList<Media>();
                }else{
                    cloudMedias.clear();
                }
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                }
                mProgress.setTitle("请稍候..");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String tbId=tuBanKeyValue.get(F_ID);
                        final List<Media> outs=new ArrayList<Media>();
                        final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(tbId,outs,error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing())
                                    mProgress.dismiss();
                                if(success){
                                    // Old cloud entries are removed from the grid before the list
                                    // is cleared, so a refetch does not leave copies behind.
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    for(Media m:outs){
                                        // Keeps only cloud photos and videos whose id is not
                                        // already in the grid or among the accepted ones; each
                                        // kept item is also drawn on the detail page's map layer.
                                        if(m.getType() == 1 || m.getType() == 2){
                                            boolean bShow=true;
                                            for(Media m0:medias){//本地面板
                                                if(m.getId().equals(m0.getId())){
                                                    bShow=false;
                                                    break;
                                                }
                                            }

                                            for(Media m1:cloudMedias){//已经显示的面板
                                                if(m.getId().equals(m1.getId())){
                                                    bShow=false;
                                                    break;
                                                }
                                            }
                                            if(bShow){
                                                if(taskInfo.isUseNewDetail()){
                                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().showMediaLayer(m);
                                                }else {
                                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().showMediaLayer(m);
                                                }
                                                cloudMedias.add(m);
                                            }

                                        }
                                    }
                                    if(cloudMedias.size()==0){
                                        ToastUtil.showMsgInCenterLong(mContext,"没有云端照片");
                                    }else{
                                        showCloud=true;
                                        medias.addAll(medias.size()-1,cloudMedias);
                                        noTakePicMedias.addAll(cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    ToastUtil.showMsgInCenterLong(mContext,"获取云端照片失败"+ String.valueOf(error));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Throws any throwable unchecked: T is inferred as RuntimeException at the call site, so a
     * checked exception passes through unwrapped, and the return type lets callers write throw
     * rethrow$(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Forwards a broadcast that carries both "request_code" and "result_code" to onActivityResult;
     * -9876 marks a missing extra, and the broadcast is ignored unless both are present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
    /**
     * Builds pager pages for the list it is given, which is noTakePicMedias; a null list gives
     * zero pages.
     */
    class PhotoPagerAdapter extends android.support.v4.view.PagerAdapter {

        private List<Media> mediaList;


        public PhotoPagerAdapter(List<Media> medias) {
            mediaList = medias;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        /**
         * Builds a page by media type: photos (1) get a zoomable view with an optional "view
         * original" button, drone images (5) a zoomable view of their view URL, and videos (2) a
         * player. Other types add nothing and return null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            final Media media = mediaList.get(position);
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout,
                        null);
                final PhotoView showImg = (PhotoView) view.findViewById(R.id.photo_view);
                TextView        saveImg = (TextView) view.findViewById(R.id.save_img);
                ImageView       cloudIcon = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                }
                String url ;
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url = url + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    // In preview and for cloud or local photos the button is hidden; it appears
                    // only for server-only photos, labelled with the media size in K, and
                    // downloads the full file through saveOrgImg.
                    saveImg.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        url = TextUtils.isEmpty(media.getDownloadUrl())?media.getServerpath():media.getDownloadUrl();
                        saveImg.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                        url = media.getLocalPath();
                        saveImg.setVisibility(View.GONE);
                    } else {
                        url = media.getServerpath();
                        if (url.contains("obs")) {
                            url = url + "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveImg.setVisibility(View.VISIBLE);
                        saveImg.setText("查看原图（" + media.getMediaSize() + "K）");

                    }
                }
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看原图
                        saveOrgImg(v);
                    }
                });

                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(showImg);
                container.addView(view);
            } else if (media.getType() == 5){
                PhotoView showImg = new PhotoView(mContext);
                String url ;
                if(!TextUtils.isEmpty(media.getFlyViewUrl())){
                    url = media.getFlyViewUrl();
                }else{
                    // An empty view URL loads null, so Glide shows the placeholder or error image.
                    url = null;
                }
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(showImg);
                container.addView(showImg);
                view = showImg;
            }else if (media.getType() == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                final NiceVideoPlayer player = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Playback progress reaches the detail page only while the full view is
                        // visible and this page is the current one, so players on other pages do
                        // not move the marker.
                        if(showLayout.getVisibility()!= View.GONE&&viewImgVp.getCurrentItem()==position){
                            if(taskInfo.isUseNewDetail()){
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().updateVideoMSEL(mediaId,progress);
                            }else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().updateVideoMSEL(mediaId,progress);
                            }
                        }
                    }
                });
                // The video source follows the thumbnail rules: download URL in preview, download
                // URL or server path for cloud items, local path when present, otherwise the
                // server path.
                String url;
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        url =TextUtils.isEmpty(media.getDownloadUrl())?media.getServerpath():media.getDownloadUrl();
                    } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                        url = media.getLocalPath();
                    } else {
                        url = media.getServerpath();
                    }
                }
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                player.setController(controller);
                player.setUp(mApp, url, null);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view created by instantiateItem; the object is that view, which
            // isViewFromObject matches by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
