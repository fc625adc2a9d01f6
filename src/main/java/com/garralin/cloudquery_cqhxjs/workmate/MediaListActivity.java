/*
 * Shows a chat's images and videos as a three-column grid of square thumbnails and opens a
 * full-screen slider on tap. start packs the message list into the intent as a Serializable extra,
 * so the list object must be serializable; onCreate unpacks it and initUI builds the grid. The
 * adapter's convert hands each item to bindMedia, which loads the thumbnail with Glide, shows a
 * play icon for video messages and opens MediaSlideActivity at the tapped position.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.io.Serializable;
import java.util.List;

public class MediaListActivity extends BaseActivity {

    private List<ChatMessage> mediaList;

    private RecyclerView recyclerView;

    private CommonAdapter mediaAdapter;

    public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";

    public static void start(Context context, List<ChatMessage> mediaList) {
        Intent intent = new Intent(context, MediaListActivity.class);
        intent.putExtra(BUNDLE_LIST_KEY, (Serializable) mediaList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        mediaList = (List<ChatMessage>) getIntent().getSerializableExtra(BUNDLE_LIST_KEY);
        initUI();
    }

    private void initUI() {
        setTitle("图片与视频");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        mediaAdapter = new CommonAdapter(mContext, ChatMessage.class, R.layout.item_media_list_layout) {
            protected void bindMedia(ViewHolder holder, ChatMessage item, final int position) {
                // Each cell is a square one third of the screen width; a 1080-pixel-wide screen
                // gives 360 by 360.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams
                        (DensityUtil.getScreenWidth(mContext)/3, DensityUtil.getScreenWidth(mContext)/3));
                ImageView item_img = (ImageView) holder.getView(R.id.item_img);
                ImageView video_icon = (ImageView) holder.getView(R.id.video_icon);
                // Reads from mediaList by position rather than using the passed item; both refer
                // to the same list because setItems receives mediaList.
                ChatMessage chatMessage = mediaList.get(position);
                // Prefers the local file path and falls back to the remote URL when the path is
                // empty or the literal text "null"; thumbnail(0.01f) first shows a 1% size version
                // while the full bitmap loads.
                Glide.with(mContext)
                        .asBitmap()
                        .load(TextUtils.isEmpty(chatMessage.getLocalPath()) || "null".equals(chatMessage.getLocalPath()) ?
                                chatMessage.getImageUrl() : chatMessage.getLocalPath())
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                        .thumbnail(0.01f)
                        .into(item_img);

                // Compares the stored content type with the SDK's video value to decide whether to
                // overlay the play icon.
                if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                    video_icon.setVisibility(View.VISIBLE);
                } else {
                    video_icon.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole list plus the tapped index, so the slider can page
                        // through all the media.
                        MediaSlideActivity.start(mContext, mediaList, position);
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindMedia(holder, (ChatMessage) item, position);
            }
        };

        mediaAdapter.setItems(mediaList);
        recyclerView.setAdapter(mediaAdapter);
    }
}
