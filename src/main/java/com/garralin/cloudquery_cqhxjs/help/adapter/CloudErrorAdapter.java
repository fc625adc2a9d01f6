/*
 * Shows cloud error records in a RecyclerView, one row per entry holding its solved state, its
 * error type and its creation time. The RecyclerView callbacks delegate to createErrorViewHolder
 * and bindError; a tap on a row is passed to the listener as that row's position, and a null list
 * simply shows no rows.
 */
package com.garralin.cloudquery_cqhxjs.help.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CloudErrorAdapter extends RecyclerView.Adapter{
    private List<CloudErrorEntity> errors;
    private CloudErrorItemClickListener listener;

    public CloudErrorAdapter(List<CloudErrorEntity> errors) {
        this.errors = errors;
    }

    public CloudErrorViewHolder createErrorViewHolder(ViewGroup parent, int i){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloud_error_record, parent, false);

        return new CloudErrorViewHolder(view);
    }

    public void setListener(CloudErrorItemClickListener listener) {
        this.listener = listener;
    }

    public void bindError(CloudErrorViewHolder holder, int position){
        //是否解决
        String solve = "";
        // A status of 1 shows as solved and any other value, including 0, as unsolved; the label
        // is wrapped in 【】 brackets.
        if(errors.get(position).getSolveStatus() == 1){
            solve = "已解决";
        } else {
            solve = "未解决";
        }
        holder.solveText.setText("【" + solve + "】");
        holder.typeText.setText(errors.get(position).getErrorType());
        //时间
        String time = "";
        try {
            // The server timestamp is parsed with SDF_CLOUD_ERROR_SERVER and reformatted with
            // SDF_CLOUD_ERROR_DISPLAY; a time that fails to parse leaves the field blank instead
            // of failing the bind.
            Date date = Constant.SDF_CLOUD_ERROR_SERVER.parse(StringUtil.getString(errors.get(position).getCreateTime(),""));
            if (date!=null){
                time = Constant.SDF_CLOUD_ERROR_DISPLAY.format(date);
            }else {
                time = "";
            }

        } catch (ParseException e) {
            time = "";
            e.printStackTrace();
        }
        holder.timeText.setText(StringUtil.getString(time,""));
        //监听事件处理
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return errors == null ? 0 : errors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindError((CloudErrorViewHolder)holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createErrorViewHolder(viewGroup, i);
    }

    //回调接口
    public interface CloudErrorItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Looks up the three text views once per inflated row so binding does not search the layout
     * again.
     */
    class CloudErrorViewHolder extends RecyclerView.ViewHolder{

        //解决情况，错误类型，创建时间
        TextView solveText, typeText, timeText;

        public CloudErrorViewHolder(View itemView) {
            super(itemView);
            solveText = itemView.findViewById(R.id.item_cloud_error_tv_solve);
            typeText = itemView.findViewById(R.id.item_cloud_error_tv_type);
            timeText = itemView.findViewById(R.id.item_cloud_error_tv_time);
        }
    }
}
