/*
 * Runs a screen split into sections picked by the bottom bar: a message list, a contacts area with
 * a three-page pager, a friend-request tab and a personal settings page. Server loads run on
 * worker threads and post results to ContactsHandler, which refills the lists the fragments were
 * built on and hides the refresh bar. Unread counts for the message rows and the launcher badge
 * are re-read from the local UserDbManager and ChatDbManager stores on resume and whenever a
 * receiver fires. Receivers are registered in onCreate and removed in onDestroy. Scanned codes
 * come back through onActivityResult and are routed by prefix to login, group join, tool
 * authorization or user search.
 */
package com.garralin.cloudquery_cqhxjs.workmate;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_cqhxjs.AboutActivity;
import com.garralin.cloudquery_cqhxjs.LoginActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ModifyPwdActivity;
import com.garralin.cloudquery_cqhxjs.PersonInfoActivity;
import com.garralin.cloudquery_cqhxjs.PersonQRActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SettingActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.download.DownloadListener;
import com.garralin.cloudquery_cqhxjs.download.DownloadThread;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.help.HelpActivity;
import com.garralin.cloudquery_cqhxjs.message.MessageActivity;
import com.garralin.cloudquery_cqhxjs.message.TaskAssignActivity;
import com.garralin.cloudquery_cqhxjs.offline.OfflineMapActivity;
import com.garralin.cloudquery_cqhxjs.popup.AuthorizationPopup;
import com.garralin.cloudquery_cqhxjs.repository.RepositoryActivity;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.SobotUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.QrCodeDialog;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.FriendRequestAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.InstantMsgAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.adapter.SearchPersonRecyclerAdapter;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.cloudquery_cqhxjs.workmate.fragment.ContactsFragment;
import com.garralin.cloudquery_cqhxjs.workmate.fragment.ContactsFragment2;
import com.garralin.cloudquery_cqhxjs.workmate.fragment.WorkGroupFragment;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sobot.chat.SobotApi;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * Extends the support FragmentActivity so the pager adapter in setFragment can use
 * getSupportFragmentManager. Most methods read or write the fields below from the UI thread. The
 * exceptions are hasDel and strErr, which worker threads also touch.
 */
public class ContactsActivity extends FragmentActivity {
    //刷新列表请求码
    public static final int REQ_CODE_REFRESH=10;
    //刷新系统消息请求码
    public static final int SYSMSG_CODE_REFRESH=19;
    //刷新任务消息请求码
    public static final int TASKMSG_CODE_REFRESH=20;
    //私信
    public static final int BOTTOM_MSG=111;
    //通讯录
    public static final int BOTTOM_CONTACTS=112;
    //好友请求
    public static final int BOTTOM_FRI_REQ=113;
    //我
    public static final int BOTTOM_MY=114;
    //从外部跳转到此页面布局标识
    public static final String FLAG_LAYOUT="FLAG_LAYOUT";
    //是否需要刷新
    public static final String IS_REFRESH="is_refresh";
    //新建组广播
    public static final String BROADCAST_NEW_GROUP="BROADCAST_NEW_GROUP";
    /**
     * Set to this activity in onCreate. Inner listeners use it for toasts, dialogs, intents and
     * database singletons instead of qualifying this.
     */
    private Context mContext;
    /**
     * The application object. Every server call goes through app.getSurveyLogic(). It also
     * supplies the online-login flag, the current user id and avatar URL, the cached QR holder and
     * the set of dczf message ids being handled.
     */
    private SurveyApp app;
    private FriendRequestAdapter friReqAdapter;
    private ProgressDialog progressDialog ;

    //Handler
    private static final String DEP_LIST="dep_list";
    /**
     * Bundle keys. Each getData worker stores its serialized list under one of these keys, and
     * ContactsHandler reads the list back under the same key.
     */
    private static final String WORK_LIST="work_list";
    private static final String FRI_LIST="fri_list";
    /**
     * Handler message codes, sent in success/failure pairs by the three getData workers. Every
     * code in these pairs, failure included, hides the refresh bar when handled.
     */
    private static final int GET_SUCCESS_DEP=1;
    private static final int GET_FAIL_DEP=2;
    private static final int GET_SUCCESS_FRI=3;
    private static final int GET_FAIL_FRI=4;
    private static final int GET_SUCCESS_WORK=5;
    private static final int GET_FAIL_WORK=6;

    /**
     * Posted by the getReqFriData worker. On success the fetched list rides in msg.obj rather than
     * in a Bundle, and the handler copies it into reqPersonalList.
     */
    private static final int GET_NEW_FRIEND_SUCCESS=11;
    private static final int GET_NEW_FRIEND_FAIL=12;

    /**
     * Handled in ContactsHandler by dismissing progressDialog. The success code also recounts
     * requests and reloads friends; the failure code shows a toast with strErr.
     */
    private static final int UPDATE_STATE_SUCCESS=15;
    private static final int UPDATE_STATE_FAIl=16;

    /**
     * Handled in ContactsHandler by dismissing progressDialog. The failure code also shows strErr
     * in a toast.
     */
    private static final int DELETE_SUCCESS=17;
    private static final int DELETE_FAIL=18;

    /**
     * Selectors for getData. Each one chooses which server list a worker fetches and which pair of
     * handler codes it posts.
     */
    private static final int REFRESH_TYPE_DER=7;
    private static final int REFRESH_TYPE_WORK=8;
    private static final int REFRESH_TYPE_FRI=9;
    /**
     * Posted by getMessageFromServer. The value 20 matches TASKMSG_CODE_REFRESH, but one is a
     * Handler what code and the other an activity request code, so the two never meet.
     */
    public static final int GET_SYS_TASK_MSG_SUCCESS=20;
    public static final int GET_SYS_TASK_MSG_FAIL=21;

    /**
     * Page 0 of the pager. It was built in setFragment on depGroupList and refreshed through
     * updateData when the department list arrives.
     */
    private ContactsFragment2 fragment1;
    /**
     * Page 2 of the pager. It was built on friGroupList and refreshed by refreshFragment.
     */
    private ContactsFragment fragment3;
    /**
     * Holds exactly the three pager fragments in page order; the adapter's getItem indexes into
     * it.
     */
    private List<Fragment> fragments;
    /**
     * Page 1 of the pager. It was built on workGroupList and refreshed by
     * refreshWorkGroupFragment.
     */
    private WorkGroupFragment fragment2;
    /**
     * Created in setFragment and handed to the page-0 fragment. refreshDepFragment clears and
     * refills this same object instead of replacing it, so the fragment and personSearch keep
     * seeing current data. The invite button also reads its first group.
     */
    private List<WorkGroup> depGroupList;
    private List<Personal> depPerList;
    /**
     * Same ownership as depGroupList: created once in setFragment, then cleared and refilled in
     * place by refreshWorkGroupFragment.
     */
    private List<WorkGroup> workGroupList;
    private List<Personal> workPerList;
    /**
     * Empty until the first friend load. After that it holds exactly one WorkGroup wrapping
     * friPerList, because refreshFragment clears it and adds a single wrapper each time.
     * personSearch scans it for contact matches.
     */
    private List<WorkGroup> friGroupList;
    /**
     * The friend list shared with the wrapper group in friGroupList. refreshFragment clears and
     * refills it rather than creating a new list.
     */
    private List<Personal> friPerList;

    /**
     * Error sink passed to every SurveyLogic and database call, from the UI thread and worker
     * threads alike. Failure toasts and error Throwables read its text after a call reports false.
     */
    private StringBuffer strErr = new StringBuffer();
    private TextView tv_tab1,tv_tab2,tv_tab3;
    private View view_tab1,view_tab2,view_tab3;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private LinearLayout ly_tab1,ly_tab2,ly_tab3;
    private ImageView iv_clear,iv_add;
    private TextView title_tv,tv_new_friends_num;
    private View title_back;

    private View ly_msg_tab,ly_contacts_tab,ly_fri_req_tab,ly_my_tab;
    private TextView tv_msg_tab,tv_contacts_tab,tv_fri_req_tab,tv_my_tab;
    private ImageView iv_msg_tab,iv_contacts_tab,iv_fri_req_tab,iv_my_tab;
    private TextView tv_msg_num;
    private ImageView ivSobot;

    private LinearLayout ly_msg;
    private View ly_contacts;
    private View ly_my;

    private RecyclerView recyclerInstantMsg;

    private View view_msg_fri_req;
    private TextView tv_msg_fri_req_content,tv_msg_fri_req_time,tv_msg_fri_req_num;

    private View view_msg_system;
    private TextView tv_msg_system_content,tv_msg_system_time,tv_msg_system_num;
    private View view_msg_task;
    private TextView tv_msg_task_content,tv_msg_task_time,tv_msg_task_num;
    private View view_msg_video;
    private TextView tv_msg_video_content,tv_msg_video_time,tv_msg_video_num;
    private ScrollView scrollview_msg;
    /**
     * Chat sessions loaded from ChatDbManager by setMsgData. The message adapter is built on this
     * list, and click and delete handlers index into it by adapter position.
     */
    private List<ChatBasic> chatBasicList=new ArrayList<>();
    /**
     * Created lazily by the first setMsgData call; later calls only push new data into it.
     */
    private InstantMsgAdapter instantMsgAdapter;
    /**
     * Pull-to-refresh wrapper around the message page. Its spinner is stopped by refreshReqNum or
     * ContactsHandler once refreshCount reaches three, or right away when offline.
     */
    private SwipeRefreshLayout msg_srl;

    private TextView isLiaisonTv;
    private ImageView userHeadIv;
    private TextView usernameTv;
    /**
     * Reused by the scan-search path, which replaces it with a fresh Personal before each lookup
     * so no field leaks from an earlier result.
     */
    private Personal personal = new Personal();
    private TextView useridTv;
    private View copyUseridTv;
    private View userInfoView,taskDataLoadView,userQrView;
    private LinearLayout userOfflinetianmap,userModifypwd;
    private View qrView,userManual,helpView,aboutView,settingView,logoffView;
    /**
     * Spinner used during scanned-code user searches and QR loading. The QR click may replace it
     * with a new instance, and onDestroy dismisses whichever instance the field holds at that
     * point.
     */
    private ProgressDialog mProgressDialog;
    private ImageView indoorlocToggleView;
    
    /**
     * Scroll offset of the message page. It is captured when leaving the message tab for contacts
     * or personal, applied when returning, and kept across recreation under the "scrollY" key.
     */
    private int scrollY=0;
    /**
     * Total unread count computed by setMsgData: chats, the notice message types and pending
     * friend requests, capped at 99. The clear button compares it with the number of pending
     * requests to decide whether anything else is unread.
     */
    private int msgNewNum;
    /**
     * Set on the worker thread in getMessageFromServer when a group-dismiss message arrives. It is
     * read by ContactsHandler after the success message is posted, to trigger a work-group reload.
     */
    boolean hasDel = false;

    private View ll_search;
    private View ly_search;
    private View searchtitleIvBack;
    private GwEditText searchtitleEtSearch;
    private TextView searchtitleTvConfirm;
    private RecyclerView recycler_search_dep;
    private RecyclerView recycler_search_contacts;
    private View ly_search_dep,ly_search_contacts;
    private View ly_rootview;
    private SearchPersonRecyclerAdapter searchDepAdapter;
    private SearchPersonRecyclerAdapter searchContactAdapter;
    private TextView et_friend_search;
    private View offline_tips;
    /**
     * The six receiver fields double as registration flags. unregistReceiver unregisters a
     * receiver only when its field is non-null and then sets the field back to null.
     */
    private MyBroadcastReceiver mBroadcastReceiver;
    private ReqFriReceiver reqFriReceiver;
    private SysTaskMsgReceiver mSysTaskMsgReceiver;
    private WorkGroupReceiver workGroupReceiver;
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    private NetworkReceiver mNetworkStatusReceiver;
    /**
     * Latest friend requests from the server. ContactsHandler replaces its contents on the UI
     * thread, and entries whose getFriendApplyStatus() is 0 are counted as pending wherever counts
     * are shown.
     */
    private List<Personal> reqPersonalList=new ArrayList<>();
    /**
     * Completion counter for a pull-to-refresh. It is reset to 0 when the pull starts; the
     * friend-request result adds 1 and the message fetch adds 2, so the spinner stops only when
     * both are done, in either order.
     */
    private int refreshCount;
    /**
     * Reference height for keyboard detection. It starts at the root view height and is moved to
     * the visible frame bottom each time a large change is seen.
     */
    private int firstHeight;
    /**
     * Tracks whether the soft keyboard is up. Back presses in the search overlay use it to decide
     * between hiding the keyboard and closing the overlay.
     */
    private boolean isSoftInputVisiable = false;
    /**
     * Search result lists owned by this activity. personSearch clears and refills them in place,
     * and the two search adapters are bound to these exact objects.
     */
    private List<Personal> searchDepPersonList=new ArrayList<>();
    private List<Personal> searchContactPersonList=new ArrayList<>();

    private View ly_refresh;
    private ImageView iv_invite;
    /**
     * A ContactsHandler created in onCreate. Worker threads post to it so that list and view
     * updates happen on the main thread.
     */
    private Handler mHandler;
    /**
     * Collects the RxJava subscriptions made for scanned-code login and group join. Disposing it
     * in onDestroy or on leaving the screen stops their callbacks from touching a finished
     * activity.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated first because initUI looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Registers with ActivityCollector so that logoff's finishAll can close this screen too.
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();
        // Must exist before any worker starts, since every getData, getReqFriData and
        // getMessageFromServer thread posts to mHandler.
        mHandler = new ContactsHandler(this);
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        compositeDisposable = new CompositeDisposable();

        // initUI finds the views, and initClick then attaches listeners to them. Reversing the two
        // calls would dereference null views.
        initUI();
        initClick();
        // FLAG_LAYOUT lets callers open a chosen section; without the extra the message section is
        // used.
        refreshBottomTab(getIntent().getIntExtra(FLAG_LAYOUT,BOTTOM_MSG));
        // Creates the six lists and the pager. It must run before getData below, because handler
        // success paths clear and refill those lists and call into the fragments.
        setFragment();
        registerReceiver();

        // Offline login or no network only shows a toast. No lists are loaded and no notification
        // chat is opened, although receivers are still registered.
        if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }else if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }else{
            getData(REFRESH_TYPE_DER);
            getData(REFRESH_TYPE_WORK);
            getData(REFRESH_TYPE_FRI);//从服务器上获取通讯录好友列表

            getReqFriData();//获取好友请求数据

            // Opens a chat when the activity was started from an IM notification carrying a
            // message extra.
            parseChatIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        parseChatIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSysMsgNum();//刷新系统消息
        refreshTaskMsgNum();//刷新任务消息
        refreshVideoMsgNum();//刷新视频消息
        setMsgData();
        clearNotifyMsg();
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed and the Rx subscriptions disposed. Plain worker threads still
        // running deliver to the handler, which drops their messages once the activity has been
        // collected.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        unregistReceiver();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the message scroll offset is stored; the server lists are not saved and are
        // reloaded by onCreate.
        Bundle saveBundle = new Bundle();
        saveBundle.putInt("scrollY",scrollY);
        outState.putAll(saveBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already applied scrollY, so the restored value takes effect the
        // next time the user switches back to the message tab.
        if(savedInstanceState != null){
            scrollY = savedInstanceState.getInt("scrollY");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 15) {
                if (intent != null) {
                    // The scanner returns the decoded text under "codedContent". Its prefix
                    // selects the action: "login:", "workGroup:", "Tools:", or anything else,
                    // which is treated as a user key.
                    final String code = intent.getStringExtra("codedContent");
                    if (code.startsWith("login:")) {//扫码登录
                        new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog2, int which) {
                                        // On confirmation, the key check and server login run
                                        // inside concatMap. A false server answer becomes an error
                                        // carrying strErr, so each outcome reaches exactly one of
                                        // the two consumers below.
                                        compositeDisposable.add(Flowable.just(code)
                                                .concatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String code) {
                                                        Flowable<Boolean> flowable;
                                                        // Always true on this path, since the code starts
                                                        // with "login:". The key is the text between the
                                                        // first and second colon: "login:abc" gives "abc",
                                                        // and "login:a:b" gives "a".
                                                        if (code.contains(":")) {
                                                            String key=code.split(":")[1];
                                                            boolean result=app.getSurveyLogic().loginQRCode(key, strErr);
                                                            if (result) {
                                                                flowable=Flowable.just(result);
                                                            }else{
                                                                flowable=Flowable.error(new Throwable(strErr.toString()));
                                                            }
                                                        }else{
                                                            flowable=Flowable.just(false);
                                                        }
                                                        return flowable;
                                                    }
                                                }).
                                                compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    ToastUtil.showMsg(mContext, "登录成功!");
                                                }else{
                                                    ToastUtil.showMsg(mContext, "返回的key错误!");
                                                }
                                                dialog2.dismiss();
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                ToastUtil.showMsg(mContext, throwable.toString());
                                                dialog2.dismiss();
                                            }
                                        }));

                                    }
                                })
                                .setTitle("确认登录?")
                                .create()
                                .show();
                    }  else if (code.startsWith("workGroup:")) {//加入工作组
                        new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog2, int which) {
                                        // Unlike the login path, the whole scanned string,
                                        // including the "workGroup:" prefix, is passed to the
                                        // server.
                                        compositeDisposable.add(Flowable.just(code)
                                                .concatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String code) {
                                                        boolean result = app.getSurveyLogic().applyWorkGroupByQRCode(code, strErr);
                                                        return  result ?  Flowable.just(result) : Flowable.<Boolean>error(new Throwable(strErr.toString()));
                                                    }
                                                }).compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) {
                                                dialog2.dismiss();
                                                if (aBoolean) {
                                                    ToastUtil.showMsgInCenterLong(mContext, "加入成功!");
                                                    // After a successful join, the work-group page is
                                                    // reloaded so the new group appears without a manual
                                                    // refresh.
                                                    getData(REFRESH_TYPE_WORK);
                                                }else{
                                                    ToastUtil.showMsgInCenterLong(mContext, "加入失败!");
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                dialog2.dismiss();
                                                ToastUtil.showMsgInCenterLong(mContext, "加入失败："+throwable.getMessage());
                                            }
                                        }));
                                    }
                                })
                                .setTitle("确认加入?")
                                .create()
                                .show();
                    } else if(code.startsWith("Tools:")){//工具授权
                        // Everything after the first colon must be a JSON object. For example, a
                        // code of the form Tools:{...} yields the braces part. A parse error shows
                        // a toast and returns early, which also skips super.onActivityResult.
                        String sCode = code.substring(code.indexOf(":") + 1);
                        JSONObject codeStr = null;
                        try {
                            codeStr = new JSONObject(sCode);
                        } catch (JSONException e) {
                            ToastUtil.showMsgInCenterLong(mContext, "解析二维码失败："+e.getMessage());
                            return;
                        }
                        AuthorizationPopup authorizationPopup = new AuthorizationPopup(mContext, codeStr);
                        // The authorization popup is anchored to the bottom of the main root view,
                        // which is visible whenever the scanner was launched from the add popup.
                        authorizationPopup.showAtLocation(ly_rootview, Gravity.BOTTOM, 0, 0);
                    }else {//搜索用户
                        // Any other code is sent to the server as a search key. The search runs on
                        // a worker thread, and the result is applied on the UI thread.
                        mProgressDialog.setTitle("用户搜索中…");
                        mProgressDialog.show();
                        personal = new Personal();
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                             final boolean result = app.getSurveyLogic().searchWorkGroupInfoToServer(code, personal, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server call can outlast the screen, so the result is
                                        // ignored once the activity is destroyed.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        if (result) {
                                            mProgressDialog.dismiss();
                                            // An empty id means no user was found. The user's own
                                            // id and friends open the detail page with first mode
                                            // 2; anyone else opens it with mode 1. All three pass
                                            // 2 as the last argument.
                                            if (TextUtils.isEmpty(personal.getId())){
                                                ToastUtil.showMsg(mContext, "用户不存在！"+strErr.toString());
                                            }else if (personal.getId().equals(app.getUserID())) {//本人
                                                PersonalDetailActivity.start(mContext, personal, 2, 2);
                                            } else if (personal.isMyFriend()) {//我的好友
                                                PersonalDetailActivity.start(mContext, personal, 2, 2);
                                            } else {//不是我的好友
                                                PersonalDetailActivity.start(mContext, personal, 1, 2);
                                            }
                                        }else{
                                            mProgressDialog.dismiss();
                                            ToastUtil.showMsg(mContext, "用户搜索失败！"+strErr.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }else if (requestCode == TASKMSG_CODE_REFRESH) {
                // The task and video rows both start TaskAssignActivity with this request code, so
                // both of their counters are refreshed. Only an explicit IS_REFRESH of true
                // triggers the refresh.
                if (intent != null && intent.hasExtra(IS_REFRESH) && intent.getBooleanExtra(IS_REFRESH, false)) {
                    refreshTaskMsgNum();
                    refreshVideoMsgNum();
                }
            } else if (requestCode == SYSMSG_CODE_REFRESH) {
                if (intent != null && intent.hasExtra(IS_REFRESH) && intent.getBooleanExtra(IS_REFRESH, false)) {
                    refreshSysMsgNum();
                }
            } else if(requestCode == REQ_CODE_REFRESH) {//刷新好友
                // Because of the hasExtra guard, the default value true is never used; only a
                // returned IS_REFRESH of true reloads friends and pending requests.
                if (intent != null && intent.hasExtra(IS_REFRESH) && intent.getBooleanExtra(IS_REFRESH, true)) {
                    getData(REFRESH_TYPE_FRI);
                    getReqFriData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (ly_search.getVisibility() == View.VISIBLE) {
                    if (!isSoftInputVisiable) {
                        ly_search.setVisibility(View.GONE);
                        ly_rootview.setVisibility(View.VISIBLE);
                    }else{
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(),0);
                    }
                }else{
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    if (compositeDisposable != null) {
                        compositeDisposable.dispose();
                    }
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void clearNotifyMsg() {
        // cancelAll removes every notification this app has posted, not only chat ones.
        NotificationManager systemService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        systemService.cancelAll();
    }

    /**
     * 获取数据，包含同事录、工作组、通讯录好友
     */
    private void getData(final int i){
        if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        showRefreshView();//开启刷新动画
        switch (i) {
            case REFRESH_TYPE_DER://同事录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh list is built on the worker and handed over serialized in the
                        // message Bundle, so the worker never writes to the lists the fragments
                        // hold.
                        ArrayList<WorkGroup> depGroupList = new ArrayList<WorkGroup>();
                        if(app.getSurveyLogic().getDepListFromServer(depGroupList,strErr)){
                            Message msg = new Message();
                            msg.what=GET_SUCCESS_DEP;
                            Bundle bundle=new Bundle();
                            bundle.putSerializable(DEP_LIST,(Serializable)depGroupList);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }else{
                            // On failure only the bar is hidden; the text left in strErr is not
                            // shown to the user.
                            mHandler.sendEmptyMessage(GET_FAIL_DEP);
                        }
                    }
                }).start();
                break;
            case REFRESH_TYPE_WORK://工作组
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<WorkGroup> workGroupList = new ArrayList<WorkGroup>();
                        if(app.getSurveyLogic().getWorkGroupListFromServer(workGroupList, 1, 99, strErr)){
                            Message msg = new Message();
                            msg.what=GET_SUCCESS_WORK;
                            Bundle bundle=new Bundle();
                            bundle.putSerializable(WORK_LIST,(Serializable)workGroupList);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }else{
                            mHandler.sendEmptyMessage(GET_FAIL_WORK);
                        }
                    }
                }).start();
                break;
            case REFRESH_TYPE_FRI://好友
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Friends come back as a flat list of Personal. refreshFragment wraps them
                        // in a single group for the contacts page.
                        ArrayList<Personal> workPersonal = new ArrayList<Personal>();
                        if(app.getSurveyLogic().getFriendListFromServer(workPersonal,strErr)){
                            Message msg = new Message();
                            msg.what=GET_SUCCESS_FRI;
                            Bundle bundle=new Bundle();
                            bundle.putSerializable(FRI_LIST,(Serializable)workPersonal);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }else{
                            mHandler.sendEmptyMessage(GET_FAIL_FRI);
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器获取系统消息和工作组消息
     */
    private void getMessageFromServer() {
        // Does nothing when offline. The pull-to-refresh only calls it after the same checks, so
        // the refreshCount it adds to is always reported in that case.
        if(app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The "new.msg.push" broadcast is sent before the fetch starts. It is a
                    // different action from the "new.msg" one that SysTaskMsgReceiver listens for.
                    Intent intent=new Intent("new.msg.push");
                    sendBroadcast(intent);
                    // Reset on every fetch so that only dismissals found in this fetch trigger the
                    // work-group reload in the handler.
                    hasDel = false;
                    List<PubDef.GwMessage> mainTextMsgList = new ArrayList<>();
                    List<PubDef.GwMessage> gwMsgList = new ArrayList<>();
                    List<PubDef.GwMessage> allMsgList = new ArrayList<>();
                    boolean gResult = app.getSurveyLogic().getSystemMessageFromServer(mainTextMsgList, strErr);
                    boolean wResult = app.getSurveyLogic().getWorkGroupMessageFromServer(gwMsgList, strErr);//获取工作组消息
                    // Only both calls failing counts as a failure. If either succeeds, whatever it
                    // returned is merged, system messages first.
                    if (!gResult && !wResult) {
                        mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_FAIL);

                    } else {
                        allMsgList.addAll(mainTextMsgList);
                        allMsgList.addAll(gwMsgList);
                        if (CollectionUtil.isNotEmpty(allMsgList)) {
                            // Messages are stored locally before they are confirmed to the server.
                            // A failed local save reports failure and confirms nothing.
                            if (!UserDbManager.getInstance(mContext).saveTextMessage(allMsgList, strErr)) {
                                mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_FAIL);

                            } else {
                                // Builds a comma-separated id list, skipping empty ids. For ids
                                // "a", "" and "b" it sends "a,b"; if every id is empty, no
                                // confirmation call is made.
                                StringBuilder sb = new StringBuilder();
                                for (PubDef.GwMessage message : allMsgList) {
                                    if (!TextUtils.isEmpty(message.id)) {
                                        if (sb.length() > 0) {
                                            sb.append(",");
                                        }
                                        sb.append(message.id);
                                    }
                                }
                                if (sb.length() > 0) {
                                    app.getSurveyLogic().confirmMessage(sb.toString(), strErr);
                                }
                                if (CollectionUtil.isNotEmpty(gwMsgList)) {
                                    for (PubDef.GwMessage message:gwMsgList) {
                                        // A type 7 message with the group-dismiss action carries
                                        // the chat id in data. Local media is deleted first and
                                        // the chat record only if that worked; open chat screens
                                        // for that id are told to finish either way.
                                        if (message.type == 7) {
                                            if (message.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
                                                if (!ChatDbManager.getInstance(mContext).deleteMediaLocalPath(message.data,strErr)) {

                                                }else{
                                                    if (!ChatDbManager.getInstance(mContext).deleteBasicByID(message.data,strErr)) {

                                                    }
                                                }
                                                Intent finishChatIntent = new Intent();
                                                finishChatIntent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                                finishChatIntent.putExtra("chat_id",message.data);
                                                mContext.sendBroadcast(finishChatIntent);
                                                hasDel = true;
                                            }
                                        }
                                    }
                                }
                                // Posted only after storage and confirmation. The handler re-reads
                                // every notice row from the local database and may reload work
                                // groups when hasDel is set.
                                mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_SUCCESS);
                            }
                        } else {
                            // A fetch that returns no new messages takes the failure path. It
                            // still adds 2 to refreshCount, so the pull spinner can stop.
                            mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_FAIL);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取好友请求数据
     */
    private void getReqFriData() {
        if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are collected into a local list on the worker. The handler copies them
                // into reqPersonalList on the UI thread.
                List<Personal> list = new ArrayList<>();
                if(app.getSurveyLogic().getWaitApplyFriendListFromServer(list,strErr)){
                    mHandler.obtainMessage(GET_NEW_FRIEND_SUCCESS, list).sendToTarget();
                }else{
                    mHandler.sendEmptyMessage(GET_NEW_FRIEND_FAIL);
                }
            }
        }).start();
    }

    /**
     * 处理未处理的dczf消息：下载数据文件并导入
     */
    private void handleDczfMessage() {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            return;
        }
        final List<PubDef.GwMessage> dczfMessages = new ArrayList<>();
        if(UserDbManager.getInstance(mContext).getNotHandledDczfMessageList(2,dczfMessages,strErr)
                && CollectionUtil.isNotEmpty(dczfMessages)){
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    for (final PubDef.GwMessage c : dczfMessages) {
                        // The app-wide id set stops a message whose download or import is still
                        // running from being started twice. The id is added before the download
                        // and removed after the import attempt.
                        if(app.getHandlingDczfMsgIds()!=null && app.getHandlingDczfMsgIds().contains(c.id)){
                            continue;
                        }
                        app.getHandlingDczfMsgIds().add(c.id);
                        final String path = SurveyApp.TEMP_PATH;
                        String fileName = null;
                        if (!TextUtils.isEmpty(c.data)) {
                            // The file name is the text after the last separator: "a/b/c.dat"
                            // gives "c.dat". Data with no separator yields no name, so the id is
                            // released and the message is skipped.
                            int index1 = c.data.lastIndexOf(File.separator);
                            if (index1 != -1) {
                                fileName = c.data.substring(index1 + File.separator.length());
                            }
                        }
                        if (TextUtils.isEmpty(fileName)) {
                            app.getHandlingDczfMsgIds().remove(c.id);
                            continue;
                        }
                        FileUtil.mkDirs(path);
                        final File file = new File(path, fileName);
                        // A leftover file with the same name is removed first, so the import reads
                        // only what this download wrote.
                        if (file.exists()) {
                            file.delete();
                        }
                        // Effectively-final copy of the name, so the nested callback can build the
                        // import path from it.
                        final String savedName=fileName;
                        DownloadThread thread = new DownloadThread(
                                app.getSurveyLogic().getObsUrl(c.data, strErr), path, fileName, new DownloadListener() {
                            @Override
                            public void updateProgress(int downloadedSize, long fileSize, long stepTime_ms) {

                            }

                            @Override
                            public void onError(String error) {

                            }

                            @Override
                            public void onFinished() {
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        final List<String> targetScenes = new ArrayList<>();
                                        // If fetching the revoke list fails, the error is only
                                        // logged; the import still runs with an empty targetScenes
                                        // list.
                                        if(!app.getSurveyLogic().getRevokeTask(targetScenes,strErr)){
                                            Log.e("haha", "获取撤销图斑失败："+strErr);
                                        }
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                    ArrayList<String> taskIds = new ArrayList<>();
                                                    ArrayList<String> taskTypes = new ArrayList<>();
                                                    ArrayList<String> changeBizids = new ArrayList<>();
                                                    // The importer fills taskIds, taskTypes and
                                                    // changeBizids. A "task.change" broadcast with isAdd
                                                    // true goes out only if at least one of them is
                                                    // non-empty, and only the first bizid is attached.
                                                    if(GalleryDao.getInstance(mContext).importDczfFile(path+File.separator+savedName, c.taskOrigType+"", c.taskOrigId, targetScenes, taskIds, taskTypes, changeBizids, new ArrayList<>(), strErr)){
                                                            if(CollectionUtil.isNotEmpty(taskIds)||CollectionUtil.isNotEmpty(taskTypes)||CollectionUtil.isNotEmpty(changeBizids)){
                                                                Intent taskChangeIntent = new Intent("task.change");
                                                                taskChangeIntent.putExtra("isAdd",true);
                                                                taskChangeIntent.putStringArrayListExtra("taskIds", taskIds);
                                                                taskChangeIntent.putStringArrayListExtra("taskTypes", taskTypes);
                                                                if(CollectionUtil.isNotEmpty(changeBizids)){
                                                                    taskChangeIntent.putExtra("bizid", changeBizids.get(0));
                                                                }
                                                                mContext.sendBroadcast(taskChangeIntent);
                                                            }

                                                        // The message is marked handled only after a
                                                        // successful import. The id is removed from the
                                                        // in-progress set either way, so a later call can
                                                        // retry a failed import.
                                                        if(UserDbManager.getInstance(mContext).updateMessageHandle(c.id,true,strErr)){
                                                                c.isHandled = true;
                                                            }
                                                    }
                                                app.getHandlingDczfMsgIds().remove(c.id);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the hardware back key outside search: go to MainActivity,
                // dispose Rx work and finish.
                mContext.startActivity(new Intent(mContext,MainActivity.class));
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                }
                finish();
            }
        });
        ly_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header highlight and the pager page are set together. The page-change
                // listener in setFragment calls refreshTab as well, so swipes keep the header in
                // sync.
                refreshTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        ly_tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        ly_tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTab(2);
                viewPager.setCurrentItem(2);
            }
        });

        ly_msg_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBottomTab(BOTTOM_MSG);
            }
        });

        ly_contacts_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBottomTab(BOTTOM_CONTACTS);
            }
        });

        ly_fri_req_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBottomTab(BOTTOM_FRI_REQ);
            }
        });

        ly_my_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBottomTab(BOTTOM_MY);
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks everything read except pending friend requests. If the unread total is
                // zero or no larger than the pending count, nothing else is unread and only a
                // toast appears. Example: 5 unread with 2 pending clears 3.
                List<Personal> reqCounts=new ArrayList<Personal>();
                for(Personal p : reqPersonalList){
                    if(p.getFriendApplyStatus()==0){
                        reqCounts.add(p);
                    }
                }
                if(msgNewNum==0 || msgNewNum<=reqCounts.size()){
                    ToastUtil.showMsgInCenterLong(mContext, "暂无私信和群未读消息");
                }else{
                    // Chat messages are marked read in ChatDbManager, and the in-memory red
                    // numbers are zeroed so the list updates without a database reload.
                    if(!ChatDbManager.getInstance(mContext).updateAllMessageIsNew(strErr)){
                        ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败，updateAllMessageIsNew："+strErr.toString());
                    }else{
                        for (ChatBasic basic:chatBasicList) {
                            if (basic.getRedNum() > 0) {
                                basic.setRedNum(0);
                            }
                        }
                        if (instantMsgAdapter != null) {
                            instantMsgAdapter.updateData(chatBasicList);
                        }
                    }
                    // Notice messages are marked read in UserDbManager, and the three row counters
                    // are hidden on success.
                    if(!UserDbManager.getInstance(mContext).updateAllMessageNotNew(strErr)){
                        ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败，updateAllMessageNotNew："+strErr.toString());
                    }else{
                        tv_msg_system_num.setVisibility(View.GONE);
                        tv_msg_task_num.setVisibility(View.GONE);
                        tv_msg_video_num.setVisibility(View.GONE);
                    }
                    // After clearing, only pending requests remain in the badge. For example, 3
                    // pending leaves 3 on the tab and launcher, and more than 99 would show 99.
                    msgNewNum=reqCounts.size();
                    if(msgNewNum>0){
                        if(msgNewNum>99){
                            msgNewNum=99;
                        }
                        tv_msg_num.setVisibility(View.VISIBLE);
                        tv_msg_num.setText(String.valueOf(msgNewNum));
                        ShortcutBadger.applyCount(mContext, msgNewNum);
                    }else{
                        tv_msg_num.setVisibility(View.INVISIBLE);
                        ShortcutBadger.applyCount(mContext, 0);
                    }
                }
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAddWindow(iv_add);
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search overlay replaces the root view. Setting empty text fires the watcher,
                // which calls personSearch with an empty key and hides both result sections.
                ly_search.setVisibility(View.VISIBLE);
                ly_rootview.setVisibility(View.GONE);
                searchtitleEtSearch.setText("");
                showSoftInputFromWindow(searchtitleEtSearch);
            }
        });

        searchtitleEtSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard detection compares the visible frame bottom with the last reference
                // height; a change of more than a third counts. Example: a reference of 1920 and a
                // bottom of 1100 differ by 820, which exceeds 640, so the keyboard is up and the
                // reference becomes 1100.
                Rect r = new Rect();
                ContactsActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if ( firstHeight== 0){
                    firstHeight  = ContactsActivity.this.getWindow().getDecorView().getRootView().getHeight();
                }
                //可视区域高度变化超过三分之一时，判断软键盘是否弹出
                boolean flag = Math.abs(firstHeight - r.bottom) > firstHeight / 3 ? true : false;
                // A positive difference means the visible area shrank, so the keyboard opened.
                // Reversing the example (a reference of 1100 and a bottom of 1920) marks it closed
                // and resets the reference to 1920.
                boolean isShowSoftInput = firstHeight - r.bottom > 0 ? true : false;
                if (flag) {
                    if (isShowSoftInput) {
                        isSoftInputVisiable = true;
                        firstHeight = r.bottom;
                    } else {
                        isSoftInputVisiable = false;
                        firstHeight = r.bottom;
                    }
                }
            }
        });

        searchtitleIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the overlay and hides the keyboard in one step, unlike the back key,
                // which does one of the two per press.
                ly_search.setVisibility(View.GONE);
                ly_rootview.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(),0);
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
                // Searches on every edit. Whitespace-only text is turned into an empty key, which
                // clears the results.
                if (s != null && !s.equals("") && !s.toString().trim().equals("")) {
                    personSearch(s.toString());
                }else{
                    personSearch("");
                }
            }
        });
        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The keyboard search action is consumed even when the box is empty, so the
                // keyboard stays up. Otherwise the keyboard is hidden and the search is re-run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())){

                    }else{
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
                        personSearch(searchtitleEtSearch.getText().toString());
                    }
                    handled = true;
                }
                return handled;
            }
        });
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button behaves like the keyboard search action but shows a toast on
                // empty input.
                if (searchtitleEtSearch.getText().toString().trim() != null && !searchtitleEtSearch.getText().toString().trim().equals("")) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
                    personSearch(searchtitleEtSearch.getText().toString());
                }else{
                    Toast.makeText(mContext,"请输入搜索内容",Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first department group is checked. People who are not title rows and
                // whose accid is empty or the literal text "null" are collected and passed to
                // InviteChooseActivity, with needWarn set to false.
                if (depGroupList.size()>0&&depGroupList.get(0).getPersonals().size()>0) {
                    List<Personal> invitePersonals = new ArrayList<>();
                    for (Personal p:depGroupList.get(0).getPersonals()) {
                        if (!p.isTitle() && (TextUtils.isEmpty(p.getAccid())||"null".equals(p.getAccid()))) {
                            invitePersonals.add(p);
                        }
                    }
                    if (invitePersonals.size()>0) {
                        Intent intent = new Intent(mContext, InviteChooseActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("list",(Serializable)invitePersonals);
                        b.putBoolean("needWarn",false);
                        intent.putExtras(b);
                        startActivity(intent);
                    }else{
                        ToastUtil.showMsgInCenterShort(mContext, "单位下的同事都已启用");
                    }
                }else{
                    ToastUtil.showMsgInCenterShort(mContext, "单位下暂无同事");
                }
            }
        });
        ivSobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SobotUtil.startSobot(mContext);
            }
        });
    }

    /**
     * 初始化消息界面
     */
    private void initMsgUI() {
        // Finds the message-page views, wires the row clicks and pull-to-refresh, then fills the
        // rows from the local databases.
        ly_msg = findViewById(R.id.ly_msg);
        scrollview_msg = findViewById(R.id.scroll_view_msg);
        msg_srl = findViewById(R.id.msg_srl);
        msg_srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        tv_msg_num = findViewById(R.id.tv_msg_num2);
        recyclerInstantMsg = findViewById(R.id.recycler_instant_msg);
        recyclerInstantMsg.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_msg_fri_req = findViewById(R.id.msg_fri_req);
        tv_msg_fri_req_content = findViewById(R.id.tv_msg_fri_req_content);
        tv_msg_fri_req_time = findViewById(R.id.tv_msg_fri_req_time);
        tv_msg_fri_req_num = findViewById(R.id.tv_msg_fri_req_num);

        view_msg_system = findViewById(R.id.msg_system);
        tv_msg_system_content = findViewById(R.id.tv_msg_system_content);
        tv_msg_system_time = findViewById(R.id.tv_msg_system_time);
        tv_msg_system_num = findViewById(R.id.tv_msg_system_num);

        view_msg_task = findViewById(R.id.msg_task);
        tv_msg_task_content = findViewById(R.id.tv_msg_task_content);
        tv_msg_task_time = findViewById(R.id.tv_msg_task_time);
        tv_msg_task_num = findViewById(R.id.tv_msg_task_num);

        view_msg_video = findViewById(R.id.msg_video);
        tv_msg_video_content = findViewById(R.id.tv_msg_video_content);
        tv_msg_video_time = findViewById(R.id.tv_msg_video_time);
        tv_msg_video_num = findViewById(R.id.tv_msg_video_num);

        view_msg_fri_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the request screen with the current reqPersonalList. That screen can
                // report back through the "com.contacts.activity" broadcast handled by
                // ReqFriReceiver.
                NewContactsActivity.start(mContext,reqPersonalList);
            }
        });
        view_msg_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,MessageActivity.class);
                // The system row's results return through SYSMSG_CODE_REFRESH, so only its counter
                // is refreshed afterwards.
                startActivityForResult(intent,SYSMSG_CODE_REFRESH);
            }
        });
        view_msg_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(mContext, TaskAssignActivity.class));
                // The task row passes msg_type 2 and the video row msg_type 6 to the same
                // activity. Both use TASKMSG_CODE_REFRESH, which refreshes both counters.
                intent.putExtra("msg_type", 2);
                startActivityForResult(intent,TASKMSG_CODE_REFRESH);
            }
        });
        view_msg_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(mContext, TaskAssignActivity.class));
                intent.putExtra("msg_type", 6);
                startActivityForResult(intent,TASKMSG_CODE_REFRESH);
            }
        });
        msg_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second before acting. When online, refreshCount is reset and the two
                // fetches start, and the spinner stops when their counts add up to 3; offline, the
                // spinner stops at once.
                Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                if(app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                                    refreshCount=0;
                                    getReqFriData();
                                    getMessageFromServer();
                                }else{
                                    msg_srl.setRefreshing(false);
                                }
                            }
                        });
            }
        });
        // The first fill runs before any fetch. refreshReqNum bumps refreshCount here too, but a
        // pull resets the counter before it starts counting.
        refreshReqNum();//刷新好友请求数目
        refreshSysMsgNum();//刷新系统消息
        refreshTaskMsgNum();//刷新任务消息
        refreshVideoMsgNum();//刷新视频消息
    }

    /**
     * 初始化我的界面
     */
    private void initMyUI() {
        // Finds the personal-page views, shows the stored user name, id and role label, and wires
        // each entry's click.
        ly_my = findViewById(R.id.ly_my);
        userInfoView = findViewById(R.id.user_personinfo);
        userHeadIv = findViewById(R.id.user_head_iv);
        refreshMyImg();
        usernameTv = findViewById(R.id.user_username);
        isLiaisonTv = findViewById(R.id.tv_is_liaison);
        useridTv = findViewById(R.id.user_id_tv);
        copyUseridTv = findViewById(R.id.user_id_copy_tv);
        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        String name = sp.getString("username", "");
        usernameTv.setText(name);

        String userId=(String)SharedPrefrencesUtil.getData(mContext,"user","userId","");
        useridTv.setText(userId);

        String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        // The role ids are stored as text and matched with contains. If both ids are present, the
        // second setText runs last and its label wins.
        if (roleids.contains("10020") || roleids.contains("10022")) {
            isLiaisonTv.setVisibility(View.VISIBLE);
            if (roleids.contains("10020")) {
                isLiaisonTv.setText("联络员");
            }
            if (roleids.contains("10022")) {
                isLiaisonTv.setText("管理员");
            }
        }else{
            isLiaisonTv.setVisibility(View.GONE);
        }

        taskDataLoadView = findViewById(R.id.user_task_dataload);
        userQrView = findViewById(R.id.user_top_qr);
        userOfflinetianmap = findViewById(R.id.user_offlinemap);
        userModifypwd = findViewById(R.id.user_modifypwd);
        qrView = findViewById(R.id.user_QR);
        userManual = findViewById(R.id.user_manual);
        helpView = findViewById(R.id.user_help);
        indoorlocToggleView = findViewById(R.id.user_indoorloc_toggle);
        aboutView = findViewById(R.id.user_about);
        settingView = findViewById(R.id.user_setting);
        logoffView = findViewById(R.id.user_logoff_btn);

        // The icon reflects the current static Common.IS_LOCATE_BY_CELL value at start.
        refreshToggleView(Common.IS_LOCATE_BY_CELL);

        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,PersonInfoActivity.class));
            }
        });

        copyUseridTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id=useridTv.getText().toString().trim();
                ClipboardManager cm =(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if(id!=null){
                    ClipData clipData = ClipData.newPlainText(null, id);
                    cm.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                }
            }
        });

        taskDataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roleid = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
                // A stored role containing 10007 gets a toast instead of opening
                // DailyTaskLoadActivity.
                if (roleid.contains("10007")) {
                    ToastUtil.showMsg(mContext, "抱歉，您暂无重庆云使用权限，请联系主管部门！");
                } else {
                    mContext.startActivity(new Intent(mContext, DailyTaskLoadActivity.class));
                }
            }
        });

        userModifypwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,ModifyPwdActivity.class));
            }
        });

        userQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PersonQRActivity.class);
                mContext.startActivity(intent);
            }
        });

        userOfflinetianmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,OfflineMapActivity.class);
                mContext.startActivity(intent);
            }
        });

        userManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,RepositoryActivity.class));
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,HelpActivity.class));
            }
        });

        indoorlocToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the static flag, persists it under "isLocByCell", then redraws the icon,
                // so memory, storage and view stay in step.
                Common.IS_LOCATE_BY_CELL = !Common.IS_LOCATE_BY_CELL;
                SharedPrefrencesUtil.saveData(mContext,"user","isLocByCell",Common.IS_LOCATE_BY_CELL);
                refreshToggleView(Common.IS_LOCATE_BY_CELL);
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,AboutActivity.class));
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,SettingActivity.class));
            }
        });

        logoffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoff();
            }
        });

        qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR is fetched from the server only when the cached holder is missing or has
                // an empty buffer; otherwise the dialog opens at once. The offline and network
                // checks apply only to the fetch path.
                if (app.getRQCode() == null || app.getRQCode().buf == null || app.getRQCode().buf.length == 0) {
                    if (!app.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if(!ConnectUtil.isNetworkConnected(mContext)){
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setTitle("数据加载中");
                    mProgressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final StringBuffer errorBuf = new StringBuffer();
                            // The fetch is given the app's own QR holder, and QrCodeDialog reads
                            // from app after success. Both outcomes dismiss the spinner on the UI
                            // thread.
                            if (!app.getSurveyLogic().getAppQRCode(app.getRQCode(), errorBuf)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(mContext, "获取二维码失败：" + errorBuf, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        QrCodeDialog dialog = new QrCodeDialog(mContext, app);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    QrCodeDialog dialog = new QrCodeDialog(mContext, app);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        // Finds the shared header, tab and search views, then delegates the message and personal
        // pages to initMsgUI and initMyUI.
        ly_rootview=findViewById(R.id.ly_rootview);
        title_back=findViewById(R.id.title_back);
        title_tv=findViewById(R.id.title_tv);
        iv_clear=findViewById(R.id.iv_clear);
        iv_add=findViewById(R.id.iv_add);
        ly_msg_tab = findViewById(R.id.ly_msg_tab);
        ly_contacts_tab = findViewById(R.id.ly_contacts_tab);
        ly_fri_req_tab = findViewById(R.id.ly_fri_req_tab);
        ly_my_tab = findViewById(R.id.ly_my_tab);
        iv_msg_tab = findViewById(R.id.iv_msg_tab);
        iv_contacts_tab = findViewById(R.id.iv_contacts_tab);
        iv_fri_req_tab = findViewById(R.id.iv_fri_req_tab);
        iv_my_tab = findViewById(R.id.iv_my_tab);
        tv_msg_tab = findViewById(R.id.tv_msg_tab);
        tv_contacts_tab = findViewById(R.id.tv_contacts_tab);
        tv_fri_req_tab = findViewById(R.id.tv_fri_req_tab);
        tv_my_tab = findViewById(R.id.tv_my_tab);
        tv_new_friends_num=findViewById(R.id.tv_new_friends_num);
        ly_contacts=findViewById(R.id.ly_contacts);
        ly_tab1=findViewById(R.id.ly_tab1);
        ly_tab2=findViewById(R.id.ly_tab2);
        ly_tab3=findViewById(R.id.ly_tab3);
        tv_tab1=findViewById(R.id.tv_tab1);
        // The first header starts selected to match the pager's initial page 0. setFragment moves
        // both to page 2 for the role that hides this tab.
        tv_tab1.setSelected(true);
        tv_tab2=findViewById(R.id.tv_tab2);
        tv_tab3=findViewById(R.id.tv_tab3);
        view_tab1=findViewById(R.id.view_tab1);
        view_tab2=findViewById(R.id.view_tab2);
        view_tab3=findViewById(R.id.view_tab3);
        viewPager=findViewById(R.id.vp_contacts);
        ly_refresh = findViewById(R.id.ly_refresh);
        iv_invite = findViewById(R.id.iv_invite);

        // For a stored roleId equal to 10007 the first contacts tab is hidden. setFragment then
        // selects page 2 for the same role.
        if ("10007".equals(SharedPrefrencesUtil.getData(mContext, "user", "roleId", ""))) {
            ly_tab1.setVisibility(View.GONE);
        }

        ll_search = findViewById(R.id.ll_search);
        et_friend_search = findViewById(R.id.et_friend_search);
        ly_search = findViewById(R.id.ly_search);
        searchtitleIvBack = findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = findViewById(R.id.searchtitle_et_search);
        searchtitleEtSearch.setHint("按名称进行搜索");
        searchtitleTvConfirm = findViewById(R.id.searchtitle_tv_confirm);
        ly_search_dep = findViewById(R.id.ly_search_dep);
        ly_search_contacts = findViewById(R.id.ly_search_contacts);
        recycler_search_dep = findViewById(R.id.recycler_search_dep);
        recycler_search_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_search_contacts = findViewById(R.id.recycler_search_contacts);
        recycler_search_contacts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        offline_tips = findViewById(R.id.offline_tips);
        ivSobot = findViewById(R.id.iv_sobot);
        //初始化消息界面
        initMsgUI();
        //初始化我的界面
        initMyUI();
    }

    /**
     * 通讯录三个tab切换，0-2
     * @param sederTab
     */
    private void refreshTab(int sederTab) {

        // Any value other than 0, 1 or 2 leaves the header unchanged.
        if(sederTab==0){
            tv_tab1.setSelected(true);
            tv_tab2.setSelected(false);
            tv_tab3.setSelected(false);

            view_tab1.setVisibility(View.VISIBLE);
            view_tab2.setVisibility(View.INVISIBLE);
            view_tab3.setVisibility(View.INVISIBLE);
        }else if(sederTab==1){
            tv_tab1.setSelected(false);
            tv_tab2.setSelected(true);
            tv_tab3.setSelected(false);

            view_tab1.setVisibility(View.INVISIBLE);
            view_tab2.setVisibility(View.VISIBLE);
            view_tab3.setVisibility(View.INVISIBLE);
        }else if(sederTab==2){
            tv_tab1.setSelected(false);
            tv_tab2.setSelected(false);
            tv_tab3.setSelected(true);

            view_tab1.setVisibility(View.INVISIBLE);
            view_tab2.setVisibility(View.INVISIBLE);
            view_tab3.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 底部tab按钮切换，111 - 114
     * @param bottomTab
     */
    private void refreshBottomTab(int bottomTab) {
        // The message, contacts and personal cases do nothing when their section is already
        // visible, so repeated taps are harmless. The friend-request case always runs and hides
        // all three sections.
        switch (bottomTab){
            case BOTTOM_MSG:
                if (ly_msg.getVisibility()!=View.VISIBLE) {
                    ly_msg.setVisibility(View.VISIBLE);
                    ly_contacts.setVisibility(View.GONE);
                    ly_my.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                    refreshOfflineTips();
                    iv_msg_tab.setSelected(true);
                    iv_contacts_tab.setSelected(false);
                    iv_fri_req_tab.setSelected(false);
                    iv_my_tab.setSelected(false);

                    tv_msg_tab.setSelected(true);
                    tv_contacts_tab.setSelected(false);
                    tv_fri_req_tab.setSelected(false);
                    tv_my_tab.setSelected(false);
                    // Restores the offset saved when the message section was last left, or
                    // restored from the saved state.
                    scrollview_msg.scrollTo(0,scrollY);
                    iv_clear.setVisibility(View.VISIBLE);
                }
                break;
            case BOTTOM_CONTACTS:
                if (ly_contacts.getVisibility()!=View.VISIBLE) {
                    // The message page scroll is saved before it is hidden so that returning
                    // restores the same position.
                    scrollY = scrollview_msg.getScrollY();
                    ly_msg.setVisibility(View.GONE);
                    ly_contacts.setVisibility(View.VISIBLE);
                    ly_my.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                    refreshOfflineTips();
                    iv_msg_tab.setSelected(false);
                    iv_contacts_tab.setSelected(true);
                    iv_fri_req_tab.setSelected(false);
                    iv_my_tab.setSelected(false);

                    tv_msg_tab.setSelected(false);
                    tv_contacts_tab.setSelected(true);
                    tv_fri_req_tab.setSelected(false);
                    tv_my_tab.setSelected(false);
                    iv_clear.setVisibility(View.GONE);
                }
                break;
            case BOTTOM_FRI_REQ:
                ly_msg.setVisibility(View.GONE);
                ly_contacts.setVisibility(View.GONE);
                ly_my.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                refreshOfflineTips();
                iv_msg_tab.setSelected(false);
                iv_contacts_tab.setSelected(false);
                iv_fri_req_tab.setSelected(true);
                iv_my_tab.setSelected(false);

                tv_msg_tab.setSelected(false);
                tv_contacts_tab.setSelected(false);
                tv_fri_req_tab.setSelected(true);
                tv_my_tab.setSelected(false);
                iv_clear.setVisibility(View.GONE);

                break;
            case BOTTOM_MY:
                if (ly_my.getVisibility()!=View.VISIBLE) {
                    scrollY = scrollview_msg.getScrollY();
                    ly_msg.setVisibility(View.GONE);
                    ly_contacts.setVisibility(View.GONE);
                    ly_my.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    // The offline tip is never shown on the personal page; refreshOfflineTips
                    // applies the same rule when connectivity changes.
                    offline_tips.setVisibility(View.GONE);
                    iv_msg_tab.setSelected(false);
                    iv_contacts_tab.setSelected(false);
                    iv_fri_req_tab.setSelected(false);
                    iv_my_tab.setSelected(true);

                    tv_msg_tab.setSelected(false);
                    tv_contacts_tab.setSelected(false);
                    tv_fri_req_tab.setSelected(false);
                    tv_my_tab.setSelected(true);
                    iv_clear.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新同事录fragment数据
     * @param list
     */
    private void refreshDepFragment(List<WorkGroup> list){
        // Refills the list in place so the fragment's reference stays valid. The pager adapter is
        // also notified.
        depGroupList.clear();
        depGroupList.addAll(list);
        fragment1.updateData(depGroupList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新工作组fragment数据
     * @param list
     */
    private void refreshWorkGroupFragment(List<WorkGroup> list){
        workGroupList.clear();
        workGroupList.addAll(list);
        for (WorkGroup wg : workGroupList) {
            // A blank, null or "null" name is replaced by the default label followed by the member
            // count; a group of 4 becomes "工作组（4）".
            if (wg.getName() == null || "".equals(wg.getName().trim()) || "null".equals(wg.getName())){
                wg.setName("工作组（" + wg.getPersonals().size() + "）");
            }
        }
        fragment2.updateData(workGroupList);
    }

    /**
     * 刷新好友fragment数据
     * @param list
     */
    private void refreshFragment(List<Personal> list){
        // Both lists are reused: friPerList gets the new friends, and a single type 2 WorkGroup
        // around it becomes the only entry of friGroupList.
        friGroupList.clear();
        friPerList.clear();
        friPerList.addAll(list);
        WorkGroup wg = new WorkGroup();
        wg.setPersonals(friPerList);
        wg.setType(2);
        friGroupList.add(wg);
        fragment3.updateData(friGroupList);
    }

    /**
     * 刷新我的界面头像
     */
    private void refreshMyImg() {
        // With no avatar URL the current image is left as it is. The same method runs when the
        // "user.img.update" broadcast arrives.
        if (!TextUtils.isEmpty(app.getUserImgUrl())) {
            Glide.with(this).load(app.getUserImgUrl()).apply(app.getUserImgOption()).into(userHeadIv);
        }
    }

    /**
     * 刷新好友请求数据
     */
    private void refreshReqNum() {
        // setMsgData runs first so the badge includes the current request list. Then this result
        // adds 1 to refreshCount; with the message fetch's 2, the pull spinner stops at 3
        // regardless of which arrives first.
        setMsgData();
        refreshCount+=1;//好友请求获取完成计1
        if(refreshCount==3 && msg_srl.isRefreshing()){//好友请求与系统、任务消息都已获取完成
            msg_srl.setRefreshing(false);
        }
        // Only requests with getFriendApplyStatus() equal to 0 are pending; the row is hidden when
        // there are none.
        List<Personal> reqCounts=new ArrayList<Personal>();
        for(Personal p : reqPersonalList){
            if(p.getFriendApplyStatus()==0){
                reqCounts.add(p);
            }
        }
        if(reqCounts!=null && reqCounts.size()>0){
            view_msg_fri_req.setVisibility(View.VISIBLE);
            tv_msg_fri_req_num.setVisibility(View.VISIBLE);
            tv_msg_fri_req_num.setText(""+reqCounts.size());
            tv_msg_fri_req_content.setText("您有新的好友请求");
        }else{
            view_msg_fri_req.setVisibility(View.GONE);
            tv_msg_fri_req_num.setVisibility(View.GONE);
            tv_msg_fri_req_content.setText("您暂无好友请求");
        }

    }

    /**
     * 刷新系统消息界面
     */
    private void refreshSysMsgNum() {
        // Merges types 1 and 7 into the system row. If either read fails, the row is hidden
        // without partial data.
        List<PubDef.GwMessage> list = new ArrayList<>();
        ArrayList<PubDef.GwMessage> sysMessageList = new ArrayList<>();
        ArrayList<PubDef.GwMessage> taskMessageList = new ArrayList<>();
        boolean sysR = UserDbManager.getInstance(mContext).getMessageList(1, sysMessageList, strErr);
        boolean taskR = UserDbManager.getInstance(mContext).getMessageList(7, taskMessageList, strErr);
        if (sysR && taskR) {
            list.addAll(sysMessageList);
            list.addAll(taskMessageList);
        } else {
            view_msg_system.setVisibility(View.GONE);
            return;
        }
        if (CollectionUtil.isEmpty(list)) {
            view_msg_system.setVisibility(View.GONE);
        }else{
            view_msg_system.setVisibility(View.VISIBLE);
            // Sorts newest first by time text with '-', ' ' and ':' removed, compared as strings
            // in reverse. Text in yyyy-MM-dd HH:mm:ss form becomes yyyyMMddHHmmss, which sorts in
            // time order.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((PubDef.GwMessage)o1,(PubDef.GwMessage)o2);
                }

                public int compareByTime(PubDef.GwMessage one, PubDef.GwMessage another){
                    String timeOne = one.time.replace("-","").replace(" ","").replace(":","");
                    String timeAnother =  another.time.replace("-","").replace(" ","").replace(":","");

                    return timeAnother.compareTo(timeOne);
                }
            });
            PubDef.GwMessage lastMsg = list.get(0);
            if (!TextUtils.isEmpty(lastMsg.title)) {
                tv_msg_system_content.setText(lastMsg.title);
                tv_msg_system_content.setVisibility(View.VISIBLE);
            }else{
                tv_msg_system_content.setVisibility(View.GONE);
            }
            // The time line shows only when StringUtil.getLong yields a positive value; otherwise
            // it is hidden.
            long time = StringUtil.getLong(lastMsg.time);
            if (time > 0) {
                tv_msg_system_time.setVisibility(View.VISIBLE);
                tv_msg_system_time.setText(TimeUtil.getDateToString2(time));
            }else{
                tv_msg_system_time.setVisibility(View.GONE);
            }
            // The counter is the sum of unread type 1 and type 7 messages and is hidden when that
            // sum is zero.
            int num1 = UserDbManager.getInstance(mContext).getNewMessageNum(1,strErr);
            int num2 = UserDbManager.getInstance(mContext).getNewMessageNum(7,strErr);
            int newCount = num1 + num2;
            if (newCount == 0) {
                tv_msg_system_num.setVisibility(View.GONE);
            }else{
                tv_msg_system_num.setVisibility(View.VISIBLE);
                tv_msg_system_num.setText(String.valueOf(newCount));
            }
        }
    }

    /**
     * 刷新任务消息界面
     */
    private void refreshTaskMsgNum() {
        // Row visibility depends only on the type 2 list, excluding dczf. The shown message is the
        // newer of the last type 2 and type 3 messages.
        ArrayList<PubDef.GwMessage> list = new ArrayList<>();
        boolean success = UserDbManager.getInstance(mContext).getMessageListExceptDczf(2,list, strErr);
        if (!success) {
            view_msg_task.setVisibility(View.GONE);
            return;
        }
        if (CollectionUtil.isEmpty(list)) {
            view_msg_task.setVisibility(View.GONE);
        }else{
            view_msg_task.setVisibility(View.VISIBLE);
            PubDef.GwMessage lastMsg = new PubDef.GwMessage();
            PubDef.GwMessage lastMsg2 = new PubDef.GwMessage();
            boolean success1 = UserDbManager.getInstance(mContext).getLastMessageExceptDczf(2, lastMsg, strErr);
            boolean success2 = UserDbManager.getInstance(mContext).getLastMessageExceptDczf(3, lastMsg2, strErr);
            // If either last-message read fails, the content and time lines keep whatever they
            // showed before; only the counter below is updated.
            if (success1 && success2) {
                String time1 = StringUtil.getString(lastMsg.time,"");
                String time2 = StringUtil.getString(lastMsg2.time,"");
                // Time strings are compared as text. Type 2 is kept only when its time is strictly
                // greater, so ties and missing type 2 times fall to type 3.
                if (time1.compareTo(time2) > 0) {

                }else{
                    lastMsg = lastMsg2;
                }
                if (!TextUtils.isEmpty(lastMsg.title)) {
                    tv_msg_task_content.setText(lastMsg.title);
                    tv_msg_task_content.setVisibility(View.VISIBLE);
                }else{
                    tv_msg_task_content.setVisibility(View.GONE);
                }

                long time = StringUtil.getLong(lastMsg.time);
                if (time > 0) {
                    tv_msg_task_time.setVisibility(View.VISIBLE);
                    tv_msg_task_time.setText(TimeUtil.getDateToString2(time));
                }else{
                    tv_msg_task_time.setVisibility(View.GONE);
                }
            }
            // Unread types 2 and 3, excluding dczf, are added together. For example, 2 and 3 show
            // "5", and 0 hides the counter.
            int count1 = UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2,strErr);
            int count2 = UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3,strErr);
            int newCount = count1 + count2;
            if (newCount == 0) {
                tv_msg_task_num.setVisibility(View.GONE);
            }else{
                tv_msg_task_num.setVisibility(View.VISIBLE);
                tv_msg_task_num.setText(""+newCount);
            }
        }
    }

    /**
     * 刷新定位方式开关图标
     */
    private void refreshToggleView(boolean on) {
        if (on) {
            indoorlocToggleView.setImageResource(R.drawable.toggle_on);
        } else {
            indoorlocToggleView.setImageResource(R.drawable.toggle_off);
        }
    }

    /**
     * 刷新视频通知界面
     */
    private void refreshVideoMsgNum() {
        // Same layout as the task row but reads only type 6, including its last message and unread
        // count.
        ArrayList<PubDef.GwMessage> list = new ArrayList<>();
        boolean success = UserDbManager.getInstance(mContext).getMessageList(6,list, strErr);
        if (!success) {
            view_msg_video.setVisibility(View.GONE);
            return;
        }
        if (CollectionUtil.isEmpty(list)) {
            view_msg_video.setVisibility(View.GONE);
        }else{
            view_msg_video.setVisibility(View.VISIBLE);
            PubDef.GwMessage lastMsg = new PubDef.GwMessage();
            boolean success1 = UserDbManager.getInstance(mContext).getLastMessage(6, lastMsg, strErr);
            if (success1) {
                if (!TextUtils.isEmpty(lastMsg.title)) {
                    tv_msg_video_content.setText(lastMsg.title);
                    tv_msg_video_content.setVisibility(View.VISIBLE);
                }else{
                    tv_msg_video_content.setVisibility(View.GONE);
                }
                long time = StringUtil.getLong(lastMsg.time);
                if (time > 0) {
                    tv_msg_video_time.setVisibility(View.VISIBLE);
                    tv_msg_video_time.setText(TimeUtil.getDateToString2(time));
                }else{
                    tv_msg_video_time.setVisibility(View.GONE);
                }
            }
            int newCount = UserDbManager.getInstance(mContext).getNewMessageNum(6,strErr);
            if (newCount == 0) {
                tv_msg_video_num.setVisibility(View.GONE);
            }else{
                tv_msg_video_num.setVisibility(View.VISIBLE);
                tv_msg_video_num.setText(""+newCount);
            }
        }
    }

    /**
     * 设置红点数
     */
    private void setMsgData() {

        // A failed read shows a toast but continues, so the counts below and the adapter use
        // whatever the list holds.
        if(!ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList,strErr)){
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
        }
        // Sums unread chats, types 1 and 7, types 2 and 3 without dczf, type 6 and pending
        // requests. Example: 40, 30, 20, 10 and 5 give 105, which is shown and badged as 99.
        msgNewNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNum(1,strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNum(7,strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2,strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3,strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNum(6,strErr);
        List<Personal> reqMsgNumList=new ArrayList<Personal>();
        for(Personal p : reqPersonalList){
            if(p.getFriendApplyStatus()==0){
                reqMsgNumList.add(p);
            }
        }
        msgNewNum += reqMsgNumList.size();

        if(msgNewNum>0){
            if(msgNewNum>99){
                msgNewNum=99;
            }
            tv_msg_num.setVisibility(View.VISIBLE);
            tv_msg_num.setText(""+msgNewNum);
            ShortcutBadger.applyCount(mContext, msgNewNum);
        }else{
            tv_msg_num.setVisibility(View.INVISIBLE);
            ShortcutBadger.applyCount(mContext, 0);
        }
        // The adapter is created once on chatBasicList, with click and delete handlers that index
        // into that list. Later calls only push updated data.
        if (instantMsgAdapter == null) {
            instantMsgAdapter = new InstantMsgAdapter(mContext, chatBasicList);
            instantMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener() {
                @Override
                public void onItemDelete(final View view, final int position) {
                    showConfirmDlg("将同时删除本地聊天记录，确认删除？", new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 dialog) {
                            dialog.dismiss();
                            // Media is deleted before the chat record, and the row leaves the list
                            // only after both succeed. A failure at either step keeps the row and
                            // shows the error.
                            if (!ChatDbManager.getInstance(mContext).deleteMediaLocalPath(chatBasicList.get(position).getId(), strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除本地媒体文件失败：" + strErr.toString());
                            } else {
                                if (!ChatDbManager.getInstance(mContext).deleteBasicByID(chatBasicList.get(position).getId(), strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "删除本地数据库失败：" + strErr.toString());
                                } else {
                                    chatBasicList.remove(position);
                                    instantMsgAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onNegative(MessageDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onItemClick(View view, int position) {
                    // The red number is cleared locally before opening the chat. Type 1 opens a
                    // one-to-one chat with chatid as id and the record id as accid; type 2 opens a
                    // group chat, mapping chatid to workId.
                    if (chatBasicList.get(position).getRedNum() > 0) {
                        chatBasicList.get(position).setRedNum(0);
                        instantMsgAdapter.notifyDataSetChanged();
                    }
                    if (chatBasicList.get(position).getType() == 1) {
                        Personal p = new Personal();
                        p.setName(chatBasicList.get(position).getName());
                        p.setId(chatBasicList.get(position).getChatid());
                        p.setAccid(chatBasicList.get(position).getId());
                        p.setIconUrl(chatBasicList.get(position).getIconUrl());
                        ChatActivity.start(mContext, chatBasicList.get(position).getType(), p, null);
                    }else if(chatBasicList.get(position).getType() == 2) {
                        WorkGroup wg = new WorkGroup();
                        wg.setName(chatBasicList.get(position).getName());
                        wg.setWorkId(chatBasicList.get(position).getChatid());
                        wg.setAccid(chatBasicList.get(position).getId());
                        ChatActivity.start(mContext, chatBasicList.get(position).getType(), null, wg);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
            recyclerInstantMsg.setAdapter(instantMsgAdapter);
        }else{
            instantMsgAdapter.updateData(chatBasicList);
        }
    }
    
    
    /**
     * 个人信息搜索
     * @param data
     */
    private void personSearch(String data) {
        // Clears both result lists, then collects people whose name contains the key
        // (case-sensitive) from every department group and from the friend group. An empty key
        // leaves both lists empty and hides both sections.
        searchDepPersonList.clear();
        searchContactPersonList.clear();
        if (data == null || "".equals(data.trim())) {

        }else{
            for (int i=0;i<depGroupList.size();i++) {
                for (int j=0;j<depGroupList.get(i).getPersonals().size();j++) {
                    if (depGroupList.get(i).getPersonals().get(j).getName().contains(data)) {
                        searchDepPersonList.add(depGroupList.get(i).getPersonals().get(j));
                    }
                }
            }
            for (int i=0;i<friGroupList.size();i++) {
                for (int j=0;j<friGroupList.get(i).getPersonals().size();j++) {
                    if (friGroupList.get(i).getPersonals().get(j).getName().contains(data)) {
                        searchContactPersonList.add(friGroupList.get(i).getPersonals().get(j));
                    }
                }
            }
        }

        if (searchDepPersonList.size()>0) {
            ly_search_dep.setVisibility(View.VISIBLE);
            // Each search adapter is created on the first non-empty result and bound to its result
            // list, so click positions index into that list.
            if (searchDepAdapter == null) {
                searchDepAdapter = new SearchPersonRecyclerAdapter(mContext,searchDepPersonList);
                searchDepAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Department results open the detail page with arguments (2, 1); contact
                        // results use (2, 2).
                        PersonalDetailActivity.start(mContext,searchDepPersonList.get(position),2, 1);
                    }
                });
                recycler_search_dep.setAdapter(searchDepAdapter);
            }else{
                searchDepAdapter.updateData(searchDepPersonList);
            }
        }else{
            ly_search_dep.setVisibility(View.GONE);
        }

        if (searchContactPersonList.size()>0) {
            ly_search_contacts.setVisibility(View.VISIBLE);
            if (searchContactAdapter == null) {
                searchContactAdapter = new SearchPersonRecyclerAdapter(mContext,searchContactPersonList);
                searchContactAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PersonalDetailActivity.start(mContext,searchContactPersonList.get(position),2, 2);
                    }
                });
                recycler_search_contacts.setAdapter(searchContactAdapter);
            }else{
                searchContactAdapter.updateData(searchContactPersonList);
            }
        }else{
            ly_search_contacts.setVisibility(View.GONE);
        }
    }

    /**
     * 退出登录
     */
    private void logoff() {

        // Logging off asks for confirmation first. On yes, stored credentials and caches are
        // cleared, every tracked activity finishes, sessions and push binding are dropped, the IM
        // SDK logs out, and the login screen opens.
        final MessageDialog2 dialog = new MessageDialog2(mContext, null, "确定退出当前账号吗？", 2);
        dialog.setListener(new MessageDialog2.OnMessageListener(){

            @Override
            public void onPositive(MessageDialog2 dialog2) {
                dialog.dismiss();
                SharedPreferences sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // Password and token are blanked with a synchronous commit, so they are gone from
                // storage before the screens close.
                edit.putString("password","");
                edit.putString("login_token","");
                edit.commit();

                SharedPrefrencesUtil.saveData(mContext,"task_layer_filename","task_layer_key","");
                AllConfigTaskInfoHelper.clear();
                SobotApi.exitSobotChat(mContext);
                ActivityCollector.finishAll();
                app.clearDbManager();
                app.getSurveyLogic().clearSessions();
                // Further requests are stopped after sessions are cleared. The push alias is
                // unbound using the current user id, which is still readable at this point.
                app.setCanContinueSendRequest(false);
                app.unBindGetuiAlias(app.getUserID());
                app.setNeedBindAlias(true);
                // The login screen is started from this activity's context after finishAll;
                // nothing here refers to the finished screens afterwards.
                NIMClient.getService(AuthService.class).logout();

                Intent intent=new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onNegative(MessageDialog2 dialog2) {
                dialog2.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDlg(String msg, MessageDialog2.OnMessageListener l) {
        // A two-button dialog whose negative and positive buttons read "否" and "是". As in logoff,
        // setSize is called after show.
        MessageDialog2 dialog = new MessageDialog2(mContext, null, msg, 2);
        dialog.setListener(l);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * 显示弹窗
     */
    private void showPopupAddWindow(View view){
        View contentView= LayoutInflater.from(mContext).inflate(R.layout.pop_window_workmate_add,null);
        // A full-screen, focusable popup. A tap on the backdrop dismisses it, and the option rows
        // below each dismiss it before acting.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);

        contentView.findViewById(R.id.ly_rectangle);
        View add_person=contentView.findViewById(R.id.ly_add_person);
        View create_workmate=contentView.findViewById(R.id.ly_create_workmate);
        View scan=contentView.findViewById(R.id.ly_scan);
        View print_qr=contentView.findViewById(R.id.ly_qrcode);
        View face_create_group = contentView.findViewById(R.id.ly_face_create_group);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        add_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, SearchPersonalActivity.class);
                startActivity(intent);
            }
        });

        create_workmate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Creating a group needs online login and a network; the popup is already closed
                // when either check fails.
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                Intent intent = new Intent(mContext, CreateWorkGroupActivity.class);
                startActivity(intent);
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The scanner is launched with request code 15, the value onActivityResult
                // dispatches on for scanned codes.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);
                config.setShake(true);
                config.setDecodeBarCode(true);
                config.setReactColor(R.color.blue);
                config.setFrameLineColor(R.color.blue);
                config.setScanLineColor(R.color.blue);
                config.setFullScreenScan(false);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent,15);
            }
        });

        print_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent=new Intent(mContext,PersonQRActivity.class);
                startActivity(intent);
            }
        });

        face_create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This entry starts its activity directly, without the online and network checks
                // and without dismissing the popup first.
                FaceCreateWorkGroupActivity.start(mContext);
            }
        });

        // Shown through PopupWindowUtil anchored to the add icon.
        PopupWindowUtil.showAsDropDown(popupWindow, view);
    }

    /**
     * 设置fragment
     */
    private void setFragment() {
        // All list fields are created here, and the three fragments receive references to them.
        // This must precede any handler update, which clears and refills these same objects.
        depGroupList =new ArrayList<>();
        workGroupList =new ArrayList<>();
        friGroupList =new ArrayList<>();
        depPerList =new ArrayList<>();
        workPerList =new ArrayList<>();
        friPerList =new ArrayList<>();
        fragments =new ArrayList<>();
        fragment1 = ContactsFragment2.newInstance(depGroupList);
        fragment2 = WorkGroupFragment.newInstance(workGroupList);
        fragment3=ContactsFragment.newInstance(friGroupList);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        // The pager adapter serves the fixed fragments list; getCount falls back to 0 only if the
        // list is null.
        adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments!=null?fragments.size():0;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };


        viewPager.setAdapter(adapter);

        // Swipes update the header highlight through refreshTab so it matches taps on the header.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // For roleId 10007 the hidden first tab is skipped by starting on page 2.
        if ("10007".equals(SharedPrefrencesUtil.getData(mContext, "user", "roleId", ""))) {
            refreshTab(2);
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * 解析聊天Intent
     * @param intent
     */
    private void parseChatIntent(Intent intent) {
        // The start time is taken on entry so the chat screen opens no sooner than one second
        // after parsing began.
        final long startTime = SystemClock.elapsedRealtime();
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // The extra is removed once read, so the same intent does not reopen the chat if it is
            // parsed again.
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            switch (message.getSessionType()) {
                case P2P:
                    // One-to-one chats take the accid from the session id and the user id and name
                    // from the remote extension keys "userId" and "userName"; other keys are
                    // skipped.
                    final Personal p=new Personal();
                    p.setAccid(message.getSessionId());
                    Map<String, Object> map=message.getRemoteExtension();
                    if(map!=null){
                        for(Map.Entry<String,Object> entry: map.entrySet()){
                            if(entry.getKey().equals("userId")){
                                p.setId((String)entry.getValue());
                            }else if(entry.getKey().equals("name") || entry.getKey().equals("receiverName")){
                                continue;
                            }else if(entry.getKey().equals("userName")){
                                p.setName((String)entry.getValue());
                            }else if(entry.getKey().equals("shareJson") || entry.getKey().equals("shareType")){
                                continue;
                            }else if(entry.getKey().equals("shareId")){

                            }
                        }
                    }
                    ThreadUtil.runOnSubThreadS(new Runnable() {
                        @Override
                        public void run() {
                            long endTime = SystemClock.elapsedRealtime();
                            // Sleeps for whatever remains of the one second. For example, parsing
                            // that took 200 ms sleeps 800 ms. This runs on a worker thread, so the
                            // UI is not blocked.
                            if (endTime - startTime < 1000L) {
                                try {
                                    Thread.sleep(1000L - (endTime - startTime));
                                } catch(InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            ChatActivity.start(mContext, 1, p, null);
                        }
                    });
                    break;
                case Team:
                    // Group chats take the accid from the session id and the name and workId from
                    // the "name" and "workId" extension keys.
                    final WorkGroup wg=new WorkGroup();
                    wg.setAccid(message.getSessionId());
                    Map<String, Object> map1=message.getRemoteExtension();
                    if(map1!=null){
                        for(Map.Entry<String,Object> entry: map1.entrySet()){
                            if(entry.getKey().equals("userId")){
                                continue;
                            }else if(entry.getKey().equals("name")){
                                wg.setName((String) entry.getValue());
                            }else if(entry.getKey().equals("receiverName") || entry.getKey().equals("userName")){
                                continue;
                            }else if(entry.getKey().equals("shareJson") || entry.getKey().equals("shareType")){
                                continue;
                            }else if(entry.getKey().equals("shareId")){
                                continue;
                            } else if(entry.getKey().equals("workId")){
                                wg.setWorkId((String)entry.getValue());
                            }
                        }
                    }
                    ThreadUtil.runOnSubThreadS(new Runnable() {
                        @Override
                        public void run() {
                            long endTime = SystemClock.elapsedRealtime();
                            if (endTime - startTime < 1000L) {
                                try {
                                    Thread.sleep(1000L - (endTime - startTime));
                                } catch(InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            ChatActivity.start(mContext, 2, null, wg);
                        }
                    });
                    break;
                default:
                    // 只处理单聊和群聊
                    break;
            }
        }
    }

    /**
     * 显示刷新view
     */
    public void showRefreshView(){
        // Made visible by each getData call and hidden by every getData result in the handler.
        ly_refresh.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭刷新view
     */
    public void dismissRefreshView(){
        ly_refresh.setVisibility(View.GONE);
    }

    /**
     * 弹出软键盘
     * @param editText
     */
    public void showSoftInputFromWindow(EditText editText){
        //设置可获得焦点
        editText.setFocusable(true);
        // The view must be focusable and focused before showSoftInput, which only opens the
        // keyboard for the focused view.
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {

        // Registers six receivers for chat updates, friend requests ("com.contacts.activity"), new
        // messages ("new.msg"), new groups, avatar updates ("user.img.update") and connectivity
        // changes.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatActivity.BROADCAST_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The null checks keep these five receivers from being registered twice, since a non-null
        // field means the receiver is already registered.
        if(reqFriReceiver==null){
            reqFriReceiver=new ReqFriReceiver();
            IntentFilter intentFilter2=new IntentFilter();
            intentFilter2.addAction("com.contacts.activity");
            registerReceiver(reqFriReceiver,intentFilter2);
        }

        if(mSysTaskMsgReceiver==null){
            mSysTaskMsgReceiver=new SysTaskMsgReceiver();
            IntentFilter intentFilter3=new IntentFilter();
            intentFilter3.addAction("new.msg");
            registerReceiver(mSysTaskMsgReceiver,intentFilter3);
        }

        if(workGroupReceiver==null){
            workGroupReceiver=new WorkGroupReceiver();
            IntentFilter intentFilter4=new IntentFilter();
            intentFilter4.addAction(BROADCAST_NEW_GROUP);
            registerReceiver(workGroupReceiver,intentFilter4);
        }

        if(mUserImgUpdateReceiver==null){
            mUserImgUpdateReceiver=new UserImgUpdateReceiver();
            IntentFilter intentFilter5=new IntentFilter();
            intentFilter5.addAction("user.img.update");
            registerReceiver(mUserImgUpdateReceiver,intentFilter5);
        }

        if (mNetworkStatusReceiver == null) {
            mNetworkStatusReceiver = new NetworkReceiver();
            IntentFilter intentFilter6=new IntentFilter();
            intentFilter6.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkStatusReceiver,intentFilter6);
        }
    }

    /**
     * 取消所有广播
     */
    private void unregistReceiver() {
        // Each field is cleared after unregistering, so a second call unregisters nothing.
        if(mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if(reqFriReceiver!=null){
            unregisterReceiver(reqFriReceiver);
            reqFriReceiver=null;
        }
        if(mSysTaskMsgReceiver!=null){
            unregisterReceiver(mSysTaskMsgReceiver);
            mSysTaskMsgReceiver=null;
        }
        if(workGroupReceiver!=null){
            unregisterReceiver(workGroupReceiver);
            workGroupReceiver=null;
        }
        if(mUserImgUpdateReceiver!=null){
            unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver=null;
        }
        if (mNetworkStatusReceiver != null) {
            unregisterReceiver(mNetworkStatusReceiver);
            mNetworkStatusReceiver = null;
        }
    }

    /**
     * 刷新离线小横条，根据登录状态和网络状态显示或隐藏
     */
    public void refreshOfflineTips() {
        // The tip shows when either network or online login is missing and always stays hidden
        // while the personal page is visible.
        if (!ConnectUtil.isNetworkConnected(mContext) || !app.isOnlineLogin()) {
            offline_tips.setVisibility(View.VISIBLE);
        }else{
            offline_tips.setVisibility(View.GONE);
        }
        if (ly_my.getVisibility() == View.VISIBLE){
            offline_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. A
     * message that arrives after the activity has been collected is dropped.
     */
    private static class ContactsHandler extends Handler {
        /**
         * 持有Activity的弱引用，使用前判断是否已被回收
         */
        private WeakReference<ContactsActivity> activityRef;
        public ContactsHandler(ContactsActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactsActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what){
                case GET_SUCCESS_DEP:
                    // The list is the one built on the worker and sent serialized in the Bundle;
                    // it is copied into the fragment's list by refreshDepFragment.
                    List<WorkGroup> depList = (List<WorkGroup>) msg.getData().getSerializable(DEP_LIST);
                    activity.refreshDepFragment(depList);
                    activity.dismissRefreshView();//关闭刷新动画
                    break;
                case GET_FAIL_DEP:
                    activity.dismissRefreshView();
                    break;
                case GET_SUCCESS_WORK:
                    List<WorkGroup> workList = (List<WorkGroup>) msg.getData().getSerializable(WORK_LIST);
                    activity.refreshWorkGroupFragment(workList);
                    activity.dismissRefreshView();//关闭刷新动画
                    break;
                case GET_FAIL_WORK:
                    activity.dismissRefreshView();
                    break;
                case GET_SUCCESS_FRI:
                    List<Personal> friList = (List<Personal>) msg.getData().getSerializable(FRI_LIST);
                    activity.refreshFragment(friList);
                    activity.dismissRefreshView();//关闭刷新动画
                    break;
                case GET_FAIL_FRI:
                    activity.dismissRefreshView();
                    break;
                case GET_SYS_TASK_MSG_FAIL:
                    // The message fetch counts 2 toward the pull total. When the total reaches 3,
                    // the badge is recomputed before the spinner stops.
                    activity.refreshCount+=2;//系统和任务消息获取完成计2
                    if(activity.refreshCount==3 && activity.msg_srl.isRefreshing()){//好友请求与系统、任务消息都已获取完成
                        activity.setMsgData();
                        activity.msg_srl.setRefreshing(false);
                    }
                    break;
                case GET_SYS_TASK_MSG_SUCCESS:
                    // New messages are already saved locally, so the rows are rebuilt from the
                    // database before the count is checked.
                    activity.refreshSysMsgNum();//刷新系统消息
                    activity.refreshTaskMsgNum();//刷新任务消息
                    activity.refreshVideoMsgNum();//刷新视频消息
                    activity.refreshCount+=2;//系统和任务消息获取完成计2
                    if(activity.refreshCount==3 && activity.msg_srl.isRefreshing()){//好友请求与系统、任务消息都已获取完成
                        activity.setMsgData();
                        activity.msg_srl.setRefreshing(false);
                    }

                    // hasDel was set on the worker before this message was posted. A dismissed
                    // group triggers a work-group reload and a badge recount.
                    if(activity.hasDel){//有工作组解散时刷新工作组数据
                        activity.getData(REFRESH_TYPE_WORK);
                        activity.setMsgData();
                    }
                    break;
                case DELETE_SUCCESS:
                    if(activity.progressDialog!=null && activity.progressDialog.isShowing()){
                        activity.progressDialog.dismiss();
                    }
                    break;
                case DELETE_FAIL:
                    if(activity.progressDialog!=null && activity.progressDialog.isShowing()){
                        activity.progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(activity, "删除失败！"+activity.strErr.toString());
                    break;
                case UPDATE_STATE_SUCCESS:
                    if(activity.progressDialog!=null && activity.progressDialog.isShowing()){
                        activity.progressDialog.dismiss();
                    }
                    activity.refreshReqNum();
                    activity.getData(REFRESH_TYPE_FRI);
                    break;
                case UPDATE_STATE_FAIl:
                    if(activity.progressDialog!=null && activity.progressDialog.isShowing()){
                        activity.progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(activity, "添加失败！"+activity.strErr.toString());
                    break;
                case GET_NEW_FRIEND_SUCCESS:
                    // Contents are replaced in place from msg.obj; refreshReqNum then updates the
                    // request row, the badge and refreshCount.
                    activity.reqPersonalList.clear();
                    activity.reqPersonalList.addAll((List<Personal>) msg.obj);
                    activity.refreshReqNum();
                    if(activity.progressDialog!=null && activity.progressDialog.isShowing()){
                        activity.progressDialog.dismiss();
                    }
                    break;
                case GET_NEW_FRIEND_FAIL:
                    // A failure still adds 1 so the pull spinner can stop once the message fetch
                    // has also reported.
                    ToastUtil.showMsgInCenterLong(activity, "获取好友请求消息失败: "+activity.strErr.toString());
                    activity.refreshCount+=1;//好友请求获取完成计1
                    if(activity.refreshCount==3 && activity.msg_srl.isRefreshing()){//好友请求与系统、任务消息都已获取完成
                        activity.setMsgData();
                        activity.msg_srl.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
            }
        }
    }

    /**
     * 接收聊天消息广播
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Any chat broadcast rebuilds the chat list and badge from the local database through
         * setMsgData.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            setMsgData();
        }
    }

    private class ReqFriReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an explicit IS_REFRESH of true reloads friends and pending requests; the
            // default is never used because of the hasExtra guard.
            if(intent!=null && intent.hasExtra(IS_REFRESH) && intent.getBooleanExtra(IS_REFRESH,true)){
                getData(REFRESH_TYPE_FRI);
                getReqFriData();
            }
        }
    }

    public class SysTaskMsgReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the three notice rows first, then the badge, so setMsgData counts the same
            // stored messages the rows show.
            refreshSysMsgNum();
            refreshTaskMsgNum();
            refreshVideoMsgNum();
            setMsgData();
        }
    }

    private class WorkGroupReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new-group broadcast reloads the work-group page from the server, subject to the
            // online and network checks in getData.
            getData(REFRESH_TYPE_WORK);
        }
    }

    public class UserImgUpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMyImg();
        }
    }

    /**
     * 网络状态广播，网络变化时刷新离线小横条
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-evaluates the offline tip on each connectivity change, still hiding it while the
            // personal page is visible.
            ContactsActivity.this.refreshOfflineTips();
        }
    }

}
