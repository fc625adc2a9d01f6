/*
 * Builds a single-choice list from six fixed site-status labels and marks the one whose text
 * equals the incoming extra. On a tap it moves the mark to the tapped row, returns that row's
 * label and closes. The items list is shared by the adapter and the click handler, so changing its
 * flags is what changes the rows. The back button closes without setting any result.
 */
package com.garralin.cloudquery_cqhxjs.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.XfjbSdxzDef;
import com.garralin.cloudquery_cqhxjs.gallery.adapter.SnapTypeAdapter;
import com.garralin.cloudquery_cqhxjs.gallery.bean.SdxzBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 实地现状: picks one of the site-status labels (XfjbSdxzDef) for a snap. The "sdxz" extra marks
 * the current one; a tap returns the label as "sdxz". Like SnapTypeActivity, on SDK 21 and below
 * the result goes out as the "com.leader.activity_for_result" broadcast with its request code.
 */
public class ChooseSdxzActivity extends Activity {
    private final List<SdxzBean> items = new ArrayList<>();
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sdxz);
        String current = getIntent().getStringExtra("sdxz");
        // -1 stands for no request code given; the value is only echoed back on the broadcast
        // path.
        requestCode = getIntent().getIntExtra("request_code", -1);
        String[] labels = {XfjbSdxzDef.SDXZ_BS_BSLFDC_STR, XfjbSdxzDef.SDXZ_BS_JYXM_STR, XfjbSdxzDef.SDXZ_BS_SRZY_STR,
                XfjbSdxzDef.SDXZ_BS_SRBS_STR, XfjbSdxzDef.SDXZ_FBS_STR, XfjbSdxzDef.SDXZ_XSBZ_STR};
        for (String label : labels) {
            // equals is called on the label, so a missing extra leaves every row unmarked rather
            // than failing.
            items.add(new SdxzBean(label, label.equals(current)));
        }

        ((TextView) findViewById(R.id.title_tv)).setText("实地现状");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = (RecyclerView) findViewById(R.id.type_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        SnapTypeAdapter adapter = new SnapTypeAdapter(items);
        adapter.setOnItemClickListener(new SnapTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing every other flag keeps exactly one row marked before the result goes
                // out.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSel(i == position);
                }
                returnResult(items.get(position).getName());
            }
        });
        recycler.setAdapter(adapter);
    }

    private void returnResult(String sdxz) {
        Intent intent = new Intent();
        intent.putExtra("sdxz", sdxz);
        // The broadcast path packs RESULT_OK and the request code into the same intent as the
        // label, because no activity result carries them on that path.
        if (Build.VERSION.SDK_INT <= 21) {
            intent.setAction("com.leader.activity_for_result");
            intent.putExtra("result_code", Activity.RESULT_OK);
            intent.putExtra("request_code", requestCode);
            sendBroadcast(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        // Both paths close the screen right after handing back the label.
        finish();
    }
}
