/*
 * Fills a grid of analysis types from CloudAnalyseEntity records, one label per cell. Each label
 * shows showAnalyseName, with a leading "多年度" split onto its own line. Selected entries are marked
 * with the selected state and red text, while unselected ones get back the colours the label had
 * when first inflated. Two lookup tables map analysis names to normal and selected drawable ids
 * for the same fifteen names.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 云空间-分析类型选择-适配器
 */

public class CloudTypeOpenAdapter extends BaseAdapter {

    /**
     * The caller's list is kept directly; each entry's isSel flag decides how its cell is drawn.
     */
    private List<CloudAnalyseEntity> analyseTypes; // 数据

    public CloudTypeOpenAdapter(List<CloudAnalyseEntity> analyseTypes) {
        this.analyseTypes = new ArrayList<>();
        this.analyseTypes = analyseTypes;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeOpenItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_type_grid, parent, false);
            holder = new TypeOpenItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypeOpenItemHolder) convertView.getTag();
        }
        // 填充数据
        String showAnalyseName = analyseTypes.get(position).showAnalyseName;
        if (showAnalyseName.startsWith("多年度")) {
            // The prefix is cut off and put on a line of its own, so for example "多年度影像" becomes
            // "多年度" and "影像" on two lines, while "多年影像" (no 度) stays on one line.
            holder.label.setText("多年度\n" + showAnalyseName.substring("多年度".length()));
        } else {
            holder.label.setText(showAnalyseName);
        }
        // Both branches set the state and the colour, because a recycled cell may still carry the
        // previous entry's selection.
        if (analyseTypes.get(position).isSel) {
            holder.label.setSelected(true);
            holder.label.setTextColor(Color.parseColor("#FF0000"));
        } else {
            holder.label.setSelected(false);
            // Restoring the captured ColorStateList, not a single colour, brings back the label's
            // state-dependent colours after a selected cell is reused.
            holder.label.setTextColor(holder.defaultColors);
        }

        return convertView;
    }

    /**
     * Holds the label and its original text colours, read before any setTextColor call can change
     * them.
     */
    class TypeOpenItemHolder {

        TextView label;
        ColorStateList defaultColors;

        public TypeOpenItemHolder(View itemView) {
            this.label = (TextView) itemView.findViewById(R.id.tv_cloud_type);
            // Captured at holder creation, when the label still has the colours from the layout.
            this.defaultColors = this.label.getTextColors();
        }
    }

    /**
     * 分析对应的logo
     * @return 图片资源id
     */
    private int matchAnalysePic(String analyseName) {
        // Returns 0 for any name outside the fifteen listed cases; analyseName must be non-null
        // because switching on a null String throws NullPointerException.
        int pic = 0;
        // Matching is exact string equality, so the name must match a case character for
        // character, brackets in "保护区(国情)" included.
        switch (analyseName) {
            case "多年土地规划":
                pic = R.drawable.cloud_analyzename_plan;
                break;
            case "多年基本农田":
                pic = R.drawable.cloud_analyzename_farm;
                break;
            case "保护区(国情)":
                pic = R.drawable.cloud_analyzename_gqzrbhq_normal;
                break;
            case "自然保护地":
                pic = R.drawable.cloud_analyzename_zrbhq_normal;
                break;
            case "综合分析":
                pic = R.drawable.cloud_analyzename_zhfx_normal;
                break;
            case "审批备案":
                pic = R.drawable.cloud_analyzename_spba_normal;
                break;
            case "最新影像":
                pic = R.drawable.cloud_analyzename_remote_normal;
                break;
            case "多年影像":
                pic = R.drawable.cloud_analyzename_multiremote_normal;
                break;
            case "多年现状":
                pic = R.drawable.cloud_analyzename_multiland_normal;
                break;
            case "耕地等别":
                pic = R.drawable.cloud_analyzename_jbntbh_normal;
                break;
            case "违法用地分析":
                pic = R.drawable.cloud_analyzename_wfyd_normal;
                break;
            case "土地分类":
                pic = R.drawable.cloud_analysename_xianzhuangfenxi;
                break;
            case "土地权属":
                pic = R.drawable.cloud_analysename_tudiquanshu;
                break;
            case "土地规划":
                pic = R.drawable.cloud_analysename_tudiguihua;
                break;
            case "基本农田":
                pic = R.drawable.cloud_analysename_jibennongtian;
                break;
        }
        // Callers should treat 0 as "no picture found".
        return pic;
    }

    /**
     * 分析对应的选中logo
     * @return 图片资源id
     */
    private int matchSelectPic(String analyseName) {
        // Same fifteen names as matchAnalysePic, each paired with its selected-state drawable; any
        // other name yields 0.
        int pic = 0;
        // analyseName must be non-null, as with the normal-picture lookup.
        switch (analyseName) {
            case "多年土地规划":
                pic = R.drawable.cloud_analyzename_plan_sel;
                break;
            case "多年基本农田":
                pic = R.drawable.cloud_analyzename_farm_sel;
                break;
            case "保护区(国情)":
                pic = R.drawable.cloud_analyzename_gqzrbhq_sel;
                break;
            case "自然保护地":
                pic = R.drawable.cloud_analyzename_zrbhq_sel;
                break;
            case "综合分析":
                pic = R.drawable.cloud_analyzename_zhfx_sel;
                break;
            case "审批备案":
                pic = R.drawable.cloud_analyzename_spba_sel;
                break;
            case "最新影像":
                pic = R.drawable.cloud_analyzename_remote_sel;
                break;
            case "多年影像":
                pic = R.drawable.cloud_analyzename_multiremote_sel;
                break;
            case "多年现状":
                pic = R.drawable.cloud_analyzename_multiland_sel;
                break;
            case "耕地等别":
                pic = R.drawable.cloud_analyzename_jbntbh_sel;
                break;
            case "违法用地分析":
                pic = R.drawable.cloud_analyzename_wfyd_sel;
                break;
            case "土地分类":
                pic = R.drawable.cloud_analysename_xianzhuangfenxi_sel;
                break;
            case "土地权属":
                pic = R.drawable.cloud_analysename_tudiquanshu_sel;
                break;
            case "土地规划":
                pic = R.drawable.cloud_analysename_tudiguihua_sel;
                break;
            case "基本农田":
                pic = R.drawable.cloud_analysename_jibennongtian_sel;
                break;
        }
        // A name mapped here and in matchAnalysePic gives the matching pair of normal and selected
        // pictures.
        return pic;
    }
}
