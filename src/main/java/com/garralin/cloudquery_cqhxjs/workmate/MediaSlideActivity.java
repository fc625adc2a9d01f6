/*
 * Displays a swipeable full-screen viewer for image and video chat messages, starting at a chosen
 * index. start() packs the list and index into an Intent. onCreate styles the status bar and finds
 * the views, then iniData builds the pager and tracks the visible page, and initClick wires the
 * fling, back and download handlers. Each page loads from the message's local path when one is
 * recorded and otherwise from its remote URL. A download saves the file under a per-type
 * directory, writes the new path to the chat database and replaces the list entry.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.download.DownloadListener;
import com.garralin.cloudquery_cqhxjs.download.DownloadThread;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.statusbar.StatusBarUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.cloudquery_cqhxjs.workmate.view.MediaSlideRelativeLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MediaSlideActivity extends AppCompatActivity {

    // Semi-transparent white (0xCCFFFFFF)
    private static final int DEFAULT_STATUS_COLOR = -855638017;
    /**
     * Used by the fling handler's toTop callback so the status bar blends into the media once the
     * backdrop is hidden.
     */
    private static final int TRANSPARENT_STATUS_COLOR = 0;

    private Context mContext;

    private View ly_bg_transparent;
    private ImageView iv_download;
    private View iv_back;



    private MediaSlideRelativeLayout ly_parent;

    public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";
    public static final String BUNDLE_POSTION_KEY = "BUNDLE_POSTION_KEY";


    /**
     * Index of the visible page. It starts from the Intent extra and is updated on every page
     * selection, so the download button always acts on the page in view.
     */
    private int showPosition;

    private List<ChatMessage> mediaList;

    /**
     * Always equals mediaList.get(showPosition). The download click handler reads it.
     */
    private ChatMessage showMedia;

    private ViewPager viewPager;

    private MediaPagerAdapter pagerAdapter;

    /**
     * Shared error buffer that ChatDbManager fills when updating a message's local path fails. Its
     * contents are appended to the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created lazily on the first download and reused by later ones.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds one page per message. Images become a zoomable PhotoView, and videos an inflated
     * player layout. The returned view doubles as the page key.
     */
    private class MediaPagerAdapter extends PagerAdapter {

        private List<ChatMessage> messages;

        public MediaPagerAdapter(List<ChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ChatMessage chatMessage = messages.get(position);

            View inflate = null;
            // Messages of any type other than image or video add nothing to the container, and
            // null is returned for that page.
            if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {

                PhotoView photoView = new PhotoView(mContext);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.error_pic);
                // A local path counts only when it is non-empty and not the literal text "null".
                // The same test is repeated for videos and in the download handler.
                Glide.with(mContext)
                        .load(!TextUtils.isEmpty(chatMessage.getLocalPath()) && !"null".equals(chatMessage.getLocalPath()) ? chatMessage.getLocalPath() : chatMessage.getImageUrl())
                        .apply(options)
                        .into(photoView);

                inflate = photoView;

                container.addView(inflate);
            } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.item_video_chat, null);
                NiceVideoPlayer videoPlayer = (NiceVideoPlayer) inflate.findViewById(R.id.nice_video_player);

                TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
                controller.setTitle("");
                controller.setLenght(chatMessage.getTimeLength());

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.rotate_loading2);

                // For videos, getImageUrl() or the local path feeds Glide as the controller's
                // cover image, while the rotating drawable shows until it loads.
                Glide.with(mContext)
                        .load(!TextUtils.isEmpty(chatMessage.getLocalPath()) && !"null".equals(chatMessage.getLocalPath()) ? chatMessage.getLocalPath() : chatMessage.getImageUrl())
                        .apply(options)
                        .into(controller.imageView());
                videoPlayer.setController(controller);

                if(!TextUtils.isEmpty(chatMessage.getLocalPath()) && !"null".equals(chatMessage.getLocalPath()))
                {

                    File localFile = new File(chatMessage.getLocalPath());
                    // The local copy is trusted only if it exists and its MD5 matches
                    // getFileMD5(). Otherwise the remote URL plays with mode 1 and the message is
                    // passed along, just as when no local path is recorded.
                    if(!localFile.exists() || !FileUtil.getMD5Three(chatMessage.getLocalPath()).equals(chatMessage.getFileMD5()))
                    {
                        videoPlayer.setUp((SurveyApp) getApplication(), chatMessage.getImageUrl(), null);
                        videoPlayer.setmURLMode(1,chatMessage);
                    }
                    else
                    {
                        videoPlayer.setUp((SurveyApp) getApplication(), chatMessage.getLocalPath(), null);
                        videoPlayer.setmURLMode(0);
                    }

                }
                else
                {
                    videoPlayer.setUp((SurveyApp) getApplication(), chatMessage.getImageUrl(), null);
                    videoPlayer.setmURLMode(1,chatMessage);
                }

                container.addView(inflate);

            }
            return inflate;
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Reads the serialized list and start index, attaches the adapter and keeps showMedia in step
     * with page changes. It needs viewPager to be found already, and a null list or out-of-range
     * index fails at the get call.
     */
    private void iniData() {


        Intent intent = getIntent();

        mediaList = (List<ChatMessage>) intent.getSerializableExtra(BUNDLE_LIST_KEY);
        showPosition = intent.getIntExtra(BUNDLE_POSTION_KEY, 0);



        pagerAdapter = new MediaPagerAdapter(mediaList);
        viewPager.setAdapter(pagerAdapter);
        // The position extra defaults to 0 when absent.
        viewPager.setCurrentItem(showPosition);



        showMedia = mediaList.get(showPosition);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                showMedia = mediaList.get(position);
                showPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // Reapplies the default status bar color 200 ms after setup, overriding whatever color the
        // earlier calls in onCreate left.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setStatusBarColor(MediaSlideActivity.this,DEFAULT_STATUS_COLOR);
            }
        },200);

    }

    /**
     * Fling up hides the backdrop and clears the status bar color, and fling down restores both.
     * The download button downloads unless a verified local copy already exists.
     */
    private void initClick() {



        ly_parent.setOnFlingListener(new MediaSlideRelativeLayout.OnFlingListener() {
            @Override
            public void toBottom() {

                ly_bg_transparent.setVisibility(View.VISIBLE);
                StatusBarUtil.setStatusBarColor(MediaSlideActivity.this,DEFAULT_STATUS_COLOR);


            }

            @Override
            public void toTop() {

                ly_bg_transparent.setVisibility(View.INVISIBLE);
                StatusBarUtil.setStatusBarColor(MediaSlideActivity.this, TRANSPARENT_STATUS_COLOR);

            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               finish();
            }
        });


        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(showMedia.getLocalPath()) || "null".equals(showMedia.getLocalPath())) {
                    downloadMedia(showMedia);
                } else {
                    File localFile = new File(showMedia.getLocalPath());
                    // Same existence and MD5 check as the pager. A match only shows a toast chosen
                    // by content type, and for any other type the message stays empty.
                    if (localFile.exists() && FileUtil.getMD5Three(showMedia.getLocalPath()).equals(showMedia.getFileMD5())) {
                        String msg = "";
                        if (showMedia.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                            msg = "图片已下载";
                        } else if (showMedia.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                            msg = "视频已下载";
                        }

                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    } else {
                        downloadMedia(showMedia);
                    }
                }
            }
        });
    }

    /**
     * Shows the progress dialog, ensures the target directory exists and starts a DownloadThread.
     * The listener callbacks finish the work and dismiss the dialog on every outcome.
     */
    private void downloadMedia(ChatMessage message) {
        // Captured before the thread starts so the finished message replaces the entry where the
        // download began, even if the user has swiped elsewhere by then.
        final int downloadPosition = showPosition;

        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }

        progressDialog.setTitle("正在下载");
        progressDialog.show();


        String dir;
        // Images go to CHAT_DB_DIR_PATH/pic/ and every other type to CHAT_DB_DIR_PATH/video/. The
        // trailing separator lets dir + saveName form the full path.
        if (message.getMsgContentType() == MsgTypeEnum.image.getValue()) {
            dir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
        } else {
            dir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator;
        }

        File dirfile = new File(dir);
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }

        String saveName;

        if (message.getMsgContentType() == MsgTypeEnum.image.getValue()) {
            // The file is named from the message id, so a message with id 42 saves as 42.jpg or
            // 42.mp4. A repeat download targets the same file name.
            saveName = message.getId() + ".jpg";
        } else {
            saveName = message.getId() + ".mp4";
        }

        // The file is always fetched from getImageUrl(), which holds the media URL for both images
        // and videos.
        DownloadThread download = new DownloadThread(message.getImageUrl(), dir, saveName, new DownloadListener() {
            @Override
            public void onFinished() {
                message.setLocalPath(dir + saveName);
                // The path is set on the message before the database update, so the in-memory
                // object carries it even when the update fails.
                boolean res = ChatDbManager.getInstance(getApplicationContext()).updateMessageLocalPath(message,strErr);
                if (!res) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "更新消息失败: " + strErr.toString());

                } else {

                    // Replaces the entry at the page shown when the download started, then tells
                    // the adapter the data changed.
                    mediaList.set(downloadPosition, message);
                    pagerAdapter.notifyDataSetChanged();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    ToastUtil.showMsgInCenterShort(mContext, "已经下载到本地!");

                }
            }

            @Override
            public void onError(String errMessage) {

                // On error the dialog closes and the listener's message is shown. The message's
                // local path is left unchanged.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showMsgInCenterShort(mContext, errMessage);

            }

            @Override
            public void updateProgress(int totalFiles, long downloadFiles, long currentSpeed) {

            }


        });

        download.start();

    }

    /**
     * The list must be Serializable at runtime, because the cast here does not check it until the
     * extra is written.
     */
    public static void start(Context context, List<ChatMessage> mediaList, int postion) {
        Intent intent = new Intent(context, MediaSlideActivity.class);
        intent.putExtra(BUNDLE_LIST_KEY, (Serializable) mediaList);
        intent.putExtra(BUNDLE_POSTION_KEY,postion);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The activity handles back normally only when the video player manager reports that it
        // did not consume the press.
        if (!NiceVideoPlayerManager.instance().onBackPressd()) {
            super.onBackPressed();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_slide);
        ActivityCollector.addActivity(this);


        mContext = this;


        //透明状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        //根据判断是否成功设置了状态栏为亮色，如果不成功代表 无法更改状态栏颜色
        //那么我们就更改状态栏颜色为半透明
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, DEFAULT_STATUS_COLOR);
        }


        // Sets the default color again whether or not the dark-theme call above succeeded.
        StatusBarUtil.setStatusBarColor(this,DEFAULT_STATUS_COLOR);


        ly_parent = (MediaSlideRelativeLayout) findViewById(R.id.ly_parent);

        ly_bg_transparent = findViewById(R.id.ly_bg_transparent);

        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_back = findViewById(R.id.iv_back);

        viewPager = (ViewPager) findViewById(R.id.media_viewpager);


        // Must run after the views are found, and before initClick so that showMedia is set before
        // any click.
        iniData();

        initClick();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
