/*
 * Drives a two-level expandable upload list: each GroupGallery is a header row, and its galleries
 * are the child rows beneath it. getGroupView draws each header with a type icon, name, expand
 * state and a select toggle. Tapping the toggle clears every group's and every gallery's
 * selection, then selects or deselects just that group and all its galleries. The new count is
 * then reported to the hosting UploadActivity and the list is redrawn. getChildView draws each
 * gallery row much like the flat upload adapter, falling back between two timestamps for the time
 * shown. All methods share the groups list, which setGroups replaces wholesale.
 */
package com.garralin.cloudquery_cqhxjs.gallery.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.GroupGallery;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Group and child ids are plain positions, and hasStableIds returns true, so callers must replace
 * data through setGroups to keep ids consistent.
 */
public class UploadGroupAdapter extends BaseExpandableListAdapter {
    private List<GroupGallery> groups;



    /**
     * Used for inflation and toasts, and cast to UploadActivity on selection, so it must be that
     * activity.
     */
    private Context context;

    public UploadGroupAdapter(Context context, List<GroupGallery> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Throws if either index is out of range or the group's gallery list is null; nothing here
     * guards against it.
     */
    public Gallery getGallery(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getGalleries().get(childPosition);
    }

    public GroupGallery findGroup(int position) {
        return groups.get(position);
    }

    /**
     * Replaces the whole data set and redraws; a null list is allowed because the count methods
     * below treat it as empty.
     */
    public void setGroups(List<GroupGallery> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGallery(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child index alone is the id, so children in different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload, null);

            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }


        // Child rows always show the type section and hide both badges; the enabled flags below
        // change only state on hidden views.
        viewHolder.typeLayout.setVisibility(View.VISIBLE);
        viewHolder.myIcon.setVisibility(View.GONE);
        viewHolder.organIcon.setVisibility(View.GONE);
        // Upload type code 1 enables the personal badge and code 2 the organ badge; a null or
        // empty list disables both.
        List<Integer> uploadTypeList = groups.get(groupPosition).getGalleries().get(childPosition).getUploadTypeList();
        if(CollectionUtil.isNotEmpty(uploadTypeList) && uploadTypeList.contains(1)){
            viewHolder.myIcon.setEnabled(true);
        }else {
            viewHolder.myIcon.setEnabled(false);
        }

        if(CollectionUtil.isNotEmpty(uploadTypeList) && uploadTypeList.contains(2)){
            viewHolder.organIcon.setEnabled(true);
        }else {
            viewHolder.organIcon.setEnabled(false);
        }

        // Exactly one of the two check icons is shown, chosen by the gallery's isChoice flag.
        if (groups.get(groupPosition).getGalleries().get(childPosition).isChoice) {
            viewHolder.blueIcon.setVisibility(View.VISIBLE);
            viewHolder.grayIcon.setVisibility(View.GONE);
        } else {
            viewHolder.blueIcon.setVisibility(View.GONE);
            viewHolder.grayIcon.setVisibility(View.VISIBLE);
        }

        Gallery gallery = groups.get(groupPosition).getGalleries().get(childPosition);
        if (gallery.getGalleryType() == 908) {
            viewHolder.galleryName.setText(gallery.getTbbh());
            viewHolder.locationLabel.setText("任务名称：");
        } else {
            viewHolder.galleryName.setText(gallery.getGalleryName());
            viewHolder.locationLabel.setText("地点：");
        }


        // For type 908 the name line shows the task type; all other types show the gallery's name.
        if (gallery.getGalleryType() == 908) {
            viewHolder.name.setText(groups.get(groupPosition).getGalleries().get(childPosition).getTaskType());
        } else {
            viewHolder.name.setText(groups.get(groupPosition).getGalleries().get(childPosition).getName());
        }


        // The photo/video time takes priority; only when it is empty is the last-modify time
        // tried. If the first value is present but does not parse, the row shows blank and the
        // fallback is not used.
        if ( !TextUtils.isEmpty(gallery.getLastPhotoOrVideoTime())) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"
                        , Locale.getDefault());
                viewHolder.time.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getLastPhotoOrVideoTime()), sdf));
            } catch (Exception e) {
                viewHolder.time.setText("");
            }
        } else if(!TextUtils.isEmpty(groups.get(groupPosition).getGalleries().get(childPosition).getLastModifyTime())){
            // Same yyyy-MM-dd HH:mm formatting as above, applied to the last-modify timestamp
            // string.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"
                        , Locale.getDefault());
                viewHolder.time.setText(TimeUtil.stampToDate(Long.parseLong(groups.get(groupPosition).getGalleries().get(childPosition).getLastModifyTime()), sdf));
            } catch (Exception e) {
                viewHolder.time.setText("");
            }
        }else {
            viewHolder.time.setText("");
        }


        // Types over ten characters are shortened to ten plus an ellipsis, so a 15-character type
        // shows 10; null or empty shows a slash.
        if (groups.get(groupPosition).getGalleries().get(childPosition).getType() != null && groups.get(groupPosition).getGalleries().get(childPosition).getType().length() > 10) {
            viewHolder.type.setText("快拍类型：" + groups.get(groupPosition).getGalleries().get(childPosition).getType().substring(0, 10) + "…");
        } else if (TextUtils.isEmpty(groups.get(groupPosition).getGalleries().get(childPosition).getType())) {
            viewHolder.type.setText("快拍类型：/");
        } else {
            viewHolder.type.setText("快拍类型：" + groups.get(groupPosition).getGalleries().get(childPosition).getType());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null groups list or a null gallery list both report zero children, so empty groups can
        // still be shown as headers.
        if (groups != null) {
            if (groups.get(groupPosition).getGalleries() == null) {
                return 0;
            } else {
                return groups.get(groupPosition).getGalleries().size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return findGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Treats a null groups list as having no headers.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_wei_group_layout, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Gallery types 909, 908 and 907 each get their own icon; any other type sets no image and
        // keeps whatever the recycled view already had.
        GroupGallery groupGallery = groups.get(groupPosition);
        if (groupGallery.getGALLERY_TYPE() == 909) {
            viewHolder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
        } else if (groupGallery.getGALLERY_TYPE() == 908) {
            viewHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        } else if (groupGallery.getGALLERY_TYPE() == 907){
            viewHolder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }



        viewHolder.groupName.setText(groups.get(groupPosition).getGroupName());

        // The caption and arrow follow the expand state the list passes in, so they flip each time
        // the header is expanded or collapsed.
        if (isExpanded) {
            viewHolder.toggleText.setText("收起");
            viewHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            viewHolder.toggleText.setText("展开");
            viewHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }

        // The toggle's selected state is reloaded from the model on every draw, which lets the
        // click handler below read it as the group's current selection.
        if (groups.get(groupPosition).isSelect()) {
            viewHolder.selectIcon.setSelected(true);
        }else{
            viewHolder.selectIcon.setSelected(false);
        }

        // The listener is set again on each draw so that it captures the current groupPosition of
        // the recycled header.
        viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Gallery> list = groups.get(groupPosition).getGalleries();
                // An empty group cannot be selected; it shows a toast with the group name instead,
                // and all selections stay as they were.
                if (list == null || list.size() == 0) {
                    String name = groups.get(groupPosition).getGroupName() + "无数据！";
                    Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
                } else {
                    // Only one group can be selected at a time: clear all selections first
                    for (GroupGallery groupGallery : groups) {
                        groupGallery.setSelect(false);
                        List<Gallery> galleries = groupGallery.getGalleries();
                        if(galleries != null){
                            for (Gallery gallery : galleries) {
                                gallery.isChoice = false;
                            }
                        }
                    }
                    // After the clear, the view still holds its previous state. A selected group
                    // is therefore turned off, and an unselected one is turned on.
                    v.setSelected(!v.isSelected());
                    groups.get(groupPosition).setSelect(v.isSelected());
                    // Every gallery in the tapped group copies the new state. With 5 galleries,
                    // selecting reports 5 to the activity, and tapping again reports 0.
                    if(list != null){
                        for (Gallery gallery : list) {
                            gallery.isChoice = v.isSelected();
                        }
                    }
                    ((UploadActivity) context).setSelectedCount(groups.get(groupPosition).isSelect() ? list.size() : 0);
                    // Redraws all headers and rows so that the cleared selections in other groups
                    // appear at once.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Safe only while ids equal positions and the data is replaced through setGroups, as noted
        // above.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows accept clicks, so the list's child-click callbacks fire for every gallery
        // row.
        return true;
    }

    /**
     * Same child views as the flat adapter's holder, but with no saved default drawable, since
     * child rows keep the organ badge hidden.
     */
    private class ChildViewHolder {
        View itemView;
        private ImageView grayIcon;
        private ImageView blueIcon;
        private TextView name;
        private TextView time;
        private TextView type;
        private TextView galleryName;
        private TextView locationLabel;
        private ImageView myIcon;
        private ImageView organIcon;
        private LinearLayout typeLayout;

        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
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
        }
    }

    private class GroupViewHolder {
        View itemView;
        private ImageView groupIcon;
        private ImageView selectIcon;
        private TextView groupName;
        private ImageView arrowIcon;
        private TextView toggleText;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            // Forces each header to full width and to the height DensityUtil.dip2px gives for 40,
            // whatever the layout XML declares.
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , DensityUtil.dip2px(context, 40.0F));
            itemView.setLayoutParams(lp);

            groupIcon = itemView.findViewById(R.id.group_iv);
            selectIcon = itemView.findViewById(R.id.select_group_iv);
            groupName = itemView.findViewById(R.id.item_group_name);
            arrowIcon = itemView.findViewById(R.id.arror_iv);
            toggleText = itemView.findViewById(R.id.open_close_tv);
        }
    }
}
