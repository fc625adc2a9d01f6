package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.cloud.CloudServicesMgr;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_cqhxjs.gallery.netbean.OperRecordListNetBean.OperRecordNetBean;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.DataExportDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Layout that pulls server operation records for quick-snap galleries, applies them to the local
 * database through GalleryDao, and reports the handled record ids back through uploadSync.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    /**
     * DAO calls write their failure text into this shared buffer, and it is only read for logging
     * or messages after a call returns false.
     */
    private StringBuffer error = new StringBuffer();

    private DataExportDialog uploadDialog;

    private Disposable synDisposable;

    /**
     * Applies the server's operation records in opttime order. The batch is acknowledged only if
     * every record was consumed; otherwise only a toast is shown.
     */
    private void synIncrement(String requestId) {
        HttpApiClient.getInstance().getSync(mApp.getSurveyLogic().getUrlPrefix(), requestId, false)
                .a(RxJavaUtil.<String>transformerToMain())
                .a(new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                Log.i("haha", "synIncrement: " + (Looper.getMainLooper() == Looper.myLooper()) + ", " + response);
                                OperRecordListNetBean bean = JSONObject.parseObject(response,
                                        OperRecordListNetBean.class);
                                if (bean != null) {
                                    List<OperRecordNetBean> records = bean.getData();
                                    // Local pending operation records are read once, before the
                                    // loop. If the query fails, the loop still runs with whatever
                                    // the list holds, so edits may be applied as if no local
                                    // change existed.
                                    List<OperRecord> operRecords = new ArrayList<>();
                                    if (!GalleryDao.getInstance(mContext).queryOperRecords(operRecords, error)) {
                                        Log.e("haha", "synIncrement: " + error);
                                    }
                                    if (CollectionUtil.isNotEmpty(records)) {
                                        // Sorts ascending by opttime so that older operations run
                                        // first and a later edit on the same object overwrites an
                                        // earlier one. Collections.sort is stable, so equal times
                                        // keep server order.
                                        Collections.sort(records, new Comparator<OperRecordNetBean>() {
                                            @Override
                                            public int compare(OperRecordNetBean o1, OperRecordNetBean o2) {
                                                long t1 = StringUtil.getLong(o1.getOpttime());
                                                long t2 = StringUtil.getLong(o2.getOpttime());
                                                return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
                                            }
                                        });
                                        // Collects the ids of server records that were applied or
                                        // deliberately skipped. The size check after the loop
                                        // depends on each handled record adding exactly one entry.
                                        List<String> ids = new ArrayList<>();
                                        for (OperRecordNetBean netBean : records) {
                                            // Only objtype 1 and 3 are handled. Any other objtype
                                            // or opttype, including an edit of objtype 3, adds no
                                            // id, so the batch ends in the partial-failure toast.
                                            if (netBean.getObjtype() == 1) {
                                                switch (netBean.getOpttype()) {
                                                    case 1: // 新增
                                                        if (GalleryDao.getInstance(mContext).insertGalleryByOperRecord(netBean, error)) {
                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                            Gallery gallery = netBean.getGallery();
                                                            if (gallery != null) {
                                                                // A gallery with a request id but neither cloudId
                                                                // nor webCloudId is synced by request id. Otherwise
                                                                // cloudId and vipCloudId are each synced, and
                                                                // webCloudId is used only when both of those are
                                                                // empty.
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
                                                        // Set when a local operation record exists for the
                                                        // same gallery. In that case the local record
                                                        // decides the outcome and the unconditional apply
                                                        // further down is skipped.
                                                        boolean hasOperRecord = false;
                                                        if (CollectionUtil.isNotEmpty(operRecords)) {
                                                            for (OperRecord record : operRecords) {
                                                                if (record.getObjType() == 1 && record.getObjId().equals(netBean.getObjid())) {
                                                                    hasOperRecord = true;
                                                                    if (record.getOperType() == 3) {
                                                                        // 已被删除
                                                                        ids.add(StringUtil.getString(netBean.getId(), ""));
                                                                        // This continue only moves on to the next local
                                                                        // record. Because hasOperRecord is already true, the
                                                                        // server edit of a locally deleted gallery is
                                                                        // acknowledged but never applied.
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
                                                            // With no local record for this gallery, the server
                                                            // edit is applied directly and null is passed for
                                                            // the local record id.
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
                                                        // A child is identified by its own id together with
                                                        // its parent gallery id.
                                                        if (GalleryDao.getInstance(mContext).delGalleryChild(netBean.getObjid(), netBean.getParentobjid(), error)) {
                                                            ids.add(StringUtil.getString(netBean.getId(), ""));
                                                        } else {
                                                            Log.e("haha", "synIncrement: " + error);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        // Any unhandled or failed record blocks the
                                        // acknowledgement of the whole batch, so the server is
                                        // expected to send all of it again.
                                        if (ids.size() == records.size()) {
                                            uploadSync(ids);
                                        } else {
                                            ToastUtil.showMsg(mContext, "同步失败：部分未处理！");
                                        }
                                    } else {
                                        // An empty or null data list still calls uploadSync, with
                                        // null ids. A response that parses to null reaches neither
                                        // branch and leaves the dialog as it is.
                                        uploadSync(null);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // The dialog is dismissed here because a failed request ends the
                                // sync.
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
    }

    /**
     * Stream-based sync. map holds a last-synced opttime per object id and is used to drop stale
     * records. uploadDialog must be non-null, because it is used below without a check.
     */
    private void synIncrement2(final String requestId, final HashMap<String, String> map) {
        final List<OperRecord> operRecords = new ArrayList<>();
        // Reading local records happens on the calling thread before any request is made, and a
        // failure aborts the sync through synFailed.
        if (!GalleryDao.getInstance(mContext).queryOperRecords(operRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }
        final List<String> ids = new ArrayList<>();
        // One-element arrays let the anonymous classes update the counters, because captured
        // locals must be effectively final.
        final int[] loaded = {0}, total = {0};
        Disposable disposable = HttpApiClient.getInstance().getSync(mApp.getSurveyLogic().getUrlPrefix(), requestId, false)
                .c(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String o) {
                        Log.i("haha", "map: " + o);
                        OperRecordListNetBean bean = JSONObject.parseObject(o,
                                OperRecordListNetBean.class);
                        return bean;
                    }
                })
                .a(new Function<OperRecordListNetBean, ObservableSource<OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordNetBean> apply(OperRecordListNetBean o) {
                        Log.i("haha", "concatMap: ");
                        // A null bean or null data list throws here and ends the stream in the
                        // error consumer.
                        List<OperRecordNetBean> records = o.getData();
                        // 去除已同步过的、时间上过期的数据
                        for (int i = 0; i < records.size(); i++) {
                            OperRecordNetBean bean = records.get(i);
                            long t1 = 0;
                            if (map.containsKey(bean.getObjid())) {
                                t1 = StringUtil.getLong(map.get(bean.getObjid()));
                            } else if (map.containsKey(bean.getParentobjid())) {
                                t1 = StringUtil.getLong(map.get(bean.getParentobjid()));
                            }
                            long t2 = StringUtil.getLong(bean.getOpttime());
                            if (t2 <= t1) {
                                records.remove(i);
                                // This step back offsets the index shift caused by remove so that
                                // no record is skipped.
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
                            // With nothing left, one placeholder bean with no id is emitted so the
                            // subscriber still runs once and calls uploadSync with an empty list.
                            // The placeholder also passes through synDownIncrementGallery.
                            OperRecordNetBean operRecordNetBean = new OperRecordNetBean();
                            return Observable.a(operRecordNetBean);
                        } else {
                            return Observable.a(records);
                        }
                    }
                })
                .a(new Consumer<OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "doOnNext: " + bean.getId());
                        // This runs upstream of the hand-off to AndroidSchedulers.mainThread(), so
                        // each record is written before the main-thread consumer sees it.
                        synDownIncrementGallery(bean, operRecords);
                    }
                }).b(Schedulers.b()).a(AndroidSchedulers.mainThread())
                .a(new Consumer<OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "subscribe accept: " + bean.getId());
                        // 同步一条则更新一条
                        if (total[0] == 0) {
                            uploadDialog.updateProgress((int) ((0.5f) * 100), 100);
                        } else {
                            loaded[0]++;
                            // Progress covers 10% to 50% across the records. The multiplication is
                            // done in float, so for total 4 the first record gives (0.1 +
                            // 0.4*1/4)*100 = 20 and the last gives 50.
                            uploadDialog.updateProgress((int) ((0.1f + 0.4f * loaded[0] / total[0]) * 100f), 100);
                            // Every emitted record with a non-empty id is acknowledged, whatever
                            // synDownIncrementGallery did with it.
                            if (!TextUtils.isEmpty(StringUtil.getString(bean.getId(), ""))) {
                                ids.add(StringUtil.getString(bean.getId(), ""));
                            }
                        }
                        // This fires once after the last record. When total is 0 it fires on the
                        // placeholder, because both counters are still 0.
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
        // The listener is set after subscribing, so the captured disposable is already assigned.
        // Each call replaces the dialog's previous cancel listener.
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
                // Cancelling sets this flag and reloads the data, so the list reflects whatever
                // part of the sync was already written.
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * A task change while the layout is hidden only sets mIsTaskChange, leaving the reload for
     * later. When the layout is visible, it reloads now and clears the flag.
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

    private static class TextFlag {
        public String text;
        public boolean flag;

        public TextFlag(String t, boolean f) {
            this.text = t;
            this.flag = f;
        }
    }
}
