/*
 * Lists cloud analysis reports in a RecyclerView, one row per CloudServiceReportBean.
 * onCreateViewHolder inflates a row and wraps its views in a ReportItemHolder. onBindViewHolder
 * then fills in the report number, the request time converted from the stored format to the
 * display format, and a state label chosen from the numeric state. updateData swaps in a new list
 * and asks the view to rebind every row.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 云端-报告-适配器
 */

public class CloudServiceReportAdapter extends RecyclerView.Adapter<CloudServiceReportAdapter.ReportItemHolder> {

    private Context mContext;
    private List<CloudServiceReportBean> listCloudService; // 数据
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;

    public CloudServiceReportAdapter(Context context, List<CloudServiceReportBean> listCloudService) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listCloudService = new ArrayList<>();
        // The adapter keeps the caller's list, not a copy, so a null list means zero rows.
        this.listCloudService = listCloudService;
    }

    @Override
    public int getItemCount() {
        return listCloudService != null ? listCloudService.size() : 0;
    }

    @Override
    public void onBindViewHolder(ReportItemHolder holder, int position) {
        // The number is prefixed, so for example a bh of 12 shows as "NO.12".
        holder.numText.setText("NO." + listCloudService.get(position).bh);
        String requestTimeStr = null; // 请求时间的展示Str
        // A null requestTime skips parsing, leaving requestTimeStr null.
        if (listCloudService.get(position).requestTime != null) {
            try {
                // The stored string is parsed with the database pattern and then re-formatted with
                // the display pattern; if parsing throws, only the stack trace is printed and the
                // row shows the fallback text.
                Date date = Constant.SDF_REQUESTTIME_DB.parse(listCloudService.get(position).requestTime);
                if (date != null) {
                    requestTimeStr = Constant.SDF_REQUESTTIME_DISPLAY.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The fallback "" is handed to StringUtil.getString for when no display string could be
        // built.
        holder.timeText.setText(StringUtil.getString(requestTimeStr, ""));

        // State 1 and state 3 use the same fixed opaque text colour; every other state code,
        // including unknown ones, falls to the in-progress label.
        if (listCloudService.get(position).state == 1) { // 1 成功
            holder.stateText.setText("完成");
            holder.stateText.setTextColor(0xFFF23030);
            // The background is reset in every branch because recycled rows may carry the look of
            // a previous report.
            holder.stateText.setBackgroundColor(Color.TRANSPARENT);
        } else if (listCloudService.get(position).state == 3) { // 3 未完成
            holder.stateText.setText("未完成");
            holder.stateText.setTextColor(0xFFF23030);
            holder.stateText.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.stateText.setText("分析中");
            // The in-progress colour comes from a resource, which is the only reason the adapter
            // keeps mContext.
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.blue2));
            holder.stateText.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public ReportItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recycler_item_cloudservice_report, parent, false);
        ReportItemHolder holder = new ReportItemHolder(itemView);
        return holder;
    }

    /**
     * Replaces the list reference and rebinds all rows; passing null leaves the view empty.
     */
    public void updateData(List<CloudServiceReportBean> listCloudService) {
        this.listCloudService = listCloudService;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's container and three text fields so binding never searches the view tree.
     */
    class ReportItemHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView numText, timeText, stateText;

        public ReportItemHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.item_cloudservice_layout);
            numText = (TextView) itemView.findViewById(R.id.item_cloudservice_num);
            timeText = (TextView) itemView.findViewById(R.id.item_cloudservice_time);
            stateText = (TextView) itemView.findViewById(R.id.item_cloudservice_state);
        }
    }
}
