/*
 * Shows a two-level list of snapshot types, where one top-level entry holds seven sub-types, and
 * returns the chosen type name to the caller. A name passed in the "type" extra is preselected; if
 * no entry matches, it goes into the free-text field under "其他". Tapping a leaf other than "其他"
 * finishes at once through the "完成" handler, while "其他" shows the text field and waits for "完成".
 * The result goes out under "typeName", as a broadcast on SDK 21 and lower and through setResult
 * otherwise.
 */
package com.garralin.cloudquery_cqhxjs;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 快拍类型
 */
public class SnapTypeActivity extends Activity {


    /**
     * Filled in the constructor. The rows render the selected flags held on these same objects, so
     * selection is shown by changing a flag and refreshing.
     */
    private List<SnapTypeItem> types = new ArrayList<>();
    private LinearLayout backLayout;
    private TextView titleText, rightText;
    private RecyclerView typeRecycler;

    private CommonAdapter<SnapTypeItem> typeAdapter;
    private LinearLayout otherTypeLayout;
    private EditText otherTypeEdit;
    /**
     * Type name from the launching intent; it may be null.
     */
    private String requestType;
    /**
     * Set when requestType equals some item's name. If it stays false, the name is treated as free
     * text for "其他".
     */
    private boolean typeMatched;
    /**
     * Shared by every row that has children; when true, the sub-list is shown as rows are bound.
     */
    private boolean expanded=true;
    /**
     * Sent back in the broadcast result so the listener can tell which request it answers; it is
     * -1 when the extra is missing.
     */
    private int requestCode;
    /**
     * The item whose name is returned. It stays null until a tap or a preselection sets it.
     */
    private SnapTypeItem selectedType;

    /**
     * Builds the fixed tree: five top-level entries, of which only "日常巡查（国土所）" has children, seven
     * in all.
     */
    public SnapTypeActivity() {
        types.add(new SnapTypeItem("实地调研",false));
        types.add(new SnapTypeItem("检查督导",false));
        types.add(new SnapTypeItem("农房审批",false));
        SnapTypeItem rcxc = new SnapTypeItem("日常巡查（国土所）",false);
        List<SnapTypeItem> rcsonlist = new ArrayList<>();
        rcsonlist.add(new SnapTypeItem("批后监管",false));
        rcsonlist.add(new SnapTypeItem("耕地保护",false));
        rcsonlist.add(new SnapTypeItem("整治项目跟踪",false));
        rcsonlist.add(new SnapTypeItem("土地违法巡查",false));
        rcsonlist.add(new SnapTypeItem("矿山违法巡查",false));
        rcsonlist.add(new SnapTypeItem("地质灾害隐患点巡查",false));
        rcsonlist.add(new SnapTypeItem("测量标志点巡查",false));
        rcxc.setChildren(rcsonlist);
        types.add(rcxc);
        types.add(new SnapTypeItem("其他",false));
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        rightText = (TextView) findViewById(R.id.title_right_tv);
        typeRecycler = (RecyclerView) findViewById(R.id.type_recycler);
        otherTypeLayout = (LinearLayout) findViewById(R.id.qt_type_p);
        otherTypeEdit = (EditText) findViewById(R.id.qt_type_edt);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("快拍类型");
        rightText.setText("完成");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedType is set by a tap or by a type preselected from the intent extra.
                if(selectedType==null){
                    Toast.makeText(SnapTypeActivity.this,"请选择快拍类型",Toast.LENGTH_SHORT).show();
                }else {
                    // For "其他" the typed text is the result, so a blank entry keeps the screen
                    // open.
                    if(selectedType.name.equals("其他")){
                        String text = otherTypeEdit.getText().toString();
                        if(text==null||text.trim().equals("")){
                            Toast.makeText(SnapTypeActivity.this,"请填写其他快拍类型！",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // On SDK 21 and lower the result is a broadcast with action
                    // com.leader.activity_for_result, carrying RESULT_OK and the request code. The
                    // text for "其他" is sent untrimmed, as typed.
                    if (Build.VERSION.SDK_INT <= 21) {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        if(selectedType.name.equals("其他")){
                            intent.putExtra("typeName",otherTypeEdit.getText().toString());
                        }else {
                            intent.putExtra("typeName",selectedType.name);
                        }
                        intent.putExtra("result_code",Activity.RESULT_OK);
                        intent.putExtra("request_code", requestCode);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // Newer versions return the same typeName extra through the normal
                        // activity result.
                        Intent intent = new Intent();
                        if(selectedType.name.equals("其他")){
                            intent.putExtra("typeName",otherTypeEdit.getText().toString());
                        }else {
                            intent.putExtra("typeName",selectedType.name);
                        }
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
        // Preselection runs before initRecycler, so rows bind with the right selected flags and
        // expanded state.
        if (requestType != null&&!requestType.equals("")) {
            for(SnapTypeItem item:types){
                // A top-level match ends the search and collapses the sub-list.
                if(item.name.equals(requestType)){
                    item.selected=true;
                    selectedType=item;
                    typeMatched=true;
                    expanded=false;
                    break;
                }else {
                    if(item.getChildren()!= null){
                        for(SnapTypeItem son:item.getChildren()){
                            // A child match expands the sub-list so the selected child is visible.
                            // This break leaves only the inner loop, so the outer scan goes on
                            // over the remaining top-level items.
                            if(son.name.equals(requestType)){
                                son.selected=true;
                                selectedType=son;
                                typeMatched=true;
                                expanded=true;
                                break;
                            }
                        }
                    }
                }
            }
            // A name found in no item falls back to "其他": that entry is selected, and the text
            // field is shown holding the name.
            if(!typeMatched){
                for(SnapTypeItem item:types){
                    if(item.name.equals("其他")){
                        item.selected=true;
                        selectedType=item;
                        break;
                    }
                }
                otherTypeLayout.setVisibility(View.VISIBLE);
                otherTypeEdit.setText(requestType);
            }
        }
        initRecycler();
    }

    private void initRecycler() {
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // CommonAdapter calls convert for each item; convert casts the item and hands it to
        // bindItem.
        typeAdapter = new CommonAdapter(this, SnapTypeItem.class, R.layout.item_snap_type_layout) {
            protected void bindItem(ViewHolder holder, final SnapTypeItem item, final int position) {
                final LinearLayout layout = (LinearLayout) holder.getView(R.id.item_layout);
                TextView nameView = (TextView) holder.getView(R.id.name_tv);
                TextView numView = (TextView) holder.getView(R.id.num_item);
                final RecyclerView sonRecycler = (RecyclerView) holder.getView(R.id.son_recycler);
                // Selection is drawn through the layout's selected state, so it follows
                // item.selected on every rebind.
                layout.setSelected(item.selected);
                nameView.setText(item.name);
                // Rows are numbered from 1 by position.
                numView.setText((position + 1) + "");
                // Only items with children get a nested adapter; leaves hide the nested list.
                if (item.getChildren() != null) {
                    sonRecycler.setLayoutManager(new LinearLayoutManager(SnapTypeActivity.this, OrientationHelper.VERTICAL, false));
                    CommonAdapter<SnapTypeItem> sonAdapter = new CommonAdapter(SnapTypeActivity.this, SnapTypeItem.class, R.layout.item_son_snap_type_layout) {
                        protected void bindSonItem(ViewHolder holder, final SnapTypeItem sonItem, int pos) {
                            LinearLayout sonLayout= (LinearLayout) holder.getView(R.id.son_item_layout);
                            TextView sonNameView= (TextView) holder.getView(R.id.son_name_tv);
                            sonLayout.setSelected(sonItem.selected);
                            sonNameView.setText(sonItem.name);
                            sonLayout.setSelected(sonItem.selected);
                            sonLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only this parent's children are cleared. Then the tapped
                                    // child is marked and the list is refreshed.
                                    for(SnapTypeItem son:item.getChildren()){
                                        son.selected=false;
                                    }
                                    sonItem.selected=true;
                                    selectedType=sonItem;
                                    notifyDataSetChanged();
                                    otherTypeLayout.setVisibility(View.GONE);
                                    // callOnClick runs the listener even while the view is GONE,
                                    // so picking a sub-type completes at once without showing 完成.
                                    rightText.setVisibility(View.GONE);
                                    rightText.callOnClick();
                                }
                            });
                        }

                        @Override
                        protected void convert(final ViewHolder viewHolder, Object o, final int position) {
                            bindSonItem(viewHolder, (SnapTypeItem) o, position);
                        }
                    };
                    sonAdapter.setItems(item.getChildren());
                    sonRecycler.setAdapter(sonAdapter);
                }else {
                    sonRecycler.setVisibility(View.GONE);
                }
                // Visibility is recomputed on each bind from the shared expanded flag, which
                // overrides the branch above.
                if(expanded&&item.getChildren()!=null){
                    sonRecycler.setVisibility(View.VISIBLE);
                }else {
                    sonRecycler.setVisibility(View.GONE);
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a parent only toggles its sub-list. The new state is recorded in
                        // expanded so later rebinds keep it.
                        if (item.getChildren() != null) {
                            if(sonRecycler.getVisibility()==View.VISIBLE){
                                sonRecycler.setVisibility(View.GONE);
                                expanded=false;
                            }else {
                                sonRecycler.setVisibility(View.VISIBLE);
                                expanded=true;
                            }
                        } else {
                            // Tapping a leaf clears every top-level and child flag, so only the
                            // tapped item stays selected.
                            for(SnapTypeItem top:types){
                                top.selected=false;
                                if(top.getChildren()!=null){
                                    for(SnapTypeItem son:top.getChildren()){
                                        son.selected=false;
                                    }
                                }
                            }
                            item.selected=true;
                            selectedType=item;
                            notifyDataSetChanged();
                            // "其他" needs typed text, so it shows the field, the 完成 button and the
                            // keyboard instead of finishing.
                            if(item.name.equals("其他")){
                                otherTypeLayout.setVisibility(View.VISIBLE);
                                rightText.setVisibility(View.VISIBLE);
                                otherTypeEdit.requestFocus();
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(otherTypeEdit, 0);
                            }else {
                                // Any other leaf hides the field and completes at once through the
                                // 完成 handler.
                                otherTypeLayout.setVisibility(View.GONE);
                                rightText.setVisibility(View.GONE);
                                rightText.callOnClick();
                            }
                        }
                    }
                });
            }

            @Override
            protected void convert(final ViewHolder viewHolder, Object o, final int position) {
                bindItem(viewHolder, (SnapTypeItem) o, position);
            }
        };
        typeRecycler.setAdapter(typeAdapter);
        typeAdapter.setItems(types);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_snap_type);
        // Extras are read before initViews because the preselection there depends on requestType.
        requestCode = getIntent().getIntExtra("request_code", -1);
        requestType = getIntent().getStringExtra("type");
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Tree node whose children are null for leaves; rows use that null to tell parents from
     * leaves.
     */
    static class SnapTypeItem {
        List<SnapTypeItem> children;
        String name;
        boolean selected;

        public SnapTypeItem(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public List<SnapTypeItem> getChildren() {
            return children;
        }

        public void setChildren(List<SnapTypeItem> children) {
            this.children = children;
        }
    }
}
