package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskDcwyFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_cqhxjs.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail panel for one config-task record. It hosts the basic-info, situation and photo fragments,
 * receives their keyboard callbacks, and draws media direction markers into m_vdsPolygon.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private Projection m_proj = null;

    private LocalVectorDataSource m_vdsPolygon = null;

    private ScrollLayout scrollLayout;

    private int maxOffset;

    private int exitOffset;

    private ImageView ivSync;

    private LinearLayout bottomAction;


    private BaseJbxxFragment jbxxFragment;


    private BasePhotoFragment photoFragment;

    private BaseWithAudioFragment situationFragment;
    private BaseWithAudioFragment situation2Fragment;


    private ConfigTaskDataManager dataManager;

    private TextView photoTitle;

    private TextView wyTitle;

    private View tab2TitleView;
    private TextView tab2TitleTv;


    private LinearLayout photoSnapDetail;

    private LinearLayout wySnapDetail;

    private boolean isNewAdd;

    private boolean isNeedSave;
    private boolean plotAreaChange;
    private boolean drawChange;

    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;
    private List<Media> medias = new ArrayList<>();
    private List<Media> onlineMedias ;
    private String mShareId;
    @SuppressWarnings("unused")
    private String mUserTarget;
    private String mChatMsgId;
    private boolean mCanCancel;

    private LinearLayout changePhotoReal,task_2_task;

    private boolean mIsOnlinePreview;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    /**
     * Collects error text from the data manager's media query.
     */
    private StringBuffer error = new StringBuffer();


    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd, boolean mIsOnlinePreview) {
        this.showLayout();
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = mIsOnlinePreview;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, this.configTaskTuban.getTaskFields());

        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        // Cleared so keys from a previously shown record do not carry over. Only the listed field
        // names are copied.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                // These first four fields are cast to String, so their values must already be
                // strings. The rest go through String.valueOf.
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_fieldname.equals("f_cjsj")) {
                tuBanKeyValue.put("f_cjsj", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
        }


        // medias is rebuilt on every show. Offline it is read from the task database by the
        // record's f_id. In online preview it comes from onlineMedias, which only the
        // nine-argument overload assigns, so a direct four-argument call reuses the list from the
        // last overload call.
        medias.clear();
        if(!mIsOnlinePreview){
            List<Media> medias2 = dataManager.selectMedias("f_galleryid = ?",
                    new String[]{tuBanKeyValue.get("f_id")},
                    null, null, error);
            medias.addAll(medias2);
        }else {
            if(CollectionUtil.isNotEmpty(onlineMedias)){
                medias.addAll(onlineMedias);
            }
        }

        this.showLayout();
        photoTitle.setText("实地照片");
        tab2TitleView.setVisibility(View.GONE);
        // Fragment types are chosen from f_remark / isGdzldj in three separate chains for basic
        // info, situation and photos. The chains must stay in step because the listeners below
        // cast to the matching sibling types, and the instanceof guards make a mismatch do nothing
        // silently.
        if ("zjd".equals(this.taskInfo.f_remark)) {
            jbxxFragment = new ConfigZjdJbxxFragment(taskInfo, configTaskTuban);
            ((ConfigZjdJbxxFragment) jbxxFragment).setChangeZsListener(new ConfigZjdJbxxFragment.changeZsListener() {
                @Override
                public void onChangeZs(boolean isZs) {
                    if(situationFragment != null){
                        if(situationFragment instanceof ConfigZjdWy3Fragment){
                            wySnapDetail.setVisibility(View.VISIBLE);
                            if(isZs){
                                wyTitle.setText("登记资料");
                            }else{
                                wyTitle.setText("勘丈信息");
                            }
                            ((ConfigZjdWy3Fragment) situationFragment).setZs(isZs);
                        }
                    }
                }
                @Override
                public void onChose() {
                    if(situationFragment != null){
                        if(situationFragment instanceof ConfigZjdWy3Fragment){
                            wySnapDetail.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (this.taskInfo.isGdzldj()) {
            jbxxFragment = new ConfigGdzldjJbxxFragment(taskInfo, configTaskTuban);
            ((ConfigGdzldjJbxxFragment) jbxxFragment).setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    // Runs the photo tab's own click handler first. The posted runnable then runs
                    // at least 100 ms later to pick the sub-list, and it does nothing unless the
                    // photo fragment is the Gdzldj type.
                    photoSnapDetail.callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(photoFragment instanceof ConfigTaskGdzldjPhotoFragment){
                                ((ConfigTaskGdzldjPhotoFragment)photoFragment).switchToJbxxPhoto();
                            }
                        }
                    },100);
                }
            });
            photoTitle.setText("照片视频");
            tab2TitleView.setVisibility(View.VISIBLE);
            tab2TitleTv.setText("土壤信息");
            wyTitle.setText("生物多样性");
            bottomAction.setVisibility(View.GONE);
        } else {
            jbxxFragment = new ConfigTaskAutoJbxxFragment(scrollLayout, taskInfo, configTaskTuban);
        }


        if ("zjd".equals(this.taskInfo.f_remark)) {
            situationFragment = new ConfigZjdWy3Fragment(taskInfo, configTaskTuban, this.mIsOnlinePreview);
            wySnapDetail.setVisibility(View.GONE);
            ((ConfigZjdWy3Fragment) situationFragment).setChangeMediaTypetypeListener(new ChangeMediaTypetypeListener() {
                @Override
                public void onChange(int type) {
                    // Only types 205 and 204 make the zjd photo list reload.
                    if(type == 205||type == 204){
                        if(photoFragment != null){
                            if(photoFragment instanceof ConfigZjdPhotoFragment){
                                ((ConfigZjdPhotoFragment)photoFragment).refreshDatas();
                            }
                        }
                    }
                }
            });
        } else if ("dcwy".equals(this.taskInfo.f_remark)) {
            situationFragment = new ConfigTaskDcwyFragment(taskInfo, this.configTaskTuban, this.mIsOnlinePreview);
        } else if (this.taskInfo.isGdzldj()) {
            situationFragment = new ConfigGdzldjSwdyxFragment(taskInfo, configTaskTuban);
            ((ConfigGdzldjSwdyxFragment)situationFragment).setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(photoFragment instanceof ConfigTaskGdzldjPhotoFragment){
                                ((ConfigTaskGdzldjPhotoFragment)photoFragment).switchToSwdyxPhoto();
                            }
                        }
                    },100);
                }
            });
            // situation2Fragment is created only for Gdzldj tasks. Later code uses it being
            // non-null to decide whether to add it and attach the keyboard listener.
            situation2Fragment = new ConfigGdzldjTrxxFragment(taskInfo, configTaskTuban);
            ((ConfigGdzldjTrxxFragment)situation2Fragment).setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(photoFragment instanceof ConfigTaskGdzldjPhotoFragment){
                                ((ConfigTaskGdzldjPhotoFragment)photoFragment).switchToTrxxPhoto();
                            }
                        }
                    },100);
                }
            });
        } else {
            situationFragment = new ConfigTaskAutoWyxxFragment(scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview);
        }


        if ("zjd".equals(this.taskInfo.f_remark)) {
            photoFragment = new ConfigZjdPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview, onlineMedias);
        } else if (this.taskInfo.isGdzldj()) {
            photoFragment = new ConfigTaskGdzldjPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview, onlineMedias);
        } else {
            photoFragment = new ConfigTaskPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban, this.mIsOnlinePreview, onlineMedias);
        }

        // Keyboard listeners are attached before the fragments are added to the transaction.
        situationFragment.setOnKeyBoardLister(this);
        if(situation2Fragment != null){
            situation2Fragment.setOnKeyBoardLister(this);
        }
        jbxxFragment.setOnKeyBoardLister(this);
        if(situation2Fragment != null){
            // All fragments share the R.id.frame container and are added in one transaction, with
            // jbxxFragment added last.
            supportFragmentManager.beginTransaction().add(R.id.frame, photoFragment).add(R.id.frame, situationFragment).add(R.id.frame, situation2Fragment).add(R.id.frame, jbxxFragment).d();
        }else{
            supportFragmentManager.beginTransaction().add(R.id.frame, photoFragment).add(R.id.frame, situationFragment).add(R.id.frame, jbxxFragment).d();
        }


        // New records, zjd and Gdzldj tasks open on the basic-info tab. Every other case opens on
        // photos.
        if (this.isNewAdd || "zjd".equals(this.taskInfo.f_remark) || this.taskInfo.isGdzldj()) {
            this.showWjbsJbxxFG(true);
        } else {
            this.showPhotoFG(true);
        }

        // Edit flags are reset for each shown record so state from the previous record is not
        // saved with this one.
        this.isNeedSave = true;
        this.plotAreaChange = false;
        this.drawChange = false;

        this.showLayerData();
        this.resetCloudIcon();
        this.resetVideoIcon();
        this.refreshNavIcon();
        this.refreshDikuaiView();
        this.refreshDrawView();

        // If the record's shape cannot be focused, the map falls back to locate(false).
        if(!this.focusAndZoomToGalleryShape()){
            locate(false);
        }
        if("1".equals(tuBanKeyValue.get("f_ismycreate")) &&
                !"4".equals(tuBanKeyValue.get("f_status")) && !"5".equals(tuBanKeyValue.get("f_status"))){
            ivSync.setVisibility(View.GONE) ;
        }else{
            ivSync.setVisibility(View.GONE) ;
        }

        if(this.taskInfo != null && this.taskInfo.isZjd()){
            task_2_task.setVisibility(View.GONE);
            changePhotoReal.setVisibility(View.VISIBLE);
        }else {
            changePhotoReal.setVisibility(View.GONE);
        }

        if(this.taskInfo != null && "dcwy".equals(this.taskInfo.f_remark)){
            ivSync.setVisibility(View.GONE) ;
        }

        this.refreshAndChooseWorkArea();
    }

    /**
     * Stores the preview and share context before delegating, because the four-argument showLayout
     * reads onlineMedias while building the media list.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd, boolean mIsOnlinePreview, List<Media> onlineMedias, boolean canCancel, String shareId, String userTarget, String chatId){
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = chatId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;

        showLayout(taskInfo, configTaskTuban, isNewAdd, mIsOnlinePreview);
    }

    @Override
    public void showLayoutFromStack() {
        // Re-adds the layout and reapplies the stored scroll offsets and widget positions for the
        // layout's current scroll status.
        this.addLayout();
        if (this.scrollLayout != null) {
            this.scrollLayout.setMaxOffset(this.maxOffset);
            this.scrollLayout.setExitOffset(this.exitOffset);
            this.invalidateScrollLayout(this.scrollLayout.getCurrentStatus());
            this.refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                        DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    private FragmentManager supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();

    /**
     * String copies of selected record fields, used for the media query and the sync-icon status
     * checks.
     */
    private Map<String,String> tuBanKeyValue = new HashMap<>();


    /**
     * 在地图上显示照片/视频的方向标记，并加入媒体列表
     */
    public void showMediaLayer(Media media) {
        Marker marker = null;
        if (media.getType() == 1) {
            if (!TextUtils.isEmpty(media.getAzimuth())) {
                // GCJ02Util.gps84ToGcj02 takes latitude first, but MapPos takes x = longitude
                // first. Both branches must keep that argument order.
                MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon())
                        : new MapPos(media.getLon(), media.getLat());
                marker = new Marker(m_proj.fromWgs84(pos), getNomalMSB().buildStyle());
                // Rotation is (360 - azimuth) % 360, so an azimuth of 90 gives 270 and 0 gives 0.
                // Values above 360 come out negative (370 gives -10). A non-numeric azimuth throws
                // NumberFormatException, which is not caught here.
                marker.setRotation((360.0f - Float.parseFloat(media.getAzimuth())) % 360.0f);
            }
        } else if (media.getType() == 2 && !TextUtils.isEmpty(media.getVideorecord())) {
            // 解析视频轨迹记录
            VideoLocation location;
            try {
                JSONObject recordJson = new JSONObject(media.getVideorecord());
                location = new VideoLocation();
                location.starttime = recordJson.getDouble("starttime");
                location.endtime = recordJson.getDouble("endtime");
                location.timeinterval = recordJson.getInt("timeinterval");
                JSONArray items = recordJson.getJSONArray("items");
                location.itemsList = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    // Each entry in items must be a JSON object. Any other value throws
                    // ClassCastException, which the JSONException handler does not catch.
                    JSONObject itemJson = (JSONObject) items.get(i);
                    VideoLocation.Item item = location.new Item();
                    item.position = itemJson.getInt("position");
                    item.x = itemJson.getDouble("x");
                    item.y = itemJson.getDouble("y");
                    item.angel = itemJson.getDouble("angel");
                    location.itemsList.add(item);
                }
                media.setVideoLocation(location);
            } catch (JSONException e) {
                e.printStackTrace();
                location = null;
            }
            if (location != null && location.itemsList != null && location.itemsList.size() > 0) {
                VideoLocation.Item first = location.itemsList.get(0);
                // Only the first track item places the marker. Its x is longitude and y is
                // latitude, the same order as the photo branch.
                MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(first.y, first.x)
                        : new MapPos(first.x, first.y);
                marker = new Marker(m_proj.fromWgs84(pos), getNomalMSB().buildStyle());
                // The cast applies to (360 - angel) before the float modulo, so an angel of 30
                // gives 330.
                marker.setRotation((float) (360.0 - first.angel) % 360.0f);
            }
        }
        if (marker != null) {
            m_vdsPolygon.add(marker);
            // Markers are keyed by media id, so a later call with the same id replaces the entry
            // in arrowMarkers.
            arrowMarkers.put(media.getId(), marker);
        }
        // Only photos (type 1) and videos (type 2) join medias, and they are matched by id so a
        // repeat call adds nothing. A null id throws NullPointerException.
        if (media.getType() == 1 || media.getType() == 2) {
            boolean found = false;
            for (Media existing : medias) {
                if (media.getId().equals(existing.getId())) {
                    found = true;
                }
            }
            if (!found) {
                medias.add(media);
            }
        }
    }
}
