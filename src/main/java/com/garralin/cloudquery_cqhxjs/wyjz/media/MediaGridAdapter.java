/*
 * Fills a RecyclerView grid with attachment slots for one media type and subtype, where grid
 * position p maps to media index p + 1. Binding looks up the matching MissionMedia in the shared
 * list. It then shows either the entry's thumbnail, loaded with Glide, or an add icon, and records
 * the outcome in the entry's hasMedia flag. A tap reads that flag and the media type to choose
 * which MediaActionListener callback to fire, so the listener must be set before taps count. Type
 * 3 slots hold video and are checked against a stored MD5 before their thumbnail is shown.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.media;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.Md5Util;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.PicSourceDialog;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;

import java.util.Arrays;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference. Binding mutates its entries (hasMedia, and the video fields when a check
     * fails), so the list's owner sees those changes.
     */
    private List<MissionMedia> mediaList;

    private int mediaType;

    private int mediaSubType;

    private MediaActionListener listener;

    /**
     * mediaType and mediaSubType are fixed for the adapter's lifetime, and every slot filters the
     * list by them.
     */
    public MediaGridAdapter(List<MissionMedia> mediaList, int mediaType, int mediaSubType) {
        this.mediaList = mediaList;

        this.mediaType = mediaType;

        this.mediaSubType = mediaSubType;
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attach_media, parent, false);
        return new MediaViewHolder(view);
    }

    /**
     * Scans the list for the first entry with this type, subtype and index position + 1. The loop
     * breaks on that entry, so later duplicates are ignored. Each branch sets every view's
     * visibility and selection, because recycled holders keep the state of the slot they showed
     * before.
     */
    public void bindViewHolder(MediaViewHolder holder, int position) {
        MissionMedia m = null;
        for (MissionMedia media : mediaList) {
            if (media.type == mediaType && media.subType == mediaSubType && media.index == position + 1) {
                m = media;

                // 类型3为视频
                if(media.type != 3
                        && m.data != null && m.data.length > 0
                        && m.dataMini != null && m.dataMini.length > 0){
                    // Non-video branch: media.type equals mediaType because of the match above. It
                    // requires both full data and a thumbnail, but loads the full data bytes into
                    // the picture view.
                    final MissionMedia mTemp = m;
                    holder.addIcon.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.VISIBLE);
                    if(mTemp.isSel){
                        holder.background.setSelected(true);
                    }else{
                        holder.background.setSelected(false);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    Glide.with(holder.itemView)
                            .asBitmap()
                            .load(mTemp.data)
                            .listener(new RequestListener() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                    mTemp.hasMedia = false;
                                    holder.addIcon.setVisibility(View.VISIBLE);
                                    holder.picture.setVisibility(View.GONE);
                                    holder.background.setSelected(false);

                                    ToastUtil.showMsg(holder.itemView.getContext(), "获取图片缩略图失败！" + e.toString());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    mTemp.hasMedia = true;
                                    holder.addIcon.setVisibility(View.GONE);
                                    holder.picture.setVisibility(View.VISIBLE);
                                    if(mTemp.isSel){
                                        holder.background.setSelected(true);
                                    }else{
                                        holder.background.setSelected(false);
                                    }
                                    return false;
                                }
                            }).into(holder.picture);
                } else if(mediaType == 3
                        && !TextUtils.isEmpty(m.videoPath) && m.videoFlag != null && m.dataMini != null && m.dataMini.length > 0){
                    // 校验视频
                    byte[] bTemp = Md5Util.getFileMD5Byte(m.videoPath);
                    // The video branch needs a file path, a stored MD5 and a thumbnail; if any is
                    // missing, the slot falls to the empty branch below. A null digest (file
                    // missing or unreadable) or a changed digest clears the entry's video fields.
                    // The slot then shows as an add slot, and later binds take the empty branch.
                    if(bTemp == null || !Arrays.equals(bTemp, m.videoFlag)){
                        m.hasMedia = false;
                        m.videoPath = "";
                        m.videoFlag = null;
                        m.dataMini = null;
                        holder.addIcon.setVisibility(View.VISIBLE);
                        holder.picture.setVisibility(View.GONE);
                        holder.background.setSelected(false);
                        holder.videoIcon.setVisibility(View.GONE);
                        LogUtils.e("haha", "获取视频失败，或获取视频md5值失败，或视频md5值发生了变化！");
                    } else {
                        final MissionMedia mTemp = m;
                        holder.addIcon.setVisibility(View.GONE);
                        holder.picture.setVisibility(View.VISIBLE);
                        if(mTemp.isSel){
                            holder.background.setSelected(true);
                        }else{
                            holder.background.setSelected(false);
                        }
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        // For video, the stored thumbnail bytes are shown with the play icon; the
                        // video file itself is never loaded here.
                        Glide.with(holder.itemView.getContext())
                                .asBitmap()
                                .load(m.dataMini)
                                .listener(new RequestListener() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                        mTemp.hasMedia = false;
                                        holder.addIcon.setVisibility(View.VISIBLE);
                                        holder.picture.setVisibility(View.GONE);
                                        holder.background.setSelected(false);
                                        holder.videoIcon.setVisibility(View.GONE);
                                        ToastUtil.showMsg(holder.itemView.getContext(), "获取视频缩略图失败！" + e.toString());
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                        mTemp.hasMedia = true;
                                        holder.addIcon.setVisibility(View.GONE);
                                        holder.picture.setVisibility(View.VISIBLE);
                                        if(mTemp.isSel){
                                            holder.background.setSelected(true);
                                        }else{
                                            holder.background.setSelected(false);
                                        }
                                        holder.videoIcon.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                }).into(holder.picture);
                    }
                } else{
                    // Entries that match but lack usable data are marked empty, so a tap offers to
                    // add media.
                    m.hasMedia = false;
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.picture.setVisibility(View.GONE);
                    holder.background.setSelected(false);
                    holder.videoIcon.setVisibility(View.GONE);
                }
                break;
            }
        }
        // No entry exists for this index. A throwaway MissionMedia, not added to the list, only
        // drives the click handling below.
        if (m == null) {
            m = new MissionMedia();
            m.hasMedia = false;
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.GONE);
            holder.background.setSelected(false);
            holder.videoIcon.setVisibility(View.GONE);
        }

        final MissionMedia finalM = m;
        // The action is chosen from hasMedia at tap time. Existing video is viewed, and other
        // existing media is replaced. An empty video slot records, an empty type 2 slot opens
        // PicSourceDialog whose take action adds media, and any other empty slot adds directly.
        // All indexes passed are 1-based.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (finalM.hasMedia) {
                        if (mediaType == 3) {
                            listener.onViewMedia(mediaType, mediaSubType, position + 1);
                        } else {
                            listener.onReplaceMedia(mediaType, mediaSubType, position + 1);
                        }
                    } else {
                        if (mediaType == 3) {
                            listener.onRecordVideo(mediaType, mediaSubType, position + 1);
                        } else if (mediaType == 2) {
                            PicSourceDialog dialog = new PicSourceDialog(holder.itemView.getContext(), mediaType, mediaSubType, position + 1);
                            dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
                                @Override
                                public void onTake(int mediaType, int mediaSubType, int mediaIndex) {
                                    listener.onAddMedia(mediaType, mediaSubType, mediaIndex);
                                }

                                @Override
                                public void onChoose(int mediaType, int mediaSubType, int mediaIndex) {
                                    listener.onRemoveMedia(mediaType, mediaSubType, mediaIndex);
                                }
                            });
                            dialog.show();
                        } else {
                            listener.onAddMedia(mediaType, mediaSubType, position + 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Without a listener, taps do nothing.
     */
    public void setListener(MediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one slot past the value of MissionUtils.maxMediaIndex, capped at Common.maxMediaNum.
     * For example, 2 with a cap of 4 gives 3 cells, the third for the next index. 4 with a cap of
     * 4 gives 4 cells. A null list gives 0.
     */
    @Override
    public int getItemCount() {
        if (mediaList == null)
            return 0;
        else {
            if (MissionUtils.maxMediaIndex(mediaList) < Common.maxMediaNum(mediaType, mediaSubType))
                return MissionUtils.maxMediaIndex(mediaList) + 1;
            else
                return Common.maxMediaNum(mediaType, mediaSubType);
        }
    }

    /**
     * Caches the slot's four views; the background's selected state mirrors the entry's isSel flag
     * when media is shown.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        View background;
        ImageView addIcon;
        ImageView picture;
        ImageView videoIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.grid_item_bg);
            addIcon = (ImageView) itemView.findViewById(R.id.grid_item_iv_add);
            picture = (ImageView) itemView.findViewById(R.id.grid_item_iv_pic);
            videoIcon = (ImageView) itemView.findViewById(R.id.grid_item_iv_video);
        }
    }

    /**
     * Every callback receives the adapter's type and subtype plus a 1-based slot index.
     */
    public interface MediaActionListener {
        void onViewMedia(int mediaType, int mediaSubType, int mediaIndex);

        void onReplaceMedia(int mediaType, int mediaSubType, int mediaIndex);

        void onRemoveMedia(int mediaType, int mediaSubType, int mediaIndex);

        void onAddMedia(int mediaType, int mediaSubType, int mediaIndex);

        void onRecordVideo(int mediaType, int mediaSubType, int mediaIndex);
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds MediaViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }
}
