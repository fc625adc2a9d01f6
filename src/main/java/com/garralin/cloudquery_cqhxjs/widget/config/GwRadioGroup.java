/*
 * Builds a labelled row of radio options for a TaskField from a key-to-value map, laying all
 * options out in one grid row and pre-checking the option whose value equals the field's current
 * value. Click handling is delegated to RadioAdapter.
 */
package com.garralin.cloudquery_cqhxjs.widget.config;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class GwRadioGroup {
    private TaskField taskField;
    private Context mContext;
    /**
     * The default map is replaced by the constructor argument, so the map passed in is the one
     * read; option order follows its key iteration order.
     */
    private Map<String,String> keyValues = new Hashtable<>();
    private RadioAdapter adapter;

    public GwRadioGroup(Context context, TaskField field, Map<String,String> keyValues){
        this.taskField = field;
        this.mContext = context;
        this.keyValues = keyValues;
    }

    private void initRadios(RecyclerView recycler){
        adapter = new RadioAdapter(taskField);
        recycler.setAdapter(adapter);
        List<RadioBean> datas =   new ArrayList<>();
        for(String key:keyValues.keySet()){
            String value = keyValues.get(key);
            // String.equals only matches another String with the same characters, so an option is
            // pre-checked only when the field's stored value is an equal String.
            datas.add(new RadioBean(key,value,taskField!=null && value.equals(taskField.getValue())));
        }
        adapter.setDatas(datas);

    }

    public View getView(){
        View root = null;
        if(mContext!=null){
            root =  LayoutInflater.from(mContext).inflate(R.layout.gw_radiogroup,null);
            TextView name = (TextView) root.findViewById(R.id.name);
            View needEditView = root.findViewById(R.id.need_edit);
            if(taskField!=null){
                name.setText(taskField.f_alias);
                if(taskField.f_nullable==0){
                    needEditView.setVisibility(View.VISIBLE);
                }else{
                    needEditView.setVisibility(View.GONE);
                }
            }
            RecyclerView recyclerView = (RecyclerView)root.findViewById(R.id.radio_item);
            // The span count equals the option count, so three entries give three columns on a
            // single row.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext,keyValues.size()));
            initRadios(recyclerView);


        }
        return root;
    }

    /**
     * The adapter exists only after getView, so this must be called afterwards; an earlier call is
     * ignored.
     */
    public void setOnRadioClickListener(RadioAdapter.OnRadioClickListener listener) {
        if(adapter!=null)
            adapter.setOnRadioClickListener(listener);
    }

}
