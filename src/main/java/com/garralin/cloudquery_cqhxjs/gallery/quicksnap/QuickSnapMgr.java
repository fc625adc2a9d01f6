/*
 * Drives the quick-snap list screen: it inflates its layout into the shared container and lists
 * galleries from GalleryDao 20 at a time for the current tab, filter, sort, search text and
 * favourites flag. From the list the user can add, open, select, delete and share galleries. An
 * archive share either requests the PDF at once when the gallery has no media, or uploads the
 * media through GalleryUploader first, with results arriving as messages on the handler. The sync
 * button runs sync(), which does a full pull (synFullVolume2, then synGallerys) when no sync times
 * are stored, or an incremental pull (synIncrement2, then uploadSync and afterHandleLocalRecords).
 * State such as galleries, the error buffer, uploadDialog, continueSyn and the progress counters
 * is shared by these steps across worker and UI threads. showLayout must run before loading or
 * adding a snap, since it builds the views and compositeDisposable.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.TaskNameAdapter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.MultiTypeAdapter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import com.garralin.cloudquery_cqhxjs.app.GwJSONObject;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryUploader;
import com.garralin.cloudquery_cqhxjs.gallery.db.OperRecordDatabase;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioPathUtil;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Button;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.view.cehua.SwipeMenuLayout;
import java.util.HashMap;
import java.util.UUID;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import io.reactivex.Observable;
import java.util.concurrent.TimeUnit;
import android.content.ComponentName;
import android.net.Uri;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.Iterator;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import android.os.Looper;
import com.garralin.cloudquery_cqhxjs.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import java.io.IOException;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.cloudapi.StringBean;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import java.text.DecimalFormat;
import com.garralin.cloudquery_cqhxjs.gallery.PlatformActivity;
import com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity;
import garralin.tdtlibrary.util.GeoPoint;
import android.text.Html;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {


    /**
     * Query kinds handed to GalleryDao.queryGalleries through CURRENT_TYPE. onClick and
     * destroyLayout compare against the same numbers written as literals (1009, 1007, 1006, 1008),
     * so these values and those literals must change together.
     */
    public static final int TYPE_ALL = 1009;
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_MY = 1008;



    /**
     * Four progress shares that add up to 1.0 (0.1 + 0.4 + 0.4 + 0.1) against a maximum of 100.
     * synIncrement2 and uploadSync use the same split inline: 10% to 50% while server records are
     * applied, 50% to 90% while local records are handled.
     */
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    private static final int SYN_PROCESS_MAX = 100;



    /**
     * Root of the screen. Null means the UI is not built yet or was torn down by destroyLayout;
     * addLayout calls initUI and initBroadcast only in that case, so views are never looked up
     * twice for one root.
     */
    private ViewGroup quickSnapLayout;

    private View mainLayout;

    private LinearLayout upCouldSnap;

    private RelativeLayout synWarringRl;

    private RelativeLayout taskRl;

    private RecyclerView snapRecycler;

    private ImageView snapCheck;

    private LinearLayout newAddSnap;

    private LinearLayout snapName;

    private LinearLayout snapKplxP;

    private LinearLayout snapTypeLl;

    private TextView snapTimeTv;
    private LinearLayout snapTime;

    private LinearLayout snapFilter;
    private RecyclerView loc_recylcer_task;

    private View offline_tips;

    private LinearLayout bottomLayout;
    private LinearLayout delLayout;
    /**
     * True while the list is in delete mode. Rows then show their select box, and back or
     * title_back leaves the mode before any real navigation.
     */
    private boolean showDel;

    private LinearLayout snapFavorite;

    private TextView comformTv;

    private TextView ok;

    private TextView reset;

    private TextView titleRightTv;

    private LinearLayout titleBack;

    private TextView titleTv;

    private RelativeLayout snapMyRl;

    private RelativeLayout snapTaskShareRl;
    private RelativeLayout snapTaskAllRl;

    View popView;

    private PopupWindow popupWindow;

    private ImageView kplx_img;

    private SwipeRefreshLayout swipeRefreshLayout;

    private MultiTypeAdapter adapter;

    private com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2 loadMoreAdapter;

    /**
     * The four tab headers under the title. The tab cases of onClick select only the clicked
     * header, so the highlighted header matches CURRENT_TYPE.
     */
    private List<View> secondTitles = new ArrayList<>();

    private TextView titleTvBack;

    private ImageView titleRightIv;

    private ImageView collect_img;

    /**
     * Rows currently shown. initDatas refills it from page 0, loadMoreDatas appends further pages,
     * and its size divided by 20 gives the next page number. Rows are also removed in place on
     * delete, or on unfavourite while the favourites filter is on.
     */
    private List<Gallery> galleries = new ArrayList<>();

    private DataExportDialog uploadDialog;

    /**
     * One error buffer handed to DAO, network and uploader calls to carry error text out. Only the
     * map step in synGallerys clears it, once per row; every other reader uses whatever text it
     * holds at that moment.
     */
    private StringBuffer error = new StringBuffer();

    private MultiTypeAdapter popAdapter, snapAdapter;

    private ImageView sortImgTime;
    private ImageView sortImgName;

    private PopupWindow popupShareWindow;

    private LinearLayout snapTjztPShare, snapTjztPTask, snapTjztPAll;
    private LinearLayout tjzt;
    private ImageView tjzt_img;

    /**
     * Formats a gallery's lastModifyTime, which is epoch millis stored as text, into
     * year-month-day hour:minute for each row.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * One progress dialog reused by archive download, drone-time lookup, online delete and
     * new-snap naming. It is created lazily, and each flow dismisses it only if it is showing.
     */
    private ProgressDialog mProgress;

    private ImageView collectZtImg;

    private LinearLayout collectStatuLl;

    private LinearLayout newUpLayout;
    private TextView synStartTv;

    /**
     * Selected tab. Every query passes it, and the filter panel uses it to pick which option views
     * and which saved filter list apply.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    private TextView ssp_my;

    private TextView ssp_share;
    private TaskNameAdapter taskLocAdapter;
    /**
     * Task names for the task filter grid, passed to taskLocAdapter. refreshTaskNames and the
     * filter panel add and remove entries in this same list, and each entry's selected flag feeds
     * the task filter.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();

    private ImageView filterImg;
    private FrameLayout filterFrame;
    private TextView ytjTv;
    private TextView wtjTv;

    /**
     * Filter strings, sort field and sort direction handed to queryGalleries. showLayout replaces
     * it with a new instance each time the screen is shown, so filters and sorting start empty.
     */
    private FilterBean filterBean = new FilterBean();

    private LinearLayout filterTaskLl;
    private LinearLayout filterShareLl;
    private LinearLayout filterAllLl;

    private TextView sddyTv;

    private TextView qtTv;

    private TextView zzxmgzTv;

    private TextView kswfxcTv;

    private TextView gdbhTv;

    private TextView jcjdTv;

    private TextView nfspTv;

    private TextView clbzxcTv;

    private TextView phjgTv;

    private GwEditText et_searchkey;

    private TextView tv_search;

    private LinearLayout filterParentLl;

    private TextView tv_filter;

    /**
     * Option views for the 1009 and 1008 tabs. ok, reset and the filter panel walk this list and
     * match selected views to filter strings by their trimmed text.
     */
    private List<View> views = new ArrayList<>();

    private TextView tv_filter_num;

    private ImageView levelZkImg;

    /**
     * Per-tab option views for the all, task and share filter sections. The default case of
     * onClick toggles any clicked view found in one of them.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();

    /**
     * Saved filter strings, one list per tab. Switching tabs hands the matching list to
     * filterBean, so each tab keeps its own selection. The ok case clears and refills a list
     * rather than replacing it, and filterBean is given the list object itself.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    private TextView dzzhyhxcTv;
    private TextView tdwfxcTv;

    /**
     * Favourites-only flag passed to every query. The favourite option toggles it right away;
     * organCollect keeps the value the last query actually used, and the filter panel restores
     * that one when it opens.
     */
    private Boolean isCollect = false;

    private boolean organCollect = false;
    private LinearLayout updateStatuLl;
    private LinearLayout updateStatuLlAll;
    private LinearLayout updateStatuLlShare;
    private LinearLayout updateStatuLlTask;
    private TextView ytjTvTask;
    private TextView wtjTvTask;
    private TextView ytjTvAll;
    private TextView wtjTvAll;
    private TextView ytjTvShare;
    private TextView wtjTvShare;

    /**
     * HTML text for the first-run sync hint; showLayout renders it with Html.fromHtml into
     * uploadInfoContent.
     */
    private String syn_warring = " <font color=\"#333333\">点击【同步云盘】即可自动将本地随手拍和云端(</font><font color=\"#4287FF\">个人云盘</font><font color=\"#333333\">)同步，您可随时登录web端查看。</font>";

    private ImageView levelKtImgAll;

    private ImageView levelKtImgShare;

    private ImageView levelKtImgTask;
    /**
     * Sort choices for the popup. The constructor adds two with the second flagged; a click flags
     * only the clicked entry, so exactly one is flagged when the popup closes.
     */
    private List<TextFlag> sortBeans = new ArrayList<>();

    /**
     * A label paired with a selected flag, used as one row of the sort popup.
     */
    private static class TextFlag {

        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }


    private int mPreMainHeight = 0;

    /**
     * Gate between synGallerys and the handler. synGallerys sets it false before starting one
     * gallery's upload and waits for it to be true again; the handler sets it true after message
     * 11 or 12. volatile so a write made on the handler's thread is seen by the waiting loop.
     */
    private volatile boolean continueSyn = true;

    /**
     * Set false by downloadGalleryPdf when it hands work to the media uploader; then the handler,
     * not the background task, finishes the share.
     */
    private boolean canShareDirect = true;

    /**
     * Handler codes for the archive download result. downloadGalleryPdf also sends the literals 1
     * and 2, which equal these two constants.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;

    private static final int GALLERY_ARCHIVE_FAIL = 2;

    /**
     * Rows finished in synGallerys. With totalSize it sets the progress dialog, and the handler's
     * code 13 scales chunk progress by both.
     */
    private int currentNum;

    private int totalSize;

    /**
     * Row count from the last initDatas query, or -1 when it failed. The ok case shows it as the
     * number of filtered rows.
     */
    private int count;

    /**
     * Media of the gallery being archived. downloadGalleryPdf fills it, and the handler reads it
     * again when message 11 arrives during an archive share.
     */
    private List<Media> mediaList = new ArrayList<>();

    /**
     * Tells the handler whether messages 11, 12 and 13 belong to an archive share or to a sync
     * upload. downloadGalleryPdf sets it, and the handler clears it when the share succeeds or
     * fails.
     */
    private boolean isArchiveSharing = false;

    /**
     * Archive templates fetched for the share popup. The template list adapter, its single-choice
     * click and the confirm button all read this list.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();

    private Gallery archiveGallery;

    private String archiveTemplateId;

    /**
     * Set per gallery by showSharePopupWindow. hasShape needs a non-empty shape; hasCloud also
     * needs a stored cloud query for the gallery's request id that has a service with state 1.
     */
    private boolean hasCloud = false, hasShape = false;

    /**
     * Set by the receiver when a task change arrives. It is cleared at once if the screen is
     * visible; otherwise showLayoutFromStack reloads and clears it.
     */
    private boolean mIsTaskChange = false; //一次性标志
    private LinearLayout kplx;
    private TextView uploadInfoContent;
    private TaskChangeReceiver mTaskChangeBroadcastReceiver;

    /**
     * Listens for the task.change broadcast. When the screen is visible it reloads the list and
     * task names at once; otherwise it leaves mIsTaskChange set for showLayoutFromStack.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }


    /**
     * Seeds the two sort choices with the second flagged, so the sort popup always opens with one
     * choice selected.
     */
    public QuickSnapMgr(Context context, ViewGroup layout, ManagerHub managerHub) {
        super(context, layout, managerHub);
        sortBeans.add(new TextFlag("时间从远到近", false));
        sortBeans.add(new TextFlag("时间从近到远", true));
    }
    /**
     * Hides the filtered-count label. The ok case removes any pending copy of this runnable and
     * posts it again 3 seconds after showing a new count, so only the latest count times out.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * Target file of an archive share. downloadGalleryPdf sets it, and the handler checks its
     * length and shares its path.
     */
    private File archiveFile;


    /**
     * Holds page loads and the new-snap name lookup so destroyLayout can dispose them. showLayout
     * creates a new one when it is missing or already disposed.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Subscription of the running synGallerys or upload step. The dialog's cancel listeners
     * dispose it.
     */
    private Disposable synDisposable;
    /**
     * Counters for the local-record step of uploadSync. afterHandleLocalRecords does its work only
     * when handled equals total.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    /**
     * Galleries in the current upload. synGallerys puts exactly one gallery here per row, and the
     * handler reports and marks each entry when the upload ends.
     */
    List<Gallery> uploadgalleries=new ArrayList<>();
    /**
     * Main-thread handler for upload and archive results, created with the default constructor, so
     * it uses the looper of the thread that builds this object. Codes 11, 12 and 13 carry the
     * uploader's success, failure and chunk progress; isArchiveSharing decides which flow they
     * belong to. Codes 1 and 2 carry the archive download result.
     */
    public Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
           // Code 11 during a sync marks each uploaded gallery as uploaded, unmodified and with
           // applied media, writes an upload record, then reopens continueSyn. During an archive
           // share the media are now on the server, so the archive itself is requested on a worker
           // thread.
           if (msg.what==11){
               if(!isArchiveSharing){
                   for (int i=0;i<uploadgalleries.size();i++){
                       Toast.makeText(mContext, uploadgalleries.get(i).getName()+"上传成功" + error.toString(), Toast.LENGTH_SHORT).show();
                       // A failed flag update stops the loop at once, so later galleries in
                       // uploadgalleries are not marked in this pass.
                       if (!GalleryDao.getInstance(mContext).setGalleryUploaded(uploadgalleries.get(i).getId(),true, error)) {
                           Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                           break;
                       }
                       if (!GalleryDao.getInstance(mContext).setGalleryModified(uploadgalleries.get(i).getId(), false, error)) {
                           Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                           break;
                       }
                       if (!GalleryDao.getInstance(mContext).updateGalleryMediaApply(uploadgalleries.get(i).getId(), true, error)) {
                           Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                           break;
                       }
                       // The upload record is built from the gallery id, the value 1, and the
                       // current time in millis as text; the gallery id fills both the first and
                       // the last argument.
                       UploadRecordBean bean = new UploadRecordBean(uploadgalleries.get(i).getId(),1, System.currentTimeMillis()+"",uploadgalleries.get(i).getId());

                       if (!GalleryDao.getInstance(mContext).insertUploadRecord(bean, error)) {
                           Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                       }
                   }
                   // Reached even after a failed mark step breaks out of the loop, so the waiting
                   // loop in synGallerys always resumes.
                   continueSyn = true;
               }else{
                   ThreadUtil.runOnSubThreadC(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               // The archive request is the gallery's share JSON plus the user
                               // name and a list holding only type 1 media; media of any other
                               // type are left out of the list.
                               JSONObject jsonObject = archiveGallery.getShareJson();

                               jsonObject.put("username", mApp.getUserName());
                               JSONArray array = new JSONArray();
                               for (Media media : mediaList) {
                                   if (media.getType() == 1) {
                                       // A type 1 media server path that does not start with http
                                       // becomes a full URL. The http scheme is followed by the
                                       // bucket and endpoint from getApplyOss joined by a dot,
                                       // then a slash and the stored path. This happens only when
                                       // both bucket and endpoint are set.
                                       if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && mApp.getApplyOss() != null &&
                                               !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                           media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",mApp.getApplyOss().bucket,mApp.getApplyOss().endpoint,media.getServerpath()));
                                       }
                                       array.put(media.getShareJson());
                                   }
                               }
                               jsonObject.put("list", array);
                               Log.i("haha","run: "+jsonObject.toString());
                               // Writes the archive into archiveFile and reports through the
                               // handler as GALLERY_ARCHIVE_SUCCESS or GALLERY_ARCHIVE_FAIL.
                               if (mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, jsonObject.toString(), archiveTemplateId, error)) {
                                   Message msg = new Message();
                                   msg.what = GALLERY_ARCHIVE_SUCCESS;
                                   handler.sendMessage(msg);
                               } else {
                                   handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                               }

                           } catch (JSONException e) {
                               // A JSON error while the request is built is reported the same way
                               // as a failed download.
                               e.printStackTrace();
                               handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                           }
                       }
                   });
               }

            }else if (msg.what==12){
               // Code 12 is an upload failure. An archive share closes its dialog and shows the
               // error; a sync upload toasts each gallery and reopens continueSyn so the next row
               // can start.
               if (isArchiveSharing) {
                   if (mProgress != null && mProgress.isShowing()) {
                       mProgress.dismiss();
                   }
                   isArchiveSharing = false;
                   ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + error.toString());
               } else {
                   for (int i = 0; i < uploadgalleries.size(); i++) {
                       Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                   }
                   continueSyn = true;
               }
           }else if (msg.what==13){
               // Code 13 is chunk progress, arg1 done out of arg2, mapped onto the whole run. With
               // 4 rows, one row finished and 30 of 100 done, the dialog gets 30 + 1×100 = 130 out
               // of 100×4 = 400. It is ignored during an archive share.
               if (!isArchiveSharing) {
                   int cnum = msg.arg1;
                   int size=msg.arg2;
                   Log.i("test","upload handleMessage: "+currentNum+", "+totalSize+", "+cnum+", "+size);
                   uploadDialog.updateProgress(cnum+currentNum*size,size*totalSize);
               }
           }else if (msg.what == GALLERY_ARCHIVE_FAIL) {
               // Archive failure closes the progress dialog, ends share mode so later 11 to 13
               // messages count as sync again, and shows the error text.
               if (mProgress != null && mProgress.isShowing()) {
                   mProgress.dismiss();
               }
               isArchiveSharing = false;
               ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
           } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {
               // A zero-length archive file is reported instead of being passed to the share
               // dialog.
               if (mProgress != null && mProgress.isShowing()) {
                   mProgress.dismiss();
               }
               isArchiveSharing = false;
               if (archiveFile.length() == 0) {
                   ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
               } else {
                   new ShareDialog(mContext, archiveFile.getPath()).show();
               }
           }
        }
    };

    /**
     * Last step of an incremental sync. With no local records left it posts only the handled
     * server ids. Otherwise it writes the records into the operation-record database file and
     * uploads that file together with the ids. Success marks and clears the synced records, closes
     * the dialog and reloads the list; any failure goes through synFailed.
     */
    private void afterHandleLocalRecords(final StringBuffer requestBody, final List<OperRecord> records) {
        // Called by uploadSync when the counts match, either after the last local record or when
        // there were none. Nothing happens while records are still being handled.
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // An empty record list means nothing local to send, so only requestBody, the
            // comma-joined server record ids, is posted and the result is handled on the main
            // thread.
            if (CollectionUtil.isEmpty(records)) {
                // 直接上传云查询服务器
                synDisposable = HttpApiClient.getInstance().uploadSync(
                        mApp.getSurveyLogic().getUrlPrefix(),
                        requestBody.toString(),
                        null,
                        null
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String res) throws JSONException {
                                // The reply is JSON; gw.getString reads "data" with an empty
                                // default, and that value decides which synced records
                                // delPrjWithRecords removes.
                                JSONObject jsonObject = new JSONObject(res);
                                GwJSONObject gw = new GwJSONObject(jsonObject);
                                // The server returns its sync time in "data", defaulting to "".
                                // The local operation records up to that time are then deleted.
                                String objId = gw.getString("data", "");
                                if (!GalleryDao.getInstance(mContext).delPrjWithRecords(objId, error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                // sync() turns the cloud result loop off before starting; every
                                // ending path, success or failure, turns it back on.
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                // Rebuilds the operation-record database from the remaining records. A failure
                // stops here and nothing is uploaded.
                boolean res = OperRecordDatabase.getInstance(mContext).rebuildOperRecordDb(records, error);
                if (!res) {
                    synFailed("数据导入db失败：" + error);
                    return;
                }
                //2.再上传至服务器
                final File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                // The rebuilt database must exist as Gallery_OperRecord.db in the gallery db
                // folder before it can be sent.
                if (!dbFile.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                    return;
                }
                // The upload runs on a worker thread and its result is handled on the UI thread,
                // since it touches dialogs, toasts and the list.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final StringBuffer objIdsbuf = new StringBuffer();
                        // Sends the joined ids and the db file. objIdsbuf receives what the server
                        // returns and is later handed to delPrjWithRecords to clear local records.
                        final boolean uploadGallerySyn = mApp.getSurveyLogic().uploadGallerySyn(
                                null,
                                requestBody.toString(),
                                dbFile,
                                null,
                                objIdsbuf,
                                error
                        );
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!uploadGallerySyn) {
                                    Log.e("haha", "run: " + error);
                                    synFailed("上传失败：" + error);
                                } else {
                                    //更新galleryDao中‘是否已使用’、删除手绘图形
                                    List<String> objIds = new ArrayList<>();
                                    // Object ids come from the records that were sent, not from
                                    // the server reply. Each one is marked as used and synced, its
                                    // hand-drawn shape flag is cleared and its media marked as up.
                                    OperRecordDatabase.collectObjIds(records, objIds, error);
                                    for (String objId : objIds) {
                                        if (!GalleryDao.getInstance(mContext).updateIsApply(objId, true, error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (!GalleryDao.getInstance(mContext).updateIsDrawShapeById(objId, false, error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (!GalleryDao.getInstance(mContext).updateSyncState(objId, true, error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (!GalleryDao.getInstance(mContext).updateGalleryMediaApply(objId, true, error)) {
                                            Log.e("haha", "run: " + error);
                                        }
                                    }
                                    //删除本地
                                    if (!GalleryDao.getInstance(mContext).delPrjWithRecords(objIdsbuf.toString(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    if (uploadDialog != null) {
                                        uploadDialog.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext, "同步成功");
                                    CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                    initDatas();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 创建拍照目录
     */
    private void creatSnapDir(String name) {
        // Media of a gallery live under media/<gallery id> in the gallery folder. The folder is
        // made if missing and set as the audio cache dir, so recordings for this gallery are saved
        // there.
        File base = new File(SurveyApp.GALLERY_DIR_PATH);
        File path = new File(base.getAbsolutePath() + File.separator + "media" + File.separator + name);
        if (!path.exists()) {
            path.mkdirs();
        }

        AudioPathUtil.setCachedDir(path.getAbsolutePath());
    }

    /**
     * Builds and shares an archive PDF for one gallery with the chosen template. The gallery's
     * archive folder is emptied and a new subfolder named by the current millis is made for the
     * file. Without media the archive is requested at once with an empty list. With media, they
     * are sorted and uploaded first, and the handler requests the archive when code 11 arrives.
     */
    private void downloadGalleryPdf(final Gallery gallery, final ArchiveTemplateBean archiveTemplateBean) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        //清理档案文件夹
        final String archiveFolderPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId() + File.separator;
        File archiveFolderDir = new File(archiveFolderPath);
        if (!archiveFolderDir.exists()) {
            archiveFolderDir.mkdirs();
        }
        // Removes the contents left by earlier archives of this gallery before the new timestamped
        // folder is made.
        FileUtil.deleteAllFilesOfDir(archiveFolderDir, false);
        final String archiveFilePath = archiveFolderPath + new Date().getTime() + File.separator;
        File archiveFilePathDir = new File(archiveFilePath);
        if (!archiveFilePathDir.exists()) {
            archiveFilePathDir.mkdirs();
        }

        // Type 908 galleries are named from tbbh and task type joined by a dash, then the fixed
        // suffix; other galleries use their gallery name before the suffix. Null parts become
        // empty strings, so a gallery with no name still gets a file name made of the suffix
        // alone.
        String name;
        if (gallery.getGalleryType() == 908) {
            name = String.format(Locale.getDefault(), "%s-%s随手拍档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            name = String.format(Locale.getDefault(), "%s随手拍档案.pdf",
                    StringUtil.getString(gallery.getGalleryName(), ""));
        }

        archiveFile = new File(archiveFilePath + name);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        // These fields pass the gallery, template id and target file to the handler, which
        // finishes the share after the media upload.
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = archiveTemplateBean.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean res = true;
                // Reset on each call. It stays true only when no upload was started, and then this
                // task sends the result itself.
                canShareDirect = true;
                mediaList.clear();
                // A failed media query counts as a failed download and ends up as code 2.
                if (!GalleryDao.getInstance(mContext).getPhotoListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                    res = false;
                } else {
                    // No media to upload: the archive is requested at once with an empty list, and
                    // the user name defaults to an empty string.
                    if (CollectionUtil.isEmpty(mediaList)) {
                        try {
                            JSONObject param = gallery.getShareJson();
                            param.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            JSONArray nulllist = new JSONArray();
                            param.put("list", nulllist);
                            res = mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, param.toString(), archiveTemplateBean.getId(), error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.append(e.getMessage());
                            res = false;
                        }
                    } else {
                        //将标记的排到前面
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                // Moves marked media toward the front: the result is -1 when o1 is
                                // marked, 1 when only o2 is marked, and 0 when neither is.
                                int result = 0;
                                if (o1.isMark()) {
                                    result = -1;
                                } else if (o2.isMark()) {
                                    result = 1;
                                }
                                return result;
                            }
                        });

                        // The uploader was given the handler and reports through it, so this task
                        // must not send a result as well.
                        canShareDirect = false;
                        GalleryUploader.getInstance(mContext).uploadGalleryMedia(mApp, mediaList, gallery, handler, error);
                    }
                }

                // Codes 1 and 2 equal GALLERY_ARCHIVE_SUCCESS and GALLERY_ARCHIVE_FAIL, so the
                // handler treats them as the archive result.
                if (canShareDirect) {
                    if (res) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * Downloads a ready archive PDF from the export endpoint of the server and opens the share
     * dialog. It uses the same naming rule as downloadGalleryPdf, stores the file in the gallery's
     * archive folder and replaces any file of the same name.
     */
    private void downloadPdf(Gallery gallery, ArchiveTemplateBean bean) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // The server id is used when present, falling back to the local id; the template id goes
        // into the same query string.
        String id = gallery.getId();
        if (!TextUtils.isEmpty(gallery.getServerId())) {
            id = gallery.getServerId();
        }
        final String url = mApp.getSurveyLogic().getUrlPrefix() + "/export/pdf.action?id=" + id + "&templateId=" + bean.getId();
        String name;
        if (gallery.getGalleryType() == 908) {
            name = String.format(Locale.getDefault(), "%s-%s随手拍档案.pdf", StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            name = String.format(Locale.getDefault(), "%s随手拍档案.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }
        final String dirPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId() + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File pdfFile = new File(dirPath + name);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        final String finalName = name;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the dialog, toasts and share dialog are handled back on
                // the UI thread.
                final boolean res = mApp.getSurveyLogic().downloadSamllFile(pdfFile, error, url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (res) {
                            if (pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            ShareDialog shareDialog = new ShareDialog(mContext, dirPath + finalName);
                            shareDialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers the receiver for task.change. unregistBroadcast undoes this, and destroyLayout
     * calls it.
     */
    private void initBroadcast() {
        mTaskChangeBroadcastReceiver = new TaskChangeReceiver();
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * Reloads page 0 for the current tab, filter, search text and favourites flag. When rows exist
     * and the user is online with a connection, it first asks the server for the drone times of
     * all listed ids. A gallery whose server time is newer gets state 1, is set back to not
     * applied and gets a new modify time, and then the list is shown. Otherwise the list is shown
     * at once, with a toast saying why no server check ran.
     */
    private void initDatas() {
        // queryGalleries fills galleries and returns the row count, or -1 on failure, in which
        // case only the error toast is shown.
        count = GalleryDao.getInstance(mContext).queryGalleries(
                CURRENT_TYPE,
                galleries,
                filterBean,
                et_searchkey.getText().toString().trim(),
                isCollect,
                0,
                error
        );
        // Remembers the favourites flag this list was built with, so the filter panel can show it
        // when reopened.
        organCollect = isCollect;
        if (count!=-1){
            //查询无人机解算状态
            if (galleries.size() != 0 && mApp.isOnlineLogin() &&
                    ConnectUtil.isNetworkConnected(mContext)){
                final HashMap<String, Long> droneTimes = new HashMap<>();
                // Ids are joined with commas and the trailing comma is removed, so ids a, b and c
                // become a,b,c.
                StringBuilder ids = new StringBuilder();
                for (Gallery g : galleries) {
                    ids.append(g.getId()).append(",");
                }
                if (ids.length() > 0) {
                    ids.deleteCharAt(ids.length() - 1);
                }
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ok = mApp.getSurveyLogic().
                                getDroneTime(ids.toString(),
                                        droneTimes, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (!ok) {
                                    //获取解算结果失败
                                    ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                } else {
                                    for (Gallery g : galleries) {
                                        // The server time is read through String.valueOf and
                                        // StringUtil.getLong with a default of 0. Only a strictly
                                        // newer time changes the gallery, e.g. stored 100 and
                                        // server 150 updates it, while 150 and 150 does not.
                                        if (g.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0)) {
                                            //有新的解算结果
                                            g.setDroneState(1);
                                            g.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0));
                                            GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, g.getId(),
                                                    g.getDroneState(), g.getDroneTime(), error);
                                            //外业已提交，将提交状态改为未提交
                                            if (GalleryDao.getInstance(mContext).updateIsApply(g.getId(), false, error)) {
                                                g.setApply(false);
                                            }
                                            //更新图集修改时间，以便影响查询
                                            boolean isSuccess = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(g.getBizid(), g.getId(), String.valueOf(System.currentTimeMillis()), error);
                                            if (!isSuccess) {
                                                Log.e("haha", "backBtnClick: " + String.valueOf(error));
                                            }
                                        }
                                    }
                                    // A full page of 20 means more rows may follow, so load-more
                                    // is turned on; a shorter page turns it off. The wrapper is
                                    // notified because it, not snapAdapter, is attached to the
                                    // list.
                                    if (loadMoreAdapter!=null){
                                        //满一页时开启加载更多
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.loadingComplete();
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        snapAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                    }
                });
            }else {
                if (loadMoreAdapter!=null){
                    if (galleries.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                // The list is shown either way; these toasts only explain why the drone-time check
                // was skipped.
                if (!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                }else if (!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                }
            }
        }else {
            Toast.makeText(mContext, error.toString() , Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets up the vertical list with a Gallery row adapter wrapped in a load-more wrapper that
     * calls loadMoreDatas at the end of the list. Load-more starts off, and initDatas turns it on
     * after a full page.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new com.wenld.multitypeadapter.CommonAdapter(mContext , Gallery.class ,R.layout.item_del_quick_snap_list_layout){

            // Binds one gallery row and wires its share, favourite, select, delete and open
            // actions. The gallery type picks the row icon: 909 with an empty or null fromId, 909
            // with a fromId, 907, and 908 each set one of three icons; other types keep whatever
            // icon the recycled view had.
            protected void bindItem(final com.wenld.multitypeadapter.base.ViewHolder holder, final Gallery gallery, int position) {
                SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                final View listItemLayout = holder.getView(R.id.list_item_layout);
                final ImageView typeIv = (ImageView) holder.getView(R.id.type_iv);
                if (gallery.getGalleryType()==909){
                    //我的快拍图集
                    if (gallery.getFromId()==null || gallery.getFromId().equals("")){
                        typeIv.setImageResource(R.drawable.my_snap_icon_s);
                    }else {
                        typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                }else if (gallery.getGalleryType()==907){
                    //共享图集
                    typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                }else if (gallery.getGalleryType() == 908){
                    //日常任务
                    typeIv.setImageResource(R.drawable.daily_task_icon_s);
                }
                final ImageView pic = (ImageView) holder.getView(R.id.img);
                TextView galleryNameTv = (TextView) holder.getView(R.id.gallery_name);
                TextView nameKeyTv = (TextView) holder.getView(R.id.name_key_tv);
                TextView nameTv = (TextView) holder.getView(R.id.name);
                TextView timeTv = (TextView) holder.getView(R.id.time);
                TextView applyTv = (TextView) holder.getView(R.id.is_apply);
                View shareLayout = holder.getView(R.id.ly_share);
                ImageView shareIv = (ImageView) holder.getView(R.id.iv_share);
                TextView shareTv = (TextView) holder.getView(R.id.tv_share);
                final ImageView collectIv = (ImageView) holder.getView(R.id.collect_iv);
                final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv);
                Button deleteBtn = (Button) holder.getView(R.id.btnDelete);
                if (showDel) {
                    selectIv.setVisibility(View.VISIBLE);
                    collectIv.setVisibility(View.GONE);
                } else {
                    collectIv.setVisibility(View.VISIBLE);
                    selectIv.setVisibility(View.GONE);
                }
                // Hides the favourite icon on every row, whatever showDel set just above, so only
                // the select box can appear.
                collectIv.setVisibility(View.GONE);
                shareIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_green).into(shareIv);
                shareTv.setTextColor(Color.parseColor("#3DCD5B"));

                if (gallery != null) {
                    if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                        pic.setImageResource(R.drawable.default_pic);
                    } else {
                        Glide.with(mContext)
                                .load(gallery.getLastPicPath())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.default_pic)
                                        .error(R.drawable.error_pic)).into(pic);
                    }
                    galleryNameTv.setText(gallery.getGalleryName());
                    nameTv.setText(gallery.getName());
                    // lastModifyTime is epoch millis as text; a null or unparsable value leaves
                    // the time blank instead of failing the bind.
                    try {
                        timeTv.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                    }catch (Exception e){
                        e.printStackTrace();
                        timeTv.setText("");
                    }
                    // Type 908 rows cannot be swiped, so their delete button cannot be reached.
                    // They show tbbh and task type in place of gallery name and place, with a
                    // different label.
                    if (gallery.getGalleryType()== 908){
                        itemView.setSwipeEnable(false);
                        nameKeyTv.setText("任务名称：");
                        galleryNameTv.setText(gallery.getTbbh());
                        nameTv.setText(gallery.getTaskType());
                    }else {
                        nameKeyTv.setText("地点：");
                        itemView.setSwipeEnable(true);
                        itemView.setSwipeEnable(true);
                    }
                    // The submit label stays hidden in both branches; only its text and colour
                    // follow isApply.
                    if (gallery.isApply()) {
                        applyTv.setVisibility(View.GONE);
                        applyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                        applyTv.setText("已提交");
                    } else {
                        applyTv.setVisibility(View.GONE);
                        applyTv.setTextColor(Color.RED);
                        applyTv.setText("未提交");
                    }
                    if (gallery.isCollect()) {
                        collectIv.setSelected(true);
                    } else {
                        collectIv.setSelected(false);
                    }
                    if (gallery.isSelected()) {
                        selectIv.setSelected(true);
                    } else {
                        selectIv.setSelected(false);
                    }
                }
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });
                // Flips the favourite on screen and on the Gallery, then writes it to the DAO. If
                // the favourites filter is on and the row was just unfavourited, the row leaves
                // the list. On a DAO failure the on-screen change is kept and an error toast is
                // shown.
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectIv.setSelected(!collectIv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        if (!GalleryDao.getInstance(mContext).updateIsCollect(gallery.getId(), gallery.isCollect(), error)) {
                            Toast.makeText(mContext, "error:" + String.valueOf(error), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // Flips the select box and the Gallery's selected flag; del_layout later deletes
                // every gallery with the flag set.
                selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIv.setSelected(!selectIv.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });
                // Swipe delete after confirmation. Online with a connection, the gallery is
                // deleted on the server first, plus its flight results when it has special media,
                // and only then locally. Offline it is deleted locally and an operation record
                // with object type 1, operation 3 and origin 1 is saved, which uploadSync later
                // reads with the other local records.
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SwipeMenuLayout) holder.itemView).closeMenu();
                        showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 dialog) {
                                dialog.dismiss();
                                //检测连接
                                if (mApp.isOnlineLogin() && ConnectUtil
                                        .isNetworkConnected(mContext)) {
                                    //弹出提示框
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                    }
                                    Common.SetProgressDialog(mProgress, 0);
                                    mProgress.show();
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean ok = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                            if (ok) {
                                                if (GalleryDao.getInstance(mContext).hasSpecialMedia(gallery.getId(), error)) {
                                                    ok = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                                }
                                            }
                                            final boolean finalOk = ok;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Back on the UI thread. A server failure leaves the
                                                    // local gallery and the row in place.
                                                    mProgress.dismiss();
                                                    if (finalOk) {
                                                        if (!GalleryDao.getInstance(mContext).delGalleryWithRecords(gallery.getId(), error)) {
                                                            Toast.makeText(mContext,
                                                                    error.toString(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            galleries.remove(gallery);
                                                            if (loadMoreAdapter != null) {
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    } else {
                                                        ToastUtil.showMsg(mContext, "删除失败：" + error.toString());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    //离线模式
                                    if (!GalleryDao.getInstance(mContext).delGalleryWithRecords(gallery.getId(), error)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter!=null){
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        //添加删除记录
                                        OperRecord record = new OperRecord();
                                        record.setId(UUID.randomUUID().toString());
                                        record.setObjType(1);
                                        record.setObjId(gallery.getId());
                                        record.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        // The operating user is the userId saved in the user
                                        // preferences, or empty when none is saved.
                                        String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        record.setOperUserid(username);
                                        record.setOperOri(1);
                                        record.setOperType(3);
                                        boolean ok = GalleryDao.getInstance(mContext.getApplicationContext()).saveOperRecord(record, error);
                                        if (!ok) {
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNegative(MessageDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                // Opening a row points the audio cache dir at this gallery's media folder,
                // creating it if needed, then hides this screen before showing the detail screen.
                listItemLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        //进入图集管理界面
                        File typeDir = new File(SurveyApp.GALLERY_DIR_PATH);
                        File cacheDir = new File(typeDir.getAbsolutePath() + File.separator + "media"
                                + File.separator + gallery.getId());
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        AudioPathUtil.setCachedDir(cacheDir.getAbsolutePath());
                        hiddenLayout();
                        mUiMgr.getSnapDetail().showLayout(gallery);

                    }
                });
            }


            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder viewHolder, Object o, int i) {
                bindItem(viewHolder, (Gallery) o, i);
            }
        };
        // The wrapper is what the RecyclerView shows, so list changes are notified on it rather
        // than on snapAdapter.
        loadMoreAdapter = new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2(snapAdapter);
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }

    // A name paired with a checked flag.
    private static class CheckableName {
        public String name;
        public boolean checked;

        public CheckableName(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }
    }

    /**
     * Inflates the layout once, finds every view, registers this object as click listener for
     * tabs, sort headers, options and buttons, and builds the list. secondTitles, views and the
     * three filter view lists are cleared before being refilled, so they do not collect
     * duplicates.
     */
    private void initUI() {
        if (null == quickSnapLayout)
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.quick_snap_layout,null);
        mainLayout=quickSnapLayout.findViewById(R.id.quick_snap_main);
        titleBack=(LinearLayout) quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack=(TextView) quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv=(TextView) quickSnapLayout.findViewById(R.id.title_tv);
        titleRightIv=(ImageView) quickSnapLayout.findViewById(R.id.title_personal_iv);
        //同步任务
        titleRightTv=(TextView) quickSnapLayout.findViewById(R.id.title_right_tv);

        et_searchkey = (GwEditText)quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = (TextView)quickSnapLayout.findViewById(R.id.gallery_list_tv_search);

        //标题下方一排
        secondTitles.clear();

        secondTitles.add(snapTaskAllRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_all_rl));
        secondTitles.add(snapMyRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.snap_my_rl));
        secondTitles.add(taskRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.task_rl));
        secondTitles.add(snapTaskShareRl=(RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_share_rl));

        // snapTaskAllRl starts selected, matching the starting CURRENT_TYPE of 1009.
        for(View v : secondTitles){
            v.setOnClickListener(this);
            if(v.equals(snapTaskAllRl)){
                v.setSelected(true);
            }
        }


        snapName=(LinearLayout) quickSnapLayout.findViewById(R.id.snap_name);
        sortImgName=(ImageView) quickSnapLayout.findViewById(R.id.sort_img_name);
        snapTime=(LinearLayout) quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv=(TextView) quickSnapLayout.findViewById(R.id.time_tv);
        sortImgTime=(ImageView) quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter=(LinearLayout) quickSnapLayout.findViewById(R.id.snap_filter);
        filterImg=(ImageView) quickSnapLayout.findViewById(R.id.filter_img);
        tv_filter = (TextView) quickSnapLayout.findViewById(R.id.tv_filter);
        tv_filter_num= (TextView) quickSnapLayout.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = (SwipeRefreshLayout)quickSnapLayout.findViewById(R.id.swipeRefreshLayout);

        snapRecycler=(RecyclerView) quickSnapLayout.findViewById(R.id.snap_recycler);
        newUpLayout=(LinearLayout) quickSnapLayout.findViewById(R.id.new_up_layout);
        newAddSnap=(LinearLayout) quickSnapLayout.findViewById(R.id.new_add_snap);
        upCouldSnap=(LinearLayout) quickSnapLayout.findViewById(R.id.up_could_snap);
        delLayout=(LinearLayout) quickSnapLayout.findViewById(R.id.del_layout);


        offline_tips = quickSnapLayout.findViewById(R.id.offline_tips);
        // Needs offline_tips found first, since it sets that view's visibility from the connection
        // and login state.
        refreshOfflineTips();


        filterFrame=(FrameLayout) quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl=(LinearLayout) quickSnapLayout.findViewById(R.id.filter_parent_ll);
        levelZkImg=(ImageView) quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl=(LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = quickSnapLayout.findViewById(R.id.snap_tjzt_p);
        tjzt_img = quickSnapLayout.findViewById(R.id.level_kt_img);
        kplx_img = quickSnapLayout.findViewById(R.id.level_zk_img);
        collect_img = quickSnapLayout.findViewById(R.id.collect_zt_img);

        snapTypeLl = quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        collectStatuLl = quickSnapLayout.findViewById(R.id.collect_statu_ll);
        filterAllLl = quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll=quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll=quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll=quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);
        allFilterViews.clear();
        allFilterViews.add(ytjTvAll = quickSnapLayout.findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = quickSnapLayout.findViewById(R.id.wtj_tv_all));

        filterTaskLl = quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask=quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask=quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask=quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task=quickSnapLayout.findViewById(R.id.loc_recylcer_task);

        // Task names are read once here into a two-column grid; refreshTaskNames and the filter
        // panel update the same list later.
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        GalleryDao.getInstance(mContext).getAllTaskNames(taskNames, error);
        taskLocAdapter=new TaskNameAdapter(mContext,taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);
        taskFilterViews.clear();
        taskFilterViews.add(ytjTvTask = quickSnapLayout.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = quickSnapLayout.findViewById(R.id.wtj_tv_task));

        filterShareLl = quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare=quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare=quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare=quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);
        shareFilterViews.clear();
        shareFilterViews.add(ytjTvShare = quickSnapLayout.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = quickSnapLayout.findViewById(R.id.wtj_tv_share));
        bottomLayout = quickSnapLayout.findViewById(R.id.bottom_layout);
        // Each section header toggles its option block between visible and gone and swaps its
        // arrow icon to match.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                }else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                }else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                }else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        views.clear();

        views.add(ytjTv=(TextView) quickSnapLayout.findViewById(R.id.ytj_tv));
        views.add(wtjTv=(TextView) quickSnapLayout.findViewById(R.id.wtj_tv));
        views.add(ssp_my=(TextView) quickSnapLayout.findViewById(R.id.ssp_my));
        views.add(ssp_share=(TextView) quickSnapLayout.findViewById(R.id.ssp_share));

        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        views.add(sddyTv=(TextView) quickSnapLayout.findViewById(R.id.sddy_tv));
        views.add(jcjdTv=(TextView) quickSnapLayout.findViewById(R.id.jcjd_tv));
        views.add(nfspTv=(TextView) quickSnapLayout.findViewById(R.id.nfsp_tv));
        views.add(phjgTv=(TextView) quickSnapLayout.findViewById(R.id.phjg_tv));
        views.add(gdbhTv=(TextView) quickSnapLayout.findViewById(R.id.gdbh_tv));
        views.add(zzxmgzTv=(TextView) quickSnapLayout.findViewById(R.id.zzxmgz_tv));
        views.add(tdwfxcTv=(TextView) quickSnapLayout.findViewById(R.id.tdwfxc_tv));
        views.add(kswfxcTv=(TextView) quickSnapLayout.findViewById(R.id.kswfxc_tv));
        views.add(dzzhyhxcTv=(TextView) quickSnapLayout.findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv=(TextView) quickSnapLayout.findViewById(R.id.clbzxc_tv));
        views.add(qtTv=(TextView) quickSnapLayout.findViewById(R.id.qt_tv));
        collectZtImg=(ImageView) quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite=(LinearLayout)quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck=(ImageView)quickSnapLayout.findViewById(R.id.snap_check);
        reset=(TextView)quickSnapLayout.findViewById(R.id.reset);
        ok=(TextView)quickSnapLayout.findViewById(R.id.ok);


        //title栏
        titleTv.setText("随手拍结果");
        titleRightIv.setVisibility(View.VISIBLE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("同步云盘");




        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);

        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);

        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);

        filterFrame.setOnClickListener(this);
        // Consumes touches that land on the panel itself, so they do not fall through to
        // filterFrame, whose click closes the panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);
        snapFavorite.setOnClickListener(this);
        for (View view : allFilterViews){
            view.setOnClickListener(this);
        }
        for (View view: taskFilterViews){
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews){
            view.setOnClickListener(this);
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);


        // Pull-to-refresh waits one second, reloads page 0 and then stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.<Long>transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });

        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue), mContext.getResources().getColor(R.color.camera_progress_three), mContext.getResources().getColor(R.color.red));




        initRecycler();


        synWarringRl=(RelativeLayout)quickSnapLayout.findViewById(R.id.syn_warring_rl);
        uploadInfoContent=(TextView)quickSnapLayout.findViewById(R.id.upload_info_content);
        comformTv=(TextView)quickSnapLayout.findViewById(R.id.comform_tv);
        synStartTv=(TextView)quickSnapLayout.findViewById(R.id.syn_start_tv);

        // Either hint button stores fristSyn as false so showLayout stops showing the hint; the
        // start button also triggers the sync button.
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
            }
        });

        synStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
                if(titleRightTv!=null)
                    titleRightTv.callOnClick();
            }
        });







        // Clearing the search box reloads the list, which then reads an empty keyword.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
                                            @Override
                                            public void OnClear() {
                                                searchByName();
                                            }
                                        });
        tv_search.setOnClickListener(this);
    }

    /**
     * Loads the next page of 20 in the background and appends it. The page is size / 20, so with
     * 40 rows listed the query asks for page 2. When online, drone times are checked for the new
     * rows the same way initDatas does before they are appended.
     */
    private void loadMoreDatas() {
        //访问本地数据库，加载配图
        final int page = galleries.size() / 20;
        Disposable disposable =
                Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Gallery>> emitter) {
                        ArrayList<Gallery> list = new ArrayList<Gallery>();
                        int code = GalleryDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, list, filterBean, et_searchkey.getText().toString().trim(), isCollect, page, error);
                        organCollect = isCollect;


                        // A -1 result becomes an error carrying the buffer text, shown as a toast;
                        // the list is left as it was.
                        if (code != -1) {
                            emitter.onNext(list);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(error.toString()));
                        }
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<List<Gallery>>() {
                            @Override
                            public void accept(List<Gallery> list) {
                                //如果要获取飞行时间的话currentThread==main
                                if (galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                                    // The online branch tests the rows already listed, not the new
                                    // page, before checking drone times for the new page's ids.
                                    final HashMap<String, Long> droneTimes = new HashMap<>();
                                    final StringBuilder builder=new StringBuilder();
                                    for (Gallery gallery : list) {
                                        builder.append(gallery.getId()).append(",");
                                    }
                                    if (builder.length()>0){
                                        builder.deleteCharAt(builder.length()-1);
                                    }

                                    if (mProgress == null)
                                        mProgress = new ProgressDialog(mContext);
                                    mProgress.setCancelable(false);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setMessage("请稍后...");
                                    mProgress.show();

                                    final List<Gallery> finalList = list;
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            final boolean flag=mApp.getSurveyLogic().getDroneTime(builder.toString(),droneTimes, error);
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing())
                                                        mProgress.dismiss();

                                                    // On a failed drone-time lookup the new page is not
                                                    // appended; only the loading row is stopped and the
                                                    // error shown.
                                                    if (!flag) {
                                                        loadMoreAdapter.loadingComplete();
                                                        ToastUtil.showMsgInCenterLong(mContext,error.toString());
                                                    }else{
                                                        for(Gallery gallery : finalList){
                                                            if (gallery.getDroneTime()<StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())),0)) {
                                                                gallery.setDroneState(1);
                                                                gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())),0));
                                                                GalleryDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                                                if (GalleryDao.getInstance(mContext).updateIsApply(gallery.getId(), false, error)) {
                                                                    gallery.setApply(false);
                                                                }
                                                                if (!GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                                                    Log.e("haha", "backBtnClick: " + error);
                                                                }
                                                            }
                                                }

                                                //更新galleries
                                                loadMoreAdapter.loadingComplete();
                                                if (finalList.size() != 20) {
                                                    loadMoreAdapter.setLoadMore(false);
                                                } else {
                                                    loadMoreAdapter.setLoadMore(true);
                                                }
                                                galleries.addAll(finalList);
                                                snapAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();}

                                                }
                                            });
                                        }
                                    });
                                }else{
                                    loadMoreAdapter.loadingComplete();
                                    if (list.size() != 20) {
                                        loadMoreAdapter.setLoadMore(false);
                                    } else {
                                        loadMoreAdapter.setLoadMore(true);
                                    }
                                    galleries.addAll(list);
                                    snapAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                    if (!mApp.isOnlineLogin()){
                                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                                    }else {
                                        if (! ConnectUtil.isNetworkConnected(mContext)){
                                            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                                        }
                                    }

                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

        // Added so destroyLayout can dispose a page load still running.
        compositeDisposable.add(disposable);
    }

    /**
     * 增量刷新 只用来检测TaskName
     */
    private void refreshTaskNames() {
        // Brings taskNames in line with the DAO, matching by name: names missing locally are
        // appended, names no longer in the DAO are removed, and existing entries keep their
        // selected state. The adapter is updated only when something changed, and a failed DAO
        // read leaves the list as it is.
        boolean isChange = false;
        List<TaskNameBean> allTaskNames = new ArrayList<>();
        if (GalleryDao.getInstance(mContext).getAllTaskNames(allTaskNames, error)) {
            //allTaskNames多了的话
            for (TaskNameBean taskNameBean : allTaskNames) {
                boolean isHave = false;
                for (TaskNameBean taskName : taskNames) {
                    if (taskName.getTaskName().equals(taskNameBean.getTaskName())) {
                        isHave = true;
                    }
                }
                if (!isHave) {
                    taskNames.add(taskNameBean);
                    isChange = true;
                }
            }
            //taskNames多了的话
            Iterator<TaskNameBean> iterator = taskNames.iterator();
            while(iterator.hasNext()){
                boolean isHave=false;
                TaskNameBean taskName = iterator.next();
                for (TaskNameBean allTaskName : allTaskNames) {
                    if (taskName.getTaskName().equals(allTaskName.getTaskName())){
                        isHave=true;
                    }
                }
                if (!isHave){
                    iterator.remove();
                    isChange=true;
                }
            }
            if (isChange) {
                //刷新recycleView
                taskLocAdapter.setTaskNames(taskNames);
            }
        }
    }

    /**
     * Search is a plain reload, since initDatas reads the trimmed keyword from the search box
     * itself.
     */
    private void searchByName() {
        initDatas();
    }


    /**
     * 分享Pdf文件（使用系统的api）
     */
    private void sharePdf(String path) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        Uri uri = Uri.fromFile(new File(path));//获取URI
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.setType("*/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
        share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        share_intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Shows a two-button confirm dialog with the given listener; the two texts go to the negative
     * and positive buttons, and the size is set only after show.
     */
    private void showComfrimDlg(String message, MessageDialog2.OnMessageListener onMessageListener) {
        MessageDialog2 messageDialog=new MessageDialog2(mContext,null,message,2);
        messageDialog.setListener(onMessageListener);
        messageDialog.setButtonTexts("否","是");
        messageDialog.show();
        messageDialog.setSize(0.85, 0.22);
    }

    /**
     * Sort popup. Tapping a row flags only that choice, redraws and closes the popup 200 ms later.
     * On close the flagged choice sets the sort label and direction and reloads: the first choice
     * sets ascending and the other sets descending.
     */
    private void showPopupWindow(View view) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView popRecylerView = inflate.findViewById(R.id.pop_recycler);
        LinearLayout llDis=inflate.findViewById(R.id.ll_dis_pop);
        llDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popRecylerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter<TextFlag>(mContext, TextFlag.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, final TextFlag item, int position) {
                View itemLayoutRl = holder.getView(R.id.item_layout);
                TextView nameTxt = (TextView) holder.getView(R.id.name_tv);
                itemLayoutRl.setSelected(item.flag);
                nameTxt.setText(item.text);
                //点击每条数据发生的动作
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //选中以后更改勾选状态
                        for (TextFlag sortBean : sortBeans) {
                            if (sortBean.text.equals(item.text))
                                sortBean.flag=true;
                            else
                                sortBean.flag=false;
                        }
                        popAdapter.notifyDataSetChanged();
                        //延迟200ms再dismiss
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        // -1 is MATCH_PARENT for both sizes, so the popup fills the window. ll_dis_pop, the area
        // outside the list, closes it.
        popupWindow = new PopupWindow(inflate, -1, -1, true);
        popRecylerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view, 0, 2, 80);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss的时候执行动作，某一条show出来
                if (sortBeans != null) {
                    // Runs on every close, including a tap outside, so the list reloads even when
                    // the choice did not change.
                    for (TextFlag sortBean : sortBeans) {
                        if (sortBean.flag) {
                            snapTimeTv.setText(sortBean.text);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if (sortBean.text.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * 分享弹窗
     * 先检查是否有勾绘地块，再查看是否进行云查询，选择模板，进行分享
     */
    void showSharePopupWindow(View view, final Gallery gallery) {
        //载入布局
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        // Share popup for one gallery, offering an archive share and a plain gallery share.
        // hasShape and hasCloud are worked out again for each call before any click is handled.
        final ImageView ivShareArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View lyShareArchive = popView.findViewById(R.id.ly_share_archive);

        final ImageView ivShareGallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View lyShareGallery = popView.findViewById(R.id.ly_share_gallery);
        final View lyShareRefresh = popView.findViewById(R.id.ly_refresh);
        final View lyShareTemplate = popView.findViewById(R.id.ly_template);

        final RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
        hasCloud = false;
        hasShape = false;
        // 是否存在矢量数据
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            // 若该矢量数据已经进行云查询，则有结果数据，可以进行分享
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, error)) {
                    if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }


        lyShareArchive.setSelected(false);
        // An archive share needs a shape, a connection, an online login and one of the listed chat
        // apps installed. Templates are then fetched on a worker thread: a failure or an empty
        // list clears the selection, exactly one template starts the download at once, and more
        // than one shows a list with a confirm button.
        lyShareArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasShape) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后后进行档案分享");
                    return;
                }
                if (!hasCloud) {
                    ToastUtil.showMsgInCenterLong(mContext, "您还没有进行云查询");
                }

                lyShareArchive.setSelected(true);

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    lyShareArchive.setSelected(false);
                    return;
                } else {
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        lyShareArchive.setSelected(false);
                        return;
                    }
                }

                if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareDialog.isAppInstalled(mContext, "com.tencent.mm")
                        && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    lyShareArchive.setSelected(false);
                } else {
                    lyShareRefresh.setVisibility(View.VISIBLE);
                    lyShareTemplate.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            final boolean archiveTemplate = mApp.getSurveyLogic().getArchiveTemplate(1, null, beanList, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lyShareRefresh.setVisibility(View.GONE);
                                    if (!archiveTemplate) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + error.toString());
                                        lyShareArchive.setSelected(false);
                                    } else if (beanList.size() <= 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                        lyShareArchive.setSelected(false);
                                    } else if (beanList.size() == 1) {
                                        // With a single template the download starts only if the
                                        // popup is still showing; it is closed first.
                                        if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                            popupShareWindow.dismiss();
                                            //只有1个模板，直接分享下载
                                            downloadGalleryPdf(gallery, beanList.get(0));
                                        }
                                    } else {
                                        lyShareTemplate.setVisibility(View.VISIBLE);
                                        adapter = new com.wenld.multitypeadapter.CommonAdapter(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                            protected void bindItem(final com.wenld.multitypeadapter.base.ViewHolder holder, final ArchiveTemplateBean bean, int position) {
                                                TextView tvName = (TextView) holder.getView(R.id.tv_template_name);
                                                ImageView ivTemplate = (ImageView) holder.getView(R.id.iv_template_select);
                                                tvName.setText(bean.getName());
                                                ivTemplate.setSelected(bean.isSelected());
                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Single choice: every other template is unselected
                                                        // before this one is selected and the list redrawn.
                                                        for (ArchiveTemplateBean bean1 : QuickSnapMgr.this.beanList) {
                                                            if (bean1.isSelected()) {
                                                                bean1.setSelected(false);
                                                            }
                                                        }
                                                        bean.setSelected(true);
                                                        QuickSnapMgr.this.adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }

                                            @Override
                                            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int position) {
                                                bindItem(holder, (ArchiveTemplateBean) item, position);
                                            }
                                        };
                                        adapter.setItems(beanList);
                                        recyclerView.setAdapter(adapter);
                                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Uses the first selected template; with none
                                                // selected the button does nothing and the popup
                                                // stays open.
                                                for (ArchiveTemplateBean bean : beanList) {
                                                    if (bean.isSelected()) {
                                                        popupShareWindow.dismiss();
                                                        //分享下载
                                                        downloadGalleryPdf(gallery, bean);
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
        // Plain gallery share closes the popup and opens ShareActivity with 1 and the gallery.
        lyShareGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });
        // Tapping the popup background closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();

            }
        });
        //创建弹窗
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A full-screen focusable popup placed at the top-left of the given view's window; the
        // resize mode keeps content above the soft keyboard.
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);

    }

    /**
     * 同步下载的捷照及其子集
     *
     * @param operRecordNetBean 服务端操作记录
     * @param operRecordList 本地操作记录
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean operRecordNetBean, List<OperRecord> operRecordList) throws Exception {
        // Applies one server operation record locally. Object type 1 is a gallery, where operation
        // 1 inserts, 2 updates and 3 deletes it; object type 3 is a media item, where 1 saves and
        // 3 deletes it. Other codes do nothing. Any DAO failure throws with the error text, which
        // ends the stream in synIncrement2. After a gallery insert or update its cloud results are
        // pulled too.
        if (operRecordNetBean.getObjtype() == 1) {
            switch (operRecordNetBean.getOpttype()) {
                //新增
                case 1:
                    if (!GalleryDao.getInstance(mContext).insertGalleryByOperRecord(operRecordNetBean, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    } else {
                        Gallery gallery = operRecordNetBean.getGallery();
                        if (gallery != null) {
                            // Cloud results are fetched by cloud id, then vip cloud id, and by web
                            // cloud id only when the first two are empty. The one exception is a
                            // gallery with a request id but no cloud id and no web cloud id, which
                            // fetches every service of that request instead.
                            if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                //按云查询ID同步查询数据
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            } else {
                                //按请求ID同步云查询数据
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            }
                        }
                    }
                    break;
                //更新
                case 2:
                    // A local record for the same gallery decides. A local delete (3) wins and the
                    // server edit is skipped. A local edit (2) is overwritten only if it is not
                    // newer: local 100 against server 200 applies the server edit, local 300
                    // against 200 keeps the local one. Any other local record, or none, leads to a
                    // plain update.
                    if (CollectionUtil.isNotEmpty(operRecordList)) {
                        boolean isUpdate = false;
                        for (OperRecord operRecord : operRecordList) {
                            if (operRecord.getObjType() == 1 && operRecord.getObjId().equals(operRecordNetBean.getObjid())) {
                                if (operRecord.getOperType() == 3) {
                                    //本地已经被删除了，终止操作
                                    return true;
                                } else if (operRecord.getOperType() == 2) {
                                    // 本地更新记录的时间不晚于服务端时才同步
                                    if (StringUtil.getLong(operRecord.getOperTime()) <= StringUtil.getLong(operRecordNetBean.getOpttime())) {
                                        if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(operRecordNetBean, operRecord.getId(), error)) {
                                            Log.e("haha", "synIncrement: " + error);
                                            throw new Exception(error.toString());
                                        } else {
                                            Gallery gallery = operRecordNetBean.getGallery();
                                            if (gallery != null) {
                                                if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                                    //按云查询ID同步查询数据
                                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                                } else {
                                                    //按请求ID同步云查询数据
                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                } else {
                                    isUpdate = true;
                                }
                            }
                        }
                        // No local edit or delete was found for this gallery, so the server
                        // version is applied without a local record id.
                        if (!isUpdate) {
                            if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(operRecordNetBean, null, error)) {
                                Log.e("haha", "synIncrement: " + error);
                                throw new Exception(error.toString());
                            } else {
                                Gallery gallery = operRecordNetBean.getGallery();
                                if (gallery != null) {
                                    if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                        //按云查询ID同步查询数据
                                        synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                        synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                        if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                            synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                    } else {
                                        //按请求ID同步云查询数据
                                        synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                    }
                                }
                            }
                        }
                    } else {
                        //之前没有资源记录，当做新增处理
                        if (!GalleryDao.getInstance(mContext).updateGalleryFromRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        } else {
                            Gallery gallery = operRecordNetBean.getGallery();
                            if (gallery != null) {
                                if (TextUtils.isEmpty(gallery.getRequestId()) || !TextUtils.isEmpty(gallery.getCloudId()) || !TextUtils.isEmpty(gallery.getWebCloudId())) {
                                    //按云查询ID同步查询数据
                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId()))
                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                } else {
                                    //按请求ID同步云查询数据
                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                }
                            }
                        }
                    }
                    break;
                //删除
                case 3:

                    if (!GalleryDao.getInstance(mContext).deleteGalleryByID(operRecordNetBean.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
                default:
                    break;
            }
        } else if (operRecordNetBean.getObjtype() == 3) {
            switch (operRecordNetBean.getOpttype()) {
                case 1:
                    Media media = operRecordNetBean.getMedia();
                    if (media != null) {
                        //检查配置，看是否自动下载捷照媒体文件
                        int share = (Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", Integer.valueOf(1));
                        // The SP_SNAP preference, default 1, set to 2 makes media files download
                        // while syncing; otherwise only the media row is saved.
                        if (share == 2) {
                            //若捷照媒体在服务端存在
                            if (!TextUtils.isEmpty(media.getServerpath())) {
                                String folderPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                                // Type 2 saves as .mp4, type 3 as .mp3 and any other type as .jpg.
                                // The file name is the parent id, an underscore and the current
                                // millis.
                                String suffix = media.getType() == 2 ? ".mp4" : (media.getType() == 3 ? ".mp3" : ".jpg");
                                String fileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                                // If the download fails the media row is still saved, just without
                                // a local path and not marked applied.
                                if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), fileName, folderPath, error)) {
                                    media.setLocalPath(folderPath + File.separator + fileName);
                                    media.setApplied(true);
                                }
                            }
                        }
                        if (!GalleryDao.getInstance(mContext).saveMedia(media, null, false, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                    }
                    break;
                case 3:
                    if (!GalleryDao.getInstance(mContext).deleteMedia(operRecordNetBean.getObjid(), operRecordNetBean.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Common end of a failed sync: closes the dialog, shows the message and turns back on the
     * cloud result loop that sync() turned off.
     */
    private void synFailed(CharSequence error) {
        if (uploadDialog != null)
            uploadDialog.dismiss();

        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
    }

    private static class MessageState {
        public String message;
        public boolean flag;

        public MessageState(String message, boolean flag) {
            this.message = message;
            this.flag = flag;
        }
    }

    /**
     * Full pull: fetches up to 30000 gallery rows from the server list endpoint, appends galleries
     * that exist only locally, and hands them all to synGallerys. A status other than OK or a
     * request error closes the dialog and shows the message.
     */
    private void synFullVolume(){
        HttpApiClient hottApi = HttpApiClient.getInstance();
        hottApi.getPlainText(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000").
                compose(RxJavaUtil.transformerToMain()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String respose) {
                        SynGalleryNetBean synGalleryNetBean = com.alibaba.fastjson.JSONObject.parseObject(respose, SynGalleryNetBean.class);
                        if (synGalleryNetBean != null) {
                            if(synGalleryNetBean.getStatus().equalsIgnoreCase("OK")) { //服务器得到数据
                                List<SynGalleryNetBean.RowsBean> rowsBeans = synGalleryNetBean.getRows();
                                if(rowsBeans == null) {
                                    rowsBeans = new ArrayList<>();
                                }
                                ArrayList<SynGalleryNetBean.RowsBean>  localList = new ArrayList<>();
                                //将本地新生成的数据追加到服务器数据后
                                if(GalleryDao.getInstance(mContext).getNewGalleries(localList,
                                        rowsBeans,error)){
                                    rowsBeans.addAll(localList);
                                }
                                uploadDialog.updateProgress(0, rowsBeans.size());
                                synGallerys(rowsBeans);
                            }else{
                                if(uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                Toast.makeText(mContext, synGalleryNetBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if(uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // This cancel acts only while a synGallerys run is active: it disposes that run, closes
        // the dialog and reloads.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                    if(uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    initDatas();
                }
            }
        });
    }
    /**
     * Full pull used by sync(). It follows the same steps as synFullVolume, but an unparsable
     * reply, a failed local read and a status other than OK are all thrown, so they reach
     * synFailed. Its cancel stops both this request and any running synGallerys.
     */
    private void synFullVolume2(){  //处理异常.
        HttpApiClient hottApi = HttpApiClient.getInstance();
        Disposable disposable =  hottApi.getPlainText(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000").
                compose(RxJavaUtil.transformerToMain()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String respose) throws Exception {
                        SynGalleryNetBean synGalleryNetBean = com.alibaba.fastjson.JSONObject.parseObject(respose, SynGalleryNetBean.class);
                        // fastjson returns null for a reply it cannot map, which is thrown here
                        // with the raw reply in the message.
                        if (synGalleryNetBean == null) {
                            throw new Exception("解析json失败：" + respose);
                        }else if(synGalleryNetBean.getStatus().equalsIgnoreCase("OK")) { //服务器得到数据
                            List<SynGalleryNetBean.RowsBean> rowsBeans = synGalleryNetBean.getRows();
                            if(rowsBeans == null) {
                                rowsBeans = new ArrayList<>();
                            }
                            ArrayList<SynGalleryNetBean.RowsBean>  localList = new ArrayList<>();
                            //将本地新生成的数据追加到服务器数据后
                            if(GalleryDao.getInstance(mContext).getNewGalleries(localList,
                                    rowsBeans,error)){
                                rowsBeans.addAll(localList);
                            }else{
                                throw new Exception("获取本地信息失败：" + error);
                            }
                            uploadDialog.updateProgress(0, rowsBeans.size());
                            synGallerys(rowsBeans);
                        }else{
                            throw new Exception("获取信息失败：" + synGalleryNetBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        synFailed(throwable.getMessage());
                    }
                });
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if(synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if(uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * Copies one server cloud query into the local cloud db unless its id is already stored. The
     * entry is saved with type 2, state 0 and the gallery id as missionId. If it has a result URL,
     * the result db is downloaded to the temp path as <id>.db and imported. An empty file sets
     * state 3 and stops. Failures to store the entry throw; download and import failures are only
     * logged.
     */
    private void synGalleryCloud(String cloudId, String galleryId) throws Exception {
        if(TextUtils.isEmpty(cloudId)) {
            return;
        }
        boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error);
        if(!isExist) {
            CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if(cloudService != null) {
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.missionId = galleryId;
                if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                    Log.e("haha", "synGalleryCloud : "  + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                //  download the cloud result and import it to db
                if(!TextUtils.isEmpty(cloudService.url)) {
                    boolean ret = mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, error);
                    if (!ret) {
                        Log.e("haha", "synGalleryCloud downloadCloudResult: " + error);
                    }else if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                        Log.e("haha", "synGalleryCloud: 数据下载失败" + error);
                    }else {
                        try {
                            long size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                            if(size == 0) {
                                cloudService.state = 3;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                            return;
                        }
                        ret = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", error);
                        if (!ret) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error);
                        }
                    }
                }

            }else if(error.length() > 0){
                // A null result with an empty error buffer counts as nothing to copy and returns
                // quietly.
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * Looks up every cloud service under a request id and copies each through synGalleryCloud; a
     * failed or empty lookup does nothing.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId) throws Exception {
        if(TextUtils.isEmpty(requestId)) {
            return;
        }
        List<CloudService> resList = new ArrayList<>();
        if(mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, resList, error) && !CollectionUtil.isEmpty(resList)) {
            for (CloudService cloudService : resList){
                synGalleryCloud(cloudService.id, galleryId);
            }
        }
    }

    /**
     * Handles full-sync rows one by one. A row whose local copy needs upload, per the DAO or an
     * earlier flag, is uploaded through GalleryUploader. A row that needs no upload is written
     * locally from the server data, together with its cloud results. Progress counts finished
     * rows; after the last one the synced records are cleared and the list reloads. Any thrown
     * error ends the run through synFailed.
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rowsBeans) {
        if(CollectionUtil.isEmpty(rowsBeans)) {
            if(uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }
        // totalSize and currentNum also feed the handler's code 13 progress.
        totalSize = rowsBeans.size();
        currentNum = 0;
           synDisposable =  Observable.fromIterable(rowsBeans)
                .map(new Function<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        long lldate=rowsBean.getTime();
                        String ssdate=rowsBean.getId();
                        // Cleared first, so the length check below reflects only the isNeedUpload
                        // call.
                        error.setLength(0);
                        // The DAO decides from the row's id and time whether the local copy must
                        // be uploaded; any error text means the check itself failed.
                        boolean needUpload = (GalleryDao.getInstance(mContext).isNeedUpload(ssdate, lldate+"", error)) ;
                        if(error.length() > 0) {
                            throw new Exception("检测上传失败：" + error);
                        }
                        // The flag is stored on the row so the flatMap step below skips writing
                        // server data over a gallery that was just uploaded.
                        if(needUpload || rowsBean.isNeedUpload()) {

                            //检测到需要同步上传的galleries，添加需要上传的记录
                            rowsBean.setNeedUpload(true);
                            Gallery gallery = new Gallery();
                            gallery.setId(ssdate);  //gallery.ID
                            if(!GalleryDao.getInstance(mContext).fillGalleryFromDb(gallery, error)) {
                                throw new Exception("获取随手拍信息失败：" + error);
                            }


                            boolean succ = false;
                            // 等待上一个上传结束后再上传本条
                            while( !succ ) {
                                // Checks continueSyn repeatedly until the handler reopens it. Then
                                // it claims the gate, builds a temporary upload db holding only
                                // this gallery, and starts the upload. The loop ends when the
                                // upload call returns, while the gate stays closed until the
                                // handler's result, so the next row waits here.
                                if(continueSyn==true) {  //上一个任务的上传已经完成（不管成功还是失败），开始处理下一个
                                    uploadgalleries.clear(); //只添加本次需要上传的gallery,
                                    uploadgalleries.add(gallery);
                                    continueSyn=false; //正在同步，禁止其它进入，完成要重新复位
                                    if(!GalleryUploader.getInstance(mContext).buildUptmpDb(error, null,
                                            uploadgalleries, null)) {  //只添下次提交一条记录
                                        throw new Exception(error.toString());
                                    }
                                    try {
                                        GalleryUploader.getInstance(mContext).uploadGalleries(mApp,
                                                null,
                                                1,
                                                false,
                                                uploadgalleries,
                                                null, handler, error);
                                        // Whatever the error buffer holds after the upload call is
                                        // stored on the row.
                                        rowsBean.setUploadStr(error.toString());
                                        succ=true;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        throw new Exception("同步失败：" + e.getMessage());
                                    }
                                }
                            }  //end while
                        }
                        return rowsBean;
                    }
                })
                .flatMap(new Function<SynGalleryNetBean.RowsBean, ObservableSource<SynGalleryNetBean.RowsBean>>() {
                    @Override
                    public ObservableSource<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Rows not uploaded are saved from server data, then their cloud results
                        // are pulled by request id or by cloud ids with the same rule as
                        // synIncrement.
                        if(!rowsBean.isNeedUpload()) {  //不需要上传时，将服务器数据写入本地
                            //写入数据库
                            Gallery gallery = new Gallery();
                            if (!GalleryDao.getInstance(mContext).saveSyncGallery(rowsBean, gallery, error)) {
                                LogUtils.e("syn", error.toString());
                                throw new Exception(error.toString());
                            }
                            if( !TextUtils.isEmpty(gallery.getRequestId()) &&
                                    (TextUtils.isEmpty(gallery.getCloudId()) &&
                                            TextUtils.isEmpty(gallery.getWebCloudId()))) {
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            }else {
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());

                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if(TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                }
                            }
                        }
                        return Observable.just(rowsBean);
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean bean) {
                        Log.i("haha", "syn subscribe: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Runs once per row on the UI thread, so currentNum reaches totalSize only
                        // after every row has passed both steps.
                        currentNum ++;
                        if(uploadDialog != null) {
                            uploadDialog.updateProgress(currentNum, totalSize);
                            if(currentNum == totalSize) {
                                // Passes the current time in millis as text, the same kind of
                                // value the server reply supplies in afterHandleLocalRecords.
                                if(!GalleryDao.getInstance(mContext).delPrjWithRecords("" + System.currentTimeMillis(), error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                uploadDialog.dismiss();
                                Toast.makeText(mContext, "同步完成！", Toast.LENGTH_SHORT).show();
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
    }

    /**
     * Incremental pull that applies every record on the UI thread. Records are sorted by time and
     * applied in turn, and a record's id is collected when it was applied or skipped on purpose.
     * uploadSync runs only when every record was collected; with no records it runs with null.
     */
    private void synIncrement(String requestId) {
        HttpApiClient.getInstance().getSync(mApp.getSurveyLogic().getUrlPrefix(), requestId, false)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                Log.i("haha", "synIncrement: " + (Looper.getMainLooper() == Looper.myLooper()) + ", " + response);
                                OperRecordListNetBean bean = com.alibaba.fastjson.JSONObject.parseObject(response,
                                        OperRecordListNetBean.class);
                                if (bean != null) {
                                    List<OperRecordNetBean> records = bean.getData();
                                    List<OperRecord> operRecords = new ArrayList<>();
                                    if (!GalleryDao.getInstance(mContext).queryOperRecords(operRecords, error)) {
                                        Log.e("haha", "synIncrement: " + error);
                                    }
                                    if (CollectionUtil.isNotEmpty(records)) {
                                        // Oldest first, so a later server change to the same
                                        // gallery is applied after an earlier one; times compare
                                        // as longs, so 100 sorts before 200.
                                        Collections.sort(records, new Comparator<OperRecordNetBean>() {
                                            @Override
                                            public int compare(OperRecordNetBean o1, OperRecordNetBean o2) {
                                                long t1 = StringUtil.getLong(o1.getOpttime());
                                                long t2 = StringUtil.getLong(o2.getOpttime());
                                                return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
                                            }
                                        });
                                        List<String> ids = new ArrayList<>();
                                        for (OperRecordNetBean netBean : records) {
                                            if (netBean.getObjtype() == 1) {
                                                switch (netBean.getOpttype()) {
                                                    case 1: // 新增
                                                        if (GalleryDao.getInstance(mContext).insertGalleryByOperRecord(netBean, error)) {
                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                            Gallery gallery = netBean.getGallery();
                                                            if (gallery != null) {
                                                                if (!TextUtils.isEmpty(gallery.getRequestId()) && (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))) {
                                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                                } else {
                                                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            Log.e("haha", "synIncrement: " + error);
                                                        }
                                                        break;
                                                    case 2: // 编辑
                                                        boolean hasOperRecord = false;
                                                        if (CollectionUtil.isNotEmpty(operRecords)) {
                                                            for (OperRecord record : operRecords) {
                                                                // For a matching local record: a local delete marks
                                                                // the server edit handled without applying it, a
                                                                // newer local edit does the same, and an older local
                                                                // edit is overwritten in one transaction.
                                                                if (record.getObjType() == 1 && record.getObjId().equals(netBean.getObjid())) {
                                                                    hasOperRecord = true;
                                                                    if (record.getOperType() == 3) {
                                                                        // 已被删除
                                                                        ids.add(StringUtil.getString(netBean.getId(), ""));
                                                                        continue;
                                                                    }
                                                                    if (record.getOperType() == 2) {
                                                                        // objectId 相同，上次编辑 发生在 此次编辑之后
                                                                        if (StringUtil.getLong(record.getOperTime()) > StringUtil.getLong(netBean.getOpttime())) {
                                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                                        } else {
                                                                            // objectId 相同，时间上 此次编辑 发生在 上次编辑 之后
                                                                            if (GalleryDao.getInstance(mContext).insertGalleryByOperRecordInTx(netBean, record.getId(), error)) {
                                                                                ids.add(StringUtil.getString(netBean.getId(), ""));
                                                                                Gallery gallery = netBean.getGallery();
                                                                                if (gallery != null) {
                                                                                    if (!TextUtils.isEmpty(gallery.getRequestId()) && (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))) {
                                                                                        synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                                                    } else {
                                                                                        synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                                                                        synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                                                                        if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                                                                            synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                                                                        }
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                Log.e("haha", "synIncrement: " + error);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if (!hasOperRecord) {
                                                            if (GalleryDao.getInstance(mContext).insertGalleryByOperRecordInTx(netBean, null, error)) {
                                                                ids.add(StringUtil.getString(netBean.getId(), ""));
                                                                Gallery gallery = netBean.getGallery();
                                                                if (gallery != null) {
                                                                    if (!TextUtils.isEmpty(gallery.getRequestId()) && (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))) {
                                                                        synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                                    } else {
                                                                        synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                                                        synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                                                        if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                                                            synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                Log.e("haha", "synIncrement: " + error);
                                                            }
                                                        }
                                                        break;
                                                    case 3: // 删除
                                                        if (GalleryDao.getInstance(mContext).delGalleryWithRecords(netBean.getObjid(), error)) {
                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                        } else {
                                                            Log.e("haha", "synIncrement: " + error);
                                                        }
                                                        break;
                                                }
                                            } else if (netBean.getObjtype() == 3) {
                                                switch (netBean.getOpttype()) {
                                                    case 1: // 新增
                                                        if (GalleryDao.getInstance(mContext).insertGalleryChildByOperRecord(netBean, error)) {
                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                        } else {
                                                            Log.e("haha", "synIncrement: " + error);
                                                        }
                                                        break;
                                                    case 3: // 删除
                                                        if (GalleryDao.getInstance(mContext).delGalleryChild(netBean.getObjid(), netBean.getParentobjid(), error)) {
                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                        } else {
                                                            Log.e("haha", "synIncrement: " + error);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        // Counts must match: a single record that failed stops the
                                        // upload step with a toast, and the dialog stays as it is.
                                        if (ids.size() == records.size()) {
                                            uploadSync(ids);
                                        } else {
                                            ToastUtil.showMsg(mContext, "同步失败：部分未处理！");
                                        }
                                    } else {
                                        uploadSync(null);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
    }

    /**
     * Incremental pull used by sync(). Records already covered by the stored sync time of their
     * object or parent are dropped, and the rest are sorted oldest first and applied one at a time
     * on an io thread through synDownIncrementGallery. Each finished record moves progress from
     * 10% toward 50% and adds its id. When all are done, uploadSync sends local changes. An empty
     * batch emits one blank record so the chain still reaches uploadSync.
     */
    private void synIncrement2(final String requestId, final HashMap<String, String> map) {
        final List<OperRecord> operRecords = new ArrayList<>();
        if (!GalleryDao.getInstance(mContext).queryOperRecords(operRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }
        final List<String> ids = new ArrayList<>();
        // One-element arrays let the anonymous classes update the counts.
        final int[] loaded = {0}, total = {0};
        Disposable disposable = HttpApiClient.getInstance().getSync(mApp.getSurveyLogic().getUrlPrefix(), requestId, false)
                .map(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String o) {
                        Log.i("haha", "map: " + o);
                        OperRecordListNetBean bean = com.alibaba.fastjson.JSONObject.parseObject(o,
                                OperRecordListNetBean.class);
                        return bean;
                    }
                })
                .concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordNetBean> apply(OperRecordListNetBean o) {
                        Log.i("haha", "concatMap: ");
                        List<OperRecordNetBean> records = o.getData();
                        // 去除已同步过的、时间上过期的数据
                        for (int i = 0; i < records.size(); i++) {
                            OperRecordNetBean bean = records.get(i);
                            long t1 = 0;
                            // Drop rule: with a stored time of 500 for the object, or failing that
                            // for its parent, records at 500 or earlier are dropped and 501 is
                            // kept. A record whose object and parent are both missing from the map
                            // compares against 0.
                            if (map.containsKey(bean.getObjid())) {
                                t1 = StringUtil.getLong(map.get(bean.getObjid()));
                            } else if (map.containsKey(bean.getParentobjid())) {
                                t1 = StringUtil.getLong(map.get(bean.getParentobjid()));
                            }
                            long t2 = StringUtil.getLong(bean.getOpttime());
                            if (t2 <= t1) {
                                // Removing shifts later items down by one, so i steps back to
                                // visit the item now at this index.
                                records.remove(i);
                                i--;
                            }
                        }
                        Collections.sort(records, new Comparator<OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordNetBean o1, OperRecordNetBean o2) {
                                long t1 = StringUtil.getLong(o1.getOpttime());
                                long t2 = StringUtil.getLong(o2.getOpttime());
                                return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
                            }
                        });
                        total[0] = records.size();
                        if (total[0] == 0) {
                            // A blank placeholder keeps the stream from being empty, so the
                            // subscriber still runs and calls uploadSync.
                            OperRecordNetBean operRecordNetBean = new OperRecordNetBean();
                            return Observable.just(operRecordNetBean);
                        } else {
                            return Observable.fromIterable(records);
                        }
                    }
                })
                .doOnNext(new Consumer<OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "doOnNext: " + bean.getId());
                        synDownIncrementGallery(bean, operRecords);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "subscribe accept: " + bean.getId());
                        // 同步一条则更新一条
                        if (total[0] == 0) {
                            // With nothing to apply, progress jumps straight to (0.5)×100 = 50 of
                            // 100.
                            uploadDialog.updateProgress((int) ((0.5f) * 100), 100);
                        } else {
                            loaded[0]++;
                            // Progress is 10% plus 40% × loaded/total: with 3 of 4 done, (0.1 +
                            // 0.4×3/4)×100 = 40 of 100. Records without an id add no entry to ids.
                            uploadDialog.updateProgress((int) ((0.1f + 0.4f * loaded[0] / total[0]) * 100f), 100);
                            if (!TextUtils.isEmpty(StringUtil.getString(bean.getId(), ""))) {
                                ids.add(StringUtil.getString(bean.getId(), ""));
                            }
                        }
                        // With the empty placeholder both counts are 0, so this fires on the first
                        // and only item.
                        if (loaded[0] == total[0]) {
                            uploadSync(ids);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancel stops both the pull and any upload step, closes the dialog, turns the cloud
        // result loop back on and reloads.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

	/**
	 * Removes the view, resets the tab to 1009, disposes pending loads and unregisters the
	 * receiver. The next addLayout then rebuilds the UI from scratch.
	 */
	@Override
	public void destroyLayout() {
		if (quickSnapLayout != null) {
			CURRENT_TYPE = 1009;
			mUiContainer.removeView(quickSnapLayout);
			quickSnapLayout = null;

			if (compositeDisposable != null) {
				compositeDisposable.dispose();
			}
		}
		mPreMainHeight = 0;
		count = 0;
		unregistBroadcast();
	}

	/**
	 * In delete mode, back only leaves that mode and redraws rows. Otherwise it leaves the screen,
	 * tears it down and asks the main activity to show its default layers.
	 */
	@Override
	public void backBtnClick() {
		if (showDel) {
			showDel = false;
			titleRightTv.setText("管理");
			titleTvBack.setText("返回");
			delLayout.setVisibility(View.GONE);
			newUpLayout.setVisibility(View.VISIBLE);
			if (loadMoreAdapter != null) {
				loadMoreAdapter.notifyDataSetChanged();
			}
		} else {
			super.backBtnClick();
			destroyLayout();

			((MainActivity) mContext).showDefaultLayers();
		}
	}

	/**
	 * Entry point of the sync button. It needs an online login and a connection; it shows the
	 * progress dialog, loads stored sync times, and picks a full pull when none exist or an
	 * incremental pull otherwise. The cloud result loop is off for the whole run, and whichever
	 * path ends the sync turns it back on.
	 */
	private void sync() {
		if (mApp.isOnlineLogin()) {// 而且要判断是否能联网
			if (!ConnectUtil.isNetworkConnected(mContext)) {
				ToastUtil
						.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}

			if (uploadDialog == null) {
				uploadDialog = new DataExportDialog(mContext);
			}
			uploadDialog.setDetailVisible(false);
			uploadDialog.setUploading(true);
			uploadDialog.setCancelable(false);
			uploadDialog.setCanceledOnTouchOutside(false);
			uploadDialog.setMax(1000);
			uploadDialog.setPercentFormat(new DecimalFormat("#0.0"));
			uploadDialog.show();
			uploadDialog.setStatusText("数据同步中...");
			uploadDialog.updateProgress(0, 100);

			// 查询本地数据表中已缓存的时间戳列表
			StringBuffer synTimes = new StringBuffer();
			// 记录每个虚拟目录对应的最新同步时间
			HashMap<String, String> sonPathSynTime = new HashMap<String, String>();
			// synTimes receives the joined sync times that are sent to the server; sonPathSynTime
			// maps object ids to their last sync time, which synIncrement2 uses to drop old
			// records.
			boolean querySuccess = GalleryDao
					.getInstance(mContext)
					.loadSynTimes(synTimes, sonPathSynTime, error);
			if (!querySuccess) {
				Log.e("haha", "sync: " + error);
				synFailed("同步失败：" + error);
			} else {
				// 不需要循环查询得到最新结果
				CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
				// 第一次为全量更新，之后为增量更新
				if (synTimes.length() > 0) {
					synIncrement2(synTimes.toString(), sonPathSynTime);
				} else {
					synFullVolume2();
				}
			}
		} else {
			ToastUtil
					.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		}
	}

	/**
	 * The receiver is nulled after unregistering, so a second call does nothing.
	 */
	private void unregistBroadcast() {
		// 注销广播
		if (mTaskChangeBroadcastReceiver != null) {
			mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
			mTaskChangeBroadcastReceiver = null;
		}
	}

	/**
	 * 上传同步
	 */
	private void uploadSync(final List<String> updatedSonPaths)
			throws Exception {
		// Second half of an incremental sync. The handled server record ids are joined with
		// commas, so a and b give a,b. Local operation records are loaded and those whose media is
		// type 4 or 5 are left out. Added media get their files uploaded on an io thread; each
		// processed record moves progress from 50% toward 90%, and afterHandleLocalRecords runs
		// after the last one.
		final StringBuffer delAndLabelIds = new StringBuffer();
		if (CollectionUtil.isNotEmpty(updatedSonPaths)) {
			for (String id : updatedSonPaths) {
				if (delAndLabelIds.length() > 0) {
					delAndLabelIds.append(",");
				}
				delAndLabelIds.append(id);
			}
		}

		// 查询操作记录
		final List<OperRecord> operRecordBeans = new ArrayList<>();
		if (!GalleryDao.getInstance(mContext).queryOperRecords(
				operRecordBeans, error)) {
			Log.e("haha", "uploadSync: " + error);
			throw new Exception(error.toString());
		}
		if (operRecordBeans.size() != 0) {
			Iterator<OperRecord> iterator = operRecordBeans.iterator();
			while (iterator.hasNext()) {
				OperRecord or = iterator.next();
				Media media = new Media();
				if (!GalleryDao.getInstance(mContext).getMediaByIdFromDb(
						or.getObjId(), or.getParentObjId(), media, error)) {
					Log.e("haha", "uploadSync: " + error);
					throw new Exception(error.toString());
				}
				// Records whose media row is type 5 or type 4 are removed from this sync.
				if (media.getType() == 5) {
					totalLocalRecordNum--;
					iterator.remove();
				} else if (media.getType() == 4) {
					totalLocalRecordNum--;
					iterator.remove();
				}
			}
		}
		handledLocalRecordNum = 0;// 重置
		totalLocalRecordNum = operRecordBeans.size();
		// No local records remain, so progress goes to 90 and the final step runs at once.
		if (totalLocalRecordNum == 0) {
			// 直接进行后续处理
			uploadDialog.updateProgress(90, 100);
			afterHandleLocalRecords(delAndLabelIds, operRecordBeans);
		} else {
			final StringBean stringBean = new StringBean();
			final boolean[] changed = { false };
			final boolean[] finished = { false };
			Observable.fromIterable(operRecordBeans)
					.doOnNext(new Consumer<OperRecord>() {// 对于每个新增修改的照片的元数据回调到jf
								@Override
								public void accept(final OperRecord or)
										throws Exception {
									Log.i("haha",
											"uploadSync doOnNext: "
													+ or.getId());
									// Only added media (object type 3, operation 1) need a file
									// upload, and only when the media row has an id. A missing
									// path or missing file throws and ends the sync through
									// synFailed.
									if (or.getObjType() == 3
											&& or.getOperType() == 1) {// 新增修改
										Media media = new Media();
										if (!GalleryDao.getInstance(mContext)
												.getMediaByIdFromDb(
														or.getObjId(),
														or.getParentObjId(),
														media, error)) {
											Log.e("haha",
													"uploadSync: " + error);
											throw new Exception(
													error.toString());
										}
										if (!TextUtils.isEmpty(media.getId())) {
											if (TextUtils.isEmpty(media
													.getLocalPath())) {
												throw new Exception(
														"文件路径为空");
											}
											if (!new File(media.getLocalPath())
													.exists()) {
												throw new Exception("多媒体文件不存在");
											}
											GalleryUploader.getInstance(mContext)
													.uploadMediaFileToJf(mApp,
															media, or);
										}
									}// 其他情况不需要处理
								}
							})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<OperRecord>() {
						@Override
						public void accept(final OperRecord or) {
							Log.i("haha", "uploadSync subscribe: " + or.getId());
							// 只要处理一条，进度就递个增
							if (totalLocalRecordNum == 0) {
								// 直接重置为90，而且进行后续处理
								uploadDialog.updateProgress(90, 100);
							} else {
								handledLocalRecordNum++;
								// Progress is 50% plus 40% × handled/total: with 1 of 2 done, (0.5
								// + 0.4×1/2)×100 = 70 of 100.
								float currProgress = 0.5f + 0.4f
										* handledLocalRecordNum
										/ totalLocalRecordNum;
								uploadDialog.updateProgress(
										(int) (currProgress * 100), 100);
							}
							// The count is raised in the subscriber on the main thread, so the
							// final step runs once, after the last record arrives.
							if (handledLocalRecordNum == totalLocalRecordNum) {// 专门判断最后一个任务完成
								// 该批次本地上图记录已处理完毕
								afterHandleLocalRecords(delAndLabelIds,
										operRecordBeans);
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) {
							Log.e("haha",
									"uploadSync subscribe: "
											+ throwable.getMessage());
							synFailed("同步失败："
									+ throwable.getMessage());
						}
					});
		}
	}

	/**
	 * If the root view is not in the container, it is built when needed (first show or after
	 * destroyLayout) and added full size. Otherwise it is only made visible again.
	 */
	@Override
	protected void addLayout() {
		if (!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)) {
			if (quickSnapLayout == null) {
				initUI();
				initBroadcast();
			}
			// 重新add
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(quickSnapLayout, params);
		} else {
			// 原样复显
			quickSnapLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * False when the layout has not been built.
	 */
	@Override
	protected boolean isVisible() {
		if (quickSnapLayout != null)
			return quickSnapLayout.getVisibility() == View.VISIBLE;
		return false;
	}

	@Override
	public void hiddenLayout() {
		if (quickSnapLayout != null)
			quickSnapLayout.setVisibility(View.GONE);
	}

    /**
     * Click handler for the whole screen. ok collects the selected filter texts of the current tab
     * into that tab's list, reloads, and for a non-empty filter shows the row count for 3 seconds.
     * Sort headers switch field and direction, tab headers swap in the tab's saved filters and
     * reload, and option views toggle their selected state until ok applies them.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.ok:
                // Tabs 1008 and 1009 both read the shared views list, but each keeps its own saved
                // filter list.
                if (CURRENT_TYPE == 1008) {//在我的快照中
                    myFilterStr.clear();
                    for (View v_ : views) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            myFilterStr.add(tvContent);
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1009) {//在快照任务照片中
                    allFilterStr.clear();//每次点击先清空，将所有视图中状态变为选中的加入到Str集合中
                    for (View v_ : views) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            allFilterStr.add(tvContent);
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == 1007) {//在快照任务选择界面
                    taskFilterStr.clear();
                    //将任务筛选视图中选中项放入集合
                    for (View v_ : taskFilterViews) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            taskFilterStr.add(tvContent);
                        }
                    }
                    //将任务名列表选中项放入集合
                    for (TaskNameBean nameBean : taskNames) {
                        // The task tab's filter also holds every task name selected in the grid.
                        if (nameBean.isSelect()) {
                            taskFilterStr.add(nameBean.getTaskName());
                        }
                    }


                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {//在快照分享任务界面
                    shareFilterStr.clear();
                    for (View v_ : shareFilterViews) {
                        if (v_.isSelected()) {
                            String tvContent = ((TextView) v_).getText().toString().trim();
                            shareFilterStr.add(tvContent);
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                // count is set by this reload before it is shown; the later drone-time check does
                // not change it.
                initDatas();
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);

                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            case R.id.title_back:
                // Leaving manage mode resets the title texts; then the click either leaves delete
                // mode or leaves the screen.
                if (titleTvBack.getText().equals("取消")) {
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }
                if (showDel) {
                    showDel = false;
                    delLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    //刷新列表
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    backBtnClick();
                }
                break;
            case R.id.snap_name://名稱排序
                // The first tap, or a switch from the other field, sorts ascending, and a repeat
                // tap on the same field flips the direction. The other header's arrow is reset to
                // the neutral icon.
                if (filterBean.getSortField() == null) {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterBean.setSort(FilterBean.SortInfo.DESC);
                        sortImgName.setImageResource(R.mipmap.drop);
                    } else {
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                        sortImgName.setImageResource(R.mipmap.rise);
                    }
                } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);//按照名称排序
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_time://时间排序
                if (filterBean.getSortField() == null) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterBean.setSort(FilterBean.SortInfo.DESC);
                        sortImgTime.setImageResource(R.mipmap.drop);
                    } else {
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                        sortImgTime.setImageResource(R.mipmap.rise);
                    }
                } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);//按照更新时间排序
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_filter://筛选
                // Opening the panel clears every option, restores favourite from organCollect,
                // then reselects options whose text matches a saved filter of the current tab. The
                // panel is closed through filterFrame, not here.
                if (filterFrame.getVisibility() == View.GONE) {
                    //显示筛选前初始筛选状态
                    if (filterBean != null) {
                        // 先将所有选项置为未选中
                        for (View view : views) {
                            view.setSelected(false);
                        }
                        for (View v : allFilterViews) {
                            v.setSelected(false);
                        }
                        for (View v : taskFilterViews) {
                            v.setSelected(false);
                        }
                        for (View v : shareFilterViews) {
                            v.setSelected(false);
                        }
                        // 恢复上次筛选的收藏状态
                        snapFavorite.setSelected(organCollect);
                        // 每次显示前，再将保存的筛选状态显示出来
                        List<String> filters = filterBean.getFilters();
                        if (filters != null)
                            for (String t : filters) {//遍历已经的filters
                                if (CURRENT_TYPE == 1008) {
                                    // 还原我的照片中的筛选状态
                                    for (View view : views) {
                                        if (t.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1009) {
                                    // 还原目前任务的全部照片中的筛选状态
                                    for (View view : views) {
                                        if (t.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1007) {
                                    // 快照任务选择界面进入快照任务[全部]时的筛选
                                    for (View v : taskFilterViews) {
                                        if (t.equals(((TextView) v).getText().toString().trim())) {
                                            v.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1006) {
                                    // 快照分享任务的筛选
                                    for (View v : shareFilterViews) {
                                        if (t.equals(((TextView) v).getText().toString().trim())) {
                                            v.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    if (CURRENT_TYPE == 1009) {//显示的界面类型
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1008) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1007) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);
                        List<TaskNameBean> taskNames1 = new ArrayList<>();
                        GalleryDao.getInstance(mContext).getAllTaskNames(taskNames1, error);
                        // New task names join the grid unselected, and only when the DAO returns
                        // more names than are listed; names that are gone stay until
                        // refreshTaskNames runs.
                        if (taskNames1.size() > taskNames.size()) {
                            List<TaskNameBean> newTasks = new ArrayList<>();
                            for (int i = 0; i < taskNames1.size(); i++) {
                                TaskNameBean task = taskNames1.get(i);
                                boolean have = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    TaskNameBean taskName = taskNames.get(j);
                                    if (task.getTaskName().equals(taskName.getTaskName())) {
                                        have = true;
                                    }
                                }
                                if (!have) {
                                    newTasks.add(new TaskNameBean(false, task.getTaskName()));
                                }
                            }
                            taskNames.addAll(newTasks);
                        }
                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == 1006) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            // isCollect changes at once, but the list reloads only on ok or another reload.
            case R.id.snap_favorite:
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            // Clears only the option states of the current tab; the saved filter lists stay as
            // they are until ok is pressed.
            case R.id.reset://重置
                if (CURRENT_TYPE == 1008) {
                    for (View view : views) {
                        view.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1009) {
                    for (View view : views) {
                        view.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1007) {
                    for (View v : taskFilterViews) {
                        v.setSelected(false);
                    }
                    for (TaskNameBean bean : taskNames) {
                        bean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == 1006) {
                    for (View v : shareFilterViews) {
                        v.setSelected(false);
                    }
                }
                break;
            case R.id.title_right_tv:
                sync();
                break;
            case R.id.title_iv_platform:
                Intent intent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;
            case R.id.new_add_snap:
                // A new gallery needs a current location. Its id is a random UUID and its
                // coordinates are the E6 values divided by 1000000, so 116397000 becomes 116.397.
                GeoPoint location = mApp.getMyLocationOverlay().getGeoPoint();
                if (location == null) {
                    Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                final Gallery snapGallery = new Gallery();
                snapGallery.setId(UUID.randomUUID().toString());
                snapGallery.setLon(((double) location.getLongitudeE6()) / 1000000);
                snapGallery.setLat(((double) location.getLatitudeE6()) / 1000000);
                creatSnapDir(snapGallery.getId());
                long timeMillis = System.currentTimeMillis();
                snapGallery.setCreatTime(String.valueOf(timeMillis));
                snapGallery.setLastModifyTime(String.valueOf(timeMillis));
                // 显示等待框
                if (mProgress == null)
                    mProgress = new ProgressDialog(mContext);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // 耗时操作-先从数据库取得默认名称-然后进入编辑界面
                Disposable dis = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        StringBuffer galleryName = new StringBuffer();
                        if (GalleryDao.getInstance(mContext).getGalleryName(mApp, snapGallery.getLon(), snapGallery.getLat(), galleryName, error)) {
                            emitter.onNext(galleryName.toString());
                            emitter.onComplete();
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                            }
                        }
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String galleryName) {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                snapGallery.setName(galleryName);
                                int num = GalleryDao.getInstance(mContext).getGallerySize(error);
                                if (num == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + error);
                                } else {
                                    // Names count up from the existing total: with 8 galleries the
                                    // new one is 09, with 9 it is 10, so numbers below 10 get a
                                    // leading zero.
                                    if (num < 9) {
                                        snapGallery.setGalleryName("0" + ++num + "号");
                                    } else {
                                        snapGallery.setGalleryName(++num + "号");
                                    }
                                }
                                hiddenLayout();
                                mUiMgr.getSnapDetail().showLayout(snapGallery, false, true, false, false, null, null, null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                compositeDisposable.add(dis);

                break;
            case R.id.up_could_snap:
                // Starts the upload screen from the main activity with request code 13, also
                // passed as an extra.
                Intent uploadIntent = new Intent(mContext, UploadActivity.class);
                uploadIntent.putExtra("request_code", 13);

                ((MainActivity) mContext).startActivityForResult(uploadIntent, 13);
                break;
            // Deletes every selected row after confirmation, locally only, then leaves delete
            // mode. A failed DAO delete shows the error, but the row is still removed from the
            // list.
            case R.id.del_layout:
                //获取被选中的数据
                List<Gallery> compGalleries = new ArrayList<>();
                if (galleries.size() != 0) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isSelected()) {
                            compGalleries.add(gallery);//获取到要删除的数据
                        }
                    }
                }
                if (compGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                showComfrimDlg("是否确定删除？", new MessageDialog2.OnMessageListener() {
                    @Override
                    public void onPositive(MessageDialog2 msDlg) {
                        msDlg.dismiss();

                        if (galleries.size() != 0) {
                            for (Iterator<Gallery> iterator = galleries.iterator(); iterator.hasNext(); ) {
                                Gallery gallery = iterator.next();
                                if (gallery.isSelected()) {
                                    //数据库删除
                                    if (!GalleryDao.getInstance(mContext).deleteGalleryByID(gallery.getId(), error)) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        showDel = false;
                        delLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleTvBack.setText("返回");
                        titleRightTv.setText("管理");
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onNegative(MessageDialog2 msDlg) {
                        msDlg.dismiss();
                    }
                });
                break;

            // Each tab restores its own saved filter list, moves the highlight and reloads.
            case R.id.snap_task_all_rl:
                // 复原全部时的筛选
                filterBean.setFilters(allFilterStr);
                for (View v : secondTitles) {
                    v.setSelected(v.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                initDatas();
                break;
            case R.id.snap_my_rl:
                // 复原我的快照时的筛选
                filterBean.setFilters(myFilterStr);

                for (View v : secondTitles) {
                    v.setSelected(v.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                initDatas();
                break;
            case R.id.task_rl:
                // 复原类型为"快照任务"时的选项状态
                filterBean.setFilters(taskFilterStr);
                for (View v : secondTitles) {
                    v.setSelected(v.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                // 复原类型为"快照分享任务"时的选项状态
                filterBean.setFilters(shareFilterStr);

                for (View v : secondTitles) {
                    v.setSelected(v.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                initDatas();
                break;
            // Toggles the clicked view if it is in any of the three per-tab option lists.
            default://切换筛选选项的选中状态
                for (View view : allFilterViews) {
                    if (view.equals(clickedView)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                for (View view : taskFilterViews) {
                    if (view.equals(clickedView)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                for (View view : shareFilterViews) {
                    if (view.equals(clickedView)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                break;
        }
    }

    /**
     * Public entry that reloads page 0 in the same way as every other reload.
     */
    public void refrashDatas() {
        initDatas();
    }

    /**
     * Shows the offline banner unless both a connection and an online login exist.
     */
    public void refreshOfflineTips() {
        if (ConnectUtil.isNetworkConnected(mContext)
                && mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
        } else {
            offline_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the screen with a clean filter state: a new FilterBean, favourites off and all saved
     * filter lists cleared. It then builds or reshows the layout and loads the list. The first-run
     * hint shows while the fristSyn preference is true, and compositeDisposable is recreated after
     * the first load when missing or disposed.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        filterBean = new FilterBean();
        isCollect = false;
        organCollect = false;
        views.clear();
        allFilterStr.clear();
        myFilterStr.clear();
        taskFilterStr.clear();
        shareFilterStr.clear();
        addLayout();
        initDatas();
        if ((boolean) SharedPrefrencesUtil.getData(mContext, "FRISTACTION",
                "fristSyn", true)) {
            // Block touches from reaching the views beneath the warning
            synWarringRl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            synWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(syn_warring));
        }
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Reshows the screen without resetting filters, and reloads only when a task change arrived
     * while it was hidden.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (mIsTaskChange) {
            initDatas();
            refreshTaskNames();
            mIsTaskChange = false;
        }
    }


}
