/*
 * Lets a user write or edit a notice for one work group, with a title, a body, a pin-to-top toggle
 * and up to nine pictures, and then publish it. The right title-bar button runs checkInput, which
 * copies the fields into mNotice. It then runs releaseNotice, which asks for confirmation and
 * continues on a background thread. If any grid entry lacks the cloud flag, it fetches storage
 * credentials and uploads entries one at a time through getOssAndUpload and upLoadMediaToOss;
 * otherwise it goes straight to saveNoticeToServer. Each stage posts a code to mHandler, which
 * runs on the main thread, shows toasts, starts the next stage and finally shares a trimmed copy
 * to the group.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dmcbig.mediapicker.PickerActivity;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.OSSAndOBS;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.view.EditTextWithScrollView;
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
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity extends BaseActivity {
    /**
     * Request code for the media picker; onActivityResult only accepts a result that carries this
     * code.
     */
    private static final int PHOTO_CODE = 0x71;
    private Notice mNotice;
    private WorkGroup mWorkGroup;
    private EditText tv_notice_title;
    private ImageView iv_is_top;
    private EditTextWithScrollView ets_content;
    private RecyclerView photo_recycler;
    private CommonAdapter mediaAdapter;
    /**
     * Sentinel entry shown as the add-picture cell. It is told apart from real pictures with
     * equals and is skipped during upload, preview and the picker count.
     */
    private Media addMedia = new Media();
    /**
     * Grid contents with the placeholder included, so the size is one more than the number of
     * pictures. The adapter shares this list and is refreshed after each change.
     */
    private List<Media> medias = new ArrayList<>();
    private OSSAndOBS ossAndOBS;
    /**
     * Also serves as the index into medias of the entry being uploaded. getOssAndUpload resets it
     * to 0, and both upLoadMediaToOss and the success callback advance it.
     */
    private int ossFileNumber = 0; //当前上传的图片个数
    /**
     * Reused scratch copy of the entry being uploaded; upLoadMediaToOss overwrites its fields
     * before each putFile.
     */
    private Media m_media = new Media();
    /**
     * Error text shared across threads. It is cleared when the user confirms, appended by the
     * upload and JSON steps, and read by the failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Shortened notice JSON built by saveNoticeToServer. It must be set before POST_SUCCESS is
     * posted, because that case sends it.
     */
    private String shareJson;

    /**
     * Stage codes posted by the background steps. They are kept apart from the small numeric codes
     * 5 to 8 that the handler also handles.
     */
    private static final int GET_OSS_FAIL = 21;
    private static final int UPLOAD_SUCCESS = 22;
    private static final int UPLOAD_FAIL = 23;
    private static final int POST_SUCCESS = 24;
    private static final int POST_FAIL = 25;

    /**
     * Cap on real pictures; the placeholder is not counted.
     */
    private static final int MAX_MEDIA_NUM = 9;

    public static final String FlAG_NOTICE = "FlAG_NOTICE";
    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread. So handleMessage runs there and may touch views even when background steps post to
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    List<WorkGroup> lstTo = new ArrayList<>();
                    lstTo.add(mWorkGroup);
                    // mHandler is passed along, so replies from the share step can come back
                    // through the numeric cases below.
                    app.getSurveyLogic().sendShareMessage(mHandler, null, lstTo,
                                shareJson, 8, "", "",strErr);
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "提交公告到后台失败：" + strErr.toString());
                    break;
                case UPLOAD_SUCCESS:
                    // The save does network work, so it is moved off the main thread again.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            saveNoticeToServer();
                        }
                    });
                    break;
                case UPLOAD_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "上传附件到云盘失败：" + strErr.toString());
                    break;
                case GET_OSS_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "获取云盘信息失败：" + strErr.toString());
                    break;
                // The share succeeded: three broadcasts let the chat, the notice list and the
                // notice detail refresh, and then the screen closes.
                case 5:
                    ToastUtil.showMsgInCenterLong(mContext, "发布成功！");
                    Intent noticeIntent = new Intent();
                    noticeIntent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                    mContext.sendBroadcast(noticeIntent);

                    Intent listIntent = new Intent();
                    listIntent.setAction(NoticeListActivity.BROADCAST_REFRESH_NOTICE_LIST);
                    mContext.sendBroadcast(listIntent);

                    Intent intent = new Intent();
                    intent.setAction(NoticeDetailActivity.BROADCAST_REFRESH_NOTICE_DETAIL);
                    // The detail screen gets the notice with the edits that checkInput copied in and
                    // the media that saveNoticeToServer saved.
                    intent.putExtra("Notice", mNotice);
                    mContext.sendBroadcast(intent);
                    finish();
                    break;
                case 6:
                    // The error code travels in the message's Bundle under the key "INT"; the
                    // string cases use "STR".
                    int reason = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "发布失败,错误码：" + reason);
                    break;
                case 8:
                    String strException = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "发布失败,发送异常：" + strException);
                    break;
                case 7:
                    String strSaveDB = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "发布失败,保存到本地数据库失败：" + strSaveDB);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);

        // Both extras are read with the keys that start() writes. A missing notice is replaced by
        // a new one, so later code uses mNotice without null checks.
        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra("FlAG_WORKGROUP");
        mNotice = (Notice) getIntent().getSerializableExtra(FlAG_NOTICE);

        if (mNotice == null){
            mNotice = new Notice();
        }
        initUI();
        initClick();
        initData();
    }

    /**
     * Launch helper. Pass notice as null to create a new notice instead of editing one.
     */
    public static void start(Context context, WorkGroup workGroup, Notice notice){
        Intent intent = new Intent(context, CreateNoticeActivity.class);
        intent.putExtra("FlAG_WORKGROUP", workGroup);
        intent.putExtra(FlAG_NOTICE, notice);
        context.startActivity(intent);
    }

    private void initUI(){
        setTitle("公告编辑");
        tv_right.setText("发布");
        tv_right.setTextColor(Color.parseColor("#222222"));
        tv_right.setVisibility(View.VISIBLE);
        tv_notice_title = (EditText) findViewById(R.id.tv_notice_title);
        iv_is_top = (ImageView) findViewById(R.id.iv_is_top);
        ets_content = (EditTextWithScrollView) findViewById(R.id.ets_content);
        photo_recycler = (RecyclerView) findViewById(R.id.phote_recycler);

    }

    private void initClick(){
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Publishing only goes ahead when title and content are both filled in; by then
               // checkInput has copied them into mNotice.
               if (checkInput()){
                   releaseNotice();
               }
            }
        });

        iv_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin state lives only in the view's selected flag until checkInput copies it
                // into the notice.
                iv_is_top.setSelected(!iv_is_top.isSelected());
            }
        });

        ets_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast appears only when the length is exactly 1000, not on later keystrokes
                // past that length.
                if (s.length() == 1000){
                    ToastUtil.showMsg(mContext, "最多输入1000字");
                }
            }
        });
    }

    private void initData(){
        if (mNotice != null){
            tv_notice_title.setText(mNotice.getTitle());
            iv_is_top.setSelected(mNotice.isTop());
            ets_content.setText(mNotice.getContent());
            // Existing pictures go into the list ahead of the placeholder. Any of them whose cloud
            // flag is set are skipped by the upload step.
            if (CollectionUtil.isNotEmpty(mNotice.getMediaList())){
                medias.addAll(mNotice.getMediaList());
            }

        }

        // Four columns. bindMedia sizes each cell to a quarter of the screen width, so the cells
        // are square.
        photo_recycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        mediaAdapter = new CommonAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(ViewHolder holder, Media media, int position) {
                bindMedia(holder, media, position);
            }
        };

        // The contains check inserts the placeholder only once, at index 0. This is why preview
        // positions are shifted by one.
        if (!medias.contains(addMedia)) {
            medias.add(0, addMedia);
        }

        mediaAdapter.setItems(medias);
        photo_recycler.setAdapter(mediaAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the picker's own result code must match. Any other result
        // falls through to the superclass unchanged.
        if (requestCode == PHOTO_CODE && resultCode == 19901026){
            if (data == null){
                ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
                return;
            }
            ArrayList<com.dmcbig.mediapicker.entity.Media> resultPhotos = data.getParcelableArrayListExtra("select_result");
            for (com.dmcbig.mediapicker.entity.Media photo : resultPhotos) {
                // The limit of 10 includes the placeholder, so at most nine pictures are kept and
                // extra picks are dropped silently. For example, with the placeholder and six
                // pictures (size 7) and five picks, three are added and two are dropped.
                if (medias.size() < 10) {
                    Media media = new Media();
                    // A fresh UUID and the current time identify the picture and form part of its
                    // storage key, media/<user>/<work group>/<time>/<type>/<id>.jpg.
                    // saveNoticeToServer later prefixes this key with the bucket host.
                    media.setId(UUID.randomUUID().toString());
                    media.setTime(String.valueOf(System.currentTimeMillis()));
                    media.setLocalPath(photo.path);
                    media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                            app.getUserID(), mWorkGroup.getWorkId(), media.getTime(), media.getType(), media.getId(), "jpg"));
                    // Marked as not in the cloud, so releaseNotice takes the upload path and
                    // upLoadMediaToOss sends this file.
                    media.setCloud(false);
                    medias.add(media);
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean checkInput(){
        boolean result = true;
        // The title is checked before the content, so only the first missing field is reported;
        // whitespace-only input counts as empty.
        if (TextUtils.isEmpty(tv_notice_title.getText().toString().trim())){
            ToastUtil.showMsgInCenterLong(mContext, "请输入标题");
            result = false;
        } else if (TextUtils.isEmpty(ets_content.getText().toString().trim())){
            ToastUtil.showMsgInCenterLong(mContext, "请输入内容");
            result = false;
        } else {
            if (mNotice == null) {
                mNotice = new Notice();
            }
            // Trimmed values are stored only when both checks pass, so a failed check leaves the
            // notice unchanged.
            mNotice.setTitle(tv_notice_title.getText().toString().trim());
            mNotice.setContent(ets_content.getText().toString().trim());
            mNotice.setTop(iv_is_top.isSelected());
            // Hides the soft keyboard before the confirm dialog appears.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        }
        return result;
    }

    private void releaseNotice() {
        // 是否确定发布
        if (!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
        } else {
            showConfirmDlg("是否确定发布？", new MessageDialog2.OnMessageListener() {
                @Override
                public void onPositive(MessageDialog2 msgDlg) {
                    msgDlg.dismiss();
                    // Cleared on each attempt, so the toasts show only this attempt's errors.
                    strErr.setLength(0);
                    // Created once and reused. The handler dismisses it on POST_SUCCESS and on
                    // each of its own failure codes.
                    if (progressDialog == null)
                        progressDialog = ProgressDilogUtil.getProgressDialog(CreateNoticeActivity.this.mContext);
                    progressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // One entry without the cloud flag is enough to need credentials.
                            // Entries already in the cloud are skipped one by one later.
                            boolean needOSS = false;
                            for (Media media : medias){// 先遍历媒体文件是否是需要
                                if (!media.isCloud()){
                                    needOSS = true;
                                    break;
                                }
                            }
                            if (needOSS){
                                getOssAndUpload();
                            } else {
                                saveNoticeToServer();
                            }
                        }
                    });
                }

                @Override
                public void onNegative(MessageDialog2 msgDlg) {
                    msgDlg.dismiss();
                }
            });
        }
    }

    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 mDlg = new MessageDialog2(mContext, null, msg, 2);
        mDlg.setListener(listener);
        mDlg.setButtonTexts("否","是");
        mDlg.show();
        mDlg.setSize(0.85, 0.22);
    }

    private void getOssAndUpload(){
        // The credentials holder is created on first use and filled in by getapplyOSS. On failure,
        // GET_OSS_FAIL is posted and no upload starts.
        if (app.getApplyOss() == null) {
            app.setApplyOss(new PubDef.ApplyOss());
        }
        if (!app.getSurveyLogic().getapplyOSS(app.getApplyOss(), strErr)) {
            mHandler.sendEmptyMessage(GET_OSS_FAIL);
            return;
        }
        // A new uploader is built for each publish attempt, using the fetched credentials.
        ossAndOBS = new OSSAndOBS(mContext, app.getApplyOss());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                // Marks the entry at the current index, so ossFileNumber must not change while a
                // putFile is in flight. It then advances and either uploads the next entry or
                // posts UPLOAD_SUCCESS.
                medias.get(ossFileNumber).setCloud(true);
                ossFileNumber++;
                if (ossFileNumber < medias.size()){
                    upLoadMediaToOss();
                } else {
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                }
            }

            @Override
            public void onFailure(String error) {
                // One failed file stops the chain. Earlier entries keep their cloud flag, so a
                // retry from the same screen uploads only the rest.
                strErr.append("云端—").append(error);
                mHandler.sendEmptyMessage(UPLOAD_FAIL);
            }
        });

        // Uploads run one at a time from index 0, and each next upload is started from the success
        // callback.
        ossFileNumber = 0;
        upLoadMediaToOss();
    }

    private void upLoadMediaToOss(){
        // The placeholder and already-uploaded entries are skipped by recursing to the next index;
        // UPLOAD_SUCCESS is posted once the index passes the end. For example, [placeholder,
        // cloud, new] skips indexes 0 and 1 and uploads index 2.
        if (medias.get(ossFileNumber).isCloud() || medias.get(ossFileNumber).equals(addMedia)) {
            ossFileNumber++;
            if (ossFileNumber < medias.size()){
                upLoadMediaToOss();
            } else {
                mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
            }

            return;
        }
        m_media.setId(medias.get(ossFileNumber).getId());
        m_media.setType(medias.get(ossFileNumber).getType());
        m_media.setServerpath (medias.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(medias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(medias.get(ossFileNumber).getMediaSize());
        File file = new File(m_media.getLocalPath());
        // A missing local file is skipped without setting its cloud flag, so saveNoticeToServer
        // leaves it out of the saved list.
        if (!file.exists()){
            ossFileNumber++;
            if (ossFileNumber < medias.size()){
                upLoadMediaToOss();
            } else {
                mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
            }
        } else {
            // The result comes back through the listener set in getOssAndUpload, which continues
            // the chain.
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        }
    }

    private void bindMedia(ViewHolder holder, final Media media, final int position){
        // Each cell is a square a quarter of the screen wide, matching the four-column grid.
        holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(mContext) / 4,
                DensityUtil.getScreenWidth(mContext) / 4));
        final ImageView iv = (ImageView) holder.getView(R.id.item_img);
        final ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);

        // The placeholder cannot be deleted, so its delete button is hidden.
        if (addMedia.equals(media)) {
            iv_del.setVisibility(View.GONE);
        } else {
            iv_del.setVisibility(View.VISIBLE);
        }

        if (media.equals(addMedia)){
            Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic_gray).apply(new RequestOptions().centerCrop()).into(iv);
        } else {
            String name;
            // A local path takes precedence over the server path, so pictures picked in this
            // session show from the device even after upload.
            if (!TextUtils.isEmpty(media.getLocalPath())) {
                name = media.getLocalPath();
            } else {
                name = media.getServerpath();
                // For type-1 entries whose server path contains "obs", a resize query asks for a
                // 100-pixel-high thumbnail instead of the full picture.
                if (media.getType() == 1 && name.contains("obs")) {
                    name = name + "?x-image-process=image/resize,m_fixed,h_100";
                }
            }

            Glide.with(mContext).asBitmap()
                    .load(name)
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic)).into(iv);
        }

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal matches by equals and refreshes the whole grid; this only changes the
                // list.
                medias.remove(media);
                mediaAdapter.notifyDataSetChanged();
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (media.equals(addMedia)) {
                    Intent intent = new Intent(mContext, PickerActivity.class);
                    intent.putExtra("select_mode", 100);
                    long maxSize = 188743680L;// 180MB
                    intent.putExtra("max_select_size", maxSize);
                    // Remaining slots are MAX_MEDIA_NUM minus the pictures, where the pictures
                    // number medias.size() - 1. For example, the placeholder plus three pictures
                    // gives 9 - 4 + 1 = 6.
                    intent.putExtra("max_select_count", MAX_MEDIA_NUM - medias.size() + 1);
                    startActivityForResult(intent, PHOTO_CODE);
                } else {
                    // The preview list leaves out the placeholder and gives both the local path
                    // and the server URL for each picture.
                    List<QuestionAnswerPic> list = new ArrayList<>();
                    for (Media bean :medias){
                        if (!addMedia.equals(bean)){
                            QuestionAnswerPic picBean = new QuestionAnswerPic();
                            picBean.setPath(bean.getLocalPath());
                            picBean.setUrl(bean.getServerpath());
                            list.add(picBean);
                        }
                    }
                    Intent intent = new Intent(mContext, PicShowActivity.class);
                    intent.putExtra("tag",2);
                    // Minus one because the placeholder at index 0 is not in the preview list. The
                    // list itself is handed over through the application object, not the intent.
                    intent.putExtra("pos", position - 1);
                    ((SurveyApp) getApplication()).setPicList(list);
                    startActivity(intent);
                }
            }
        });
    }

    private void saveNoticeToServer(){
        try {
            // Runs on a background thread. It posts POST_SUCCESS or POST_FAIL and does not touch
            // views.
            JSONObject jo = mNotice.getShareJson();
            JSONArray ja = new JSONArray();
            List<Media> savedMedias = new ArrayList<>();
            for (Media media : medias) {
                if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")
                        && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket)&& !TextUtils.isEmpty(app.getApplyOss().endpoint)){
                    String obsHead = String.format(Locale.getDefault(), "http://%s.%s/", app.getApplyOss().bucket, app.getApplyOss().endpoint);
                    String serverPath = obsHead + media.getServerpath();
                    media.setServerpath(serverPath);
                }
                // Only entries with the cloud flag are sent and kept on the notice, so skipped or
                // unsent pictures are dropped.
                if (media.isCloud()) {
                    ja.put(media.getNoticeJson());
                    savedMedias.add(media);
                }
            }
            jo.put("list", ja);

            // saveNotice receives the full JSON with every saved media entry; the JSON is trimmed
            // for the group message only after this succeeds.
            if (app.getSurveyLogic().saveNotice(mWorkGroup.getWorkId(),jo.toString(), mNotice, strErr)) {
                // The notice id is added only to the share JSON, after the save.
                jo.put("id",mNotice.getId());
                mNotice.setMediaList(savedMedias);
                String content = mNotice.getContent();
                // Content longer than 25 characters is cut to its first 24 characters plus "...".
                // For example, a 30-character body becomes 27 characters.
                if (content.length() > 25)  {
                    jo.remove("content");
                    content = content.substring(0,24) + "...";
                    jo.put("content", content);
                }
                // The shared message keeps at most the first three media entries, while mNotice's
                // media list keeps all of them.
                if (ja.length() > 3) {
                    jo.remove("list");
                    JSONArray ja3 = new JSONArray();
                    for (int i = 0; i < 3; i++) {
                        ja3.put(ja.get(i));
                    }
                    jo.put("list", ja3);
                }
                shareJson = jo.toString();
                mHandler.sendEmptyMessage(POST_SUCCESS);
            }else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        } catch (JSONException e) {
            // JSON errors go through the same POST_FAIL path, with the message appended to strErr.
            strErr.append("构造json失败：").append(e.getMessage());
            mHandler.sendEmptyMessage(POST_FAIL);
        }


    }
}
