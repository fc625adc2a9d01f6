/*
 * Shows local Media images in item_scanimg_layout in one of two modes chosen at construction. With
 * haveSelectPic, row 0 is an add button that calls onChoseScan and rows 1..n show datas[0..n-1];
 * otherwise rows map one to one onto datas and can only be viewed. getItemCount, onBindViewHolder
 * and the click handler all apply the same one-row shift in select mode and must stay in step.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

import java.util.List;

public class ScanImgAdapter extends CommomAdapter<Media> {
    private ChoseScanListener choseScanListener;
    /**
     * Has no setter, so the mode is fixed for the adapter's life; switching it means building a
     * new adapter.
     */
    private boolean haveSelectPic;

    public ScanImgAdapter(boolean haveSelectPic) {
        this.haveSelectPic = haveSelectPic;
    }

    @Override
    public void bindData(final Media data, BaseViewHolder holder, final int position) {
        ImageView img = (ImageView) holder.getView(R.id.img);
        if(haveSelectPic){
            // Row 0's Media carries nothing useful, so its fields are not read and the add
            // drawable is loaded instead.
            if(position==0){
                Glide.with(holder.itemView)
                        .load(R.drawable.add_new_pic)
                        .into(img);
            }
            else{
                Glide.with(holder.itemView)
                        .load(data.getLocalPath())
                        .into(img);
            }
        }
        else{
            Glide.with(holder.itemView)
                    .load(data.getLocalPath())
                    .into(img);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(haveSelectPic){
                    if(position==0){
                        if(choseScanListener!=null){
                            choseScanListener.onChoseScan();
                        }
                    }
                    else{
                        if(choseScanListener!=null){
                            // Subtracting one turns the row back into a list index: tapping row 3
                            // opens datas item 2, which matches the datas.get(position-1) in
                            // onBindViewHolder.
                            choseScanListener.onShowImg(datas,position-1);
                        }
                    }
                }
                else{
                    //只能查看
                    if(choseScanListener!=null){
                        choseScanListener.onShowImg(datas,position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // In select mode the add row is counted too, so null datas gives 1 (only the add button)
        // and three images give 4.
        return !haveSelectPic?super.getItemCount():(datas==null?1:datas.size()+1);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if(haveSelectPic){
            if(position==0){
                // Row 0 has no entry in datas, so an empty Media is built to pass to bindData.
                bindData(new Media(), holder, position);
            }else {
                bindData(datas.get(position-1), holder, position);
            }
        }
        else {
            super.onBindViewHolder(holder, position);
        }
    }

    public void setChoseScanListener(ChoseScanListener choseScanListener) {
        this.choseScanListener = choseScanListener;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_scanimg_layout;
    }

    public interface ChoseScanListener{
        void onChoseScan();
        void onShowImg(List<Media> datas,int position);
    }
}
