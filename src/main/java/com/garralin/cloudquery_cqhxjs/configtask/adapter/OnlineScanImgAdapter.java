/*
 * Binds Media items to thumbnails in item_scanimg_layout with the cloud marker always visible, and
 * reports taps on loadable items through ChoseScanListener.onShowImg with the whole list and the
 * tapped position. The image URL is downloadUrl when it is set, else serverpath.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

import java.util.List;

public class OnlineScanImgAdapter extends CommomAdapter<Media> {
    private ChoseScanListener choseScanListener;

    @Override
    public void bindData(final Media data, BaseViewHolder holder, final int position) {
        ImageView img = (ImageView) holder.getView(R.id.img);
        ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
        iv_cloud.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty is true for null as well as "", so serverpath is used whenever
        // downloadUrl is missing or blank.
        String pic = TextUtils.isEmpty(data.getDownloadUrl())?data.getServerpath():data.getDownloadUrl();
        // Only type 1 media whose URL contains "obs" get an image and a click handler. Other items
        // keep the layout's default picture and get no click handler.
        Glide.with(img.getContext()).clear(img);
        img.setImageResource(R.drawable.default_pic);
        holder.itemView.setOnClickListener(null);
        if(data.getType()==1){
            if(pic.contains("obs")){//OBS 存储：请求缩略图
                // The query string is appended to the URL as is, for example ".../a.jpg" becomes
                // ".../a.jpg?x-image-process=image/resize,m_fixed,h_100".
                pic+="?x-image-process=image/resize,m_fixed,h_100";
                Glide.with(img.getContext())
                        .asBitmap()
                        .load(pic)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into(img);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(choseScanListener!=null){
                            // datas is the adapter's whole list, so position indexes into it
                            // directly, and items that got no handler still count toward it.
                            choseScanListener.onShowImg(datas,position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Passing null stops taps being reported; this adapter calls only onShowImg and never
     * onChoseScan.
     */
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
