package com.garralin.cloudquery_cqhxjs.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import java.util.List;

/**
 * Detail page for one cloud query result. It wires the title bar, share and query buttons, the
 * analysis list and the two segment controls, and owns a polygon layer and a point layer on the
 * main map.
 */
public class CloudVipDetailNewMgr extends BaseLayout{

    private ViewGroup cloudVipDetailLayout;
    private View backView;
    private View screenshotView;
    private View shareView;
    private View queryView;

    private ViewGroup titleView;
    private Button btn_query;
    private ImageView iv_focus;
    private ImageView iv_locate;
    private Button btn_share_oper;

    //数据项
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private View map_cloud_detail_pic_content;

    private View table_top_right;
    private ImageView iv_table_top_right;

    //addLayer
    private Projection mProj;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;

    private void initClick(){
        backView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backBtnClick();
                            }
                        }
                );

        screenshotView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                screenShotLong();
                            }
                        }
                );

        shareView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSharePopupWindow(cloudVipDetailLayout);
                            }
                        }
                );

        queryView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                queryMore();
                            }
                        }
                );

        analyzeRecyclerAdapter.setOnItemClickListener
                (
                        new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(int position) {
                                       // Clicking the item that is already selected does nothing.
                                       // Only a change of analysis type resets the mode and
                                       // redraws.
                                       if(! analyzeRecyclerAdapter.getData().get(position).isSel) {
                                           selAnalyzeTypeIndex = position;
                                           // A new analysis type always starts in the initial
                                           // display mode, not the mode left by the previous type.
                                           selAnalyzeModelIndex=initAnalyzeModelIndex;

                                           // Exactly one item is left with isSel set. The segment
                                           // and sort handlers pick the first selected item, so
                                           // they depend on this.
                                           for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                               if (i == position) {
                                                   analyzeRecyclerAdapter.getData().get(i).isSel = true;
                                               } else {
                                                   analyzeRecyclerAdapter.getData().get(i).isSel = false;
                                               }
                                           }
                                           analyzeRecyclerAdapter.notifyDataSetChanged();

                                           CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(position);
                                           // These four analyses have no imagery and are shown by
                                           // counts. They redraw from the entity in the mode
                                           // matching the segment control.
                                           if(entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                                               //无hlv影像的但通过数量分析的,如审批备案、自然保护地、耕地等别、保护区(国情)
                                               selAnalyzeModelIndex=initAnalyzeModelIndex;
                                               map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                                               // Only modes 0 and 1 redraw here. Any other initial
                                               // index leaves the view as it was.
                                               if (selAnalyzeModelIndex == 0) {
                                                   refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity,0);
                                               } else if (selAnalyzeModelIndex == 1) {
                                                   refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity,1);
                                               }
                                           }else{

                                               // The multi-year analyses redraw from their own
                                               // preloaded lists, not from the clicked entity.
                                               if (entity.showAnalyseName.equals("最新影像")) {//无回溯影像的,组合（图斑/图片）
                                                   refreshRemoteWithoutHlv(entity);
                                                   //下面其它无回溯影像的多年影像(或多年融合)
                                               } else if (entity.showAnalyseName.equals("多年影像")) {//无回溯影像的,组合（图斑/图片）
                                                   refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                                               } else if (entity.showAnalyseName.equals("多年现状")) {
                                                   refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                                               } else if (entity.showAnalyseName.equals("多年土地规划")) {
                                                   refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                                               } else if (entity.showAnalyseName.equals("多年基本农田")) {
                                                   refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                                                   //下面点击综合分析的(组合（图斑/图片）)
                                               } else {
                                                   selAnalyzeModelIndex=initAnalyzeModelIndex;
                                                   map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                                                   if (selAnalyzeModelIndex == 0) {
                                                       refreshAggregateWithoutHlv(entity, 0);
                                                   } else if (selAnalyzeModelIndex == 1) {
                                                       refreshAggregateWithoutHlv(entity, 1);
                                                   }
                                               }
                                           }

                                       }
                                   }
                               }
                        );

        openView.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The popup is shown only when going from closed to open. Closing
                                // just flips the flag and refreshes the button. The title view's
                                // parent must be a RelativeLayout or the cast fails.
                                if(!mIsOpen){
                                    showPopupWindow((RelativeLayout) titleView.getParent());
                                }

                                mIsOpen=!mIsOpen;
                                refreshOpenView();
                            }
                        }
                );

        btn_query.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                queryMore();
                            }
                        }
                );

        iv_focus.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Zooming needs a loaded cloud service. Without one the click is
                                // ignored.
                                if(mBasicCloudService!=null) {
                                    focusAndZoomToCloud();
                                }
                            }
                            }
                );

        iv_locate.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                locate(true);
                            }
                        }
                );

        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // Tapping the segment that is already active is ignored.
                if (selAnalyzeModelIndex != index) {
                    selAnalyzeModelIndex = index;

                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        // The name comes from analyzeList at selAnalyzeTypeIndex, while the entity
                        // comes from the adapter's selected item. Both must refer to the same
                        // analysis for the redraw to match.
                        String showAnalyseName = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;

                        if (showAnalyseName.equals("审批备案") || showAnalyseName.equals("自然保护地") || showAnalyseName.equals("最新影像") || showAnalyseName.equals("耕地等别")){
                            CloudAnalyseEntity entity=null;
                            for(int i=0;i<analyzeRecyclerAdapter.getData().size();i++){
                                if(analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    entity = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }

                            // Only these three count-based analyses redraw their images here. The
                            // entity may be null if nothing is selected, so it is checked first.
                            if(entity!=null && (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别"))) {
                                if (selAnalyzeModelIndex == 0) {
                                    refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity,0);
                                } else if (selAnalyzeModelIndex == 1) {
                                    refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity, 1);
                                }
                            }
                        } else {
                            if(showAnalyseName.equals("综合分析") || showAnalyseName.equals("违法用地分析")) {//回溯影像
                                CloudAnalyseEntity entity = null;
                                for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                    if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                        entity = analyzeRecyclerAdapter.getData().get(i);
                                        break;
                                    }
                                }

                                if (entity != null) {
                                    if (selAnalyzeModelIndex == 0) {
                                        refreshAggregateImage(entity, 0);
                                    } else if (selAnalyzeModelIndex == 1) {
                                        refreshAggregateImage(entity, 1);
                                    }
                                }
                            }
                        }
                    } else if (selAnalyzeModelIndex == 2) {
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });

        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // Same rule as the other segment control: repeating the current index does
                // nothing.
                if (selAggrAnalyzeModelIndex != index) {
                    selAggrAnalyzeModelIndex = index;

                    if (selAggrAnalyzeModelIndex == 0 || selAggrAnalyzeModelIndex == 1) {
                        String showAnalyseName = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                        if(showAnalyseName.equals("综合分析") || showAnalyseName.equals("违法用地分析")) {//回溯影像
                            CloudAnalyseEntity entity = null;
                            for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                    entity = analyzeRecyclerAdapter.getData().get(i);
                                    break;
                                }
                            }

                            if (entity != null) {
                                refreshAggregateImage(entity, 0);
                            }
                        }
                    } else if (selAggrAnalyzeModelIndex == 2) {
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });

        //图表排序
        table_top_right.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sort order is stored on each analysis entity, so every
                                // analysis keeps its own order.
                                CloudAnalyseEntity analyseEntity = analyzeList.get(selAnalyzeTypeIndex);
                                // Only Desc switches to Asc. Any other value, including Asc,
                                // switches to Desc, and the icon follows the new order.
                                if (analyseEntity.mjSortType == SortType.Desc) {
                                    analyseEntity.mjSortType = SortType.Asc;
                                    iv_table_top_right.setImageResource(R.mipmap.rise);
                                } else {
                                    analyseEntity.mjSortType = SortType.Desc;
                                    iv_table_top_right.setImageResource(R.mipmap.drop);
                                }

                                // Only the first selected analysis is redrawn, then the loop
                                // stops. Names without a matching branch redraw nothing.
                                for(int i=0;i<analyzeList.size();i++) {
                                    if(! analyzeList.get(i).isSel)
                                        continue;

                                    if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                                        refreshSpbaTable(spbaEntities);
                                    }
                                    if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                                        refreshCommonTypeView(analyzeList.get(i));
                                    }
                                    if (analyzeList.get(i).showAnalyseName.equals("耕地等别")) {
                                        refreshLandGradeTable(landGrades);
                                    }
                                    if (analyzeList.get(i).showAnalyseName.equals("保护区(国情)")) {
                                        refreshCommonTypeView(analyzeList.get(i));
                                    }

                                    break;
                                }
                            }
                        }
                );

        //“接收”和"取消分享"按钮
        btn_share_oper.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // mCanAccept decides between accepting a share and cancelling
                                // one's own share. Both actions use the same share ID and chat
                                // message ID.
                                if(mCanAccept)//接收分享
                                {
                                    acceptCloud(mShareId,mChatMsgId);
                                }//取消分享
                                else
                                {
                                    cancelMyShareCloud(mShareId,mChatMsgId);
                                }
                            }

                        }
                );
    }

    /**
     * Requires mContext to be the MainActivity. Each call builds new data sources and adds two
     * more layers to the map view, so calling it again leaves the earlier layers on the map.
     */
    private void initLayer()
    {
        mProj = ((MainActivity)mContext).getBaseProjection2();
        // Both data sources use the same base projection, so polygon and point geometry share one
        // coordinate system.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new com.garralin.mobile.layers.VectorLayer(m_vdsPolygon);
        m_layerPoint = new com.garralin.mobile.layers.VectorLayer(m_vdsPoint);

        //add layer
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);

    }
    /**
     * Indexed with selAnalyzeTypeIndex by the segment and sort handlers, so that index must stay
     * within this list.
     */
    private List<CloudAnalyseEntity> analyzeList;//已处理好的红/蓝部分

    /**
     * Mode restored every time the analysis type changes.
     */
    private int initAnalyzeModelIndex;//初始的index

    /**
     * Display mode for the current analysis. 0 and 1 redraw, 2 hides the picture area.
     */
    private int selAnalyzeModelIndex;
    private int selAggrAnalyzeModelIndex;
    /**
     * Updated only when an unselected item in the analysis list is clicked.
     */
    private int selAnalyzeTypeIndex;//当前选中的分析类型
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;//多年影像图斑数据
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;//多年现状图斑数据
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;//多年土地规划图斑数据
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;//多年基本农田
    private List<SpbaEntity> spbaEntities;//审批备案图斑数据
    private List<LandGradeEntity> landGrades;//耕地等别图斑数据

    private ImageView openView;//展开按钮
    private CloudService mBasicCloudService;//当前查看的qts

    /**
     * Toggled by the expand button. True means the popup was opened on the last toggle.
     */
    private boolean mIsOpen;
    private String mShareId;//当前已经分享的ID
    private String mChatMsgId;//当前继承自Chat中的消息ID
    private boolean mCanAccept;//是否还能接收分享
}
