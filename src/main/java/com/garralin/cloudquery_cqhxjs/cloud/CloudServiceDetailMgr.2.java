package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CloudServiceDetailMgr extends BaseLayout {

    private StringBuffer strErr;
    private StringBuffer cloudErr;
    private ProgressDialog mProgressDialog;

    private String mChatMsgId;

    private void acceptCloud(final String shareId, final String shareRef) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        final List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The chat type of the message decides which accept call is used. Type 2 goes
                // through the work-group variant.
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                boolean result;
                if (chatType == 2) {//工作组
                    result = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, strErr);
                } else {
                    result = mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, strErr);
                }

                int invalidCloudNum = 0;
                for (CloudService cloudService : cloudServices) {
                    if (TextUtils.isEmpty(cloudService.id) || TextUtils.isEmpty(cloudService.requestId)) {
                        invalidCloudNum++;
                    }
                }

                // The share counts as loaded only if the call succeeded, returned at least one
                // service, and every service has both id and requestId. A single incomplete entry
                // rejects the whole share.
                if (result && cloudServices.size() != 0 && invalidCloudNum == 0) {//分享加载成功
                    // cloudErr is reset before the loop. strErr is shared across all calls in the
                    // loop, so an appended message may still hold text from an earlier step.
                    cloudErr.setLength(0);

                    for (CloudService cloudService : cloudServices) {
                        // The type and pending state are set before the insert, so the stored
                        // record starts as pending. Later steps may overwrite the state with 1 or
                        // 3.
                        cloudService.type = 2;//我的云查询
                        cloudService.state = 0;//待分析
                        cloudService.isPreview = false;

                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {//确认云查询
                            cloudErr.append("数据加载失败：").append(strErr);
                            continue;
                        }

                        if (cloudService.typeMark == 1) {//云分析
                            String pdfPrePath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator +
                                    "pdf" + File.separator + cloudService.requestId + File.separator +
                                    cloudService.id + File.separator;
                            String bh = cloudService.bh;
                            // A numeric bh below the last stored analysis bh plus 2 gets a "NO."
                            // prefix in the PDF file name. For example, with a last bh of 4, bh
                            // "5" becomes "NO.5" (5 < 6), while bh "7" stays "7".
                            if (StringUtil.isNumeric(cloudService.bh) && Integer.valueOf(cloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2) {
                                bh = "NO." + cloudService.bh;
                            }
                            String pdfName = bh + cloudService.tag + "p.pdf";
                            if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPrePath, pdfName, 1, cloudService.requestId, cloudService.tag, strErr)) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }
                            cloudService.pdfPath = pdfPrePath + pdfName;
                            if (!FileUtil.isFileExist(cloudService.pdfPath)) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }
                            try {
                                long pdfSize = FileUtil.getFileSize(cloudService.pdfPath);
                                // An empty PDF counts as a failed analysis. State 3 is saved to
                                // the database even though the item is then skipped.
                                if (pdfSize == 0) {
                                    cloudService.state = 3;//分析失败
                                    Log.e("haha", " 获取到的pdf文件大小为0");

                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                        Log.e("haha", "run: " + strErr);
                                    }
                                    cloudErr.append("云分析失败：").append(strErr);
                                    continue;
                                }
                            } catch (IOException e) {
                                cloudErr.append("数据读取失败：").append(strErr);
                                continue;
                            }
                            if (!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""))) {
                                cloudService.state = 1;//已生成
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloudService, strErr)) {
                                    Log.e("haha", "run: " + strErr);
                                }
                            } else {
                                cloudService.state = 3;//分析失败
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                    Log.e("haha", "run: " + strErr);
                                }
                                cloudErr.append("云分析失败：").append(strErr);
                            }
                        } else {//云查询
                            if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                                cloudErr.append("数据加载失败：").append(strErr);
                                continue;
                            }
                            // The existence check assumes downloadCloudResult writes to
                            // CLOUD_TEMP_PATH/<id>.db. The size check and the import below use the
                            // same path.
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }

                            try {
                                long cloudFileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                                // An empty result file is stored as state 3 and skipped, like an
                                // empty PDF.
                                if (cloudFileSize == 0) {
                                    cloudService.state = 3;//分析失败
                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                        Log.e("haha", "run: " + strErr);
                                    }
                                    cloudErr.append("云查询分析失败：");
                                    continue;
                                }
                            } catch (IOException e) {
                                cloudErr.append("数据读取失败：");
                                continue;
                            }

                            // Import failures are collected, but the loop keeps going with the
                            // remaining services.
                            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                    SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr)) {
                                cloudErr.append("数据获取失败：").append(strErr);
                            }
                        }
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            if (cloudErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                            }
                        }
                    });
                    // Any collected error returns here, before afterAcceptShare runs, so the share
                    // is not marked as accepted. The dialog is still dismissed by the runnable
                    // posted just above.
                    if (cloudErr.length() > 0)//有错误提交，不更新接收状态
                        return;

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // The list is known to be non-empty from the check above, so get(0) is
                            // in range. Only the first service's requestId is reported.
                            afterAcceptShare(shareRef, cloudServices.get(0).requestId);
                        }
                    });
                } else {//分享加载失败
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog was created and shown before the thread started, so it is
                            // not null here.
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
                            // A cancelled share is detected only by this text in the error
                            // message. If the message wording changes, afterCancelShare is no
                            // longer called.
                            if(strErr.toString().contains("分享已被取消")){
                                afterCancelShare(shareRef);
                            }
                        }
                    });


                }
            }
        });
    }

    private CloudServiceRoot mCloudServiceRoot;

    //再次请求相同查询条件规则的多个云分析
    private void addCloudAnalyses(final CloudServiceRoot cloudServiceRoot, final List<String> checkAnalyses) {
        // The first service of mCloudServiceRoot is used below as the source record for tags with
        // no match, so that list must be non-empty as well as the argument checks passing.
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(checkAnalyses) || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();
        for (String tag : checkAnalyses) {
            CloudService temp = null;
            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                // Matching uses contains, so the first service whose tag includes the requested
                // tag as a substring is reused.
                if (cloudService.tag.contains(tag)) {
                    CloudService existCloudService = cloudService;
                    temp = existCloudService;
                    break;
                }
            }

            if (temp == null) {//未在查询结果中找到节点
                CloudService requestCloudService = new CloudService();
                requestCloudService.id = mCloudServiceRoot.getCloudServices().get(0).id;

                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(requestCloudService, strErr)) {
                    CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());

                    CloudService cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);

                    if (cloudService == null) {
                        // break ends the whole tag loop, not just this tag. Services collected so
                        // far are still requested, and the remaining tags are dropped.
                        break;//无法请求
                    }

                    //重新设置整个结构中的id
                    cloudService.id = UUID.randomUUID().toString();

                    cloudService.requestId = requestCloudService.requestId;
                    cloudService.bh = requestCloudService.bh;

                    // Pads use a fixed 530x426 picture size. Other devices keep the value from the
                    // tag.
                    if (PhoneUtil.isPad(mContext)) {
                        cloudService.picWidth = 530;
                        cloudService.picHeight = 426;
                    }
                    cloudService.type = requestCloudService.type;

                    cloudService.isCoorTrans = requestCloudService.isCoorTrans;
                    cloudService.shape = requestCloudService.shape;
                    // The WKT is rebuilt from the copied shape, because the next method skips the
                    // database lookup when wkt is already set.
                    cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);

                    cloudService.mj = requestCloudService.mj;
                    cloudService.radius = requestCloudService.radius;
                    cloudService.centerLat = requestCloudService.centerLat;
                    cloudService.centerLon = requestCloudService.centerLon;

                    cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

                    cloudService.mod = requestCloudService.mod;
                    cloudService.fromId = requestCloudService.fromId;
                    cloudService.shareId = requestCloudService.shareId;
                    cloudService.isFavorite = requestCloudService.isFavorite;
                    cloudService.typeMark = 1;//云分析

                    temp = cloudService;
                } else {
                    break;//无法请求
                }

            } else {
                // An existing service is reloaded from the database, then its tag and analysis
                // type are replaced with the requested node's values.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(temp, strErr)) {
                    CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                    temp.tag = cloudTag.getTag();

                    temp.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
                } else {
                    break;//无法请求
                }
            }
            cloudServices.add(temp);
        }

        if (cloudServices.size() > 0) {
            addCloudAnalyses(cloudServices);
        } else {
            ToastUtil.showMsg(mContext, "无法请求：" + strErr);
        }

    }


    //第一次添加多个云分析
    private void addCloudAnalyses(final List<CloudService> cloudServices) {
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法请求！");
        } else {

            // Services with no WKT are first filled from the database. Those still without one are
            // removed from the caller's list, and the i-- keeps the next element from being
            // skipped after the removal.
            for (int i = 0; i < cloudServices.size(); i++) {
                if (!TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    continue;
                }

                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), strErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (!TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    continue;
                }

                cloudServices.remove(i);
                i--;
            }

            if (CollectionUtil.isEmpty(cloudServices)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
                return;
            }

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }

            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    StringBuffer addr = new StringBuffer();//中心地址名称
                    StringBuffer resultLocationName = new StringBuffer();//回传的地址名称
                    StringBuffer resultServiceId = new StringBuffer();//回传的查询id
                    for (CloudService cloudService : cloudServices) {
                        //返回中心地址名称和云查询执行结果的id
                        String requestParam = CloudUtil.changeNotArrayDateToJson(cloudService);
                        // On failure, break leaves the later services unsent. The final UI
                        // runnable below still runs for the whole list.
                        if (!mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag,
                                cloudService.typeMark, cloudService.bh, requestParam, cloudService.centerLon,
                                cloudService.centerLat, CloudMod.valueOf(cloudService.mod), addr, resultLocationName, resultServiceId, strErr)) {

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "请求失败：" + String.valueOf(strErr), 4000L);
                                }
                            });

                            break;
                        }

                        //根据中心地址信息，匹配区域
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(addr.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = addr.toString();
                        cloudService.locationName = resultLocationName.toString();

                        //如果数据库中id已存在则必须先删除再添加
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        // After this line the record is keyed by the id the server returned. The
                        // locally generated UUID is not kept.
                        cloudService.id = resultServiceId.toString();//id：待分析的云查询id
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();

                            // The database inserts run on the UI thread, after all requests have
                            // finished. An insert failure is ignored.
                            for (CloudService tempCloudService : cloudServices) {
                                tempCloudService.state = 0;//待分析
                                tempCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                tempCloudService.resultTime = "";
                                tempCloudService.analyzeType_choose = "";
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(tempCloudService, strErr)) {
                                }
                            }

                            //刷新当前根节点
                            refreshCloudServiceRoot();
                        }
                    });

                }
            });
        }

    }

    private CloudService mBasicCloudService;

    private LocalVectorDataSource m_vdsPoint;
    private Projection mProj;

    //地图添加覆盖物
    private void addCloudOverlay() {
        // Type 1 draws a centre marker plus a polygon, and type 2 draws only a polygon. Any other
        // type draws nothing.
        if (mBasicCloudService.type == 1) {//设置颜色
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 16711680, -23296);
        } else if (mBasicCloudService.type == 2) {
            addPolygonOverlay(mBasicCloudService, 16711680, -65536);
        }
    }

    // 添加中心点标记
    private void addPointOverlay(CloudService cloudService) {
        // The layer is cleared first, so it only ever holds one centre marker.
        m_vdsPoint.clear();

        // GeoPoint takes micro-degrees. For example, a latitude of 30.5 becomes 30500000, and the
        // cast truncates toward zero.
        GeoPoint position = new GeoPoint((int) (cloudService.centerLat * 1e6), (int) (cloudService.centerLon * 1e6));
        // The point is shifted to GCJ-02 only when the app's map uses that datum. It is then
        // projected from WGS84 coordinates.
        if (mApp.is_gcj02)
            position = GCJ02Util.gps84ToGcj02Geo(position);

        MarkerStyleBuilder markerStyleCreator = new MarkerStyleBuilder();
        markerStyleCreator.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleCreator.setScaleWithDPI(true);
        markerStyleCreator.setSize(18.0f);
        MapPos mapPos2 = mProj.fromWgs84(PubDef.GeoPointToMapPos84(position));
        Marker m = new Marker(mapPos2, markerStyleCreator.buildStyle());
        m_vdsPoint.add(m);
        // The marker carries the service id under the key "cloud", so the marker can be traced
        // back to its service.
        m.setMetaDataElement("cloud", new Variant(cloudService.id));
    }


}
