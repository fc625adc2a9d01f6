/*
 * Shows and manages the photos, videos, drone images and downloadable 3D packages attached to one
 * ConfigTaskTuban, using a four-column grid and a swipeable full-size pager. The constructor
 * copies the parcel's key field values into tuBanKeyValue. onCreateView builds the views, and
 * initDatas then fills the shared lists: medias backs the grid and also holds placeholder tiles
 * that act as buttons, while noTakePicMedias backs the pager. A worker thread then merges in drone
 * results. Grid taps can launch the camera through permission-annotated wrappers, start, pause or
 * unpack a 3D download, toggle cloud media, or open the pager at the tapped item. Captures come
 * back through onActivityResult, either directly or relayed by a broadcast receiver, and every
 * change sets haveChange and refreshes the parent detail page that taskInfo.isUseNewDetail()
 * selects.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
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
import com.garralin.cloudquery_cqhxjs.view.ViewPagerFix;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;

/**
 * Implements the BasePhotoFragment hooks for delete, save, back and scroll changes; checkChange
 * reports haveChange until resetChange clears it, which lets a caller ask whether media were added
 * or removed since the last reset.
 */
public class ConfigTaskAutoUiPhotoFragment extends BasePhotoFragment
{

    /**
     * Deletes showMedia after a confirmation dialog. Type 5 items, which the inline comment marks
     * as drone photos, are refused at once. A cloud item may be deleted only when its rname equals
     * the rname stored in the "user" preferences. When showMedia is null the dialog still appears,
     * but confirming it does nothing.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            //是否是无人机照片
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                // The stored rname defaults to an empty string, so it is not null here and the
                // equals call cannot throw.
                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!rname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }

        final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 messageDialog) {
                dialog.dismiss();
                if (showMedia != null) {
                    // The deletion runs on a worker thread. Cloud items go through
                    // deleteCloudMediaById, which writes its failure text into error. Local items
                    // are removed from the task database by media id and parcel id. The outcome
                    // reaches the UI-thread step below through the bDel field.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (ConfigTaskAutoUiPhotoFragment.this.showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(ConfigTaskAutoUiPhotoFragment.this.showMedia.getId(), error);
                            } else {
                                // The argument order matches the placeholders: the media id fills
                                // f_id and the parcel's f_id fills f_galleryid. The local branch
                                // does not check a result and always sets bDel to true.
                                String[] args = {ConfigTaskAutoUiPhotoFragment.this.showMedia.getId(), tuBanKeyValue.get("f_id")};
                                String del = "f_id = ? and f_galleryid =?";
                                dataManager.deleteMedia(del, args);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the item is removed from all four lists that may
                                    // hold it, so neither the grid nor the pager keeps an entry
                                    // for deleted media. showMedia is then cleared, the preview is
                                    // hidden and the grid is shown again.
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();

                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);

                                        // haveChange makes checkChange report the edit. The parent
                                        // page shows its snap/save button again and refreshes its
                                        // layer data and navigation icon.
                                        haveChange = true;
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshNavIcon();
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onNegative(MessageDialog2 messageDialog) {
                messageDialog.dismiss();
            }
        });
        dialog.show();
        // The dialog is sized only after show(), using the two fractional values passed to
        // setSize.
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Copies the local file behind showMedia into SurveyApp.SAVE_MEDIAS_PATH under the same name.
     * It then broadcasts a media-scanner scan intent so the copy appears in the device gallery.
     * Drone (type 5) and cloud items are refused with a toast. An empty local path, or a file that
     * no longer exists, ends the call without any message.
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
                if (!TextUtils.isEmpty(showMedia.getLocalPath()) && !TextUtils.isEmpty(showMedia.getLocalPath())) {
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
                        // copyFile takes the source directory and name, then the target directory
                        // and name. On failure its text lands in the shared error buffer, and that
                        // buffer's contents are appended to the failure toast.
                        boolean res = FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error);
                        if (res) {
                            //发送媒体广播
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                            ToastUtil.showMsg(mContext, "保存成功！");
                        } else {
                            ToastUtil.showMsg(mContext, "保存失败：" + error);
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception thrown by the copy or the broadcast is printed and turned into a
                // generic "保存出错" toast, so a failed save never crashes the fragment.
                exception.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sizes the preview layout to follow the ScrollLayout state. When the layout is fully closed,
     * the preview fills its parent. When it is fully opened, the preview height is limited to
     * exitOffset minus maxOffset. Any other status leaves the size unchanged. Example: with
     * exitOffset 1500 and maxOffset 400, the preview is 1100 px tall.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(param);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(param);
            }
        }
    }

    /**
     * Leaves the full-size preview and returns to the grid. The parent page shows its snap/save
     * button again, and setArrowMSEL("") clears the media id that it was given when the preview
     * opened.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL("");
        }
    }

    /**
     * Grid adapter over medias. bindItem chooses both the picture and the tap action for each
     * cell. It first compares the item with equals against the placeholder tiles takeMedia,
     * takeMediaAfter, takeMediaPlane and zoomCloudMedia, then checks whether it is a config slot,
     * and only then looks at the item's type and cloud flag.
     */
    private class MediaAdapter extends com.wenld.multitypeadapter.CommonAdapter
    {

        public MediaAdapter(Context context, Class<? extends Media> aClass, int i) {
            super(context, aClass, i);
        }

        @Override
        protected void convert(ViewHolder holder, Object o, int position) {
            bindItem(holder, (Media) o, position);
        }

        /**
         * Binds one grid cell. The order of the branches matters: placeholder and config-slot
         * tests run before any type-based test, so those tiles get their fixed icons and actions.
         * Every visibility that one branch sets, another branch resets, because RecyclerView
         * reuses holders across positions.
         */
        protected void bindItem(final ViewHolder holder, final Media media, int position) {
            // Each cell is forced square at a quarter of the screen width, matching the
            // four-column GridLayoutManager. For example, a 1080 px wide screen gives 270 x 270
            // cells.
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
            ImageView imageView = (ImageView) holder.getView(R.id.item_img);
            TextView configName = (TextView) holder.getView(R.id.config_name);
            ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
            TextView downlodeTv = (TextView) holder.getView(R.id.downlode_tv);
            RelativeLayout threeDLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
            TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
            ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
            TextView stateTv = (TextView) holder.getView(R.id.state_tv);
            ImageView ivCloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView tvCloudRname = (TextView) holder.getView(R.id.tv_rname);
            TextView tvCloudDate = (TextView) holder.getView(R.id.tv_date);


            // Cloud items show a cloud badge plus the uploader's rname and the date. These views
            // are hidden for every other item because a recycled holder keeps the previous cell's
            // visibility.
            if (media.isCloud()) {
                ivCloud.setVisibility(View.VISIBLE);
                tvCloudRname.setVisibility(View.VISIBLE);
                tvCloudDate.setVisibility(View.VISIBLE);

            } else {
                ivCloud.setVisibility(View.GONE);
                tvCloudRname.setVisibility(View.GONE);
                tvCloudDate.setVisibility(View.GONE);

            }


            // For type 4 items, which the inline comment marks as 3D, two state codes drive the
            // overlay. _3DdataLoadState is 99 for waiting to download, 98 for downloading, 91 for
            // paused, 92 for download error and 97 for downloaded. When the load state is 97,
            // _3DzipState selects the text: 96 means the download is complete, 95 unpacking, 94
            // unpacked with a "查看" button, and 93 unpack error.
            boolean is3D = false;
            if (media.getType() == 4) {    //3D影像
                is3D = true;
                if (media.get_3DdataLoadState() == 99) {    //待下载
                    downlodeTv.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == 98) {    //下载中
                    if (threeDLayout.getVisibility() != View.VISIBLE) {
                        threeDLayout.setVisibility(View.VISIBLE);
                    }
                    // Progress divides the downloaded size by the total size, with a guard so a
                    // total of zero shows 0% instead of dividing by zero. The percentage is that
                    // ratio times 100, truncated to an int.
                    double progress = media.get_3DtotalSize() == 0 ? 0 : media.get_3DdownSize() / media.get_3DtotalSize();
                    int progressInt = (int) (progress * 100);
                    progressTv.setText(progressInt + "%");

                    Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                    stateLl.setVisibility(View.VISIBLE);
                    stateTv.setText("正在下载");

                    downlodeTv.setVisibility(View.GONE);
                    // A row that was restored in state 98 with flyNeedProgrees set has its running
                    // download cancelled and restarted through downLoadAndShow3D. setFlyResults
                    // sets that flag when the database still says downloading. downLoadAndShow3D
                    // clears the flag first, so later binds of the same item do not restart the
                    // download again.
                    if (media.isFlyNeedProgrees() && FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                        FileDownloader.cancel(media.get_3DdownLoadUrl());
                        downLoadAndShow3D(media);
                    }
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {
                    threeDLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载完成");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 91) {
                    threeDLayout.setVisibility(View.VISIBLE);
                    double progress = media.get_3DtotalSize() == 0 ? 0 : media.get_3DdownSize() / media.get_3DtotalSize();
                    int progressInt = (int) (progress * 100);
                    progressTv.setText(progressInt + "%");
                    stateIcon.setImageResource(R.drawable.pause_video_icon);
                    stateTv.setText("暂停下载");
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                    threeDLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("正在解压");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                    threeDLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压完成");
                    stateLl.setVisibility(View.GONE);
                    threeDLayout.setVisibility(View.GONE);
                    downlodeTv.setVisibility(View.VISIBLE);
                    // Context.getDrawable needs API 21, so older devices get a plain background
                    // colour instead of the green shape.
                    if (Build.VERSION.SDK_INT >= 21) {
                        downlodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    } else {
                        downlodeTv.setBackgroundColor(getResources().getColor(R.color.camera_progress_three));
                    }
                    downlodeTv.setText("查看");
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                    threeDLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压错误");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 92) {
                    threeDLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载错误");
                    stateLl.setVisibility(View.GONE);
                }
            }
            // Non-3D cells hide both 3D overlays so a recycled cell does not keep a previous 3D
            // item's progress or button.
            if (!is3D) {
                threeDLayout.setVisibility(View.GONE);
                downlodeTv.setVisibility(View.GONE);
            }

            // Picture selection runs in this order: the camera tile, configured capture slots
            // (only when f_pic_isdefault is 0), the after-rectification tile, the drone tile,
            // drone or 3D items, the cloud toggle, cloud items, and finally ordinary local or
            // preview media.
            if (media.equals(takeMedia)) {   //拍照直接拍好上传
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imageView);
            } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(imageView);
                configName.setVisibility(View.VISIBLE);
                AutoMediaConfig config = mediaConfigMap.get(media.getId());
                configName.setTextColor(Color.parseColor(config.getColor()));
                configName.setText(config.getType());
            } else if (media.equals(takeMediaAfter)) {      //整改后拍摄
                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imageView);
            } else if (media.equals(takeMediaPlane)) {      //无人机拍摄
                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imageView);
            } else if (media.getType() == 5 || media.getType() == 4 || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                configName.setVisibility(View.GONE);
                if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                    String url = media.getFlyViewUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imageView);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imageView);
                }
            } else if (media.equals(zoomCloudMedia)) {
                configName.setVisibility(View.GONE);
                if (showCloud) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imageView);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imageView);
                }
            } else if (media.isCloud()) {
                configName.setVisibility(View.GONE);
                // Cloud items prefer downloadUrl and fall back to serverpath. Only photos (type 1)
                // on "obs" URLs get the 100-pixel-high resize query. The item's time string is
                // parsed with Long.valueOf and formatted as a year-month-day date through the
                // shared sdf.
                String imgStr = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                imgStr = media.getType() == 1 && imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_100" : imgStr;
                Glide.with(mContext).asBitmap().load(imgStr).
                        apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).
                                error(R.drawable.error_pic)).into(imageView);
                tvCloudRname.setText(media.getRname());
                tvCloudDate.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
            } else {
                configName.setVisibility(View.GONE);
                String imgStr = "";
                // Preview mode always loads downloadUrl. Edit mode prefers localPath and appends
                // the resize query only when it falls back to a server path, so a local file path
                // never receives a query string.
                if (mIsOnlinePreview) { //预览模式
                    imgStr = media.getDownloadUrl();
                    imgStr = media.getType() == 1 && imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_100" : imgStr;
                } else {    //编辑模式
                    imgStr = TextUtils.isEmpty(media.getLocalPath()) ? media.getServerpath() : media.getLocalPath();
                    imgStr = TextUtils.isEmpty(media.getLocalPath()) ? (media.getType() == 1 && imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_100" : imgStr) : imgStr;
                }
                Glide.with(mContext).asBitmap().load(imgStr).
                        apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).
                                error(R.drawable.error_pic)).into(imageView);
            }

            // The play badge appears only on type 2 cells; type 2 items get the video player page
            // in the pager.
            if (media.getType() == 2) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            ImageView imgTypeType = (ImageView) holder.getView(R.id.img_type_type);
            // The small type badge applies to types 1, 2 and 5 but never to the three capture
            // placeholders. typeType 0 hides it, and 101 and 102 use fixed circle icons. Any other
            // value is matched against the configs' typetype, and the badge is drawn as a circle
            // in the first matching config's colour.
            if ((media.getType() == 1 || media.getType() == 2 || media.getType() == 5)
                    && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && !media.equals(takeMediaAfter)) {
                imgTypeType.setVisibility(View.VISIBLE);
                switch (media.getTypeType()) {
                    case 0:
                        imgTypeType.setVisibility(View.GONE);
                        break;
                    case 101:
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeType);
                        break;
                    case 102:
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeType);
                        break;
                    default:
                        for (String key : mediaConfigMap.keySet()) {
                            AutoMediaConfig config = mediaConfigMap.get(key);
                            if (config != null && config.getTypetype() == media.getTypeType()) {
                                ColorDrawable drawable = new ColorDrawable(Color.parseColor(config.getColor()));
                                Glide.with(mContext).load(drawable).apply(new RequestOptions().circleCrop()).into(imgTypeType);
                                // This break leaves only the for loop over the configs; the break
                                // after the loop then ends the switch.
                                break;
                            }
                        }
                        break;
                }
            } else {
                imgTypeType.setVisibility(View.GONE);
            }

            // Tap handling mirrors the picture branches. An osgb drone result that has a view URL
            // but no download URL opens that URL with an ACTION_VIEW intent, and the type 4 branch
            // after it manages the local package download.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media.equals(takeMedia)) {     //本地拍照
                        takeMedias();
                    } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {   //整改后拍照
                        // Zero from checkSelfPermission is PackageManager.PERMISSION_GRANTED. The
                        // after-rectification shot checks the camera permission directly instead
                        // of going through an annotated wrapper. It passes f_type_type 102, the
                        // same value that bindItem draws with the icon_zzh badge.
                        Boolean camera_permission = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == 0);
                        if (!camera_permission) {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        } else {
                            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                            Intent intent = new Intent(ConfigTaskAutoUiPhotoFragment.this.getActivity(), ConfigTaskSelfCameraActivity.class);
                            intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            intent.putExtra("isRecordMode", false);
                            intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
                            // The shape extra prefers f_shape1 and falls back to f_shape when
                            // f_shape1 is empty or null. The same rule is used for every shape
                            // passed out of this fragment.
                            intent.putExtra("gallery_shape", TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));
                            intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
                            // drone_num is the number of drone results that setFlyResults built
                            // for this parcel; it is zero until the background lookup finishes.
                            intent.putExtra("drone_num", mediaFlyResults.size());
                            intent.putExtra("taskinfo", taskInfo);
                            intent.putExtra("tasktuban", tuban);
                            intent.putExtra("request_code", TAKE_MEDIO);
                            intent.putExtra("f_type_type", 102);
                            // The result returns to onActivityResult under TAKE_MEDIO. It comes
                            // either directly or through ActivityResultReceiver, which needs the
                            // request_code extra sent above.
                            startActivityForResult(intent, TAKE_MEDIO);
                        }
                    } else if (media.equals(takeMediaPlane)) {   //无人机拍照
                        // Builds the identifier handed to UAVutil.callUAV. The field name comes
                        // from the list fieldname in the f_configinfo JSON when that parses.
                        // Otherwise it is f_tbbh when f_remark is "zjd", and f_tbmc in every other
                        // case.
                        String userName = mApp.getUserName();
                        String sessionId = mApp.getSurveyLogic().getSession();
                        String alias = null;
                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (configInfo != null && configInfo.getList() != null) {
                                    alias = configInfo.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                // A malformed f_configinfo is only printed; alias then stays null
                                // and the f_remark rule below supplies the field name.
                                e.printStackTrace();
                            }
                        }
                        if (TextUtils.isEmpty(alias)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                alias = "f_tbbh";
                            } else {
                                alias = "f_tbmc";
                            }
                        }

                        // tubanbh stays empty when no task field carries the alias name. A
                        // matching field's value goes through String.valueOf, so a null value
                        // becomes the text "null".
                        String tubanbh = "";
                        for (TaskField field : tuban.getTaskFields()) {
                            if (field.f_fieldname.equals(alias)) {
                                tubanbh = String.valueOf(field.getValue());
                                break;
                            }
                        }
                        UAVutil.callUAV(mContext, tuBanKeyValue.get("f_id"), TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"), null, tubanbh, null);
                    } else if (!TextUtils.isEmpty(media.getFlyViewUrl())
                            && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {    //3D
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                        startActivity(intent);
                    } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                        if (media.get_3DdataLoadState() == 98) {    //暂停下载或停止下载
                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                            media.set_3DdataLoadState(91);
                            updataAdapter(media);
                        } else if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91 || media.get_3DdataLoadState() == 92) {    //开始下载
                            // The progress dialog is created once and then reused, also by
                            // zoomCloudMedia. It cannot be dismissed by the user;
                            // downLoadAndShow3D closes it on the first progress callback, on a
                            // download error, or when the chain fails.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);
                            }
                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(media);
                        } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {   //解压完成可以显示
                            // The parent detail layout is hidden and the 3D page receives the item
                            // plus a shape. Here f_shape1 is preferred whenever it is non-empty,
                            // which is the same rule used elsewhere in this fragment.
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().hiddenLayout();
                                ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().hiddenLayout();
                                ((MainActivity) getActivity()).pageManager.getTitle3DShow().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                            }
                        } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                            ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                        } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {     //解压失败从新解压
                            // The retry reruns unZipFile on the stored .rar archive. Because
                            // unZipFile's callbacks set _3DzipState, the map returns the target
                            // directory only if the state is already 94 when unZipFile returns.
                            // Otherwise it returns null, which RxJava 2 reports to the error
                            // consumer, and the "解压错误" toast appears.
                            Observable.just(media).map(new Function<Media, File>() {
                                @Override
                                public File apply(Media media) {
                                    File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                    File unZipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                    unZipFile(zipFile, unZipFile, media);
                                    if (media.get_3DzipState() == 94) {
                                        return unZipFile;
                                    }
                                    return null;
                                }
                            }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) {
                                    if (file.exists()) {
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
                    } else if (media.equals(zoomCloudMedia)) {  //显示隐藏云端照片
                        // The toggle inverts the current showCloud value, so one tile both loads
                        // and hides cloud items.
                        zoomCloudMedia(!showCloud);
                    } else {
                        // Any other item opens the pager at its index in noTakePicMedias. p stays
                        // 0 when the item is not found there. The arrows are then set for the
                        // first or last position, and both are hidden when the list holds a single
                        // page.
                        mediasRecycler.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);
                        int p = 0;
                        for (int i = 0; i < noTakePicMedias.size(); i++) {
                            if (noTakePicMedias.get(i).equals(media)) {
                                if (viewImgVp != null) { //当前可见位置为当前条目
                                    p = i;
                                    viewImgVp.setCurrentItem(p);
                                }
                                break;
                            }
                        }
                        // onScrollChange sizes the now-visible preview to the current ScrollLayout
                        // state before the image loads.
                        onScrollChange();
                        showMedia = media;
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

                        // showImg also loads the item's image. For type 5 the view URL is
                        // preferred; for other types the local path is preferred. Only server-side
                        // photos on "obs" URLs get the 200-pixel-high resize query.
                        String imgStr = "";
                        if (mIsOnlinePreview) { //预览模式
                            imgStr = media.getDownloadUrl();
                            imgStr = media.getType() == 1 && imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_200" : imgStr;
                        } else {    //编辑模式
                            imgStr = media.getType() == 5 ? !TextUtils.isEmpty(media.getFlyViewUrl()) ? media.getFlyViewUrl() : media.getServerpath() : TextUtils.isEmpty(media.getLocalPath()) ? media.getServerpath() : media.getLocalPath();
                            imgStr = media.getType() == 1 && TextUtils.isEmpty(media.getLocalPath()) && imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_200" : imgStr;
                        }
                        Glide.with(getActivity()).load(imgStr).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);

                        // The parent page hides its snap/save button, receives the item id through
                        // setArrowMSEL, and shows its bottom actions for every item except type 5.
                        // This matches the refusals of drone items in onDelPhotoClick and
                        // onSavePhotoClick.
                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setSnapSaveBtVisiable(false);
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL(media.getId());
                            if (showMedia.getType() == 5) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setSnapSaveBtVisiable(false);
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(media.getId());
                            if (showMedia.getType() == 5) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Pager adapter over the list it is given, which is noTakePicMedias wherever it is created
     * here. notifyDataSetChanged must follow any change to that list so the page count stays in
     * step. Pages are built only for types 1, 5 and 2.
     */
    class PhotoPagerAdapter extends PagerAdapter
    {

        private List<Media> items;

        public PhotoPagerAdapter(List<Media> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            Media media = items.get(position);
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) view.findViewById(R.id.save_img);
                ImageView ivphotoCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivphotoCloud.setVisibility(View.VISIBLE);
                } else {
                    ivphotoCloud.setVisibility(View.GONE);
                }

                String imgStr = "";
                // In preview mode every photo URL containing "obs" gets the resize query, and the
                // original-image button is hidden. In edit mode cloud photos also hide the button.
                // Local photos show it only when no local file exists, labelled with the media
                // size in K.
                if (mIsOnlinePreview) { //预览模式
                    imgStr = media.getDownloadUrl();
                    imgStr = imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_200" : imgStr;
                    saveImg.setVisibility(View.GONE);
                } else {    //编辑模式
                    if (media.isCloud()) {      //云端照片
                        imgStr = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                        saveImg.setVisibility(View.GONE);
                    } else {
                        imgStr = TextUtils.isEmpty(media.getLocalPath()) ? media.getServerpath() : media.getLocalPath();
                        imgStr = TextUtils.isEmpty(media.getLocalPath()) && imgStr.contains("obs") ? imgStr + "?x-image-process=image/resize,m_fixed,h_200" : imgStr;
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            saveImg.setVisibility(View.VISIBLE);
                            saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                        } else {
                            saveImg.setVisibility(View.GONE);
                        }
                    }
                }
                // saveOrgImg works on showMedia, not on this page's own item, so showMedia has to
                // track the visible page. onPageSelected and the arrow handlers keep it updated.
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOrgImg(view);
                    }
                });
                Glide.with(getActivity()).load(imgStr).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                container.addView(view);
            } else if (media.getType() == 5) {
                PhotoView photoView = new PhotoView(mContext);
                // Drone pages load only the view URL and pass null when it is empty. The PhotoView
                // itself serves as the page view.
                String imgStr = !TextUtils.isEmpty(media.getFlyViewUrl()) ? media.getFlyViewUrl() : null;
                Glide.with(getActivity()).load(imgStr).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                container.addView(photoView);
                view = photoView;
            } else if (media.getType() == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                // Video progress goes to the parent page only while the preview is shown and this
                // page is the current one. Neighbour pages that the pager builds ahead of time
                // therefore never report.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().updateVideoMSEL(mediaId, progress);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    }
                });
                String imgStr = "";
                if (mIsOnlinePreview) { //预览模式
                    imgStr = media.getDownloadUrl();
                } else {    //编辑模式
                    if (media.isCloud()) {      //云端照片
                        imgStr = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                    } else {
                        imgStr = TextUtils.isEmpty(media.getLocalPath()) ? media.getServerpath() : media.getLocalPath();
                    }
                }
                // The same path or URL is used for the controller's thumbnail and for playback,
                // following the same preview, cloud and local rules as photos.
                Glide.with(getActivity()).load(imgStr).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, imgStr, null);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed object is the view returned by instantiateItem, so it can be cast and
            // detached directly.
            container.removeView((View) object);
        }
    }

    private ScrollLayout scrollLayout;
    /**
     * 是否线上回显
     */
    private boolean mIsOnlinePreview;
    private SurveyApp mApp;
    private Context mContext;
    private View rootView;
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
    private RecyclerView mediasRecycler;
    /**
     * Grid items in display order. Placeholder or config-slot tiles come first, drone results are
     * inserted from index 1, then local media, and cloud media are inserted just before the cloud
     * toggle, which is re-appended so it stays last when present.
     */
    private List<Media> medias = new ArrayList<Media>();
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private ViewPagerFix viewImgVp;
    private PhotoPagerAdapter photoAdapter;
    private List<Media> photos = new ArrayList<Media>();                   //当前显示的照片(无取证)对象集合
    /**
     * Also the pager's backing list, so an index in this list equals a pager position. The arrows,
     * onPageSelected and the tap handler all rely on that.
     */
    private List<Media> noTakePicMedias = new ArrayList<Media>();      //当前显示的照片,视频数据
    private ActivityResultReceiver activityResultReceiver;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Set after deletions and new captures, reported by checkChange, and cleared only by
     * resetChange.
     */
    private boolean haveChange;
    /**
     * Request codes. TAKE_MEDIO is also sent as the request_code extra so a broadcast relay can
     * hand it back. SHOW_VIDEO with an isDel result leads to onDelPhotoClick.
     */
    private static final int SHOW_VIDEO = 10004;
    private static final int TAKE_MEDIO = 10003;
    /**
     * A shared static formatter that bindItem uses on the UI thread. SimpleDateFormat keeps
     * internal state, so it suits single-thread use like this.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());    //年月日
    //当前预览照片对象
    private Media showMedia;
    /**
     * Written on the delete worker thread and read in the UI-thread callback that the same
     * Runnable posts afterwards.
     */
    private boolean bDel;
    private final int REQUEST_PICK_IMAGE = 2;
    //拍照直接拍好上传
    private Media takeMedia = new Media();
    //整改后拍摄
    private Media takeMediaAfter = new Media();
    //无人机拍摄
    private Media takeMediaPlane = new Media();
    /**
     * Filled from the parcel's fields by the constructor and by setTuban, keyed by the F_
     * constants. Its f_id value is the gallery id used for every database query, server call and
     * camera launch here.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();    //任务图斑id,shape
    /**
     * Receives failure text from data and network calls on worker threads and is read on the UI
     * thread; StringBuffer synchronizes each of those calls.
     */
    private StringBuffer error = new StringBuffer();
    private Media mediaFlyResult = new Media();
    /**
     * Drone results as built by setFlyResults on the worker thread. Its size goes to the camera
     * activity as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    private ConfigTaskDataManager dataManager;
    /**
     * Maps a config-slot id to its AutoMediaConfig. initDatas fills it when f_pic_isdefault is 0,
     * and bindItem and the camera launch read it. Hashtable rejects null keys and values, so a
     * config with a null id throws on put.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
    private List<Media> onlineMedias = new ArrayList<>();   //线上预览照片对象
    //云端照片“打开”对象，点击后加载或隐藏云端照片
    private Media zoomCloudMedia = new Media();
    //任务图斑相关云端照片
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * True while cloudMedias are inserted into medias. It chooses the toggle icon and the
     * direction of the next toggle.
     */
    private boolean showCloud = false;
    /**
     * Shared by the 3D download and the cloud media fetch, and created lazily by whichever runs
     * first.
     */
    private ProgressDialog mProgress;   //提示框
    //图斑属性字段名
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    /**
     * Sets none of mApp, taskInfo, tuban or dataManager. onCreateView's data path and most
     * handlers dereference these, so the six-argument constructor is the one that makes the
     * fragment usable.
     */
    public ConfigTaskAutoUiPhotoFragment() {
    }

    /**
     * Stores the collaborators, opens the task database file named after taskInfo.f_tablename
     * under CONFIG_TASK_PATH, and indexes the parcel fields. f_id, f_shape, f_shape1 and
     * f_requestId values are cast to String, which throws ClassCastException for other types.
     * f_status goes through String.valueOf, so a numeric status is accepted. Null values are
     * stored as null keys' values.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoUiPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean mIsOnlinePreview, List<Media> onlineMedias){
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for ( TaskField f : fields) {
            if (f.f_fieldname.equals(F_ID))
                tuBanKeyValue.put(F_ID, f.getValue() == null ? null : (String)f.getValue());
            else if (f.f_fieldname.equals(F_SHAPE))
                tuBanKeyValue.put(F_SHAPE, f.getValue() == null ? null : (String)f.getValue());
            else if (f.f_fieldname.equals(F_SHAPE1))
                tuBanKeyValue.put(F_SHAPE1, f.getValue() == null ? null : (String)f.getValue());
            else if (f.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, f.getValue() == null ? null : (String) f.getValue());
            } else if(f.f_fieldname.equals(F_STATUS)){
                tuBanKeyValue.put(F_STATUS, f.getValue() == null ? null : String.valueOf(f.getValue()));
            }
        }
        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    private boolean checkGroup() {
        // True only when a group helper exists for this task's database file and it reports that
        // its group exists.
        ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db");
        if (groupHelper != null && groupHelper.checkGroupExist())
            return true;
        else
            return false;
    }

    /**
     * Linear scan of the config keys. id must not be null, since id.equals is called on it. An
     * empty map always gives false, which is the case whenever f_pic_isdefault is not 0.
     */
    private boolean checkMediaInConfig(String id) {
        for (String mediaId : mediaConfigMap.keySet()) {
            if (id.equals(mediaId))
                return true;
        }
        return false;
    }

    /**
     * Downloads a 3D package to _3DTITLE_PATH/<id>.rar and then unpacks it into
     * _3DTITLE_PATH/<id>. The chain first asks FileDownloader for the remote size and requires
     * three times that much free storage. The download callbacks then move the state codes,
     * persist them with update3DMediaInfos and refresh the grid. The final subscriber only toasts,
     * and any thrown failure dismisses the progress dialog and toasts its message.
     */
    private void downLoadAndShow3D(final Media media) {
        // Clearing flyNeedProgrees first stops bindItem from cancelling and restarting this
        // download again on the next bind.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) {
                boolean hasSpace = false;
                //检查存储空间
                //对当前条目状态进行更新
                long totalSize = FileDownloader.getInstance().getFileSize(media.get_3DdownLoadUrl());
                long freeSize = FileUtil.getExtStorageFreeSize();
                // A reported size of zero counts as a failure. The exception ends the chain in the
                // error consumer, whose toast shows the message.
                if (totalSize == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (totalSize == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                } else if (freeSize < totalSize * 3) { //需要3倍文件大小的剩余空间
                    hasSpace = false;
                    throw new IllegalStateException("存储空间不足");
                } else {
                    // The total is stored and persisted only after the space check passes. That
                    // gives bindItem a non-zero total for computing progress.
                    media.set_3DtotalSize(totalSize);
                    dataManager.update3DMediaInfos(media);
                    hasSpace = true;
                }
                return hasSpace;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media media) {
                File dir = new File(SurveyApp._3DTITLE_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The callbacks drive the item's state. onProgress sets 98 with the current size,
                // onComplete sets 97 with zip state 96 and a full downSize, onError sets 92 and
                // shows a toast, and onCancel sets 91. Each callback persists the change and calls
                // updataAdapter, which posts the redraw to the main thread.
                FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), dir.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        media.set_3DdataLoadState(97);
                        media.set_3DzipState(96);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onProgress(int per, long current_size, long total_size) {
                        //消除进度条
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept (Integer integer){
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media.set_3DdataLoadState(98);
                        media.set_3DdownSize(current_size);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept (Integer integer){
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media.set_3DdataLoadState(92);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "加载失败：" + e.getMessage());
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
                // The chain continues according to the state reached when download() returns. 92
                // ends the chain quietly with an empty Observable, and 97 continues with the
                // archive file.
                if (media.get_3DdataLoadState() == 92) {
                    return Observable.empty();
                }
                return media.get_3DdataLoadState() == 97 ? Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar")) : null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) {
                return file.exists() && file.length() > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) {
                //解压
                File destFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, destFile, media);
                return media.get_3DzipState() == 94 ? Observable.just(destFile) : null;
            }
        }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsg(mContext, "加载失败：" + throwable.getMessage());
            }
        });
    }

    /**
     * Rebuilds the grid and pager lists. Preview mode takes types 1 and 2 from onlineMedias. Edit
     * mode reads this parcel's media from the database, newest first, keeps types 1 and 2, and
     * then adds config slots or the camera tile plus the cloud toggle. In edit mode a worker
     * thread then merges drone results: from the server when the call succeeds, otherwise types 5
     * and 4 from the database.
     */
    private void initDatas() {
        if (tuban != null) {
            // Clearing first lets repeated calls start from empty lists; onActivityResult calls
            // this after each capture.
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            if (mIsOnlinePreview) {  //已回显
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media media : onlineMedias) {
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
                //先加拍摄的照片,视频
                String[] queryParams = new String[]{
                        tuBanKeyValue.get(F_ID)                    // 图斑id
                };
                List<Media> dbMedias = dataManager.selectMedias("f_galleryid=?", queryParams, "order by f_time desc", null, error);
                // A null result means the query failed, and error holds the text that is shown.
                if (dbMedias == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (dbMedias != null) {
                    for (Media media : dbMedias) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                }
            }

            if (!mIsOnlinePreview) {
                // When f_pic_isdefault is 0, each AutoMediaConfig parsed from f_pic_config becomes
                // an empty Media carrying only the config id and is inserted at index 0. The slots
                // therefore end up in reverse order ahead of the real media; for example, configs
                // A, B, C appear as C, B, A.
                if (taskInfo.f_pic_isdefault == 0) {
                    List<AutoMediaConfig> configs = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
                    if (CollectionUtil.isNotEmpty(configs)) {
                        for (AutoMediaConfig config : configs) {
                            Media media = new Media();
                            media.setId(config.getId());
                            mediaConfigMap.put(config.getId(), config);
                            medias.add(0, media);
                        }
                    }
                } else {
                    // Otherwise the camera tile goes first, and the cloud toggle is appended
                    // unless f_remark is "dcwy".
                    medias.add(0, takeMedia);
                    if (!"dcwy".equals(taskInfo.f_remark)) {
                        medias.add(zoomCloudMedia);
                    }
                }
            }
            mediaAdapter.notifyDataSetChanged();
            // A fresh pager adapter is set on every call, so the pager rebuilds its pages from the
            // refilled list.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            //在子线程中请求并展示无人机图片
            if (!mIsOnlinePreview) {
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread. getFlyResultsByGalleryId fills flyResults and
                        // returns true on success. On success the stored 2D drone rows for this
                        // parcel are deleted, and the 3D rows as well when no results came back,
                        // before setFlyResults writes the current ones.
                        String galleryId = tuBanKeyValue.get(F_ID);
                        List<FlyResult> flyResults = new ArrayList<>();
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, flyResults, error)) {
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            if (CollectionUtil.isEmpty(flyResults)) {     // 如果没有飞手结果就删除3D影像数据
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }
                            setFlyResults(flyResults);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // startPos is 1 here because this block runs only outside
                                    // preview mode. Drone results are inserted right after the
                                    // first tile, in server order. Only jpg results that are not
                                    // type 4 join the pager.
                                    int startPos = mIsOnlinePreview ? 0 : 1;
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(startPos + i, mediaFlyResults.get(i));
                                        Media showPlayMedia = mediaFlyResults.get(i);
                                        if (!TextUtils.isEmpty(showPlayMedia.getFlyViewUrl())
                                                && "jpg".equals(showPlayMedia.getFlyFormat()) && showPlayMedia.getType() != 4) {
                                            noTakePicMedias.add(showPlayMedia);
                                        }
                                    }
                                    // The cloud toggle is removed and appended again so it stays
                                    // the last grid item after the inserts.
                                    if (medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            //如果无人机接口获取失败,使用本地数据
                            String[] queryParams = new String[]{
                                    tuBanKeyValue.get(F_ID)                    // 图斑id
                            };
                            // The fallback repeats the database query from above. It keeps only
                            // types 5 and 4, appended at the end, and only type 5 also joins the
                            // pager.
                            List<Media> dbMedias = dataManager.selectMedias("f_galleryid=?", queryParams, "order by f_time desc", null, error);
                            //在ui线程刷新界面
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dbMedias != null) {
                                        for (Media media : dbMedias) {
                                            if (media.getType() == 5) {
                                                medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == 4) {
                                                medias.add(media);
                                            }
                                        }
                                    }
                                    if (medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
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
     * Creates the pager adapter once and registers a page listener. The listener keeps showMedia,
     * the arrows and the parent's bottom actions in step with the visible page. initDatas later
     * replaces the adapter, but the listener stays registered on the ViewPager.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The page index is used directly in noTakePicMedias, so the list has to match
                    // what the adapter was last notified about.
                    showMedia = noTakePicMedias.get(i);
                    Log.i("haha", "onPageSelected: "+showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                        }
                    }
                    // Arrow rule: page 0 hides the left arrow, the last page hides the right
                    // arrow, and middle pages show both. Because the first test wins, a single
                    // page shows only the right arrow here.
                    if (i == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (i == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    private void initRecycler() {
        // A four-column grid, which matches the quarter-screen cell size in bindItem.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new MediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        // The adapter shares the medias list, so every later change to it becomes visible after
        // notifyDataSetChanged.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps must run in this order: the views have to exist before the recycler and pager
        // are wired, and both adapters must exist before initDatas notifies them. The relay
        // receiver is registered first so that it is already listening before any capture can be
        // started.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        // The pager is switched into its non-sliding mode through ViewPagerFix.setSlide(false), so
        // page changes come from the arrows or from code.
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int p = noTakePicMedias.indexOf(showMedia);
                // Stops at the first page and also returns when the index is at or beyond the list
                // size.
                if (p == 0 || p >= noTakePicMedias.size()) return;
                // Moving showMedia one step back and then calling setCurrentItem keeps the field
                // and the pager pointing at the same page.
                showMedia = noTakePicMedias.get(p - 1);
                int newP = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(newP);
                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == 5) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == 5) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int p = noTakePicMedias.indexOf(showMedia);
                // Stops at the last page, or when showMedia is not in the list (indexOf gives -1).
                if (p == noTakePicMedias.size() - 1 || p < 0) return;
                showMedia = noTakePicMedias.get(p + 1);
                int newP = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(newP);
                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == 5) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == 5) {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().setBottomActionVisiable(true, true);
                    }
                }
            }
        });
    }

    //下载原图到本地并保存记录
    private void saveOrgImg(final View view) {
        // Needs an online login and a working network. The button is hidden while the download
        // runs and is shown again on either failure path.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            view.setVisibility(View.GONE);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The target is USER_PATH/gallery/media/<gallery id>. The file name is the
                    // gallery id plus the current time in milliseconds, with a suffix chosen by
                    // type: 2 gives .mp4, 3 gives .mp3, and anything else gives .jpg. For example,
                    // gallery id g1 at time 1000 for a photo gives g1_1000.jpg.
                    String dir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media"
                            + File.separator + showMedia.getGalleryOrDailyTaskId();
                    String suffix;
                    switch (showMedia.getType()) {
                        case 2:
                            suffix = ".mp4";
                            break;
                        case 3:
                            suffix = ".mp3";
                            break;
                        default:
                            suffix = ".jpg";
                            break;
                    }
                    String fileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                    // After a successful download the local path is set and the media is inserted
                    // into the task database. The path is then copied by id into the first
                    // matching entry of medias and of noTakePicMedias, so those entries load the
                    // local file and stop offering the original-image button.
                    if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), fileName, dir, error)) {
                        showMedia.setLocalPath(dir + File.separator + fileName);
                        if (dataManager.insertMedia(showMedia, error)) {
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
                            return;
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        });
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
    }

    /**
     * Converts server drone results into Media rows and syncs them with the database; it runs on
     * the initDatas worker thread. Each result gets its id, the parcel id, a typeType from its tag
     * (getInt with default 0), and its view URL and format. jpg results become type 5 and are
     * inserted as applied 2D media. Results with tilestate 2 become type 4 in state 99.
     */
    private void setFlyResults(List<FlyResult> results) {
        mediaFlyResults.clear();
        if (!CollectionUtil.isEmpty(results)) {
            for (FlyResult result : results) {
                Media flyResult = new Media();
                flyResult.setId(result.getId());
                flyResult.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                flyResult.setTypeType(StringUtil.getInt(result.getTag(), 0));
                flyResult.setFlyViewUrl(result.getViewurl());
                flyResult.setFlyFormat(result.getFormat());
                if ("jpg".equals(flyResult.getFlyFormat())) {
                    flyResult.setType(5);
                    flyResult.setApplied(true);
                    dataManager.insertMedia(flyResult, error);
                    //更新无人机影像2D影像信息
                    dataManager.update2DFlyMediaInfos(flyResult);
                }
                //3D影像存入数据库
                if (result.getTilestate() == 2) {
                    flyResult.set_3DdownLoadUrl(result.getTileurl());
                    flyResult.set_3DdataLoadState(99);      //待下载状态
                    flyResult.setType(4);
                    //update 还是 insert
                    if (dataManager.checkFlyMediaExists(flyResult.getId())) {
                        dataManager.getFlyMediaInfos(flyResult.getId(), flyResult);
                        // A row still saved as downloading (98) is flagged so that bindItem
                        // cancels and restarts its download the first time it is drawn.
                        if(flyResult.get_3DdataLoadState() == 98){
                            flyResult.setFlyNeedProgrees(true);
                        }
                        if(flyResult.get_3DdownSize() == 0){
                            flyResult.set_3DdownLoadUrl(result.getTileurl());
                            flyResult.set_3DdataLoadState(99);
                            flyResult.set_3DzipState(0);
                            dataManager.update3DMediaInfos(flyResult);
                        }else {
                            File download = new File(SurveyApp._3DTITLE_PATH, flyResult.getId() + ".rar");
                            File unzip = new File(SurveyApp._3DTITLE_PATH + File.separator + flyResult.getId());
                            if (!download.exists() && !unzip.exists()) {   // 判断本地是否有下载或是解析过的3D文件，如果没有就显示下载
                                flyResult.set_3DdownLoadUrl(result.getTileurl());
                                flyResult.set_3DdataLoadState(99);
                                flyResult.set_3DzipState(0);
                                dataManager.update3DMediaInfos(flyResult);
                            }
                        }
                    } else {
                        flyResult.setApplied(true);
                        dataManager.insertMedia(flyResult, error);
                        //更新3D影像信息
                        dataManager.update3DMediaInfos(flyResult);
                    }
                }
                mediaFlyResults.add(flyResult);
            }
        }
    }

    private void registOnActivityResultReceiver() {
        // ActivityResultReceiver listens for the single action added to the filter and forwards
        // what it receives to onActivityResult.
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.leader.activity_for_result");
        ReceiverUtil.registerAppReceiver(getActivity(), activityResultReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isAdd", true)) {    //新影像
                haveChange = true;
                initDatas();
                if (taskInfo.isUseNewDetail()) {
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().refreshNavIcon();
                } else {
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().refreshNavIcon();
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isDel", false)) {
                haveChange = true;
                onDelPhotoClick();
            }
        }
    }

    /**
     * Tied to request code 122, the code on the two camera-annotated wrappers below. It only shows
     * a toast asking the user to enable the camera permission.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    //unzip
    private void unZipFile(File file, File destFile, final Media media) {
        // Chooses UnRarFolder for ".rar" names and UnZipFolder for ".zip" names; any other name
        // does nothing and leaves the zip state unchanged. In both cases start and progress set
        // 95, success sets 94 and stores the unzip path, and failure sets 93. Each change is
        // persisted and triggers a grid refresh. Callers read the zip state right after this
        // returns.
        if (file.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(file.getAbsolutePath(), destFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(destFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception ex) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        } else if (file.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(file.getAbsolutePath(), destFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(destFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception ex) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Redraws the grid on the main thread. subscribeOn(mainThread) moves the subscription, and so
     * the consumer, onto that thread, which lets download and unzip callbacks call this from a
     * background thread. The whole grid is redrawn whether the exact media instance is listed or
     * another item with the same id is.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<?> items = mediaAdapter.getItems();
                    if (!items.contains(media)) {
                        for (Object o : items) {
                            Media me = (Media) o;
                            if (me.getId().equals(media.getId())) {
                                int index = items.indexOf(o);
                                mediaAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    private static final JoinPoint.StaticPart takeMediasStaticPart = null;

    private static Annotation takeMediasAnnotation;

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        try {
            JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskAutoUiPhotoFragmentAdviceClosureTakeMedias(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskAutoUiPhotoFragment.class.getDeclaredMethod("takeMedias").getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            // Any Throwable, checked or not, is rethrown unchanged through rethrow$, so the
            // wrapper needs no throws clause.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Leads into getAudioPermission, so the camera tile passes through two annotated methods:
     * CAMERA first, then RECORD_AUDIO.
     */
    static final void takeMedias_aroundBody0(ConfigTaskAutoUiPhotoFragment fragment, JoinPoint joinPoint) {
        fragment.getAudioPermission();
    }


    private static final JoinPoint.StaticPart takeConfigMediasStaticPart = null;

    private static Annotation takeConfigMediasAnnotation;

    /**
     * Same wrapper pattern for a configured slot, carrying the slot id. Its action,
     * takeConfigMedias_aroundBody2, forwards the id to getAudioPermission(String).
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String mediaId) {
        try {
            JoinPoint makeJP = Factory.makeJP(takeConfigMediasStaticPart, this, this, mediaId);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskAutoUiPhotoFragmentAdviceClosureTakeConfigMedias(new Object[]{this, mediaId, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeConfigMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskAutoUiPhotoFragment.class.getDeclaredMethod("takeConfigMedias", String.class).getAnnotation(Permission.class);
                takeConfigMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final void takeConfigMedias_aroundBody2(ConfigTaskAutoUiPhotoFragment fragment, String mediaId, JoinPoint joinPoint) {
        fragment.getAudioPermission(mediaId);
    }


    private static final JoinPoint.StaticPart getAudioPermissionStaticPart = null;

    private static Annotation getAudioPermissionAnnotation;

    /**
     * Annotated for RECORD_AUDIO with request code 12, the code whose cancel handler is
     * videoCancel. Its action, getAudioPermission_aroundBody6, opens the camera activity.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission() {
        try {
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionStaticPart, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskAutoUiPhotoFragmentAdviceClosureGetAudioPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getAudioPermissionAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskAutoUiPhotoFragment.class.getDeclaredMethod("getAudioPermission").getAnnotation(Permission.class);
                getAudioPermissionAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Launches ConfigTaskSelfCameraActivity for the plain camera tile. It passes the parcel id,
     * its shape (f_shape1 preferred), the map type, the task and parcel objects, the drone result
     * count, and TAKE_MEDIO as request_code. No f_type_type extra is sent on this path.
     */
    static final void getAudioPermission_aroundBody6(ConfigTaskAutoUiPhotoFragment fragment, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fragment.tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(fragment.tuBanKeyValue.get(F_SHAPE1)) ? fragment.tuBanKeyValue.get(F_SHAPE) : fragment.tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type", ((MainActivity) fragment.getActivity()).getMapType());
        intent.putExtra("taskinfo",fragment.taskInfo);
        intent.putExtra("tasktuban",fragment.tuban);
        intent.putExtra("drone_num", fragment.mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        fragment.startActivityForResult(intent, TAKE_MEDIO);
    }


    private static final JoinPoint.StaticPart getAudioPermissionMediaIdStaticPart = null;

    private static Annotation getAudioPermissionMediaIdAnnotation;

    /**
     * Slot-specific twin of getAudioPermission, with the same annotation and request code, and
     * with the slot id carried into the join point.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission(String mediaId) {
        try {
            JoinPoint makeJP = Factory.makeJP(getAudioPermissionMediaIdStaticPart, this, this, mediaId);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskAutoUiPhotoFragmentAdviceClosureGetAudioPermissionMediaId(new Object[]{this, mediaId, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = getAudioPermissionMediaIdAnnotation;
            if (annotation == null) {
                annotation = ConfigTaskAutoUiPhotoFragment.class.getDeclaredMethod("getAudioPermission", String.class).getAnnotation(Permission.class);
                getAudioPermissionMediaIdAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Same launch as the no-argument version, plus an f_type_type extra. It is taken from the slot
     * config's typetype when mediaId is non-empty and known to mediaConfigMap, which is how a
     * capture is tagged with its slot's type.
     */
    static final void getAudioPermission_aroundBody4(ConfigTaskAutoUiPhotoFragment fragment, String mediaId, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fragment.tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(fragment.tuBanKeyValue.get(F_SHAPE1)) ? fragment.tuBanKeyValue.get(F_SHAPE) : fragment.tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type", ((MainActivity) fragment.getActivity()).getMapType());
        intent.putExtra("taskinfo", fragment.taskInfo);
        intent.putExtra("tasktuban", fragment.tuban);
        intent.putExtra("drone_num", fragment.mediaFlyResults.size());
        if(!TextUtils.isEmpty(mediaId)){
            AutoMediaConfig config = fragment.mediaConfigMap.get(mediaId);
            if(config != null){
                intent.putExtra("f_type_type",config.getTypetype());
            }
        }
        intent.putExtra("request_code", TAKE_MEDIO);
        fragment.startActivityForResult(intent, TAKE_MEDIO);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onCreateView is removed when the view goes away.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public boolean checkChange() {
        // Reports whether media were added or deleted since the last resetChange.
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Relays results that arrive as a broadcast. The request_code and result_code extras are read
     * with -9876 marking a missing value. Only when both are present is onActivityResult called,
     * with the broadcast intent as its data.
     */
    class ActivityResultReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public void setTuban(ConfigTaskTuban tuban) {
        // Switches to another parcel by replacing tuban and rebuilding tuBanKeyValue with the
        // constructor's rules. The lists are not reloaded here, so the views follow only after
        // initDatas runs. dataManager stays the one opened for the original task.
        this.tuban = tuban;
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for ( TaskField f : fields) {
            if (f.f_fieldname.equals(F_ID))
                tuBanKeyValue.put(F_ID, f.getValue() == null ? null : (String)f.getValue());
            else if (f.f_fieldname.equals(F_SHAPE))
                tuBanKeyValue.put(F_SHAPE, f.getValue() == null ? null : (String)f.getValue());
            else if (f.f_fieldname.equals(F_SHAPE1))
                tuBanKeyValue.put(F_SHAPE1, f.getValue() == null ? null : (String)f.getValue());
            else if (f.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, f.getValue() == null ? null : (String) f.getValue());
            } else if(f.f_fieldname.equals(F_STATUS)){
                tuBanKeyValue.put(F_STATUS, f.getValue() == null ? null : String.valueOf(f.getValue()));
            }
        }
    }

    /**
     * Tied to request code 12, the code used by both getAudioPermission variants; it only shows a
     * toast.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * 显示或隐藏云端照片
     * @param show 是否显示
     */
    public synchronized void zoomCloudMedia(boolean show) {
        // Preview mode ignores the call. Hiding removes cloudMedias from the grid. Showing reuses
        // an already fetched non-empty cloudMedias list and inserts it before the toggle tile.
        // Otherwise it requires an online login and a network, then fetches the parcel's cloud
        // media by gallery id on a worker thread behind the progress dialog.
        if (!mIsOnlinePreview) {     //线上预览时不处理
            if (!show) {
                medias.removeAll(cloudMedias);
                showCloud = false;
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                if (cloudMedias != null && cloudMedias.size() > 0) {
                    if (!showCloud) {
                        showCloud = true;
                        // Inserting at size()-1 keeps the toggle last. For example, with 6 items
                        // (toggle at index 5) and 3 cloud items, the cloud items take indexes 5 to
                        // 7 and the toggle moves to 8.
                        medias.addAll(medias.size() - 1, cloudMedias); //放入倒数第二个位置,放在最后一个是用以放大缩小
                        mediaAdapter.notifyDataSetChanged();
                        photoAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    } else {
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
                                // This local medias shadows the field. The grid list is reached
                                // below through ConfigTaskAutoUiPhotoFragment.this.medias.
                                List<Media> medias = new ArrayList<>();
                                boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, medias, error);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        if (success) {
                                            // Results are handled on the UI thread. Earlier cloud
                                            // items are removed first. Each returned photo or
                                            // video (types 1 and 2 only) is kept unless its id is
                                            // already in the grid or was already taken from this
                                            // response. Every kept item is also passed to the
                                            // parent page's showMediaLayer.
                                            ConfigTaskAutoUiPhotoFragment.this.medias.removeAll(cloudMedias);
                                            cloudMedias.clear();
                                            for (Media media : medias) {
                                                //是否是图片或者视频
                                                if (media.getType() != 1 && media.getType() != 2) {
                                                    continue;
                                                }
                                                boolean exist = false;
                                                //云端照片重复检测
                                                for (Media media1 : ConfigTaskAutoUiPhotoFragment.this.medias) {
                                                    if (media.getId().equals(media1.getId())) {
                                                        exist = true;
                                                        break;
                                                    }
                                                }
                                                if (exist) {
                                                    continue;
                                                }
                                                //云端新添照片展示
                                                for (Media media2 : cloudMedias) {
                                                    if (media.getId().equals(media2.getId())) {
                                                        exist = true;
                                                        break;
                                                    }
                                                }
                                                if (exist) {
                                                    continue;
                                                }
                                                if (taskInfo.isUseNewDetail()) {
                                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanNewDetail().showMediaLayer(media);
                                                } else {
                                                    ((MainActivity) getActivity()).pageManager.getConfigTaskTubanDetail().showMediaLayer(media);
                                                }
                                                cloudMedias.add(media);
                                            }
                                            if (cloudMedias.size() == 0) {
                                                ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                            } else {
                                                showCloud = true;
                                                ConfigTaskAutoUiPhotoFragment.this.medias.addAll(ConfigTaskAutoUiPhotoFragment.this.medias.size() - 1, cloudMedias); //放入倒数第二个位置,放在最后一个是用以放大缩小
                                                // On this fetch path cloud items also join the
                                                // pager; the cached path above re-inserts them into
                                                // the grid only.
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


    /**
     * Casts to the generic T, which erasure leaves unchecked, so any Throwable, including a
     * checked one, escapes a method without a throws clause. It never returns normally; the
     * RuntimeException return type lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
