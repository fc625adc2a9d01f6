/*
 * Shows a list of media metadata entries in a bottom-anchored dialog and reports the entered
 * values when the save view is tapped. Callers give the title and entries through setData and a
 * listener through setSubmitListener. onCreate inflates the layout, and initViews binds the stored
 * title and entries to the views. On save, submitMetas pairs each stored entry with the value the
 * adapter holds for it and passes the new entries to the listener, and then the dialog closes.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.adapter.MediaMetaAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaMetaDialog extends Dialog {
    private TextView titleView;//标题
    private RecyclerView recyclerView;
    private MediaMetaAdapter adapter;
    private View saveView;
    private String title;
    private OnMediaMetaSubmitListener submitListener;
    /**
     * Entries passed to setData; their order sets the order of the list that submitMetas sends
     * out.
     */
    private List<MediaMeta> metas;

    public MediaMetaDialog(Context context ) {
        super(context);
        initWindow();
    }

    /**
     * Called from the constructor, before onCreate sets the content view, because
     * requestWindowFeature must run before any content is added. It docks the dialog at the screen
     * bottom with a transparent background and no decor padding.
     */
    private void initWindow(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The attributes written here replace the height given to setLayout, so the dialog ends up
        // full width but only as tall as its content.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        titleView = findViewById(R.id.titleTv);
        recyclerView = findViewById(R.id.reycler);
        saveView = findViewById(R.id.save);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new MediaMetaAdapter();
        recyclerView.setAdapter(adapter);
        // Pushes the entries that setData stored before the dialog was first shown; a null or
        // empty title keeps the layout's own text.
        adapter.setDatas(metas);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMetas();
                // Closes the dialog whether or not a listener received the values.
                MediaMetaDialog.this.dismiss();
            }
        });
    }

    private void submitMetas() {
        Map<MediaMeta, String> valuset = adapter.getMetaValues();
        // Nothing is sent when the adapter returns no value map or when no entries were set.
        if (valuset != null && CollectionUtil.isNotEmpty(this.metas)) {
            List<MediaMeta> datasubmits = new ArrayList<>();
            for (MediaMeta m : this.metas) {
                String value = valuset.get(m);
                // Builds a new entry from the name and the typed value and leaves the caller's
                // objects unchanged; the value is null when the map holds nothing for that entry.
                MediaMeta newMeta = new MediaMeta(m.getName(), value);
                datasubmits.add(newMeta);
            }
            if (null != submitListener) {
                submitListener.onSubmit(datasubmits);
            }
        }
    }

    public void setSubmitListener(OnMediaMetaSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setData(String title, List<MediaMeta> metas) {
        this.title = title;
        this.metas = metas;
        // Before onCreate the views and the adapter are still null, so only the fields are stored
        // here and initViews applies them later.
        if(null != titleView){
            this.titleView.setText(title);
        }
        if(null != adapter) {
            this.adapter.setDatas(this.metas);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_2_config_pager_layout);
        this.initViews();
    }

    public interface OnMediaMetaSubmitListener {
        void onSubmit(List<MediaMeta> metas);
    }
}
