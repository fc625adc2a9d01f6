package com.garralin.cloudquery_cqhxjs.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Detail screen for one cloud query service. It fills the number and type labels, draws the
 * overlay, and gathers that service's analysis entries into analyzeList in display order, with the
 * first entry selected.
 */
public class CloudVipDetailNewMgr extends BaseLayout {

    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private Button btn_share_oper;

    private MapPos mCenterPos;
    private float mZoomLevel;
    public VectorLayer m_layerPoint;
    public VectorLayer m_layerPolygon;
    private CloudServiceRoot mCloudServiceRoot;
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    private boolean mNeedAdvJbntbh;
    private List<CloudAnalyseEntity> professionAnalyzeEntityList;
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList;
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList;
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;


    private List<CloudAnalyseEntity> analyzeList;
    private int selAnalyzeTypeIndex;
    private StringBuffer mStrErr;
    private String mGalleryName;

    private View shareView;
    private String mShareId;
    private String mChatMsgId;

    private boolean mCanAccept;
    private boolean mCanCancel;


    public void setData(CloudService cloudService, CloudMod cloudMod, String galleryName) {
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        if (mBasicCloudService.tag.contains("高级查询")) {
            tv_cloud_type.setText("高级查询");
        } else {
            tv_cloud_type.setText(StringUtil.getString(mBasicCloudService.tag, ""));
        }

        if (mBasicCloudService != null) {
            if (mCloudMod == CloudMod.Normal) {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    // A numeric bh below the last stored bh plus 2 gets the "NO." prefix. For
                    // example, with a last bh of 10, "11" shows as "NO.11", while "12" is shown
                    // bare and the type label is hidden.
                    if (StringUtil.isNumeric(mBasicCloudService.bh) && (Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2))) {
                        tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(mBasicCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }


            showOverlay();
        }

        //先从本地数据库获取这个商品对应的固化信息
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<BaseCloudService>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }

        // These lists are fields shared between both overloads, so each call clears them before
        // refilling.
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        boolean isOk = false;

        //如果不是从本应用发起的请求，则按交换的分析类型构造一条记录
        if (!mBasicCloudService.isRequestFromApp(mContext)) {
            BaseCloudService newBaseCloudService = new BaseCloudService();
            newBaseCloudService.id = mBasicCloudService.id;
            // The built record stands alone, so its parent id is the service's own id.
            newBaseCloudService.parentId = mBasicCloudService.id;
            newBaseCloudService.state = mBasicCloudService.state;
            StringBuilder analyzeType_exchange = new StringBuilder();
            if (mBasicCloudService.analyzeType_exchange != null) {
                // The exchanged types are joined by "、". Only those whose query item carries the
                // same tag as this service are kept and rejoined with the same separator. For
                // example, "A、B、C" with B under another tag becomes "A、C".
                String[] split = mBasicCloudService.analyzeType_exchange.split("、");
                if (split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        String analyzeType = split[i];
                        CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, mApp.getCloudNodeList());
                        if (cloudQueryItem != null && cloudQueryItem.getTag().equals(mBasicCloudService.tag)) {
                            if (analyzeType_exchange.length() > 0) {
                                analyzeType_exchange.append("、");
                            }
                            analyzeType_exchange.append(analyzeType);
                        }

                    }
                }
            }

            newBaseCloudService.analyzeType_exchange = analyzeType_exchange.toString();
            newBaseCloudService.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(newBaseCloudService.analyzeType_exchange);
            newBaseCloudService.resultTime = mBasicCloudService.resultTime;
            newBaseCloudService.requestTime = mBasicCloudService.requestTime;
            mBasicCloudService.vipCloudServiceList.add(newBaseCloudService);
            isOk = true;
        } else {
            // For requests made from this app, the records come from the local database by service
            // id.
            isOk = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);

        }

        // When loading fails, the lists stay cleared and the screen falls through to the "no
        // content" path.
        if (!isOk) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            //查询商品下的分析状态
            if (mBasicCloudService.vipCloudServiceList != null && mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (BaseCloudService cloudService1 : mBasicCloudService.vipCloudServiceList) {
                    // On success the entries are read back from cloudService1.analyseEntityList.
                    // On failure this record adds nothing and the loop moves on.
                    if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(cloudService1.id, cloudService1.state, cloudService1.analyzeType_choose, cloudService1.analyseEntityList, mApp.getCloudNodeList(), mStrErr)) {
                        Log.e("haha", "setData: " + mStrErr);
                    } else {
                        if (cloudService1.analyseEntityList != null && cloudService1.analyseEntityList.size() > 0) {
                            for (CloudAnalyseEntity analyseEntity : cloudService1.analyseEntityList) {
                                CloudAnalyseEntity analyseEntity1 = null;
                                if (analyseEntity.mode == 2) {
                                    if (!analyseEntity.showAnalyseName.equals("最新影像")) {
                                        if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                            professionAnalyzeEntityList.add(analyseEntity);
                                        }
                                    }
                                } else if (analyseEntity.mode == 3) {
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        //查找已经存在的相同分析
                                        for (CloudAnalyseEntity analyseEntity2 : multiTemporalAnalyzeEntityList) {
                                            if (analyseEntity2.analyseName != null && analyseEntity.analyseName != null && analyseEntity2.analyseName.equals(analyseEntity.analyseName)) {
                                                analyseEntity1 = analyseEntity2;
                                            }
                                        }

                                        if (analyseEntity1 != null) {
                                            multiTemporalAnalyzeEntityList.remove(analyseEntity1);
                                        }

                                        // The newest entry replaces any earlier one with the same
                                        // name, so each name appears at most once.
                                        multiTemporalAnalyzeEntityList.add(analyseEntity);
                                    }

                                } else if (analyseEntity.mode == 4) {
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        if (!analyseEntity.analyseName.contains("违法用地分析")) {
                                            // Mode 4 entries are added only when mNeedAdvJbntbh is
                                            // set. Names containing the excluded literal are
                                            // always skipped.
                                            if (mNeedAdvJbntbh) {
                                                aggregateAnalyzeEntityList.add(analyseEntity);
                                            }
                                        }
                                    }
                                }
                            }
                            if (multiTemporalAnalyzeEntityList != null) {
                                for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                                    CloudAnalyseEntity analyseEntity = multiTemporalAnalyzeEntityList.get(i);
                                    if (analyseEntity.state == 3) {
                                        multiTemporalAnalyzeEntityList.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The buckets are rebuilt from scratch on every call.
        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        // Splits the multi-temporal entries by showAnalyseName. Entries with any other name go
        // into no bucket and never reach analyzeList.
        for (CloudAnalyseEntity analyseEntity : multiTemporalAnalyzeEntityList) {
            if (analyseEntity.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(analyseEntity);
            }
        }

        // Display order is one entry per multi-temporal bucket, taking only the first of each,
        // then profession entries, then aggregate entries. This overload does not sort.
        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }

        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }

        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        // Every entry's isSel is rewritten, so flags left from an earlier call are cleared and
        // only index 0 stays selected.
        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }
        // With nothing to show, the user gets a toast and the layout backs out instead of
        // rendering an empty detail.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }
    }

    /**
     * Overload used for shared services. Besides the detail, it sets up the share area and the
     * accept or cancel button from the flags and ids passed in.
     */
    public void setData(CloudServiceRoot root, CloudService cloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel,
                        String shareId, String chatMsgId) {
        mCloudServiceRoot = root;
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;

        if (mBasicCloudService != null) {
            if (mCloudMod == CloudMod.Normal) {
                if (mBasicCloudService.tag.contains("高级查询")) {
                    tv_cloud_type.setText("高级查询");
                } else {
                    tv_cloud_type.setText(StringUtil.getString(mBasicCloudService.tag, ""));
                }
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    // Same numbering rule as the other overload. A numeric bh below the last
                    // stored bh plus 2 gets "NO.", and any other bh is shown bare with the type
                    // label hidden.
                    if (StringUtil.isNumeric(mBasicCloudService.bh) && (Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2))) {
                        tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(mBasicCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }


            showOverlay();
        }

        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        if (mBasicCloudService != null) {
            // Without a matching tag node that has items, all lists stay empty and the screen ends
            // in the "no content" path.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mBasicCloudService.tag, mApp.getCloudNodeList());
            if (cloudTag != null && CollectionUtil.isNotEmpty(cloudTag.getItems())) {
                if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mBasicCloudService.id, mBasicCloudService.state, mBasicCloudService.analyzeType_choose, mBasicCloudService.analyseEntityList, mApp.getCloudNodeList(), mStrErr)) {
                    Log.e("haha", "setData: " + mStrErr);
                } else if (CollectionUtil.isNotEmpty(mBasicCloudService.analyseEntityList)) {
                    for (CloudAnalyseEntity analyseEntity : mBasicCloudService.analyseEntityList) {
                        //只保留属于当前模板标签的分析
                        CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mApp.getCloudNodeList());
                        // Skips entries whose analyseName maps to no query item or to a query item
                        // under another tag.
                        if (cloudQueryItem == null || !cloudTag.getTag().equals(cloudQueryItem.getTag())) {
                            continue;
                        }
                        CloudAnalyseEntity analyseEntity1 = null;
                        // Unlike the other overload, mode 2 entries here are kept whatever their
                        // state.
                        if (analyseEntity.mode == 2) {
                            if (!analyseEntity.showAnalyseName.equals("最新影像")) {
                                professionAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 3) {
                            if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                //查找已经存在的相同分析
                                for (CloudAnalyseEntity analyseEntity2 : multiTemporalAnalyzeEntityList) {
                                    if (analyseEntity2.analyseName != null && analyseEntity.analyseName != null && analyseEntity2.analyseName.equals(analyseEntity.analyseName)) {
                                        analyseEntity1 = analyseEntity2;
                                    }
                                }

                                if (analyseEntity1 != null) {
                                    multiTemporalAnalyzeEntityList.remove(analyseEntity1);
                                }

                                multiTemporalAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 4) {
                            if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                if (!analyseEntity.analyseName.contains("违法用地分析")) {
                                    if (mNeedAdvJbntbh) {
                                        aggregateAnalyzeEntityList.add(analyseEntity);
                                    }
                                }
                            }
                        }
                    }
                    if (multiTemporalAnalyzeEntityList != null) {
                        for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                            CloudAnalyseEntity analyseEntity = multiTemporalAnalyzeEntityList.get(i);
                            if (analyseEntity.state == 3) {
                                multiTemporalAnalyzeEntityList.remove(i);
                            }
                        }
                    }
                }
            }
        }

        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        for (CloudAnalyseEntity analyseEntity : multiTemporalAnalyzeEntityList) {
            if (analyseEntity.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(analyseEntity);
            } else if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(analyseEntity);
            }
        }

        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }

        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        //按查询项顺序排列，没有查询项的排在后面
        Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity entity1, CloudAnalyseEntity entity2) {
                return (entity1.cloudQueryItem != null ? entity1.cloudQueryItem.getOrder() : 99)
                        - (entity2.cloudQueryItem != null ? entity2.cloudQueryItem.getOrder() : 99);
            }
        });

        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }
        // An empty list happens when the tag has no node or items, when the state read fails, or
        // when no entry passes the filters.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

        // The share area is visible only when neither action is allowed and there is neither a
        // share id nor a chat message id. INVISIBLE keeps its space in the layout.
        if (!mCanCancel && !mCanAccept) {
            if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.INVISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            // When both flags are set, accept takes precedence over cancel for the button text.
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();

    }

    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // The zoom is reapplied only when a center was saved. Both calls pass 0 as the second
        // argument.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }


    /**
     * Adds the cloud overlay first, then focuses and zooms the map to the cloud.
     */
    public void showOverlay() {
        addCloudOverlay();

        focusAndZoomToCloud();
    }

}
