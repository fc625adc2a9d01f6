package com.garralin.cloudquery_cqhxjs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.popup.AuthorizationPopup;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * Central activity that receives results and broadcasts and routes them to the page manager and
 * the map manager.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    private ViewGroup emptyView;
    private ViewGroup contentContainer;
    private MapView mapView;
    private SurveyApp surveyApp;
    private MapMgr mapMgr;
    public ManagerHub pageManager;
    private LocationOverlay locationOverlay;
    private ProgressDialog progressDialog;


    private CompositeDisposable disposables;

    private boolean autoLogin = false;
    /**
     * One buffer is shared by every DAO and logic call in this class, including calls on
     * background threads. StringBuffer keeps those appends synchronized.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private ConfigTaskInfo configTaskInfo;
    private TaskDczfTb dczfTable;
    private boolean busy = false;
    private String cloudId;
    protected String[] permissions;
    private Context context;
    private int pendingRequest;
    private boolean autoRefresh = true;
    Runnable taskRunnable;
    Runnable postRunnable;
    Runnable delayedRunnable;
    Runnable timerRunnable;
    private Handler handler;

    /**
     * 任务接收，更新
     */
    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null) {
                    // Each task type named in the broadcast refreshes its own map layer. A missing
                    // list does nothing.
                    for (String layerType : taskTypes) {
                        mapMgr.taskLayerReciverRefresh(layerType);
                    }
                }
            }
        }
    }

    /**
     * activity接收
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra. The broadcast is forwarded only when both codes are
            // present, and it then goes through the same dispatch as a real activity result.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * 后退键按压接收
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Snap detail pages get their own back handling. Every other top page receives the
            // ordinary back button click.
            BaseLayout baseLayout = pageManager.getTopEntry();
            if (baseLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseLayout).snapBackBtnClick();
            } else {
                pageManager.getTopEntry().backBtnClick();
            }
        }
    }

    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullMessagesIfOnline();
        }
    }

    /**
     * 消息刷新接收
     */
    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            // The daily task list is refreshed only while it is in the page stack, and the user
            // page only while it is visible.
            if (pageManager.getDailyTaskList().isLayoutInStack()) {
                pageManager.getDailyTaskList().refreshMsgView();
            }
            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location service gets the map's sensor back on every result, before any request code
        // is examined.
        surveyApp.getLocationService().setSensor(mapMgr.getSensor());
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {//切换地区回来
                int tag = data.getIntExtra("fromTag", 0);
                final PubDef.AreaEntity areaEntity = (PubDef.AreaEntity) data.getSerializableExtra("area");
                if (tag == SwitchAreaActivity.FROM_SWITCH_AREA)
                {
                    // The same county code means the area did not change, so nothing is reloaded.
                    if (areaEntity.countyCode.equals(surveyApp.getCurAreaEntity().countyCode)) {
                        //地区不变
                    } else {
                        progressDialog.setTitle("正在进入" + areaEntity.countyName);
                        progressDialog.show();
                        // The area switch runs in a posted callback at least 100 ms later, so
                        // show() returns before the work starts. The result comes back through
                        // autoLogin and errorBuffer, and the handler is signalled with message 3.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {  //这里把耗时做的事写里面
                                autoLogin = surveyApp.switchArea(areaEntity, errorBuffer);
                                if (autoLogin) {
                                }
                                handler.sendEmptyMessage(3);
                            }
                        }, 100);
                    }
                } else if (tag == SwitchAreaActivity.FROM_EXPORT) {

                }
            } else if (requestCode == 12) {
                Task task = new Task();
                task.setCode(data.getStringExtra("taskcode"));
                task.setName(data.getStringExtra("taskname"));
                // The task is rebuilt from the returned code and name alone before being opened.
                pageManager.getWyjzMgrD().openTask(task);
            } else if (requestCode == 1) {
            } else if (requestCode == 21 ||
                    requestCode == 22 ||
                    requestCode == 23 ||
                    requestCode == 24 ||
                    requestCode == 25
            ) {
                // Request codes 21 to 25 belong to the WyjzMgrC page and are passed through
                // unchanged.
                pageManager.getWyjzMgrC().onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 71) {
                // Each guard below ends the method early: the result must come from tag 1, report
                // an added gallery, ask for the detail view and carry a non-empty id. An early
                // return also skips super.onActivityResult at the end.
                int tag = data.getIntExtra("from_tag", 0);
                if (tag != 1)
                    return;
                boolean add = data.getBooleanExtra("isAdd", false);
                if (!add)
                    return;
                //增加相册后 手动显示打开插入的相册
                final boolean isShowDetail = data.getBooleanExtra("is_show_gallery_detail", false);
                if (!isShowDetail)
                    return;
                final String galleyId = data.getStringExtra("gallery_id");
                if (TextUtils.isEmpty(galleyId) || galleyId.equals(""))
                    return;
                Gallery gallery = new Gallery();
                gallery.setId(galleyId);
                // A gallery already stored with a shape opens at once. Otherwise a new gallery is
                // built at the current location and named from it off the main thread.
                if (GalleryDao.getInstance(context).fillGalleryFromDb(gallery, errorBuffer)) {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        showMapLayers(false, false, false, false, false, false, false, false, false, false);
                        pageManager.getSnapDetail().showLayout(gallery, true, false, false, false, null, null, null);
                        return;
                    }
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.show();
                // The name lookup runs upstream of transformerToMain, and the consumers touch
                // views and dialogs on the main thread.
                Disposable rxDisposeable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        StringBuffer name = new StringBuffer();
                        // E6 coordinates are integer micro-degrees, so dividing by 1E6 gives
                        // decimal degrees, e.g. 116397000 becomes 116.397.
                        if (GalleryDao.getInstance(context).getGalleryName(surveyApp, locationOverlay.getGeoPoint().getLongitudeE6() / 1E6, locationOverlay.getGeoPoint().getLatitudeE6() / 1E6, name, errorBuffer)) {
                            emitter.onNext(name.toString());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(errorBuffer.toString()));
                        }
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String name) throws Exception {
                                Gallery gallery1 = new Gallery();
                                gallery1.setId(galleyId);
                                gallery1.setLon(locationOverlay.getGeoPoint().getLongitudeE6() / 1E6);
                                gallery1.setLat(locationOverlay.getGeoPoint().getLatitudeE6() / 1E6);
                                gallery1.setName(name);
                                gallery1.setCreatTime(System.currentTimeMillis() + "");
                                // getGallerySize returns -1 on error, and errorBuffer then holds
                                // the reason.
                                int galleryNums = GalleryDao.getInstance(context).getGallerySize(errorBuffer);
                                if (galleryNums == -1) {
                                    ToastUtil.showMsgInCenterLong(context, "getGallerySize获取随手拍数目出错：" + String.valueOf(errorBuffer));
                                } else {
                                    // The number is padded to two digits: 5 gives "05号" and 12
                                    // gives "12号". When the count comes back as -1 the gallery
                                    // keeps no gallery name.
                                    String galleryName = (galleryNums < 10) ? "0" + galleryNums + "号" : galleryNums + "号";
                                    gallery1.setGalleryName(galleryName);
                                }
                                // The dialog is closed before the save, so a failed save still
                                // leaves no dialog open.
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (!GalleryDao.getInstance(context).saveOrUpdateGallery(gallery1, true, errorBuffer)) {
                                    Toast.makeText(context, "strErr:" + String.valueOf(errorBuffer), Toast.LENGTH_SHORT).show();
                                }

                                if (isShowDetail) {
                                    showMapLayers(false, false, false, false, false, false, false, false, false, false);
                                    pageManager.getSnapDetail().showLayout(gallery1, true, false, false, false, null, null, null);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if ((progressDialog != null) && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                // The subscription is kept in the composite so it can be disposed together with
                // the activity's other work.
                disposables.add(rxDisposeable);
            } else if (requestCode == 13) {
                if (pageManager.getQuickSnap().isLayoutInStack()) {
                    pageManager.getQuickSnap().refrashDatas();
                }
            } else if (requestCode == 14) {
                if (pageManager.getDailyTaskTbList().isLayoutInStack()) {
                    pageManager.getDailyTaskTbList().refreshDatas();
                }
            } else if (requestCode == 6) {
                // Views are refreshed only when the caller explicitly set is_refresh to true.
                if (data != null && data.hasExtra("is_refresh") && data.getBooleanExtra("is_refresh", false)) {
                    if (mapMgr != null) {
                        mapMgr.refreshMsgView();
                    }
                    if (pageManager.getDailyTaskList().isLayoutInStack()) {
                        pageManager.getDailyTaskList().refreshMsgView();
                    }
                }
            } else if (requestCode == 15) {
                if (data != null) {
                    String codedContent = data.getStringExtra("codedContent");
                    // The scanned text is routed by prefix: "login:", "workGroup:" and "Tools:".
                    // Anything else is treated as a user search key.
                    if (codedContent.startsWith("login:")) {//扫码登录
                        new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // The work is added to the composite so it ends with the
                                        // activity. The dialog is closed in both the success and
                                        // the error consumer.
                                        disposables.add(Flowable.just(codedContent)
                                                .flatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String codedContent) throws Exception {
                                                        if (codedContent.contains(":")) {
                                                            // split(":")[1] takes only the text between the
                                                            // first and second colon, e.g. "login:ab12" gives
                                                            // "ab12" and "login:ab:12" gives "ab".
                                                            String key = codedContent.split(":")[1];
                                                            boolean isOk = surveyApp.getSurveyLogic().loginQRCode(key, errorBuffer);
                                                            // A failed login becomes an error carrying the
                                                            // errorBuffer text, so the error consumer shows it
                                                            // instead of the "key wrong" toast.
                                                            return isOk ? Flowable.just(isOk) : Flowable.<Boolean>error(new Throwable(errorBuffer.toString()));
                                                        } else {
                                                            return Flowable.just(false);
                                                        }
                                                    }
                                                }).compose(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                .subscribe(new Consumer<Boolean>() {
                                                    @Override
                                                    public void accept(Boolean isOk) throws Exception {
                                                        if (isOk) {
                                                            ToastUtil.showMsg(context, "登录成功!");
                                                        } else {
                                                            ToastUtil.showMsg(context, "返回的key错误!");
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        ToastUtil.showMsg(context, throwable.toString());
                                                        dialog.dismiss();
                                                    }
                                                }));
                                    }
                                })
                                .setTitle("确认登录?").create().show();
                    } else if (codedContent.startsWith("workGroup:")) {//扫码加入工作组
                        new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        disposables.add(Flowable.just(codedContent)
                                                .flatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String codedContent) throws Exception {
                                                        boolean isOk = surveyApp.getSurveyLogic().applyWorkGroupByQRCode(codedContent, errorBuffer);
                                                        // A refusal from the server also arrives as an error
                                                        // with the errorBuffer text, so the error consumer
                                                        // shows the reason.
                                                        return isOk ? Flowable.just(isOk) : Flowable.<Boolean>error(new Throwable(errorBuffer.toString()));
                                                    }
                                                }).compose(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                .subscribe(new Consumer<Boolean>() {
                                                    @Override
                                                    public void accept(Boolean isOk) throws Exception {
                                                        dialog.dismiss();
                                                        if (isOk) {
                                                            ToastUtil.showMsgInCenterLong(context, "加入成功!");
                                                        } else {
                                                            ToastUtil.showMsgInCenterLong(context, "加入失败!");
                                                        }
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        dialog.dismiss();
                                                        ToastUtil.showMsgInCenterLong(context, "加入失败：" + throwable.getMessage());
                                                    }
                                                }));
                                    }
                                })
                                .setTitle("确认加入?").create().show();
                    } else if (codedContent.startsWith("Tools:")) {
                        JSONObject jsonObject = null;
                        try {
                            // Everything after "Tools:" must be a JSON object. A parse failure
                            // shows a toast and returns before the popup and before
                            // super.onActivityResult.
                            jsonObject = new JSONObject(codedContent.substring("Tools:".length()));
                        } catch (JSONException e) {
                            ToastUtil.showMsgInCenterLong(context, "解析二维码失败：" + e.getMessage());
                            return;
                        }
                        AuthorizationPopup authorizationPopup = new AuthorizationPopup(context, jsonObject);
                        authorizationPopup.showAtLocation(emptyView.getRootView(), Gravity.BOTTOM, 0, 0);
                    } else {//添加人员
                        progressDialog.setTitle("用户搜索中…");
                        progressDialog.show();
                        final Personal person = new Personal();
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // The server search runs on a worker thread. Dialog and navigation
                                // calls are moved back with runOnUiThread.
                                final boolean result = surveyApp.getSurveyLogic().searchWorkGroupInfoToServer(codedContent, person, errorBuffer);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result) {
                                            progressDialog.dismiss();
                                            // A successful search that fills no id means no such
                                            // user exists.
                                            if (TextUtils.isEmpty(person.getId())) {
                                                ToastUtil.showMsg(context, "用户不存在！" + errorBuffer.toString());
                                                return;
                                            }
                                            // The current user and existing friends open the
                                            // detail page with mode 2, others with mode 1. The
                                            // last argument is 2 in every case.
                                            if (person.getId().equals(surveyApp.getUserID())) {
                                                PersonalDetailActivity.start(context, person, 2, 2);
                                            } else if (person.isMyFriend()) {
                                                PersonalDetailActivity.start(context, person, 2, 2);
                                            } else {
                                                PersonalDetailActivity.start(context, person, 1, 2);
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            ToastUtil.showMsg(context, "用户搜索失败！" + errorBuffer.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (requestCode == 23 || requestCode == 24) {
                    pageManager.getWyjzMgrC().onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 223) {
                // Ids are joined with commas and the trailing comma is dropped, e.g. ids 3 and 7
                // give "3,7". The size check keeps deleteCharAt from running on an empty builder.
                List<RegionBean> list = (List<RegionBean>) data.getExtras().getSerializable("regionList");
                if (list != null && list.size() > 0) {
                    StringBuilder zyqIds = new StringBuilder();
                    for (RegionBean item : list) {
                        zyqIds.append(item.getId()).append(",");
                    }
                    zyqIds.deleteCharAt(zyqIds.length() - 1);
                    // Only one list receives the ids. ConfigTaskList wins when both are in the
                    // stack.
                    if (pageManager.getConfigTaskList().isLayoutInStack()) {
                        pageManager.getConfigTaskList().registZyq(zyqIds.toString());
                    } else if (pageManager.getConfigTaskAutoList().isLayoutInStack()) {
                        pageManager.getConfigTaskAutoList().registZyq(zyqIds.toString());
                    }
                }
            } else if (requestCode == 10003) {
                // A missing isAdd extra counts as true.
                if (data.getBooleanExtra("isAdd", true)) {
                    if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                        pageManager.getConfigZjdPlotArea().takeMediaFinish();
                    }
                }
            } else if (requestCode == 1112) {
                ArrayList<String> path = data.getStringArrayListExtra("picker_result");
                if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                    pageManager.getConfigZjdPlotArea().pickPhoto(path);
                }
            } else if (requestCode == 1113) {
                Media deleteMedia = (Media) data.getSerializableExtra("deleteMedia");
                if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                    pageManager.getConfigZjdPlotArea().deleteMedia(deleteMedia);
                }
            }
        } else {
            // With result code 2, request 1113 reports a changed media item. With RESULT_OK the
            // same request reports a deleted one.
            if (resultCode == 2) {
                if (requestCode == 1113) {
                    if (pageManager.getConfigZjdPlotArea().isLayoutInStack()) {
                        Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
                        pageManager.getConfigZjdPlotArea().changeMedia(changeMedia);
                    }
                }
            }
        }
        // Reached only when no branch above returned early.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
