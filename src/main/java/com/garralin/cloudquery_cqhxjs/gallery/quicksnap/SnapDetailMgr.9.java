package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Detail screen for one gallery. It shows the photo and situation fragments, saves and deletes the
 * gallery, starts or shows cloud queries for its shape, and draws its markers on the map.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    private List<Media> medias = new ArrayList<Media>();

    private ViewGroup snapDetailLayout;
    private Gallery gallery;

    private LinearLayout backPhotoReal;

    private ImageView snapDetailIvNav;
    private ImageView snapToTask;

    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;

    private View dikuaiImg;

    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Arrow markers keyed by string; cleared together with m_vdsPolygon.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private Marker playingVideoMaker;

    /**
     * Receives error text from GalleryDao calls and is shown in toasts on failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Set when a shape was drawn, so a save runs even if neither fragment changed.
     */
    private boolean isDrawShap = false;

    /**
     * When true, list refreshes after save or delete are skipped.
     */
    private boolean fromPhoto;
    private boolean isNeedSave;
    private boolean mIsOnlinePreview;
    private boolean mIsDeleted = false;

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    private CloudResultReceiver cloudResultReciver;

    private GalleryDeleteReceiver mGalleryDelReceiver;
    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add, so only an explicit false with a "taskIds"
            // list containing this gallery's id sets mIsDeleted.
            boolean isAdd = intent.getBooleanExtra("isAdd",true);
            if(!isAdd){
                List<String> ids = intent.getStringArrayListExtra("taskIds");
                if(ids != null){
                    if(gallery != null && gallery.getId() != null){
                        if(ids.contains(gallery.getId())){
                            mIsDeleted = true;
                        }
                    }
                }
            }
        }

    }

    /**
     * Receives error text from CloudDbManager lookups and is appended to the "获取云查询失败！" toast.
     */
    private StringBuffer strErr = new StringBuffer();

    @Override
    public void destroyLayout() {
        // The deleted flag belongs to the gallery being shown, so it is cleared whenever the
        // layout is torn down.
        mIsDeleted = false;

        // Map data and media are cleared only when the view was built; listeners and receivers
        // below are released either way.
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

        // Each receiver is nulled after it is unregistered, so a second destroyLayout call skips
        // it. unregisterReceiver throws for a receiver that is not registered.
        if(cloudResultReciver != null){
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if(mGalleryDelReceiver !=null){
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Any exception from releasing the audio player is swallowed so teardown always finishes.
        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
    }

    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    /**
     * Returns null when no gallery is set.
     */
    public String getGalleryId() {
        return gallery != null ? gallery.getId() : null;
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Counts as visible only while the view exists and is VISIBLE; a hidden layout keeps its
        // view.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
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
                    // The marker for the media that was playing is removed from the polygon data
                    // source once the photo view is left.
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
                // A null or empty shape cannot be zoomed to, so a toast is shown instead.
                if (gallery.getShape() != null && !gallery.getShape().equals(""))
                    focusAndZoomToGalleryShape(gallery);
                else
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_cloud:
                // Online previews are refused before any shape or database check runs.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    break;
                }
                // A cloud query needs a drawn shape. Without one, the draw button is clicked for
                // the user; for gallery type 908 that click only shows a toast.
                if (gallery.getShape() == null || gallery.getShape().equals("")) {
                    ToastUtil.showMsgInCenterLong(mContext, "请绘制地块后查询");
                    dikuaiImg.callOnClick();
                    break;
                }

                // With no stored request id, no query has been sent for this gallery yet, so a new
                // one is started.
                if(TextUtils.isEmpty(gallery.getRequestId())){
                    sendNewCloudQuery(gallery);
                } else {
                    CloudServiceRoot serviceRoot = new CloudServiceRoot();
                    serviceRoot.setRequestId(gallery.getRequestId());
                    // If the root cannot be read for this request id, the click does nothing and
                    // shows no message.
                    if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(serviceRoot, strErr)) {
                        List<String> finishedServiceType = new ArrayList<>();
                        List<String> errorServiceType = new ArrayList<>();
                        // State 1 adds a tag to finishedServiceType and state 3 to
                        // errorServiceType; any other state lands in neither list, so that service
                        // counts as still running.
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

                        // At least one finished service is enough to show results. The else
                        // branches below are tried in a fixed order, and only the first tag
                        // present in finishedServiceType is shown.
                        if(finishedServiceType.size() > 0){
                            // Polygons and arrow markers are cleared and this layout is hidden
                            // before a result manager is shown.
                            m_vdsPolygon.clear();
                            arrowMarkers.clear();
                            hiddenLayout();
                            // finishedServiceType.contains is an exact match on a whole tag, but
                            // the loop below selects services with service.tag.contains, a
                            // substring match over every service in the root, whatever its state.
                            if (finishedServiceType.contains("重庆基础")) {
                                //重庆基础
                                for (CloudService service : serviceRoot.getCloudServices()) {
                                    if (service.tag.contains("重庆基础")) {
                                        CloudService cloudService = new CloudService();
                                        cloudService.id = service.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            mUiMgr.getCloudResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                    placeName, false, false, null, null);
                                        } else {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            // A failed load of one service stops the loop, so
                                            // later services with the same tag are not shown.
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
                                            // The analyze types decide the screen: if any derived
                                            // item's display name contains "多年", the multi-year
                                            // result manager is used instead of the normal one.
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
                                                mUiMgr.getCloudResultMgr().showLayout();
                                                // This branch passes CloudMod.Normal to both result
                                                // managers, where the other tag groups pass
                                                // CloudMod.Gallery.
                                                mUiMgr.getCloudResultMgr().setData(serviceRoot, cloudService, CloudMod.Normal,
                                                        placeName, false, false, null, null);
                                            } else {
                                                mUiMgr.getCloudMultiYearResultMgr().showLayout();
                                                mUiMgr.getCloudMultiYearResultMgr().setData(serviceRoot, cloudService, CloudMod.Normal,
                                                        placeName, false, false, null, null);
                                                // The first multi-year service ends the loop.
                                                // Non-multi-year matches keep looping, so showLayout
                                                // and setData run again for each later matching
                                                // service.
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
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            mUiMgr.getCloudResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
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
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null)
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            mUiMgr.getCloudResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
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
                                                mUiMgr.getCloudResultMgr().showLayout();
                                                mUiMgr.getCloudResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                        placeName, false, false, null, null);
                                            } else {
                                                mUiMgr.getCloudMultiYearResultMgr().showLayout();
                                                mUiMgr.getCloudMultiYearResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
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
                                                mUiMgr.getCloudResultMgr().showLayout();
                                                mUiMgr.getCloudResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
                                                        placeName, false, false, null, null);
                                            } else {
                                                mUiMgr.getCloudMultiYearResultMgr().showLayout();
                                                mUiMgr.getCloudMultiYearResultMgr().setData(serviceRoot, cloudService, CloudMod.Gallery,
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
                            // Nothing has finished yet. A new query is sent only when every
                            // service ended in state 3; an empty service list also passes this
                            // check (0 == 0) and sends a new query. Any service still pending
                            // shows the waiting message instead.
                            if(errorServiceType.size() == serviceRoot.getCloudServices().size()){
                                sendNewCloudQuery(gallery);
                            } else {
                                ToastUtil.showMsg(mContext,"正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;
            case R.id.snap_detail_iv_nav:
                // A selected nav icon means no destination can be set. The warning uses a snackbar
                // on the app content view, or a centered toast when that view is null.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.a(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).
                                a(0, DensityUtil.dip2px(mContext, 50)).a(Prompt.WARNING).a();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else
                    navToGallery();
                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Switching tabs also runs the photo back handler, which closes the photo view and
                // removes any video marker from the map.
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.dikuai_img:
                // Gallery type 908 may not draw a shape.
                if (this.gallery.getGalleryType() == 908) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                } else {
                    hiddenLayout();
                    // isDrawShap is cleared before the gallery is handed to the draw manager.
                    isDrawShap = false;
                    mUiMgr.getGalleryDrawMgr().showLayout();
                    mUiMgr.getGalleryDrawMgr().setData(gallery);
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
                dialog.setListener(new MessageDialog2.OnDialogButtonClickListener() {
                    @Override
                    public void onOkClick(MessageDialog2 dialog1) {
                        dialog.dismiss();
                        if (!GalleryDao.getInstance(mContext).deleteGallery(gallery.getId(), error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                            // isNeedSave is cleared before backBtnClick, since the gallery no
                            // longer exists.
                            isNeedSave = false;
                            backBtnClick();
                            if(!fromPhoto) refreshListDatas();
                        }
                    }

                    @Override
                    public void onCancelClick(MessageDialog2 dialog1) {
                        dialog1.dismiss();
                    }
                });
                dialog.show();
                dialog.setSize(0.85, 0.22);
            }
            break;
            case R.id.snap_detail_save:
                // A save runs only if a shape was drawn or either fragment reports a change.
                // situationFragment.save copies the form into gallery before it is persisted.
                if (isDrawShap || situationFragment.checkChange() || photoFragment.checkChange()) {
                    situationFragment.save(gallery);
                    // Gallery type 908 gets task state 1 before saveGallery, so the new state is
                    // written in the same save.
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
                        // Change tracking is reset against the saved gallery, so an immediate
                        // second save finds nothing changed.
                        situationFragment.setOrginGallery(gallery);
                        photoFragment.resetChange();
                        situationFragment.saveOk();
                        // A successful save marks the gallery unsynced. If this update fails, only
                        // a toast is shown; the saved data is kept.
                        if(!GalleryDao.getInstance(mContext).updateSyncState(gallery.getId(),false, error)){
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // The list is refreshed only when the detail was not opened from a photo;
                        // the same rule applies after a delete.
                        if(!fromPhoto) refreshListDatas();
                    }
                } else {
                    // With nothing changed, the message depends on fromPhoto.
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

}
