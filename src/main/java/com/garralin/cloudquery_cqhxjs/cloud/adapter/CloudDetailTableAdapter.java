/*
 * Feeds a ViewPager with one table page per analysis in the list it is given, each page showing
 * the rows fetched for that analysis on one query. Construction and updateData pull each
 * analysis's rows from CloudDbManager into a member list per analysis kind, collecting failure
 * messages and clearing that kind's list when a lookup fails. instantiateItem inflates a page,
 * fills the shared header from CloudUtil and the query area, then refreshView picks a renderer by
 * analysis name. Each renderer sets header labels and column visibility, sorts its list in place,
 * and binds a list adapter to it. Tapping the area header flips the entity's sort type and
 * re-renders the same page, and error text waits until a Context is known, which is first set in
 * instantiateItem.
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
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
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
 * 云查询表格adapter
 */

public class CloudDetailTableAdapter extends PagerAdapter {

    /**
     * Null until the first instantiateItem copies the container's Context; it is what
     * getValueDetails passes to CloudDbManager.getInstance and what showErrStr needs before it can
     * toast.
     */
    private Context mContext;
    /**
     * One page per entry, in list order; the header click changes each entry's mjSortType in
     * place, so the chosen order is kept on the caller's objects rather than in the adapter.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    /**
     * Query id handed to every CloudDbManager lookup; replaced by updateData.
     */
    private String cloudId;
    /**
     * Total area of the query, written into each page header and used by the prime-farmland page
     * to derive its complementary row.
     */
    private double cloudMj;
    /**
     * Given to CloudUtil to build each page's result line; set only by the constructor.
     */
    private List<CloudNode> cloudNodeList;
    /**
     * Result lists, one per analysis kind, filled by CloudDbManager as out-parameters and later
     * sorted in place by the renderers. The list adapters wrap these same lists, so reordering a
     * list reorders what its bound table shows.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<LandTypeEntity>();
    private List<OwnershipEntity> ownershipEntities = new ArrayList<OwnershipEntity>();
    /**
     * Plan and prime-farmland results share ValueEntity and one list adapter class but are kept in
     * separate lists.
     */
    private List<ValueEntity> planValues = new ArrayList<>();
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    /**
     * Unlike the other lists, this one can grow while rendering: refreshPrimeFarmView appends a
     * derived row when it holds one recognised row or none.
     */
    private List<ValueEntity> farmValues = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();
    private List<KqspEntity> kqspEntities = new ArrayList<>();
    private List<SthxEntity> sthxEntities = new ArrayList<>();
    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
    private List<GjgyEntity> gjgyEntities = new ArrayList<>();
    /**
     * Pending error text from the last fetch; kept until showErrStr has a Context to toast it,
     * then set to null so it shows once.
     */
    private String mErrStr;

    /**
     * Fetches all result data at once, before any page exists; because no Context is known yet,
     * failure text is only stored here and toasted when the first page is instantiated.
     */
    public CloudDetailTableAdapter(
            List<CloudAnalyseEntity> analyseTypes,
            String cloudQueryId, double cloudMj,
            List<CloudNode> cloudNodeList) {
        super();
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudQueryId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;
        getValueDetails(this.analyseTypes, cloudId);
    }

    /**
     * Toggles between Desc and Asc; any other value, None included, maps to None, so a page whose
     * entity starts at None keeps the neutral icon and the ascending order the comparators use for
     * non-Desc types.
     */
    private SortType changeMjSortType(SortType src) {
        SortType dst = SortType.None;
        switch (src) {
            case Desc:
                dst = SortType.Asc;
                break;
            case Asc:
                dst = SortType.Desc;
                break;
            default:
                break;
        }
        return dst;
    }

    /**
     * Icon for the area column's sort state: drop for Desc, rise for Asc, the neutral sort icon
     * for anything else.
     */
    private int getMjSortTypeResId(SortType type) {
        int resId = R.mipmap.sort;
        switch (type) {
            case Desc:
                resId = R.mipmap.drop;
                break;
            case Asc:
                resId = R.mipmap.rise;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Walks the analyses in order and, per recognised name, asks CloudDbManager to write the rows
     * for cloudId into that kind's list. A false return means failure: the local message and a
     * newline are added to the combined text and the list is emptied. Names matching no branch
     * fetch nothing.
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, String cloudId) {
        // Combined error text across all analyses; with a null or empty list it stays empty,
        // mErrStr becomes the empty string, and showErrStr ignores it.
        StringBuffer errStrBuf = new StringBuffer();
        if (analyseTypes != null && analyseTypes.size() > 0) {
            for (CloudAnalyseEntity cloudAnalyseEntity : analyseTypes) {
                // A fresh buffer per analysis so one lookup's message is not carried into another
                // analysis's report.
                StringBuffer errStrBufLocal = new StringBuffer();
                // The first seven names are compared with equals, the rest with contains. Exact
                // matching keeps names such as 国家自然保护区分析 and 国情自然保护区分析, which both contain
                // 自然保护区分析, from being caught by that branch; they fall through to their own
                // branches further down.
                if (cloudAnalyseEntity.analyseName.equals("地类分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, landTypeEntities, errStrBufLocal);
                    // Clearing on failure leaves the page with an empty table rather than whatever
                    // the lookup wrote before it failed.
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        landTypeEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("权属分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, ownershipEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        ownershipEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("基本农田分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, farmValues, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        farmValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("规划分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, planValues, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        planValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("审批备案分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, spbaEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        spbaEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("自然保护区分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, zrbhqValues, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        zrbhqValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("耕地等别分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, landGradeValues, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        landGradeValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("地灾隐患分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, dzyhEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        dzyhEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("地灾风险等级分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, dzfxEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        dzfxEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("生态红线分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, sthxEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        sthxEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("国家自然保护区分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, gjzrbhqEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        gjzrbhqEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("国情自然保护区分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, gqzrbhqEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        gqzrbhqEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("国家风景区分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, gjfjqEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        gjfjqEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("国家公园分析")) {
                    boolean flg = CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(
                            cloudAnalyseEntity.cloudQueryItem, cloudId, gjgyEntities, errStrBufLocal);
                    if (!flg) {
                        errStrBuf.append(errStrBufLocal).append("\n");
                        gjgyEntities.clear();
                    }
                }
            }
        }
        // trim drops the newline after the last message; two failures with messages A and B give
        // A, a newline, then B.
        mErrStr = errStrBuf.toString().trim();
        showErrStr();
    }

    /**
     * Toasts pending error text once a Context exists. Both getValueDetails and every
     * instantiateItem call it, so text stored before any page existed appears when the first page
     * is built.
     */
    private void showErrStr() {
        if (mContext != null && !TextUtils.isEmpty(mErrStr)) {
            ToastUtil.showMsgLongTime(mContext, mErrStr);
            // Cleared after showing so later instantiateItem calls for other pages do not repeat
            // the toast.
            mErrStr = null;
        }
    }


    /**
     * 隐患分析查询结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshDzyhView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Three-column page: name on the left, hazard type in the middle, count on the right, with
        // both dividers shown.
        holder.topLeftView.setText("名称");
        holder.topMidView.setText("灾害类型");
        holder.topRightTextView.setText("个数");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.VISIBLE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//灾害隐患 底部的标签
        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        // Weight 2 when both the left and middle header columns are visible, as here; pages that
        // show only one of them use 1.
        params.weight = 2;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.count > o2.count ? -1 :
                            (o1.count < o2.count ? 1 : 0);
                }else{
                    retVal = o1.count > o2.count ? 1 :
                            (o1.count < o2.count ? -1 : 0);;
                }
                return retVal;
            }
        });
        // Unlike the area pages, this one totals counts, e.g. entries with counts 3 and 5 give 8.
        int sum = 0;
        for (DzyhEntity entity : dzyhEntities) {
            sum += entity.count;
        }
        // Overwrites the query area that instantiateItem wrote into areasView just before calling
        // refreshView, so this page's total is a number of hazards rather than an area.
        holder.areasView.setText(String.valueOf(sum));
        // A new adapter on every refresh, wrapping the already sorted shared list.
        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 国家风景区结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshGjfjqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Two-column layout: the left header and its divider are hidden and the middle column
        // carries the scenic-area name beside the area.
        holder.topMidView.setText("景区名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        // One visible column before the area column, so weight 1.
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);;
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (GjfjqEntity entity : gjfjqEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 国家公园结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshGjgyView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Same two-column layout and mj ordering as the scenic-area page, applied to the park
        // list.
        holder.topMidView.setText("公园名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);;
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (GjgyEntity entity : gjgyEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 国家自然保护区结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshGjzrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Three columns: reserve name on the left, type in the middle, area on the right, both
        // dividers shown.
        holder.topLeftView.setText("保护区名称");
        holder.topMidView.setText("类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.VISIBLE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//保护区 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 2;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (GjzrbhqEntity entity : gjzrbhqEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 国情自然保护区分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshGqzrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Same three-column shape as the national reserve page, but with type on the left and name
        // in the middle.
        holder.topLeftView.setText("类型");
        holder.topMidView.setText("名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.VISIBLE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//保护区 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 2;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);;
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (GqzrbhqEntity entity : gqzrbhqEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 耕地等别标签展示
     *
     * @param list
     * @param holder
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> list, ViewHolder holder) {
        // Drops 非耕地 rows so the label list names only real grades. It builds its own list, so
        // landGradeValues and its area order are left as they were.
        List<LandGradeEntity> filterList = new ArrayList<>();
        for (LandGradeEntity entity : list) {
            if (!entity.landGrade.equals("非耕地")) {
                filterList.add(entity);
            }
        }
        // With nothing left after filtering the label list is hidden; on the grade page this
        // method alone decides that list's visibility.
        if (CollectionUtil.isEmpty(filterList)) {
            holder.labelListView.setVisibility(View.GONE);
        } else {
            holder.labelListView.setVisibility(View.VISIBLE);
            Collections.sort(filterList, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                    // Orders by the integer before 等, so 2等 sorts before 10等 (2 minus 10 gives
                    // -8), where plain string order would put 10等 first. A grade text that is
                    // empty or has no 等 gets 0, as does one StringUtil.getInt falls back on with
                    // its 0 default, and so sorts ahead of grades numbered 1 or more.
                    int l1 = 0, l2 = 0;
                    String ln1 = StringUtil.getString(o1.landGrade, "");
                    if (!TextUtils.isEmpty(ln1)) {
                        int idx1 = ln1.indexOf("等");
                        if (idx1 >= 0) {
                            l1 = StringUtil.getInt(ln1.substring(0, idx1), 0);
                        }
                    }
                    String ln2 = StringUtil.getString(o2.landGrade, "");
                    if (!TextUtils.isEmpty(ln2)) {
                        int idx2 = ln2.indexOf("等");
                        if (idx2 >= 0) {
                            l2 = StringUtil.getInt(ln2.substring(0, idx2), 0);
                        }
                    }
                    return l1 - l2;
                }
            });
            // Binds the label list to the filtered, grade-ordered copy.
            CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(filterList);
            holder.labelListView.setAdapter(adapter);
        }
    }

    /**
     * 耕地等别分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshLandGradeView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Shows the grade on the left beside the area, with the middle column hidden; the label
        // list's visibility is left to refreshLandGradeLabel at the end.
        holder.topLeftView.setText("耕地等别");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        double sum = 0;
        for (LandGradeEntity entity : landGradeValues) {
            sum += entity.value;
        }
        // Sorts by area value with the same Desc-or-ascending rule; this is the order of the main
        // table, separate from the grade order of the labels.
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.value > o2.value ? -1 :
                            (o1.value < o2.value ? 1 : 0);
                }else{
                    retVal = o1.value > o2.value ? 1 :
                            (o1.value < o2.value ? -1 : 0);;
                }
                return retVal;
            }
        });
        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        holder.contentListView.setAdapter(adapter);
        // Runs after the main adapter is set and receives the freshly sorted list, but only reads
        // it to build its own filtered copy.
        refreshLandGradeLabel(landGradeValues, holder);
    }

    /**
     * 地类分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshLandTypeView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Two-column page: land-type name in the middle, area on the right.
        holder.topMidView.setText("地类名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//地类 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (LandTypeEntity entity : landTypeEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 权属分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshOwnershipView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // The owning unit goes in the left column and the middle column is hidden.
        holder.topLeftView.setText("权属单位");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);;
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (OwnershipEntity entity : ownershipEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 规划分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshPlanView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Two-column page listing plan categories with their area values.
        holder.topMidView.setText("类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//规划 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        double sum = 0;
        for (ValueEntity entity : planValues) {
            sum += entity.value;
        }
        // Orders by value: Desc largest first, otherwise ascending.
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.value > o2.value ? -1 :
                            (o1.value < o2.value ? 1 : 0);
                }else{
                    retVal = o1.value > o2.value ? 1 :
                            (o1.value < o2.value ? -1 : 0);;
                }
                return retVal;
            }
        });
        // Same adapter class as the prime-farmland page, over the plan list.
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 基本农田分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Two-column page whose rows are prime and non-prime farmland areas.
        holder.topMidView.setText("类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//基本农田 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        // Sum of the fetched values, used below to derive the missing complementary row.
        double sum = 0;
        for (ValueEntity entity : farmValues) {
            sum += entity.value;
        }
        // Pads the table so both 基本农田 and 非基本农田 rows appear when the fetch returned one recognised
        // row or none. After padding the list holds two entries, so later refreshes of this page,
        // such as sort clicks, do not pad again.
        if (farmValues.size() == 1) {
            // A single row with any other name matches no case and is left alone.
            switch (farmValues.get(0).name) {
                case "基本农田":
                    ValueEntity valueEntity_fbn = new ValueEntity();
                    valueEntity_fbn.name = "非基本农田";
                    valueEntity_fbn.isSel = false;
                    // Complement of the query area: cloudMj 100 and a 基本农田 row of 30 give a 非基本农田
                    // row of 70, whose share is 1 minus the fetched row's persent.
                    valueEntity_fbn.value = cloudMj - sum;
                    valueEntity_fbn.persent = 1 - farmValues.get(0).persent;
                    // If the fetched area exceeds the query area, e.g. 100.5 against 100, the
                    // difference is -0.5, and value and share are both set to 0 instead.
                    if (valueEntity_fbn.value < 0) {
                        valueEntity_fbn.value = 0;
                        valueEntity_fbn.persent = 0;
                    }
                    farmValues.add(valueEntity_fbn);
                    break;
                // Mirror case: the fetched row is 非基本农田 and the derived row is 基本农田, computed the
                // same way.
                case "非基本农田":
                    ValueEntity valueEntity_fjbn = new ValueEntity();
                    valueEntity_fjbn.name = "基本农田";
                    valueEntity_fjbn.isSel = false;
                    valueEntity_fjbn.value = cloudMj - sum;
                    valueEntity_fjbn.persent = 1 - farmValues.get(0).persent;
                    if (valueEntity_fjbn.value < 0) {
                        valueEntity_fjbn.value = 0;
                        valueEntity_fjbn.persent = 0;
                    }
                    farmValues.add(valueEntity_fjbn);
                    break;
            }
        } else if (farmValues.size() == 0) {
            ValueEntity valueEntity = new ValueEntity();
            valueEntity.name = "非基本农田";
            valueEntity.isSel = false;
            valueEntity.value = cloudMj;
            valueEntity.persent = 1;
            farmValues.add(valueEntity);
            ValueEntity valueEntity2 = new ValueEntity();
            valueEntity2.name = "基本农田";
            valueEntity2.isSel = false;
            valueEntity2.value = 0;
            valueEntity2.persent = 0;
            farmValues.add(valueEntity2);
        }
        // Sorting runs after padding, so the derived rows also take their place by value.
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.value > o2.value ? -1 :
                            (o1.value < o2.value ? 1 : 0);
                }else{
                    retVal = o1.value > o2.value ? 1 :
                            (o1.value < o2.value ? -1 : 0);;
                }
                return retVal;
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 审批备案分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshSpbaView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Approval number on the left; the ordering reads approvalMj rather than an mj field.
        holder.topLeftView.setText("批准文号");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//审批备案 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        double sum = 0;
        for (SpbaEntity entity : spbaEntities) {
            sum += entity.approvalMj;
        }
        // Desc puts the largest approved area first, any other type the smallest.
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.approvalMj > o2.approvalMj ? -1 :
                            (o1.approvalMj < o2.approvalMj ? 1 : 0);
                }else{
                    retVal = o1.approvalMj > o2.approvalMj ? 1 :
                            (o1.approvalMj < o2.approvalMj ? -1 : 0);;
                }
                return retVal;
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 生态红线分析查询结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshSthxView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Three columns: red-line name on the left, type in the middle, area on the right.
        holder.topLeftView.setText("红线命名");
        holder.topMidView.setText("红线类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.VISIBLE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//红线 底部的标签
        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 2;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (SthxEntity entity : sthxEntities) {
            sumArea += entity.mj;
        }
        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 刷新视图
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshView(CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Dispatches by analysis name to the renderer for that kind. It runs from instantiateItem
        // and again on each sort click with the same holder, so every renderer sets the visibility
        // of each header column and divider rather than relying on the layout's defaults. A name
        // matching no branch leaves only the header that instantiateItem filled.
        if (analyseEntity.analyseName.equals("地类分析")) {
            refreshLandTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("权属分析")) {
            refreshOwnershipView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("规划分析")) {
            refreshPlanView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("审批备案分析")) {
            refreshSpbaView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
            refreshZrbhqView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(analyseEntity, holder);
        }else if (analyseEntity.analyseName.contains("地灾隐患分析")) {
            refreshDzyhView(analyseEntity,holder);
        }else if (analyseEntity.analyseName.contains("地灾风险等级分析")) {
            refreshdzfxView(analyseEntity,holder);
        }else if (analyseEntity.analyseName.contains("生态红线分析")) {
            refreshSthxView(analyseEntity,holder);
        }else if (analyseEntity.analyseName.contains("国家自然保护区分析")) {
            refreshGjzrbhqView(analyseEntity,holder);
        }else if (analyseEntity.analyseName.contains("国情自然保护区分析")) {
            refreshGqzrbhqView(analyseEntity,holder);
        }else if (analyseEntity.analyseName.contains("国家风景区分析")) {
            refreshGjfjqView(analyseEntity,holder);
        }else if (analyseEntity.analyseName.contains("国家公园分析")) {
            refreshGjgyView(analyseEntity,holder);
        }
   }

    /**
     * 自然保护区分析结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshZrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Three columns: name on the left, functional zone in the middle, area on the right.
        holder.topLeftView.setText("名称");
        holder.topMidView.setText("功能分区");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.VISIBLE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//保护区 底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 2;
        holder.totalView.setLayoutParams(params);
        double sum = 0;
        for (ZrbhqEntity entity : zrbhqValues) {
            sum += entity.value;
        }
        // Orders by value: Desc largest first, otherwise ascending.
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.value > o2.value ? -1 :
                            (o1.value < o2.value ? 1 : 0);
                }else{
                    retVal = o1.value > o2.value ? 1 :
                            (o1.value < o2.value ? -1 : 0);;
                }
                return retVal;
            }
        });
        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * 地灾风险分析查询结果展示
     *
     * @param analyseEntity
     * @param holder
     */
    private void refreshdzfxView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        // Two-column page: risk-grade zone in the middle, area on the right, left column hidden.
        holder.topMidView.setText("地灾等级分区");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.firstDividerView.setVisibility(View.GONE);
        holder.secondDividerView.setVisibility(View.VISIBLE);
        holder.labelListView.setVisibility(View.GONE);//底部的标签

        //总个数的提示语显示的位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        params.weight = 1;
        holder.totalView.setLayoutParams(params);
        //进行排序
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {
                int retVal = -1;
                if (analyseEntity.mjSortType == SortType.Desc){
                    retVal = o1.mj > o2.mj ? -1 :
                            (o1.mj < o2.mj ? 1 : 0);
                }else{
                    retVal = o1.mj > o2.mj ? 1 :
                            (o1.mj < o2.mj ? -1 : 0);
                }
                return retVal;
            }
        });
        double sumArea = 0;
        for (DzfxEntity entity : dzfxEntities) {
            sumArea += entity.mj;
        }
        // A new adapter over the sorted risk list, replacing whatever the table held.
        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.contentListView.setAdapter(adapter);
    }



    /**
     * Removes the page view that instantiateItem added; the object is that view, since
     * instantiateItem returns it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A null analysis list gives an empty pager.
     */
    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    /**
     * Builds one page: picks up the Context on first use, shows pending error text, inflates the
     * table layout, fills the shared header, renders the analysis body and wires the sort toggle.
     * The inflated view is both added to the container and returned as the page key, which
     * isViewFromObject and destroyItem rely on.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The first page supplies the Context used for later toasts and for the CloudDbManager
        // lookups that updateData triggers.
        if (mContext == null) {
            mContext = container.getContext();
        }
        // Shows any failure text gathered while no Context was known.
        showErrStr();
        // Inflated without a parent; the view is attached by addView below.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_detail_table, null);
        final ViewHolder holder = new ViewHolder(view);
        // The result line comes from CloudUtil, built from this page's analysis name and the
        // query's node list.
        holder.resultView.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, cloudNodeList));
        // The icon reflects the sort state stored on the entity, so a recreated page shows the
        // order last chosen.
        holder.sortIconView.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // Query area formatted with Constant.DF_CLOUD_RESULT_DISPLAY; refreshView runs after this,
        // so a renderer may overwrite it, as the hazard page does with its count total.
        holder.areasView.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));

        refreshView(analyseTypes.get(position), holder);

        //设置点击监听,改变面积的排序
        holder.topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored sort type first, so the icon and the re-render that follow both
                // see the new value.
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                holder.sortIconView.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                // Re-running the renderer re-sorts the shared list and binds a new adapter, so the
                // table shows the new order at once.
                refreshView(analyseTypes.get(position), holder);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Pages are keyed by their own root view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Caches the views of one inflated page; built once per instantiateItem and reused by the
     * re-renders that sort clicks trigger.
     */
    class ViewHolder {
        private TextView resultView;
        private TextView topLeftView;
        private TextView topMidView;
        private TextView topRightTextView;
        private ImageView sortIconView;
        private View topRightView;
        private View firstDividerView;
        private View secondDividerView;
        private TextView totalView;
        private TextView areasView;
        private ListView contentListView;
        private ListView labelListView;

        public ViewHolder(View view) {
            // Besides looking up views, the constructor hides the drawn-area and calculated-area
            // labels this layout contains, on every page.
            resultView = (TextView) view.findViewById(R.id.cloud_detail_table_result);
            ((TextView) view.findViewById(R.id.cloud_detail_table_mj_draw)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.cloud_detail_table_mj_cal)).setVisibility(View.GONE);
            topLeftView = (TextView) view.findViewById(R.id.cloud_detail_table_top_left);
            topMidView = (TextView) view.findViewById(R.id.cloud_detail_table_top_mid);
            topRightTextView = (TextView) view.findViewById(R.id.cloud_detail_table_top_right_tv);
            // The clickable area-column header; instantiateItem attaches the sort listener to this
            // view rather than to its text.
            topRightView = view.findViewById(R.id.cloud_detail_table_top_right);
            sortIconView = (ImageView) view.findViewById(R.id.cloud_detail_table_top_right_iv);
            firstDividerView = view.findViewById(R.id.cloud_detail_table_top_divider_first);
            secondDividerView = view.findViewById(R.id.cloud_detail_table_top_divider_second);

            //显示总个数和面积
            view.findViewById(R.id.ll_cloud_detail_table_total).setVisibility(View.VISIBLE);
            // The total row and its underline are made visible because every page writes a total
            // into areasView.
            view.findViewById(R.id.cloud_detail_total_below_line).setVisibility(View.VISIBLE);
            totalView = (TextView) view.findViewById(R.id.cloud_detail_table_total);
            areasView = (TextView) view.findViewById(R.id.cloud_detail_table_areas);
            contentListView = (ListView) view.findViewById(R.id.cloud_detail_table_content_lv);
            // Secondary list used only by the land-grade page for its grade labels; every other
            // renderer hides it.
            labelListView = (ListView) view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }

    /**
     * Swaps in a new analysis list, query id and area, refetches each analysis's rows into the
     * member lists and notifies the pager; cloudNodeList stays as the constructor set it.
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes,
                           String cloudQueryId, double cloudMj) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudQueryId;
        this.cloudMj = cloudMj;
        // Once a page has been instantiated mContext is set, so any failure text from this fetch
        // is toasted straight away.
        getValueDetails(analyseTypes, cloudId);
        notifyDataSetChanged();
    }
}
