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

/**
 * Shows a label and a picture for each ConfigJt. The picture is downloaded through the survey
 * logic on every bind.
 */
public class ConfigTaskJtAdapter extends CommomAdapter<ConfigJt> {

    private
    PubDef.GwBytes byteResponse = new PubDef.GwBytes();
    private boolean isJt;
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
        // The network fetch runs on a worker thread. Decoding and setting the bitmap are posted
        // back to the UI thread, where views may be touched.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(item.url)) {
                    StringBuffer strUrl = new StringBuffer();
                    String sFile = mApp.getSurveyLogic().getObsUrl(item.url,strUrl);
                    StringBuffer msg = new StringBuffer();
                    isJt = mApp.getSurveyLogic().getHttpsUrlImg(byteResponse,sFile,msg);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isJt) {
                            // decodeByteArray returns null for bytes that are not an image, which
                            // leaves the view without a picture.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(byteResponse.buf, 0, byteResponse.buf.length);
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
