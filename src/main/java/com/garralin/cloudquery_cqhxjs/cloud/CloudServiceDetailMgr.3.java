package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.k;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailMgr extends BaseLayout {

    private SegmentControl map_cloud_detail_segcontrol;
    private CloudServiceRoot mCloudServiceRoot;
    // 是否需要接收
    private boolean mCanAccept;
    private ViewGroup cloudServiceDetailLayout; 
    private CloudService mBasicCloudService;
    private LocalVectorDataSource m_vdsPolygon;
    private Projection mProj;

    private void addPolygonOverlay(CloudService basicCloudService, int minZoom, int maxZoom) {
        // The overlay source is cleared first, so the previous service's polygons disappear even
        // when this method returns early.
        m_vdsPolygon.clear();
        //多边形数据(兼容radis和经纬度类型)
        List<Polygon> listPolygon = null;
        if (basicCloudService.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        // Type 2, or type 1 with isCoorTrans 0, carries its outline as WKB in shape. Type 1 with
        // isCoorTrans 1 is drawn as a circle around centerLat/centerLon. Any other type leaves
        // listPolygon null, so after the clear below nothing is drawn. The null-shape check above
        // runs for every branch, including the circle one.
        if (basicCloudService.type == 2 || (basicCloudService.type == 1 && basicCloudService.isCoorTrans == 0)) {
            //多边形创建
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = (Geometry) reader.read(basicCloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                listPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, minZoom, maxZoom);
            } else {
                listPolygon = MapUtil.getPolygonListFromGeom(mProj, geom, null, minZoom, maxZoom);
            }
        } else if (basicCloudService.type == 1 && basicCloudService.isCoorTrans == 1) {
            // GeoPoint takes integer microdegrees, latitude first. For example, 29.5 becomes
            // 29500000.
            GeoPoint pt = new GeoPoint((int) (basicCloudService.centerLat * 1e6), (int) (basicCloudService.centerLon * 1e6));
            MapPos mapPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(pt));
            float radius = 20;
            // The fixed radius of 20 is converted into a distance in projected map units around
            // pt, so the offsets below can be added to projected coordinates.
            float screenDist = Spatialcalculate.getDistOnMap(mProj, pt, radius);

            ArrayList<MapPos> mapPos_arrs = new ArrayList<MapPos>();
            // Walks the circle in steps of π/20 (9°), giving up to 40 vertices. sin drives x and
            // cos drives y, so angle is measured clockwise from north.
            for (double angle = Math.PI / 20; 2 * Math.PI - angle >= 0; angle += Math.PI / 20) {
                double dx = screenDist * Math.sin(angle);
                double dy = screenDist * Math.cos(angle);
                MapPos mapPos_temp =  new MapPos(mapPos.getX() + dx, mapPos.getY() + dy);
                // Each offset vertex is converted back to WGS84 through GeoPoint, so the ring
                // holds WGS84 coordinates rounded to GeoPoint precision, not projected units.
                mapPos_temp = PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapPos_temp)));
                mapPos_arrs.add(mapPos_temp);
            }
            Coordinate[] coords = new Coordinate[ mapPos_arrs.size() + 1];
            for (int i = 0; i < mapPos_arrs.size(); i++) {
                coords[i] = new Coordinate(mapPos_arrs.get(i).getX(), mapPos_arrs.get(i).getY());
            }
            // A JTS LinearRing must end on its first coordinate, and createLinearRing throws if
            // the ring is open. The array is therefore one slot longer than the vertex list.
            coords[mapPos_arrs.size()] = coords[0];

            String strWkt = "";
            GeometryFactory fac = new GeometryFactory();
            LinearRing linear = fac.createLinearRing(coords);
            com.garralin.mobile.vectorelements.Polygon polygon = fac.createPolygon(linear, null);
            strWkt = polygon.toText();

            WKTReader reader = new WKTReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(strWkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                listPolygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, minZoom, maxZoom);
            } else {
                listPolygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, minZoom, maxZoom);
            }
        }

        if (null == listPolygon || listPolygon.size() <= 0) {
            return;
        }
        //polygon数据添加
        for (Polygon polygon : listPolygon) {
            m_vdsPolygon.add(polygon);
            // Each polygon is tagged with the service id under the key "cloud", so a map element
            // can be traced back to its service.
            polygon.setMetaDataElement("cloud", new Variant(basicCloudService.id));
        }
        // Only the first polygon is kept as the service's overlay, even when the geometry produced
        // several.
        basicCloudService.overlay = listPolygon.get(0);
    }


    /**
     * This error buffer is shared: the DB, file and network calls in this class append their
     * messages to it.
     */
    private StringBuffer strErr;

    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> analyseTagList = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        // A null tag list means the user has no analysis permission. A share that has not been
        // accepted yet (mCanAccept) also blocks analysis until it is received.
        if (analyseTagList == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        } else if(mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");
            return;
        }

        // 本地没有分析记录时弹出分析窗口
        CloudServiceRoot localCloudTask = new CloudServiceRoot();
        localCloudTask.setRequestId(mCloudServiceRoot.getRequestId());
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(localCloudTask, strErr);
        boolean needPopup = false;
        // An empty local record for this requestId means nothing has been analysed yet, so the
        // analysis window is offered.
        if (localCloudTask.getCloudServices().size() == 0) {
            needPopup = true;
        }

        // 有分析结果时显示结果，全部未分析时弹出分析窗口
        if (!needPopup) {
            List<String> resultTagList = new ArrayList<>();
            List<String> needAnalyseTagList = new ArrayList<>();
            for (int k = 0, len = localCloudTask.getCloudServices().size(); k < len; k++) {
                CloudService service = localCloudTask.getCloudServices().get(k);
                // State 1 marks a tag that has a result and state 3 marks one not yet analysed.
                // Other states count toward neither list, which leads to the "analysing" message
                // below.
                if (service.state == 1) {
                    resultTagList.add(service.tag);
                } else if (service.state == 3) {
                    needAnalyseTagList.add(service.tag);
                }
            }

            // Any single finished tag is enough to open the result view instead of the popup.
            if (resultTagList.size() > 0) {
                mUiMgr.getCloudAnalyseResultMgr().showLayout();
                mUiMgr.getCloudAnalyseResultMgr().setData(localCloudTask, false, false, null, null);
                return;
            } else if (needAnalyseTagList.size() == localCloudTask.getCloudServices().size()) {//所有没进行分析
                needPopup = true;
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
            }
        }

        if (needPopup) {
            showAnalysePopupWindow(localCloudTask, analyseTagList, cloudServiceDetailLayout);
        }
    }

    private void createLink(Bitmap bitmap) {
        Bitmap finalBitmap = createScreenBitmap(bitmap);
        // The image is built and saved before the login and network checks. Every failure goes
        // through createLinkFailed, which dismisses mProgressDialog, so a dialog must already be
        // set when this runs.
        if (finalBitmap == null) {
            createLinkFailed("图片生成失败");
            return;
        }
        File f = new File(SurveyApp.SHARE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        String savePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        if (!saveScreenBitmap(finalBitmap, savePath, strErr)) {
            createLinkFailed("图片保存失败：" + strErr);
            return;
        }
        f = new File(savePath);
        if (!f.exists()) {
            createLinkFailed("图片保存失败");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            createLinkFailed("离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            createLinkFailed("当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        getLink(savePath);
    }

    private int selAnalyzeModelIndex;
    private View view_analyze_type;
    private View bottom_oper_view;
    private ViewPager detailViewPager;

    private RelativeLayout captureView;
    private Bitmap createScreenBitmap(Bitmap mapBitmap) {
        // With a map image, the result is stacked top to bottom: map, analysis-type view, result
        // list, bottom bar. Without one, only captureView is captured.
        if (mapBitmap != null) {
            //分析结果类型View
            Bitmap modelBitMap = loadBitmapFromView(view_analyze_type);
            //分析结果列表
            Bitmap listBitmap = loadBitmapFromView(detailViewPager);
            //底部view
            Bitmap bottomBitmap = loadBitmapFromView(bottom_oper_view);

            //拼接
            Bitmap modelBottomBp = BitmapUtils.mergeBitmap_TB(modelBitMap, listBitmap, true);
            Bitmap viewBitmap = BitmapUtils.mergeBitmap_TB(modelBottomBp, bottomBitmap, true);
            return BitmapUtils.mergeBitmap_TB(mapBitmap, viewBitmap, true);
        }
        Bitmap viewBitmap = loadBitmapFromView(captureView);

        return viewBitmap;
    }

    private Boolean createScreenCapture(Bitmap mapBitmap, StringBuffer strErr) {
        //创建文件夹
        File f = new File(SurveyApp.SHARE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        Bitmap viewBitmap;
        // Only model index 2 stacks the map with the result views. Every other index captures
        // captureView alone.
        if (selAnalyzeModelIndex == 2) {
            //分析结果类型View
            Bitmap modelBitMap = loadBitmapFromView(view_analyze_type);
            //分析结果列表
            Bitmap listBitmap = loadBitmapFromView(detailViewPager);
            //底部view
            Bitmap bottomBitmap = loadBitmapFromView(bottom_oper_view);

            //拼接
            Bitmap modelBottomBp = BitmapUtils.mergeBitmap_TB(modelBitMap, listBitmap, true);
            viewBitmap = BitmapUtils.mergeBitmap_TB(mapBitmap,
                    BitmapUtils.mergeBitmap_TB(modelBottomBp, bottomBitmap, true), true);
        } else {
            viewBitmap = loadBitmapFromView(captureView);
        }
        return createPicture(viewBitmap, strErr);
    }

    /**
     * 创建图片文件
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer strErr) {
        if (bitmap == null) {
            return false;
        }
        try {
            // This writes to the same SHARE_PATH/<id>.png path that createLink uses, so it
            // replaces any earlier capture of this service.
            String savePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
            File targetFile = new File(savePath);
            FileOutputStream out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            return true;

        } catch (Exception e) {
            strErr.append(e.toString());
            return false;
        }
    }

    private ProgressDialog mProgressDialog;
    private TextView tv_cloud_num;

    private void downloadCloudPdf(final ArchiveTemplateBean archiveTemplate) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();

        StringBuilder strBuild = new StringBuilder();
        // The PDF is named after the number shown in tv_cloud_num, or a fixed default name when
        // that is empty.
        if(TextUtils.isEmpty(tv_cloud_num.getText().toString())){
            strBuild.append("国土调查云云查询结果").append(".pdf");
        } else {
            strBuild.append(tv_cloud_num.getText().toString()).append(".pdf");
        }

        final String versionName = strBuild.toString();
        final String archivePath = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator +
                mBasicCloudService.requestId + File.separator;

        File tempFile = new File(archivePath);
        if(!tempFile.exists()){
            tempFile.mkdirs();
        }

        final File archiveFile = new File(archivePath + versionName);
        // Any earlier file with the same name is deleted first. This ensures the length check
        // below only sees bytes written by this download.
        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        // The download runs off the UI thread, and the dialog and result handling are posted back
        // to it.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downloadCloudArchiveByRequestId = mApp.getSurveyLogic().
                        downloadCloudArchiveByRequestId(archiveFile,
                                mBasicCloudService.requestId,
                                archiveTemplate.getId(),
                                strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (downloadCloudArchiveByRequestId) {
                            // A zero-length file is treated as a failure even when the download
                            // call reported success.
                            if (archiveFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            ShareDialog dialog = new ShareDialog(mContext, archivePath + versionName);
                            dialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                        }
                    }
                });

            }
        });
    }

    // 定位并缩放到云查询图斑
    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(mBasicCloudService);
        // Zoom to the outline's bounds when point data exists. Otherwise just centre on the stored
        // WGS84 centre, shifted to GCJ-02 when the map uses that system.
        if (geoPointList != null) {
            zoomToBound(geoPointList);
        } else if (mBasicCloudService != null) {
            if (mApp.is_gcj02) {
                ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(
                        GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon)), 0f);
            } else {
                PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                gwPoint.dLat = mBasicCloudService.centerLat;
                gwPoint.dLon = mBasicCloudService.centerLon;
                ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(PubDef.GwPointToMapPos84(gwPoint)), 0f);
            }
        }
    }

    private void createLinkFailed(String msg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        // Removing the timeout callback stops a later timeout from firing after the failure has
        // already been reported.
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, msg);
        Log.i("haha", "createLinkFailed: ");
    }

    private ImageEntity getAnalyzeImg(CloudAnalyseEntity cloudAnalyseEntity, int imageType) {
        if (cloudAnalyseEntity != null && !CollectionUtil.isEmpty(cloudAnalyseEntity.imageList)) {
            for (ImageEntity entity : cloudAnalyseEntity.imageList) {
                if (entity.imageType == imageType) {
                    // For the "重庆时序" tag, a dated image must also match the part after the first
                    // "_" in analyseName. For example, "name_X" matches date "X". An empty
                    // analyseName accepts the first dated image of the type. Images without a
                    // date, and all other tags, return on the first matching imageType.
                    if ("重庆时序".equals(cloudAnalyseEntity.cloudQueryItem.getTag()) && !TextUtils.isEmpty(entity.date)) {
                        if (TextUtils.isEmpty(cloudAnalyseEntity.analyseName)) {
                            return entity;
                        }
                        String[] dateCompi = cloudAnalyseEntity.analyseName.split("_");
                        if (dateCompi.length > 1 && dateCompi[1].equals(entity.date)) {
                            return entity;
                        }
                    } else {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    private Button btn_share_oper;


    private void afterAcceptShare(String msgId, String shareAcceptedId) {
        //按钮不可用
        btn_share_oper.setEnabled(false);
        //接收成功，消息修改为接收,发送广播刷新消息界面
        boolean flag = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId, msgId, strErr);
        if (flag) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", shareAcceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        //刷新
        refreshCloudServiceRoot();
    }

    // 我的分享取消分享
    private void cancelMyShareCloud(final String shareAcceptedId, final String msgId) {
        if (TextUtils.isEmpty(shareAcceptedId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            // Dialog settings are applied only when the dialog is first created here. A dialog
            // created elsewhere keeps its own settings.
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // cancelShareCloud runs inside the emitter. transformerToMain delivers the success message
        // or the error on the main thread, where the dialog is dismissed.
        i.a(new k<String>() {
            @Override
            public void a(io.reactivex.j<String> e) {
                boolean cancelShareCloud = mApp.getSurveyLogic().cancelShareCloud(shareAcceptedId, strErr);
                if (cancelShareCloud) {
                    e.a("取消成功！");
                } else {
                    // The error carries whatever text cancelShareCloud appended to strErr, and
                    // that text is shown in the toast.
                    e.a(new Throwable(strErr.toString()));
                }
            }
        }).a(RxJavaUtil.<String>transformerToMain())
                .a(new f<String>() {
                    @Override
                    public void accept(String msg) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        afterCancelShare(msgId);
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void afterCancelShare(String msgId) {
        //按钮不可用
        btn_share_oper.setEnabled(false);
        //消息设置为取消，发送广播刷新消息界面
        boolean flag = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr);
        if (flag) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        //刷新
        refreshCloudServiceRoot();
    }

    Runnable timeout_Runnable;
    Handler mHandler;

    private void creatSnapDir(String dirPath) {
        File f = new File(SurveyApp.GALLERY_DIR_PATH);
        // Recordings for this entry go under GALLERY_DIR_PATH/media/<dirPath>, and that directory
        // becomes the audio cache directory.
        File tempFile = new File(f.getAbsolutePath() + File.separator + "media" + File.separator + dirPath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        AudioPathUtil.setCachedDir(tempFile.getAbsolutePath());
    }

}
