/*
 * Shows and edits the basic fields of one ConfigTaskTuban record. The constructor or initDatas
 * calls putOriginValues, which assigns dictionary numbers to four enum fields and snapshots each
 * field's starting value into orginValues. onCreateView then binds the widgets and builds
 * viewTaskFieldMap from those snapshot keys, renders each value by its type group, and wires the
 * pickers and the signature button. Picker choices and signature broadcasts write straight into
 * TaskField objects and set isChange. save and checkChange copy text and integer views back into
 * the fields, and checkChange then compares every field with its snapshot.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.configtask.db.EnumDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two maps tie the screen to the record: viewTaskFieldMap links widgets to TaskField objects and
 * orginValues links TaskField objects to their values at load time. putOriginValues must fill
 * orginValues before initView runs, because the widget map is built from its keys.
 */
public class ConfigGdzldjJbxxFragment extends BaseJbxxFragment {

    /**
     * Takes the snapshot at once, so the view built later finds the field keys. The no-argument
     * constructor leaves taskInfo and tuban null, and Android uses that constructor when it
     * recreates a fragment.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjJbxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;

        putOriginValues(tuban);
    }

    /**
     * Leaves tuban null and orginValues empty. Until initDatas supplies a record, initView maps no
     * widgets and initData renders nothing.
     */
    public ConfigGdzldjJbxxFragment() {
    }

    /**
     * 编号
     **/
    public static final String F_ID = "f_id";
    /**
     * 业务编号
     **/
    public static final String F_YDBH = "f_ydbh";
    /**
     * 行政区代码
     **/
    public static final String F_XZQDM = "f_xzqdm";
    /**
     * 行政区名称
     **/
    public static final String F_XZQMC = "f_xzqmc1";
    /**
     * 宗地位置
     **/
    public static final String F_ZLWZ = "f_zlwz";
    /**
     * Names of the two enum fields that refreshYdInfo updates. putOriginValues gives each a
     * dictionary number.
     */
    public static final String F_SZZRQ = "f_szzrq";
    public static final String F_SZ = "f_sz";
    /**
     * 地面狀況
     **/
    public static final String F_DMLX = "f_dmlx";
    /**
     * 约定宽度
     **/
    public static final String F_YDHB = "f_ydhb";
    /**
     * 约定坡度
     **/
    public static final String F_YDPD = "f_ydpd";
    /**
     * 采集时间
     **/
    public static final String F_CJSJ = "f_cjsj";
    /**
     * 调查单位
     **/
    public static final String F_DCDW = "f_dcdw";
    /**
     * 调查人员
     **/
    public static final String F_DCRY = "f_dcry";
    /**
     * 签名
     **/
    public static final String F_WYQM = "f_sign";
    /**
     * 是否我创建的宗地
     **/
    public static final String F_ISMYCREATE = "f_ismycreate";
    private View notnull_wyqm;
    private TextView tv_label_wyqm;

    //业务编号
    private TextView tv_ydbh;
    private View notnull_ydbh;
    private TextView tv_label_ydbh;

    //行政区代码
    private TextView tv_xzqdm;
    private View notnull_xzqdm;
    private TextView tv_label_xzqdm;

    //行政区名称
    private TextView tv_xzqmc;
    private View notnull_xzqmc;
    private TextView tv_label_xzqmc;

    //宗地位置
    private TextView tv_zlwz;
    private View notnull_zlwz;
    private TextView tv_label_zlwz;

    private TextView tv_szzrq;
    private View notnull_szzrq;
    private TextView tv_label_szzrq;

    //界址点
    private TextView tv_sz;
    private View notnull_sz;
    private TextView tv_label_sz;

    //地面类型
    private TextView tv_dmlx;
    private View notnull_dmlx;
    private TextView tv_label_dmlx;

    //约定宽度
    private EditText et_ydhb;
    private View notnull_ydhb;
    private TextView tv_label_ydhb;

    //约定跑道
    private TextView tv_ydpd;
    private View notnull_ydpd;
    private TextView tv_label_ydpd;

    //采集时间
    private TextView tv_cjsj;
    private View notnull_cjsj;
    private TextView tv_label_cjsj;

    //调查单位
    private EditText et_dcdw;
    private View notnull_dcdw;
    private TextView tv_label_dcdw;

    //调查人员
    private EditText et_dcry;
    private View notnull_dcry;
    private TextView tv_label_dcry;


    /**
     * Called by the media button. While it is null, clicks on that button do nothing.
     */
    private ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner;

    private ConfigTaskInfo taskInfo;
    /**
     * The record whose TaskField objects are edited in place. The signature receiver searches its
     * field list by name.
     */
    private ConfigTaskTuban tuban;
    /**
     * Sticky change flag, set by a signature click, a signature broadcast or a picker choice. Once
     * it is true, checkChange returns true without comparing. Nothing in this class clears it.
     */
    private boolean isChange;

    /**
     * Maps each bound widget to its TaskField. A widget gets an entry only when the record
     * contains that field, and save and checkChange skip widgets without one.
     */
    private Map<View,TaskField> viewTaskFieldMap =new HashMap<>();
    /**
     * Snapshot of each field's value at load time. Only fields in one of the five type groups get
     * an entry, so F_ID and F_ISMYCREATE are never compared.
     */
    private Map<TaskField,Object> orginValues =new HashMap<>();

    private StringBuffer strErr =new StringBuffer();

    /**
     * Null until onCreateView runs. initDatas uses it to decide whether the widget map can be
     * rebuilt.
     */
    private View rootView;

    /**
     * Sets six text views directly and does not touch the TaskField objects. Only the first four
     * belong to the text group, so only those reach the record when save or checkChange copies
     * text back; the two enum values do not. Call it after onCreateView, because it dereferences
     * the view fields.
     */
    public void refreshYdInfo(String ydbh,String xzqdm,String xzqmc,String zlwz,String szzrq,String sz) {
        tv_ydbh.setText(ydbh);

        tv_xzqdm.setText(xzqdm);

        tv_xzqmc.setText(xzqmc);

        tv_zlwz.setText(zlwz);

        // The widget has no map entry when the record lacks f_szzrq. In that case no dictionary is
        // known and the raw code is shown. Otherwise getShowText turns the code into its
        // dictionary name, and a code with no entry shows as blank.
        TaskField taskField = viewTaskFieldMap.get(tv_szzrq);
        if (taskField == null) {
            tv_szzrq.setText(szzrq);
        }else {
            String szzrqShow = getShowText(taskField, szzrq);
            tv_szzrq.setText(TextUtils.isEmpty(szzrqShow) ? "" : szzrqShow);
        }

        TaskField szField = viewTaskFieldMap.get(tv_sz);
        if (szField == null) {
            tv_sz.setText(sz);
        }else {
            String szShow = getShowText(szField, sz);
            tv_sz.setText(TextUtils.isEmpty(szShow) ? "" : szShow);
        }
    }

    /**
     * Copies text and integer views back into their fields. Enum, signature and time fields are
     * skipped: their handlers already wrote any new value, or they cannot be edited here. The prj
     * argument is not read.
     */
    @Override
    public void save( TaskPrj prj) {
        if(viewTaskFieldMap!=null&&viewTaskFieldMap.size()>0){
            for (View  v:   viewTaskFieldMap.keySet()) {
                TaskField taskField =viewTaskFieldMap.get(v);
                if(taskField !=null){
                    // Text is trimmed before it is stored. An empty view stores an empty string,
                    // unlike checkChange, which keeps null when the snapshot was null.
                    if(isTextType(taskField.f_fieldname)&&!isEnumType(taskField.f_fieldname)){
                        String nv = ((TextView) v).getText().toString().trim();
                        taskField.setValue(nv);
                    }else if(isIntType(taskField.f_fieldname)){
                        String ns = ((TextView) v).getText().toString().trim();
                        // A blank integer view stores null. Other text goes through
                        // StringUtil.getInt with 0 as its second argument, so "12" is stored as
                        // 12.
                        if(TextUtils.isEmpty(ns)){
                            taskField.setValue(null);
                        }else {
                            taskField.setValue( StringUtil.getInt(ns,0) );
                        }
                    }


                }
            }
        }
    }


    /**
     * Shows the decoded signature and is mapped to the F_WYQM field. initData and the receiver
     * both set its bitmap.
     */
    private ImageView iv_sign;

    private TextView btn_tomedia;


    /**
     * Formats the F_CJSJ epoch milliseconds in the device's time zone. SimpleDateFormat is not
     * thread-safe, and in this class only initData uses this shared instance.
     */
    private static final SimpleDateFormat SDF_CJSJ =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Clears and rebuilds the snapshot from the given record, so the previous record's baseline is
     * dropped. A null record or an empty field list leaves the snapshot empty.
     */
    private void putOriginValues(ConfigTaskTuban tuban){
        orginValues.clear();

        if(tuban!=null&& CollectionUtil.isNotEmpty(tuban.getTaskFields())){
            for (TaskField taskField:tuban.getTaskFields()) {
                // Overwrites any dictionary number the record carries. getShowText, the picker and
                // domainsToSelectBeen therefore look these four fields up in fixed dictionaries.
                if( "f_szzrq".equals(taskField.f_fieldname) ){
                    taskField.f_dicno ="10021";
                }else if( "f_sz".equals(taskField.f_fieldname) ){
                    taskField.f_dicno ="10016";
                }else if( "f_dmlx".equals(taskField.f_fieldname ) ){
                    taskField.f_dicno ="10018";
                }else if( "f_ydpd".equals(taskField.f_fieldname ) ){
                    taskField.f_dicno ="10014";
                }

                // The cast unboxes the value, so F_ISMYCREATE must hold a non-null Integer.
                switch (taskField.f_fieldname){
                    case F_ISMYCREATE:
                        isMyCreate = (int) taskField.getValue();
                        break;
                }

                // Text, signature, time and enum values go into the snapshot exactly as stored.
                if(isTextType(taskField.f_fieldname)||isSignType(taskField.f_fieldname)||isTimeType(taskField.f_fieldname)){
                    orginValues.put(taskField,taskField.getValue());
                }else if( isEnumType(taskField.f_fieldname)){
                    orginValues.put(taskField,taskField.getValue());
                }else if( isIntType(taskField.f_fieldname )){
                    String ns = taskField.getValue()==null?null:String.valueOf(taskField.getValue());
                    if(TextUtils.isEmpty(ns)){
                        orginValues.put(taskField,null);
                    }else {
                        try {
                            Integer integer =Integer.valueOf(ns);
                            if(integer ==0){
                                orginValues.put(taskField,null);
                            }else {
                                orginValues.put(taskField,integer);
                            }

                        }catch (Exception e){
                            orginValues.put(taskField,null);
                        }
                    }
                }
                Log.i("haha", "ConfigGdzldjJbxxFragment: " + taskField.f_fieldname + ", " + taskField.getValue());
            }
        }
    }

    /**
     * Action the signature receiver listens for. The broadcast carries the Base64 image in the
     * "sign" extra and the target field name in "f_fieldName".
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private SignResultReceiver signResultReciver;

    private int isMyCreate =1;

    /**
     * An inner class, so it writes directly to tuban, isChange and iv_sign. It updates the first
     * field whose name matches the extra and ignores broadcasts with no name or no record.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String imgData = intent.getStringExtra("sign");
                String f_fieldName =intent.getStringExtra("f_fieldName");
                if(tuban!=null&&!TextUtils.isEmpty(f_fieldName)){
                    for (TaskField taskField:tuban.getTaskFields()
                    ) {
                        if(taskField.f_fieldname.equals(f_fieldName)){
                            taskField.setValue(imgData);
                            isChange =true;
                            // An empty signature is still stored and marked as a change, but the
                            // image view keeps whatever bitmap it already showed.
                            if(!TextUtils.isEmpty(imgData)){
                                if(iv_sign!=null){
                                    // Decodes the Base64 text into bytes and builds the bitmap
                                    // from the whole array.
                                    iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(imgData),0,Base64Codec.decode(imgData).length));
                                }
                            }
                            // Stops at the first match, so only one field is updated even if two
                            // fields share the name.
                            return;
                        }
                    }
                }

            }
        }
    }

    /**
     * Registered on each view creation and paired with the unregister call in onDestroyView. It is
     * registered through ReceiverUtil, so only broadcasts from this app reach it.
     */
    private void registReciver(){
        signResultReciver = new SignResultReceiver();
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }

    /**
     * Order matters. initView must come before initData and initClick, because both use the bound
     * widgets and viewTaskFieldMap. The snapshot was already taken by the constructor or by
     * initDatas.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdzldj_jbxx,container,false);
        registReciver();
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * Unregisters the receiver created in onCreateView so a destroyed view stops handling
     * signature results.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(signResultReciver!=null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Binds every widget and then rebuilds viewTaskFieldMap by matching the snapshot's field names
     * against the constants. The f_szzrq view is found under layout id tv_zrq.
     */
    private void initView(){
        //业务编号
        tv_ydbh = (TextView) rootView.findViewById(R.id.tv_ydbh);
        notnull_ydbh = rootView.findViewById(R.id.notnull_ydbh);
        tv_label_ydbh = (TextView) rootView.findViewById(R.id.tv_label_ydbh);

        //行政区代码
        tv_xzqdm = (TextView) rootView.findViewById(R.id.tv_xzqdm);
        notnull_xzqdm = rootView.findViewById(R.id.notnull_xzqdm);
        tv_label_xzqdm = (TextView) rootView.findViewById(R.id.tv_label_xzqdm);

        //行政区名称
        tv_xzqmc = (TextView) rootView.findViewById(R.id.tv_xzqmc);
        notnull_xzqmc = rootView.findViewById(R.id.notnull_xzqmc);
        tv_label_xzqmc = (TextView) rootView.findViewById(R.id.tv_label_xzqmc);

        //宗地位置
        tv_zlwz = (TextView) rootView.findViewById(R.id.tv_zlwz);
        notnull_zlwz = rootView.findViewById(R.id.notnull_zlwz);
        tv_label_zlwz = (TextView) rootView.findViewById(R.id.tv_label_zlwz);

        tv_szzrq = (TextView) rootView.findViewById(R.id.tv_zrq);
        notnull_szzrq = rootView.findViewById(R.id.notnull_szzrq);
        tv_label_szzrq = (TextView) rootView.findViewById(R.id.tv_label_szzrq);

        //界址点
        tv_sz = (TextView) rootView.findViewById(R.id.tv_sz);
        notnull_sz = rootView.findViewById(R.id.notnull_sz);
        tv_label_sz = (TextView) rootView.findViewById(R.id.tv_label_sz);

        //地面类型
        tv_dmlx = (TextView) rootView.findViewById(R.id.tv_dmlx);
        notnull_dmlx = rootView.findViewById(R.id.notnull_dmlx);
        tv_label_dmlx = (TextView) rootView.findViewById(R.id.tv_label_dmlx);

        //约定宽度
        et_ydhb = (EditText) rootView.findViewById(R.id.et_ydhb);
        notnull_ydhb = rootView.findViewById(R.id.notnull_ydhb);
        tv_label_ydhb = (TextView) rootView.findViewById(R.id.tv_label_ydhb);

        //约定跑道
        tv_ydpd = (TextView) rootView.findViewById(R.id.tv_ydpd);
        notnull_ydpd = rootView.findViewById(R.id.notnull_ydpd);
        tv_label_ydpd = (TextView) rootView.findViewById(R.id.tv_label_ydpd);

        //采集时间
        tv_cjsj = (TextView) rootView.findViewById(R.id.tv_cjsj);
        notnull_cjsj = rootView.findViewById(R.id.notnull_cjsj);
        tv_label_cjsj = (TextView) rootView.findViewById(R.id.tv_label_cjsj);

        //调查单位
        et_dcdw = (EditText) rootView.findViewById(R.id.et_dcdw);
        notnull_dcdw = rootView.findViewById(R.id.notnull_dcdw);
        tv_label_dcdw = (TextView) rootView.findViewById(R.id.tv_label_dcdw);

        //调查人员
        et_dcry = (EditText) rootView.findViewById(R.id.et_dcry);
        notnull_dcry = rootView.findViewById(R.id.notnull_dcry);
        tv_label_dcry = (TextView) rootView.findViewById(R.id.tv_label_dcry);

        //签名
        iv_sign = (ImageView) rootView.findViewById(R.id.sign_img);
        notnull_wyqm = rootView.findViewById(R.id.notnull_wyqm);
        tv_label_wyqm = (TextView) rootView.findViewById(R.id.tv_label_wyqm);


        btn_tomedia = (TextView) rootView.findViewById(R.id.tv_tomedia);


        // Cleared first because initDatas can call this again for a new record. Otherwise a field
        // the new record lacks would keep the old record's TaskField mapped.
        viewTaskFieldMap.clear();

        // Every name in the five type groups has a branch here. After this loop, each snapshot
        // field therefore has a widget, which initData relies on when it casts.
        for (TaskField f:orginValues.keySet()){
            if(F_YDBH.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_ydbh,f);
            }else if(F_XZQDM.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_xzqdm,f);
            }else if(F_XZQMC.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_xzqmc,f);
            }else if(F_ZLWZ.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_zlwz,f);
            }else if(F_SZZRQ.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_szzrq,f);
            }else if(F_SZ.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_sz,f);
            }else if(F_DMLX.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_dmlx,f);
            }else if(F_YDHB.equals(f.f_fieldname)){
                viewTaskFieldMap.put(et_ydhb,f);
            }else if(F_YDPD.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_ydpd,f);
            }else if(F_CJSJ.equals(f.f_fieldname)){
                viewTaskFieldMap.put(tv_cjsj,f);
            }else if(F_DCDW.equals(f.f_fieldname)){
                viewTaskFieldMap.put(et_dcdw,f);
            }else if(F_DCRY.equals(f.f_fieldname)){
                viewTaskFieldMap.put(et_dcry,f);
            }else if(F_WYQM.equals(f.f_fieldname)){
                viewTaskFieldMap.put(iv_sign,f);
            }
        }

    }


    /**
     * The five name groups do not overlap. They decide how a field is snapshotted, rendered, saved
     * and compared, and a name in no group is ignored everywhere. A null name returns false, so
     * callers need no check.
     */
    private boolean isTextType(String fName){
        if(fName==null){
            return false;
        }
        switch (fName){
            case F_YDBH: return true ;
            case F_XZQDM: return true ;
            case F_XZQMC: return true ;
            case F_ZLWZ: return true ;
            case F_DCDW: return true ;
            case F_DCRY: return true ;
            default: return false;
        }

    }

    /**
     * The signature field holds Base64 image text and is changed only through the signature
     * receiver.
     */
    private boolean isSignType(String fName){
        if(fName==null){
            return false;
        }
        switch (fName){
            case F_WYQM: return true ;
            default: return false;
        }
    }

    /**
     * F_YDHB is the only integer field. It is edited in an EditText and stored as a number, with
     * blank meaning null.
     */
    private boolean isIntType(String fName){
        if(fName==null){
            return false;
        }
        switch (fName){
            case F_YDHB: return true ;
            default: return false;
        }
    }


    /**
     * F_CJSJ holds epoch milliseconds and is shown formatted. save does not write it back, so it
     * changes only if the record itself changes.
     */
    private boolean isTimeType(String fName){
        if(fName==null){
            return false;
        }
        switch (fName){
            case F_CJSJ: return true ;
            default: return false;
        }
    }

    /**
     * These fields store dictionary codes, with several codes joined by "&". Their text views show
     * names, so the view text is never copied back.
     */
    private boolean isEnumType(String fName){
        if(fName==null){
            return false;
        }
        switch (fName){
            case F_SZZRQ: return true ;
            case F_SZ: return true ;
            case F_DMLX: return true ;
            case F_YDPD: return true ;
            default: return false;
        }
    }

    /**
     * Reverse lookup that compares field names rather than object identity, scanning the map and
     * returning the first widget whose field has that name. It returns null when the map is empty,
     * the field is null, or nothing matches.
     */
    private View getViewByField(TaskField taskField){
        if(viewTaskFieldMap.size()==0||taskField ==null){
            return null;
        }

        for (View v:viewTaskFieldMap.keySet()
                ) {
            if(taskField.f_fieldname.equals(viewTaskFieldMap.get(v).f_fieldname)){
                return v;
            }
        }

        return null;
    }

    /**
     * Renders every snapshot field into its widget, choosing the format by type group. It reads
     * the fields' current values, which match the snapshot right after putOriginValues.
     */
    private void initData(){
        for (TaskField f:orginValues.keySet()) {
            View v = getViewByField(f);

            // A null text value is passed to setText and shows as empty.
            if(isTextType(f.f_fieldname)){
                String vl =f.getValue()==null?null:String.valueOf(f.getValue());
                ((TextView)v).setText(vl);
            }else if(isEnumType(f.f_fieldname)){
                String vl =f.getValue()==null?"": String.valueOf(f.getValue());
                String showStr = getShowText(f,vl);
                ((TextView)v).setText(TextUtils.isEmpty(showStr)?"":showStr);
            }else if( isIntType(f.f_fieldname )){
                String ns = f.getValue()==null?null:String.valueOf(f.getValue());
                if(TextUtils.isEmpty(ns)){
                    ((TextView)v).setText("");
                }else {
                    try {
                        Integer integer =Integer.valueOf(ns);
                        if(integer ==0){
                            ((TextView)v).setText("");
                        }else {
                            ((TextView)v).setText(""+integer);
                        }

                    }catch (Exception e){
                        ((TextView)v).setText("");
                    }
                }

            }else if( isSignType(f.f_fieldname )){
                Object signObj = f.getValue();
                if(signObj!=null&&!TextUtils.isEmpty((String)signObj)){
                    String imgData = (String) signObj;
                    iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(imgData),0,Base64Codec.decode(imgData).length));
                }
            }else if( isTimeType(f.f_fieldname )){
                String ns = f.getValue()==null?null:String.valueOf(f.getValue());
                if(TextUtils.isEmpty(ns)){
                    ((TextView)v).setText("");
                }else {
                    long times =StringUtil.getLong(ns,0L);
                    if(times ==0){
                        ((TextView)v).setText("");
                    }else {
                        String fmtTimes =SDF_CJSJ.format(new Date(times) );
                        ((TextView)v).setText(fmtTimes);
                    }
                }
            }

        }
    }

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister =onKeyBoardLister;
    }

    /**
     * Only the F_DMLX and F_YDPD views open a picker. F_SZZRQ and F_SZ are filled through
     * refreshYdInfo, and the EditTexts are typed into directly.
     */
    private void initClick(){


        tv_dmlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_dmlx);
            }
        });

        tv_ydpd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_ydpd);
            }
        });

        // Opening the signer counts as a change even if no signature comes back. The field name is
        // passed to SignActivity in the same f_fieldName extra that SignResultReceiver matches on.
        iv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskField taskField =viewTaskFieldMap.get(iv_sign);
                if(taskField!=null){
                    isChange =true;
                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    intent.putExtra("f_fieldName",taskField.f_fieldname);
                    startActivity(intent);
                }
            }
        });


        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTakeMediaClickListner !=null){
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });

    }


    /**
     * Before comparing, it writes the text and integer views into their fields, so calling it
     * updates the record much as save does. It then returns true at the first field whose value
     * differs from its snapshot, whether one side is null and the other is not, or equals fails.
     */
    @Override
    public boolean checkChange() {
        if(isChange){
            return true;
        }

        if(viewTaskFieldMap!=null&&viewTaskFieldMap.size()>0){
            for (View  v:   viewTaskFieldMap.keySet()) {
                TaskField taskField =viewTaskFieldMap.get(v);
                if(taskField !=null){
                    if(isTextType(taskField.f_fieldname)&&!isEnumType(taskField.f_fieldname)){
                        String nv = ((TextView) v).getText().toString().trim();
                        // An empty view stays null only when the snapshot was null, so an
                        // untouched empty field is not a change. For example, a snapshot of "a"
                        // and an empty view stores "" and reports a change.
                        taskField.setValue(TextUtils.isEmpty(nv) && orginValues.get(taskField) == null ? null : nv);
                    }else if(isIntType(taskField.f_fieldname)){
                        String ns = ((TextView) v).getText().toString().trim();
                        if(TextUtils.isEmpty(ns)){
                            taskField.setValue(null);
                        }else {
                            taskField.setValue( StringUtil.getInt(ns,0) );
                        }
                    }


                }
            }
        }


        // Covers every snapshot field, including the enum and signature fields that their handlers
        // wrote directly.
        if (orginValues.size() > 0) {
            for (TaskField f : orginValues.keySet()) {
                Log.i("haha", "checkChange: " + f.f_fieldname + ", " + f.getValue() + ", " + orginValues.get(f));
                if (f.getValue() == null && orginValues.get(f) != null) {
                    return true;
                }

                if (orginValues.get(f) == null && f.getValue() != null) {
                    return true;
                }

                if (f.getValue() != null  && orginValues.get(f) != null && (!orginValues.get(f).equals(f.getValue()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns stored codes into display names using the field's dictionary, and returns "" for null
     * or empty input. For "1&9&3" where 9 has no entry, the result is the names of 1 and 3 joined
     * by "&". A single code with no dictionary number is returned unchanged, but codes joined by
     * "&" with no dictionary number give "". f_dicno must be numeric for Integer.valueOf.
     */
    private String getShowText(TaskField taskField,String vl){
        if(taskField==null){
            return null;
        }
        String result ="";
        if(vl==null||TextUtils.isEmpty(vl)||TextUtils.isEmpty(vl)){
            result = "";
        }else if(vl.contains("&")){
            String[] vls =vl.split("&");
            for (String vs:
                    vls) {
                if(!TextUtils.isEmpty(taskField.f_dicno)){
                    EnumDomain enum0 =  EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno),vs);
                    if(enum0!=null){
                        result =result+ enum0.f_name+"&";
                    }
                }
            }
        }else {
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                EnumDomain enum0 =  EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno),vl);
                if(enum0!=null){
                    result = enum0.f_name;
                }
            }else {
                result = vl;
            }
        }

        // Removes the separator left after the last matched name.
        if(result.endsWith("&")){
            result = result.substring(0,result.length()-1);
        }
        return result;
    }

    /**
     * Builds the choice list from the field's dictionary and marks the current value as checked.
     * f_dicno must be set, and putOriginValues sets it for both clickable fields.
     */
    private void onChooseTextClicked(TextView textView){
        TaskField taskField = viewTaskFieldMap.get(textView);

        if(taskField!=null){
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains( Integer.valueOf(taskField.f_dicno),0);
            List<SelectBean> selectBeanList =domainsToSelectBeen(enumDomains,taskField);

            GwBottomChoseDialog<SelectBean> selectDialog =new GwBottomChoseDialog<>(getActivity(),taskField);
            selectDialog.show();

            selectDialog.setTitle("请选择");
            selectDialog.setDatas(selectBeanList);



            // Stores the chosen entry's code, looked up by the id that domainsToSelectBeen filled
            // with f_id, and shows its name. A choice replaces any "&" list with one code.
            selectDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener() {
                @Override
                public void onChose(TaskField field, Object o) {
                    applySelection(field,(SelectBean) o);
                }
                // The value is written to the field of the clicked view
                void applySelection(TaskField field, SelectBean o){
                    EnumDomain  ed = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(o.id));
                    taskField.setValue(ed.f_code);

                    isChange =true;
                    textView.setText(o.name);
                }
            });

        }

    }

    /**
     * Returns null when the dictionary is empty. Otherwise it returns one entry per dictionary
     * item, carrying f_id as id and f_name as name, checked when its code matches the value. A
     * value such as "2&5" checks both codes 2 and 5. A null value becomes the text "null" and
     * checks nothing.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains,TaskField taskField){
        if(!CollectionUtil.isNotEmpty(enumDomains)){
            return null;
        }else {
            List<SelectBean> results =new ArrayList<>();
            String vl = String.valueOf(taskField.getValue());
            String[] vls =null;
            if(vl.contains("&")){
                vls =vl.split("&");
            }

            for (EnumDomain enumDomain:
                    enumDomains) {
                if(vls!=null){
                    boolean isCheck =false;
                    for (String checkCode:
                            vls) {
                        if(checkCode.equals(enumDomain.f_code)){
                            isCheck =true;
                            break;
                        }
                    }
                    results.add(new SelectBean(String.valueOf(enumDomain.f_id),enumDomain.f_name,isCheck));
                }else {
                    results.add(new SelectBean(String.valueOf(enumDomain.f_id),enumDomain.f_name,
                            String.valueOf(taskField.getValue()).equals(enumDomain.f_code)));
                }
            }
            return results;
        }
    }

    /**
     * Swaps in a new record and resets the baseline, so later checkChange calls compare against
     * its values. The view map is rebuilt here when the views exist.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        // The snapshot must be rebuilt before initView, because the widget map is built from its
        // keys.
        this.tuban = tuban;
        putOriginValues(tuban);
        if (rootView != null) {
            initView();
        }
        initData();
    }

    public void setOnTakeMediaClickListner(ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    /**
     * Does nothing with the project. This fragment's baseline comes from the record instead.
     */
    @Override
    public void setOriginPrj(TaskPrj originPrj) {
    }


}
