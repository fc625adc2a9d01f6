package com.garralin.cloudquery_cqhxjs.cloud;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailGqzrbhqAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.SegmentControl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Manages the detail view of a cloud query result. It switches the header, detail table, totals
 * and image list to match the selected analysis type.
 */
public class CloudVipDetailNewMgr extends BaseLayout {
    // 单项分析明细表、图片详情
    private View table_top_divider_first;
    private View table_top_divider_second;
    private TextView tv_table_top_left, tv_table_top_mid, tv_table_top_right;
    private ListView lv_gddb_label;
    private ListView lv_table_detail;
    // top
    private View table_top_right;
    private ImageView iv_table_top_right;
    // total
    private TextView tv_table_mj_name, tv_table_mj, tv_gddb_label_source;
    // recyclerView
    private RecyclerView recyclerView_images;
    private ScrollView imagesLayout;

    private CloudService mBasicCloudService;

    // 多年影像
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
    // 多年现状
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
    // 多年基本农田
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
    // 多年土地规划
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;
    //规划用途/基本农田详情列表
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList;
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;

    /**
     * Error buffer shared by the database calls in this class. It is read after a call reports
     * failure.
     */
    private StringBuffer mStrErr;
    //主页面列表
    private List<CloudAnalyseEntity> analyzeList;
    //服务单项明细表切换控件 默认值
    private int initAnalyzeModelIndex;
    //服务单项明细表切换控件 点击值
    private int selAnalyzeModelIndex;
    //汇总统计切换控件 默认值
    private int initAggrAnalyzeModelIndex;
    //汇总统计切换控件 点击值
    private int selAggrAnalyzeModelIndex;
    //分析类型选中项
    private int selAnalyzeTypeIndex;

    private com.wenld.multitypeadapter.a_2 adapter;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private View line_table_total, view_table_total;
    private View tips_cloud_vip_image_none;
    private View tips_cloud_vip_image_long;

    /**
     * Shows an aggregate statistic as a two-column type/area table. The image area, the total row
     * and the grade labels are hidden, and the right header is not clickable.
     */
    private void refreshAggregateWithoutHlv(CloudAnalyseEntity analyseEntity, int type) {
        // 汇总统计
        // 图片
        imagesLayout.setVisibility(View.GONE);
        iv_table_top_right.setVisibility(View.GONE);
        // total
        view_table_total.setVisibility(View.GONE);
        // 耕地等别
        lv_gddb_label.setVisibility(View.GONE);
        tv_gddb_label_source.setVisibility(View.GONE);
        // 明细表
        table_top_right.setClickable(false);

        //重置初始切换 模式
        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;
        refreshAggregateImage(analyseEntity, type);
        /**
         * 明细表的设置
         */
        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");

        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);
        // The left header column takes weight 2 in the two-column aggregate layout.
        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        paramsLeft.weight = 2;
        tv_table_top_left.setLayoutParams(paramsLeft);

        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        paramsRight.weight = 2;
        tv_table_mj_name.setLayoutParams(paramsRight);

        //汇总统计查询
        String analysisName = analyseEntity.analyseName;
        // The separator is escaped because split takes a regex and a bare "|" would match the
        // empty string. For "A|B" the query uses "A". A name made only of separators, such as "|",
        // gives an empty array, and the display name is used instead.
        String[] analysisNames = analysisName.split("\\|");
        if (analysisNames != null && analysisNames.length > 0)
            analysisName = analysisNames[0];
        else
            analysisName = analyseEntity.showAnalyseName;

        AggregateEntity aggregateEntity = new AggregateEntity();
        // This fills aggregateEntity in place. On failure it only shows a toast with mStrErr, and
        // the table is still built from whatever contentDetails holds.
        if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(analyseEntity.cloudId, analysisName, aggregateEntity, SortType.Desc, mStrErr))
            ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果失败：" + mStrErr);

        CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(aggregateEntity.contentDetails);
        lv_table_detail.setAdapter(adapter);

        // The total row shows the area of the whole service, not a sum of the rows in the table.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    //通用
    private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity) {
        //根据配置灵活设置明细表的栏目
        final CloudQueryItem.TableContentBean tableContent = analyseEntity.cloudQueryItem.getTableContentApp();
        if (tableContent != null && tableContent.getVectorTable() != null) {
            final List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContent.getVectorTable().getFields();
            final int fieldCount = fields.size();
            // The header is laid out only for two or three configured fields. Any other count
            // leaves the header as the previous view set it.
            if (fieldCount == 2) {
                tv_table_top_left.setVisibility(View.GONE);
                tv_table_top_mid.setVisibility(View.VISIBLE);
                table_top_right.setVisibility(View.VISIBLE);
                table_top_divider_first.setVisibility(View.GONE);
                table_top_divider_second.setVisibility(View.VISIBLE);

                tv_table_top_mid.setText(fields.get(0).getDisplay());
                tv_table_top_right.setText(fields.get(1).getDisplay());

                // The total label weight is 1 with two columns and 2 with three, which keeps it
                // aligned with the header columns.
                LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
                paramsRight.weight = 1;
                tv_table_mj_name.setLayoutParams(paramsRight);
            } else if (fieldCount == 3) {
                tv_table_top_left.setVisibility(View.VISIBLE);
                tv_table_top_mid.setVisibility(View.VISIBLE);
                table_top_right.setVisibility(View.VISIBLE);
                table_top_divider_first.setVisibility(View.VISIBLE);
                table_top_divider_second.setVisibility(View.VISIBLE);

                tv_table_top_left.setText(fields.get(0).getDisplay());
                tv_table_top_mid.setText(fields.get(1).getDisplay());
                tv_table_top_right.setText(fields.get(2).getDisplay());

                LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
                paramsRight.weight = 2;
                tv_table_mj_name.setLayoutParams(paramsRight);
            }

            // 耕地等别
            lv_gddb_label.setVisibility(View.GONE);
            final List<CommonValue> commonValueList = new ArrayList<>();
            // This local buffer shadows the field, so errors from this query do not reach the
            // shared mStrErr.
            StringBuffer mStrErr = new StringBuffer();
            // 查询
            if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyseEntity.cloudId, commonValueList, analyseEntity.cloudQueryItem, mStrErr)) {

            }

            //排序：按最后一列的值，非数字时按字符串比较
            Collections.sort(commonValueList, new Comparator<CommonValue>() {
                @Override
                public int compare(CommonValue detailEntity, CommonValue detailEntity2) {
                    int result = 0;

                    // Rows are ordered by the last configured column, the second for two fields
                    // and the third for three. They compare as numbers where both values parse, so
                    // "9" sorts before "10" ascending. Otherwise they fall back to string order,
                    // where "10" comes before "9". Any other field count leaves result at 0 for
                    // every pair.
                    if (fieldCount == 2) {//两列

                        if (analyseEntity.mjSortType == SortType.Asc) {
                            //升序
                            try {
                                String leftValue = detailEntity.getFieldValue2().getValue();
                                String rightValue = detailEntity2.getFieldValue2().getValue();

                                result = (Double.parseDouble(leftValue) - Double.parseDouble(rightValue) > 0) ? 1 : -1;

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity.getFieldValue2().getValue().compareTo(detailEntity2.getFieldValue2().getValue());
                            }
                        } else {
                            //降序
                            try {
                                String leftValue = detailEntity.getFieldValue2().getValue();
                                String rightValue = detailEntity2.getFieldValue2().getValue();

                                result = (Double.parseDouble(leftValue) - Double.parseDouble(rightValue) > 0) ? -1 : 1;

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity2.getFieldValue2().getValue().compareTo(detailEntity.getFieldValue2().getValue());
                            }
                        }
                    } else if (fieldCount == 3) {//三列

                        if (analyseEntity.mjSortType == SortType.Asc) {
                            //升序
                            try {
                                String leftValue = detailEntity.getFieldValue3().getValue();
                                String rightValue = detailEntity2.getFieldValue3().getValue();

                                result = (Double.parseDouble(leftValue) - Double.parseDouble(rightValue) > 0) ? 1 : -1;

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity.getFieldValue3().getValue().compareTo(detailEntity2.getFieldValue3().getValue());
                            }
                        } else {
                            //降序
                            try {
                                String leftValue = detailEntity.getFieldValue3().getValue();
                                String rightValue = detailEntity2.getFieldValue3().getValue();

                                result = (Double.parseDouble(leftValue) - Double.parseDouble(rightValue) > 0) ? -1 : 1;

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = detailEntity2.getFieldValue3().getValue().compareTo(detailEntity.getFieldValue3().getValue());
                            }
                        }
                    }
                    return result;
                }
            });

            //通用合计读取参数配置灵活设置

            if (tableContent.getVectorTable().isSummery()) {
                view_table_total.setVisibility(View.VISIBLE);
                line_table_total.setVisibility(View.VISIBLE);

                //通用合计仅在最后一列为int类型时对其总和进行展示
                boolean isSummary = false;
                // Only the last field's type decides the summary. The total is written only when
                // that type is exactly "int".
                for (int i = 0; i < fields.size(); i++) {
                    if (i == (fieldCount - 1)) {
                        String typeForTotal = fields.get(i).getType();
                        if (typeForTotal.equals("int")) {
                            isSummary = true;
                            break;
                        }
                    }
                }

                if (isSummary) {
                    long dCount = 0;
                    for (CommonValue commonValue : commonValueList) {
                        if (fieldCount == 2) {
                            // The total is kept in a long so the sum of many int rows cannot wrap.
                            // Each row value itself is parsed with Integer.parseInt.
                            dCount += Integer.parseInt(commonValue.getFieldValue2().getValue());
                        } else if (fieldCount == 3) {
                            dCount += Integer.parseInt(commonValue.getFieldValue3().getValue());
                        }
                    }
                    String cntStr = dCount + "";
                    tv_table_mj.setText(cntStr);
                }
            } else {
                view_table_total.setVisibility(View.GONE);
                line_table_total.setVisibility(View.GONE);
            }

            // 明细表
            CloudServiceDetailCommonAnalyzeAdapter comonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValueList);
            lv_table_detail.setAdapter(comonAnalyzeAdapter);
            comonAnalyzeAdapter.notifyDataSetChanged();
        }


    }

    /**
     * 切换 服务上按钮 联动 具体服务单项明细表
     *
     * @param position 分析项在主页面列表中的位置
     */
    private void refreshDetail(int position) {
        String strType = analyzeList.get(position).showAnalyseName;

        // These four types use the segment control. The mode is reset to its default each time the
        // type changes, and the index is passed on as the view type.
        if (strType.equals("审批备案") || strType.equals("自然保护地") || strType.equals("耕地等别") || strType.equals("保护区(国情)")) {
            //重置初始切换 模式
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

            if (selAnalyzeModelIndex == 0) {
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(position), 0);
            } else if (selAnalyzeModelIndex == 1) {
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(position), 1);
            }
        }
        // 影像 or 多年影像
        else if (strType.equals("最新影像")) {
            refreshRemoteWithoutHlv(analyzeList.get(position));
        } else if (strType.equals("多年影像")) {
            refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
        } else if (strType.equals("多年现状")) {
            refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
        } else if (strType.equals("多年土地规划")) {
            refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
        } else if (strType.equals("多年基本农田")) {
            refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
        } else {
            // 汇总统计
            //重置初始切换 模式
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
            if (selAnalyzeModelIndex == 0) {
                refreshAggregateWithoutHlv(analyzeList.get(position), 0);
            } else if (selAnalyzeModelIndex == 1) {
                refreshAggregateWithoutHlv(analyzeList.get(position), 1);
            }
        }
    }

    /**
     * Sorts protected-area rows by area in the current direction and shows them in the detail
     * table. The right header is made clickable here.
     */
    private void refreshGqzrbhqTable(List<GqzrbhqEntity> gqzrbhqEntities) {
        table_top_right.setClickable(true);

        // 按面积排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
                    @Override
                    public int compare(GqzrbhqEntity detailEntity, GqzrbhqEntity detailEntity2) {
                        int result = 0;
                        // The direction comes from the selected entry of analyzeList, so
                        // selAnalyzeTypeIndex must be a valid index into it when this runs. The
                        // caller's list is sorted in place.
                        if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                            result = (detailEntity.mj > detailEntity2.mj) ? -1 : ((detailEntity.mj < detailEntity2.mj) ? 1 : 0);
                        } else {
                            result = (detailEntity.mj > detailEntity2.mj) ? 1 : ((detailEntity.mj < detailEntity2.mj) ? -1 : 0);
                        }


                        return result;
                    }
                }
        );


        // 明细表
        CloudServiceDetailGqzrbhqAdapter landGradeAnalyzeAdapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        lv_table_detail.setAdapter(landGradeAnalyzeAdapter);
    }

    /**
     * Shows the grade label list for every grade except 非耕地, ordered by grade number. The list is
     * hidden when no such grade remains.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeEntities) {
        List<LandGradeEntity> landGradeEntitiesLabel = new ArrayList<>();
        for (LandGradeEntity entity : landGradeEntities) {
            // landGrade must not be null here because equals is called on it. 非耕地 rows are left
            // out of the label list.
            if (!entity.landGrade.equals("非耕地")) {
                landGradeEntitiesLabel.add(entity);
            }
        }
        if (CollectionUtil.isEmpty(landGradeEntitiesLabel)) {
            lv_gddb_label.setVisibility(View.GONE);
        } else {
            lv_gddb_label.setVisibility(View.VISIBLE);
            // 按等别数字升序
            Collections.sort(landGradeEntitiesLabel, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity landGradeEntity, LandGradeEntity landGradeEntity2) {
                    int order1 = 0, order2 = 0;
                    String order1Str = StringUtil.getString(landGradeEntity.landGrade, "");
                    if (!TextUtils.isEmpty(order1Str)) {
                        // The grade number is the text before the first "等", so "3等" gives 3. A
                        // grade without "等", or with a non-numeric prefix, counts as 0 and sorts
                        // first.
                        int lastIndex = order1Str.indexOf("等");
                        if (lastIndex >= 0) {
                            order1Str = order1Str.substring(0, lastIndex);
                            order1 = StringUtil.getInt(order1Str, 0);
                        }
                    }
                    String order2Str = StringUtil.getString(landGradeEntity2.landGrade, "");
                    if (!TextUtils.isEmpty(order2Str)) {
                        int lastIndex = order2Str.indexOf("等");
                        if (lastIndex >= 0) {
                            order2Str = order2Str.substring(0, lastIndex);
                            order2 = StringUtil.getInt(order2Str, 0);
                        }
                    }
                    return (order1 - order2);
                }
            });

            CloudServiceDetailLandGradeLabelAdapter landGradeAnalyzeAdapter = new CloudServiceDetailLandGradeLabelAdapter(landGradeEntitiesLabel);
            lv_gddb_label.setAdapter(landGradeAnalyzeAdapter);

        }

    }

    /**
     * Sorts grade rows by value in the current direction, keeping 非耕地 last, and shows them in the
     * detail table.
     */
    private void refreshLandGradeTable(List<LandGradeEntity> landGradeEntities) {
        table_top_right.setClickable(true);
        Collections.sort(landGradeEntities, new Comparator<LandGradeEntity>() {
                    @Override
                    public int compare(LandGradeEntity detailEntity, LandGradeEntity detailEntity2) {
                        int result = 0;

                        // A 非耕地 row is pushed to the end in both directions, and the remaining
                        // rows are ordered by value.
                        if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {   //非耕地始终排在最后
                            result = (detailEntity.landGrade.equals("非耕地")) ? 1 : ((detailEntity2.landGrade.equals("非耕地")) ? -1 : ((
                                    detailEntity.value
                                            >
                                            detailEntity2.value) ? -1 : (detailEntity.value < detailEntity2.value ? 1 : 0)));
                        } else {
                            result = (detailEntity.landGrade.equals("非耕地")) ? 1 : ((detailEntity2.landGrade.equals("非耕地")) ? -1 : ((
                                    detailEntity.value
                                            >
                                            detailEntity2.value) ? 1 : (detailEntity.value < detailEntity2.value ? -1 : 0)));
                        }

                        return result;
                    }
                }
        );


        // 明细表
        CloudServiceDetailLandGradeAnalyzeAdapter landGradeAnalyzeAdapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeEntities);
        lv_table_detail.setAdapter(landGradeAnalyzeAdapter);
    }

    //多年基本农田
    private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> analyseEntity) {
        imagesLayout.setVisibility(View.VISIBLE);
        // 图片
        if (analyseEntity == null || analyseEntity.size() == 0) return;
        String filterName = "";
        // The shared list is emptied before refilling, so repeated calls do not stack entries from
        // earlier calls.
        multiPlanFarmDataList.clear();
        for (CloudAnalyseEntity cloudAnalyseEntity : analyseEntity) {
            // The date is the second "_" segment of the analysis name, so "X_2019" gives "2019". A
            // name with fewer than two segments leaves the date empty.
            String[] names = cloudAnalyseEntity.analyseName.split("_");
            String date = "";
            if (names != null && names.length >= 2)
                date = names[1];
            MultiPlanFarmDataEntity multiMultiPlanFarmDataEntity = new MultiPlanFarmDataEntity();
            multiMultiPlanFarmDataEntity.mjSortType = SortType.Desc;
            multiMultiPlanFarmDataEntity.isShowTable = false;
            multiMultiPlanFarmDataEntity.dataType = 1;
            multiMultiPlanFarmDataEntity.analyzeName = cloudAnalyseEntity.analyseName;
            multiMultiPlanFarmDataEntity.showtext = CloudUtil.getShowAnalyseResultStr(cloudAnalyseEntity.analyseName, mApp.getCloudNodeList());

            // On failure the image list is cleared so partial results are not shown. Only the
            // first image returned is used.
            if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(cloudAnalyseEntity.cloudId, false, cloudAnalyseEntity.analyseName, cloudAnalyseEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                cloudAnalyseEntity.imageList.clear();
            }
            if (cloudAnalyseEntity.imageList.size() > 0)
                multiMultiPlanFarmDataEntity.imageEntity = cloudAnalyseEntity.imageList.get(0);
            else {
                // When no image was returned, a placeholder carries the date so the entry can
                // still take part in the date sort.
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.date = date;
                multiMultiPlanFarmDataEntity.imageEntity = imageEntity;
            }
            /**
             * 基本农田的数据获取逻辑
             */
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(cloudAnalyseEntity.cloudId, date, multiMultiPlanFarmDataEntity.planFarmEntities, mStrErr)) {
                multiMultiPlanFarmDataEntity.planFarmEntities.clear();
            }
            // An entry is kept only if it has a layer picture or an image path, or if the polygon
            // is flagged as long. The adapter then shows the table without an image.
            if (multiMultiPlanFarmDataEntity.imageEntity.layerPic != null || !TextUtils.isEmpty(multiMultiPlanFarmDataEntity.imageEntity.imgPath) || mBasicCloudService.isLongPolygon)
                multiPlanFarmDataList.add(multiMultiPlanFarmDataEntity);
            // filterName ends up as the last non-empty display name in the list.
            if (!TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName))
                filterName = cloudAnalyseEntity.showAnalyseName;
        }

        // 按日期从新到旧排序
        Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
            @Override
            public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
                // This sorts newest first by date read as an int, so "2020" comes before "2018".
                // Every kept entry's imageEntity.date must parse as an int.
                return Integer.parseInt(o1.imageEntity.date) - Integer.parseInt(o2.imageEntity.date) > 0 ? -1 : 1;
            }
        });

        multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, filterName, mBasicCloudService.isLongPolygon, true);
        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        // For an empty result, one of two tips is shown depending on whether the polygon is long.
        // Otherwise both tips are hidden and the list is shown.
        if (multiPlanFarmDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }

    }

}
