/*
 * Shows and edits the basic fields of one parcel record (a ConfigTaskTuban) in a config task.
 * initData reads the record's TaskFields, fills four dedicated sections (zdwz, zdlx, sfydjzl,
 * jzdzb) and hands the other qualifying base fields to a ConfigTaskJbxxAdapter list. Edits are
 * held in the after* fields and in the adapter's contents map, and they reach the TaskFields only
 * when save runs. checkChange compares the pending edits with the stored values. Each refreash*
 * method first saves pending edits, then sets one field and rebuilds the screen, and getBhByZdlx
 * fetches a parcel code on a worker thread and applies it on the UI thread.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.ItemDecorationPowerful;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that owns a single tuban for its lifetime, unless initDatas replaces it. The TaskFields
 * inside that tuban are the only persistent state, and the view fields and after* values are
 * working copies of them.
 */
public class ConfigZjdJbxxFragment extends BaseJbxxFragment {
    /**
     * Keys compared against TaskField.f_fieldname to pick out the fields this screen treats
     * specially.
     */
    public static final String F_ID = "f_id";
    public static final String F_XZQDM = "f_xzqdm";
    public static final String F_TBBH = "f_tbbh";
    public static final String F_ZDLX = "f_zdlx";
    public static final String F_ZDWZ = "f_zdwz";
    public static final String F_ZDMJ = "f_zdmj";
    public static final String F_SFYDJZL = "f_sfydjzl";
    public static final String F_JZDZB = "f_jzdzb";
    public static final String F_ISMYCREATE = "f_ismycreate";

    private View rootView;

    private View view_zdwz;
    private View tv_need_zdwz;
    private TextView tv_zdwz_field_name;
    private EditText tv_zdwz;

    private View view_zdlx;
    private View tv_need_zdlx;
    private TextView tv_zdlx_field_name;
    private TextView tv_zdlx;
    private View view_zdlx_jc;
    private ImageView iv_zdlx_jc;
    private View view_zdlx_jb;
    private ImageView iv_zdlx_jb;

    private View view_sfydjzl;
    private View tv_need_sfydjzl;
    private TextView tv_sfydjzl_field_name;
    private View view_sfydjzl_yes;
    private ImageView iv_sfydjzl_yes;
    private View view_sfydjzl_no;
    private ImageView iv_sfydjzl_no;

    private View view_jzdzb;
    private TextView need_jzdzb;
    private TextView tv_jzdzb;

    private RecyclerView configTaskRecycler;
    private ConfigTaskJbxxAdapter jbxxAdapter;
    /**
     * Shared error text: getTbbhByLocation and the empty-result check append to it, and the
     * failure toast shows all of it.
     */
    private StringBuffer strErr = new StringBuffer();

    private ConfigTaskTuban tuban;
    private String tubanId;
    /**
     * origin* hold the values that initData read from the TaskFields, and after* hold the current
     * choices that save writes back. The zdwz text itself is read live from tv_zdwz.
     */
    private String originZdwz;
    private String originZdlx;
    private String originSfydjzl;
    private String originJzdzb;
    private String afterZdwz;
    private String afterZdlx;
    private String afterSfydjzl;
    private String afterJzdzb;
    private ConfigTaskInfo taskInfo;

    private ActionSheetDialog2 dialog;
    /**
     * Defaults to 1 and is replaced in the constructor by the value of the f_ismycreate field. It
     * is handed to the adapter in initView.
     */
    private int isMyCreate =1;
    /**
     * Code and label pairs offered by the zdlx dialog, in display order. Each id travels as the
     * sheet item's subtitle and comes back to getBhByZdlx as item.subtitle.
     */
    private List<SelectBean> zdlxSelectList=new ArrayList<SelectBean>();
    /**
     * Set by refreashTbbh so that checkChange reports a change even when every compared value
     * matches its stored value.
     */
    private boolean isChange;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private changeZsListener changeZsListener;

    /**
     * Leaves tuban null, and initData then shows all four sections hidden and an empty list.
     * initDatas must supply a tuban before save, checkChange or any refreash* method runs, because
     * they iterate it without a null check.
     */
    public ConfigZjdJbxxFragment() {

    }

    /**
     * The f_ismycreate value must be an Integer at runtime, because the (int) cast on an Object
     * unboxes through Integer and throws ClassCastException for any other type. Only the first
     * matching field is read.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdJbxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals(F_ISMYCREATE)) {
                isMyCreate = (int)tf.getValue();
                break;
            }
        }
        // Insertion order here is the order in which the dialog lists the types.
        zdlxSelectList.add(new SelectBean("JC","宅基地",false));
        zdlxSelectList.add(new SelectBean("JB","集体建设用地",false));
        zdlxSelectList.add(new SelectBean("GB","国有建设用地",false));
    }

    /**
     * This screen keeps no TaskPrj state, so the call is ignored.
     */
    @Override
    public void setOriginPrj(TaskPrj mTaskPrj) {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * The order matters. initView finds the views and creates jbxxAdapter, initData writes into
     * both, and initClick attaches listeners that read the values initData loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_zjd_jbxx, container, false);

        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * All four sections are hidden first so that a rerun after a refresh leaves a section hidden
     * when its field is absent. A section becomes visible only when its field is found.
     */
    private void initData() {
        view_zdwz.setVisibility(View.GONE);
        view_zdlx.setVisibility(View.GONE);
        view_sfydjzl.setVisibility(View.GONE);
        view_jzdzb.setVisibility(View.GONE);
        List<TaskField> baseList=new ArrayList<>();

        if (tuban != null) {
            List<TaskField> tfs = tuban.getTaskFields();
            if (tfs != null) {
                // the first f_tbbh field decides whether a parcel code is present
                boolean haveTbbh = false;
                for (TaskField tf : tfs) {
                    if (F_TBBH.equals(tf.f_fieldname)) {
                        // String.valueOf turns a null value into the text "null", and that text is
                        // passed to StringUtil.getString together with the empty-string fallback.
                        String tbbh = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                        if (!TextUtils.isEmpty(tbbh)) {
                            haveTbbh = true;
                        }
                        break;
                    }
                }

                for (TaskField tf : tfs) {
                    if (F_ID.equals(tf.f_fieldname)) {
                        tubanId = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                    } else if (F_ZDWZ.equals(tf.f_fieldname)) {
                        // The address section appears only when a parcel code is already present.
                        if (haveTbbh) {
                            view_zdwz.setVisibility(View.VISIBLE);
                        } else {
                            view_zdwz.setVisibility(View.GONE);
                        }
                        tv_zdwz_field_name.setText(tf.f_alias + ":");
                        originZdwz = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                        tv_zdwz.setText(originZdwz);
                    } else if (F_ZDLX.equals(tf.f_fieldname)) {
                        view_zdlx.setVisibility(View.VISIBLE);
                        tv_zdlx_field_name.setText(tf.f_alias + ":");
                        originZdlx = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                        // Pending zdlx and sfydjzl choices are reset to the stored values on every
                        // run. The refreash* methods call save first so that a choice survives the
                        // rebuild.
                        afterZdlx = originZdlx;
                        refreshZdlxView();
                    } else if (F_SFYDJZL.equals(tf.f_fieldname)) {
                        view_sfydjzl.setVisibility(View.VISIBLE);
                        tv_sfydjzl_field_name.setText(tf.f_alias + ":");
                        originSfydjzl = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                        afterSfydjzl = originSfydjzl;
                        refreshDjzlView();
                    } else if (F_JZDZB.equals(tf.f_fieldname)) {
                        view_jzdzb.setVisibility(View.VISIBLE);
                        originJzdzb = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                        afterJzdzb = originJzdzb;
                        // The section shows link text only when coordinates exist, and tapping it
                        // opens the coordinate editor either way.
                        if (!TextUtils.isEmpty(afterJzdzb)) {
                            tv_jzdzb.setText("查看坐标");
                        } else {
                            tv_jzdzb.setText("");
                        }

                    } else if (!F_XZQDM.equals(tf.f_fieldname)&& !"f_dzwdwdm".equals(tf.f_fieldname)
                            && !"f_bdcdydm".equals(tf.f_fieldname)
                            &&1==tf.f_isbase &&(haveTbbh || "f_ywbh".equals(tf.f_fieldname))) {
                        baseList.add(tf);
                    }

                }
            }
        }
        // Clearing the contents map discards any list edits that were not saved, so callers that
        // rebuild must call save first.
        if(jbxxAdapter!=null) {
            jbxxAdapter.contents.clear();
        }
        jbxxAdapter.setDatas(baseList);

    }



    private void initView() {
        view_zdwz = rootView.findViewById(R.id.view_zdwz);
        tv_need_zdwz = rootView.findViewById(R.id.tv_need_zdwz);
        tv_zdwz_field_name = (TextView) rootView.findViewById(R.id.tv_zdwz_field_name);
        tv_zdwz= (EditText) rootView.findViewById(R.id.tv_zdwz);
        view_zdlx = rootView.findViewById(R.id.view_zdlx);
        tv_need_zdlx = rootView.findViewById(R.id.tv_need_zdlx);
        tv_zdlx_field_name = (TextView) rootView.findViewById(R.id.tv_zdlx_field_name);
        tv_zdlx = (TextView) rootView.findViewById(R.id.tv_zdlx);
        view_zdlx_jc = rootView.findViewById(R.id.view_zdlx_jc);
        iv_zdlx_jc= (ImageView) rootView.findViewById(R.id.iv_zdlx_jc);
        view_zdlx_jb = rootView.findViewById(R.id.view_zdlx_jb);
        iv_zdlx_jb= (ImageView) rootView.findViewById(R.id.iv_zdlx_jb);
        view_sfydjzl = rootView.findViewById(R.id.view_sfydjzl);
        tv_need_sfydjzl = rootView.findViewById(R.id.tv_need_sfydjzl);
        tv_sfydjzl_field_name = (TextView) rootView.findViewById(R.id.tv_sfydjzl_field_name);
        view_sfydjzl_yes = rootView.findViewById(R.id.view_sfydjzl_yes);
        iv_sfydjzl_yes= (ImageView) rootView.findViewById(R.id.iv_sfydjzl_yes);
        view_sfydjzl_no = rootView.findViewById(R.id.view_sfydjzl_no);
        iv_sfydjzl_no= (ImageView) rootView.findViewById(R.id.iv_sfydjzl_no);

        view_jzdzb = rootView.findViewById(R.id.view_jzdzb);
        need_jzdzb = (TextView) rootView.findViewById(R.id.need_jzdzb);
        tv_jzdzb = (TextView) rootView.findViewById(R.id.tv_jzdzb);

        configTaskRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Draws a 1dp divider in the divider colour between list rows.
        configTaskRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        // The second constructor argument and the area unit string are configuration for the
        // adapter's rows.
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate,true);
        jbxxAdapter.setUnit("平方米");
        configTaskRecycler.setAdapter(jbxxAdapter);

        configTaskRecycler.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener outlives its fragment once that is removed (it stays on the
                        // window): there is no activity to measure then.
                        if (null == getActivity()) return;
                        Rect r = new Rect();

                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        // The keyboard height is estimated as the gap between the window bottom
                        // and the visible frame bottom. With a 1920-pixel screen and r.bottom at
                        // 1000, keypadHeight is 920, which exceeds 640, so the keyboard counts as
                        // shown.
                        int keypadHeight = screenHeight - r.bottom;

                        // the soft keyboard is taken as shown when it covers more than a third of the screen
                        boolean isKeyboardShowing = keypadHeight > screenHeight / 3;

                        if (onKeyBoardLister != null) {
                            onKeyBoardLister.showBaord(isKeyboardShowing);
                        }

                    }
                });
    }

    private void initClick() {
        tv_jzdzb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinate editor receives the current coordinates only when some exist. Its
                // result updates afterJzdzb, and the TaskField changes only on save.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final InputJzdzbFragment inputFragment = new InputJzdzbFragment();
                inputFragment.setContext(getActivity());
                if(!TextUtils.isEmpty(afterJzdzb)) {
                    inputFragment.setCoot(afterJzdzb);
                }
                inputFragment.show(fragmentManager, "");
                inputFragment.setOnDrawClickListener(new InputJzdzbFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String coot) {
                        afterJzdzb=coot;
                        if (!TextUtils.isEmpty(afterJzdzb)) {
                            tv_jzdzb.setText("查看坐标");
                        }else {
                            tv_jzdzb.setText("");
                        }
                        inputFragment.dismiss();
                    }
                });
            }
        });

        // The two quick-pick tiles start the code lookup with a fixed type, skipping the dialog.
        view_zdlx_jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBhByZdlx("JC");
            }
        });
        view_zdlx_jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBhByZdlx("JB");
            }
        });
        view_zdlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new sheet on each tap with one item per entry in zdlxSelectList. The
                // selected item's subtitle carries the type code into getBhByZdlx.
                dialog = new ActionSheetDialog2(getActivity())
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择宗地类型");
                for (int i = 0; i < zdlxSelectList.size(); i++) {
                    dialog.addItem(zdlxSelectList.get(i).name,zdlxSelectList.get(i).id, ActionSheetDialog2.SheetItemColor.Blue,
                            new ActionSheetDialog2.OnSubtitleItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog2.SheetItemWithSubtitle item) {
                                    getBhByZdlx(item.subtitle);
                                }
                            });
                }
                dialog.show();
            }
        });
        // The yes and no options store "1" and "2", the same values that refreshDjzlView and the
        // listener interpret.
        view_sfydjzl_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afterSfydjzl = "1";
                refreshDjzlView();
            }
        });
        view_sfydjzl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afterSfydjzl = "2";
                refreshDjzlView();
            }
        });
    }


    /**
     * Syncs the two selection icons with afterSfydjzl and tells changeZsListener about it: "1"
     * calls onChangeZs(true), "2" calls onChangeZs(false), and any other value, including empty,
     * calls onChose. initData also calls this method, so a listener that is set before the view is
     * built hears the stored value.
     */
    private void refreshDjzlView() {
        if ("1".equals(afterSfydjzl)) {
            iv_sfydjzl_yes.setSelected(true);
            iv_sfydjzl_no.setSelected(false);
            if(changeZsListener!=null) {
                changeZsListener.onChangeZs(true);
            }
        } else if ("2".equals(afterSfydjzl)) {
            iv_sfydjzl_no.setSelected(true);
            iv_sfydjzl_yes.setSelected(false);
            if(changeZsListener!=null) {
                changeZsListener.onChangeZs(false);
            }
        } else {
            iv_sfydjzl_yes.setSelected(false);
            iv_sfydjzl_no.setSelected(false);
            if(changeZsListener!=null) {
                changeZsListener.onChose();
            }
        }
    }

    /**
     * afterZdlx must not be null here, because a switch on a null String throws
     * NullPointerException. An empty or unknown code leaves the label unchanged, which is why the
     * failure path in getBhByZdlx clears tv_zdlx itself.
     */
    private void refreshZdlxView() {
        switch (afterZdlx) {
            case "JC":
                tv_zdlx.setText("宅基地");
                break;
            case "JB":
                tv_zdlx.setText("集体建设用地");
                break;
            case "GB":
                tv_zdlx.setText("国有建设用地");
                break;
            default:
                break;
        }
    }

    /**
     * Derives both unit codes from the parcel code. f_bdcdydm becomes the tbbh followed by the
     * fixed suffix, and f_dzwdwdm becomes the suffix alone. For example, tbbh "ABC" gives
     * "ABCF99990001". The loop stops once both fields have been set.
     */
    private void saveDydm(String tbbh) {
        int type = 0;
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals("f_bdcdydm")) {
                tf.setValue(tbbh+"F99990001");
                type++;
            } else if (tf.f_fieldname.equals("f_dzwdwdm")) {
                tf.setValue("F99990001");
                type++;
            }
            if (type == 2) {
                break;
            }

        }
    }

    /**
     * Saving first writes the pending list and section edits into the TaskFields, so the initData
     * rebuild reads them back instead of losing them. If the view has not been created, only the
     * TaskFields change. The unit codes are derived before f_tbbh is stored.
     */
    public void refreashTbbh(String tbbh) {
        save(null);
        saveDydm(tbbh);
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals(F_TBBH)) {
                tf.setValue(tbbh);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
        isChange=true;
    }

    /**
     * Same save, set and rebuild pattern as refreashTbbh, for the administrative area code. It
     * does not mark isChange.
     */
    public void refreashXzqdm(String xzqdm) {
        save(null);
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals(F_XZQDM)) {
                tf.setValue(xzqdm);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }
    /**
     * Stores a new parcel address. The rebuild reloads originZdwz and the text box from this
     * value.
     */
    public void refreashZdwz(String zdwz) {
        save(null);
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals(F_ZDWZ)) {
                tf.setValue(zdwz);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }
    /**
     * Stores f_qsdw. It changes only the list when f_qsdw is a listed base field.
     */
    public void refreashQsdw(String qsdw) {
        save(null);
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals("f_qsdw")) {
                tf.setValue(qsdw);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }
    /**
     * Stores f_zdsxh, which getBhByZdlx derives from the fetched parcel code.
     */
    public void refreashZdsxh(String zdsxh) {
        save(null);
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals("f_zdsxh")) {
                tf.setValue(zdsxh);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }
    /**
     * The area is stored as a double, unlike the string setters above.
     */
    public void refreashTbmj(double tbmj) {
        save(null);
        for (TaskField tf : tuban.getTaskFields()) {
            if (tf.f_fieldname.equals("f_tbmj")) {
                tf.setValue(tbmj);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }
    /**
     * Works only when logged in online and connected to a network. The chosen type is shown at
     * once and rolled back if the lookup fails. Longitude, latitude and the current tbbh are read
     * from the TaskFields, and the server lookup then runs off the UI thread.
     */
    public void getBhByZdlx(String zdlx) {
        if(!((SurveyApp) getActivity().getApplication()).isOnlineLogin()) {
            ToastUtil.showMsg(getActivity(), "离线登录状态，不支持使用该功能!");
            return;
        }
        if (ConnectUtil.isNetworkConnected(getActivity())) {
            afterZdlx = zdlx;
            refreshZdlxView();
            double lon = 0, lat = 0;
            String tbbh = "";
            for (TaskField tf : tuban.getTaskFields()) {
                int matched = 0;
                if (tf.f_fieldname.equals("f_lon")) {
                    lon = StringUtil.getDouble(String.valueOf(tf.getValue()), 0);
                    matched = 1;
                } else if (tf.f_fieldname.equals("f_lat")) {
                    lat = StringUtil.getDouble(String.valueOf(tf.getValue()), 0);
                    matched = 1;
                } else if (F_TBBH.equals(tf.f_fieldname)) {
                    tbbh = StringUtil.getString(String.valueOf(tf.getValue()), "null", "");
                }
                if (matched == 3) {
                    break;
                }

            }
            // A coordinate of 0 means it is missing or could not be parsed, given the 0 fallback
            // above. In that case no request is sent, and the user is asked to draw the parcel
            // first.
            if (lon != 0 && lat != 0) {
                final double a = lon;
                final double b = lat;
                final String tbbhArg = tbbh;
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final StringBuffer buffer = new StringBuffer();
                        // The lookup writes the code into buffer and returns its status. An empty
                        // buffer counts as failure even when the call reports success.
                        boolean success = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getTbbhByLocation(buffer,taskInfo.f_bizid, a, b, zdlx, tbbhArg, strErr);
                        if (buffer.length() == 0) {
                            strErr.append("没有获取到宗地代码");
                            success = false;
                        }
                        final boolean finalSuccess = success;
                        // The result is applied on the UI thread because refreashTbbh and
                        // refreashZdsxh rebuild views.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSuccess) {
                                    refreashTbbh(buffer.toString());
                                    // Characters from index 14 onward become the sequence number.
                                    // For example, a 19-character code yields its last 5
                                    // characters as f_zdsxh, and a code of 14 characters or fewer
                                    // leaves f_zdsxh unchanged.
                                    if (buffer.toString().length() > 14) {
                                        String zdsxh = buffer.substring(14);
                                        refreashZdsxh(zdsxh);
                                    }
                                } else {
                                    // Clears the choice in both the state and the label, because
                                    // refreshZdlxView leaves the label unchanged for an empty
                                    // code.
                                    afterZdlx = "";
                                    refreshZdlxView();
                                    tv_zdlx.setText("");
                                    ToastUtil.showMsgInCenterLong(getActivity(), strErr.toString());
                                }
                            }
                        });
                    }
                });

            } else {
                ToastUtil.showMsgInCenterLong(getActivity(), "勾绘宗地地块后返回宗地代码");
            }
        } else {
            ToastUtil.showMsg(getActivity(), "当前网络连接不可用，请打开网络后再重试！");
        }
    }

    /**
     * Reads the live text box, so the result includes edits that have not been saved.
     */
    public String getZdwz() {
        return tv_zdwz.getText() != null ? tv_zdwz.getText().toString() : "";
    }

    public String getZdlx() {
        return afterZdlx;
    }

    public String getSfydjzl() {
        return afterSfydjzl;
    }

    /**
     * Replaces the record and rebuilds the screen. The views must already exist, because initData
     * writes to them without null checks.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        initData();
    }
    /**
     * Returns the adapter's pending value for a field key, or null when the map has no entry for
     * that key, as HashMap.get does.
     */
    public String getValue(String key) {
        return jbxxAdapter.contents.get(key);
    }
    /**
     * The checks run in order and stop at the first difference: isChange, then each adapter entry
     * against its TaskField's toString, then jzdzb, zdwz, zdlx and sfydjzl with null normalised.
     * The adapter comparison is textual, so "12.5" matches a Double 12.5, while "12" differs from
     * a Double 12, whose text is "12.0".
     */
    @Override
    public boolean checkChange() {
        boolean changed=false;
        if(isChange) {
            changed=true;
        }else if(jbxxAdapter!=null) {
            HashMap<String,String> map =jbxxAdapter.contents;
            for(String key:map.keySet()){
                for(TaskField tf:tuban.getTaskFields()){
                    if(tf.f_fieldname.equals(key)) {
                        String old = tf.getValue() == null ? null : tf.getValue().toString();
                        if(!map.get(key).equals(old)){
                            changed=true;
                            break;
                        }
                    }
                }
            }
        }
        if(!changed) {
            String after = StringUtil.getString(afterJzdzb, "null", "");
            String old = StringUtil.getString(originJzdzb, "null", "");
            if (!after.equals(old)) {
                changed = true;
            }
        }
        if(!changed) {
            if(tv_zdwz.getText() !=null) {
                String afterZdwz = tv_zdwz.getText().toString();
                String oldZdwz = StringUtil.getString(originZdwz, "null", "");
                if (!oldZdwz.equals(afterZdwz)) {
                    changed = true;
                }
            }
        }
        if(!changed) {
            String afterZdlx = StringUtil.getString(this.afterZdlx, "null", "");
            String oldZdlx = StringUtil.getString(originZdlx, "null", "");
            if (!afterZdlx.equals(oldZdlx)) {
                changed = true;
            }
        }
        if(!changed) {
            String afterSfydjzl = StringUtil.getString(this.afterSfydjzl, "null", "");
            String oldSfydjzl = StringUtil.getString(originSfydjzl, "null", "");
            if (!afterSfydjzl.equals(oldSfydjzl)) {
                changed = true;
            }
        }
        return changed;
    }
    /**
     * The prj_new argument is not used. Each adapter entry is converted according to its field's
     * f_fieldtype: text types stay strings, decimal and double become doubles, and int4 and int
     * become ints, each with 0 as the fallback. Any other type stays a string. The four section
     * values are then written, with zdwz taken from the live text box.
     */
    @Override
    public void save(TaskPrj prj_new) {
        if (jbxxAdapter !=null) {
            HashMap<String,String> map =jbxxAdapter.contents;
            for(String key:map.keySet()) {
                for(TaskField tf:tuban.getTaskFields()) {
                    if(tf.f_fieldname.equals(key)) {
                        Object typedValue = null;
                        switch (tf.f_fieldtype) {
                            case "varchar":
                            case "text":
                                typedValue = map.get(key);
                                break;
                            case "decimal":
                            case "double":
                                typedValue = StringUtil.getDouble(map.get(key), 0);
                                break;
                            case "int4":
                            case "int":
                                typedValue = StringUtil.getInt(map.get(key), 0);
                                break;
                            default:
                                typedValue = map.get(key);
                                break;
                        }
                        tf.setValue(typedValue);
                        break;
                    }
                }
            }
        }
        for(TaskField tf:tuban.getTaskFields()){
            if(F_JZDZB.equals(tf.f_fieldname)) {
                tf.setValue(afterJzdzb);
            }
        }
        for(TaskField tf:tuban.getTaskFields()){
            if(F_ZDWZ.equals(tf.f_fieldname)) {
                tf.setValue(tv_zdwz.getText() !=null ? tv_zdwz.getText().toString():"");
            }
        }
        for(TaskField tf:tuban.getTaskFields()){
            if(F_ZDLX.equals(tf.f_fieldname)) {
                tf.setValue(afterZdlx);
            }
        }
        for(TaskField tf:tuban.getTaskFields()){
            if(F_SFYDJZL.equals(tf.f_fieldname)) {
                tf.setValue(afterSfydjzl);
            }
        }
    }
    /**
     * The listener is called from refreshDjzlView, which also runs from initData.
     */
    public void setChangeZsListener(changeZsListener changeZsListener) {
        this.changeZsListener=changeZsListener;
    }
    /**
     * Callback for the sfydjzl choice. onChangeZs receives true for yes and false for no, and
     * onChose signals that neither option is selected.
     */
    public interface changeZsListener {
        public void onChangeZs(boolean zs);
        public void onChose();
    }
}
