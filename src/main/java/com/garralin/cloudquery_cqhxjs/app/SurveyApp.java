/*
 * Holds process-wide state for the app: per-user file and database paths, login flags, cached
 * lists, the last AMap location fix and push and messaging setup, all reached through this one
 * Application instance. onCreate wires up the Getui push receiver, the NIM instant-messaging
 * observers, an activity-lifecycle counter and RxJava's error handler. Most *_PATH statics stay
 * null until setUserID runs with a non-empty id, and initDbManager opens USER_DB_PATH, so
 * setUserID has to come first. Incoming NIM messages go through onMessageIncoming into
 * ChatDbManager, a broadcast to the chat screen, the launcher badge count and a system
 * notification. Coming back to the foreground after the server session has changed finishes every
 * activity, clears the database managers and restarts at the splash screen.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.LoginActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SplashActivity;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.help.QuestionDbManager;
import com.garralin.cloudquery_cqhxjs.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_cqhxjs.help.bean.HelpQuestion;
import com.garralin.cloudquery_cqhxjs.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.overlay.LocationHub;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegistActivity;
import com.garralin.cloudquery_cqhxjs.service.GeTuiIntentService;
import com.garralin.cloudquery_cqhxjs.service.GeTuiPushService;
import com.garralin.cloudquery_cqhxjs.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.TransformUtil;
import com.garralin.cloudquery_cqhxjs.video.online.team.VideoService;
import com.garralin.cloudquery_cqhxjs.view.CircleCropTransformation;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.TopTitleDialog;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.mobile.AssetCopy;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.sobot.chat.SobotApi;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Android creates one instance of this class per process before any activity, which is why
 * activities use it as a shared holder. Fields are plain and unsynchronized, apart from
 * getReqFriNum, which touches strErr from a worker thread.
 */
public class SurveyApp extends Application {
    /**
     * Created in onCreate from the application context. leaveApp and back2App read its URL prefix
     * to look up the session in SurveyLogic.MAP_SESSION, and getReqFriNum calls it on a worker
     * thread.
     */
    private SurveyLogic m_SurveyLogic;

    /**
     * Created in onCreate, so it is non-null from then on. It is public and is also returned by
     * getLocationService.
     */
    public LocationHub m_LocationService = null;

    /**
     * These identity strings start empty and onCreate sets the device id, IMEI and GUID back to
     * "", so their getters return "" rather than null unless a setter passes null.
     */
    private String m_account = "";

    private String m_DevcieId = "";

    private String mImei = "";

    private String mGuid = "";

    /**
     * getRQCode returns this same instance each time, so a change made by one caller is visible to
     * every other caller.
     */
    private PubDef.GwBytes m_QRCode = new PubDef.GwBytes();

    private PubDef.ApkInfo apkInfo;

    private PubDef.ApplyOss applyOss;

    private PubDef.UserManualInfo userManualInfo;

    /**
     * Loaded lazily by getCurAreaEntity through initAreaData as the first area whose isCurrent is
     * 1, and replaced by switchArea. It stays null when no stored area is marked current.
     */
    private PubDef.AreaEntity mCurAreaEntity;

    private String userName = "";

    private String userID = "";

    private String userImgUrl = "";

    /**
     * Read by back2App to decide whether a session check applies, by msgJump to pick the
     * notification target, and by getReqFriNum to skip the server call when the login was offline.
     */
    private boolean isOnlineLogin = false;

    private boolean isLogin = false;

    /**
     * initGlideRequestOption sets up both avatar option objects in onCreate. The map variant also
     * gets a circle crop and a placeholder, and both get a cache signature when a stored avatar
     * time exists.
     */
    private RequestOptions userImgOption = new RequestOptions();

    private RequestOptions mapUserImgOption = new RequestOptions();

    /**
     * Filled by initAreaData from the user database. setAreaList replaces the reference, and later
     * initAreaData calls then work on the new list.
     */
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();

    /**
     * The three database managers below are null until initDbManager assigns their singletons.
     * clearDbManager releases them but does not null these fields.
     */
    private UserDbManager m_UserDbManager = null;

    private CloudDbManager m_cloudDbManager = null;

    private GalleryDao m_galleryDbManager = null;

    /**
     * These shared lists are handed out by reference. Callers that change a returned list change
     * the app-wide copy, and the setters swap in a different list.
     */
    private List<RoleEntity> mRoleList = new ArrayList<>();

    private List<ImageSourceEntity> mImageSourceList = new ArrayList<>();

    private List<CloudNode> mCloudNodeList = new ArrayList<>();

    private List<CloudNode> analyseNodeList = new ArrayList<>();

    private List<PhotoConfig> mPhotoConfigs = new ArrayList<>();

    private LocationOverlay myLocationOverlay;

    private CloudErrorEntity cloudErrorEntity;

    private HelpQuestion quest;

    private List<QuestionAnswerPic> pics;

    private boolean isShowAl = true;

    /**
     * A cached copy of the "isAutoBackup" preference. isAutoBackup() rereads the preference on
     * each call, so this field never serves as the source of truth.
     */
    private boolean isAutoBackup = true;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * A shared error sink passed to database and server calls in initAreaData, message handling,
     * refreshBadger and getReqFriNum's worker thread. Text appended by one call stays in the
     * buffer for the next.
     */
    private StringBuffer strErr = new StringBuffer();

    //---------------------------------------文件路径-------------------------------------

    //用户工作目录
    public static String USER_PATH = null;
    /**
     * Like the other user paths that start as null, this is filled by setUserID under USER_PATH.
     * For example, userID "1001" makes it APP_PATH/1001/wyjz.
     */
    public static String WYJZ_PATH = null;
    //云查询目录
    public static String CLOUD_PATH = null;
    //cloud临时目录
    public static String CLOUD_TEMP_PATH = null;
    //分享目录
    public static String SHARE_PATH = null;
    //帮助目录
    public static String HELP_PATH = null;
    //截屏文件路径
    public static String SCREENSHOT_PATH = null;
    //保存图片的路径
    public static String SAVE_PIC_PATH = null;
    /**
     * Set by setUserID next to the screenshot and saved-picture folders, under USER_PATH.
     */
    public static String SAVE_MEDIAS_PATH = null;
    /**
     * Assigned in setUserID just before AllConfigTaskInfoHelper.init is given this folder, so the
     * helper follows whichever user logged in last.
     */
    public static String CONFIG_TASK_PATH = null;
    //临时文件路径
    public static String TEMP_PATH = PubDef.APP_PATH + File.separator + "temp";

    /**
     * Unlike the per-user paths, the region files sit directly under APP_PATH. They are valid from
     * class load, before any user id is known, and are shared by every user on the device.
     */
    public static String REGION_DB_PATH = PubDef.APP_PATH + File.separator + "region.db";
    public static String REGION_INFO_PATH = PubDef.APP_PATH + File.separator + "region.cr";

    //用户数据库文件
    public static String USER_DB_PATH = null;

    //随手拍数据库路径
    public static String GALLERY_DB_PATH = null;
    /**
     * Built by setUserID from GALLERY_DB_DIR_PATH. With userID "1001" it becomes
     * APP_PATH/1001/gallery/database/galleryLog.db.
     */
    public static String GALLERY_LOG_DB_PATH = null;
    public static String DAILYTASK_DB_PATH=null;
    public static String WYJZ_DB_DIR_PATH = null;
    //消息数据库文件
    public static String CHAT_DB_PATH = null;
    public static String IMPORT_DB_PATH = null;
    public static String EXPORT_DB_PATH = null;
    //云查询数据库文件夹路径
    public static String CLOUD_DB_DIR_PATH = null;
    /**
     * Built from CLOUD_DB_DIR_PATH. With userID "1001" it is
     * APP_PATH/1001/cloud/database/cloud.db, and legend.db sits in the same folder.
     */
    public static String CLOUD_DB_PATH = null;
    public static String LEGEND_DB_PATH = null;
    public static String HELP_DB_PATH = null;
    public static String MISSION_DB_PATH = null;
    public static String UPTMP_DB_PATH = null;

    public static String GALLERY_DIR_PATH = null;

    public static String GALLERY_DB_DIR_PATH = null;

    public static String DAILYTASK_DIR_PATH = null;
    public static String DAILYTASK_DB_DIR_PATH=null;
    /**
     * setUserID assigns this a file path ending in video.db inside the daily-task database folder,
     * not a folder.
     */
    public static String VIDEO_DB_DIR_PATH=null;

    /**
     * The points-of-interest database sits directly in the user folder, e.g. APP_PATH/1001/poi.db.
     */
    public static String POI_DB_PATH = null;

    //消息数据库文件夹路径
    public static String CHAT_DB_DIR_PATH = null;

    //兴趣点数据库文件路径
    public static String INTEREST_DB_PATH = null;

    //当前人员身份信息
    private PubDef.UserAccount myAccount = new PubDef.UserAccount();

    /**
     * Nested inside the gallery folder, e.g. APP_PATH/1001/gallery/3dtitle. Like the others it is
     * null before setUserID.
     */
    public static String _3DTITLE_PATH = null;//三维图块；

    /**
     * This path is fixed under APP_PATH and does not depend on the logged-in user.
     */
    public static final String USER_MANUAL_PATH = PubDef.APP_PATH + File.separator + "用户手册";
    /**
     * A public intent action and the two extra keys paired with it. Nothing in this class reads
     * them.
     */
    public static final String ACTIVITY_FOR_RESULT_ACTIION = "com.leader.activity_for_result";
    public static final String ACTIVITY_REQUEST_CODE = "request_code";
    public static final String ACTIVITY_RESULT_CODE = "result_code";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Stores the id. When the id is non-empty, it rebuilds every per-user path under
     * APP_PATH/<userID> and tries to bind the id as the push alias. An empty or null id leaves the
     * previous user's paths untouched. Only path strings are built here; no directories or files
     * are created.
     */
    public void setUserID(String userID) {
        this.userID = userID;
        //设定userId时创建对应路径
        if (!TextUtils.isEmpty(userID)) {
            // Worked example: userID "1001" gives USER_PATH = APP_PATH/1001, CLOUD_PATH =
            // APP_PATH/1001/cloud and CLOUD_TEMP_PATH = APP_PATH/1001/cloud/temp.
            USER_PATH = PubDef.APP_PATH + File.separator + userID;
            WYJZ_PATH = USER_PATH + File.separator + "wyjz";
            CLOUD_PATH = USER_PATH + File.separator + "cloud";
            CLOUD_TEMP_PATH = CLOUD_PATH + File.separator + "temp";
            HELP_PATH = USER_PATH + File.separator + "help";
            CONFIG_TASK_PATH = USER_PATH + File.separator + "config_task";
            // This call must stay after the CONFIG_TASK_PATH assignment above. Otherwise the
            // helper would be initialized with the previous user's folder, or with null on first
            // login.
            AllConfigTaskInfoHelper.init(this, CONFIG_TASK_PATH, 4);
            SHARE_PATH = USER_PATH + File.separator + "share";
            SCREENSHOT_PATH = USER_PATH + File.separator + "screenshot";
            SAVE_PIC_PATH = USER_PATH + File.separator + "savepics";
            SAVE_MEDIAS_PATH = USER_PATH + File.separator + "savemedias";

            USER_DB_PATH = USER_PATH + File.separator + "user.db";
            POI_DB_PATH = USER_PATH + File.separator + "poi.db";
            // Order matters in this block. Each database folder must be assigned before the file
            // paths built from it in the following lines, or those files would be placed under a
            // stale or null folder.
            WYJZ_DB_DIR_PATH = WYJZ_PATH + File.separator + "database";
            MISSION_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "wyjz.db";
            IMPORT_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "import.db";
            EXPORT_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "export.db";
            UPTMP_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "UPTMP.db";
            // The cloud database folder comes before cloud.db and legend.db for the same reason.
            CLOUD_DB_DIR_PATH = CLOUD_PATH + File.separator + "database";
            CLOUD_DB_PATH = CLOUD_DB_DIR_PATH + File.separator + "cloud.db";
            LEGEND_DB_PATH = CLOUD_DB_DIR_PATH + File.separator + "legend.db";

            GALLERY_DIR_PATH = USER_PATH + File.separator + "gallery";
            DAILYTASK_DIR_PATH = USER_PATH + File.separator + "dailytask";
            _3DTITLE_PATH = GALLERY_DIR_PATH + File.separator + "3dtitle";
            // The gallery database folder depends on GALLERY_DIR_PATH, which is set a few lines
            // above.
            GALLERY_DB_DIR_PATH = GALLERY_DIR_PATH + File.separator + "database";
            GALLERY_DB_PATH = GALLERY_DB_DIR_PATH + File.separator + "gallery.db";
            GALLERY_LOG_DB_PATH = GALLERY_DB_DIR_PATH + File.separator + "galleryLog.db";
            DAILYTASK_DB_DIR_PATH = DAILYTASK_DIR_PATH + File.separator + "database";
            DAILYTASK_DB_PATH = DAILYTASK_DB_DIR_PATH + File.separator + "dailytask.db";
            VIDEO_DB_DIR_PATH = DAILYTASK_DB_DIR_PATH + File.separator + "video.db";
            INTEREST_DB_PATH = USER_PATH + File.separator + "interest.db";

            //消息数据库文件夹路径
            CHAT_DB_DIR_PATH = USER_PATH + File.separator + "chat";
            // The chat database folder is assigned on the line just above, so this file path
            // resolves to APP_PATH/<userID>/chat/chat.db.
            CHAT_DB_PATH = CHAT_DB_DIR_PATH + File.separator + "chat.db";
            HELP_DB_PATH = HELP_PATH + File.separator + "help.db";

        }
        //绑定个推别名
        Log.i("getui", "setUserID: " + userID + ", " + PushManager.getInstance().getClientid(this));
        // If a push client id already exists, the alias is bound right away. Otherwise the else
        // branch, which also runs for an empty userID, initializes the push SDK again.
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(PushManager.getInstance().getClientid(this))) {
            bindGetuiAlias(userID);
        } else {
            // The push SDK is re-initialized when there is no client id yet. If the id arrives
            // later, ClientIdReceiver calls setGetuiClientId, which binds the alias once userID is
            // set.
            PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
            // The id can already be available right after initialize. In that case the alias is
            // bound now; with an empty userID, bindGetuiAlias only makes sure push is turned on.
            if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(this))) {
                bindGetuiAlias(userID);
            }
        }
    }

    /**
     * Screen wake lock for an incoming video call. wakeAndUnlock replaces it, and the hang-up
     * notification releases it.
     */
    private PowerManager.WakeLock wl;
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * Cleared when a custom notification with APNs text "false" arrives. setVideo lets screens set
     * it as well.
     */
    private boolean isVideo = false;
    /**
     * Holds the call notification while overlay permission is missing. startVideoService replays
     * it and clears it once VideoService has been started.
     */
    CustomNotification m_message;

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * Public flag with no logic in this class. The autoLoadNum field below it is overwritten in
     * onCreate from the "auto_load_num" preference, falling back to 20.
     */
    public boolean tbsEnable = false;
    //自动加载数量,默认为20
    public int autoLoadNum = 20;
    //区县范围数据是否是高德范围数据
    public boolean is_gcj02 = false;

    /**
     * Each call made while no current area is known queries the database again. The result can
     * still be null if no stored area has isCurrent equal to 1.
     */
    public PubDef.AreaEntity getCurAreaEntity() {
        if (mCurAreaEntity == null) {
            initAreaData();
        }
        return mCurAreaEntity;
    }

    /**
     * Needs initDbManager to have run first, because it calls m_UserDbManager directly. On a read
     * failure it shows a toast with the error text and still scans whatever areaList holds.
     */
    public void initAreaData() {
        if (!m_UserDbManager.getPersonAreasFromDb(areaList, strErr)) {
            Toast.makeText(this, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        // The first area with isCurrent == 1 wins. For a list [A(0), B(1), C(1)], B becomes
        // current and C is ignored.
        if(CollectionUtil.isNotEmpty(areaList)) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).isCurrent == 1) {
                    mCurAreaEntity = areaList.get(i);
                    break;
                }
            }
        }
    }

    /**
     * Set to false when the account is kicked out in kickOutDialog. onCreate resets it to true.
     */
    private boolean canContinueSendRequest = true;

    public boolean isCanContinueSendRequest() {
        return canContinueSendRequest;
    }

    public void setCanContinueSendRequest(boolean canContinueSendRequest) {
        this.canContinueSendRequest = canContinueSendRequest;
    }

    /**
     * 切换行政区
     *
     * @param entity
     * @param strErr
     * @return
     */
    public boolean switchArea(PubDef.AreaEntity entity, StringBuffer strErr) {
        boolean ret = true;
        // Areas are compared by countyCode. Picking the area that is already current is a no-op
        // that returns true.
        if (!entity.countyCode.equals(mCurAreaEntity.countyCode)) {
            if (!m_UserDbManager.changeCurrentPersonAreaToDb(mCurAreaEntity, 0, strErr)) {
                strErr.append("---切换任务区失败！");
                ret = false;
            } else {
                mCurAreaEntity.isCurrent = 0;
                // If this second write fails, the in-memory current area keeps isCurrent 0 and is
                // not replaced, so the caller sees false with no area marked current in memory.
                if (!m_UserDbManager.changeCurrentPersonAreaToDb(entity, 1, strErr)) {
                    strErr.append("---切换任务区失败！");
                    ret = false;
                } else {
                    mCurAreaEntity = entity;
                    mCurAreaEntity.isCurrent = 1;
                }
            }
        }
        return ret;
    }

    private boolean isPreview = false;

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * Rereads the "user" preferences on each call, with true as the default when the key has never
     * been written.
     */
    public boolean isAutoBackup() {
        isAutoBackup = getSharedPreferences("user", MODE_PRIVATE).getBoolean("isAutoBackup", true);
        return isAutoBackup;
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void setAutoBackup(boolean autoBackup) {
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putBoolean("isAutoBackup", autoBackup);
        editor.commit();
        isAutoBackup = autoBackup;
    }

    //获取本地版本名称
    public static String getLocalVersion(Context ctx) {
        // Returns the manifest versionName. If the package lookup fails, it returns null after
        // printing the stack trace.
        String localVersion = null;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Despite its name, this returns the UserDbManager, the same manager used for area and
     * message-count queries. It is null before initDbManager.
     */
    public UserDbManager getAreaDbManager() {
        return m_UserDbManager;
    }

    //初始化数据数据库
    public boolean initDbManager(StringBuffer strErr) {
        //拷贝离线地图到存储卡
        copyOfflineFile();
        // The asset files are copied before the database managers are created.
        copyVideoTip();
        // The singletons are obtained here, and initData then opens USER_DB_PATH. This means
        // setUserID must already have run with a non-empty id.
        m_UserDbManager = UserDbManager.getInstance(this);
        m_cloudDbManager = CloudDbManager.getInstance(this);
        m_galleryDbManager = GalleryDao.getInstance(this);
        return initData(strErr);
    }

    /**
     * Creates APP_PATH and the offline-map folder one level each with mkdir. It then deletes and
     * re-copies offline.xml on every call, so the bundled asset always replaces the copy on
     * storage. Any failure is swallowed silently.
     */
    private void copyOfflineFile() {
        //拷贝离线地图xml文件到存储卡
        try {
            String apppath = PubDef.APP_PATH;
            String path = PubDef.OFFLINE_MAPS;
            File appPath, mapPath;
            appPath = new File(apppath);
            mapPath = new File(path);
            if (!appPath.exists()) appPath.mkdir();
            if (!mapPath.exists()) mapPath.mkdir();

            // Deleting first means a failed copy leaves no offline.xml at all, rather than an old
            // copy.
            FileUtil.deleteFile(path + "offline.xml");
            AssetCopy.copyAssetToSDCard(this.getAssets(), "offline.xml", path);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike offline.xml, the tip video is copied only when it is not already on storage, so an
     * existing file is kept as it is.
     */
    private void copyVideoTip(){
        File appPath = new File(PubDef.APP_PATH);
        if( !appPath.exists())
            appPath.mkdir();
        String mp4Path = appPath + "/cloud_tip_new.mp4";
        File mp4File = new File(mp4Path);
        // A copy failure is only printed, and the next call tries again because the file still
        // does not exist.
        if(!mp4File.exists()){
            try {
                AssetCopy.copyAssetToSDCard(getAssets(), "cloud_tip_new.mp4", PubDef.APP_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 测试数据库状态
     *
     * @param strErr
     * @return
     */
    private boolean initData(StringBuffer strErr) {
        // ret starts true and any failed check below turns it false. All failures are collected,
        // so the caller gets every message in one buffer.
        boolean ret = true;
        StringBuffer strErr1 = new StringBuffer();
        // checkDb runs only when the open succeeded, which is why this is an else-if chain.
        if (!m_UserDbManager.initDb(SurveyApp.USER_DB_PATH, strErr1)) {
            strErr.append("打开数据库异常: " + strErr1 + "\n");
            ret = false;
        } else if (!m_UserDbManager.checkDb(strErr1)) {
            strErr.append("数据库检测异常：" + strErr1 + "\n");
            ret = false;
        }
        // For the cloud and gallery databases, only the presence of the singleton is checked; no
        // file is opened here.
        if(m_cloudDbManager ==null){
            strErr.append("打开云查询数据库异常: " + strErr1 + "\n");
            ret = false;
        }
        if(m_galleryDbManager ==null){
            strErr.append("打开随手拍数据库异常: " + strErr1 + "\n");
            ret = false;
        }
        // The gallery DAO is released again before returning, so this startup check does not leave
        // it held.
        if (m_galleryDbManager != null) {
            m_galleryDbManager.release();
        }
        return ret;
    }

    public PubDef.UserAccount getMyAccount() {
        return myAccount;
    }

    public void setMyAccount(PubDef.UserAccount myAccount) {
        this.myAccount = myAccount;
    }

    public RequestOptions getMapUserImgOption() {
        return mapUserImgOption;
    }

    public void setMapUserImgOption(RequestOptions mapUserImgOption) {
        this.mapUserImgOption = mapUserImgOption;
    }

    /**
     * Set by ClientIdReceiver when the push SDK reports a client id.
     */
    private String getuiClientId;

    public String getGetuiClientId() {
        return getuiClientId;
    }

    /**
     * Pairs with setUserID: whichever of the client id and the user id arrives second performs the
     * alias binding. For example, an id that arrives before login is stored here, and setUserID
     * binds it later.
     */
    public void setGetuiClientId(String getuiClientId) {
        this.getuiClientId = getuiClientId;
        Log.i("getui", "setGetuiClientId: " + userID + ", " + getuiClientId);
        // Without a user id there is nothing to bind, so only the client id is stored.
        if (!TextUtils.isEmpty(userID)) {
            bindGetuiAlias(userID);
        }
    }

    private String pushToken;

    public void setPushToken(String token) {
        this.pushToken = token;
        if (!TextUtils.isEmpty(userID)) {
            setPushAlias(userID);
        }
    }

    public void setPushAlias(String userId) {
    }

    /**
     * 解绑个推别名
     */
    public void unBindGetuiAlias(String userId) {
        // The flag is set before the unbind attempt, so it is true even if the call fails or the
        // id is empty.
        mNeedBindAlias = true;
        if (!TextUtils.isEmpty(userId)) {
            boolean result = PushManager.getInstance().unBindAlias(ActivityCollector.getTopActivity(), userId, false);
            if (result) {
                SharedPrefrencesUtil.saveData(this, "user", "isBindAlias", false);
            }
            Log.i("getui", "unBindGetuiAlias: " + result);
        }
    }

    /**
     * Tracks whether the alias still needs binding. It is true after a failed bind or any unbind
     * call, and false after a successful bind.
     */
    private boolean mNeedBindAlias = false;

    public void setNeedBindAlias(boolean needBindAlias) {
        mNeedBindAlias = needBindAlias;
    }

    /**
     * 绑定个推别名
     */
    private void bindGetuiAlias(String userId) {
        //检测个推推送开关是否开启
        if (!PushManager.getInstance().isPushTurnedOn(this)) {
            // Push is turned back on before binding, even when userId is empty and no bind
            // follows.
            PushManager.getInstance().turnOnPush(this);
        }

        // The top activity is used as the context for binding. "isBindAlias" is stored as true
        // only when the SDK accepts the request; otherwise mNeedBindAlias stays true.
        if (!TextUtils.isEmpty(userId)) {
            boolean result = PushManager.getInstance().bindAlias(ActivityCollector.getTopActivity(), userId);
            if (!result) {
                mNeedBindAlias = true;
            } else {
                mNeedBindAlias = false;
                SharedPrefrencesUtil.saveData(this, "user", "isBindAlias", true);
            }
            Log.i("ykgetui", "bindGetuiAlias: " + result);
        }
    }

    /**
     * 设置个推标签，多个标签以逗号分隔
     */
    private static void setGetuiPushTag(String tagStr) {
        // A null or empty string sets no tags at all.
        if (TextUtils.isEmpty(tagStr)) {
            return;
        }
        Log.i("getui", "setGetuiPushTag: " + tagStr);
        // The string is split on commas without trimming, so "a, b" gives the tags "a" and " b",
        // the second with a leading space.
        String[] tagNames = tagStr.split(",");
        Tag[] tags = new Tag[tagNames.length];
        for (int i = 0; i < tagNames.length; i++) {
            Tag tag = new Tag();
            tag.setName(tagNames[i]);
            tags[i] = tag;
        }
        // The current time in milliseconds is used as the serial number for this tag request.
        int result = PushManager.getInstance().setTag(ActivityCollector.getTopActivity(), tags, "" + System.currentTimeMillis());
        Log.i("getui", "setGetuiPushTag result: " + result);
    }

    /**
     * 是否在线登录
     *
     * @return
     */
    public boolean isOnlineLogin() {
        return isOnlineLogin;
    }

    public void setOnlineLogin(boolean onlineLogin) {
        isOnlineLogin = onlineLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * The list is handed out by reference and replaced whole by the setter.
     */
    private List<String> handlingDczfMsgIds = new ArrayList<>();

    public List<String> getHandlingDczfMsgIds() {
        return handlingDczfMsgIds;
    }

    public void setHandlingDczfMsgIds(List<String> handlingDczfMsgIds) {
        this.handlingDczfMsgIds = handlingDczfMsgIds;
    }

    public RequestOptions getUserImgOption() {
        return userImgOption;
    }

    public void setUserImgOption(RequestOptions userImgOption) {
        this.userImgOption = userImgOption;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }


    public List<PubDef.AreaEntity> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<PubDef.AreaEntity> areaList) {
        this.areaList = areaList;
    }


    public String getImei() {
        return mImei;
    }

    public PubDef.GwBytes getRQCode() {
        return m_QRCode;
    }

    public String getGuid() {
        return mGuid;
    }

    public List<RoleEntity> getRoleList() {
        return mRoleList;
    }

    public void setRoleList(List<RoleEntity> roleList) {
        mRoleList = roleList;
    }

    public List<ImageSourceEntity> getImageSourceList() {
        return mImageSourceList;
    }

    /**
     * Maps an image-source code to its display name. A null key or a null list returns "". A key
     * with no matching entity is returned unchanged, e.g. "B" returns "B", while an entity with
     * code "A" and name "Alpha" turns "A" into "Alpha".
     */
    public String getImageSourceValueByKey(String key) {
        String value = "";
        if (key != null && mImageSourceList != null) {
            value = key;
            for (ImageSourceEntity entity : mImageSourceList) {
                // The first matching code wins, and the loop stops there.
                if (entity.getCode().equals(key)) {
                    value = StringUtil.getString(entity.getName(), "");
                    break;
                }
            }
        }
        return value;
    }

    public List<CloudNode> getCloudNodeList() {
        return mCloudNodeList;
    }

    public void setCloudNodeList(List<CloudNode> cloudNodeList) {
        mCloudNodeList = cloudNodeList;
    }

    public List<CloudNode> getAnalyseNodeList() {
        return analyseNodeList;
    }

    public void setAnalyseNodeList(List<CloudNode> analyseNodeList) {
        this.analyseNodeList = analyseNodeList;
    }

    public LocationHub getLocationService() {
        return m_LocationService;
    }

    //高德定位监听器
    public AMapLocationListener mLocationListener = new GaodeLocationListener();

    /**
     * Non-null after onCreate.
     */
    public SurveyLogic getSurveyLogic() {
        return m_SurveyLogic;
    }

    public String getDevcieId() {
        return m_DevcieId;
    }

    public void setM_DevcieId(String devcieId) {
        m_DevcieId = devcieId;
    }

    public String getAccount() {
        return m_account;
    }

    public void setAccount(String account) {
        m_account = account;
    }

    /**
     * Returns "" when the order has never been saved. setAnalyzeTypes writes the same key with a
     * synchronous commit.
     */
    public String getAnalyzeTypes() {
        //获取上次研判类型顺序
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        return share.getString("analyzeType_exchange", "");
    }

    public void setAnalyzeTypes(String values) {
        //保存研判类型顺序
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("analyzeType_exchange", values);
        editor.commit();
    }

    //高德定位SDK
    public AMapLocationClient mLocationClient = null;
    //当前获取的定位点
    private static Location m_locationGaode = new Location("");
    /**
     * Stays 0 until the first successful fix. Because the fields are static, every instance of the
     * listener writes into them.
     */
    private static long m_locationGaodeTime = 0;
    //当前基站定位点
    private static Location m_locationGaodeCell = new Location("");
    /**
     * Updated only for fixes whose resolved type is 6, so it can stay 0 while the main point keeps
     * updating.
     */
    private static long m_locationGaodeTimeCell = 0;

    //获取高德定位点
    public Location getGaodeLocation() {
        // Returns the shared Location object itself, which later fixes overwrite in place. A
        // caller that needs a stable point must copy the values.
        return m_locationGaode;
    }

    //定位时间
    public long getGaodedLocationTime() {
        return m_locationGaodeTime;
    }

    //获取基站高德定位点
    public Location getM_locationGaodeCell() {
        return m_locationGaodeCell;
    }

    //高德定位监听器
    static class GaodeLocationListener implements AMapLocationListener {
        /**
         * The last resolved type for this listener, starting at -1. A new listener, created after
         * stopGaodeLocation nulled the old one, starts again from -1.
         */
        int locationType = -1;
        /**
         * The class is static so it can only write the static location fields, not instance state.
         */
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes with a non-zero error code are ignored, leaving the previous point and time in
            // place.
            if (aMapLocation != null && aMapLocation.getErrorCode()==0){
                //类型为2或9时沿用上一次的5或6类型
                if(aMapLocation.getLocationType()==2 || aMapLocation.getLocationType()==9){
                    // Type 2 or 9 inherits a previous 5 or 6. For example, the sequence 6 then 2
                    // resolves to 6, so the cell branch runs again for the type-2 fix. The
                    // sequence 1 then 2 resolves to 2.
                    if(locationType == 5)
                        locationType = 5;
                    else if(locationType == 6)
                        locationType = 6;
                    else
                        locationType = aMapLocation.getLocationType();
                }else
                    locationType = aMapLocation.getLocationType();
                // Only fixes resolved to type 6 update the separate cell point and its time.
                if (locationType == 6) {//基站定位
                    // TransformUtil.gcj02ToGps84 returns an array whose first element is written
                    // as the latitude and second as the longitude.
                    double[] arr = TransformUtil.gcj02ToGps84(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    m_locationGaodeCell.setLatitude(arr[0]);
                    m_locationGaodeCell.setLongitude(arr[1]);
                    m_locationGaodeCell.setProvider("garralin");
                    m_locationGaodeCell.setAccuracy(aMapLocation.getAccuracy());
                    m_locationGaodeTimeCell = System.currentTimeMillis();
                }
                // Every successful fix, including cell ones, overwrites the main point. The
                // accuracy is copied unchanged from the AMap fix.
                double[] arr = TransformUtil.gcj02ToGps84(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                m_locationGaode.setLatitude(arr[0]);
                m_locationGaode.setLongitude(arr[1]);
                m_locationGaode.setProvider("garralin");
                m_locationGaode.setAccuracy(aMapLocation.getAccuracy());
                m_locationGaodeTime = System.currentTimeMillis();
                Log.i("location","type:"+locationType);
            }
        }
    }

    @Override
    public void onCreate() {
        // m_context is set first because the notification observers and dialogs registered later
        // use it.
        super.onCreate();
        m_context = this;
        // The hidden-API warning workaround runs only on API 28 and above.
        if (Build.VERSION.SDK_INT >= 28) {
            closeAndroidPDialog();
        }
        //处理io.reactivex未处理的异常
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>(){
            // Without a global handler, RxJava 2 passes errors that cannot be delivered to the
            // thread's uncaught-exception handler, which crashes the app. This handler only logs a
            // fixed line and drops the throwable.
            public void logError(Throwable throwable) {
                Log.d("RxJava", "throw test");
            }

            @Override
            public void accept(Throwable throwable) throws Exception {
                logError(throwable);
            }
         });
        // If the native library is missing, System.loadLibrary throws UnsatisfiedLinkError and
        // startup stops here, before SurveyLogic is created.
        System.loadLibrary("garralin_mobile_sdk");

        // Created once per process, since onCreate runs once for each process of the app.
        m_SurveyLogic = new SurveyLogic(getApplicationContext());
        m_DevcieId = "";
        mImei = "";
        mGuid = "";

        canContinueSendRequest = true;

        // Reads the cell-location switch from the "isLocByCell" preference, with true as the
        // default.
        Common.IS_LOCATE_BY_CELL = (Boolean) SharedPrefrencesUtil.getData(this, "user", "isLocByCell", true);


        //初始化云信sdk
        NIMClient.init(this, loginInfo(), options());
        //关闭云信通知
        NIMClient.toggleNotification(false);
        // Android runs Application.onCreate in each process of the app. Message observers and the
        // call listener are registered only in the main process, so each event is handled once.
        if (NIMUtil.isMainProcess(this)) {
            registerObservers(true);
            enableAVChat();
        }
        // The LocationHub is created unconditionally, unlike AMap, which waits for
        // initGaodeLocation.
        m_LocationService = new LocationHub(this);

        // Glide options are set up before push, so avatar requests made during startup already
        // carry the stored signature.
        initGlideRequestOption();
        // The receiver in initPush registers the client-id listener. setUserID or setGetuiClientId
        // performs the alias binding later.
        initPush();
        //注册后台监听
        initBackgroundCallBack();
        // These helpers are given the Application context once at startup.
        ParserConfigTaskManager.initContext(this);
        Task2TaskUtil.initApp(this);
        // SOBOT_KEY is passed here. The empty third argument goes to SobotApi as given.
        SobotApi.initSobotSDK(this, SOBOT_KEY, "");
        // The result is cast straight to Integer, so the stored "auto_load_num" value must be an
        // int.
        autoLoadNum = (Integer) SharedPrefrencesUtil.getData(this, "user", "auto_load_num", 20);
    }

    /**
     * Foreground and background tracking depends on this registration. onAppDestory undoes it.
     */
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(mActivityLife);
    }

    /**
     * Counts started activities that are not yet stopped. When it drops to 0, the app has gone to
     * the background.
     */
    private int appCount;
    /**
     * Set by leaveApp and cleared by back2App, so back2App runs only on the first start after a
     * move to the background.
     */
    private boolean isRunInBackground;
    /**
     * Points at this Application itself.
     */
    private Context m_context;

    /**
     * Only onActivityStarted and onActivityStopped change state; the other callbacks only log.
     */
    private Application.ActivityLifecycleCallbacks mActivityLife = new
            ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    Log.i("haha", "onActivityCreated: " + activity.toString() + ", taskId: " + activity.getTaskId());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.i("haha", "onActivityDestroyed: " + activity.toString() + ", taskId: " + activity.getTaskId());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.i("haha", "onActivityPaused: " + activity.toString() + ", taskId: " + activity.getTaskId());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Log.i("haha", "onActivityResumed: " + activity.toString() + ", taskId: " + activity.getTaskId());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    Log.i("haha", "onActivitySaveInstanceState: " + activity.toString() + ", taskId: " + activity.getTaskId());
                }

                // When one activity opens another, the new one's onStart comes before the old
                // one's onStop, so the count goes 1→2→1 and never reaches 0. Leaving and returning
                // goes 1→0 (leaveApp), then 0→1 (back2App).
                @Override
                public void onActivityStarted(Activity activity) {
                    Log.i("haha", "onActivityStarted: " + activity.toString() + ", taskId: " + activity.getTaskId());
                    // The count is incremented before the check, so back2App sees the activity
                    // that is coming to the foreground.
                    appCount++;
                    if (isRunInBackground) {
                        back2App(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.i("haha", "onActivityStopped: " + activity.toString() + ", taskId: " + activity.getTaskId());
                    // Reaching exactly 0 means no activity is visible, and the session is saved
                    // for the comparison in back2App.
                    appCount--;
                    if (appCount == 0) {
                        leaveApp(activity);
                    }
                }
            };

    //离开应用
    private void leaveApp(Activity activity) {
        // Saves the session for the current URL prefix so that back2App can tell whether it
        // changed while the app was away. If there is no session, the previously saved value is
        // kept.
        isRunInBackground = true;
        if (SurveyLogic.MAP_SESSION.containsKey(m_SurveyLogic.getUrlPrefix())) {
            String session = SurveyLogic.MAP_SESSION.get(m_SurveyLogic.getUrlPrefix());
            SharedPrefrencesUtil.saveData(getApplicationContext(), "user", "session_value", session);
        }
    }

    //切换活动或者返回应用，会话变化时重新进入启动页
    private void back2App(Activity activity) {
        // The background flag is cleared before any early return, so one return is checked only
        // once.
        isRunInBackground = false;
        // The splash, login, registration and region screens handle their own session setup, so
        // returning to them triggers no restart.
        if (activity instanceof SplashActivity) {
            return;
        } else if (activity instanceof RegistActivity || activity instanceof LoginActivity) {
            return;
        } else if (activity instanceof RegionSelectActivity) {
            return;
        }
        // Offline logins have no server session to compare, so they also return early.
        if (!isOnlineLogin()) {
            return;
        }
        // If the session is unchanged, e.g. saved "s1" and current "s1", nothing happens. A
        // different value, or no session at all for the prefix, falls through to the restart
        // below.
        if (SurveyLogic.MAP_SESSION.containsKey(m_SurveyLogic.getUrlPrefix())) {
            Object data = SharedPrefrencesUtil.getData(getApplicationContext(), "user", "session_value", "");
            if (data.equals(SurveyLogic.MAP_SESSION.get(m_SurveyLogic.getUrlPrefix()))) {
                return;
            }
        }
        // The restart clears every activity and database manager and logs out of NIM before the
        // splash screen reloads the session.
        ActivityCollector.finishAll();
        clearDbManager();
        NIMClient.getService(AuthService.class).logout();
        // Uses the top activity as the launch context when ActivityCollector still reports one.
        // Otherwise the application context needs FLAG_ACTIVITY_NEW_TASK, because it is not an
        // activity.
        if (ActivityCollector.getTopActivity() != null) {
            Intent splashIntent = new Intent(ActivityCollector.getTopActivity(), SplashActivity.class);
            ActivityCollector.getTopActivity().startActivity(splashIntent);
        } else {
            Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splashIntent);
        }
    }

    private void initPush() {
        // The receiver is registered before the push SDK is initialized, so it is already
        // listening when initialization produces a client id.
        mClientIdReceiver = new ClientIdReceiver();
        IntentFilter clientIdFilter = new IntentFilter("getui.clientId");
        // 推送通道（com.ixrarel.push）转发的注册结果和透传消息
        clientIdFilter.addAction("com.ixrarel.push.receiver.jingoalreceiver");
        // onAppDestory unregisters it and nulls the field.
        registerReceiver(mClientIdReceiver, clientIdFilter);
        // The intent service must be registered before initialize, so push messages are routed to
        // GeTuiIntentService from the start.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
        PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
    }

    private void initGlideRequestOption() {
        // Only the map avatar option gets the circle crop and the friend-circle placeholder and
        // error image. The plain avatar option stays uncropped.
        mapUserImgOption.transform(new CircleCropTransformation()).placeholder(R.drawable.icon_friend_circle3)
                .error(R.drawable.icon_friend_circle3);

        // "user_url_time" is written when the avatar changes. 0, the default, means no signature
        // is added and Glide's cache is used as it is.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        long userUrlTime = sp.getLong("user_url_time", 0);
        // A positive time such as 1700 is given to both options, so a new time loads a fresh
        // avatar instead of the cached image.
        if (userUrlTime > 0) {
            GlideRequestOptionUtil.updateOptions(userImgOption, userUrlTime);
            GlideRequestOptionUtil.updateOptions(mapUserImgOption, userUrlTime);
        }
    }

    /**
     * Kept so that onAppDestory can unregister it exactly once.
     */
    private ClientIdReceiver mClientIdReceiver;

    /**
     * Handles two kinds of broadcast: the relay channel's action, and the "getui.clientId" action
     * whose "clientId" extra carries the id.
     */
    private class ClientIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the relay action, "command" means registration finished, and the saved client id
            // is read from that channel's preferences. "message" makes the app broadcast
            // "new.msg.push" so the main screen fetches messages.
            if (intent != null && "com.ixrarel.push.receiver.jingoalreceiver".equals(intent.getAction())) {
                // 注册成功时取保存的 clientId；收到透传消息时通知主界面拉取消息
                if ("command".equals(intent.getStringExtra("message_type"))) {
                    // A null id means registration saved nothing yet, and the call below is
                    // skipped.
                    String relayId = context.getSharedPreferences("IxrarelPushSP", Context.MODE_PRIVATE)
                            .getString("SPKeyGeTuiClientID", null);
                    if (relayId != null) {
                        setGetuiClientId(relayId);
                    }
                } else if ("message".equals(intent.getStringExtra("message_type"))) {
                    sendBroadcast(new Intent("new.msg.push"));
                }
            } else if (intent != null) {
                // Any other delivered action, here "getui.clientId", carries the id directly. A
                // missing extra is ignored.
                String clientId = intent.getStringExtra("clientId");
                if (clientId != null) {
                    setGetuiClientId(clientId);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * X5初始化
     */
    public void initX5() {
        // Not called from onCreate, so the X5 web engine is initialized only when some caller asks
        // for it. The callback only logs the result.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.i("haha", " onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.i("haha", " onViewInitFinished is " + b);
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    //Android P 起关闭隐藏API的警告弹窗
    private void closeAndroidPDialog() {
        // The first block only makes a parser constructor accessible and discards it; errors are
        // printed and ignored.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reads the current ActivityThread by reflection and sets its mHiddenApiWarningShown
            // field to true, so the platform treats the hidden-API warning as already shown. A
            // failure is printed and startup continues.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录Im SDK需要用到的 LoginInfo，此处不自动登录
     *
     * @return
     */
    private LoginInfo loginInfo() {
        // Returning null makes NIMClient.init skip automatic login; login happens elsewhere with
        // real credentials.
        return null;

    }

    /**
     * 配置  SDKOptions
     *
     * @return
     */
    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        //设置消息附件（图片、语音、文件等）自动下载
        options.preloadAttach = true;
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // onCreate turns NIM's own notifications off right after init. msgJump posts chat
        // notifications itself, and this badge setting only matters if NIM notifications are
        // switched back on.
        config.showBadge = true;

        options.statusBarNotificationConfig = config;

        return options;
    }

    /**
     * 开启视频来电监听
     */
    private void enableAVChat() {
        // Registered only in the main process, from onCreate.
        registerAVChatIncomingCallObserver(true);
    }

    /**
     * 视频来电自定义通知监听
     *
     * @param enable
     */
    private void registerAVChatIncomingCallObserver(boolean enable) {
        // Custom NIM notifications drive the call screen. APNs text "false" ends the call; any
        // other text is treated as an incoming call. The enable flag is passed through as the
        // register flag.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
                // On hang-up, the flag is cleared, the wake lock is released if still held, and
                // VideoService is stopped.
                if ("false".equals(customNotification.getApnsText())) {
                    isVideo = false;
                    if (wl != null && wl.isHeld()) {
                        wl.release();
                    }
                    Intent videoIntent = new Intent(getApplicationContext(), VideoService.class);
                    stopService(videoIntent);
                } else {
                    // The screen is woken before the permission check, so it turns on even when
                    // the overlay permission dialog is shown instead.
                    wakeAndUnlock();
                    // Settings.canDrawOverlays exists from API 23. On older versions the overlay
                    // permission is granted at install, so the service starts directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (Settings.canDrawOverlays(getApplicationContext())) {
                            Intent videoIntent = new Intent(getApplicationContext(), VideoService.class);
                            videoIntent.putExtra("KEY_CALL_CONFIG", customNotification);
                            startService(videoIntent);
                        } else {
                            // Kept for startVideoService to replay after the user grants overlay
                            // permission.
                            m_message = customNotification;

                            videoPermissionDialog();
                        }
                    } else {
                        Intent videoIntent = new Intent(getApplicationContext(), VideoService.class);
                        videoIntent.putExtra("KEY_CALL_CONFIG", customNotification);
                        startService(videoIntent);
                    }
                }

            }
        }, enable);
    }


    private void wakeAndUnlock() {
        // Each call releases the previous wake lock and acquires a new one with
        // ACQUIRE_CAUSES_WAKEUP for at most 60 s, so the screen turns on for the incoming call.
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        // pm is fetched again on each call and also kept in the field.
        wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
        //点亮屏幕
        wl.acquire(60 * 1000L);
    }

    /**
     * Holds the PowerManager from the last wakeAndUnlock call.
     */
    private PowerManager pm;

    /**
     * 是否为主进程
     */
    private boolean shouldInit() {
        // Returns true only when a running process has this process's pid and is named exactly
        // like the package, which is the default name of the main process.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // A secondary process named like "package:remote" fails the name check even though its
            // pid matches.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 注册/注销消息接收与消息状态观察者
     *
     * @param register 是否注册
     */
    private void registerObservers(boolean register) {
        // The same observer objects must be passed when unregistering, which is why they are
        // fields and not lambdas.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // The register flag is applied to both message observers. kickOutDialog below always
        // registers its own observer, whatever the flag.
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMsgStatus(statusObserver, register);

        //被动下线
        kickOutDialog();
    }

    /**
     * 账号在其他设备登录时提示下线
     */
    private void kickOutDialog() {
        // Reacts to online-status changes. Only states where the SDK will not log in again by
        // itself, such as being kicked out, lead to the forced logout.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                // Nothing happens unless a top activity exists, so a kick-out while no activity is
                // tracked shows no dialog and leaves the sessions in place.
                if (code.wontAutoLogin()) {
                    // Example of the formatted time: "03/07 14:05".
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
                    String msg = "您的账号于" + TimeUtil.stampToDate(System.currentTimeMillis(), format)
                            + "在其他设备上登录，本设备需要您重新登录！如果不是您的操作，您的密码已经泄露，请尽快修改密码!";
                    // Cleanup runs before the dialog: the alias is unbound and marked for
                    // rebinding, NIM is logged out, sessions are cleared, further requests are
                    // blocked and the customer-service chat is closed.
                    if (ActivityCollector.getTopActivity() != null) {
                        unBindGetuiAlias(getUserID());
                        setNeedBindAlias(true);
                        NIMClient.getService(AuthService.class).logout();
                        getSurveyLogic().clearSessions();
                        // Setting this false marks that no further server requests should be sent
                        // until onCreate resets it.
                        setCanContinueSendRequest(false);
                        SobotApi.exitSobotChat(m_context);
                        // The dialog is made non-cancelable, so the user must choose one of the
                        // two buttons.
                        final TopTitleDialog dialog = new TopTitleDialog(ActivityCollector.getTopActivity(), "下线通知", msg);
                        dialog.show();
                        // The dialog width is set to the full display width of the top activity.
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
                        dialog.getWindow().setAttributes(params);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setRightButtonText("重新登录");
                        dialog.setLeftButtonText("确定");
                        dialog.setListener(new TopTitleDialog.OnTopButtonListener() {
                            // "Log in again" keeps the stored credentials and restarts at the
                            // splash screen, which can log in with them.
                            @Override
                            public void onRight() {
                                dialog.dismiss();
                                ActivityCollector.finishAll();
                                clearDbManager();
                                Intent intent = new Intent(ActivityCollector.getTopActivity(), SplashActivity.class);
                                ActivityCollector.getTopActivity().startActivity(intent);
                            }

                            // "OK" clears the stored password, the login token and the task-layer
                            // key before opening the login screen, so the user must type
                            // credentials again.
                            @Override
                            public void onLeft() {
                                dialog.dismiss();
                                SharedPrefrencesUtil.saveData(ActivityCollector.getTopActivity(), "task_layer_filename", "task_layer_key", "");
                                SharedPreferences.Editor editor = ActivityCollector.getTopActivity().getSharedPreferences("user", MODE_PRIVATE).edit();
                                editor.putString("password", "");
                                editor.putString("login_token", "");
                                editor.commit();
                                ActivityCollector.finishAll();
                                clearDbManager();
                                Intent intent = new Intent(ActivityCollector.getTopActivity(), LoginActivity.class);
                                ActivityCollector.getTopActivity().startActivity(intent);
                            }
                        });
                    }
                }
            }
        }, true);
    }

    /**
     * 接收消息监听器
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                // The same instance is passed to both register and unregister calls, in
                // registerObservers and onAppDestory.
                @Override
                public void onEvent(List<IMMessage> messages) {
                    onMessageIncoming(messages);
                }
            };

    /**
     * 接录消息状态变化监听
     */
    Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        // Fires when a message's status changes. onStatusChange acts only on finished audio
        // downloads.
        @Override
        public void onEvent(IMMessage imMessage) {
            onStatusChange(imMessage);
        }
    };

    /**
     * 接收消息
     *
     * @param messages
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        //接收消息
        for (int i = 0; i < messages.size(); i++) {
            // Each message is handled in one of two ways. Outgoing messages from this account are
            // stored with user type 1; incoming ones go to the code after the outgoing branch with
            // user type 0. Outgoing messages from any other account are dropped.
            ChatMessage chatMessage = new ChatMessage();

            // Outgoing messages are matched against myAccount.accid. Without an account or accid,
            // none of them are stored.
            if (messages.get(i).getDirect() == MsgDirectionEnum.Out) {
                // The null checks keep a missing account from throwing. The continue at the end of
                // this branch skips the incoming path.
                if (myAccount != null && myAccount.accid != null && messages.get(i).getFromAccount().equals(myAccount.accid)) {
                    chatMessage.setUserType(1);
                    chatMessage.setMsgContentType(messages.get(i).getMsgType().getValue());
                    // Media messages store a placeholder as content, e.g. an image becomes "[图片]".
                    // An audio message keeps its duration and local path so it can play without a
                    // download.
                    if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                        ImageAttachment attachment = (ImageAttachment) messages.get(i).getAttachment();
                        chatMessage.setImageUrl(attachment.getUrl());
                        chatMessage.setContent("[图片]");
                    } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                        VideoAttachment attachment = (VideoAttachment) messages.get(i).getAttachment();
                        chatMessage.setImageUrl(attachment.getUrl());
                        chatMessage.setContent("[视频]");
                    } else if (chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                        AudioAttachment attachment = (AudioAttachment) messages.get(i).getAttachment();
                        chatMessage.setImageUrl(attachment.getUrl());//设置网络地址
                        chatMessage.setTimeLength(attachment.getDuration());
                        chatMessage.setLocalPath(attachment.getPath());
                        chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
                    } else {
                        chatMessage.setContent(messages.get(i).getContent());
                    }
                    chatMessage.setSessionId(messages.get(i).getSessionId());
                    chatMessage.setTime(System.currentTimeMillis());
                    ChatBasic tempBasic = new ChatBasic();
                    tempBasic.setId(messages.get(i).getSessionId());
                    tempBasic.setTime(String.valueOf(System.currentTimeMillis()));
                    // P2P sessions are type 1; team and any other session type are type 2.
                    if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                        chatMessage.setType(1);
                        tempBasic.setType(1);
                    } else {
                        chatMessage.setType(2);
                        tempBasic.setType(2);
                    }
                    chatMessage.setId(messages.get(i).getUuid());
                    // A message without a remote extension gets no chat id or name, so the check
                    // after the loop drops it.
                    Map<String, Object> map = messages.get(i).getRemoteExtension();
                    if (map != null) {
                        Set<Map.Entry<String, Object>> entries = map.entrySet();
                        for (Map.Entry entry : entries) {
                            if (((String) entry.getKey()).equals("userId")) {
                                if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                                    tempBasic.setChatid(extensionString(entry.getValue()));
                                }
                                chatMessage.setUserid(extensionString(entry.getValue()));
                            } else if (((String) entry.getKey()).equals("name")) {
                                // For outgoing team messages, "name" is used only while no name is
                                // set, and "receiverName" always overwrites. So receiverName wins
                                // whatever the map order. In P2P sessions, "name" is ignored and
                                // only receiverName sets the title.
                                if (messages.get(i).getSessionType() == SessionTypeEnum.Team) {
                                    if (TextUtils.isEmpty(tempBasic.getName()))
                                        tempBasic.setName(extensionString(entry.getValue()));
                                }
                            } else if (((String) entry.getKey()).equals("receiverName")) {
                                // receiverName exists only on this outgoing path. The incoming
                                // path takes the title from "name".
                                tempBasic.setName(extensionString(entry.getValue()));
                            } else if (((String) entry.getKey()).equals("userName")) {
                                chatMessage.setUsername(extensionString(entry.getValue()));
                            } else if (((String) entry.getKey()).equals("shareJson")) {
                                chatMessage.setShareJson(extensionString(entry.getValue()));
                            } else if (((String) entry.getKey()).equals("shareType")) {
                                try {
                                    // A bad shareType is printed and the default share type stays,
                                    // while the message is still stored.
                                    chatMessage.setShareType(Integer.parseInt(extensionString(entry.getValue())));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else if (((String) entry.getKey()).equals("shareId")) {
                                chatMessage.setShareId(extensionString(entry.getValue()));
                            } else if (((String) entry.getKey()).equals("timeLength")) {
                                try {
                                    // value + "" accepts both numbers and strings. An extension
                                    // timeLength such as "12" overrides the audio duration set
                                    // from the attachment, and a null becomes "null", which is
                                    // caught here.
                                    chatMessage.setTimeLength(Long.parseLong(entry.getValue() + ""));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else if (((String) entry.getKey()).equals("fileMD5")) {
                                chatMessage.setFileMD5(extensionString(entry.getValue()));
                            } else if (((String) entry.getKey()).equals("widthHeight")) {
                                try {
                                    chatMessage.setWidthHeight(Double.parseDouble(entry.getValue() + ""));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else if (((String) entry.getKey()).equals("workId")) {
                                if (messages.get(i).getSessionType() == SessionTypeEnum.Team) {
                                    tempBasic.setChatid(extensionString(entry.getValue()));
                                }
                            } else if (((String) entry.getKey()).equals("userIconUrl")) {
                                chatMessage.setIconUrl(extensionString(entry.getValue()));
                                if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                                    tempBasic.setIconUrl(extensionString(entry.getValue()));
                                }
                            }
                        }
                    }
                    // A message is stored only when both a chat id and a name were found. P2P
                    // messages take the id from "userId", team messages from "workId".
                    if (!TextUtils.isEmpty(tempBasic.getChatid()) && !TextUtils.isEmpty(tempBasic.getName())) {
                        tempBasic.setLastChatMessage(chatMessage);
                        // A save failure is only logged; the icon update, broadcast, badge refresh
                        // and notification still run.
                        if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(tempBasic, strErr)) {

                            Log.i("test", "strErr::" + strErr.toString());
                        }
                        // Updates the stored icon URL for every message from this user id, so an
                        // avatar change shows across the conversation.
                        ChatDbManager.getInstance(getApplicationContext()).updateAllMessageIconByUserId(chatMessage.getIconUrl(), chatMessage.getUserType(), chatMessage.getUserid(), strErr);

                        // Sends the message to any open chat screen listening on
                        // ChatActivity.BROADCAST_ACTION.
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_ACTION);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ChatMessage", chatMessage);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);

                        //刷新消息图标
                        refreshBadger();

                        //消息跳转
                        msgJump(messages.get(i));
                    }
                }
                // Ends the outgoing case, whether the message was stored or skipped.
                continue;
            }

            // Incoming messages get user type 0, and the same type mapping and placeholders are
            // used.
            chatMessage.setUserType(0);
            chatMessage.setMsgContentType(messages.get(i).getMsgType().getValue());
            if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                ImageAttachment attachment = (ImageAttachment) messages.get(i).getAttachment();
                chatMessage.setImageUrl(attachment.getUrl());
                chatMessage.setContent("[图片]");
            } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                VideoAttachment attachment = (VideoAttachment) messages.get(i).getAttachment();
                chatMessage.setImageUrl(attachment.getUrl());
                chatMessage.setContent("[视频]");
            } else if (chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                AudioAttachment attachment = (AudioAttachment) messages.get(i).getAttachment();
                chatMessage.setImageUrl(attachment.getUrl());//设置网络地址
                chatMessage.setTimeLength(attachment.getDuration());
                chatMessage.setLocalPath(attachment.getPath());
                chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
            } else {
                chatMessage.setContent(messages.get(i).getContent());
            }
            chatMessage.setSessionId(messages.get(i).getSessionId());
            chatMessage.setTime(System.currentTimeMillis());
            ChatBasic tempBasic = new ChatBasic();
            tempBasic.setId(messages.get(i).getSessionId());
            tempBasic.setTime(String.valueOf(System.currentTimeMillis()));
            if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                chatMessage.setType(1);
                tempBasic.setType(1);
            } else {
                chatMessage.setType(2);
                tempBasic.setType(2);
            }
            chatMessage.setId(messages.get(i).getUuid());
            // Same extension keys as the outgoing path, except that "name" always sets the title
            // and there is no receiverName key.
            Map<String, Object> map = messages.get(i).getRemoteExtension();

            if (map != null) {
                Set<Map.Entry<String, Object>> entries = map.entrySet();
                for (Map.Entry entry : entries) {
                    if (((String) entry.getKey()).equals("userId")) {
                        if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                            tempBasic.setChatid(extensionString(entry.getValue()));
                        }
                        chatMessage.setUserid(extensionString(entry.getValue()));
                    } else if (((String) entry.getKey()).equals("name")) {
                        // If the map holds "name" more than once through conversion, the last one
                        // seen wins. Here it overwrites unconditionally.
                        tempBasic.setName(extensionString(entry.getValue()));
                    } else if (((String) entry.getKey()).equals("userName")) {
                        chatMessage.setUsername(extensionString(entry.getValue()));
                    } else if (((String) entry.getKey()).equals("shareJson")) {
                        chatMessage.setShareJson(extensionString(entry.getValue()));
                    } else if (((String) entry.getKey()).equals("shareType")) {
                        try {
                            chatMessage.setShareType(Integer.parseInt(extensionString(entry.getValue())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (((String) entry.getKey()).equals("shareId")) {
                        chatMessage.setShareId(extensionString(entry.getValue()));
                    } else if (((String) entry.getKey()).equals("timeLength")) {
                        try {
                            chatMessage.setTimeLength(Long.parseLong(entry.getValue() + ""));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (((String) entry.getKey()).equals("fileMD5")) {
                        chatMessage.setFileMD5(extensionString(entry.getValue()));
                    } else if (((String) entry.getKey()).equals("widthHeight")) {
                        try {
                            chatMessage.setWidthHeight(Double.parseDouble(entry.getValue() + ""));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (((String) entry.getKey()).equals("workId")) {
                        if (messages.get(i).getSessionType() == SessionTypeEnum.Team) {
                            tempBasic.setChatid(extensionString(entry.getValue()));
                        }
                    } else if (((String) entry.getKey()).equals("userIconUrl")) {
                        chatMessage.setIconUrl(extensionString(entry.getValue()));
                        if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                            tempBasic.setIconUrl(extensionString(entry.getValue()));
                        }
                    }
                }
            }
            // The message is skipped without a save, broadcast or notification when either part is
            // missing.
            if (TextUtils.isEmpty(tempBasic.getChatid()) || TextUtils.isEmpty(tempBasic.getName()))
                continue;

            // The conversation row carries this message as its latest one.
            tempBasic.setLastChatMessage(chatMessage);

            // The save happens before the broadcast and notification. A failure is logged at error
            // level and processing continues.
            if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(tempBasic, strErr)) {
                Log.e("test", "strErr::" + strErr.toString());
            }
            ChatDbManager.getInstance(getApplicationContext()).updateAllMessageIconByUserId(chatMessage.getIconUrl(), chatMessage.getUserType(), chatMessage.getUserid(), strErr);

            Intent intent = new Intent();
            intent.setAction(ChatActivity.BROADCAST_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChatMessage", chatMessage);
            intent.putExtras(bundle);
            sendBroadcast(intent);

            //刷新消息图标
            refreshBadger();

            //消息跳转
            msgJump(messages.get(i));
        }
    }

    /**
     * Returns null for null, the same object for a String, and String.valueOf for anything else,
     * e.g. Integer 42 becomes "42".
     */
    private static String extensionString(Object value) {
        return value == null || value instanceof String ? (String) value : String.valueOf(value);
    }

    /**
     * 消息点击跳转
     *
     * @param message
     */
    private void msgJump(IMMessage message) {
        //如果正处于通讯录页面/聊天页面，或该会话已设为免打扰，就不发通知
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity
                || ActivityCollector.getTopActivity() instanceof ChatActivity
                || ChatDbManager.getInstance(this).isIgnoreNotifyFromDb(message.getSessionId(), strErr) == TeamMessageNotifyTypeEnum.Mute.getValue()) {
            // No notification is posted while the contacts or chat screen is on top, or when the
            // session is stored as muted.
            return;
        }

        //点击消息跳转 利用notification先完成
        Personal personal = new Personal();
        // Both a Personal and a WorkGroup are filled in. chatType tells the chat screen which one
        // applies.
        WorkGroup workGroup = new WorkGroup();
        int chatType;
        String groupTitle = "";
        // Session types other than P2P and team fall back to chat type 1 with an empty personal.
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            chatType = 1;
            personal.setAccid(message.getSessionId());
        } else if (message.getSessionType() == SessionTypeEnum.Team) {
            chatType = 2;
            workGroup.setAccid(message.getSessionId());
        } else {
            chatType = 1;
        }
        // The extension "name" becomes the person's name, the group name and the notification
        // title. Without it the title stays "".
        Map<String, Object> map = message.getRemoteExtension();
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry entry : entries) {
                if (((String) entry.getKey()).equals("userId")) {
                    personal.setId(extensionString(entry.getValue()));
                } else if (((String) entry.getKey()).equals("name")) {
                    personal.setName(extensionString(entry.getValue()));
                    groupTitle = extensionString(entry.getValue());
                    workGroup.setName(extensionString(entry.getValue()));
                } else if (((String) entry.getKey()).equals("workId")) {
                    workGroup.setWorkId(extensionString(entry.getValue()));
                }
            }
        }

        // When logged in online, tapping the notification opens a three-screen back stack: main,
        // then contacts, then the chat, so Back walks up through them.
        if (isOnlineLogin()) {
            Intent rIntent = new Intent(getApplicationContext(), MainActivity.class);
            Intent cIntent = new Intent(getApplicationContext(), ContactsActivity.class);
            Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("chatType", chatType);
            bundle.putSerializable("personal", personal);
            bundle.putSerializable("workGroup", workGroup);
            chatIntent.putExtras(bundle);

            // Request code 0 is shared by online notifications, and FLAG_UPDATE_CURRENT puts the
            // latest extras into it.
            PendingIntent resultPendingIntent = PendingIntent.getActivities(this, 0
                    , new Intent[]{rIntent, cIntent, chatIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

            // The notification uses the default sound and lights, and auto-cancel removes it once
            // tapped.
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //NotificationCompat 向下兼容
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentIntent(resultPendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)//设置通知方式 声音 呼吸灯
                    .setSmallIcon(R.mipmap.logo3)
                    .setContentTitle(groupTitle)
                    .setContentText(message.getContent())    //消息内容
                    .build();    //创建通知
            notification.flags = Notification.FLAG_AUTO_CANCEL;    //点击自动消失
            mNotifyManager.notify((int) System.currentTimeMillis() / 1000, notification);
        } else {
            // Offline, tapping opens the splash screen with the message list under NIM's
            // notify-content key, so the app logs in before opening the chat.
            Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
            Bundle bundle = new Bundle();
            ArrayList messageList = new ArrayList();
            messageList.add(message);
            bundle.putSerializable("com.netease.nim.EXTRA.NOTIFY_CONTENT", messageList);
            splashIntent.putExtras(bundle);

            // Request code 1 keeps the splash PendingIntent separate from the online one.
            PendingIntent resultPendingIntent = PendingIntent.getActivities(
                    this, 1, new Intent[]{splashIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentIntent(resultPendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)//设置通知方式 声音 呼吸灯
                    .setSmallIcon(R.mipmap.logo3)    //icon
                    .setContentTitle(groupTitle)
                    .setContentText(message.getContent())     //消息内容
                    .build();    //创建通知
            notification.flags = Notification.FLAG_AUTO_CANCEL;     //点击自动消失
            mNotifyManager.notify((int) System.currentTimeMillis() / 1000, notification);
        }
    }

    /**
     * 刷新消息图标
     */
    public void refreshBadger() {
        // The badge total is the unread chat messages plus message counts from the user database
        // for kinds 1 and 6, and kinds 2 and 3 excluding the dczf ones.
        msgNum = ChatDbManager.getInstance(this).getAllMessageNumFromDb();
        // Each count appends any error to the shared strErr.
        msgNum += UserDbManager.getInstance(this).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(this).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(this).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(this).getNewMessageNum(6, strErr);

        // The count is capped at 99. For example, 40 + 30 + 20 + 10 + 5 = 105 shows 99.
        if (msgNum > 99) {
            msgNum = 99;
        }

        //设置应用图标右上角数字
        ShortcutBadger.applyCount(this, msgNum);

        //消息数未满99条时再查询好友申请个数
        if (msgNum < 99) {
            // At 99, whether reached by the sum or by the cap, the friend-request query is skipped
            // because the badge cannot go higher.
            getReqFriNum();
        }
    }

    /**
     * Shared with getReqFriNum's UI callback, which adds pending friend requests to the value
     * computed here.
     */
    private int msgNum = 0;

    /**
     * 获取红色颜色值
     *
     * @return
     */
    public int getColor() {
        // Uses the older Resources.getColor with no theme argument.
        return getResources().getColor(R.color.red);
    }

    /**
     * 语音附件下载完成后更新本地路径
     *
     * @param imMessage
     */
    private void onStatusChange(IMMessage imMessage) {
        // Only audio messages whose attachment has finished transferring are handled; every other
        // status change is ignored.
        if (imMessage.getMsgType() == MsgTypeEnum.audio && imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
            // After the download, the attachment's path is the local file, and it is written to
            // the stored message with the same uuid.
            AudioAttachment attachment = (AudioAttachment) imMessage.getAttachment();

            ChatMessage tempMsg = new ChatMessage();
            tempMsg.setId(imMessage.getUuid());
            tempMsg.setLocalPath(attachment.getPath());
            ChatDbManager.getInstance(this).updateMessageLocalPath(tempMsg, strErr);
        }
    }

    /**
     * 获取聊天的好友申请数
     */
    private void getReqFriNum() {
        // Skipped for offline logins and when there is no network, leaving the badge at the value
        // refreshBadger set.
        if (!isOnlineLogin() || !ConnectUtil.isNetworkConnected(this))
            return;
        // Filled by the worker thread and read on the UI thread only after the server call
        // returned true.
        List<Personal> allFriendReqList = new ArrayList<>();
        // The server call runs off the main thread, and the badge update is posted back to the UI
        // thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (m_SurveyLogic != null) {
                    //通过请求获取待申请好友列表
                    boolean result = m_SurveyLogic.getWaitApplyFriendListFromServer(allFriendReqList, strErr);

                    if (result) {
                        // The filter and badge update run on the UI thread, after refreshBadger
                        // has set msgNum.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //筛选待处理的好友申请
                                List<Personal> reqList = new ArrayList<>();
                                for (Personal onePersonal : allFriendReqList) {
                                    // Only requests with apply status 0 are counted as pending.
                                    if (onePersonal.getFriendApplyStatus() == 0) {
                                        reqList.add(onePersonal);
                                    }
                                }
                                if (reqList.size() > 0) {
                                    // For example, a badge of 95 plus 6 pending requests gives
                                    // 101, which is capped to 99.
                                    msgNum += reqList.size();
                                    if (msgNum > 99) {
                                        msgNum = 99;
                                    }
                                    //设置应用图标右上角数字
                                    ShortcutBadger.applyCount(SurveyApp.this, msgNum);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Not a framework callback; callers invoke it when shutting the app down. It undoes what
     * onCreate registered.
     */
    public void onAppDestory() {
        // X5 is reset and Getui push is turned off if it is on.
        QbSdk.reset(this);
        if (PushManager.getInstance().isPushTurnedOn(this)) {
            PushManager.getInstance().turnOffPush(this);
        }
        //接收消息注册销毁
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        // The same observer instances as in registerObservers, so NIM can find and remove them.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);

        // unregisterReceiver throws if the receiver is not registered. Nulling the field makes a
        // second call skip it.
        if (mClientIdReceiver != null) {
            unregisterReceiver(mClientIdReceiver);
            mClientIdReceiver = null;
        }
        // Also nulled, so repeated calls do not unregister the callbacks twice.
        if (mActivityLife != null) {
            unregisterActivityLifecycleCallbacks(mActivityLife);
            mActivityLife = null;
        }
        // Removes the RxJava error handler set in onCreate.
        RxJavaPlugins.reset();
    }

    public PubDef.UserManualInfo getUserManualInfo() {
        return userManualInfo;
    }

    public void setUserManualInfo(PubDef.UserManualInfo userManualInfo) {
        this.userManualInfo = userManualInfo;
    }

    public PubDef.ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(PubDef.ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public PubDef.ApplyOss getApplyOss() {
        return applyOss;
    }

    public void setApplyOss(PubDef.ApplyOss applyOss) {
        this.applyOss = applyOss;
    }

    private View contentView;

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public List<PhotoConfig> getPhotoConfigs() {
        return mPhotoConfigs;
    }

    public void setPhotoConfigs(List<PhotoConfig> photoConfigs) {
        mPhotoConfigs = photoConfigs;
    }

    //初始化地图定位
    public void initGaodeLocation() {
        // Each call builds a new client and keeps only the newest one in mLocationClient.
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Requests a fix every 3000 ms in battery-saving mode.
        option.setInterval(3000L);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // stopGaodeLocation nulls the listener, so a restart creates a fresh one whose
        // locationType starts again at -1.
        if (mLocationListener == null) {
            mLocationListener = new GaodeLocationListener();
        }
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        // Stopping first makes sure the new options take effect when location starts again.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * Replays a call saved while overlay permission was missing. With no saved call it does
     * nothing.
     */
    public void startVideoService() {
        // The screen is woken before the permission check, as for a live call.
        if (m_message != null) {
            wakeAndUnlock();
            // Without permission the dialog is shown again and m_message is kept for the next try.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(m_context)) {
                    Intent videoIntent = new Intent(getApplicationContext(), VideoService.class);
                    videoIntent.putExtra("KEY_CALL_CONFIG", m_message);
                    startService(videoIntent);
                    // The saved call is cleared only after the service has been started with it.
                    m_message = null;
                } else {

                    // The saved call is kept here, so a later startVideoService can still start
                    // it.
                    videoPermissionDialog();

                }
            } else {
                Intent videoIntent = new Intent(getApplicationContext(), VideoService.class);
                videoIntent.putExtra("KEY_CALL_CONFIG", m_message);
                startService(videoIntent);
                m_message = null;
            }
        }
    }

    /**
     * Needs a top activity to host the dialog. Without one it only shows a toast.
     */
    private void videoPermissionDialog() {
        // The toast uses m_context, the Application, since no activity is available.
        if (ActivityCollector.getTopActivity() == null) {
            ToastUtil.showMsg(m_context, "视频通话异常 Activity is null ");
            return;
        }
        MessageDialog2 dialog = new MessageDialog2(ActivityCollector.getTopActivity(), null, "你的手机没有授权悬浮窗的权限，\n" + "无法正常视频通话，是否开启！", 2);

        dialog.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                dialog.dismiss();
                // Opens the system overlay-permission settings. The user must come back and
                // trigger startVideoService to place the call.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // startActivity is called on the Application here, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonTexts("退出", "开启");
        dialog.show();
        // The size is set after show(), as fractions passed to MessageDialog2.setSize.
        dialog.setSize(0.93,0.24);

    }

    //清空数据库
    public void clearDbManager() {
        // Called on a session change and on a kick-out, before the app reopens the splash or login
        // screen. The user and cloud managers drop their singletons.
        if (m_UserDbManager != null) {
            m_UserDbManager.clearInstance();
        }

        if (m_cloudDbManager != null) {
            m_cloudDbManager.clearInstance();
        }

        // The gallery DAO, mission, chat, question and interest databases are closed, and gallery
        // background uploads are stopped.
        if(m_galleryDbManager != null){
            m_galleryDbManager.close2();
        }
        if (MissionDbManager.getInstance(this) != null) {
            MissionDbManager.getInstance(this).close3();
        }

        if (ChatDbManager.getInstance(this) != null) {
            ChatDbManager.getInstance(this).clearInstance();
        }
        //关闭随手拍后台上传
        GalleryUploader.getInstance(this).close();
        // The null checks guard managers whose getInstance can return null.
        if (QuestionDbManager.getInstance(this) != null) {
            QuestionDbManager.getInstance(this).close();
        }
        if (InterestDbManager.getInstance(this) != null) {
            InterestDbManager.getInstance(this).close();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public LocationOverlay getMyLocationOverlay() {
        return myLocationOverlay;
    }

    public void setMyLocationOverlay(LocationOverlay myLocationOverlay) {
        this.myLocationOverlay = myLocationOverlay;
    }

    /**
     * The client is kept, but its listener is removed and nulled, so the next initGaodeLocation
     * installs a fresh listener.
     */
    public void stopGaodeLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            // Nulling the public field also means the listener's last resolved type is not carried
            // over into the next session.
            mLocationListener = null;
        }
    }

    public CloudErrorEntity getCloudErrorEntity() {
        return cloudErrorEntity;
    }

    public void setCloudErrorEntity(CloudErrorEntity cloudErrorEntity) {
        this.cloudErrorEntity = cloudErrorEntity;
    }

    public HelpQuestion getHelpQuestion() {
        return quest;
    }

    public void setHelpQuestion(HelpQuestion quest) {
        this.quest = quest;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    public void setPicList(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }
    /**
     * SOBOT客服系统 key
     */
    public static final String SOBOT_KEY = "YOUR_SOBOT_KEY";
}
