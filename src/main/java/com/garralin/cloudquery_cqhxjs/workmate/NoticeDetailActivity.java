/*
 * Shows one work-group notice in full (author avatar, creation time, title, content and a
 * three-column grid of attached media) and, only when the current user is its author, lets them
 * delete it, pin or unpin it, or open it for editing. The notice and its group arrive as
 * serializable intent extras put there by start or startForResult. onCreate binds views, wires
 * clicks, fills the views and registers a receiver that swaps in an updated notice and refills the
 * screen. Delete and pin both call the server on a worker thread and return to the UI thread, the
 * pin flow through mHandler's POST_SUCCESS and POST_FAIL cases. strErr is a shared error buffer
 * that both server calls write to.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Notice;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {

    /**
     * Extra key under which the deleted notice's id is returned to the caller.
     */
    public static final String NOTICE_ID = "NOTICE_ID";
    /**
     * Action that RefreshNoticeReceiver listens for; a sender puts the updated notice under the
     * "Notice" extra.
     */
    public static String BROADCAST_REFRESH_NOTICE_DETAIL = "BROADCAST_REFRESH_NOTICE_DETAIL";

    /**
     * Private message codes for mHandler, chosen apart from the codes 5 to 8 that the same switch
     * also handles.
     */
    private static final int POST_SUCCESS = 24;
    private static final int POST_FAIL = 25;
    /**
     * Request code used by startForResult; NOTICE_DETAIL_RESULT is the result code set only after
     * a successful delete.
     */
    public static final int NOTICE_DETAIL_START = 211;
    public static final int NOTICE_DETAIL_RESULT = 212;

    private ImageView iv_icon;
    private TextView tv_author, tv_date, tv_title, tv_content;
    private RecyclerView photo_recycler;
    private Button btn_top, btn_edit;

    private CommonAdapter mediaAdapter;

    private WorkGroup mWorkGroup;
    private Notice mNotice;
    private String shareJson;
    /**
     * Collects error text from survey-logic calls and JSON failures, which the failure toasts then
     * show.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Formats createTime, which is handed to new Date(long) and so is read as epoch milliseconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    private View view_bottom_divider;

    private RefreshNoticeReceiver mRefreshBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nitice_detail);

        // The keys, including the "FlAG" spelling, must match the ones written in start and
        // startForResult, or both fields stay null.
        mWorkGroup = (WorkGroup) this.getIntent().getSerializableExtra("FlAG_WORKGROUP");
        mNotice = (Notice) this.getIntent().getSerializableExtra("FlAG_NOTICE");

        // initUI must run first, because initClick and initData both use the view fields it
        // assigns.
        initUI();
        initClick();
        initData();
        registerReceiver();
    }

    private void initClick() {
        // tv_right acts as the delete action; offline login or no network stops it before the
        // confirm dialog opens.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                showConfirmDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 dlg) {
                        dlg.dismiss();
                        // The progress dialog is created lazily and shared with the pin flow; each
                        // path dismisses it only if it is still showing.
                        if (progressDialog == null) {
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        progressDialog.show();

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread; the result is kept final so the
                                // UI-thread runnable can read it.
                                final boolean success = app.getSurveyLogic().deleteNoticeById(mNotice.getId(), strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Only a caller that used startForResult receives
                                        // NOTICE_DETAIL_RESULT with the id; on failure the screen
                                        // stays open and the accumulated strErr is shown.
                                        if (success) {
                                            Intent in = new Intent();
                                            in.putExtra(NOTICE_ID, mNotice.getId());
                                            setResult(NOTICE_DETAIL_RESULT, in);
                                            finish();
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onNegative(MessageDialog2 dlg) {
                        dlg.dismiss();
                    }
                });
            }
        });

        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // The selected state works as a busy flag, so a second tap while a save is in
                // flight does nothing; both POST_SUCCESS and POST_FAIL clear it.
                if (btn_top.isSelected()) {
                    return;
                }

                btn_top.setSelected(true);
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();

                // The pin state is flipped before the save, so saveNoticeToServer works with the
                // new state; POST_FAIL flips it back.
                mNotice.setTop(!mNotice.isTop());
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        saveNoticeToServer();
                    }
                });

            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNoticeActivity.start(mContext, mWorkGroup, mNotice);
            }
        });

    }

    private void initData() {
        // With a null notice every view keeps its layout defaults.
        if (mNotice != null) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(mNotice.getIcon())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.icon_person)
                            .error(R.mipmap.icon_person))
                    .into(iv_icon);

            tv_author.setText(mNotice.getAuthor());
            tv_date.setText(sdf.format(new Date(mNotice.getCreateTime())));
            tv_title.setText(mNotice.getTitle());
            tv_content.setText(mNotice.getContent());

            // Author-only controls: delete, pin, edit and the divider above them are shown only
            // when the logged-in user id equals the notice's userId.
            if (app.getUserID().equals(mNotice.getUserId())) {
                tv_right.setVisibility(View.VISIBLE);
                btn_top.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.VISIBLE);
                view_bottom_divider.setVisibility(View.VISIBLE);

                refreshTopBtnView();
            } else {
                tv_right.setVisibility(View.GONE);
                btn_top.setVisibility(View.GONE);
                btn_edit.setVisibility(View.GONE);
                view_bottom_divider.setVisibility(View.GONE);
            }

            // Each cell is forced to a square one third of the screen width, so a 1080 px wide
            // screen gives 360 by 360 px cells.
            if (CollectionUtil.isNotEmpty(mNotice.getMediaList())) {
                photo_recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
                mediaAdapter = new CommonAdapter(mContext, Media.class, R.layout.item_media_layout) {
                    protected void bindMedia(ViewHolder holder, final Media media, final int position) {
                        holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                                DensityUtil.getScreenWidth(mContext) / 3,
                                DensityUtil.getScreenWidth(mContext) / 3));

                        final ImageView iv = (ImageView) holder.getView(R.id.item_img);
                        String path = "";
                        // A local file path wins. Otherwise the server path is used, and for type
                        // 1 media whose URL contains "obs" a query is appended that asks the
                        // storage service for a fixed resize to 100 px height.
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            path = media.getLocalPath();
                        } else {
                            path = media.getServerpath();
                            if (media.getType() == 1 && path.contains("obs")) {
                                path += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }

                        Glide.with(mContext)
                                .asBitmap()
                                .load(path)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.default_pic)
                                        .error(R.drawable.error_pic))
                                .into(iv);

                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets every media item, not just the tapped one, and
                                // opens at the tapped position. The list goes through the
                                // application object because it is not put into the intent.
                                List<QuestionAnswerPic> list = new ArrayList<>();
                                for (Media photo : mNotice.getMediaList()) {
                                    QuestionAnswerPic pic = new QuestionAnswerPic();
                                    pic.setPath(photo.getLocalPath());
                                    pic.setUrl(photo.getServerpath());
                                    list.add(pic);
                                }

                                Intent intent = new Intent(mContext, PicShowActivity.class);
                                intent.putExtra("tag", 2);
                                intent.putExtra("pos", position);
                                SurveyApp surveyApp = (SurveyApp) getApplication();
                                surveyApp.setPicList(list);

                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    protected void convert(ViewHolder holder, Object item, int position) {
                        bindMedia(holder, (Media) item, position);
                    }
                };
                mediaAdapter.setItems(mNotice.getMediaList());
                photo_recycler.setAdapter(mediaAdapter);
            } else {
                // With no media the adapter is cleared, so a refresh from the receiver does not
                // leave a stale grid behind.
                photo_recycler.setAdapter(null);
            }
        }
    }

    private void initUI() {
        setTitle("公告");
        tv_right.setText("删除");
        tv_right.setTextColor(Color.parseColor("#222222"));
        // Shown by default; initData hides it again when the viewer is not the author.
        tv_right.setVisibility(View.VISIBLE);

        iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
        tv_author = (TextView) this.findViewById(R.id.tv_author);
        tv_date = (TextView) this.findViewById(R.id.tv_date);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        photo_recycler = (RecyclerView) this.findViewById(R.id.recycler_image);
        btn_top = (Button) this.findViewById(R.id.btn_top);
        btn_edit = (Button) this.findViewById(R.id.btn_edit);
        view_bottom_divider = findViewById(R.id.view_bottom_divider);
    }

    /**
     * The label always describes the next action, so it reads "unpin" while the notice is pinned.
     */
    private void refreshTopBtnView() {
        if (mNotice.isTop()) {
            btn_top.setText("取消置顶");
        } else {
            btn_top.setText("置顶公告");
        }
    }

    private void registerReceiver() {
        // The null check keeps a second call from registering a duplicate receiver; onDestroy
        // unregisters it and resets the field.
        if (mRefreshBroadcastReceiver == null) {
            mRefreshBroadcastReceiver = new RefreshNoticeReceiver();
            IntentFilter filter = new IntentFilter(BROADCAST_REFRESH_NOTICE_DETAIL);
            registerReceiver(mRefreshBroadcastReceiver, filter);
        }
    }

    private void saveNoticeToServer() {
        try {
            JSONObject noticeJson = mNotice.getShareJson();
            JSONArray jsonArray = new JSONArray();
            for (Media media : mNotice.getMediaList()) {
                if (!TextUtils.isEmpty(media.getServerpath())
                        && !media.getServerpath().startsWith("http")
                        && app.getApplyOss() != null
                        && !TextUtils.isEmpty(app.getApplyOss().bucket)
                        && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                    media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                            app.getApplyOss().bucket,
                            app.getApplyOss().endpoint,
                            media.getServerpath()));
                }
                if (media.isCloud()) {
                    jsonArray.put(media.getNoticeJson());
                }
            }
            noticeJson.put("list", jsonArray);

            // On success the same JSON object is reused to build the shorter share payload that
            // the pin message carries.
            if (app.getSurveyLogic().saveNotice(mWorkGroup.getWorkId(), noticeJson.toString(), mNotice, strErr)) {
                //更改 shareJson
                noticeJson.put("id", mNotice.getId());

                String noticeContent = mNotice.getContent();
                // Content over 25 characters is cut to its first 24 plus "...", so 30 characters
                // become 27, while exactly 25 characters are kept whole.
                if (noticeContent.length() > 25) {
                    noticeJson.remove("content");
                    noticeJson.put("content", noticeContent.substring(0, 24) + "...");
                }

                // Only the first three cloud media entries stay in the share payload; five entries
                // become three.
                if (jsonArray.length() > 3) {
                    noticeJson.remove("list");
                    JSONArray arrays = new JSONArray();
                    for (int i = 0; i < 3; i++) {
                        arrays.put(jsonArray.get(i));
                    }
                    noticeJson.put("list", arrays);
                }

                // Written on the worker thread before the message is sent, so the POST_SUCCESS
                // handler reads the finished string.
                shareJson = noticeJson.toString();
                mHandler.sendEmptyMessage(POST_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        } catch (JSONException e) {
            // A JSON failure takes the same path as a server failure, so the pin toggle is undone
            // in POST_FAIL.
            strErr.append("构造json失败：").append(e.getMessage());
            mHandler.sendEmptyMessage(POST_FAIL);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerReceiver in onCreate and stops the receiver from
        // touching views after destroy.
        if (mRefreshBroadcastReceiver != null) {
            unregisterReceiver(mRefreshBroadcastReceiver);
            mRefreshBroadcastReceiver = null;
        }
    }

    private class RefreshNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no "Notice" extra is ignored; otherwise the whole screen, including
            // the author controls and media grid, is rebuilt for the new notice.
            if (intent != null && intent.getSerializableExtra("Notice") != null) {
                mNotice = (Notice) intent.getSerializableExtra("Notice");
                initData();
            }
        }
    }

    /**
     * 显示确认框
     *
     * @param msg 确认信息
     */
    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener listener) {
        // The dialog's negative and positive buttons read "No" and "Yes"; the listener decides
        // what each one does, and setSize is called only after show().
        MessageDialog2 unuploadDialog = new MessageDialog2(mContext, null, msg, 2);
        unuploadDialog.setListener(listener);
        unuploadDialog.setButtonTexts("否", "是");
        unuploadDialog.show();
        unuploadDialog.setSize(.85, .22);//set the size of the dialog
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity and handles messages there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5: {//置顶公告成功
                    ToastUtil.showMsgInCenterLong(mContext, "置顶成功！");
                    Intent intent = new Intent();
                    intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                    mContext.sendBroadcast(intent);
                    break;
                }
                case 6: {//发送消息失败
                    int meg = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "发送消息失败,错误码：" + meg);
                    break;
                }
                case 7: {//保存消息到本地失败
                    String meg = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "保存消息到本地数据库失败：" + meg);
                    break;
                }
                case 8: {//发送消息异常
                    String meg = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "发送消息异常：" + meg);
                    break;
                }
                case POST_SUCCESS: {//提交公告到服务器成功
                    // Clears the busy flag set in the pin click, so the button works again.
                    btn_top.setSelected(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A newly pinned notice is shared to its work group using shareJson, with this
                    // handler passed along; unpinning only shows a toast. In both cases the notice
                    // list is told to refresh, and the button label is updated.
                    if (mNotice.isTop()) {//推送到工作群
                        List<WorkGroup> workGroups = new ArrayList<>();
                        workGroups.add(mWorkGroup);
                        app.getSurveyLogic().sendShareMessage(mHandler, null, workGroups, shareJson, 8, "", "", strErr);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "取消置顶成功！");
                    }
                    Intent intent = new Intent();
                    intent.setAction(NoticeListActivity.BROADCAST_REFRESH_NOTICE_LIST);
                    mContext.sendBroadcast(intent);

                    refreshTopBtnView();
                    break;
                }
                case POST_FAIL: {

                    btn_top.setSelected(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "提交公告到后台失败：" + strErr.toString());
                    // Undoes the flip made before the save, so the local state and the label match
                    // the server again.
                    mNotice.setTop(!mNotice.isTop());
                    refreshTopBtnView();
                    break;
                }
            }
        }
    };

    /**
     * Plain launch; whatever result this screen sets is not delivered to anyone.
     */
    public static void start(Context context,
                             WorkGroup workGroup,
                             Notice notice) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("FlAG_WORKGROUP", workGroup);
        intent.putExtra("FlAG_NOTICE", notice);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity, because the cast fails for any other Context; the caller then
     * gets NOTICE_DETAIL_RESULT in onActivityResult after a delete.
     */
    public static void startForResult(Context context,
                                      WorkGroup workGroup,
                                      Notice notice) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("FlAG_WORKGROUP", workGroup);
        intent.putExtra("FlAG_NOTICE", notice);
        ((Activity) context).startActivityForResult(intent, NOTICE_DETAIL_START);
    }
}
