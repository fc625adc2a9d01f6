package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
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
import io.reactivex.Observable;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.UUID;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import java.util.Locale;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.io.IOException;
import java.math.BigDecimal;
import android.app.Activity;
import android.view.Gravity;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.io.WKBReader;
import org.json.JSONArray;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.Comparator;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_cqhxjs.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import java.text.DecimalFormat;
import java.util.Iterator;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import android.annotation.SuppressLint;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;

/**
 * One onClick serves every view bound in bindClick, switching on the view id. The situation and
 * basic-info fragments call showBaord through OnKeyBoardLister when the soft keyboard opens or
 * closes. Showing another gallery replaces gallery, medias and the fragments, while the map layer
 * itself is created once and only emptied between shows.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    /**
     * The four shares below split the SYN_PROCESS_MAX scale into 0.1 for the network request, 0.4
     * for applying server records, 0.4 for local records and 0.1 for the final upload, 1.0 in all.
     * The progress arithmetic in synIncrement2 and uploadSync follows the same split with
     * literals: it reaches 0.5 after the download and 0.9 after the local records.
     */
    private static final int SYN_PROCESS_MAX = 100;//同步进度最大值

    private static final float PERCENT_SYN_GET_NET = 0.1f;//网络请求进度

    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;//处理本地记录，在进度条中占的百分比

    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;//处理网络数据，在进度条中占的百分比

    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;//处理上传本地数据，在进度条中占的百分比

    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_GALLERY_SAVE = 3;

    /**
     * Listens for "new.cloud.result" while the panel is shown. Null means not registered, which
     * lets showLayout register only once and lets destroyLayout and removeLayout run more than
     * once without unregistering twice.
     */
    private CloudSyncReceiver cloudResultReciver;
    private FrameLayout frame;
    private RealPhotoFragment photoFragment;
    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    /**
     * Initialised right after the BaseLayout constructor has run, so mContext is already set. The
     * context passed in must be a MainActivity, or construction fails with a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    /**
     * Marks which tab is current: the situation tab sets isShowSituatFG, the basic-info tab sets
     * isShowJbxxFG, and both false means the photo tab. showBaord and the scroll listener read
     * them to decide which bottom buttons to bring back.
     */
    private boolean isShowSituatFG, isShowJbxxFG;


    /**
     * The selected-style arrow for the video frame being played. updateVideoMSEL adds it to
     * m_vdsPolygon but not to arrowMarkers, so it has to be removed on its own before a new one is
     * placed or another arrow is selected.
     */
    private Marker playingVideoMaker;

    private LinearLayout backPhotoReal, savePhotoReal, delPhotoReal;
    private Button bottomSaveShareBtn;//保存共享
    private Button bottomCancelShareBtn;//取消共享
    private LinearLayout bottomAction, photoSnapDetail, wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private LinearLayout bottomActionLayout;//底边按钮的容器

    /**
     * Alternative to bottomActionLayout: setSnapSaveBtVisiable shows one and hides the other, and
     * the scroll listener brings bottomActionLayout back only while this one is GONE.
     */
    private FrameLayout bdsActionLayout;//下方按钮的容器
    /**
     * 照片详情的属性设置
     */
    private ScrollLayout scrollLayout;
    /**
     * True when the panel was opened from the camera flow rather than from a list. Back then
     * restores the default map layers, and save and delete skip refreshListDatas.
     */
    private boolean fromPhoto;
    /**
     * 当前容器中所有的媒体,可为图片或视频
     */
    private List<Media> medias = new ArrayList<Media>();
    //图片是否有做过修改，用于如果修改过，则退出时需要保存
    private boolean isNeedSave;
    /**
     * Set by refreshLayerDatas(String) after a new outline is drawn, so back, sync and
     * beforeSnapToTaskSave save the shape even when no fragment reports a change.
     * showLayout(Gallery, ...) and refreshGallery clear it.
     */
    private boolean plotAreaChange;
    /**
     * Chooses the first tab in showLayout: a new record opens on the situation tab, any other on
     * the photo tab.
     */
    private boolean isNewAdd;
    /**
     * 对应的图册数据
     */
    private Gallery gallery;
    /**
     * Holds the map buttons above the panel. They are hidden while the panel is CLOSED, and
     * refreshWidgetLoc moves them to sit on the panel's top edge.
     */
    private RelativeLayout snapDetailWidgets;
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvLocate, snapDetailIvNav, snapDetailIvCloud, snapDetailIvArchive;
    private ImageView snapDetailIvFocus, snapDetailBack, iv_satellite, snapDetailDel, snapDetailSave, snapToTask, iv_sync;
    private ImageView backSnapDetail;
    private View dikuaiImg;
    private TextView tv_satellite;
    private LocationOverlay myLocationOverlay;
    private AudioRecordButton audioRecordBt;
    /**
     * One data source holds the outline polygons, the media arrows and the playing-video marker,
     * so clearing it removes all three at once. Callers pair clearing it with clearing
     * arrowMarkers, which keeps the marker map in step with what is drawn.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Created by initLayer and added to the map view. Later calls of initLayer return early, so
     * the layer outlives destroyLayout, which only empties its data source.
     */
    private VectorLayer m_layerPolygon = null;

    /**
     * Maps a media id to its arrow marker. Only photos with an azimuth and videos with a readable
     * track get an entry, so setArrowMSEL and updateVideoMSEL act on those alone.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Shared error sink passed to many DAO and SurveyLogic calls. Its text is shown in toasts and
     * logs after a failed call, and both worker threads and the main thread write to it.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    /**
     * Filled by addNewCloudQuery in sendNewCloudQuery with the area code, location name and
     * server-side id of each new cloud request. strErr also collects lookup errors there and in
     * the cloud-icon code.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * Rebuilt from the app's cloud node list on each sendNewCloudQuery. Every item is stamped with
     * the shared request fields, sent, and then given the id the server returns.
     */
    private List<CloudService> cloudServices;
    /**
     * Share context set by showLayout(Gallery, ...). mShareId selects the new-style share calls
     * when it is non-empty and not the text "null". mUserTarget is passed to the old-style cancel.
     * mChatMsgId names the chat message whose saved or cancelled state is updated afterwards.
     */
    private String mShareId;//承载这个分享的Id
    private String mChatMsgId;
    private String mUserTarget;
    /**
     * mIsOnlinePreview means the gallery came from a share and is not stored locally: media come
     * from its online list, and sync and cloud query are refused. mCanCancel means the shown share
     * may be withdrawn, which swaps the bottom buttons for the cancel-share button.
     */
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;
    /**
     * Set by GalleryDeleteReceiver when a "task.change" broadcast removes this gallery.
     * backBtnClick then deletes the local record with its operation records instead of saving it;
     * destroyLayout and removeLayout reset the flag.
     */
    private boolean mIsDeleted = false;
    /**
     * True after a new outline was drawn and not yet saved. It lets the save button save even when
     * neither tab reports a change, and it is cleared on a successful save or when drawing starts
     * again.
     */
    private boolean isDrawShap = false;
    /**
     * Progress dialog for the whole sync run, created once by sync and reused. synFailed, the
     * success paths and the cancel button dismiss it.
     */
    private DataExportDialog uploadDialog;
    private GalleryDeleteReceiver mGalleryDelReceiver;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    /**
     * mProgress covers voice saving, the place-name lookup and synServiceBasic. mProgressDialog
     * covers share accept and cancel and both cloud-query requests; mHandler dismisses it when the
     * follow-up cloud request finishes.
     */
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    /**
     * Map focus recorded by the last locate, in micro-degrees. locate zooms again only when the
     * focus has moved more than 10 micro-degrees from it.
     */
    private GeoPoint lastLoca;
    /**
     * exitOffset and maxOffset are computed once in initUI, in pixels. They are re-applied to the
     * scroll layout whenever the content height changes or the panel comes back from the stack.
     */
    private int exitOffset;
    private int maxOffset;
    private int minOffset;
    /**
     * The final upload subscription that afterHandleLocalRecords starts when there are no local
     * records, kept so the dialog's cancel button can dispose it.
     */
    private Disposable synDisposable;

    /**
     * 详情面板滑动结束后，根据状态切换底部按钮与地图控件的显示
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        // Runs when the panel settles. CLOSED hides the map buttons, EXIT hides every bottom
        // button of the current mode, and any other status brings back the buttons that fit the
        // visible tab.
        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (snapDetailWidgets != null) {
                snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            // In EXIT each button the current mode could show is hidden: the edit buttons outside
            // share modes, the save-share button in online preview, and the cancel-share button
            // when the share may be withdrawn.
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
                // bottomActionLayout is hidden here only while the alternative bds layout is GONE;
                // when that layout is visible, setSnapSaveBtVisiable has already hidden this one.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE) {
                    bottomActionLayout.setVisibility(View.GONE);
                }
            } else {
                // Outside EXIT a button comes back only if it is GONE and the tab and mode call
                // for it: bottomAction on the situation tab and dikuaiImg on the basic-info tab,
                // both only outside the share modes.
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
                // The photo tab (both tab flags false) shows bottomActionLayout only for local
                // records; share preview and cancel modes keep it hidden.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE
                        && !isShowSituatFG && !isShowJbxxFG) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        bottomActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomActionLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Moves the map buttons to the panel's new edge before the photo tab reacts to the
            // scroll.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These checks run after the branches above, so the basic-info tab never keeps
            // bottomAction and the situation tab never keeps dikuaiImg, whatever the status.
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

    /**
     * Result of the latest cloud request made on a worker thread, by newAddAdvCloudInfo or
     * sendNewCloudQuery. Message 2 of mHandler reads it to choose between the success path and the
     * error toast.
     */
    private boolean m_bResult = false;
    /**
     * Estimated query time summed by newAddAdvCloudInfo. The code here only ever adds to it,
     * across every follow-up request.
     */
    private int mNeedQueryTime = 0;

    /**
     * handler更新UI
     */
    private Handler mHandler = new Handler() {
        // The handler is built with no looper argument, so it runs on the thread that created this
        // object. newAddAdvCloudInfo posts its result here from a worker so that dialogs and the
        // database are used on that thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be a CloudService. It is stored and linked to the gallery only when
                // m_bResult is true; the success dialog is shown only then, else the error.
                case 2:
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        CloudService cloudService = (CloudService) msg.obj;
                        // State 0 marks the request as pending before it is stored, as the other
                        // cloud-query paths do.
                        cloudService.state = 0;
                        // 添加一条新增待回收的云查询记录
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }
                        // 从图册表里关联一下云查询
                        if (gallery != null) {
                            // The follow-up request is linked through the VIP cloud id, which
                            // leaves the first request's id in cloudId. A gallery of type 908 also
                            // gets task state 1 before it is saved.
                            gallery.setVipCloudId(cloudService.id);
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
                                    // requestTime was written with the same SDF_REQUESTTIME_DB
                                    // format in newAddAdvCloudInfo, so it parses back. If parsing
                                    // ever fails, the current time set just above is used instead.
                                    tempDate = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The last-modify time is stored as epoch milliseconds in text
                                // form, and the same value goes to the database by business id and
                                // gallery id.
                                gallery.setLastModifyTime(String.valueOf(tempDate.getTime()));
                                String bizId = gallery.getBizid();
                                GalleryDao.getInstance(mContext).updateLastModifyTimeByID(bizId, gallery.getId(), gallery.getLastModifyTime(), error);
                            }
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "云查询请求失败：" + error);
                        return;
                    }
                    // 提示成功，3.5秒后自动关闭
                    final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // The timer is not kept, so the success dialog closes 3.5 s later even if the
                    // panel has been left in the meantime.
                    Observable.timer(3500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    successDialog.dismiss();
                                }
                            });
                    break;
            }
        }
    };

    /**
     * Progress counters for uploadSync: total is the number of local records to upload, and
     * handled counts those finished on the main thread. afterHandleLocalRecords proceeds only when
     * the two are equal.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
    private Projection m_proj;
    private GpsUtils mGpsUtils;

    /**
     * m_proj is the map's base projection and is used for every WGS84 to map conversion here.
     * mGpsUtils is the shared GPS helper whose satellite listener the panel adds and removes.
     */
    public SnapDetailMgr(Context context, ViewGroup group, ManagerHub managerHub) {
        super(context, group, managerHub);
        m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Disables the cancel button first so a second tap cannot repeat the request. It then marks
     * the chat message with share state 2 and broadcasts "share.oper" with the message id and
     * state so chat screens can update. If the message update fails, only a toast is shown and no
     * broadcast is sent.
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
        // uploadSync calls this once handled equals total, and this check repeats that condition,
        // so a call made before the last record is handled does nothing. With three records, calls
        // after the first and second would fall through and only the third goes on.
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // With no local operation records, only the comma-joined ids of the applied server
            // records are sent. The "data" field of the reply is written back into this gallery
            // through updateGalleryFromSyn.
            if (CollectionUtil.isEmpty(records)) {
                HttpApiClient httpApi = HttpApiClient.getInstance();
                mApp.getSurveyLogic();
                synDisposable = httpApi.uploadSync(SurveyLogic.getUrlPrefix(), requestParam.toString(), null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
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
            } else if (!OperRecordDatabase.getInstance(mContext).rebuildOperRecordDb(records, error)) {
                synFailed("数据导入db失败：" + error);
            } else {
                // The rebuilt file is looked for under the gallery database folder; if it is
                // absent, the sync stops here with a failure toast.
                final File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (!dbFile.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                } else {
                    // uploadGallerySyn blocks, so it runs on a worker. Only its boolean result and
                    // the reply buffer cross back to the UI thread, where the dialogs and the DAO
                    // are used.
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
                                        // the records is marked uploaded and unchanged, its media
                                        // as up, and gets operation state 2 stamped with the
                                        // current time. A
                                        // failed update is only logged, and the loop continues.
                                        List<String> galleryIds = new ArrayList<>();
                                        OperRecordDatabase.collectObjIds(records, galleryIds, error);
                                        for (String galleryId : galleryIds) {
                                            if (!GalleryDao.getInstance(mContext).setGalleryUploaded(galleryId, true, error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            if (!GalleryDao.getInstance(mContext).updateChangeFlag(galleryId, false, error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            if (!GalleryDao.getInstance(mContext).updateGalleryMediaApply(galleryId, true, error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            if (!GalleryDao.getInstance(mContext.getApplicationContext())
                                                    .updateOperState("", galleryId, 2, System.currentTimeMillis(), error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                        }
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
     * Mirror of afterCancelShareGallery for an accepted share. It disables the save button, marks
     * the chat message with share state 1 and the id of the newly stored gallery, and broadcasts
     * "share.oper" with state 1.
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

	/**
	 * Registered in showLayout for "task.change". Only a removal broadcast (isAdd false; a missing
	 * extra counts as true) whose "taskIds" list contains this gallery's id sets mIsDeleted. The
	 * deletion itself waits for backBtnClick.
	 */
	class GalleryDeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isAdd = intent.getBooleanExtra("isAdd", true);
			if (!isAdd) {
				ArrayList<String> galleryIds = intent.getStringArrayListExtra("taskIds");
				boolean isFilter;
				if (galleryIds != null && gallery != null && gallery.getId() != null) {
					isFilter = galleryIds.contains(gallery.getId());
					if (isFilter) {
						mIsDeleted = true;
					}
				}
			}
		}
	}

	/**
	 * Wires every button once per initUI. The two share buttons and the audio button get their own
	 * listeners here instead of going through onClick.
	 */
	private void bindClick() {
		backSnapDetail.setOnClickListener(this);
		photoSnapDetail.setOnClickListener(this);
		wySnapDetail.setOnClickListener(this);
		wyJbxxDetail.setOnClickListener(this);
		snapDetailDel.setOnClickListener(this);
		snapDetailSave.setOnClickListener(this);
		snapDetailBack.setOnClickListener(this);
		dikuaiImg.setOnClickListener(this);
		snapDetailIvFocus.setOnClickListener(this);
		snapDetailIvLocate.setOnClickListener(this);
		snapDetailIvCloud.setOnClickListener(this);
		snapDetailIvNav.setOnClickListener(this);
		snapDetailIvArchive.setOnClickListener(this);//归档
		delPhotoReal.setOnClickListener(this);
		savePhotoReal.setOnClickListener(this);
		backPhotoReal.setOnClickListener(this);
		snapToTask.setOnClickListener(this);
		iv_sync.setOnClickListener(this);//上传

		// 180 is the button's maximum recording length, passed on as given.
		audioRecordBt.setMaxRecordTime(180);

		// Asks for the microphone permission up front through the Permission aspect, so that the
		// first press normally finds it already granted.
		checkAudioRecordPermission();

		/*
		 * 录音权限 Start
		 */
		audioRecordBt.setOnTouchListener(new View.OnTouchListener() {

			// Returns false on every event so that AudioRecordButton still handles the touch. On
			// each press it re-reads RECORD_AUDIO and brings the button's own permission flag in
			// line, asking again when the permission is missing.
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					Boolean isGranted = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

					if (isGranted) {
						if (audioRecordBt.getHasRecordPermission()==false){
							audioRecordBt.setHasRecordPromission(true);
						}
					} else {
						if (audioRecordBt.getHasRecordPermission()){
							audioRecordBt.setHasRecordPromission(false);
						}
						Toast.makeText(mContext,"请打开录音权限，录音功能无法使用！",Toast.LENGTH_SHORT).show();
						checkAudioRecordPermission();
					}
				}
				return false;
			}
		});
		/*
		 * 录音权限 End
		 */

		audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.AudioTouchListener() {
			// Locks the scroll layout while the button is held, so a vertical finger movement
			// during recording does not drag the panel; it is unlocked on release.
			@Override
			public void onTouchDown() {
				scrollLayout.setEnable(false);
			}

			@Override
			public void onTouchUp() {
				scrollLayout.setEnable(true);
			}
		});
		audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnAudioFinishListener() {

			// Records only when the situation tab exists, since the saved clip is added to it. The
			// clip's duration is read by opening the file with MediaPlayer; a null player means
			// the file could not be read, and that ends in the error toast.
			@Override
			public void onRecordFinished(float seconds, final String path) {
				if (situationFragment != null) {
					if (mProgress == null) {
						mProgress = new ProgressDialog(mContext);
						mProgress.setCanceledOnTouchOutside(false);
					}
					mProgress.setMessage("loading...");
					mProgress.show();
					//更新数据库
					Observable.create(new ObservableOnSubscribe<Media>() {
						@Override
						public void subscribe(ObservableEmitter<Media> e) {
							MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.parse(path));
							if (mediaPlayer != null) {
								int duration = mediaPlayer.getDuration();
								mediaPlayer.release();
								// Milliseconds become whole seconds by integer division: 1500
								// becomes 1, and anything under 1000 becomes 0 and is raised to 1,
								// so a clip never shows zero length.
								duration = duration / 1000;
								if (duration == 0) {
									duration = 1;
								}
								Media media = new Media();
								media.setId(UUID.randomUUID().toString());
								media.setLocalPath(path);
								// Type 3 is the voice type used throughout, matching the .mp3
								// suffix chosen in the download paths.
								media.setType(3);
								media.setTime(System.currentTimeMillis()+"");
								media.setTimeLength(duration);
								media.setGalleryOrDailyTaskId(gallery.getId());
								File file = new File(path);
								media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/3/" + file.getName());

								e.onNext(media);
								e.onComplete();
							} else {
								e.onError(new Throwable("录音文件获取失败！"));
							}

						}
					})
							.compose(RxJavaUtil.<Media>transformerToMain())
							.subscribe(new Consumer<Media>() {
								@Override
								public void accept(Media media) {

									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
									}

									// Galleries of type 908 save the clip with isAdd false, and
									// every other type with true.
									boolean isAdd = gallery.getGalleryType() != 908;
									if (!GalleryDao.getInstance(mContext).saveMedia(media, gallery, isAdd, error)) {
										Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
									} else {
										situationFragment.addAudio(media);
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable e) {
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
									}
									Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();

								}
							});

				}
			}
		});

		//保存随手拍分享图斑
		bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
			// A usable mShareId means a new-style share, handled by saveNewGallery. An empty, null
			// or "null" id falls back to the old flow keyed by the gallery id.
			@Override
			public void onClick(View view) {
				if (mShareId != null && !mShareId.equals("") && !mShareId.equalsIgnoreCase("null")) {
					saveNewGallery(mShareId);
				} else {
					saveShareGallery(gallery.getId());
				}
			}
		});

		//取消随手拍分享图斑
		bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
			// Same split as the save button: new-style shares are withdrawn by share id, old ones
			// by gallery id and the user the share was sent to.
			@Override
			public void onClick(View view) {
				if (mShareId != null && !mShareId.equals("") && !mShareId.equalsIgnoreCase("null")) {
					cancelMyShareGallery(mShareId);
				} else {
					cancelMyShareOldGallery(gallery.getId(), mUserTarget);
				}
			}
		});

	}


	/**
	 * 取消用户分享 新版随手拍分享图斑
	 *
	 * @param shareId
	 */
	private void cancelMyShareGallery(final String shareId) {
		// An empty id stops before any dialog is shown.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "随手拍分享id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// The server call runs inside the observable. On failure, the shared error text becomes
		// the Throwable message, which the error consumer shows as a toast. On success, the chat
		// message named by mChatMsgId, not the share id, is marked cancelled.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) {
				boolean tmpret = mApp.getSurveyLogic().cancelMyShareGallery(shareId, error);

				if (tmpret) {
					e.onNext("取消成功！");
				} else {
					e.onError(new Throwable(error.toString()));
				}
			}
		})
				.compose(RxJavaUtil.<String>transformerToMain())
				.subscribe(new Consumer<String>() {

					@Override
					public void accept(String ret) {

						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						afterCancelShareGallery(mChatMsgId);
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 取消用户分享 旧版随手拍分享图斑
	 *
	 * @param gid
	 * @param uid
	 */
	private void cancelMyShareOldGallery(final String gid, final String uid) {
		if (TextUtils.isEmpty(gid)) {
			ToastUtil.showMsg(mContext, "随手拍id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// Same flow as cancelMyShareGallery, except that the old-style call needs the gallery id
		// and the user the share was sent to.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) {
				boolean tmpret = mApp.getSurveyLogic().cancelMyShareOldGallery(gid, uid, error);

				if (tmpret) {
					e.onNext("取消成功！");
				} else {
					e.onError(new Throwable(error.toString()));
				}
			}
		})
				.compose(RxJavaUtil.<String>transformerToMain())
				.subscribe(new Consumer<String>() {

					@Override
					public void accept(String ret) {

						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						afterCancelShareGallery(mChatMsgId);
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}


	//region 跟地图相关的操作
	/**
	 * 将图斑的缩放级别放大到最佳
	 *
	 * @param gallery
	 * @return
	 */
	private boolean focusAndZoomToGalleryShape(Gallery gallery) {
		// Starts from the outline's points and adds every photo's position, so the zoom covers
		// both.
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
		// Each photo point goes in before the current last point, which keeps the last point last:
		// outline [A, B, C] plus photo P gives [A, B, P, C]. Without an outline, a list is created
		// for the photos.
		for (Media media : medias) {
			if (media.getType() == 1) {
				// Degrees become integer micro-degrees: a latitude of 29.5 becomes 29500000.
				GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
				if (geoPoints == null || geoPoints.size() == 0) {
					if (geoPoints == null) {
						geoPoints = new ArrayList<>();
					}
					geoPoints.add(geoPoint);
				} else {
					geoPoints.add(geoPoints.size() - 1, geoPoint);
				}

			}
		}
		// Returns false only when the outline yields a null list and there is no photo.
		if (geoPoints != null) {
			zoomToBound(geoPoints);
			return true;
		}
		return false;
	}

	/**
	 * Unlike focusAndZoomToGalleryShape, photos are used only when there is no outline. It returns
	 * false when neither gives a point, which showLayout(Gallery, ...) and refreshGallery answer
	 * with locate(false).
	 */
	private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {

		if (gallery == null) return false;
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
		if (CollectionUtil.isNotEmpty(geoPoints)) {
			zoomToBound(geoPoints);
			return true;
		} else {
			/*
			 * 没有图斑就看一下是否有媒体列表点坐标
			 */
			geoPoints = new ArrayList<>();
			for (Media media : medias) {
				if (media.getType() == 1) {
					GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
					geoPoints.add(geoPoint);
				}
			}
			if (CollectionUtil.isNotEmpty(geoPoints)) {
				zoomToBound(geoPoints);
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new style on each call: the normal arrow bitmap at size 18, scaled with screen
	 * density. getSelMSB is the same with the selected bitmap.
	 */
	private MarkerStyleBuilder getNomalMSB() {
		MarkerStyleBuilder nomalMarkerStyleBuilder = new MarkerStyleBuilder();
		nomalMarkerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
		nomalMarkerStyleBuilder.setScaleWithDPI(true);
		nomalMarkerStyleBuilder.setSize(18f);
		return nomalMarkerStyleBuilder;
	}

	private MarkerStyleBuilder getSelMSB() {
		MarkerStyleBuilder selectMarkerStyleBuilder = new MarkerStyleBuilder();
		selectMarkerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
		selectMarkerStyleBuilder.setScaleWithDPI(true);
		selectMarkerStyleBuilder.setSize(18f);
		return selectMarkerStyleBuilder;
	}
	//endregion

	//region 构建中心点、分析类型json

	private String getDistplayAnalyzeTypeJson(String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Picks a destination: the centre of the outline's bound, the average of its points if the
	 * bound has no centre, or else the first photo's position. With nothing found, ret keeps its
	 * initial coordinates, and navToGallery refuses a zero latitude or longitude.
	 */
	private PubDef.GwPoint getGalleryCenter() {
		PubDef.GwPoint ret = new PubDef.GwPoint();
		if (gallery != null) {
			ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
			if (geoPoints != null) {
				GeoBound bound = new GeoBound(geoPoints);
				if (bound != null && bound.mGeoCenter != null) {
					ret = PubDef.GeoPointToGwPoint(bound.mGeoCenter);
				} else {
					//选择有图斑的中心点
					// 数组中心点
					double X = 0;
					double Y = 0;
					// Averages micro-degree values: points at 29000000 and 29000010 give 29000005,
					// which becomes 29.000005 degrees. X collects latitudes and Y longitudes.
					for (int i = 0; i < geoPoints.size(); i++) {
						X += geoPoints.get(i).getLatitudeE6();
						Y += geoPoints.get(i).getLongitudeE6();
					}

					X /= geoPoints.size();
					Y /= geoPoints.size();
					ret.dLat = (int) X / 1e6;
					ret.dLon = (int) Y / 1e6;
				}
			} else {
				// 定位点作为中心点
				if (mIsOnlinePreview) {
					// A shared preview takes the photo from the in-memory media list. A local
					// record re-reads its media from the database into a local list that shadows
					// the field.
					for (Media media : medias) {
						if (media.getType() == 1) {
							ret.dLat = media.getLat();
							ret.dLon = media.getLon();
							break;
						}
					}
				}else{
					List<Media> medias = new ArrayList<>();
					if(GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(),medias,error)){
						for(Media media: medias){
							if (media.getType() == 1) {
								ret.dLat = media.getLat();
								ret.dLon = media.getLon();
								break;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	//endregion

	//region 图层
	private void initLayer() {
		if (m_layerPolygon != null) {
			return;
		}
		m_vdsPolygon = new LocalVectorDataSource(this.m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		m_layerPolygon.setVisible(true);
		m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
				return false;
			}
		});
	}

        /**
         * Inflates the panel only when there is none yet, then looks up every view and configures
         * the scroll layout. bindClick and initLayer run last because they need the views found
         * here.
         */
        private void initUI() {
                if (snapDetailLayout == null) {
                        snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_detail_layout, null);
                }
                //--返回按钮
                backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);
                //--滑动布局
                scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
                //--详细内容
                photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
                wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
                wyJbxxDetail = snapDetailLayout.findViewById(R.id.wy_jbxx_detail);
                frame = snapDetailLayout.findViewById(R.id.frame);

                iv_sync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
                bdsActionLayout = snapDetailLayout.findViewById(R.id.bds_action_layout);
                snapDetailDel = snapDetailLayout.findViewById(R.id.snap_detail_del);
                snapDetailSave = snapDetailLayout.findViewById(R.id.snap_detail_save);
                snapDetailBack = snapDetailLayout.findViewById(R.id.snap_detail_back);

                iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
                tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
                // The satellite listener object is made once and reused. It is added on each build
                // and removed in destroyLayout and removeLayout.
                if (mOnSatelliteListener == null) {
                        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                                @Override
                                public void onSatelliteChange() {
                                        GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                                }
                        };
                }
                mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

                snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
                snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
                snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
                snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
                snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
                snapDetailIvArchive = snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);

                bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);

                delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
                savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
                backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);

                //为了界面适配，px与dp的转换
                maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);

                // maxOffset is half the real screen height plus 54 dp: on a 2000 px screen at
                // density 3 that is 1000 + 162 = 1162 px.
                scrollLayout.setMaxOffset(maxOffset);
                // 104 dp, which is 312 px at density 3, is the panel's EXIT offset, and
                // refreshWidgetLoc uses it as the map buttons' bottom margin in that state.
                exitOffset = DensityUtil.dip2px(mContext, 104);
                scrollLayout.setExitOffset(exitOffset);
                scrollLayout.setIsSupportExit(true);
                scrollLayout.setAllowHorizontalScroll(false);
                scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

                // The panel starts open, and refreshWidgetLoc below places the map buttons for
                // that status.
                scrollLayout.setToOpen();

                bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
                bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
                bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);

                audioRecordBt = snapDetailLayout.findViewById(R.id.audioRecord_bt);
                //-----地块图片
                dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
                snapToTask = snapDetailLayout.findViewById(R.id.snap_to_task);

                refreshWidgetLoc(scrollLayout.getCurrentStatus());
                bindClick();

                initLayer();
        }
        //--------跳转导航
        private void intoGuideMap(int nType) {
                // Navigates to the gallery's stored point when both its latitude and longitude are
                // non-zero, else to the first photo. With no media at all it returns; with media
                // but no photo, pt keeps its initial values. nType 1 uses the Baidu app and any
                // other value the Gaode app. The SurveyLogic call gets pt first, and a false
                // result stops with a toast and an error log.
                Intent intent = new Intent();
                PubDef.GwPoint pt = new PubDef.GwPoint();
                if (null != gallery) {
                        //--当前地块无坐标点时，用照片的坐标进行定位
                        if (0 != gallery.getLon() && 0 != gallery.getLat()) {
                                pt.dLat = gallery.getLat();
                                pt.dLon = gallery.getLon();
                        } else {
                                if (medias.size() == 0) {
                                        return;
                                }
                                List<Media> mediaList = new ArrayList<>();
                                for (Media m : medias) {
                                        if (m.getType() == 1) {
                                                mediaList.add(m);
                                        }
                                }
                                if (mediaList.size() != 0) {
                                        Media media = mediaList.get(0);
                                        pt.dLon = media.getLon();
                                        pt.dLat = media.getLat();
                                }
                        }

                        if (nType == 1) {
                                if (!mApp.getSurveyLogic().getBaiDu(pt, error)) {
                                        ToastUtil.showMsg(mContext,
                                                "导航失败" + error.toString());
                                        LogWriter.writeErrorLog(mContext,"百度导航失败" +
                                                error.toString());
                                        return;
                                }

                                // The intent carries the point as latitude then longitude and is
                                // started with the activity context.
                                intent.setData(Uri.parse("baidumap://map/navi?location="
                                        + pt.dLat + "," + pt.dLon));
                        } else {
                                if (!mApp.getSurveyLogic().getGaoDe(pt, error)) {
                                        ToastUtil.showMsg(mContext,
                                                "导航失败" + error.toString());
                                        LogWriter.writeErrorLog(mContext,"高德导航失败" +
                                                error.toString());
                                        return;
                                }

                                intent.setData(Uri
                                        .parse("androidamap://route?sourceApplication=softname" + "&dlat="
                                                + pt.dLat + "&dlon=" + pt.dLon + "&dname=" + "目的地" + "&dev=0&m=0&t=2&showType=1"));
                        }
                        mContext.startActivity(intent);
                }
        }

        /**
         * Same launch as the single-argument form, for a point chosen by the caller. It uses its
         * own error buffer, leaving the shared one untouched.
         */
        private void intoGuideMap(int nType, PubDef.GwPoint pt) {
                StringBuffer error = new StringBuffer();
                Intent intent = new Intent();
                if (nType == 1) {

                        if (!mApp.getSurveyLogic().getBaiDu(pt, error)) {
                                ToastUtil.showMsg(mContext,
                                        "导航失败" + error.toString());
                                LogWriter.writeErrorLog(mContext,"百度导航失败" +
                                        error.toString());
                                return;
                        }

                        intent.setData(Uri.parse("baidumap://map/navi?location="
                                + pt.dLat + "," + pt.dLon));
                } else {
                        if (!mApp.getSurveyLogic().getGaoDe(pt, error)) {
                                ToastUtil.showMsg(mContext,
                                        "导航失败" + error.toString());
                                LogWriter.writeErrorLog(mContext,"高德导航失败" +
                                        error.toString());
                                return;
                        }

                        intent.setData(Uri
                                .parse("androidamap://route?sourceApplication=softname" + "&dlat="
                                        + pt.dLat + "&dlon=" + pt.dLon + "&dname=" + "目的地" + "&dev=0&m=0&t=2&showType=1"));
                }
                mContext.startActivity(intent);

        }

    /**
     * Re-applies the current status so that new offsets take effect; any other status is left
     * alone.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when no position is known (warning type 3). Type 1 means a stale
     * position, which warns but still zooms. Toasts appear only when showTip is set, as it is for
     * the locate button.
     */
    private boolean locate(boolean showTip) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        //是否按基站定位
        boolean FORCE_DEFINE_LOCATION = Common.IS_LOCATE_BY_CELL;
        //缓存定位数据更新时间
        long CACHE_LOCATION_OUTTIME = 1000 * 60;
        //定位数据更新时间
        int LOACTION_OUTTIME = 200;

        // updateState fills locWarnType from the overlay, the cached Gaode fix and its age, with
        // 60000 ms as the cache limit and 200 as the fresh-fix limit.
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateState(myLocationOverlay, FORCE_DEFINE_LOCATION,
                mApp.getGaodeLocation(), CACHE_LOCATION_OUTTIME, mApp.getGaodedLocationTime(),
                LOACTION_OUTTIME, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);

        if (locWarnType.get() == 3) {
            if (showTip) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else {
            if (locWarnType.get() == 1 && showTip) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            MapPos mapPosDelay = ((MainActivity) mContext).getMapView().getFocusPos();
            GeoPoint delayPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosDelay));
            // The first call zooms to level 16 at the user's position and records the focus read
            // before that zoom. Later calls zoom again only when the focus differs from the
            // recorded one by more than 10 micro-degrees in latitude or longitude, and then record
            // the focus after zooming.
            if (lastLoca == null) {
                zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
                lastLoca = delayPoint;

            } else {
                if (Math.abs(lastLoca.getLongitudeE6() - delayPoint.getLongitudeE6()) > 10
                        || Math.abs(lastLoca.getLatitudeE6() - delayPoint.getLatitudeE6()) > 10) {
                    zoomToCenter(myLocationOverlay.getGeoPoint(), 16);
                    MapPos mapPosDelayToZoom = ((MainActivity) mContext).getMapView().getFocusPos();
                    lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosDelayToZoom));
                }
            }
        }
        return true;
    }

        /**
         * 地图重心显示在滑动到可视区域的中心
         * @param mediaP 要显示的点（84坐标）
         */
        private void moveToCenter(GeoPoint mediaP) {
        // Photo positions are WGS84; in GCJ-02 map mode they are converted first so they line up
        // with the map.
        if (mApp.is_gcj02) {
            //---将点坐标从84坐标系 转到gcj02坐标系
            mediaP = GCJ02Util.gps84ToGcj02Geo(mediaP);
        }
        //--屏幕左上角（状态栏下方）屏幕坐标
                ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The full screen below the status bar is mapped to geographic points, and so is the
        // panel's top edge, which is the screen height minus maxOffset, less 44 dp.
        ScreenPos maxPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
            DensityUtil.getScreenHeight(mContext));
        MapPos minMapPos = ((MainActivity) mContext).getMapView().screenToMap(minPos);
        MapPos maxMapPos = ((MainActivity) mContext).getMapView().screenToMap(maxPos);
        GeoPoint minGP = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(minMapPos));
        GeoPoint maxGP = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(maxMapPos));
                //-----底部弹出框上沿的屏幕纵坐标，maxOffset为底部弹出框高度
        float visibleHeight = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext,44));
        ScreenPos visible = new ScreenPos(DensityUtil.getScreenWidth(mContext), visibleHeight);
        MapPos visibleMP = ((MainActivity) mContext).getMapView().screenToMap(visible);
        GeoPoint visibleGP = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(visibleMP));
        // Shifts latitude by half the full-screen span minus half the visible span, which puts the
        // point in the middle of the visible area. With top 30000000, bottom 29990000 and panel
        // edge 29994000, the shift is -5000 + 3000 = -2000, so the focus lands 2000 micro-degrees
        // south of the point. center_x holds the latitude and center_y the longitude.
        int center_y = mediaP.getLongitudeE6();
        //--按全屏与可视区域中心的纬度差平移
        int center_x = (int)(mediaP.getLatitudeE6() + (maxGP.getLatitudeE6() - minGP.getLatitudeE6())*1.0f/2
                - (visibleGP.getLatitudeE6() - minGP.getLatitudeE6())*1.0f/2);
        GeoPoint centerGP = new GeoPoint(center_x, center_y);

        Log.i("haha","moveToCenter: min " + minPos.toString());
        Log.i("haha","moveToCenter: max " + maxPos.toString());
        Log.i("haha","moveToCenter: visible " + visible.toString());
        Log.i("haha","moveToCenter: media " + mediaP.toString());
        Log.i("haha","moveToCenter: minGp " + minGP.toString());
        Log.i("haha","moveToCenter: maxGp " + maxGP.toString());
        Log.i("haha","moveToCenter: visibleGp " + visibleGP.toString());
        Log.i("haha","moveToCenter: center " + centerGP.toString());

        // Converts back to map coordinates and moves the focus there with a duration argument of
        // 0.5.
        MapPos mapPos84 = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(centerGP));
        ((MainActivity) mContext).getMapView().setFocusPos(mapPos84, 0.5f);
    }

    /**
     * Navigation needs an online login and a network. The target comes from getGalleryCenter and
     * is refused when either coordinate is zero. With both map apps installed the user picks one
     * in a dialog, with one installed it is used directly, and with none a toast and a log entry
     * follow.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        PubDef.GwPoint point =  getGalleryCenter();
                //--无有效坐标时不能导航
                if ((point.dLat == 0) || (point.dLon ==  0)){
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }

        //--判断是否安装百度、高德地图，两者都安装时弹框选择
        if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")&& MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
            showGuideDialog(point);
        }else if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")){
            intoGuideMap(1, point);
        }else if(MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
            intoGuideMap(2, point);
        }else {
            ToastUtil.showMsg(mContext,"没有安装百度地图或高德地图");
            LogWriter.writeErrorLog(mContext, "没有安装百度地图或高德地图");
        }
    }

	/**
	 * 新建随手拍的云分析请求，结果通过mHandler发送
	 */
	private void newAddAdvCloudInfo(final CloudService service) {
		// Copies the area fields of the request just sent into a new child request, with a fresh
		// id, parentId pointing at that request, and coordinate transform switched on.
		final CloudService newService = new CloudService();

        // Tablets ask for a 530 by 426 result picture; phones keep the defaults.
        if (PhoneUtil.isPad(mContext)) {
            newService.picWidth = 530;
            newService.picHeight = 426;
        }
        newService.isCoorTrans = 1;
		newService.id = UUID.randomUUID().toString();
		newService.missionId = service.missionId;
        newService.parentId = service.id;
        newService.type = service.type;
        newService.mj = service.mj;
        newService.radius = service.radius;
        newService.shape = service.shape;
        newService.wkt = service.wkt;
        newService.centerLat = service.centerLat;
        newService.centerLon = service.centerLon;
        newService.regionCode = service.regionCode;
        newService.regionName = service.regionName;
		// The four temporal lookups run in order on a worker, each only if the one before
		// succeeded. The first failure leaves m_bResult false and skips the request, but the
		// message is still posted so the handler can report the failure.
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> slztList = new ArrayList<AnalyzeTypeTemporal>();//遥感影像
				List<AnalyzeTypeTemporal> dlfxList = new ArrayList<AnalyzeTypeTemporal>();//地类
				ArrayList<AnalyzeTypeTemporal> jbntList = new ArrayList<AnalyzeTypeTemporal>();//基本农田
				ArrayList<AnalyzeTypeTemporal> ghfxList = new ArrayList<AnalyzeTypeTemporal>();//规划
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", slztList, error);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfxList, error);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbntList, error);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghfxList, error);
							if (m_bResult) {

								// chooseName lists the four chosen analyses, displayName joins the
								// non-empty temporal strings, and exchangeName is a fixed
								// three-part string with "|" separators.
								StringBuilder chooseName = new StringBuilder();//选择的名称
								StringBuilder displayName = new StringBuilder();//展示的名称
								StringBuilder exchangeName = new StringBuilder();//转换的名称
								//选择的
								chooseName.append("审批备案分析").append("、");
								chooseName.append("耕地等别分析").append("、");
								chooseName.append("自然保护区分析").append("、");
								chooseName.append("遥感影像分析");

                                // Adds four chosen analyses at the query time of kind 2 each.
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                //展示的
								String SLZT = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", slztList);
								String DLFX = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfxList);
								String JBNT = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbntList);
								String GHFX = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghfxList);
								// The order is land type, imagery, basic farmland, then planning,
								// each followed by "、"; empty strings are skipped.
								if (!TextUtils.isEmpty(DLFX)) {
									displayName.append(DLFX).append("、");
								}
								if (!TextUtils.isEmpty(SLZT)) {
									displayName.append(SLZT).append("、");
								}
								if (!TextUtils.isEmpty(JBNT)) {
									displayName.append(JBNT).append("、");
								}
								if (!TextUtils.isEmpty(GHFX)) {
									displayName.append(GHFX).append("、");
								}
								// Drops the trailing separator, so "A、B、" becomes "A、B".
								if (displayName.length() > 0) {
									displayName.deleteCharAt(displayName.length() - 1);
								}

                                // Adds one unit of kind 3 per temporal item of the imagery and
                                // land-type lists: 2 + 3 items add 5 units.
                                mNeedQueryTime += (slztList.size() + dlfxList.size()) * CloudUtil.getQueryTime(3);

                                //转换的
								exchangeName.append(String.format(Locale.getDefault(), "%s|%s|%s",
										"基本农田保护", "基本农田分析", "地类分析"));

								// Adds one unit of kind 4 for the exchanged analysis.
								mNeedQueryTime += CloudUtil.getQueryTime(4);

                                newService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null,
                                        chooseName.toString(), displayName.toString(), exchangeName.toString());
								StringBuilder sb = new StringBuilder();
								newService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, chooseName.toString(),
                                        displayName.toString(), exchangeName.toString(),sb);

                                // The request time is formatted with SDF_REQUESTTIME_DB, which
                                // mHandler later parses back into the gallery's last-modify time.
                                newService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								newService.mod = CloudMod.Gallery.getValue();
								String newMapString = CloudUtil.changeNotArrayDateToJson(newService);

								// Sends the child request. The boolean flag is true here and false
								// in sendCloudQuery, and the two fresh buffers receive outputs
								// this path does not read.
								m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                                        newService.id, newService.bh, newMapString,
                                        newService.centerLon, newService.centerLat, newService.parentId,
                                        CloudMod.valueOf(newService.mod), true, new StringBuffer(), new StringBuffer(), error);
							}
						}
					}
				}

				// Posted on success and failure alike. The handler decides by m_bResult, and
				// newService travels as msg.obj for it to store.
				Message message = new Message();
				message.what = 2;
				message.obj = newService;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * The plot image is selected for type 908 galleries, the type for which onClick refuses to
	 * draw an outline.
	 */
	private void refreshDikuaiView() {
		if (gallery.getGalleryType() == 908) {
			dikuaiImg.setSelected(true);
		} else {
			dikuaiImg.setSelected(false);
		}
	}//随手拍媒体集合

	/**
	 * Reloads the panel after a sync. If the gallery is gone from the database, the panel closes,
	 * refreshing the list first unless it was opened from the camera. Otherwise the record, media,
	 * tabs, layer and icons are reloaded, and the record is marked applied with drone state 2 and
	 * the current time.
	 */
	private void refreshGallery() {
		if (!GalleryDao.getInstance(mContext.getApplicationContext()).hasGalleryInDb(gallery.getId(), error)) {
			ToastUtil.showMsgInCenterLong(mContext, "随手拍已被web端删除！");
			if (!fromPhoto) {
				refreshListDatas();
			}
			destroyLayout();
			super.backBtnClick();
			return;
		}
		// Fills the existing gallery object in place; on failure the panel keeps its old data and
		// stops here.
		boolean isOk = GalleryDao.getInstance(mContext.getApplicationContext()).fillGalleryFromDb(this.gallery,error);
		if(!isOk){
			ToastUtil.showMsgInCenterLong(mContext,error.toString());
			return;
		}
		medias.clear();
		GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);

		photoFragment.refreshData();
		photoFragment.resetChange();
		situationFragment.setOrginGallery(gallery);
		situationFragment.saveOk();

		// The drawn-outline flag is cleared and the layer rebuilt from the fresh data. The video
		// marker lived in the cleared data source, so its reference is dropped too.
		plotAreaChange = false;
		m_vdsPolygon.clear();
		playingVideoMaker = null;
		showLayerData();

		resetCloudIcon();
		refreshNavIcon();
		refreshDikuaiView();

		// Zooming waits 500 ms on mHandler, and falls back to locate(false) when neither the
		// outline nor a photo gives a point.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (snapDetailIvLocate != null) {
					if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
						locate(false);
					}
				}
			}
		}, 500);



		// After a completed sync the record counts as applied again, the reverse of the false
		// written on every save.
		isOk = GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), true, error);
		if (!isOk) {
			ToastUtil.showMsgInCenterLong(mContext,error.toString());
		}

		isOk = GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("",gallery.getId(),2,System.currentTimeMillis(),error);
		if(!isOk){
			ToastUtil.showMsgInCenterLong(mContext,error.toString());
		}

		// The list refresh runs last, after the flags above were written.
		if (!fromPhoto) {
			refreshListDatas();
		}
	}

	/**
	 * Type 908 galleries belong to the daily-task list and are refreshed there. Other types
	 * refresh the snap list only when that layout is in the stack.
	 */
	private void refreshListDatas() {
		if (gallery != null) {
			if (gallery.getGalleryType() == 908) {
				mUiMgr.getDailyTaskTbList().refreshDatas();
			} else {
				if (mUiMgr.getQuickSnap().isLayoutInStack()) {
					mUiMgr.getQuickSnap().refrashDatas();
				}
			}
		}
	}//地图控件容器

	/**
	 * OPENED puts the map buttons half the real screen height plus 4 dp from the bottom, 1012 px
	 * on a 2000 px screen at density 3. EXIT uses exitOffset. CLOSED keeps the last margin, since
	 * the buttons are hidden then.
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
		switch (status) {
			case OPENED:
				params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext)*0.5) + DensityUtil.dip2px(mContext, 4);
				break;
			case EXIT:
				params.bottomMargin = exitOffset;
				break;
			default:
				break;
		}
		snapDetailWidgets.setLayoutParams(params);

	}

	/**
	 * Accepts a new-style share. On a worker thread the server fills a fresh Gallery and its
	 * online media are downloaded into the local media folder; the record and media are then saved
	 * on the UI thread as type 907 before the chat message is marked saved. The local gallery
	 * variable shadows the field, so the record shown in the panel is not touched.
	 */
	private void saveNewGallery(final String galleryId) {
		if (TextUtils.isEmpty(galleryId)) {
			ToastUtil.showMsg(mContext,"随手拍id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final Gallery gallery = new Gallery();
				boolean ok = false;
				// A chat of type 2 is a workgroup chat and uses the workgroup accept call; any
				// other type uses the plain one.
				if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2) {
					ok = mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(galleryId, gallery, error);
				} else {
					ok = mApp.getSurveyLogic().acceptSharedNewGallery(galleryId, gallery, error);
				}
				if (!ok) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext,error.toString());
						}
					});
					return;
				}
				// Without online media there is nothing to download, so the record is saved at
				// once.
				if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							gallery.setGalleryType(907);
							boolean ok = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,true,error);
							if (!ok) {
								ToastUtil.showMsg(mContext,"保存随手拍失败："+error);
							} else {
								boolean isOk = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),error);
								if (!isOk) {
									Log.e("haha", "run: "+error);
								}
								ToastUtil.showMsg(mContext,"保存成功");
								afterSaveGallery(mChatMsgId,gallery.getId());
							}
						}
					});
				} else {//下载
					for (Media media : gallery.getOnlineMediaList()) {
						if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
							// The file name is the URL's last segment, given the type's suffix if
							// it lacks one: ".../abc" for a video becomes "abc.mp4".
							String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
							String suffix = ".jpg";
							switch (media.getType()) {
								case 1:suffix = ".jpg";break;
								case 2:suffix = ".mp4";break;
								case 3:suffix = ".mp3";break;
							}
							if (!fileName.endsWith(suffix))
								fileName += suffix;

							// Files go under media/<gallery id> inside the gallery folder. A name
							// or id whose canonical path leaves that folder causes that media to
							// be skipped.
							String mediaParentPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
							if (!isInsideDir(new File(SurveyApp.GALLERY_DIR_PATH + File.separator + "media"), new File(mediaParentPath))
									|| !isInsideDir(new File(mediaParentPath), new File(mediaParentPath, fileName))) {
								continue;
							}
							// A failed download leaves the local path unset, and the media is
							// still saved below.
							ok = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),fileName,mediaParentPath,error);
							if (ok) {
								media.setLocalPath(mediaParentPath + File.separator + fileName);
							}

						}
					}

					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							gallery.setGalleryType(907);
							boolean ok = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,true,error);
							if (!ok) {
								ToastUtil.showMsg(mContext,"保存随手拍失败："+error);
								return;
							}
							// ok is reused here: any failed saveMedia turns the result into a
							// partial success, which still marks the chat message saved.
							ok = true;
							if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
								for (Media media : gallery.getOnlineMediaList()) {
									boolean isSave = GalleryDao.getInstance(mContext).saveMedia(media,gallery,true,error);
									if (!isSave) {//若有一个保存失败
										ok = false;
									}
								}
							}
							if (ok) {
								ToastUtil.showMsg(mContext,"保存成功");
								afterSaveGallery(mChatMsgId,gallery.getId());
							} else {
								ToastUtil.showMsg(mContext,"随手拍部分保存成功："+error);
								afterSaveGallery(mChatMsgId,gallery.getId());
							}
						}
					});

				}
			}
		});
	}

    /**
     * 保存共享的随手拍
     */
    private void saveShareGallery(String id){

        // Accepts an old-style share by gallery id, with the same download-then-save steps as
        // saveNewGallery. Here g is the fetched copy, and its media go into a folder named by the
        // id argument.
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
                        for (Media media: g.getOnlineMediaList()) {

                            if (media == null || TextUtils.isEmpty(media.getDownloadUrl())){
                                continue;
                            }

                            String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/")+1);
                            String ext = "";
                            // Video gets .mp4, voice gets .mp3, and every other type gets .jpg.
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

                            if (!fileName.endsWith(ext)){
                                fileName = fileName+ext;
                            }

                            String mediaRoot = SurveyApp.GALLERY_DIR_PATH+ File.separator+"media";
                            String localPath = mediaRoot+File.separator+id;

                            // Same containment check as in saveNewGallery: the folder must sit
                            // inside the media root, and the file inside the folder.
                            if (!isInsideDir(new File(mediaRoot), new File(localPath))
                                    || !isInsideDir(new File(localPath), new File(localPath, fileName))){
                                continue;
                            }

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
                                    // Every media is tried even after a failure; a single failure
                                    // makes the toast report partial success.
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
     * Compares canonical paths, so ".." parts and links are resolved first. The target must start
     * with the base plus a separator: "/a/media/x" is inside "/a/media", while "/a/media2" and
     * "/a/media" itself are not. Any IOException counts as outside.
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

    /**
     * Sends one cloud request for the outline, using the stored analysis types. On success it
     * stores the request, links it to the gallery as cloudId, and starts the follow-up request of
     * newAddAdvCloudInfo.
     */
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
        // The outline must parse as WKT; its WKB bytes go into the request beside the WKT text.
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
        if (geometry == null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }

        final CloudService c = new CloudService();
        c.missionId = gallery.getId();
        c.id = UUID.randomUUID().toString();
        // The centre is the mean of the outline points in micro-degrees. The sums are long because
        // a few dozen values near 1e8 would overflow an int. The division by the count is integer,
        // so the remainder is dropped before the division by 1E6.
        ArrayList<GeoPoint> allplot = MapUtil.getGeoPointList(geometry);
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
        // With no stored types, the default list is stored back in the app so later requests reuse
        // it.
        if (TextUtils.isEmpty(types)) {
            types = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(types);
        }
        c.analyzeType_choose = getDistplayAnalyzeTypeJson(types);
        c.analyzeType_exchange = types;
        // 获取服务请求时间
        final long currentTimeMillis = System.currentTimeMillis();
        // The same instant is used later as the gallery's last-modify time.
        c.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(currentTimeMillis));
        c.wkt = geometry.toText();
        c.shape = shape;
        c.type = 2;
        // The area is divided by 666.66 and rounded half up to two places: an area of 1333.32
        // gives 2.0.
        c.mj = new BigDecimal(MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        ArrayList<GeoPoint> allplot1 = MapUtil.getGeoPointList(gallery);
        GeoBound bound = new GeoBound(allplot1);
        double left_right = Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getTop(),
                bound.getRight()));
        double top_bottom = Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getBottom(),
                bound.getLeft()));

        // Created without Common.SetProgressDialog, unlike in the share paths; an existing dialog
        // keeps whatever setup it already had.
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // 提交到服务器
        c.mod = CloudMod.Gallery.getValue();
        final String content = CloudUtil.changeNotArrayDateToJson(c);
        Observable.create(new ObservableOnSubscribe<CloudService>() {
            @Override
            public void subscribe(ObservableEmitter<CloudService> emitter) {
                // The request's own id is passed where newAddAdvCloudInfo passes the parent id.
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
                    emitter.onNext(c);
                    emitter.onComplete();
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }

            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<CloudService>() {
            @Override
            public void accept(CloudService c) {
                mProgressDialog.dismiss();

                final SuccessDialog mSuccessDialog = new SuccessDialog(mContext);
                mSuccessDialog.setCancelable(false);
                mSuccessDialog.setCanceledOnTouchOutside(false);
                mSuccessDialog.show();

                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>(){
                    @Override
                    public void accept(Long integer) {
                        mSuccessDialog.dismiss();
                    }
                });
                //将新增的任务写入数据库
                c.state = 0;
                // Stored with state 0 as pending; a failed write only shows a toast, and the rest
                // still runs.
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(c,error)){
                    ToastUtil.showMsg(mContext,"将云查询记录写入数据库失败："+error);
                }

                // A type 908 gallery also gets task state 1 before it is saved.
                gallery.setCloudId(c.id);
                if (gallery.getGalleryType() == 908){
                    gallery.setTaskState(1);
                }
                if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery,true,error)){
                    Log.e("haha", "accept: "+error);
                }

                if (snapDetailIvCloud != null){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                // Clearing the apply flag marks the record changed; the list is refreshed only
                // when that write succeeded.
                if (!GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(),false,error)){
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }else {
                    refreshListDatas();
                }

                //最后修改时间刷新
                gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
                // The last-modify time matches the request time. Then the follow-up request is
                // started with this request as its parent.
                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),error)){
                    Log.e("haha", "accept: "+error);
                }

                //添加到分析记录
                newAddAdvCloudInfo(c);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext,"云查询请求失败："+e.getMessage());
            }
        });

    }

	// 通知服务器新增云查询请求，成功后写入本地数据库并更新图斑状态
	private void sendNewCloudQuery(final Gallery gallery) {
		// Sends one request per configured cloud service under a shared request id. All are sent
		// before anything is stored, and the first server failure stops the rest and is reported.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// No configured service means there is nothing to ask for, which is reported with the
		// no-items string.
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			return;
		}
		String wkt = gallery.getShape();
		WKTReader wktReader = new WKTReader();
		Geometry geometry;
		double centerLat = 0;
		double centerLon = 0;
		try {
			geometry = wktReader.read(wkt);
			WKBWriter wkbWriter = new WKBWriter();
			byte[] geom = wkbWriter.write(geometry);
			if (geometry != null) {

				ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(geometry);
				if (geoList != null && geoList.size() != 0) {
					// Same mean as in sendCloudQuery, with the integer quotient cast to double
					// before dividing by 1000000: points at 29000001 and 29000002 give 29.000001.
					long centerPointStartX = 0;
					long centerPointStartY = 0;
					for (GeoPoint point : geoList) {
						centerPointStartX += point.mLat;
						centerPointStartY += point.mLon;
					}
					centerLat = ((double) (centerPointStartX / geoList.size())) / 1000000;
					centerLon = ((double) (centerPointStartY / geoList.size())) / 1000000;
				}
				// Area in the same units as sendCloudQuery, 亩 per the comment below, rounded half
				// up to two places.
				double area = MapUtil.getArea(wkt);
				BigDecimal bigMj = new BigDecimal(area / 666.66);
				BigDecimal mj = bigMj.setScale(2, BigDecimal.ROUND_HALF_UP);// 亩
				String requestId = UUID.randomUUID().toString();
				String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
				// Every service shares the request id and request time but gets its own temporary
				// id, which is replaced by the server's id after sending.
				for (CloudService cloud : cloudServices) {
					cloud.id = UUID.randomUUID().toString();
					cloud.requestId = requestId;
					cloud.bh = "";
					if (PhoneUtil.isPad(mContext)) {
						// 平板端 picWidth 和 picHeight 都设置为530、426
						cloud.picWidth = 530;
						cloud.picHeight = 426;
					}
					cloud.type = 2;
					cloud.isCoorTrans = 0;
					cloud.wkt = geometry.toText();
					cloud.shape = geom;
					cloud.mj = mj.doubleValue();
					// The radius of a circle whose area is mj: an mj of 3.14 gives about 1.0.
					cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
					cloud.centerLat = 1.0 * centerLat;
					cloud.centerLon = 1.0 * centerLon;
					cloud.requestTime = requestTime;
					cloud.mod = CloudMod.Gallery.getValue();
					cloud.typeMark = 0;
				}
				// The request id is set on the in-memory gallery before sending; it reaches the
				// database only through saveOrUpdateGallery on success.
				gallery.setRequestId(requestId);
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
				}
				mProgressDialog.setTitle("请稍后...");
				mProgressDialog.show();
				Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
					@Override
					public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
						boolean isSuccess = true;
						// The same cloudServices list is read here and later passed to onNext, so
						// the ids changed in this loop are the ones stored.
						for (CloudService cloud : cloudServices) {
							String newCloud = CloudUtil.changeNotArrayDateToJson(cloud);
							// Besides the result, the server call fills strCloudAreaCode,
							// strLocationName and returnId for this service.
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,
									cloud.tag, cloud.typeMark, cloud.bh, newCloud, cloud.centerLon, cloud.centerLat,
									CloudMod.valueOf(cloud.mod), strCloudAreaCode, strLocationName, returnId, strErr);
							// 如果服务器返回失败，则结束该地块的新增操作，提示错误信息
							if (!m_bResult) {
								isSuccess = false;
								emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
								break;
							}
							// 根据区域代码获取县名称
							PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
							// The county name is looked up locally from the returned area code; on
							// failure, regionName keeps its old value.
							if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
									countyInfo, strErr)) {
								cloud.regionName = (countyInfo.name);
							}
							cloud.regionCode = strCloudAreaCode.toString();
							cloud.locationName = strLocationName.toString();

							// A local record under the temporary id is removed before the id is
							// replaced with the server's.
							boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id, strErr);
							if (isExist) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id, strErr);
							}
							cloud.id = returnId.toString();// 给填入数据的ID重新赋值
						}
						// Completes only when every service was sent; after onError the loop has
						// already stopped.
						if (isSuccess) {
							emitter.onNext(cloudServices);
							emitter.onComplete();
						}
					}
				}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
					@Override
					public void accept(List<CloudService> cloudServiceLists) throws Exception {
						// Each request is stored as pending. The gallery then gets the in-progress
						// cloud icon, an apply flag of false and an unsynced mark.
						for (CloudService cloudList : cloudServiceLists) {
							cloudList.state = 0;
							CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudList, strErr);
						}
						mProgressDialog.dismiss();
						final SuccessDialog dialog = new SuccessDialog(mContext);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) throws Exception {
								dialog.dismiss();
							}
						});
						if (!GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
							Log.e("haha", "accept: " + error);
						}
						if (snapDetailIvCloud != null) {
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
						}

						// The list is refreshed only when the apply flag and the unsynced mark were written.
						if (!GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)
								|| !GalleryDao.getInstance(mContext).updateSyncState(gallery.getId(), false, error)) {
							Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();// 状态改变出错，提示用户
						} else {
							refreshListDatas();// 状态提交更改之后，刷新列表状态
						}
						gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
						if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(),
								gallery.getLastModifyTime(), error)) {
							Log.e("haha", "accept: " + error);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						mProgressDialog.dismiss();
						// A message naming the jurisdiction limit gets a centred hint; any other
						// failure shows the server's text.
						if (!throwable.getMessage().contains("云查询权限范围")) {
							ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
						} else {
							ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
						}
					}
				});
			} else {
				ToastUtil.showMsg(mContext, "获取多边形失败");
				return;
			}
		} catch (com.vividsolutions.jts.io.ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
			return;

		}

	}

	/**
	 * 显示是/否确认对话框
	 */
	private void showComfrimDlg(String contentStr, MessageDialog2.OnMessageListener listener) {
		MessageDialog2 dialog;
		dialog = new MessageDialog2(mContext, null, contentStr, 2);
		dialog.setListener(listener);
		dialog.setButtonTexts("否", "是");
		dialog.show();
		dialog.setSize(0.85, 0.22);
	}

	/**
	 * 在地图上显示图斑的多边形图形
	 */
	private void showGalleryShapeLayer() {
		// 根据是否是火星坐标系，选择相应的坐标变换
		String wktStr = null;
		// In GCJ-02 map mode a stored shapeG is used as is and flagged; otherwise the WGS84 shape
		// is converted while the polygons are built. Outside GCJ-02 mode only the WGS84 shape is
		// drawn.
		boolean isShapeG = false;
		if (mApp.is_gcj02) {
			if (!TextUtils.isEmpty(gallery.getShapeG())) {
				isShapeG = true;
				wktStr = gallery.getShapeG();
			} else if (!TextUtils.isEmpty(gallery.getShape())) {
				wktStr = gallery.getShape();
			}
		} else {
			if (!TextUtils.isEmpty(gallery.getShape())) {
				wktStr = gallery.getShape();
			}
		}

		// Nothing is drawn when neither shape is present, and a parse failure shows a toast and
		// draws nothing.
		if (!TextUtils.isEmpty(wktStr)) {
			WKTReader wktReader = new WKTReader();
			Geometry geometry;
			try {
				geometry = wktReader.read(wktStr);
			} catch (Exception ex) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
				return;
			}

			List<Polygon> polygonList;
			if (mApp.is_gcj02 && !isShapeG) {
				polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
			} else {
				polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
			}
			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	/**
	 * 在地图上显示图斑的多边形图形（经WKB转换）
	 */
	private void showGalleryShapeLayerBeifen() {
		// Goes through WKB before parsing, draws with its own colours, and applies no GCJ-02
		// conversion.
		if (gallery.getShape() != null && !gallery.getShape().equals("")) {
			byte[] b = GeometryUtil.getWkbFromWkt(gallery.getShape());
			WKBReader wktbReader = new WKBReader();
			Geometry geometry;
			try {
				geometry = wktbReader.read(b);
			} catch (Exception ex) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
				return;
			}

			List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xffff0000);

			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	/**
	 * 显示导航地图选择对话框
	 */
	private void showGuideDialog(final PubDef.GwPoint point) {
		// The map app the user picks is passed on as the navigation type.
		final GuideDialog guideDialog = new GuideDialog(mContext);
		guideDialog.setListener(new GuideDialog.OnMapSelectListener() {
			@Override
			public void onMapSelected(int item) {
				intoGuideMap(item, point);
			}
		});
		guideDialog.show();

		// The width is set to 85% of the display after show, once the dialog has a window.
		android.view.WindowManager.LayoutParams layoutParams = guideDialog.getWindow().getAttributes();
		layoutParams.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
		guideDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Clears only the marker map; callers and destroyLayout empty m_vdsPolygon. Photos and videos
	 * go to showMediaLayer, while voice clips and other types draw nothing.
	 */
	private void showLayerData() {
		arrowMarkers.clear();
		if (gallery != null) {
			showGalleryShapeLayer();

			for (Media media : medias) {
				if (media.getType() == 1) {
					showMediaLayer(media);
				} else if (media.getType() == 2) {
					showMediaLayer(media);
				}
			}
		}
	}

	/**
	 * Adds an arrow for a photo with an azimuth or for a video with a readable track, and records
	 * it in arrowMarkers under the media id; other media add nothing.
	 */
	private void showMediaLayer(Media media) {
		Marker marker = null;
		if (media.getType() == 1 && !TextUtils.isEmpty(media.getAzimuth())) {
			MapPos mapPos;
			if (mApp.is_gcj02) {
				mapPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
			} else {
				mapPos = new MapPos(media.getLon(), media.getLat());
			}
			// The marker sits at the photo's position, converted to GCJ-02 first in that map mode.
			marker = new Marker(m_proj.fromWgs84(mapPos), getNomalMSB().buildStyle());
			// (360 - a) % 360 maps 90 to 270 and 0 to 0; a photo without an azimuth (one picked from the
			// album into a 宅基地 parcel and turned into a snap) gets no marker, as in the parcel's detail.
			marker.setRotation(((360 - Float.parseFloat(media.getAzimuth())) % 360));
		} else if (media.getType() == 2) {
			VideoLocation videoLocation = null;
			try {
				// The video record is JSON with start and end times, an interval and items; each
				// item has a position, x as longitude, y as latitude and an angle field named
				// angel. The parsed track is cached on the media for setArrowMSEL and
				// updateVideoMSEL.
				JSONObject js = new JSONObject(media.getVideorecord());
				videoLocation = new VideoLocation();
				videoLocation.starttime = js.getDouble("starttime");
				videoLocation.endtime = js.getDouble("endtime");
				videoLocation.timeinterval = js.getInt("timeinterval");
				// 实例化当前video对应的items集合
				JSONArray items = js.getJSONArray("items");
				videoLocation.itemsList = new ArrayList<>();
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = (JSONObject) items.get(j);
					VideoLocation.Item videoLocationItem = videoLocation.new Item();
					videoLocationItem.position = item.getInt("position");
					videoLocationItem.x = item.getDouble("x");
					videoLocationItem.y = item.getDouble("y");
					videoLocationItem.angel = item.getDouble("angel");
					videoLocation.itemsList.add(videoLocationItem);
				}

				media.setVideoLocation(videoLocation);
			} catch (JSONException e) {
				e.printStackTrace();
				videoLocation = null;
			}

			// The arrow uses the first track item; a JSON error or an empty track leaves no
			// marker.
			if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
				MapPos mapPos;
				if (mApp.is_gcj02) {
					mapPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
				} else {
					mapPos = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
				}
				marker = new Marker(m_proj.fromWgs84(mapPos), getNomalMSB().buildStyle());
				// Same rotation rule as for photos: an angle of 90 gives 270.
				marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
			}
		}

		if (marker != null) {
			m_vdsPolygon.add(marker);
			arrowMarkers.put(media.getId(), marker);
		}

	}

	/**
	 * 切换到照片标签
	 */
	private void showPhotoFG(boolean dir) {
		// dir chooses commitAllowingStateLoss, which showLayout uses when it sets the tab, over
		// commit, which tab taps use.
		if (dir) {
			supportFragmentManager.beginTransaction().hide(jbxxFragment).hide(situationFragment).show(photoFragment).commitAllowingStateLoss();
		} else {
			supportFragmentManager.beginTransaction().hide(jbxxFragment).hide(situationFragment).show(photoFragment).commit();
		}

		photoSnapDetail.setSelected(true);
		wySnapDetail.setSelected(false);
		wyJbxxDetail.setSelected(false);

		isShowJbxxFG = isShowSituatFG = false;

		// Outside EXIT the photo tab hides the edit buttons and shows only the share button the
		// mode calls for.
		if (scrollLayout != null) {
			if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
				if (mIsOnlinePreview) {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);
					bottomSaveShareBtn.setVisibility(View.VISIBLE);
					bottomCancelShareBtn.setVisibility(View.GONE);
				} else if (mCanCancel) {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);
					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.VISIBLE);
				} else {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);
					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.GONE);
				}
			}
		}

	}


    /**
     * 显示自定义详情
     */
    private void showSituationFG(boolean isHideToolBar) {
        // Same commit choice as showPhotoFG. For local records the situation tab shows
        // bottomAction.
        if (isHideToolBar) {
            supportFragmentManager.beginTransaction().
                    hide(jbxxFragment).
                    hide(photoFragment).
                    show(situationFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().
                    hide(jbxxFragment).
                    hide(photoFragment).
                    show(situationFragment).commit();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        wyJbxxDetail.setSelected(false);
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                if (gallery.getGalleryType() == 908) {
                    // no extra handling for this gallery type
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
        isShowSituatFG = true;
        isShowJbxxFG = false;
    }

    /**
     * 显示自定义属性
     */
    private void showWyJbxxFG(boolean isHideToolBar) {

        // Same commit choice as showPhotoFG. For local records the basic-info tab shows the plot
        // image instead of bottomAction.
        if (isHideToolBar) {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .show(jbxxFragment)
                    .hide(situationFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .show(jbxxFragment)
                    .hide(situationFragment).commit();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.VISIBLE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides this panel without destroying it and opens the snap-to-task layout for the same
     * gallery.
     */
    private void snapToTask(){
        hiddenLayout();
        mUiMgr.getSnapToTask().showLayout(gallery);
    }

    /**
     * 下载增量变更（管理图片）
     */
    private boolean synDownIncrementGallery(OperRecordNetBean record, List<OperRecord> records) throws Exception {
        // Applies one server operation record. Object type 1 is a gallery and type 3 a media;
        // operation 1 inserts, 2 updates and 3 deletes, and other combinations are passed over. A
        // failed database step throws, which ends the sync stream in its error consumer.
        if (record.getObjtype() == 1) {
            switch (record.getOpttype()) {
                case 1:
                    if (!GalleryDao.getInstance(mContext).insertGalleryByOperRecord(record, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    } else {
                        Gallery g = record.getGallery();
                        if (g != null) {
                            // After a gallery is stored, its cloud results are fetched: by request
                            // id when it has one and neither a cloud id nor a web cloud id;
                            // otherwise by cloudId and vipCloudId, and by web cloud id only when
                            // both of those are empty.
                            if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                            } else {
                                synGalleryCloud(g.getCloudId(), g.getId());
                                synGalleryCloud(g.getVipCloudId(), g.getId());
                                if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                    synGalleryCloud(g.getWebCloudId(), g.getId());
                            }
                        }
                    }
                    break;
                // An update is checked against the local records. A local delete of the same
                // gallery wins, and the server change is dropped. A local update wins unless it is
                // no newer than the server one: local 1000 against server 2000 applies the server
                // change, while local 3000 keeps the local one.
                case 2:
                    boolean isAdd = false;
                    if (CollectionUtil.isNotEmpty(records)) {
                        for (OperRecord t : records) {
                            if (t.getObjType() == 1 && t.getObjId().equals(record.getObjid())) {
                                if (t.getOperType() == 3)
                                    return true;
                                else if (t.getOperType() == 2) {
                                    long lt = StringUtil.getLong(t.getOperTime());
                                    long lr = StringUtil.getLong(record.getOpttime());
                                    if (lt <= lr) {
                                        // Applied with the id of the conflicting local record
                                        // passed along to the DAO.
                                        if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(record, t.getId(), error)) {
                                            Log.e("haha", "synIncrement: " + error);
                                            throw new Exception(error.toString());
                                        }
                                        Gallery g = record.getGallery();
                                        if (g != null) {
                                            if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                                synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                            } else {
                                                synGalleryCloud(g.getCloudId(), g.getId());
                                                synGalleryCloud(g.getVipCloudId(), g.getId());
                                                if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                                    synGalleryCloud(g.getWebCloudId(), g.getId());
                                            }
                                        }
                                    }
                                    return true;
                                }
                                // Any other local record type for this gallery marks it as seen,
                                // and the server update is then not applied after the loop.
                                isAdd = true;
                            }
                        }
                        // No local record for this gallery, so the server update is applied
                        // directly.
                        if (!isAdd) {
                            if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(record, null, error)) {
                                Log.e("haha", "synIncrement: " + error);
                                throw new Exception(error.toString());
                            } else {
                                Gallery g = record.getGallery();
                                if (g != null) {
                                    if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                        synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                    } else {
                                        synGalleryCloud(g.getCloudId(), g.getId());
                                        synGalleryCloud(g.getVipCloudId(), g.getId());
                                        if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                            synGalleryCloud(g.getWebCloudId(), g.getId());
                                    }
                                }
                            }
                        }
                    } else {
                        // With no local records at all, the update is applied directly.
                        if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(record, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        } else {
                            Gallery g = record.getGallery();
                            if (g != null) {
                                if (!TextUtils.isEmpty(g.getRequestId()) && TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getWebCloudId())) {
                                    synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                } else {
                                    synGalleryCloud(g.getCloudId(), g.getId());
                                    synGalleryCloud(g.getVipCloudId(), g.getId());
                                    if (TextUtils.isEmpty(g.getCloudId()) && TextUtils.isEmpty(g.getVipCloudId()))
                                        synGalleryCloud(g.getWebCloudId(), g.getId());
                                }
                            }
                        }
                    }


                    break;
                // A delete removes the gallery locally, whatever local records exist.
                case 3:
                    if (!GalleryDao.getInstance(mContext).deleteGalleryByID(record.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
            }
        } else if (record.getObjtype() == 3) {
            switch (record.getOpttype()) {
                case 1:
                    Media media = record.getMedia();
                    if (media != null) {
                        // Media files are downloaded during sync only when the user's SP_SNAP
                        // setting is 2 (the default is 1) and the media has a server path;
                        // otherwise only the record is stored.
                        if ((Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1) == 2 && !TextUtils.isEmpty(media.getServerpath())) {
                            String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                            String ext = ".jpg";
                            switch (media.getType()) {
                                case 2:
                                    ext = ".mp4";
                                    break;
                                case 3:
                                    ext = ".mp3";
                                    break;
                            }
                            // The file is named <gallery id>_<milliseconds><suffix> inside the
                            // user's gallery media folder for that gallery.
                            String fileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                            if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), fileName, path, error)) {
                                media.setLocalPath(path + File.separator + fileName);
                                media.setApplied(true);
                            }
                        }
                        if (!GalleryDao.getInstance(mContext).saveMedia(media, null, false, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                    }
                    break;
                // A media delete needs the parent gallery id as well as the media id.
                case 3:
                    if (!GalleryDao.getInstance(mContext).deleteMedia(record.getObjid(), record.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
            }
        }
        return true;
    }
    /**
     * 同步失败处理
     */
    private void synFailed(CharSequence msg) {
        // Closes the sync dialog if there is one and shows the message; running subscriptions are
        // left as they are.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * 云查询同步
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        // Does nothing for an empty id or for a result already stored. A failed fetch with error
        // text, or a failed database insert, throws; download and import problems are only logged,
        // so the sync goes on.
        if (!TextUtils.isEmpty(cloudId) && !CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
            CloudService service = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if (service != null) {
                // Stored as a pending result of type 2, tied to the gallery through missionId.
                service.type = 2;
                service.state = 0;
                service.missionId = missionId;
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, error)) {
                    Log.e("haha", "synGalleryCloud: " + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                if (!TextUtils.isEmpty(service.url)) {
                    if (!mApp.getSurveyLogic().downloadCloudResult(service.id, service.url, error)) {
                        Log.e("haha", "synGalleryCloud: " + error);
                        return;
                    } else {
                        if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                            Log.e("haha", "synGalleryCloud: 数据下载失败" + error);
                            return;
                        }
                        try {
                            // An empty result file marks the request failed (state 3) instead of
                            // being imported.
                            if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db") == 0) {
                                service.state = 3;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                            return;
                        }
                        // The downloaded file, named after the service id in the cloud temp
                        // folder, is imported against the current cloud node list.
                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", error)) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error);
                            return;
                        }
                    }
                }
            } else if (error.length() > 0) {
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * 根据requestId下载云查询信息
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        // Fetches every service of a request id and stores each through synGalleryCloud; a failed
        // lookup is ignored.
        if (!TextUtils.isEmpty(requestId)) {
            List<CloudService> services = new ArrayList<CloudService>();
            if (mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, services, error)) {
                if (!CollectionUtil.isEmpty(services)) {
                    for (CloudService service : services) {
                        synGalleryCloud(service.id, missionId);
                    }
                }
            }
        }
    }

    /**
     * 同步下载增量
     */
    private void synIncrement2(String syncTime) {
        // The local operation records are read once here and used by synDownIncrementGallery to
        // settle conflicts.
        final List<OperRecord> records = new ArrayList<>();
        if (!GalleryDao.getInstance(mContext).getOperRecords(gallery.getId(), records, error)) {
            synFailed("同步失败：" + error);
            return;
        }

        final List<String> successIds = new ArrayList<>();

        // One-element arrays let the inner classes update the counters: size is the number of
        // server records, and current counts those already handled on the main thread.
        final int[] current = {0};
        final int[] size = {0};
        // Downloads the changes since syncTime for this gallery only, parses them with fastjson
        // and sorts them by operation time, oldest first, so later changes are applied last.
        Disposable disposable = HttpApiClient.getInstance().getSyncOne(mApp.getSurveyLogic().getUrlPrefix(), syncTime, gallery.getId(), false).map(new Function<String, OperRecordListNetBean>() {
            @Override
            public OperRecordListNetBean apply(String s) {
                Log.i("haha", "map: " + s);
                return com.alibaba.fastjson.JSONObject.parseObject(s, OperRecordListNetBean.class);
            }
        }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordNetBean>>() {
            @Override
            public ObservableSource<OperRecordNetBean> apply(OperRecordListNetBean jsonObject) {
                Log.i("haha", "concatMap: ");
                List<OperRecordNetBean> datas = jsonObject.getData();
                // Ascending order: times 300, 100 and 200 are applied as 100, 200, 300.
                Collections.sort(datas, new Comparator<OperRecordNetBean>() {
                    @Override
                    public int compare(OperRecordNetBean gallery, OperRecordNetBean t1) {
                        long t1_long = StringUtil.getLong(gallery.getOpttime());
                        long t2_long = StringUtil.getLong(t1.getOpttime());
                        if (t1_long > t2_long)
                            return 1;
                        else if (t1_long < t2_long)
                            return -1;
                        return 0;
                    }
                });
                size[0] = datas.size();
                // An empty list still emits one blank record, so the subscriber runs once and the
                // upload step starts.
                return size[0] == 0 ? Observable.just(new OperRecordNetBean()) : Observable.fromIterable(datas);
            }
        }).doOnNext(new Consumer<OperRecordNetBean>() {
            @Override
            public void accept(OperRecordNetBean record) throws Exception {
                Log.i("haha", "doOnNext: " + record.getId());
                // Each record is applied in doOnNext on the io scheduler; a thrown exception ends
                // the stream in the error consumer.
                synDownIncrementGallery(record, records);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecordNetBean>() {
            @Override
            public void accept(OperRecordNetBean record) throws Exception {
                Log.i("haha", "subscribe accept: " + record.getId());
                // Progress is out of 100. An empty download jumps to 50; otherwise it is (0.1 +
                // current / size * 0.4) * 100, so 2 of 4 records gives 30 and the last one gives
                // 50.
                if (size[0] == 0)
                    uploadDialog.updateProgress(50, 100);
                else {
                    current[0]++;
                    uploadDialog.updateProgress((int) ((0.5F * 0.2F + current[0] * 1.0F / size[0] * 0.4F) * 100), 100);
                    // Only records with an id are listed for the upload request.
                    if (!TextUtils.isEmpty(StringUtil.getString(record.getId(), "")))
                        successIds.add(StringUtil.getString(record.getId(), ""));
                }
                // Uploading starts when every record is handled, or at once when there were none.
                // An exception thrown by uploadSync reaches the error consumer below.
                if (current[0] == size[0]) {
                    uploadSync(successIds);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e("haha", "subscribe accept: " + throwable.getMessage());
                synFailed("同步失败：" + throwable.getMessage());
            }
        });
        // Cancelling disposes the download and any final upload subscription, closes the dialog,
        // and reloads the panel from the database.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                refreshGallery();
            }
        });
    }

    /**
     * Returns a request that pushes the heading, type and description to the server, or null when
     * offline, when the gallery has a drawn shape, or when the situation tab has no change. Before
     * returning, it copies the tab into the gallery and shows mProgress, which the caller has to
     * dismiss.
     */
    private Observable synServiceBasic() {
        if (mApp.isOnlineLogin() && !gallery.isDrawShape() && situationFragment.checkChange()) {
            situationFragment.save(gallery);
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setTitle("请稍后...");
            mProgress.show();
            String url = "/jctb/updateAppbasic.action?id=" + gallery.getId() + "&heading=" + gallery.getGalleryName() + "&type=" + gallery.getType() + "&desc=" + gallery.getDesc();
            return HttpApiClient.getInstance().updateAppBasic(mApp.getSurveyLogic().getUrlPrefix(), gallery.getId(), gallery.getGalleryName(), gallery.getType(), gallery.getDesc()).compose(RxJavaUtil.transformerToMain());
        }
        return null;
    }

    /**
     * Saves pending edits the same way backBtnClick does, then runs the download-and-upload chain.
     * A record never saved cannot be synced until it is edited. A failed save shows a toast, and
     * the sync still runs.
     */
    private void sync() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);
                boolean isSaved;
                if (GalleryDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    // An existing record with only voice changes is not saved again, because the
                    // clips were stored when they were recorded.
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        boolean isNeedUpdateDb = true;
                        // Type 908 galleries get task state 1 and are saved with the update flag
                        // false.
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNeedUpdateDb = false;
                        }
                        isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                    } else {
                        isSaved = true;
                    }
                } else {
                    boolean isNeedUpdateDb = true;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNeedUpdateDb = false;
                    }
                    isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                }
                if (!isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(
                        gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                // Every save clears the apply flag, whether or not the upload later succeeds, and
                // marks the gallery unsynced, as 保存 does, so the upload below sends the change.
                if (!GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)
                        || !GalleryDao.getInstance(mContext).updateSyncState(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!GalleryDao.getInstance(mContext.getApplicationContext()).hasGalleryInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                    return;
                }
            }
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (uploadDialog == null) {
                uploadDialog = new DataExportDialog(mContext);
            }
            uploadDialog.setDetailVisible(false);
            uploadDialog.setUploading(true);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
            // The dialog shows progress as a percentage with one decimal; the updates below are
            // given out of 100.
            uploadDialog.setMax(1000);
            uploadDialog.setPercentFormat(new DecimalFormat("#0.0"));
            uploadDialog.show();
            uploadDialog.setStatusText("数据同步中...");
            uploadDialog.updateProgress(0, 100);
            StringBuffer buffer = new StringBuffer();
            // loadSyncData supplies the sync time that the download is keyed on.
            if (!GalleryDao.getInstance(mContext).loadSyncData(buffer, gallery.getId(), error)) {
                Log.e("haha", "sync: " + error);
                synFailed("同步失败：" + error);
            } else {
                synIncrement2(buffer.toString());
            }
        }
    }

    /**
     * Uploads this gallery's local changes after the server ones were applied. ids lists the
     * applied server records and is sent joined by commas, as in "a,b". Media files of new-media
     * records are uploaded one by one, then afterHandleLocalRecords sends the records themselves.
     */
    private void uploadSync(final List<String> ids) throws Exception {
        //同步上传
        final StringBuffer buffer = new StringBuffer();
        if (CollectionUtil.isNotEmpty(ids)) {
            for (String id : ids) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(id);
            }
        }
        final List<OperRecord> operRecords = new ArrayList<>();
        //获取操作记录
        if(!GalleryDao.getInstance(mContext).getOperRecords(gallery.getId(), operRecords, error)) {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        }
        // 过滤掉类型为 4、5 的多媒体的操作记录
        if (operRecords.size() != 0) {
            // Records whose media is of type 4 or 5 are removed before counting; a failed media
            // lookup throws.
            Iterator<OperRecord> iterator = operRecords.iterator();
            while (iterator.hasNext()){
                OperRecord next = iterator.next();
                Media dbMedia = new Media();
                if (!GalleryDao.getInstance(mContext).getMediaByIdFromDb(next.getObjId(), next.getParentObjId(), dbMedia, error)) {
                    Log.e("haha", "uploadSync: " + error);
                    throw new Exception(error.toString());
                }
                if (dbMedia.getType() == 5 || dbMedia.getType() == 4) {
                    totalLocalRecordNum--;
                    iterator.remove();
                }
            }
        }
        // The counters are reset for this run from the filtered list.
        handledLocalRecordNum = 0;
        totalLocalRecordNum = operRecords.size();
        // With nothing local, progress jumps to 90 and the id list alone is uploaded.
        if (totalLocalRecordNum == 0) {
            //没有本地的
            uploadDialog.updateProgress(90, 100);
            afterHandleLocalRecords(buffer, operRecords);
        } else {
            final StringBean s = new StringBean();
            final boolean[] failed = {false};
            final boolean[] finished = {false};
            // Each record runs on the io scheduler. A new-media record needs a stored media with
            // an existing local file, or the stream fails with the reason.
            Observable.fromIterable(operRecords).doOnNext(new Consumer<OperRecord>() {
                @Override
                public void accept(final OperRecord record) throws Exception {
                    Log.i("haha", "uploadSync doOnNext: " + record.getId());
                    //上传文件
                    if (record.getObjType() == 3 && record.getOperType() == 1) {
                        //上传多媒体文件
                        Media dbMedia = new Media();
                        if(!GalleryDao.getInstance(mContext).getMediaByIdFromDb(record.getObjId(), record.getParentObjId(), dbMedia, error)) {
                            Log.e("haha", "uploadSync: " + error.toString());
                            throw new Exception(error.toString());
                        }
                        // A record whose media is no longer in the database (empty id) uploads
                        // nothing.
                        if (!TextUtils.isEmpty(dbMedia.getId())) {
                            if (TextUtils.isEmpty(dbMedia.getLocalPath())) {
                                throw new Exception("文件路径为空");
                            }
                            File file = new File(dbMedia.getLocalPath());
                            if (file.exists()) {
                                GalleryUploader instance = GalleryUploader.getInstance(mContext);
                                instance.uploadMediaFileToJf(mApp, dbMedia, record);
                            } else {
                                throw new Exception("多媒体文件不存在");
                            }
                        }

                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecord>() {
                @Override
                public void accept(OperRecord value) {
                    Log.i("haha", "uploadSync subscribe: " + value.getId());
                    if (totalLocalRecordNum == 0) {
                        uploadDialog.updateProgress(90, 100);
                    } else {
                        handledLocalRecordNum++;
                        // Progress is (0.5 + 0.4 * handled / total) * 100: 2 of 4 gives 70, and
                        // the last one gives 90.
                        uploadDialog.updateProgress((int) ((0.5f + 0.4f * (handledLocalRecordNum * 1.f) / totalLocalRecordNum) * 100), 100);
                    }
                    if (handledLocalRecordNum == totalLocalRecordNum) {
                        afterHandleLocalRecords(buffer, operRecords);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) {
                    Log.e("haha", "uploadSync subscribe: " + t.getMessage());
                    synFailed("同步失败：" + t.getMessage());
                }
            });
        }
    }

    /**
     * Fits the points into the map area above the panel, converting them to GCJ-02 first in that
     * mode. The area runs from below the status bar down to the screen height minus the scroll
     * layout's maxOffset and 90 dp: on a 2000 px screen with maxOffset 1162 at density 3, the
     * bottom is 2000 - (1162 + 270) = 568.
     */
    private void zoomToBound(ArrayList<GeoPoint> points) {
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
            for (GeoPoint point : points) {
                gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
            }
            points = gcjPoints;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);
        ScreenPos screenPosLT = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPosRB = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (scrollLayout.maxOffset + DensityUtil.dip2px(mContext, 90)));
        ScreenBounds screenBounds = new ScreenBounds(screenPosLT, screenPosRB);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    /**
     * Cached Permission annotation of checkAudioRecordPermission, looked up by reflection on the
     * first call.
     */
    private static Annotation checkAudioRecordPermissionAnnotation;
    /**
     * AspectJ static description of the checkAudioRecordPermission execution, built once in the
     * static block below.
     */
    private static JoinPoint.StaticPart checkAudioRecordPermissionStaticPart;

    static {
        Factory factory = new Factory("SnapDetailMgr.java", SnapDetailMgr.class);
        checkAudioRecordPermissionStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "checkAudioRecordPermission", "com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr", "", "", "", "void"), 3152);
    }

    /**
     * Builds an AspectJ join point for this call and wraps it with this object in a closure. It
     * hands that closure, with the method's Permission annotation for RECORD_AUDIO and request
     * code 12, to PermissionAspect's around advice. The annotation is read by reflection once and
     * cached; a missing method becomes a RuntimeException.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission(){
        // 录音权限由 PermissionAspect 切面检查后执行
        JoinPoint makeJP = Factory.makeJP(checkAudioRecordPermissionStaticPart, this, this);
        ProceedingJoinPoint linkClosureAndJoinPoint = new SnapDetailMgrAdviceClosureCheckAudioRecordPermission(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
        Annotation annotation = checkAudioRecordPermissionAnnotation;
        try {
            if (annotation == null) {
                annotation = SnapDetailMgr.class.getDeclaredMethod("checkAudioRecordPermission").getAnnotation(Permission.class);
                checkAudioRecordPermissionAnnotation = annotation;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        PermissionAspect.aspectOf().aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
    }

    /**
     * Runs once the record permission is granted: nothing more is needed, the record button then
     * records.
     */
    static final void checkAudioRecordPermission_aroundBody0(SnapDetailMgr snapDetailMgr, JoinPoint joinPoint) {
    }

    /**
     * Zooms to a level, then centres a point in the area above the panel. It sets the zoom at
     * once, measures the geographic span of that area, builds a box of the same span around the
     * point, and fits the box with zoomToBound. A span of 8000 by 6000 micro-degrees gives corners
     * at ±4000 latitude and ±3000 longitude from the point.
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom,
                0);
        float topPadding = DensityUtil.getStatusBarHeight(mContext);
        ScreenPos screenPosLT = new ScreenPos(0, topPadding);
        float rightPadding = DensityUtil.getScreenWidth(mContext);
        // The area's bottom is the panel's top edge, the screen height minus maxOffset less 44 dp,
        // as in moveToCenter.
        float bottomPadding = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44));
        ScreenPos screenPosRB =
                new ScreenPos(rightPadding, bottomPadding);

        MapPos mapPosLT = ((MainActivity) mContext).getMapView().screenToMap(screenPosLT);
        MapPos mapPosRB = ((MainActivity) mContext).getMapView().screenToMap(screenPosRB);
        GeoPoint ltOrigin = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosLT));
        GeoPoint rbOrigin = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPosRB));
        GeoPoint newLtPoint = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(rbOrigin.getLatitudeE6() - ltOrigin.getLatitudeE6())/2
                , geoPoint.getLongitudeE6() - Math.abs(rbOrigin.getLongitudeE6() - ltOrigin.getLongitudeE6())/2);

        GeoPoint newRbPoint = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(rbOrigin.getLatitudeE6() - ltOrigin.getLatitudeE6())/2
                ,geoPoint.getLongitudeE6() + Math.abs(rbOrigin.getLongitudeE6() - ltOrigin.getLongitudeE6())/2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(newLtPoint);
        geoPoints.add(newRbPoint);
        zoomToBound(geoPoints);
    }

    /**
     * Adds the panel to the container once, inflating it if destroyLayout dropped it, or else just
     * shows it again. Either way, all ten optional map layers are turned off.
     */
    @Override
    protected void addLayout() {
        if(!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)){
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        }else{
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
    }

    /**
     * Closes the panel. A record removed by broadcast is deleted with its records. When saving is
     * pending and any tab or the outline changed, the record is saved, marked unapplied and
     * unsynced, and the list refreshed; otherwise the panel just closes. Afterwards the default
     * map layers return, unless the layout now on top is a cloud result or daily-task detail,
     * which hides them again.
     */
    @Override
    public void backBtnClick() {
        boolean isNeedUpdateDb = true;
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so that it does not stay over the screen that comes back.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mIsDeleted) {
            if (! GalleryDao.getInstance(mContext).delGalleryWithRecords(gallery.getId(), error)) {
                Log.e("haha", "snap detail : " + error);
            }

            //判断是哪来的
            if (fromPhoto) {
                ((MainActivity) mContext).showDefaultLayers();
            }

            destroyLayout();
            super.backBtnClick();
        } else if (isNeedSave) {
            // Unlike in sync, changes on the basic-info tab count here too.
            if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                boolean isSaved = true;
                situationFragment.save(gallery);
                // An existing record with only voice changes skips the save and keeps isSaved
                // true, so only its last-modify time is updated.
                if(GalleryDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if(situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNeedUpdateDb = false;
                        }
                        isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                    }
                }else{
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNeedUpdateDb = false;
                    }
                    isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                }
                if (! isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }else {
                    //记录最新的修改事件
                    if(! GalleryDao.getInstance(mContext)
                            .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), //附加最后一次修改时间
                                    String.valueOf(System.currentTimeMillis()), error)){
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                jbxxFragment.setOriginGallery(gallery);
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                if (! GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)
                        || ! GalleryDao.getInstance(mContext).updateSyncState(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();

                }
                refreshListDatas();
                //判断是哪来的
                if (fromPhoto) {
                    ((MainActivity) mContext).showDefaultLayers();
                }
                destroyLayout();
                super.backBtnClick();
            } else {
                //判断是哪来的
                if (fromPhoto) {
                    ((MainActivity) mContext).showDefaultLayers();
                }
                destroyLayout();
                super.backBtnClick();
            }
        } else {
            //判断是哪来的
            if (fromPhoto) {
                ((MainActivity) mContext).showDefaultLayers();
            }
            destroyLayout();
            super.backBtnClick();
        }
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideOverlay();

        // An empty stack also resets the map's state after the default layers are shown.
        if (mUiMgr.getEntries().size() == 0) {
            ((MainActivity) mContext).showDefaultLayers();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }else if (mUiMgr.getEntries().size() != 0) {
            List<BaseLayout> baseLayouts = mUiMgr.getEntries();
            BaseLayout baseLayout = baseLayouts.get(baseLayouts.size() - 1);
            if (baseLayout instanceof CloudServiceDetailMgr ||
                    baseLayout instanceof CloudVipDetailNewMgr ||
                    baseLayout instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMapLayers(
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
            }

        }

    }

    /**
     * Saves pending photo, situation or outline changes before the snap-to-task screen takes the
     * record, using the same rules as backBtnClick but without closing. An unsaved new record with
     * no changes only gets a hint.
     */
    public void beforeSnapToTaskSave() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                boolean isNeedUpdateDb = true;
                boolean isSaved = true;
                situationFragment.save(gallery);
                if(GalleryDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if(situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNeedUpdateDb = false;
                        }
                        isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                    }
                }else{
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNeedUpdateDb = false;
                    }
                    isSaved = GalleryDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNeedUpdateDb, error);
                }
                if (! isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }else {
                    //记录最新的修改事件
                    if(! GalleryDao.getInstance(mContext)
                            .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), //附加最后一次修改时间
                                    String.valueOf(System.currentTimeMillis()), error)){
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                if (! GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)
                        || ! GalleryDao.getInstance(mContext).updateSyncState(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();

                }
            }else
            {
                if(!GalleryDao.getInstance(mContext.getApplicationContext()).hasGalleryInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                    return;
                }
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Resets per-show state and tears down what showLayout set up. The view is dropped so the
        // next addLayout inflates a fresh one, the map data is cleared, the receivers and
        // satellite listener are removed, and the audio player is released with its errors
        // ignored.
        mIsDeleted = false;

        if(snapDetailLayout != null){
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if(mGpsUtils!=null && mOnSatelliteListener!=null){
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if(mGpsUtils!=null){
            mGpsUtils.removeSatelliteListener();
        }

        if(cloudResultReciver != null){
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if(mGalleryDelReceiver !=null){
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
    }

    /**
     * Public entry for zooming to the outline plus photos; does nothing before a gallery was set.
     */
    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    public String getGalleryId() {
        return gallery != null ? gallery.getId() : null;
    }

    /**
     * Only hides the view; the gallery, layer and listeners stay so that showLayoutFromStack can
     * bring the panel back.
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Handles the views bound in bindClick, by id.
        switch (v.getId()) {
            case R.id.del_photo_real:
                if (photoFragment != null)
                    photoFragment.onDelPhotoClick();
                break;
            case R.id.save_photo_real:
                if (photoFragment != null)
                    photoFragment.onSavePhotoClick();
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // Leaving the photo viewer also removes the marker of a playing video.
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.iv_task_detail_sync:
                sync();
                break;
            case R.id.snap_detail_iv_focus:
                // Focusing needs an outline; without one, the user is told to draw it.
                if (gallery.getShape() != null && !gallery.getShape().equals(""))
                    focusAndZoomToGalleryShape(gallery);
                else
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_cloud:
                // A cloud query needs a stored record and an outline. Without an outline, plot
                // drawing opens through the plot image's click.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    break;
                }
                if (gallery.getShape() == null || gallery.getShape().equals("")) {
                    ToastUtil.showMsgInCenterLong(mContext, "请绘制地块后查询");
                    dikuaiImg.callOnClick();
                    break;
                }

                // No request id means no query yet, so a new one is sent; otherwise the local
                // results of that request decide what happens.
                if(TextUtils.isEmpty(gallery.getRequestId())){
                    sendNewCloudQuery(gallery);
                } else {
                    CloudServiceRoot serviceRoot = new CloudServiceRoot();
                    serviceRoot.setRequestId(gallery.getRequestId());
                    // If the local lookup fails, nothing happens.
                    if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(serviceRoot, strErr)) {
                        List<String> finishedServiceType = new ArrayList<>();
                        List<String> errorServiceType = new ArrayList<>();
                        // State 1 marks a finished service and state 3 a failed one; other states
                        // are still running.
                        for (int i = 0; i < serviceRoot.getCloudServices().size(); i++) {
                            CloudService service = serviceRoot.getCloudServices().get(i);
                            if (service.state == 1) {
                                finishedServiceType.add(service.tag);
                                continue;
                            }
                            if(service.state == 3){
                                errorServiceType.add(service.tag);
                            }
                        }

                        // With any finished service, the outline and arrows are cleared and the
                        // panel hidden before a result screen opens. The screen is chosen by the
                        // first finished family in this order: 重庆基础, 重庆高级, 基础查询, 专题, 高级查询, 时序查询.
                        if(finishedServiceType.size() > 0){
                            m_vdsPolygon.clear();
                            arrowMarkers.clear();
                            hiddenLayout();
                            if (finishedServiceType.contains("重庆基础")) {
                                //重庆基础
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    // Each matching service is loaded and shown in turn, so with
                                    // several the last one remains shown; a failed load stops the
                                    // loop.
                                    if (service.tag.contains("重庆基础")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                    placeName, false, false, null, null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            } else  if (finishedServiceType.contains("重庆高级")) {
                                //重庆高级
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    if (service.tag.contains("重庆高级")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            // A chosen item whose display name contains 多年 means a
                                            // multi-year query. It is shown in the VIP detail, and
                                            // the loop stops there.
                                            List<CloudQueryItem> mLeftChooseItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                            boolean isMultiYearQuery = false;
                                            if (CollectionUtil.isNotEmpty(mLeftChooseItems)) {
                                                for (CloudQueryItem queryItem : mLeftChooseItems) {
                                                    if (queryItem.getDisplayname().contains("多年")) {
                                                        isMultiYearQuery = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // The 重庆高级 family opens with CloudMod.Normal, where
                                            // the other families use CloudMod.Gallery.
                                            if (!isMultiYearQuery) {
                                                mUiMgr.getCloudServiceDetail().showLayout();
                                                mUiMgr.getCloudServiceDetail().setData(serviceRoot, cloudService, CloudMod.Normal,
                                                        placeName, false, false, null, null);
                                            } else {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                mUiMgr.getCloudVipDetail().setData(serviceRoot, cloudService, CloudMod.Normal,
                                                        placeName, false, false, null, null);
                                                break;
                                            }
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            } else if (finishedServiceType.contains("基础查询")){
                                //基础查询
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    if (service.tag.contains("基础查询")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                    placeName, false, false, null, null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }else if (finishedServiceType.contains("专题")){
                                //专题
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    if (service.tag.contains("专题")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            mUiMgr.getCloudServiceDetail().showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            mUiMgr.getCloudServiceDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                    placeName, false, false, null, null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }else if (finishedServiceType.contains("高级查询")){
                                //高级查询
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    if (service.tag.contains("高级查询")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            List<CloudQueryItem> mLeftChooseItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                            boolean isMultiYearQuery = false;
                                            if (CollectionUtil.isNotEmpty(mLeftChooseItems)) {
                                                for (CloudQueryItem queryItem : mLeftChooseItems) {
                                                    if (queryItem.getDisplayname().contains("多年")) {
                                                        isMultiYearQuery = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!isMultiYearQuery) {
                                                mUiMgr.getCloudServiceDetail().showLayout();
                                                mUiMgr.getCloudServiceDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                        placeName, false, false, null, null);
                                            } else {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                mUiMgr.getCloudVipDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                        placeName, false, false, null, null);
                                                break;
                                            }
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }else if (finishedServiceType.contains("时序查询")){
                                //时序查询
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    if (service.tag.contains("时序查询")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            List<CloudQueryItem> mLeftChooseItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                            boolean isMultiYearQuery = false;
                                            if (CollectionUtil.isNotEmpty(mLeftChooseItems)) {
                                                for (CloudQueryItem queryItem : mLeftChooseItems) {
                                                    if (queryItem.getDisplayname().contains("多年")) {
                                                        isMultiYearQuery = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!isMultiYearQuery) {
                                                mUiMgr.getCloudServiceDetail().showLayout();
                                                mUiMgr.getCloudServiceDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                        placeName, false, false, null, null);
                                            } else {
                                                mUiMgr.getCloudVipDetail().showLayout();
                                                mUiMgr.getCloudVipDetail().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                        placeName, false, false, null, null);
                                                break;
                                            }
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Nothing has finished. If every service failed the query is sent
                            // again, otherwise the user is asked to wait: states 3, 3, 3 resend,
                            // while 3, 0, 3 waits.
                            if(errorServiceType.size() == serviceRoot.getCloudServices().size()){
                                sendNewCloudQuery(gallery);
                            } else {
                                ToastUtil.showMsg(mContext,"正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;
            case R.id.snap_detail_iv_archive: // 档案: the share menu's archive of this snap
                mUiMgr.getQuickSnap().showSharePopupWindow(snapDetailLayout, gallery);
                // Opens the share menu and taps its archive item at once.
                mUiMgr.getQuickSnap().popView.findViewById(R.id.ly_share_archive).performClick();
                break;
            case R.id.snap_detail_iv_nav:
                // A selected nav icon means the record has no position (refreshNavIcon sets it
                // so), so a warning is shown instead of navigating.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).
                                setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else
                    navToGallery();
                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Switching tabs also leaves any open photo view and drops a playing-video marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.dikuai_img:
                // Type 908 records cannot have an outline drawn; for others, this panel is hidden
                // and the drawing layout opens with the gallery.
                if (this.gallery.getGalleryType() == 908) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                } else {
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getPlotArea().showLayout();
                    mUiMgr.getPlotArea().setData(gallery);
                }
                break;
            case R.id.back_snap_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.wy_jbxx_detail:
                showWyJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.snap_detail_del: {
                MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定删除吗？", 2);
                dialog.setListener(new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dialog1) {
                        dialog.dismiss();
                        // Deleting removes the record locally and stores an operation record
                        // (object 1, operation 3, origin 1, current time) for a later upload.
                        // isNeedSave is cleared so that backBtnClick closes without saving again.
                        if (!GalleryDao.getInstance(mContext).deleteGalleryByID(gallery.getId(), error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            //添加删除记录，随同步云盘上传
                            OperRecord record = new OperRecord();
                            record.setObjType(1);
                            record.setObjId(gallery.getId());
                            record.setOperTime(String.valueOf(System.currentTimeMillis()));
                            record.setOperOri(1);
                            record.setOperType(3);
                            if (!GalleryDao.getInstance(mContext).saveOperRecord(record, error)) {
                                Log.e("haha", "snap detail : " + error);
                            }
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                            isNeedSave = false;
                            backBtnClick();
                            if(!fromPhoto) refreshListDatas();
                        }
                    }

                    @Override
                    public void onNegative(MessageDialog2 dialog1) {
                        dialog1.dismiss();
                    }
                });
                dialog.show();
                dialog.setSize(0.85, 0.22);
            }
            break;
            case R.id.snap_detail_save:
                // Saves when an outline was drawn or a tab changed. Success marks the record
                // unsynced and refreshes the list unless the panel was opened from the camera.
                if (isDrawShap || situationFragment.checkChange() || photoFragment.checkChange()) {
                    situationFragment.save(gallery);
                    if(gallery.getGalleryType() == 908){
                        //任务类型保存时将任务状态置为1
                        this.gallery.setTaskState(1);
                    }
                    if (!GalleryDao.getInstance(mContext).saveGallery(gallery, true, error))
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    else {
                        isDrawShap = false;
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        this.isNeedSave = true;
                        situationFragment.setOrginGallery(gallery);
                        photoFragment.resetChange();
                        situationFragment.saveOk();
                        if(!GalleryDao.getInstance(mContext).updateSyncState(gallery.getId(),false, error)){
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                        if(!fromPhoto) refreshListDatas();
                    }
                } else {
                    // Nothing changed: camera-opened records are told they are saved, others that
                    // there is nothing to save.
                    if (fromPhoto) {
                        Toast.makeText(mContext, "信息已保存！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "信息未更改，无需保存！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.snap_detail_back:
                snapBackBtnClick();
                break;
            case R.id.snap_to_task:
                snapToTask();
                break;
        }
    }


    /**
     * The offsets are not recomputed; the stored ones are re-applied so the panel and map buttons
     * follow the new content height.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }


    /**
     * Takes a newly drawn outline as WKT. It stores the outline, recomputes area and centre,
     * redraws the layer with the photo arrows and zooms, then looks up a place name for the new
     * centre through an observable and passes it to both tabs. A null shape clears the outline and
     * still refreshes the name for the old centre.
     */
    public void refreshLayerDatas(String shape){
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange=true;

        gallery.setShape(shape);
        if (shape!=null){
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader=new WKBReader();
            Geometry geometry;
            try{
                geometry=wkbReader.read(wkb);
            }catch (Exception e){
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            // Area divided by 666.66, with one decimal: an area of 1000 gives "1.5".
            DecimalFormat dcmFmt = new DecimalFormat("##0.0");

            gallery.setMj(String.valueOf(dcmFmt.format(MapUtil
                    .getArea(geometry) / 666.66)));

            // Polygon colours are given as plain ints. In GCJ-02 mode the WGS84 outline is
            // converted while the polygons are built.
            List<Polygon> polygons;
            if (mApp.is_gcj02){
                polygons=MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null,
                        16711680, -65536);
            }else {
                polygons=MapUtil.getPolygonListFromGeom(m_proj, geometry, null,
                        16711680, -65536);
            }

            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons)
                    m_vdsPolygon.add(polygon);
            }

            List<GeoPoint> centerlist=MapUtil.getGeoPointList(geometry);

            if (centerlist!=null&&centerlist.size()!=0) {
                // The centre is the mean of the outline points in micro-degrees, with long sums;
                // the integer quotient is then divided by 1E6.
                long latSum = 0l, lonSum = 0l;
                for (GeoPoint geoPoint : centerlist) {
                    latSum += geoPoint.mLat;
                    lonSum += geoPoint.mLon;
                }
                gallery.setLat(latSum / centerlist.size() / 1E6);
                gallery.setLon(lonSum / centerlist.size() / 1E6);
            }
        }

        // Only photo arrows are redrawn here; video arrows are not.
        for (Media media:medias) {
            if (media.getType()==1)
                showMediaLayer(media);
        }
        focusAndZoomToGalleryShape(gallery);

        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuffer gName=new StringBuffer();
                if (GalleryDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), gName, error)){
                    emitter.onNext(gName.toString());
                    emitter.onComplete();
                }else {
                    if (!emitter.isDisposed())
                        emitter.onError(new Throwable("获取默认名称失败！"+error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String name) {
                        if (mProgress!=null&&mProgress.isShowing())
                            mProgress.dismiss();

                        // A null name is stored as an empty string.
                        gallery.setName(name==null?"":name);
                        if (situationFragment != null)
                            situationFragment.setPlaceName(gallery.getName());
                        if (jbxxFragment != null)
                            jbxxFragment.setOriginGallery(gallery);
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgress!=null&&mProgress.isShowing())
                            mProgress.dismiss();
                        Toast.makeText(mContext,throwable.getMessage().toString(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void refreshLayerDatas(boolean isFirst) {

        //清空mediaLayer图标和多边形
        m_vdsPolygon.clear();
        // Rebuilds the layer from the stored outline and, for local records, from media re-read
        // from the database; a shared preview redraws the outline only. isFirst adds a locate
        // without toasts after a successful read.
        arrowMarkers.clear();

        //重新添加图层
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            medias.clear();
            if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)) {
                for (Media media:medias) {
                    if (media.getType() == 1||media.getType()==2)
                        showMediaLayer(media);
                }
                if (isFirst)
                    locate(false);
            }
        }
    }

    public void refreshNavIcon(){
        boolean hasSetPos=false;
        // Marks the nav icon selected when there is no destination: no outline and no photo whose
        // latitude and longitude are both non-zero. Local records check their photos in the
        // database, previews check them in memory.
        if (MapUtil.getGeoPointList(gallery)!=null)
            hasSetPos=true;
        else {
            if (mIsOnlinePreview) {
                for (Media media:medias) {
                    if (media.getType() != 1)
                        continue;

                    if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                        hasSetPos=true;
                        break;
                    }
                }
            } else {
                List<Media> medias = new ArrayList<>();
                if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)) {
                    for (Media media:medias) {
                        if (media.getType() != 1)
                            continue;

                        if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                            hasSetPos=true;
                            break;
                        }
                    }
                }
            }
        }

        if (hasSetPos){
            snapDetailIvNav.setSelected(false);
        }else {
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        // Same teardown as destroyLayout, run after BaseLayout's own removal.
        super.removeLayout();
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils!=null)
            mGpsUtils.removeSatelliteListener();

        if (cloudResultReciver!=null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
    }

    public void resetCloudIcon(){
        // Chooses the cloud icon: plain when previewing, when there is no request, or when every
        // service failed; result when any service finished; in progress otherwise. States [1, 0]
        // give result, [3, 3] plain, and [0, 3] in progress. A request with no services counts as
        // all failed, and a failed lookup leaves the icon as it was.
        if (mIsOnlinePreview)
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        else {
            if (TextUtils.isEmpty(gallery.getRequestId())) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                CloudServiceRoot serviceRoot = new CloudServiceRoot();
                serviceRoot.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(serviceRoot, strErr)) {
                    List<String> tags = new ArrayList<String>();
                    List<String> failtags = new ArrayList<String>();

                    List<CloudService> services = serviceRoot.getCloudServices();
                    for (CloudService s : services) {
                        if (s.state == 1)
                            tags.add(s.tag);
                        else if (s.state == 3)
                            failtags.add(s.tag);
                    }

                    if (tags.size() > 0)
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                    else if (failtags.size()==serviceRoot.getCloudServices().size())
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                    else
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    /**如果msel则高亮*/
    public void setArrowMSEL(String Id){
        // Highlights the arrow of one media and pans to it while hiding the others; an empty id
        // shows every arrow in the normal style. Any playing-video marker is removed first.
        if (playingVideoMaker!=null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker=null;
        }

        for (String key : arrowMarkers.keySet()) {
            if (key.equals(Id)) {
                arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                arrowMarkers.get(key).setVisible(true);
                for (Media media:medias) {
                    // A photo pans to its stored position, a video to the first item of the track
                    // that showMediaLayer cached on the media.
                    if (media.getId().equals(key)){
                        MapPos mapPos=null;
                        if (media.getType()==1)
                            mapPos=new MapPos(media.getLon(),media.getLat());
                        else if (media.getType() == 2&&media.getVideoLocation().itemsList!=null&& media.getVideoLocation().itemsList.size()>0)
                            mapPos=new MapPos(media.getVideoLocation().itemsList.get(0).x,media.getVideoLocation().itemsList.get(0).y);
                        if (mapPos!=null)
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        break;
                    }
                }
            } else {
                arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                if (Id.equals("")) {
                    arrowMarkers.get(key).setVisible(true);
                } else {
                    arrowMarkers.get(key).setVisible(false);
                }
            }
        }
    }


    /**
     * 设置界面底部拍照时的操作按钮显示与隐藏
     *
     * @param showDel
     */
    public void setBottomActionVisiable(boolean showDel, boolean showSave) {
        // The null checks let this run before initUI has found the buttons.
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(showDel ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(showSave ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true shows the bds actions in place of the bottom bar; false hides them and shows the bottom
     * bar for local records only.
     */
    public void setSnapSaveBtVisiable(boolean canSave) {
        if (canSave) {
            bdsActionLayout.setVisibility(View.VISIBLE);
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            bdsActionLayout.setVisibility(View.GONE);
            if (!mIsOnlinePreview && !mCanCancel) {
                bottomActionLayout.setVisibility(View.VISIBLE);
            } else {
                bottomActionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An opening keyboard closes and locks the panel and hides every bottom button. A closing one
     * unlocks it and, outside EXIT, restores the buttons of the situation or basic-info tab
     * according to the mode; the photo tab gets nothing back here.
     */
    @Override
    public void showBaord(boolean showBord) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (showBord) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);

                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }


                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }


                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }

                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            } else {
                scrollLayout.setEnable(true);
                if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
                    if (situationFragment != null && isShowSituatFG) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    } else if (jbxxFragment != null && isShowJbxxFG) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Registers the two receivers once, starts satellite updates, adds the view, and builds
        // new photo, situation and basic-info fragments from the current gallery, so the gallery
        // and the mode flags must be set first. New records open on the situation tab, and
        // isNeedSave is set so that leaving saves edits.
        if (cloudResultReciver==null){
            cloudResultReciver=new CloudSyncReceiver();
            mContext.registerReceiver(cloudResultReciver,new IntentFilter("new.cloud.result"));
        }

        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDeleteReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }

        if (mGpsUtils!=null)
            mGpsUtils.addSatelliteListener();

        addLayout();
        jbxxFragment = new GalleryJbxxFragment(gallery);
        situationFragment = new ExternalSituationFragment(scrollLayout, gallery,mIsOnlinePreview);
        photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery,mIsOnlinePreview, PhotoFragFromTag.FROM_SNAP);
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        // All three fragments are added to the frame and then shown or hidden by tab;
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        supportFragmentManager.beginTransaction()
                .add(R.id.frame, photoFragment)
                .add(R.id.frame, situationFragment)
                .add(R.id.frame, jbxxFragment)
                .commitAllowingStateLoss();
        if (isNewAdd)
            showSituationFG(true);
        else
            showPhotoFG(true);
        isNeedSave = true;
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Opens a local record from a list: not from the camera, not new, not a preview, and with no
     * share ids.
     */
    public void showLayout(Gallery gall) {
        showLayout(gall, false, false, false, false, null, null, null);
    }//视频播放中的标记

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if (audioRecordBt.getHasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied() {
    }

    /**
     * Main entry. It stores the record and mode, hides the layout on top of the stack, loads media
     * from the share or the database, and builds the panel. It then draws, sets the icons and
     * zooms, falling back to the user's position. Previews hide the photo delete and save buttons
     * and the sync button.
     */
    public void showLayout(Gallery gallery, boolean fromPhoto, boolean newAdd, boolean isOnlinePreview, boolean canCancel, String shareid, String userTarget, String chatMsgId) {
        this.gallery = gallery;
        this.fromPhoto = fromPhoto;
        isNewAdd = newAdd;
        mIsOnlinePreview = isOnlinePreview;
        mChatMsgId = chatMsgId;
        mCanCancel = canCancel;
        mShareId = shareid;
        mUserTarget = userTarget;

        List<BaseLayout> lyrStack = mUiMgr.getEntries();
        if (lyrStack.size() > 0) {
            BaseLayout lyr = lyrStack.get(lyrStack.size() - 1);
            lyr.hiddenLayout();
        }

        medias.clear();
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                medias.addAll(gallery.getOnlineMediaList());
        } else {
            GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        }

        // Must come after the gallery and the flags are stored, since the fragments are built from
        // them.
        showLayout();
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        refreshNavIcon();
        refreshDikuaiView();
        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
            locate(false);
        }

        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        if (!mIsOnlinePreview)
            iv_sync.setVisibility(View.VISIBLE);
        else
            iv_sync.setVisibility(View.GONE);

    }

    /**
     * Brings the panel back after a layout above it closed. addLayout re-inflates it if it was
     * destroyed, and the stored offsets and status are then re-applied.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);//最大可向下拉offset
            scrollLayout.setExitOffset(exitOffset);//自动收回offset
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity)mContext).hideSobotButton();
    }

    /**
     * Refreshes the cloud icon when a "new.cloud.result" broadcast lists a request of this
     * gallery: its cloudId, or, when it has none, any service of its request id in the local
     * database.
     */
    class CloudSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || gallery == null)
                return;
            ArrayList<String> idList = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(idList)) return;
            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                for (String id : idList) {
                    if (gallery.getCloudId().equals(id)) {
                        resetCloudIcon();
                        return;
                    }
                }
            } else if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr) &&
                        CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService service : root.getCloudServices()) {
                        for (String id : idList) {
                            if (service.id.equals(id)) {
                                // break leaves only the inner loop, so the icon is refreshed once
                                // per matching service.
                                resetCloudIcon();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    public void snapBackBtnClick() {
        // Syncing before going back is switched off; this always goes straight back.
        if (0 != 0) {
            ((Observable) null).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    LogUtils.i("syn", s);
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    backBtnClick();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    backBtnClick();
                }
            });
        } else {
            backBtnClick();
        }
    }

    /**
     * Moves the playing-video marker to track item index of the media with this id, hiding every
     * arrow while the video plays. An index beyond the track, or a missing track, leaves no
     * marker, and an unknown id changes nothing.
     */
    public void updateVideoMSEL(String id, int index) {
        for (Media media : medias) {
            if (!id.equals(media.getId())) {
                continue;
            }

            for (String cloudid : arrowMarkers.keySet()) {
                Marker arrow = arrowMarkers.get(cloudid);
                arrow.setVisible(false);
            }
            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }
            //加入 箭头
            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0 &&
                    index < media.getVideoLocation().itemsList.size()) {
                //转换加偏处理
                MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(index).y, media.getVideoLocation().itemsList.get(index).x) : new MapPos(media.getVideoLocation().itemsList.get(index).x, media.getVideoLocation().itemsList.get(index).y);
                playingVideoMaker = new Marker(m_proj.fromWgs84(pos), getSelMSB().buildStyle());
                // Rotation is (360 - angle) % 360, as for the arrows: an angle of 30 gives 330.
                playingVideoMaker.setRotation((float) (360.0 - media.getVideoLocation().itemsList.get(index).angel) % 360.0f);
                m_vdsPolygon.add(playingVideoMaker);
            }
            break;
        }
    }
}
