package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Detail page for one parcel of a config task. Its stored values are read from tuBanKeyValue by
 * column name, such as f_id, f_shape and f_status, and edited through the fragments.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private static final JoinPoint.StaticPart ajc$tjp_1 = null;
    private static Annotation ajc$anno$1;
    private TaskAddReceiver mGalleryDelReceiver;
    private boolean mIsDeleted = false;
    private List<Media> medias = new ArrayList<>();
    private CloudResultReceiver cloudResultReciver;
    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private boolean isNewAdd;
    private List<Media> onlineMedias;
    private boolean mIsOnlinePreview;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situation2Fragment;
    private boolean plotAreaChange;
    private boolean drawChange;
    private String mChatMsgId;
    private boolean mCanCancel;
    private String mShareId;
    private String mUserTarget;
    private boolean isNeedSave;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private Marker playingVideoMaker;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private boolean showBottomAction = false;

    /**
     * The call is handed to PermissionAspect along with this method's Permission annotation, which
     * asks for RECORD_AUDIO with request code 12. The annotation is looked up by reflection once
     * and kept in ajc$anno$1.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission() {
        try {
            JoinPoint makeJP = Factory.makeJP(ajc$tjp_1, this, this);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigTaskTubanDetailMgr$AjcClosure3(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null) {
                annotation = ConfigTaskTubanDetailMgr.class.getDeclaredMethod("checkAudioRecordPermission").getAnnotation(Permission.class);
                ajc$anno$1 = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Resets the layout so it can be shown again for another parcel, and releases what it
     * registered. mContext must be a MainActivity; the map scale bar padding is put back to 10 dp
     * by 60 dp.
     */
    @Override // com.garralin.cloudquery_cqhxjs.BaseLayout
    public void destroyLayout() {
        this.mIsDeleted = false;
        this.showBottomAction = false;
        if (this.snapDetailLayout != null) {
            this.mUiContainer.removeView(this.snapDetailLayout);
            this.snapDetailLayout = null;
            this.m_vdsPolygon.clear();
            this.arrowMarkers.clear();
            this.playingVideoMaker = null;
            this.medias.clear();
        }
        if (this.mGpsUtils != null && this.mOnSatelliteListener != null) {
            this.mGpsUtils.removeOnSatelliteListener(this.mOnSatelliteListener);
        }
        if (this.mGpsUtils != null) {
            this.mGpsUtils.removeSatelliteListener();
        }
        // Receivers are unregistered once and then nulled, since unregistering the same receiver
        // twice throws IllegalArgumentException.
        if (this.cloudResultReciver != null) {
            this.mContext.unregisterReceiver(this.cloudResultReciver);
            this.cloudResultReciver = null;
        }
        if (this.mGalleryDelReceiver != null) {
            this.mContext.unregisterReceiver(this.mGalleryDelReceiver);
            this.mGalleryDelReceiver = null;
        }
        this.medias.clear();
        this.mIsOnlinePreview = false;
        if (this.onlineMedias != null) {
            this.onlineMedias.clear();
        }
        this.mChatMsgId = null;
        this.mCanCancel = false;
        this.mShareId = null;
        this.mUserTarget = null;
        this.scrollLayout.setOnScrollChangedListener(null);
        this.scrollLayout = null;
        this.jbxxFragment = null;
        this.situationFragment = null;
        this.situation2Fragment = null;
        this.photoFragment = null;
        // Errors from releasing AudioPlayer are ignored so the rest of the teardown still runs.
        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
        ((MainActivity) this.mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(this.mContext, 10.0f), DensityUtil.dip2px(this.mContext, 60.0f)));
    }

    /**
     * Zooms the map to the parcel centre, its outline and its photo positions, and returns whether
     * there was anything to zoom to.
     */
    public boolean focusAndZoomToGalleryShape() {
        ArrayList<GeoPoint> arrayList = new ArrayList<>();
        double d = StringUtil.getDouble(this.tuBanKeyValue.get("f_lon"), 0.0d);
        double d2 = StringUtil.getDouble(this.tuBanKeyValue.get("f_lat"), 0.0d);
        // GeoPoint takes integer microdegrees with latitude first: lat 29.5 and lon 106.5 give
        // (29500000, 106500000). The centre point is used only when both values are above zero, so
        // a missing or unparseable value, read as 0, drops it.
        GeoPoint geoPoint = (d <= 0.0d || d2 <= 0.0d) ? null : new GeoPoint((int) (d2 * 1000000.0d), (int) (d * 1000000.0d));
        if (geoPoint != null) {
            arrayList.add(geoPoint);
        }
        // f_shape1 takes precedence; f_shape is used only when f_shape1 yields no points.
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(this.tuBanKeyValue.get("f_shape1"));
        if (geoPointList == null || geoPointList.size() <= 0) {
            ArrayList<GeoPoint> geoPointList2 = MapUtil.getGeoPointList(this.tuBanKeyValue.get("f_shape"));
            if (geoPointList2 != null && geoPointList2.size() > 0) {
                arrayList.addAll(geoPointList2);
            }
        } else {
            arrayList.addAll(geoPointList);
        }
        for (Media media : this.medias) {
            // Only type 1 media with both coordinates non-zero add a point.
            if (media.getType() == 1) {
                if (media.getLat() != 0.0d && media.getLon() != 0.0d) {
                    GeoPoint geoPoint2 = new GeoPoint((int) (media.getLat() * 1000000.0d), (int) (media.getLon() * 1000000.0d));
                    if (CollectionUtil.isNotEmpty(arrayList)) {
                        // Each photo point goes in before the current last element, so the last
                        // point of the list stays at the end.
                        arrayList.add(arrayList.size() - 1, geoPoint2);
                    } else {
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(geoPoint2);
                    }
                }
            }
        }
        // With no point at all, the map is not moved and false is returned.
        if (!CollectionUtil.isNotEmpty(arrayList)) {
            return false;
        }
        zoomToBound(arrayList);
        return true;
    }

    class TaskAddReceiver extends BroadcastReceiver {
        TaskAddReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra("isAdd", true)) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    @Override // com.garralin.cloudquery_cqhxjs.BaseLayout
    public void backBtnClick() {
        ((InputMethodManager) this.mContext.getSystemService("input_method")).hideSoftInputFromWindow(((Activity) this.mContext).getWindow().getDecorView().getWindowToken(), 0);
        // A newly added parcel that is not yet placed is offered for deletion instead of being
        // saved.
        if (this.isNewAdd) {
            boolean z2 = false;
            boolean z3 = false;
            // zjd needs both the parcel type and the parcel position. Each is taken from the
            // fragment first and from the stored field second, and counts as missing only when
            // both are empty.
            if ("zjd".equals(this.taskInfo.f_remark)) {
                String str = "";
                if (this.jbxxFragment != null && (this.jbxxFragment instanceof ConfigZjdJbxxFragment)) {
                    str = ((ConfigZjdJbxxFragment) this.jbxxFragment).getZdlx();
                }
                String str2 = "";
                Iterator<TaskField> it = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    TaskField next = it.next();
                    if (next.f_fieldname.equals("f_zdlx")) {
                        str2 = String.valueOf(next.getValue());
                        break;
                    }
                }
                String str3 = "";
                if (this.jbxxFragment != null && (this.jbxxFragment instanceof ConfigZjdJbxxFragment)) {
                    str3 = ((ConfigZjdJbxxFragment) this.jbxxFragment).getZdwz();
                }
                String str4 = "";
                Iterator<TaskField> it2 = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    TaskField next2 = it2.next();
                    if (next2.f_fieldname.equals("f_zdwz")) {
                        str4 = String.valueOf(next2.getValue());
                        break;
                    }
                }
                if ((TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) || (TextUtils.isEmpty(str3) && TextUtils.isEmpty(str4))) {
                    z2 = true;
                }
                z3 = z2;
            } else {
                // Other tasks need at least one of f_shape or f_shape1.
                if (TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape1"))) {
                    z2 = true;
                }
                z3 = z2;
            }
            if (z3) {
                final MessageDialog2 messageDialog2 = new MessageDialog2(this.mContext, null,
                        this.taskInfo.isZjd() ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?"
                                : this.taskInfo.isGdzldj() ? "未确定【样点位置】，返回将删除此次新增的样点，是否继续?"
                                : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?",
                        2);
                messageDialog2.setButtonTexts("否", "是");
                messageDialog2.setListener(new MessageDialog2.OnMessageListener() {

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onPositive(MessageDialog2 dialog) {
                        messageDialog2.dismiss();
                        ConfigTaskTubanDetailMgr.this.dataManager.deleteData(" f_id  = ? ", new String[]{(String) ConfigTaskTubanDetailMgr.this.tuBanKeyValue.get("f_id")});
                        ConfigTaskTubanDetailMgr.this.viewBack();
                    }

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onNegative(MessageDialog2 dialog) {
                        messageDialog2.dismiss();
                    }
                });
                messageDialog2.show();
                messageDialog2.setSize(Double.valueOf(0.95d), Double.valueOf(0.28d));
                return;
            }
        }
        // jbxxFragment, photoFragment and situationFragment must be set here; situation2Fragment
        // may be null. Nothing is written unless isNeedSave is set and something changed.
        if (this.isNeedSave && (this.jbxxFragment.checkChange() || this.photoFragment.checkChange() || this.situationFragment.checkChange() || (this.situation2Fragment != null && this.situation2Fragment.checkChange()) || this.plotAreaChange || this.drawChange)) {
            this.jbxxFragment.save(null);
            this.jbxxFragment.setOriginPrj(null);
            // A failed save returns without leaving, so the user stays on the page. jbxxFragment
            // has already been saved and reset by then.
            if (!this.situationFragment.save(null)) {
                return;
            }
            this.situationFragment.setOrginGallery(null);
            if (this.situation2Fragment != null) {
                if (!this.situation2Fragment.save(null)) {
                    return;
                }
                this.situation2Fragment.setOrginGallery(null);
            }
            this.photoFragment.resetChange();
            // For zjd only media with f_typetype 201, 204 or 205 count; other tasks count every
            // media of the parcel. Rows come newest first.
            List<Media> selectMedias = this.dataManager.selectMedias("zjd".equals(this.taskInfo.f_remark) ? "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)" : "f_galleryid=?", "zjd".equals(this.taskInfo.f_remark) ? new String[]{this.tuBanKeyValue.get("f_id"), String.valueOf(201), String.valueOf(204), String.valueOf(205)} : new String[]{this.tuBanKeyValue.get("f_id")}, "order by f_time desc", null, this.error);
            boolean isNotEmpty = CollectionUtil.isNotEmpty(selectMedias);
            boolean z6 = false;
            // zjd counts as located by a positive f_lon and f_lat; other tasks by a non-empty
            // f_shape or f_shape1.
            if ("zjd".equals(this.taskInfo.f_remark)) {
                double d = StringUtil.getDouble(this.tuBanKeyValue.get("f_lon"), 0.0d);
                double d2 = StringUtil.getDouble(this.tuBanKeyValue.get("f_lat"), 0.0d);
                if (d > 0.0d && d2 > 0.0d) {
                    z6 = true;
                }
            } else {
                if (!TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(this.tuBanKeyValue.get("f_shape1"))) {
                    z6 = true;
                } else {
                    z6 = false;
                }
            }
            // Status is recomputed only when the parcel has at least one matching media row and a
            // location; otherwise the stored f_status is saved as it was.
            if (isNotEmpty && z6) {
                // Status rules: "4" becomes 5, and any status other than "5" or "3" becomes 3.
                // Each change is written both to the TaskField and to tuBanKeyValue, because the
                // later checks and the submit prompt read the map.
                if ("4".equals(this.tuBanKeyValue.get("f_status"))) {
                    Iterator<TaskField> it3 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        TaskField next3 = it3.next();
                        if (next3.f_fieldname.equals("f_status")) {
                            next3.setValue(5);
                            this.tuBanKeyValue.put("f_status", String.valueOf(5));
                            break;
                        }
                    }
                } else if (!"5".equals(this.tuBanKeyValue.get("f_status")) && !"3".equals(this.tuBanKeyValue.get("f_status"))) {
                    Iterator<TaskField> it4 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it4.hasNext()) {
                            break;
                        }
                        TaskField next4 = it4.next();
                        if (next4.f_fieldname.equals("f_status")) {
                            next4.setValue(3);
                            this.tuBanKeyValue.put("f_status", String.valueOf(3));
                            break;
                        }
                    }
                }
                boolean z7 = false;
                Iterator<TaskField> it5 = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it5.hasNext()) {
                        break;
                    }
                    TaskField next5 = it5.next();
                    // tuBanKeyValue must hold f_ismycreate here. A field counts as required when
                    // f_nullable is 0 and f_isoutwork is 1. For a parcel created by this user
                    // ("1"), f_isbase 1 also makes it required.
                    boolean equalsIgnoreCase = this.tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                    if (next5.f_nullable != 0 || !(equalsIgnoreCase ? next5.f_isoutwork == 1 || next5.f_isbase == 1 : next5.f_isoutwork == 1)) {
                        // Of the fields that are not required, only f_sfydjzl is checked; an empty
                        // value marks the parcel incomplete and stops the scan.
                        if (next5.f_fieldname.equals("f_sfydjzl") && TextUtils.isEmpty(StringUtil.getString(String.valueOf(next5.getValue()), "null", ""))) {
                            z7 = true;
                            break;
                        }
                    } else if (!this.taskInfo.isGdzldj()) {
                        // Outside the Gdzldj task a missing text value marks the parcel but the check goes on
                        switch (next5.f_fieldtype) {
                            case "varchar":
                            case "text":
                                if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(next5.getValue()), "null", ""))) {
                                    z7 = true;
                                    break;
                                } else {
                                    continue;
                                }
                            default:
                                continue;
                        }
                    } else if (next5.isTextInDb()) {
                        if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(next5.getValue()), "null", ""))) {
                            z7 = true;
                            break;
                        }
                    } else if (next5.isInt()) {
                        String string = next5.getValue() == null ? null : String.valueOf(next5.getValue());
                        if (TextUtils.isEmpty(string) || "0".equals(string)) {
                            z7 = true;
                            break;
                        }
                    } else if (next5.isDecimal()) {
                        String string2 = next5.getValue() == null ? null : String.valueOf(next5.getValue());
                        if (TextUtils.isEmpty(string2) || "0.0".equals(string2)) {
                            z7 = true;
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                // Any missing required value forces status 6, overriding the 3 or 5 set above.
                if (z7) {
                    Iterator<TaskField> it6 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it6.hasNext()) {
                            break;
                        }
                        TaskField next6 = it6.next();
                        if (next6.f_fieldname.equals("f_status")) {
                            next6.setValue(6);
                            this.tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
                // With the Gdzldj photo fragment, media that do not meet its limit also force
                // status 6, except when the status is "4" or "5".
                if ((this.photoFragment instanceof ConfigTaskGdzldjPhotoFragment) && !((ConfigTaskGdzldjPhotoFragment) this.photoFragment).isMediaMeetLimitCondition() && !"4".equals(this.tuBanKeyValue.get("f_status")) && !"5".equals(this.tuBanKeyValue.get("f_status"))) {
                    Iterator<TaskField> it7 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it7.hasNext()) {
                            break;
                        }
                        TaskField next7 = it7.next();
                        if (next7.f_fieldname.equals("f_status")) {
                            next7.setValue(6);
                            this.tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
                // For zjd a missing f_tbbh forces status 6. If no f_tbbh field exists, str6 stays
                // null and counts as empty; a null value turns into the text "null" and does not.
                if ("zjd".equals(this.taskInfo.f_remark)) {
                    String str6 = null;
                    Iterator<TaskField> it8 = this.configTaskTuban.getTaskFields().iterator();
                    while (true) {
                        if (!it8.hasNext()) {
                            break;
                        }
                        TaskField next8 = it8.next();
                        if (next8.f_fieldname.equals("f_tbbh")) {
                            str6 = String.valueOf(next8.getValue());
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(str6)) {
                        Iterator<TaskField> it9 = this.configTaskTuban.getTaskFields().iterator();
                        while (true) {
                            if (!it9.hasNext()) {
                                break;
                            }
                            TaskField next9 = it9.next();
                            if (next9.f_fieldname.equals("f_status")) {
                                next9.setValue(6);
                                this.tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }
                }
            }
            // In mode 2 every f_ismy of 0 becomes 1. The value must be a non-null Integer here or
            // the cast fails.
            if (this.taskInfo.f_mode == 2) {
                Iterator<TaskField> it10 = this.configTaskTuban.getTaskFields().iterator();
                while (true) {
                    if (!it10.hasNext()) {
                        break;
                    }
                    TaskField next10 = it10.next();
                    if ("f_ismy".equals(next10.f_fieldname) && ((Integer) next10.getValue()).intValue() == 0) {
                        next10.setValue(1);
                    }
                }
            }
            // A failed insert shows the error text, but the list is still refreshed and the submit
            // prompt may still appear.
            if (this.isNewAdd) {
                //insertData
                if (!this.dataManager.insertData(this.configTaskTuban, this.strErr)) {
                    ToastUtil.showMsg(this.mContext, this.strErr.toString());
                }
            } else {
                //updateData  f_id =? 
                this.dataManager.updateData(this.configTaskTuban, "f_id =? ", new String[]{this.tuBanKeyValue.get("f_id")});
            }
            //刷新列表内容
            refreshListDatas();
            // A finished parcel (3 or 5) prompts for upload. The method returns so the page stays
            // open until a button is chosen: "马上提交" starts uploadData(2, false) and "稍后提交" leaves.
            if ("5".equals(this.tuBanKeyValue.get("f_status")) || "3".equals(this.tuBanKeyValue.get("f_status"))) {
                final MessageDialog2 messageDialog22 = new MessageDialog2(this.mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                messageDialog22.setButtonTexts("稍后提交", "马上提交");
                messageDialog22.setListener(new MessageDialog2.OnMessageListener() {

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onPositive(MessageDialog2 dialog) {
                        messageDialog22.dismiss();
                        ConfigTaskTubanDetailMgr.this.uploadData(2, false);
                    }

                    @Override // com.garralin.cloudquery_cqhxjs.view.MessageDialog2.OnMessageListener
                    public void onNegative(MessageDialog2 dialog) {
                        messageDialog22.dismiss();
                        ConfigTaskTubanDetailMgr.this.viewBack();
                    }
                });
                messageDialog22.show();
                messageDialog22.setSize(Double.valueOf(0.91d), Double.valueOf(0.24d));
                return;
            }
        }
        // Reached when nothing had to be saved, or after a save whose status is neither 3 nor 5.
        viewBack();
    }
}
