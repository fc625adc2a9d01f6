/*
 * Shows help questions in a RecyclerView, each row with the question text, its status in 【】
 * brackets and its severity level coloured by value. Rows are created by createHelpViewHolder and
 * filled by bindHelp; the payload variant of onBindViewHolder also hooks up the item click
 * listener. setQuestions swaps in a new list and redraws every row, and getQuestions returns
 * whatever list is current.
 */
package com.garralin.cloudquery_cqhxjs.help.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.help.bean.HelpQuestion;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<HelpQuestion> questions;
    private HelpItemClickListener itemClickListener;

    public HelpAdapter(Context context,List<HelpQuestion> questions) {
        this.context = context;
        this.questions = questions;
    }

    public HelpViewHolder createHelpViewHolder(ViewGroup parent, int i){
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_help, parent, false);

        return new HelpViewHolder(view);
    }

    public List<HelpQuestion> getQuestions() {
        return questions;
    }

    public void bindHelp(HelpViewHolder holder, int position){
        holder.contentText.setText(questions.get(position).getContent());
        holder.solveText.setText("【"+questions.get(position).getStatus()+"】");
        holder.degreeText.setText(questions.get(position).getLevel());
        // Exactly "严重" and "中等" get their own colours; every other level, including an empty one,
        // falls to the third colour.
        if(questions.get(position).getLevel().equals("严重")){
            holder.degreeText.setTextColor(Color.parseColor("#D02213"));
        }else if(questions.get(position).getLevel().equals("中等")){
            holder.degreeText.setTextColor(Color.parseColor("#DF9F3E"));
        }else {
            holder.degreeText.setTextColor(Color.parseColor("#717171"));
        }
    }

    public void bindHelp(HelpViewHolder holder, int position, List<Object> payloads){
        // RecyclerView binds through this payload variant; the base implementation hands over to
        // onBindViewHolder(holder, position), which here runs the plain bindHelp, so the row
        // content is filled before the click handler is set.
        super.onBindViewHolder(holder, position, payloads);
        //监听事件回调处理
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    public void setItemClickListener(HelpItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setQuestions(List<HelpQuestion> questions) {
        this.questions = questions;
        // Every row is redrawn since the adapter cannot tell what changed between the two lists.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHelp((HelpViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position, List payloads) {
        bindHelp((HelpViewHolder)holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHelpViewHolder(parent, viewType);
    }

    class HelpViewHolder extends RecyclerView.ViewHolder{
        //内容主体
        TextView contentText;
        //状态和紧急度
        TextView solveText, degreeText;
        //类型区域
        LinearLayout typeLayout;


        public HelpViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.help_tv_content);
            solveText = itemView.findViewById(R.id.help_tv_solve);
            degreeText = itemView.findViewById(R.id.help_tv_degree);
            typeLayout = itemView.findViewById(R.id.ll_help_type);
        }
    }

    //item点击回调接口
    public interface HelpItemClickListener{
        void onItemClick(View view, int position);
    }
}
