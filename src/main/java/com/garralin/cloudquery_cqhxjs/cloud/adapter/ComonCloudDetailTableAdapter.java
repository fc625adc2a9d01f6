/*
 * Presents the results of a cloud query as swipeable table pages, one page per CloudAnalyseEntity
 * in analyseTypes. At construction, and again in updateData, getValueDetails asks CloudDbManager
 * to fill a result list per analysis kind, matched on each entity's analyseName, and gathers the
 * messages of failed loads into mErrStr. When the pager asks for a page, instantiateItem inflates
 * a table layout, wraps it in a CloudDetailTableHolder and hands it to refreshView, which picks a
 * renderer by analyseName: "权属分析", "审批备案分析", "基本农田分析" and "耕地等别分析" use dedicated renderers over
 * the preloaded lists, and every other name goes to refreshCommonTypeView, which reads its own
 * rows at render time. Tapping the header's right cell flips the entity's mjSortType and
 * re-renders the same holder, so the chosen order is stored on the entity. Error text waits in
 * mErrStr until a Context is known, which happens only once the first page has been instantiated.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CommonValue;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.KqspEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.SthxEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ValueEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Title: ComonCloudDetailTableAdapter.java
 * @Description: 一般云检索的适配器
 */
public class ComonCloudDetailTableAdapter extends PagerAdapter {

    /**
     * Null until the first instantiateItem copies the container's Context. Until then showErrStr
     * cannot toast, and getValueDetails, when run from the constructor, passes this field to
     * CloudDbManager.getInstance before it has been assigned.
     */
    private Context mContext;
    /**
     * One pager page per entry, in list order, and getCount returns its size. Each entry's
     * mjSortType is changed in place by the header tap, so the chosen order outlives the page view
     * and is seen by any other holder of this list.
     */
    private List<CloudAnalyseEntity> analyseTypes;

    /**
     * Key passed with each query item to CloudDbManager to select this cloud's rows, both in
     * getValueDetails and in refreshCommonTypeView, which queries again on every render.
     */
    private String cloudId;

    /**
     * 云内面积
     */
    private double cloudMj;

    /**
     * 云查询结果值
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    /**
     * getValueDetails appends query results to these lists by analysis kind and clears a list
     * again when that kind's load fails. The refresh methods sort the lists in place, and
     * refreshSpbaView and refreshPrimeFarmView also append rows, so changes made by one render are
     * still there on the next. updateData clears all of them before reloading.
     */
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();
    private List<ValueEntity> planValues = new ArrayList<>();
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ValueEntity> farmValues = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();
    private List<KqspEntity> kqspEntities = new ArrayList<>();
    private List<SthxEntity> sthxEntities = new ArrayList<>();
    private List<GjzrbhqEntity> gjzrbhqEntities=new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqEntities=new ArrayList<>();
    private List<GjfjqEntity> gjfjqEntities=new ArrayList<>();
    private List<GjgyEntity> gjgyEntities=new ArrayList<>();

    /**
     * Filled for analysis names containing "建设用地供应", "建设用地批准" and "土地储备分析" respectively; like the
     * lists above they are cleared by updateData.
     */
    private List<CqJsydgyEntity> cqJsydgyEntities = new ArrayList<>();
    private List<CqJsydpzEntity> cqJsydpzEntities = new ArrayList<>();
    private List<CqtdcbEntity> cqtdcbEntities = new ArrayList<>();
    /**
     * Pending message for the user. getValueDetails and a failed load in refreshCommonTypeView
     * store it here; showErrStr shows it once a Context exists and then sets it to null, so each
     * message is toasted at most once.
     */
    private String mErrStr;


    /**
     * 图斑选择的结果
     */
    private List<CloudNode> cloudNodeList;

    /**
     * @param cloudId    云ID，用来查询对应表的数据的
     * @param cloudMj    云内面积
     * @param analyseTypes
     * @param cloudNodeList
     */
    public ComonCloudDetailTableAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId,
                                        double cloudMj, List<CloudNode> cloudNodeList) {
        // getValueDetails runs right away, so data is loaded before the pager asks for its first
        // page. At this point mContext is still null, so showErrStr cannot toast and any failure
        // message stays in mErrStr until instantiateItem shows it.
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;
        getValueDetails(analyseTypes, cloudId);
    }

    //面积排序方式
    private SortType changeMjSortType(SortType sortType) {
        // Gives the order used after a header tap: Asc becomes Desc and Desc becomes Asc, while
        // None, or any other value, gives None. Example: an entity starting at Asc goes Asc, Desc,
        // Asc on successive taps.
        SortType sortType2;
        switch (sortType){
            case Asc:
                sortType2=SortType.Desc;
                break;
            case Desc:
                sortType2=SortType.Asc;
                break;
            default:
                sortType2=SortType.None;
                break;
        }
        return sortType2;
    }

    /**
     * Chooses the header icon for an order: None shows R.mipmap.sort, Asc shows R.mipmap.rise and
     * Desc shows R.mipmap.drop. The initial R.mipmap.sort also covers any constant the switch does
     * not list, so a drawable id is always returned.
     */
    private int getMjSortTypeResId(SortType type) {
        int resId = R.mipmap.sort;
        switch (type) {
            case None:
                resId = R.mipmap.sort;
                break;
            case Asc:
                resId = R.mipmap.rise;
                break;
            case Desc:
                resId = R.mipmap.drop;
                break;
        }
        return resId;
    }

    /**
     * Fills the per-kind lists for one cloud by walking analyseTypes and, for each entity, calling
     * the CloudDbManager loader that matches its analyseName. Each loader gets the query item, the
     * cloud id, the list to fill and a fresh sb for its message; a false return means failure, so
     * that message is collected and the list is cleared to drop any partial rows. The lists are
     * only appended to here, so callers must start from empty lists, as the field initializers and
     * updateData's clear calls provide. A null or empty analyseTypes loads nothing and leaves
     * mErrStr empty.
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, String cloudId) {
        // Collects one line per failed kind. It is trimmed at the end, so with no failures mErrStr
        // becomes an empty string and showErrStr stays silent.
        StringBuffer sbError = new StringBuffer();
        if (analyseTypes != null && analyseTypes.size() > 0) {
            for (CloudAnalyseEntity cloudType : analyseTypes) {
                // 地类结果显示
                StringBuffer sb = new StringBuffer();
                // The first seven names are matched with equals and the later ones with contains,
                // and the first branch that matches wins, so "国家自然保护区分析" never reaches the
                // "自然保护区分析" branch, which needs an exact match. A name matching no branch loads
                // nothing, and two entities with the same name append to the same list.
                if (cloudType.analyseName.equals("地类分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudLandTypeValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    landTypeEntities, sb)) {
                        // On failure the loader's message is kept and the list emptied, so no
                        // partial rows remain in landTypeEntities; every branch below follows the
                        // same pattern with its own list.
                        sbError.append(sb).append("\n");
                        landTypeEntities.clear();
                    }
                }
                // 权属结果显示
                else if (cloudType.analyseName.equals("权属分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudOwnerValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    ownershipEntities, sb)) {
                        sbError.append(sb).append("\n");
                        ownershipEntities.clear();
                    }
                }
                // 基本农田结果显示
                else if (cloudType.analyseName.equals("基本农田分析")) {
                    if (!CloudDbManager.getInstance(mContext)
                            .getCloudFarmValueFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    farmValues, sb)) {
                        sbError.append(sb).append("\n");
                        farmValues.clear();
                    }
                }
                // 规划结果显示
                else if (cloudType.analyseName.equals("规划分析")) {
                    if (!CloudDbManager.getInstance(mContext)
                            .getCloudPlanValueFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    planValues, sb)) {
                        sbError.append(sb).append("\n");
                        planValues.clear();
                    }
                }
                // 审批备案结果显示
                else if (cloudType.analyseName.equals("审批备案分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudSpbaValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    spbaEntities, sb)) {
                        sbError.append(sb).append("\n");
                        spbaEntities.clear();
                    }
                }
                // 自然保护区结果显示
                else if (cloudType.analyseName.equals("自然保护区分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudZrbhqValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    zrbhqValues, sb)) {
                        sbError.append(sb).append("\n");
                        zrbhqValues.clear();
                    }
                }
                // 耕地等别结果显示
                else if (cloudType.analyseName.equals("耕地等别分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudLandGradeValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    landGradeValues, sb)) {
                        sbError.append(sb).append("\n");
                        landGradeValues.clear();
                    }
                }
                // 地灾隐患结果显示
                else if (cloudType.analyseName.contains("地灾隐患分析")) {
                    // From here on names are matched with contains, so a longer name that embeds
                    // the phrase also selects this loader.
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudDzyhValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    dzyhEntities, sb)) {
                        sbError.append(sb).append("\n");
                        dzyhEntities.clear();
                    }
                }
                // 地灾风险等级结果显示
                else if (cloudType.analyseName.contains("地灾风险等级分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudDzfxValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    dzfxEntities, sb)) {
                        sbError.append(sb).append("\n");
                        dzfxEntities.clear();
                    }
                }
                // 生态红线结果显示
                else if (cloudType.analyseName.contains("生态红线分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudSthxValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    sthxEntities, sb)) {
                        sbError.append(sb).append("\n");
                        sthxEntities.clear();
                    }
                }
                //国家自然保护区分析
                else if (cloudType.analyseName.contains("国家自然保护区分析")) {
                    // "国家自然保护区分析" and "国情自然保护区分析" differ in one character, so each reaches only
                    // its own branch even though both contain "自然保护区分析"; neither matches the
                    // earlier exact-match branch.
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudGjzrbhqValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    gjzrbhqEntities, sb)) {
                        sbError.append(sb).append("\n");
                        gjzrbhqEntities.clear();
                    }
                }
              //国情自然保护区分析
                else if (cloudType.analyseName.contains("国情自然保护区分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudGqzrbhqValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    gqzrbhqEntities, sb)) {
                        sbError.append(sb).append("\n");
                        gqzrbhqEntities.clear();
                    }
                }
              //国家风景区分析
                else if (cloudType.analyseName.contains("国家风景区分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudGjfjqValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    gjfjqEntities, sb)) {
                        sbError.append(sb).append("\n");
                        gjfjqEntities.clear();
                    }
                }
              //国家公园分析
                else if (cloudType.analyseName.contains("国家公园分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudGjgyValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    gjgyEntities, sb)) {
                        sbError.append(sb).append("\n");
                        gjgyEntities.clear();
                    }
                }
                // 建设用地供应
                else if (cloudType.analyseName.contains("建设用地供应")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudCqJsydgyValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    cqJsydgyEntities, sb)) {
                        sbError.append(sb).append("\n");
                        cqJsydgyEntities.clear();
                    }
                }
                // 建设用地批准
                else if (cloudType.analyseName.contains("建设用地批准")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudCqJsydpzValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    cqJsydpzEntities, sb)) {
                        sbError.append(sb).append("\n");
                        cqJsydpzEntities.clear();
                    }
                }
                // 土地储备
                else if (cloudType.analyseName.contains("土地储备分析")) {
                    if (!CloudDbManager
                            .getInstance(mContext)
                            .getCloudCqtdcbValueDetailFromCloud(
                                    cloudType.cloudQueryItem, cloudId,
                                    cqtdcbEntities, sb)) {
                        sbError.append(sb).append("\n");
                        cqtdcbEntities.clear();
                    }
                }
            }
        }
        // trim drops the trailing newline after the last message, e.g. two failures with messages
        // "A" and "B" give "A\nB". showErrStr is called right away, so when updateData reloads
        // after mContext has been set, the toast appears at once.
        mErrStr = sbError.toString().trim();
        showErrStr();
    }

    /**
     * Shows mErrStr as a long toast only when both a Context and a non-empty message exist, then
     * nulls the field so the next call, from another instantiateItem, does not repeat it. With no
     * Context it does nothing and keeps the message for later.
     */
    private void showErrStr() {
        if (mContext != null && !TextUtils.isEmpty(mErrStr)) {
            ToastUtil.showMsgLongTime(mContext, mErrStr);
            mErrStr = null;
        }
    }


    /**
     * @param analyseTypes   分析类型
     * @param cloudTableHolder
     * @Title refreshCommonTypeView
     * @Description 一般分析结果的展示view的显示
     */
    private void refreshCommonTypeView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder cloudTableHolder) {
        // Renders a page whose header and rows come from the query item's own vector table
        // definition rather than a fixed layout: field display names fill the header, rows are
        // read fresh from CloudDbManager on each call, sorted by the last column and optionally
        // summed. With no table content or vector table it returns before touching the holder,
        // leaving it as refreshView passed it.
        CloudQueryItem.TableContentBean tableContent = analyseTypes.cloudQueryItem.getTableContentApp();
        if (tableContent == null || tableContent.getVectorTable() == null)
            return;

        // Field order defines the columns: index 0 is the leftmost visible header cell and the
        // last index is the value column used for sorting and for the total.
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldEntities = tableContent.getVectorTable().getFields();
        // The header supports two, three or four columns. Any other count leaves the header views
        // untouched, the comparator below then returns 0 for every pair, and an int total, if one
        // is shown, stays 0.
        int columnCount = fieldEntities.size();
        // With two fields the middle and right header cells are used and the left cell and first
        // divider hidden. totalText's weight is set to columnCount - 1 in each branch: 1 here, 2
        // for three columns and 3 for four.
        if (columnCount == 2) {// 显示两列的形式
            cloudTableHolder.topLeftText.setVisibility(View.GONE);
            cloudTableHolder.topMidText.setVisibility(View.VISIBLE);
            cloudTableHolder.topRightView.setVisibility(View.VISIBLE);
            cloudTableHolder.dividerFirst.setVisibility(View.GONE);
            cloudTableHolder.dividerSecond.setVisibility(View.VISIBLE);
            cloudTableHolder.topMidText.setText(fieldEntities.get(0).getDisplay());
            cloudTableHolder.topRightText.setText(fieldEntities.get(1).getDisplay());
            LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) cloudTableHolder.totalText.getLayoutParams();
            totalLp.weight = 1;
            cloudTableHolder.totalText.setLayoutParams(totalLp);
        } else if (columnCount == 3) {// 显示三列的形式
            cloudTableHolder.topLeftText.setVisibility(View.VISIBLE);
            cloudTableHolder.topMidText.setVisibility(View.VISIBLE);
            cloudTableHolder.topRightView.setVisibility(View.VISIBLE);
            cloudTableHolder.dividerFirst.setVisibility(View.VISIBLE);
            cloudTableHolder.dividerSecond.setVisibility(View.VISIBLE);
            cloudTableHolder.topLeftText.setText(fieldEntities.get(0).getDisplay());
            cloudTableHolder.topMidText.setText(fieldEntities.get(1).getDisplay());
            cloudTableHolder.topRightText.setText(fieldEntities.get(2).getDisplay());
            LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) cloudTableHolder.totalText.getLayoutParams();
            totalLp.weight = 2;
            cloudTableHolder.totalText.setLayoutParams(totalLp);
        } else if (columnCount == 4) {
            cloudTableHolder.topLeftText.setVisibility(View.VISIBLE);
            cloudTableHolder.topMidText.setVisibility(View.VISIBLE);
            cloudTableHolder.topThirdText.setVisibility(View.VISIBLE);
            cloudTableHolder.topRightView.setVisibility(View.VISIBLE);
            cloudTableHolder.dividerFirst.setVisibility(View.VISIBLE);
            cloudTableHolder.dividerSecond.setVisibility(View.VISIBLE);
            cloudTableHolder.dividerThird.setVisibility(View.VISIBLE);
            cloudTableHolder.topLeftText.setText(fieldEntities.get(0).getDisplay());
            cloudTableHolder.topMidText.setText(fieldEntities.get(1).getDisplay());
            cloudTableHolder.topThirdText.setText(fieldEntities.get(2).getDisplay());
            cloudTableHolder.topRightText.setText(fieldEntities.get(3).getDisplay());
            LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) cloudTableHolder.totalText.getLayoutParams();
            totalLp.weight = 3;
            cloudTableHolder.totalText.setLayoutParams(totalLp);
        }
        // The second list belongs to refreshLandGradeLabel; it is hidden here so it does not show
        // under a generic table.
        cloudTableHolder.gddbContentListView.setVisibility(View.GONE);
        List<CommonValue> commonValues = new ArrayList<>();
        StringBuffer sbError = new StringBuffer();
        // Rows come from the query item's own table for this cloudId. On failure, whatever was
        // added to commonValues is dropped, so the table shows empty, and the error is shown.
        boolean result = CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudId, commonValues, analyseTypes.cloudQueryItem, sbError);
        if (!result) {
            //查询错误提示
            commonValues.clear();
            // Assigned rather than appended, so this error replaces any message still pending;
            // showErrStr then toasts it, since mContext has been set by the time pages are
            // rendered.
            mErrStr = sbError.toString();
            showErrStr();
        }

        // Rows are ordered by the last column parsed as a double. The order is ascending only for
        // Asc and descending for both Desc and None. A value that fails to parse counts as larger
        // than any number.
        Collections.sort(commonValues, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue lhs, CommonValue rhs) {
                // columnCount is effectively final, so the anonymous comparator can read it, and
                // each branch picks getFieldValue2, 3 or 4, always the last column. Example for
                // Asc with values "5", "abc", "2": parsed as 5, NaN, 2, they sort as 2, 5, "abc";
                // for Desc or None the negated result gives "abc", 5, 2.
                if (columnCount == 2) {
                    if (analyseTypes.mjSortType == SortType.Asc) {
                        String v1 = lhs.getFieldValue2().getValue();
                        String v2 = rhs.getFieldValue2().getValue();
                        // Only the comparison sits inside the try; if it throws, the trace is
                        // printed and control falls through to return 0, so that pair is treated
                        // as equal.
                        try {
                            int rv = Double.compare(StringUtil.getDouble(v1, Double.NaN), StringUtil.getDouble(v2, Double.NaN));
                            return rv;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String v1 = lhs.getFieldValue2().getValue();
                        String v2 = rhs.getFieldValue2().getValue();
                        try {
                            int rv = Double.compare(StringUtil.getDouble(v1, Double.NaN), StringUtil.getDouble(v2, Double.NaN));
                            return -rv;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (columnCount == 3) {// 显示三列的形式
                    if (analyseTypes.mjSortType == SortType.Asc) {
                        String v1 = lhs.getFieldValue3().getValue();
                        String v2 = rhs.getFieldValue3().getValue();
                        try {
                            int rv = Double.compare(StringUtil.getDouble(v1, Double.NaN), StringUtil.getDouble(v2, Double.NaN));
                            return rv;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String v1 = lhs.getFieldValue3().getValue();
                        String v2 = rhs.getFieldValue3().getValue();
                        try {
                            int rv = Double.compare(StringUtil.getDouble(v1, Double.NaN), StringUtil.getDouble(v2, Double.NaN));
                            return -rv;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (columnCount == 4) {
                    if (analyseTypes.mjSortType == SortType.Asc) {
                        String v1 = lhs.getFieldValue4().getValue();
                        String v2 = rhs.getFieldValue4().getValue();
                        try {
                            int rv = Double.compare(StringUtil.getDouble(v1, Double.NaN), StringUtil.getDouble(v2, Double.NaN));
                            return rv;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String v1 = lhs.getFieldValue4().getValue();
                        String v2 = rhs.getFieldValue4().getValue();
                        try {
                            int rv = Double.compare(StringUtil.getDouble(v1, Double.NaN), StringUtil.getDouble(v2, Double.NaN));
                            return -rv;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached for column counts other than 2, 3 and 4 and after a caught exception;
                // returning 0 keeps such rows in their loaded order because Collections.sort is
                // stable.
                return 0;
            }
        });

        // The summary flag comes from the table definition; when it is false the total row is
        // hidden and nothing is summed.
        boolean isTotal = tableContent.getVectorTable().isSummery();
        if (isTotal) {
            cloudTableHolder.totalLayout.setVisibility(View.VISIBLE);
            boolean isInt = false;
            // Only the field at index columnCount - 1, the last one, is examined, and the loop
            // stops as soon as that field's type equals "int".
            for (int i = 0; i < fieldEntities.size(); i++) {
                // 只显示int型的字段
                if (i == columnCount - 1) {
                    if (fieldEntities.get(i).getType().equals("int")) {
                        isInt = true;
                        break;
                    }
                }
            }
            // The sum is a long of the last column read as ints, so "120" and "35" show 155. An
            // empty value counts as 0 and a decimal one by its whole part. When the last field is
            // not int, areasText keeps the formatted cloudMj set in instantiateItem.
            if (isInt) {
                // The sum is kept in a long, so adding many int values does not wrap around as an
                // int total could.
                long typeMj = 0;
                for (CommonValue commonValue : commonValues) {
                    if (columnCount == 2) {
                        typeMj += StringUtil.getInt(commonValue.getFieldValue2().getValue(), 0);
                    } else if (columnCount == 3) {
                        typeMj += StringUtil.getInt(commonValue.getFieldValue3().getValue(), 0);
                    } else if (columnCount == 4) {
                        typeMj += StringUtil.getInt(commonValue.getFieldValue4().getValue(), 0);
                    }
                }
                // Overwrites the formatted cloudMj set by instantiateItem with the plain sum,
                // without decimal formatting.
                cloudTableHolder.areasText.setText(typeMj + "");
            }
        } else {
            cloudTableHolder.totalLayout.setVisibility(View.GONE);
        }
        // A new adapter is built on every render, including re-renders after a sort tap, over the
        // freshly loaded and sorted rows.
        CloudServiceDetailCommonAnalyzeAdapter commonAdapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValues);
        cloudTableHolder.contentListView.setAdapter(commonAdapter);
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the views of one inflated page so the refresh methods can reconfigure the header,
     * total row and lists without repeated lookups. One holder is made per instantiateItem and
     * kept by that page's click listener, so each re-render after a sort tap reuses the same views
     * and must reset whatever an earlier render changed.
     */
    class CloudDetailTableHolder {
        /**
         * 分析结果名称
         */
        private TextView resultText;

        private TextView topLeftText;

        private TextView topMidText;

        private TextView topThirdText;

        private TextView topRightText;

        /**
         * Header cell that receives the sort-toggle click set up in instantiateItem; the renderers
         * make it visible along with the right header text.
         */
        private View topRightView;

        private ImageView topRightIcon;

        private View dividerFirst;

        private View dividerSecond;

        private View dividerThird;

        /**
         * Assigned only in the constructor; the refresh methods toggle its visibility from the
         * table's isSummery flag.
         */
        private final View totalLayout;

        private TextView totalText;

        /**
         * Holds the total value: instantiateItem seeds it with the formatted cloudMj, and
         * refreshCommonTypeView or refreshDzyhView may overwrite it with a computed sum.
         */
        private TextView areasText;

        private ListView contentListView;

        /**
         * Second list, shown only by refreshLandGradeLabel when there are grade rows other than
         * "非耕地"; every other renderer hides it.
         */
        private ListView gddbContentListView;

        /**
         * Looks up every view once. resultDrawMjText and resultCalMjText are looked up only to be
         * hidden and are not kept as fields. The total row and its lower line start visible, and
         * the refresh methods may hide the total row again based on isSummery.
         */
        public CloudDetailTableHolder(View contentView) {
            resultText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_result);
            TextView resultDrawMjText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_mj_draw);
            resultDrawMjText.setVisibility(View.GONE);
            TextView resultCalMjText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_mj_cal);
            resultCalMjText.setVisibility(View.GONE);
            topLeftText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_top_left);
            topMidText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_top_mid);
            topThirdText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_top_third);
            topRightText = (TextView) contentView
                    .findViewById(R.id.cloud_detail_table_top_right_tv);
            topRightView = contentView.findViewById(R.id.cloud_detail_table_top_right);
            topRightIcon = (ImageView) contentView.findViewById(R.id.cloud_detail_table_top_right_iv);

            dividerFirst = contentView
                    .findViewById(R.id.cloud_detail_table_top_divider_first);
            dividerSecond = contentView
                    .findViewById(R.id.cloud_detail_table_top_divider_second);
            dividerThird = contentView
                    .findViewById(R.id.cloud_detail_table_top_divider_third);
            totalLayout = contentView.findViewById(R.id.ll_cloud_detail_table_total);
            totalLayout.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.cloud_detail_total_below_line).setVisibility(View.VISIBLE);
            totalText = (TextView) contentView.findViewById(R.id.cloud_detail_table_total);
            areasText = (TextView) contentView.findViewById(R.id.cloud_detail_table_areas);
            contentListView = (ListView) contentView
                    .findViewById(R.id.cloud_detail_table_content_lv);
            gddbContentListView = (ListView) contentView
                    .findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }

    /**
     * @param analyseTypes  分析类型
     * @param holder
     * @Title refreshLandTypeView
     * @Description 刷新地类指标结果的展示
     */
    private void refreshLandTypeView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Renders landTypeEntities as a two-column table with fixed headers "地类名称" and "面积(亩)".
        // The list is sorted in place by mj: descending only for Desc, ascending for Asc and for
        // None, which differs from refreshCommonTypeView, where None sorts descending.
        holder.topMidText.setText("地类名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;
        // Explicit comparisons return 0 for equal mj. Example: mj 3.5 and 7 give 7 first under
        // Desc, and 3.5 first under Asc or None.
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity lhs, LandTypeEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        // 计算地类的面积
        for (LandTypeEntity landType : landTypeEntities) {
            totalValue += landType.mj;
        }
        CloudServiceDetailLandAnalyzeAdapter landTypeAdapter = new CloudServiceDetailLandAnalyzeAdapter(
                landTypeEntities);
        holder.contentListView.setAdapter(landTypeAdapter);

        // Each link of the chain is null-checked, and any missing part hides the total row, as
        // does a false isSummery; the other fixed renderers below repeat the same check.
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshOwnershipView
     * @Description 刷新权属分析页面的展示
     */
    private void refreshOwnershipView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Renders ownershipEntities as two columns, but unlike the land-type layout it uses the
        // left header cell and hides the middle one, with "权属单位" on the left and "面积(亩)" on the
        // right. Rows are sorted in place by mj, descending only for Desc, and shown through
        // CloudServiceDetailOwnerAnalyzeAdapter2.
        holder.topLeftText.setText("权属单位");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        holder.gddbContentListView.setVisibility(View.GONE);
        double totalValue = 0;
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity lhs, OwnershipEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        // 计算权属的面积
        for (OwnershipEntity ownershipEntity : ownershipEntities) {
            totalValue += ownershipEntity.mj;
        }

        CloudServiceDetailOwnerAnalyzeAdapter2 landTypeAdapter = new CloudServiceDetailOwnerAnalyzeAdapter2(
                ownershipEntities);
        holder.contentListView.setAdapter(landTypeAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshPlanView
     * @Description 刷新规划分析页面的展示
     */
    private void refreshPlanView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Two-column page for planValues headed "类型" and "面积(亩)", sorted in place by value,
        // descending only for Desc. It uses CloudServiceDetailPlanFarmAnalyzeAdapter, which the
        // prime-farmland page also uses for its ValueEntity rows.
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        holder.gddbContentListView.setVisibility(View.GONE);
        double totalValue = 0;
        for (ValueEntity value : planValues) {
            totalValue += value.value;
        }
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity lhs, ValueEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.value > rhs.value ? -1
                            : (lhs.value < rhs.value ? 1 : 0);
                } else {
                    return lhs.value > rhs.value ? 1
                            : (lhs.value < rhs.value ? -1 : 0);
                }
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter planValueAdapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(
                planValues);
        holder.contentListView.setAdapter(planValueAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshSpbaView
     * @Description 刷新审批备案的结果
     */
    private void refreshSpbaView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Renders spbaEntities with "审批时间" and "面积(亩)" headers, after topping the list up so that
        // it accounts for the whole cloud area. The sum of approvalMj decides which extra rows are
        // appended to the shared list; the list, extra rows included, is then sorted by
        // approvalMj, descending only for Desc.
        holder.topLeftText.setText("审批时间");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        holder.gddbContentListView.setVisibility(View.GONE);
        double totalValue = 0;
        for (SpbaEntity value : spbaEntities) {
            totalValue += value.approvalMj;
        }

        // 审批面积为0时添加已备案项
        if (!(totalValue > 0)) {
            SpbaEntity spba = new SpbaEntity();
            spba.licenseNumber = "已备案";
            spba.approvalTime = "已备案";
            spba.approvalMj = 0;
            spbaEntities.add(spba);
        }

        // 添加无备案项
        if ((cloudMj - totalValue > 0) && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - totalValue).equals("0.00")) {
            SpbaEntity spba = new SpbaEntity();
            spba.licenseNumber = "无备案信息";
            spba.approvalTime = "无备案信息";
            spba.approvalMj = cloudMj - totalValue;
            spbaEntities.add(spba);
        }

        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity lhs, SpbaEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.approvalMj > rhs.approvalMj ? -1
                            : (lhs.approvalMj < rhs.approvalMj ? 1 : 0);
                } else {
                    return lhs.approvalMj > rhs.approvalMj ? 1
                            : (lhs.approvalMj < rhs.approvalMj ? -1 : 0);
                }
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter spbaAdapter = new CloudServiceDetailSpbaAnalyzeAdapter(
                spbaEntities);
        holder.contentListView.setAdapter(spbaAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshPrimeFarmView
     * @Description 刷新基本农田结果展示
     */
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Renders farmValues as a two-row split between "基本农田" and "非基本农田", filling in from
        // cloudMj whichever row the query did not return. With one row, the complement gets
        // cloudMj minus the total and 1 minus that row's persent; with none, all of cloudMj
        // becomes "非基本农田" at 1.0 and "基本农田" gets 0. A single row with any other name is left
        // alone, as the switch has no default.
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        holder.gddbContentListView.setVisibility(View.GONE);
        double totalValue = 0;
        for (ValueEntity value : farmValues) {
            totalValue += value.value;
        }
        // Example: cloudMj 50 and one "基本农田" row of 20 at persent 0.4 add "非基本农田" 30 at 0.6. If
        // that row were 60, the complement would be -10 and is clamped to 0 with persent 0. The
        // added row stays in the field, so the next render sees two rows and adds nothing.
        if (farmValues.size() == 1) {
            ValueEntity item;
            switch (farmValues.get(0).name) {
                case "基本农田":
                    item = new ValueEntity();
                    item.name = "非基本农田";
                    item.isSel = false;
                    item.value = cloudMj - totalValue;
                    item.persent = 1.0 - farmValues.get(0).persent;
                    if (item.value < 0) {
                        item.value = 0;
                        item.persent = 0;
                    }
                    farmValues.add(item);
                    break;
                case "非基本农田":
                    item = new ValueEntity();
                    item.name = "基本农田";
                    item.isSel = false;
                    item.value = cloudMj - totalValue;
                    item.persent = 1.0 - farmValues.get(0).persent;
                    if (item.value < 0) {
                        item.value = 0;
                        item.persent = 0;
                    }
                    farmValues.add(item);
                    break;
            }
        } else if (farmValues.size() == 0) {
            // An empty result means no overlap: the full cloudMj is listed as "非基本农田" and "基本农田"
            // appears with 0, giving the same two-row shape as the single-row branches.
            ValueEntity itemNoneFarm = new ValueEntity();
            itemNoneFarm.name = "非基本农田";
            itemNoneFarm.isSel = false;
            itemNoneFarm.value = cloudMj;
            itemNoneFarm.persent = 1.0;

            ValueEntity itemFarm = new ValueEntity();
            itemFarm.name = "基本农田";
            itemFarm.isSel = false;
            itemFarm.value = 0;
            itemFarm.persent = 0;

            farmValues.add(itemNoneFarm);
            farmValues.add(itemFarm);
        }
        // 按面积排序
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity lhs, ValueEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.value > rhs.value ? -1
                            : (lhs.value < rhs.value ? 1 : 0);
                } else {
                    return lhs.value > rhs.value ? 1
                            : (lhs.value < rhs.value ? -1 : 0);
                }
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter farmValueAdapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(
                farmValues);
        holder.contentListView.setAdapter(farmValueAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshZrbhqView
     * @Description 刷新自然保护区的结果展示
     */
    private void refreshZrbhqView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Three-column page for zrbhqValues headed "类型", "名称" and "面积(亩)", with both dividers
        // visible and totalText weighted 2. Rows are sorted in place by value, descending only for
        // Desc.
        holder.topLeftText.setText("类型");
        holder.topMidText.setText("名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 2;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;
        for (ZrbhqEntity value : zrbhqValues) {
            totalValue += value.value;
        }
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity lhs, ZrbhqEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.value > rhs.value ? -1
                            : (lhs.value < rhs.value ? 1 : 0);
                } else {
                    return lhs.value > rhs.value ? 1
                            : (lhs.value < rhs.value ? -1 : 0);
                }
            }
        });
        CloudServiceDetailZrbhqAnalyzeAdapter zrbhqValueAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(
                zrbhqValues);
        holder.contentListView.setAdapter(zrbhqValueAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshLandGradeView
     * @Description 刷新耕地等别
     */
    private void refreshLandGradeView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Two-column page for landGradeValues, headed "耕地等别" and "面积(亩)" in the left and right
        // cells, sorted in place by value, descending only for Desc. Unlike the other renderers it
        // does not hide gddbContentListView itself; refreshLandGradeLabel decides that list's
        // visibility from the same data.
        holder.topLeftText.setText("耕地等别");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;

        // 计算耕地等别的面积
        for (LandGradeEntity landGradeEntity : landGradeValues) {
            totalValue += landGradeEntity.value;
        }
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity lhs, LandGradeEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.value > rhs.value ? -1
                            : (lhs.value < rhs.value ? 1 : 0);
                } else {
                    return lhs.value > rhs.value ? 1
                            : (lhs.value < rhs.value ? -1 : 0);
                }
            }
        });
        CloudServiceDetailLandGradeAnalyzeAdapter landGradeValueAdapter = new CloudServiceDetailLandGradeAnalyzeAdapter(
                landGradeValues);
        holder.contentListView.setAdapter(landGradeValueAdapter);

        // 增加标签列表显示
        refreshLandGradeLabel(landGradeValues, holder);

        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param landGradeValues 耕地等别数据
     * @param holder
     * @Title refreshLandGradeLabel
     * @Description 刷新耕地等别标签结果
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeValues, CloudDetailTableHolder holder) {
        // Builds a separate list of the grade rows other than "非耕地" for the second list view and
        // orders it by grade number, independently of the area order of the main list. The new
        // list holds the same entity objects, so sorting it leaves landGradeValues in its area
        // order. When nothing remains after filtering, the second list is hidden and no adapter is
        // set on it.
        List<LandGradeEntity> gddbData = new ArrayList<>();
        for (LandGradeEntity value : landGradeValues) {
            // Only an exact "非耕地" is dropped; equals is called on landGrade, so each row must
            // carry a non-null grade string.
            if (value.landGrade.equals("非耕地")) {
                continue;
            } else {
                gddbData.add(value);
            }
        }
        if (CollectionUtil.isEmpty(gddbData)) {
            holder.gddbContentListView.setVisibility(View.GONE);
        } else {
            holder.gddbContentListView.setVisibility(View.VISIBLE);
            // 按"等"字前的等别数字升序
            Collections.sort(gddbData, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity lhs, LandGradeEntity rhs) {
                    // The grade number is the integer before the first "等". Example: "3等" and
                    // "12等" give 3 and 12, so 3 sorts first even though "12等" comes first as text.
                    // A grade without "等", an empty grade, or one whose prefix does not parse
                    // counts as 0 and sorts to the front.
                    int lv = 0;
                    {
                        String ls = StringUtil.getString(lhs.landGrade, "");
                        if (!TextUtils.isEmpty(ls)) {
                            int index = ls.indexOf("等");
                            if (index >= 0) {
                                lv = StringUtil.getInt(ls.substring(0, index), 0);
                            }
                        }
                    }

                    int rv = 0;
                    {
                        String rs = StringUtil.getString(rhs.landGrade, "");
                        if (!TextUtils.isEmpty(rs)) {
                            int index = rs.indexOf("等");
                            if (index >= 0) {
                                rv = StringUtil.getInt(rs.substring(0, index), 0);
                            }
                        }
                    }
                    // Ascending by grade number; equal numbers return 0 and keep their area order,
                    // as Collections.sort is stable.
                    return lv - rv;
                }
            });
            CloudServiceDetailLandGradeLabelAdapter gddbValueAdapter = new CloudServiceDetailLandGradeLabelAdapter(
                    gddbData);
            holder.gddbContentListView.setAdapter(gddbValueAdapter);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshDzyhView
     * @Description 地灾隐患分析
     */
    private void refreshDzyhView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Three-column page for dzyhEntities headed "名称", "灾害类型" and "个数"; rows sort by count
        // rather than area, descending only for Desc. Because the values are counts, the total
        // cell shows their integer sum instead of the cloud area, e.g. counts 2, 0 and 5 show "7".
        holder.topLeftText.setText("名称");
        holder.topMidText.setText("灾害类型");
        holder.topRightText.setText("个数");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 2;
        holder.totalText.setLayoutParams(totalLp);

        // Example: counts 1 and 4 give 4 first under Desc, and 1 first under Asc or None.
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity lhs, DzyhEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.count > rhs.count ? -1
                            : (lhs.count < rhs.count ? 1 : 0);
                } else {
                    return lhs.count > rhs.count ? 1
                            : (lhs.count < rhs.count ? -1 : 0);
                }
            }
        });

        int totalCount = 0;
        for (DzyhEntity dzyhValue : dzyhEntities) {
            totalCount += dzyhValue.count;
        }
        // The count sum replaces the formatted cloudMj in areasText and is written before the
        // total row's visibility is decided, so it is in place whenever isSummery shows that row.
        holder.areasText.setText(String.valueOf(totalCount));

        CloudServiceDetailDzyhAdapter dzyhAdapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.contentListView.setAdapter(dzyhAdapter);

        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshdzfxView
     * @Description 地灾风险等级分析
     */
    private void refreshdzfxView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Two-column page for dzfxEntities headed "地灾等级分区" and "面积(亩)", sorted in place by mj,
        // descending only for Desc; areasText keeps the value instantiateItem set.
        holder.topMidText.setText("地灾等级分区");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;

        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity lhs, DzfxEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        // 计算灾害风险面积
        for (DzfxEntity dzfxEntity : dzfxEntities) {
            totalValue += dzfxEntity.mj;
        }

        CloudServiceDetailDzfxAdapter dzfxAdapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.contentListView.setAdapter(dzfxAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshSthxView
     * @Description 生态红线
     */
    private void refreshSthxView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Three-column page for sthxEntities headed "红线命名", "红线类型" and "面积(亩)", with totalText
        // weighted 2; rows are sorted in place by mj, descending only for Desc.
        holder.topLeftText.setText("红线命名");
        holder.topMidText.setText("红线类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 2;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;

        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity lhs, SthxEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        for (SthxEntity sthxEntity : sthxEntities) {
            totalValue += sthxEntity.mj;
        }

        CloudServiceDetailSthxAdapter sthxAdapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        holder.contentListView.setAdapter(sthxAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshGjzrbhqView
     * @Description 国家自然保护区
     */
    private void refreshGjzrbhqView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Three-column page for gjzrbhqEntities headed "保护区名称", "类型" and "面积(亩)"; the name column
        // comes first here, while refreshGqzrbhqView puts "类型" first. Rows are sorted in place by
        // mj, descending only for Desc.
        holder.topLeftText.setText("保护区名称");
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 2;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue=0;

        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity lhs, GjzrbhqEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        for (GjzrbhqEntity gjzrbhqEntity : gjzrbhqEntities) {
            totalValue += gjzrbhqEntity.mj;
        }

        CloudServiceDetailGjzrbhqAdapter gjzrbhqAdapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.contentListView.setAdapter(gjzrbhqAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three-column page for gqzrbhqEntities headed "类型", "名称" and "面积(亩)", with totalText weighted
     * 2, sorted in place by mj, descending only for Desc.
     */
    private void refreshGqzrbhqView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        holder.topLeftText.setText("类型");
        holder.topMidText.setText("名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        // Hiding the total row here is provisional: the isSummery check at the end sets its
        // visibility either way.
        holder.totalLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 2;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue=0;

        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity lhs, GqzrbhqEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        for (GqzrbhqEntity gqzrbhqEntity : gqzrbhqEntities) {
            totalValue += gqzrbhqEntity.mj;
        }

        CloudServiceDetailGqzrbhqAdapter gqzrbhqAdapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.contentListView.setAdapter(gqzrbhqAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshGjfjqView
     * @Description 国家风景区
     */
    private void refreshGjfjqView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Two-column page for gjfjqEntities headed "景区名称" and "面积(亩)", using the middle and right
        // header cells, sorted in place by mj, descending only for Desc.
        holder.topMidText.setText("景区名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;

        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity lhs, GjfjqEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        // 计算风景区的面积
        for (GjfjqEntity gjfjqEntity : gjfjqEntities) {
            totalValue += gjfjqEntity.mj;
        }

        CloudServiceDetailGjfjqAdapter gjfjqAdapter = new CloudServiceDetailGjfjqAdapter(
                gjfjqEntities);
        holder.contentListView.setAdapter(gjfjqAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param analyseTypes
     * @param holder
     * @Title refreshGjgyView
     * @Description 国家公园
     */
    private void refreshGjgyView(final CloudAnalyseEntity analyseTypes, CloudDetailTableHolder holder) {
        // Two-column page for gjgyEntities headed "公园名称" and "面积(亩)", using the middle and right
        // header cells, sorted in place by mj, descending only for Desc.
        holder.topMidText.setText("公园名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbContentListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalLp = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        totalLp.weight = 1;
        holder.totalText.setLayoutParams(totalLp);
        double totalValue = 0;

        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity lhs, GjgyEntity rhs) {
                if (analyseTypes.mjSortType == SortType.Desc) {
                    return lhs.mj > rhs.mj ? -1
                            : (lhs.mj < rhs.mj ? 1 : 0);
                } else {
                    return lhs.mj > rhs.mj ? 1
                            : (lhs.mj < rhs.mj ? -1 : 0);
                }
            }
        });

        // 计算公园的面积
        for (GjgyEntity gjgyEntity : gjgyEntities) {
            totalValue += gjgyEntity.mj;
        }

        CloudServiceDetailGjgyAdapter gjfjqAdapter = new CloudServiceDetailGjgyAdapter(
                gjgyEntities);
        holder.contentListView.setAdapter(gjfjqAdapter);
        if (analyseTypes != null && analyseTypes.cloudQueryItem != null && analyseTypes.cloudQueryItem.getTableContentApp() != null
                && analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseTypes.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    // 显示分析结果最终页面
    private void refreshView(CloudAnalyseEntity analyzeType, final CloudDetailTableHolder cloudTableHolder) {

        // 第三部分显示，默认在隐形,子方法处理显示逻辑
        cloudTableHolder.topThirdText.setVisibility(View.GONE);
        // refreshView runs on the first render and on every sort tap with the same holder, so the
        // third header column is reset first, and only a four-column generic table turns it back
        // on. The chain below picks one renderer by analyseName, first match winning: exact
        // "权属分析", "基本农田分析" and "耕地等别分析", and names containing "审批备案分析", get dedicated renderers;
        // every other name, the final else included, goes to refreshCommonTypeView.
        cloudTableHolder.dividerThird.setVisibility(View.GONE);

        // 地类指标显示逻辑
        if (analyzeType.analyseName.equals("地类分析")) {
            // "地类分析" is rendered by refreshCommonTypeView, which loads its rows through
            // getCommonValueByCloudQueryItem at render time.
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
        // 权属
        else if (analyzeType.analyseName.equals("权属分析")) {
            refreshOwnershipView(analyzeType, cloudTableHolder);
        }
        // 规划
        else if (analyzeType.analyseName.equals("规划分析")) {
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
        // 审批备案
        else if (analyzeType.analyseName.contains("审批备案分析")) {
            // refreshSpbaView appends extra rows to spbaEntities, so this branch changes the
            // shared list as well as the views.
            refreshSpbaView(analyzeType, cloudTableHolder);
        }
        // 基本农田
        else if (analyzeType.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(analyzeType, cloudTableHolder);
        }
        // 自然保护区
        else if (analyzeType.analyseName.equals("自然保护区分析")) {
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
        // 耕地等别
        else if (analyzeType.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(analyzeType, cloudTableHolder);
        }
        // 地灾隐患
        else if (analyzeType.analyseName.contains("地灾隐患分析")) {
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
        // 地灾风险等级分析
        else if (analyzeType.analyseName.contains("地灾风险等级分析")) {
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
        // 生态红线
        else if (analyzeType.analyseName.contains("生态红线分析")) {
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
        // 国家自然保护区
        else if(analyzeType.analyseName.contains("国家自然保护区分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 国情自然保护区
        else if(analyzeType.analyseName.contains("国情自然保护区分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 国家风景区
        else if(analyzeType.analyseName.contains("国家风景区分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 国家公园
        else if(analyzeType.analyseName.contains("国家公园分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 建设用地供应
        else if(analyzeType.analyseName.contains("建设用地供应")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 建设用地批准
        else if(analyzeType.analyseName.contains("建设用地批准")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 土地储备
        else if(analyzeType.analyseName.contains("土地储备分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 自然保护地(地方报备)
        else if(analyzeType.analyseName.contains("自然保护地(地方报备)分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        // 自然保护地_水(涉密)
        else if(analyzeType.analyseName.contains("自然保护地_水(涉密)分析")){
            refreshCommonTypeView(analyzeType,cloudTableHolder);
        }
        else {
            // Names without a dedicated branch also fall to refreshCommonTypeView, so an unlisted
            // analysis kind renders from its query item's table definition.
            refreshCommonTypeView(analyzeType, cloudTableHolder);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page's root view as its key object, so removing that object
        // removes the page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null analyseTypes counts as zero pages, matching getValueDetails, which loads nothing
        // for a null list.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Builds one page: takes the Context from the container on first use, flushes any pending
        // error, inflates the table layout, fills the title, sort icon and default total, renders
        // through refreshView, wires the sort tap and adds the view to the container. The returned
        // view is also the key later passed to isViewFromObject and destroyItem.
        if (mContext == null)
            mContext = container.getContext();
        // This is the first point at which mContext has been assigned, so a load error from the
        // constructor appears with the first page.
        showErrStr();
        // Inflating with a null parent ignores the root's layout_ attributes; the view is attached
        // by container.addView below.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.cloud_service_comon_detail_table, null);
        final CloudDetailTableHolder cloudTableHolder = new CloudDetailTableHolder(view);

        // 设置标题内容
        cloudTableHolder.resultText.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, cloudNodeList));
        // The icon reflects the entity's stored mjSortType, so a page recreated after scrolling
        // away shows the order chosen earlier.
        cloudTableHolder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // Default total: the formatted cloudMj. Renderers that sum or count their own values
        // overwrite it; the others leave it. It is set only here and not on sort taps, so it keeps
        // whatever the last render wrote.
        cloudTableHolder.areasText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));

        refreshView(analyseTypes.get(position), cloudTableHolder);

        // The listener captures position and the holder; a tap changes the entity in analyseTypes
        // itself, updates the icon and re-renders the same holder, and for generic pages this
        // reads the rows from CloudDbManager again on every tap.
        cloudTableHolder.topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                cloudTableHolder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                ComonCloudDetailTableAdapter.this.refreshView(analyseTypes.get(position), cloudTableHolder);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match, which holds because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    /**
     * @param analyseTypes
     * @param cloudId      云ID
     * @param cloudMj      云内面积
     * @Title updateData
     * @Description 刷新适配器
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj) {
        // Replaces the pages' source data and reloads the lists for the new cloud. Every result
        // list is cleared first because getValueDetails only appends. The new entities' mjSortType
        // is used as given, and cloudNodeList is not replaced, so titles keep using the nodes
        // given to the constructor.
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        landTypeEntities.clear();
        ownershipEntities.clear();
        planValues.clear();
        spbaEntities.clear();
        farmValues.clear();
        zrbhqValues.clear();
        landGradeValues.clear();
        dzyhEntities.clear();
        dzfxEntities.clear();
        kqspEntities.clear();
        sthxEntities.clear();
        gjzrbhqEntities.clear();
        gqzrbhqEntities.clear();
        gjfjqEntities.clear();
        gjgyEntities.clear();
        cqJsydgyEntities.clear();
        cqJsydpzEntities.clear();
        cqtdcbEntities.clear();
        // A load error is shown at once if a page has already set mContext; otherwise it waits for
        // the next instantiateItem.
        getValueDetails(analyseTypes, cloudId);
        // getItemPosition is not overridden, so the PagerAdapter default reports existing pages as
        // unchanged; this call updates the page count, while pages already instantiated keep the
        // views they were built with until the pager recreates them.
        notifyDataSetChanged();
    }

}
