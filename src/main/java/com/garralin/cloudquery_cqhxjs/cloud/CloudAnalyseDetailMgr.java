/*
 * Shows the detail screen for one cloud analysis request. The screen has a horizontal strip of
 * sub-service tabs, the PDF report of the selected tab, and actions to retry, to add more
 * analyses, to convert the request to a task, to share it, or to accept or cancel a share received
 * in chat. The public setData stores the share flags and ids, then builds the tab adapter. Binding
 * the selected tab shows its report, either through SuperFileView or by rendering pages with
 * PdfRenderer into a VerticalViewPager. Server calls run off the UI thread and hand results back
 * to it, where CloudDbManager is written and reread, with strErr used as the shared error-out
 * buffer throughout. showLayout destroys and rebuilds the views and clears the root, so setData
 * must follow showLayout; destroyLayout unregisters the two receivers and closes the renderer.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.adapter.CloudAnalyseTypeOpenAdapter;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.repository.SuperFileView;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.VerticalViewPager;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

/**
 * A BaseLayout screen whose view tree is built lazily by addLayout and discarded by destroyLayout.
 * Several fields below (root, share flags, ids, renderer, receivers) are reset in destroyLayout,
 * so any new per-request state belongs there as well.
 */
public class CloudAnalyseDetailMgr extends BaseLayout
{
    /**
     * Set by refreshNewAnalyseResult when a broadcast id matches a loaded service. It is cleared
     * only after a refresh done while the screen is visible, so a match received while hidden
     * stays pending. The next broadcast that arrives while the screen is visible then triggers the
     * refresh, even if its own ids do not match.
     */
    private boolean mIsStateChange;

    private ViewGroup cloudAnalyseDetailLayout;

    /**
     * The request shown on screen. Its getCloudServices list feeds the tab strip, the grid popup
     * and the share list. It is null after destroyLayout, set by setData, and reloaded in place by
     * refreshCloudServiceRoot.
     */
    private CloudServiceRoot mCloudServiceRoot;


    private View backView;
    private View shareView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private RecyclerView hrv;
    /**
     * Tab strip adapter, created anew by every setData call. Besides drawing the tabs, binding the
     * selected tab also updates the PDF, waiting and retry area below.
     */
    private CommonAdapter analyzeRecyclerAdapter;

    private ImageView openView;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupShareWindow;
    private View popView;
    /**
     * Whether the grid popup of all tabs is open. The open arrow flips it, and the popup's dismiss
     * listener forces it back to false.
     */
    private boolean mIsOpen;

    private ViewGroup titleView;
    private ProgressDialog mProgressDialog;

    private Button btn_request;

    private RelativeLayout cloud_analyse_type_sec;
    private View chooseView;
    /**
     * Assigned in setData to the first service in state 1. refreshCloudServiceRoot resets it to 0
     * when the reloaded list is shorter.
     */
    private int selectedIndex;//当前选中的子服务下标
    private TextView tv_wait_tips;
    private RelativeLayout view_pdf;
    private LinearLayout tbsPdfView;
    private boolean mIsShowPdf;//是否显示过pdf文件
    private Button more_analyse;
    private Button trans_task;
    private Button btn_accept;
    private Button btn_cancel;
    private ImageView iv_edit;

    private View bottom_operate_panel;
    private VerticalViewPager vpPdf;
    /**
     * Target size for rendered pages, taken from the measured size of view_pdf each time
     * openRender runs.
     */
    private int pdfWidth;
    private int pdfHeight;
    /**
     * Opened together in openRender and closed together in closeRenderer. PdfPageAdapter reads
     * pages from mRenderer, so it must be non-null while the pager has that adapter.
     */
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mDescriptor;
    private String filePath;

    /**
     * Set only through the public setData. When either is true, the share icon is hidden and
     * either the accept or the cancel button is shown. When both are true, cancel wins because its
     * branch runs second in refreshTopAndBottomView.
     */
    private boolean canAccept, canCancel;
    /**
     * Identifies the share and the chat message it came from; both are passed to the accept and
     * cancel handlers.
     */
    private String shareId;
    private String chatMsgId;

    /**
     * Passed as the error-out argument of most DB and server calls; its text is then shown in
     * toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Cleared once per successful accept call. Each failed service then appends one message, and
     * any text left at the end suppresses the success path.
     */
    private StringBuffer cloudErr = new StringBuffer();//处理错误信息

    /**
     * Office-style viewer used when mApp.tbsEnable is set. It is replaced each time a state-1 tab
     * is bound and stopped in destroyLayout.
     */
    private SuperFileView mSuperFileView;

    /**
     * Each receiver is non-null exactly while it is registered, which lets initBroadcast and
     * unregisterBroadcast run more than once without registering or unregistering twice.
     */
    private NewAnalyseResultReceiver mNewAnalyseResultBroadcast;
    private NoAnalyseResultReceiver mNoAnalyseResultBroadcast;
    /**
     * Adapter of the report-choice list in the share popup. It is a field because its own item
     * click listener calls notifyDataSetChanged on it.
     */
    private CommonAdapter adapter;
    public CloudAnalyseDetailMgr(Context context, ViewGroup uiContainer,
                          ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * Accepts a share after three guards: the id must not be empty, the login must be online, and
     * a network must be connected. It then shows the progress dialog and does all server and file
     * work on a background thread. Each returned service is stored locally and its result is
     * downloaded: a PDF for typeMark 1, otherwise a .db file that is imported. A failure in one
     * service is logged in cloudErr and only that service is skipped.
     */
    private void acceptCloudAnalyse(final String shareId,final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
            return;
        }
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }else{
            if(mProgressDialog==null){
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();

            final List<CloudService> services = new ArrayList<>();
            //获取
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //确定是单聊还是群聊的
                    boolean result=false;
                    // The chat type of the stored message picks the server call. Type 2 uses the
                    // work-group accept; any other value uses the one-to-one accept. Both fill
                    // services and strErr.
                    if(ChatDbManager.getInstance(mContext).getChatTypeByMsgId(chatMsgId,new StringBuffer())==2){
                        //群聊
                        result=mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId,services,strErr);
                    }else{
                        result=mApp.getSurveyLogic().acceptShareCloud(shareId,services,strErr);
                    }


                    // A single returned service without an id or requestId rejects the whole
                    // batch, which then goes to the failure toast branch below.
                    boolean isTaskServicesOk=true;
                    for(CloudService cs:services){
                        if(TextUtils.isEmpty(cs.id)||TextUtils.isEmpty(cs.requestId)){
                            isTaskServicesOk=false;
                        }
                    }

                    // Example: result true with two complete services continues. Result true with
                    // an empty list takes the failure branch even though the server call
                    // succeeded.
                    if (result&&services.size()!=0&&isTaskServicesOk) {
                        cloudErr.setLength(0);

                        for(CloudService cs:services){
                            //将服务保存到本地
                            cs.type = 2;
                            cs.state = 0;
                            cs.isPreview = false;

                            if (!CloudDbManager.getInstance(mContext)
                                    .addNewCloudToDb(cs, strErr)) {
                                cloudErr.append("数据加载失败：" + strErr);
                                continue;
                            }

                            // PDF path. Every branch inside it ends in continue, so the .db
                            // download below runs only for services whose typeMark is not 1.
                            if(cs.typeMark==1){
                                //pdf的
                                String dir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator
                                        + "pdf" + File.separator + cs.requestId + File.separator + cs.id + File.separator;
                                String fileName="";

                                //注意处理cs的编号
                                String bh=cs.bh;
                                // A numeric bh below the last local analyse number plus 2 gets a
                                // "NO." prefix. Example: the last number is 5, so the limit is 7;
                                // bh "6" becomes "NO.6", while bh "7" stays "7".
                                if(StringUtil.isNumeric(cs.bh)){
                                    int analyseExamineMax=CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr)+2;
                                    if (Integer.valueOf(cs.bh)<analyseExamineMax)
                                        bh="NO."+cs.bh;
                                }

                                // The file name joins the display number, the tag and "p.pdf". For
                                // example bh "NO.6" with tag "A" gives "NO.6Ap.pdf".
                                fileName=bh+cs.tag+"p.pdf";

                                String pdfBase = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf";
                                // bh, tag, requestId and id all come from the server reply. The
                                // canonical-path check stops a value containing parent-directory
                                // parts from placing the file outside the pdf folder.
                                if (!isInsideDir(pdfBase, dir + fileName)) {
                                    cloudErr.append("数据下载失败：");
                                    continue;
                                }

                                if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(dir,
                                        fileName,1,cs.requestId,cs.tag,
                                        strErr)) {
                                    cloudErr.append("数据下载失败：" + strErr);
                                    continue;
                                }

                                // The path is recorded on the service before the existence check,
                                // so the later DB update carries it.
                                cs.pdfPath = dir + fileName;
                                if (!FileUtil.isFileExist(cs.pdfPath)) {
                                    cloudErr.append("数据下载失败：" + strErr);
                                    continue;
                                }else{
                                    long length = 0;
                                    try
                                    {
                                        length = FileUtil.getFileSize(cs.pdfPath);
                                    } catch (IOException e) {
                                        cloudErr.append("数据读取失败：" + strErr);
                                        continue;
                                    }

                                    // A zero-byte PDF counts as a failed analysis: state 3 is
                                    // written to the DB and a message is added.
                                    if (length == 0) {
                                        Log.e("haha", " 获取到的pdf文件大小为0");
                                        cs.state = 3;
                                        if (!CloudDbManager.getInstance(mContext)
                                                .updateCloudAnalyzeState(cs, strErr))
                                        Log.e("haha", "run: " + strErr);
                                        cloudErr.append("云分析失败：" + strErr);
                                        continue;
                                    }else{
                                        //成功 更新数据库状态
                                        if(TextUtils.isEmpty(StringUtil.getString(cs.pdfPath, "null", ""))){
                                            cs.state = 3;
                                            if (!CloudDbManager.getInstance(mContext)
                                                    .updateCloudAnalyzeState(cs, strErr))
                                            Log.e("haha", "run: " + strErr);
                                            cloudErr.append("云分析失败：" + strErr);
                                            continue;
                                        }else{
                                            // Success uses updateCloudAnalyze, while the failure
                                            // branches call only updateCloudAnalyzeState.
                                            cs.state = 1;//成功
                                            if (!CloudDbManager.getInstance(mContext)
                                                    .updateCloudAnalyze(cs, strErr))
                                            Log.e("haha", "run: " + strErr);
                                            continue;
                                        }
                                    }
                                }
                            }

                            //非pdf，下载文件到临时目录
                            //获取测试成果
                            if (!isInsideDir(SurveyApp.CLOUD_TEMP_PATH,
                                    SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db")) {
                                cloudErr.append("数据下载失败：");
                                continue;
                            }
                            if(!mApp.getSurveyLogic().downloadCloudResult(cs.id,cs.url,strErr))
                            {
                                cloudErr.append("数据加载失败：" + strErr);
                                continue;
                            }


                            // downloadCloudResult reporting success is not enough: the file must
                            // also exist at the expected temp path.
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db"))
                            {
                                cloudErr.append("数据下载失败：" + strErr);
                                continue;
                            }else{
                                long length = 0;
                                try
                                {
                                    length = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db");
                                } catch (IOException e)
                                {
                                    cloudErr.append("数据读取失败：");
                                    continue;
                                }

                                // An empty .db is marked state 3 like an empty PDF, but its
                                // message does not include strErr.
                                if (length == 0)
                                {
                                    cs.state = 3;
                                    if (!CloudDbManager.getInstance(mContext)
                                            .updateCloudAnalyzeState(cs, strErr))
                                        Log.e("haha", "run: " + strErr);
                                    cloudErr.append("云查询分析失败：");
                                    continue;
                                }else{
                                    //下载成功
                                    //将结果库保存
                                    if(!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                            SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db",strErr)){
                                        cloudErr.append("数据获取失败："+strErr);
                                    }

                                }
                            }
                        }

                        // Both UI posts queue in order. The first always dismisses the dialog and
                        // shows any collected errors. The worker then returns early on error, so
                        // the second post, which finishes the accept, is queued only when every
                        // service succeeded.
                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                    mProgressDialog.dismiss();
                                }

                                if (cloudErr.length() > 0) {
                                    ToastUtil.showMsgInCenterLong(mContext, cloudErr
                                            .toString());
                                    return;
                                }

                            }
                        });

                        if (cloudErr.length() > 0)
                            return;

                        ThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                    mProgressDialog.dismiss();
                                }

                                // services is known to be non-empty from the check above, so
                                // get(0) is in range. Its requestId identifies the accepted
                                // request.
                                CloudAnalyseDetailMgr.this.afterAcceptShare(msgId,services.get(0).requestId);
                            }
                        });

                    } else {
                        // On failure the server message is shown. If it contains the fixed "share
                        // cancelled" phrase, the local message is also marked cancelled through
                        // afterCancelShare.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "接收分享失败："
                                        + strErr.toString());

                                if(strErr.toString().contains("分享已被取消")){
                                    CloudAnalyseDetailMgr.this.afterCancelShare(msgId);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Canonicalizes both paths, then requires the target to start with the base plus a trailing
     * separator. Example: base /u/pdf accepts /u/pdf/r/x.pdf but rejects /u/pdf2/x.pdf, and it
     * rejects the base path itself. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    //接收分享成功后更新消息记录并刷新
    private void afterAcceptShare(String msgId,String requestId)
    {
        canAccept=false;
        canCancel=false;
        btn_accept.setEnabled(false);

        //这里要注意修改本地消息的记录
        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1,requestId,msgId,strErr)){
            //发送广播刷新其他界面
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId",requestId);
            mContext.sendBroadcast(intent);
        }else{
            ToastUtil.showMsg(mContext,"消息保存失败："+strErr);
        }

        refreshCloudServiceRoot();
    }

    //取消分享，注意修改各界面的数据
    private void afterCancelShare(String msgId)
    {
        canAccept=false;
        canCancel=false;
        btn_cancel.setEnabled(false);

        //这里要注意修改本地消息的记录
        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,strErr)){
            //发送广播刷新其他界面
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);

            mContext.sendBroadcast(intent);
        }else{
            ToastUtil.showMsg(mContext,"消息取消失败："+strErr);
        }

        refreshTopAndBottomView();

    }

    /**
     * 取消我的分享
     *
     * @param shareId
     */
    private void cancelMyShareCloudAnalyse(final String shareId,final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
        } else {

            if(mProgressDialog==null){
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            //异步操作，避免阻塞UI线程
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    boolean ok = mApp.getSurveyLogic().cancelShareCloud(
                            shareId,
                            strErr);
                    if (ok) {
                        emitter.onNext("取消成功！");
                    } else {
                        emitter.onError(new Throwable(strErr.toString()));
                    }
                }
            }).compose(RxJavaUtil.transformerToMain())
                    .subscribe(new Consumer() {
                        // Helper called by accept below. The raw Consumer type gives only
                        // accept(Object), which casts and delegates here.
                        public void onSuccess(String s) {
                            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }

                            CloudAnalyseDetailMgr.this.afterCancelShare(msgId);

                        }

                        @Override
                        public void accept(Object o) {
                            onSuccess((String) o);
                        }
                    }, new Consumer() {
                        // Same delegation pattern for the error consumer; the Throwable's message
                        // is the strErr text captured at failure time.
                        public void onError(Throwable throwable) {
                            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }

                            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void accept(Object o) {
                            onError((Throwable) o);
                        }
                    });
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
        mRenderer.close();
        mDescriptor.close();
        mRenderer=null;
        mDescriptor=null;
    }

    /**
     * Registers each receiver only when its field is null, so a repeated initUI does not register
     * twice. "new.cloud.result" and "cloud.result.none" both end in refreshNewAnalyseResult.
     */
    private void initBroadcast()
    {
        if (mNewAnalyseResultBroadcast == null)
        {
            mNewAnalyseResultBroadcast = new NewAnalyseResultReceiver();
            mContext.registerReceiver(mNewAnalyseResultBroadcast, new IntentFilter("new.cloud.result"));
        }
        if (mNoAnalyseResultBroadcast == null)
        {
            mNoAnalyseResultBroadcast = new NoAnalyseResultReceiver();
            mContext.registerReceiver(mNoAnalyseResultBroadcast, new IntentFilter("cloud.result.none"));
        }
    }

    private void initClick(){
        backView.setOnClickListener(new View.OnClickListener() {
            // mContext is cast to Activity, so this screen must be created with an Activity
            // context.
            @Override
            public void onClick(View v) {
                ((Activity)mContext).onBackPressed();
            }
        });

        // The grid popup is shown only when moving from closed to open; the flag flips in both
        // cases. Example: closed, then tapped, shows the popup and mIsOpen becomes true with the
        // up arrow. Dismissing the popup resets it through its own listener.
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());

                }
                mIsOpen = !mIsOpen;
                refreshOpenView();

            }
        });

        // Retry acts only on the first selected service, and only when that service is in state 3.
        // Example: if the selected tab is still waiting (state 0), the loop breaks and nothing is
        // sent.
        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloudServiceRoot.getCloudServices().size() != 0) {
                    List<String> tags = new ArrayList<>();
                    for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                        if (cs.isSelected) {
                            if (cs.state == 3) {
                                tags.add(cs.tag);
                                reQuery(mCloudServiceRoot, tags);
                            }
                            break;
                        }
                    }
                }
            }
        });

        // Offers only the configured analyse tags that the request does not already have, matched
        // by exact tag text. Example: config A, B, C with services A and C offers only B; if
        // nothing is left, a toast says there are no more items.
        more_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> cloudTags1 = new ArrayList<>();
                boolean isAdd = true;
                if (cloudTags != null && cloudTags.size() > 0) {
                    for (int i = 0; i < cloudTags.size(); i++) {
                        isAdd = true;
                        for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                            if (cloudTags.get(i).getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd)
                            cloudTags1.add(cloudTags.get(i));
                    }
                }

                if (cloudTags1.size() > 0) {
                    showAnalysePopupWindow(cloudTags1, cloudAnalyseDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有更多的云分析项");
                }
            }
        });

        // Sharing needs at least one service in state 1 with a non-empty pdfPath. Otherwise the
        // same toast shows, whether or not the request has services.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloudServiceRoot.getCloudServices().size() > 0) {
                    boolean isSuccess = false;
                    for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                        if (cs.state == 1 && !TextUtils.isEmpty(cs.pdfPath)) {
                            isSuccess = true;
                            break;
                        }
                    }

                    if (isSuccess) {
                        showSharePopupWindow(cloudAnalyseDetailLayout);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "没有完成的云分析报告可以分享");
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有完成的云分析报告可以分享");
                }
            }


        });

        // Only the first service is used. It is reloaded from the DB into the same list object,
        // its shape is converted from WKB to WKT, and the whole root is handed to the snap-to-task
        // layout. A missing shape stops with a toast.
        trans_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建任务
                //1.先判断当前云查询下是否有对应的云查询服务，有则取，没有不显示
                //目前一个云查询只从一个云查询中生成任务，如果需求从多个云查询生成任务
                //则修改代码，循环拼接
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null && mCloudServiceRoot.getCloudServices().size() > 0) {
                    CloudService service = mCloudServiceRoot.getCloudServices().get(0);
                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service,strErr)){
                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                    }else{
                        if(service.shape==null){
                            ToastUtil.showMsg(mContext,"获取云查询SHAPE图形失败！"+strErr.toString());
                        }else{
                            //如果不为空
                            service.wkt = GeometryUtil.getWktFromWkb(service.shape);
                            mUiMgr.getSnapToTask().showLayout(mCloudServiceRoot);
                        }
                    }

                } else {
                    ToastUtil.showMsg(mContext,"云查询内容为空,不可转换任务！"+strErr.toString());
                }


            }
        });

        // Accept and cancel both use the share id and chat message id stored by the public
        // setData.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptCloudAnalyse(shareId,chatMsgId);

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareCloudAnalyse(shareId,chatMsgId);
            }
        });
    }

    /**
     * Inflates the detail layout and binds every view field, giving the tab strip a horizontal
     * LinearLayoutManager. It then wires the click handlers and registers the receivers. Called
     * from addLayout only while cloudAnalyseDetailLayout is null, so each fresh build gets new
     * views and listeners.
     */
    private void initUI() {
        cloudAnalyseDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_analyse_detail_layout, null);

        titleView = (ViewGroup) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_title);
        backView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);

        tv_cloud_num = (TextView) cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        tv_cloud_type.setText("云分析");
        iv_edit=(ImageView) cloudAnalyseDetailLayout.findViewById(R.id.iv_edit);
        shareView.setVisibility(View.VISIBLE);
        cloud_analyse_type_sec = (RelativeLayout) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_sec);


        hrv = (RecyclerView) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_hrv);
        hrv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));


        openView = (ImageView) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_open);
        chooseView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_analysetype_choose_tv);

        view_pdf = (RelativeLayout) cloudAnalyseDetailLayout.findViewById(R.id.view_pdf);

        tbsPdfView = (LinearLayout) cloudAnalyseDetailLayout.findViewById(R.id.view_tbs_pdf);

        tv_wait_tips = (TextView) cloudAnalyseDetailLayout.findViewById(R.id.tv_wait_tips);

        btn_request = (Button) cloudAnalyseDetailLayout.findViewById(R.id.btn_request);

        bottom_operate_panel=cloudAnalyseDetailLayout.findViewById(R.id.bottom_operate_panel);
        more_analyse=(Button) cloudAnalyseDetailLayout.findViewById(R.id.more_analyse);
        trans_task=(Button) cloudAnalyseDetailLayout.findViewById(R.id.trans_task);
        btn_accept=(Button) cloudAnalyseDetailLayout.findViewById(R.id.btn_accept);
        btn_cancel=(Button) cloudAnalyseDetailLayout.findViewById(R.id.btn_cancel);

        vpPdf=(VerticalViewPager)cloudAnalyseDetailLayout.findViewById(R.id.vp_pdf);

        initClick();
        initBroadcast();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRender(File file) throws IOException {
        pdfWidth = view_pdf.getMeasuredWidth();
        pdfHeight = view_pdf.getMeasuredHeight();

        mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (mDescriptor != null) {
            try {
                mRenderer = new PdfRenderer(mDescriptor);
            } catch (IOException e) {
                mDescriptor.close();
                mDescriptor = null;
                throw e;
            }
        }

        PdfPageAdapter adapter=new PdfPageAdapter();
        vpPdf.setAdapter(adapter);

        //设置延迟200ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vpPdf.setCurrentItem(0);
            }
        },200);
    }

    /**
     * 点击重新请求按钮重新加载
     */
    private void reQuery(final CloudServiceRoot root, final List<String> tags) {
        if (root == null || CollectionUtil.isEmpty(tags) || CollectionUtil.isEmpty(root.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        List<CloudService> services = new ArrayList<>();
        for (String tag : tags) {
            CloudService cInner = null;
            for (CloudService cs : root.getCloudServices()) {
                // The match is exact on the tag; the first match wins.
                if (cs.tag.equals(tag)) {
                    cInner = cs;
                    break;
                }
            }

            if (cInner == null) {
                CloudService csDb = new CloudService();
                // The first service acts as a template: its DB record supplies requestId, number,
                // geometry and the other shared fields for every new analysis.
                csDb.id = root.getCloudServices().get(0).id;
                //1. 获取数据库中的对应子服务对象信息
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(csDb, strErr)) {
                    break;
                }

                //2. 获取指定的配置服务
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                // getCloudServiceFromTag returns null when the configuration has no service for
                // the tag, which stops the build.
                cInner = CloudUtil.getCloudServiceFromTag(cloudTag);
                if (cInner == null) {
                    break;
                } else {
                    // A fresh random UUID keeps the new service apart from existing rows until the
                    // server assigns its own id in the next step.
                    cInner.id = UUID.randomUUID().toString();
                    cInner.requestId = csDb.requestId;
                    cInner.bh = csDb.bh;
                    // Tablets get a 530×426 picture size; on phones the size from the tag
                    // configuration stays.
                    if (PhoneUtil.isPad(mContext)) {
                        cInner.picWidth = 530;
                        cInner.picHeight = 426;
                    }
                    cInner.type = csDb.type;
                    cInner.isCoorTrans = csDb.isCoorTrans;

                    cInner.shape = csDb.shape;
                    cInner.wkt = GeometryUtil.getWktFromWkb(cInner.shape);
                    cInner.mj = csDb.mj;
                    cInner.radius = csDb.radius;
                    cInner.centerLat = csDb.centerLat;
                    cInner.centerLon = csDb.centerLon;
                    cInner.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    cInner.mod = csDb.mod;
                    cInner.fromId = csDb.fromId;
                    cInner.shareId = csDb.shareId;
                    cInner.isFavorite = csDb.isFavorite;
                    cInner.typeMark = csDb.typeMark;
                }
            } else {
                // An existing service is refreshed from the DB, then its tag and exchange type are
                // re-read from the configured node.
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cInner, strErr)) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                cInner.tag = cloudTag.getTag();
                cInner.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            }

            services.add(cInner);

        }

        // The toast includes strErr because an empty list here means a DB load or tag lookup
        // failed.
        if (services.size() > 0) {
            reQuery(services);
        } else {
            ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
        }


    }

    /**
     * Every service needs a WKT area. A service without one is reloaded from the DB and converted.
     * If it still has none, it is removed, and i-- keeps the index on the element that moved into
     * its place. Example: for [a without WKT, b], a is removed at i = 0, i becomes -1 and then 0,
     * so b is checked next.
     */
    private void reQuery(final List<CloudService> services) {
        if (CollectionUtil.isEmpty(services)) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        for (int i = 0; i < services.size(); i++) {
            if (TextUtils.isEmpty(services.get(i).wkt)) {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(services.get(i), strErr)) {
                    services.get(i).wkt = GeometryUtil.getWktFromWkb(services.get(i).shape);
                }
                if (TextUtils.isEmpty(services.get(i).wkt)) {
                    services.remove(i);
                    i--;
                }
            }
        }

        if (CollectionUtil.isEmpty(services)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
            return;
        }

        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        // The background thread sends the services one at a time. The first server failure shows a
        // toast and stops the loop, but services already sent are still saved below. Example: with
        // three services where the second fails, only the first is stored.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                StringBuffer regionCode = new StringBuffer();
                StringBuffer locationName = new StringBuffer();
                StringBuffer guid = new StringBuffer();
                final List<CloudService> sent = new ArrayList<>();

                for (final CloudService service : services) {
                    String json = CloudUtil.changeNotArrayDateToJson(service);

                    // Besides the request data, the server call fills three buffers: region code,
                    // location name and the server-assigned guid that becomes the service's id.
                    if (!mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId,
                            service.requestId, service.tag, service.typeMark, service.bh, json, service.centerLon,
                            service.centerLat, CloudMod.valueOf(service.mod),
                            regionCode,
                            locationName,
                            guid,
                            strErr)) {

                        ThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    }
                    //获取行政区划
                    PubDef.CountyInfo pInfo = new PubDef.CountyInfo();
                    // The region name is set only when the code is found in the local county
                    // table; the code and location name are stored either way.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), pInfo, strErr)) {
                        service.regionName = pInfo.name;
                    }

                    service.regionCode = regionCode.toString();
                    service.locationName = locationName.toString();

                    //注意如果本地数据库已经存在的话，删除掉
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }

                    service.id = guid.toString();
                    sent.add(service);

                }

                // Every sent service is reset to state 0 and stored with a new request time and an
                // empty result time.
                ThreadUtil.runOnUiThread(new Runnable() {
                    // DB writes and the refresh run on the UI thread after the dialog closes.
                    // State 0 shows the waiting tip until a result broadcast arrives.
                    // "basic.cloud.add" tells other screens that cloud rows were added.
                    public void run() {
                        mProgressDialog.dismiss();
                        for (CloudService service : sent) {
                            service.state = 0;
                            service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            service.resultTime = "";
                            service.analyzeType_choose = "";
                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr)) {
                                ToastUtil.showMsg(mContext, "数据保存失败：" + strErr);
                            }
                        }

                        //发送广播更新
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        refreshCloudServiceRoot();

                    }
                });
            }
        });


    }

    /**
     * 更新云分析页面底部未完成数据
     */
    private void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(mCloudServiceRoot, strErr);
        if (mCloudServiceRoot != null && !CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            if(selectedIndex>=mCloudServiceRoot.getCloudServices().size())selectedIndex=0;//这里避免数组越界，可能由其他原因修改了
            mCloudServiceRoot.getCloudServices().get(selectedIndex).isSelected=true;

            // Calling notifyDataSetChanged while RecyclerView is computing a layout throws
            // IllegalStateException, so in that case the call is posted to run after the current
            // pass.
            if (hrv.isComputingLayout()) {
                hrv.post(new Runnable() {
                    @Override
                    public void run() {
                        analyzeRecyclerAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                analyzeRecyclerAdapter.notifyDataSetChanged();
            }


            //判断更多子项是否显示
            refreshTopAndBottomView();
        }

    }

    /**
     * 刷新分析项状态
     */
    private void refreshOpenView() {
        if (mIsOpen) {
            hrv.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
            openView.setImageResource(R.drawable.v_arrow_round_up);
        } else {
            hrv.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            openView.setImageResource(R.drawable.v_arrow_round_more);
        }
    }

    /**
     * 更新顶部布局和底部布局状态
     */
    private void refreshTopAndBottomView() {
        if (mCloudServiceRoot.getCloudServices().size() > 1) {
            openView.setVisibility(View.VISIBLE);
        } else {
            openView.setVisibility(View.GONE);
        }


        // Share mode. The share icon becomes INVISIBLE rather than GONE, so the title row keeps
        // its spacing.
        if(canAccept||canCancel){
            bottom_operate_panel.setVisibility(View.GONE);
            shareView.setVisibility(View.INVISIBLE);
            if(canAccept){
                btn_accept.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
            }
            if(canCancel){
                btn_accept.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.VISIBLE);
            }
        }else{
            bottom_operate_panel.setVisibility(View.GONE);
            shareView.setVisibility(View.VISIBLE);
            btn_accept.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);

            // Uses the same tag comparison as the more-analyses button. The button looks active
            // (blue) only when at least one configured tag is not yet on the request, and gray
            // otherwise; it stays clickable either way.
            List<CloudTag> cloudTags = CloudUtil
                    .getCloudTagsFromNodes(mApp.getAnalyseNodeList());
            List<CloudTag> cloudTags1 = new ArrayList<>();
            boolean isAdd = true;
            if (cloudTags != null && cloudTags.size() > 0) {
                for (int i = 0; i < cloudTags.size(); i++) {
                    isAdd = true;
                    for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                        if (cloudTags.get(i).getTag().equals(mCloudServiceRoot.getCloudServices()
                                .get(j).tag)) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd)
                        cloudTags1.add(cloudTags.get(i));
                }
            }

            if (cloudTags1.size() > 0) {
                more_analyse.setBackgroundResource(R.drawable.button_blue_gray_bg);

            } else {
                more_analyse.setBackgroundResource(R.drawable.button_gray2_bg);

            }
        }
    }



    /**
     * The share flags must already be set, because refreshTopAndBottomView runs first and reads
     * them. The first service in state 1 becomes selected. If none is in state 1, no tab is
     * selected and selectedIndex keeps its previous value.
     */
    private void setData(CloudServiceRoot root) {

        this.mCloudServiceRoot = root;

        refreshTopAndBottomView();

        for(int i=0;i<mCloudServiceRoot.getCloudServices().size();i++){
            if (mCloudServiceRoot.getCloudServices().get(i).state == 1) {
                mCloudServiceRoot.getCloudServices().get(i).isSelected = true;
                selectedIndex = i;
                break;
            }
        }


        // Title rule, matching the file naming in acceptCloudAnalyse. Example: the last analyse
        // number is 10, so the limit is 12. Name "11" shows "NO.11" with the type label, name "12"
        // shows "12" without it, and an empty name shows a blank number with the label.
        if (TextUtils.isEmpty(mCloudServiceRoot.getName())) {
            tv_cloud_num.setText("");
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_type.setText("云查询");
        }else
         {
            if(StringUtil.isNumeric(mCloudServiceRoot.getName())){
                int analyseExamineMax=CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr)+2;
                if (Integer.valueOf(mCloudServiceRoot.getName())<analyseExamineMax){
                    tv_cloud_num.setText("NO." + mCloudServiceRoot.getName());
                    tv_cloud_type.setVisibility(View.VISIBLE);
                    tv_cloud_type.setText("云查询");
                }else{
                    tv_cloud_num.setText(mCloudServiceRoot.getName());
                    tv_cloud_type.setVisibility(View.GONE);
                }
            }else{
                tv_cloud_num.setText(mCloudServiceRoot.getName());
                tv_cloud_type.setVisibility(View.GONE);
            }

        }


        // Binding the selected tab also redraws the content area: the item is reloaded from the
        // DB, then state 1 shows the PDF, state 0 the waiting tip and state 3 the retry button.
        // Any other state leaves the area as it was. notifyDataSetChanged on this adapter is
        // therefore what refreshes the report view.
        analyzeRecyclerAdapter = new CommonAdapter(mContext, CloudService.class, R.layout.item_cloudservice_detail_analyse) {
            protected void bindItem(ViewHolder holder, final CloudService item, int position) {
                final View layout = holder.getView(R.id.list_item_layout);
                TextView tv = (TextView) holder.getView(R.id.item_cloudservice_detail_analyse_tv);
                tv.setText("" + item.tag);
                if (item.isSelected) {
                    tv.setSelected(true);
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(item, strErr)) {
                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                        return;
                    }

                    if (item.state == 1) {
                        tbsPdfView.setVisibility(View.VISIBLE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);
                        // filePath is a field because the SuperFileView callback reads it later;
                        // StringUtil.getString turns the stored path into the displayed one.
                        filePath = StringUtil.getString(item.pdfPath, "null", "");
                        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExist(filePath)) {
                            // With tbsEnable the old viewer is stopped and removed before a new
                            // one is added. The new viewer asks for its file through the listener
                            // and then displays filePath.
                            if(mApp.tbsEnable){
                                if(mSuperFileView!=null){
                                    tbsPdfView.removeAllViews();
                                    mSuperFileView.onStopDisplay();
                                    mSuperFileView=null;
                                }
                                mSuperFileView=new SuperFileView(mContext);

                                mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener()
                                {
                                    @Override
                                    public void onGetFilePath(SuperFileView superFileView)
                                    {
                                        superFileView.displayFile(filePath);
                                    }
                                });
                                ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                mSuperFileView.setLayoutParams(params);

                                tbsPdfView.addView(mSuperFileView);
                                mSuperFileView.show();
                                mIsShowPdf=true;
                            }else{
                                // Without tbsEnable the file is rendered natively. An open
                                // renderer is closed first so only one descriptor is held. If that
                                // close fails, both fields are nulled anyway so openRender can
                                // proceed.
                                tbsPdfView.setVisibility(View.GONE);
                                vpPdf.setVisibility(View.VISIBLE);
                                try
                                {

                                    if (mRenderer != null) {
                                        try
                                        {
                                            closeRenderer();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            mRenderer=null;
                                            mDescriptor=null;
                                        }
                                    }
                                    openRender(new File(filePath));
                                    mIsShowPdf = true;
                                } catch (IOException e) {
                                    mIsShowPdf = false;
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            tbsPdfView.setVisibility(View.GONE);
                            ToastUtil.showMsgInCenterLong(mContext,"pdf文件不存在，请重新请求");
                            item.state = 3;
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(item, strErr))
                                Log.e("haha", "run: " + strErr);

                            tbsPdfView.setVisibility(View.GONE);
                            tv_wait_tips.setVisibility(View.GONE);
                            vpPdf.setVisibility(View.GONE);
                            btn_request.setVisibility(View.VISIBLE);
                            if(mUiMgr.getCloudServices().isLayoutInStack()){
                                mUiMgr.getCloudServices().refreshData();
                            }
                        }
                    } else if (item.state == 0) {
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.VISIBLE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);
                    } else if (item.state == 3) {
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.VISIBLE);
                        vpPdf.setVisibility(View.GONE);
                    }
                } else {
                    tv.setSelected(false);
                }
                // Single selection: every service is cleared and the tapped one is set. The rebind
                // that follows redraws the content area for the new tab. Tapping the tab that is
                // already selected does nothing.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.isSelected) {
                            for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                                cs.isSelected = false;
                            }
                            item.isSelected = true;
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (CloudService) item, position);
            }
        };
        // The tab items are the root's own service list, the same list the grid popup and the
        // share list iterate.
        analyzeRecyclerAdapter.setItems(mCloudServiceRoot.getCloudServices());

        hrv.setAdapter(analyzeRecyclerAdapter);
    }

    /**
     * 更多分类中的选择添加复选框
     *
     * @param analyses
     * @param parentView 父布局
     */
    private void showAnalysePopupWindow(List<CloudTag> analyses, View parentView) {
        final List<CloudService> services = new ArrayList<>();
        CloudService service;
        for (int i = 0; i < analyses.size(); i++) {
            service = CloudUtil.getCloudServiceFromTag(analyses.get(i));
            if (service != null)
                services.add(service);
        }
        if (CollectionUtil.isEmpty(services)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
        } else if (services.size() == 1) {
            List<String> tags = new ArrayList<>();
            tags.add(services.get(0).tag);
            reQuery(mCloudServiceRoot, tags);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
            final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_analyse_type);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            View dialog_back = contentView.findViewById(R.id.dialog_back);

            final ImageView iv_choose_all = (ImageView) contentView.findViewById(R.id.iv_choose_analyse_type_all);

            TextView send = (TextView) contentView.findViewById(R.id.tv_analyse_type_send);
            //初始化可选择的分析项

            final CommonAdapter adapter = new CommonAdapter(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
                protected void bindItem(ViewHolder holder, final CloudService item, int position) {
                    final View layout = holder.getView(R.id.list_item_layout);
                    final ImageView iv_choose = (ImageView) holder.getView(R.id.iv_select);
                    final TextView tv = (TextView) holder.getView(R.id.tv_name);
                    if (item.isSelected) {
                        iv_choose.setImageResource(R.drawable.icon_select_yes);
                    } else {
                        iv_choose.setImageResource(R.drawable.icon_select_no);
                    }

                    tv.setText("" + item.tag);

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the tapped item, then sets the select-all icon to checked
                            // and switches it back to unchecked if any item remains unselected.
                            // Example: with three items and two checked, the icon shows unchecked.
                            item.isSelected = !item.isSelected;
                            notifyDataSetChanged();
                            iv_choose_all.setImageResource(R.drawable.icon_select_yes);
                            for (CloudService cs : services) {
                                if (!cs.isSelected) {
                                    iv_choose_all.setImageResource(R.drawable.icon_select_no);
                                }
                            }
                        }
                    });
                }

                @Override
                protected void convert(ViewHolder holder, Object item, int position) {
                    bindItem(holder, (CloudService) item, position);
                }
            };
            adapter.setItems(services);
            recyclerView.setAdapter(adapter);
            // Select-all only selects; it never clears, so unchecking items again is done one by
            // one.
            iv_choose_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CloudService cs : services) {

                        cs.isSelected = true;

                    }
                    iv_choose_all.setImageResource(R.drawable.icon_select_yes);
                    adapter.notifyDataSetChanged();
                }
            });
            // Sends the tags of the checked items through the same reQuery path as the single-item
            // case and closes the popup. With nothing checked, the popup stays open with a toast.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CloudService> selected = new ArrayList<>();
                    for (CloudService cs : services) {
                        if (cs.isSelected)
                            selected.add(cs);
                    }
                    if (selected.size() > 0) {
                        List<String> tags = new ArrayList<>();
                        for (CloudService service : selected) {
                            tags.add(service.tag);
                        }
                        reQuery(mCloudServiceRoot, tags);
                        popupWindowChoose.dismiss();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                    }
                }
            });

            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowChoose.dismiss();

                }
            });
            popupWindowChoose = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindowChoose.setFocusable(true);
            popupWindowChoose.setOutsideTouchable(true);
            popupWindowChoose.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
        }
    }


    /**
     * Builds a full-screen popup with three parts. A transparent strip as tall as the title plus
     * the open arrow leaves the header visible and closes the popup on tap. Below it comes a
     * three-column grid of all services, then a dimmed area that also closes it. Both heights are
     * read at call time, so the header must already be laid out.
     */
    private void showPopupWindow(View parentView) {
        GridView gv = new GridView(mContext);
        gv.setNumColumns(3);
        gv.setBackgroundColor(Color.parseColor("#ffffff"));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Choosing a new tab single-selects it, redraws the strip (posted if a layout pass
                // is running) and scrolls the strip to the same position. Any choice closes the
                // popup.
                if (!mCloudServiceRoot.getCloudServices().get(position).isSelected) {
                    for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                        cs.isSelected = false;
                    }
                    mCloudServiceRoot.getCloudServices().get(position).isSelected = true;


                    if (hrv.isComputingLayout()) {
                        hrv.post(new Runnable() {
                            @Override
                            public void run() {
                                analyzeRecyclerAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        analyzeRecyclerAdapter.notifyDataSetChanged();
                    }
                    hrv.scrollToPosition(position);


                }
                popupWindow.dismiss();

            }
        });

        LinearLayout content = new LinearLayout(mContext);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        View dialog_back = new View(mContext);
        ViewGroup.LayoutParams layoutParamsBack = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        dialog_back.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        content.addView(dialog_back, layoutParamsBack);
        content.addView(gv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View dialog_back1 = new View(mContext);
        dialog_back1.setBackgroundColor(Color.parseColor("#88000000"));
        dialog_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        content.addView(dialog_back1, layoutParams);

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        CloudAnalyseTypeOpenAdapter adapter = new CloudAnalyseTypeOpenAdapter(mCloudServiceRoot.getCloudServices());
        // Every way of closing the popup resets the open flag and the arrow, keeping both in step
        // with what is on screen.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        gv.setAdapter(adapter);
        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 展示分享弹窗
     *
     * @param parentView 父布局
     */
    private void showSharePopupWindow(View parentView) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        final View archive = popView.findViewById(R.id.ly_share_archive);
        TextView archiveName = (TextView) popView.findViewById(R.id.tv_share_archive_name);
        archiveName.setText("云查询报告");
        View gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh=popView.findViewById(R.id.ly_refresh);
        final View showTemplate = popView.findViewById(R.id.ly_template);
        TextView templateTitle = (TextView) popView.findViewById(R.id.ty_template_title);
        templateTitle.setText("云查询");
        showTemplate.setVisibility(View.GONE);


        final RecyclerView templateList = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        templateList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
        // The archive row is marked selected while it is handled and unmarked on each early
        // return.
        archive.setSelected(false);

        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                archive.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    archive.setSelected(false);
                    return;
                }
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    archive.setSelected(false);
                    return;
                }
                if (!ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") && !ShareDialog.isAppInstalled(mContext, "com.tencent.mobileqq") &&
                        !ShareDialog.isAppInstalled(mContext, "com.tencent.mm") && !ShareDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    archive.setSelected(false);
                    return;
                }
                final List<CloudService> cloudServices = new ArrayList<>();
                for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                    if (cs.state == 1 && !TextUtils.isEmpty(cs.pdfPath)) {
                        cloudServices.add(cs);
                    }
                }
                if (cloudServices.size() > 1) {
                    showTemplate.setVisibility(View.VISIBLE);
                    // The choice list uses the same isSelected fields the tab strip uses, so
                    // picking a report here also changes which tab counts as selected the next
                    // time the strip is bound. The list starts with the current tab checked if
                    // that tab is finished.
                    adapter = new CommonAdapter(mContext, CloudService.class, R.layout.item_archive_template_layout) {
                        protected void bindItem(ViewHolder holder, final CloudService item, int position) {
                            TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                            ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);

                            tv_template_name.setText(item.tag);
                            iv_template_select.setSelected(item.isSelected);

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!item.isSelected) {
                                        for (CloudService cs : cloudServices) {
                                            cs.isSelected = false;
                                        }
                                        item.isSelected = true;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }

                        @Override
                        protected void convert(ViewHolder holder, Object item, int position) {
                            bindItem(holder, (CloudService) item, position);
                        }
                    };
                    adapter.setItems(cloudServices);
                    templateList.setAdapter(adapter);

                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only checked reports with a path are shared. When nothing qualifies,
                            // the popup stays open and shows a toast.
                            List<String> pdfPaths = new ArrayList<>();
                            for (CloudService cs : cloudServices) {
                                if (cs.isSelected && !TextUtils.isEmpty(cs.pdfPath)) {
                                    pdfPaths.add(cs.pdfPath);
                                }
                            }
                            if (pdfPaths.size() > 0) {
                                popupShareWindow.dismiss();
                                ShareDialog shareDialog = new ShareDialog(mContext, pdfPaths);
                                shareDialog.show();

                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析报告");
                            }
                        }
                    });
                }else if (cloudServices.size() == 1) {
                    ShareDialog shareDialog = new ShareDialog(mContext, cloudServices.get(0).pdfPath);
                    shareDialog.show();
                    popupShareWindow.dismiss();

                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有可以分享的文件");
                    popupShareWindow.dismiss();
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Passes the request id, time and name together with the fixed values 2 and 1 to
                // ShareActivity.
                ShareActivity.start(mContext, 2, mCloudServiceRoot.getRequestId(),
                        1, mCloudServiceRoot.getTime(), mCloudServiceRoot.getName());
            }
        });
        // Tapping anywhere on the popup root outside its child click targets closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Unregisters each receiver only if it is registered and nulls its field, so calling this
     * twice is harmless and initBroadcast can register again later.
     */
    private void unregisterBroadcast()
    {
        if(mNewAnalyseResultBroadcast!=null){
            mContext.unregisterReceiver(mNewAnalyseResultBroadcast);
            mNewAnalyseResultBroadcast = null;
        }
        if(mNoAnalyseResultBroadcast!=null){
            mContext.unregisterReceiver(mNoAnalyseResultBroadcast);
            mNoAnalyseResultBroadcast = null;
        }
    }

    @Override
    protected void addLayout()
    {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudAnalyseDetailLayout))
        {
            if (cloudAnalyseDetailLayout == null)
            {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudAnalyseDetailLayout, params);
        } else
        {
            cloudAnalyseDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick()
    {
        destroyLayout();

        super.backBtnClick();
    }

    @Override
    public void destroyLayout()
    {
        mIsOpen = false;
        mIsShowPdf = false;
        filePath = null;

        mCloudServiceRoot = null;
        canAccept=false;
        canCancel=false;
        shareId=null;
        chatMsgId=null;

        unregisterBroadcast();

        if (cloudAnalyseDetailLayout != null)
        {
            mUiContainer.removeView(cloudAnalyseDetailLayout);
            cloudAnalyseDetailLayout = null;
            if(mSuperFileView!=null){
                mSuperFileView.onStopDisplay();
                mSuperFileView = null;
            }
        }

        if(mRenderer!=null){
            try
            {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
                mRenderer=null;
                mDescriptor=null;
            }
        }

    }

    @Override
    public void hiddenLayout()
    {
        // Hiding keeps the view attached, but isVisible becomes false, so result broadcasts only
        // set mIsStateChange until the screen shows again.
        if (cloudAnalyseDetailLayout != null)
        {
            cloudAnalyseDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible()
    {
        return cloudAnalyseDetailLayout != null && cloudAnalyseDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 获取新的云查询成功
     * @param ids
     */
    public void refreshNewAnalyseResult(ArrayList<String> ids)
    {
        if(mCloudServiceRoot==null||CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())){
            //do nothing
        }else{
            for (CloudService cs : mCloudServiceRoot.getCloudServices())
            {
                for (String id : ids)
                {
                    if(cs.id!=null&&id!=null){
                        if (cs.id.equals(id))
                            mIsStateChange = true;
                    }
                }

            }

            if(isVisible()&&mIsStateChange){
                refreshCloudServiceRoot();
                mIsStateChange = false;
            }

        }
    }

    /**
     * The share flags and ids are stored before the private setData, because that method draws the
     * top and bottom controls from them straight away.
     */
    public void setData(CloudServiceRoot root,boolean canAccept,boolean canCancel,String shareId,String chatMsgId){
        this.canAccept=canAccept;
        this.canCancel=canCancel;
        this.shareId=shareId;
        this.chatMsgId=chatMsgId;
        setData(root);
    }

    @Override
    public void showLayout()
    {
        List<BaseLayout> layouts = mUiMgr.getEntries();
        if(layouts.size()>0){
            BaseLayout bl = layouts.get(layouts.size() - 1);
            bl.hiddenLayout();
        }

        super.showLayout();

        if (cloudAnalyseDetailLayout != null)
        {
            destroyLayout();
        }

        addLayout();
    }

    @Override
    public void showLayoutFromStack()
    {
        addLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class PdfPageAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return  mRenderer.getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Pages are scaled to fit the measured view while keeping their aspect ratio, using
            // the smaller of the two ratios. Example: a 1080×1600 view and a 612×792 page give
            // ratios 1.7647 and 2.0202; 1.7647 is used, so the bitmap is 1080×1397 after
            // truncation.
            View v = mInflater.inflate(R.layout.item_pdf, null);
            PhotoView ivImg = (PhotoView) v.findViewById(R.id.iv_pdf);

            if (getCount() > position)
            {
                // open page with specified index
                PdfRenderer.Page page = mRenderer.openPage(position);

                double rate1 = (double) pdfWidth / (double) page.getWidth();
                double rate2 = (double) pdfHeight / (double) page.getHeight();
                double rate = rate1 < rate2 ? rate1 : rate2;

                // say we render for showing on the screen
                Bitmap bitmap = Bitmap.createBitmap(Double.valueOf(page.getWidth() * rate).intValue(), Double.valueOf(page.getHeight() * rate).intValue(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                ivImg.setImageBitmap(bitmap);

                // close the page
                page.close();

                container.addView(v);
            }
            // The inflated view doubles as the page key, which isViewFromObject and destroyItem
            // depend on.
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }
    }

    /**
     * 处理分析结果返回消息
     */
    private class NewAnalyseResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(ids);
        }
    }

    /**
     * Handles "cloud.result.none" the same way, so a request that ended without a result also
     * triggers a reload of the shown services.
     */
    private class NoAnalyseResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(ids);
        }
    }
}
