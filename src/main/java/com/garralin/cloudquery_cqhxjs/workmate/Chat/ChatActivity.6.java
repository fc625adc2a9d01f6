package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudTag;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen that can preview cloud query and cloud analysis results shared in messages.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private ChatAdapter chatAdapter;
    private List<ChatMessage> chatList = new ArrayList<>();
    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;
    StringBuffer strErr = new StringBuffer();
    private int m_ChatType;
    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();
    /**
     * Records which chat message needs its share state refreshed. Broadcasts without a msgId are
     * ignored. A missing shareoper reads as 0.
     */
    private class ShareOperReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            int shareoper = intent.getIntExtra("shareoper", 0);
            String shareAcceptedId = intent.getStringExtra("shareAcceptedId");
            if(!TextUtils.isEmpty(msgId)) {
                mNeedUpdateMsgId = msgId;
                mShareOperType = shareoper;
                mShareAcceptedId = shareAcceptedId;
            }
        }
    }
    /**
     * Checks run in order: non-empty shareId, online login, then network. The fetch, download and
     * import then run off the UI thread. Every exit from the worker dismisses the dialog on the UI
     * thread. Success opens MainActivity with the share, message and chat context.
     */
    private void previewCloud(String shareId, String msgId, int analyseType, boolean isSent, int shareState){
        if(TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // One dialog is created lazily and reused across previews. Each call only resets its
        // message.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // Filled by the worker thread. It is read only on that thread after the call returns.
        List<CloudService> services = new ArrayList<>();
        ThreadUtil.runOnSubThreadS(new Runnable() {

            @Override
            public void run() {
                // A successful call that returns no services counts as a failure. This keeps the
                // services.get(0) below from running on an empty list.
                if(!mApp.getSurveyLogic().previewShareCloud(shareId, services, strErr)
                        || services.size()==0){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());

                            // The cancel or delete status comes only from the text of strErr. A
                            // cancelled share stores 2 and a deleted one stores 3. The database is
                            // updated first, and the in-memory list changes only if that succeeds.
                            if (strErr.toString().contains("分享已被取消")) {
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
                                    // Only the first message with this id is updated, then the
                                    // adapter is given the whole list again.
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (chatList.get(i).getId().equals(msgId)) {
                                            chatList.get(i).setIsSaveShare(2);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null){
                                        chatAdapter.setChatList(chatList);
                                    }
                                }
                            }else if(strErr.toString().contains("已被删除")){
                                // Same flow as the cancel branch, but records 3 for a share the
                                // server reports as deleted.
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(3, null, msgId, strErr)) {
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (chatList.get(i).getId().equals(msgId)) {
                                            chatList.get(i).setIsSaveShare(3);
                                            break;
                                        }
                                    }
                                    if(chatAdapter != null){
                                        chatAdapter.setChatList(chatList);
                                    }
                                }
                            }
                        }
                    });

                    return;
                }
                //查找获取到的云查询（云分析）结果是否与用户拥有的结果（云分析）配置一一对应，如果获取到的云查询（云分析）在自己的配置中，则进行浏览
                boolean contain = false;
                List<CloudTag> cloudTags = new ArrayList<>() ;
                List<CloudTag> analyseList = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> cloudList = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
                if(analyseList!=null && analyseList.size()>0){
                    cloudTags.addAll(analyseList);
                }
                if(cloudList!=null && cloudList.size()>0){
                    cloudTags.addAll(cloudList);
                }
                if(!CollectionUtil.isEmpty(cloudTags)){
                    for (CloudService serv:
                            services) {
                        boolean has = false;
                        for (CloudTag cloudTag:
                                cloudTags) {
                            if(serv.tag.equals(cloudTag.getTag())){
                                has = true;
                                break;
                            }
                        }
                        // Every returned service's tag must appear among the user's tags. A single
                        // unknown tag rejects the whole share, even if earlier services matched.
                        if(!has){
                            contain = false;
                            break;
                        }
                        contain = true;
                    }
                }
                if(!contain){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog!=null &&mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            if(analyseType == 0){
                                ToastUtil.showMsgInCenterLong(mContext,"您的云查询权限不足，无法查看和接收");
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext,"您的云分析权限不足，无法查看和接收");
                            }
                        }
                    });
                }else{
                    // Declared final so the UI runnable below can capture it. Every path that
                    // reaches the launch assigns it exactly once. For type 0 it is the chosen
                    // service's requestId; otherwise it is the first service's requestId.
                    final String cloudId;
                    String requestId = services.get(0).requestId;
                    if(analyseType == 0){
                        StringBuilder builder = new StringBuilder();
                        for (CloudService c : services) {
                            if(c.typeMark == 0){
                                builder.append(c.tag);
                            }
                        }
                        // Picks one service by tag priority: 重庆基础, then 重庆高级, 基础查询, 专题, 高级查询. Only
                        // the first keyword found in the typeMark 0 tags is used. Each loop scans
                        // all services, not just typeMark 0, and does not break, so the last
                        // matching index wins. If no keyword matches, index stays 0 and the first
                        // service is used.
                        int index = 0;
                        if(builder.toString().contains("重庆基础")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("重庆基础")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("重庆高级")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("重庆高级")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("基础查询")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("基础查询")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("专题")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("专题")){
                                    index = i;
                                }
                            }
                        }else if(builder.toString().contains("高级查询")){
                            for (int i =0;i<services.size();i++){
                                if(services.get(i).tag.contains("高级查询")){
                                    index = i;
                                }
                            }
                        }
                        CloudService cloudService = services.get(index);

                        cloudId = cloudService.requestId;
                        // The id names the temp file and the download request, so an empty id
                        // stops here after the row choice. The dialog is known to exist because it
                        // was created before the thread started.
                        if(TextUtils.isEmpty(cloudService.id)){
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,"获取到的云查询数据id为空");
                                }
                            });
                            return;
                        }
                        // These fields are set before the insert so the stored row already holds
                        // them. State 0 marks the row as not yet finished. isPreview is true only
                        // on the receiving side.
                        cloudService.type = 2;
                        cloudService.state = 0;
                        cloudService.isPreview = !isSent;
                        //插入到数据库中
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                }
                            });
                            return;
                        }
                        if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,"数据加载失败：" + strErr);
                                }
                            });
                            return;
                        }
                        // The downloaded result is expected at CLOUD_TEMP_PATH/<id>.db. A
                        // successful download call alone is not trusted; the file's presence is
                        // checked too.
                        String path = SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db";
                        if (!FileUtil.isFileExist(path)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext,"数据下载失败");
                                }
                            });
                            return;
                        }
                        try {
                            long size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                            // A zero-byte result still exists on disk, so size is checked
                            // separately. The row is marked state 3 before giving up. If that
                            // state update fails, it is only logged.
                            if (size == 0) {
                                cloudService.state = 3;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                    Log.e("haha", "run: "+strErr);
                                }
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext,"云查询分析失败");
                                    }
                                });
                                return;
                            }
                        } catch (IOException e) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext,"数据读取失败");
                                }
                            });
                            return;
                        }

                        //将数据导入本地数据库中
                        CloudDbManager dbManager = CloudDbManager.getInstance(mContext);
                        // The downloaded file is merged into the local store against the current
                        // cloud node list. Only after this succeeds is the viewer opened.
                        if (!dbManager.importCloudFromDownload(mApp.getCloudNodeList(),
                                path, strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext,"数据获取失败：" + strErr);
                                }
                            });
                            return;
                        }
                    }else if(analyseType == 1){
                                    // Only typeMark 1 services are inserted and downloaded; other
                                    // services are ignored here. The first failure stops the loop.
                                    // Services handled before it stay in the database and on disk.
                                    for (CloudService cloudService:
                                            services) {
                                        if(cloudService.typeMark == 1){
                                            cloudService.type = 2;
                                            cloudService.state = 0;
                                            cloudService.isPreview = !isSent;

                                            //插入到数据库中
                                            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据写入失败");
                                                    }
                                                });
                                                return;
                                            }
                                            //开始下载数据
                                            String dir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + cloudService.requestId + File.separator + cloudService.id+ File.separator;
                                            // Numeric numbers below the last analyse number plus 2
                                            // get a "NO." prefix. With bh "5" and a last number of
                                            // 4, 5 < 6 gives "NO.5", so the file is "NO.5" + tag +
                                            // "p.pdf". The last number is read after this
                                            // service's row was inserted above.
                                            String bh = cloudService.bh;
                                            //判断是否是数字
                                            if(StringUtil.isNumeric(cloudService.bh) && Integer.valueOf(cloudService.bh)<CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr)+ 2){
                                                bh = "NO."+cloudService.bh;
                                            }
                                            String fileName = bh + cloudService.tag +"p.pdf";
                                            if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(dir, fileName, 1,cloudService.requestId,cloudService.tag, strErr)) {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据下载失败");
                                                    }
                                                });
                                                return;
                                            }
                                            // The path is rebuilt from dir and fileName so the
                                            // existence check looks at the same file the download
                                            // was asked to write.
                                            cloudService.pdfPath = dir + fileName;
                                            if (!FileUtil.isFileExist(cloudService.pdfPath)){
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据下载失败");
                                                    }
                                                });
                                                return;
                                            }
                                            long size;
                                            try {
                                                size = FileUtil.getFileSize(cloudService.pdfPath);
                                            } catch (IOException e) {
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"数据读取失败");
                                                    }
                                                });
                                                return;
                                            }
                                            if(size == 0){
                                                cloudService.state = 3;
                                                Log.e("haha", " 获取到的pdf文件大小为0");
                                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                                    Log.e("haha", "run: "+strErr);
                                                }
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"云分析失败");
                                                    }
                                                });
                                                return;
                                            }

                                            // State 1 is stored only when a PDF path is present. A
                                            // failed update is logged and does not stop the loop.
                                            if (!TextUtils.isEmpty(StringUtil.getString(cloudService.pdfPath, "null", ""))) {
                                                cloudService.state = 1;
                                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cloudService, strErr)) {
                                                    Log.e("haha", "run: "+strErr);
                                                }
                                            }else{
                                                cloudService.state = 3;
                                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                                    Log.e("haha", "run: "+strErr);
                                                }
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        ToastUtil.showMsg(mContext,"云分析失败");
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                    }
                                    // Analysis results are opened by the shared requestId, taken
                                    // from the first service, not by a per-service id.
                                    cloudId = requestId;
                    }else{
                        // Any other analyse type does no download or import and just opens the
                        // viewer with the first service's requestId.
                        cloudId = requestId;
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog != null && mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("cloudid", cloudId);
                            intent.putExtra("analyseType", analyseType);
                            // The sender may cancel the share unless shareState is 2. The receiver
                            // is instead offered to accept it.
                            if(isSent){
                                if(shareState == 2){
                                    intent.putExtra("canCancel", false);
                                }else {
                                    intent.putExtra("canCancel", true);
                                }
                            }else{
                                intent.putExtra("canAccept", true);
                            }
                            intent.putExtra("shareId", shareId);
                            intent.putExtra("msgId", msgId);
                            intent.putExtra("chatType", m_ChatType);
                            intent.putExtra("personal", m_personal);
                            intent.putExtra("workGroup", m_workGroup);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        });
    }
}
