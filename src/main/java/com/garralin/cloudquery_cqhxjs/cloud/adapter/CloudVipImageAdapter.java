/*
 * Binds image rows for an analysis detail view. Each row draws a framed background scaled from the
 * screen width and labels the image source and shoot time. For a RemoteImageEntity these come from
 * the JSON metaInfo; otherwise the shoot time falls back to the year of the entity's date. The
 * image loads through Glide from layerPic or imgPath, and when neither is present a message built
 * from showAnalyseName appears instead. SurveyApp supplies the lookup that turns a source key into
 * a display name. updateData swaps in a new list and names and then redraws, while clearData
 * empties the current list in place.
 */
package com.garralin.cloudquery_cqhxjs.cloud.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.ImageEntity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_cqhxjs.util.BitmapUtils;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudVipImageAdapter extends RecyclerView.Adapter<CloudVipImageAdapter.CloudVipImageViewHolder> {
    private String analyzeName;
    private String showAnalyseName;
    private List<ImageEntity> imageList = new ArrayList<>();
    private SurveyApp mApp;

    private static final SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");

    public CloudVipImageAdapter(SurveyApp app, String analyzeName, List<ImageEntity> imageList, String showAnalyseName){
        this.mApp = app;
        this.analyzeName = analyzeName;
        // Keeps the caller's list rather than a copy, so clearData also empties the caller's list.
        // A null list counts as empty in getItemCount, but clearData would throw on it.
        this.imageList = imageList;
        this.showAnalyseName = showAnalyseName;
    }

    public void clearData(){
        this.analyzeName = "";
        imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public void onBindViewHolder(CloudVipImageViewHolder holder, int position) {
        int width = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int height = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams layoutParams = holder.frameView.getLayoutParams();
        // 3 / density is float division, but height * width / 1080 is integer division done first.
        // For example, width 720, height 400 and density 2.0 give 400 * 720 / 1080 = 266, then 266
        // * 1.5 = 399 px. With width 1080, height 600 and density 3.0 the result stays at 600.
        layoutParams.height = (int)((3 / holder.itemView.getContext().getResources().getDisplayMetrics().density * (height * width / 1080)));
        holder.frameView.setLayoutParams(layoutParams);

        // A new frame bitmap is built on every bind, sized to the full screen width and the
        // dimension height, from the two album drawables.
        Bitmap frame = BitmapUtils.combinateFrame(holder.itemView.getContext(), width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        holder.frameView.setBackground(new BitmapDrawable(frame));

        ImageEntity imageEntity = imageList.get(position);
        String temporalString = null;
        String sourceString = null;
        // Only remote entries carry metaInfo. For any other entry both strings stay null, so the
        // source shows the fallback name and the time comes from imageEntity.date.
        if(imageEntity instanceof RemoteImageEntity){
            RemoteImageEntity remoteImageEntity = (RemoteImageEntity)imageEntity;
            if(!TextUtils.isEmpty(remoteImageEntity.metaInfo)){
                JSONObject meta_JsonObject = null;
                try {
                    meta_JsonObject = new JSONObject(remoteImageEntity.metaInfo);
                    GwJSONObject meta_GWJsonObject = new GwJSONObject(meta_JsonObject);
                    // The source key is read under SJY and the shoot time under SX, both through
                    // GwJSONObject.
                    String sourceId = meta_GWJsonObject.getString("SJY", "null" , "");
                    sourceString = sourceId;
                    String shootTime = meta_GWJsonObject.getString("SX", "null", "");
                    temporalString = shootTime;
                } catch (JSONException e) {
                    // After a parse failure the time is reset to null, so the label falls back to
                    // the entity's date.
                    e.printStackTrace();
                    temporalString = null;
                }
            }
        }

        // Resolve the satellite name from the source key, falling back to "unknown"
        String sourceValue;
        // Short-circuiting means the app lookup runs only for a non-empty key other than the
        // placeholder. The fallback applies if the key is empty, is the placeholder, maps to
        // nothing, or maps to the placeholder.
        if(TextUtils.isEmpty(sourceString) || sourceString.equals("无")
                || TextUtils.isEmpty(sourceValue = mApp.getImageSourceValueByKey(sourceString))
                || sourceValue.equals("无")){
            sourceValue = "未知";
        }

        holder.sourceText.setText("卫星：" + sourceValue);

        String dateString;
        // A metadata time is shown whole. A plain entity date is cut to its first four characters
        // plus a space, so "2019-05-03" shows as "2019 ". That date must be at least four
        // characters long, or substring throws.
        if(!TextUtils.isEmpty(temporalString))dateString = temporalString;
        else dateString = StringUtil.getString(imageEntity.date, "");
        if(!TextUtils.isEmpty(dateString)){
            if(!TextUtils.isEmpty(temporalString)){
                holder.temporalText.setText("拍摄时间：" + StringUtil.getString(dateString, ""));
            }else{
                holder.temporalText.setText("拍摄时间：" + StringUtil.getString(dateString, "").substring(0, 4) + " ");
            }
        }else{
            holder.temporalText.setText("");
        }

        // layerPic wins over imgPath. Each branch sets the visibility of both views because
        // recycled holders keep the last row's state.
        if(imageEntity.layerPic != null){
            holder.noneView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading); //占位图
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(imageEntity.layerPic)
                    .apply(options)
                    .into(holder.imageView);
        }
        else if(!TextUtils.isEmpty(imageEntity.imgPath)){
            holder.noneView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading); //占位图
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(imageEntity.imgPath)
                    .apply(options)
                    .into(holder.imageView);
        }
        else{
            holder.imageView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.VISIBLE);
            // An empty name is passed straight to setText. One fixed name gets its own fixed
            // message, and any other name is placed inside the generic "none in range" sentence.
            if(TextUtils.isEmpty(showAnalyseName))holder.emptyText.setText(showAnalyseName);
            else if(showAnalyseName.equals("多年影像")) holder.emptyText.setText("查询范围内无当年影像信息");
            else holder.emptyText.setText("查询范围内无" + showAnalyseName + "信息");
        }
    }

    @Override
    public CloudVipImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_image_layout, parent, false);
        CloudVipImageViewHolder viewHolder = new CloudVipImageViewHolder(view);
        return viewHolder;
    }

    /**
     * Stores the new list itself rather than a copy. A later clearData empties this list, not the
     * one passed to the constructor.
     */
    public void updateData(String analyzeName, List<ImageEntity> imageList, String showAnalyseName){
        this.analyzeName = analyzeName;
        this.imageList = imageList;
        this.showAnalyseName = showAnalyseName;
        notifyDataSetChanged();
    }

    class CloudVipImageViewHolder extends RecyclerView.ViewHolder {
        TextView sourceText;
        TextView temporalText;
        ImageView imageView;
        View noneView;
        View frameView;
        TextView emptyText;

        public CloudVipImageViewHolder(View itemView) {
            super(itemView);
            sourceText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_source_tv);
            temporalText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_temporal_tv);
            imageView = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_iv);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
            frameView= itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyText = (TextView) itemView.findViewById(R.id.cloud_vip_empty_text);
        }
    }
}
