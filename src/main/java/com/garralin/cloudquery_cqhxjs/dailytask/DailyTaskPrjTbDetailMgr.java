package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FlyResult;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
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
import java.util.Hashtable;
import java.util.List;

/**
 * The flags mIsOnlinePreview and mCanCancel decide which bottom controls the scroll listener shows
 * or hides. They should be set before the panel first settles.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_GALLERY_SAVE = 3;
    private ProgressDialog mProgressDialog;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    private List<Media> medias = new ArrayList<>();
    private boolean isDrawShap = false;
    /**
     * This is set by TaskDeleteReceiver when a removal broadcast names the shown gallery. Nothing
     * in that receiver resets it.
     */
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();
    private boolean m_bVideoResult = false;
    private FrameLayout frame;
    private BaseJbxxFragment jbxxFragment;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private ScrollLayout scrollLayout;
    private int maxOffset;
    private int minOffset;
    private boolean showBottomAction = false;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    private boolean m_bResult = false;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private LinearLayout delPhotoReal;
    private View view_fg_detail;
    private View view_fg_fz;
    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;
    private View view_fz_back;
    private ImageView iv_satellite;
    private View iv_layer_style;
    private View popView;
    private TextView tv_fz_title;
    private RelativeLayout snapDetailWidgets;
    private TextView tvDikuai;
    private View dikuaiImg;
    private View view_draw_zd;
    private View view_add_zd;
    private View view_fz_del;
    private boolean isDrawZd;
    private boolean isLzgdFwChange;
    private boolean isWjbsBackXf;
    private LinearLayout photoSnapDetail;
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvNav;
    private ImageView backSnapDetail;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvCloud;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private AudioRecordButton audioRecordBt;
    private View view_bg;
    private TaskPrj taskPrj;
    private TaskLzgdTb taskLzgdTb;
    private TaskJflzFw taskJflzFw;
    private TaskXfjbTb taskXfjbTb;
    private TaskDczfTb taskDczfTb;
    private TaskXfjbPrj taskXfjbPrj;
    private TextView tv_satellite;
    private Gallery gallery;
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw showJflzFw;
    private boolean isNewAdd;
    private String mShareId;
    private String mUserTarget;
    private GeoPoint lastLoca;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;
    private ProgressDialog mProgress;
    private ImageView ivSync;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;
    private PopupWindow synPopupWindow;
    private boolean isNeedSave;
    private View view_fz_top;
    private View view_fz_title;
    private TextView tv_wy_name;
    private boolean plotAreaChange;
    private String mChatMsgId;
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private boolean isShowLzgdFzFG;
    private List<CloudService> cloudServices;
    private CloudResultReceiver cloudResultReciver;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ImageView iv_syn_task;
    private ImageView iv_syn_media;
    private LocationOverlay myLocationOverlay;
    private DataExportDialog uploadDialog;
    private Marker playingVideoMaker;
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private TaskDeleteReceiver mGalleryDelReceiver;
    private List<FlyResult> flyResults = new ArrayList<>();

    /** Shows or hides the detail widgets and bottom actions as the scroll panel settles. */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        // Intermediate scroll offsets are ignored. All layout work waits for onScrollFinished.
        @Override
        public void onChildScroll(int offset) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // Only CLOSED hides the detail widgets. Every other status, EXIT included, makes them
            // visible.
            if (status == ScrollLayout.Status.CLOSED) {
                if (DailyTaskPrjTbDetailMgr.this.snapDetailWidgets != null) {
                    DailyTaskPrjTbDetailMgr.this.snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (DailyTaskPrjTbDetailMgr.this.snapDetailWidgets != null) {
                DailyTaskPrjTbDetailMgr.this.snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            if (status.equals(ScrollLayout.Status.EXIT)) {
                // mIsOnlinePreview picks which controls are hidden on exit. Outside preview,
                // bottomAction and dikuaiImg are hidden. In preview, the save-share button is
                // hidden. The cancel-share button is hidden independently, on mCanCancel alone.
                if (!DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview && DailyTaskPrjTbDetailMgr.this.bottomAction != null
                        && DailyTaskPrjTbDetailMgr.this.bottomAction.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.bottomAction.setVisibility(View.GONE);
                }
                if (!DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview && DailyTaskPrjTbDetailMgr.this.dikuaiImg != null
                        && DailyTaskPrjTbDetailMgr.this.dikuaiImg.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
                }
                if (DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview
                        && DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn != null
                        && DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (DailyTaskPrjTbDetailMgr.this.mCanCancel && DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn != null
                        && DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.setVisibility(View.GONE);
                }
                // This runs unconditionally and without a null check, so bottomActionLayout must
                // exist before the panel can exit.
                DailyTaskPrjTbDetailMgr.this.bottomActionLayout.setVisibility(View.GONE);
            } else {
                // Unlike the EXIT branch, this branch reads situationFragment, jbxxFragment,
                // bottomAction, dikuaiImg and both share buttons without null checks. All of them
                // must be assigned before the panel can settle in any status other than EXIT.
                if (DailyTaskPrjTbDetailMgr.this.situationFragment.isVisible()
                        && !DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview && !DailyTaskPrjTbDetailMgr.this.mCanCancel
                        && DailyTaskPrjTbDetailMgr.this.bottomAction.getVisibility() == View.GONE) {
                    DailyTaskPrjTbDetailMgr.this.bottomAction.setVisibility(View.VISIBLE);
                }
                if (DailyTaskPrjTbDetailMgr.this.jbxxFragment.isVisible()) {
                    // For TaskLzgdPrj and TaskJflzPrj projects, dikuaiImg is shown only when
                    // getSffz() is 2. Every other project type goes to the last branch, which
                    // shows it outside online preview and cancel mode.
                    if (DailyTaskPrjTbDetailMgr.this.taskPrj instanceof TaskLzgdPrj
                            && ((TaskLzgdPrj) DailyTaskPrjTbDetailMgr.this.taskPrj).getSffz() != 2) {
                        DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
                    } else if (DailyTaskPrjTbDetailMgr.this.taskPrj instanceof TaskJflzPrj
                            && ((TaskJflzPrj) DailyTaskPrjTbDetailMgr.this.taskPrj).getSffz() != 2) {
                        DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
                    } else if (!DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview
                            && !DailyTaskPrjTbDetailMgr.this.mCanCancel
                            && DailyTaskPrjTbDetailMgr.this.dikuaiImg.getVisibility() == View.GONE) {
                        DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }
                // These mirror the EXIT branch, so a button hidden when the panel left reappears
                // when it returns in the same mode.
                if (DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview
                        && DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.GONE) {
                    DailyTaskPrjTbDetailMgr.this.bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (DailyTaskPrjTbDetailMgr.this.mCanCancel
                        && DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.GONE) {
                    DailyTaskPrjTbDetailMgr.this.bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                // The bottom action layout comes back only for the photo fragment. The situation
                // and basic-info flags must be off, showBottomAction must be on, and neither
                // online preview nor cancel mode may be active.
                if (!DailyTaskPrjTbDetailMgr.this.isShowSituatFG && !DailyTaskPrjTbDetailMgr.this.isShowJbxxFG
                        && DailyTaskPrjTbDetailMgr.this.photoFragment != null
                        && DailyTaskPrjTbDetailMgr.this.photoFragment.isVisible()
                        && DailyTaskPrjTbDetailMgr.this.showBottomAction && !DailyTaskPrjTbDetailMgr.this.mCanCancel
                        && !DailyTaskPrjTbDetailMgr.this.mIsOnlinePreview) {
                    DailyTaskPrjTbDetailMgr.this.bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // This is called after the visibility changes above, so widget positions are refreshed
            // against the final layout for this status.
            DailyTaskPrjTbDetailMgr.this.refreshWidgetLoc(status);
            if (DailyTaskPrjTbDetailMgr.this.photoFragment != null) {
                DailyTaskPrjTbDetailMgr.this.photoFragment.onScrollChange();
            }
            // These two checks run after every status branch, so they override the earlier VISIBLE
            // settings. If the basic-info fragment is visible, bottomAction stays hidden. If the
            // situation fragment is visible, dikuaiImg stays hidden, even if the non-EXIT branch
            // just showed it.
            if (DailyTaskPrjTbDetailMgr.this.jbxxFragment.isVisible()) {
                DailyTaskPrjTbDetailMgr.this.bottomAction.setVisibility(View.GONE);
            }
            if (DailyTaskPrjTbDetailMgr.this.situationFragment.isVisible()) {
                DailyTaskPrjTbDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
            }
        }

        // Progress updates are ignored for the same reason. Only the settled status drives
        // visibility.
        @Override
        public void onScrollProgressChanged(float progress) {
        }
    };
    private int exitOffset;
    private View view_audio;
    private int mNeedQueryTime = 0;

    /** Marks the shown gallery as deleted when a removal broadcast lists its id. */
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> taskIds;
            // Only an explicit "isAdd" of false counts as a removal, because a missing extra
            // defaults to true. A null id list, gallery or gallery id leaves the flag as it is.
            // The flag is only ever set to true here, never cleared.
            if (!intent.getBooleanExtra("isAdd", true) && (taskIds = intent.getStringArrayListExtra("taskIds")) != null && DailyTaskPrjTbDetailMgr.this.gallery != null && DailyTaskPrjTbDetailMgr.this.gallery.getId() != null && taskIds.contains(DailyTaskPrjTbDetailMgr.this.gallery.getId())) {
                DailyTaskPrjTbDetailMgr.this.mIsDeleted = true;
            }
        }
    }
}
