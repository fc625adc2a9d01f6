/*
 * Drives an Android form for one TaskJflzFw record inside a TaskJflzPrj. onCreateView inflates the
 * layout, then initView binds widgets and input guards, initDatas copies the record into the
 * widgets, and initClick wires pickers and toggles. Later steps dereference views found by earlier
 * ones, so this order is required. The jslx code shown in jslxTv steers which rows initJslx and
 * initFwlx show, while taskPrj's mpjg and sffz choose between the single form, a TaskJflzAdapter
 * row list and a result picker. Picker labels come from PubDef tables and are turned back into
 * codes in checkChange and save, and yes/no pairs use 2 for yes and 1 for no throughout.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity2;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.dailytask.adapter.TaskJflzAdapter;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Form state lives partly in widgets, such as TextView labels and selected toggle images, and
 * partly in the boolean flags below. checkChange and save read both sources back, so a new input
 * needs to be handled in initDatas, clearData, checkChange and save together. The base-class hooks
 * checkChange, save, setOrginGallery and setOnKeyBoardLister are the entry points for the
 * surrounding screen.
 */
public class JFLZWyxxFragment extends BaseWithAudioFragment {
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_JFLZWyxxFragment";
    /**
     * 房屋类型
     */
    private TextView fwxsTv;
    /**
     * 房屋用途
     */
    private TextView fwlbTv;
    /**
     * 土地取得方式
     */
    private TextView tdqdfsTv;
    /**
     * 开工时间
     */
    private TextView kgsjTv;
    /**
     * 出售情况
     */
    private TextView sfczTv;
    /**
     * 建房原因
     */
    private TextView jfyyTv;
    /**
     * 是否本村村民
     */
    private TextView tv_sfzbccm;
    /**
     * 个人身份
     */
    private TextView tv_sf;
    /**
     * Paired toggle images. The click handlers select one side and deselect the other, and isYhyz
     * records which side is chosen; the no side also shows yhdzyyView.
     */
    private ImageView sfyhyzYesIv, sfyhyzNoIv;
    /**
     * Toggle pair mirrored by isfpxm; initDatas selects the yes side only when the record's sffpxm
     * equals 2.
     */
    private ImageView sffpxmYesIv, sffpxmNoIv;
    //是否符合城乡(村庄)规划
    private TextView cxghqkTv;
    //是否符合土地利用总体规划
    private TextView tdghqkTv;
    /**
     * Numeric text trimmed to two decimals by a watcher in initView. checkChange compares its raw
     * text with the stored double's string form, so formatting differences count as edits.
     */
    private EditText et_cgbdqgdmj;
    //是否涉诉
    private ImageView sfssYesIv, sfssNoIv;
    /**
     * Row holding the result picker; it is hidden in the mpjg 1 or FW layout and shown in the mpjg
     * 2 layout.
     */
    private View viewResult;
    /**
     * Container for the row list mode; it holds lzgdRecyclerview and the ll_fz_none placeholder.
     */
    private View lzgdFzView;
    private RecyclerView lzgdRecyclerview;
    /**
     * Adapter field named after its own type; initDatas replaces it on every call, and
     * refreshLzgdTbList notifies whichever instance is current.
     */
    private TaskJflzAdapter TaskJflzAdapter;
    /**
     * Optional callback that receives the TaskJflzFw tapped in the row list; while it is null,
     * taps are ignored.
     */
    private ClickFzListener clickFzListener;

    /**
     * view_lzgd_main holds the single-record form; ll_fz_none is the placeholder shown instead of
     * the recycler when lzgdTbList has no rows.
     */
    private View view_lzgd_main, ll_fz_none;
    private View view_wyjl_qm;

    private TextView tvResult;

    private EditText descEt;
    /**
     * 签名
     */
    private ImageView signIv;
    private View zzJsztView;
    private View sffpxmView;
    private View sfymqyqView;
    private View bmmcView;//部门名称
    private View sfyncpxgView;
    private View sfcsView;
    private View view_fwxs;
    private View view_fwlb;
    private View view_fwxx_sffhyhyz;
    private View view_jfyy;
    private View view_jsdwxz;
    private View view_other_info;
    private View view_zz_syztxx;
    private View view_zt_zz_cy_gg;
    private View view_fw_zz_cy_gg;
    private View view_fw_ssny_lsyd;
    private View jsztmcView;
    private View xmmcView;
    private View lyqkView;
    private View grsfzhView;
    private EditText grxmEt;
    private EditText grsfzhEt;
    private TextView mark_grsfzh;
    private TextView mark_grxm;
    private TextView mark_sf;
    private TextView mark_sfbccm;
    private TextView mark_dwmc;
    private TextView mark_sfyhdz;
    private TextView mark_yhdzyy;
    private View view_cgbdqgdmj;
    private TextView tvJbxx;
    private View viewJflzJbxx;
    private EditText xmmcEt;
    private EditText jsztmcEt;
    private TextView bmmcTv;
    private EditText jsdwmcEt;
    private EditText dwmcEt;
    private EditText hsjgEt;
    private EditText zytdmjEt;
    private EditText zygdmjEt;
    private ImageView sfsjbmymqyqYesIv, sfsjbmymqyqNoIv;
    private TextView lyqkTv;
    private EditText zyyjjbntmjEt;
    private TextView yhdzyyTv;
    private TextView zygdlxTv;
    private TextView ydsxqkTv;
    private TextView myhfhgydsxyyTv;
    private ImageView fysfslYesIv, fysfslNoIv;
    private ImageView sfbxzcfYesIv, sfbxzcfNoIv;
    private ImageView ybcncpdscxgYesIv, ybcncpdscxgNoIv;
    private View fzQtView, qtView;
    private TextView glxxTv;
    private View detailGlxx;
    private TextView qtTv;

    private RelativeLayout signP;
    private RelativeLayout signView;
    private TextView signName;
    private TextView jsdwxzTv;
    private TextView sjbhTv;
    private TextView jslxTv;
    private TextView fwzlTv;
    private View yhdzyyView;
    private View divider_jbxx, divider_glxx, divider_qt;
    private View jbxxTileView, glxxTitleView, qtTilteView;
    private View tdzyxxView;
    private View fwqtxxView;

    private ImageView signIcon;
    /**
     * Result code 1 to 5 chosen in the result sheet, or 0 when taskPrj has no parsable result.
     * checkChange compares it with taskPrj and getResult exposes it.
     */
    private int mResult;
    private ActionSheetDialog dialog;
    private ViewGroup rootView;
    /**
     * Request code tested in onActivityResult; the signature click starts SignActivity2 with the
     * literal 1, which equals this value.
     */
    public final int REQUEST_SIGN = 1;
    /**
     * Flag behind the sffpxm toggle pair; save and checkChange map true to 2 and false to 1.
     */
    private boolean isfpxm = false;
    /**
     * Static, so it is shared by every instance of this class; initDatas uses it to render the
     * kgsj timestamp as a yyyy-MM-dd date.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Start-time value exactly as loaded from the record, a numeric string that initDatas parses
     * with Long.parseLong. checkChange converts the displayed date back to a stamp string and
     * compares it with this value.
     */
    private String m_kgsj;
    /**
     * Flags for the sfss and sffhyhyzzc pairs; both are set by the toggle handlers, clearData and
     * initDatas, and read by checkChange and save.
     */
    private boolean isSfss = false;
    private boolean isYhyz = false;
    /**
     * Base64 signature loaded by initDatas; it is the baseline that newSign is compared with in
     * checkChange.
     */
    private String originSign;
    /**
     * Stays null until SignActivity2 returns a signature. While it is empty or equal to
     * originSign, checkChange goes on to compare the other fields.
     */
    private String newSign;
    private boolean mIsOnlinePreview;
    /**
     * Receiver set through setOnKeyBoardLister; the layout listener below calls it with true or
     * false on each global layout pass while it is non-null.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;

    /**
     * Project that owns the record. Its mpjg, sffz, type, result and area fields drive layout
     * mode, the result picker and the fallback area text.
     */
    private TaskJflzPrj taskPrj;
    /**
     * The record being edited. The field reuses its type's name, so TaskJflzFw.getX() in this
     * class calls the instance. setOrginGallery reassigns it, and checkChange writes defaults of 1
     * into some of its zero fields.
     */
    private TaskJflzFw TaskJflzFw;
    /**
     * Rows shown in list mode; initDatas passes this list to the adapter, and setFz and
     * refreshLzgdTbList read its size to choose between recycler and placeholder.
     */
    private List<TaskJflzFw> lzgdTbList;
    /**
     * Rebuilt by initDatas with five result choices whose ids run from 1 to 5; the result sheet
     * lists them in this order.
     */
    private List<SelectBean> resultSelectList = new ArrayList<SelectBean>();
    private StringBuffer error = new StringBuffer();

    private TextView fwmjEt;

    private boolean isSfjyfw = false;
    private boolean isJszt_syzt_sfyz = false;
    private boolean isJszt_sfbccm = false;
    private boolean isSyzt_bccm = false;


    /**
     * Stores the project, the record, the row list and the preview flag. No view exists yet, so
     * nothing is bound until onCreateView runs.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZWyxxFragment(TaskJflzPrj taskPrj, TaskJflzFw TaskJflzFw, List<TaskJflzFw> lzgdTbList, boolean mIsOnlinePreview) {
        this.taskPrj = taskPrj;
        this.TaskJflzFw = TaskJflzFw;
        this.lzgdTbList = lzgdTbList;
        this.mIsOnlinePreview = mIsOnlinePreview;

    }


    /**
     * Leaves taskPrj and the record null; initDatas then skips both of its data-copy blocks.
     */
    public JFLZWyxxFragment() {
        super();
    }

    @Override
    public void addAudio(Media media) {

    }

    /**
     * 清空 调查信息
     */
    private void clearData() {
        // Resets the inputs of the previous type when a new jslx is picked, so values chosen for
        // one type are not carried into another. Yes/no pairs return to the no side with their
        // flags false. tv_sfzbccm gets the label for code 1 instead of blank, the signature image
        // returns to the placeholder resource, and bmmcView is hidden. jslxTv, fwmjEt and tvResult
        // are not changed here.
        fwlbTv.setText("");//房屋用途
        isfpxm = false;
        sffpxmYesIv.setSelected(false);
        sffpxmNoIv.setSelected(true);
        tdqdfsTv.setText("");//土地取得的方式
        sfczTv.setText("");//出售情况
        jsdwmcEt.setText("");//建设单位名称
        jsdwxzTv.setText("");//建设单位性质
        zytdmjEt.setText("");
        zygdmjEt.setText("");
        cxghqkTv.setText("");
        tdghqkTv.setText("");
        fwxsTv.setText("");//房屋类型
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);
        jfyyTv.setText("");//建房原因
        // This is the one picker reset to a concrete label rather than an empty string;
        // checkChange and save then read back code 1 from it.
        tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(1));
        tv_sf.setText("");//个人身份
        et_cgbdqgdmj.setText("");
        descEt.setText("");
        signIv.setImageResource(R.mipmap.sign_view_img);
        kgsjTv.setText("");//开工时间
        isSfss = false;
        sfssYesIv.setSelected(false);
        sfssNoIv.setSelected(true); //是否涉诉
        isYhyz = false;
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);

        xmmcEt.setText("");
        bmmcTv.setText("");
        zyyjjbntmjEt.setText("");
        yhdzyyTv.setText("");
        zygdlxTv.setText("");
        ydsxqkTv.setText("");
        myhfhgydsxyyTv.setText("");
        lyqkTv.setText("");
        fysfslNoIv.setSelected(true);
        fysfslYesIv.setSelected(false);
        sfsjbmymqyqNoIv.setSelected(true);
        sfsjbmymqyqYesIv.setSelected(false);
        bmmcView.setVisibility(View.GONE);
        ybcncpdscxgNoIv.setSelected(true);
        ybcncpdscxgYesIv.setSelected(false);
        sfbxzcfNoIv.setSelected(true);
        sfbxzcfYesIv.setSelected(false);
        grxmEt.setText("");
        grsfzhEt.setText("");
        jsztmcEt.setText("");


    }

    /**
     * Attaches handlers for pickers, toggles and collapsible sections. It runs after initDatas, so
     * loaded values are in place first. Pickers follow one pattern: build an ActionSheetDialog
     * into the shared dialog field, add one item per PubDef code with its label as text and its
     * code as tag, and copy the picked label into the TextView. The code itself is not kept; save
     * recovers it from the label.
     */
    private void initClick() {
        //签名
        signIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result returns through onActivityResult as a Base64 extra named sign.
                Intent intent = new Intent(getActivity(), SignActivity2.class);
                startActivityForResult(intent, 1);
            }
        });

        //建设类型
        jslxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                // Only the first three entries of the type list are offered; later entries are
                // skipped.
                for (int i = 0; i < PubDef.JflzJslx.getList().size(); i++) {
                    if (i < 3) {
                        dialog.addItem(PubDef.JflzJslx.getStrFromCode(PubDef.JflzJslx.getList().get(i)),
                                PubDef.JflzJslx.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        jslxTv.setText(item.label);
                                        // initJslx runs before clearData, so sections are chosen
                                        // while the old toggles are still set. clearData then
                                        // resets values, and its hiding of bmmcView overrides what
                                        // initJslx chose from the old sfsjbmymqyq state.
                                        initJslx(item.tag);
                                        clearData();
                                    }
                                });
                    }
                }
                dialog.show();
            }
        });

        //房屋用途
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋用途");
                List<Integer> listFwlbCode1 = null;
                // Choices depend on the type label in jslxTv: the labels for codes 3 and 2 have
                // their own lists. For any other type listFwlbCode1 stays null and no dialog is
                // shown.
                if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(3))) {
                    listFwlbCode1 = PubDef.JflzFwlb.getChanYeList();
                } else if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(2))) {
                    listFwlbCode1 = PubDef.JflzFwlb.getGgfwList();
                }
                if (listFwlbCode1 != null) {
                    for (int i = 0; i < listFwlbCode1.size(); i++) {
                        dialog.addItem(PubDef.JflzFwlb.getStrFromCode(listFwlbCode1.get(i)),
                                listFwlbCode1.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        fwlbTv.setText(item.label);
                                    }
                                });
                    }
                    dialog.show();
                }
            }
        });

        // Yes side sets isfpxm, which save turns into 2; the no handler below sets it back for 1.
        sffpxmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            }
        });
        sffpxmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
        });

        //土地取得方式
        tdqdfsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                List<Integer> listTdqdfs = null;
                // Each of the three type labels selects its own land-source list. With no matching
                // type, listTdqdfs stays null and the tap does nothing.
                if (PubDef.JflzJslx.getStrFromCode(1).equals(jslxTv.getText().toString())) {
                    listTdqdfs = PubDef.JflzTdqdfs.getZhuZhaiList();
                } else if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {
                    listTdqdfs = PubDef.JflzTdqdfs.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {
                    listTdqdfs = PubDef.JflzTdqdfs.getGgfwList();
                }
                if (listTdqdfs != null) {
                    for (int i = 0; i < listTdqdfs.size(); i++) {
                        dialog.addItem(PubDef.JflzTdqdfs.getStrFromCode(listTdqdfs.get(i)),
                                listTdqdfs.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        tdqdfsTv.setText(item.label);
                                    }
                                });
                    }
                    dialog.show();
                }
            }
        });

        //开工时间
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a picker seeded with the current time and hands it kgsjTv as the target.
                // save and checkChange later read that text with the yyyy-MM-dd pattern.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(),
                        TimeUtil.stampToDate(System.currentTimeMillis()));
                dateTimePicKDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });
        //出售情况
        sfczTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择出售情况");
                for (int i = 0; i < PubDef.JflzSfcz.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSfcz.getStrFromCode(PubDef.JflzSfcz.getList().get(i)),
                            PubDef.JflzSfcz.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    sfczTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //建房原因
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");
                for (int i = 0; i < PubDef.JflzJfyy.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzJfyy.getStrFromCode(PubDef.JflzJfyy.getList().get(i)),
                            PubDef.JflzJfyy.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    jfyyTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //房屋类型
        fwxsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.JflzFwxs.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzFwxs.getStrFromCode(PubDef.JflzFwxs.getList().get(i)),
                            PubDef.JflzFwxs.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwxsTv.setText(item.label);
                                    // Re-applies initFwlx with the new label so the project-name
                                    // or personal-ID rows switch at once.
                                    initFwlx(fwxsTv.getText().toString());

                                }
                            });
                }
                dialog.show();
            }
        });


        sfyhyzYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                // Choosing yes hides the reason row and choosing no shows it again, the same rule
                // initDatas and initJslx apply to yhdzyyView.
                yhdzyyView.setVisibility(View.GONE);
            }
        });
        sfyhyzNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }
        });

        tv_sf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择个人身份");
                for (int i = 0; i < PubDef.JflzSf.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSf.getStrFromCode(PubDef.JflzSf.getList().get(i)),
                            PubDef.JflzSf.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tv_sf.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });

        // The picked label is later mapped back with JflzSfbccm.getCodeFromStr and parsed as an
        // int with default 0 in save.
        tv_sfzbccm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否本村村民");
                for (int i = 0; i < PubDef.JflzSfbccm.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSfbccm.getStrFromCode(PubDef.JflzSfbccm.getList().get(i)),
                            PubDef.JflzSfbccm.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tv_sfzbccm.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //建设单位性质
        jsdwxzTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                List<Integer> listJszt = null;
                // Only the labels for types 3 and 2 supply nature lists; otherwise listJszt stays
                // null and no dialog opens.
                if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {
                    listJszt = PubDef.LzgdJsztXz.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {
                    listJszt = PubDef.LzgdJsztXz.getGgfwList();
                }
                if (listJszt != null) {
                    for (int i = 0; i < listJszt.size(); i++) {
                        dialog.addItem(PubDef.LzgdJsztXz.getStrFromCode(listJszt.get(i)),
                                listJszt.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        jsdwxzTv.setText(item.label);
                                    }
                                });
                    }
                    dialog.show();
                }
            }
        });
        //是否符合城乡(村庄)规划
        cxghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合城乡(村庄)规划");
                for (int i = 0; i < PubDef.JflzCxghqk.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzCxghqk.getStrFromCode(PubDef.JflzCxghqk.getList().get(i)),
                            PubDef.JflzCxghqk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    cxghqkTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //是否符合土地利用总体规划
        tdghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合土地利用总体规划");
                for (int i = 0; i < PubDef.JflzZtghqk.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzZtghqk.getStrFromCode(PubDef.JflzZtghqk.getList().get(i)),
                            PubDef.JflzZtghqk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tdghqkTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //是否涉诉
        sfssYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            }
        });
        sfssNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
        });


        //调查结果
        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");

                // Items come from resultSelectList. The tag is the option id, stored in mResult so
                // getResult and checkChange see it.
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id,
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    mResult = item.tag;
                                    tvResult.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });

        sfsjbmymqyqYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                // bmmcView follows this pair: yes shows the department picker and no hides it.
                // initJslx re-reads the yes side for types 2 and 3.
                bmmcView.setVisibility(View.VISIBLE);
            }
        });
        sfsjbmymqyqNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfsjbmymqyqYesIv.setSelected(false);
                sfsjbmymqyqNoIv.setSelected(true);
                bmmcView.setVisibility(View.GONE);
            }
        });

        ybcncpdscxgYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            }
        });
        ybcncpdscxgNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ybcncpdscxgYesIv.setSelected(false);
                ybcncpdscxgNoIv.setSelected(true);
            }
        });

        //利用情况
        lyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择利用情况");
                for (int i = 0; i < PubDef.JflzLyqk.list.size(); i++) {
                    dialog.addItem(PubDef.JflzLyqk.getStrFromCode(PubDef.JflzLyqk.list.get(i)),
                            PubDef.JflzLyqk.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    lyqkTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //一户多宅
        yhdzyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择一户多宅原因");
                for (int i = 0; i < PubDef.JflzYhdzyy.list.size(); i++) {
                    dialog.addItem(PubDef.JflzYhdzyy.getStrFromCode(PubDef.JflzYhdzyy.list.get(i)),
                            PubDef.JflzYhdzyy.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    yhdzyyTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //占用耕地类型
        zygdlxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择占用耕地的类型");
                for (int i = 0; i < PubDef.JflzZygdlx.list.size(); i++) {
                    dialog.addItem(PubDef.JflzZygdlx.getStrFromCode(PubDef.JflzZygdlx.list.get(i)),
                            PubDef.JflzZygdlx.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    zygdlxTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //用地手续情况
        ydsxqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择用地手续情况");
                for (int i = 0; i < PubDef.JflzYdsx.list.size(); i++) {
                    dialog.addItem(PubDef.JflzYdsx.getStrFromCode(PubDef.JflzYdsx.list.get(i)),
                            PubDef.JflzYdsx.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    ydsxqkTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });


        sfbxzcfYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            }
        });
        sfbxzcfNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfbxzcfYesIv.setSelected(false);
                sfbxzcfNoIv.setSelected(true);
            }
        });
        fysfslYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            }
        });
        fysfslNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fysfslYesIv.setSelected(false);
                fysfslNoIv.setSelected(true);
            }
        });

        //基本信息
        tvJbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding also reruns initFwlx so the rows inside reflect the current fwxs
                // label; collapsing only hides the section and sets the button text.
                if (viewJflzJbxx.getVisibility() == View.VISIBLE) {
                    viewJflzJbxx.setVisibility(View.GONE);
                    tvJbxx.setText("展开");
                } else {
                    viewJflzJbxx.setVisibility(View.VISIBLE);
                    initFwlx(fwxsTv.getText().toString());
                    tvJbxx.setText("收起");
                }
            }
        });

        //管理信息
        glxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailGlxx.getVisibility() == View.VISIBLE) {
                    detailGlxx.setVisibility(View.GONE);
                    glxxTv.setText("展开");
                } else {
                    detailGlxx.setVisibility(View.VISIBLE);
                    glxxTv.setText("收起");
                }
            }
        });
        //其他
        qtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtView.getVisibility() == View.VISIBLE) {
                    qtView.setVisibility(View.GONE);
                    qtTv.setText("展开");
                } else {
                    qtView.setVisibility(View.VISIBLE);
                    qtTv.setText("收起");
                }
            }
        });
        //部门名称
        bmmcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择部门名称");
                for (int i = 0; i < PubDef.JflzBmmc.list.size(); i++) {
                    dialog.addItem(PubDef.JflzBmmc.getStrFromCode(PubDef.JflzBmmc.list.get(i)),
                            PubDef.JflzBmmc.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    bmmcTv.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });

    }

    /**
     * Copies taskPrj and the record into the widgets; it is called from onCreateView and again
     * from setOrginGallery. First the layout mode is chosen from mpjg, type and sffz. Then record
     * codes are mapped to labels through PubDef, yes/no ints equal to 2 select the yes side, and
     * initJslx fixes row visibility after the toggles it reads are set. Both collapsible sections
     * end hidden.
     */
    private void initDatas() {
        if (taskPrj != null) {
            // mpjg 1 or type FW: sffz 1 shows the row list and hides the form and signature block,
            // otherwise the form and signature show. The result row is hidden in both cases.
            if (taskPrj.getMpjg() == 1 || "FW".equals(taskPrj.getType())) {
                if (taskPrj.getSffz() == 1) {
                    lzgdFzView.setVisibility(View.VISIBLE);
                    view_lzgd_main.setVisibility(View.GONE);
                    if (lzgdTbList.size() > 0) {
                        lzgdRecyclerview.setVisibility(View.VISIBLE);
                        ll_fz_none.setVisibility(View.GONE);
                    } else {
                        lzgdRecyclerview.setVisibility(View.GONE);
                        ll_fz_none.setVisibility(View.VISIBLE);
                    }
                    view_wyjl_qm.setVisibility(View.GONE);
                } else {
                    lzgdFzView.setVisibility(View.GONE);
                    view_lzgd_main.setVisibility(View.VISIBLE);
                    view_wyjl_qm.setVisibility(View.VISIBLE);
                }
                viewResult.setVisibility(View.GONE);
            } else if (taskPrj.getMpjg() == 2) {
                lzgdFzView.setVisibility(View.GONE);
                view_lzgd_main.setVisibility(View.GONE);
                view_wyjl_qm.setVisibility(View.VISIBLE);
                viewResult.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
            }
            // A missing or unparsable result gives 0, which matches no option, so tvResult keeps
            // its current text. For example, a result of 3 gives mResult 3, and the loop shows the
            // third option's name.
            mResult = StringUtil.getInt(taskPrj.getResult(), 0);
            resultSelectList.clear();
            resultSelectList.add(new SelectBean(1, "设施农用地", 1 == mResult));
            resultSelectList.add(new SelectBean(2, "临时用地", 2 == mResult));
            resultSelectList.add(new SelectBean(3, "已拆除", 3 == mResult));
            resultSelectList.add(new SelectBean(4, "伪变化", 4 == mResult));
            resultSelectList.add(new SelectBean(5, "其他", 5 == mResult));
            for (SelectBean bean : resultSelectList) {
                if (bean.isSelect) {
                    tvResult.setText(bean.name);
                    break;
                }
            }
        }

        // A new adapter is made on each call, so reloading through setOrginGallery replaces the
        // previous one; item taps are forwarded to clickFzListener.
        TaskJflzAdapter = new TaskJflzAdapter(lzgdTbList, getActivity());
        TaskJflzAdapter.setOnItemClickListener(new TaskJflzAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TaskJflzFw TaskJflzFw) {
                if (clickFzListener != null)
                    clickFzListener.onClickFz(TaskJflzFw);
            }
        });
        lzgdRecyclerview.setAdapter(TaskJflzAdapter);
        if (TaskJflzFw != null) {
            jslxTv.setText(PubDef.JflzJslx.getStrFromCode(TaskJflzFw.getJslx()));
            // The pattern keeps two decimals and at least one integer digit: 123.456 becomes
            // 123.46 and 0.5 becomes 0.50, with the m² suffix appended. When the record's area is
            // zero or below, the project's area is used instead; text null maps to empty and is
            // parsed with default 0, so a non-positive or unreadable area leaves the field blank.
            DecimalFormat df = new DecimalFormat("##0.00");
            fwmjEt.setText("");
            if (TaskJflzFw.getFwmj() > 0) {
                fwmjEt.setText(df.format(TaskJflzFw.getFwmj()) + "m\u00B2");
            } else {
                if (!TextUtils.isEmpty(taskPrj.getArea())) {
                    double dmj = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskPrj.getArea(), "null", ""), 0);
                    if (dmj > 0) {
                        fwmjEt.setText(df.format(dmj) + "m\u00B2");
                    }
                }
            }
            fwlbTv.setText(PubDef.JflzFwlb.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFwlb(), 0)));
            // 2 means yes; 0, 1 or any other value is shown as no.
            if (2 == TaskJflzFw.getSffpxm()) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            } else {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
            tdqdfsTv.setText(PubDef.JflzTdqdfs.getStrFromCode(StringUtil.getInt(TaskJflzFw.getTdqdfs(), 0)));
            sfczTv.setText(PubDef.JflzSfcz.getStrFromCode(StringUtil.getInt(TaskJflzFw.getSfcz(), 0)));
            jsdwmcEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getDwmc(), "null", ""));
            jsdwxzTv.setText(PubDef.LzgdJsztXz.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJszt_xz(), 0)));
            // Concatenating with an empty string gives the number's text, such as 12.5, or null,
            // which is mapped to empty. checkChange builds the same text, so an untouched field
            // does not count as a change.
            zytdmjEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getQztdmj() + "", "null", ""));
            zygdmjEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getZygdmj() + "", "null", ""));
            cxghqkTv.setText(PubDef.JflzCxghqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFhcxghqk(), 0)));
            tdghqkTv.setText(PubDef.JflzZtghqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFhtdlyztghqk(), 0)));
            fwxsTv.setText(PubDef.JflzFwxs.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFwxs(), 0)));
            jfyyTv.setText(PubDef.JflzJfyy.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJfyy(), 0)));
            tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(TaskJflzFw.getJszt_sfbccm()));
            tv_sf.setText(PubDef.JflzSf.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJszt_zzmm(), 0)));

            // Unlike the two area fields above, a null here is displayed as 0.
            et_cgbdqgdmj.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getCgbdqfddzjdmj() + "", "null", "0"));
            descEt.setText(TaskJflzFw.getBcsm());
            // Sign holds Base64 image bytes that are decoded into a bitmap; without one, the
            // placeholder image is shown.
            if (TaskJflzFw.getSign() != null && !TaskJflzFw.getSign().equals("")) {
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(TaskJflzFw.getSign()), 0, Base64Codec.decode(TaskJflzFw.getSign()).length));
            } else {
                signIv.setImageResource(R.mipmap.sign_view_img);
            }
            //签字
            if (TaskJflzFw.getSign() != null && !TaskJflzFw.getSign().equals("")) {
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(TaskJflzFw.getSign()), 0, Base64Codec.decode(TaskJflzFw.getSign()).length));
            }
            // The raw value is kept for checkChange. A non-numeric value throws in parseLong, is
            // caught and printed, and leaves kgsjTv unchanged.
            m_kgsj = TaskJflzFw.getKgsj();
            try {
                if (!TextUtils.isEmpty(m_kgsj)) {
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj), sdf));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (2 == TaskJflzFw.getSfss()) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            } else {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
            // This flag is stored as a String, so 2 is compared as text; null, 1 or any other
            // value selects no and shows the reason row.
            if ("2".equals(TaskJflzFw.getSffhyhyzzc())) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            } else {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }
            xmmcEt.setText(TaskJflzFw.getXmmc());
            bmmcTv.setText(PubDef.JflzBmmc.getStrFromCode(StringUtil.getInt(TaskJflzFw.getBmmc(), 0)));
            zyyjjbntmjEt.setText(TaskJflzFw.getZyyjjbntmj() + "");
            yhdzyyTv.setText(PubDef.JflzYhdzyy.getStrFromCode(TaskJflzFw.getYhdzyy()));
            zygdlxTv.setText(PubDef.JflzZygdlx.getStrFromCode(TaskJflzFw.getZygdlx()));
            ydsxqkTv.setText(PubDef.JflzYdsx.getStrFromCode((TaskJflzFw.getYdsxqk())));
            myhfhgydsxyyTv.setText(PubDef.JflzMyhfhgydsx.getStrFromCode((TaskJflzFw.getMyhfhgydsxyy())));
            lyqkTv.setText(PubDef.JflzLyqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getLyqk(), 0)));
            // The same 2-means-yes rule applies to the four int pairs below, and sfsjbmymqyq also
            // shows or hides bmmcView.
            if (TaskJflzFw.getFysfsl() == 2) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            } else {
                fysfslNoIv.setSelected(true);
                fysfslYesIv.setSelected(false);
            }
            if (TaskJflzFw.getSfsjbmymqyq() == 2) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            } else {
                sfsjbmymqyqNoIv.setSelected(true);
                sfsjbmymqyqYesIv.setSelected(false);
                bmmcView.setVisibility(View.GONE);
            }
            if (TaskJflzFw.getYbcncpdscxg() == 2) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            } else {
                ybcncpdscxgNoIv.setSelected(true);
                ybcncpdscxgYesIv.setSelected(false);
            }
            if (TaskJflzFw.getSfbxzcf() == 2) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            } else {
                sfbxzcfNoIv.setSelected(true);
                sfbxzcfYesIv.setSelected(false);
            }
            grxmEt.setText(TaskJflzFw.getGrxm());
            grsfzhEt.setText(TaskJflzFw.getGrsfzh());
            jsztmcEt.setText(TaskJflzFw.getJsztmc());
            // Runs after the toggles are set because it reads sfyhyzNoIv and sfsjbmymqyqYesIv to
            // decide yhdzyyView and bmmcView.
            initJslx(TaskJflzFw.getJslx());

            // Baseline signature for checkChange; it is refreshed on each reload of the record.
            originSign = TaskJflzFw.getSign();
        }
        // Both sections start collapsed after each load.
        viewJflzJbxx.setVisibility(View.GONE);
        detailGlxx.setVisibility(View.GONE);


    }

    /**
     * For jslx code 1, shows either the project-name row or the personal-ID rows depending on the
     * fwxs label passed in, and sets the asterisk marks to match. With the label for fwxs code 2,
     * xmmcView shows, grsfzhView hides and only mark_dwmc keeps an asterisk. Any other non-empty
     * label does the reverse, and an empty label hides both. For any other type, xmmcView shows
     * and grsfzhView hides, with the marks left as they are.
     */
    private void initFwlx(String string) {
        if (jslxTv.getText() != null && PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()) == 1) {
            if (TextUtils.isEmpty(string)) {
                xmmcView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
            } else if (PubDef.JflzFwxs.getStrFromCode(2).equals(string)) {
                xmmcView.setVisibility(View.VISIBLE);
                grsfzhView.setVisibility(View.GONE);
                mark_grxm.setText("");
                mark_grsfzh.setText("");
                mark_sf.setText("");
                mark_sfbccm.setText("");
                mark_sfyhdz.setText("");
                mark_yhdzyy.setText("");
                mark_dwmc.setText("*");
            } else {
                xmmcView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.VISIBLE);
                mark_grxm.setText("*");
                mark_grsfzh.setText("*");
                mark_sf.setText("*");
                mark_sfbccm.setText("*");
                mark_sfyhdz.setText("*");
                mark_yhdzyy.setText("*");
                mark_dwmc.setText("");
            }
        } else {
            xmmcView.setVisibility(View.VISIBLE);
            grsfzhView.setVisibility(View.GONE);
        }

    }

    /**
     * 根据建设类型初始化控件显示
     */
    private void initJslx(int jslxint) {
        // Code 1 shows the fwxs, jfyy, sfcs and one-house rows and hides the unit, project and
        // department rows. Codes 2 and 3 share the unit and project rows and differ only in
        // lyqkView for 2 and sfyncpxgView for 3. Codes 1 to 3 also show section titles, dividers
        // and qtView. The default case, which covers 0 when no type is chosen, hides titles and
        // dividers.
        switch (jslxint) {
            case 1:
                view_fwxs.setVisibility(View.VISIBLE);
                initFwlx(fwxsTv.getText().toString());
                zzJsztView.setVisibility(View.VISIBLE);
                view_jfyy.setVisibility(View.VISIBLE);
                sfcsView.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.GONE);
                jsztmcView.setVisibility(View.GONE);
                view_jsdwxz.setVisibility(View.GONE);
                sffpxmView.setVisibility(View.GONE);
                sfymqyqView.setVisibility(View.GONE);
                bmmcView.setVisibility(View.GONE);
                lyqkView.setVisibility(View.GONE);
                sfyncpxgView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.VISIBLE);
                // yhdzyyView follows the current no toggle: no shows the reason row and yes hides
                // it.
                if (sfyhyzNoIv.isSelected()) {
                    yhdzyyView.setVisibility(View.VISIBLE);
                } else {
                    yhdzyyView.setVisibility(View.GONE);
                }
                view_cgbdqgdmj.setVisibility(View.VISIBLE);
                jbxxTileView.setVisibility(View.VISIBLE);
                glxxTitleView.setVisibility(View.VISIBLE);
                qtTilteView.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
                divider_jbxx.setVisibility(View.VISIBLE);
                divider_glxx.setVisibility(View.VISIBLE);
                divider_qt.setVisibility(View.VISIBLE);
                //没有合法合规用地手续原因
                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(1).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(1).get(i)),
                                    PubDef.JflzMyhfhgydsx.getList(1).get(i), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            myhfhgydsxyyTv.setText(item.label);
                                        }
                                    });
                        }
                        dialog.show();
                    }
                });

                break;
            case 2:
                xmmcView.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.VISIBLE);
                jsztmcView.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.VISIBLE);
                sffpxmView.setVisibility(View.VISIBLE);
                sfymqyqView.setVisibility(View.VISIBLE);
                // The department row is shown only when the yes side of the sfsjbmymqyq pair is
                // selected at the moment this runs.
                if (sfsjbmymqyqYesIv.isSelected()) {
                    bmmcView.setVisibility(View.VISIBLE);
                } else {
                    bmmcView.setVisibility(View.GONE);
                }
                lyqkView.setVisibility(View.VISIBLE);
                view_fwxs.setVisibility(View.GONE);
                zzJsztView.setVisibility(View.GONE);
                view_jfyy.setVisibility(View.GONE);
                sfcsView.setVisibility(View.GONE);
                sfyncpxgView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                yhdzyyView.setVisibility(View.GONE);
                view_cgbdqgdmj.setVisibility(View.GONE);
                jbxxTileView.setVisibility(View.VISIBLE);
                glxxTitleView.setVisibility(View.VISIBLE);
                qtTilteView.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
                divider_jbxx.setVisibility(View.VISIBLE);
                divider_glxx.setVisibility(View.VISIBLE);
                divider_qt.setVisibility(View.VISIBLE);
                //没有合法合规用地手续原因
                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(2).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(2).get(i)),
                                    PubDef.JflzMyhfhgydsx.getList(2).get(i), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            myhfhgydsxyyTv.setText(item.label);
                                        }
                                    });
                        }
                        dialog.show();
                    }
                });

                break;
            case 3:
                xmmcView.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.VISIBLE);
                jsztmcView.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.VISIBLE);
                sffpxmView.setVisibility(View.VISIBLE);
                sfymqyqView.setVisibility(View.VISIBLE);
                if (sfsjbmymqyqYesIv.isSelected()) {
                    bmmcView.setVisibility(View.VISIBLE);
                } else {
                    bmmcView.setVisibility(View.GONE);
                }
                sfyncpxgView.setVisibility(View.VISIBLE);
                view_fwxs.setVisibility(View.GONE);
                zzJsztView.setVisibility(View.GONE);
                view_jfyy.setVisibility(View.GONE);
                sfcsView.setVisibility(View.GONE);
                lyqkView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                yhdzyyView.setVisibility(View.GONE);
                view_cgbdqgdmj.setVisibility(View.GONE);
                jbxxTileView.setVisibility(View.VISIBLE);
                glxxTitleView.setVisibility(View.VISIBLE);
                qtTilteView.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
                divider_jbxx.setVisibility(View.VISIBLE);
                divider_glxx.setVisibility(View.VISIBLE);
                divider_qt.setVisibility(View.VISIBLE);
                //没有合法合规用地手续原因
                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(3).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(3).get(i)),
                                    PubDef.JflzMyhfhgydsx.getList(3).get(i), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            myhfhgydsxyyTv.setText(item.label);
                                        }
                                    });
                        }
                        dialog.show();
                    }
                });
                break;

            default:
                view_fwxs.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.VISIBLE);
                view_jfyy.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.GONE);  //建设单位性质
                jbxxTileView.setVisibility(View.GONE);
                glxxTitleView.setVisibility(View.GONE);
                qtTilteView.setVisibility(View.GONE);
                divider_jbxx.setVisibility(View.GONE);
                divider_glxx.setVisibility(View.GONE);
                divider_qt.setVisibility(View.GONE);
                // Reads taskPrj directly, so this branch expects a non-null project; qtView stays
                // visible only in the mpjg 2 layout.
                if (taskPrj.getMpjg() == 2)
                    qtView.setVisibility(View.VISIBLE);
                else
                    qtView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up widgets from rootView and installs input guards: two-decimal trimming on four area
     * fields, cross-checks of two areas on focus loss, character and length limits on the ID
     * field, length warnings on name fields, and a global-layout listener that reports the soft
     * keyboard. It must run before initDatas and initClick, which dereference these fields.
     */
    private void initView() {
        lzgdFzView = rootView.findViewById(R.id.view_lzgd_fz);
        // The recycler and ll_fz_none are looked up inside lzgdFzView, not rootView.
        lzgdRecyclerview = (RecyclerView) lzgdFzView.findViewById(R.id.lzgd_recyclerview);
        lzgdRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ll_fz_none = lzgdFzView.findViewById(R.id.ll_fz_none);
        view_wyjl_qm = rootView.findViewById(R.id.view_wyjl_qm);
        viewResult = rootView.findViewById(R.id.view_result);
        tvResult = (TextView) rootView.findViewById(R.id.tv_result);
        view_lzgd_main = rootView.findViewById(R.id.view_lzgd_main);
        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_fw_ssny_lsyd = rootView.findViewById(R.id.view_fw_ssny_lsyd);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);

        // 建设类型
        jslxTv = (TextView) rootView.findViewById(R.id.tv_jslx);
        fwmjEt = (TextView) rootView.findViewById(R.id.et_fwmj);
        fwxsTv = (TextView) rootView.findViewById(R.id.tv_fwxs);
        fwlbTv = (TextView) rootView.findViewById(R.id.tv_fwlb);
        tdqdfsTv = (TextView) rootView.findViewById(R.id.tv_tdqdfs);
        kgsjTv = (TextView) rootView.findViewById(R.id.tv_kgsj);
        sfczTv = (TextView) rootView.findViewById(R.id.tv_sfcz);
        jfyyTv = (TextView) rootView.findViewById(R.id.tv_jfyy);
        sfyhyzYesIv = (ImageView) rootView.findViewById(R.id.iv_fwxx_sfyhyz_yes);
        sfyhyzNoIv = (ImageView) rootView.findViewById(R.id.iv_fwxx_sfyhyz_no);

        view_fwxs = rootView.findViewById(R.id.view_fwxs);
        view_fwlb = rootView.findViewById(R.id.view_fwlb);
        view_fwxx_sffhyhyz = rootView.findViewById(R.id.view_sffhyhyz);
        view_jfyy = rootView.findViewById(R.id.view_jfyy);

        sffpxmYesIv = (ImageView) rootView.findViewById(R.id.iv_sffpxm_yes);
        sffpxmNoIv = (ImageView) rootView.findViewById(R.id.iv_sffpxm_no);
        jsdwmcEt = (EditText) rootView.findViewById(R.id.et_dwmc);
        jsdwxzTv = (TextView) rootView.findViewById(R.id.tv_jsdwxz);
        tv_sfzbccm = (TextView) rootView.findViewById(R.id.tv_sfzbccm);
        tv_sf = (TextView) rootView.findViewById(R.id.tv_sf);

        // 建设单位性质
        view_jsdwxz = rootView.findViewById(R.id.view_jsdwxz);

        cxghqkTv = (TextView) rootView.findViewById(R.id.tv_cxghqk);
        tdghqkTv = (TextView) rootView.findViewById(R.id.tv_tdghqk);
        et_cgbdqgdmj = (EditText) rootView.findViewById(R.id.et_cgbdqgdmj);
        //保留2位小数
        et_cgbdqgdmj.addTextChangedListener(new TextWatcher() {

            // Trims input to two decimals. For 12.345, posDot is 2 and 6-2-1 = 3 > 2, so delete(5,
            // 6) removes the third decimal, giving 12.34. The delete changes the Editable and runs
            // this watcher again, so 1.23456 loses its third decimal on each pass until 1.23
            // remains.
            public void afterTextChanged(Editable edt) {

                String temp = edt.toString();

                int posDot = temp.indexOf(".");  //是小数点的位置

                // Returns when there is no dot (-1) or a leading dot (0), so .123 is left
                // untouched.
                if (posDot <= 0) return;  //没有小数点(或者是小数点是第一个字符都是错误的)

                if (temp.length() - posDot - 1 > 2) //只能有两位小数（去小数点）

                {

                    edt.delete(posDot + 3, posDot + 4);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {
            }

        });
        view_cgbdqgdmj = rootView.findViewById(R.id.view_cgbdqgdmj);

        zytdmjEt = (EditText) rootView.findViewById(R.id.et_zytdmj);
        zygdmjEt = (EditText) rootView.findViewById(R.id.et_zygdmj);

        sfssYesIv = (ImageView) rootView.findViewById(R.id.iv_sfss_yes);
        sfssNoIv = (ImageView) rootView.findViewById(R.id.iv_sfss_no);

        descEt = (EditText) rootView.findViewById(R.id.et_desc1);
        signIv = (ImageView) rootView.findViewById(R.id.sign_img1);


        viewJflzJbxx = (LinearLayout) rootView.findViewById(R.id.view_jflz_jbxx);
        xmmcView = rootView.findViewById(R.id.view_xmmc);// 项目名称
        jsztmcView = rootView.findViewById(R.id.view_jsztmc);// 建设主体名称
        zzJsztView = rootView.findViewById(R.id.view_zz_jszt);
        sffpxmView = rootView.findViewById(R.id.view_sffpxm);
        sfymqyqView = rootView.findViewById(R.id.view_sfymqyq);
        bmmcView = rootView.findViewById(R.id.view_bmmc);
        sfyncpxgView = rootView.findViewById(R.id.view_sfyncpxg);
        lyqkView = rootView.findViewById(R.id.view_lyqk);
        sfcsView = rootView.findViewById(R.id.view_sfcs);
        yhdzyyView = rootView.findViewById(R.id.view_yhdzyy);
        grsfzhView = rootView.findViewById(R.id.view_grsfzh);
        mark_grxm = (TextView) rootView.findViewById(R.id.mark_grxm);
        mark_grsfzh = (TextView) rootView.findViewById(R.id.mark_grsfzh);
        mark_sf = (TextView) rootView.findViewById(R.id.mark_sf);
        mark_sfbccm = (TextView) rootView.findViewById(R.id.mark_sfbccm);
        mark_dwmc = (TextView) rootView.findViewById(R.id.mark_dwmc);
        mark_sfyhdz = (TextView) rootView.findViewById(R.id.mark_sfyhdz);
        mark_yhdzyy = (TextView) rootView.findViewById(R.id.mark_yhdzyy);
        tvJbxx = (TextView) rootView.findViewById(R.id.tv_jbxx);
        xmmcEt = (EditText) rootView.findViewById(R.id.et_xmmc);
        sfsjbmymqyqYesIv = (ImageView) rootView.findViewById(R.id.iv_sfymqyq_yes);
        sfsjbmymqyqNoIv = (ImageView) rootView.findViewById(R.id.iv_sfymqyq_no);
        //部门名称
        bmmcTv = (TextView) rootView.findViewById(R.id.tv_bmmc);
        ybcncpdscxgYesIv = (ImageView) rootView.findViewById(R.id.iv_sfyncpxg_yes);
        ybcncpdscxgNoIv = (ImageView) rootView.findViewById(R.id.iv_sfyncpxg_no);
        //利用情况
        lyqkTv = (TextView) rootView.findViewById(R.id.tv_lyqk);
        //管理信息
        glxxTv = (TextView) rootView.findViewById(R.id.tv_glxx);
        detailGlxx = (LinearLayout) rootView.findViewById(R.id.view_jflz_glxx);    //管理信息
        //一户多宅
        yhdzyyTv = (TextView) rootView.findViewById(R.id.tv_yhdzyy);
        zyyjjbntmjEt = (EditText) rootView.findViewById(R.id.et_zyyjjbntmj);
        //保留2位小数
        zyyjjbntmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {

                String temp = edt.toString();

                int posDot = temp.indexOf(".");  //是小数点的位置

                if (posDot <= 0) return;  //没有小数点(或者是小数点是第一个字符都是错误的)

                if (temp.length() - posDot - 1 > 2) //只能有两位小数（去小数点）

                {

                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
        //占用耕地类型
        zygdlxTv = (TextView) rootView.findViewById(R.id.tv_zygdlx);
        // 用地手续信息
        ydsxqkTv = (TextView) rootView.findViewById(R.id.tv_ydsxqk);
        //没有合法合规用地手续原因
        myhfhgydsxyyTv = (TextView) rootView.findViewById(R.id.tv_myhfhgydsxyy);

        sfbxzcfYesIv = (ImageView) rootView.findViewById(R.id.iv_sfbxzcf_yes);
        sfbxzcfNoIv = (ImageView) rootView.findViewById(R.id.iv_sfbxzcf_no);

        fysfslYesIv = (ImageView) rootView.findViewById(R.id.iv_fysfsl_yes);
        fysfslNoIv = (ImageView) rootView.findViewById(R.id.iv_fysfsl_no);

        //其他

        qtTv = (TextView) rootView.findViewById(R.id.tv_qt);
        fzQtView = rootView.findViewById(R.id.fz2_qt_view);
        // Hidden once here; no other code in this class shows it again.
        fzQtView.setVisibility(View.GONE);
        qtView = rootView.findViewById(R.id.qt_view);
        jbxxTileView = rootView.findViewById(R.id.fz2_jbxx_title_view);
        glxxTitleView = rootView.findViewById(R.id.fz2_glxx_title_view);
        qtTilteView = rootView.findViewById(R.id.fz2_qt_title_view);
        divider_jbxx = rootView.findViewById(R.id.divider_jbxx);
        divider_glxx = rootView.findViewById(R.id.divider_glxx);
        divider_qt = rootView.findViewById(R.id.divider_qt);
        //保留2位小数
        zytdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {

                String temp = edt.toString();

                int posDot = temp.indexOf(".");  //是小数点的位置

                if (posDot <= 0) return;  //没有小数点(或者是小数点是第一个字符都是错误的)

                if (temp.length() - posDot - 1 > 2) //只能有两位小数（去小数点）

                {

                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // Same two-decimal rule, applied to the cultivated area field.
        zygdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {

                String temp = edt.toString();

                int posDot = temp.indexOf(".");  //是小数点的位置

                if (posDot <= 0) return;  //没有小数点(或者是小数点是第一个字符都是错误的)

                if (temp.length() - posDot - 1 > 2) //只能有两位小数（去小数点）

                {

                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });

        //失去焦点时检查总占地面积不小于占用耕地面积
        zytdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // On leaving the field, warns when the total area is below the cultivated area. An
            // empty cultivated field counts as 0, and unreadable numbers count as 0. For example,
            // 80 against 100 shows the toast and 100 against 100 does not. Editing is not blocked;
            // save applies the rule by skipping both values.
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (zytdmjEt.getText() != null && !TextUtils.isEmpty(zytdmjEt.getText().toString())) {
                        double zytdzygdmj = StringUtil.getDouble(zytdmjEt.getText().toString(), 0);
                        double ygdmj = 0;
                        if (zygdmjEt.getText() != null && !TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                            ygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(), 0);
                        }

                        if (zytdzygdmj < ygdmj) {
                            ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                        }
                    }
                }
            }

        });

        zygdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Mirror check from the cultivated field; here both fields must be non-empty before
            // they are compared.
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (zygdmjEt.getText() != null && !TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                        double ygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(), 0);
                        if (zytdmjEt.getText() != null && !TextUtils.isEmpty(zytdmjEt.getText().toString())) {
                            double zytdzygdmj = StringUtil.getDouble(zytdmjEt.getText().toString(), 0);
                            if (zytdzygdmj < ygdmj) {
                                ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                            }
                        }
                    }
                }
            }
        });

        grxmEt = (EditText) rootView.findViewById(R.id.et_grxm);
        grsfzhEt = (EditText) rootView.findViewById(R.id.et_grsfzh);

        grxmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Compares for equality with 50, so the toast appears when the length is exactly
                // 50. The watcher only notifies and does not cut the text; the two 255 checks
                // below work the same way.
                if (edt.length() == 50) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "个人姓名最多输入50字");
                }
            }
        });
        //身份证号仅允许输入数字和X
        DigitsKeyListener idcardListener = DigitsKeyListener.getInstance("1234567890Xx");
        grsfzhEt.setKeyListener(idcardListener);
        grsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validated when focus leaves. An invalid value stays in the field with a short
                // toast, and save then keeps the record's earlier ID.
                if (!hasFocus) {
                    if (grsfzhEt.getText() != null && !TextUtils.isEmpty(grsfzhEt.getText().toString())) {
                        boolean isidCard = personIdValidation(grsfzhEt.getText().toString());
                        if (!isidCard) {
                            Toast.makeText(getActivity(), "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        //设置输入的最大长度
        InputFilter[] filters = {new InputFilter.LengthFilter(18)};
        grsfzhEt.setFilters(filters);


        jsdwmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                if (edt.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "单位名称最多输入255字");
                }
            }
        });

        xmmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                if (edt.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "项目名称最多输入255字");
                }
            }
        });
        jsztmcEt = (EditText) rootView.findViewById(R.id.et_jsztmc);
        jsztmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                if (edt.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "建设主体名称最多输入255字");
                }
            }
        });
        //监听软键盘是否弹出
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reports the keyboard as shown when the part hidden below the visible frame exceeds a
            // third of the root height. For height 1920 and r.bottom 1100, 820 > 640 gives true;
            // r.bottom 1800 leaves 120 and gives false. It returns early when getActivity is null,
            // which happens once the fragment is detached.
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null)
                    return;
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                boolean isShow = (screenHeight - r.bottom) > screenHeight / 3;

                if (onKeyBoardLister != null)
                    onKeyBoardLister.showBaord(isShow);
            }
        };
        // Registered through descEt's observer; onDestroyView removes it through the decor view's
        // observer.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);

        setEditTextFocusChange();
    }

    /**
     * Returns true as soon as one displayed value differs from the record, and false only when
     * every compared field matches. Picker labels are turned back into codes and compared as text
     * with the record's value, where a null value is replaced by a default first. A new signature
     * that differs from originSign skips the field checks and leaves the result true. Several
     * checks first rewrite a 0 in the record to 1, and those writes change the bean.
     */
    @Override
    public boolean checkChange() {

        boolean is = true;
        // Type is compared as an int; a type change alone counts as a change.
        if (TaskJflzFw.getJslx() != PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim())) {
            return is;
        }
        if (!descEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getBcsm(), "null", ""))) {
            return is;
        }

        // Fields are compared only while there is no new signature or it equals the original;
        // otherwise is stays true.
        if (TextUtils.isEmpty(newSign) || newSign.equals(originSign)) {
            try {
                // The shown date is converted back to a stamp string and compared with m_kgsj. An
                // empty date skips the check, and a ParseException is printed and treated as no
                // change.
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim()) && !TimeUtil
                        .dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_kgsj)) {
                    return is;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            if (!jsdwmcEt.getText().toString().trim()

                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getDwmc(), "null", ""))) {
                return is;
            }

            // Record nulls become 0 before the text comparison with the label's code.
            if (!PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_xz(), "null", "0"))) {               //建设单位性质
                return is;
            }


            if (!(PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFwlb(), "null", "0")))) {
                return is;
            }

            if (!PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFwxs(), "null", ""))) {
                return is;
            }

            if (!PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJfyy(), "null", "0"))) {                           //建房原因
                return is;
            }

            // isYhyz maps to 2 or 1, and a missing record value is taken as 1, so an unset record
            // matches the no side.
            if (!(isYhyz ? "2" : "1").equals(StringUtil.getString(TaskJflzFw.getSffhyhyzzc(), "null", "1"))) {
                return is;
            }

            if (!PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_sfbccm() + "", "null", "0"))) {               //是否本村村民
                return is;
            }

            if (!PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_zzmm(), "null", "0"))) {                      //个人身份
                return is;
            }

            // Compared with the double's plain string: a stored 12.5 matches 12.5, but 12.50
            // counts as a change.
            if (!et_cgbdqgdmj.getText().toString().trim()
                    .equals(TaskJflzFw.getCgbdqfddzjdmj() + "")) {
                return is;
            }

            // A 0 in the record is rewritten to 1 so an unset value matches the no toggle; this
            // write stays in TaskJflzFw after the call.
            if (TaskJflzFw.getSffpxm() == 0) {
                TaskJflzFw.setSffpxm(1);
            }
            int sffpxm = isfpxm ? 2 : 1;
            if (sffpxm != TaskJflzFw.getSffpxm()) {
                return is;
            }

            if (!PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getTdqdfs(), "null", "0"))) {            //土地取得方式
                return is;
            }
            if (!PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getSfcz(), "null", ""))) {                //出售情况
                return is;
            }

            if (!zytdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getQztdmj() + "", "null", ""))) {
                return is;
            }

            if (!zygdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getZygdmj() + "", "null", ""))) {

                return is;
            }

            if (!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhcxghqk(), "null", "0"))) {              //符合城乡规划情况
                return is;
            }

            if (!PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhtdlyztghqk(), "null", ""))) {           //符合土地利用总体规划情况
                return is;
            }

            // Same comparison as the fhcxghqk check above; it gives the same outcome for the same
            // state.
            if (!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhcxghqk(), "null", "0"))) {              //符合城乡规划情况
                return is;
            }
            if (TaskJflzFw.getSfss() == 0) {
                TaskJflzFw.setSfss(1);
            }
            int sfss = isSfss ? 2 : 1;
            if (sfss != TaskJflzFw.getSfss()) {                       //是否涉诉
                return is;
            }


            // mResult is compared with the project's result, parsed the same way as in initDatas.
            if (mResult != StringUtil.getInt(taskPrj.getResult(), 0)) {                       //调查结果
                return is;
            }

            //基本信息
            if (!xmmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getXmmc() + "", "null", ""))) {               //项目名称
                return is;
            }
            if (!PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getBmmc(), "null", "0"))) {            //部门名称
                return is;
            }

            if (!zyyjjbntmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getZyyjjbntmj() + "", "null", ""))) {
                return is;
            }

            // These four are compared as ints, with the label lookup parsed using default 0.
            if (StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString().trim()), 0) != TaskJflzFw.getYhdzyy()) {                   //一户多宅原因
                return is;
            }
            if (StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0) != TaskJflzFw.getZygdlx()) {                   //占用耕地类型
                return is;
            }
            if (StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0) != TaskJflzFw.getYdsxqk()) {                   //用地手续情况
                return is;
            }
            if (StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0) != TaskJflzFw.getMyhfhgydsxyy()) {                   //没有合法合规用地手续原因
                return is;
            }
            if (!PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString())
                    .equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getLyqk(), "null", "0"))) {            //利用情况
                return is;
            }
            if (TaskJflzFw.getFysfsl() == 0) {
                TaskJflzFw.setFysfsl(1);
            }
            // Checked per side: a selected yes needs 2 and a selected no needs 1, so with neither
            // side selected nothing is flagged.
            if ((fysfslYesIv.isSelected() && TaskJflzFw.getFysfsl() != 2)
                    || (fysfslNoIv.isSelected() && TaskJflzFw.getFysfsl() != 1)) {
                return is;
            }
            if (TaskJflzFw.getSfsjbmymqyq() == 0) {
                TaskJflzFw.setSfsjbmymqyq(1);
            }
            if ((sfsjbmymqyqYesIv.isSelected() && TaskJflzFw.getSfsjbmymqyq() != 2)
                    || (sfsjbmymqyqNoIv.isSelected() && TaskJflzFw.getSfsjbmymqyq() != 1)) {
                return is;
            }

            if (TaskJflzFw.getYbcncpdscxg() == 0) {
                TaskJflzFw.setYbcncpdscxg(1);
            }
            if ((ybcncpdscxgYesIv.isSelected() && TaskJflzFw.getYbcncpdscxg() != 2)
                    || (ybcncpdscxgNoIv.isSelected() && TaskJflzFw.getYbcncpdscxg() != 1)) {
                return is;
            }

            if (TaskJflzFw.getSfbxzcf() == 0) {
                TaskJflzFw.setSfbxzcf(1);
            }
            if ((sfbxzcfYesIv.isSelected() && TaskJflzFw.getSfbxzcf() != 2)
                    || (sfbxzcfNoIv.isSelected() && TaskJflzFw.getSfbxzcf() != 1)) {
                return is;
            }

            if (!grxmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getGrxm() + "", "null", ""))) {               //个人姓名
                return is;
            }
            // The ID counts as changed only when it differs and also passes personIdValidation,
            // matching save, which stores valid IDs only. An invalid edit is reported as
            // unchanged.
            if (!(grsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getGrsfzh() + "", "null", ""))) && (personIdValidation(grsfzhEt.getText().toString()))) {               //身份证号
                return is;
            }

            if (!jsztmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJsztmc() + "", "null", ""))) {               //建设主体名称
                return is;
            }
            is = false;
        }


        return is;
    }

    /**
     * Reports no change without looking at the form.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        return false;
    }

    public int getResult() {
        return mResult;
    }

    /**
     * Accepts only RESULT_OK for REQUEST_SIGN. The sign extra is a Base64 image kept in newSign,
     * written into the record and shown. Because newSign then differs from originSign, checkChange
     * reports a change. With a null record or view, those steps are skipped but newSign is still
     * set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SIGN) {
                if (data != null) {
                    newSign = data.getStringExtra("sign");
                    if (TaskJflzFw != null) {
                        TaskJflzFw.setSign(newSign);
                        if (signIv != null) {
                            signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign), 0,
                                    Base64Codec.decode(newSign).length));
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView finds the widgets, initDatas fills them and lets initJslx rebind
        // myhfhgydsxyyTv, and initClick attaches the remaining handlers.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_wyxx, container, false);
        initView();
        initDatas();
        initClick();
        return rootView;
    }

    //身份证验证
    public boolean personIdValidation(String text) {

        // Format check only. The first alternative matches 18 characters: six digits starting 1-9,
        // a year beginning 18, 19, 2x or 3x, month 01 to 12, day 01 to 31, three digits, then a
        // digit or X or x. The second matches 15 characters with a two-digit year and three
        // trailing characters. Day values are not tied to the month, so day 31 passes with any
        // month; an empty string or a 17-character string fails both.
        String regx = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)"
                + "|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        return text.matches(regx);
    }

    /**
     * For callers that changed lzgdTbList: notifies the current adapter, then shows the recycler
     * or the empty placeholder according to the list's size.
     */
    public void refreshLzgdTbList() {

        if (TaskJflzAdapter != null)
            TaskJflzAdapter.notifyDataSetChanged();

        if (lzgdTbList.size() > 0) {
            lzgdRecyclerview.setVisibility(View.VISIBLE);
            ll_fz_none.setVisibility(View.GONE);
        } else {
            lzgdRecyclerview.setVisibility(View.GONE);
            ll_fz_none.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the form back into the passed gallery when it is a TaskJflzFw, which need not be the
     * field of the same name, and returns true whether or not anything was written. Codes are
     * recovered from labels through PubDef. Yes/no image pairs become 2, 1, or 0 when neither side
     * is selected, while sffpxm, sfss and sffhyhyzzc come from flags and so are 2 or 1.
     */
    @Override
    public boolean save(Gallery gallery) {

        if (gallery instanceof TaskJflzFw) {
            TaskJflzFw TaskJflzFw = (TaskJflzFw) gallery;
            TaskJflzFw.setBcsm(descEt.getText().toString().trim());
            TaskJflzFw.setJslx(PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()));      //建设类型
            TaskJflzFw.setFwxs(PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()));         // 房屋类型
            TaskJflzFw.setFwlb(PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            TaskJflzFw.setJfyy(PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()));     // 建房原因
            TaskJflzFw.setSffhyhyzzc(isYhyz ? "2" : "1");

            TaskJflzFw.setDwmc(jsdwmcEt.getText().toString().trim());
            TaskJflzFw.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()));
            TaskJflzFw.setJszt_sfbccm(StringUtil.getInt(PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()), 0));    // 是否本村村民
            TaskJflzFw.setJszt_zzmm(PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()));     // 个人身份

            TaskJflzFw.setCgbdqfddzjdmj(StringUtil.getDouble(et_cgbdqgdmj.getText().toString().trim(), 0));

            TaskJflzFw.setSffpxm(isfpxm ? 2 : 1);                                     //1否 2是
            TaskJflzFw.setTdqdfs(PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()));      // 土地取得方式
            // A signature is written only when one came back from SignActivity2; otherwise the
            // record keeps its current value.
            if (newSign != null) {
                TaskJflzFw.setSign(newSign);
            }

            try {
                // An empty date keeps the old value, and an unparsable one prints its error and
                // keeps it too.
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    TaskJflzFw.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));         //开工时间
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TaskJflzFw.setSfcz(PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()));     // 出售情况

            //总占地面积不小于占用耕地面积时才保存
            double zytd = StringUtil.getDouble(zytdmjEt.getText().toString().trim(), 0);
            double zygd = StringUtil.getDouble(zygdmjEt.getText().toString().trim(), 0);
            if (zytd >= zygd) {
                TaskJflzFw.setQztdmj(zytd);
                TaskJflzFw.setZygdmj(zygd);
            }

            TaskJflzFw.setFhcxghqk(PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()));     // 符合城乡规划情况
            TaskJflzFw.setFhtdlyztghqk(PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()));   //符合土地利用总体规划情况

            TaskJflzFw.setSfss(isSfss ? 2 : 1);                                        //是否涉诉

            //基本信息
            TaskJflzFw.setXmmc(StringUtil.getString(xmmcEt.getText().toString(), ""));
            TaskJflzFw.setBmmc(PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()));
            TaskJflzFw.setZyyjjbntmj(StringUtil.getDouble(zyyjjbntmjEt.getText().toString(), 0));
            TaskJflzFw.setYhdzyy(StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString()), 0));
            TaskJflzFw.setZygdlx(StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0));
            TaskJflzFw.setYdsxqk(StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0));
            TaskJflzFw.setMyhfhgydsxyy(StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0));
            // A pair with neither side selected saves 0, the value checkChange later rewrites to
            // 1.
            int fysfsl = fysfslYesIv.isSelected() ? 2 : (fysfslNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setFysfsl(fysfsl);
            int sfsjbmymqyq = sfsjbmymqyqYesIv.isSelected() ? 2 : (sfsjbmymqyqNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setSfsjbmymqyq(sfsjbmymqyq);

            // lyqk is stored as text, with 0 as the fallback when the label lookup yields nothing.
            TaskJflzFw.setLyqk(StringUtil.getString(PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()), "0"));

            int ybcncpdscxg = ybcncpdscxgYesIv.isSelected() ? 2 : (ybcncpdscxgNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setYbcncpdscxg(ybcncpdscxg);

            int sfbxzcf = sfbxzcfYesIv.isSelected() ? 2 : (sfbxzcfNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setSfbxzcf(sfbxzcf);

            TaskJflzFw.setGrxm(StringUtil.getString(grxmEt.getText().toString(), ""));
            if (grsfzhEt != null) {
                String gshsnameEt = grsfzhEt.getText().toString();
                // The ID is saved only when it passes personIdValidation, so clearing the field or
                // entering a malformed number keeps the earlier value.
                if (personIdValidation(gshsnameEt)) {
                    TaskJflzFw.setGrsfzh(gshsnameEt);
                }
            }
            TaskJflzFw.setJsztmc(StringUtil.getString(jsztmcEt.getText().toString(), ""));

            return true;
        }

        return true;
    }

    public void setClickFzListener(ClickFzListener clickFzListener) {
        this.clickFzListener = clickFzListener;
    }

    /**
     * Switches between the row list and the single form the same way initDatas does for mpjg 1,
     * and hides the result row. qtView is shown only when the record's jslx is not 0, so a record
     * must be set before this is called.
     */
    public void setFz(boolean isFz) {
        if (isFz) {
            lzgdFzView.setVisibility(View.VISIBLE);
            view_lzgd_main.setVisibility(View.GONE);
            if (lzgdTbList.size() > 0) {
                lzgdRecyclerview.setVisibility(View.VISIBLE);
                ll_fz_none.setVisibility(View.GONE);
            } else {
                lzgdRecyclerview.setVisibility(View.GONE);
                ll_fz_none.setVisibility(View.VISIBLE);
            }
            view_wyjl_qm.setVisibility(View.GONE);
        } else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.VISIBLE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
        }
        viewResult.setVisibility(View.GONE);
        // 未选建设类型时隐藏其他
        if (TaskJflzFw.getJslx() == 0) {
            qtView.setVisibility(View.GONE);
        } else {
            qtView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces the area display with the given text plus the m² suffix; empty or null text leaves
     * the field as it is.
     */
    public void setMj(String mj) {
        if (!TextUtils.isEmpty(mj)) {
            fwmjEt.setText(StringUtil.getStringIgnoreCase(mj, "null", "") + "m" + "\u00B2");
        }
    }

    /**
     * true defers to setFz using taskPrj's sffz. false selects the result layout like initDatas'
     * mpjg 2 branch, with form and list hidden and the signature block, qtView and result row
     * shown.
     */
    public void setMpjg(boolean isFz) {
        if (isFz) {
            boolean is = taskPrj.getSffz() == 1;
            setFz(is);

        } else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.GONE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
            qtView.setVisibility(View.VISIBLE);
            viewResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the owner of this fragment to open a row tapped in the list mode.
     */
    public interface ClickFzListener {
        void onClickFz(TaskJflzFw TaskJflzFw);
    }

    /**
     * One option of the result sheet: id becomes mResult when picked, and isSelect marks the
     * option matching the loaded result so initDatas can show its name.
     */
    public class SelectBean {
        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister listener) {
        this.onKeyBoardLister = listener;
    }

    /**
     * Swaps in a new record and reloads the widgets; null and other Gallery types are ignored.
     * Reloading also resets originSign and m_kgsj, the baseline for checkChange, while newSign
     * keeps its value.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery != null) {
            if (gallery instanceof TaskJflzFw) {
                TaskJflzFw = (TaskJflzFw) gallery;
                initDatas();
            }
        }
    }

    /**
     * Unregisters the keyboard listener before the view is torn down, then nulls it so a second
     * call skips the removal.
     */
    @Override
    public void onDestroyView() {
        if (keyBoardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardLayoutListener);
            keyBoardLayoutListener = null;
        }
        super.onDestroyView();
    }

    private void setEditTextFocusChange() {
    }
}
