/*
 * Shows the media attached to one parcel record of a configured task and lets the user manage it.
 * There is a four-column thumbnail grid and a full-screen pager for photos, videos and drone JPGs,
 * with actions to shoot, pick, retype, save, delete and fetch cloud copies. The constructor copies
 * the record's id, shape, request id and status fields into tuBanKeyValue. onCreateView then
 * builds the views, the grid adapter and the pager, and initDatas fills the shared lists: medias
 * for the grid, noTakePicMedias for the pager, and photos, from the local database or from online
 * data. Capture and picker results come back through onActivityResult, either directly or via a
 * broadcast, and each one inserts a Media row and refreshes the grid. Drone results are fetched on
 * a worker thread and mirrored into the database, and 3D packages pass through numeric download
 * and unpack states that the grid draws.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.help.PicSourceDialog;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.IUnZipProgress;
import com.garralin.cloudquery_cqhxjs.util.ImgCompressUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.UAVutil;
import com.garralin.cloudquery_cqhxjs.util.ZipUtils;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.view.ViewPagerFix;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;
import org.aspectj.runtime.internal.Conversions;

/**
 * Overrides the BasePhotoFragment hooks onScrollChange, onBackPhotoClick, onSavePhotoClick,
 * onDelPhotoClick, checkChange and resetChange, which drive the pager actions and change tracking
 * below.
 */
public class ConfigZjdPhotoFragment extends BasePhotoFragment {
    /**
     * Used both as the startActivityForResult code and as the "request_code" extra sent to the
     * custom camera. A result carrying it can therefore arrive either directly or through
     * ActivityResultReceiver, and both paths end in the same branch of onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;//拍摄更多媒体
    /**
     * In onActivityResult, a RESULT_OK with an "isDel" extra of true marks a change and reopens
     * the delete confirmation for the item held in showMedia.
     */
    private static final int SHOW_VIDEO=10004;
    /**
     * Request code for PhotoPickerActivity. Its result supplies the "picker_result" list of file
     * paths that onActivityResult copies into saveDir.
     */
    private static final int PHOTO_CODE = 111;
    /**
     * Field names looked up in the parcel's TaskField list. The value found under F_ID serves as
     * the gallery id in every media query, in the save directory, in server paths and in drone
     * lookups.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    private RecyclerView mediasRecycler;//显示图片列表
    private RelativeLayout showLayout;//图片展示
    private PhotoView showImg;//展示的图片
    private ImageView leftImg;
    private ImageView rightImg;
    /**
     * Pager over noTakePicMedias. It is shown inside showLayout while the grid is hidden, and only
     * opened by tapping a real media tile.
     */
    private ViewPagerFix viewImgVp;
    private ConfigZjdPhotoFragment.PhotoPagerAdapter photoAdapter;

    private View rootView;
    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Files at or above 10 × 1024 × 1024 = 10,485,760 bytes are recompressed in place at JPEG
     * quality 40 after being copied into saveDir.
     */
    private final int SIZE10M = 10 * 1024 * 1024;//单位byte

    /**
     * The item shown in the pager. It is set by a grid tap, by a page change or by the arrow
     * buttons. It is cleared to null after a delete or after a retype to 202/203. Save, delete,
     * retype and original-image download all act on it.
     */
    private Media showMedia;//用于展示的
    /**
     * Grid data. Offline, indices 0 to 2 are the placeholder tiles takeMediaFw, takeMediaSfz and
     * takeMediaZs. That is why new photos are inserted at index 3 and drone results at offset 3.
     */
    private List<Media> medias = new ArrayList<>();//展示时的媒体数据基础
    private List<Media> photos = new ArrayList<>();//图片数据源
    /**
     * Pager data. It holds only real photos, videos, drone JPGs and cloud items, never
     * placeholders or type-4 3D items. PhotoPagerAdapter reads this same list object, so in-place
     * edits followed by notifyDataSetChanged are what the pager sees.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();//去除拍照列表；用于图片预览的

    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;

    /**
     * Placeholder tiles are bare Media objects, recognised in bind and in the click handler by
     * equals. A tap maps each one to the typetype passed to takeMedias: takeMedia 0,
     * takeMediaAfter 102, takeMediaFw 201, takeMediaSfz 205, takeMediaZs 204.
     */
    private Media takeMedia = new Media();//拍摄的媒体，用于判断点击
    private Media takeMediaAfter = new Media();//拍摄的媒体，用于判断点击
    private Media takeMediaFw = new Media();//拍摄照片房屋附图，用于判断点击
    private Media takeMediaSfz = new Media();//拍摄身份证照片，用于判断点击
    private Media takeMediaZs = new Media();//拍摄证书照片，用于判断点击

    /**
     * Tapping this tile calls UAVutil.callUAV with the parcel id, the preferred shape and the
     * f_tbbh field value, instead of opening a camera.
     */
    private Media takeMediaPlane = new Media();

    private Media mediaFlyResult = new Media();
    /**
     * Rebuilt by setFlyResults from each drone lookup. Its size is sent to the custom camera as
     * "drone_num".
     */
    private List<Media> mediaFlyResults = new ArrayList<>();

    //在线预览时用到的数据
    private List<Media> onlineMedias = new ArrayList<>();
    /**
     * When true, media comes from onlineMedias rather than the database. No placeholders or drone
     * results are added, zoomCloudMedia does nothing, and image URLs are read from getDownloadUrl.
     */
    private boolean mIsOnlinePreview;

    /**
     * Tile that toggles cloud items. showCloud records whether cloudMedias is currently spliced
     * into medias, and the tile icon follows it.
     */
    private Media zoomCloudMedia = new Media();//查看云端
    private List<Media> cloudMedias = new ArrayList<>();//云端图集
    private boolean showCloud = false;
    private Context mContext;
    /**
     * Set by any add, delete or retype. checkChange reports it and resetChange clears it.
     */
    private boolean haveChange;

    private ScrollLayout scrollLayout;
    /**
     * Written on a worker thread in the delete flow and read afterwards in the UI-thread runnable
     * posted by that same worker.
     */
    private boolean bDel;//刪除是否成功
    /**
     * Passed into data-manager and network calls to receive a failure message, which is then shown
     * in toasts.
     */
    private StringBuffer error = new StringBuffer();
    private ProgressDialog mProgress;
    /**
     * Parcel field values keyed by the F_* names. A missing field leaves its key absent, so get
     * returns null.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private SurveyApp mApp;
    /**
     * The typetype chosen when a capture starts. It is stamped on the Media built from a picker or
     * system-camera result. Because it lives in a field, the result must reach this same fragment
     * instance.
     */
    private int mTypetype;//拍照类型
    /**
     * Destination file for the system camera (request 31). Its name is reused for the copy placed
     * in saveDir.
     */
    private File tmpPicFile;
    /**
     * CONFIG_TASK_PATH/media/<f_id>. Picked and system-camera photos are copied here. If F_ID was
     * not found, string concatenation makes the last segment "null".
     */
    private String saveDir;

    /**
     * Formats a cloud item's time stamp as year-month-day under the tiles.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private ConfigTaskInfo taskInfo;//标记数据 任务信息
    private ConfigTaskTuban tuban;//标记数据 图斑信息
    private ConfigTaskDataManager dataManager;//数据库管理类

    /**
     * Leaves mApp, taskInfo, tuban and dataManager unset. initDatas returns at once when tuban is
     * null.
     */
    public ConfigZjdPhotoFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlineData, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        // Opens the task database file CONFIG_TASK_PATH/<f_tablename>.db for the task table, using
        // the parcel's field list. All media reads and writes in this fragment go through this
        // manager.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename,tuban.getTaskFields());
        //标记成员变量塞入值
        List<TaskField> tks = tuban.getTaskFields();
        // Only the five known field names are copied. Their values are cast to String, except
        // f_status, which goes through String.valueOf so a non-string status still becomes text. A
        // null value stays null.
        tuBanKeyValue.clear();
        for(TaskField tk:tks){
            if(tk.f_fieldname.equals(F_ID)){
                tuBanKeyValue.put(F_ID, tk.getValue() != null ? (String) tk.getValue() : null);
            }else if(tk.f_fieldname.equals(F_SHAPE)){
                tuBanKeyValue.put(F_SHAPE, tk.getValue() != null ? (String) tk.getValue() : null);
            }else if(tk.f_fieldname.equals(F_SHAPE1)){
                tuBanKeyValue.put(F_SHAPE1, tk.getValue() != null ? (String) tk.getValue() : null);
            }else if(tk.f_fieldname.equals(F_REQUESTID)){
                tuBanKeyValue.put(F_REQUESTID, tk.getValue() != null ? (String) tk.getValue() : null);
            }else if (tk.f_fieldname.equals(F_STATUS)){
                tuBanKeyValue.put(F_STATUS,tk.getValue() != null ?String.valueOf(tk.getValue()) : null);
            }
        }

        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = isOnlineData;
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    /**
     * 下载3D数据包，解压后展示
     */
    private void downLoadAndShow3D(Media media) {
        // Clears the resume flag first. Otherwise bind, seeing the flag and an active download,
        // would cancel and restart this download again on its next redraw.
        media.setFlyNeedProgrees(false);
        //检查剩余空间是否足够
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media downType) {
                // The remote size is read before any download. A size of zero throws at once, so
                // the chain ends in the error consumer with that message.
                long totalSize = FileDownloader.getInstance().getFileSize(downType.get_3DdownLoadUrl());
                //获取app剩余空间
                long freeSize = FileUtil.getExtStorageFreeSize();
                if(totalSize==0){
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                //够用则支持下载
                if (totalSize==0) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer basePoJoHttpModel) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                } else {
                    // Requires free space of at least three times the archive size. For example, a
                    // 200 MB archive needs 600 MB free, otherwise the chain fails with the storage
                    // message.
                    if (freeSize < totalSize * 3) {
                        //不够则不允许下载
                        throw new IllegalStateException("存储空间不足");
                    } else {
                        // Stores and persists the total size, which bind divides into the
                        // downloaded size to show a percentage.
                        downType.set_3DtotalSize(totalSize);
                        dataManager.update3DMediaInfos(downType);
                        return true;
                    }
                }
                return false;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media downType) {
                // Creates the shared 3D folder on first use. Archives land there as <id>.rar and
                // unpacked folders as <id>.
                File dir3d = new File(SurveyApp._3DTITLE_PATH);
                if (!dir3d.exists()) {
                    dir3d.mkdirs();
                }
                // Each callback below sets a numeric state on the Media, writes it with
                // update3DMediaInfos, and calls updataAdapter so the grid redraws on the main
                // thread.
                FileDownloader.getInstance().download(downType.get_3DdownLoadUrl(), dir3d.getAbsolutePath(), downType.getId() + ".rar", new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        // Finished download: load state 97 with zip state 96, meaning not yet
                        // unpacked. downSize is set to the total so the percentage reads 100.
                        downType.set_3DdataLoadState(97);
                        downType.set_3DzipState(96);
                        downType.set_3DdownSize(downType.get_3DtotalSize());
                        dataManager.update3DMediaInfos(downType);
                        updataAdapter(downType);
                    }

                    @Override
                    public void onProgress(int progress, long curSize, long totalSize) {
                        // The first progress event dismisses the blocking "please wait" dialog
                        // opened by the tap. Then state 98 and the current size are persisted on
                        // every event.
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer basePoJoHttpModel) {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        downType.set_3DdataLoadState(98);
                        downType.set_3DdownSize(curSize);
                        dataManager.update3DMediaInfos(downType);
                        updataAdapter(downType);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer basePoJoHttpModel) {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // State 92 makes the tile show a download error and lets a later tap retry
                        // through downLoadAndShow3D.
                        downType.set_3DdataLoadState(92);
                        dataManager.update3DMediaInfos(downType);
                        updataAdapter(downType);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "下载失败：" + t.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // State 91 is the paused state. A tap on a paused tile starts
                        // downLoadAndShow3D again.
                        downType.set_3DdataLoadState(91);
                        dataManager.update3DMediaInfos(downType);
                        updataAdapter(downType);
                    }
                });
                // Reads the state that the callbacks left on the Media once download returns. 97
                // emits the archive file for unpacking, and 92 completes the chain without
                // emitting.
                if (downType.get_3DdataLoadState() == 97) {
                    File rarFile = new File(SurveyApp._3DTITLE_PATH, downType.getId() + ".rar");
                    return Observable.just(rarFile);
                } else if (downType.get_3DdataLoadState() == 92) {
                    return Observable.empty();
                } else {
                    return null;
                }

            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) {
                // Only an existing, non-empty archive goes on to be unpacked.
                if (file.exists()&&file.length()>0) {
                    return true;
                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File rarFile) {
                // Unpacks into <_3DTITLE_PATH>/<id>. The folder is emitted only when the unpack
                // callbacks have reached zip state 94.
                File unZipDir = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(rarFile, unZipDir, media);
                if (media.get_3DzipState() == 94) {
                    return Observable.just(unZipDir);
                } else {
                    return null;
                }
            }
        }).compose(RxJavaUtil.<File>transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        //通知下载完成，开始展示
                        ToastUtil.showMsg(mContext, "开始展示");

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any failure in the chain, including the size and space checks, lands
                        // here. The dialog is closed and the message shown.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "下载失败：" + throwable.getMessage());
                    }
                });

    }

    /**
     * 准备数据
     */
    private void initDatas() {
        // Returns early for a null tuban. Otherwise all three lists are cleared and rebuilt, so
        // repeated calls from refreshDatas or from a capture result do not duplicate items.
        if (tuban == null) {
            return;
        }
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();

        // Online data keeps only photos (type 1) and videos (type 2). Both go to the grid and the
        // pager, and only photos go to photos.
        if (mIsOnlinePreview) {
            if(CollectionUtil.isNotEmpty(onlineMedias)){
                for (Media media : onlineMedias) {
                    if (media.getType() == 1||media.getType()==2) {
                        medias.add(media);
                        noTakePicMedias.add(media);
                        if (media.getType() == 1) {
                            photos.add(media);
                        }
                    }
                }
            }
        } else {
            // Offline query: this gallery's rows whose typetype is 201, 204 or 205, newest first.
            // Items retyped to 202 or 203 fall outside it, which matches onChangePhotoClick
            // removing them from view.
            String[] params = new String[]{tuBanKeyValue.get(F_ID),String.valueOf(201),String.valueOf(204),String.valueOf(205)};
            List<Media> dataMedias =dataManager.selectMedias("f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)", params, "order by f_time desc", null, error);
            // A null list signals a failed query, and the collected error text is shown. An empty
            // list simply adds nothing.
            if (dataMedias == null) {
                ToastUtil.showMsg(mContext, error.toString());
            }
            if (dataMedias != null) {
                for (Media media : dataMedias) {
                    if (media.getType() == 1||media.getType()==2) {
                        medias.add(media);
                        noTakePicMedias.add(media);
                        if (media.getType() == 1) {
                            photos.add(media);
                        }
                    }
                }
            }
        }

        // Placeholders are inserted after the query, so they always occupy grid slots 0 to 2,
        // ahead of the newest media.
        if (!mIsOnlinePreview) {
            //本地添加三个
            medias.add(0, takeMediaFw);
            medias.add(1, takeMediaSfz);
            medias.add(2, takeMediaZs);
        }

        mediaAdapter.notifyDataSetChanged();

        // Builds a fresh pager adapter over the same noTakePicMedias object. The page listener
        // from initPagerAdapter stays on the ViewPager, not on the adapter, so it keeps working.
        photoAdapter = new ConfigZjdPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);

        if (!mIsOnlinePreview) {
            //离线数据时获取飞行结果
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    String galleryId = tuBanKeyValue.get(F_ID);
                    ArrayList<FlyResult> results = new ArrayList<>();
                    boolean success = mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, results, error);

                    if (success) {
                        //查询成功再存数据
                        //1.清空飞行表，因为最新，再行添加；
                        dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        if (CollectionUtil.isEmpty(results)) {
                            dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        }

                        setFlyResults(results);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Offset 3 skips the placeholders. With two results they go to
                                // indices 3 and 4 in server order, and local photos shift down to
                                // 5 and beyond.
                                int length = 3;
                                if (mIsOnlinePreview) {
                                    length = 0;
                                }

                                for (int i = 0; i < mediaFlyResults.size(); i++) {
                                    medias.add(length + i, mediaFlyResults.get(i));
                                    Media media1 = mediaFlyResults.get(i);

                                    // Only drone JPGs that have a view URL and are not 3D items
                                    // join the pager. 3D items stay grid-only.
                                    if (!TextUtils.isEmpty(media1.getFlyViewUrl())
                                            && "jpg".equals(media1.getFlyFormat())
                                            && media1.getType() != 4) {
                                        noTakePicMedias.add(media1);
                                    }
                                }

                                // Drops the cloud-toggle tile if it is present, before the grid
                                // and pager redraw.
                                if (medias.contains(zoomCloudMedia)) {
                                    medias.remove(zoomCloudMedia);
                                }

                                mediaAdapter.notifyDataSetChanged();

                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        //查询失败时读取本地已保存的飞行结果
                        String[] params = new String[]{tuBanKeyValue.get(F_ID)};
                        final List<Media> dataMedias = dataManager.selectMedias("f_galleryid=?", params, "order by f_time desc", null, error);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dataMedias != null) {
                                    for (Media fMedia : dataMedias) {
                                        if (fMedia.getType() == 5) {
                                            medias.add(fMedia);
                                            noTakePicMedias.add(fMedia);
                                        } else if (fMedia.getType() == 4) {
                                            medias.add(fMedia);
                                        }
                                    }
                                }

                                if (medias.contains(zoomCloudMedia)) {
                                    medias.remove(zoomCloudMedia);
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

    private void initPagerAdapter() {
        // Guarded by a null check, so the page listener is attached only once per view. Later
        // adapter swaps in initDatas reuse it.
        if (photoAdapter == null) {
            photoAdapter = new ConfigZjdPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Keeps showMedia in step with the visible page. It also tells the detail page
                    // which id is shown and hides share/save for drone items, which those actions
                    // refuse.
                    showMedia = noTakePicMedias.get(arg0);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(showMedia.getId());

                    if (showMedia.getType() == 5) {
                        //飞行结果暂时无法分享保存
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                    }

                    // The first page hides the left arrow, the last page hides the right arrow,
                    // and any middle page shows both.
                    if (arg0 == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (arg0 == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initRecycler() {
        // Four columns. Each cell is sized in bind to a square of one quarter of the screen width.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter(getActivity(),Media.class,R.layout.item_media_layout) {
            protected void bind(ViewHolder holder, final Media media, final int position) {
                //因为GridLayoutManager设置spanCount所以动态设置了宽高为 屏幕宽度的1/4；高随宽
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4,
                        DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView downloadTv = (TextView) holder.getView(R.id.downlode_tv);

                RelativeLayout layout3d = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);
                ImageView ivCloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tvRname = (TextView) holder.getView(R.id.tv_rname);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                //更新云端
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                    tvRname.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                }else{
                    ivCloud.setVisibility(View.GONE);
                    tvRname.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                }
                //3D缩略图
                if (media.getType() == 4) {
                    if (media.get_3DdataLoadState() == 99) {
                        //需要下载
                        downloadTv.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == 98) {
                        //下载中
                        if (layout3d.getVisibility() != View.VISIBLE) {
                            layout3d.setVisibility(View.VISIBLE);
                        }
                        String progress = media.get_3DtotalSize() != 0 ? (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%" : "0%";
                        progressTv.setText(progress);
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downloadTv.setVisibility(View.GONE);
                        // The resume flag is set by setFlyResults when the stored state was 98 at
                        // load. If the downloader still reports that URL as busy, the download is
                        // cancelled and restarted, so progress is reported on this item again.
                        if (media.isFlyNeedProgrees()) {
                            //没有进度条还下着呢，取消刚刚操作，重试
                            if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                                //停止之前的下载
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                //重新下载
                                downLoadAndShow3D(media);
                            }
                        }
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {
                        //下载成功
                        layout3d.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 91) {
                        //暂停
                        layout3d.setVisibility(View.VISIBLE);
                        progressTv.setText(media.get_3DtotalSize() != 0 ? (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%" : "0%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                        layout3d.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                        //解压成功
                        layout3d.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        layout3d.setVisibility(View.GONE);
                        downloadTv.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 21) {
                            downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        }else{
                            downloadTv.setBackgroundColor(getResources().getColor(R.color.camera_progress_three));
                        }
                        downloadTv.setText("查看");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                        //解压出错
                        layout3d.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 92) {
                        //下载出错
                        layout3d.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                } else {
                    layout3d.setVisibility(View.GONE);
                    downloadTv.setVisibility(View.GONE);
                }

                // Placeholder tiles are matched by equals before any content check and get fixed
                // icons. Only non-placeholder items reach the content branches below.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imageView);
                } else if (media.equals(takeMediaFw)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_meida_fw3).into(imageView);
                } else if (media.equals(takeMediaSfz)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_media_sfz).into(imageView);
                } else if (media.equals(takeMediaZs)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_media_zs3).into(imageView);
                } else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imageView);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imageView);
                } else {
                    //如果是倾斜数据，展示缩略图以及标题等，否则其他
                    //展示缩略图，点击进入浏览器，固定格式jpg
                    //正常媒体
                    if (media.getType() == 5 || media.getType() == 4 || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                        if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                            String viewUrl = media.getFlyViewUrl();
                            if (viewUrl.contains("obs")) {
                                viewUrl = viewUrl + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                            }
                            Glide.with(mContext).asBitmap().load(viewUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imageView);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imageView);
                        }
                    } else if (media.equals(zoomCloudMedia)) {
                        if (showCloud) {
                            Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imageView);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imageView);
                        }
                    } else if(media.isCloud()) {
                        // Cloud items prefer the download URL and fall back to the server path.
                        // Photos containing "obs" get a 100-high resize query. A time string that
                        // is not numeric makes Long.valueOf throw NumberFormatException.
                        String Url ="";
                        if(TextUtils.isEmpty(media.getDownloadUrl())){
                            Url= media.getServerpath();
                        }else{
                            Url= media.getDownloadUrl();
                        }
                        if (media.getType() == 1 && Url.contains("obs")) {
                            Url = Url + "?x-image-process=image/resize,m_fixed,h_100";
                        }

                        Glide.with(mContext).asBitmap().load(Url).apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                                .into(imageView);
                        tvRname.setText(media.getRname());
                        tvDate.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                    }else {
                        // Online items use the download URL. Offline items prefer the local file
                        // and fall back to the server path, which gets the 100-high resize query
                        // for "obs" photos.
                        String photoUrl = "";
                        if (mIsOnlinePreview) {
                            //在线数据
                            photoUrl = media.getDownloadUrl();
                            if (media.getType() == 1 && photoUrl.contains("obs")) {
                                photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        } else {
                            //离线数据
                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                photoUrl = media.getLocalPath();
                            } else {
                                photoUrl = media.getServerpath();
                                if (media.getType() == 1 && photoUrl.contains("obs")) {
                                    photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }
                        Glide.with(mContext).asBitmap().load(photoUrl).apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                                .into(imageView);
                    }
                }

                // The play icon marks videos (type 2) only.
                if (media.getType() == 2) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }

                ImageView imgTypeType = (ImageView) holder.getView(R.id.img_type_type);
                // A typetype badge appears only on real photos, videos and drone items. Code 0
                // hides it, and 102, 101, 205, 204 and 201 each load their own icon.
                if ((media.getType() == 1||media.getType()==2||media.getType()==5)
                        && !media.equals(takeMedia)
                        && !media.equals(takeMediaFw)
                        && !media.equals(takeMediaSfz)
                        && !media.equals(takeMediaZs)
                        && !media.equals(takeMediaPlane)
                        && !media.equals(takeMediaAfter)) {
                    imgTypeType.setVisibility(View.VISIBLE);
                    int typetype = media.getTypeType();
                    if (typetype == 0) {
                        imgTypeType.setVisibility(View.GONE);
                    } else if (typetype == 102){//设置自增户
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeType);
                    } else if (typetype == 101) {
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeType);
                    } else if (typetype == 205) {
                        Glide.with(mContext).load(R.drawable.icon_mark_zd).into(imgTypeType);
                    } else if (typetype == 204) {
                        Glide.with(mContext).load(R.drawable.icon_mark_zs).into(imgTypeType);
                    } else if (typetype == 201) {
                        Glide.with(mContext).load(R.drawable.icon_mark_fw).into(imgTypeType);
                    }
                } else {
                    imgTypeType.setVisibility(View.GONE);
                }

                // The tap handler first routes placeholders to takeMedias with their typetype and
                // the plane tile to the drone app. Then come browser links, 3D state handling and
                // the cloud toggle. Any other tile opens the full-screen pager.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {
                            takeMedias(0);
                        } else if (media.equals(takeMediaFw)) {
                            takeMedias(201);
                        } else if (media.equals(takeMediaSfz)) {
                            takeMedias(205);
                        } else if (media.equals(takeMediaZs)) {
                            takeMedias(204);
                        }else if (media.equals(takeMediaAfter)){//自增户
                            takeMedias(102);
                        } else if (media.equals(takeMediaPlane)) {
                            // f_tbbh is read from the parcel fields at tap time. A null value
                            // becomes the text "null" through String.valueOf, and an absent field
                            // leaves it empty.
                            String tbbh = "";
                            for (TaskField field : tuban.getTaskFields()) {
                                if (field.f_fieldname.equals("f_tbbh")) {
                                    tbbh = String.valueOf(field.getValue());
                                    break;
                                }
                            }
                            // Shape selection prefers F_SHAPE1 and falls back to F_SHAPE.
                            // takeCamera and the 3D viewer use the same rule.
                            String shape = TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1);
                            UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID), shape, null, tbbh, null);
                        } else {
                            // A drone result with a view URL, no 3D download URL and format "osgb"
                            // opens the view URL in an external VIEW activity.
                            if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                                //跳转浏览器查看
                                Intent intent = new Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse(media.getFlyViewUrl()));
                                startActivity(intent);

                            } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                                // Tapping a downloading tile pauses it. The state is set to 91
                                // here for an immediate redraw, and the downloader's onCancel
                                // callback also persists 91.
                                if (media.get_3DdataLoadState() == 98) {
                                    FileDownloader.cancel(media.get_3DdownLoadUrl());
                                    media.set_3DdataLoadState(91);
                                    updataAdapter(media);
                                } else if (media.get_3DdataLoadState() == 99
                                        || media.get_3DdataLoadState() == 91
                                        || media.get_3DdataLoadState() == 92) {

                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                        mProgress.setCanceledOnTouchOutside(false);
                                        mProgress.setCancelable(false);
                                    }
                                    mProgress.setTitle("请稍后..");
                                    mProgress.show();
                                    downLoadAndShow3D(media);
                                } else if (media.get_3DdataLoadState() == 97) {
                                    // Downloaded tiles (97) act on the zip state. 94 hides the
                                    // detail layer and opens the 3D view with the preferred shape,
                                    // 95 only toasts, and 93 unpacks the stored archive again.
                                    if (media.get_3DzipState() == 94) {
                                        //隐藏当前层
                                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().hiddenLayout();
                                        //显示3D
                                        ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                    } else if (media.get_3DzipState() == 95) {
                                        //正在解压

                                       ToastUtil.showMsg(mContext,"正在解压,请稍后...");
                                    } else if (media.get_3DzipState() == 93) {
                                        //解压错误

                                        Observable.just(media).map(new Function<Media, File>() {
                                            @Override
                                            public File apply(Media mediaObservable) {
                                                File rarFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                File unZipDir = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                                unZipFile(rarFile, unZipDir, media);
                                                if (media.get_3DzipState() == 94) {
                                                    return unZipDir;
                                                } else {
                                                   return null;
                                                }
                                            }
                                        }).compose(RxJavaUtil.<File>transformerToMain())
                                                .subscribe(new Consumer<File>() {
                                                    @Override
                                                    public void accept(File file) {
                                                        //通知解压完成，可以展示
                                                        if (file.exists()){
                                                            ToastUtil.showMsg(mContext, "可以展示");
                                                        }
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {
                                                        ToastUtil.showMsg(mContext, "解压错误");
                                                    }
                                                });
                                    }
                                }

                            } else if (media.equals(zoomCloudMedia)) {
                                zoomCloudMedia(!showCloud);

                            } else {
                                //展示大图
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);

                                int pos = 0;
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    if (noTakePicMedias.get(i).equals(media)) {
                                        if (viewImgVp != null) {
                                            pos = i;
                                            viewImgVp.setCurrentItem(i);
                                        }
                                        break;
                                    }
                                }
                                // Sizes the pager area to the current scroll-panel state before it
                                // is shown.
                                onScrollChange();
                                showMedia = media;
                                // Arrow visibility follows position. For a single-item pager, pos
                                // 0 is also the last index, so the nested check hides both arrows.
                                if (pos == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }

                                if (pos == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);

                                    if (pos == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }

                                // Picks the large-image URL. Online uses the download URL
                                // (200-high resize for "obs" photos). Offline uses the local file
                                // for non-drone items, the view URL for drone items, or else the
                                // server path with the same resize rule.
                                String photoUrl = "";
                                if (mIsOnlinePreview) {
                                    //在线数据
                                    photoUrl = media.getDownloadUrl();
                                    if (media.getType() == 1 && photoUrl.contains("obs")) {
                                        photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                } else {
                                    //离线数据
                                    if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                        photoUrl = media.getLocalPath();
                                    } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                        photoUrl = media.getFlyViewUrl();
                                    } else {
                                        photoUrl = media.getServerpath();
                                        if (media.getType() == 1 && photoUrl.contains("obs")) {
                                            photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }

                                }

                                Glide.with(getActivity()).load(photoUrl).apply(new RequestOptions()
                                        .placeholder(R.drawable.default_pic_with_tips)
                                        .error(R.drawable.error_pic))
                                        .into(showImg);

                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(media.getId());

                                if (showMedia.getType() == 5) {
                                    //飞行结果暂时无法分享保存
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                                }
                            }
                        }
                    }
                });

            }

            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bind(holder, (Media) o, position);
            }
        };

        // Adds any missing placeholder before the list is handed to the adapter. initDatas later
        // clears medias and reinserts them at 0 to 2, so they end up first either way.
        if (!mIsOnlinePreview) {
            boolean addFw = false, addSFz = false, addZs = false;
            if (!medias.contains(takeMediaFw)) {
                addFw = true;
            }
            if (!medias.contains(takeMediaSfz)) {
                addSFz = true;
            }
            if (!medias.contains(takeMediaZs)) {
                addZs = true;
            }


            if (addFw) medias.add(takeMediaFw);
            if (addSFz) medias.add(takeMediaSfz);
            if (addZs) medias.add(takeMediaZs);

        }

        // medias is what the adapter shows. Code elsewhere edits medias in place and then calls
        // notifyDataSetChanged.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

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
                // Moves one page back from showMedia when it is not already on the first page. The
                // bottom actions are then set for the new item's type, as in the page listener.
                int pos = noTakePicMedias.indexOf(showMedia);
                if (pos != 0 && pos < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(pos - 1);

                    pos = noTakePicMedias.indexOf(showMedia);

                    viewImgVp.setCurrentItem(pos);
                    if (showMedia.getType() == 5) {
                        //飞行结果暂时无法分享保存
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                    }
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page forward when showMedia is found in the list and is not on the
                // last page.
                int pos = noTakePicMedias.indexOf(showMedia);
                if (pos != noTakePicMedias.size() - 1 && pos >= 0) {
                    showMedia = noTakePicMedias.get(pos + 1);

                    pos = noTakePicMedias.indexOf(showMedia);

                    viewImgVp.setCurrentItem(pos);
                    if (showMedia.getType() == 5) {
                        //飞行结果暂时无法分享保存
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                    }
                }
            }
        });
    }

    /**
     * 接收以广播转发的Activity结果
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra, and both codes must be present before forwarding. The
            // broadcast intent itself is passed as data, so extras such as "picker_result" are
            // read from it.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);


            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }

            onActivityResult(requestCode, resultCode, intent);
        }
    }

    private ConfigZjdPhotoFragment.ActivityResultReceiver activityResultReceiver;

    private void registOnActivityResultReceiver() {
        // Listens for the "com.leader.activity_for_result" action, so results that are relayed as
        // broadcasts reach onActivityResult.
        activityResultReceiver = new ConfigZjdPhotoFragment.ActivityResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null)
            getActivity().unregisterReceiver(activityResultReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. The context and receiver are set first. initView must run before
        // initRecycler, which needs mediasRecycler. initRecycler and initPagerAdapter must both
        // run before initDatas, which uses mediaAdapter and viewImgVp.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();

        registOnActivityResultReceiver();

        initView();

        initRecycler();

        initPagerAdapter();

        initDatas();

        return rootView;
    }

    @Override
    public void onScrollChange() {
        // When closed, the pager area fills its parent. When opened, its height is exitOffset
        // minus maxOffset, for example 1500 − 300 = 1200 pixels. Other states leave the size
        // unchanged.
        if (scrollLayout == null || showLayout == null)
            return;

        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)showLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(layoutParams);

        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)showLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Returns to the grid, shows the snapshot-save button again and clears the shown id on the
        // detail page.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);

        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL("");
    }

    public void onChangePhotoClick() {
        // Drone items cannot be retyped. Cloud items can be retyped only when the uploader name
        // equals the "rname" stored under the "user" preferences.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                //飞行结果暂时无法修改
                ToastUtil.showMsg(mContext, "无人机照片不支持修改!");
                return;
            } else if (showMedia.isCloud()) {
                String nowRname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!nowRname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能修改其他人在云端的照片!");
                    return;
                }
            }
        }
        List<SelectBean> mDataLists2 = new ArrayList<>();
        mDataLists2.clear();
        // The sheet offers the four codes other than the current one. For example, a 205 item
        // shows 203, 202 and 204.
        if (showMedia.getTypeType() != 203)
            mDataLists2.add(new SelectBean(203, "房屋附图", false));
        if (showMedia.getTypeType() != 202)
            mDataLists2.add(new SelectBean(202, "宗地附图", false));
        if (showMedia.getTypeType() != 205)
            mDataLists2.add(new SelectBean(205, "身份证照片", false));
        if (showMedia.getTypeType() != 204)
            mDataLists2.add(new SelectBean(204, "证书照片", false));
        ActionSheetDialog mSheetDialog = new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        mSheetDialog.setTitle("请选择类型");
        for (int i = 0; i < mDataLists2.size(); i++) {
            mSheetDialog.addItem(mDataLists2.get(i).name, mDataLists2.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(ActionSheetDialog.SheetItem item) {
                    // The new typetype is written to the database by f_id. Codes 202 and 203 are
                    // outside initDatas' query, so such items leave the grid, cloud and photo
                    // lists and the pager closes.
                    showMedia.setTypeType(item.tag);
                    String[] params4 = new String[]{showMedia.getId()};
                    dataManager.updateMediaTypetype(showMedia.getTypeType(), " f_id = ? ", params4);
                    haveChange = true;
                    ToastUtil.showMsgInCenterLong(mContext, "修改成功！");
                    if (showMedia.getTypeType() == 202 || showMedia.getTypeType() == 203) {
                        medias.remove(showMedia);
                        cloudMedias.remove(showMedia);
                        photos.remove(showMedia);

                        showMedia = null;

                        mediaAdapter.notifyDataSetChanged();
                        mediasRecycler.setVisibility(View.VISIBLE);
                        showLayout.setVisibility(View.GONE);

                    } else {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        mSheetDialog.show();
    }

    /**
     * One sheet entry: id is the typetype code written on selection and name is its label.
     */
    public class SelectBean {
        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }

    }

    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            // Drone and cloud items are refused. A local file is copied under its own name into
            // SAVE_MEDIAS_PATH, and the media scanner is told about the copy so gallery apps list
            // it. With no local file, nothing happens.
            if (showMedia.getType() == 5) {
                //飞行结果暂时无法分享保存
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            } else if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            } else {
                try {
                    if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                    }
                    if (!TextUtils.isEmpty(showMedia.getLocalPath())) {

                        File localMedia = new File(showMedia.getLocalPath());
                        if (localMedia.exists()) {
                            boolean copyFile = FileUtil.copyFile(localMedia.getParent(), localMedia.getName(), SurveyApp.SAVE_MEDIAS_PATH, localMedia.getName(),null, error);
                            if (copyFile) {
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, localMedia.getName()))));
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

    @Override
    public void onDelPhotoClick() {

        if (showMedia != null) {
            // Applies the same owner rule as retyping: cloud items can be deleted only by the
            // matching uploader name.
            if (showMedia.getType() == 5) {
                //飞行结果暂时无法删除
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud()) {
                String nowRname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!nowRname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        final MessageDialog2 messageDialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                messageDialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // On a worker thread, cloud items are deleted through the server call,
                            // whose result decides success. Local rows are deleted by id and
                            // gallery id and always counted as success.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String s = "f_id = ? and f_galleryid =?";
                                String[] params = new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(s, params);
                                bDel = true;
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the item leaves all four lists and the pager
                                        // closes. The detail page then refreshes its layer data
                                        // and navigation icon so the deleted item disappears there
                                        // too.
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);

                                        showMedia = null;

                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);

                                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
                                        haveChange = true;
                                        //通知删除
                                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(false);
                                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setSize(0.85, 0.22);
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    private void updataAdapter(final Media media) {
        //通知刷新
        Observable.just(media).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) {
                // Redraws the grid on the main thread. It redraws if this object is in the list,
                // or if another object with the same id is, since database callbacks may hold a
                // different instance.
                if (!(mediaAdapter == null || mediaAdapter.getItems() == null)) {
                    List<?> items = mediaAdapter.getItems();
                    if (!items.contains(media)) {
                        for (Object od : items){
                            Media m = (Media)od;
                            if(m.getId().equals(media.getId())){
                                items.indexOf(m);
                                mediaAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } else {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * Join-point data for getAudioPermission. The annotation is looked up by reflection on first
     * call and cached in the next field.
     */
    private static final JoinPoint.StaticPart getAudioPermissionStaticPart = null;

    private static Annotation getAudioPermissionAnnotation;

    /**
     * 获取录音权限
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(final int typetype) {
        try {
            // Packs this fragment and the boxed typetype into a closure and hands it, together
            // with the @Permission annotation (RECORD_AUDIO, request 12), to PermissionAspect. Any
            // Throwable is rethrown unchecked through rethrow$.
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this, Conversions.intObject(typetype));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigZjdPhotoFragmentAdviceClosureGetAudioPermission(new Object[]{this, Conversions.intObject(typetype), makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getAudioPermissionAnnotation;
            if (annotation == null) {
                annotation = ConfigZjdPhotoFragment.class.getDeclaredMethod("getAudioPermission", Integer.TYPE).getAnnotation(Permission.class);
                getAudioPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final void getAudioPermission_aroundBody2(ConfigZjdPhotoFragment fragment, int typetype, JoinPoint joinPoint) {
        // Stores the typetype for the later result. Types 204 and 205 let the user choose between
        // the system camera and the photo picker, and every other type opens the custom camera.
        fragment.mTypetype = typetype;
        if (typetype == 204 || typetype == 205) {
            final PicSourceDialog sourceDialog = new PicSourceDialog(fragment.mContext, 0);
            sourceDialog.setListener(new PicSourceDialog.PicSourceListener() {
                @Override
                public void onTakePhoto(int index) {
                    sourceDialog.dismiss();
                    fragment.takepic();
                }

                @Override
                public void onChoosePhoto(int index) {
                    sourceDialog.dismiss();
                    fragment.select();
                }
            });
            sourceDialog.show();
        } else {
            fragment.takeCamera(typetype);
        }
    }




    private void unZipFile(final File saveFile, final File unZipDir, final Media media) {
        // Chooses the extractor by file extension: .rar or .zip. Any other name does nothing and
        // leaves the zip state as it was.
        if (saveFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(saveFile.getAbsolutePath(), unZipDir.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long allFileLen) {
                    // Start and progress keep state 95, success stores 94 and the unpack path, and
                    // failure stores 93. Each change is persisted and redrawn, and callers read
                    // the final state once this returns.
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long readLen, long allFileLen) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unZipDir.getAbsolutePath());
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
        } else if (saveFile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(saveFile.getAbsolutePath(), unZipDir.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long allFileLen) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long readLen, long allFileLen) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unZipDir.getAbsolutePath());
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

    private void setFlyResults(List<FlyResult> flyRStrings) {
        // Rebuilds the drone list from server results. Every result is added, whatever its format,
        // with its tag parsed to a typetype that defaults to 0.
        mediaFlyResults.clear();
        if (!CollectionUtil.isEmpty(flyRStrings)) {
            for (FlyResult flyR : flyRStrings) {
                Media flyMedia = new Media();
                flyMedia.setId(flyR.getId());
                flyMedia.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                flyMedia.setTypeType(StringUtil.getInt(flyR.getTag(), 0));
                flyMedia.setFlyViewUrl(flyR.getViewurl());
                flyMedia.setFlyFormat(flyR.getFormat());
                // JPG results become type 5 and are written as 2D drone rows.
                if ("jpg".equals(flyMedia.getFlyFormat())) {
                    flyMedia.setType(5);
                    flyMedia.setApplied(true);
                    dataManager.insertMedia(flyMedia, error);
                    dataManager.update2DFlyMediaInfos(flyMedia);
                }

                //处理3D数据
                if (flyR.getTilestate() == 2) {
                    flyMedia.set_3DdownLoadUrl(flyR.getTileurl());
                    flyMedia.set_3DdataLoadState(99);
                    flyMedia.setType(4);

                    // For a stored row, the saved progress is loaded first. A saved 98 sets the
                    // resume flag that bind acts on.
                    if (dataManager.checkFlyMediaExists(flyMedia.getId())) {
                        //存在媒体，先从库里拿进度之类的数据
                        dataManager.getFlyMediaInfos(flyMedia.getId(), flyMedia);
                        if (flyMedia.get_3DdataLoadState() == 98) {
                            //需要展示下载进度，等待重新加载取消了的进度；
                            flyMedia.setFlyNeedProgrees(true);
                        }

                        // If nothing was downloaded, or neither <id>.rar nor folder <id> exists on
                        // disk, the row is reset to needs-download (99) with zip state 0 and
                        // saved.
                        if(flyMedia.get_3DdownSize()==0.0){
                            flyMedia.set_3DdownLoadUrl(flyR.getTileurl());
                            flyMedia.set_3DdataLoadState(99);
                            flyMedia.set_3DzipState(0);
                            dataManager.update3DMediaInfos(flyMedia);
                        }else{
                            //如果不存在rar包且没有解压过，则把数据重置掉
                            File rarFile = new File(SurveyApp._3DTITLE_PATH, flyMedia.getId() + ".rar");
                            File unZipDir = new File(SurveyApp._3DTITLE_PATH + File.separator + flyMedia.getId());
                            if (!rarFile.exists() && !unZipDir.exists()) {
                                flyMedia.set_3DdownLoadUrl(flyR.getTileurl());
                                flyMedia.set_3DdataLoadState(99);
                                flyMedia.set_3DzipState(0);
                                dataManager.update3DMediaInfos(flyMedia);
                            }
                        }

                    } else {
                        //不存在需要插入
                        flyMedia.setApplied(true);
                        dataManager.insertMedia(flyMedia, error);
                        dataManager.update3DMediaInfos(flyMedia);
                    }
                }
                mediaFlyResults.add(flyMedia);
            }
        }
    }

    final void takeCamera(int typeType) {

        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        // Sends the task folder, parcel id, preferred shape, map type, task and parcel objects,
        // and the drone count. "request_code" lets the result return as a broadcast too.
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());

        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("tasktuban", tuban);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);

        // Type 0, used by the plain add tile, sends no typetype extra.
        if (typeType != 0) {
            intent.putExtra("f_type_type", typeType);
        }

        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    private static final JoinPoint.StaticPart takeMediasStaticPart = null;

    private static Annotation takeMediasAnnotation;

    /**
     * 拍照权限
     *
     * @param typetype
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias(int typetype) {
        try {
            // Same wrapping as getAudioPermission, but for CAMERA with request code 122. Once
            // allowed, the body asks for audio next, so a capture needs both permissions.
            JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this, Conversions.intObject(typetype));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigZjdPhotoFragmentAdviceClosureTakeMedias(new Object[]{this, Conversions.intObject(typetype), makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigZjdPhotoFragment.class.getDeclaredMethod("takeMedias", Integer.TYPE).getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final void takeMedias_aroundBody0(ConfigZjdPhotoFragment fragment, int typetype, JoinPoint joinPoint) {
        // Chains to the audio-permission wrapper with the same typetype. The capture choice is
        // made only after both checks.
        fragment.getAudioPermission(typetype);
    }


    public synchronized void zoomCloudMedia(boolean canSee) {
        // Synchronized and a no-op online. Passing false removes any spliced cloud items from the
        // grid. Passing true either reuses the cached items or fetches them.
        if (mIsOnlinePreview) {
            return;
        }
        if (!canSee) {
            medias.removeAll(cloudMedias);
            showCloud = false;

            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();

        } else {
            if (cloudMedias != null && cloudMedias.size() > 0) {
                if (!showCloud) {
                    showCloud = true;

                    // Cached items go in just before the grid's last entry. For example, with 5
                    // tiles and 2 cached items they take indices 4 and 5, and the old last tile
                    // moves to 6.
                    medias.addAll(medias.size() - 1, cloudMedias);

                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }
            } else {
                // Fetching needs an online login and a live network. Either failure returns with a
                // toast before the dialog opens.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (cloudMedias == null) {
                    cloudMedias = new ArrayList<>();
                } else {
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
                        String galleryId = tuBanKeyValue.get(F_ID);
                        final List<Media> cloudList = new ArrayList<>();
                        final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, cloudList, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }

                                if (success) {
                                    // Old cloud items are removed, then each new photo or video
                                    // whose id is not already in the grid or in the new list is
                                    // put on the map layer. Types 202 and 203 go to the detail
                                    // page's scan list, and the rest are spliced into the grid and
                                    // appended to the pager.
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    List<Media> sMedias = new ArrayList<>();
                                    for (Media media : cloudList) {
                                        if (media.getType() != 1 && media.getType() != 2)
                                            continue;
                                        boolean contains = false;
                                        for (Media med : medias) {
                                            if (media.getId().equals(med.getId())) {
                                                contains = true;
                                                break;
                                            }
                                        }

                                        for (Media med : cloudMedias) {
                                            if (media.getId().equals(med.getId())) {
                                                contains = true;
                                                break;
                                            }
                                        }
                                        if (!contains) {
                                            //显示图集
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().showMediaLayer(media);

                                            if (media.getTypeType() == 202
                                                    || media.getTypeType() == 203) {
                                                sMedias.add(media);
                                            } else {
                                                cloudMedias.add(media);
                                            }
                                        }
                                    }

                                    // Toasts "no cloud photos" only when neither list got
                                    // anything. When only scan items arrived, the toast says they
                                    // were synced as attachments instead.
                                    if (cloudMedias.size() == 0) {
                                        if (CollectionUtil.isEmpty(sMedias)) {
                                            ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                        }
                                    } else {
                                        showCloud = true;

                                        medias.addAll(medias.size() - 1, cloudMedias);

                                        noTakePicMedias.addAll(cloudMedias);

                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }

                                    if (CollectionUtil.isNotEmpty(sMedias)) {
                                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setScanMedias(sMedias);

                                        if (cloudMedias.size() == 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "同步到了宗地房屋附件");
                                        }
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                                }
                            }
                        });
                    }
                });

            }
        }
    }

    public void select() {
        // Picker without a camera entry, in mode 1. Results come back under PHOTO_CODE.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    public void takepic() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Proceeds only if some app handles image capture. The file is named by current
        // milliseconds plus .jpg and the result comes back under code 31.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            String filename = System.currentTimeMillis() + ".jpg";
            tmpPicFile = FileUtil.createFile(mContext, filename);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));
            //系统相机拍照的请求码
            startActivityForResult(takePictureIntent, 31);
        } else {
            ToastUtil.showMsg(mContext, R.string.msg_no_camera);
        }
    }

    /**
     * 刷新adapter的数据
     */
    public void refreshDatas() {
        initDatas();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                // "isAdd" defaults to true, so a result without it still reloads the lists and
                // refreshes the detail page's layers and navigation icon.
                if (data != null && data.getBooleanExtra("isAdd", true)) {
                    haveChange = true;
                    initDatas();
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getBooleanExtra("isDel", false)) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        } else if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                if (photos != null) {
                    // Each existing picked file is copied into saveDir under its own name, unless
                    // a file of that name is already there. In that case the existing copy is
                    // reused.
                    for (int i = 0; i < photos.size(); i++) {
                        String currentPicPath = photos.get(i);
                        File selectPic = new File(currentPicPath);
                        if (selectPic.exists()) {
                            if (!new File(saveDir).exists()) {
                                new File(saveDir).mkdirs();
                            }
                            String filename = saveDir + File.separator + selectPic.getName();

                            File localMedia = new File(filename);
                            if (!localMedia.exists()) {
                                try {
                                    localMedia.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileUtil.copyFile(currentPicPath, filename);
                            }
                            if (localMedia.length() >= SIZE10M) {
                                //直接拷贝，尝试压缩
                                Bitmap bitmap = BitmapFactory.decodeFile(filename);
                                ImgCompressUtil.qualityCompress(bitmap, localMedia, 40);//压缩到10M以内，压缩质量40
                            }

                            Media addMedia = new Media();
                            addMedia.setId(UUID.randomUUID().toString());
                            addMedia.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));//图斑id
                            addMedia.setLocalPath(filename);
                            addMedia.setTime(String.valueOf(System.currentTimeMillis()));
                            addMedia.setType(1);
                            // The server path follows media/<user
                            // id>/<f_id>/<time>/<type>/<id>.jpg. The type segment is 1 because
                            // every picked item is stored as a photo.
                            addMedia.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), tuBanKeyValue.get(F_ID), addMedia.getTime(), addMedia.getType(), addMedia.getId(), "jpg"));

                            addMedia.setTypeType(mTypetype);
                            dataManager.insertMedia(addMedia, error);

                            // Inserted at index 3 so new items follow the three placeholders and
                            // appear as newest.
                            medias.add(3, addMedia);
                        }
                    }
                    if (mediaAdapter != null) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 31) {
            if (resultCode == Activity.RESULT_OK) {
                if (!new File(saveDir).exists()) {
                    new File(saveDir).mkdirs();
                }
                // Same flow as the picker branch for the single system-camera file, which keeps
                // its millisecond-based name inside saveDir.
                String filename = saveDir + File.separator + tmpPicFile.getName();

                File localMedia = new File(filename);
                if (!localMedia.exists()) {
                    try {
                        localMedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copyFile(tmpPicFile.getPath(), filename);
                }
                if (localMedia.length() >= SIZE10M) {
                    //直接拷贝，尝试压缩
                    Bitmap bitmap = BitmapFactory.decodeFile(filename);
                    ImgCompressUtil.qualityCompress(bitmap, localMedia, 40);//压缩到10M以内，压缩质量40
                }

                Media addMedia = new Media();
                addMedia.setId(UUID.randomUUID().toString());
                addMedia.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                addMedia.setLocalPath(filename);
                addMedia.setTime(String.valueOf(System.currentTimeMillis()));
                addMedia.setType(1);
                addMedia.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), tuBanKeyValue.get(F_ID), addMedia.getTime(), addMedia.getType(), addMedia.getId(), "jpg"));

                addMedia.setTypeType(mTypetype);

                dataManager.insertMedia(addMedia, error);

                medias.add(3, addMedia);

                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 下载原图，保存到本地并写入媒体库
     */
    private void saveOrgImg(final View view) {
        // Downloading the original needs an online login and a network. The button is hidden
        // during the work and shown again on any failure.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        view.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Saves to USER_PATH/gallery/media/<gallery id>/<gallery id>_<millis><ext>. The
                // extension is .jpg for type 1 or any unlisted type, .mp4 for 2 and .mp3 for 3.
                String localPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                String format = ".jpg";
                switch (showMedia.getType()) {
                    case 1:
                        format = ".jpg";
                        break;
                    case 2:
                        format = ".mp4";
                        break;
                    case 3:
                        format = ".mp3";
                        break;
                    default:
                        break;
                }
                String name = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + format;
                boolean downSuccess = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), name, localPath, error);
                if (downSuccess) {
                    //保存一份
                    showMedia.setLocalPath(localPath + File.separator + name);
                    // On a successful insert, the local path is copied onto the first item with
                    // the same id in both the grid and pager lists, so both redraw from the new
                    // file.
                    if (dataManager.insertMedia(showMedia, error)){

                        for (Media od:medias){
                            Media media = od;
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }

                        for (Media od:noTakePicMedias){
                            Media media = od;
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
                                view.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    class PhotoPagerAdapter extends PagerAdapter {
        /**
         * Holds the list object it was given. Edits made elsewhere to noTakePicMedias show up
         * after notifyDataSetChanged.
         */
        private List<Media> mediaList;

        public PhotoPagerAdapter(List<Media> medias) {
            mediaList = medias;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity comparison matches a page
            // to its key.
            return view == o;
        }

        //这里传进来的viewgroup为viewpagfix
        @Override
        public Object instantiateItem( ViewGroup container, final int position) {
            View view = null;

            final Media media = mediaList.get(position);

            // Photos show a cloud badge for cloud items. A "view original (size K)" button appears
            // only offline for a non-cloud photo that has no local file, and tapping it runs
            // saveOrgImg.
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView imageView = (PhotoView) view.findViewById(R.id.photo_view);
                final TextView tvSave = (TextView) view.findViewById(R.id.save_img);
                ImageView ivCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                }else{
                    ivCloud.setVisibility(View.GONE);
                }

                String photoUrl;
                if (mIsOnlinePreview) {
                    //在线数据

                    photoUrl = media.getDownloadUrl();
                    if (photoUrl.contains("obs")) {
                        photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_200";
                    }

                    tvSave.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        //离线数据
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            photoUrl = media.getServerpath();
                        } else {
                            photoUrl = media.getDownloadUrl();
                        }
                        tvSave.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            photoUrl = media.getLocalPath();
                            tvSave.setVisibility(View.GONE);
                        } else {
                            photoUrl = media.getServerpath();

                            if (photoUrl.contains("obs")) {
                                photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            tvSave.setVisibility(View.VISIBLE);
                            tvSave.setText("查看原图（" + media.getMediaSize() + "K）");
                        }
                    }
                }
                //保存原图
                tvSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载原图，保存到空间，同时保存到本地媒体库db
                        saveOrgImg(v);
                    }
                });

                Glide.with(getActivity()).load(photoUrl).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic))
                        .into(imageView);
                /*
                 * 动态添加
                 */
                container.addView(view);
            } else if (media.getType() == 5) {
                // Drone JPG pages are a bare PhotoView loaded from the view URL. An empty URL is
                // passed to Glide as null.
                PhotoView imageView = new PhotoView(mContext);
                String photoUrl = !TextUtils.isEmpty(media.getFlyViewUrl()) ? media.getFlyViewUrl() : null;

                Glide.with(getActivity()).load(photoUrl).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic))
                        .into(imageView);
                /*
                 * 动态添加
                 */

                container.addView(imageView);
                view = imageView;
            } else if (media.getType() == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    // Reports playback position to the detail page only while the pager is showing
                    // and this page is the current one.
                    @Override
                    public void progress(int nowLenght) {
                        //视频播放进度改变监听
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().updateVideoMSEL(mediaId, nowLenght);
                        }
                    }
                });
                // The video source follows the same preference as photos: the download URL online,
                // then the download URL or server path for cloud items, then the local file or
                // server path.
                String path;
                if (mIsOnlinePreview) {
                    //在线数据
                    path = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        //离线数据
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            path = media.getServerpath();
                        } else {
                            path = media.getDownloadUrl();
                        }
                    } else {
                        //离线数据
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            path = media.getLocalPath();
                        } else {
                            path = media.getServerpath();
                        }
                    }
                }
                Glide.with(getActivity()).load(path).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());
                niceVideoPlayer.setController(controller);
                // The controller's image view gets a cover loaded from the same path, and the
                // player is set up with the app instance and path.
                niceVideoPlayer.setUp(mApp, path, null);

                container.addView(view);
            }

            // Any other type adds nothing and returns null.
            return view;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to the type parameter is erased at run time, so any Throwable, checked ones
        // included, leaves the wrappers unchecked. The declared return is never reached.
        throw (T) thrown;
    }
}
