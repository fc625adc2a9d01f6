package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.sobot.chat.api.apiUtils.SobotApp;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LocationOverlay myLocationOverlay;
    private ScrollLayout scrollLayout;
    private ConfigTaskDataManager dataManager;
    private RelativeLayout snapDetailWidgets;
    private ConfigTaskTuban configTaskTuban;
    private BasePhotoFragment photoFragment;
    private ConfigTaskJtFragment configTaskJtFragment;
    private TextView tab1Tv,tab2Tv;
    private LinearLayout tab2;
    private LinearLayout bottomAction;
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollProgressChanged(float progresspercent) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Only CLOSED hides the detail widgets; every other final state shows them.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null)
                    snapDetailWidgets.setVisibility(View.GONE);
            } else {
                if (snapDetailWidgets != null)
                    snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            //回到初始位置隐藏
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (mIsOnlinePreview == false && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview == false && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview == false && view_draw != null && view_draw.getVisibility() == View.VISIBLE) {
                    view_draw.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // The audio tab shows the edit actions only when neither previewing nor
                // cancellable, and only once taskInfo is loaded. The drawing controls stay hidden
                // either way.
                ConfigTaskTab2Fragment audioFragment = tabFragments.get(showAudioTabName);
                if (audioFragment != null && audioFragment.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null) {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                    }
                }
                ConfigTaskTab2Fragment wktfragment = tabFragments.get(showWktTabName);
                // The shape tab shows the plot image only for an editable, loaded task.
                if (wktfragment != null && wktfragment.isVisible()) {
                    if (mIsOnlinePreview == false && taskInfo != null) {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    } else {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE)
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                // The photo action bar needs all four conditions: photo tab visible,
                // showBottomAction set, and neither cancel nor preview mode.
                if (photoFragment != null && photoFragment.isVisible() && showBottomAction && mCanCancel == false && mIsOnlinePreview == false) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Runs after the visibility changes so widget positions follow the final state.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null)
                photoFragment.onScrollChange();
        }
    };
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private ImageView backSnapDetail;
    private LinearLayout backPhotoReal;
    private LinearLayout jtSnapDetail;
    private ImageView snapDetailIvCloud;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private boolean isShowJt = false;
    private ConfigTaskInfo taskInfo;
    /**
     * Hashtable rejects null keys, so the tab names used for lookup start as empty strings rather
     * than null. A lookup with an unmatched name returns null, which the scroll listener checks
     * for.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private boolean isDrawShap = false;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private TextView tvDikuai;
    private View dikuaiImg, view_draw;
    private TextView tv_draw;
    public static final String TASK_ZJD = "zjd";


    private List<RegionEntity> workAreaList = new ArrayList<>();

    private boolean plotAreaChange, drawChange;
    private boolean mIsDeleted = false;
    private AudioRecordButton audioRecordBt;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvFocus;
    private View view_bg;
    private int maxOffset;
    private LinearLayout task_2_task;
    private PopupWindow synPopupWindow;
    private TextView tv_syn_cancel;
    private LinearLayout bottomActionLayout;
    private TextView tv_syn_confirm;
    private View popView;
    private StringBuffer strErr = new StringBuffer();
    private DataExportDialog uploadDialog;

    //图斑录入
    private final static String F_STATUS = "f_status";
    private final static String F_TBBH = "f_tbbh";
    private View divider_base;
    private ImageView iv_syn_task_base;
    private ImageView iv_syn_task_out;
    private View view_task_base;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private boolean isNewAdd;
    private List<CloudService> cloudServices;
    private RegionEntity chosenRegion;
    private CloudResultReceiver cloudResultReciver;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private boolean isNeedSave;
    private int exitOffset;
    private int minOffset;
    private GalleryDelReceiver mGalleryDelReceiver;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private static final String F_QLR = "f_qlr";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_SFYDJZL = "f_sfydjzl";

    private ImageView snapDetailIvLocate;
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static  final String F_LAT = "f_lat";
    private static  final String F_LON = "f_lon";
    private static  final String F_SHAPE = "f_shape";
    private static  final String F_SHAPE1 = "f_shape1";
    private static  final String F_ID = "f_id";
    private static  final String F_WKT = "f_spot";
    private static  final String F_REQUESTID = "f_requestid";
    private static final String F_AUDIO = "f_speak";
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private GeoPoint lastLoca;
    /**
     * Empty means no tab has been registered as the shape tab, so the lookup in the scroll
     * listener finds nothing.
     */
    private String showWktTabName="";
    private String showAudioTabName="";
    private ImageView ivDikuai;
    private ImageView ivSync;
    private ImageView iv_syn_media;
    private Media drawMedia;
    private ConfigTaskGroupHelper groupHelper;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private String mUserTarget;
    private Marker playingVideoMaker;
    private ViewGroup snapDetailLayout;
    private TextView wyTitle;


    public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup tabGroup, ManagerHub managerHub) {
        super(context, tabGroup, managerHub);
        // The cast requires the context to be a MainActivity; any other Context throws
        // ClassCastException.
        this.m_proj = ((MainActivity) context).getBaseProjection2();

        getGps();
    }

    private void afterCancelShareGallery(final String msgId) {
        // The button is disabled before the database call and is not re-enabled on failure, which
        // blocks a second tap either way.
        bottomCancelShareBtn.setEnabled(false);
        // Status 2 here and in the broadcast's shareoper marks a cancel. afterSaveGallery uses 1
        // for a save, so listeners on "share.oper" tell the two apart by this value.
        boolean result = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error);
        if (result) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            // The reason comes from the shared error buffer filled by the update call.
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    private void afterSaveGallery(final String msgId, final  String localId) {
        bottomSaveShareBtn.setEnabled(false);
        // Unlike a cancel, a save also records localId with the message.
        boolean result = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, localId, msgId, error);
        if (result) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    private boolean m_bVideoResult = false;

    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an addition, so only an explicit false reaches the removal
            // branch.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (isAdd == false) {
                ArrayList<String> ids = intent.getStringArrayListExtra("taskIds");
            }
        }
    }



    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this layout, so
     * construction must happen on a thread with a Looper. Messages 111, 112 and 113 are then
     * handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                int count = 0;
                String taskid = null;
                // Sets f_status to 4 and reads f_id in a single pass. The loop stops once both are
                // seen, so only the first match of each name is used. Every f_fieldname must be
                // non-null for the equals call.
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_STATUS)) {
                        taskField.setValue(4);
                        count++;
                    }else if (taskField.f_fieldname.equals(F_ID)) {
                        taskid = (String) taskField.getValue();
                        count++;
                    }
                    if (count == 2) {
                        break;
                    }
                }
                // Without an f_id there is no row key, so the upload is reported as failed and
                // nothing is written.
                if (taskid == null) {
                    uploadDialog.dismiss();
                    Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row matching f_id is overwritten with all current field values, including
                // the new status.
                boolean result = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{taskid});
                if (result == false) {
                    uploadDialog.dismiss();
                    Toast.makeText(SobotApp.getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                //修改媒体信息表中的数据
                boolean updateMedia = dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )", new String[]{taskid, String.valueOf(1),
                        String.valueOf(2),String.valueOf(3)});
                // A failed media update only shows a message. The upload still counts as
                // successful and the view still closes.
                if (!updateMedia) {
                    ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                }
                uploadDialog.dismiss();
                Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("task.uploaded");
                // Reads f_bizid, so taskInfo must be set whenever message 111 is sent.
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
                Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();

                viewBack();


            } else if (msg.what == 112) {
                // For 112, msg.obj must be a String holding the error text.
                String errorStr = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "上传失败：" + errorStr, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 113) {
                // For 113, arg1 and arg2 are passed unchanged to the dialog's progress update.
                int arg1 = msg.arg1;
                uploadDialog.updateProgress(arg1, msg.arg2);
            }
        }
    };

    private boolean showBottomAction = false;
    private boolean m_bResult = false;
    private List<Media> onlineMedias;

    private boolean mIsOnlinePreview;
    private String mShareId;
    private boolean mCanCancel;
    private String mChatMsgId;
    private List<Media> medias = new ArrayList<>();
    private Map<String ,String> tuBanKeyValue = new HashMap<>();
    private  Map<String ,View> nameTabView = new HashMap<>();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * This initializer runs after the BaseLayout constructor returns and before the constructor
     * body. It casts mContext to MainActivity, so it depends on mContext already being set by
     * then.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;
}
