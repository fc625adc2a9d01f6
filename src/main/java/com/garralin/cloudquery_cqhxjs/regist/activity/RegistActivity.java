/*
 * Runs a two-step user registration screen: step one takes a login name and a letter-and-digit
 * password, and step two takes user category, administrative level, region, work unit, role,
 * phone, real name and an SMS code before sending everything through the app's survey logic.
 * Server and database calls run on new threads and report back through regsedHandler message codes
 * or on the main thread, passing results in shared fields such as bSuccess, errorMessage and
 * regionBean. A full-screen search overlay pages through units, either to pick the user's unit or
 * to pick a parent for a newly typed unit.
 */
package com.garralin.cloudquery_cqhxjs.regist.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.RoleEntity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.popup.TypeSelectDialog2;
import com.garralin.cloudquery_cqhxjs.regist.DepBean;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.PopupWindowUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.AreaSelectDialog;
import com.garralin.cloudquery_cqhxjs.view.GwEditText;
import com.garralin.cloudquery_cqhxjs.view.TypeSelectDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.wenld.multitypeadapter.wrapper.LoadMoreWrapper2;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 类说明：用户注册
 */
public class RegistActivity extends BaseActivity implements OnClickListener {
    
    /**
     * 数据变量
     */
    //////////////////////////////////////////////////
    private static final int PAGE_SIZE = 15;
    /**
     * 1-based page number of the unit list now loaded; every fresh search or mode switch resets it
     * to 1, and each load-more request adds one.
     */
    private int pageIndex;//页面号
    /**
     * stepType picks the validation and submission branch: STEP_TYPE_ADMIN needs level, region,
     * searched unit and role, while STEP_TYPE_SECOND uses a fixed unit text plus a
     * province-city-county region.
     */
    private static final int STEP_TYPE_ADMIN = 1;
    private static final int STEP_TYPE_SECOND = 2;
    /**
     * Starts at 1, but setDefaultInstitution sets STEP_TYPE_SECOND at the end of initViews, so the
     * public-user path is the one first shown.
     */
    protected int stepType = 1;//设定两类
    
    /**
     * Labels for the user-category sheet: getOrganizationType fills this list in place on a worker
     * thread, and picking a user type replaces it with getRolesByTag's result.
     */
    private List<String> orgTypeList = new ArrayList<String>();
    private List<String> depTypeList = new ArrayList<String>();
    private List<String> districtLevelList = new ArrayList<String>();
    /**
     * districtLevelList holds the four level labels whose exact text (国家级, 省级, 市级, 县级) is compared
     * in many branches below; districtLevelNames is passed beside it to the sheet.
     */
    private List<String> districtLevelNames = new ArrayList<String>();
    /**
     * Two role labels; only the text 普通用户 is tested later, and any other choice adds role code
     * 10020 on submit.
     */
    private List<String> liaisonRoleList = new ArrayList<String>();
    private List<String> liaisonRoleNames = new ArrayList<String>();
    private List<String> liaisonTypes = new ArrayList<String>();
    private List<String> departMents = new ArrayList<String>();
    /**
     * Distinct tags taken from roles by loadRoleTags, kept in first-seen order.
     */
    private List<String> roleTagList = new ArrayList<String>();
    private List<String> userTypeList = new ArrayList<String>();
    ////////////////////////////////
    //下拉列表控件
    private LinearLayout fstLayout;
    private LinearLayout secLayout;
    private LinearLayout trdLayout;
    private LinearLayout areaLayout;
    private LinearLayout chooseAreaParent;
    private LinearLayout deviceLayout;
    private LinearLayout disLayout;
    private LinearLayout chooseDistrict;
    private LinearLayout liaisonLayout;
    private LinearLayout provinceLayout;
    private LinearLayout workTypeLayout;
    private LinearLayout provinceLayoutParent;
    private LinearLayout workTypeLayoutParent;
    private LinearLayout liaisonLayoutParent;
    private LinearLayout proParentLayout;
    /**
     * Province, city and county labels of the three-level drop-down; showPopWindow clears the
     * lower labels whenever a higher level is picked.
     */
    private TextView fstText;
    private TextView secText;
    private TextView trdText;
    private TextView areaText;
    private TextView deviceText;
    private Button registButton;
    private Button cancelButton;
    private TextView districtText;
    private TextView provinceText;
    private TextView workTypeText;
    private TextView liaisonText;
    // 公众用户相关控件
    private LinearLayout institutionPublicLayout;
    private GwEditText institutionEdit;
    private LinearLayout chooseUserType;
    private TextView userTypeInfoText;
    private LinearLayout chooseUserTypeParent;
    private TextView chooseUserTypeText;
    // 根节点
    private FrameLayout rootLayout;
    //选择机构
    private LinearLayout searchChoiceLayout;
    // 第一步、第二步
    private View firstStep;
    private View secStep;
    // 第一步
    private View accountInfoLayout;
    private ImageView ivAccountInfo;
    private TextView tvAccountInfo;
    private View baseInfoLayout;
    private ImageView ivBaseInfo;
    private TextView tvBaseInfo;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText repasswordEdit;
    private Button btnNext;

    // 第二步
    private EditText RealNameEdit;

    private EditText TelEdit;

    private EditText InfoEdit;
    private TextView institutionText;
    private ImageView ivInstitution;
    private RecyclerView sugSearchRecyclerview;
    private View searchTopView;

    private TypeSelectDialog typePicker;
    private TypeSelectDialog devicePicker;
    private GwEditText searchEdit;
    /**
     * Every single-choice sheet is built fresh on each click and stored here, so the field refers
     * only to the sheet opened last.
     */
    private TypeSelectDialog2 actionSheet;
    /**
     * Current cascade choice; trdValue keeps the whole county record, and null means no county is
     * chosen.
     */
    private String fstValue;
    private String secValue;
    private PubDef.CountyInfo trdValue;
    // 用户注册动态添加控件
    private LinearLayout areaNameLayout; // 区域名称
    private LinearLayout institutionParentLayout;
    private TextView areaTitleText;
    private TextView areaNameText;

    private LinearLayout chosseVillageParent;
    private TextView chosseVillageText;

    private String province;
    private String work;

    /**
     * The dialog sets areaCode and the area label when a province, city and area are picked.
     */
    private AreaSelectDialog areaDialog;
    private String areaCode;
    /**
     * MODE_ORG and MODE_PARENT share values with INPUT_MODE (1) and SEARCH_MODE (2), and
     * setStepModel writes either pair into currentMode, so INPUT_MODE acts as MODE_ORG and
     * MODE_PARENT acts as SEARCH_MODE.
     */
    private static final int MODE_PARENT = 2;
    private static final int MODE_ORG = 1;
    /**
     * Decides what a tap on a result does and which query searchOrganizations and loadMoreDeps
     * send: units in MODE_ORG, likely parent units in MODE_PARENT.
     */
    private int currentMode = MODE_ORG;
    /**
     * Region returned by RegionSelectActivity (request 111); its id is the regionCode for searches
     * and submission at every level other than 国家级, and it is the root passed to the village
     * picker.
     */
    private RegionBean regionBean;
    //////////////////////////////////////////////////
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * True when the unit was typed rather than picked from the list; validateAllInputs then
     * requires the 联络员 role.
     */
    private boolean isSearchInstitution = false;
    //////////////////////////////////////////////////
    private GwEditText verCodeEdit;
    private Button getVerCodeButton;
    ///////////////////////////////////////////////////////

    private long currentTime = 0;
    /**
     * Set once a page comes back shorter than PAGE_SIZE; loadMoreDeps then only turns the loading
     * footer off.
     */
    private boolean isNoMore = false; // 是否已无更多数据
    /**
     * Parent unit picked in MODE_PARENT; submitRegister sends it as parentDepNo only when
     * institutionId is empty, i.e. the unit was typed in.
     */
    private DepBean parentDepBean = null;
    //////////////////////////////////////////////////

    private List<DepBean> depList = new ArrayList<DepBean>();
    private com.wenld.multitypeadapter.CommonAdapter<DepBean> mAdapter;
    // LoadMore Adapter
    private LoadMoreWrapper2 mLoadMoreAdapter;

    // 具体页面控件
    private View sugSearch_ll_tophead;
    private TextView sugsearch_title_cancel;
    private TextView sugsearch_title_finish;
    private View search_layout_empty;
    private LinearLayout search_parent_dep_layout;
    private TextView search_parent_dep;
    private View sugsearch_ll_inputdepname;
    private TextView search_choose_dep_tips;
    // 判断当前状态
    private static final int INPUT_MODE = 1;
    private static final int SEARCH_MODE = 2;

    /**
     * 1-based device type code; both pickers store the chosen position plus one.
     */
    private int deviceType = 1;

    /**
     * Device type labels for codes 1 to 3 in code order, so list position plus one is the code.
     */
    List<String> names = new ArrayList<String>();
    List<String> provinces = new ArrayList<String>();
    List<String> citys = new ArrayList<String>();
    /**
     * Counties of the selected city, filled by UserDbManager; showPopWindow reads it by list
     * position, so its order must match the names shown.
     */
    List<PubDef.CountyInfo> countys = new ArrayList<PubDef.CountyInfo>();
    private List<String> areaNames = new ArrayList<String>();
    /**
     * Source read by loadRoleTags and getRolesByTag.
     */
    private List<RoleEntity> roles = new ArrayList<RoleEntity>();
    /**
     * Result of the last worker-thread server call, written off the UI thread and read later on it
     * in message 1 and in the category callback.
     */
    private boolean bSuccess = false;
    /**
     * Towns or villages returned by RegionMultiSelectActivity (request 222); cleared when the
     * parent region changes and joined into bizRegion on submit.
     */
    private List<RegionBean> regionBeanList = new ArrayList<RegionBean>();

    // 注册信息
    PubDef.RegisterInfo registerInfo = new PubDef.RegisterInfo();
    //////////////////////////////////////////////////

    /**
     * 消息变量
     */
    //////////////////////////////////////////////////
    Handler regsedHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (1 == msg.what) {
                // The register button was disabled before submitting; it is re-enabled here
                // whatever the outcome.
                registButton.setEnabled(true);//设置成可点击
                if (bSuccess == false) {
                    ToastUtil.showMsg(RegistActivity.this, "注册失败！----" + errorMessage);
                } else {
                    ToastUtil.showMsgLongTime(RegistActivity.this, "您已完成注册,请前往登录!");
                    // On success the login name, password and an isRegist flag go into the private
                    // user preferences; commit writes them synchronously before finish closes the
                    // screen.
                    SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                    editor.putString("loginname", usernameEdit.getText().toString().trim());
                    editor.putString("username", usernameEdit.getText().toString().trim());
                    editor.putString("password", passwordEdit.getText().toString().trim());
                    editor.putBoolean("isRegist", true);
                    editor.commit();
                    finish();
                }
            } //将机构列表数据加到RecyclerView适配器中并更新界面
            else if (2 == msg.what) {
                Bundle bundle = msg.getData();
                // Both loaders put an ArrayList in the bundle under this key, so the cast holds;
                // pages are appended to depList, not swapped in.
                List<DepBean> temp = (List<DepBean>) bundle.getSerializable("DepBeanList");
                depList.addAll(temp);
                mAdapter.setItems(depList);
                mLoadMoreAdapter.loadingComplete();
                mLoadMoreAdapter.notifyDataSetChanged();
                if (depList.size() == 0) {
                    sugSearchRecyclerview.setVisibility(View.GONE);
                    search_layout_empty.setVisibility(View.VISIBLE);
                } else {
                    sugSearchRecyclerview.setVisibility(View.VISIBLE);
                    search_layout_empty.setVisibility(View.GONE);
                }
                // A short page marks the end: with PAGE_SIZE 15 a page of 7 stops loading, while a
                // full page of 15 allows one more request, which ends the list once it returns
                // fewer.
                if (temp.size() != PAGE_SIZE) {
                    isNoMore = true;
                    mLoadMoreAdapter.setLoadMore(false);
                }
            } else if (3 == msg.what) {
                ToastUtil.showMsgInCenterLong(mContext, errorMessage.toString());
                // The button was disabled when the code request started; a failure re-enables it
                // at once.
                getVerCodeButton.setEnabled(true);
            } else if (4 == msg.what) {
                ToastUtil.showMsgInCenterLong(mContext, "已发送");
                //////
                CountDownTimer timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        getVerCodeButton.setBackgroundResource(R.color.gray7);
                        getVerCodeButton.setText("已发送(" + (millisUntilFinished / 1000) + "s)");
                    }

                    @Override
                    public void onFinish() {
                        getVerCodeButton.setEnabled(true);
                        getVerCodeButton.setBackgroundResource(R.drawable.button_blue_bg_selector);
                        getVerCodeButton.setText("获取验证码");
                    }
                };
                timer.start();
            }
        }
    };
    private String[] userTypes = new String[] { PubDef.UserType.getStrFromCode(1),
            PubDef.UserType.getStrFromCode(2) };
    //////////////////////////////////////////////////

    /**
     * 配置方法
     */
    //////////////////////////////////////////////////
    private void initViews() {
        // Every lookup below depends on the layout inflated in onCreate, so this must run after
        // setContentView; it also wires all listeners and ends by presetting the public-user path.
        setTitle("用户注册");
        app = (SurveyApp) getApplication();
        firstStep = findViewById(R.id.view_step1);
        secStep = findViewById(R.id.view_step2);
        accountInfoLayout = findViewById(R.id.view_account_info);
        baseInfoLayout = findViewById(R.id.view_base_info);
        ivAccountInfo = (ImageView) findViewById(R.id.iv_account_info);
        tvAccountInfo = (TextView) findViewById(R.id.tv_account_info);
        ivBaseInfo = (ImageView) findViewById(R.id.iv_base_info);
        tvBaseInfo = (TextView) findViewById(R.id.tv_base_info);
        usernameEdit = (EditText) findViewById(R.id.activity_regist_et_username);
        passwordEdit = (EditText) findViewById(R.id.activity_regist_et_pwd);
        repasswordEdit = (EditText) findViewById(R.id.activity_regist_et_repwd);
        btnNext = (Button) findViewById(R.id.activity_regist_btn_next);
        // 用户类型信息
        RealNameEdit = (EditText) findViewById(R.id.activity_regist_et_rname);
        TelEdit = (EditText) findViewById(R.id.activity_regist_et_tel);
        InfoEdit = (EditText) findViewById(R.id.activity_regist_et_info);
        institutionText = (TextView) findViewById(R.id.activity_regist_tv_institution);
        ivInstitution = (ImageView) findViewById(R.id.activity_regist_iv_institution);
        areaNameLayout = (LinearLayout) findViewById(R.id.ly_regionName);
        areaTitleText = (TextView) findViewById(R.id.activity_regist_tv_region_title);
        areaNameText = (TextView) findViewById(R.id.activity_regist_tv_region_name);
        chosseVillageParent = (LinearLayout) findViewById(R.id.ly_villageName);
        chosseVillageText = (TextView) findViewById(R.id.activity_regist_tv_village_name);
        proParentLayout = (LinearLayout) findViewById(R.id.choose_pro_parent);

        fstLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_first);
        secLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_second);
        trdLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_third);
        areaLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_area);
        chooseAreaParent = (LinearLayout) findViewById(R.id.activity_regist_ll_area);
        deviceLayout = (LinearLayout) findViewById(R.id.activity_regist_ll_device);
        searchChoiceLayout = (LinearLayout) findViewById(R.id.activity_regist_institution);
        // 用于判断隐藏机构名称
        institutionParentLayout = (LinearLayout) findViewById(R.id.layout_institution_parent);

        fstText = (TextView) findViewById(R.id.activity_regist_tv_first);
        secText = (TextView) findViewById(R.id.activity_regist_tv_second);
        trdText = (TextView) findViewById(R.id.activity_regist_tv_third);
        areaText = (TextView) findViewById(R.id.activity_regist_tv_area);
        deviceText = (TextView) findViewById(R.id.activity_regist_tv_device);

        registButton = (Button) findViewById(R.id.activity_regist_btn_regist);
        cancelButton = (Button) findViewById(R.id.activity_regist_btn_cancel);
        //////////////////////////////////////////////////
        sugSearch_ll_tophead = findViewById(R.id.ly_dep_suggest);
        searchTopView = findViewById(R.id.searchtitle_iv_back);
        searchEdit = (GwEditText) findViewById(R.id.searchtitle_et_search);
        searchEdit.setHint("搜索单位");
        sugsearch_title_finish = (TextView) findViewById(R.id.searchtitle_tv_confirm);
        sugsearch_title_finish.setText("确定");
        sugsearch_title_finish.setVisibility(View.GONE);
        sugSearchRecyclerview = (RecyclerView) findViewById(R.id.search_result);
        sugSearchRecyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        sugsearch_title_cancel = (TextView) findViewById(R.id.tv_ple_input_dep);
        // These five views are fields declared further down; the overlay switches between
        // searchLayout (result list) and inputLayout (typing a new unit name with its parent).
        searchLayout = findViewById(R.id.ly_search_rootview);
        inputLayout = findViewById(R.id.ly_input_rootview);
        inputCancelButton = (TextView) findViewById(R.id.tv_input_cancel);
        inputConfirmButton = (TextView) findViewById(R.id.tv_input_confirm);
        inputDep = (EditText) findViewById(R.id.et_input_dep);
        search_layout_empty = findViewById(R.id.ly_search_empty);
        search_parent_dep_layout = (LinearLayout) findViewById(R.id.layout_parent_dep_parent);
        search_parent_dep = (TextView) findViewById(R.id.activity_regist_et_parent_dep);
        sugsearch_ll_inputdepname = findViewById(R.id.ly_input_dep_name);
        search_choose_dep_tips = (TextView) findViewById(R.id.tv_choose_parent_tips);
        //////////////////////////////////////////////////
        // 验证码
        verCodeEdit = (GwEditText) findViewById(R.id.activity_regist_verify_code);
        getVerCodeButton = (Button) findViewById(R.id.activity_regist_btn_get_verify_code);
        //////////////////////////////////////////////////
        if (areaText.getText().toString().trim().equals("请选择")) {
            areaText.setTextColor(getResources().getColor(R.color.gray_divider_color));
        } else {
            areaText.setTextColor(getResources().getColor(R.color.normal_text_color));
        }
        deviceText.setText(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(2));
        // 三级联动设置监听
        fstLayout.setOnClickListener(this);
        secLayout.setOnClickListener(this);
        trdLayout.setOnClickListener(this);
        chooseAreaParent.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        registButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // 首次显示省
        fstValue = fstText.getText().toString().trim();
        for (int i = 0; i < 3; i++) {
            names.add(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(i + 1));
        }
        // These fill the lists the sheets read; loadRoleTags reads roles as it stands at this
        // moment.
        loadRoleTags();
        initDistrictLevels(); //加载区域层级
        initLiaisonRoles();//加载角色类型
        accountInfoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back to step one is allowed only while step two is shown; the icon and
                // colour swap mark the active step.
                if (secStep.getVisibility() == View.VISIBLE) {
                    firstStep.setVisibility(View.VISIBLE);
                    secStep.setVisibility(View.GONE);
                    ivAccountInfo.setImageResource(R.drawable.icon_accout_info_sel);
                    tvAccountInfo.setTextColor(Color.parseColor("#f67851"));
                    ivBaseInfo.setImageResource(R.drawable.icon_base_info);
                    tvBaseInfo.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
        baseInfoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards to btnNext so step two can only be reached through validateAccountInfo.
                if (btnNext.getVisibility() == View.VISIBLE) {
                    btnNext.callOnClick();
                }
            }
        });

        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step two opens only after every account check passes; validateAccountInfo shows
                // the reason otherwise.
                if (validateAccountInfo()) {
                    firstStep.setVisibility(View.GONE);
                    secStep.setVisibility(View.VISIBLE);
                    ivAccountInfo.setImageResource(R.drawable.icon_accout_info);
                    tvAccountInfo.setTextColor(Color.parseColor("#999999"));
                    ivBaseInfo.setImageResource(R.drawable.icon_base_info_sel);
                    tvBaseInfo.setTextColor(Color.parseColor("#f67851"));
                }
            }
        });
        // 角色信息定义
        chooseUserType = (LinearLayout) findViewById(R.id.regist_type_info);
        userTypeInfoText = (TextView) findViewById(R.id.activity_regist_tv_info);
        //////////////////////////////////////////////////
        // 公众用户相关控件
        institutionPublicLayout = (LinearLayout) findViewById(R.id.activity_regist_institution_public);
        institutionEdit = (GwEditText) findViewById(R.id.activity_regist_et_institution);

        chooseUserTypeParent = (LinearLayout) findViewById(R.id.chosse_user_type);
        chooseUserTypeText = (TextView) findViewById(R.id.chosse_user_type_tv);

        disLayout = (LinearLayout) findViewById(R.id.choose_district_parent);
        chooseDistrict = (LinearLayout) findViewById(R.id.choose_district);
        districtText = (TextView) findViewById(R.id.tv_choose_district);
        liaisonLayoutParent = (LinearLayout) findViewById(R.id.is_liaisons_parent);
        liaisonLayout = (LinearLayout) findViewById(R.id.is_liaisons);
        liaisonText = (TextView) findViewById(R.id.tv_is_liaisons);
        provinceLayoutParent = (LinearLayout) findViewById(R.id.chosse_province_parent);
        provinceLayout = (LinearLayout) findViewById(R.id.chosse_province);
        provinceText = (TextView) findViewById(R.id.chosse_province_tv);
        workTypeLayoutParent = (LinearLayout) findViewById(R.id.chosse_work_type_parent);
        workTypeLayout = (LinearLayout) findViewById(R.id.chosse_work_type);
        workTypeText = (TextView) findViewById(R.id.chosse_work_type_tv);
        //////////////////////////////////////////////////
        chooseUserType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked text decides which row shows: the label of user type code 1 shows
                // province, any other label shows work type; the category list is rebuilt from
                // roles with that tag, and earlier category, province and work choices are
                // cleared.
                actionSheet = new TypeSelectDialog2(RegistActivity.this, R.style.ActionSheetDialogStyle);
                actionSheet.setItems(-1, userTypeList, roleTagList);
                actionSheet.setListener(new TypeSelectDialog2.OnTypeSelectListener() {

                    @Override
                    public void onSingleSelected(int position, String contentStr) {
                        userTypeInfoText.setText(contentStr);
                        if (contentStr.equals(PubDef.UserType.getStrFromCode(1))) {
                            // 显示省份、隐藏工作类型
                            provinceLayoutParent.setVisibility(View.VISIBLE);
                            workTypeLayoutParent.setVisibility(View.GONE);
                        } else {
                            // 显示工作类型、隐藏省份
                            provinceLayoutParent.setVisibility(View.GONE);
                            workTypeLayoutParent.setVisibility(View.VISIBLE);
                        }
                        orgTypeList = getRolesByTag(contentStr);
                        province = null;
                        work = null;
                        chooseUserTypeText.setText("");
                        provinceText.setText("");
                        workTypeText.setText("");
                    }

                    @Override
                    public void onMultiSelected(List<String> contentList) {

                    }
                });

            }
        });
        //////////////////////////////////////////////////
        // 用户类别选择
        chooseUserTypeParent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loading categories needs the network; the progress dialog is created once and
                // reused on later clicks.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {

                    @Override
                    public void run() {
                        // Runs off the UI thread; the outcome crosses to the UI-thread block below
                        // through the shared bSuccess field.
                        bSuccess = app.getSurveyLogic().getOrganizationType(orgTypeList, errorMessage);
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (bSuccess) {
                                    actionSheet = new TypeSelectDialog2(RegistActivity.this, R.style.ActionSheetDialogStyle);
                                    actionSheet.setItems(-1, depTypeList, orgTypeList);
                                    actionSheet.setListener(new TypeSelectDialog2.OnTypeSelectListener() {

                                        @Override
                                        public void onSingleSelected(int position, String contentStr) {
                                            // A category containing 公众 or 科研院所 selects the second
                                            // path: a region row labelled 省 市 县, no level,
                                            // village, role or unit-search rows, and a read-only
                                            // unit field preset to the matching text; the level
                                            // becomes 县级 so region picking goes to county depth.
                                            if (!TextUtils.isEmpty(contentStr) && (contentStr.contains("公众")|| contentStr.contains("科研院所"))){
                                                //第二类。公众和单位
                                                stepType = STEP_TYPE_SECOND;
                                                //
                                                areaNameLayout.setVisibility(View.VISIBLE);
                                                disLayout.setVisibility(View.GONE);
                                                chosseVillageParent.setVisibility(View.GONE);
                                                liaisonLayoutParent.setVisibility(View.GONE);
                                                institutionParentLayout.setVisibility(View.GONE);
                                                institutionPublicLayout.setVisibility(View.VISIBLE);//公众输入框
                                                // 默认不可编辑
                                                institutionEdit.setEnabled(false);
                                                //
                                                if (contentStr.contains("公众")) {
                                                    institutionEdit.setText("社会公众");
                                                } else {
                                                    institutionEdit.setText("科研院所");
                                                }
                                                districtText.setText("县级");
                                                institutionText.setText("");
                                                areaNameText.setText("");
                                                areaTitleText.setText("省 市 县");
                                                areaNameText.setHint("请选择省市县政区");
                                                institutionText.setText("");
                                            } else {
                                                // Any other category is the administrative path; the
                                                // level text is cleared only when the village row is
                                                // visible at that moment.
                                                stepType = STEP_TYPE_ADMIN;
                                                if(chosseVillageParent.getVisibility() == View.VISIBLE){
                                                    districtText.setText("");
                                                }
                                                // 普通界面
                                                disLayout.setVisibility(View.VISIBLE);
                                                chosseVillageParent.setVisibility(View.GONE);
                                                liaisonLayoutParent.setVisibility(View.VISIBLE);
                                                institutionParentLayout.setVisibility(View.VISIBLE);
                                                institutionPublicLayout.setVisibility(View.GONE);
                                                institutionText.setText("");
                                                areaNameText.setText("");
                                                areaTitleText.setText("行 政 区");
                                                areaNameText.setHint("请选择行政区");
                                                // The region row is shown only once a level other
                                                // than 国家级 is set, since the national level uses
                                                // fixed region code 1.
                                                if (!TextUtils.isEmpty(districtText.getText().toString().trim()) && !"国家级".equals(districtText.getText().toString().trim())) {
                                                    areaNameLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    areaNameLayout.setVisibility(View.GONE);
                                                }
                                            }
                                            chooseUserTypeText.setText(contentStr);
                                            institutionText.setText("");
                                        }

                                        @Override
                                        public void onMultiSelected(List<String> contentList) {

                                        }
                                    });
                                    actionSheet.show();
                                    actionSheet.setTitle("用户类别");
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, errorMessage.toString());
                                }

                            }
                        });

                    }
                });
            }
        });
        //
        provinceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {              
                // Request 11; the current choice is passed so the list can mark it, and the result
                // is handled in onActivityResult.
                Intent choiceProvince =
                        new Intent(RegistActivity.this, ChoiceProvinceActivity.class);
                choiceProvince.putExtra("type", "1");
                choiceProvince.putExtra("choice", province);
                startActivityForResult(choiceProvince, 11);
            }
        });
        // 行政级别选择
        chooseDistrict.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {                
                actionSheet = new TypeSelectDialog2(RegistActivity.this, R.style.ActionSheetDialogStyle);
                actionSheet.setItems(-1, districtLevelNames, districtLevelList);
                actionSheet.setListener(new TypeSelectDialog2.OnTypeSelectListener() {

                    @Override
                    public void onSingleSelected(int position, String contentStr) {
                        // A new level invalidates the chosen unit and region text; 国家级 hides the
                        // region row and the other three levels show it.
                        districtText.setText(contentStr);
                        institutionText.setText("");// 行政级别发生变化，清空机构名称
                        areaNameText.setText("");
                        // 清空机构名称
                        institutionText.setText("");
                        if ("省级".equals(contentStr)) {
                            areaNameLayout.setVisibility(View.VISIBLE);
                        } else if ("市级".equals(contentStr)) {
                            areaNameLayout.setVisibility(View.VISIBLE);
                        } else if ("县级".equals(contentStr)) {
                            areaNameLayout.setVisibility(View.VISIBLE);
                        } else if ("国家级".equals(contentStr)) {
                            areaNameLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onMultiSelected(List<String> contentList) {

                    }
                });
                actionSheet.show();
                actionSheet.setTitle("行政级别");
            }
        });

        // 区域选择
        areaNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Level text maps to maxLevel 1, 2 or 3 for province, city or county; any other
                // text, such as 国家级, sends no maxLevel extra.
                String contentString = districtText.getText().toString().trim();
                if (!TextUtils.isEmpty(contentString)) {
                    Intent region = new Intent(m_Activity, RegionSelectActivity.class);
                    if ("省级".equals(contentString)) {
                        // 选择省级
                        region.putExtra("maxLevel", 1);

                    } else if ("市级".equals(contentString)) {
                        // 选择市级
                        region.putExtra("maxLevel", 2);

                    } else if ("县级".equals(contentString)) {
                        region.putExtra("maxLevel", 3);
                    }
                    startActivityForResult(region, 111);
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请先选择行政级别!");
                }
            }
        });

        // 村级区域名称选择
        chosseVillageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Towns and villages are picked beneath the chosen region, so a region with an id
                // is required; maxLevel 5 and the root region go to request 222.
                if (regionBean == null || TextUtils.isEmpty(regionBean.getId())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先选择省市县政区");
                    return;
                }
                Intent areaMultiSelectActivity =
                        new Intent(m_Activity, RegionMultiSelectActivity.class);
                areaMultiSelectActivity.putExtra("maxLevel", 5);
                areaMultiSelectActivity.putExtra("rootRegion", regionBean);
                startActivityForResult(areaMultiSelectActivity, 222);
            }
        });

        // 有无联络员
        liaisonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {               
                // Role sheet; the chosen text is shown in liaisonText and read by validation and
                // submission.
                actionSheet = new TypeSelectDialog2(RegistActivity.this, R.style.ActionSheetDialogStyle);
                actionSheet.setItems(-1, liaisonRoleNames, liaisonRoleList);
                actionSheet.setListener(new TypeSelectDialog2.OnTypeSelectListener() {
                    @Override
                    public void onSingleSelected(int position, String contentStr) {
                        liaisonText.setText(contentStr);
                    }

                    @Override
                    public void onMultiSelected(List<String> contentList) {
                    }
                });
                actionSheet.show();
                actionSheet.setTitle("选择用户角色");
            }
        });
        // 行业选择控件
        workTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {               
                // Request 12 reuses the province chooser with type 2 and an empty catalog list
                // under "data"; the current work choice is passed as "choice".
                Intent choiceWork =
                        new Intent(RegistActivity.this, ChoiceProvinceActivity.class);
                choiceWork.putExtra("type", "2");               
                choiceWork.putExtra("choice", work);
                List<String> listCatalog = new ArrayList<String>();               
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) listCatalog);
                choiceWork.putExtras(bundle);
                startActivityForResult(choiceWork, 12);
            }
        });
        //////////////////////////////////////////////////
        // 机构选择
        searchChoiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the unit search needs the network and a chosen category, since the
                // server query is filtered by that category text.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                //
                if (TextUtils.isEmpty(chooseUserTypeText.getText().toString().trim())) {
                    ToastUtil.showMsg(mContext, "请先选择用户类别！");
                    return;
                }
                //
                if (!"国家级".equals(districtText.getText().toString().trim()) && (regionBean == null || TextUtils.isEmpty(regionBean.getName()))) {
                    ToastUtil.showMsg(mContext, "请先选择行政区！");
                    return;
                }
                sugSearch_ll_tophead.setVisibility(View.VISIBLE);
                // 若行政级别为县级，隐藏单位名称输入入口
                if ("县级".equals(districtText.getText().toString().trim())) {
                    sugsearch_ll_inputdepname.setVisibility(View.GONE);
                } else {
                    sugsearch_ll_inputdepname.setVisibility(View.VISIBLE);
                }
                // 隐藏Title                
                setTitleVisiable(View.GONE);
                //
                focusAndShowKeyboard(searchEdit);
                // Results left from an earlier search are cleared before page 1 is requested.
                if (depList.size() > 0 && mAdapter != null) {
                    depList.clear();
                    mAdapter.setItems(depList);
                    mLoadMoreAdapter.notifyDataSetChanged();
                    sugSearchRecyclerview.setVisibility(View.GONE);
                    search_layout_empty.setVisibility(View.VISIBLE);
                }
                // Paging restarts at page 1 with load-more on; the national level passes region
                // code "1" instead of a region id, and the empty name returns an unfiltered page.
                pageIndex = 1;
                isNoMore = false;
                mLoadMoreAdapter.setLoadMore(true);
                String parentName = "";
                // 获取注册机构类型
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadOrganizations("1", pageIndex, PAGE_SIZE, parentName);
                } else {
                    loadOrganizations(regionBean.getId(), pageIndex, PAGE_SIZE, parentName);
                }
            }
        });

        searchTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In parent mode the arrow returns to the new-unit input panel; otherwise it
                // clears the search, hides the keyboard and closes the overlay.
                if (currentMode == MODE_PARENT) {
                    setStepModel(INPUT_MODE);
                    searchLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(inputDep);
                } else {
                    // Clearing the text fires the TextWatcher, which starts a fresh page-1 search
                    // for the current mode.
                    searchEdit.setText("");
                    if (depList.size() > 0 && mAdapter != null) {
                        depList.clear();
                        mAdapter.setItems(depList);
                        mLoadMoreAdapter.notifyDataSetChanged();
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    sugSearch_ll_tophead.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                }
            }
        });
        //
        setupAdapter();
        // 搜索框输入监听
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including programmatic setText(""), restarts the search at page 1
                // for the current mode.
                searchOrganizations(s.toString());
            }
        });

        // 键盘搜索监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key hides the keyboard and searches with the current text;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // 请求网络，获取数据
                    searchOrganizations(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // 手工确定机构
        sugsearch_title_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the typed search text as the unit name: it is marked as typed,
                // institutionId is blanked, the list is cleared and the overlay closes.
                if (searchEdit.getText().toString().trim() != null && !searchEdit.getText().toString().trim().equals("")) {
                    isSearchInstitution = true;
                    //
                    institutionText.setText(searchEdit.getText().toString().trim());
                    registerInfo.institutionId = "";
                    searchEdit.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // 清空数据
                    if (depList.size() > 0 && mAdapter != null) {
                        depList.clear();
                        mAdapter.setItems(depList);
                        mLoadMoreAdapter.notifyDataSetChanged();
                    }
                    sugSearch_ll_tophead.setVisibility(View.GONE);                    
                    setTitleVisiable(View.VISIBLE);
                } else {
                    Toast.makeText(mContext, "请输入单位名称", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //切换到输入框页面；
        sugsearch_title_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the overlay from the result list to the panel for typing a new unit
                // name.
                searchLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(inputDep);
            }
        });
        // 输入框中取消
        inputCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {               
                // Returns to unit picking: mode goes back to value 1, the parent field and typed
                // name are cleared, and the result list is shown again.
                setStepModel(INPUT_MODE);
                search_parent_dep.setText("");
                inputDep.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        // 输入框中确定
        inputConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new unit needs both a name and a chosen parent unit; the server is then asked
                // whether a unit of that name already exists in the region, using code 1 for 国家级.
                if (TextUtils.isEmpty(inputDep.getText().toString().trim())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入单位名称！");
                    return;
                }
                if (TextUtils.isEmpty(search_parent_dep.getText().toString().trim())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请选择主管单位！");
                    return;
                }
                // 查询单位是否已存在
                String args = "";
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    args = "/organization/getOrgInRegion.action?orgName=" + inputDep.getText().toString().trim() + "&regionCode=" + "1";
                } else {
                    if (regionBean == null) {
                        Toast.makeText(mContext, "无行政区信息!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    args = "/organization/getOrgInRegion.action?orgName=" + inputDep.getText().toString().trim() + "&regionCode=" + regionBean.getId();
                }
                // The response arrives on the main thread; an empty body or empty data field means
                // no match, so the typed name becomes the unit with no id, and inputCancelButton's
                // handler is reused to reset the input panel.
                HttpApiClient.getInstance().getText(app.getSurveyLogic().getUrlPrefix(), args).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {

                    @Override
                    public void accept(String t) {
                        try {
                            if (t != null && !t.equals("")) {
                                JSONObject responseObj = new JSONObject(t);
                                String data = responseObj.getString("data");
                                if (data == null || data.equals("")) {
                                    setStepModel(INPUT_MODE);
                                    isSearchInstitution = true;
                                    institutionText.setText(inputDep.getText().toString().trim());
                                    registerInfo.institutionId = "";
                                    inputCancelButton.callOnClick();
                                    searchEdit.setText("");
                                    // 清空数据
                                    if (depList.size() > 0 && mAdapter != null) {
                                        depList.clear();
                                        mAdapter.setItems(depList);
                                        mLoadMoreAdapter.notifyDataSetChanged();
                                    }
                                    sugSearch_ll_tophead.setVisibility(View.GONE);
                                    setTitleVisiable(View.VISIBLE);
                                } else {
                                    // A non-empty data field means the unit exists; the warning
                                    // uses a snackbar on the content root when it is set, else a
                                    // centred toast.
                                    if (rootLayout != null) {
                                        TSnackbar.make(rootLayout, "您输入的单位已存在，请在列表中选择！", 0, 0)
                                                .setMinHeight(0, DensityUtil.dip2px(mContext, 50))
                                                .setPromptThemBackground(Prompt.WARNING)
                                                .show();
                                    } else {
                                        ToastUtil.showMsgInCenterShort(mContext, "您输入的单位已存在，请在列表中选择！");
                                    }
                                }
                            } else {
                                setStepModel(INPUT_MODE);
                                isSearchInstitution = true;
                                institutionText.setText(inputDep.getText().toString().trim());
                                registerInfo.institutionId = "";
                                inputCancelButton.callOnClick();
                                searchEdit.setText("");                                
                                if (depList.size() > 0 && mAdapter != null) {
                                    depList.clear();
                                    mAdapter.setItems(depList);
                                    mLoadMoreAdapter.notifyDataSetChanged();
                                }
                                sugSearch_ll_tophead.setVisibility(View.GONE);
                                setTitleVisiable(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable t) {
                        Toast.makeText(mContext, t.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // 父机构点击事件
        search_parent_dep.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to MODE_PARENT (value 2, which setStepModel treats as SEARCH_MODE: tips
                // shown, name row hidden) and shows the list, which now offers candidate parent
                // units.
                setStepModel(MODE_PARENT);
                searchLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        // 获取验证码
        getVerCodeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {                
                // The code request needs the network and a phone number that is non-empty and
                // passes PhoneNumUtil.isMobileNO.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // 错误判断
                if (TelEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(RegistActivity.this, "请先输入手机号码！");
                    TelEdit.requestFocus();
                } else if (!PhoneNumUtil.isMobileNO(TelEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(RegistActivity.this, "手机号码不合法！");
                } else {
                    // Stays disabled until message 3 re-enables it or the countdown started by
                    // message 4 finishes.
                    getVerCodeButton.setEnabled(false);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            boolean success =
                                    app.getSurveyLogic().getRegisterVerifyCode(TelEdit.getText().toString().trim(), errorMessage);
                            if (!success) {
                                regsedHandler.sendEmptyMessage(3);
                            } else {
                                regsedHandler.sendEmptyMessage(4);
                            }
                        }
                    }).start();
                }
            }
        });
        // Applied before the focus listener below; it keeps a typed space out of the password.
        disableSpaceInput(passwordEdit);//禁止输入空格
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs when focus leaves a non-empty field: one hint for a length outside 8 to 16,
                // another for content that isPasswordValid rejects.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(passwordEdit.getText())) {
                        if (passwordEdit.length() < 8 || passwordEdit.length() > 16) {
                            ToastUtil.showMsgInCenterShort(mContext, "密码请设置8-16位的数字和字母组合！");
                        }
                        if (!isPasswordValid(passwordEdit.getText().toString().trim())) {
                            ToastUtil.showMsgInCenterShort(mContext, "密码请设置8-16位的数字和字母组合！");
                        }
                    }
                }
            }
        });

        repasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compares trimmed texts once the confirmation field loses focus; an empty
                // confirmation is not checked here.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(repasswordEdit.getText())) {
                        if (!(passwordEdit.getText().toString().trim().equals(repasswordEdit.getText().toString().trim()))) {
                            ToastUtil.showMsgInCenterShort(mContext, "密码和确认密码不一致！");
                        }
                    }
                }
            }
        });
        // Runs last so the public-user preset overrides the visibility the layout started with.
        setDefaultInstitution();
    }

    // 默认以社会公众身份注册
    private void setDefaultInstitution() {
        // Puts the screen in the public-user state without a category pick: second path, region
        // row labelled 省 市 县, level 县级, category text 社会公众. Unlike picking 公众 from the sheet, the
        // public unit field stays hidden, yet it still holds 社会公众, which submitRegister reads.
        stepType = STEP_TYPE_SECOND;
        areaNameLayout.setVisibility(View.VISIBLE);
        disLayout.setVisibility(View.GONE);
        chosseVillageParent.setVisibility(View.GONE);
        liaisonLayoutParent.setVisibility(View.GONE);
        institutionParentLayout.setVisibility(View.GONE);
        institutionPublicLayout.setVisibility(View.GONE);//公众输入框
        // 默认不可编辑        
        institutionEdit.setEnabled(false);
        institutionEdit.setText("社会公众");        
        districtText.setText("县级");
        institutionText.setText("");
        areaNameText.setText("");
        areaTitleText.setText("省 市 县");
        areaNameText.setHint("请选择省市县政区");
        institutionText.setText("");
        chooseUserTypeText.setText("社会公众");
        institutionText.setText("");
        chooseUserTypeText.setOnClickListener(null);
    }

    /**
     * 搜索机构
     * 
     * @param searchStr
     */
    private void searchOrganizations(String searchStr) {
        // Restarts the list for a new query: load-more on, old results cleared, page reset to 1,
        // then one of four calls is chosen by mode and level. Example: MODE_PARENT at 市级 with text
        // "x" calls loadLikelyParentOrgs with regionBean's id, page 1, size 15 and "x".
        isNoMore = false;
        mLoadMoreAdapter.setLoadMore(true);
        if (depList.size() > 0 && mAdapter != null) {
            depList.clear();
            mAdapter.setItems(depList);
            mLoadMoreAdapter.notifyDataSetChanged();
            sugSearchRecyclerview.setVisibility(View.GONE);
            search_layout_empty.setVisibility(View.VISIBLE);
        }
        pageIndex = 1;
        String parentName = "";
        // An empty query still loads an unfiltered page 1; parentName and searchStr are both empty
        // here, so either argument sends the same value.
        if (TextUtils.isEmpty(searchStr)) {
            if (currentMode == MODE_ORG) {
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadOrganizations("1", pageIndex, PAGE_SIZE, searchStr);
                } else {
                    loadOrganizations(regionBean.getId(), pageIndex, PAGE_SIZE, parentName);
                }
            } else if (currentMode == MODE_PARENT) {
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadLikelyParentOrgs("1", pageIndex, PAGE_SIZE, "");
                } else {
                    loadLikelyParentOrgs(regionBean.getId(), pageIndex, PAGE_SIZE, "");
                }
            }
        } else {
            if (currentMode == MODE_ORG) {
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadOrganizations("1", pageIndex, PAGE_SIZE, searchStr);
                } else {
                    loadOrganizations(regionBean.getId(), pageIndex, PAGE_SIZE, searchStr);
                }
            } else if (currentMode == MODE_PARENT) {
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadLikelyParentOrgs("1", pageIndex, PAGE_SIZE, searchStr);
                } else {
                    loadLikelyParentOrgs(regionBean.getId(), pageIndex, PAGE_SIZE, searchStr);
                }
            }
        }
    }

    /**
     * Fetches one page of likely parent units for the chosen category and region. The network and
     * category checks run on the calling thread, and the query runs on a new thread; only success
     * posts message 2 with the page, so a failure leaves the list and its loading footer as they
     * were.
     */
    private void loadLikelyParentOrgs(final String regionCode, final int index, final int pageSize, final String searchStr) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        final String selectType = chooseUserTypeText.getText().toString().trim();
        if (TextUtils.isEmpty(selectType)) {
            ToastUtil.showMsg(mContext, "请先选择用户类别！");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DepBean> organizations = new ArrayList<DepBean>();
                boolean success =
                        app.getSurveyLogic().getLikelyParentOrg(selectType, regionCode, index, pageSize, searchStr, organizations, errorMessage);
                if (success) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putSerializable("DepBeanList", (Serializable) organizations);
                    msg.setData(b);
                    msg.what = 2;
                    regsedHandler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * 从网络中获取机构数据
     * 
     * @param regionCode
     * @param index
     * @param pageSize
     * @param searchStr
     */
    private void loadOrganizations(final String regionCode, final int index, final int pageSize, final String searchStr) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        final String selectType = chooseUserTypeText.getText().toString().trim();
        if (TextUtils.isEmpty(selectType)) {
            ToastUtil.showMsg(mContext, "请先选择用户类别！");
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<DepBean> organizations = new ArrayList<DepBean>();
                boolean success =
                        app.getSurveyLogic().getOrganizationByRegionCode(selectType, regionCode, index, pageSize, searchStr, organizations, errorMessage);
                if (success) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putSerializable("DepBeanList", (Serializable) organizations);
                    msg.setData(b);
                    msg.what = 2;
                    regsedHandler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Returns, in roles order, the names of roles whose tag equals the given text, skipping null
     * roles, tags and names; an empty or null tag yields null rather than an empty list.
     */
    private List<String> getRolesByTag(String tag) {
        if (TextUtils.isEmpty(tag))
            return null;
        List<String> roles = new ArrayList<String>();
        for (RoleEntity role : this.roles) {
            if (role != null && role.tag != null && role.tag.equals(tag)) {
                if (role.name != null) {
                    roles.add(role.name);
                }
            }
        }
        return roles;
    }

    private void setupAdapter() {
        // Each row shows a unit's name and code; the adapter is wrapped in LoadMoreWrapper2, which
        // shows item_loading at the end and calls loadMoreDeps when another page is wanted.
        mAdapter = new com.wenld.multitypeadapter.CommonAdapter<DepBean>(mContext, DepBean.class, R.layout.suggust_dep_item) {

            @Override
            protected void convert(ViewHolder holder, DepBean item, int position) {
                TextView nameText = (TextView) holder.getView(R.id.tv_sug_name);
                nameText.setText(item.getName());
                ((TextView) holder.getView(R.id.tv_sug_code)).setText(item.getCode());
            }
        };
        mAdapter.setItems(depList);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                // In unit-picking mode a tap fixes the unit and its server id, clears the search
                // and closes the overlay.
                if (currentMode == MODE_ORG) {
                    isSearchInstitution = false;
                    institutionText.setText(((DepBean) o).getName());
                    registerInfo.institutionId = (((DepBean) o).getId());
                    searchEdit.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // 清空数据
                    if (depList.size() > 0 && mAdapter != null) {
                        depList.clear();
                        mAdapter.setItems(depList);
                        mLoadMoreAdapter.notifyDataSetChanged();
                    }
                    sugSearch_ll_tophead.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                } else if (currentMode == MODE_PARENT) {
                    // In parent mode a tap stores the parent unit and returns to the name panel
                    // with the keyboard up.
                    parentDepBean = (DepBean) o;
                    search_parent_dep.setText(parentDepBean.getName());
                    searchLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(inputDep);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                return false;
            }
        });
        mLoadMoreAdapter = new LoadMoreWrapper2(mAdapter);
        mLoadMoreAdapter.setLoadMoreView(R.layout.item_loading);
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreWrapper2.OnLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                loadMoreDeps();
            }
        });
        sugSearchRecyclerview.setAdapter(mLoadMoreAdapter);
    }

    /**
     * Requests the next page unless a short page already ended the list. Example: after page 2,
     * pageIndex becomes 3; MODE_ORG filters by the current search text, while MODE_PARENT always
     * sends an empty filter.
     */
    private void loadMoreDeps() {
        if (isNoMore) {
            // 没有更多了
            mLoadMoreAdapter.setLoadMore(false);
        } else {
            pageIndex = pageIndex + 1;
            String parentName = "";
            if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                parentName = searchEdit.getText().toString().trim();
            }
            if (currentMode == MODE_ORG) {
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadOrganizations("1", pageIndex, PAGE_SIZE, parentName);
                } else {
                    loadOrganizations(regionBean.getId(), pageIndex, PAGE_SIZE, parentName);
                }
            } else if (currentMode == MODE_PARENT) {
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    loadLikelyParentOrgs("1", pageIndex, PAGE_SIZE, "");
                } else {
                    loadLikelyParentOrgs(regionBean.getId(), pageIndex, PAGE_SIZE, "");
                }
            }
        }
    }

    /**
     * 从角色列表中提取不重复的标签
     */
    private void loadRoleTags() {
        // Rebuilds the list from scratch, so calling it again yields no duplicates.
        roleTagList.clear();
        for (RoleEntity role : roles) {
            if (role != null && role.tag != null) {
                if (!roleTagList.contains(role.tag)) {
                    roleTagList.add(role.tag);
                }
            }
        }
    }

    private void initDistrictLevels() {
        // Level labels in sheet order; their exact text is matched throughout this class, so any
        // change has to be made everywhere.
        districtLevelList.add("国家级");
        districtLevelList.add("省级");
        districtLevelList.add("市级");
        districtLevelList.add("县级");
    }

    private void initLiaisonRoles() {
        // Order as shown in the sheet; only 普通用户 is tested by name elsewhere.
        liaisonRoleList.add("普通用户");
        liaisonRoleList.add("联络员");
    }

    private void setStepModel(int modelInput) {
        // Value 1 hides the parent tips and shows the name row, value 2 does the reverse; paging
        // then resets, and clearing the search text fires the TextWatcher, which loads page 1 for
        // the new mode.
        currentMode = modelInput;
        if (currentMode == INPUT_MODE) {
            search_choose_dep_tips.setVisibility(View.GONE);
            sugsearch_ll_inputdepname.setVisibility(View.VISIBLE);
        } else if (currentMode == SEARCH_MODE) {
            search_choose_dep_tips.setVisibility(View.VISIBLE);
            sugsearch_ll_inputdepname.setVisibility(View.GONE);
        }
        pageIndex = 1;
        isNoMore = false;
        mLoadMoreAdapter.setLoadMore(true);
        searchEdit.setText("");
    }

    // 判断当前处于输入父机构还是查询机构页面
    private View searchLayout;
    private View inputLayout;
    private TextView inputCancelButton;
    private TextView inputConfirmButton; // 输入框中确定按钮
    private EditText inputDep;

    // 显示行政区列表
    private void showRegionDialog() {
        // Each call builds a new dialog; a pick stores the region code and shows province, city
        // and area joined without spaces.
        areaDialog = new AreaSelectDialog(this, (SurveyApp) getApplication());
        areaDialog.setOnAreaSelectedListener(new AreaSelectDialog.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(String province, String city, String area, String Code) {
                areaCode = Code;
                areaText.setText(province + city + area);
                areaText.setTextColor(getResources().getColor(R.color.normal_text_color));
                areaDialog.dismiss();
            }
        });
        areaDialog.show();
    }

    // 显示选择设备类型对话框
    private void showDeviceDialog() {
        // The picker is built once and reused, so the selection set here applies only the first
        // time; a pick at index 1 stores deviceType 2.
        if (devicePicker == null) {
            devicePicker = new TypeSelectDialog(this);
            devicePicker.setSelection(2, PubDef.DeviceTypeDef.DeviceTypeCodeToStr(2));
            devicePicker.setListener(new TypeSelectDialog.TypeSelectListener() {
                @Override
                public void onItemSelected(int selection, String item) {
                    deviceType = selection + 1;
                    deviceText.setText(item);
                }
            });
        }
        devicePicker.show();
    }

    private boolean validateAccountInfo() {
        // Checks step one in order and stops at the first failure, usually focusing the field:
        // username, password present, length 8 to 16, letters and digits, confirmation present,
        // then equal passwords.
        boolean verfiyResult = false;

        if (usernameEdit.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "用户名不能为空！");
            usernameEdit.requestFocus();

        } else if (passwordEdit.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "密码不能为空！");
            passwordEdit.requestFocus();
        } else if (passwordEdit.length() < 8 || passwordEdit.length() > 16) {
            ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
            passwordEdit.requestFocus();
        } else {
            if (!isPasswordValid(passwordEdit.getText().toString().trim())) {
                ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
                passwordEdit.requestFocus();
            } else if (repasswordEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "确认密码不能为空！");
                repasswordEdit.requestFocus();
            } else if (!(passwordEdit.getText().toString().trim().equals(repasswordEdit.getText().toString().trim()))) {
                ToastUtil.showMsg(this, "密码和确认密码不一致！");
            } else {
                verfiyResult = true;
            }
        }

        return verfiyResult;
    }

    // 输入有效性判断
    private boolean validateAllInputs() {
        // Runs the checks for the current stepType first, returning false at the first failure,
        // then repeats the account checks and adds phone, real name, phone format and verification
        // code; only a full pass returns true.
        boolean verfiyResult = false;
        if (stepType == STEP_TYPE_ADMIN) {
            // 用户类别
            if (TextUtils.isEmpty(chooseUserTypeText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "用户类别不能为空！");
                return verfiyResult;
            }
            if (TextUtils.isEmpty(districtText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "行政级别不能为空！");
                return verfiyResult;
            }
            // 行政区名称
            if ((areaNameLayout.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(areaNameText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "行政区名称不能为空！");
                return verfiyResult;
            }
            if (institutionText.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "工作单位不能为空");
                return verfiyResult;
            }
            // 验证联络员信息
            if (TextUtils.isEmpty(liaisonText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "用户角色不能为空！");
                return verfiyResult;
            } else {
                // A typed unit is new to the server, and only the 联络员 role may add one; a dialog
                // explains this.
                if (isSearchInstitution) {
                    if (liaisonText.getText().toString().trim().equals("普通用户")) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("只有联络员才能新增单位哦！\n(请选择【联络员】）").create().show();
                        return verfiyResult;
                    }
                }
            }
        } else if (stepType == STEP_TYPE_SECOND) {
            // 验证信息
            if (TextUtils.isEmpty(chooseUserTypeText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "用户类别不能为空！");
                return verfiyResult;
            }
            if ((areaNameLayout.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(areaNameText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "省市县名称不能为空！");
                return verfiyResult;
            }
            // Town and village names are required only while that row is shown.
            if ((chosseVillageParent.getVisibility() == View.VISIBLE)) {
                if (TextUtils.isEmpty(chosseVillageText.getText().toString().trim())) {
                    ToastUtil.showMsg(this, "乡镇村名称不能为空！");
                    return verfiyResult;
                }
            }
            if (institutionPublicLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(institutionEdit.getText().toString().trim())) {
                ToastUtil.showMsg(this, "所属单位不能为空！");
                return verfiyResult;
            }
        }
        if (usernameEdit.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "用户名不能为空！");
            usernameEdit.requestFocus();

        } else if (passwordEdit.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "密码不能为空！");
            passwordEdit.requestFocus();
        } else if (passwordEdit.length() < 8 || passwordEdit.length() > 16) {
            ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
            passwordEdit.requestFocus();
        } else {
            if (!isPasswordValid(passwordEdit.getText().toString().trim())) {
                ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
                passwordEdit.requestFocus();
            } else if (repasswordEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "确认密码不能为空！");
                repasswordEdit.requestFocus();
            } else if (!(passwordEdit.getText().toString().trim().equals(repasswordEdit.getText().toString().trim()))) {
                ToastUtil.showMsg(this, "密码和确认密码不一致！");
            } else if (TelEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "手机号码不能为空");
                TelEdit.requestFocus();
            } else if (RealNameEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "真实姓名不能为空");
                RealNameEdit.requestFocus();
            } else if (!PhoneNumUtil.isMobileNO(TelEdit.getText().toString().trim())) {
                ToastUtil.showMsg(this, "手机号码不合法！");
            } else if (verCodeEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "验证码不能为空");
                verCodeEdit.requestFocus();
            } else {
                verfiyResult = true;
            }
        }
        return verfiyResult;
    }

    // 进行注册操作
    private void submitRegister() {
        // Builds registerInfo from the form and sends it on a new thread; message 1 reports the
        // result and re-enables the button, while without network it returns at once with the
        // button enabled.
        if (!ConnectUtil.isNetworkConnected(this)) {
            ToastUtil.showMsg(this, "当前网络连接不可用，请打开网络后再重试！");
            registButton.setEnabled(true);
            return;
        }
        // 禁止点击
        registButton.setEnabled(false);
        //
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer leaderRoleId = new StringBuffer();
        // The level picks one role code, and any role other than 普通用户 adds 10020; the trailing
        // comma is then trimmed. Example: 市级 with 联络员 gives "10018,10020", 国家级 with 普通用户 gives
        // "10012".
        if (stepType == STEP_TYPE_ADMIN) {
            // 注册角色
            String workRegionType = districtText.getText().toString().trim();
            // 注册区域                       
            if ("国家级".equals(workRegionType)) {
                stringBuffer.append("10012").append(",");
                registerInfo.regionName = "全国";
                registerInfo.regionCode = "1";
            } else if ("省级".equals(workRegionType)) {
                stringBuffer.append("10003").append(",");
                registerInfo.regionCode = regionBean.getId();
            } else if ("市级".equals(workRegionType)) {
                stringBuffer.append("10018").append(",");
                registerInfo.regionCode = regionBean.getId();
            } else if ("县级".equals(workRegionType)) {
                stringBuffer.append("10019").append(",");
                registerInfo.regionCode = regionBean.getId();
            }
            if (!"普通用户".equals(liaisonText.getText().toString().trim())) {
                stringBuffer.append("10020").append(",");
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            registerInfo.institution = institutionText.getText().toString().trim();
            // A unit with no id was typed in, so the picked parent, if any, is sent with it.
            if (TextUtils.isEmpty(registerInfo.institutionId)) {
                if (parentDepBean != null) {
                    registerInfo.parentDepNo = parentDepBean.getId();
                }
            }
        } else if (stepType == STEP_TYPE_SECOND) {
            // The second path always uses role code 10007 and reads the unit from the public
            // field, which holds 社会公众 or 科研院所.
            stringBuffer.append("10007");
            registerInfo.regionCode = regionBean.getId();
            registerInfo.institution = institutionEdit.getText().toString().trim();
            // 联系区域多级处理
            StringBuilder bizRegionSb = new StringBuilder();
            // Picked towns and villages go as comma-separated ids, e.g. ids a and b give "a,b";
            // with none picked, bizRegion is empty.
            for (RegionBean regionBean : regionBeanList) {
                bizRegionSb.append(regionBean.getId()).append(",");
            }
            if (bizRegionSb.length() > 1) {
                bizRegionSb.deleteCharAt(bizRegionSb.length() - 1);
            }
            registerInfo.bizRegion = bizRegionSb.toString();
        }
        registerInfo.roleId = stringBuffer.toString();
        registerInfo.loginName = usernameEdit.getText().toString().trim();
        registerInfo.password = passwordEdit.getText().toString().trim();
        // 手机；code校验
        registerInfo.phonemobile = TelEdit.getText().toString().trim();
        registerInfo.vertify = verCodeEdit.getText().toString().trim();
        registerInfo.rname = RealNameEdit.getText().toString().trim();
        //
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread; bSuccess and errorMessage carry the outcome to message
                // 1.
                bSuccess = app.getSurveyLogic().register(registerInfo, errorMessage);
                regsedHandler.sendEmptyMessage(1);
            }
        };
        thread.start();
    }

    public void focusAndShowKeyboard(final EditText view) {
        // The field is made focusable in both modes before focus is requested, then the input
        // method is asked to show the keyboard for it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * 检查密码是否同时包含数字和字母，且只由数字和字母组成
     * 
     * @param password
     * @return true for a valid password, false for an invalid password
     */
    public boolean isPasswordValid(String password) {
        // Requires at least one digit and one letter, then that every character is an ASCII letter
        // or digit. Examples: "abc12345" passes, "abcdefgh" fails with no digit, "abc1234!" fails
        // the pattern; a non-ASCII letter counts in the first pass but fails the pattern. Length
        // is checked by the callers.
        boolean isValid = false;
        boolean containsDigit = false;
        boolean containsLetter = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                containsDigit = true;
            } else if (Character.isLetter(password.charAt(i))) {
                containsLetter = true;
            }
        }
        isValid = containsDigit && containsLetter;
        if (isValid) {
            // 过滤掉特殊字符
            Pattern regex =
                    Pattern.compile("^[a-zA-Z0-9]+$",
                            Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(password);
            isValid = matcher.matches();
        }
        return isValid;
    }

    // 过滤空格
    public void disableSpaceInput(EditText editText) {
        // Drops input whose source is exactly one space, as with a typed space; any other source,
        // including pasted text with spaces, is kept, since null accepts it unchanged. setFilters
        // replaces the field's earlier filters.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[] { filter });
    }
    //////////////////////////////////////////////////

    /***
     * 生命周期
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; province and work results are kept whole and shown
        // up to the first "#", e.g. "name#rest" displays "name".
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                province = data.getStringExtra("province");
                provinceText.setText(province.split("#")[0]);
            } else if (requestCode == 12) {
                work = data.getStringExtra("work");
                workTypeText.setText(work.split("#")[0]);
            } else if (requestCode == 111) {
                Bundle bundle = data.getExtras();
                // With more than one region in the path the names are joined with "-", e.g. A, B
                // and C show "A-B-C"; with one or none, the selected region's own name is shown.
                regionBean = (RegionBean) bundle.getSerializable("region");
                List<RegionBean> regionBeanList = (List<RegionBean>) bundle.getSerializable("regionList");
                if (regionBeanList != null && regionBeanList.size() > 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (RegionBean regionBean : regionBeanList) {
                        stringBuilder.append(regionBean.getName()).append("-");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    areaNameText.setText(stringBuilder.toString());
                } else {
                    areaNameText.setText(regionBean.getName());
                }
                // A new region invalidates the unit and the town picks below it; the field list is
                // cleared, not the local list of the same name.
                institutionText.setText("");// 行政区发生变化，清空机构名称
                chosseVillageText.setText("");//清空乡镇村选择
                if (this.regionBeanList != null && this.regionBeanList.size() > 0) {
                    this.regionBeanList.clear();
                }
            } else if (requestCode == 222) {
                // Replaces the field list; names are joined with "；" and the last separator
                // removed, while an empty result clears the label.
                regionBeanList = (List<RegionBean>) data.getExtras().getSerializable("regionList");
                if (regionBeanList != null && regionBeanList.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (RegionBean regionBean : regionBeanList) {
                        stringBuilder.append(regionBean.getName()).append("；");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    chosseVillageText.setText(stringBuilder.toString());
                } else {
                    chosseVillageText.setText("");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the overlay's own controls: parent mode returns to the name panel, an open
        // name panel is cancelled, the result list is closed; with no overlay the screen finishes.
        if (sugSearch_ll_tophead.getVisibility() == View.VISIBLE) {
            if (currentMode == MODE_PARENT) {
                setStepModel(INPUT_MODE);
                searchLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(inputDep);
            } else {
                if (inputLayout.getVisibility() == View.VISIBLE) {
                    inputCancelButton.callOnClick();
                } else {
                    searchEdit.setText("");
                    // 清空数据
                    if (depList.size() > 0 && mAdapter != null) {
                        depList.clear();
                        mAdapter.setItems(depList);
                        mLoadMoreAdapter.notifyDataSetChanged();
                    }
                    sugSearch_ll_tophead.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // A click is handled only when more than 2000 ms have passed since currentTime; otherwise
        // currentTime is set to now and the click is dropped, so currentTime changes only in that
        // branch.
        if (System.currentTimeMillis() - currentTime > 2 * 1000) {
            switch (view.getId()) {
                case R.id.activity_regist_choose_first:
                    showPopWindow(fstLayout);
                    break;
                // Cities need a chosen province, and counties below need a chosen city; an empty
                // or 请选择 label shows a prompt instead.
                case R.id.activity_regist_choose_second:
                    String selectedProvince = fstText.getText().toString();
                    if (selectedProvince != null && !"".equals(selectedProvince) && !"请选择".equals(selectedProvince)) {
                        showPopWindow(secLayout);
                    } else {
                        ToastUtil.showMsg(this, "请先选择省");
                    }
                    break;
                case R.id.activity_regist_choose_third:
                    String selectedCity = secText.getText().toString();
                    if (selectedCity != null && !"".equals(selectedCity) && !"请选择".equals(selectedCity)) {
                        showPopWindow(trdLayout);
                    } else {
                        ToastUtil.showMsg(this, "请先选择市");
                    }
                    break;

                case R.id.activity_regist_ll_area:
                    showRegionDialog();
                    break;
                case R.id.activity_regist_ll_device:
                    showDeviceDialog();
                    break;
                case R.id.activity_regist_btn_regist:
                    // Disabled before validation so repeated taps cannot start a second submit; a
                    // failed check re-enables it here, and message 1 does so after a submit.
                    registButton.setEnabled(false);
                    if (validateAllInputs()) {
                        // 注册请求
                        submitRegister();
                    } else {
                        registButton.setEnabled(true);
                    }
                    break;
                case R.id.activity_regist_btn_cancel:
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            currentTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        // The content view is set before initViews looks up views; rootLayout is the content frame
        // used as the snackbar parent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        rootLayout = ((FrameLayout) findViewById(android.R.id.content));
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pickers are dismissed before the activity ends so their windows do not outlive it.
        if (typePicker != null) {
            typePicker.dismiss();
        }
        if (devicePicker != null) {
            devicePicker.dismiss();
        }
        super.onDestroy();
    }

    //////////////////////////////////////////////////
    // 弹出三级联动下拉框
    public void showPopWindow(final View view) {
        // Options depend on the anchor: provinces, cities of the chosen province and counties of
        // the chosen city come from UserDbManager, device names from names; a failed load shows an
        // empty list.
        String[] deviceNames = null;
        // 获取下拉框布局视图
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        ListView listview = (ListView) contentView.findViewById(R.id.pop_listview);
        StringBuffer err = new StringBuffer();
        if (view == fstLayout) {
            boolean bSucc = UserDbManager.getInstance(m_Activity).getListProvince(provinces, err);
            if (bSucc && provinces != null) {
                deviceNames = new String[provinces.size()];
                provinces.toArray(deviceNames);
            }
        } else if (view == secLayout) {
            boolean bSucc = UserDbManager.getInstance(m_Activity).getListCityByProvince(fstText.getText().toString().trim(), citys, err);
            if (bSucc && citys != null) {
                deviceNames = new String[citys.size()];
                citys.toArray(deviceNames);
            }
        } else if (view == trdLayout) {
            boolean bSucc =
                    UserDbManager.getInstance(m_Activity).getListCountyByCity(fstText.getText().toString().trim(), secText.getText().toString().trim(), countys, err);
            if (bSucc && countys != null) {
                deviceNames = new String[countys.size()];
                for (int i = 0; i < countys.size(); i++) {
                    deviceNames[i] = countys.get(i).name;
                }
            }
        } else if (view == deviceLayout) {
            deviceNames = new String[names.size()];
            for (int i = 0; i < names.size(); i++)
                deviceNames[i] = names.get(i);
        }
        if (deviceNames == null) {
            deviceNames = new String[0];
        }
        ArrayAdapter<String> listDatas = new ArrayAdapter<String>(this,
                R.layout.pop_item, R.id.item_tv, deviceNames);
        listview.setAdapter(listDatas);
        // 创建PopupWindow对象，其中：
        // 第一个参数contentView 是PopupWindow的内容，该对象是一个View
        // 第二个参数为锚点控件的宽度
        // 第三个参数LayoutParams.WRAP_CONTENT 是PopupWindow的高度
        final PopupWindow popWindow =
                new PopupWindow(contentView, view.getWidth(),
                        LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow外部区域是否可触摸
        popWindow.setTouchable(true);
        // A background is needed for outside touches to dismiss the window; it is replaced later
        // by the themed background.
        popWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
        popWindow.setOutsideTouchable(true);
        // Returning false lets every touch reach the window normally.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        final String[] listName = deviceNames;
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long arg3) {
                // Picking a province clears city and county, picking a city clears the county, and
                // all three labels are redrawn from the stored values; the county record comes
                // from countys by position.
                if (view == deviceLayout) {
                    deviceText.setText(names.get(position));
                    deviceType = position + 1;
                } else {
                    if (view == fstLayout) {
                        fstValue = listName[position];
                        secValue = "";
                        trdValue = null;
                    } else if (view == secLayout) {
                        secValue = listName[position];
                        trdValue = null;
                    } else if (view == trdLayout) {
                        trdValue = countys.get(position);
                    }

                    fstText.setText(fstValue);
                    secText.setText(secValue);

                    if (trdValue == null) {
                        trdText.setText("");
                    } else {
                        trdText.setText(trdValue.name);
                    }
                }
                popWindow.dismiss();
            }
        });
        popWindow.setAnimationStyle(R.style.AnimationAlpha);
        popWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.areaselect_ll_bg));
        // Shows the list below its anchor through PopupWindowUtil, at the anchor's width.
        PopupWindowUtil.showAsDropDown(popWindow, view);
    }
}
