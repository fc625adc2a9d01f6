/*
 * Shows a list of QuestionAnswerPic images as square cells, loading each URL with Glide and
 * showing a default icon if the load fails. Each cell is sized in its holder's constructor to a
 * third of the screen width minus a margin, which matches the three-column grid AnswerListAdapter
 * sets up. Taps go to an optional PicListener with the cell's bound position, and the delete icon
 * is hidden on every bind.
 */
package com.garralin.cloudquery_cqhxjs.help.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

import java.util.List;

public class PicAdapter extends RecyclerView.Adapter {
    private List<QuestionAnswerPic> pics;
    private PicListener picListener;

    public PicAdapter(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newPicViewHolder(viewGroup, i);
    }

    public void setPicListener(PicListener picListener) {
        this.picListener = picListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPic((PicViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return pics == null ? 0 : pics.size();
    }

    public PicViewHolder newPicViewHolder(ViewGroup viewGroup, int i) {
        return new PicViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_et_qusetion_pic, null));
    }

    public void bindPic(PicViewHolder viewHolder, int position) {
        QuestionAnswerPic questionAnswerPic = pics.get(position);
        // centerCrop fills the square cell and crops whatever overflows.
        RequestOptions options = new RequestOptions().error(R.mipmap.icon_default).centerCrop();//加载失败时显示默认图片
        Glide.with(viewHolder.itemView)
                .load(questionAnswerPic.getUrl())
                .apply(options)
                .into(viewHolder.picImage);

        // Every bound cell hides the delete icon, so in this adapter the delete listener below has
        // no visible view to take taps.
        viewHolder.deleteView.setVisibility(View.GONE);
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picListener != null) {
                    picListener.onPicDelete(position);
                }
            }
        });

        // As with delete, the position is captured at bind time.
        viewHolder.picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picListener != null) {
                    picListener.onPicClick(position);
                }
            }
        });
    }

    public interface PicListener {
        void onPicDelete(int pos);

        void onPicClick(int pos);
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageView picImage;
        private ImageView deleteView;

        public PicViewHolder(View itemView) {
            super(itemView);
            // Worked example: on a screen 1080 pixels wide where dip2px(20) gives 60, width
            // becomes 1020 and each cell is 340 by 340 pixels. Integer division drops any
            // remainder.
            int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            width = width - DensityUtil.dip2px(itemView.getContext(), 20);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));
            // Padding from dip2px(4) on the sides and dip2px(2) on top and bottom separates the
            // cells inside each square.
            itemView.setPadding(DensityUtil.dip2px(itemView.getContext(), 4), DensityUtil.dip2px(itemView.getContext(), 2),
                    DensityUtil.dip2px(itemView.getContext(), 4), DensityUtil.dip2px(itemView.getContext(), 2));
            picImage = itemView.findViewById(R.id.pic_iv);
            deleteView = itemView.findViewById(R.id.add_sample_iv);
        }
    }
}
