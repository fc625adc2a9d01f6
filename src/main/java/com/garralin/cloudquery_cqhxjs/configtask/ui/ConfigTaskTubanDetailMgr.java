package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Hosts the detail fragments for one ConfigTaskTuban and keeps the bottom buttons, plot image and
 * draw control in step with the scroll panel's state and the current task mode.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    private LinearLayout wjbsJbxxDetail;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private TextView tab2TitleTv;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout backPhotoReal;
    private LinearLayout changePhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private TextView wyTitle;
    private TextView photoTitle;
    private TextView tvDikuai;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;

    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private Marker playingVideoMaker;
    private boolean isNewAdd;

    private DataExportDialog uploadDialog;

    private RegionEntity chosenRegion;

    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private BaseWithAudioFragment situation2Fragment;
    private BasePhotoFragment photoFragment;
    private AudioRecordButton audioRecordBt;
    private LinearLayout bottomAction;
    private List<CloudService> cloudServices;
    private CloudResultReceiver cloudResultReciver;

    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_TBBH = "f_tbbh";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_YDWD = "f_ydwd";
    private static final String F_YDJD = "f_ydjd";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_QLR = "f_qlr";
    private static final String F_CHANGESHAPE = "f_changeshape";

    private List<Media> onlineMedias;
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;

    private ImageView ivSync;
    private PopupWindow popupWindow;

    private View popView;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgress;

    private List<RegionEntity> workAreaList = new ArrayList();

    class TaskAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isAdd extra counts as an add, so only an explicit false enters this
            // branch.
            if (!intent.getBooleanExtra("isAdd", true)) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    private TaskAddReceiver mGalleryDelReceiver;

    /**
     * When taskInfo.f_remark equals this, the situation tabs show the plot and draw controls
     * instead of bottomAction.
     */
    public static final String TASK_ZJD = "zjd";

    public static final String TASK_DCWY = "dcwy";

    private List<Media> medias = new ArrayList<>();
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private LocationOverlay myLocationOverlay;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GeoPoint lastLoca;
    private StringBuffer error = new StringBuffer();
    private boolean isShowSituat2FG = false;
    private View dikuaiImg;
    private boolean isDrawShap = false;
    private ImageView ivDikuai;
    private View tab2TitleView;

    private boolean isNeedSave;
    private TextView tv_draw;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private LinearLayout task_2_task;
    private View view_draw;
    private boolean plotAreaChange, drawChange;
    private Media drawMedia;
    private boolean m_bVideoResult = false;
    private boolean m_bResult = false;
    private PopupWindow synPopupWindow;
    private TextView tv_syn_confirm, tv_syn_cancel;
    private int exitOffset;
    private int minOffset, maxOffset;
    private LinearLayout bottomActionLayout;
    private ImageView backSnapDetail;
    private View divider_base;
    private View view_bg;
    private View view_task_base;
    private ImageView iv_syn_task_base;
    private ImageView iv_syn_media;
    private ImageView iv_syn_task_out;
    private ConfigTaskDataManager dataManager;
    private String mChatMsgId;
    private String mShareId;
    private String mUserTarget;
    private boolean showBottomAction = false;

    /**
     * Only onScrollFinished acts; child scrolls and progress steps are ignored, so the views
     * change once per settled state.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int i) {
        }

        @Override
        public void onScrollProgressChanged(float f) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // While this layout is hidden, a finished scroll changes no view, widget position or
            // fragment.
            if (!isVisible()) {
                return;
            }
            // Only CLOSED hides the map widgets; EXIT and every other status show them.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }

            // EXIT hides the action controls. Each one is hidden only in the mode that could have
            // shown it, so a preview touches the save button and leaves the edit controls alone.
            if (status.equals(ScrollLayout.Status.EXIT)){
                if(!mIsOnlinePreview && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE){
                    bottomAction.setVisibility(View.GONE);
                }
                if(!mIsOnlinePreview && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE){
                    dikuaiImg.setVisibility(View.GONE);
                }

                if(!mIsOnlinePreview && view_draw!= null && view_draw.getVisibility() == View.VISIBLE){
                    view_draw.setVisibility(View.GONE);
                }

                if(mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE){
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if(mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE){
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

                // Unlike the views above, bottomActionLayout is hidden without a null check, so it
                // must be set before the panel can reach EXIT.
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // Rule for the situation tab. A preview or a cancellable share hides all three
                // views. ZJD tasks show the plot and draw controls. isGdzldj tasks hide
                // everything. Any other task shows bottomAction. None of these views is
                // null-checked here, so they must be bound before a scroll can finish while this
                // fragment is visible.
                if (situationFragment != null && situationFragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null && TASK_ZJD.equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && taskInfo.isGdzldj()) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Same rule for the second situation tab. When both situation fragments are
                // visible, the choice made here is the one that stands until the checks at the
                // end.
                if (situation2Fragment != null && situation2Fragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null && TASK_ZJD.equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && taskInfo.isGdzldj()) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                if (jbxxFragment != null && jbxxFragment.isVisible()) {
                    if (mIsOnlinePreview || mIsOnlinePreview || (taskInfo != null && TASK_ZJD.equals(taskInfo.f_remark))) {
                        dikuaiImg.setVisibility(View.GONE);
                    } else {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }

                // Brings the share buttons back after an EXIT hid them. On this path neither
                // button is null-checked, so both must exist whenever their flag is set.
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }

                // The bottom action row comes back only on the photo tab with neither situation
                // nor jbxx flagged. It also needs showBottomAction set and a detail that is
                // neither an online preview nor a cancellable share.
                if (!isShowSituatFG && !isShowJbxxFG && photoFragment != null && photoFragment.isVisible()) {
                    if (showBottomAction && !mCanCancel && !mIsOnlinePreview){
                        bottomActionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These checks run after the status branches and after refreshWidgetLoc, so they have
            // the last word. A visible jbxx fragment always ends with bottomAction hidden. A
            // visible situation fragment always ends with dikuaiImg and view_draw hidden, even
            // where the ZJD branch above has just made them visible.
            if (jbxxFragment != null) {
                if (jbxxFragment.isVisible()) {
                    bottomAction.setVisibility(View.GONE);
                }
            }
            if (situationFragment != null) {
                if (situationFragment.isVisible()) {
                    dikuaiImg.setVisibility(View.GONE);
                }
            }
            if (situationFragment != null) {
                if (situationFragment.isVisible()) {
                    view_draw.setVisibility(View.GONE);
                }
            }
        }
    };
}
