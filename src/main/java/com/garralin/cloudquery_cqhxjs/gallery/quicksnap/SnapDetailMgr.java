package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.OperRecordDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.net.HttpApi;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.i;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows one gallery's detail panel, with its photo, basic-info and situation fragments.
 * It also handles cloud-query linking, share save/cancel and sync upload for that gallery.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * 图册被删除时的广播接收，用于标记当前图册已删除
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add, so only broadcasts that explicitly carry
            // false can mark this gallery as deleted. A null id list, gallery or gallery id leaves
            // the flag unchanged.
            if (!intent.getBooleanExtra("isAdd", true)) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null
                        && taskIds.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    /**
     * The four shares below add up to 1.0 of this maximum: 10 for the request, 40 for local
     * records, 40 for network data and 10 for the upload.
     */
    private static final int SYN_PROCESS_MAX = 100;//同步进度最大值

    private static final float PERCENT_SYN_GET_NET = 0.1f;//网络请求进度

    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;//处理本地记录，在进度条中占的百分比

    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;//处理网络数据，在进度条中占的百分比

    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;//处理上传本地数据，在进度条中占的百分比

    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_GALLERY_SAVE = 3;

    private CloudResultReceiver cloudResultReciver;
    private FrameLayout frame;
    private RealPhotoFragment photoFragment;
    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    /**
     * Field initializers run after the BaseLayout constructor returns, so this relies on mContext
     * being set there. It throws ClassCastException unless the context is a MainActivity.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    /**
     * These flags record whether the situation or jbxx fragment is showing. While either is set,
     * the shared bottom container is not brought back on scroll.
     */
    private boolean isShowSituatFG, isShowJbxxFG;


    private Marker playingVideoMaker;

    private LinearLayout backPhotoReal, savePhotoReal, delPhotoReal;
    private Button bottomSaveShareBtn;//保存共享
    private Button bottomCancelShareBtn;//取消共享
    private LinearLayout bottomAction, photoSnapDetail, wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private LinearLayout bottomActionLayout;//底边按钮的容器

    private FrameLayout bdsActionLayout;//下方按钮的容器
    /**
     * 照片详情的属性设置
     */
    private ScrollLayout scrollLayout;
    /**
     * fromPhoto is a flag kept by this manager. Nothing in the code here sets or reads it.
     */
    private boolean fromPhoto;
    /**
     * 当前容器中所有的媒体,可为图片或视频
     */
    private List<Media> medias = new ArrayList<Media>();
    //图片是否有做过修改，用于如果修改过，则退出时需要保存
    private boolean isNeedSave;
    private boolean plotAreaChange;
    private boolean isNewAdd;
    /**
     * 对应的图册数据
     */
    private Gallery gallery;
    private RelativeLayout snapDetailWidgets;
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvLocate, snapDetailIvNav, snapDetailIvCloud, snapDetailIvArchive;
    private ImageView snapDetailIvFocus, snapDetailBack, iv_satellite, snapDetailDel, snapDetailSave, snapToTask, iv_sync;
    private ImageView backSnapDetail;
    private View dikuaiImg;
    private TextView tv_satellite;
    private LocationOverlay myLocationOverlay;
    private AudioRecordButton audioRecordBt;
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;

    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private List<CloudService> cloudServices;
    private String mShareId;//承载这个分享的Id
    private String mChatMsgId;
    private String mUserTarget;
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;
    private boolean mIsDeleted = false;
    private boolean isDrawShap = false;
    private DataExportDialog uploadDialog;
    private GalleryDelReceiver mGalleryDelReceiver;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private GeoPoint lastLoca;
    private int exitOffset;
    private int maxOffset;
    private int minOffset;
    private Disposable synDisposable;

    /**
     * 详情面板滑动结束后，根据状态切换底部按钮与地图控件的显示
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // The map widgets are hidden only when the panel is fully CLOSED. Every other status
            // shows them.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (snapDetailWidgets != null) {
                snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            // In EXIT, only the buttons that belong to the current mode are hidden. Normal mode
            // hides bottomAction and dikuaiImg, online preview hides the save-share button, and a
            // cancellable share hides the cancel-share button.
            if (status.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                // The outer button container is hidden only while bdsActionLayout is GONE.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE) {
                    bottomActionLayout.setVisibility(View.GONE);
                }
            } else {
                // This branch dereferences the fragments and buttons without null checks, so they
                // must exist before the panel reports any status other than EXIT.
                if (situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel
                        && bottomAction.getVisibility() == View.GONE) {
                    bottomAction.setVisibility(View.VISIBLE);
                    if (gallery.getGalleryType() != 909 && gallery.getGalleryType() == 907) {
                    }
                }
                if (jbxxFragment.isVisible() && !mIsOnlinePreview && !mCanCancel
                        && dikuaiImg.getVisibility() == View.GONE) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                // The shared button container comes back only when no extra fragment is flagged as
                // showing. It is visible only in normal mode, neither preview nor cancellable
                // share.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE
                        && !isShowSituatFG && !isShowJbxxFG) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        bottomActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomActionLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Widget positions are refreshed after their visibility for this status has been
            // decided.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These run last, so they override the visibility set above: bottomAction stays hidden
            // while the jbxx fragment shows, and dikuaiImg stays hidden while the situation
            // fragment shows.
            if (jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }
            if (situationFragment.isVisible()) {
                dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollProgressChanged(float progress) {
        }
    };

    private boolean m_bResult = false;
    private int mNeedQueryTime = 0;

    /**
     * handler更新UI
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be a CloudService. It is stored and linked to the gallery only when
                // m_bResult is true, while the success dialog is shown either way.
                case 2:
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        CloudService cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;
                        // 添加一条新增待回收的云查询记录
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }
                        // 从图册表里关联一下云查询
                        if (gallery != null) {
                            gallery.setVipCloudId(cloudService.id);
                            // Only type 908 galleries also change task state when linked to a
                            // cloud query.
                            if (gallery.getGalleryType() == 908) {
                                gallery.setTaskState(1);
                            }
                            boolean isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error);
                            if (!isSaved) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // 修改最后保存时间
                                Date tempDate = new Date();
                                try {
                                    tempDate = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                gallery.setLastModifyTime(String.valueOf(tempDate.getTime()));
                                String bizId = gallery.getBizid();
                                // The last-modify time is written only after the gallery itself
                                // saved successfully.
                                GalleryDao.getInstance(mContext).updateLastModifyTimeByID(bizId, gallery.getId(), gallery.getLastModifyTime(), error);
                            }
                        }
                    }
                    // 提示成功，3.5秒后自动关闭
                    final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    // The dialog cannot be dismissed by the user, so it stays until the timer
                    // below closes it.
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    i.b(3500, TimeUnit.MILLISECONDS)
                            .a(AndroidSchedulers.mainThread())
                            .b(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    successDialog.dismiss();
                                }
                            });
                    break;
            }
        }
    };

    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
    private Projection m_proj;
    private GpsUtils mGpsUtils;

    /**
     * The context must be a MainActivity, because the projection is taken from it.
     */
    public SnapDetailMgr(Context context, ViewGroup group, ManagerHub managerHub) {
        super(context, group, managerHub);
        m_proj = ((MainActivity) context).getProjection();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * The button is disabled before the message update, so it cannot be pressed twice. The
     * "share.oper" broadcast with shareoper 2 is sent only if the message row was updated.
     */
    private void afterCancelShareGallery(String msgId) {
        bottomCancelShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * 本地记录全部处理完后上传：没有本地操作记录时直接请求同步，否则写入记录库文件后一并上传
     */
    private void afterHandleLocalRecords(final StringBuffer requestParam, final List<OperRecord> records) {
        // This is called once per handled local record, and only the call that brings the handled
        // count up to the total goes on to upload. When both counts are zero it proceeds at once.
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // With no local operation records, only the sync request is sent. The "data" field of
            // the reply (empty when absent) is merged into the current gallery.
            if (CollectionUtil.isEmpty(records)) {
                HttpApi httpApi = HttpApi.getInstance();
                mApp.getSurveyLogic();
                synDisposable = httpApi.synGallery(SurveyLogic.getUrlPrefix(), requestParam.toString(), null, null)
                        .b(io.reactivex.h.a_2.b())
                        .a(AndroidSchedulers.mainThread())
                        .a(new Consumer<String>() {
                            @Override
                            public void accept(String result) throws JSONException {
                                String data = new GwJSONObject(new JSONObject(result)).getString("data", "");
                                if (!GalleryDao.getInstance(mContext).updateGalleryFromSyn(data, gallery.getId(), error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                refreshGallery();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else if (!OperRecordDatabase.getInstance(mContext).insertRecords(records, error)) {
                synFailed("数据导入db失败：" + error);
            } else {
                final File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (!dbFile.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                } else {
                    // The upload runs on a worker thread, and its result is handled back on the UI
                    // thread, where the dialogs and DAO updates below are used.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            final StringBuffer buffer = new StringBuffer();
                            final boolean uploadGallerySyn = mApp.getSurveyLogic()
                                    .uploadGallerySyn(null, requestParam.toString(), dbFile, null, buffer, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!uploadGallerySyn) {
                                        Log.e("haha", "run: " + error);
                                        synFailed("上传失败：" + error);
                                    } else {
                                        // After a successful upload, every gallery referenced by
                                        // the records is marked uploaded and unchanged, and gets
                                        // operation state 2 stamped with the current time. A
                                        // failed update is only logged, and the loop continues.
                                        List<String> galleryIds = new ArrayList<>();
                                        OperRecordDatabase.getGalleryIds(records, galleryIds, error);
                                        for (String galleryId : galleryIds) {
                                            if (!GalleryDao.getInstance(mContext).updateUploadFlag(galleryId, true, error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            if (!GalleryDao.getInstance(mContext).updateChangeFlag(galleryId, false, error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            if (!GalleryDao.getInstance(mContext.getApplicationContext())
                                                    .updateOperState("", galleryId, 2, System.currentTimeMillis(), error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                        }
                                        // The server reply collected in buffer is merged into the
                                        // gallery shown here, not into each uploaded gallery.
                                        if (!GalleryDao.getInstance(mContext).updateGalleryFromSyn(buffer.toString(), gallery.getId(), error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (uploadDialog != null) {
                                            uploadDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "同步成功");
                                        refreshGallery();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * This mirrors cancelling a share, using shareoper 1 and recording the id of the saved gallery
     * against the message.
     */
    private void afterSaveGallery(String msgId, String galleryId) {
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, galleryId, msgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }
}
