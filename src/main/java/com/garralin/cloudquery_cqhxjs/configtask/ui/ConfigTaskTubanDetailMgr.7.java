package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    private Projection m_proj;

    private ConfigTaskTuban configTaskTuban;

    /**
     * This field initializer runs after the BaseLayout constructor, so mContext must already be
     * set there and must be a MainActivity, or the cast throws.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private BaseJbxxFragment jbxxFragment;//图斑信息
    private BaseWithAudioFragment situationFragment;//业务信息
    private BaseWithAudioFragment situation2Fragment;//业务信息
    private BasePhotoFragment photoFragment;//附件信息

    private View dikuaiImg;
    private View view_draw;
    private List<Media> medias = new ArrayList<>();
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;

    private LinearLayout wjbsJbxxDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private ScrollLayout scrollLayout;
    private ConfigTaskInfo taskInfo;
    private View tab2TitleView;

    class TaskAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if(!isAdd){
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * The marker is added only for zjd or gdzldj tasks, but the polygon is drawn for every task.
     * m_proj and m_vdsPolygon must be set before this runs, because both are used without a null
     * check.
     */
    private void showGalleryShapeLayer() {

        if(taskInfo != null && (taskInfo.isZjd() || taskInfo.isGdzldj())){
            double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
            double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
            // Missing or unparsable coordinates become 0.0 and get no marker. So does any point
            // whose longitude or latitude is zero or negative.
            if(lon > 0 && lat > 0){
                // gps84ToGcj02 takes latitude first, while MapPos takes longitude first. Swapping
                // either order misplaces the marker. In GCJ-02 mode the point is shifted before
                // m_proj.fromWgs84 projects it.
                MapPos centerMapPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(lat, lon) : new MapPos(lon, lat);
                Marker marker = new Marker(m_proj.fromWgs84(centerMapPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }

        String shape = null;
        boolean isGshape = false;
        // In GCJ-02 mode the f_shape_g field, which is already in Gaode coordinates, is preferred.
        // Only the f_shape1 or f_shape fallback leaves isGshape false so that it gets converted
        // below.
        if(mApp.is_gcj02){
            List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
            // The first field named f_shape_g wins.
            for (TaskField taskField: taskFieldList) {
                if("f_shape_g".equals(taskField.f_fieldname)){//高德的坐标
                    // The field value must be null or a String; any other type makes this cast
                    // throw.
                    shape = taskField.getValue() == null ? null : (String)taskField.getValue();
                    break;
                }
            }
            if(!TextUtils.isEmpty(shape)){
                isGshape = true;
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                shape = tuBanKeyValue.get("f_shape1");
                isGshape = false;
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                shape = tuBanKeyValue.get("f_shape");
                isGshape = false;
            }
        }else{
            // f_shape1 takes precedence over f_shape; if both are empty, no polygon is drawn.
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                shape = tuBanKeyValue.get("f_shape1");
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                shape = tuBanKeyValue.get("f_shape");
            }
        }

        if(!TextUtils.isEmpty(shape)){
            WKTReader reader = new WKTReader();
            Geometry geom = null;
            try {
                geom = reader.read(shape);
            } catch (Exception  e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // A parse failure returns here, so the photo fragment below does not receive the
                // tuban.
                return;
            }

            List<com.garralin.mobile.vectorelements.Polygon> polygons = null;
            // Only shapes not taken from f_shape_g go through the GCJ-02 conversion. Converting
            // f_shape_g as well would shift it twice.
            if(mApp.is_gcj02 && !isGshape){
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            }else{
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            }
            if (polygons != null && polygons.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }

        // instanceof is false for null, so this also guards a missing fragment.
        if (photoFragment != null && photoFragment instanceof ConfigTaskPhotoFragment) {
            ((ConfigTaskPhotoFragment) photoFragment).setTuban(configTaskTuban);
        }
    }

    /**
     * This variant turns the WKT into WKB before reading it and ignores GCJ-02 mode. The f_shape
     * branch passes a different last argument than the f_shape1 branch.
     */
    private void showGalleryShapeLayerBeifen() {
        if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(wkb);
            } catch (Exception  e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<com.garralin.mobile.vectorelements.Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            if (polygons != null && polygons.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(wkb);
            } catch (Exception  e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<com.garralin.mobile.vectorelements.Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -65536);
            if (polygons != null && polygons.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }


    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * These flags record which information tab is visible; all false means the photo tab.
     */
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private boolean isShowSituat2FG = false;

    private void showGuideDialog(final PubDef.GwPoint point){
        GuideDialog guideDialog = new GuideDialog(mContext);
        guideDialog.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int mapFlag) {
                intoGuideMap(mapFlag, point);
            }
        });
        guideDialog.show();
        // The width is set after show(). A 1080 px wide display gives (int)(1080 * 0.85) = 918 px.
        WindowManager.LayoutParams lp = guideDialog.getWindow().getAttributes();
        lp.width = (int)( ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        guideDialog.getWindow().setAttributes(lp);
    }


    /**
     * Arrow markers are cleared before the layer is rebuilt. Only media of type 1 or 2 are drawn.
     */
    private void showLayerData() {
        arrowMarkers.clear();
        showGalleryShapeLayer();
        for (Media media : medias) {
            if (media.getType() == 1 || media.getType() == 2) {
                showMediaLayer(media);
            }
        }
    }



    /**
     * No flag tracks the photo tab, so showing it clears all three. The two isShow branches differ
     * only in the final call. situation2Fragment is optional and is left out of the chain when
     * null.
     */
    private void showPhotoFG(boolean isShow) {
        if (isShow) {
            if (situation2Fragment != null) {
                supportFragmentManager.a().b(situationFragment).b(situation2Fragment).b(jbxxFragment).c(photoFragment).d();
            } else {
                supportFragmentManager.a().b(situationFragment).b(jbxxFragment).c(photoFragment).d();
            }
        } else {
            if (situation2Fragment != null) {
                supportFragmentManager.a().b(situationFragment).b(situation2Fragment).b(jbxxFragment).c(photoFragment).c();
            } else {
                supportFragmentManager.a().b(situationFragment).b(jbxxFragment).c(photoFragment).c();
            }
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        tab2TitleView.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
        // The bottom buttons change only while the scroll layout has not exited. Online preview is
        // checked before mCanCancel, so it wins when both are set.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {

            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                // Unlike the information tabs, the photo tab hides every bottom control when
                // neither preview nor cancel applies.
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a second situation fragment this method does nothing, and tab selection and flags
     * stay unchanged.
     */
    private void showSituation2FG(boolean isShow) {
        if (situation2Fragment != null) {
            if (isShow) {
                supportFragmentManager.a().b(photoFragment).b(jbxxFragment).b(situationFragment).c(situation2Fragment).d();
            } else {
                supportFragmentManager.a().b(photoFragment).b(jbxxFragment).b(situationFragment).c(situation2Fragment).c();
            }
            photoSnapDetail.setSelected(false);
            wjbsJbxxDetail.setSelected(false);
            wySnapDetail.setSelected(false);
            tab2TitleView.setSelected(true);

            if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
                if (mIsOnlinePreview) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                } else if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    // A task remarked "zjd" shows the dikuai and draw views, a gdzldj task hides
                    // all three, and any other task shows bottomAction.
                    if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        view_draw.setVisibility(View.VISIBLE);
                    }else if(taskInfo != null && taskInfo.isGdzldj()){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }else{
                        bottomAction.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
            isShowSituatFG = false;
            isShowSituat2FG = true;
            isShowJbxxFG = false;
        }
    }

    /**
     * The same bottom-bar rules as showSituation2FG apply here; only the selected tab and the
     * flags differ.
     */
    private void showSituationFG(boolean isShow) {
        if (isShow) {
            if (situation2Fragment != null) {
                supportFragmentManager.a().b(photoFragment).b(jbxxFragment).b(situation2Fragment).c(situationFragment).d();
            } else {
                supportFragmentManager.a().b(photoFragment).b(jbxxFragment).c(situationFragment).d();
            }
        } else {
            if (situation2Fragment != null) {
                supportFragmentManager.a().b(photoFragment).b(jbxxFragment).b(situation2Fragment).c(situationFragment).c();
            } else {
                supportFragmentManager.a().b(photoFragment).b(jbxxFragment).c(situationFragment).c();
            }
        }

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        tab2TitleView.setSelected(false);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.VISIBLE);
                    view_draw.setVisibility(View.VISIBLE);
                }else if(taskInfo != null && taskInfo.isGdzldj()){
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                }else{
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
        // Exactly one of these flags is true while an information tab is shown.
        isShowSituatFG = true;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
    }

    /**
     * With isJudge set, the user must first confirm that field data will overwrite local data. The
     * confirmed path passes true as the second argument, and the direct path passes false.
     */
    private void showSynDialog(final boolean fromCloud, boolean isJudge){
        if(isJudge){
            MessageDialog2 dialog = new MessageDialog2(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            dialog.setButtonTexts("否","是");
            dialog.setListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(fromCloud, true);
                }

                @Override
                public void onNegative(MessageDialog2 dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The size is set after show().
            dialog.setSize(0.95, 0.24);
        }else{
            getCloudTaskInfo(fromCloud, false);
        }
    }
}
