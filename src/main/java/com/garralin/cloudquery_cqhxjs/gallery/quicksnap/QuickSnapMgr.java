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

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {


    public static final int TYPE_ALL = 1009;
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_MY = 1008;



    /**
     * The four phase weights add up to 1.0, so with SYN_PROCESS_MAX of 100 the phases get 10, 40,
     * 40 and 10 points.
     */
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    private static final int SYN_PROCESS_MAX = 100;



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

    private View popView;

    private PopupWindow popupWindow;

    private ImageView kplx_img;

    private SwipeRefreshLayout swipeRefreshLayout;

    private MultiTypeAdapter adapter;

    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;

    private List<View> secondTitles = new ArrayList<>();

    private TextView titleTvBack;

    private ImageView titleRightIv;

    private ImageView collect_img;

    private List<Gallery> galleries = new ArrayList<>();

    private DataExportDialog uploadDialog;

    /**
     * DAO and logic calls append failure text here, and toasts show it. It is written from the
     * worker thread as well, which is why a StringBuffer is used.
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
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
     * threads at once. It formats with the default locale.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private ProgressDialog mProgress;

    private ImageView collectZtImg;

    private LinearLayout collectStatuLl;

    private LinearLayout newUpLayout;
    private TextView synStartTv;

    /**
     * The view starts on TYPE_ALL.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    private TextView ssp_my;

    private TextView ssp_share;
    private TaskNameAdapter taskLocAdapter;
    private List<TaskNameBean> taskNames = new ArrayList<>();

    private ImageView filterImg;
    private FrameLayout filterFrame;
    private TextView ytjTv;
    private TextView wtjTv;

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

    private List<View> views = new ArrayList<>();

    private TextView tv_filter_num;

    private ImageView levelZkImg;

    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();

    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    private TextView dzzhyhxcTv;
    private TextView tdwfxcTv;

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
     * The text carries HTML font tags, so it needs an HTML parser before display or the tags show
     * up literally.
     */
    private String syn_warring = " <font color=\"#333333\">点击【同步云盘】即可自动将本地随手拍和云端(</font><font color=\"#4287FF\">个人云盘</font><font color=\"#333333\">)同步，您可随时登录web端查看。</font>";

    private ImageView levelKtImgAll;

    private ImageView levelKtImgShare;

    private ImageView levelKtImgTask;
    private List<TextFlag> sortBeans = new ArrayList<>();

    private static class TextFlag {

        public String text;
        public boolean flag;

        public TextFlag(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }


    private int mPreMainHeight = 0;

    private boolean continueSyn = true;

    private boolean canShareDirect = true;

    private static final int GALLERY_ARCHIVE_SUCCESS = 1;

    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private int currentNum;

    private int totalSize;

    private int count;

    private List<Media> mediaList = new ArrayList<>();

    /**
     * Decides whether handler messages 11, 12 and 13 belong to an upload or to archive sharing.
     */
    private boolean isArchiveSharing = false;

    private List<ArchiveTemplateBean> beanList = new ArrayList<>();

    private Gallery archiveGallery;

    private String archiveTemplateId;

    private boolean hasCloud = false, hasShape = false;

    private boolean mIsTaskChange = false; //一次性标志
    private LinearLayout kplx;
    private TextView uploadInfoContent;
    private TaskChangeReceiver mTaskChangeBroadcastReceiver;

    /**
     * If the view is hidden when a task change arrives, mIsTaskChange stays true so the refresh
     * can be done later. It is cleared only after a refresh here.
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


    public QuickSnapMgr(Context context, ViewGroup layout, ManagerHub managerHub) {
        super(context, layout, managerHub);
        // List order matters: index 0 is oldest-first and index 1, newest-first, starts selected.
        sortBeans.add(new TextFlag("时间从远到近", false));
        sortBeans.add(new TextFlag("时间从近到远", true));
    }
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    private File archiveFile;


    private CompositeDisposable compositeDisposable;
    private Disposable synDisposable;
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    List<Gallery> uploadgalleries=new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so it
     * must be created on the main thread for the toasts and dialogs below to be allowed.
     */
    public Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
           // Codes 11, 12 and 13 are upload success, failure and progress. They must stay distinct
           // from GALLERY_ARCHIVE_SUCCESS (1) and GALLERY_ARCHIVE_FAIL (2), which the same handler
           // receives.
           if (msg.what==11){
               // One success code serves both uploading and archive sharing, and isArchiveSharing
               // decides which path runs.
               if(!isArchiveSharing){
                   for (int i=0;i<uploadgalleries.size();i++){
                       Toast.makeText(mContext, uploadgalleries.get(i).getName()+"上传成功" + error.toString(), Toast.LENGTH_SHORT).show();
                       // A failed flag update returns at once, so later galleries in
                       // uploadgalleries are not marked in this pass.
                       if (!GalleryDao.getInstance(mContext).setGalleryUploaded(uploadgalleries.get(i).getId(),true, error)) {
                           Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                           return;
                       }
                       if (!GalleryDao.getInstance(mContext).setGalleryModified(uploadgalleries.get(i).getId(), false, error)) {
                           Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                           return;
                       }
                       UploadRecordBean bean = new UploadRecordBean(uploadgalleries.get(i).getId(),1, System.currentTimeMillis()+"",uploadgalleries.get(i).getId());

                       // A failed upload record only shows a toast, and the loop goes on with the
                       // next gallery.
                       if (!GalleryDao.getInstance(mContext).addUploadRecord(bean, error)) {
                           Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                       }
                   }
                   // Each upload result, success or failure, sets continueSyn back to true.
                   continueSyn = true;
               }else{
                   // The archive request runs off the main thread. Its outcome comes back only as
                   // a handler message, so UI work stays on the handler's thread.
                   ThreadUtil.runOnSubThreadC(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               JSONObject jsonObject = archiveGallery.getShareJson();

                               jsonObject.put("username", mApp.getUserName());
                               JSONArray array = new JSONArray();
                               for (Media media : mediaList) {
                                   // Only media of type 1 go into the share list.
                                   if (media.getType() == 1) {
                                       if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && mApp.getApplyOss() != null &&
                                               !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                           media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",mApp.getApplyOss().bucket,mApp.getApplyOss().endpoint,media.getServerpath()));
                                       }
                                       array.put(media.getShareJson());
                                   }
                               }
                               jsonObject.put("list", array);
                               Log.i("haha","run: "+jsonObject.toString());
                               if (mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, jsonObject.toString(), archiveTemplateId, error)) {
                                   Message msg = new Message();
                                   msg.what = GALLERY_ARCHIVE_SUCCESS;
                                   handler.sendMessage(msg);
                               } else {
                                   handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                               }

                           } catch (JSONException e) {
                               e.printStackTrace();
                               handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                           }
                       }
                   });
               }

            }else if (msg.what==12){
               // Failure code 12 is shared too. During sharing it ends the share, otherwise it
               // reports every gallery in the batch as failed.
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
               // Upload progress is ignored while an archive is being shared.
               if (!isArchiveSharing) {
                   int cnum = msg.arg1;
                   int size=msg.arg2;
                   Log.i("test","upload handleMessage: "+currentNum+", "+totalSize+", "+cnum+", "+size);
                   // Overall progress counts finished galleries as whole units of size. Example:
                   // currentNum 2, totalSize 5, size 100, cnum 40 gives 240 of 500, which is 48%.
                   uploadDialog.updateProgress(cnum+currentNum*size,size*totalSize);
               }
           }else if (msg.what == GALLERY_ARCHIVE_FAIL) {
               if (mProgress != null && mProgress.isShowing()) {
                   mProgress.dismiss();
               }
               isArchiveSharing = false;
               ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
           } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {
               if (mProgress != null && mProgress.isShowing()) {
                   mProgress.dismiss();
               }
               isArchiveSharing = false;
               // A zero-length archive counts as a failed download and is not offered for sharing.
               if (archiveFile.length() == 0) {
                   ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
               } else {
                   new ShareDialog(mContext, archiveFile.getPath()).show();
               }
           }
        }
    };


}
