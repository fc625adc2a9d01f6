package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister{

    private Projection m_proj;
    private List<Media> medias = new ArrayList<>();
    private ProgressDialog mProgress;
    private LocalVectorDataSource m_vdsPolygon = null;
    private int maxOffset;
    private int exitOffset;
    private Marker playingVideoMaker;
    private ImageView iv_sync;
    private boolean plotAreaChange;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private StringBuffer error = new StringBuffer();
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();

    private Gallery gallery;
    private boolean fromPhoto;
    private boolean isNewAdd;
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;
    private String mShareId, mUserTarget, mChatMsgId;

    private ScrollLayout scrollLayout;
    private LinearLayout savePhotoReal, delPhotoReal;

    public void showLayout(Gallery gallery, boolean fromPhoto, boolean newAdd, boolean isOnlinePreview, boolean canCancel, String shareid, String userTarget, String chatMsgId) {
        this.gallery = gallery;
        this.fromPhoto = fromPhoto;
        isNewAdd = newAdd;
        mIsOnlinePreview = isOnlinePreview;
        mChatMsgId = chatMsgId;
        mCanCancel = canCancel;
        mShareId = shareid;
        mUserTarget = userTarget;

        // The layout on top of the stack is hidden before this one is shown. An empty stack is
        // skipped.
        List<BaseLayout> lyrStack = mUiMgr.getLayoutStack();
        if (lyrStack.size() > 0) {
            BaseLayout lyr = lyrStack.get(lyrStack.size() - 1);
            lyr.hiddenLayout();
        }

        // The media list is rebuilt on every call. Online previews use the gallery's own list;
        // otherwise it is read from the DB, with errors appended to error.
        medias.clear();
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                medias.addAll(gallery.getOnlineMediaList());
        } else {
            GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        }

        showLayout();
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // When focusing returns false, the map falls back to the current location.
        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
            locate(false);
        }

        // Online previews cannot be deleted, saved or synced, so those controls are hidden.
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        if (!mIsOnlinePreview)
            iv_sync.setVisibility(View.VISIBLE);
        else
            iv_sync.setVisibility(View.GONE);

    }

    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdd defaults to true, so a broadcast without this extra is treated as an add and
            // ignored.
            if (!intent.getBooleanExtra("isAdd", true)) {
                List<String> ids = intent.getStringArrayListExtra("taskIds");
                if (ids != null && gallery != null && gallery.getId() != null && ids.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    @Override
    public void showLayoutFromStack() {
        // When this layout returns from the stack, the stored offsets are re-applied and the
        // widgets are laid out for the current scroll status.
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);//最大可向下拉offset
            scrollLayout.setExitOffset(exitOffset);//自动收回offset
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity)mContext).hideSobotButton();
    }

    class CloudSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before showLayout has set a gallery are ignored.
            if (intent == null || gallery == null)
                return;
            ArrayList<String> idList = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(idList)) return;
            // A cloud id takes precedence. The request-id lookup in the local cloud DB runs only
            // when the gallery has no cloud id.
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
                // Every service that matches an id refreshes the icon. The break leaves only the
                // inner loop, so resetCloudIcon can run once per matching service.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr) &&
                        CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService service : root.getCloudServices()) {
                        for (String id : idList) {
                            if (service.id.equals(id)) {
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
            ((i) null).a(new Consumer<String>() {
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

    public void updateVideoMSEL(String id, int index) {
        for (Media media : medias) {
            // id must not be null. Only the first media with a matching id is handled.
            if (!id.equals(media.getId())) {
                continue;
            }

            // All arrow markers are hidden so that only the playing-position marker marks the
            // video.
            for (String cloudid : arrowMarkers.keySet()) {
                Marker arrow = arrowMarkers.get(cloudid);
                arrow.setVisible(false);
            }
            // The previous playing marker is removed before a new one is added, so at most one is
            // on the layer. If index is out of range, the marker is still removed and none is
            // shown.
            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }
            //加入 箭头
            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0 &&
                    index < media.getVideoLocation().itemsList.size()) {
                //转换加偏处理
                MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(index).y, media.getVideoLocation().itemsList.get(index).x) : new MapPos(media.getVideoLocation().itemsList.get(index).x, media.getVideoLocation().itemsList.get(index).y);
                // The point, with the GCJ02 offset applied only when is_gcj02 is set, is projected
                // from WGS84 into the map projection before the marker is built.
                playingVideoMaker = new Marker(m_proj.fromWgs84(pos), getSelMSB().buildStyle());
                // Rotation is 360 minus the recorded angle, kept within [0, 360): an angel of 90
                // gives 270, and an angel of 0 gives 360 % 360 = 0.
                playingVideoMaker.setRotation((float) (360.0 - media.getVideoLocation().itemsList.get(index).angel) % 360.0f);
                m_vdsPolygon.add(playingVideoMaker);
            }
            break;
        }
    }
}
