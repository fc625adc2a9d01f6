/*
 * Lists analysis types for the VIP detail screen, showing each entry's showAnalyseName, with
 * "基本农田保护" renamed to "综合分析". For a selected entry, a baseline under the name is sized from the
 * name's length and shown; for others it is hidden. The width is computed by getPixelsFromSp,
 * which reads display metrics through the context, so the adapter must be built with an Activity.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户VIP详情-分析类型-adapter
 */

public class CloudVipDetailAnalyseAdapter extends BaseAdapter {

    private List<CloudAnalyseEntity> analyseTypes; // 数据
    /**
     * Must be an Activity, since getPixelsFromSp casts it to reach the window manager.
     */
    private Context mContext;

    public CloudVipDetailAnalyseAdapter(List<CloudAnalyseEntity> analyseTypes, Context context) {
        this.analyseTypes = new ArrayList<>();
        this.analyseTypes = analyseTypes;
        this.mContext = context;
    }

    // dp转px
    private int getPixelsFromSp(int offset) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales by densityDpi/160 with integer division, so 56 at densityDpi 480 gives 56 * 480 /
        // 160 = 168 pixels, and any fraction is dropped.
        return (offset * metrics.densityDpi) / 160;
    }

    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    /**
     * Returns the live list, so changes made through it affect what the adapter draws.
     */
    public List<CloudAnalyseEntity> getData() {
        return analyseTypes;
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
        VipDetailItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_detail_analyse, parent, false);
            holder = new VipDetailItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VipDetailItemHolder) convertView.getTag();
        }
        // 填充数据
        String showAnalyseName = analyseTypes.get(position).showAnalyseName;
        // 基本农田保护显示为综合分析
        if (showAnalyseName != null && showAnalyseName.equals("基本农田保护")) showAnalyseName = "综合分析";
        // The shown name is also what the baseline width is based on, so the renamed text sets the
        // width.
        holder.nameText.setText(showAnalyseName);
        if (analyseTypes.get(position).isSel) {
            // 调整baseline宽度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.baseline.getLayoutParams();
            // Allows 14 units per character: "综合分析" has 4 characters, giving 56 before scaling,
            // and a null name gives width 0.
            params.width = getPixelsFromSp((showAnalyseName == null ? 0 : showAnalyseName.length()) * 14);
            holder.baseline.setLayoutParams(params);

            // The width is set before the view is made visible, so the line appears at its new
            // size.
            holder.baseline.setVisibility(View.VISIBLE);
        } else {
            // Unselected rows hide the baseline with GONE, so it takes no space, and leave its
            // width as it was.
            holder.baseline.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the name text and the baseline view of one row.
     */
    class VipDetailItemHolder {

        TextView nameText;
        View baseline;

        public VipDetailItemHolder(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.item_cloud_vip_detail_analyse);
            baseline = itemView.findViewById(R.id.item_cloud_vip_detail_analyse_baseline);
        }
    }
}
