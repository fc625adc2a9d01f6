package com.garralin.cloudquery_cqhxjs.workmate.Chat;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.List;

/**
 * Opens items referenced in a chat (config tasks, gallery entries, tasks, user details) by loading
 * them from local storage and starting MainActivity with them as extras. Each missing or failed
 * lookup ends in a toast or snackbar, and nothing is launched.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private ViewGroup viewGroup;
    private ProgressDialog mProgressDialog;
    private boolean m_bResult;
    private SurveyApp mApp;
    private int m_ChatType;

    /**
     * Error buffer shared by every lookup in this class. Its text is shown in the failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();

    private void seeMyShareConfigTask(String chatTo, String taskId, int marketType, String txt, String msgId,String shareId) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(chatTo)) {
            ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
            return;
        }
        ConfigTaskDao configTaskDao = null;
        AllConfigTaskInfoHelper allHelper = AllConfigTaskInfoHelper.getHelper();
        // The chat target selects a per-target local database. Without a record or a path the task
        // is reported as missing.
        LownerConfigInfo lowerConfigTask = allHelper.getLowerConfigTask(chatTo);
        if (lowerConfigTask != null && !TextUtils.isEmpty(lowerConfigTask.locaDbpath)) {
            String localPath = lowerConfigTask.locaDbpath;
            ConfigTaskHelper taskHelper = new ConfigTaskHelper(localPath);
            configTaskDao = taskHelper;
            // Only the first config task info is used. Its f_tablename names the table that holds
            // the record to open.
            List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
            if (CollectionUtil.isEmpty(configTaskInfos)) {
                ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            } else {
                ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
                String f_tablename = configTaskInfo.f_tablename;
                if(TextUtils.isEmpty(f_tablename)){
                    ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
                }  else {
                    List<TaskField> taskFieldsByTableName = configTaskDao.getTaskFieldsByTableName(TaskField.class, f_tablename);

                    if (CollectionUtil.isEmpty(taskFieldsByTableName)) {
                        ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
                    } else {
                        // quotes in the id are doubled so it stays inside the SQL string literal
                        String str = "select * from " + configTaskInfo.f_tablename + " where f_id  =  '" + taskId.replace("'", "''") + "'";

                        // Only the first matching row is opened. Query errors are appended to
                        // strErr.
                        List<ConfigTaskTuban> configTaskTubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, localPath, f_tablename, taskFieldsByTableName).selectDatas(str, strErr);

                        if (CollectionUtil.isEmpty(configTaskTubans)) {
                            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
                        } else {
                            ConfigTaskTuban configTaskTuban = configTaskTubans.get(0);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("taskTaskInfo", configTaskInfo);
                            intent.putExtra("taskTaskTuban", configTaskTuban);
                            intent.putExtra("isOnline", false);

                            // With marketType 2 the viewer gets canCancel false and no msgId,
                            // shareId or userTarget. Any other value allows cancelling and carries
                            // them.
                            if (marketType == 2) {
                                intent.putExtra("canCancel", false);
                            } else {
                                intent.putExtra("canCancel", true);
                                intent.putExtra("msgId", msgId);
                                // A shareId that is non-empty and not the literal text "null" (any
                                // case) is sent as "shareId". Otherwise the chat target goes as
                                // "userTarget", so MainActivity gets exactly one of the two.
                                if (shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null"))
                                    intent.putExtra("shareId", shareId);
                                else
                                    intent.putExtra("userTarget", txt);
                            }
                            // Every launched viewer also receives the chat type and both the
                            // personal and group objects, whichever chat kind this is.
                            intent.putExtra("chatType", m_ChatType);
                            intent.putExtra("personal", m_personal);
                            intent.putExtra("workGroup", m_workGroup);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
        }
    }

    private void seeMyShareGallery(String taskId, int marketType, String chatTo, String msgId,String shareId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }

        Gallery tempGallery = new Gallery();
        tempGallery.setFromId(taskId);
        boolean bExists = GalleryDao.getInstance(mContext).galleryExistsInDb(tempGallery, strErr);

        if (!bExists) {
            // If no gallery has taskId as its fromId, taskId is treated as a server id. The local
            // id it maps to replaces fromId and existence is checked again, and the item counts as
            // missing only if both checks fail.
            String serverId = GalleryDao.getInstance(mContext).loadGalleryIdByServerId(taskId, strErr);
            if (!TextUtils.isEmpty(serverId)) {
                tempGallery.setFromId(serverId);
                bExists = GalleryDao.getInstance(mContext).galleryExistsInDb(tempGallery, strErr);
            }

            if (!bExists) {
                //弹框提示任务不存在

                if (viewGroup != null) {
                    TSnackbar snackbar = TSnackbar.a(viewGroup, "该随手拍不存在，可能被删除！", 0, 0);
                    // 50 dp is converted to pixels for the device density before being passed.
                    snackbar.a(0, DensityUtil.dip2px(mContext, 50));
                    snackbar.a(Prompt.WARNING);   //设置提示样式
                    snackbar.a();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "该随手拍不存在，可能被删除！");
                }
                return;
            }
        }

        // This fills tempGallery from its fromId, which may be the id resolved from the server id
        // above. On failure the reason is read from strErr.
        if (!GalleryDao.getInstance(mContext).getGalleryByShareIdInDb(tempGallery, strErr)) {
            ToastUtil.showMsg(mContext, "获取随手拍信息失败：" + strErr);
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("gallery", tempGallery);
            intent.putExtra("isOnline", false);

            if (marketType == 2) {
                intent.putExtra("canCancel", false);
            } else {
                intent.putExtra("canCancel", true);
                intent.putExtra("msgId", msgId);
                if (shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null"))
                    intent.putExtra("shareId", shareId);
                else
                    intent.putExtra("userTarget", chatTo);
            }
            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);
            mContext.startActivity(intent);
        }
    }

    private void seeMyShareTask(String taskId, int marketType, String chatTo, String msgId,String shareId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(taskId);
        TaskDczfTb taskDczfTb = new TaskDczfTb();
        boolean bExists = GalleryDao.getInstance(mContext).checkDczfTaskByShareIdInDb(taskDczfPrj, strErr);

        if (!bExists) {
            //弹框提示任务不存在
            if (viewGroup != null) {
                TSnackbar snackbar = TSnackbar.a(viewGroup, "该任务不存在，可能被删除！", 0, 0);
                snackbar.a(0, DensityUtil.dip2px(mContext, 50));
                snackbar.a(Prompt.WARNING);   //设置提示样式
                snackbar.a();
            } else {
                ToastUtil.showMsgInCenterShort(mContext, "该任务不存在，可能被删除！");
            }
            return;
        }
        else{
            // The id is set only after the existence check passes. Both lookups below use taskId
            // directly.
            taskDczfPrj.setId(taskId);
        }

        if (!GalleryDao.getInstance(mContext).getDczfPrjById(taskId, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
        } else if (!GalleryDao.getInstance(mContext).getDczfTbsByPrjId(taskId, taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("taskDczfPrj", taskDczfPrj);
            intent.putExtra("taskDczfTb", taskDczfTb);
            intent.putExtra("isOnline", false);

            if (marketType == 2) {
                intent.putExtra("canCancel", false);
            } else {
                intent.putExtra("canCancel", true);
                intent.putExtra("msgId", msgId);
                if (shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null"))
                    intent.putExtra("shareId", shareId);
                else
                    intent.putExtra("userTarget", chatTo);
            }

            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);
            mContext.startActivity(intent);
        }
    }

    private void seePersonalDetails(final String m_userName) {
        // Offline logins are refused first, then the network is checked. The dialog and the server
        // request start only when both pass.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        } else {
            if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }else{
                {
                    mProgressDialog.setTitle("用户信息获取中…");
                    mProgressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 200 ms pause before the server call. An interrupt is only
                                // logged, and the call still proceeds.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            final Personal personal = new Personal();
                            // Runs on a worker thread. m_bResult is written here and read by the
                            // UI runnable posted after it.
                            m_bResult = mApp.getSurveyLogic().searchWorkGroupInfoToServer(m_userName, personal, strErr);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_bResult) {
                                        // The dialog is dismissed on both branches, before
                                        // navigating or showing the error.
                                        mProgressDialog.dismiss();
                                        PersonalDetailActivity.startFromChat(ChatActivity.this, personal);
                                    } else {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(ChatActivity.this, "查看用户信息失败！" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike seeMyShareTask, this does no existence check and sends no canCancel, msgId, shareId
     * or userTarget extras.
     */
    private void seeTask(String taskId, String chatTo, String msgId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(taskId);
        TaskDczfTb taskDczfTb = new TaskDczfTb();

        if (!GalleryDao.getInstance(mContext).getDczfPrjByFromId(taskId, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
        } else if (!GalleryDao.getInstance(mContext).getDczfTbsByPrjId(taskDczfPrj.getId(), taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "该任务已删除!");
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("taskDczfPrj", taskDczfPrj);
            intent.putExtra("taskDczfTb", taskDczfTb);
            intent.putExtra("isOnline", false);
            intent.putExtra("chatType", m_ChatType);
            intent.putExtra("personal", m_personal);
            intent.putExtra("workGroup", m_workGroup);
            mContext.startActivity(intent);
        }
    }

}
