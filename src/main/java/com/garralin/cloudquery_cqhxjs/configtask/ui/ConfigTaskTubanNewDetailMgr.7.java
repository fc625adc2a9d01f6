package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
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
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail panel for one configured task parcel (tuban): it switches between the photo, jt and
 * per-tab fragments, draws the parcel shape on the map and offers a cloud sync popup.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener,BaseFragment.OnKeyBoardLister {

    private boolean isNeedSave;
    private boolean plotAreaChange;
    private boolean drawChange;
    private View dikuaiImg;
    private LinearLayout bottomAction;


    //同步框用到的控件
    private PopupWindow synPopupWindow;
    private View popView;
    private View view_bg;
    private View view_task_base;
    private ImageView iv_syn_task_base;
    private View divider_base;
    private ImageView iv_syn_task_out;
    private ImageView iv_syn_media;

    private View view_draw;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;


    private ConfigTaskInfo taskInfo;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;


    private List<Media> medias = new ArrayList<Media>();//媒体文件

    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private Projection m_proj;



    private ScrollLayout scrollLayout;

    private LinearLayout jtSnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout tab2;
    private LinearLayout wySnapDetail;

    private BasePhotoFragment photoFragment;
    private ConfigTaskJtFragment configTaskJtFragment;
    private Map<String,ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private Map<String,String> tuBanKeyValue = new HashMap<>();//图斑的key_label，key_value的形式。可能会有f_shape1和f_shape形式。
    private Map<String,View> nameTabView = new HashMap<>();

    private ConfigTaskTuban configTaskTuban;

    private String showAudioTabName = "";
    private String showWktTabName = "";


    /**
     * This runs as a field initializer, after the BaseLayout constructor, so mContext must already
     * be set by then and must be a MainActivity, or the cast throws.
     */
    private FragmentManager supportFragmentManager =((MainActivity)mContext).getSupportFragmentManager();



    /**
     * Sync is refused, in this order, for an offline login, for no network and in online preview.
     * Only then is the popup built, once, and later calls show the same instance again.
     */
    private void showSyncTip(View v){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }else if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }else if(mIsOnlinePreview){
            ToastUtil.showMsgInCenterLong(mContext,"预览时不可同步");
        }else if(synPopupWindow == null) {
            // The toggle views are created only here, so their selected state carries over from
            // one showing of the popup to the next.
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = (ImageView)popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = (ImageView)popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = (ImageView)popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = (TextView)popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = (TextView)popView.findViewById(R.id.tv_syn_confirm);
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);
            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });
            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });
            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });
            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                    // Task data is synced only when at least one of the two task toggles is on.
                    // Media sync is checked on its own below and can run even if both task toggles
                    // are off.
                    if(iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()){
                        // Pending local edits are saved before the sync starts. Because of
                        // short-circuiting, photoFragment.checkChange() is reached only when
                        // isNeedSave is true and no tab fragment reports a change, and
                        // photoFragment must be non-null by then.
                        if(isNeedSave && (checkTabFrgsChange() || photoFragment.checkChange()
                                || plotAreaChange || drawChange)){
                            saveTemp();
                        }
                        showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                    }
                    // Only ConfigTaskAutoUiPhotoFragment supports pulling cloud media, so other
                    // photo fragments silently skip the media option.
                    if(iv_syn_media.isSelected() && photoFragment instanceof ConfigTaskAutoUiPhotoFragment){
                        ((ConfigTaskAutoUiPhotoFragment)photoFragment).zoomCloudMedia(true);
                    }
                }
            });
            // The popup fills the whole screen, so this background view stands in for tapping
            // outside to dismiss it.
            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        }else{
            synPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        }
    }

    private void showSynDialog(final boolean task_base, final boolean task_out){
        // Only the field (task_out) sync asks for confirmation, because it overwrites local data.
        // A base-only sync goes straight to getCloudTaskInfo.
        if(task_out){
            MessageDialog2 dialog = new MessageDialog2(mContext,null,"外业信息会覆盖本地信息，是否继续同步", 2);
            dialog.setButtonText("否", "是");
            dialog.setOnMessageListener(new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 dialog2) {
                    dialog2.dismiss();
                    getCloudTaskInfo(task_base, true);
                }

                @Override
                public void onNegative(MessageDialog2 dialog2) {
                    dialog2.dismiss();
                }
            });
            dialog.show();
            dialog.setWidthHeightScale(0.95, 0.24);
        }else{
            getCloudTaskInfo(task_base, false);
        }
    }

    class GalleryDelReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if(!isAdd){
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    private void showJtFG(){
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.b(photoFragment);
        for(String key:tabFragments.keySet()){
            transaction.b(tabFragments.get(key));
        }
        transaction.c(configTaskJtFragment).d();
        jtSnapDetail.setSelected(true);
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        // The bottom buttons are updated only while the scroll layout exists and is not in EXIT.
        // Preview takes precedence over mCanCancel: preview shows only the save-share button,
        // cancel mode shows only the cancel-share button, and otherwise everything is hidden.
        if(scrollLayout!=null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)){
            if(mIsOnlinePreview){
                //预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    private void showPhotoFG(boolean auto){
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.b(configTaskJtFragment);
        for(String key:tabFragments.keySet()){
            transaction.b(tabFragments.get(key));
        }
        transaction.c(photoFragment).d();
        photoSnapDetail.setSelected(true);
        jtSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        if(scrollLayout!=null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)){
            if(mIsOnlinePreview){
                //预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }


    private void showLayerData() {
        // Old arrow markers are dropped before the layers are rebuilt, so repeated calls do not
        // pile up stale entries.
        arrowMarkers.clear();
        //比如标注、多边形等
        showGalleryShapeLayer();
        for (Media media:medias){
            // Only media of type 1 or 2 get a map layer; all other types are skipped.
            if(media.getType() == 1 || media.getType() == 2){
                showMediaLayer(media);
            }
        }
    }

    /**
     * 显示多边形图层
     */
    private void showGalleryShapeLayer(){
        boolean is_gcj02_shape =false;
        String f_shape = null;

        // For "zjd" tasks a centre marker is added from f_lon/f_lat. A missing or unparsable value
        // becomes 0 and fails the > 0 test, so no marker is drawn, and the same happens for
        // western or southern coordinates.
        if(taskInfo!=null && "zjd".equals(taskInfo.f_remark)){
            double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
            double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
            if(f_lon>0 && f_lat>0){
                MapPos mapPos;
                if (mApp.is_gcj02) {
                    // gps84ToGcj02 takes latitude first, while the MapPos below takes longitude
                    // first.
                    mapPos = GCJ02Util.gps84ToGcj02(f_lat,f_lon);
                }else{
                    mapPos =new MapPos(f_lon,f_lat);
                }
                Marker locPt = new Marker( m_proj.fromWgs84(mapPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(locPt);
            }
        }

        // In GCJ-02 mode the f_shape_g task field is preferred because it is already in GCJ-02 and
        // is drawn without conversion. Otherwise f_shape1, then f_shape, is used and converted to
        // GCJ-02 when the polygons are built.
        if(mApp.is_gcj02){
            for(TaskField f:configTaskTuban.getTaskFields()){
                if("f_shape_g".equals(f.f_fieldname)){
                    f_shape = f.getValue() == null ? null : (String) f.getValue();
                    break;
                }
            }
            if(TextUtils.isEmpty(f_shape)){
                if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                    f_shape = tuBanKeyValue.get("f_shape1");
                }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                    f_shape = tuBanKeyValue.get("f_shape");
                }else{
                    f_shape = null;
                }
            }else{
                is_gcj02_shape = true;
            }
        }else{
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                f_shape = tuBanKeyValue.get("f_shape1");
            }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                f_shape = tuBanKeyValue.get("f_shape");
            }
        }

        if(!TextUtils.isEmpty(f_shape)){
            WKTReader reader = new WKTReader();
            Geometry geometry;
            try {
                geometry = reader.read(f_shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            List<Polygon> plist;
            if(mApp.is_gcj02 && !is_gcj02_shape){
                plist = MapUtil.getGcj02PolygonListFromGeom(m_proj,geometry,null,0xff0000,0xff7cfc00);
            }else{
                plist = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,0xff0000,0xff7cfc00);
            }

            if(plist!=null && plist.size()>0){
                for (Polygon polygon : plist) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
        if(photoFragment!=null && photoFragment instanceof ConfigTaskAutoUiPhotoFragment){
            ((ConfigTaskAutoUiPhotoFragment)photoFragment).setTuban(configTaskTuban);
        }
    }

    /**
     * Same source order as the non-GCJ-02 path (f_shape1, then f_shape), but the WKT goes through
     * WKB before parsing, no GCJ-02 conversion is done, and each branch uses a different last
     * colour argument.
     */
    private void showGalleryShapeLayerBeifen(){
        if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,0xff0000,0xff7cfc00);
            if(plist!=null && plist.size()>0){
                for (Polygon polygon : plist) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }else if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj,geometry,null,0xff0000,0xffff0000);
            if(plist!=null && plist.size()>0){
                for (Polygon polygon : plist) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * 显示指导书信息
     */
    private void showGuideDialog(final PubDef.GwPoint gwPoint){
        final GuideDialog dialog = new GuideDialog(mContext);
        dialog.setListener(new GuideDialog.OnMapSelectListener() {
            @Override
            public void onMapSelected(int mapId) {
                intoGuideMap(mapId,gwPoint);
            }
        });
        dialog.show();
        // The width is applied after show(). It is 85% of the display width, for example 1080 px
        // gives 918 px.
        WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
        double width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
        int curw = (int)(width*0.85);
        params.width = curw;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * key is a tab name that matches entries in tabFragments and nameTabView. The jt and photo
     * fragments are always passed to the transaction here, and every other tab except key is
     * treated the same way.
     */
    private void showTabFragment(String key) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.b(configTaskJtFragment);
        transaction.b(photoFragment);
        for (String tabKey : tabFragments.keySet()) {
            if(tabKey.equals(key)){
                transaction.c(tabFragments.get(tabKey));

            }else{
                transaction.b(tabFragments.get(tabKey));
            }
        }
        transaction.e();
        if(nameTabView.size()!=0){
            for(String tabTabKey:nameTabView.keySet()){
                if(tabTabKey.equals(key)){
                    nameTabView.get(tabTabKey).setSelected(true);
                }else{
                    nameTabView.get(tabTabKey).setSelected(false);
                }
            }
        }
        // Only the jt and photo headers are deselected here. wySnapDetail, wjbsJbxxDetail and tab2
        // keep whatever state they had.
        jtSnapDetail.setSelected(false);
        photoSnapDetail.setSelected(false);
        if(scrollLayout!=null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)){
            if(mIsOnlinePreview){
                //预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }else if(mCanCancel){
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            }else {
                // In editing mode key is dereferenced, so it must not be null. The parcel edit
                // button appears only on the tab whose data type is WKT, and the audio bar appears
                // only on the audio tab.
                if(key.equals(showWktTabName)){
                    //数据类型为wkt，显示地块编辑
                    dikuaiImg.setVisibility(View.VISIBLE);
                }else{
                    dikuaiImg.setVisibility(View.GONE);
                }

                if(key.equals(showAudioTabName)){
                    //数据类型为Audio，显示audio
                    bottomAction.setVisibility(View.VISIBLE);
                }else{
                    bottomAction.setVisibility(View.GONE);
                }
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

}
