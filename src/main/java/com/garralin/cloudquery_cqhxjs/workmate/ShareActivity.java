/*
 * Lets the user pick people or work groups and share one item with them: a gallery, a cloud
 * request (by mRequestId), a TaskDczf project and tuban, a config task record, or a platform
 * share, chosen by the share type in the starting Intent. onCreate reads the payload from the
 * Intent extras, builds the views and calls getData, whose worker thread loads unit members,
 * contacts and work groups and posts them to mHandler, which adds pinyin header rows and builds
 * the lists in setListView. Picking a target opens a note dialog, and sendSingleShare then runs a
 * worker thread that either posts the share record to the server at once or starts a media upload
 * first. Results arrive as messages on mHandler; on POST_SUCCESS it sends the chat message through
 * one of the send*Msg methods, then the typed note, then clears every selection. The chosen lists,
 * mediaList, shareId, imageUrl, strErr and canShareDirect are shared by the UI thread, the worker
 * threads and the handler.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.regist.SideBar;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TextInputDialog;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ShareType;
import com.garralin.cloudquery_cqhxjs.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.CreateGroupChoseAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.SearchPersonRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.ShareRecentChatAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.WorkGroupListAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that chooses share targets and drives the server share and the follow-up chat message.
 * The payload fields are set once in onCreate, and the branch taken at each step is picked by
 * mShareType.
 */
public class ShareActivity extends Activity {

    /**
     * Extra keys used by the start overloads when writing the Intent and by onCreate when reading
     * it back. BUNDLE_LIST and BUNDLE_GROUP also key the Bundle that getData's worker thread hands
     * to mHandler.
     */
    public static final String BUNDLE_SHARE_TYPE = "BUNDLE_SHARE_TYPE";
    public static final String BUNDLE_CLOUD_REQUESTID = "BUNDLE_CLOUD_REQUESTID";
    public static final String BUNDLE_CLOUD_ANALYSE_TYPE = "BUNDLE_CLOUD_ANALYSE_TYPE";
    public static final String BUNDLE_CLOUD_TIME = "BUNDLE_CLOUD_TIME";
    public static final String BUNDLE_CLOUD_NUM = "BUNDLE_CLOUD_NUM";
    public static final String BUNDLE_GALLERY = "BUNDLE_GALLERY";
    public static final String BUNDLE_TASK_DCZF_PRJ = "BUNDLE_TASK_DCZF_PRJ";
    public static final String BUNDLE_TASK_DCZF_TB = "BUNDLE_TASK_DCZF_TB";
    public static final String BUNDLE_LIST = "BUNDLE_LIST";
    public static final String BUNDLE_GROUP = "BUNDLE_GROUP";
    public static final String BUNDLE_CLOUD_ID = "BUNDLE_CLOUD_ID";
    public static final String BUNDLE_TASK_CONFIG_TUBAN = "BUNDLE_TASK_CONFIG_TUBAN";
    public static final String BUNDLE_TASK_CONFIG_INFO = "BUNDLE_TASK_CONFIG_INFO";
    public static final int SHARE_TYPE_GALLERY = 0;
    public static final int SHARE_TYPE_TASK_DCZF = 1;
    public static final int SHARE_TYPE_CONFIG_TASK = 1;

    /**
     * Search hits split by source group: type 1 groups fill the first list and type 2 groups fill
     * the second. The search adapters keep these same list objects, so personSearch clears and
     * refills them in place and never replaces them.
     */
    private List<Personal> searchDepPersonList = new ArrayList<>();
    private List<Personal> searchContactPersonList = new ArrayList<>();

    private Context mContext;
    /**
     * Static, so the value is shared by every instance of this screen and outlives any one of
     * them. When it is true, initUI shows the confirm button, and taps on recent chats and
     * contacts toggle a selection instead of sharing at once.
     */
    public static boolean isMultiSelect = false;// 是否多选
    /**
     * Public what-codes for results that mHandler handles below. SEND_FAIL carries an int under
     * "INT", while SEND_SAVE_FAIL and SEND_EXCEPTION carry a string under "STR". mHandler is
     * passed to sendShareMessage.
     */
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    /**
     * Private what-codes that this class's own worker threads post to mHandler for the contact
     * load (GET_*) and for the server-side share step (POST_*).
     */
    private static final int GET_SUCCESS = 1;
    private static final int GET_FAIL = 2;
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    private static final int POST_UNABLE = 9;//云查询暂时不支持群发

    private SurveyApp app;
    /**
     * Recent chats loaded from ChatDbManager in setListView. Each entry's chosen flag mirrors
     * whether it is in chosenChatBasicList.
     */
    private List<ChatBasic> chatBasicList;
    /**
     * Contact sections for the expandable list: at most one unit group of type 1 and one contact
     * group of type 2, each with pinyin header rows added by the GET_SUCCESS handler.
     */
    private List<WorkGroup> friWorkGroupList;
    /**
     * The user's work groups from the server. The workgroup adapter and its item click both index
     * this list.
     */
    private List<WorkGroup> workGroupList;
    /**
     * Current targets. In single-select mode each tap clears both person and group lists and adds
     * one entry before calling sendSingleShare. The send calls read the lists, and clearChosen
     * empties them after each attempt.
     */
    private List<ChatBasic> chosenChatBasicList;
    private List<Personal> chosenPersonalList;
    private List<WorkGroup> chosenWorkGroupList;
    private ShareRecentChatAdapter recyclerAdapter;
    private CreateGroupChoseAdapter expandAdapter;
    private WorkGroupListAdapter workGroupListAdapter;
    private SearchPersonRecyclerAdapter searchDepAdapter;
    private SearchPersonRecyclerAdapter searchContactAdapter;
    private ProgressDialog progressDialog;
    /**
     * Shared error sink. Server calls, DB reads and uploads append their errors here, and the
     * handler puts the text into its toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Handed to the server share calls, then read in the POST_SUCCESS branch, where its text
     * becomes the shareId argument of the chat message.
     */
    private StringBuffer shareId = new StringBuffer();
    private TaskDczfPrj mTaskDczfPrj;
    private TaskDczfTb mTaskDczfTb;
    private ConfigTaskInfo info;
    private ConfigTaskTuban configTaskTuban;
    private Gallery gallery;
    private String mRequestId;
    private int mAnalyseType = 0;
    private String mCloudTime;
    private String mCloudNum;
    /**
     * Handed to the server share calls, then copied into the "image_url" field of every chat
     * message JSON built by the send*Msg methods.
     */
    private StringBuffer imageUrl = new StringBuffer();
    /**
     * Read from BUNDLE_SHARE_TYPE. The code branches on 1 (gallery), 2 (cloud request), 4
     * (platform share), 5 (TaskDczf) and 7 (config task). Any other value makes sendSingleShare
     * post POST_FAIL, because success stays false.
     */
    private int mShareType;
    /**
     * Target ids for the server share call. sendSingleShare replaces the contents with the one id
     * that was picked, and targetType says whether it is a user id (1) or a work group id (2).
     */
    private List<String> strTargetUserList = new ArrayList<>();//分享目标（用户或工作组）的id集合

    private View ly_rootview;
    private View title_back;
    private TextView tv_confirm;
    private View ly_refresh;
    private SideBar sideBar;
    private View ll_search;
    private TextView et_friend_search;
    private View ly_search;
    private View searchtitleIvBack;
    private GwEditText searchtitleEtSearch;
    private TextView searchtitleTvConfirm;
    private View ly_search_dep;
    private View ly_search_contacts;
    private RecyclerView recycler_search_dep;
    private RecyclerView recycler_search_contacts;

    private View ly_group_head;
    private ImageView iv_group_head_logo;
    private TextView tv_group_head_name;
    private RecyclerView recyclerView;
    private RecyclerView recyclerview_workgroup;

    private ExpandableListView expandableListView;

    /**
     * Set back to true before each share thread starts. A branch that starts a media upload sets
     * it to false, so that the thread posts no POST_* message and the share continues from a later
     * handler message (11 or 111).
     */
    private boolean canShareDirect = true;
    /**
     * Media records of the item being shared. They are filled by the share thread and read again
     * by the 11 and 111 handler branches to build the attachment list. For type 7 this field is
     * replaced by the list that selectMedias returns.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Primary key of the config task tuban, taken from the field whose name ends with "f_id". It
     * is used as the media lookup key, the share id and the "id" of the chat message.
     */
    private String tubanId;
    private ConfigTaskDataManager dataManager;
    /**
     * Note typed in the share dialog. The 11 and 111 branches attach it as msg.obj of POST_SUCCESS
     * so it can be sent after the upload path.
     */
    private String shareMessage;
    /**
     * 1 = user, 2 = work group. It picks shareGallery or shareGalleryByWorkGroupIds in the
     * upload-continuation branches, which can no longer see sendSingleShare's type argument.
     */
    private int targetType;

    /**
     * Built with the no-argument Handler constructor during field setup, so it is bound to the
     * main thread's looper. Worker threads post here, and every view and toast call in
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Replaces the section lists with the server result, adds one header row per
                // distinct first pinyin letter to each section, sorts the sections, and only then
                // builds all adapters.
                case GET_SUCCESS:
                    dismissRefreshView();
                    Bundle bundle1 = msg.getData();

                    friWorkGroupList.clear();
                    workGroupList.clear();
                    friWorkGroupList.addAll((List<WorkGroup>) bundle1.getSerializable(BUNDLE_LIST));
                    workGroupList.addAll((List<WorkGroup>) bundle1.getSerializable(BUNDLE_GROUP));

                    // Example: a section [Li, Liu, Wang], where the first pinyin letters are L, L,
                    // W. Li appends a header "L" (name and pyTitle "L", accid "-1"). Liu finds "L"
                    // already present and adds nothing. Wang appends "W". The loop then reaches
                    // the appended "L" row and stops.
                    for (int i = 0; i < friWorkGroupList.size(); i++) {
                        for (int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++) {
                            // size() is read again on every pass, so the header rows appended at
                            // the end are reached. The first row that already has a pyTitle stops
                            // the scan of that section.
                            if (friWorkGroupList.get(i).getPersonals().get(j).getPyTitle() != null) {
                                break;
                            }
                            String firstPinYin = friWorkGroupList.get(i).getPersonals().get(j).getFirstPinYin();
                            Personal personal = new Personal();
                            personal.setName(firstPinYin);
                            personal.setPyTitle(firstPinYin);
                            personal.setAccid("-1");

                            // Adds a header only if no row in the section already has this letter
                            // as its pyTitle, so each letter gets at most one header.
                            boolean unique = true;
                            for (int k = 0; k < friWorkGroupList.get(i).getPersonals().size(); k++) {
                                if (firstPinYin.equals(friWorkGroupList.get(i).getPersonals().get(k).getPyTitle())) {
                                    unique = false;
                                    break;
                                }
                            }
                            if (unique) {
                                friWorkGroupList.get(i).getPersonals().add(personal);
                            }
                        }
                    }
                    // Sorting after all headers are in lets PersonNameComparator place the header
                    // rows among the people. The header rows need this sort to come before
                    // setListView.
                    for (int i = 0; i < friWorkGroupList.size(); i++) {
                        Collections.sort(friWorkGroupList.get(i).getPersonals(), new PersonNameComparator());
                    }

                    // Adapters are only created here. clearChosen and the confirm flow depend on
                    // recyclerAdapter and expandAdapter, so they expect a successful contact load
                    // first.
                    setListView();
                    break;
                case GET_FAIL:
                    dismissRefreshView();
                    ToastUtil.showMsgInCenterLong(mContext, "获取联系人失败 " + strErr.toString());
                    break;
                // The server-side share has succeeded. The matching chat message now goes to the
                // chosen targets, using the shareId that the share call produced.
                case POST_SUCCESS:
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // The values match the ones sendSingleShare branches on. Type 4 sends a
                    // platform share message with no payload and no share id.
                    if (mShareType == 1) {
                        sendGalleryMsg(shareId.toString());
                    } else if (mShareType == 2) {
                        sendCloudMsg(shareId.toString());
                    } else if (mShareType == 4) {
                        sendPlatformShare();
                    } else if (mShareType == 5) {
                        sendTaskDczfMsg(shareId.toString());
                    } else if (mShareType == 7) {
                        sendConfigTaskMsg(shareId.toString());
                    }

                    // msg.obj holds the typed note. A non-empty note goes out as a second message
                    // of type 0 with no content and no share id, after ShareType.setMessageShare
                    // has stored the text.
                    if (null != msg.obj) {
                        String str = (String) msg.obj;

                        if (null != str && !str.equals("")) {
                            //发送分享时附带的留言
                            ShareType.setMessageShare(str);
                            if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList,
                                    chosenWorkGroupList, null, 0, null, "", strErr)) {
                                ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
                            }
                        }
                    }

                    // Runs after the send calls above, which are given chosenPersonalList and
                    // chosenWorkGroupList. It also resets the chosen flags and refreshes both
                    // adapters.
                    clearChosen();
                    break;
                // The share thread, or the JSON build in branch 11 or 111, reported failure. The
                // dialog is closed and the selection cleared so the user can pick again.
                case POST_FAIL:
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // Errors that contain this text are shown as they are, without the generic
                    // network-failure prefix. Branch 12 makes the same check.
                    if (strErr.toString().contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }

                    clearChosen();
                    break;
                // Tells chat screens to refresh through the ChatActivity.BROADCAST_REFRESH_MSG
                // broadcast, then closes this screen. Each success message received repeats this.
                case SEND_SUCCESS:
                    ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                    mContext.sendBroadcast(broadcastIntent);
                    finish();
                    break;
                case SEND_FAIL:
                    // The code comes from the message's Bundle under "INT". If the key is missing,
                    // getInt yields 0.
                    int  errorCode = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + errorCode);
                    break;
                case SEND_SAVE_FAIL:
                    String saveErr = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + saveErr);
                    break;
                case SEND_EXCEPTION:
                    String sendErr = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + sendErr);
                    break;
                // Closes the dialog and clears the selection, showing the fixed message that cloud
                // request sharing to groups is not supported.
                case POST_UNABLE:
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "云查询分享暂时不支持分享给群组");

                    clearChosen();
                    break;
                // Follow-up for a config task share after its media were handed to
                // ConfigTaskUploadManager with mHandler. It rebuilds the share JSON with the
                // current mediaList and posts the share to the server inside a Runnable given to
                // ThreadUtil.runOnSubThreadC.
                case 111:
                    //配置任务的分享
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                boolean success = true;
                                if (mShareType == 7) {
                                    JSONObject object = new JSONObject();
                                    JSONObject infoJson = info.getShareJson();
                                    object.put("info", infoJson);
                                    JSONObject tbJson = configTaskTuban.getShareJson();
                                    JSONArray attaArr = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                            media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                    app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                        }
                                        attaArr.put(media.getShareJson());
                                    }
                                    tbJson.put("list", attaArr);
                                    object.put("tb", tbJson);
                                    // If targetType is neither 1 nor 2, no call is made, success
                                    // stays true, and POST_SUCCESS follows.
                                    if (targetType == 1) {
                                        success = app.getSurveyLogic().shareGallery(shareId, tubanId, object.toString(),
                                                1, strTargetUserList, imageUrl, strErr);
                                    } else if (targetType == 2) {
                                        success = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tubanId, object.toString(), 1, strTargetUserList, imageUrl, strErr);
                                    }
                                    // Same ending as the direct path in sendSingleShare: the note
                                    // rides in msg.obj so that POST_SUCCESS can send it.
                                    if (success) {
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        message.obj = shareMessage;
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON build failure is reported as POST_FAIL, so the progress
                                // dialog is still closed and the selection cleared.
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                // Generic failure message: it closes the dialog, shows strErr and clears the
                // selection.
                case 112:
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());

                    clearChosen();
                    break;
                // Follow-up for gallery (1) and TaskDczf (5) shares after GalleryUploader was
                // given mediaList and mHandler. It rebuilds the share JSON with the attachment
                // list and posts the share. For any other share type this does nothing.
                case 11:
                    //将分享的json依附在发送的消息之后
                    //上传相应的媒体文件后发送
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                boolean success = true;
                                // Gallery attachments go into "list" with their server paths
                                // unchanged. Only the TaskDczf branch below rewrites relative
                                // paths into OSS URLs.
                                if (mShareType == 1) {
                                    JSONObject messageJson = gallery.getShareJson();
                                    JSONArray attaArr = new JSONArray();
                                    for (Media media : mediaList) {
                                        attaArr.put(media.getShareJson());
                                    }

                                    messageJson.put("list", attaArr);
                                    Log.i("haha", "run: " + messageJson.toString());

                                    if (targetType == 1) {
                                        success = app.getSurveyLogic().shareGallery(shareId, gallery.getId(), messageJson.toString(),
                                                0, strTargetUserList, imageUrl, strErr);
                                    } else if (targetType == 2) {
                                        success = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(), messageJson.toString(),
                                                0, strTargetUserList, imageUrl, strErr);
                                    }
                                    if (success) {
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        message.obj = shareMessage;
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }

                                } else if (mShareType == 5) {
                                    // Nesting is prj → tb → list, so the chat payload looks like
                                    // {"prj":{...,"tb":{...,"list":[...]}}}.
                                    JSONObject messageJson = new JSONObject();

                                    JSONObject prjJson = mTaskDczfPrj.getShareJson();
                                    JSONObject tbJson = mTaskDczfTb.getShareJson();
                                    JSONArray attaArr = new JSONArray();
                                    for (Media media : mediaList) {
                                        // Same URL rule as branch 111: only relative paths are
                                        // rewritten, and only when an OSS bucket and endpoint are
                                        // both set.
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                            media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                        }
                                        attaArr.put(media.getShareJson());
                                    }

                                    tbJson.put("list", attaArr);
                                    prjJson.put("tb", tbJson);
                                    messageJson.put("prj", prjJson);
                                    Log.i("haha", "run: " + messageJson.toString());

                                    // The gallery branch passes 0 in this argument, while TaskDczf
                                    // and config task shares pass 1. The share id is the tuban id,
                                    // not the project id.
                                    if (targetType == 1) {
                                        success = app.getSurveyLogic().shareGallery(shareId, mTaskDczfTb.getId(), messageJson.toString(),
                                                1, strTargetUserList, imageUrl, strErr);
                                    } else if (targetType == 2) {
                                        success = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, mTaskDczfTb.getId(), messageJson.toString(),
                                                1, strTargetUserList, imageUrl, strErr);
                                    }
                                    if (success) {
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        message.obj = shareMessage;
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                // Same handling as POST_FAIL except for the message prefix. Errors that contain
                // the special text are shown without any prefix.
                case 12:
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (strErr.toString().contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    }
                    clearChosen();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empties all three chosen lists and clears every chosen flag on contacts and recent chats, so
     * the next pick starts from nothing. It needs setListView to have created both adapters.
     */
    private void clearChosen() {
        chosenChatBasicList.clear();
        chosenPersonalList.clear();
        chosenWorkGroupList.clear();
        for (WorkGroup workGroup : friWorkGroupList) {
        }

        // Header rows are never marked chosen by the child click handler, so this only resets
        // person rows.
        for (int i = 0; i < friWorkGroupList.size(); i++) {
            for (int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++) {
                if (friWorkGroupList.get(i).getPersonals().get(j).isChosen()) {
                    friWorkGroupList.get(i).getPersonals().get(j).setChosen(false);
                }
            }
        }

        expandAdapter.notifyDataSetChanged();

        for (ChatBasic chatBasic : chatBasicList) {
            if (chatBasic.isChosen()) {
                chatBasic.setChosen(false);
            }
        }

        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the loading overlay that showRefreshView displayed.
     */
    private void dismissRefreshView() {
        ly_refresh.setVisibility(View.GONE);
    }

    /**
     * Loads the three target sources on a background thread and posts GET_SUCCESS or GET_FAIL.
     * When offline-logged-in or without a network connection it only shows a toast, so the lists
     * stay empty and setListView is never called.
     */
    private void getData() {

        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        showRefreshView();
        // Each list and error buffer is local to this thread until the Bundle is posted, so the
        // UI-side lists are only changed in the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WorkGroup> list = new ArrayList<>();
                List<Personal> depPersonList = new ArrayList<>();
                List<Personal> friPersonList = new ArrayList<>();
                List<WorkGroup> workGroupList = new ArrayList<>();
                StringBuffer errDepPerson = new StringBuffer();
                StringBuffer errFriPerson = new StringBuffer();
                StringBuffer errFriGroup = new StringBuffer();

                boolean result = app.getSurveyLogic().getDepPersonListFromServer(depPersonList, errDepPerson);
                boolean result2 = app.getSurveyLogic().getFriendListFromServer(friPersonList, errFriPerson);
                boolean result3 = app.getSurveyLogic().getWorkGroupListFromServer(workGroupList,
                        1, 99, errFriGroup);

                // The load fails only when all three requests fail. If even one succeeds, the
                // sections that have data are shown and the errors of the failed requests are
                // dropped.
                if (!result && !result2 && !result3) {
                    strErr.append(errDepPerson).append(errFriPerson).append(errFriGroup);
                    mHandler.sendEmptyMessage(GET_FAIL);
                } else {
                    // Only members with a non-empty accid that is not the literal text "null" are
                    // kept. If none remain, no unit section is added at all.
                    if (depPersonList.size() > 0) {
                        //排除accid为空的用户
                        List<Personal> removeTmp = new ArrayList<>();
                        for (Personal p : depPersonList) {
                            if (!TextUtils.isEmpty(p.getAccid()) && !"null".equals(p.getAccid())) {
                                removeTmp.add(p);
                            }
                        }
                        if (removeTmp.size() > 0) {
                            WorkGroup depList = new WorkGroup();
                            depList.setPersonals(removeTmp);
                            // The section title comes from the first kept member's dep id passed
                            // through StringUtil.getString, with "我的单位" as the other argument.
                            depList.setName(StringUtil.getString(removeTmp.get(0).getDepId(), "null", "我的单位"));
                            depList.setType(1);
                            list.add(depList);
                        }
                    }

                    // Contacts are kept without the accid filter. The child click handler blocks
                    // sending to one that has no accid.
                    if (friPersonList.size() > 0) {
                        WorkGroup friList = new WorkGroup();
                        friList.setPersonals(friPersonList);
                        friList.setName("我的联系人");
                        friList.setType(2);

                        list.add(friList);
                    }

                    // list may be empty, for example when only the work group request succeeded.
                    // The handler then shows no contact sections but still lists the work groups.
                    Message message = new Message();
                    message.what = GET_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BUNDLE_LIST, (Serializable) list);
                    bundle.putSerializable(BUNDLE_GROUP, (Serializable) workGroupList);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Wires every listener once from onCreate: back, multi-select confirm, the sidebar letter
     * index, opening and closing the search panel, keyboard tracking, search input, and the work
     * group header toggle.
     */
    private void initClick() {


        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Multi-select confirm. After the online and network checks it folds the chosen recent
        // chats into the person and group target lists, then shows the progress dialog.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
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
                // With nothing chosen in any of the three lists, only a hint toast is shown.
                if (chosenChatBasicList.size() > 0 || chosenPersonalList.size() > 0 || chosenWorkGroupList.size() > 0) {
                    //确认分享
                    for (int i = 0; i < chosenChatBasicList.size(); i++) {
                        // Type 1 recent chats become Personal targets and type 2 chats become
                        // WorkGroup targets. A chat whose chatid already equals a chosen person's
                        // id (or a chosen group's workId) is skipped, so no target is added twice.
                        if (chosenChatBasicList.get(i).getType() == 1) {

                            boolean exist = false;
                            for (int j = 0; j < chosenPersonalList.size(); j++) {
                                if (chosenChatBasicList.get(i).getChatid().equals(chosenPersonalList.get(j).getId())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                Personal p = new Personal();
                                p.setName(chosenChatBasicList.get(i).getName());
                                p.setId(chosenChatBasicList.get(i).getChatid());
                                p.setAccid(chosenChatBasicList.get(i).getId());
                                chosenPersonalList.add(p);
                            }
                        } else if (chosenChatBasicList.get(i).getType() == 2) {

                            boolean exist = false;
                            for (int j = 0; j < chosenWorkGroupList.size(); j++) {
                                if (chosenChatBasicList.get(i).getChatid().equals(chosenWorkGroupList.get(j).getWorkId())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                WorkGroup workGroup = new WorkGroup();
                                workGroup.setName(chosenChatBasicList.get(i).getName());
                                workGroup.setWorkId(chosenChatBasicList.get(i).getChatid());
                                workGroup.setAccid(chosenChatBasicList.get(i).getId());
                                chosenWorkGroupList.add(workGroup);
                            }
                        }
                    }

                    List<String> chosenIdList = new ArrayList<>();
                    for (Personal p : chosenPersonalList) {
                        chosenIdList.add(p.getId());
                    }
                    for (WorkGroup g : chosenWorkGroupList) {
                        chosenIdList.add(g.getWorkId());
                    }

                    //分享发送过程提示
                    if (progressDialog == null) {
                        // The dialog is created on first use and reused after that.
                        // sendSingleShare shares this same instance, and every handler result
                        // branch closes it.
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                    }
                    progressDialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请选择要分享的联系人或工作组");
                }
            }
        });


        // Scrolls the contact list to the first person whose first pinyin letter equals the tapped
        // letter, ignoring case. Collapsed sections are skipped, and the search stops at the first
        // match.
        sideBar.setOnStrSelectCallBack(new SideBar.OnStrSelectCallBack() {
            @Override
            public void onStrSelect(int i, String str) {
                if (friWorkGroupList.size() != 0) {
                    for (int q = 0; q < friWorkGroupList.size(); q++) {

                        if (expandableListView.isGroupExpanded(q)) {

                            for (int w = 0; w < friWorkGroupList.get(q).getPersonals().size(); w++) {

                                if (str.equalsIgnoreCase(friWorkGroupList.get(q).getPersonals().get(w).getFirstPinYin())) {
                                    // Converts (section, row) into a packed position and then into
                                    // a flat list index, which is what setSelection expects.
                                    // Example: row 3 of section 1 in an expanded list becomes the
                                    // flat index after section 0's rows and both section headers.
                                    long pos = ExpandableListView.getPackedPositionForChild(q, w);
                                    int flatPos = expandableListView.getFlatListPosition(pos);
                                    expandableListView.setSelection(flatPos);
                                    return;
                                }
                            }
                        }


                    }
                }
            }

        });


        // Switches to the search panel, hides the main panel, clears the previous query, and opens
        // the keyboard on the search field.
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_search.setVisibility(View.VISIBLE);
                ly_rootview.setVisibility(View.GONE);
                searchtitleEtSearch.setText("");
                showSoftInputFromWindow(searchtitleEtSearch);

            }
        });


        //监听软键盘关闭
        searchtitleEtSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Tracks the keyboard by comparing the visible frame's bottom with the last
                // recorded height. firstHeight starts as the full root view height on the first
                // layout, and it moves to r.bottom after every big change.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if (firstHeight == 0) {
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();
                }
                // A change larger than a third of the last height counts as the keyboard opening
                // or closing. Example: firstHeight 1920 and r.bottom 1100 give a difference of
                // 820, which is more than 640, so the keyboard is treated as opened and
                // firstHeight becomes 1100. When r.bottom goes back to 1920, the difference is
                // -920, so the keyboard is treated as closed.
                boolean isVisiable = Math.abs(firstHeight - r.bottom) > firstHeight / 3;//大于屏高1/3，则弹出软件盘
                boolean isUp = (firstHeight - r.bottom) > 0;
                if (isVisiable) {
                    if (isUp) {
                        //软键盘弹上来
                        isSoftInputVisiable = true;
                        // Storing r.bottom makes the next comparison relative to the current
                        // state, so a later return to full height reads as a negative, closing
                        // change.
                        firstHeight = r.bottom;

                    } else {
                        //软键盘关闭了
                        isSoftInputVisiable = false;
                        firstHeight = r.bottom;

                    }
                }
            }
        });


        // Leaves search mode and hides the keyboard for the search field's window.
        searchtitleIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_search.setVisibility(View.GONE);
                ly_rootview.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(), 0);


            }
        });

        searchtitleEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing searches at once. A blank or whitespace-only query passes "" to
                // personSearch, which clears and hides both result sections.
                if (s == null || s.equals("") || s.toString().trim().equals("")) {
                    personSearch("");
                } else {
                    personSearch(s.toString());
                }
            }
        });

        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs a search only for non-blank text, and it consumes
                // the action either way. Other actions return false so that the default handling
                // still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        personSearch(searchtitleEtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // The confirm button asks for input when the query is blank. Otherwise it hides the
        // keyboard and searches the raw text, untrimmed.
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchtitleEtSearch.getText().toString().trim() == null || searchtitleEtSearch.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    personSearch(searchtitleEtSearch.getText().toString());
                }
            }
        });

        // Toggles the work group list between GONE and VISIBLE and swaps the arrow icon with
        // Glide. Any other visibility, such as INVISIBLE, is left as it is.
        ly_group_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerview_workgroup.getVisibility() == View.GONE) {
                    recyclerview_workgroup.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(R.drawable.v_arrow_down).into(iv_group_head_logo);
                } else if (recyclerview_workgroup.getVisibility() == View.VISIBLE) {
                    recyclerview_workgroup.setVisibility(View.GONE);
                    Glide.with(mContext).load(R.mipmap.icon_open).into(iv_group_head_logo);
                }
            }
        });

    }

    /**
     * Fills the two result lists with people whose name contains s. The match is a plain,
     * case-sensitive substring test on the untrimmed query. It then shows or hides each section
     * and creates or refreshes its adapter.
     */
    private void personSearch(String s) {

        searchDepPersonList.clear();
        searchContactPersonList.clear();

        // Only type 1 and type 2 sections are searched, and their header rows are searched too.
        if (s != null && !"".equals(s.trim())) {
            for (int i = 0; i < friWorkGroupList.size(); i++) {

                if (friWorkGroupList.get(i).getType() == 1) {
                    //查找单位成员
                    for (int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++) {
                        if (friWorkGroupList.get(i).getPersonals().get(j).getName().contains(s)) {
                            searchDepPersonList.add(friWorkGroupList.get(i).getPersonals().get(j));
                        }
                    }
                } else if (friWorkGroupList.get(i).getType() == 2) {
                    //查找联系人
                    for (int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++) {
                        if (friWorkGroupList.get(i).getPersonals().get(j).getName().contains(s)) {
                            searchContactPersonList.add(friWorkGroupList.get(i).getPersonals().get(j));
                        }
                    }
                }
            }
        }

        // Each adapter is created once and bound to the list object above. Later searches call
        // updateData with the same list, and the click listener is attached only once.
        if (searchDepPersonList.size() > 0) {
            ly_search_dep.setVisibility(View.VISIBLE);
            if (searchDepAdapter == null) {
                searchDepAdapter = new SearchPersonRecyclerAdapter(mContext, searchDepPersonList);
                searchDepAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        // A tapped search result is always shared as a user target (type 1),
                        // whichever section it came from. Unlike the contact list click, there is
                        // no accid check here.
                        Personal personal = searchDepPersonList.get(pos);
                        //确定分享到对应的人
                        chosenWorkGroupList.clear();
                        chosenPersonalList.clear();
                        chosenPersonalList.add(personal);
                        sendSingleShare(personal.getName(), personal.getId(), 1);
                    }
                });

                recycler_search_dep.setAdapter(searchDepAdapter);
            } else {
                searchDepAdapter.updateData(searchDepPersonList);
            }
        } else {
            ly_search_dep.setVisibility(View.GONE);
        }

        if (searchContactPersonList.size() > 0) {
            ly_search_contacts.setVisibility(View.VISIBLE);
            if (searchContactAdapter == null) {
                searchContactAdapter = new SearchPersonRecyclerAdapter(mContext, searchContactPersonList);
                searchContactAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        Personal personal = searchContactPersonList.get(pos);
                        //确定分享到对应的人
                        chosenWorkGroupList.clear();
                        chosenPersonalList.clear();
                        chosenPersonalList.add(personal);
                        sendSingleShare(personal.getName(), personal.getId(), 1);
                    }
                });

                recycler_search_contacts.setAdapter(searchContactAdapter);
            } else {
                searchContactAdapter.updateData(searchContactPersonList);
            }
        } else {
            ly_search_contacts.setVisibility(View.GONE);
        }
    }

    /**
     * Last visible bottom edge recorded by the layout listener. 0 means it is not yet measured.
     * The back key uses isSoftInputVisiable to decide whether to close the keyboard or the search
     * panel.
     */
    private int firstHeight;
    private boolean isSoftInputVisiable = false;

    /**
     * Binds views and sets vertical linear layout managers on the four recycler views, which need
     * a layout manager before they can show items. The confirm button is only made visible in
     * multi-select mode.
     */
    private void initUI() {
        ly_rootview = this.findViewById(R.id.ly_rootview);
        title_back = this.findViewById(R.id.title_back);
        tv_confirm = this.findViewById(R.id.tv_confirm);
        if (isMultiSelect) {
            tv_confirm.setVisibility(View.VISIBLE);
        }
        ly_refresh = this.findViewById(R.id.ly_refresh);
        sideBar = this.findViewById(R.id.sidebar);
        expandableListView = this.findViewById(R.id.elv);
        recyclerView = this.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerview_workgroup = this.findViewById(R.id.recyclerview_workgroup);
        recyclerview_workgroup.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ly_group_head = this.findViewById(R.id.ly_group_head);
        iv_group_head_logo = this.findViewById(R.id.iv);
        tv_group_head_name = this.findViewById(R.id.tv_name);
        tv_group_head_name.setText("我的工作组");
        ll_search = this.findViewById(R.id.ll_search);
        et_friend_search = this.findViewById(R.id.et_friend_search);
        ly_search = this.findViewById(R.id.ly_search);
        searchtitleIvBack = this.findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = this.findViewById(R.id.searchtitle_et_search);
        searchtitleEtSearch.setHint("按名称进行搜索");
        searchtitleTvConfirm = this.findViewById(R.id.searchtitle_tv_confirm);

        ly_search_dep = this.findViewById(R.id.ly_search_dep);
        ly_search_contacts = this.findViewById(R.id.ly_search_contacts);
        recycler_search_dep = this.findViewById(R.id.recycler_search_dep);
        recycler_search_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_search_contacts = this.findViewById(R.id.recycler_search_contacts);
        recycler_search_contacts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setListView() {

        //设置最近会话列表
        if (!ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
        }

        // chatBasicList holds whatever the DB read produced. A failed read only shows a toast, and
        // the list is still shown.
        recyclerAdapter = new ShareRecentChatAdapter(mContext, chatBasicList);
        recyclerAdapter.setOnItemClickListener(new ShareRecentChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The clicked row's position comes from the recycler view, and it indexes
                // chatBasicList directly, so the adapter must show that list in the same order.
                int pos = recyclerView.getChildAdapterPosition(v);
                ChatBasic chatBasic = chatBasicList.get(pos);
                // In multi-select mode a tap toggles the chat in chosenChatBasicList, and the
                // confirm button later converts it into a person or group target.
                if (isMultiSelect) {
                    if (!chatBasic.isChosen()) {
                        chatBasic.setChosen(true);
                        chosenChatBasicList.add(chatBasic);
                    } else {
                        chatBasic.setChosen(false);
                        chosenChatBasicList.remove(chatBasic);
                    }
                    recyclerAdapter.notifyDataSetChanged();
                } else {
                    //直接分享给所选会话
                    if (chatBasic.getType() == 1) {
                        // A recent chat becomes a one-off target object: chatid is used as the
                        // server id and the chat's own id as the accid. Chat types other than 1
                        // and 2 do nothing.
                        chosenPersonalList.clear();
                        chosenWorkGroupList.clear();
                        Personal personal = new Personal();
                        personal.setName(chatBasic.getName());
                        personal.setId(chatBasic.getChatid());
                        personal.setAccid(chatBasic.getId());
                        chosenPersonalList.add(personal);
                        sendSingleShare(chatBasic.getName(), chatBasic.getChatid(), 1);
                    } else if (chatBasic.getType() == 2) {
                        chosenPersonalList.clear();
                        chosenWorkGroupList.clear();
                        WorkGroup workGroup = new WorkGroup();
                        workGroup.setName(chatBasic.getName());
                        workGroup.setWorkId(chatBasic.getChatid());
                        workGroup.setAccid(chatBasic.getId());
                        chosenWorkGroupList.add(workGroup);
                        sendSingleShare(chatBasic.getName(), chatBasic.getChatid(), 2);
                    }

                }
            }

            @Override
            public void onItemLongClick(View v) {

            }
        });
        recyclerView.setAdapter(recyclerAdapter);

        //设置联系人相关
        expandAdapter = new CreateGroupChoseAdapter(mContext, friWorkGroupList);

        // With the group indicator removed, the sidebar and the header rows are the only
        // navigation aids.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Header rows (those with a pyTitle) return false, so the list's default click
                // handling applies and no target is picked.
                if (friWorkGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null) {
                    return false;
                } else {
                    Personal personal = friWorkGroupList.get(groupPosition).getPersonals().get(childPosition);

                    // In multi-select mode a person toggles in and out of chosenPersonalList, and
                    // the chosen flag is what the adapter shows.
                    if (isMultiSelect) {
                        if (!personal.isChosen()) {
                            personal.setChosen(true);
                            chosenPersonalList.add(personal);
                        } else {
                            personal.setChosen(false);
                            chosenPersonalList.remove(personal);
                        }
                        expandAdapter.notifyDataSetChanged();
                    } else {
                        chosenWorkGroupList.clear();
                        chosenPersonalList.clear();
                        // In single-select mode a person with no accid, or the literal text
                        // "null", cannot receive a share. The tap is consumed and only a toast is
                        // shown.
                        if (TextUtils.isEmpty(personal.getAccid()) || "null".equals(personal.getAccid())) {
                            ToastUtil.showMsg(mContext, "对方版本过低，无法发送分享！" + strErr.toString());
                            return true;
                        }
                        chosenPersonalList.add(personal);
                        sendSingleShare(personal.getName(), personal.getId(), 1);
                    }
                }
                return true;
            }
        });
        expandableListView.setAdapter(expandAdapter);

        //设置我的工作组
        workGroupListAdapter = new WorkGroupListAdapter(mContext, workGroupList);
        // Work group taps always share at once, even in multi-select mode. The group object from
        // workGroupList itself becomes the target.
        recyclerview_workgroup.setAdapter(workGroupListAdapter);
        workGroupListAdapter.setOnItemClickListener(new WorkGroupListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int pos) {
                //分享给所选工作组
                chosenPersonalList.clear();
                // Clears the person targets as well, so the POST_SUCCESS chat message goes only to
                // this group.
                chosenWorkGroupList.clear();
                chosenWorkGroupList.add(workGroupList.get(pos));
                sendSingleShare(workGroupList.get(pos).getName(), workGroupList.get(pos).getWorkId(), 2);
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        });
    }

    /**
     * Two-button confirmation dialog with cancel and confirm labels. The size ratios are applied
     * after show().
     */
    private void showConfirmDlg(String message, MessageDialog2.OnMessageListener listener) {
        MessageDialog2 dlg = new MessageDialog2(mContext, null, message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("取消", "确定");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    private void showRefreshView() {
        ly_refresh.setVisibility(View.VISIBLE);
    }

    /**
     * Text-input dialog that sendSingleShare uses. The listener's onConfirm receives the typed
     * note, and onCancel only closes the dialog.
     */
    private void showShareMessageDlg(String message, TextInputDialog.TextInputListener listener) {
        TextInputDialog dlg = new TextInputDialog(mContext, message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("取消", "确定");
        dlg.show();
        dlg.setSizeRatio(0.85, 0.33);
    }

    /**
     * Builds the cloud request chat payload from the Intent values and the server's image URL,
     * then sends it as message type 2. If the JSON build fails, no message is sent and only a
     * toast is shown.
     */
    private void sendCloudMsg(String shareId) {
        String msg = null;
        JSONObject object = new JSONObject();
        try {
            object.put("id", mRequestId);
            object.put("analyseType", mAnalyseType);
            object.put("num", mCloudNum);
            object.put("requestTime", mCloudTime);
            object.put("username_from", app.getUserName());
            object.put("image_url", imageUrl.toString());
            msg = object.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        // A false result from sendShareMessage is shown as a short toast. The later SEND_*
        // messages report how the send itself ended.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList,
                msg, 2, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * TaskDczf chat payload, taken from the project only. "loc" falls back to "" when the address
     * is missing, and "type" is always empty. It is sent as message type 5.
     */
    private void sendTaskDczfMsg(String shareId) {
        String msg = null;
        JSONObject object = new JSONObject();
        try {
            object.put("id", mTaskDczfPrj.getId());
            object.put("heading", mTaskDczfPrj.getPrjName());
            object.put("loc", StringUtil.getString(mTaskDczfPrj.getAddress(), ""));
            object.put("type", "");
            object.put("username_from", app.getUserName());
            object.put("image_url", imageUrl.toString());
            msg = object.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList,
                msg, 5, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Config task chat payload. The heading and location come from the tuban's task fields, and
     * the message goes out as type 7 with info.f_bizname as an extra argument.
     */
    private void sendConfigTaskMsg(String shareId) {
        String msg = null;
        JSONObject object = new JSONObject();
        //获取图斑名称，图斑对应的行政区
        String tubanName = "";
        String qsdz = "";
        List<TaskField> fields = configTaskTuban.getTaskFields();
        // Fields are matched by substring, so if several field names contain "tbmc" or "xzqmc",
        // the last one wins. A null value becomes the text "null" through String.valueOf.
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.contains("tbmc")) {
                tubanName = String.valueOf(taskField.getValue());
            }
            if (taskField.f_fieldname.contains("xzqmc")) {
                qsdz = String.valueOf(taskField.getValue());
            }
        }
        // The "" + prefix turns every value into a String. A null tubanId becomes "null" and still
        // keeps the key, whereas putting a raw null into an org.json JSONObject removes the key.
        try {
            //数据源id
            object.put("id", "" + tubanId);
            object.put("bizId", "" + info.f_bizid);
            object.put("heading", "" + tubanName);
            object.put("loc", "" + qsdz);
            object.put("username_from", "" + app.getUserName());
            object.put("image_url", "" + imageUrl.toString());
            msg = object.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        // Only this message type also passes the business name.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList,
                msg, 7, shareId, info.f_bizname, strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Gallery chat payload: id, heading, loc and type are taken from the gallery, and it is sent
     * as message type 1.
     */
    private void sendGalleryMsg(String shareId) {
        String msg = null;
        JSONObject object = new JSONObject();
        try {
            object.put("id", gallery.getId());
            object.put("heading", gallery.getGalleryName());
            object.put("loc", gallery.getName());
            object.put("type", gallery.getType());
            object.put("username_from", app.getUserName());
            object.put("image_url", imageUrl.toString());
            msg = object.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList,
                msg, 1, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Platform share: no payload and no share id, only the target lists and type 4.
     */
    private void sendPlatformShare() {
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList,
                null, 4, null, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }


    /**
     * 分享到联系人或工作组
     *
     * @param name         用户或工作组的名字
     * @param messageIndex 目标用户或工作组的id
     * @param type         目标类型：1 用户，2 工作组
     */
    private void sendSingleShare(String name, String messageIndex, int type) {
        // Stored before the online and network checks, so a refused attempt still changes
        // targetType. The upload continuation branches read this field later.
        targetType = type;

        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }


        // Nothing is sent until the user confirms. The typed note comes back as text, and
        // cancelling leaves the targets chosen by the caller in place.
        showShareMessageDlg("确定发送给：" + name,
                new TextInputDialog.TextInputListener() {

                    @Override
                    public void onConfirm(TextInputDialog dialog, String text) {
                        dialog.dismiss();
                        // Stores the note for the upload-continuation path. The direct path passes
                        // text itself in msg.obj.
                        shareMessage = text;
                        strTargetUserList.clear();
                        strTargetUserList.add(messageIndex);
                        //分享发送过程提示
                        if (progressDialog == null) {
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            progressDialog.setTitle("请稍等");
                        }
                        progressDialog.show();

                        //分享发送过程
                        canShareDirect = true;
                        // Off the UI thread: it loads media, calls the server share, and posts
                        // POST_SUCCESS or POST_FAIL, unless an upload was started.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = false;
                                // Gallery share. If the media DB read fails, success stays false
                                // and POST_FAIL follows. If there are no media, the share record
                                // goes up with an empty "list" and a 0 in the fourth argument.
                                if (mShareType == 1) {
                                    //获取相册的媒体文件，有则先上传再分享
                                    mediaList.clear();
                                    if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr)) {
                                        if (!CollectionUtil.isEmpty(mediaList)) {
                                            // The upload gets mHandler, so this thread sends no
                                            // result, and branch 11 of the handler carries on with
                                            // the same mediaList.
                                            canShareDirect = false;
                                            GalleryUploader.getInstance(mContext).uploadGalleryMedia(app, mediaList, gallery, mHandler, strErr);
                                        } else {
                                            try {
                                                JSONObject messageJson = gallery.getShareJson();
                                                messageJson.put("list", new JSONArray());

                                                // The local type parameter is used here, while
                                                // branch 11 reads the targetType field that was set
                                                // from it.
                                                if (type == 1) {
                                                    success = app.getSurveyLogic().shareGallery(shareId, gallery.getId(), messageJson.toString(),
                                                            0, strTargetUserList, imageUrl, strErr);
                                                } else if (type == 2) {
                                                    success = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(), messageJson.toString(),
                                                            0, strTargetUserList, imageUrl, strErr);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (mShareType == 2) {
                                    //分享云查询到单位云
                                    if (type == 1) {
                                        // Cloud request share, sent by request id. There are no
                                        // media and no upload step, so the result is posted at the
                                        // end of this thread.
                                        success = app.getSurveyLogic().shareCloud(shareId, mRequestId, strTargetUserList, imageUrl, strErr);
                                    } else if (type == 2) {
                                        success = app.getSurveyLogic().shareCloudByWorkGroupIds(shareId, mRequestId, strTargetUserList, imageUrl, strErr);
                                    }
                                } else if (mShareType == 4) {
                                    // Platform share needs no server record, so POST_SUCCESS
                                    // follows straight away and sendPlatformShare runs there.
                                    success = true;
                                } else if (mShareType == 5) {
                                    //获取图斑的媒体文件，有则先上传再分享
                                    mediaList.clear();
                                    // TaskDczf share. Media are looked up by the tuban id, and
                                    // with no media the record goes up with an empty "list" nested
                                    // as prj → tb.
                                    if (GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(mTaskDczfTb.getId(), mediaList, strErr)) {
                                        if (!CollectionUtil.isEmpty(mediaList)) {
                                            canShareDirect = false;
                                            GalleryUploader.getInstance(mContext).uploadGalleryMedia(app, mediaList, mTaskDczfTb, mHandler, strErr);
                                        } else {
                                            try {
                                                JSONObject messageJson = new JSONObject();
                                                JSONObject prjJson = mTaskDczfPrj.getShareJson();
                                                JSONObject tbJson = mTaskDczfTb.getShareJson();
                                                tbJson.put("list", new JSONArray());
                                                prjJson.put("tb", tbJson);
                                                messageJson.put("prj", prjJson);

                                                if (type == 1) {
                                                    success = app.getSurveyLogic().shareGallery(shareId, mTaskDczfTb.getId(), messageJson.toString(),
                                                            1, strTargetUserList, imageUrl, strErr);
                                                } else if (type == 2) {
                                                    success = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, mTaskDczfTb.getId(), messageJson.toString(),
                                                            1, strTargetUserList, imageUrl, strErr);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (mShareType == 7) {
                                    //获取图斑对象的ID主键,然后根据ID去数据库中
                                    //查询对应的媒体文件列表
                                    dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                                            SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db",
                                            info.f_tablename, configTaskTuban.getTaskFields());
                                    // The config task DB path is
                                    // CONFIG_TASK_PATH/<f_tablename>.db. Example: table "t1" opens
                                    // CONFIG_TASK_PATH + separator + "t1.db".
                                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                                    for (TaskField taskField : taskFields) {
                                        // The first field whose name ends with "f_id" supplies the
                                        // tuban id. Its value is cast to String, so a value of any
                                        // other type would throw a ClassCastException on this
                                        // worker thread.
                                        if (taskField.f_fieldname.endsWith("f_id")) {
                                            tubanId = (String) taskField.getValue();
                                            break;
                                        }
                                    }
                                    // If no id is found, nothing is uploaded or shared, success
                                    // stays false, and POST_FAIL follows.
                                    if (!TextUtils.isEmpty(tubanId)) {
                                        if (mediaList != null) {
                                            mediaList.clear();
                                        }
                                        // Replaces mediaList with the query result. A null result
                                        // skips both branches below and leads to POST_FAIL.
                                        mediaList = dataManager.selectMedias("f_galleryid = ?", new String[]{tubanId}, null, null, strErr);
                                        if (mediaList != null) {
                                            if (!CollectionUtil.isEmpty(mediaList)) {
                                                canShareDirect = false;
                                                ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(app, mediaList, configTaskTuban, mHandler, strErr);
                                            } else {
                                                try {
                                                    JSONObject object = new JSONObject();
                                                    JSONObject infoJson = info.getShareJson();
                                                    object.put("info", infoJson);
                                                    JSONObject tbJson = configTaskTuban.getShareJson();
                                                    tbJson.put("list", new JSONArray());
                                                    object.put("tb", tbJson);
                                                    if (type == 1) {
                                                        success = app.getSurveyLogic().shareGallery(shareId, tubanId, object.toString(),
                                                                1, strTargetUserList, imageUrl, strErr);
                                                    } else if (type == 2) {
                                                        success = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tubanId, object.toString(),
                                                                1, strTargetUserList, imageUrl, strErr);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }
                                }
                                //有媒体文件时由上传完成后的消息继续分享
                                if (canShareDirect) {
                                    // success is only true when a server share call returned true,
                                    // or for type 4. Every other path posts POST_FAIL.
                                    if (success) {
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        // The note goes to POST_SUCCESS, which sends it as a
                                        // second chat message when it is not empty.
                                        message.obj = text;
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onCancel(TextInputDialog dialog) {

                        // Cancelling only closes the dialog. Targets chosen before sendSingleShare
                        // was called stay in the chosen lists until the next pick clears them.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Config task entry point. shareType must be the value that selects the config task branch (7
     * in this class), because the handler and sendSingleShare read info and configTaskTuban only
     * on that branch.
     */
    public static void start(Context context,
                             int shareType,
                             ConfigTaskInfo info,
                             ConfigTaskTuban tuban) {

        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putSerializable(BUNDLE_TASK_CONFIG_INFO, info);
        bundle.putSerializable(BUNDLE_TASK_CONFIG_TUBAN, tuban);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * TaskDczf entry point. The share type has to select the TaskDczf branch (5), because with
     * another type both objects are ignored, and the gallery branch would instead use a null
     * gallery.
     */
    public static void start(Context context,
                             int shareType,
                             TaskDczfPrj prj,
                             TaskDczfTb tb) {

        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putSerializable(BUNDLE_TASK_DCZF_PRJ, prj);
        bundle.putSerializable(BUNDLE_TASK_DCZF_TB, tb);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Gallery entry point. The share type has to select the gallery branch (1), which uses gallery
     * for the media lookup and the chat payload.
     */
    public static void start(Context context,
                             int shareType,
                             Gallery gallery) {

        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putSerializable(BUNDLE_GALLERY, gallery);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Cloud request entry point. The share type has to select the cloud branch (2). The request
     * id, analyse type, time and count are only used to build the chat payload and the share call.
     */
    public static void start(Context context,
                             int shareType,
                             String requestId,
                             int analyseType,
                             String requestTime,
                             String num) {

        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putString(BUNDLE_CLOUD_REQUESTID, requestId);
        bundle.putInt(BUNDLE_CLOUD_ANALYSE_TYPE, analyseType);
        bundle.putString(BUNDLE_CLOUD_TIME, requestTime);
        bundle.putString(BUNDLE_CLOUD_NUM, num);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads every possible extra whatever the share type. Missing keys leave null objects or 0
        // ints, so the type and its payload must match, as the start overloads arrange.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();

        // The lists must exist before initUI, initClick and getData, because listeners and the
        // GET_SUCCESS handler clear and fill them in place.
        chatBasicList = new ArrayList<>();
        friWorkGroupList = new ArrayList<>();
        workGroupList = new ArrayList<>();

        chosenChatBasicList = new ArrayList<>();
        chosenPersonalList = new ArrayList<>();
        chosenWorkGroupList = new ArrayList<>();

        // getExtras() is used without a null check, so this screen must be started with extras, as
        // every start overload does.
        Bundle bundle = getIntent().getExtras();
        mShareType = bundle.getInt(BUNDLE_SHARE_TYPE);
        mRequestId = bundle.getString(BUNDLE_CLOUD_REQUESTID);
        mAnalyseType = bundle.getInt(BUNDLE_CLOUD_ANALYSE_TYPE);
        mCloudTime = bundle.getString(BUNDLE_CLOUD_TIME);
        mCloudNum = bundle.getString(BUNDLE_CLOUD_NUM);

        gallery = (Gallery) bundle.getSerializable(BUNDLE_GALLERY);
        mTaskDczfPrj = (TaskDczfPrj) bundle.getSerializable(BUNDLE_TASK_DCZF_PRJ);
        mTaskDczfTb = (TaskDczfTb) bundle.getSerializable(BUNDLE_TASK_DCZF_TB);

        info = (ConfigTaskInfo) bundle.getSerializable(BUNDLE_TASK_CONFIG_INFO);
        configTaskTuban = (ConfigTaskTuban) bundle.getSerializable(BUNDLE_TASK_CONFIG_TUBAN);

        // The views are bound before the listeners are attached, and getData comes last, so its
        // posted result finds the views ready.
        initUI();
        initClick();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from ActivityCollector, balancing the add in onCreate.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. In search mode the first press hides an open keyboard and the
        // next one closes the search panel. Outside search it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ly_search.getVisibility() == View.VISIBLE) {
                // Relies on the layout listener's keyboard flag. If the flag is stale, one press
                // may close the panel with the keyboard still open.
                if (isSoftInputVisiable) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(), 0);
                } else {
                    ly_search.setVisibility(View.GONE);
                    ly_rootview.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The field is made focusable and focused before showSoftInput, which only shows the keyboard
     * for a view that has focus.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
