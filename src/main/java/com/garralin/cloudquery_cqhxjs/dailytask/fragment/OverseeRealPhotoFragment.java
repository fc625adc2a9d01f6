/*
 * Shows a gallery's photos, videos, drone images and downloadable 3D tile sets in a four-column
 * grid, and opens a viewable item in a full-size pager over the grid. The grid list medias starts
 * with two capture tiles and ends with a cloud-toggle tile outside online preview. Drone results
 * and fetched cloud items are inserted between them. noTakePicMedias is the separate list the
 * pager reads. initDatas fills both lists from the database or the gallery's online list, then a
 * worker thread merges drone results from the server. 3D items move through download and unpack
 * states stored on each Media, saved through GalleryDao and redrawn via updataAdapter.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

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
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

/**
 * 实景图Fragment
 */
public class OverseeRealPhotoFragment extends BasePhotoFragment {
    /**
     * Shared by every instance and created once in the static block. The grid uses it to format
     * each cloud item's time as yyyy-MM-dd. SimpleDateFormat is not thread-safe, and here it is
     * used only while binding grid cells.
     */
    private static SimpleDateFormat sdf;
    private final int REQUEST_PICK_IMAGE = 2;
    private View rootView;
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private ImageView leftImg, rightImg;
    private PhotoView showImg;
    /**
     * Pager inside the viewer. Its page is changed by setCurrentItem from the arrow buttons and
     * from grid clicks.
     */
    private ViewPagerFix viewImgVp;
    private Gallery gallery;
    // 多媒体数据
    private List<Media> medias = new ArrayList<>();
    /**
     * Grid adapter. initRecycler gives it medias through setItems, and every later grid change
     * edits medias and then calls notifyDataSetChanged.
     */
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
    private PhotoPagerAdapter photoAdapter;
    private Context mContext;
    /**
     * Set when a capture returns with isAdd, when a deletion succeeds, or when a video viewer
     * reports isDel. checkChange reads it and resetChange clears it.
     */
    private boolean haveChange;
    private ScrollLayout scrollLayout;
    /**
     * Holds only the type 1 items from the loaded list. initDatas fills it and a successful delete
     * prunes it.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Items the pager pages through: loaded photos and videos, drone jpg results with a view URL,
     * and fetched cloud items, but never the capture or toggle tiles. PhotoPagerAdapter stores
     * this same list object, so changes appear after photoAdapter.notifyDataSetChanged.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Item currently in the viewer. Grid clicks, arrow clicks and onPageSelected set it. Delete,
     * save and saveOrgImg read it, and it becomes null after a successful delete. onBackPhotoClick
     * leaves it unchanged.
     */
    private Media showMedia;
    private SurveyApp mApp;
    /**
     * Out-parameter passed to GalleryDao and survey-logic calls, which write failure text into it
     * for the toasts to show. One buffer is shared by every such call in the fragment, including
     * calls on worker threads.
     */
    private StringBuffer error = new StringBuffer();
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Written by the delete worker thread and read by the UI runnable that the thread posts
     * afterwards.
     */
    private boolean bDel;
    /**
     * Chooses which detail page in MainActivity's pageManager gets arrow, button and refresh
     * calls. FROM_SNAP targets getSnapDetail, FROM_TASK targets getDailyTaskPrjTbDetail, and any
     * other value targets neither.
     */
    private PhotoFragFromTag fromTag;
    // 拍照入口占位项
    private Media takeMedia = new Media();
    /**
     * Second capture tile; clicking it calls takeMedias(102). Capture tiles are told apart from
     * real items by equals against these fields, not by a type value.
     */
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();
    /**
     * Filled in place by setFlyResult from a single FlyResult.
     */
    private Media mediaFlyResult = new Media();
    /**
     * Rebuilt by setFlyResults on every successful server fetch. Its size is sent to the camera
     * screen as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Created lazily and shared by the 3D download and the cloud fetch. It is not cancellable, so
     * it stays up until a callback dismisses it.
     */
    private ProgressDialog mProgress;
    /**
     * Request codes used with startActivityForResult. onActivityResult matches them again when a
     * result arrives by broadcast.
     */
    private static final int TAKE_MEDIO = 10003, SHOW_VIDEO = 10004;

    /**
     * Android recreates fragments through this constructor. An instance made this way has null
     * gallery, mApp, fromTag and scrollLayout, so initDatas loads nothing.
     */
    public OverseeRealPhotoFragment() {
    }

    // 在线预览模式
    private boolean mIsOnlinePreview;

    /**
     * Takes all its inputs from the caller instead of fragment arguments; the ValidFragment
     * suppression covers this non-default constructor. scrollLayout may be null, which
     * onScrollChange tolerates.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public OverseeRealPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, Gallery gallery, boolean isOnlinePreview, PhotoFragFromTag fromTag) {
        this.mApp = app;
        this.fromTag = fromTag;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * The order matters. initView must find the views first. initRecycler creates mediaAdapter and
     * initPagerAdapter attaches the pager listener. initDatas comes last because it calls
     * mediaAdapter.notifyDataSetChanged and sets a new adapter on viewImgVp.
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
     * Binds the views and wires the two arrow buttons. Each arrow moves showMedia one step within
     * noTakePicMedias and calls setCurrentItem. ViewPager then fires onPageSelected, which sets
     * the arrow visibility for the new page.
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
                // indexOf compares with equals. If showMedia is not in the list it returns -1, and
                // the guard below does nothing.
                int position = noTakePicMedias.indexOf(showMedia);
                // Moving left needs an index of 1 or more. For example, with 3 items at index 2
                // the viewer moves to index 1, and at index 0 nothing happens.
                if (position > 0 && position < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(position - 1);
                    position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);
                    // Bottom-action rule, repeated in onPageSelected and the grid click. Drone
                    // items (type 5) get neither flag. On task pages, a cloud item gets only the
                    // first flag, and only when its rname matches the stored user rname. Every
                    // other item gets both flags. These match the checks in onDelPhotoClick and
                    // onSavePhotoClick.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            if (showMedia.getType() == 5) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                            } else {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            }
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
                // Moving right needs an index from 0 up to size-2. Both -1 (not found) and the
                // last index stop here.
                if (position != noTakePicMedias.size() - 1 && position >= 0) {
                    showMedia = noTakePicMedias.get(position + 1);
                    position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            if (showMedia.getType() == 5) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                            } else {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the pager adapter and attaches the page listener once; the null check stops repeated
     * calls from stacking listeners. initDatas later sets a new adapter over the same
     * noTakePicMedias list, and this listener stays attached to the pager.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position indexes noTakePicMedias because that is the list the adapter pages.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    // Tells the owning detail page which media id is now on screen.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        ((MainActivity) getActivity()).pageManager.getSnapDetail().setArrowMSEL(showMedia.getId());
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(showMedia.getId());
                    }
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            if (showMedia.getType() == 5) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                            } else {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                    // Example with 4 items: page 0 hides the left arrow, page 3 hides the right
                    // arrow, and pages 1 and 2 show both. With a single item the first branch
                    // wins, so the right arrow stays visible.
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
            });
        }
    }

    /**
     * Sets up the 4-column grid and its single cell binder. The binder picks the thumbnail, 3D
     * progress overlay, badges and click action from the item's identity, type and stored states.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter(getActivity(), Media.class, R.layout.item_media_layout) {
            protected void bindMedia(ViewHolder holder, final Media media, int position) {
                // Each cell is a square one quarter of the screen wide so that four fill a row.
                // For example, a 1080 px wide screen gives 270×270 cells.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView imgView = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView downloadTv = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
                final TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);
                ImageView cloudIcon = (ImageView) holder.getView(R.id.iv_cloud);
                TextView rnameTv = (TextView) holder.getView(R.id.tv_rname);
                TextView dateTv = (TextView) holder.getView(R.id.tv_date);
                // Cloud items show the cloud badge, uploader name and date, and other items hide
                // them. Setting both ways also resets recycled cells.
                if (media.isCloud()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                    rnameTv.setVisibility(View.VISIBLE);
                    dateTv.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                    rnameTv.setVisibility(View.GONE);
                    dateTv.setVisibility(View.GONE);
                }
                // 类型 4 为三维数据
                if (media.getType() == 4) {
                    // The 3D states follow the branch comments and setFlyResults. 99 means not
                    // downloaded, 98 downloading, 91 paused and 92 download error. 97 means
                    // downloaded, with zip state 96 ready to unpack, 95 unpacking, 94 unpacked and
                    // 93 unpack error.
                    if (media.get_3DdataLoadState() == 99) {
                        downloadTv.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == 98) {
                        // 正在下载
                        if (_3dLayout.getVisibility() != View.VISIBLE)
                            _3dLayout.setVisibility(View.VISIBLE);
                        // The percentage is downSize / totalSize × 100, cut to an int. A zero
                        // total shows 0%.
                        progressTv.setText(media.get_3DtotalSize() != 0.0 ? ((int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100)) + "%" : "0%");
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downloadTv.setVisibility(View.GONE);
                        // setFlyResults sets isFlyNeedProgrees when a stored item was mid-download
                        // on reload. If FileDownloader still runs that URL, the transfer is
                        // cancelled and restarted through downLoadAndShow3D. That method clears
                        // the flag first, so the restart happens once per reload.
                        if (media.isFlyNeedProgrees()) {
                            if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                downLoadAndShow3D(media);
                            }
                        }
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {
                        // 下载完成 , 准备解压状态
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 91) {
                        // 暂停显示
                        _3dLayout.setVisibility(View.VISIBLE);
                        // Paused cells show the last saved percentage with the pause icon.
                        progressTv.setText(media.get_3DtotalSize() != 0.0 ? ((int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100)) + "%" : "0%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                        // 正在解压
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                        // 解压完成
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        // The overlay is shown and hidden in the same pass, so the cell ends with
                        // only the download label, now green and relabelled. Clicking it opens the
                        // 3D viewer.
                        _3dLayout.setVisibility(View.GONE);
                        //移除进度
                        downloadTv.setVisibility(View.VISIBLE);
                        // View.setBackground and Context.getDrawable need API 21, so older devices
                        // get a plain colour instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        else
                            downloadTv.setBackgroundColor(getResources().getColor(R.color.camera_progress_three));
                        downloadTv.setText("查看");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                        // 解压错误
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 92) {
                        // 下载错误
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                } else {
                    _3dLayout.setVisibility(View.GONE);
                    downloadTv.setVisibility(View.GONE);
                }
                // Capture and plane tiles are matched by equals before any type check, so they
                // show their fixed drawables whatever their fields hold.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzq_take_pic6).into(imgView);
                } else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imgView);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imgView);
                } else if (media.getType() != 5 && media.getType() != 4 && TextUtils.isEmpty(media.getFlyViewUrl())) {
                    // The toggle tile's drawable shows whether cloud items are currently in the
                    // grid.
                    if (media.equals(zoomCloudMedia)) {
                        if (showCloud) {
                            Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgView);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgView);
                        }
                    } else {
                        if (media.isCloud()) {
                            String path;
                            // Cloud items prefer the download URL and fall back to the server
                            // path.
                            if (TextUtils.isEmpty(media.getDownloadUrl())) {
                                path = media.getServerpath();
                            } else {
                                path = media.getDownloadUrl();
                            }
                            // On object-storage URLs (any path containing "obs"), a resize query
                            // asks for a 100 px-high thumbnail instead of the full image.
                            if (media.getType() == 1 && path.contains("obs")) {
                                path += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                            Glide.with(mContext).asBitmap().load(path).apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic)
                            ).into(imgView);
                            rnameTv.setText(media.getRname());
                            dateTv.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                        } else {
                            String path;
                            // 如果是在线浏览模式
                            if (mIsOnlinePreview) {
                                // 如果是在线模式,就取云端路径
                                // 优化图片路径
                                path = media.getDownloadUrl();
                                if (media.getType() == 1 && path.contains("obs")) {
                                    path += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            } else {
                                // 本地路径存在, 优先使用本地路径加载
                                if (!TextUtils.isEmpty(media.getLocalPath())) {
                                    path = media.getLocalPath();
                                } else {
                                    // 本地路径不存在,使用网络路径加载
                                    path = media.getServerpath();
                                    if (media.getType() == 1 && path.contains("obs")) {
                                        path += "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }
                            }
                            Glide.with(mContext).asBitmap().load(path).apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic)
                            ).into(imgView);
                        }
                    }
                } else if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                    // 加载无人机实景图
                    String url = media.getFlyViewUrl();
                    // Drone jpg thumbnails get a 100×100 resize query when the view URL is on
                    // object storage.
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic_with_tips)
                            .centerCrop()
                    ).into(imgView);
                } else {
                    // The remaining cases, such as 3D items and non-jpg drone results, show a
                    // fixed 3D icon.
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
                }
                // The play overlay appears only on videos (type 2).
                if (media.getType() == 2) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                ImageView imgTypeIcon = (ImageView) holder.getView(R.id.img_type_type);
                // The badge values 101 and 102 are the same ones the two capture tiles pass to
                // takeMedias. For drone items they come from the FlyResult tag, and 0 hides the
                // badge.
                if ((media.getType() == 1 || media.getType() == 2 || media.getType() == 5) && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && !media.equals(takeMediaAfter)) {
                    imgTypeIcon.setVisibility(View.VISIBLE);
                    switch (media.getTypeType()) {
                        case 0:
                            imgTypeIcon.setVisibility(View.GONE);
                            break;
                        case 101:
                            Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeIcon);
                            break;
                        case 102:
                            Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeIcon);
                            break;
                    }
                } else {
                    imgTypeIcon.setVisibility(View.GONE);
                }
                // The click action is chosen in order: capture tiles, plane tile, browser-viewable
                // 3D result, downloadable 3D item, cloud toggle, and otherwise opening the viewer.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {
                            takeMedias(101);
                            // This permission check runs right after takeMedias starts. Whenever
                            // the camera is not yet granted at that moment, the hint toast appears
                            // as well.
                            boolean grantCamera = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                            if (!grantCamera)
                                ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        } else if (media.equals(takeMediaAfter)) {
                            takeMedias(102);
                        } else if (media.equals(takeMediaPlane)) {
                            String userName = mApp.getUserName();
                            String userId = mApp.getSurveyLogic().getSession();
                            // 拉起无人机
                            UAVutil.callUAV(mContext, gallery, null);
                        } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                            // 通过浏览器打开
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                            // osgb results with a view URL but no tile URL are opened with
                            // ACTION_VIEW, which hands the URL to an app that handles it, usually
                            // a browser.
                            startActivity(browserIntent);
                        } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                            // 3D 数据点击操作
                            if (media.get_3DdataLoadState() == 98) {
                                // A click while downloading pauses: the transfer is cancelled and
                                // the state is set to 91 at once. DownloadCallback.onCancel also
                                // writes 91.
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(91);
                                updataAdapter(media);
                            } else if (media.get_3DdataLoadState() == 99
                                    || media.get_3DdataLoadState() == 91
                                    || media.get_3DdataLoadState() == 92) {
                                // Not downloaded, paused or failed items start, resume or retry
                                // the download behind the shared non-cancellable dialog. The first
                                // progress callback or an error closes it.
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.setTitle("请稍后..");
                                mProgress.show();
                                downLoadAndShow3D(media);
                            } else if (media.get_3DdataLoadState() == 97) {
                                // Once unpacked (94), the task detail layout is hidden and the 3D
                                // viewer opens with the gallery's shape1, or with shape when
                                // shape1 is empty.
                                if (media.get_3DzipState() == 94) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().hiddenLayout();
                                    ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(media, TextUtils.isEmpty(gallery.getShape1()) || gallery.getShape1().equals("") ? gallery.getShape() : gallery.getShape1());
                                } else if (media.get_3DzipState() == 95) {
                                    ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                } else if (media.get_3DzipState() == 93) {
                                    // 重新解压
                                    Observable.just(media).map(new Function<Media, File>() {
                                        @Override
                                        public File apply(Media media) {
                                            // Re-unpacking takes the archive named after the media
                                            // id and unpacks it into a folder with the same id.
                                            // For example, id m7 uses _3DTITLE_PATH/m7.rar and
                                            // unpacks into _3DTITLE_PATH/m7.
                                            File rarFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                            File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                            unZipFile(rarFile, unzipFile, media);
                                            // The state is read after unZipFile returns. Any value
                                            // but 94 yields null, which RxJava sends to the error
                                            // consumer below, which logs it.
                                            return media.get_3DzipState() == 94 ? unzipFile : null;
                                        }
                                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                        public void showIfExists(File file) {
                                            if (file.exists()) {
                                                // 解压完成
                                                ToastUtil.showMsg(mContext, "可以展示");
                                            }
                                        }

                                        @Override
                                        public void accept(File t1) {
                                            showIfExists(t1);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable t1) {
                                            Log.e("OverseeRealPhotoFragment", "unzip", t1);
                                        }
                                    });
                                }
                            }
                        } else if (media.equals(zoomCloudMedia)) {
                            zoomCloudMedia(!showCloud);
                        } else {
                            // Opening an item hides the grid, shows the viewer and seeks the pager
                            // to the item's index in noTakePicMedias. If the item is not found,
                            // position stays 0.
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            int position = 0;
                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                if (noTakePicMedias.get(i).equals(media)) {
                                    if (viewImgVp != null) {
                                        viewImgVp.setCurrentItem(i);
                                        position = i;
                                    }
                                    break;
                                }
                            }
                            // Sizes the viewer for the current scroll layout state before it shows
                            // content.
                            onScrollChange();
                            // Set after the search, so showMedia is this item even when the pager
                            // index did not change.
                            showMedia = media;
                            // For a single item, both checks hit: the first hides the left arrow,
                            // and the second shows it and then hides it again, leaving only the
                            // right arrow hidden.
                            if (position == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (position == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (position == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            // The path for showImg is chosen the same way as the thumbnail, but
                            // object-storage photos get a 200 px-high resize instead of 100.
                            String path;
                            if (mIsOnlinePreview) {
                                // 如果是在线浏览模式
                                path = media.getDownloadUrl();
                                // obs 图片缩放
                                if (media.getType() == 1 && path.contains("obs")) {
                                    path += "?x-image-process=image/resize,m_fixed,h_200";
                                }
                            } else {
                                // Outside online mode, local files come first except for drone
                                // items, which use their view URL. Otherwise the server path is
                                // used.
                                if ((media.getType() != 5) && !TextUtils.isEmpty(media.getLocalPath())) {
                                    path = media.getLocalPath();
                                } else if ((media.getType() == 5) && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                    path = media.getFlyViewUrl();
                                } else {
                                    path = media.getServerpath();
                                    // obs 图片缩放
                                    if (media.getType() == 1 && path.contains("obs")) {
                                        path += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                            }
                            Glide.with(getActivity()).load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
                            // Both branches hide the save button while viewing and mark the item
                            // id as selected. Snap pages apply only the drone rule to the bottom
                            // actions, while task pages also apply the cloud ownership rule.
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                if (showMedia.getType() == 5) {
                                    ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getSnapDetail().setBottomActionVisiable(true, true);
                                }
                                ((MainActivity) getActivity()).pageManager.getSnapDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getSnapDetail().setArrowMSEL(media.getId());
                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(media.getId());
                                if (showMedia.getType() == 5 || showMedia.isCloud()) {
                                    if (showMedia.getType() == 5) {
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                    } else {
                                        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                                    }
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                // Every item in medias is a Media, so the cast holds.
                bindMedia(holder, (Media) o, position);
            }
        };
        // The fixed tiles are added only if missing, because initDatas rebuilds the same list
        // right afterwards. Online preview gets no fixed tiles.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia))
                medias.add(takeMedia);
            if (!medias.contains(takeMediaAfter))
                medias.add(takeMediaAfter);
            if (!medias.contains(zoomCloudMedia))
                medias.add(zoomCloudMedia);
        }
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    private static Annotation getAudioPermissionAnnotation;
    private static Annotation takeMediasAnnotation;
    private static JoinPoint.StaticPart getAudioPermissionStaticPart;
    private static JoinPoint.StaticPart takeMediasStaticPart;

    /**
     * Describes getAudioPermission and takeMedias as method-execution join points for
     * PermissionAspect: name, declaring class, one int parameter fTypeType and a void return. The
     * trailing numbers are stored as given.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("OverseeRealPhotoFragment.java", OverseeRealPhotoFragment.class);
        getAudioPermissionStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getAudioPermission", "com.garralin.cloudquery_cqhxjs.dailytask.fragment.OverseeRealPhotoFragment", "int", "fTypeType", "", "void"), 791);
        takeMediasStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "takeMedias", "com.garralin.cloudquery_cqhxjs.dailytask.fragment.OverseeRealPhotoFragment", "int", "fTypeType", "", "void"), 816);
    }

    static {
        // Runs once when the class loads, so the static join points exist before any instance
        // calls takeMedias or getAudioPermission.
        initJoinPoints();
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Downloads a 3D archive and unpacks it. A space check comes first, then the download itself,
     * whose callbacks write states 98, 97/96, 92 or 91 to the media and refresh the grid.
     * Unpacking continues in this chain only when the archive is already complete when download
     * returns. Where the stages run depends on RxJavaUtil.transformerToMain.
     */
    private void downLoadAndShow3D(final Media media) {
        // Clears the restart flag so that binding the cell does not cancel and restart this
        // download again.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media t2) {
                // getFileSize asks the downloader for the remote size. A size of zero throws, and
                // the chain ends in the error consumer, which closes the dialog and logs the
                // error.
                long canbeuse = FileUtil.getExtStorageFreeSize();
                long size = FileDownloader.getInstance().getFileSize(media.get_3DdownLoadUrl());
                if (size == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (size == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        public void dismissProgress(Integer t) {
                            if (mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();
                        }

                        @Override
                        public void accept(Integer t1) {
                            dismissProgress(t1);
                        }
                    });
                } else {
                    // Needs free space of at least three times the archive size. For example, a
                    // 200 MB archive passes only with 600 MB or more free. The total is saved so
                    // the grid can show a percentage.
                    if (canbeuse >= size * 3) {
                        media.set_3DtotalSize(size);
                        GalleryDao.getInstance(mContext).saveMedia(media);
                        return true;
                    }
                    // When space is short the dialog is closed and a toast is shown on the UI
                    // thread, and the item is dropped from the chain with its state unchanged.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing())
                                mProgress.dismiss();
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });
                    return false;
                }
                return false;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media media) {
                // Creates the 3D folder on first use; mkdirs also creates any missing parent
                // folders.
                File file = new File(SurveyApp._3DTITLE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The archive is always saved as <media id>.rar, whatever name the URL has. The
                // same name is what the unpack stage and setFlyResults look for.
                FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), file.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        // 下载完成
                        media.set_3DdataLoadState(97);
                        // Download complete: zip state 96 marks the archive as ready to unpack,
                        // and the downloaded size is set to the total so the cell reads 100%.
                        media.set_3DzipState(96);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        GalleryDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onProgress(int progress, long current, long total) {
                        // The first progress callback closes the please-wait dialog; later
                        // callbacks find it already hidden.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            public void dismissProgress(Integer t) {
                                if (mProgress != null && mProgress.isShowing())
                                    mProgress.dismiss();
                            }

                            @Override
                            public void accept(Integer t1) {
                                dismissProgress(t1);
                            }
                        });
                        // Each progress tick saves the state and byte count, so a reload can
                        // resume the display from the stored percentage.
                        media.set_3DdataLoadState(98);
                        media.set_3DdownSize(current);
                        GalleryDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当前状态为下载错误状态
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            public void dismissProgress(Integer t) {
                                if (mProgress != null && mProgress.isShowing())
                                    mProgress.dismiss();
                            }

                            @Override
                            public void accept(Integer t1) {
                                dismissProgress(t1);
                            }
                        });
                        media.set_3DdataLoadState(92);
                        GalleryDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);
                        // The toast is posted to the UI thread because this callback may run
                        // elsewhere.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "下载错误：" + e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // 执行取消
                        media.set_3DdataLoadState(91);
                        // Cancelling, whether by a click or by a restart from the cell binder,
                        // leaves the item paused (91).
                        GalleryDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);
                    }
                });
                // The next stage gets the archive only if the media is already marked downloaded
                // when download returns. Otherwise null ends the chain through the error consumer,
                // and the callbacks carry on.
                return media.get_3DdataLoadState() == 97 ? Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar")) : null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File t2) {
                // Unpacking starts only for an archive that exists and is not empty.
                long size = t2.length();
                return t2.exists() && size > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File rarFile) {
                File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(rarFile, unzipFile, media);
                // As on the re-unpack path, only state 94 passes the folder on to the final toast.
                return media.get_3DzipState() == 94 ? Observable.just(unzipFile) : null;
            }
        }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
            public void showStart(File file) {
                ToastUtil.showMsg(mContext, "开始展示");
            }

            @Override
            public void accept(File t1) {
                showStart(t1);
            }
        }, new Consumer<Throwable>() {
            // ignoreError closes the progress dialog and writes the Throwable to the log.
            public void ignoreError(Throwable e) {
                if (mProgress != null && mProgress.isShowing())
                    mProgress.dismiss();
                Log.e("OverseeRealPhotoFragment", "3D download", e);
            }

            @Override
            public void accept(Throwable t1) {
                ignoreError(t1);
            }
        });
    }

    /**
     * Posts a grid refresh to the main thread, so download and unpack callbacks can call it from
     * any thread. It refreshes when the grid holds this Media by equals or another object with the
     * same id, and otherwise does nothing. The whole grid is redrawn, not just one cell.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            public void refreshItem(Media t) {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<Media> medias = (List<Media>) mediaAdapter.getItems();
                    if (medias.contains(t)) {
                        mediaAdapter.notifyDataSetChanged();
                    } else {
                        for (Media item : medias) {
                            if (item.getId().equals(t.getId())) {
                                int position = medias.indexOf(item);
                                mediaAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void accept(Media t1) {
                refreshItem(t1);
            }
        });
    }

    /**
     * Reloads both lists for the gallery: from gallery.getOnlineMediaList in online preview, or
     * from the database otherwise, keeping only photos (1) and videos (2). It then rebuilds the
     * fixed tiles and replaces the pager adapter. Outside online preview it merges drone and 3D
     * results on a worker thread. A null gallery leaves everything unchanged.
     */
    private void initDatas() {
        if (gallery != null) {
            List<Media> objs = new ArrayList<>();
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            // Cloud items are not re-added here, so the toggle goes back to hidden. cloudMedias
            // keeps its last fetch, and zoomCloudMedia(true) reuses that without a network call.
            showCloud = false;
            if (mIsOnlinePreview) {
                // 如果是线上模式的话
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media obj : gallery.getOnlineMediaList()) {
                        if (obj.getType() == 2 || obj.getType() == 1) {
                            medias.add(obj);
                            noTakePicMedias.add(obj);
                            if (obj.getType() == 1) {
                                photos.add(obj);
                            }
                        }
                    }
                }
            } else {
                // On a database failure a toast shows the error text, and the grid keeps only its
                // fixed tiles.
                if (GalleryDao.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), objs, error)) {
                    for (Media obj : objs) {
                        if (obj.getType() == 2 || obj.getType() == 1) {
                            medias.add(obj);
                            noTakePicMedias.add(obj);
                            if (obj.getType() == 1) {
                                photos.add(obj);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "获取多媒体失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }
            // Two inserts at index 0 leave takeMedia first and takeMediaAfter second, and the
            // cloud toggle goes last.
            if (!mIsOnlinePreview) {
                medias.add(0, takeMediaAfter);
                medias.add(0, takeMedia);

                medias.add(zoomCloudMedia);
            }
            mediaAdapter.notifyDataSetChanged();
            // A new adapter over the same list makes the pager rebuild all pages after the reload.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            if (!mIsOnlinePreview) {
                // 获取无人机数据
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String bizid = gallery.getId();
                        ArrayList<FlyResult> resultArrayList = new ArrayList<>();
                        // Fetches drone results for this gallery id from the server into
                        // resultArrayList.
                        boolean flySuccess = mApp.getSurveyLogic().getFlyResultsByGalleryId(bizid, resultArrayList, error);
                        if (flySuccess) {
                            // After a successful fetch, GalleryDao.importFile runs for this
                            // gallery, and exportFile also runs when the server returned no
                            // results.
                            GalleryDao.getInstance(mContext).importFile(gallery.getId(), error);
                            if (CollectionUtil.isEmpty(resultArrayList)) {
                                GalleryDao.getInstance(mContext).exportFile(gallery.getId(), error);
                            }
                            // 处理服务器获取数据
                            setFlyResults(resultArrayList);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The value is always 2 here, because this code runs only
                                    // outside online preview, so drone items go right after the
                                    // two capture tiles. For example, [take, takeAfter, p1,
                                    // toggle] with results f1 and f2 becomes [take, takeAfter, f1,
                                    // f2, p1, toggle].
                                    int size = 0;
                                    if (!mIsOnlinePreview) {
                                        size = 2;
                                    } else {
                                        size = 0;
                                    }
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(size + i, mediaFlyResults.get(i));
                                        Media media = mediaFlyResults.get(i);
                                        // Only drone jpg results with a view URL join the pager;
                                        // 3D items stay in the grid only.
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != 4) {
                                            noTakePicMedias.add(media);
                                        }
                                    }
                                    // Removing and re-adding the toggle keeps it as the last tile
                                    // after any inserts.
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    medias.add(zoomCloudMedia);
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // If the server fetch fails, stored drone images and 3D items are
                            // taken from the database instead.
                            final List<Media> _3dMedias = new ArrayList<>();
                            if (GalleryDao.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), _3dMedias, error)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // From the stored list only drone images (5) and 3D items
                                        // (4) are taken, since photos and videos were already
                                        // loaded. 3D items stay out of the pager.
                                        for (Media obj : _3dMedias) {
                                            if (obj.getType() == 5) {
                                                medias.add(obj);
                                                noTakePicMedias.add(obj);
                                            } else if (obj.getType() == 4) {
                                                medias.add(obj);
                                            }
                                        }
                                        if (medias.contains(zoomCloudMedia)) {
                                            medias.remove(zoomCloudMedia);
                                        }
                                        medias.add(zoomCloudMedia);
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

    /**
     * Copies one FlyResult's id, view URL and format into the shared mediaFlyResult and links it
     * to this gallery. A null result leaves it unchanged.
     */
    private void setFlyResult(FlyResult flyResult) {
        if (flyResult != null) {
            mediaFlyResult.setId(flyResult.getId());
            mediaFlyResult.setGalleryOrDailyTaskId(gallery.getId());
            mediaFlyResult.setFlyViewUrl(flyResult.getViewurl());
            mediaFlyResult.setFlyFormat(flyResult.getFormat());
        }
    }

    /**
     * Turns each server FlyResult into a new Media in mediaFlyResults. jpg results become drone
     * images and tilestate 2 results become 3D items, and both are written to GalleryDao. For 3D
     * items already on record, the stored download progress is kept only while some of it still
     * exists on disk.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        // The list is cleared first, so an empty or null server result leaves no drone items.
        if (CollectionUtil.isEmpty(flyResults)) return;
        Media media = null;
        for (FlyResult flyResult : flyResults) {
            media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(gallery.getId());
            // The tag becomes typeType, with 0 when StringUtil.getInt cannot parse it.
            media.setTypeType(StringUtil.getInt(flyResult.getTag(),0));
            media.setFlyViewUrl(flyResult.getViewurl());
            media.setFlyFormat(flyResult.getFormat());
            // jpg results become drone images (type 5), marked applied, then saved and passed to
            // handleMedia.
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(5);
                media.setApplied(true);
                GalleryDao.getInstance(mContext).saveMedia(media, gallery, false, error);
                GalleryDao.getInstance(mContext).handleMedia(media);
            }
            // tilestate 2 makes the item a downloadable 3D set (type 4). A result that is also jpg
            // ends up as type 4.
            if (flyResult.getTilestate() == 2) {

                media.set_3DdownLoadUrl(flyResult.getTileurl());
                media.set_3DdataLoadState(99);
                media.setType(4);
                // A new id is stored as not downloaded. A known id keeps its stored progress,
                // subject to the checks below.
                if (!GalleryDao.getInstance(mContext).hasRecord(media.getId())) {
                    media.setApplied(true);
                    GalleryDao.getInstance(mContext).saveMedia(media, gallery, false, error);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                } else {
                    GalleryDao.getInstance(mContext).saveMedia(media.getId(), media);
                    // The checks below read the media after saveMedia(id, media). A stored state
                    // of 98 marks the item so its cell restarts the download when next bound.
                    if (media.get_3DdataLoadState() == 98) {
                        media.setFlyNeedProgrees(true);
                    }
                    // Nothing downloaded yet: the item is reset to not downloaded, with zip state
                    // 0 and the current tile URL.
                    if (media.get_3DdownSize() == 0.0) {
                        media.set_3DdownLoadUrl(flyResult.getTileurl());
                        media.set_3DdataLoadState(99);
                        media.set_3DzipState(0);
                        GalleryDao.getInstance(mContext).saveMedia(media);
                    } else {
                        // 本地压缩包和解压目录都不存在时重置为未下载
                        File _3DrarFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File _3DrarUnzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        // If progress is recorded but neither the archive nor its folder is on
                        // disk, the item is reset the same way. If either exists, the stored state
                        // is kept.
                        if (!_3DrarFile.exists() && !_3DrarUnzipFile.exists()) {
                            media.set_3DdownLoadUrl(flyResult.getTileurl());
                            media.set_3DdataLoadState(99);
                            media.set_3DzipState(0);
                            GalleryDao.getInstance(mContext).saveMedia(media);
                        }
                    }
                }
            }
            // Every result is added, including ones that are neither jpg nor tilestate 2.
            mediaFlyResults.add(media);
        }
    }

    /**
     * Results can also arrive as a broadcast with this action. Only this app's own broadcasts
     * reach the receiver.
     */
    private void registOnActivityResultReceiver() {
        // Registered when the view is created and unregistered in onDestroyView.
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver, filter);
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Sizes the viewer from the scroll layout. CLOSED fills the parent, and OPENED sets the height
     * to exitOffset - maxOffset, so 1600 and 400 give 1200 px. Other states, or a null
     * scrollLayout or showLayout, leave the size as it is.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Returns from the viewer to the grid, shows the detail page's save button again and clears
     * its selected id.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
            ((MainActivity) getActivity()).pageManager.getSnapDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getSnapDetail().setArrowMSEL("");
        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL("");
        }
    }

    /**
     * Confirms and deletes showMedia. Drone images are refused, and so is someone else's cloud
     * item, compared by the stored user rname. These checks run only when an item is selected.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!userName.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        // The dialog appears even with no item selected; confirming then does nothing, because the
        // worker step needs showMedia.
        final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 view) {
                dialog.dismiss();
                if (showMedia != null) {
                    // The deletion runs off the UI thread. Its result goes into bDel and the error
                    // text into error, and both are read back on the UI thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted on the server by id. Local items go through
                            // GalleryDao, which also receives the gallery and a flag that is true
                            // for every gallery type except 908.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String name = gallery.getId();
                                bDel = GalleryDao.getInstance(mContext).deleteMediaById(showMedia.getId(), gallery, name, true, gallery.getGalleryType() != 908, error);
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The item is removed from the grid, the cloud cache, the
                                        // photo list and the pager list, and the viewer closes.
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        // On a successful delete the detail page gets its save
                                        // button back, marks a change, refreshes its layer data
                                        // without the flag and redraws its navigation icon.
                                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                                            ((MainActivity) getActivity()).pageManager.getSnapDetail().setSnapSaveBtVisiable(true);
                                            haveChange = true;
                                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshNavIcon();
                                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
                                            haveChange = true;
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
            public void onNegative(MessageDialog2 view) {
                view.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Copies the viewed local file into SAVE_MEDIAS_PATH under the same name. Drone and cloud
     * items are refused with a toast. An item without a local path, or whose file is missing, is
     * skipped silently.
     */
    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            }
            if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                return;
            }
            try {
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                }
                if (!TextUtils.isEmpty(showMedia.getLocalPath())) {
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
                        if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                            // The media-scanner broadcast makes the copied file visible to gallery
                            // apps right away.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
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

    /**
     * Handles results from the camera (TAKE_MEDIO) and the video screen (SHOW_VIDEO), whether they
     * arrive as real activity results or through ActivityResultReceiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // isAdd defaults to true, so a camera result without the extra still reloads
                    // the data and refreshes the detail page's layers with true.
                    boolean b = data.getBooleanExtra("isAdd", true);
                    if (b) {
                        haveChange = true;
                        initDatas();
                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getSnapDetail().refreshNavIcon();
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                        }
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // isDel defaults to false. When it is true, onDelPhotoClick runs for the
                    // current showMedia and still asks for confirmation.
                    boolean b = data.getBooleanExtra("isDel", false);
                    if (b) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a broadcast carrying request_code and result_code into an onActivityResult call on
     * this fragment.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra. Both codes must be present, or the broadcast is
            // ignored.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver exists only after onCreateView, which the null check covers.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Builds one page per item in the list it was given, which is noTakePicMedias. Photos get a
     * zoomable view with an optional button to fetch the original, drone images a bare PhotoView,
     * and videos a player with a controller.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> items;

        public PhotoPagerAdapter(List<Media> items) {
            this.items = items;
        }

        /**
         * Each page view is added to the container and returned as its key, which isViewFromObject
         * compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            Media media = items.get(position);
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView showPv = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) view.findViewById(R.id.save_img);
                ImageView ivPhotoCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivPhotoCloud.setVisibility(View.VISIBLE);
                } else {
                    ivPhotoCloud.setVisibility(View.GONE);
                }
                String path;
                // Online preview loads the download URL, with a 200 px-high resize on object
                // storage, and never offers the original.
                if (mIsOnlinePreview) {
                    // 如果是在线预览模式
                    path = media.getDownloadUrl();
                    // 如果路径包含 obs , 就优化目标路径
                    if (path.contains("obs")) {
                        path += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else {
                    // Cloud photos prefer the download URL, fall back to the server path, and
                    // never offer the original.
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            path = media.getServerpath();
                        } else {
                            path = media.getDownloadUrl();
                        }
                        saveImg.setVisibility(View.GONE);
                    } else
                    if (!TextUtils.isEmpty(media.getLocalPath())) {
                        path = media.getLocalPath();
                        saveImg.setVisibility(View.GONE);
                    } else {
                        path = media.getServerpath();
                        // A photo known only by its server path shows a reduced version and a
                        // button offering the original, with its size in K. Local photos hide the
                        // button.
                        if (path.contains("obs")) {
                            path += "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveImg.setVisibility(View.VISIBLE);
                        saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                    }
                }
                // The button passes itself to saveOrgImg, which hides it during the download and
                // shows it again on failure.
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity()).load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showPv);
                container.addView(view);
            } else if (media.getType() == 5) {
                // 无人机
                PhotoView showPv = new PhotoView(mContext);

                // 加载无人机实景图
                String path = null;
                // A missing view URL leaves path null, which Glide treats as a failed load.
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    path = media.getFlyViewUrl();
                }
                Glide.with(getActivity()).load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showPv);
                container.addView(showPv);
                view = showPv;
            } else if (media.getType() == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String id = media.getId();
                // Progress is reported for the video's id so the detail page can follow playback.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Only the player on the visible, current page reports, even though
                        // ViewPager keeps neighbouring pages alive.
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                ((MainActivity) getActivity()).pageManager.getSnapDetail().updateVideoMSEL(id, progress);
                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().updateVideoMSEL(id, progress);
                            }
                        }
                    }
                });
                // Chooses the video source with the same preference order as the thumbnails, but
                // without resize queries.
                String path;
                if (mIsOnlinePreview) {
                    path = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        // 如果是云端视频播放 , 做相同的逻辑判断
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            path = media.getServerpath();
                        } else {
                            path = media.getDownloadUrl();
                        }
                    } else {
                        // 本地路径存在, 优先使用本地路径加载
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            path = media.getLocalPath();
                        } else {
                            // 本地路径不存在,使用网络路径加载
                            path = media.getServerpath();
                        }
                    }
                }

                // The same path is loaded as the controller's cover image.
                Glide.with(getActivity()).load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, path, null);
                container.addView(view);
            }
            // Items of any type other than 1, 5 or 2 add no view, and null is returned.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A null list counts as no pages.
         */
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Downloads the original of the viewed server-only item into the gallery's media folder,
     * stores the local path through GalleryDao and updates matching items in both lists. It needs
     * an online login and a network connection.
     */
    private void saveOrgImg(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Hiding the button blocks a second download while this one runs.
        view.setVisibility(View.GONE);
        // The item is copied to a local variable because the field may change while the worker
        // runs.
        final Media showMedia = this.showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The target folder is USER_PATH/gallery/media/<gallery or task id>.
                String fileName, savePath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator+ showMedia.getGalleryOrDailyTaskId();
                String format = "";
                // Type 3 maps to .mp3 and type 2 to .mp4; types 1 and anything else map to .jpg.
                switch (showMedia.getType()) {
                    case 3:
                        format = ".mp3";
                        break;
                    case 2:
                        format = ".mp4";
                        break;
                    case 1:
                        format = ".jpg";
                        break;
                    default:
                        format = ".jpg";
                        break;
                }
                // The name is the gallery or task id plus the current time in milliseconds. For
                // example, id g1, a video at time 1234 gives g1_1234.mp4.
                fileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + format;
                boolean success = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), fileName, savePath, error);
                if (success) {
                    // The local path is set before saving so that the stored record points at the
                    // new file.
                    showMedia.setLocalPath(savePath + File.separator + fileName);
                    success = GalleryDao.getInstance(mContext).saveMedia(showMedia, null, false, error);
                    if (success) {
                        // Items are matched by id, so copies in the grid and the pager get the new
                        // path even when they are different objects.
                        for (Media item:medias) {
                            if (showMedia.getId().equals(item.getId())){
                                item.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media item:noTakePicMedias) {
                            if (showMedia.getId().equals(item.getId())){
                                item.setLocalPath(showMedia.getLocalPath());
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
                        // If saving fails after a successful download, an error toast is shown and
                        // the button returns so the user can retry.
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


    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(int fTypeType) throws IllegalAccessException, NoSuchMethodException {
        try {
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this, Conversions.intObject(fTypeType));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            // The closure carries the fragment, the boxed fTypeType and the join point.
            ProceedingJoinPoint linkClosureAndJoinPoint = new OverseeRealPhotoFragmentAdviceClosureGetAudioPermission(new Object[]{this, Conversions.intObject(fTypeType), makeJP}).linkClosureAndJoinPoint(69648);
            // The annotation is looked up by reflection on the first call and cached in the static
            // field afterwards.
            Annotation annotation = getAudioPermissionAnnotation;
            if (annotation == null) {
                annotation = OverseeRealPhotoFragment.class.getDeclaredMethod("getAudioPermission", new Class[]{Integer.TYPE}).getAnnotation(Permission.class);
                getAudioPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable th) {
            // Whatever the aspect throws is passed on unchanged, checked exceptions included.
            throw rethrow(th);
        }
    }

    /**
     * Opens SelfCameraActivity for photos of the given kind (101 or 102 from the capture tiles).
     * The camera gets the gallery folder, gallery id and shape, map type, business id, task state
     * and drone count, plus the request code it can send back.
     */
    static final void getAudioPermission_aroundBody0(OverseeRealPhotoFragment overseeRealPhotoFragment, int fTypeType, JoinPoint joinPoint) {
        // For 102 the toast appears, but the camera still opens.
        if (fTypeType==102){
            ToastUtil.showMsg(overseeRealPhotoFragment.mContext,"请完成整治后拍摄该类型照片！");
        }
        Intent intent = new Intent(overseeRealPhotoFragment.getActivity(), SelfCameraActivity.class);
        // 照相路径
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", overseeRealPhotoFragment.gallery.getId());
        // shape1 is used when it is set, and shape otherwise, as for the 3D viewer.
        intent.putExtra("gallery_shape", TextUtils.isEmpty(overseeRealPhotoFragment.gallery.getShape1()) ? overseeRealPhotoFragment.gallery.getShape() : overseeRealPhotoFragment.gallery.getShape1());
        intent.putExtra("map_type", ((MainActivity) overseeRealPhotoFragment.getActivity()).getMapType());
        intent.putExtra("biz_id", overseeRealPhotoFragment.gallery.getBizid());
        intent.putExtra("task_state", overseeRealPhotoFragment.gallery.getTaskState());
        // 无人机成果数量
        intent.putExtra("drone_num", overseeRealPhotoFragment.mediaFlyResults.size());
        // The same request code is placed in request_code, which ActivityResultReceiver reads from
        // result broadcasts.
        intent.putExtra("request_code", TAKE_MEDIO);
        intent.putExtra("f_type_type", fTypeType);
        overseeRealPhotoFragment.startActivityForResult(intent, TAKE_MEDIO);
    }

    static final void takeMedias_aroundBody2(OverseeRealPhotoFragment overseeRealPhotoFragment, int fTypeType, JoinPoint joinPoint) throws IllegalAccessException, NoSuchMethodException {
        overseeRealPhotoFragment.getAudioPermission(fTypeType);

    }

    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias(int fTypeType) {
        try {
            JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this, Conversions.intObject(fTypeType));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new OverseeRealPhotoFragmentAdviceClosureTakeMedias(new Object[]{this, Conversions.intObject(fTypeType), makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = OverseeRealPhotoFragment.class.getDeclaredMethod("takeMedias", new Class[]{Integer.TYPE}).getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // 不做包装地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable leaves the method unchanged. The
        // caller's throw keyword only ends that path.
        throw (T) thrown;
    }

    /**
     * Paired with takeMedias by request code 122.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Paired with getAudioPermission by request code 12.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * Unpacks by file extension: .rar through UnRarFolder and .zip through UnZipFolder, while
     * other names leave the states unchanged. Both callers in this class pass <id>.rar. Each
     * callback writes the zip state (95 running, 94 done with the unpack path, 93 failed), saves
     * it and refreshes the grid.
     */
    private void unZipFile(File rarFile, final File unzipFile, final Media media) {
        if (rarFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(rarFile.getAbsolutePath(), unzipFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalPregress) {
                    // 解压开始状态
                    media.set_3DzipState(95);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    // 解压成功
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unzipFile.getAbsolutePath());
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception ex) {
                    media.set_3DzipState(93);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentPregress, long totalPregress) {
                    media.set_3DzipState(95);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }
            });
        } else if (rarFile.getName().endsWith(".zip")) {
            // Same state handling as the rar branch, for zip archives.
            ZipUtils.UnZipFolder(rarFile.getAbsolutePath(), unzipFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalPregress) {
                    // 解压开始状态
                    media.set_3DzipState(95);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    // 解压成功
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unzipFile.getAbsolutePath());
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception ex) {
                    media.set_3DzipState(93);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentPregress, long totalPregress) {
                    media.set_3DzipState(95);
                    GalleryDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Cloud items from the last successful fetch. They are kept across reloads so that showing
     * them again needs no network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * True while cloud items are in the grid. It picks the toggle tile's drawable and decides
     * which way the next click goes.
     */
    private boolean showCloud;
    /**
     * Toggle tile, kept as the last grid item. A click calls zoomCloudMedia(!showCloud).
     */
    private Media zoomCloudMedia = new Media();

    /**
     * Shows or hides the gallery's cloud photos and videos in the grid. Hiding removes them.
     * Showing reuses the cached list if it has items, and otherwise fetches from the server.
     * Nothing happens in online preview.
     */
    public synchronized void zoomCloudMedia(final boolean show) {
        if (!mIsOnlinePreview) {
            // Hiding removes the cloud items from the grid only; the cache and the pager list keep
            // them.
            if (!show) {
                medias.removeAll(cloudMedias);
                showCloud = false;
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                if (cloudMedias != null && cloudMedias.size() > 0) {
                    // With a cached list, items are inserted once; a repeated show while they are
                    // visible does nothing.
                    if (!showCloud){
                        showCloud = true;
                        // Inserting at size - 1 puts the cloud items just before the toggle tile.
                        medias.addAll(medias.size() - 1, cloudMedias);
                        mediaAdapter.notifyDataSetChanged();
                        photoAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A fetch needs an online login and a network connection; otherwise a toast
                    // explains why and nothing changes.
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
                    // The fetch runs on a worker thread, and all list changes happen in the
                    // runnable it posts to the UI thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            String bizid = gallery.getId();
                            final List<Media> cloudMedias_o = new ArrayList<>();
                            final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(bizid, cloudMedias_o, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (success) {
                                        medias.removeAll(cloudMedias);
                                        cloudMedias.clear();
                                        // Keeps only photos and videos whose id is not already in
                                        // the grid or earlier in this fetch. For example, the
                                        // server returns A (type 1, already local), B (type 2), B
                                        // again and C (type 3); only B is kept.
                                        filter:
                                        for (Media object : cloudMedias_o) {
                                            if ((object.getType() == 1 || object.getType() == 2)) {
                                                for (Media item : medias) {
                                                    if (object.getId().equals(item.getId())) {
                                                        continue filter;
                                                    }
                                                }
                                                for (Media item : cloudMedias) {
                                                    if (object.getId().equals(item.getId())) {
                                                        continue filter;
                                                    }
                                                }
                                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().showMediaLayer(object);
                                                // Each kept item is first passed to the task detail
                                                // page's showMediaLayer, whatever this fragment's
                                                // fromTag is.
                                                cloudMedias.add(object);
                                            }
                                        }
                                        // An empty result leaves showCloud false and shows a
                                        // toast.
                                        if (cloudMedias.size() == 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                        } else {
                                            showCloud = true;
                                            // The new items go before the toggle tile in the grid
                                            // and are also added to the pager list, so the viewer
                                            // can page to them.
                                            medias.addAll(medias.size() - 1, cloudMedias);
                                            noTakePicMedias.addAll(cloudMedias);
                                            mediaAdapter.notifyDataSetChanged();
                                            photoAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + error);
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
