package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ProgressDialog mProgress;

    private ConfigTaskTuban configTaskTuban;

    private List<Media> medias = new ArrayList<>();

    private LocalVectorDataSource m_vdsPolygon = null;

    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    private StringBuffer strErr = new StringBuffer();

    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private Marker playingVideoMaker = null;

    private Projection m_proj;

    /**
     * 返回；未设置同步源时直接返回，否则在同步结束后关闭进度框再返回
     */
    public void snapBackBtnClick() {
        i source = null;
        if (source != null) {
            source.a(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    LogUtils.i("syn", s);
                    // The dialog is dismissed on both success and error, so leaving never happens
                    // with it still showing.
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

    /**
     * 根据多媒体ID获取这个多媒体里的相机的视频位置信息，
     * 并突出定位精确的视频
     */
    public void updateVideoMSEL(String videoId, int videoTime) {
        //找到视频对象
        Media vMedia = null;
        for (Media annexMdel : medias) {
            // videoId must be non-null, since equals is called on it.
            if (videoId.equals(annexMdel.getId())) {
                vMedia = annexMdel;
                break;
            }
        }
        // An unknown videoId leaves the map untouched.
        if (vMedia != null) {
            //先将所有摄像头轨迹设为不可见
            for (String key : arrowMarkers.keySet()) {
                Marker marker = arrowMarkers.get(key);
                marker.setVisible(false);
            }
            //再从地图中移除当前播放位置图标
            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }
            //选中当前视频的轨迹
            if (vMedia.getVideoLocation() != null
                    && vMedia.getVideoLocation().itemsList != null
                    && vMedia.getVideoLocation().itemsList.size() > 0) {
                // videoTime is used directly as the list index, so it must not be negative; an
                // index past the end leaves no playing marker.
                if (videoTime < vMedia.getVideoLocation().itemsList.size()) {
                    // gps84ToGcj02 takes y before x, unlike the MapPos constructor, so swapping
                    // the arguments would misplace the marker.
                    MapPos pos = mApp.is_gcj02 ?
                            GCJ02Util.gps84ToGcj02(vMedia.getVideoLocation().itemsList.get(videoTime).y, vMedia.getVideoLocation().itemsList.get(videoTime).x) :
                            new MapPos(vMedia.getVideoLocation().itemsList.get(videoTime).x,
                                    vMedia.getVideoLocation().itemsList.get(videoTime).y);
                    playingVideoMaker = new Marker(m_proj.fromWgs84(pos), getSelMSB().buildStyle());
                    // Mirrors the heading as 360 minus the angle, folded into [0, 360): an angel
                    // of 90 gives 270, and 0 gives 360 % 360 = 0.
                    playingVideoMaker.setRotation((float) (360.0 - vMedia.getVideoLocation().itemsList.get(videoTime).angel) % 360.0F);
                    m_vdsPolygon.add(playingVideoMaker);
                }
            }
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Never returns normally; the return type lets callers write "throw rethrow$(e)" so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    class TaskAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an add.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {//进行了删除操作
                //获得删除的任务的id
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    class CloudServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || configTaskTuban == null) {
                return;
            }
            ArrayList<String> cloudservIds = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(cloudservIds)) {
                return;
            }
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                return;
            }
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
            // Fills cloudServiceRoot in place; any error text is appended to strErr.
            boolean result = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr);
            if (result && CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                    for (String serId : cloudservIds){
                        if (cloudService.id.equals(serId)){
                            // break exits only the inner loop, so resetCloudIcon runs once for
                            // each matching service.
                            resetCloudIcon();
                            break;
                        }
                    }
                }
            }
        }
    }
}
