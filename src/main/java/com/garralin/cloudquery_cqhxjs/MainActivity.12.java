package com.garralin.cloudquery_cqhxjs;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_cqhxjs.entity.GwMassageDetail;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

    public ManagerHub pageManager;

    private Context context;
    private io.reactivex.b.a_2 disposables;

    private LocationOverlay dataHelper;
    private ViewGroup emptyView;
    private MapMgr mapMgr;
    List<ViewGroup> contentViews = new ArrayList<>();
    private StringBuffer errorBuffer = new StringBuffer();
    private boolean busy = false;

    private int lastContentHeight = 0;

    protected String[] permissions;

    Runnable pendingRunnable;
    Runnable delayedRunnable;

    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra, so the result is forwarded only when both the request
            // code and the result code were sent.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseLayout layer = pageManager.getTopEntry();

            // SnapDetailMgr pages get their own snap back handler; every other top page gets the
            // generic back action.
            if (layer instanceof SnapDetailMgr) {
                ((SnapDetailMgr)layer).snapBackBtnClick();
            } else {
                pageManager.getTopEntry().backBtnClick();
            }
        }
    }

    class GpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable revokedMessages = intent.getSerializableExtra("revoke");

            // The revoked list is read on a worker thread, while page closing and deletions run on
            // the UI thread because they touch the page stack and views.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    // Unchecked cast: the "revoke" extra must hold a list of GwMessage, or
                    // iterating it fails.
                    List<PubDef.GwMessage> list = (ArrayList<PubDef.GwMessage>)revokedMessages;

                    if (CollectionUtil.isNotEmpty(list)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                List<String> webIds = new ArrayList<>();
                                for (PubDef.GwMessage gwMessage : list) {

                                    String key = gwMessage.bizId;
                                    // bizId "6" carries a comma-separated list of web ids
                                    if ("6".equals(key)) {
                                        if (!TextUtils.isEmpty(gwMessage.data)) {
                                            String[] webIdA = gwMessage.data.split(",");
                                            // A data string such as "," splits into zero elements,
                                            // so this length check can be false even after the
                                            // empty-string test.
                                            if (webIdA.length > 0) {
                                                for (int i = 0; i < webIdA.length; ++i) {
                                                    // The contains check keeps web ids unique, e.g.
                                                    // "a,b,a" adds only a and b.
                                                    if (!webIds.contains(webIdA[i])) {
                                                        webIds.add(webIdA[i]);
                                                    }
                                                }
                                            }
                                        }
                                        // bizId "6" messages are only collected as web ids and
                                        // never reach the config task lookup below.
                                        continue;
                                    }

                                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(key);
                                    if (info == null) {
                                        continue;
                                    }

                                    // A task record without a local database path is removed and
                                    // skipped.
                                    if (TextUtils.isEmpty(info.locaDbpath)) {
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(key);
                                        continue;
                                    }

                                    File dbFile = new File(info.locaDbpath);
                                    // When the database file is missing, the message is skipped
                                    // and the task record is kept.
                                    if (!dbFile.exists()) {
                                        continue;
                                    }

                                    int action = gwMessage.action;

                                    // Action 14: delete the listed records from the task database
                                    if (action == 14) {
                                        ConfigTaskDao dao = new ConfigTaskHelper(info.locaDbpath);
                                        List<ConfigTaskInfo> tasks = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                                        if (CollectionUtil.isEmpty(tasks)) {
                                            return;
                                        }
                                        // Only the first task info row is used; its f_tablename
                                        // selects both the fields and the data table.
                                        ConfigTaskInfo task = tasks.get(0);

                                        List<TaskField> fields = dao.getTaskFieldsByTableName(TaskField.class, task.f_tablename);
                                        if (CollectionUtil.isEmpty(fields)) {
                                            continue;
                                        }

                                        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context, info.locaDbpath, task.f_tablename, fields);

                                        GwMassageDetail massageDetail = JSON.parseObject(gwMessage.userData, GwMassageDetail.class);
                                        if (massageDetail == null) {
                                            continue;
                                        }

                                        List<String> ids = massageDetail.getDataIds();

                                        if (CollectionUtil.isEmpty(ids)) {
                                            continue;
                                        }

                                        for (String id : ids) {
                                            // The top entry is read again for each id, because
                                            // closing a detail page for an earlier id changes the
                                            // stack.
                                            BaseLayout layer = pageManager.getTopEntry();
                                            if (layer instanceof ConfigTaskTubanDetailMgr) {
                                                if (id.equals(((ConfigTaskTubanDetailMgr)layer).getTubanId())) {
                                                    ((ConfigTaskTubanDetailMgr)layer).snapBackBtnClick();
                                                    // When closing leaves the page stack empty and only
                                                    // one content view remains, the empty view and
                                                    // default layers come back.
                                                    if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                        emptyView.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            }

                                            // The same id matches data rows by f_id and media rows
                                            // by f_galleryid.
                                            dataManager.deleteData(" f_id = ? ", new String[]{id});
                                            dataManager.deleteMedia(" f_galleryid = ? ", new String[]{id});

                                        }
                                        // Action 15: close the task's pages and remove its database
                                    } else if(action == 15) {
                                        // Pages close from the top down: the detail page first,
                                        // then a list page under it, but only when its bizId
                                        // matches the message key.
                                        BaseLayout layer = pageManager.getTopEntry();
                                        if (layer instanceof ConfigTaskTubanDetailMgr) {
                                            if (key.equals(((ConfigTaskTubanDetailMgr)layer).getBizId())) {
                                                ((ConfigTaskTubanDetailMgr)layer).snapBackBtnClick();

                                                BaseLayout layer_1 = pageManager.getTopEntry();
                                                if (layer_1 instanceof ConfigTaskListMgr) {
                                                    if (key.equals(((ConfigTaskListMgr)layer_1).getBizId())) {
                                                        layer_1.backBtnClick();

                                                        if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                            emptyView.setVisibility(View.VISIBLE);
                                                            showDefaultLayers();
                                                        }
                                                    }
                                                }


                                                // This check repeats because only the detail page
                                                // may have closed when the list page below belongs
                                                // to another bizId.
                                                if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    showDefaultLayers();
                                                }
                                            }
                                        } else if (layer instanceof ConfigTaskListMgr) {
                                            if (key.equals(((ConfigTaskListMgr)layer).getBizId())) {
                                                layer.backBtnClick();

                                                if (pageManager.getEntries().size() == 0 && contentViews.size() == 1) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    showDefaultLayers();
                                                }
                                            }
                                        }

                                        // The file is deleted only after the pages that could read
                                        // it are closed, and the task record is removed whether or
                                        // not the delete succeeds.
                                        dbFile.delete();
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(key);
                                    }
                                }
                                // All collected web ids are removed in one call after the loop,
                                // and errors are appended to the shared errorBuffer.
                                if (webIds.size() > 0) {
                                    GalleryDao.getInstance(MainActivity.this.context).deleteDczfWebInfo(webIds, errorBuffer);
                                }
                            }
                        });

                    }
                    // 通知一下  数据变化了
                    Intent dataChange = new Intent("task.change");
                    dataChange.putExtra("isAdd", false);
                    // Only the first message's bizId is sent, and an empty string is sent when
                    // there are no messages.
                    dataChange.putExtra("bizid", CollectionUtil.isNotEmpty(list) ? list.get(0).bizId : "");
                    MainActivity.this.context.sendBroadcast(dataChange);
                }
            });
        }
    }

    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullMessagesIfOnline();
        }
    }

    class GwMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                int stateposition = intent.getIntExtra("TASK_LAYER_RECIVER_STR", -1);
                // An intent carrying this value skips all handling, including the refreshes below.
                if (stateposition == 95271) {
                    return;
                }
            }

            if (null != intent) {
                Serializable data = intent.getSerializableExtra("message");
                if (data != null) {
                    List<PubDef.GwMessage> messages = (List<PubDef.GwMessage>) data;

                    for (PubDef.GwMessage message : messages) {
                        if (message != null) {
                            // Types 2 and 3 share one handler; type 7 is acted on only for the
                            // work group dismiss action.
                            if (message.type == 2) {
                                handleMessage2(message, ActivityCollector.getTopActivity());
                            } else if (message.type == 3) {
                                handleMessage2(message, ActivityCollector.getTopActivity());
                            } else if (message.type == 7) {
                                if (message.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
                                    deleteChatAndNotify(message);
                                }
                            }
                        }
                    }
                }
            }
            //通知地图界面消息刷新
            if (mapMgr != null) {
                // The map message view is refreshed even when the intent carried no messages.
                mapMgr.refreshMsgView();
            }

            //每日任务界面有消息刷新
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }
        }

    }

    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //通知地图界面消息刷新
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }

            //每日任务界面有消息刷新
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }

            //通知MY界面消息刷新
            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }

    }
    
}
