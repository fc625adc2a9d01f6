package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_cqhxjs.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    class TaskAddReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing isAdd extra counts as an add.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }

    }

    /**
     * Keyed by media id; setArrowMSEL matches these keys against Media.getId.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    public void setArrowMSEL(String arrowId){
        // Any marker for a playing video is taken off the polygon layer before the selection
        // changes.
        if(null != playingVideoMaker) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        for (String key : arrowMarkers.keySet()) {
            if(key.equals(arrowId)){
                arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                arrowMarkers.get(key).setVisible(true);
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        MapPos point = null;
                        if (media.getType() == 1) {
                            // A photo with lon or lat exactly 0 counts as having no position, and
                            // the map is not moved.
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                point = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            // A video centers on the first point of its recorded track; without
                            // points the map is not moved.
                            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                point = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        if (point != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(point));
                        }
                        // Only the first media with this id is used for centering.
                        break;
                    }
                }
            }else{
                // With an empty id every marker is shown in normal style; otherwise only the
                // selected marker stays visible.
                arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                if(arrowId.equals(""))
                    arrowMarkers.get(key).setVisible(true);
                else
                    arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    private List<Media> medias = new ArrayList<>();
    public void setBottomActionVisiable(boolean isVisibleDel,boolean isVisibleSave){
        // Each bottom action is only changed if its view has been created.
        if(delPhotoReal!=null){
            delPhotoReal.setVisibility(isVisibleDel?View.VISIBLE:View.GONE);
        }
        if(savePhotoReal!=null)
            savePhotoReal.setVisibility(isVisibleSave?View.VISIBLE:View.GONE);
    }

    private boolean drawChange;
    public void setDrawChange(boolean isChange){
        drawChange = isChange;
    }
    public void setScanMedias(List<Media> medias){
        // Only the ConfigZjdWy3 page takes scan media; with any other page, or none, the list is
        // dropped, and the medias field here is never changed by this call.
        if(situationFragment != null&&situationFragment instanceof ConfigZjdWy3Fragment){
            ((ConfigZjdWy3Fragment)situationFragment).setScanMedias(medias);

        }
    }
    public void setSnapSaveBtVisiable(boolean isVisible){
        // showBottomAction is the inverse of the flag; the bottom layout only comes back when the
        // task is neither cancellable nor an online preview.
        this.showBottomAction = !isVisible;
        if(isVisible)
            bottomActionLayout.setVisibility(View.GONE);
        else {
            if(!mCanCancel&&!mIsOnlinePreview)
            bottomActionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBaord(boolean isShow) {
        if(scrollLayout!=null&&scrollLayout.getVisibility()==View.VISIBLE){
            if(isShow){
                // While the keyboard is up the sheet is collapsed and locked so it can't be
                // dragged over the input, and the bottom controls are hidden.
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if(!mIsOnlinePreview){
                    if(bottomAction.getVisibility()==View.VISIBLE){
                        bottomAction.setVisibility(View.GONE);
                    }
                    if(dikuaiImg.getVisibility()==View.VISIBLE){
                        dikuaiImg.setVisibility(View.GONE);

                    }
                    if(view_draw.getVisibility()==View.VISIBLE){
                        view_draw.setVisibility(View.GONE);

                    }
                }
                if(mIsOnlinePreview){
                    if(bottomSaveShareBtn.getVisibility()==View.VISIBLE){

                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }

                }
                if(mCanCancel){
                    if(bottomCancelShareBtn.getVisibility()==View.VISIBLE){
                        bottomCancelShareBtn.setVisibility(View.GONE);

                    }
                }



            }else{
                scrollLayout.setEnable(true);
                // If the sheet has been swiped out, only dragging is re-enabled; the controls stay
                // as the keyboard left them.
                if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                    return;
                }
                // Buttons are restored for whichever page is showing, checked in this order;
                // online preview wins over cancel, and only the plain mode depends on the task's
                // remark.
                if(situationFragment != null&&isShowSituatFG){
                    if(this.mIsOnlinePreview){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }else if(this.mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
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
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else if(situation2Fragment != null&&isShowSituat2FG){
                    if(this.mIsOnlinePreview){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);

                    }else if(this.mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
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
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else if(jbxxFragment != null&&isShowJbxxFG){
                    if(this.mIsOnlinePreview){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);

                    }else if(this.mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        // Unlike the situation pages, the basic-info page hides the plot image for
                        // "zjd" tasks and shows it for all others.
                        bottomAction.setVisibility(View.GONE);
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }else{
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }


            }

        }


    }

    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment, situation2Fragment;
    private boolean isShowSituatFG;
    private boolean isShowSituat2FG = false;
    private boolean isShowJbxxFG;


    private ConfigTaskInfo taskInfo;

    private LocalVectorDataSource m_vdsPolygon = null;

    private ViewGroup snapDetailLayout;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    private View dikuaiImg;
    private View view_draw;

    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomActionLayout;


    private ScrollLayout scrollLayout;
    private PopupWindow popupWindow;
    private boolean showBottomAction = false;
    private CloudServiceReceiver cloudResultReciver;
    private TaskAddReceiver mGalleryDelReceiver;



    @Override
    public void showLayout() {
        super.showLayout();
        // The null checks register each receiver only once however often the layout is shown; a
        // field must be set back to null after unregistering or it will never register again.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudServiceReceiver();
            IntentFilter intentFilter = new IntentFilter("new.cloud.result");
            mContext.registerReceiver(cloudResultReciver, intentFilter);
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new TaskAddReceiver();
            IntentFilter intentFilter = new IntentFilter("task.change");
            mContext.registerReceiver(mGalleryDelReceiver, intentFilter);
        }

        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding( new ScreenPos(DensityUtil.dip2px(mContext,10),  DensityUtil.getRealHeight(mContext)*0.5f +DensityUtil.dip2px(mContext,120)));
    }

    private GpsUtils mGpsUtils;


    private Media drawMedia;

    private Marker playingVideoMaker;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;

    public void showDrawPopupView() {
        // The sketch popup opens only when the media has a local file path; otherwise a toast is
        // shown instead.
        if (drawMedia != null && !TextUtils.isEmpty(drawMedia.getLocalPath())) {
            InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed first so the full-screen popup does not open under it.
            imm.hideSoftInputFromWindow(
                    ((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_show_draw, null);
            View btBack = view.findViewById(R.id.title_back);
            View reDraw = view.findViewById(R.id.view_task_detail_redraw);
            TextView title = (TextView) view.findViewById(R.id.title_tv);
            ImageView image = (ImageView) view.findViewById(R.id.iv_show_draw);

            title.setText("查看调查草图");
            Glide.with(mContext).load(drawMedia.getLocalPath()).into(image);

            // Focusable, so touches and the back key go to the popup rather than the layout behind
            // it.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            btBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            reDraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 is the fallback for both coordinates, and the check below treats any value
                    // at or below 0 as having no location.
                    double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
                    double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
                    String shape = tuBanKeyValue.get("f_shape");
                    if (taskInfo != null && tuBanKeyValue != null && tuBanKeyValue.get("f_id") != null && !TextUtils
                            .isEmpty(tuBanKeyValue.get("f_id"))) {
                        // the parcel needs either a location or a drawn shape
                        if ((lon <= 0 || lat <= 0) && TextUtils.isEmpty(shape)) {
                            ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");
                            return;
                        }
                        String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        String sfYdj = jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment ? ((ConfigZjdJbxxFragment) jbxxFragment)
                                .getSfydjzl() : "";
                        String dkbh = jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment ? ((ConfigZjdJbxxFragment) jbxxFragment)
                                .getValue("f_tbbh") : "";
                        // number of the four wanted fields found so far
                        int matched = 0;
                        String zdwz = "", ydjbh = sfYdj, zdkz = "";
                        // The loop ends once four matches are counted, so each wanted field name
                        // is expected to appear once; a repeated name is counted again and can end
                        // the loop before a later field is read.
                        for (TaskField field : configTaskTuban
                                .getTaskFields()) {
                            if (field.f_fieldname.equals("f_zdkzxx")) {
                                zdkz = String.valueOf(field.getValue());
                                matched++;

                            } else if (field.f_fieldname.equals("f_tbbh")) {
                                // A plot number taken from the ZJD basic-info page wins; the task
                                // field only fills it in when that value came back empty.
                                if (TextUtils.isEmpty(dkbh)) {
                                    dkbh = String.valueOf(field.getValue());
                                }
                                matched++;
                            } else if (field.f_fieldname.equals("f_sfydjzl")) {
                                if (TextUtils.isEmpty(ydjbh)) {
                                    ydjbh = String.valueOf(field.getValue());
                                }
                                matched++;
                            } else if (field.f_fieldname.equals("f_zdwz")) {
                                zdwz = String.valueOf(field.getValue());
                                matched++;
                            }
                            if (matched == 4) {
                                break;
                            }
                        }
                        // Only the exact string "1" sets the flag; an empty value, any other text,
                        // or the "null" that String.valueOf gives for a null value yields false.
                        boolean isbgg = "1".equals(ydjbh);
                        // The popup is dismissed and this layout hidden before the draw layout is
                        // shown, so neither stays on top of the drawing screen.
                        popupWindow.dismiss();
                        hiddenLayout();
                        mUiMgr.getDrawMgr().showLayout(taskInfo, tuBanKeyValue
                                        .get("f_id"), shape, lon, lat, isbgg,
                                zdwz, dkbh, rName, zdkz);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");
                    }
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored at the top-left with no offset so the match-parent popup covers the whole
            // window.
            popupWindow.showAtLocation(snapDetailLayout, Gravity.START | Gravity.TOP, 0, 0);

        } else {
            ToastUtil.showMsgInCenterLong(mContext, "调查草图路径为空");
        }

    }

}
