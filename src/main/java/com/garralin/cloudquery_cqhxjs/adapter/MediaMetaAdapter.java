/*
 * Binds a list of MediaMeta fields into editable rows, each showing the field name and an EditText
 * seeded with the field's value. Edits are collected into metaValues, keyed by the MediaMeta at
 * the row's adapter position. Callers read that map through getMetaValues; the MediaMeta objects
 * themselves are not changed. Each bind detaches the watcher left on a recycled EditText before
 * setting the text, then attaches a new one, so an old watcher never records text for another
 * field.
 */
package com.garralin.cloudquery_cqhxjs.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_cqhxjs.regist.holder.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class MediaMetaAdapter extends CommomAdapter{

    private Map<MediaMeta,String> metaValues = new HashMap<>();

    public MediaMetaAdapter() {
    }

    public Map<MediaMeta, String> getMetaValues() {
        return metaValues;
    }

    public void bindMetaItem(MediaMeta meta, BaseViewHolder holder, int position) {
        TextView nameText = (TextView) holder.getView(R.id.field_aliname);
        LinearLayout editll = holder.getView(R.id.edit_task_ll);
        EditText fieldvalue = (EditText) holder.getView(R.id.et_task_fieldvalue);

        nameText.setText(meta.getName()+": ");
        editll.setVisibility(View.VISIBLE);
        // The previous watcher is stored as a tag keyed by the EditText's own id, which lets the
        // next bind find it and remove it.
        Object oldWatcher = fieldvalue.getTag(R.id.et_task_fieldvalue);
        if (oldWatcher instanceof TextWatcher) {
            fieldvalue.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // setText runs while no watcher is attached, so loading the stored value does not fire
        // afterTextChanged.
        fieldvalue.setText(meta.getValue());

        // Creating the watcher also records the field's current value. Fields the user never edits
        // still appear in metaValues.
        MetaTextWatcher watcher = new MetaTextWatcher(holder, metaValues);
        fieldvalue.addTextChangedListener(watcher);
        fieldvalue.setTag(R.id.et_task_fieldvalue, watcher);
    }
    

    @Override
    public void bindData(Object data, BaseViewHolder holder, int position) {
        //普通字段
        bindMetaItem((MediaMeta) data, holder, position);
    }

    @Override
    public int getLayout(int position) {
        return R.layout.item_config_2pager_recycler;
    }


    private class MetaTextWatcher implements TextWatcher {

        private BaseViewHolder holder;
        public Map<MediaMeta, String> metaValues;

        public MetaTextWatcher(BaseViewHolder holder, Map<MediaMeta, String> metaValues) {
            this.holder = holder;
            this.metaValues = metaValues;
            if (holder != null && metaValues != null) {
                // The MediaMeta is looked up through getAdapterPosition, so the map key follows
                // whichever item the holder is bound to when this runs.
                MediaMeta meta = (MediaMeta) getDatas().get(holder.getAdapterPosition());
                metaValues.put(meta, meta.getValue());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null && metaValues != null) {
                // Each keystroke overwrites the entry for that field, so the map ends up holding
                // the latest text.
                MediaMeta meta = (MediaMeta) getDatas().get(holder.getAdapterPosition());
                metaValues.put(meta, s.toString());
            }
        }
    }
}
