/*
 * Renders a flat list of Gallery records as upload rows for an Android list, in one of two modes
 * that change which badges show. The host builds the adapter with a list and a mode, and can later
 * swap both through updateData, which redraws every row. For each row, getView recycles or
 * inflates the item layout, caches its child views in an ItemViewHolder tag, and fills them from
 * the Gallery at that position. Row taps go to an optional OnItemClickListener with the row
 * position.
 */
package com.garralin.cloudquery_cqhxjs.gallery.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for a plain list; the backing list is held by reference, so the caller's list and this
 * adapter share one List object.
 */
public class UploadGalleryAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, so a null argument leaves this null and getCount would
     * then throw.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Compared against UploadActivity.PENDING_MODE; any other value is treated as the non-pending
     * layout.
     */
    private int uploadMode;
    private OnItemClickListener listener;

    public UploadGalleryAdapter(List<Gallery> galleries, int uploadMode) {
        this.galleries = galleries;
        this.uploadMode = uploadMode;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both values must be swapped together before notifyDataSetChanged, because getView reads the
     * mode and the list on every redraw.
     */
    public void updateData(List<Gallery> galleries, int uploadMode) {
        this.galleries = galleries;
        this.uploadMode = uploadMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public Object getItem(int position) {
        return galleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids follow position rather than the Gallery itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ItemViewHolder holder = null;

        // Inflating with the parent and attachToRoot false keeps the layout params from the item
        // XML without adding the view twice.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload, parent, false);

            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Every visibility is set explicitly on each call, because a recycled row still carries
        // the state left by whatever it showed before.
        if(uploadMode == UploadActivity.PENDING_MODE){
            holder.typeLayout.setVisibility(View.VISIBLE);
        }else {
            holder.typeLayout.setVisibility(View.GONE);
        }

        // In pending mode both badges hide; otherwise only the organ badge starts visible, and the
        // checks below may still hide it.
        if(uploadMode == UploadActivity.PENDING_MODE){
            holder.myIcon.setVisibility(View.GONE);
            holder.organIcon.setVisibility(View.GONE);
        }else{
            holder.myIcon.setVisibility(View.GONE);
            holder.organIcon.setVisibility(View.VISIBLE);
        }

        // Codes in this list pick the badge: code 3 for gallery type 908, code 2 for all other
        // types.
        List<Integer> uploadTypeList = galleries.get(position).getUploadTypeList();


        if (galleries.get(position).getGalleryType() == 908) {
            if(CollectionUtil.isNotEmpty(uploadTypeList) && uploadTypeList.contains(3)){
                holder.organIcon.setImageResource(R.drawable.work_space_icon);
            }else {
                holder.organIcon.setVisibility(View.GONE);
            }
        } else {
            // Restores the drawable captured at inflation, since a recycled row may still show the
            // work-space image set for a 908 row.
            if(CollectionUtil.isNotEmpty(uploadTypeList) && uploadTypeList.contains(2)){
                holder.organIcon.setImageDrawable(holder.organDefault);
                holder.organIcon.setEnabled(true);
            }else {
                holder.organIcon.setVisibility(View.GONE);
            }
        }





        // isChoice alone decides which of the two check icons shows, so exactly one of them is
        // visible.
        if (galleries.get(position).isChoice) {
            holder.blueIcon.setVisibility(View.VISIBLE);
            holder.grayIcon.setVisibility(View.GONE);
        } else {
            holder.blueIcon.setVisibility(View.GONE);
            holder.grayIcon.setVisibility(View.VISIBLE);
        }

        // Type 908 rows show a task number and task type where other rows show a gallery name, a
        // location caption and a name.
        Gallery gallery = galleries.get(position);
        if (gallery.getGalleryType() == 908) {
            holder.galleryName.setText(gallery.getTbbh());
            holder.locationLabel.setText("任务名称：");
        } else {
            holder.galleryName.setText(gallery.getGalleryName());
            holder.locationLabel.setText("地点：");
        }

        if (gallery.getGalleryType() == 908) {
            holder.name.setText(gallery.getTaskType());
        } else {
            holder.name.setText(gallery.getName());
        }



        // A numeric timestamp string is parsed and formatted as yyyy-MM-dd HH:mm; an empty value
        // or any parse or format failure leaves the time blank.
        if(!TextUtils.isEmpty(galleries.get(position).getLastModifyTime())){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"
                        , Locale.getDefault());
                holder.time.setText(TimeUtil.stampToDate(Long.parseLong(galleries.get(position).getLastModifyTime()), sdf));
            }catch (Exception e){
                holder.time.setText("");
            }
        }else {
            holder.time.setText("");
        }


        // Types longer than ten characters are cut, so a 12-character type shows its first 10
        // characters plus an ellipsis; null or empty shows a slash.
        if (galleries.get(position).getType() != null && galleries.get(position).getType().length() > 10) {
            holder.type.setText("快拍类型：" + galleries.get(position).getType().substring(0, 10) + "…");
        } else if (TextUtils.isEmpty(galleries.get(position).getType())) {
            holder.type.setText("快拍类型：/");
        } else {
            holder.type.setText("快拍类型：" + galleries.get(position).getType());
        }

        // The listener is set again on every call so that a recycled view reports its current
        // position, not the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UploadGalleryAdapter.this.listener != null){
                    UploadGalleryAdapter.this.listener.onItemClick(position);
                }
            }
        });



        return convertView;
    }

    /**
     * Caches the row's child views once per inflated layout, so findViewById does not run on every
     * scroll.
     */
    class ItemViewHolder {
        private ImageView grayIcon;
        private ImageView  blueIcon;
        private TextView galleryName;
        private TextView name;
        private TextView locationLabel;
        private TextView time;
        private TextView type;
        private ImageView myIcon;
        private ImageView organIcon;
        private LinearLayout typeLayout;
        /**
         * Holds the image the organ badge had in the layout XML, taken before any row changes it.
         */
        private Drawable organDefault;

        public ItemViewHolder(View itemView) {
            typeLayout = itemView.findViewById(R.id.item_upload_iv_type);
            grayIcon = itemView.findViewById(R.id.item_upload_gray_iv);
            blueIcon = itemView.findViewById(R.id.item_upload_blue_iv);
            galleryName = itemView.findViewById(R.id.item_upload_gallery_name);
            locationLabel = itemView.findViewById(R.id.key_loc_tv);
            name = itemView.findViewById(R.id.item_upload_name);
            time = itemView.findViewById(R.id.item_upload_time);
            type = itemView.findViewById(R.id.item_upload_type);
            myIcon = itemView.findViewById(R.id.cloud_my_iv);
            organIcon = itemView.findViewById(R.id.cloud_organ_iv);
            organDefault = organIcon.getDrawable();
        }
    }

    /**
     * Callback for row taps; it receives the adapter position, so the caller looks up the Gallery
     * itself.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
