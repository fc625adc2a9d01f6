/*
 * Presents a full-screen picker for coded land-survey values and hands the chosen codes to the
 * mission detail screen through applyPickerResult. setChooseData splits the earlier selection into
 * codes. By choose type it then fills either an expandable two-level group list (types 1, 6, 7) or
 * a flat list (all others), pre-marking rows whose code matches. Types 1, 6, 7 and 9 collect
 * ticked rows when the finish label is tapped and join them with the separator; the other types
 * report one row as soon as it is tapped. resultBuffer, chooseCodes and chooseEntities are shared
 * by setChooseData, the finish listeners and ChooseAdapter, and the views exist only after
 * addLayout has run.
 */
package com.garralin.cloudquery_cqhxjs.wyjz;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.ChooseType;
import com.garralin.cloudquery_cqhxjs.wyjz.media.LandTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class LandTypeLayout extends BaseLayout{
    /**
     * Null until addLayout inflates it, and null again after destroyLayout; isVisible and
     * hiddenLayout treat null as not shown.
     */
    private ViewGroup rootView;

    private TextView finishView;
    private ImageView backView;
    private TextView titleView;

    private ExpandableListView landTypeList;
    private ListView causeList;

    /**
     * Holds the result string: setChooseData empties it, then a finish or row handler appends
     * codes to it before reporting.
     */
    private StringBuffer resultBuffer = new StringBuffer();
    /**
     * Rows of the flat list; ChooseAdapter reads and toggles these same objects, so entry i here
     * is row i on screen.
     */
    private List<PubDef.ChooseEntity> chooseEntities = new ArrayList<>();
    /**
     * Codes parallel to chooseEntities by index for types 3, 4, 5, 8 and 9; the trailing 无 row has
     * no code here, and its position equals chooseCodes.size().
     */
    private List<String> chooseCodes = new ArrayList<>();

    /**
     * Group definitions for the expandable list; the finish handler reads their ischose flags to
     * build the result.
     */
    private List<PubDef.SdlxDef> sdlxGroups;

    private int chooseType;
    private String selectedValue;
    private String separator;

    public LandTypeLayout(Context context, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    private void initViews(){
        // Inflated with no parent, so it only gets layout params when addLayout adds it to
        // mUiContainer.
        rootView = (ViewGroup) mInflater.inflate(R.layout.landtype_cause,null);

        finishView = rootView.findViewById(R.id.tv_finish);
        backView = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);

        landTypeList = rootView.findViewById(R.id.land_type_elv);
        causeList = rootView.findViewById(R.id.cause_lv);

        // Going back tears the view down through backBtnClick, so reopening the picker inflates a
        // fresh view.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * 设置加载的数据
     * @param chooseType 选择类型
     * @param selectedValue 选中的值
     * @param separator 分隔符
     */
    public void setChooseData(int chooseType, String selectedValue, String separator){
        // Each call rebuilds the list and the finish listener for the given type. It dereferences
        // the views set by initViews, so addLayout must already have run, or the first access
        // throws NullPointerException.
        resultBuffer.setLength(0);
        this.chooseType = chooseType;
        this.selectedValue = selectedValue;
        this.separator = separator;

        // tmp holds the earlier codes. split takes the separator as a regular expression, so
        // "GZ,XG" with "," gives [GZ, XG]; an empty separator keeps the whole value as one code,
        // and an empty value leaves tmp empty, so nothing is pre-marked.
        List<String> tmp = new ArrayList<>();
        if(!TextUtils.isEmpty(this.selectedValue)) {
            if (!TextUtils.isEmpty(this.separator)) {
                String[] allValue = this.selectedValue.split(this.separator);
                for (int i = 0; i < allValue.length; i++) {
                    tmp.add(allValue[i]);
                }
            } else {
                tmp.add(this.selectedValue);
            }
        }

        // Types 1, 6 and 7 use the grouped list with the finish label, type 9 a flat list finished
        // by the label, and every other type a flat single-tap list.
        if(chooseType == 1 || chooseType == 6 || chooseType == 7){
            //分组的二级地类选择
            landTypeList.setVisibility(View.VISIBLE);
            causeList.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            titleView.setText(ChooseType.getTypeStrByCode(chooseType));

            // Types 1 and 6 build twelve groups, SdlxDef(1) through SdlxDef(12); the loop stops
            // before 13.
            if(chooseType == 1 || chooseType == 6) {
                sdlxGroups = new ArrayList<>();
                for (int i = 1; i < 13; i++) {
                    sdlxGroups.add(new PubDef.SdlxDef(i));
                }
            }else if(chooseType == 7){
                // Type 7 uses four fixed groups of annotation codes instead of the numbered
                // definitions.
                sdlxGroups = new ArrayList<>();

                PubDef.SdlxDef oneTypeDef = new PubDef.SdlxDef();
                oneTypeDef.stairName = "耕地实际利用情况标注";
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("耕种","GZ"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("未耕种","WG"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("休耕","XG"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("园木","YM"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("林木","LM"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("绿化草地","LH"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("牧草","MC"));
                oneTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("坑塘","KT"));
                sdlxGroups.add(oneTypeDef);


                PubDef.SdlxDef sixTypeDef = new PubDef.SdlxDef();
                sixTypeDef.stairName = "林区园地标注";
                sixTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("林区内的园地","LQYD"));
                sdlxGroups.add(sixTypeDef);

                PubDef.SdlxDef twoTypeDef = new PubDef.SdlxDef();
                twoTypeDef.stairName = "草地标注";
                twoTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("灌丛草地","GCCD"));
                twoTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("稀疏草地","XSCD"));
                sdlxGroups.add(twoTypeDef);

                PubDef.SdlxDef fourTypeDef = new PubDef.SdlxDef();
                fourTypeDef.stairName = "工业仓储用地细化标注";
                fourTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("火电工业用地","HDGY"));
                fourTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("钢铁工业用地","GTGY"));
                fourTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("煤矿工业用地","MKGY"));
                fourTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("水泥工业用地","SNGY"));
                fourTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("玻璃工业用地","BLGY"));
                fourTypeDef.secondSdlx.add(new PubDef.SdlxDef.TwoSdlxDef("电解铝工业用地","DLGY"));
                sdlxGroups.add(fourTypeDef);
            }

            //选中的值
            for(int i=0; i<sdlxGroups.size(); i++){
                for(int j=0; j<sdlxGroups.get(i).secondSdlx.size(); j++){
                    for(int k=0; k<tmp.size(); k++) {
                        if (sdlxGroups.get(i).secondSdlx.get(j).coding.equals(tmp.get(k))) {
                            sdlxGroups.get(i).secondSdlx.get(j).ischose = true;
                        }
                    }
                }
            }

            LandTypeAdapter adapter = new LandTypeAdapter(sdlxGroups,chooseType,false);
            landTypeList.setAdapter(adapter);

            //展开已选中的值
            for(int i=0; i<sdlxGroups.size(); i++){
                for(int j=0; j<sdlxGroups.get(i).secondSdlx.size(); j++){
                    for(int k=0; k<tmp.size(); k++) {
                        if (sdlxGroups.get(i).secondSdlx.get(j).coding.equals(tmp.get(k))) {
                            landTypeList.expandGroup(i);
                        }
                    }
                }
            }

            // Setting the listener anew on each call means only the handler for the latest type
            // runs.
            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks groups and entries in display order, appending each ticked coding
                    // followed by the separator when one is given.
                    for(int i=0; i<sdlxGroups.size(); i++){
                        for(int j=0; j<sdlxGroups.get(i).secondSdlx.size(); j++){
                            if(sdlxGroups.get(i).secondSdlx.get(j).ischose){
                                resultBuffer.append(sdlxGroups.get(i).secondSdlx.get(j).coding);
                                if(separator != null) {
                                    resultBuffer.append(separator);
                                }
                            }
                        }
                    }

                    //判断是否选中
                    if(TextUtils.isEmpty(resultBuffer) && chooseType == 6){
                        ToastUtil.showMsg(mContext,"请选择地类");
                        return;
                    }

                    // Drops the trailing separator: picks GZ and XG with "," give "GZ,XG,",
                    // lastIndexOf returns 5, and deleting from 5 leaves "GZ,XG". With no picks the
                    // index is -1 and nothing is removed.
                    int betweenpos = separator != null ? resultBuffer.lastIndexOf(separator) : -1;
                    if(betweenpos != -1){
                        resultBuffer.delete(betweenpos,resultBuffer.length());
                    }

                    // The picker is removed before the result is reported to the mission detail
                    // screen.
                    backBtnClick();
                    mUiMgr.getMissionDetail().applyPickerResult(resultBuffer.toString(), chooseType);
                }
            });


        }else if(chooseType == 9) {//多选
            landTypeList.setVisibility(View.GONE);
            causeList.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.VISIBLE);

            String titleStr = ChooseType.getTypeStrByCode(chooseType) ;
            titleView.setText(titleStr);

            // Type 9 offers eight ownership codes. Each row is named code, underscore, description
            // from PubDef.Qsxz, and starts ticked when its code was among the earlier values.
            chooseCodes.clear();
            chooseCodes.add("10");
            chooseCodes.add("20");
            chooseCodes.add("30");
            chooseCodes.add("40");
            chooseCodes.add("31");
            chooseCodes.add("32");
            chooseCodes.add("33");
            chooseCodes.add("34");
            chooseEntities.clear();
            for (String str :chooseCodes) {
                PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                entity.name = str+"_"+ PubDef.Qsxz.qsxzCodeToDetail(str);

                for(String strItem : tmp){
                    if(strItem.equals(str)){
                        entity.isChoose = true;
                        break;
                    }
                }

                chooseEntities.add(entity);
            }

            // Passing false selects the adapter's toggle mode: a tap flips the row's isChoose, and
            // only the finish label gathers the result.
            causeList.setAdapter(new ChooseAdapter(chooseEntities,false));

            finishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chooseEntities and chooseCodes share indexes here, so a ticked row i adds
                    // chooseCodes.get(i).
                    for(int i = 0; i< chooseEntities.size(); i++){

                        if(chooseEntities.get(i).isChoose){
                            resultBuffer.append(chooseCodes.get(i));

                            if(separator != null){
                                resultBuffer.append(separator);
                            }
                        }
                    }

                    // Same trailing-separator removal as in the grouped list.
                    int betweenpos = separator != null ? resultBuffer.lastIndexOf(separator) : -1;
                    if(betweenpos != -1){
                        resultBuffer.delete(betweenpos,resultBuffer.length());
                    }

                    backBtnClick();
                    mUiMgr.getMissionDetail().applyPickerResult(resultBuffer.toString(), chooseType);
                }
            });
        }else{
            //单选，点击后直接返回结果
            landTypeList.setVisibility(View.GONE);
            causeList.setVisibility(View.VISIBLE);
            // INVISIBLE hides the label but keeps its space in the title bar, unlike GONE.
            finishView.setVisibility(View.INVISIBLE);

            String titleStr = ChooseType.getTypeStrByCode(chooseType) ;
            titleView.setText(titleStr);
            // Type 2 lists reasons 1 to 13, each labelled with its description and its number in
            // parentheses; none start ticked, because earlier values are not matched for this
            // type.
            if(chooseType == 2){
                chooseEntities.clear();
                for(int i=1;i<14;i++){
                    String name = PubDef.Wbgyy.WbgyyCodeToStr(i)+"（"+i+"）";
                    chooseEntities.add(new PubDef.ChooseEntity(name,false));
                }
            }else if(chooseType == 3){
                chooseCodes.clear();
                chooseCodes.add("PY");
                chooseCodes.add("YBZ");
                chooseCodes.add("YXYZ");
                chooseCodes.add("XTB");
                chooseCodes.add("LXJZ");
                chooseCodes.add("QT");
                chooseEntities.clear();
                for (String str :chooseCodes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Wjzlx.WbglxJcToDetail(str)+"“"+str+"”";

                    for(String strItem : tmp){
                        if(strItem.equals(str)){
                            entity.isChoose = true;
                            break;
                        }
                    }

                    chooseEntities.add(entity);
                }
            }else if(chooseType == 4){
                chooseCodes.clear();
                chooseCodes.add("BB");
                chooseCodes.add("CT");
                chooseCodes.add("BC");
                chooseCodes.add("XZ");
                chooseEntities.clear();
                for (String str :chooseCodes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Tbbj.tbbjJcToDetail(str)+"“"+str+"”";

                    for(String strItem : tmp){
                        if(strItem.equals(str)){
                            entity.isChoose = true;
                            break;
                        }
                    }

                    chooseEntities.add(entity);
                }
            }else if(chooseType == 5){
                chooseCodes.clear();
                chooseCodes.add("HDGD");
                chooseCodes.add("HQGD");
                chooseCodes.add("MQGD");
                chooseCodes.add("LQGD");
                chooseCodes.add("SHGD");
                chooseEntities.clear();
                for (String str :chooseCodes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = PubDef.Gdxhbz.gdxhbzJcToDetail(str)+"“"+str+"”";

                    for(String strItem : tmp){
                        if(strItem.equals(str)){
                            entity.isChoose = true;
                            break;
                        }
                    }

                    chooseEntities.add(entity);
                }
            }else if(chooseType == 8){
                chooseCodes.clear();
                chooseCodes.add("201");
                chooseCodes.add("201A");
                chooseCodes.add("202");
                chooseCodes.add("202A");
                chooseCodes.add("203");
                chooseCodes.add("203A");
                chooseCodes.add("204");
                chooseCodes.add("205");
                chooseEntities.clear();
                for (String str :chooseCodes) {
                    PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
                    entity.name = str+"_"+PubDef.Czcbz.czcbzJcToDetail(str);

                    for(String strItem : tmp){
                        if(strItem.equals(str)){
                            entity.isChoose = true;
                            break;
                        }
                    }

                    chooseEntities.add(entity);
                }
            }

            // Every single-tap list ends with a 无 row, ticked when there was no earlier value;
            // choosing it reports an empty string.
            PubDef.ChooseEntity entity = new PubDef.ChooseEntity();
            entity.name = "无";
            if(TextUtils.isEmpty(selectedValue)){
                entity.isChoose = true;
            }
            chooseEntities.add(entity);
            // true selects the adapter's tap-to-report mode.
            causeList.setAdapter(new ChooseAdapter(chooseEntities,true));
        }

    }

    @Override
    protected void addLayout() {
        // If rootView is not yet in the container, it is inflated when needed and added to fill
        // it. Otherwise the hidden view is made visible again, so a layout hidden by hiddenLayout
        // is reused rather than rebuilt.
        if(!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initViews();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mUiContainer.addView(rootView,layoutParams);
        }else{
            rootView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void backBtnClick() {
        // The view is removed before the base class handles the back action.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if(rootView != null) {
            // Nulling rootView makes the next addLayout inflate a fresh view, so earlier list
            // state is dropped.
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if(rootView != null) {
            // Hides without removing, so addLayout can show the same view again.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Counts as visible only when inflated and set to VISIBLE.
        if(rootView != null && rootView.getVisibility() == View.VISIBLE)
            return true;

        return false;
    }

    @Override
    public void showLayout() {
        // Unlike showLayoutFromStack, this also runs the base class's showLayout before adding the
        // view.
        super.showLayout();

        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Flat list adapter with two modes. With multiSelect true, a tap highlights the row and
     * reports its code after 200 ms; with false, a tap toggles the row's tick for the finish label
     * to collect.
     */
    private class ChooseAdapter extends BaseAdapter {
        private List<PubDef.ChooseEntity> entities;
        private boolean multiSelect;
        /**
         * Counts taps on any row of this adapter. In report mode only the first tap acts, so
         * repeated taps during the 200 ms delay cannot report twice.
         */
        private int clickCount;

        public ChooseAdapter(List<PubDef.ChooseEntity> entities, boolean multiselect){
            clickCount = 0;
            this.entities = entities;
            this.multiSelect = multiselect;
        }
        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in entities, not through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so each listener
            // closes over the views of its own row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cause, parent, false);

            final View landTypeView = convertView.findViewById(R.id.item_two_land_type);
            final TextView nameView = (TextView)convertView.findViewById(R.id.item_two_land_type_tv_name);
            // The name comes from the outer chooseEntities; both callers pass that same list as
            // entities.
            nameView.setText(chooseEntities.get(position).name);

            final ImageView grayIcon = (ImageView)convertView.findViewById(R.id.item_two_land_gray_iv);

            // Report mode draws a 12 dp marker and colours the whole row when ticked; toggle mode
            // draws only a 20 dp round tick.
            if(multiSelect){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dip2px(parent.getContext(),12),
                        DensityUtil.dip2px(parent.getContext(),12));
                grayIcon.setLayoutParams(layoutParams);

                if(entities.get(position).isChoose){
                    landTypeView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
                    grayIcon.setImageResource(R.drawable.cause_blue);
                    nameView.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
                }else{
                    landTypeView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
                    grayIcon.setImageResource(R.drawable.cause_gray);
                    nameView.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
                }
            }else{
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtil.dip2px(parent.getContext(),20),
                        DensityUtil.dip2px(parent.getContext(),20));
                grayIcon.setLayoutParams(layoutParams);

                if(entities.get(position).isChoose){
                    grayIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
                }else{
                    grayIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(multiSelect) {
                        //只响应第一次点击
                        clickCount++;
                        if (clickCount <= 1) {
                            landTypeView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
                            grayIcon.setImageResource(R.drawable.cause_blue);
                            nameView.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));

                            // Handler() binds to the looper of the thread handling the click, here
                            // the main thread, so the report runs there 200 ms later and the
                            // highlight stays on screen briefly.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The 无 row is checked by name first because its position
                                    // equals chooseCodes.size() and it has no code; it reports
                                    // what the buffer already holds, which is empty after
                                    // setChooseData.
                                    if (entities.get(position).name.equals("无")) {
                                        resultBuffer.append("");
                                    } else {
                                        // Type 2 reports the reason's code, which is the row's
                                        // position plus one. Types 3, 4, 5 and 8 map the position
                                        // to a code. Any other type reports the buffer without
                                        // adding anything.
                                        if (chooseType == 2) {
                                            resultBuffer.append(position + 1);
                                        } else if (chooseType == 3) {
                                            resultBuffer.append(chooseCodes.get(position));
                                        } else if (chooseType == 4) {
                                            resultBuffer.append(chooseCodes.get(position));
                                        } else if (chooseType == 5) {
                                            resultBuffer.append(chooseCodes.get(position));
                                        } else if (chooseType == 8) {
                                            resultBuffer.append(chooseCodes.get(position));
                                        }
                                    }
                                    // The picker is removed, then the single code is reported; the
                                    // entities' isChoose flags play no part in this result.
                                    backBtnClick();
                                    mUiMgr.getMissionDetail().applyPickerResult(resultBuffer.toString(), chooseType);


                                }
                            }, 200);

                        }
                    }else{
                        // Toggle mode changes the shared entity directly, so the finish handler
                        // sees the new state; only the icon is redrawn, not the row colours.
                        chooseEntities.get(position).isChoose = !chooseEntities.get(position).isChoose;
                        if(chooseEntities.get(position).isChoose){
                            grayIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
                        }else{
                            grayIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
                        }
                    }
                }
            });

            return convertView;
        }




    }
}
