/*
 * Shows a label and a picture for each ConfigJt row. A default image is set first, the real one is
 * fetched on a worker thread through the survey logic, and the result is decoded and applied on
 * the UI thread. The item is stored as the ImageView's tag so a download that finishes after the
 * view has been rebound to another row is discarded.
 */
package com.garralin.cloudquery_cqhxjs.configtask.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigJt;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;

public class ConfigTaskJtAdapter extends CommomAdapter<ConfigJt> {

    private SurveyApp mApp;

    public ConfigTaskJtAdapter(SurveyApp app){
        super();
        mApp = app;
    }

    @Override
    public void bindData(final ConfigJt item, BaseViewHolder holder, int position) {
        TextView textView = (TextView) holder.getView(R.id.tv_tbjt);
        textView.setText(item.label+":");

        final ImageView iconView = (ImageView) holder.getView(R.id.iv_tbjt);
        // The tag records which item this view shows now, and the UI-thread check compares against
        // it by identity.
        iconView.setTag(R.id.iv_tbjt, item);
        iconView.setImageResource(R.drawable.default_pic);
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final PubDef.GwBytes bytes = new PubDef.GwBytes();
                boolean ok = false;
                // An empty url skips the network request, so the default picture stays.
                if (!TextUtils.isEmpty(item.url)) {
                    StringBuffer strUrl = new StringBuffer();
                    String sFile = mApp.getSurveyLogic().getObsUrl(item.url,strUrl);
                    StringBuffer msg = new StringBuffer();
                    ok = mApp.getSurveyLogic().getHttpsUrlImg(bytes,sFile,msg);
                }
                final boolean loaded = ok;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both a failed load and a view since rebound to another item leave the
                        // image untouched.
                        if (loaded && iconView.getTag(R.id.iv_tbjt) == item) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.buf, 0, bytes.buf.length);
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });


    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jt_recycler;
    }

}
