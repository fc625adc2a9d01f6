/*
 * Shows a list of analysis entries as selectable text rows. Each row's label comes from the
 * entry's showAnalyseName, its selected state mirrors isSel, and a tap passes the row position to
 * the listener registered through setOnItemClickListener. The adapter keeps the caller's list
 * itself rather than a copy, and getData hands back that same list, so a caller can change isSel
 * there and then call a notify method to redraw the selection.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailAnalyseRecyclerAdapter extends RecyclerView.Adapter<CloudVipDetailAnalyseRecyclerAdapter.CloudVipDetailAnalyseViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which may be null; getItemCount then
     * reports 0 rows.
     */
    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();
    private Context mContext;

    public CloudVipDetailAnalyseRecyclerAdapter(List<CloudAnalyseEntity> cloudDetailAnalyseTypes, Context context){
        this.analyseTypes = cloudDetailAnalyseTypes;
        mContext = context;
    }

    /**
     * Scales i by densityDpi / 160, multiplying before the integer division; for example, 14 at
     * 480 dpi gives 14 * 480 / 160 = 42. mContext must be an Activity, or the cast throws
     * ClassCastException.
     */
    private int getPixelsFromSp(int i) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return i * localDisplayMetrics.densityDpi / 160;
    }

    public List<CloudAnalyseEntity> getData(){
        return analyseTypes;
    }

    @Override
    public int getItemCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(CloudVipDetailAnalyseViewHolder holder, final int position) {
        String showName = analyseTypes.get(position).showAnalyseName;
        // One stored analysis name is shown under a different fixed label. Any other name,
        // including null, goes to setText unchanged.
        if(showName != null && showName.equals("基本农田保护")){
            showName = "综合分析";
        }
        holder.analyseText.setText(showName);
        // Both branches set the selected state because a recycled holder still carries the state
        // of the row it last showed.
        if(analyseTypes.get(position).isSel){
            holder.analyseText.setSelected(true);
        }else{
            holder.analyseText.setSelected(false);
        }
        // The listener is read when the click happens, so one set after binding still gets clicks.
        // The position reported is the one captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null)mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public CloudVipDetailAnalyseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudservice_detail_analyse, parent, false);
        CloudVipDetailAnalyseViewHolder viewHolder = new CloudVipDetailAnalyseViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    class CloudVipDetailAnalyseViewHolder extends RecyclerView.ViewHolder {
        TextView analyseText;

        public CloudVipDetailAnalyseViewHolder(View itemView) {
            super(itemView);
            analyseText = (TextView) itemView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }
}
