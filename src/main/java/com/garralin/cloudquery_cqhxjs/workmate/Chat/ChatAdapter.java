/*
 * Binds a list of chat messages to rows of an AdapterView. Each row inflates one combined layout
 * that holds every message variant, and getView shows exactly one variant per message. The variant
 * comes from the message's content type, then from its share type, falling back to plain text. The
 * user type then picks the side: 0 selects the received ("from") views and any other value the
 * sent ("to") views. Most bind methods fill text, load avatars and pictures through Glide, and
 * wire clicks that report ids to the optional OnItemClickListener. Voice messages share one
 * playback state across the adapter: isPlay, playMedia and each message's start flag decide which
 * bubble animates, and playAudio downloads a missing or mismatched clip before playing it.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPlayer;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a BaseAdapter, the hosting list asks for rows through getView and hands back recycled row
 * views. Every bind must therefore reset whatever an earlier message left on a reused row. That is
 * why getView hides all variant layouts before dispatching, and why the picture and video binders
 * cancel the row's previous animator before starting a new one.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy. The constructor, setChatList and updateData all
     * just store the reference, so any change the caller makes to that list shows up on the next
     * getView or notifyDataSetChanged. The initial empty list is replaced as soon as the
     * constructor runs.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * Used to inflate rows, start Glide requests, read string resources and the screen width,
     * reach the clipboard, show toasts, and obtain both the ChatDbManager instance and the
     * SurveyApp application object.
     */
    private Context mContext;
    /**
     * One error buffer shared by every database update and download in this adapter. After a
     * failed call its contents are shown in a toast or become the message of the IOException
     * raised by the download step.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Display mode fixed at construction. When it equals 1, received messages hide the sender
     * name: most binders make the name INVISIBLE so it still reserves its space, while noticeFrom
     * uses GONE. Any other value shows the username.
     */
    private int type;
    /**
     * Optional. Every click handler checks it for null at click time rather than at bind time, so
     * a listener set after rows were bound still receives clicks. With none set, taps on avatars,
     * pictures and share cards do nothing, while long-press copy and voice playback still work
     * because they do not use it.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * True from the moment playAudio starts a clip until a second tap stops it, the clip
     * completes, or the download or path write fails. The audio binders read it together with each
     * message's start flag to decide whether a bubble animation may keep running on a rebind.
     */
    private boolean isPlay;//音频是否在播放
    /**
     * The message whose clip was last started. playAudio compares it by reference with the tapped
     * message, so a second tap on the same bubble stops playback instead of restarting it.
     */
    private ChatMessage playMedia;//播放的音频
    /**
     * Measured in seconds: getAudioLength grows a voice bubble linearly up to this duration and
     * gives every longer clip the same capped width.
     */
    private static final int MaxTime = 20;//音频气泡宽度渐变最大时间

    /**
     * All three arguments are stored as given; there is no setter for type, so switching the name
     * display needs a new adapter instance.
     */
    public ChatAdapter(Context context, List<ChatMessage> chatList, int type) {
        this.mContext = context;
        this.chatList = chatList;
        this.type = type;
    }

    /**
     * One row per message in the current list; a null list passed to the constructor or a setter
     * would fail here.
     */
    @Override
    public int getCount() {
        return chatList.size();
    }

    /**
     * Returns the ChatMessage object itself; position must lie within 0 to getCount() minus 1, or
     * List.get throws.
     */
    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable: inserting a message at the front shifts
     * every later id by one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row, hides all thirteen variant layouts, then hands the message to one
     * binder, which makes its own layout visible. Binders write into the shared holder, so
     * anything a binder leaves on a view persists into the next message bound to that row unless a
     * later bind overwrites it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage message = chatList.get(position);
        ChatViewHolder holder;

        // First use of a row view: the combined layout is inflated once and every child view is
        // cached in a holder, so later binds of this row skip findViewById entirely.
        if (convertView == null) {
            holder = new ChatViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied and the
            // list gives the row its own default params when it adds it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item, null);

            holder.toMessageLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_to);
            holder.fromMessageLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_from);
            holder.fromShareLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_share_from);
            holder.toShareLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_share_to);
            holder.fromPicLayout = (LinearLayout) convertView.findViewById(R.id.chatting_pic_from);
            holder.toPicLayout = (LinearLayout) convertView.findViewById(R.id.chatting_pic_to);
            holder.fromVideoLayout = (LinearLayout) convertView.findViewById(R.id.chatting_video_from);
            holder.toVideoLayout = (LinearLayout) convertView.findViewById(R.id.chatting_video_to);
            holder.fromAudioLayout = (LinearLayout) convertView.findViewById(R.id.chatting_audio_from);
            holder.toAudioLayout = (LinearLayout) convertView.findViewById(R.id.chatting_audio_to);
            holder.sysMsgLayout = (LinearLayout) convertView.findViewById(R.id.chatting_sys_msg);
            holder.fromNoticeLayout = (LinearLayout) convertView.findViewById(R.id.chatting_notice_from);
            holder.toNoticeLayout = (LinearLayout) convertView.findViewById(R.id.chatting_notice_to);

            holder.fromTextTime = (TextView) convertView.findViewById(R.id.tv_item_from_time);
            holder.fromTextIcon = (ImageView) convertView.findViewById(R.id.item_from_iv);
            holder.fromTextContent = (TextView) convertView.findViewById(R.id.tv_item_from_content);
            holder.fromTextName = (TextView) convertView.findViewById(R.id.tv_item_from_name);

            holder.toTextTime = (TextView) convertView.findViewById(R.id.tv_item_to_time);
            holder.toTextIcon = (ImageView) convertView.findViewById(R.id.item_to_iv);
            holder.toTextContent = (TextView) convertView.findViewById(R.id.tv_item_to_content);

            holder.toShareContainer = convertView.findViewById(R.id.share_to_content);
            holder.toShareTime = (TextView) convertView.findViewById(R.id.tv_share_to_time);
            holder.toShareContent = (TextView) convertView.findViewById(R.id.tv_share_to_content);
            holder.toShareHeading = (TextView) convertView.findViewById(R.id.tv_share_to_heading);
            holder.toShareLoc = (TextView) convertView.findViewById(R.id.tv_share_to_loc);
            holder.toShareType = (TextView) convertView.findViewById(R.id.tv_share_to_type);
            holder.toShareUsername = (TextView) convertView.findViewById(R.id.tv_share_to_username);
            holder.toShareCloudTip1 = (TextView) convertView.findViewById(R.id.tv_share_to_cloud_tip1);
            holder.toShareCloudTip2 = (TextView) convertView.findViewById(R.id.tv_share_to_cloud_tip2);
            holder.toShareLocRow = convertView.findViewById(R.id.share_to_loc);
            holder.toShareUsernameRow = convertView.findViewById(R.id.share_to_username);
            holder.toShareIcon = (ImageView) convertView.findViewById(R.id.share_to_iv);
            holder.toShareSeeButton = (TextView) convertView.findViewById(R.id.bt_share_to_see);
            holder.toShareCancelButton = (TextView) convertView.findViewById(R.id.bt_share_to_cancel);
            holder.toSharePic = (ImageView) convertView.findViewById(R.id.iv_share_to_pic);
            // The underline flag is added to the paint's existing flags rather than replacing
            // them. The same applies to the other underlined share buttons.
            holder.toShareSeeButton.getPaint().setFlags(holder.toShareSeeButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.toShareCancelButton.getPaint().setFlags(holder.toShareCancelButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

            holder.fromShareContainer = convertView.findViewById(R.id.share_from_content);
            holder.fromShareName = (TextView) convertView.findViewById(R.id.tv_share_from_name);
            holder.fromShareTime = (TextView) convertView.findViewById(R.id.tv_share_from_time);
            holder.fromShareContent = (TextView) convertView.findViewById(R.id.tv_share_from_content);
            holder.fromShareHeading = (TextView) convertView.findViewById(R.id.tv_share_from_heading);
            holder.fromShareLoc = (TextView) convertView.findViewById(R.id.tv_share_from_loc);
            holder.fromShareType = (TextView) convertView.findViewById(R.id.tv_share_from_type);
            holder.fromShareUsername = (TextView) convertView.findViewById(R.id.tv_share_from_username);
            holder.fromShareCloudTip1 = (TextView) convertView.findViewById(R.id.tv_share_from_cloud_tip1);
            holder.fromShareCloudTip2 = (TextView) convertView.findViewById(R.id.tv_share_from_cloud_tip2);
            holder.fromShareLocRow = convertView.findViewById(R.id.share_from_loc);
            holder.fromShareUsernameRow = convertView.findViewById(R.id.share_from_username);
            holder.fromShareIcon = (ImageView) convertView.findViewById(R.id.share_from_iv);
            holder.fromShareReadButton = (TextView) convertView.findViewById(R.id.bt_share_from_read); //预览
            holder.fromShareReceiveButton = (TextView) convertView.findViewById(R.id.bt_share_from_receive); //接收
            holder.fromShareSeeButton = (TextView) convertView.findViewById(R.id.bt_share_from_see); //查看已接收
            holder.fromShareCancelText = (TextView) convertView.findViewById(R.id.share_cancel_tv);
            holder.fromSharePic = (ImageView) convertView.findViewById(R.id.iv_share_from_pic);
            holder.fromShareSavedIcon = (ImageView) convertView.findViewById(R.id.iv_share_from_state_save);
            holder.fromShareSavedText = (TextView) convertView.findViewById(R.id.tv_share_from_state_save);

            // Same underline treatment for the three action links on received share cards; which
            // of them is visible is decided on each bind from the message's save state.
            holder.fromShareReadButton.getPaint().setFlags(holder.fromShareReadButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.fromShareReceiveButton.getPaint().setFlags(holder.fromShareReceiveButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.fromShareSeeButton.getPaint().setFlags(holder.fromShareSeeButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

            holder.fromPicTime = (TextView) convertView.findViewById(R.id.tv_pic_from_time);
            holder.fromPicName = (TextView) convertView.findViewById(R.id.tv_pic_from_name);
            holder.fromPicIcon = (ImageView) convertView.findViewById(R.id.iv_pic_from_icon);
            holder.fromPicContent = (ImageView) convertView.findViewById(R.id.iv_pic_from_content);

            holder.toPicTime = (TextView) convertView.findViewById(R.id.tv_pic_to_time);
            holder.toPicIcon = (ImageView) convertView.findViewById(R.id.iv_pic_to_icon);
            holder.toPicContent = (ImageView) convertView.findViewById(R.id.iv_pic_to_content);

            holder.fromVideoTime = (TextView) convertView.findViewById(R.id.tv_video_from_time);
            holder.fromVideoName = (TextView) convertView.findViewById(R.id.tv_video_from_name);
            holder.fromVideoIcon = (ImageView) convertView.findViewById(R.id.iv_video_from_icon);
            holder.fromVideoContent = (ImageView) convertView.findViewById(R.id.iv_video_from_content);
            holder.fromVideoParent = (RelativeLayout) convertView.findViewById(R.id.view_video_from_parent);

            holder.toVideoTime = (TextView) convertView.findViewById(R.id.tv_video_to_time);
            holder.toVideoIcon = (ImageView) convertView.findViewById(R.id.iv_video_to_icon);
            holder.toVideoContent = (ImageView) convertView.findViewById(R.id.iv_video_to_content);
            holder.toVideoParent = (RelativeLayout) convertView.findViewById(R.id.view_video_to_parent);

            holder.fromAudioIcon = (ImageView) convertView.findViewById(R.id.audio_from_iv);
            holder.fromAudioTime = (TextView) convertView.findViewById(R.id.tv_audio_from_time);
            holder.fromAudioName = (TextView) convertView.findViewById(R.id.tv_audio_from_name);
            holder.fromAudioBubble = (LinearLayout) convertView.findViewById(R.id.ly_audio_from_img);
            holder.fromAudioAnim = (ImageView) convertView.findViewById(R.id.iv_audio_from_img);
            holder.fromAudioLength = (TextView) convertView.findViewById(R.id.tv_audio_from_length);
            holder.fromAudioUnread = (TextView) convertView.findViewById(R.id.tv_audio_from_isRead);

            holder.toAudioTime = (TextView) convertView.findViewById(R.id.tv_audio_to_time);
            holder.toAudioIcon = (ImageView) convertView.findViewById(R.id.audio_to_iv);
            holder.toAudioBubble = (LinearLayout) convertView.findViewById(R.id.ly_audio_to_img);
            holder.toAudioAnim = (ImageView) convertView.findViewById(R.id.iv_audio_to_img);
            holder.toAudioLength = (TextView) convertView.findViewById(R.id.tv_audio_to_length);

            holder.sysMsgTime = (TextView) convertView.findViewById(R.id.tv_sys_time);
            holder.sysMsgContent = (TextView) convertView.findViewById(R.id.tv_sys_content);

            holder.fromNoticeTime = (TextView) convertView.findViewById(R.id.tv_notice_from_time);
            holder.fromNoticeName = (TextView) convertView.findViewById(R.id.tv_notice_from_name);
            holder.fromNoticeIcon = (ImageView) convertView.findViewById(R.id.notice_from_iv);
            holder.fromNoticeContainer = convertView.findViewById(R.id.notice_from_content);
            holder.fromNoticeTop = (TextView) convertView.findViewById(R.id.tv_notice_from_top);
            holder.fromNoticeTitle = (TextView) convertView.findViewById(R.id.tv_notice_from_title);
            holder.fromNoticeBody = (TextView) convertView.findViewById(R.id.tv_notice_from_content);
            holder.fromNoticePicRow = convertView.findViewById(R.id.ly_notice_from_pic);
            holder.fromNoticePic1 = (ImageView) convertView.findViewById(R.id.notice_from_pic1);
            holder.fromNoticePic2 = (ImageView) convertView.findViewById(R.id.notice_from_pic2);
            holder.fromNoticePic3 = (ImageView) convertView.findViewById(R.id.notice_from_pic3);

            holder.toNoticeTime = (TextView) convertView.findViewById(R.id.tv_notice_to_time);
            holder.toNoticeIcon = (ImageView) convertView.findViewById(R.id.notice_to_iv);
            holder.toNoticeContainer = convertView.findViewById(R.id.notice_to_content);
            holder.toNoticeTop = (TextView) convertView.findViewById(R.id.tv_notice_to_top);
            holder.toNoticeTitle = (TextView) convertView.findViewById(R.id.tv_notice_to_title);
            holder.toNoticeBody = (TextView) convertView.findViewById(R.id.tv_notice_to_content);
            holder.toNoticePicRow = convertView.findViewById(R.id.ly_notice_to_pic);
            holder.toNoticePic1 = (ImageView) convertView.findViewById(R.id.notice_to_pic1);
            holder.toNoticePic2 = (ImageView) convertView.findViewById(R.id.notice_to_pic2);
            holder.toNoticePic3 = (ImageView) convertView.findViewById(R.id.notice_to_pic3);

            // Storing the holder as the tag lets the else branch recover it when this view comes
            // back as convertView.
            convertView.setTag(holder);
        } else {
            // Recycled row: the cast assumes every convertView passed in was produced by this
            // method, since only those carry a ChatViewHolder tag.
            holder = (ChatViewHolder) convertView.getTag();
        }
        // All variant layouts are hidden first because a recycled row may still show whatever
        // variant the previous message used; the chosen binder below turns exactly one of them
        // back on.
        holder.toMessageLayout.setVisibility(View.GONE);
        holder.fromMessageLayout.setVisibility(View.GONE);
        holder.fromShareLayout.setVisibility(View.GONE);
        holder.toShareLayout.setVisibility(View.GONE);
        holder.fromPicLayout.setVisibility(View.GONE);
        holder.toPicLayout.setVisibility(View.GONE);
        holder.fromVideoLayout.setVisibility(View.GONE);
        holder.toVideoLayout.setVisibility(View.GONE);
        holder.fromAudioLayout.setVisibility(View.GONE);
        holder.toAudioLayout.setVisibility(View.GONE);
        holder.sysMsgLayout.setVisibility(View.GONE);
        holder.fromNoticeLayout.setVisibility(View.GONE);
        holder.toNoticeLayout.setVisibility(View.GONE);

        // Branch order matters. Content types 101, 102 and 103 come first, then video, image and
        // audio from MsgTypeEnum, then 21, all before any share type, so a message matching both a
        // content type and a share type renders by its content type. Only after those does the
        // share type choose gallery (1), task (5), config task (7), cloud (2) or notice (8).
        if (message.getMsgContentType() == 101 || message.getMsgContentType() == 102 || message.getMsgContentType() == 103) {
            // User type 0 selects the received layout and every other value is treated as sent;
            // the same split is repeated in each branch below.
            if (message.getUserType() == 0) {//get
                mediaFrom(parent, message, holder);
            } else {//send
                mediaTo(parent, message, holder);
            }
            //视频消息
        } else if (message.getMsgContentType() == MsgTypeEnum.video.getValue()) {
            // Video uses its own frame layouts, separate from the picture layouts used by images
            // and by content types 101 to 103.
            if (message.getUserType() == 0) {//get
                videoFrom(parent, message, holder);
            } else {//send
                videoTo(parent, message, holder);
            }
            //图片消息
        } else if (message.getMsgContentType() == MsgTypeEnum.image.getValue()) {
            // Images share fromPicContent and toPicContent with the 101 to 103 branch above,
            // including the per-row animator fields.
            if (message.getUserType() == 0) {//get
                imageFrom(parent, message, holder);
            } else {//send
                imageTo(parent, message, holder);
            }
            //音频消息
        } else if (message.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
            // Voice messages need no parent view because their bubble width is computed from
            // mContext rather than from the list's context.
            if (message.getUserType() == 0) {//get
                audioFrom(message, holder);
            } else {//send
                audioTo(message, holder);
            }
            //系统通知
        } else if (message.getMsgContentType() == 21) {
            // System messages have a single centred layout, so the user type is not consulted.
            sysMsg(message, holder);
        }
        //图集分享
        else if (message.getShareType() == 1) {
            if (message.getUserType() == 0) {//get
                // Share types are only reached when the content type matched none of the branches
                // above.
                galleryFrom(message, holder);
            } else {//send
                galleryTo(message, holder);
            }
            //任务分享
        } else if (message.getShareType() == 5) {
            if (message.getUserType() == 0) {//get
                taskFrom(message, holder);
            } else {//send
                taskTo(message, holder);
            }
            //配置任务分享
        } else if (message.getShareType() == 7) {
            if (message.getUserType() == 0) {//get
                configTaskFrom(message, holder);
            } else {//send
                configTaskTo(message, holder);
            }
            //云空间文件分享
        } else if (message.getShareType() == 2) {
            if (message.getUserType() == 0) {//get
                cloudFrom(message, holder);
            } else {//send
                cloudTo(message, holder);
            }
            //通知公告
        } else if (message.getShareType() == 8) {
            if (message.getUserType() == 0) {//get
                noticeFrom(message, holder);
            } else {//send
                noticeTo(message, holder);
            }
            //文本消息
        } else {
            // Anything not matched above, including unknown share types, falls back to plain text
            // built from the message content.
            if (message.getUserType() == 0) {//get
                textFrom(message, holder);
            } else {//send
                textTo(message, holder);
            }
        }

        // The same row view is returned whether it was new or recycled; only its holder's contents
        // changed.
        return convertView;
    }

    /**
     * Binds content types 101 to 103 on the received side. It only shows a looping loading
     * drawable in the picture slot and does not load the message's own media, and its avatar click
     * reports an empty user id rather than the sender's.
     */
    private void mediaFrom(final ViewGroup parent, final ChatMessage message, final ChatViewHolder holder) {
        holder.fromPicLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromPicIcon);
        // Type 103 shrinks the picture slot to a 40 dp square; width and height receive the same
        // px value, so it stays square at any density.
        if(message.getMsgContentType() == 103){
            ViewGroup.LayoutParams layoutParams = holder.fromPicContent.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(parent.getContext(), 40);
            layoutParams.height = layoutParams.width;
            holder.fromPicContent.setLayoutParams(layoutParams);
        }
        // fromPicAnimator is shared with imageFrom because both drive fromPicContent; whichever
        // binds this row cancels the animator the other may have left running, so only one
        // animator drives the view at a time.
        if (holder.fromPicAnimator != null) {
            holder.fromPicAnimator.cancel();
        }
        // Animates the ImageView's image level through its setImageLevel setter, sweeping 0 to
        // 10000 in 1500 ms and repeating until the next bind of this row cancels it.
        ObjectAnimator animator = ObjectAnimator.ofInt(holder.fromPicContent,"ImageLevel", 0, 10000);
        holder.fromPicAnimator = animator;
        animator.setDuration(1500);//time是ms,动画执行速度
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置循环次数
        animator.start();
        // Loads the rotating loading drawable with a zero-length crossfade so it appears at once;
        // centerCrop fills the slot and error_pic replaces it if the load fails.
        Glide.with(mContext).load(R.drawable.rotate_loading2)
                .transition(DrawableTransitionOptions.withCrossFade(0))
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.error_pic))
                .into(holder.fromPicContent);
        // The timestamp appears only on messages flagged isShowTime, formatted by TimeUtil with
        // the pattern MM-dd HH:mm; otherwise it is GONE and takes no space.
        if (message.isShowTime()) {
            holder.fromPicTime.setVisibility(View.VISIBLE);
            holder.fromPicTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromPicTime.setVisibility(View.GONE);
        }
        // With type 1 the name becomes INVISIBLE rather than GONE, so it still reserves its space
        // in the row.
        if (type == 1) {
            holder.fromPicName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromPicName.setVisibility(View.VISIBLE);
            holder.fromPicName.setText(message.getUsername());
        }
        // The listener's first argument is 0 for received rows and 1 for sent rows in every binder
        // of this adapter.
        holder.fromPicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(0,"");
                }
            }
        });
    }

    /**
     * Sent-side twin of mediaFrom: the same 103 sizing, loading animation and loading drawable,
     * without a name line, and the avatar click reports side 1 with an empty user id.
     */
    private void mediaTo(final ViewGroup parent, final ChatMessage message, final ChatViewHolder holder) {
        holder.toPicLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toPicIcon);
        if(message.getMsgContentType() == 103){
            ViewGroup.LayoutParams layoutParams = holder.toPicContent.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(parent.getContext(), 40);
            layoutParams.height = layoutParams.width;
            holder.toPicContent.setLayoutParams(layoutParams);
        }
        if (holder.toPicAnimator != null) {
            holder.toPicAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(holder.toPicContent,"ImageLevel", 0, 10000);
        holder.toPicAnimator = animator;
        animator.setDuration(1500);//time是ms,动画执行速度
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置循环次数
        animator.start();
        Glide.with(mContext).load(R.drawable.rotate_loading2)
                .transition(DrawableTransitionOptions.withCrossFade(0))
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.error_pic))
                .into(holder.toPicContent);
        if (message.isShowTime()) {
            holder.toPicTime.setVisibility(View.VISIBLE);
            holder.toPicTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toPicTime.setVisibility(View.GONE);
        }
        holder.toPicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(1,"");
                }
            }
        });
    }

    /**
     * Binds a received video message: avatar, looping loading animation, a frame sized from the
     * aspect ratio, a cover image from a verified local file or the server URL, time, optional
     * name, and clicks for the avatar and the cover.
     */
    private void videoFrom(final ViewGroup parent, final ChatMessage message, final ChatViewHolder holder) {
        holder.fromVideoLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromVideoIcon);

        // Every bind cancels the row's previous animator and starts a new endless one that sweeps
        // the image level over its full 0 to 10000 range every 1500 ms. This keeps a level-driven
        // placeholder moving while Glide loads.
        if (holder.fromVideoAnimator != null) {
            holder.fromVideoAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(holder.fromVideoContent,"ImageLevel", 0, 10000);
        holder.fromVideoAnimator = animator;
        animator.setDuration(1500);//time是ms,动画执行速度
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置循环次数
        animator.start();
        //设置图片高宽比
        if (message.getWidthHeight() != 0) {
            // WidthHeight is used as width divided by height; 0 means unknown and leaves the frame
            // at whatever size it already had. The cast requires fromVideoParent to sit inside a
            // RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.fromVideoParent.getLayoutParams();
            if (message.getWidthHeight() <= 1) {
                // Portrait or square media, ratio up to 1, get a 100 dp wide frame; landscape
                // media get 140 dp.
                lp.width = DensityUtil.dip2px(parent.getContext(), 100);
            } else {
                lp.width = DensityUtil.dip2px(parent.getContext(), 140);
            }
            // Height follows from the ratio and is truncated to int. For example, if 100 dp is 300
            // px, a ratio of 0.75 gives 300 / 0.75 = 400 px; if 140 dp is 420 px, a ratio of 1.5
            // gives 280 px.
            lp.height = (int) (lp.width / message.getWidthHeight());
            holder.fromVideoParent.setLayoutParams(lp);
        }

        // Chooses the cover source: the server URL by default, switched to the local path only
        // when that path is non-empty, is not the literal text null, exists on disk, and its
        // FileUtil.getMD5Three hash equals the stored MD5. The hash is computed on every bind in
        // which the earlier checks pass.
        String serverUrl = message.getImageUrl();
        String localUrl = message.getLocalPath();
        String fileMD5 = message.getFileMD5();
        String source = serverUrl;
        if (!TextUtils.isEmpty(localUrl) && !"null".equals(localUrl) && new File(localUrl).exists()
                && FileUtil.getMD5Three(localUrl).equals(fileMD5)) {
            source = localUrl;
        }
        // Glide merges both apply calls: the first sets the loading placeholder, the second adds
        // the error drawable, and centerCrop appears in both. thumbnail(0.1f) shows a tenth-size
        // load first, and the 100 ms crossfade blends into the full image.
        Glide.with(mContext).load(source)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rotate_loading2))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.fromVideoContent);
        if (message.isShowTime()) {
            holder.fromVideoTime.setVisibility(View.VISIBLE);
            holder.fromVideoTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromVideoTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromVideoName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromVideoName.setVisibility(View.VISIBLE);
            holder.fromVideoName.setText(message.getUsername());
        }
        // Received video rows report the sender's user id, unlike mediaFrom, which reports an
        // empty one.
        holder.fromVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(0,message.getUserid());
                }
            }
        });
        // Tapping the cover reports the message id through onPicClick; images use the same
        // callback, so the listener must tell images and videos apart itself.
        holder.fromVideoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onPicClick(message.getId());
                }
            }
        });

    }

    /**
     * Sent-side twin of videoFrom, with the default avatar drawable, no name line, and side 1 in
     * the avatar callback.
     */
    private void videoTo(final ViewGroup parent, final ChatMessage message, final ChatViewHolder holder) {
        holder.toVideoLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toVideoIcon);

        // Uses toVideoAnimator, so sent and received animators on the same row never cancel each
        // other.
        if (holder.toVideoAnimator != null) {
            holder.toVideoAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(holder.toVideoContent,"ImageLevel", 0, 10000);
        holder.toVideoAnimator = animator;
        animator.setDuration(1500);//time是ms,动画执行速度
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置循环次数
        animator.start();
        //设置图片高宽比
        if (message.getWidthHeight() != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.toVideoParent.getLayoutParams();
            if (message.getWidthHeight() <= 1) {
                lp.width = DensityUtil.dip2px(parent.getContext(), 100);
            } else {
                lp.width = DensityUtil.dip2px(parent.getContext(), 140);
            }
            lp.height = (int) (lp.width / message.getWidthHeight());
            holder.toVideoParent.setLayoutParams(lp);
        }

        // Same local-or-server choice as videoFrom: a local file is used only if it exists and its
        // hash matches the message's MD5.
        String serverUrl = message.getImageUrl();
        String localUrl = message.getLocalPath();
        String fileMD5 = message.getFileMD5();
        String source = serverUrl;
        if (!TextUtils.isEmpty(localUrl) && !"null".equals(localUrl) && new File(localUrl).exists()
                && FileUtil.getMD5Three(localUrl).equals(fileMD5)) {
            source = localUrl;
        }
        Glide.with(mContext).load(source)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rotate_loading2))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.toVideoContent);
        if (message.isShowTime()) {
            holder.toVideoTime.setVisibility(View.VISIBLE);
            holder.toVideoTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toVideoTime.setVisibility(View.GONE);
        }
        holder.toVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(1,message.getUserid());
                }
            }
        });
        holder.toVideoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onPicClick(message.getId());
                }
            }
        });

    }

    /**
     * Binds a received image. Apart from sizing fromPicContent directly instead of a wrapping
     * frame, it follows videoFrom step for step, including the cover tap that calls onPicClick.
     */
    private void imageFrom(final ViewGroup parent, final ChatMessage message, final ChatViewHolder holder) {
        holder.fromPicLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromPicIcon);

        if (holder.fromPicAnimator != null) {
            holder.fromPicAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(holder.fromPicContent,"ImageLevel", 0, 10000);
        holder.fromPicAnimator = animator;
        animator.setDuration(1500);//time是ms,动画执行速度
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置循环次数
        animator.start();
        //设置图片高宽比
        if (message.getWidthHeight() != 0) {
            // Plain ViewGroup params suffice here because only width and height of the image view
            // itself change. Example: a ratio of 2.0 picks the 140 dp width and half of it as
            // height.
            ViewGroup.LayoutParams layoutParams = holder.fromPicContent.getLayoutParams();
            if (message.getWidthHeight() <= 1) {
                layoutParams.width = DensityUtil.dip2px(parent.getContext(), 100);
            } else {
                layoutParams.width = DensityUtil.dip2px(parent.getContext(), 140);
            }
            layoutParams.height = (int) (layoutParams.width / message.getWidthHeight());
            holder.fromPicContent.setLayoutParams(layoutParams);
        }

        String serverUrl = message.getImageUrl();
        String localUrl = message.getLocalPath();
        String fileMD5 = message.getFileMD5();
        String source = serverUrl;
        if (!TextUtils.isEmpty(localUrl) && !"null".equals(localUrl) && new File(localUrl).exists()
                && FileUtil.getMD5Three(localUrl).equals(fileMD5)) {
            source = localUrl;
        }
        Glide.with(mContext).load(source)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rotate_loading2))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.fromPicContent);
        if (message.isShowTime()) {
            holder.fromPicTime.setVisibility(View.VISIBLE);
            holder.fromPicTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromPicTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromPicName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromPicName.setVisibility(View.VISIBLE);
            holder.fromPicName.setText(message.getUsername());
        }
        holder.fromPicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(0,message.getUserid());
                }
            }
        });
        holder.fromPicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onPicClick(message.getId());
                }
            }
        });

    }

    /**
     * Sent-side image binder; it shares toPicContent and toPicAnimator with mediaTo, so whichever
     * of them binds a row cancels the other's animator.
     */
    private void imageTo(final ViewGroup parent, final ChatMessage message, final ChatViewHolder holder) {
        holder.toPicLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toPicIcon);

        if (holder.toPicAnimator != null) {
            holder.toPicAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(holder.toPicContent,"ImageLevel", 0, 10000);
        holder.toPicAnimator = animator;
        animator.setDuration(1500);//time是ms,动画执行速度
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置循环次数
        animator.start();
        //设置图片高宽比
        if (message.getWidthHeight() != 0) {
            ViewGroup.LayoutParams layoutParams = holder.toPicContent.getLayoutParams();
            if (message.getWidthHeight() <= 1) {
                layoutParams.width = DensityUtil.dip2px(parent.getContext(), 100);
            } else {
                layoutParams.width = DensityUtil.dip2px(parent.getContext(), 140);
            }
            layoutParams.height = (int) (layoutParams.width / message.getWidthHeight());
            holder.toPicContent.setLayoutParams(layoutParams);
        }
        // A stale or altered local copy fails the MD5 check, and the server URL is loaded instead.
        String serverUrl = message.getImageUrl();
        String localUrl = message.getLocalPath();
        String fileMD5 = message.getFileMD5();
        String source = serverUrl;
        if (!TextUtils.isEmpty(localUrl) && !"null".equals(localUrl) && new File(localUrl).exists()
                && FileUtil.getMD5Three(localUrl).equals(fileMD5)) {
            source = localUrl;
        }
        Glide.with(mContext).load(source)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.rotate_loading2))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.toPicContent);
        if (message.isShowTime()) {
            holder.toPicTime.setVisibility(View.VISIBLE);
            holder.toPicTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toPicTime.setVisibility(View.GONE);
        }
        holder.toPicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(1,message.getUserid());
                }
            }
        });
        holder.toPicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onPicClick(message.getId());
                }
            }
        });

    }

    /**
     * Binds a received voice message: bubble width scaled by duration, an unread marker, the play
     * animation reset unless this message is the one playing, and a bubble tap that marks it read
     * and toggles playback.
     */
    private void audioFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromAudioLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromAudioIcon);
        if (message.isShowTime()) {
            holder.fromAudioTime.setVisibility(View.VISIBLE);
            holder.fromAudioTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromAudioTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromAudioName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromAudioName.setVisibility(View.VISIBLE);
            holder.fromAudioName.setText(message.getUsername());
        }
        // Only the value 2 shows the unread marker; 1 is what a successful tap writes, and any
        // other value hides it.
        if (message.getIsRead() == 2) {
            holder.fromAudioUnread.setVisibility(View.VISIBLE);
        } else {
            holder.fromAudioUnread.setVisibility(View.GONE);
        }

        // Duration is stored in milliseconds and cut down to whole seconds, with 0 raised to 1 so
        // the label never shows zero seconds and the bubble keeps its minimum width. Examples:
        // 2999 ms gives 2, and 400 ms gives 0, raised to 1.
        int length = Long.valueOf(message.getTimeLength() / 1000).intValue();
        if (length == 0) {
            length = 1;
        }
        // A fresh LinearLayout params object replaces the old one on every bind, so the received
        // bubble has zero margins, unlike audioTo which sets a 10 dp left margin; the height is
        // always 35 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLength(length), DensityUtil.dip2px(mContext, 35));
        holder.fromAudioBubble.setLayoutParams(layoutParams);
        holder.fromAudioLength.setText(length + "″");
        holder.fromAudioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(0,message.getUserid());
                }
            }
        });

        // The cast assumes the layout gives this ImageView an AnimationDrawable; any other
        // drawable throws ClassCastException. The instance is captured here so the click handler
        // animates the drawable shown at bind time.
        final AnimationDrawable drawable = (AnimationDrawable) holder.fromAudioAnim.getDrawable();
        // A recycled row may still be animating for another message. Unless playback is on and
        // this message holds the start flag, a running animation is rewound to frame 0 and
        // stopped; the playing message's own animation is left running.
        if (!isPlay || !message.isStart()) {
            if (drawable.isRunning()) {
                drawable.selectDrawable(0);
                drawable.stop();
            }
        }

        holder.fromAudioBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the message read once. The database is updated first, and the in-memory
                // flag is set only if that write succeeds, so a failed write leaves the unread
                // marker for the next bind. Playback goes ahead either way.
                if(message.getIsRead() != 1){
                    boolean success = ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadToDb(message.getId(), strErr);
                    if(success){
                        message.setIsRead(1);
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
                // playAudio decides between stop and start by comparing this message with
                // playMedia.
                playAudio(message, drawable);
            }
        });

    }

    /**
     * Sent-side voice binder: there is no name line and no unread marker, and a tap only toggles
     * playback.
     */
    private void audioTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toAudioLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toAudioIcon);
        if (message.isShowTime()) {
            holder.toAudioTime.setVisibility(View.VISIBLE);
            holder.toAudioTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toAudioTime.setVisibility(View.GONE);
        }
        int length = Long.valueOf(message.getTimeLength() / 1000).intValue();
        if (length == 0) {
            length = 1;
        }
        // Adds a 10 dp left gap before the bubble. Example with 1 px per dp: a 3 s clip gives a
        // width of 100 / 20 * 3 + 50 = 65 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLength(length), DensityUtil.dip2px(mContext, 35));
        layoutParams.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
        holder.toAudioBubble.setLayoutParams(layoutParams);
        holder.toAudioLength.setText(length + "″");
        holder.toAudioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(1,message.getUserid());
                }
            }
        });

        final AnimationDrawable drawable = (AnimationDrawable) holder.toAudioAnim.getDrawable();
        if (!isPlay || !message.isStart()) {
            if (drawable.isRunning()) {
                drawable.selectDrawable(0);
                drawable.stop();
            }
        }

        // No read update here; sent clips go straight to playAudio.
        holder.toAudioBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(message, drawable);
            }
        });

    }

    /**
     * Binds a system notice: text, optional timestamp, and long-press copy. No avatar, name or
     * listener callback is involved.
     */
    private void sysMsg(final ChatMessage message, final ChatViewHolder holder) {
        holder.sysMsgLayout.setVisibility(View.VISIBLE);
        holder.sysMsgContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.sysMsgTime.setVisibility(View.VISIBLE);
            holder.sysMsgTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.sysMsgTime.setVisibility(View.GONE);
        }
        // Long press copies the full message text as plain clip data with no label.
        holder.sysMsgContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean ret = false;
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Returning true only after copying consumes the long press; if no clipboard
                // service is available, the event is passed on.
                if (clip != null) {
                    ClipData clipData = ClipData.newPlainText(null, message.getContent());
                    clip.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * Binds a received text message; the long-press copy on the content works as in sysMsg.
     */
    private void textFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromMessageLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromTextIcon);
        holder.fromTextContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.fromTextTime.setVisibility(View.VISIBLE);
            holder.fromTextTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromTextTime.setVisibility(View.GONE);
        }
        // Name visibility follows the adapter-wide type exactly as in the other received binders.
        if (type == 1) {
            holder.fromTextName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromTextName.setVisibility(View.VISIBLE);
            holder.fromTextName.setText(message.getUsername());
        }
        holder.fromTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(0,message.getUserid());
                }
            }
        });
        holder.fromTextContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean ret = false;
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    ClipData clipData = ClipData.newPlainText(null, message.getContent());
                    clip.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * Sent text binder: the same as textFrom without the name line, reporting side 1 for avatar
     * taps.
     */
    private void textTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toMessageLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toTextIcon);
        holder.toTextContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.toTextTime.setVisibility(View.VISIBLE);
            holder.toTextTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toTextTime.setVisibility(View.GONE);
        }
        holder.toTextContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean ret = false;
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    ClipData clipData = ClipData.newPlainText(null, message.getContent());
                    clip.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    ret = true;
                }
                return ret;
            }
        });
        holder.toTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.showPersonDetail(1,message.getUserid());
                }
            }
        });
    }

    /**
     * Binds a received notice card. The message content is shown first as a fallback body; the
     * share JSON then sets title, body, pinned marker and a row of up to three pictures. A tap on
     * the card reports the JSON id and the message id.
     */
    private void noticeFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromNoticeLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromNoticeIcon);
        // Set before parsing so the card still has text if the JSON cannot be parsed; a successful
        // parse replaces it with the JSON content field.
        holder.fromNoticeBody.setText(message.getContent());

        if (message.isShowTime()) {
            holder.fromNoticeTime.setVisibility(View.VISIBLE);
            holder.fromNoticeTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromNoticeTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromNoticeName.setVisibility(View.GONE);
        } else {
            holder.fromNoticeName.setVisibility(View.VISIBLE);
            holder.fromNoticeName.setText(message.getUsername());
        }
        // Each picture slot becomes a square one fifth of the screen width; a screen 1080 px wide
        // gives 216 px slots. All three slots are sized even when fewer are shown.
        int windowWidth = DensityUtil.getScreenWidth(mContext);
        int calWidth= windowWidth/5;
        ViewGroup.LayoutParams layoutParams = holder.fromNoticePic1.getLayoutParams();
        layoutParams.width = calWidth;
        layoutParams.height = calWidth;
        holder.fromNoticePic1.setLayoutParams(layoutParams);
        layoutParams = holder.fromNoticePic2.getLayoutParams();
        layoutParams.width = calWidth;
        layoutParams.height = calWidth;
        holder.fromNoticePic2.setLayoutParams(layoutParams);
        layoutParams = holder.fromNoticePic3.getLayoutParams();
        layoutParams.width = calWidth;
        layoutParams.height = calWidth;
        holder.fromNoticePic3.setLayoutParams(layoutParams);
        // Stays null if parsing fails before the id is read; the card click then reports a null
        // JSON id.
        String id = null;
        String shareJson = message.getShareJson();
        // org.json's getString, getBoolean and getJSONArray throw JSONException for a missing key,
        // so the first missing field ends parsing there. Views set before that point keep their
        // new values, and the rest keep what an earlier bind left.
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            holder.fromNoticeTitle.setText(StringUtil.getString(jsonObject.getString("title"), "null", ""));
            holder.fromNoticeBody.setText(StringUtil.getString(jsonObject.getString("content"), "null", ""));
            // isTop must be a boolean or the text true or false; it toggles the pinned marker.
            if(jsonObject.getBoolean("isTop")){
                holder.fromNoticeTop.setVisibility(View.VISIBLE);
            }else{
                holder.fromNoticeTop.setVisibility(View.GONE);
            }
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            // Picture entries are objects whose serverpath field holds the URL; the casts to
            // JSONObject below fail with ClassCastException for any other element type.
            JSONArray picArray = jsonObject.getJSONArray("list");
            if(picArray != null){
                // Zero pictures hide the whole row; one or two show that many slots; three or more
                // show only the first three.
                if(picArray.length() == 0){
                    holder.fromNoticePicRow.setVisibility(View.GONE);
                }else if(picArray.length() == 1){
                    holder.fromNoticePicRow.setVisibility(View.VISIBLE);
                    holder.fromNoticePic1.setVisibility(View.VISIBLE);
                    holder.fromNoticePic2.setVisibility(View.GONE);
                    holder.fromNoticePic3.setVisibility(View.GONE);
                    JSONObject jsonObject1 = (JSONObject)picArray.get(0);
                    String picUrl1 = jsonObject1.getString("serverpath");
                    // URLs containing obs get a fixed-height resize query appended, so a smaller
                    // image is fetched; the same rule is applied to every slot below.
                    if(picUrl1.contains("obs")){
                        picUrl1 = picUrl1 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).load(picUrl1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.fromNoticePic1);
                }else if(picArray.length() == 2){
                    holder.fromNoticePicRow.setVisibility(View.VISIBLE);
                    holder.fromNoticePic1.setVisibility(View.VISIBLE);
                    holder.fromNoticePic2.setVisibility(View.VISIBLE);
                    holder.fromNoticePic3.setVisibility(View.GONE);
                    JSONObject jsonObject1 = (JSONObject)picArray.get(0);
                    String picUrl1 = jsonObject1.getString("serverpath");
                    if(picUrl1.contains("obs")){
                        picUrl1 = picUrl1 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    JSONObject jsonObject2 = (JSONObject)picArray.get(1);
                    String picUrl2 = jsonObject2.getString("serverpath");
                    if(picUrl2.contains("obs")){
                        picUrl2 = picUrl2 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).load(picUrl1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.fromNoticePic1);
                    Glide.with(mContext).load(picUrl2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.fromNoticePic2);
                }else{
                    holder.fromNoticePicRow.setVisibility(View.VISIBLE);
                    holder.fromNoticePic1.setVisibility(View.VISIBLE);
                    holder.fromNoticePic2.setVisibility(View.VISIBLE);
                    holder.fromNoticePic3.setVisibility(View.VISIBLE);
                    JSONObject jsonObject1 = (JSONObject)picArray.get(0);
                    String picUrl1 = jsonObject1.getString("serverpath");
                    if(picUrl1.contains("obs")){
                        picUrl1 = picUrl1 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    JSONObject jsonObject2 = (JSONObject)picArray.get(1);
                    String picUrl2 = jsonObject2.getString("serverpath");
                    if(picUrl2.contains("obs")){
                        picUrl2 = picUrl2 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    JSONObject jsonObject3 = (JSONObject)picArray.get(2);
                    String picUrl3 = jsonObject3.getString("serverpath");
                    if(picUrl3.contains("obs")){
                        picUrl3 = picUrl3 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).load(picUrl1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.fromNoticePic1);
                    Glide.with(mContext).load(picUrl2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.fromNoticePic2);
                    Glide.with(mContext).load(picUrl3)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.fromNoticePic3);
                }
            }else{
                holder.fromNoticePicRow.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous listener captures the id parsed during this
        // bind.
        final String jsonId = id;
        holder.fromNoticeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onNoticeClick(jsonId, message.getId());
                }
            }
        });
    }

    /**
     * Sent-side notice card. It mirrors noticeFrom without the name line and uses the same mipmap
     * avatar placeholder as the received side.
     */
    private void noticeTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toNoticeLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.toNoticeIcon);
        // As in noticeFrom, the message content is only a fallback until the JSON content field is
        // read.
        holder.toNoticeBody.setText(message.getContent());

        if (message.isShowTime()) {
            holder.toNoticeTime.setVisibility(View.VISIBLE);
            holder.toNoticeTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toNoticeTime.setVisibility(View.GONE);
        }
        int windowWidth = DensityUtil.getScreenWidth(mContext);
        int calWidth= windowWidth/5;
        ViewGroup.LayoutParams layoutParams = holder.toNoticePic1.getLayoutParams();
        layoutParams.width = calWidth;
        layoutParams.height = calWidth;
        holder.toNoticePic1.setLayoutParams(layoutParams);
        layoutParams = holder.toNoticePic2.getLayoutParams();
        layoutParams.width = calWidth;
        layoutParams.height = calWidth;
        holder.toNoticePic2.setLayoutParams(layoutParams);
        layoutParams = holder.toNoticePic3.getLayoutParams();
        layoutParams.width = calWidth;
        layoutParams.height = calWidth;
        holder.toNoticePic3.setLayoutParams(layoutParams);
        String id = null;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            holder.toNoticeTitle.setText(StringUtil.getString(jsonObject.getString("title"), "null", ""));
            holder.toNoticeBody.setText(StringUtil.getString(jsonObject.getString("content"), "null", ""));
            if(jsonObject.getBoolean("isTop")){
                holder.toNoticeTop.setVisibility(View.VISIBLE);
            }else{
                holder.toNoticeTop.setVisibility(View.GONE);
            }
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");

            // Same picture rules as noticeFrom: up to three slots, each a square one fifth of the
            // screen width.
            JSONArray picArray = jsonObject.getJSONArray("list");
            if(picArray != null){
                if(picArray.length() == 0){
                    holder.toNoticePicRow.setVisibility(View.GONE);
                }else if(picArray.length() == 1){
                    holder.toNoticePicRow.setVisibility(View.VISIBLE);
                    holder.toNoticePic1.setVisibility(View.VISIBLE);
                    holder.toNoticePic2.setVisibility(View.GONE);
                    holder.toNoticePic3.setVisibility(View.GONE);
                    JSONObject jsonObject1 = (JSONObject)picArray.get(0);
                    String picUrl1 = jsonObject1.getString("serverpath");
                    if(picUrl1.contains("obs")){
                        picUrl1 = picUrl1 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).load(picUrl1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.toNoticePic1);
                }else if(picArray.length() == 2){
                    holder.toNoticePicRow.setVisibility(View.VISIBLE);
                    holder.toNoticePic1.setVisibility(View.VISIBLE);
                    holder.toNoticePic2.setVisibility(View.VISIBLE);
                    holder.toNoticePic3.setVisibility(View.GONE);
                    JSONObject jsonObject1 = (JSONObject)picArray.get(0);
                    String picUrl1 = jsonObject1.getString("serverpath");
                    if(picUrl1.contains("obs")){
                        picUrl1 = picUrl1 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    JSONObject jsonObject2 = (JSONObject)picArray.get(1);
                    String picUrl2 = jsonObject2.getString("serverpath");
                    if(picUrl2.contains("obs")){
                        picUrl2 = picUrl2 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).load(picUrl1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.toNoticePic1);
                    Glide.with(mContext).load(picUrl2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.toNoticePic2);
                }else{
                    holder.toNoticePicRow.setVisibility(View.VISIBLE);
                    holder.toNoticePic1.setVisibility(View.VISIBLE);
                    holder.toNoticePic2.setVisibility(View.VISIBLE);
                    holder.toNoticePic3.setVisibility(View.VISIBLE);
                    JSONObject jsonObject1 = (JSONObject)picArray.get(0);
                    String picUrl1 = jsonObject1.getString("serverpath");
                    if(picUrl1.contains("obs")){
                        picUrl1 = picUrl1 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    JSONObject jsonObject2 = (JSONObject)picArray.get(1);
                    String picUrl2 = jsonObject2.getString("serverpath");
                    if(picUrl2.contains("obs")){
                        picUrl2 = picUrl2 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    JSONObject jsonObject3 = (JSONObject)picArray.get(2);
                    String picUrl3 = jsonObject3.getString("serverpath");
                    if(picUrl3.contains("obs")){
                        picUrl3 = picUrl3 + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).load(picUrl1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.toNoticePic1);
                    Glide.with(mContext).load(picUrl2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.toNoticePic2);
                    Glide.with(mContext).load(picUrl3)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.toNoticePic3);
                }
            }else{
                holder.toNoticePicRow.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Card taps report the JSON id, or null if parsing never reached it, together with the
        // message id.
        final String jsonId = id;
        holder.toNoticeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onNoticeClick(jsonId, message.getId());
                }
            }
        });
    }

    /**
     * Binds a received gallery share. The card shows the location and sender rows and hides the
     * cloud tips, fills heading, location, type and sender from the share JSON, then chooses its
     * action links from the save state. Clicks go to the gallery callbacks with the JSON id,
     * message id and share id.
     */
    private void galleryFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromShareLayout.setVisibility(View.VISIBLE);
        // The same fromShare views serve gallery, task, config task and cloud cards, so every
        // share binder sets the tip lines and the location and sender rows explicitly.
        holder.fromShareCloudTip1.setVisibility(View.GONE);
        holder.fromShareCloudTip2.setVisibility(View.GONE);
        holder.fromShareLocRow.setVisibility(View.VISIBLE);
        holder.fromShareUsernameRow.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromShareIcon);
        holder.fromShareContent.setText(message.getContent());

        if (message.isShowTime()) {
            holder.fromShareTime.setVisibility(View.VISIBLE);
            holder.fromShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromShareTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromShareName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromShareName.setVisibility(View.VISIBLE);
            holder.fromShareName.setText(message.getUsername());
        }
        // Sets the default gallery icon first; it is replaced below only when the JSON carries a
        // usable image_url.
        holder.fromSharePic.setImageResource(R.mipmap.icon_quick_snap);
        String id = null;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            holder.fromShareHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.fromShareLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            // The type line also shows the heading field, so heading and type read the same on
            // gallery cards.
            holder.fromShareType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.fromShareUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            // image_url counts as usable when it is not null, not empty and not the literal text
            // null; getString is called again for each check and once more for the load.
            if(!(jsonObject.getString("image_url") == null || TextUtils.isEmpty(jsonObject.getString("image_url")) || "null".equals(jsonObject.getString("image_url")))){
                holder.fromSharePic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.fromSharePic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Save state 1: only the see link and a dark saved label remain visible.
        if (message.getIsSaveShare() == 1) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已下载");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#333333"));
        } else if (message.getIsSaveShare() == 2 || message.getIsSaveShare() == 3) {
            // States 2 and 3 both hide every action link and show the cancelled text with a grey
            // label.
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setText(mContext.getResources().getText(R.string.share_gallery_cancel));
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已取消\n/删除");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            // Any other state, including 0: the preview and receive links and the save icon are
            // shown.
            holder.fromShareReadButton.setVisibility(View.VISIBLE);
            holder.fromShareReceiveButton.setVisibility(View.VISIBLE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setVisibility(View.GONE);
        }
        final String jsonId = id;
        // The save icon and the receive link both call onGalleryAcceptClick with the same
        // arguments.
        holder.fromShareSavedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGalleryAcceptClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGalleryPreviewClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGallerySeeClick(jsonId);
                }
            }
        });
        holder.fromShareReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGalleryAcceptClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });
        // A tap on the card body acts by state: 0 previews, 1 opens the saved gallery by JSON id,
        // 2 shows the cancelled text as a toast, and 3 or anything else does nothing. The state is
        // read from the message object at tap time, not at bind time.
        holder.fromShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    switch (message.getIsSaveShare()) {
                        case (0): {//接收
                            mOnItemClickListener.onGalleryPreviewClick(jsonId, message.getId(), message.getShareId());
                            break;
                        }
                        case (1): {//查看（我的图集）
                            mOnItemClickListener.onGallerySeeClick(jsonId);
                            break;
                        }
                        case (2): {//已取消
                            ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_gallery_cancel).toString());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Binds a sent gallery share: the same card fields as galleryFrom, but with see and cancel
     * links whose callbacks also pass the save state and session id.
     */
    private void galleryTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toShareLayout.setVisibility(View.VISIBLE);
        holder.toShareLocRow.setVisibility(View.VISIBLE);
        holder.toShareUsernameRow.setVisibility(View.VISIBLE);
        holder.toShareCloudTip1.setVisibility(View.GONE);
        holder.toShareCloudTip2.setVisibility(View.GONE);
        // This resource text is only a default; a parsed heading overwrites the type line a few
        // steps below.
        holder.toShareType.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toShareIcon);
        holder.toShareContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.toShareTime.setVisibility(View.VISIBLE);
            holder.toShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toShareTime.setVisibility(View.GONE);
        }
        holder.toSharePic.setImageResource(R.mipmap.icon_quick_snap);
        String id = null;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            holder.toShareHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.toShareLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.toShareType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.toShareUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if(!(jsonObject.getString("image_url") == null || TextUtils.isEmpty(jsonObject.getString("image_url")) || "null".equals(jsonObject.getString("image_url")))){
                holder.toSharePic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.toSharePic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String jsonId = id;
        // The see link passes the save state as it is at tap time, plus session id, message id and
        // share id.
        holder.toShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGallerySeeMyShareClick(jsonId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // The cancel link is hidden only in state 2; state 3 still shows it.
        if (message.getIsSaveShare() == 2) {
            holder.toShareCancelButton.setVisibility(View.GONE);
        } else {
            holder.toShareCancelButton.setVisibility(View.VISIBLE);
        }
        holder.toShareCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCancelShareGalleryClick(jsonId, message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        holder.toShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });
        // Tapping the card body does the same as the see link.
        holder.toShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGallerySeeMyShareClick(jsonId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
    }

    /**
     * Binds a received task share. It repeats galleryFrom with the task icon, task callbacks and
     * task strings, and adds state 4 for a share the user may not open.
     */
    private void taskFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromShareLayout.setVisibility(View.VISIBLE);
        holder.fromShareCloudTip1.setVisibility(View.GONE);
        holder.fromShareCloudTip2.setVisibility(View.GONE);
        holder.fromShareLocRow.setVisibility(View.VISIBLE);
        holder.fromShareUsernameRow.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromShareIcon);
        holder.fromShareContent.setText(message.getContent());

        if (message.isShowTime()) {
            holder.fromShareTime.setVisibility(View.VISIBLE);
            holder.fromShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromShareTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromShareName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromShareName.setVisibility(View.VISIBLE);
            holder.fromShareName.setText(message.getUsername());
        }
        // Task cards start from the task icon instead of the gallery icon; a usable image_url
        // replaces it.
        holder.fromSharePic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            holder.fromShareHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.fromShareLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.fromShareType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.fromShareUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if(!(jsonObject.getString("image_url") == null || TextUtils.isEmpty(jsonObject.getString("image_url")) || "null".equals(jsonObject.getString("image_url")))){
                holder.fromSharePic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.fromSharePic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (message.getIsSaveShare() == 1) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已下载");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#333333"));
        } else if (message.getIsSaveShare() == 2 || message.getIsSaveShare() == 3) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setText(mContext.getResources().getText(R.string.share_task_cancel));
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已取消\n/删除");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#8A8A8A"));
        } else if (message.getIsSaveShare() == 4) {
            // State 4 hides every link and shows the denied text with a grey no-permission label.
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setText(mContext.getResources().getText(R.string.share_task_denied));
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("无权限");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.fromShareReadButton.setVisibility(View.VISIBLE);
            holder.fromShareReceiveButton.setVisibility(View.VISIBLE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setVisibility(View.GONE);
        }
        final String jsonId = id;
        holder.fromShareSavedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskAcceptClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskPreviewClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskSeeClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskAcceptClick(jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });
        // Card taps: 0 previews, 1 opens the received task, 2 toasts the cancelled text; states 3
        // and 4 fall to the default and do nothing.
        holder.fromShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    switch (message.getIsSaveShare()) {
                        case (0): {//接收
                            mOnItemClickListener.onTaskPreviewClick(jsonId, message.getId(), message.getShareId());
                            break;
                        }
                        case (1): {//查看（我的任务）
                            mOnItemClickListener.onTaskSeeClick(jsonId, message.getId(), message.getShareId());
                            break;
                        }
                        case (2): {//已取消
                            ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_task_cancel).toString());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sent task share: the same steps as galleryTo with the task icon and task callbacks.
     */
    private void taskTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toShareLayout.setVisibility(View.VISIBLE);
        holder.toShareLocRow.setVisibility(View.VISIBLE);
        holder.toShareUsernameRow.setVisibility(View.VISIBLE);
        holder.toShareCloudTip1.setVisibility(View.GONE);
        holder.toShareCloudTip2.setVisibility(View.GONE);
        holder.toShareType.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toShareIcon);
        holder.toShareContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.toShareTime.setVisibility(View.VISIBLE);
            holder.toShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toShareTime.setVisibility(View.GONE);
        }
        holder.toSharePic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            holder.toShareHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.toShareLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.toShareType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.toShareUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if(!(jsonObject.getString("image_url") == null || TextUtils.isEmpty(jsonObject.getString("image_url")) || "null".equals(jsonObject.getString("image_url")))){
                holder.toSharePic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.toSharePic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String jsonId = id;
        holder.toShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskSeeMyShareClick(jsonId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // As for galleries, only state 2 hides the cancel link.
        if (message.getIsSaveShare() == 2) {
            holder.toShareCancelButton.setVisibility(View.GONE);
        } else {
            holder.toShareCancelButton.setVisibility(View.VISIBLE);
        }
        holder.toShareCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCancelShareTaskClick(jsonId, message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        holder.toShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });
        holder.toShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTaskSeeMyShareClick(jsonId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
    }

    /**
     * Binds a received configuration task share. Unlike taskFrom it checks each JSON key with
     * has() first, so a missing key only skips that field; it also reads a bizId that becomes the
     * first argument of every config-task callback.
     */
    private void configTaskFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromShareLayout.setVisibility(View.VISIBLE);
        holder.fromShareCloudTip1.setVisibility(View.GONE);
        holder.fromShareCloudTip2.setVisibility(View.GONE);
        holder.fromShareLocRow.setVisibility(View.VISIBLE);
        holder.fromShareUsernameRow.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromShareIcon);
        holder.fromShareContent.setText(message.getContent());

        if (message.isShowTime()) {
            holder.fromShareTime.setVisibility(View.VISIBLE);
            holder.fromShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromShareTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromShareName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromShareName.setVisibility(View.VISIBLE);
            holder.fromShareName.setText(message.getUsername());
        }
        holder.fromSharePic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        // Stays null when the JSON has no bizId or cannot be parsed.
        String bizId = null;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            // With the has() checks a missing key is skipped instead of ending the parse; a
            // skipped view is not cleared, so it keeps its current text.
            if(jsonObject.has("heading")){
                holder.fromShareHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            }
            if(jsonObject.has("loc")){
                holder.fromShareLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            }
            if(jsonObject.has("heading")){
                holder.fromShareType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            }
            if(jsonObject.has("username_from")){
                holder.fromShareUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            }
            if(jsonObject.has("id")){
                id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            }
            // bizId is read only here and in configTaskTo; no other share type carries it to the
            // listener.
            if(jsonObject.has("bizId")){
                bizId = StringUtil.getString(jsonObject.getString("bizId"), "null", "");
            }
            if(jsonObject.has("image_url")){
                if(!(jsonObject.getString("image_url") == null || TextUtils.isEmpty(jsonObject.getString("image_url")) || "null".equals(jsonObject.getString("image_url")))){
                    holder.fromSharePic.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(jsonObject.getString("image_url"))
                            .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                            .into(holder.fromSharePic);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (message.getIsSaveShare() == 1) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已下载");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#333333"));
        } else if (message.getIsSaveShare() == 2 || message.getIsSaveShare() == 3) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setText(mContext.getResources().getText(R.string.share_task_cancel));
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已取消\n/删除");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#8A8A8A"));
        } else if (message.getIsSaveShare() == 4) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setText(mContext.getResources().getText(R.string.share_task_denied));
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("无权限");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.fromShareReadButton.setVisibility(View.VISIBLE);
            holder.fromShareReceiveButton.setVisibility(View.VISIBLE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setVisibility(View.GONE);
        }
        final String jsonId = id;
        // Both ids are copied into finals for the listeners; either may be null.
        final String bizIdCopy = bizId;
        holder.fromShareSavedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskAcceptClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskPreviewClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskSeeClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskAcceptClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                }
            }
        });
        holder.fromShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0, message.getUserid());
                }
            }
        });
        holder.fromShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Differs from taskFrom in one case: state 4 opens the preview instead of
                    // doing nothing.
                    switch (message.getIsSaveShare()) {
                        case (0): {//接收
                            mOnItemClickListener.onConfigTaskPreviewClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                            break;
                        }
                        case (1): {//查看（我的任务）
                            mOnItemClickListener.onConfigTaskSeeClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                            break;
                        }
                        case (2): {//已取消
                            ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_task_cancel).toString());
                            break;
                        }
                        case (4): {//无权限
                            mOnItemClickListener.onConfigTaskPreviewClick(bizIdCopy, jsonId, message.getId(), message.getShareId());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sent configuration task share: the same steps as taskTo, with has()-guarded parsing and
     * bizId passed to its callbacks.
     */
    private void configTaskTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toShareLayout.setVisibility(View.VISIBLE);
        holder.toShareLocRow.setVisibility(View.VISIBLE);
        holder.toShareUsernameRow.setVisibility(View.VISIBLE);
        holder.toShareCloudTip1.setVisibility(View.GONE);
        holder.toShareCloudTip2.setVisibility(View.GONE);
        holder.toShareType.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toShareIcon);
        holder.toShareContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.toShareTime.setVisibility(View.VISIBLE);
            holder.toShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toShareTime.setVisibility(View.GONE);
        }
        holder.toSharePic.setImageResource(R.drawable.icon_task_select);
        String id = null;
        String bizId = null;
        String shareJson = message.getShareJson();
        try {
            // Each field is read only when present, so a JSON object with any subset of these keys
            // still fills the rest.
            JSONObject jsonObject = new JSONObject(shareJson);
            if(jsonObject.has("heading")){
                holder.toShareHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            }

            if(jsonObject.has("loc")){
                holder.toShareLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            }

            if(jsonObject.has("heading")){
                holder.toShareType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            }
            if(jsonObject.has("username_from")){
                holder.toShareUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            }

            if(jsonObject.has("id")){
                id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            }
            if(jsonObject.has("bizId")){
                bizId = StringUtil.getString(jsonObject.getString("bizId"), "null", "");
            }
            if(jsonObject.has("image_url")){
                if(!(jsonObject.getString("image_url") == null || TextUtils.isEmpty(jsonObject.getString("image_url")) || "null".equals(jsonObject.getString("image_url")))){
                    holder.toSharePic.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(jsonObject.getString("image_url"))
                            .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                            .into(holder.toSharePic);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String jsonId = id;
        final String bizIdCopy = bizId;
        holder.toShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskSeeMyShareClick(bizIdCopy, jsonId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        // Only state 2 hides the cancel link.
        if (message.getIsSaveShare() == 2) {
            holder.toShareCancelButton.setVisibility(View.GONE);
        } else {
            holder.toShareCancelButton.setVisibility(View.VISIBLE);
        }
        holder.toShareCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCancelShareConfigTaskClick(bizIdCopy, jsonId, message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
        holder.toShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1, message.getUserid());
                }
            }
        });
        holder.toShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onConfigTaskSeeMyShareClick(bizIdCopy, jsonId, message.getIsSaveShare(), message.getSessionId(), message.getId(), message.getShareId());
                }
            }
        });
    }

    /**
     * Binds a received cloud-space share. It hides the location and sender rows, shows two tip
     * lines, and switches title, tips and content between a cloud variant and an analysis variant
     * on the analyseType field.
     */
    private void cloudFrom(final ChatMessage message, final ChatViewHolder holder) {
        holder.fromShareLayout.setVisibility(View.VISIBLE);
        // Cloud cards are the only received shares that hide these rows and show the tips.
        holder.fromShareLocRow.setVisibility(View.GONE);
        holder.fromShareUsernameRow.setVisibility(View.GONE);
        holder.fromShareCloudTip1.setVisibility(View.VISIBLE);
        holder.fromShareCloudTip2.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person_enabled)
                        .error(R.mipmap.icon_person_enabled))
                .into(holder.fromShareIcon);
        holder.fromShareContent.setText(message.getContent());

        if (message.isShowTime()) {
            holder.fromShareTime.setVisibility(View.VISIBLE);
            holder.fromShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.fromShareTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.fromShareName.setVisibility(View.INVISIBLE);
        } else {
            holder.fromShareName.setVisibility(View.VISIBLE);
            holder.fromShareName.setText(message.getUsername());
        }
        holder.fromSharePic.setImageResource(R.drawable.icon_cloud_query);

        // num, id and analyseType are read before requestTime and image_url, so they keep their
        // parsed values when the JSON lacks those later keys.
        String num = null;
        String id = null;
        int analyseType = 0;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            num = StringUtil.getString(jsonObject.getString("num"), "null", "");
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            // StringUtil.getInt receives 0 as its default; only the value 1 selects the analysis
            // variant.
            analyseType = StringUtil.getInt(jsonObject.getString("analyseType"), 0);
            //缺少requestTime字段时抛出异常，不再加载图片
            StringUtil.getString(jsonObject.getString("requestTime"), "null", "");
            // The check uses the value returned by StringUtil.getString, while the load passes the
            // raw image_url.
            if(!TextUtils.isEmpty(StringUtil.getString(jsonObject.getString("image_url"), "null", ""))){
                holder.fromSharePic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.fromSharePic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The analysis variant replaces the message content with ShareType.getShareName(6); in
        // both variants the type line shows num when non-empty and a fixed title otherwise.
        if(analyseType == 1){
            holder.fromShareContent.setText(ShareType.getShareName(6));
            if(TextUtils.isEmpty(num)){
                holder.fromShareType.setText(mContext.getResources().getText(R.string.analyse_share_title));
            }else{
                holder.fromShareType.setText(num);
            }

            holder.fromShareCloudTip1.setText(mContext.getResources().getText(R.string.analyse_share_tip1));
            holder.fromShareCloudTip2.setText(mContext.getResources().getText(R.string.analyse_share_tip2));
        }else{
            if(TextUtils.isEmpty(num)){
                holder.fromShareType.setText(mContext.getResources().getText(R.string.cloud_share_title));
            }else{
                holder.fromShareType.setText(num);
            }

            holder.fromShareCloudTip1.setText(mContext.getResources().getText(R.string.cloud_share_tip1));
            holder.fromShareCloudTip2.setText(mContext.getResources().getText(R.string.cloud_share_tip2));
        }


        // Same save-state layout as the other received shares, without a state 4 branch.
        if (message.getIsSaveShare() == 1) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已下载");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#333333"));
        } else if (message.getIsSaveShare() == 2 || message.getIsSaveShare() == 3) {
            holder.fromShareReadButton.setVisibility(View.GONE);
            holder.fromShareReceiveButton.setVisibility(View.GONE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.VISIBLE);
            holder.fromShareCancelText.setText(mContext.getResources().getText(R.string.share_cloud_cancel));
            holder.fromShareSavedIcon.setVisibility(View.GONE);
            holder.fromShareSavedText.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setText("已取消\n/删除");
            holder.fromShareSavedText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.fromShareReadButton.setVisibility(View.VISIBLE);
            holder.fromShareReceiveButton.setVisibility(View.VISIBLE);
            holder.fromShareSeeButton.setVisibility(View.GONE);
            holder.fromShareCancelText.setVisibility(View.GONE);
            holder.fromShareSavedIcon.setVisibility(View.VISIBLE);
            holder.fromShareSavedText.setVisibility(View.GONE);
        }
        final String jsonId = id;
        // analyseType is copied so every callback reports the variant parsed at bind time.
        final int analyseTypeCopy = analyseType;
        holder.fromShareSavedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudAcceptClick(jsonId, message.getId(), message.getShareId(), analyseTypeCopy);
                }
            }
        });
        holder.fromShareReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudPreviewClick(jsonId, message.getId(), message.getShareId(), analyseTypeCopy);
                }
            }
        });
        holder.fromShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Opening a saved cloud share passes the message's accepted-share id, not the
                    // JSON id.
                    mOnItemClickListener.onCloudSeeClick(message.getShareAcceptedId(), message.getId(), analyseTypeCopy);
                }
            }
        });
        holder.fromShareReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudAcceptClick(jsonId, message.getId(), message.getShareId(), analyseTypeCopy);
                }
            }
        });
        holder.fromShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(0,message.getUserid());
                }
            }
        });
        holder.fromShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Card taps: 0 previews, 1 opens the accepted copy, 2 toasts the cancelled
                    // text, and any other state does nothing.
                    switch (message.getIsSaveShare()) {
                        case (0): {//接收
                            mOnItemClickListener.onCloudPreviewClick(jsonId, message.getId(), message.getShareId(), analyseTypeCopy);
                            break;
                        }
                        case (1): {//查看（我的云空间文件）
                            mOnItemClickListener.onCloudSeeClick(message.getShareAcceptedId(), message.getId(), analyseTypeCopy);
                            break;
                        }
                        case (2): {//已取消
                            ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_cloud_cancel).toString());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sent cloud share: the same variant switch as cloudFrom, with see and cancel links in place
     * of the received action links.
     */
    private void cloudTo(final ChatMessage message, final ChatViewHolder holder) {
        holder.toShareLayout.setVisibility(View.VISIBLE);
        holder.toShareLocRow.setVisibility(View.GONE);
        holder.toShareUsernameRow.setVisibility(View.GONE);
        holder.toShareCloudTip1.setVisibility(View.VISIBLE);
        holder.toShareCloudTip2.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(message.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_person_def)
                        .error(R.drawable.icon_person_def))
                .into(holder.toShareIcon);
        holder.toShareContent.setText(message.getContent());
        if (message.isShowTime()) {
            holder.toShareTime.setVisibility(View.VISIBLE);
            holder.toShareTime.setText(TimeUtil.getDateToString(message.getTime(), "MM-dd HH:mm"));
        } else {
            holder.toShareTime.setVisibility(View.GONE);
        }
        holder.toSharePic.setImageResource(R.drawable.icon_cloud_query);

        String num = null;
        String id = null;
        int analyseType = 0;
        String shareJson = message.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            num = StringUtil.getString(jsonObject.getString("num"), "null", "");
            id = StringUtil.getString(jsonObject.getString("id"), "null", "");
            analyseType = StringUtil.getInt(jsonObject.getString("analyseType"), 0);
            //缺少requestTime字段时抛出异常，不再加载图片
            StringUtil.getString(jsonObject.getString("requestTime"), "null", "");
            if(!TextUtils.isEmpty(StringUtil.getString(jsonObject.getString("image_url"), "null", ""))){
                holder.toSharePic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.toSharePic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The analysis variant's content, title and tip texts are chosen exactly as in cloudFrom.
        if(analyseType == 1){
            holder.toShareContent.setText(ShareType.getShareName(6));
            if(TextUtils.isEmpty(num)){
                holder.toShareType.setText(mContext.getResources().getText(R.string.analyse_share_title));
            }else{
                holder.toShareType.setText(num);
            }

            holder.toShareCloudTip1.setText(mContext.getResources().getText(R.string.analyse_share_tip1));
            holder.toShareCloudTip2.setText(mContext.getResources().getText(R.string.analyse_share_tip2));
        }else{
            if(TextUtils.isEmpty(num)){
                holder.toShareType.setText(mContext.getResources().getText(R.string.cloud_share_title));
            }else{
                holder.toShareType.setText(num);
            }

            holder.toShareCloudTip1.setText(mContext.getResources().getText(R.string.cloud_share_tip1));
            holder.toShareCloudTip2.setText(mContext.getResources().getText(R.string.cloud_share_tip2));
        }

        final String jsonId = id;
        final int analyseTypeCopy = analyseType;
        // The see link and the card body both call onCloudSeeMyShareClick with the save state read
        // at tap time.
        holder.toShareSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudSeeMyShareClick(jsonId, message.getIsSaveShare(), message.getId(), message.getShareId(),analyseTypeCopy);
                }
            }
        });
        if (message.getIsSaveShare() == 2) {
            holder.toShareCancelButton.setVisibility(View.GONE);
        } else {
            holder.toShareCancelButton.setVisibility(View.VISIBLE);
        }
        holder.toShareCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Cancelling a cloud share passes only the message id and share id; neither
                    // the JSON id nor analyseType is sent.
                    mOnItemClickListener.onCancelShareCloudClick(message.getId(), message.getShareId());
                }
            }
        });
        holder.toShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showPersonDetail(1,message.getUserid());
                }
            }
        });
        holder.toShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCloudSeeMyShareClick(jsonId, message.getIsSaveShare(), message.getId(), message.getShareId(),analyseTypeCopy);
                }
            }
        });
    }

    /**
     * Caches every child view of the combined row layout for all thirteen variants at once, plus
     * the four loading animators. One holder lives per row view and is reused for whatever message
     * the row shows next.
     */
    private class ChatViewHolder {
        LinearLayout toMessageLayout;
        LinearLayout fromMessageLayout;
        LinearLayout fromShareLayout;
        LinearLayout toShareLayout;
        LinearLayout fromPicLayout;
        LinearLayout toPicLayout;
        LinearLayout fromVideoLayout;
        LinearLayout toVideoLayout;
        LinearLayout fromAudioLayout;
        LinearLayout toAudioLayout;
        LinearLayout sysMsgLayout;
        LinearLayout fromNoticeLayout;
        LinearLayout toNoticeLayout;

        TextView fromTextTime;
        ImageView fromTextIcon;
        TextView fromTextContent;
        TextView fromTextName;

        TextView toTextTime;
        ImageView toTextIcon;
        TextView toTextContent;

        View toShareContainer;
        TextView toShareTime;
        TextView toShareContent;
        TextView toShareHeading;
        TextView toShareLoc;
        TextView toShareType;
        TextView toShareUsername;
        TextView toShareCloudTip1;
        TextView toShareCloudTip2;
        View toShareLocRow;
        View toShareUsernameRow;
        ImageView toShareIcon;
        TextView toShareSeeButton;
        TextView toShareCancelButton;
        ImageView toSharePic;

        View fromShareContainer;
        TextView fromShareName;
        TextView fromShareTime;
        TextView fromShareContent;
        TextView fromShareHeading;
        TextView fromShareLoc;
        TextView fromShareType;
        TextView fromShareUsername;
        TextView fromShareCloudTip1;
        TextView fromShareCloudTip2;
        View fromShareLocRow;
        View fromShareUsernameRow;
        ImageView fromShareIcon;
        TextView fromShareReadButton;
        TextView fromShareReceiveButton;
        TextView fromShareSeeButton;
        TextView fromShareCancelText;
        ImageView fromSharePic;
        ImageView fromShareSavedIcon;
        TextView fromShareSavedText;

        TextView fromPicTime;
        TextView fromPicName;
        ImageView fromPicIcon;
        ImageView fromPicContent;

        TextView toPicTime;
        ImageView toPicIcon;
        ImageView toPicContent;

        TextView fromVideoTime;
        TextView fromVideoName;
        ImageView fromVideoIcon;
        ImageView fromVideoContent;
        RelativeLayout fromVideoParent;

        TextView toVideoTime;
        ImageView toVideoIcon;
        ImageView toVideoContent;
        RelativeLayout toVideoParent;

        /**
         * Per-row handles to the looping animators, kept so a rebind can cancel the previous one
         * before starting another.
         */
        ObjectAnimator fromPicAnimator;
        ObjectAnimator toPicAnimator;
        ObjectAnimator fromVideoAnimator;
        ObjectAnimator toVideoAnimator;

        /**
         * The audio fields hold the bubble whose width is recomputed on each bind and the image
         * whose AnimationDrawable playAudio starts and stops.
         */
        TextView fromAudioTime;
        ImageView fromAudioIcon;
        TextView fromAudioName;
        LinearLayout fromAudioBubble;
        ImageView fromAudioAnim;
        TextView fromAudioLength;
        TextView fromAudioUnread;

        TextView toAudioTime;
        ImageView toAudioIcon;
        LinearLayout toAudioBubble;
        ImageView toAudioAnim;
        TextView toAudioLength;

        TextView sysMsgTime;
        TextView sysMsgContent;

        TextView fromNoticeTime;
        TextView fromNoticeName;
        ImageView fromNoticeIcon;
        View fromNoticeContainer;
        TextView fromNoticeTop;
        TextView fromNoticeTitle;
        TextView fromNoticeBody;
        View fromNoticePicRow;
        ImageView fromNoticePic1;
        ImageView fromNoticePic2;
        ImageView fromNoticePic3;

        TextView toNoticeTime;
        ImageView toNoticeIcon;
        View toNoticeContainer;
        TextView toNoticeTop;
        TextView toNoticeTitle;
        TextView toNoticeBody;
        View toNoticePicRow;
        ImageView toNoticePic1;
        ImageView toNoticePic2;
        ImageView toNoticePic3;
    }

    /**
     * 通过audio的时间来动态设置audio的长度
     */
    private int getAudioLength(long time) {
        // Returns the bubble width in px for a duration in seconds: 50 dp plus a share of 100 dp
        // proportional to time, reaching the full 150 dp at MaxTime and staying there for longer
        // clips.
        int width = DensityUtil.dip2px(mContext, 100);
        // time is at least 1 here, because both audio binders raise 0 to 1 before calling.
        long secondLonger = time-MaxTime;
        if(secondLonger > 0){
            width += DensityUtil.dip2px(mContext, 50);
        }else{
            // width / MaxTime is integer division done before the multiply, so the step is rounded
            // down. Example with 100 dp = 300 px and 50 dp = 150 px: 5 s gives 300 / 20 * 5 + 150
            // = 225 px, and 20 s gives 450 px, the same as the capped width.
            width = (int) (width / MaxTime * time) + DensityUtil.dip2px(mContext, 50);
        }
        return width;
    }
    /**
     * 播放audio
     */
    private void playAudio(final ChatMessage message, final AnimationDrawable drawable) {
        // A tap on the bubble that is already playing stops it; any other tap stops whatever is
        // playing and starts this message. The reference comparison with playMedia means a
        // different object for the same message counts as a new clip.
        if (isPlay && playMedia != null && playMedia == message) {
            // Clearing the start flag before notifyDataSetChanged lets the rebind stop this row's
            // animation as well.
            message.setStart(false);
            if (drawable != null) {
                drawable.selectDrawable(0);
                drawable.stop();
            }
            AudioPlayer.stop();
            notifyDataSetChanged();
            isPlay = false;
        } else {
            // Rewinds this bubble's animation so it starts again from the first frame.
            if (drawable != null) {
                drawable.selectDrawable(0);
                drawable.stop();
            }
            // Only the tapped message keeps the start flag, matched by reference, so the rebind
            // stops every other bubble's animation.
            for (ChatMessage chatMessage : chatList) {
                if (chatMessage == message){
                    chatMessage.setStart(true);
                } else {
                    chatMessage.setStart(false);
                }
            }
            // Stops any clip still playing before the new one is loaded or downloaded.
            AudioPlayer.stop();
            notifyDataSetChanged();
            // By the time the list rebinds its rows, isPlay is true and only this message is
            // started, so the audio binder leaves this animation running.
            drawable.start();
            isPlay = true;
            playMedia = message;
            // The local copy is reused only when it exists and matches the stored MD5; otherwise
            // the clip is downloaded again.
            final String localUrl = message.getLocalPath();
            if (TextUtils.isEmpty(localUrl) || "null".equals(localUrl) || !new File(localUrl).exists()
                    || !FileUtil.getMD5Three(localUrl).equals(message.getFileMD5())) {
                // The download runs as an Observable map step, composed through
                // RxJavaUtil.transformerToMain before subscribing; a failed download becomes an
                // IOException and reaches the error consumer.
                Observable.just(1)
                        .map(new Function<Integer, File>() {
                            @Override
                            public File apply(Integer integer) throws IOException {
                                // Makes sure the audio folder under the chat data directory
                                // exists.
                                File outFile = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "audio" + File.separator);
                                if(!outFile.exists()){
                                    outFile.mkdirs();
                                }
                                // Named by message id, so downloading the same message again
                                // reuses the same path.
                                File file = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "audio" + File.separator + message.getId() + ".mp3");
                                file.createNewFile();
                                // The clip URL comes from the message's image URL field; on
                                // failure the text in strErr becomes the exception message.
                                if (((SurveyApp) mContext.getApplicationContext()).getSurveyLogic().downloadSamllFile(file, strErr, message.getImageUrl())) {
                                    return file;
                                } else {
                                    throw new IOException(strErr.toString());
                                }
                            }
                        })
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                // The new path is written to the database before playback, so
                                // later taps find the cached copy. If that write fails, a toast is
                                // shown, the animation and flags are reset and the clip is not played.
                                message.setLocalPath(file.getAbsolutePath());
                                if (!ChatDbManager.getInstance(mContext).updateMessageLocalPath(message, strErr)) {
                                    Toast.makeText(mContext, "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                    if (drawable != null) {
                                        drawable.selectDrawable(0);
                                        drawable.stop();
                                    }
                                    isPlay = false;
                                    message.setStart(false);
                                } else {
                                    // Plays the freshly downloaded file; completion rewinds and
                                    // stops the bubble animation and clears the play state.
                                    AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            if (drawable != null) {
                                                drawable.selectDrawable(0);
                                                drawable.stop();
                                                isPlay = false;
                                                message.setStart(false);
                                            }
                                        }
                                    });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // Any failure from the download step, including a file that cannot be
                            // created, shows its message and resets the bubble and play state, so
                            // the next tap starts over.
                            @Override
                            public void accept(Throwable throwable) {
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                if (drawable != null) {
                                    drawable.selectDrawable(0);
                                    drawable.stop();
                                }
                                isPlay = false;
                                message.setStart(false);
                            }
                        });
            } else {
                // Cached clip: played at once, with the same completion reset as the downloaded
                // path.
                AudioPlayer.play(localUrl, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (drawable != null) {
                            drawable.selectDrawable(0);
                            drawable.stop();
                            isPlay = false;
                            message.setStart(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置聊天记录
     *
     * @param chatList 新聊天记录
     */
    public void setChatList(List<ChatMessage> chatList) {
        // Replaces the backing list reference and asks the list to rebind its visible rows.
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    /**
     * 更新全部聊天状态
     *
     * @param chatList 新聊天记录
     */
    public void updateData(List<ChatMessage> chatList) {
        // Does the same as setChatList: stores the reference without copying and refreshes the
        // rows.
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    /**
     * May be called at any time; handlers read the field when clicked, not when bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks for row interactions. Parameter names do not always match what is passed: several
     * parameters named sessionId receive message.getId(), so check each call site before relying
     * on a name.
     */
    public interface OnItemClickListener {
        /**
         * Receives message.getId() from the image and video binders.
         */
        void onPicClick(String sessionId);
        /**
         * type is 0 for received rows and 1 for sent rows; the 101 to 103 binders pass an empty
         * userId.
         */
        void showPersonDetail(int type, String userId);
        /**
         * Called with the JSON id, message.getId() and message.getShareId(); the accept, preview
         * and see callbacks for galleries and tasks use the same order, and the config-task ones
         * put bizId first.
         */
        void onTaskAcceptClick(String jsonId, String sessionId, String shareId);
        void onTaskPreviewClick(String jsonId, String sessionId, String shareId);
        void onTaskSeeClick(String jsonId, String sessionId, String shareId);
        /**
         * Sent-side callbacks get the save state at tap time, then getSessionId(), getId() and
         * getShareId() in that order.
         */
        void onTaskSeeMyShareClick(String jsonId, int isSaveShare,String sessionId, String msgId, String shareId);
        void onCancelShareTaskClick(String jsonId,String sessionId, String msgId, String shareId);
        void onGalleryAcceptClick(String jsonId, String sessionId, String shareId);
        void onGalleryPreviewClick(String jsonId, String sessionId, String shareId);
        void onGallerySeeClick(String jsonId);
        void onGallerySeeMyShareClick(String jsonId, int isSaveShare,String sessionId, String msgId, String shareId);
        void onCancelShareGalleryClick(String jsonId,String sessionId, String msgId, String shareId);
        void onCloudAcceptClick(String jsonId, String sessionId, String shareId, int analyseType);
        void onCloudPreviewClick(String jsonId, String sessionId, String shareId, int analyseType);
        /**
         * The first argument is message.getShareAcceptedId(), not the JSON id, despite the name.
         */
        void onCloudSeeClick(String jsonId, String sessionId, int analyseType);
        /**
         * Receives getId() as sessionId and getShareId() as msgId.
         */
        void onCloudSeeMyShareClick(String jsonId, int isSaveShare,String sessionId, String msgId, int analyseType);
        /**
         * Receives getId() as sessionId and getShareId() as msgId, as in onCloudSeeMyShareClick.
         */
        void onCancelShareCloudClick(String sessionId, String msgId);
        /**
         * Receives the notice's JSON id, which may be null, and message.getId().
         */
        void onNoticeClick(String jsonId, String sessionId);
        void onConfigTaskAcceptClick(String bizId, String jsonId, String sessionId, String shareId);
        void onConfigTaskPreviewClick(String bizId, String jsonId, String sessionId, String shareId);
        void onConfigTaskSeeClick(String bizId, String jsonId, String sessionId, String shareId);
        void onConfigTaskSeeMyShareClick(String bizId, String jsonId, int isSaveShare,String sessionId, String msgId, String shareId);
        void onCancelShareConfigTaskClick(String bizId,String jsonId,String sessionId, String msgId, String shareId);
    }
}
