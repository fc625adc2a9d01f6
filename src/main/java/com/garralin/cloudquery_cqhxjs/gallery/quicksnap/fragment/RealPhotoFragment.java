/*
 * Shows one gallery's media as a four-column grid and, on tap, as a full-size pager with arrows,
 * zoomable photos and video playback. Two lists are shared and edited in place: medias backs the
 * grid and also holds the camera entry tile, drone results and the cloud toggle tile;
 * noTakePicMedias backs the pager and holds only viewable items. onCreateView wires views, then
 * adapters, then initDatas, which loads the media and fetches drone results on a worker thread. A
 * drone 3D archive can be downloaded, unpacked and opened. Camera results come back through
 * onActivityResult, and host pages are updated through MainActivity's pageManager, chosen by
 * fromTag.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.IUnZipProgress;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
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
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

public class RealPhotoFragment extends BasePhotoFragment {

    /**
     * Request code for the camera screen opened in getAudioPermission_aroundBody2. It is also put
     * into that intent as the request_code extra, so the result can arrive either through
     * onActivityResult or relayed by ActivityResultReceiver.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Handled in onActivityResult: an OK result whose isDel extra is true marks a change and opens
     * the delete confirmation for the current item.
     */
    private static final int SHOW_VIDEO = 10004;
    /**
     * xml布局view
     */
    private View rootView;
    /**
     * Grid of tiles; it is hidden while the large view showLayout is visible and shown again by
     * onBackPhotoClick or after a delete.
     */
    private RecyclerView mediasRecycler;
    /**
     * Pager for the large view; its adapter is always built over noTakePicMedias, so a pager
     * position indexes that list.
     */
    private ViewPagerFix viewImgVp;
    /**
     * Container of the large view; onScrollChange resizes it to match the state of scrollLayout.
     */
    private RelativeLayout showLayout;
    /**
     * Image loaded with the same URL as the tapped tile when the large view opens; the pager pages
     * are loaded separately by PhotoPagerAdapter.
     */
    private PhotoView showImg;
    /**
     * Previous and next arrows; the grid click handler and onPageSelected hide the left one on the
     * first page and the right one on the last page.
     */
    private ImageView leftImg, rightImg;

    /**
     * 适配器相关
     */
    private CommonAdapter mediaAdapter;
    /**
     * Holds a reference to noTakePicMedias itself rather than a copy, so edits to that list reach
     * the pager once it is notified.
     */
    private PhotoPagerAdapter photoAdapter;

    /**
     * 数据相关
     */
    private Context mContext;

    /**
     * Grid order when not in online preview: camera entry first, then drone results, local media,
     * cloud media when shown, and the cloud toggle tile last, except for snapshots, which have no
     * cloud tile.
     */
    private List<Media> medias = new ArrayList<>();//所有展示的多媒体（含拍摄入口，云端入口）
    /**
     * Collects only type 1 items while loading and loses an item when it is deleted.
     */
    private List<Media> photos = new ArrayList<>();//所有图片（不含云端的)
    /**
     * Pager list: photos and videos (types 1 and 2), drone jpg results (type 5) and cloud items
     * while shown, but never entry tiles or 3D results (type 4).
     */
    private List<Media> noTakePicMedias = new ArrayList<>();//除去拍摄入口图片的多媒体
    /**
     * Sentinel tile matched with equals in binding and clicks; tapping it starts the camera and
     * audio permission chain and then the camera screen.
     */
    private Media takeMedia = new Media();//拍摄入口多媒体
    /**
     * Sentinel tile matched with equals; binding gives it the plane picture, and tapping it hands
     * the gallery to UAVutil.callUAV.
     */
    private Media takeMediaPlane = new Media();//无人机入口多媒体
    /**
     * Single drone result filled by setFlyResult from one FlyResult.
     */
    private Media mediaFlyResult = new Media();//当前无人机成果
    /**
     * Item currently shown in the large view. Tile clicks, pager page changes and the arrows set
     * it; delete and save read it; a successful delete sets it back to null.
     */
    private Media showMedia;//当前展示的多媒体
    /**
     * Rebuilt by setFlyResults on a worker thread, then read on the UI thread to insert results
     * into the grid; its size goes to the camera screen as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();//所有无人机成果
    /**
     * Created on first use as a dialog that neither touch nor back can cancel; the 3D download and
     * the cloud fetch share it, and each path dismisses it itself.
     */
    private ProgressDialog mProgress;
    /**
     * 通用
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Chooses which host page receives highlights, bottom-action visibility and refreshes;
     * FROM_SNAP also shows mark icons and leaves out the cloud toggle tile.
     */
    private PhotoFragFromTag fromTag;//责任网快照,任务 快照  入口标签
    /**
     * Source of the gallery id, the shapes and the online media list; when it is null, initDatas
     * loads nothing.
     */
    private Gallery gallery;//父相册
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView.
     */
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Written on the delete worker thread and read by the UI runnable that the same worker posts
     * afterwards.
     */
    private boolean bDel;
    /**
     * Set by a camera add, a video-screen delete and some gallery deletes; checkChange reports it
     * and resetChange clears it.
     */
    private boolean haveChange;
    /**
     * Bottom sheet whose open or closed state decides the height of the large view in
     * onScrollChange.
     */
    private ScrollLayout scrollLayout;
    //是否在线预览
    private boolean mIsOnlinePreview;

    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Cloud toggle tile; its icon follows showCloud and tapping it calls zoomCloudMedia with the
     * opposite of showCloud.
     */
    private Media zoomCloudMedia = new Media();//云端对标识media
    /**
     * Cache of fetched cloud items; hiding removes them from the lists but keeps them here, so
     * showing them again needs no new request.
     */
    private List<Media> cloudMedias = new ArrayList<>();//云端媒体
    /**
     * True while cloud items are inside medias and noTakePicMedias; initDatas resets it because it
     * rebuilds both lists.
     */
    private boolean showCloud = false;//是否显示了云端媒体
    /**
     * Used for login state, server calls and as the video player's context; only the two longer
     * constructors set it.
     */
    private SurveyApp mApp;
    /**
     * Only the six-argument constructor sets it; the other constructors leave it false, so deletes
     * never set haveChange in that case.
     */
    private boolean isApply;

    /**
     * Leaves mApp, gallery, fromTag and scrollLayout null. Android needs a public no-argument
     * constructor to recreate a fragment, and recreation does not call the longer constructors.
     */
    public RealPhotoFragment() {
    }

    /**
     * Receives its collaborators directly instead of through an arguments Bundle; the annotation
     * suppresses the lint check against such fragment constructors.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public RealPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, Gallery gallery, boolean onlinePreview, PhotoFragFromTag fromTag) {
        mApp = app;
        this.fromTag = fromTag;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = onlinePreview;
    }

    /**
     * Same as the five-argument constructor, and also sets isApply, which lets a confirmed delete
     * mark the gallery as changed for snapshot and task entries.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public RealPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, Gallery gallery, boolean onlinePreview, PhotoFragFromTag fromTag, boolean isApply) {
        mApp = app;
        this.fromTag = fromTag;
        this.isApply = isApply;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = onlinePreview;
    }

    /**
     * Filled on the first call of each permission-wrapped method through reflection and reused on
     * later calls.
     */
    private static Annotation takeMediasAnnotation;
    private static Annotation getAudioPermissionAnnotation;
    /**
     * Join point descriptors built once in the static block below and passed to Factory.makeJP on
     * every call.
     */
    private static JoinPoint.StaticPart takeMediasStaticPart;
    private static JoinPoint.StaticPart getAudioPermissionStaticPart;

    /**
     * Join point descriptors of takeMedias and getAudioPermission, whose bodies run through
     * PermissionAspect (RealPhotoFragmentAdviceClosureTakeMedias and RealPhotoFragmentAdviceClosureGetAudioPermission).
     */
    static {
        Factory factory = new Factory("RealPhotoFragment.java", RealPhotoFragment.class);
        // The modifier strings 2 and 1 match java.lang.reflect.Modifier.PRIVATE and PUBLIC, for
        // the private takeMedias and the public getAudioPermission; both signatures take no
        // parameters and return void.
        takeMediasStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "takeMedias", "com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment", "", "", "", "void"), 177);
        getAudioPermissionStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getAudioPermission", "com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment", "", "", "", "void"), 1606);
    }

    // 获取拍摄照片/视频权限（权限申请由切面处理）
    @Permission(requestCode = 122, value = "android.permission.CAMERA")
    private void takeMedias() {
        // The body itself is not run here. The method builds a join point with this fragment as
        // both this and target, wraps it in its closure and passes it to PermissionAspect together
        // with the @Permission annotation, which carries request code 122 and the camera
        // permission.
        JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this);
        ProceedingJoinPoint linkClosureAndJoinPoint = new RealPhotoFragmentAdviceClosureTakeMedias(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
        Annotation annotation = takeMediasAnnotation;
        try {
            if (annotation == null) {
                // getDeclaredMethod also finds private methods. The string must match the method
                // name, so renaming takeMedias without updating it makes this throw and fail every
                // tap on the camera tile.
                annotation = RealPhotoFragment.class.getDeclaredMethod("takeMedias").getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The real body, takeMedias_aroundBody0, runs only when the aspect proceeds this join
        // point.
        PermissionAspect.aspectOf().aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
    }

    /**
     * Runs when the camera-permission join point proceeds; it chains into getAudioPermission,
     * which goes through the aspect again. The camera screen therefore opens only after both the
     * camera and the record-audio stages.
     */
    static final void takeMedias_aroundBody0(RealPhotoFragment realPhotoFragment, JoinPoint joinPoint) {
        //检测录音权限
        realPhotoFragment.getAudioPermission();
    }

    //无人机成果瓦片下载至本地并展示
    private void downLoadAndShow3D(final Media downloadMedia) {
        // Clearing this flag stops bindMedia from cancelling and restarting this same download
        // each time the tile is bound again.
        downloadMedia.setFlyNeedProgrees(false);
        // Pipeline: check size and free space, download the archive, drop missing or empty files,
        // unpack, then report on the main thread. Each step saves the media's state through
        // GalleryDao so the tile can show it after reopening.
        Observable.just(downloadMedia)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media media) {
                        boolean next = false;
                        // Blocking request for the remote archive size; the value is later stored
                        // as the total for the tile's percentage.
                        long size = FileDownloader.getInstance().getFileSize(media.get_3DdownLoadUrl());
                        // The download goes ahead only when free external storage is at least
                        // three times the archive size. For example, a 200 MB archive needs 600 MB
                        // free. Otherwise the item is filtered out, the progress dialog closes and a
                        // message is shown.
                        long extStorageFreeSize = FileUtil.getExtStorageFreeSize();
                        // An exception thrown inside the predicate ends the chain in the error
                        // consumer at the bottom, which closes the dialog and shows a
                        // download-error toast.
                        if (size == 0L) {
                            //获取3D成果大小异常
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        if (size == 0L) {
                            Observable.just(1)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) {
                                            if ((mProgress != null) && (mProgress.isShowing())) {
                                                mProgress.dismiss();
                                            }
                                        }
                                    });
                        } else if (extStorageFreeSize >= 3 * size) {
                            //剩余空间满足条件
                            next = true;
                            media.set_3DtotalSize(size);
                            //保存下记录
                            GalleryDao.getInstance(mContext).save3DMedia(media);
                        } else {
                            // Posted to the UI thread because the dialog and the toast must be
                            // touched there, while this predicate may run on another thread.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((mProgress != null) && (mProgress.isShowing())) {
                                        mProgress.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext, "存储空间不足");
                                }
                            });
                        }
                        return next;
                    }
                })
                .flatMap(new Function<Media, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(Media downloadMedia) {
                        // Archives are stored as <id>.rar in the 3D tile folder; setFlyResults and
                        // the unzip-retry click build the same path.
                        final File file = new File(SurveyApp._3DTITLE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The file name always ends in .rar, so unZipFile later takes its rar
                        // branch. Each callback updates the same media object, saves it and
                        // refreshes the grid.
                        FileDownloader.getInstance().download(downloadMedia.get_3DdownLoadUrl(), file.getAbsolutePath(), downloadMedia.getId() + ".rar", new DownloadCallback() {
                            @Override
                            public void onProgress(int progress, long currentSize, long totalSize) {
                                // The first progress callback closes the dialog; from then on the
                                // tile shows progress. Subscribing on the main scheduler makes
                                // accept run on the main thread.
                                Observable.just(1)
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) {
                                                if ((mProgress != null) && (mProgress.isShowing())) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                        });
                                // State 98 means downloading and is saved on every progress
                                // callback; when the gallery is reloaded with this state,
                                // setFlyResults sets flyNeedProgrees so that binding can restart
                                // the download.
                                downloadMedia.set_3DdataLoadState(98);
                                downloadMedia.set_3DdownSize(currentSize);
                                //保存下记录
                                GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                                updataAdapter(downloadMedia);
                            }

                            @Override
                            public void onComplete() {
                                // 97 with zip state 96 is the downloaded but not yet unpacked
                                // state; setting the size to the total makes the tile read
                                // complete.
                                downloadMedia.set_3DdataLoadState(97);
                                downloadMedia.set_3DzipState(96);
                                downloadMedia.set_3DdownSize(downloadMedia.get_3DtotalSize());
                                //保存下记录
                                GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                                updataAdapter(downloadMedia);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Observable.just(1)
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) {
                                                if ((mProgress != null) && (mProgress.isShowing())) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                        });
                                // 92 marks a download error; the tile then shows an error label,
                                // and tapping it starts the download again, since the click
                                // handler accepts 92.
                                downloadMedia.set_3DdataLoadState(92);
                                //保存下记录
                                GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                                updataAdapter(downloadMedia);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "下载错误：" + t.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                // 91 marks a pause; a tap during download cancels it, and this
                                // callback saves the paused state.
                                downloadMedia.set_3DdataLoadState(91);
                                //保存下记录
                                GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                                updataAdapter(downloadMedia);
                            }
                        });

                        Observable<File> fileRibbonFix = null;
                        // The archive is passed on only if the state is already 97 when download
                        // returns. A failed download (92) ends the chain quietly, as onError has
                        // shown its reason; otherwise null is returned in place of a file.
                        if (downloadMedia.get_3DdataLoadState() == 97) {
                            //得到的rar文件
                            final File _3dFile = new File(SurveyApp._3DTITLE_PATH, downloadMedia.getId() + ".rar");
                            // Emits the archive that the download just completed, at the same path
                            // it was written to.
                            fileRibbonFix = Observable.just(_3dFile);
                        } else if (downloadMedia.get_3DdataLoadState() == 92) {
                            fileRibbonFix = Observable.empty();
                        }
                        return fileRibbonFix;
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        // Drops a missing or empty archive, so nothing is unpacked and the
                        // subscriber gets no item.
                        return file.exists() && file.length() > 0;
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File _3dFile) {
                        // rar解压缩目标路径
                        final String _3DinputFileName = SurveyApp._3DTITLE_PATH + File.separator + downloadMedia.getId();
                        unZipFile(_3dFile, new File(_3DinputFileName), downloadMedia);
                        // Checked right after unZipFile returns, so only an unpack that succeeded
                        // before returning gives 94. Any other state yields null, which RxJava
                        // reports as an error to the consumer below.
                        return downloadMedia.get_3DzipState() == 94 ? Observable.just(new File(_3DinputFileName)) : null;
                    }
                })
                .compose(RxJavaUtil.<File>transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file1) {
                        // Main-thread success handler after the unpack gave a folder.
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        // Any error in the chain, including the zero-size exception, closes the
                        // dialog before the toast.
                        if ((mProgress != null) && (mProgress.isShowing())) {
                            mProgress.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "下载错误");
                    }
                });
    }

    /**
     * 解压
     *
     * @param inputFile  待解压文件
     * @param outputFile 解压缩目标路径
     */
    private void unZipFile(File inputFile, File outputFile, final Media downloadMedia) {
        // Chooses the extractor by extension; a name ending in neither .rar nor .zip is ignored
        // and the zip state stays as it was.
        if (inputFile.getName().endsWith(".rar")) {
            // Every callback saves the media and refreshes the grid: start and progress set 95
            // (unpacking), success sets 94 and records the output folder, failure sets 93 (unpack
            // error).
            ZipUtils.UnRarFolder(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onProgress(long cur, long sum) {
                    downloadMedia.set_3DzipState(95);
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }

                @Override
                public void onStart(long total) {
                    downloadMedia.set_3DzipState(95);
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }

                @Override
                public void onSuccess() {
                    downloadMedia.set_3DzipState(94);
                    // The unpacked folder path is kept on the media and saved, beside the 94
                    // state.
                    downloadMedia.set_3dUnzipPath(outputFile.getAbsolutePath());
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }

                @Override
                public void onFail(Exception e) {
                    downloadMedia.set_3DzipState(93);
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }
            });
        } else if (inputFile.getName().endsWith(".zip")) {
            // Same state updates as the rar branch, using the zip extractor.
            ZipUtils.UnZipFolder(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onProgress(long cur, long sum) {
                    downloadMedia.set_3DzipState(95);
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }

                @Override
                public void onStart(long total) {
                    downloadMedia.set_3DzipState(95);
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }

                @Override
                public void onSuccess() {
                    downloadMedia.set_3DzipState(94);
                    downloadMedia.set_3dUnzipPath(outputFile.getAbsolutePath());
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }

                @Override
                public void onFail(Exception e) {
                    downloadMedia.set_3DzipState(93);
                    //保存下记录
                    GalleryDao.getInstance(mContext).save3DMedia(downloadMedia);
                    updataAdapter(downloadMedia);
                }
            });
        }
    }

    /**
     * 更新适配器
     */
    private void updataAdapter(final Media _3Dmedia) {
        // Subscribing on the main scheduler lets download and unzip callbacks from any thread
        // refresh the grid safely.
        Observable.just(_3Dmedia)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) {
                        if ((mediaAdapter != null) && (mediaAdapter.getItems() != null)) {
                            List<?> items = mediaAdapter.getItems();
                            // A tile matches by equals or, failing that, by id, so a different
                            // Media object for the same result still refreshes the grid; with no
                            // match nothing is redrawn.
                            if (items.contains(_3Dmedia)) {
                                mediaAdapter.notifyDataSetChanged();
                            } else {
                                for (Object o : items) {
                                    Media data = (Media) o;
                                    if (data.getId().equals(_3Dmedia.getId())) {
                                        mediaAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 初始化大图适配器及翻页监听
     */
    private void initPagerAdapter() {
        // The listener is added only on the first call; later calls to initDatas set a new adapter
        // on the same pager and keep this listener.
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Positions index noTakePicMedias, the list behind the pager, so the current
                    // item and the highlight on the host page follow each swipe or setCurrentItem
                    // call.
                    showMedia = noTakePicMedias.get(position);
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        ((MainActivity) getActivity()).pageManager.getSnapDetail().setArrowMSEL(showMedia.getId());
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(showMedia.getId());
                    } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(showMedia.getId());
                    }
                    // Drone photos (type 5) hide the host's bottom actions; on task pages cloud
                    // items hide them too, matching what delete and save refuse.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                    // Example with three items: position 0 hides the left arrow, position 2 hides
                    // the right one, and position 1 shows both.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

            });
        }
    }

    /**
     * 初始化数据适配器
     */
    private void initDatas() {
        // With no gallery the method returns at once and every list keeps its current contents.
        if (gallery != null) {
            List<Media> mediaList = new ArrayList<Media>();
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            // Cloud items are dropped because the lists are rebuilt, but cloudMedias keeps them,
            // so the next toggle shows them again without fetching.
            showCloud = false;
            if (mIsOnlinePreview) {
                // Online preview shows only photos and videos (types 1 and 2) from the gallery's
                // online list.
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                }
            } else {
                // Reads the gallery's stored media; on failure a toast shows the error text and
                // the grid holds only the entry tiles.
                boolean isOk = GalleryDao.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error);
                if (isOk) {
                    for (Media media : mediaList) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "获取多媒体失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }


            // Entry tiles are added only outside online preview: the camera entry at index 0 and
            // the cloud tile at the end, except for snapshots.
            if (!mIsOnlinePreview) {
                medias.add(0, takeMedia);
                if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                    medias.add(zoomCloudMedia);
                }
            }
            //更新图片适配器,原图适配器
            mediaAdapter.notifyDataSetChanged();
            // A new pager adapter over the same rebuilt list resets the pager's pages.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.setOffscreenPageLimit(0);
            mediasRecycler.setVisibility(View.VISIBLE);


            //非在线预览时加载无人机成果
            if (!mIsOnlinePreview) {
                // Drone results are fetched off the main thread. In both paths the lists are
                // changed and the adapters notified on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String bizId = gallery.getId();
                        ArrayList<FlyResult> flyResults = new ArrayList<>();
                        boolean success;
                        // On success the results are turned into media by setFlyResults, still on
                        // this worker thread; importFile is called first, and exportFile too when
                        // no results come back.
                        success = mApp.getSurveyLogic().getFlyResultsByGalleryId(bizId, flyResults, error);
                        if (success) {
                            GalleryDao.getInstance(mContext).importFile(gallery.getId(), error);
                            if (CollectionUtil.isEmpty(flyResults)) {
                                GalleryDao.getInstance(mContext).exportFile(gallery.getId(), error);
                            }
                            setFlyResults(flyResults);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //非在线预览时成果排在拍摄入口之后
                                    int pos = mIsOnlinePreview ? 0 : 1;
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(pos + i, mediaFlyResults.get(i));
                                        Media flyResultMedia = mediaFlyResults.get(i);
                                        if (!TextUtils.isEmpty(flyResultMedia.getFlyViewUrl())) {
                                            //jpg格式要添到大图里面，3D成果不能
                                            if ("jpg".equals(flyResultMedia.getFlyFormat()) && flyResultMedia.getType() != 4) {
                                                noTakePicMedias.add(flyResultMedia);
                                            }
                                        }
                                    }
                                    //云端入口移到末尾
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // When the server call fails, stored drone media is used instead: type
                            // 5 goes to both lists, type 4 to the grid only, and both are appended
                            // after the local media rather than after the camera entry.
                            final List<Media> mediaList = new ArrayList<Media>();
                            final boolean isOk = GalleryDao.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error);
                            if (isOk) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Media media : mediaList) {
                                            if (media.getType() == 5) {
                                                medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == 4) {
                                                medias.add(media);
                                            }
                                        }
                                        //云端入口移到末尾
                                        if (medias.contains(zoomCloudMedia)) {
                                            medias.remove(zoomCloudMedia);
                                        }
                                        if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                                            medias.add(zoomCloudMedia);
                                        }
                                        //更新图片适配器,原图适配器
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });
            }

        }
    }

    private void initRecycler() {
        // Four columns match the tile size in bindMedia, which is a quarter of the screen width.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter(getActivity(), Media.class, R.layout.item_media_layout) {

            // Called from convert for each item to fill and wire one tile.
            protected void bindMedia(ViewHolder holder, final Media media, int position) {
                // Square tiles sized from screen width: on a 1080 px wide screen each tile is 270
                // x 270 px.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                final ImageView iconMark = (ImageView) holder.getView(R.id.icon_mark);
                TextView downlodeTv = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);

                ImageView ivCloudMark = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tvName = (TextView) holder.getView(R.id.tv_rname);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                // The cloud mark, name and date appear only on cloud items and are hidden again on
                // recycled views.
                if (media.isCloud()) {
                    ivCloudMark.setVisibility(View.VISIBLE);
                    tvName.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                } else {
                    ivCloudMark.setVisibility(View.GONE);
                    tvName.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                }
                if (media.getType() == 4) {
                    // For 3D results the download label shows when nothing is downloaded (99) and,
                    // green and reading view, once unpacked (97 with 94); the next block hides it
                    // while downloading.
                    if (media.get_3DdataLoadState() == 99) {//未下载
                        downlodeTv.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//已解压
                        downlodeTv.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 21) {
                            downlodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        } else {
                            downlodeTv.setBackgroundColor(mContext.getResources().getColor(R.color.camera_progress_three));
                        }
                        downlodeTv.setText("查看");
                    }
                } else {
                    downlodeTv.setVisibility(View.GONE);
                }
                if (media.getType() == 4) {
                    if (media.get_3DdataLoadState() == 98) {//正在下载
                        _3dLayout.setVisibility(View.VISIBLE);
                        // A zero total, meaning no size was stored, shows 0% instead of dividing
                        // by zero.
                        int pro = media.get_3DtotalSize() == 0 ? 0 : (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100);
                        progressTv.setText(pro + "%");
                        stateIcon.setImageResource(R.drawable.play_video_icon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downlodeTv.setVisibility(View.GONE);
                        //退出后再进入要重新开始下载
                        if (media.isFlyNeedProgrees()) {
                            if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                downLoadAndShow3D(media);
                            }
                        }
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {//已下载
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 91) {//暂停
                        _3dLayout.setVisibility(View.VISIBLE);
                        int pro = media.get_3DtotalSize() == 0 ? 0 : (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100);
                        progressTv.setText(pro + "%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {//正在解压
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//已解压
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        // The overlay is hidden for unpacked results, leaving only the view label
                        // from the block above.
                        _3dLayout.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {//解压错误
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 92) {//下载错误
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                    }
                } else {
                    _3dLayout.setVisibility(View.GONE);
                }

                // Picture choice, tested in order: camera entry, plane entry, ordinary media and
                // the cloud tile (not type 4 or 5 and no drone URL), drone jpg, then the default
                // 3D icon for everything else.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).apply(new RequestOptions().centerCrop()).into(itemImg);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(itemImg);

                } else if (media.getType() != 5 && media.getType() != 4 && TextUtils.isEmpty(media.getFlyViewUrl())) {//不是成果
                    //云端
                    if (media.equals(zoomCloudMedia)) {
                        // The cloud tile's picture reflects whether cloud items are shown, so it
                        // can act as the toggle.
                        if (showCloud) {
                            Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic)
                                    .into(itemImg);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic)
                                    .into(itemImg);
                        }
                    } else if (media.isCloud()) {
                        String imgUrl = null;
                        // Cloud items prefer the download URL and fall back to the server path.
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            imgUrl = media.getServerpath();
                        } else {
                            imgUrl = media.getDownloadUrl();
                        }
                        // Photo URLs containing obs get a resize query that asks for a fixed
                        // height of 100 for the thumbnail; videos and other URLs are loaded
                        // unchanged.
                        if (media.getType() == 1 && imgUrl.contains("obs")) {
                            imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_100";
                        }

                        Glide.with(mContext).asBitmap().load(imgUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(itemImg);
                        tvName.setText(media.getRname());
                        // getTime must parse as a long, or Long.valueOf throws while binding.
                        tvDate.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf, Long.valueOf(media.getTime())));
                    } else {
                        String imgUrl;
                        // Online preview always uses the download URL; otherwise a local copy wins
                        // and the server path is the fallback.
                        if (mIsOnlinePreview) {
                            imgUrl = media.getDownloadUrl();
                            if (media.getType() == 1 && imgUrl.contains("obs")) {
                                imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        } else {

                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                imgUrl = media.getLocalPath();
                            } else {
                                imgUrl = media.getServerpath();
                                if (media.getType() == 1 && imgUrl.contains("obs")) {
                                    imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }
                        Glide.with(mContext).asBitmap().load(imgUrl)
                                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(itemImg);
                    }
                } else if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                    //显示成果图
                    String imgUrl = media.getFlyViewUrl();
                    // Drone jpg thumbnails ask for a fixed 100 x 100 size when the URL contains
                    // obs.
                    if (imgUrl.contains("obs")) {
                        imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap()
                            .load(imgUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic).centerCrop())
                            .into(itemImg);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);//默认图标
                }
                if (media.getType() == 2) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }

                // Mark icons appear only on snapshot photos that are not entry tiles; the selected
                // state shows isMark.
                if (media.getType() == 1 && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && fromTag == PhotoFragFromTag.FROM_SNAP) {
                    iconMark.setVisibility(View.VISIBLE);
                    iconMark.setSelected(media.isMark());
                } else {
                    iconMark.setVisibility(View.GONE);
                }
                itemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tests are ordered: entry tiles first, then osgb results with a view URL
                        // but no tile URL, then 3D results with a tile URL, and any other tile is
                        // either the cloud toggle or opens the large view.
                        if (media.equals(takeMedia)) {
                            takeMedias();
                        } else if (media.equals(takeMediaPlane)) {
                            mApp.getUserName();
                            mApp.getSurveyLogic().getSession();
                            UAVutil.callUAV(mContext, gallery, null);
                        } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                            //跳转到浏览器
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                            startActivity(intent);
                        } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {// 3D成果
                            // A tap during download cancels it and sets the paused state in memory
                            // at once; onCancel in the download callback also saves the paused
                            // state.
                            if (media.get_3DdataLoadState() == 98) {//正在下载并停止
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(91);
                                updataAdapter(media);
                            } else if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91 || media.get_3DdataLoadState() == 92) {
                                //未下载或暂停下载 或 下载错误
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.show();
                                downLoadAndShow3D(media);
                            } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//已解压
                                ((MainActivity) getActivity()).pageManager.getSnapDetail().hiddenLayout();
                                ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(media, (TextUtils.isEmpty(gallery.getShape1()) || gallery.getShape1().equals("")) ? gallery.getShape() : gallery.getShape1());
                            } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {//正在解压
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                            } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {//解压错误
                                // Unpack error: the stored archive is unpacked again into the same
                                // folder without a new download.
                                Observable.just(media)
                                        .map(new Function<Media, File>() {
                                            @Override
                                            public File apply(Media downloadMedia) {
                                                //得到的rar文件
                                                final File _3dFile = new File(SurveyApp._3DTITLE_PATH, downloadMedia.getId() + ".rar");
                                                // rar解压缩目标路径
                                                final File _3DoutputFolderName = new File(SurveyApp._3DTITLE_PATH + File.separator + downloadMedia.getId());
                                                unZipFile(_3dFile, _3DoutputFolderName, downloadMedia);
                                                // When the zip state is not 94 afterwards, map
                                                // yields null, which RxJava treats as an error, so
                                                // the error consumer shows the unpack-error toast.
                                                return downloadMedia.get_3DzipState() == 94 ? _3DoutputFolderName : null;
                                            }
                                        })
                                        .compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File _3DoutputFolderName) {
                                                if (_3DoutputFolderName.exists()) {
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

                        } else {
                            //下方tab显示
                            if (media.equals(zoomCloudMedia)) {
                                // The cloud tile toggles by passing the opposite of the current
                                // showCloud.
                                zoomCloudMedia(!showCloud);

                            } else {
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);
                                int p = 0;
                                // Looks up the tapped item in the pager list; if it is not there,
                                // p stays 0 and the pager does not move.
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    if (noTakePicMedias.get(i).equals(media)) {
                                        if (viewImgVp != null) {
                                            p = i;
                                            viewImgVp.setCurrentItem(i);
                                        }
                                        break;
                                    }
                                }

                                // Sizes the large view to the current sheet state before it is
                                // shown.
                                onScrollChange();
                                showMedia = media;
                                // Example: with a single item p is 0 and also the last index, so
                                // both arrows end up hidden.
                                if (p == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);

                                }
                                if (p == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if (p == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }
                                String imgUrl;
                                // Same source rules as the thumbnail, but obs photo URLs ask for
                                // height 200, and offline drone photos use their view URL.
                                if (mIsOnlinePreview) {
                                    imgUrl = media.getDownloadUrl();
                                    if (media.getType() == 1 && imgUrl.contains("obs")) {
                                        imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                } else {
                                    if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                        imgUrl = media.getLocalPath();
                                    } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                        imgUrl = media.getFlyViewUrl();
                                    } else {
                                        imgUrl = media.getServerpath();
                                        if (media.getType() == 1 && imgUrl.contains("obs")) {
                                            imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }
                                }
                                Glide.with(getActivity()).asBitmap().load(imgUrl)
                                        .apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(showImg);
                                // Hides the host's save button, highlights the opened item, and
                                // sets bottom actions as onPageSelected does.
                                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                    ((MainActivity) getActivity()).pageManager.getSnapDetail().setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).pageManager.getSnapDetail().setArrowMSEL(media.getId());
                                    if (showMedia.getType() == 5) {
                                        ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                                    }
                                } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(media.getId());
                                    if (showMedia.getType() == 5 || showMedia.isCloud()) {
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                                    }
                                } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(media.getId());
                                    if (showMedia.getType() == 5 || showMedia.isCloud()) {
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                                    }
                                }
                            }
                        }
                    }
                });
                iconMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.getType() == 1 && !media.equals(takeMedia) && !media.equals(takeMediaPlane)) {
                            // The database is updated first; only on success is the mark flipped
                            // in memory and the adapter redrawn, otherwise the error text is
                            // shown.
                            boolean isSuccess = GalleryDao.getInstance(mContext).updateMediaMark(media.getId(), !media.isMark(), error);
                            if (isSuccess) {
                                media.setMark(!media.isMark());
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder helper, Object item, int position) {
                // Items are set through setItems with Media.class as their type, so the cast holds
                // for everything in medias.
                bindMedia(helper, (Media) item, position);
            }
        };
        // Seeds the entry tiles before data loads; initDatas clears medias and adds them again
        // with the camera entry at index 0, and the contains checks prevent duplicates.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }
            if (!medias.contains(zoomCloudMedia) && fromTag != PhotoFragFromTag.FROM_SNAP) {
                medias.add(zoomCloudMedia);
            }
        }
        // The adapter holds medias itself, so in-place changes elsewhere show after
        // notifyDataSetChanged.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setOffscreenPageLimit(0);
        // Together with the arrows, this is how the large view's page is changed in this class;
        // each change reaches onPageSelected.
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf returns -1 when showMedia is null or not in the pager list, so that case
                // moves nothing.
                int position = noTakePicMedias.indexOf(showMedia);
                // Stepping left needs showMedia to be in the list and not first.
                if (position > 0 && position < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(position - 1);
                    int index = noTakePicMedias.indexOf(showMedia);
                    // setCurrentItem also triggers onPageSelected, which updates the arrows and
                    // the host highlight; this handler sets the bottom actions itself.
                    viewImgVp.setCurrentItem(index);
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = noTakePicMedias.indexOf(showMedia);
                // Example with four items: position 3 is last and -1 means not found, and in both
                // cases the click does nothing.
                if (position != noTakePicMedias.size() - 1 && position >= 0) {
                    showMedia = noTakePicMedias.get(position + 1);
                    int index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index);
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 注册广播
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        // Listens for the app's activity-result action; the receiver turns each such broadcast
        // into an onActivityResult call.
        IntentFilter intentFilter = new IntentFilter("com.leader.activity_for_result");
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver, intentFilter);
    }

    /**
     * 保存原图
     */
    private void saveOrgImg(final View view) {
        // Needs an online login and a connected network; otherwise a toast explains why and
        // nothing is downloaded.
        if (!mApp.isOnlineLogin()) {//离线登录状态，不支持使用该功能
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }else if(!ConnectUtil.isNetworkConnected(mContext)){//当前网络未连接
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }else {
            // Hides the original-image button while downloading; it is shown again only when the
            // download or the save fails.
            view.setVisibility(View.GONE);
            // A local copy keeps the download tied to the item that was shown at the tap, even if
            // showMedia changes before the worker runs.
            final Media showMedia = this.showMedia;
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess;
                    // Files go to USER_PATH/gallery/media/<gallery or task id>, named id_millis
                    // plus an extension; for example id g1, a video, and time 123 give g1_123.mp4.
                    String localDir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator +
                            "media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                    String exten = null;
                    // Type 1 gets .jpg, 2 gets .mp4, 3 gets .mp3, and any other type falls back to
                    // .jpg.
                    switch (showMedia.getType()) {
                        case 1:
                            exten = ".jpg";
                            break;
                        case 2:
                            exten = ".mp4";
                            break;
                        case 3:
                            exten = ".mp3";
                            break;
                        default://其它类型的多媒体处理方式
                            exten = ".jpg";
                    }
                    String localFileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + exten;
                    isSuccess = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), localFileName, localDir, error);
                    if (isSuccess) {
                        //下载成功，更新数据库
                        showMedia.setLocalPath(localDir + File.separator + localFileName);
                        // The local path is saved in the database before the lists are changed, so
                        // a failed save leaves the in-memory lists unchanged.
                        isSuccess = GalleryDao.getInstance(mContext).saveMedia(showMedia, null, false, error);
                        if (isSuccess) {
                            //更新成功，显示提示，失败，显示重试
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
                                    // Both adapters are notified so the grid and the pager can use
                                    // the new local path.
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                    ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                                }
                            });

                        } else {
                            //更新失败，显示重试
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        //下载失败,显示重试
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

    }

    private void setFlyResult(FlyResult flyResult) {
        // A null result is ignored and mediaFlyResult keeps its previous values.
        if (flyResult != null) {
            mediaFlyResult.setId(flyResult.getId());
            mediaFlyResult.setGalleryOrDailyTaskId(gallery.getId());
            mediaFlyResult.setFlyViewUrl(flyResult.getViewurl());
            mediaFlyResult.setFlyFormat(flyResult.getFormat());
        }
    }

    /**
     * Called on a worker thread from initDatas; it rebuilds mediaFlyResults and writes new or
     * reset records to the database as it goes.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (!CollectionUtil.isEmpty(flyResults)) {
            for (FlyResult flyResult : flyResults) {
                Media flyMedia = new Media();
                flyMedia.setId(flyResult.getId());
                flyMedia.setGalleryOrDailyTaskId(gallery.getId());
                // A non-numeric tag falls back to 0 through StringUtil.getInt.
                flyMedia.setTypeType(StringUtil.getInt(flyResult.getTag(), 0));
                flyMedia.setFlyViewUrl(flyResult.getViewurl());
                flyMedia.setFlyFormat(flyResult.getFormat());

                //飞行成果时jpg格式时需要保存到数据库中
                if ("jpg".equals(flyMedia.getFlyFormat())) {
                    flyMedia.setType(5);
                    flyMedia.setApplied(true);
                    GalleryDao.getInstance(mContext).saveMedia(flyMedia, gallery, false, error);
                    GalleryDao.getInstance(mContext).handleMedia(flyMedia);
                }
                // Tile state 2 marks a 3D result: it gets the tile URL, state 99 (not downloaded)
                // and type 4, replacing type 5 for a jpg.
                if (flyResult.getTilestate() == 2) {//3D成果
                    flyMedia.set_3DdownLoadUrl(flyResult.getTileurl());
                    flyMedia.set_3DdataLoadState(99);
                    flyMedia.setType(4);
                    //3D数据保存和JPG一起管理
                    boolean hasRecord = GalleryDao.getInstance(mContext).hasRecord(flyMedia.getId());
                    // A new 3D result is saved as media and as a 3D record; a known one has its
                    // download and unzip state loaded from the database.
                    if (!hasRecord) {
                        flyMedia.setApplied(true);
                        GalleryDao.getInstance(mContext).saveMedia(flyMedia, gallery, false, error);
                        GalleryDao.getInstance(mContext).save3DMedia(flyMedia);
                    } else {
                        GalleryDao.getInstance(mContext).load3DMedia(flyMedia.getId(), flyMedia);
                        // A download left at 98 is flagged so that binding the tile restarts it.
                        if (flyMedia.get_3DdataLoadState() == 98) {
                            flyMedia.setFlyNeedProgrees(true);
                        }
                        // Nothing downloaded yet: reset to not downloaded with zip state 0 and
                        // refresh the stored URL.
                        if (flyMedia.get_3DdownSize() == 0) {
                            flyMedia.set_3DdownLoadUrl(flyResult.getTileurl());
                            flyMedia.set_3DdataLoadState(99);
                            flyMedia.set_3DzipState(0);
                            GalleryDao.getInstance(mContext).save3DMedia(flyMedia);
                        } else {
                            //本地文件都不存在时重置下载状态
                            final File _3dFile = new File(SurveyApp._3DTITLE_PATH, flyMedia.getId() + ".rar");
                            final File _finalFile = new File(SurveyApp._3DTITLE_PATH + File.separator + flyMedia.getId());
                            // Downloaded bytes are on record but neither the archive nor the
                            // unpacked folder exists, so the state is reset as if nothing had been
                            // downloaded.
                            if (!_3dFile.exists() && !_finalFile.exists()) {
                                flyMedia.set_3DdownLoadUrl(flyResult.getTileurl());
                                flyMedia.set_3DdataLoadState(99);
                                flyMedia.set_3DzipState(0);
                                GalleryDao.getInstance(mContext).save3DMedia(flyMedia);
                            }
                        }
                    }
                }
                mediaFlyResults.add(flyMedia);
            }
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the large view to the grid; the host's save button comes back and an empty
        // id clears its highlight.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
            ((MainActivity) getActivity()).pageManager.getSnapDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getSnapDetail().setArrowMSEL("");
        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL("");
        } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL("");
        }
    }

    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            scrollLayout.getLayoutParams();
            // Closed sheet: the large view fills its parent. Open sheet: height is exitOffset
            // minus maxOffset, for example 1500 - 300 = 1200 px. Other states leave the size
            // unchanged.
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView binds the views that initRecycler and initPagerAdapter use, and
        // initDatas needs mediaAdapter and viewImgVp to exist.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //相信拍摄的结果直接更新数据
                    boolean isAdd = data.getBooleanExtra("isAdd", true);
                    if (isAdd) {
                        haveChange = true;
                        //更新图片和原图recycler
                        initDatas();
                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshNavIcon();
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                        } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                        }

                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {//显示播放视频返回的结果
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Opens the delete confirmation for showMedia; haveChange is set before the
                    // user confirms.
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        }
        // Called after handling, for both request codes and for any other code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDelPhotoClick() {
        //删除当前图片
        if (showMedia != null) {
            // Drone photos and cloud items are refused with a toast. With showMedia null the
            // dialog still opens, but confirming does nothing.
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "不能删除云端的照片!");
                return;
            }
        }
        final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 messageDialog2) {
                dialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Deletes on a worker thread, through the server for cloud items and
                            // through GalleryDao for local ones; the result goes through bDel to
                            // the UI runnable.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                bDel = GalleryDao.getInstance(mContext).deleteMediaById(showMedia.getId(), gallery,
                                        gallery.getId(), true, gallery.getGalleryType() != 908, error);
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //更新图片和原图recycler
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setSnapSaveBtVisiable(true);
                                            // For snapshot and task entries haveChange is set only
                                            // when isApply is true; in the FROM_LZGD_TASK branch
                                            // this test is false, so it is not set there.
                                            if (fromTag != PhotoFragFromTag.FROM_LZGD_TASK && isApply) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshNavIcon();
                                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
                                            if (fromTag != PhotoFragFromTag.FROM_LZGD_TASK && isApply) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                                        } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
                                            if (fromTag != PhotoFragFromTag.FROM_LZGD_TASK && isApply) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onNegative(MessageDialog2 messageDialog2) {
                messageDialog2.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);

    }

    @PermissionDenied
    public void onDenied() {
    }

    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            try {
                // Drone and cloud items are refused; a local item is copied under the same name
                // into the public save folder only if its file exists, and otherwise nothing
                // happens, with no message.
                if (showMedia.getType() == 5) {
                    ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                } else if (showMedia.isCloud()) {
                    ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                } else {
                    if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                    }
                    if (!TextUtils.isEmpty(showMedia.getLocalPath())) {
                        File file = new File(showMedia.getLocalPath());
                        if (file.exists()) {
                            boolean isOk = FileUtil.copyFile(file.getParent(), file.getName(),
                                    SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error);
                            if (isOk) {
                                //更新媒体库
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                                ToastUtil.showMsg(mContext, "保存成功！");
                            } else {
                                ToastUtil.showMsg(mContext, "保存失败：" + error);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void resetChange() {
        // Clears the flag that checkChange reports; a host can call it after handling a reported
        // change.
        haveChange = false;
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    public void refreshData() {
        // Runs the full reload: clears and rebuilds the lists, notifies the adapters and fetches
        // drone results again.
        initDatas();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in onCreateView, so each view creation and destruction
        // keeps one registration.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }


    /**
     * 广播接收器
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the fallback when an extra is missing; a broadcast without either code is
            // ignored.
            int requstCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requstCode == -9876 || resultCode == -9876)
                return;
            // The broadcast intent is passed as data, so its isAdd or isDel extra drives the same
            // handling as a direct result.
            onActivityResult(requstCode, resultCode, intent);
        }
    }

    // 录音权限通过后打开拍摄页面
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission() {
        // Same pattern as takeMedias, with request code 12 and the record-audio permission; the
        // body is getAudioPermission_aroundBody2.
        JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this);
        ProceedingJoinPoint linkClosureAndJoinPoint = new RealPhotoFragmentAdviceClosureGetAudioPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
        Annotation annotation = getAudioPermissionAnnotation;
        try {
            if (annotation == null) {
                // The string must match the method name; a rename without updating it makes this
                // throw.
                annotation = RealPhotoFragment.class.getDeclaredMethod("getAudioPermission").getAnnotation(Permission.class);
                getAudioPermissionAnnotation = annotation;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        PermissionAspect.aspectOf().aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
    }

    /**
     * Opens the camera screen in photo mode with the gallery's folder, id, shape, biz id and task
     * state; for biz id 7 the name comes from getTbbh instead.
     */
    static final void getAudioPermission_aroundBody2(RealPhotoFragment realPhotoFragment, JoinPoint joinPoint) {
        Intent intent = new Intent(realPhotoFragment.getActivity(), SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_task", realPhotoFragment.fromTag);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", realPhotoFragment.gallery.getId());
        String galleryName = realPhotoFragment.gallery.getGalleryName();
        intent.putExtra("gallery_name", "7".equals(realPhotoFragment.gallery.getBizid()) ? realPhotoFragment.gallery.getTbbh() : galleryName);
        intent.putExtra("gallery_shape", TextUtils.isEmpty(realPhotoFragment.gallery.getShape1()) ? realPhotoFragment.gallery.getShape() : realPhotoFragment.gallery.getShape1());
        intent.putExtra("map_type", ((MainActivity) realPhotoFragment.getActivity()).getMapType());
        intent.putExtra("biz_id", realPhotoFragment.gallery.getBizid());
        intent.putExtra("task_state", realPhotoFragment.gallery.getTaskState());
        // Counts only the drone results loaded so far; before the worker in initDatas finishes,
        // this is 0.
        intent.putExtra("drone_num", realPhotoFragment.mediaFlyResults.size());
        // The request code also goes in as an extra, so a result relayed by broadcast carries the
        // code that ActivityResultReceiver requires.
        intent.putExtra("request_code", TAKE_MEDIO);
        realPhotoFragment.startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    public synchronized void zoomCloudMedia(final boolean showCloud) {
        // Online preview has no cloud tile, so the call does nothing there.
        if (mIsOnlinePreview) {//在线预览不显示

        } else {
            if (!showCloud) {
                // Hiding removes cloud items from the grid list and the pager list, and
                // re-showing refills both.
                medias.removeAll(cloudMedias);
                noTakePicMedias.removeAll(cloudMedias);
                this.showCloud = false;
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                if (cloudMedias != null && cloudMedias.size() > 0) {
                    // The showCloud check stops a second insert of the cached items while they are
                    // already shown.
                    if (!this.showCloud) {
                        this.showCloud = true;
                        //已经从服务器获取过云端媒体
                        medias.addAll(medias.size() - 1, cloudMedias);
                        noTakePicMedias.addAll(cloudMedias);
                        mediaAdapter.notifyDataSetChanged();
                        photoAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!mApp.isOnlineLogin()) {//离线登录状态，不支持使用该功能
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    }else if(!ConnectUtil.isNetworkConnected(mContext)){//当前网络未连接
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    }else {
                        // Cache is emptied before a fresh fetch, which happens only with an online
                        // login and a connected network.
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
                                String id = gallery.getId();
                                List<Media> cloudResult = new ArrayList<>();
                                // Fetched on a worker thread; the dialog is dismissed on the UI
                                // thread whatever the result.
                                final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(id, cloudResult, error);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }

                                        if (success) {
                                            medias.removeAll(cloudMedias);
                                            cloudMedias.clear();
                                            boolean needAdd;
                                            for (Media temp : cloudResult) {
                                                //只添加未重复的图片和视频
                                                if (temp.getType() == 1 || temp.getType() == 2) {
                                                    needAdd = true;
                                                } else {
                                                    needAdd = false;
                                                }
                                                for (Media media : medias) {
                                                    if (temp.getId().equals(media.getId())) {
                                                        needAdd = false;
                                                        break;
                                                    }
                                                }
                                                for (Media media : cloudMedias) {
                                                    if (temp.getId().equals(media.getId())) {
                                                        needAdd = false;
                                                        break;
                                                    }
                                                }
                                                if (needAdd) {
                                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().showMediaLayer(temp);
                                                    cloudMedias.add(temp);
                                                }
                                            }
                                            // An empty result leaves showCloud false and shows a
                                            // toast; otherwise the items go before the cloud tile
                                            // and into the pager.
                                            if (cloudMedias.size() == 0) {
                                                ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                            } else {
                                                RealPhotoFragment.this.showCloud = true;
                                                medias.addAll(medias.size() - 1, cloudMedias);
                                                noTakePicMedias.addAll(cloudMedias);
                                                mediaAdapter.notifyDataSetChanged();
                                                photoAdapter.notifyDataSetChanged();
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
        }
    }

    /**
     * Pages are built from the shared list passed in; the default getItemPosition keeps pages that
     * already exist, so notifyDataSetChanged does not rebuild them.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> mediaList;

        public PhotoPagerAdapter(List<Media> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            Media media = mediaList.get(position);
            // Types 1, 5 and 2 get a photo page, a drone image page and a video page.
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                final TextView saveImgTv = (TextView) view.findViewById(R.id.save_img);
                final ImageView iv_cloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                String imgUrl;
                if (media.isCloud()) {
                    iv_cloud.setVisibility(View.VISIBLE);
                } else {
                    iv_cloud.setVisibility(View.GONE);
                }

                // Online preview and cloud photos never offer the original-image button; a local
                // copy is shown as is.
                if (mIsOnlinePreview) {
                    imgUrl = media.getDownloadUrl();
                    if (media.getType() == 1 && imgUrl.contains("obs")) {
                        imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImgTv.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            imgUrl = media.getServerpath();
                        } else {
                            imgUrl = media.getDownloadUrl();
                        }
                        saveImgTv.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                        imgUrl = media.getLocalPath();
                        saveImgTv.setVisibility(View.GONE);
                    } else {
                        //本地没有原图时显示服务器图片，并提供查看原图入口
                        imgUrl = media.getServerpath();
                        if (media.getType() == 1 && imgUrl.contains("obs")) {
                            imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        // Without a local copy the server image is shown with a button that
                        // reports the size in K and downloads the original through saveOrgImg.
                        saveImgTv.setVisibility(View.VISIBLE);
                        saveImgTv.setText("查看原图（" + media.getMediaSize() + "K）");
                    }
                }
                saveImgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });

                Glide.with(getActivity()).load(imgUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(photoView);
                container.addView(view);
            } else if (media.getType() == 5) {//飞行成果
                PhotoView photoView = new PhotoView(mContext);
                String imgUrl = null;
                // Drone images load only from the view URL; an empty URL leaves imgUrl null.
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    imgUrl = media.getFlyViewUrl();
                }
                Glide.with(getActivity()).load(imgUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(photoView);
                container.addView(photoView);
                view = photoView;
            } else if (media.getType() == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer mNiceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController mController = new TxVideoPlayerController(getActivity());
                mController.setTitle("视频");
                mController.setLenght(media.getTimeLength());
                final String id = media.getId();
                mController.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Progress goes to the host only while the large view is visible and this
                        // page's position is the current item.
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                ((MainActivity) getActivity()).pageManager.getSnapDetail().updateVideoMSEL(id, progress);
                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().updateVideoMSEL(id, progress);
                            }else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().updateVideoMSEL(id, progress);
                            }
                        }
                    }
                });
                String imgUrl;
                // Same source order as the photo page, without resize: download URL in online
                // preview, otherwise the cloud URL, the local copy, or the server path.
                if (mIsOnlinePreview) {
                    imgUrl = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            imgUrl = media.getServerpath();
                        } else {
                            imgUrl = media.getDownloadUrl();
                        }
                    } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                        imgUrl = media.getLocalPath();
                    } else {
                        imgUrl = media.getServerpath();
                    }
                }
                Glide.with(getActivity())
                        .load(imgUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic))
                        .into(mController.imageView());
                mNiceVideoPlayer.setController(mController);
                // The player and the controller's cover image use the same source.
                mNiceVideoPlayer.setUp(mApp, imgUrl, null);
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself, so the object passed back is that view
            // and is removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check that matches instantiateItem returning its view as the key.
            return view == o;
        }
    }
}
