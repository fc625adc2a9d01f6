/*
 * Shows one TaskLzgdTb record as an editable Android form and copies the edits back into a record.
 * onCreateView first registers the signature receiver, then binds the views in initView, fills
 * them from the record in initDatas, and only after that wires the handlers in initClick. The 建设类型
 * code picked in jslxTv decides through setJslxView which sections are visible, and several
 * pickers filter their options by the current jslxTv label. save turns picker labels back into
 * codes through the PubDef tables and writes every field into the record. checkChange compares the
 * same fields with the record to find unsaved edits. A RealPhotoFragment child holds the photos,
 * and the photo methods here forward to it.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneNumUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.TimeUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Form state lives in two places: the widgets hold the text and picker labels, while the boolean
 * flags below hold the yes/no choices. save and checkChange read both, so a new yes/no pair needs
 * a flag that is set by its click handler and by initDatas.
 */
public class LZGDWyxxFzFragment extends BaseWithAudioFragment {

    private SurveyApp mApp;
    private SignResultReceiver signResultReciver;
    /**
     * Created again on every initDatas call and put into the photo container with replace, so a
     * reload swaps out the previous photo child.
     */
    private RealPhotoFragment fragment;
    private ScrollLayout scrollLayout;
    private TaskLzgdPrj taskPrj;
    /**
     * The record being edited. initDatas reads it, checkChange compares against it, and
     * SignResultReceiver writes a new signature straight into it. save writes to whatever Gallery
     * it is given.
     */
    private TaskLzgdTb taskLzgdTb;
    private Context mContext;
    /**
     * Passed unchanged to the RealPhotoFragment; nothing else in this class reads it.
     */
    private boolean mIsOnlinePreview;

    private ViewGroup rootView;
    private View view_other_info;
    private ContentScrollView scrollView;
    /**
     * The attribute panel. It and photoFl are shown one at a time, by the two tab buttons or by
     * setInfoVisible.
     */
    private View view_sxxx;//属性信息
    private FrameLayout photoFl;
    /**
     * view_jy and view_jy1 are always shown or hidden together: hidden when the 是否 yes image is
     * picked, shown when no is picked.
     */
    private View view_jy;
    private View view_jy1;
    private View view_jszt;//建设主体信息
    private View view_zdxx;//宗地信息

    /**
     * setJslxView shows this row for 建设类型 codes 1, 2 and 3.
     */
    private View view_fw_zz_cy_gg;//房屋:住宅 产业 公共
    /**
     * setJslxView shows this row only for codes 4 and 5.
     */
    private View view_fw_ssny_lsyd;
    /**
     * setJslxView shows this row for codes 1, 2 and 3.
     */
    private View view_zt_zz_cy_gg;//主体:  住宅 产业
    /**
     * Visible only for code 1. The same toggle drives this row and view_fqqtxx_cy_gg, because both
     * sit inside fwqtxxView.
     */
    private View view_fqqtxx_zz;//房屋其它信息 住宅
    /**
     * Visible for codes 2 and 3.
     */
    private View view_fqqtxx_cy_gg;//房屋其它信息 产业 公共
    /**
     * Only code 1 shows this yes/no row. For other types the 一致 flag is still saved, but the user
     * cannot see it.
     */
    private View view_jszt_syzt_sfyz;//建设主体和使用主体是否一致 住宅 产业 公共
    /**
     * Shown for code 1 only while isJszt_syzt_sfyz is false. The no-button shows it and the
     * yes-button hides it.
     */
    private View view_zz_syztxx;//住宅使用主体信息



    /**
     * The selected tab text is colored blue4 and the other black4. Each click handler sets both
     * colors, so exactly one tab is ever highlighted.
     */
    private TextView btnSxxx;
    private TextView btnSdzp;



    private TextView zdbhTv;
    private TextView zdmjTv;

    // 建设类型
    private TextView jslxTv;
    private ImageView sfjyfwYesIv;
    private ImageView sfjyfwNoIv;

    private TextView fwlbTv;
    private TextView fwmjTv;// 房屋面积


    /**
     * Its text switches between 展开 and 收起 and must agree with fwqtxxView visibility. setJslxView
     * resets both to collapsed.
     */
    private TextView fwqtxxTv;
    private View fwqtxxView;

    private EditText wysmEt;
    private EditText jsztEt;// 建设主体
    private ImageView sfJsztSyztYesIv;// 建设主体和使用主体是否相同 是
    private ImageView sfJsztSyztNoIv;// 建设主体和使用主体是否相同 否


    /**
     * Expands jsztxxView for the 住宅类 label and jsztxxCyGgfwView for any other label.
     */
    private TextView jsztxxTv;
    private TextView jsztTitleTv;
    private View jsztxxView;
    private View jsztxxCyGgfwView;

    private TextView syztxxTV;
    private View syztxxView;

    private EditText descEt;
    private ImageView signIcon;
    private ImageView signIv;
    private TextView signName;
    private RelativeLayout signP;
    private RelativeLayout signView;


    /**
     * Shared by every picker. Each click builds a new ActionSheetDialog and stores it here, so the
     * field only ever refers to the most recent sheet.
     */
    private ActionSheetDialog dialog;

    /**
     * 房屋其它信息
     */

    private TextView tdlyTv;
    private TextView jfyyTv;
    private EditText fwjsyjEt;
    private EditText xmjszgbmEt;
    private EditText fwjzmjEt;
    private EditText csEt;
    private TextView jszkTv;
    private TextView kgsjTv;
    private TextView jgsjTv;
    /**
     * Raw stamp strings loaded by initDatas. checkChange parses the date fields back into stamps
     * and compares them with these, and does not use the record's current values.
     */
    private String m_kgsj;
    private String m_jgsj;
    private TextView fwsyqkTv;
    private EditText fwjtytEt;


    /**
     * 建设主体信息
     */

    private ImageView sfJsztBccmYesIv;
    private ImageView sfJsztBccmNoIv;
    private EditText jsztSfzhEt;
    private EditText jsztMzEt;
    private EditText jsztZyEt;
    private EditText jsztSjhEt;
    private TextView jsztZzmmTv;
    /**
     * Filled from the LzgdJsztXz picker rather than typed; save maps its label back into a code.
     */
    private TextView jsztXzEt;
    private EditText jsztTyshxydmEt;
    private EditText jsztJszjlyEt;
    private EditText jsztFrdbEt;
    private EditText jsztFrdbsfzhEt;


    /**
     * 使用主体信息
     */

    private EditText syztEt;
    private ImageView sfSyztBccmYesIv;
    private ImageView sfSyztBccmNoIv;
    private EditText syztSfzhEt;
    private EditText syztMzEt;
    private EditText syztZyEt;
    private EditText syztSjhEt;
    private TextView syztZzmmTv;
    /**
     * Filled from the LzgdSyztqdfwfs picker; save maps its label back into a code.
     */
    private TextView syztQdfwfsEt;
    private EditText syztJsztGxEt;


    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_LZGDWyxxFzFragment";
    private StringBuffer error = new StringBuffer();
    /**
     * These flags mirror the selected state of each yes/no image pair. Click handlers and
     * initDatas set them, and save and checkChange read them in place of the images' selected
     * state.
     */
    private boolean isSfjyfw = false;


    private boolean isJszt_syzt_sfyz = false;
    private boolean isJszt_sfbccm = false;
    private boolean isSyzt_bccm = false;
    /**
     * Set through setOnKeyBoardLister. While it is null, the layout listener still measures the
     * window but reports nothing.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    /**
     * Static, so all instances share it. It turns loaded stamps into yyyy-MM-dd text, the same
     * pattern save and checkChange parse with, so a loaded date parses back to the same stamp
     * string at day precision.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * The no-argument constructor leaves the app, scroll layout, project and task null.
     * setOrginGallery or setTaskLzgdTb can supply a task later, but mApp and scrollLayout stay
     * null and go into the RealPhotoFragment that initDatas creates.
     */
    public LZGDWyxxFzFragment() {
    }

    /**
     * Stores the collaborators only. No view work happens here, because the views do not exist
     * until onCreateView inflates the layout.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDWyxxFzFragment(SurveyApp app, Context context, ScrollLayout scrollLayout, TaskLzgdPrj prj,
                              TaskLzgdTb task, boolean isOnLineReview) {
        mApp = app;
        mContext = context;
        this.scrollLayout = scrollLayout;
        this.taskPrj = prj;
        this.taskLzgdTb = task;
        mIsOnlinePreview = isOnLineReview;
    }

    /**
     * Same as the other constructor except that mContext is left null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDWyxxFzFragment(SurveyApp app, ScrollLayout scrollLayout, TaskLzgdPrj prj,
                              TaskLzgdTb task, boolean isOnLineReview) {
        mApp = app;
        this.scrollLayout = scrollLayout;
        this.taskPrj = prj;
        this.taskLzgdTb = task;
        mIsOnlinePreview = isOnLineReview;
    }

    /**
     * 初始化监听器
     */
    private void initClick() {

        btnSxxx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Showing the attribute panel hides the photo container. setInfoVisible does the
                // same switch but leaves the tab colors untouched.
                view_sxxx.setVisibility(View.VISIBLE);
                photoFl.setVisibility(View.GONE);
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.blue4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.black4));
            }
        });
        btnSdzp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view_sxxx.setVisibility(View.GONE);
                photoFl.setVisibility(View.VISIBLE);

                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.black4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.blue4));
            }

        });
        //建设类型
        jslxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Each sheet item carries the code as its tag and the PubDef label as its text.
                // The handler below therefore gets the code straight from the tag without any
                // reverse lookup.
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                for (int i = 0; i < PubDef.LzgdJslx.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJslx.getStrFromCode(PubDef.LzgdJslx.getList().get(i)), PubDef.LzgdJslx.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    jslxTv.setText(sheetItem.label);
                                    fwlbTv.setText("");  //修改完建设类型后,清除之前选项
                                    // setJslxView hides and collapses every section before showing
                                    // the ones for the new code. Changing the type therefore
                                    // always closes any expanded 其它信息 or 主体信息 panel.
                                    setJslxView(sheetItem.tag);

                                    // The title reads 户主 only when the label matches code 1 and 单位
                                    // for every other type. Only this handler sets it; initDatas
                                    // leaves the layout's text in place.
                                    if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
                                        jsztTitleTv.setText("建设主体(户主):");
                                    } else {
                                        jsztTitleTv.setText("建设主体(单位):");
                                    }

                                }
                            });
                }

                dialog.show();

            }
        });

        sfjyfwYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is what save stores; the selected state of the images only shows the
                // choice.
                isSfjyfw = true;
                sfjyfwYesIv.setSelected(true);
                sfjyfwNoIv.setSelected(false);
                view_jy.setVisibility(View.GONE);
                view_jy1.setVisibility(View.GONE);
            }
        });
        sfjyfwNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSfjyfw = false;
                sfjyfwYesIv.setSelected(false);
                sfjyfwNoIv.setSelected(true);
                view_jy.setVisibility(View.VISIBLE);
                view_jy1.setVisibility(View.VISIBLE);
            }
        });

        //房屋类别
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.LzgdFwlb.getList().size(); i++) {
                    // Index windows depend on the current label. With code 1's label only the
                    // first two entries are offered. With code 2's label only the last four are
                    // offered. Any other label gets the entries from index 2 up to, but not
                    // including, the last four. For a ten-entry list that gives indices 0–1, 6–9
                    // or 2–5. An empty jslxTv falls into the last case.
                    if ((jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1)) ?
                            i < 2 : (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(2)) ?
                            i >= PubDef.LzgdFwlb.getList().size() - 4 : i >= 2 && i < PubDef.LzgdFwlb.getList().size() - 4)))//按建设类型筛选可选的房屋类别
                        dialog.addItem(PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i)), PubDef.LzgdFwlb.getList().get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                        fwlbTv.setText(sheetItem.label);
                                    }
                                });
                }
                dialog.show();

            }
        });

        //房屋其他信息
        fwqtxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the exact text 展开 expands, and any other text collapses. The text must stay
                // in step with the panel, which setJslxView ensures by resetting both.
                if (fwqtxxTv.getText().toString().equals("展开")) {
                    fwqtxxTv.setText("收起");
                    fwqtxxView.setVisibility(View.VISIBLE);
                } else {
                    fwqtxxTv.setText("展开");
                    fwqtxxView.setVisibility(View.GONE);
                }
            }
        });

        //建设主体和使用主体是否一致
        sfJsztSyztYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the row's visibility change here. setJslxView reads the flag
                // again on each type change, so the row keeps this choice after a switch back to
                // code 1.
                isJszt_syzt_sfyz = true;
                sfJsztSyztYesIv.setSelected(true);
                sfJsztSyztNoIv.setSelected(false);
                view_zz_syztxx.setVisibility(View.GONE);
            }
        });
        sfJsztSyztNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJszt_syzt_sfyz = false;
                sfJsztSyztYesIv.setSelected(false);
                sfJsztSyztNoIv.setSelected(true);
                view_zz_syztxx.setVisibility(View.VISIBLE);  //展开使用主体信息
            }
        });


        //建设主体信息
        jsztxxTv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Which panel opens depends on the literal text 住宅类 at click time. If the type
                // changes while a panel is open, setJslxView hides both panels and resets this
                // text.
                if (jsztxxTv.getText().toString().equals("展开")) {
                    jsztxxTv.setText("收起");
                    if ("住宅类".equals(jslxTv.getText().toString().trim())) {
                        jsztxxView.setVisibility(View.VISIBLE);
                    } else {
                        jsztxxCyGgfwView.setVisibility(View.VISIBLE);
                    }

                } else {
                    jsztxxTv.setText("展开");
                    if ("住宅类".equals(jslxTv.getText().toString().trim())) {
                        jsztxxView.setVisibility(View.GONE);
                    } else {
                        jsztxxCyGgfwView.setVisibility(View.GONE);
                    }

                }

            }
        });//建设主体信息

        //使用主体信息
        syztxxTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (syztxxTV.getText().toString().equals("展开")) {
                    syztxxTV.setText("收起");
                    syztxxView.setVisibility(View.VISIBLE);
                } else {
                    syztxxTV.setText("展开");
                    syztxxView.setVisibility(View.GONE);
                }
            }
        });


        //签名
        signIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra carries this fragment's broadcast action. The result comes back
                // through SignResultReceiver, not through an activity result.
                Intent signIntent = new Intent(getActivity(), SignActivity.class);
                signIntent.putExtra("sign", ACTIVITY_SIGN_ACTIION);
                startActivity(signIntent);
            }
        });

        /**
         * 房屋其它信息
         */

        //土地来源
        tdlyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");

                for (int i = 0; i < PubDef.LzgdTdly.getList().size(); i++) {
                    // With code 1's label, indices 0 to 4 are offered, five entries in all. Every
                    // other label, empty included, gets only the last three. With an eight-entry
                    // list that gives 0–4 against 5–7.
                    if ((jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1)) ?
                            i <= 4 : i >= PubDef.LzgdTdly.getList().size() - 3))
                        dialog.addItem(PubDef.LzgdTdly.getStrFromCode(PubDef.LzgdTdly.getList().get(i)), PubDef.LzgdTdly.getList().get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                        tdlyTv.setText(sheetItem.label);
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
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");

                for (int i = 0; i < PubDef.LzgdJfyy.getList().size(); i++) {
                    // Any type other than code 1 sees the whole list. For code 1 the test keeps
                    // indices 0–3 and 8 onward, so positions 4 through 7 are skipped.
                    if ((!jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1)) || (i <= 3 || i >= 8))) //住宅类不显示第4至7项
                        dialog.addItem(PubDef.LzgdJfyy.getStrFromCode(PubDef.LzgdJfyy.getList().get(i)), PubDef.LzgdJfyy.getList().get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                        jfyyTv.setText(sheetItem.label);
                                    }
                                });
                }

                dialog.show();
            }
        });
        //建设状况
        jszkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设状况");
                for (int i = 0; i < PubDef.LzgdJszk.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJszk.getStrFromCode(PubDef.LzgdJszk.getList().get(i)), PubDef.LzgdJszk.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    // The label is shown at once. Only save turns it into an
                                    // LzgdJszk code.
                                    jszkTv.setText(sheetItem.label);
                                    jgsjTv.setText("");//建设状况改变， 竣工时间为空
                                }
                            });
                }
                dialog.show();
            }
        });
        //开工时间
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker starts at the current time and writes the picked date into kgsjTv
                // itself.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), TimeUtil.stampToDate(System.currentTimeMillis()));
                dateTimePicKDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });
        //竣工时间
        jgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The completion date can only be picked while jszkTv shows code 3's label.
                // Because changing jszk clears jgsjTv, a completion date can only exist under that
                // state.
                if (PubDef.LzgdJszk.getStrFromCode(3).equals(jszkTv.getText().toString().trim())) {
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                            getActivity(), TimeUtil.stampToDate(System.currentTimeMillis()));
                    // The check runs when the picker closes, which is after it has written jgsjTv.
                    // Closing without picking also runs it, using whatever text is there.
                    dateTimePicKDialog.dateTimePicKDialog(jgsjTv).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim())
                                    && !TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                                try {
                                    // Both dates become stamp strings and are compared as doubles.
                                    // A start of 2020-05-10 after an end of 2020-05-01 clears the
                                    // end date. Equal dates pass.
                                    if (Double.parseDouble(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"))
                                            > Double.parseDouble(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"))) {
                                        Toast.makeText(getActivity(), "竣工时间不能小于开工时间！", Toast.LENGTH_SHORT).show();
                                        jgsjTv.setText("");
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "只有建设情况为竣工才能选择竣工时间", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //房屋使用情况
        fwsyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋使用情况");

                for (int i = 0; i < PubDef.LzgdFwsyqk.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdFwsyqk.getStrFromCode(PubDef.LzgdFwsyqk.getList().get(i)), PubDef.LzgdFwsyqk.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    fwsyqkTv.setText(sheetItem.label);
                                }
                            });
                }
                dialog.show();
            }
        }); //房屋使用情况

        /**
         * 建设主体信息
         */

        //是否本村村民
        sfJsztBccmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the two images change; no section visibility depends on this
                // choice.
                isJszt_sfbccm = true;
                sfJsztBccmYesIv.setSelected(true);
                sfJsztBccmNoIv.setSelected(false);
            }
        });
        sfJsztBccmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJszt_sfbccm = false;
                sfJsztBccmYesIv.setSelected(false);
                sfJsztBccmNoIv.setSelected(true);
            }
        });
        //政治面貌
        jsztZzmmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体政治面貌");
                for (int i = 0; i < PubDef.LzgdZzmm.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i)), PubDef.LzgdZzmm.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    jsztZzmmTv.setText(sheetItem.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //建设主体性质
        jsztXzEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Offers the full LzgdJsztXz list whatever the 建设类型.
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                for (int i = 0; i < PubDef.LzgdJsztXz.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJsztXz.getStrFromCode(PubDef.LzgdJsztXz.getList().get(i)), PubDef.LzgdJsztXz.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    jsztXzEt.setText(sheetItem.label);
                                }
                            });
                }
                dialog.show();
            }
        });

        /**
         *使用主体信息
         */

        //是否本村村民
        sfSyztBccmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept apart from isJszt_sfbccm, and saved as the separate syzt field.
                isSyzt_bccm = true;
                sfSyztBccmYesIv.setSelected(true);
                sfSyztBccmNoIv.setSelected(false);
            }
        });
        sfSyztBccmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSyzt_bccm = false;
                sfSyztBccmYesIv.setSelected(false);
                sfSyztBccmNoIv.setSelected(true);
            }
        });
        //政治面貌
        syztZzmmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体政治面貌");
                for (int i = 0; i < PubDef.LzgdZzmm.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i)), PubDef.LzgdZzmm.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    syztZzmmTv.setText(sheetItem.label);
                                }
                            });
                }
                dialog.show();
            }
        });
        //取得房屋方式
        syztQdfwfsEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog = new ActionSheetDialog(getActivity())
                        .build().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择使用主体取得房屋方式");
                for (int i = 0; i < PubDef.LzgdSyztqdfwfs.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdSyztqdfwfs.getStrFromCode(PubDef.LzgdSyztqdfwfs.getList().get(i)), PubDef.LzgdSyztqdfwfs.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                                    syztQdfwfsEt.setText(sheetItem.label);
                                }
                            });
                }
                dialog.show();
            }
        });


    }

    /**
     * 初始化数据
     */
    private void initDatas() {


        // Runs on every initDatas call, including the reload from setOrginGallery, so the photo
        // child always holds the current task. The replace needs the layout's photo container, so
        // initView must have run before this.
        fragment = new RealPhotoFragment(mApp, scrollLayout, taskLzgdTb, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_photo_container, fragment)
                .commit();
        // With a null task, every field keeps its layout default and only the photo child is set
        // up.
        if (taskLzgdTb != null) {


            jslxTv.setText(PubDef.LzgdJslx.getStrFromCode(taskLzgdTb.getJslx()));//建设类型
            // This flag has to be set before setJslxView, because for code 1 that method reads it
            // to decide whether the 使用主体 row is shown.
            isJszt_syzt_sfyz = taskLzgdTb.isJszt_syzt_sfyz();

            setJslxView(taskLzgdTb.getJslx());

            isSfjyfw = taskLzgdTb.isSfjyfw();

            if (taskLzgdTb.isSfjyfw()) {
                sfjyfwYesIv.setSelected(true);
                sfjyfwNoIv.setSelected(false);
                view_jy.setVisibility(View.GONE);
                view_jy1.setVisibility(View.GONE);
            } else {
                sfjyfwYesIv.setSelected(false);
                sfjyfwNoIv.setSelected(true);
                view_jy.setVisibility(View.VISIBLE);
                view_jy1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(taskLzgdTb.getFwlb())) { //房屋类别
                // Stored codes are numeric strings passed to Integer.parseInt and then to
                // getStrFromCode. Only empty strings are guarded; a stored "null" text is not.
                fwlbTv.setText(PubDef.LzgdFwlb.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwlb())));
            } else {
                fwlbTv.setText("");
            }

            zdbhTv.setText(taskLzgdTb.getTbbh());


            zdmjTv.setText(taskLzgdTb.getTbmj());// 宗地面积

            //房屋面积优先取tbmj1，其次取tbmj
            DecimalFormat df = new DecimalFormat("##0.00");
            // tbmj1 is used first, and only when it parses to a number above zero after "null" is
            // mapped to "". Otherwise tbmj is tried under the same rule. For example, tbmj1 "0"
            // and tbmj "12.5" show 12.50m². If neither is positive, the field is blank.
            if (!TextUtils.isEmpty(taskLzgdTb.getTbmj1())
                    && StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0) > 0) {
                double mjValue = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0);
                fwmjTv.setText(df.format(mjValue) + "m\u00B2");
            } else if (!TextUtils.isEmpty(taskLzgdTb.getTbmj())
                    && StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0) > 0) {
                double mjValue = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0);
                fwmjTv.setText(df.format(mjValue) + "m\u00B2");
            } else {
                fwmjTv.setText("");
            }


            wysmEt.setText(taskLzgdTb.getWysm());
            jsztEt.setText(taskLzgdTb.getJszt());
            if (taskLzgdTb.isJszt_syzt_sfyz()) {   //是否一致
                sfJsztSyztYesIv.setSelected(true);
                sfJsztSyztNoIv.setSelected(false);

            } else {
                sfJsztSyztYesIv.setSelected(false);
                sfJsztSyztNoIv.setSelected(true);

            }
            descEt.setText(taskLzgdTb.getDesc());
            // This is the baseline checkChange compares a newly received signature against.
            orgSign = taskLzgdTb.getSign();
            if (taskLzgdTb.getSign() == null || taskLzgdTb.getSign().equals("")) {
                signIv.setImageResource(R.mipmap.sign_view_img);
            } else {
                // The stored signature is Base64 text decoded into image bytes. It is decoded
                // twice, once for the data and once for the length.
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(
                        Base64Codec.decode(taskLzgdTb.getSign()), 0, Base64Codec.decode(taskLzgdTb.getSign()).length));
            }
            /**
             * 房屋其它信息
             */

            if (!TextUtils.isEmpty(taskLzgdTb.getTdly())) {
                tdlyTv.setText(PubDef.LzgdTdly.getStrFromCode(Integer.parseInt(taskLzgdTb.getTdly())));
            } else {
                tdlyTv.setText("");
            }

            if (!TextUtils.isEmpty(taskLzgdTb.getJfyy())) {
                jfyyTv.setText(PubDef.LzgdJfyy.getStrFromCode(Integer.parseInt(taskLzgdTb.getJfyy())));
            } else {
                jfyyTv.setText("");
            }
            fwjsyjEt.setText(taskLzgdTb.getFwjsyj());
            xmjszgbmEt.setText(taskLzgdTb.getXmjszgbm());
            // These fields show String.valueOf of the stored numbers, so they are never empty
            // after a load.
            fwjzmjEt.setText(String.valueOf(taskLzgdTb.getFwjzmj()));
            csEt.setText(String.valueOf(taskLzgdTb.getCs()));

            if (!TextUtils.isEmpty(taskLzgdTb.getJszk())) {
                jszkTv.setText(PubDef.LzgdJszk.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszk())));
            } else {
                jszkTv.setText("");
            }

            m_kgsj = taskLzgdTb.getKgsj();
            m_jgsj = taskLzgdTb.getJgsj();
            // One try covers both dates. If the start stamp does not parse as a long, the
            // completion date is skipped and keeps whatever text it had.
            try {
                if (!TextUtils.isEmpty(m_kgsj)) {
                    kgsjTv.setText(TimeUtil.stampToDate(
                            Long.parseLong(m_kgsj), sdf));
                } else {
                    kgsjTv.setText("");
                }
                if (!TextUtils.isEmpty(m_jgsj)) {
                    jgsjTv.setText(TimeUtil.stampToDate(
                            Long.parseLong(m_jgsj), sdf));
                } else {
                    jgsjTv.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            if (!TextUtils.isEmpty(taskLzgdTb.getFwsyqk())) {
                fwsyqkTv.setText(PubDef.LzgdFwsyqk.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwsyqk())));
            } else {
                fwsyqkTv.setText("");
            }

            fwjtytEt.setText(taskLzgdTb.getFwjtyt());


            /**
             * 建设主体信息
             */

            isJszt_sfbccm = taskLzgdTb.isJszt_sfbccm();

            // Loads the flag and the images together so the two agree before any click.
            if (taskLzgdTb.isJszt_sfbccm()) {  // 是否本村村民
                sfJsztBccmYesIv.setSelected(true);
                sfJsztBccmNoIv.setSelected(false);
            } else {
                sfJsztBccmYesIv.setSelected(false);
                sfJsztBccmNoIv.setSelected(true);
            }
            jsztSfzhEt.setText(taskLzgdTb.getJszt_sfzh());
            jsztMzEt.setText(taskLzgdTb.getJszt_mz());
            jsztZyEt.setText(taskLzgdTb.getJszt_zy());
            jsztSjhEt.setText(taskLzgdTb.getJszt_sjh());

            if (!TextUtils.isEmpty(taskLzgdTb.getJszt_zzmm())) {
                jsztZzmmTv.setText(PubDef.LzgdZzmm.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_zzmm())));
            } else {
                jsztZzmmTv.setText("");
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getJszt_xz())) {
                jsztXzEt.setText(PubDef.LzgdJsztXz.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_xz())));
            } else {
                jsztXzEt.setText("");
            }

            jsztTyshxydmEt.setText(taskLzgdTb.getJszt_tyshxydm());
            jsztJszjlyEt.setText(taskLzgdTb.getJszt_jszjly());
            jsztFrdbEt.setText(taskLzgdTb.getJszt_frdb());
            jsztFrdbsfzhEt.setText(taskLzgdTb.getJszt_frdbsfzh());

            /**
             * 使用主体信息
             */
            syztEt.setText(taskLzgdTb.getSyzt());
            isSyzt_bccm = taskLzgdTb.isSyzt_bccm();

            if (taskLzgdTb.isSyzt_bccm()) {  // 是否本村村民
                sfSyztBccmYesIv.setSelected(true);
                sfSyztBccmNoIv.setSelected(false);
            } else {
                sfSyztBccmYesIv.setSelected(false);
                sfSyztBccmNoIv.setSelected(true);
            }

            syztSfzhEt.setText(taskLzgdTb.getSyzt_sfzh());
            syztMzEt.setText(taskLzgdTb.getSyzt_mz());
            syztZyEt.setText(taskLzgdTb.getSyzt_zy());
            syztSjhEt.setText(taskLzgdTb.getSyzt_sjh());

            if (!TextUtils.isEmpty(taskLzgdTb.getSyzt_zzmm())) {
                syztZzmmTv.setText(PubDef.LzgdZzmm.getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_zzmm())));
            } else {
                syztZzmmTv.setText("");
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getSyzt_qdfwfs())) {
                syztQdfwfsEt.setText(PubDef.LzgdSyztqdfwfs.getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_qdfwfs())));
            } else {
                syztQdfwfsEt.setText("");
            }

            syztJsztGxEt.setText(taskLzgdTb.getSyzt_jszt_gx());


        }

    }

    /**
     * 初始化View
     */
    private void initView() {
        scrollView = (ContentScrollView) rootView.findViewById(R.id.scroll_view);
        view_other_info = rootView.findViewById(R.id.view_other_info);
        view_sxxx = rootView.findViewById(R.id.view_sxxx);
        photoFl = (FrameLayout) rootView.findViewById(R.id.frame_photo_container);
        view_zdxx = rootView.findViewById(R.id.view_zdxx);
        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_fw_ssny_lsyd = rootView.findViewById(R.id.view_fw_ssny_lsyd);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);
        view_zz_syztxx = rootView.findViewById(R.id.view_zz_syztxx);
        view_jszt_syzt_sfyz = rootView.findViewById(R.id.view_jszt_syzt_sfyz);
        view_jy1 = rootView.findViewById(R.id.view_jy1);
        view_jy = rootView.findViewById(R.id.view_jy);
        // Both rows start visible, matching the no-state, until initDatas or a click sets the real
        // state.
        view_jy.setVisibility(View.VISIBLE);
        view_jy1.setVisibility(View.VISIBLE);

        view_jszt = rootView.findViewById(R.id.view_jszt);


        btnSxxx = (TextView) rootView.findViewById(R.id.tv_sxxx);
        btnSdzp = (TextView) rootView.findViewById(R.id.tv_sdzp);


        //宗地信息
        zdbhTv = (TextView) rootView.findViewById(R.id.tv_zdbh);
        zdmjTv = (TextView) rootView.findViewById(R.id.tv_zdmj);

        // 建设类型
        jslxTv = (TextView) rootView.findViewById(R.id.tv_jslx);
        sfjyfwYesIv = (ImageView) rootView.findViewById(R.id.iv_sfjyfw_yes);
        sfjyfwNoIv = (ImageView) rootView.findViewById(R.id.iv_sfjyfw_no);

        //房屋类别
        fwlbTv = (TextView) rootView.findViewById(R.id.tv_fwlb);
        //房屋面积
        fwmjTv = (TextView) rootView.findViewById(R.id.tv_fwmj);


        //房屋其它信息
        fwqtxxTv = (TextView) rootView.findViewById(R.id.tv_fwqtxx);


        wysmEt = (EditText) rootView.findViewById(R.id.et_wysm);
        jsztEt = (EditText) rootView.findViewById(R.id.et_jszt);
        sfJsztSyztYesIv = (ImageView) rootView.findViewById(R.id.iv_jszt_syzt_sfyz_yes);
        sfJsztSyztNoIv = (ImageView) rootView.findViewById(R.id.iv_jszt_syzt_sfyz_no);


        //建设主体信息
        jsztxxTv = (TextView) rootView.findViewById(R.id.tv_jsztxx);
        jsztTitleTv = (TextView) rootView.findViewById(R.id.tv_jszt_title);

        syztxxTV = (TextView) rootView.findViewById(R.id.tv_syztxx);


        descEt = (EditText) rootView.findViewById(R.id.et_desc);

        //签名
        signIv = (ImageView) rootView.findViewById(R.id.sign_img);


        /**
         * 房屋其它信息视图
         */
        fwqtxxView = rootView.findViewById(R.id.view_lzgd_fwqtxx);
        // These two rows live inside fwqtxxView, so they only show while the 其它信息 panel is
        // expanded.
        view_fqqtxx_zz = fwqtxxView.findViewById(R.id.view_fqqtxx_zz);
        view_fqqtxx_cy_gg = fwqtxxView.findViewById(R.id.view_fqqtxx_cy_gg);

        tdlyTv = (TextView) fwqtxxView.findViewById(R.id.tv_tdly);
        jfyyTv = (TextView) fwqtxxView.findViewById(R.id.tv_jfyy);
        fwjsyjEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjsyj);
        xmjszgbmEt = (EditText) fwqtxxView.findViewById(R.id.et_xmjszgbm);
        fwjzmjEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjzmj);

        //保留两位小数
        fwjzmjEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                int posDot = temp.indexOf(".");

                // posDot must be above zero, so only a dot after at least one digit triggers
                // trimming.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // Deletes the third digit after the dot. The edit calls afterTextChanged
                        // again, so trimming repeats until two decimals remain. For example,
                        // pasting 1.2345 becomes 1.235 and then 1.23.
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        csEt = (EditText) fwqtxxView.findViewById(R.id.et_cs);
        jszkTv = (TextView) fwqtxxView.findViewById(R.id.tv_jszk);
        kgsjTv = (TextView) fwqtxxView.findViewById(R.id.tv_kgsj);
        jgsjTv = (TextView) fwqtxxView.findViewById(R.id.tv_jgsj);
        fwsyqkTv = (TextView) fwqtxxView.findViewById(R.id.tv_fwsyqk);
        fwjtytEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjtyt);


        /**
         *建设主体信息
         */
        jsztxxView = rootView.findViewById(R.id.view_lzgd_jsztxx);
        sfJsztBccmYesIv = (ImageView) jsztxxView.findViewById(R.id.iv_jszt_sfbccm_yes);
        sfJsztBccmNoIv = (ImageView) jsztxxView.findViewById(R.id.iv_jszt_sfbccm_no);
        jsztSfzhEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_sfzh);
        jsztMzEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_mz);
        jsztZyEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_zy);
        jsztSjhEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_sjh);
        jsztZzmmTv = (TextView) jsztxxView.findViewById(R.id.tv_jszt_zzmm);


        jsztxxCyGgfwView = rootView.findViewById(R.id.view_lzgd_jsztxx_cy_ggfw);

        jsztXzEt = (TextView) jsztxxCyGgfwView.findViewById(R.id.et_jszt_xz);
        jsztTyshxydmEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_tyshxydm);
        jsztJszjlyEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_jszjly);
        jsztFrdbEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_frdb);
        jsztFrdbsfzhEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_frdbsfzh);

        /**
         *使用主体信息
         */
        syztxxView = rootView.findViewById(R.id.view_lzgd_syztxx);
        syztEt = (EditText) syztxxView.findViewById(R.id.et_syzt);
        sfSyztBccmYesIv = (ImageView) syztxxView.findViewById(R.id.syzt_bccm_yes);
        sfSyztBccmNoIv = (ImageView) syztxxView.findViewById(R.id.syzt_bccm_no);
        syztSfzhEt = (EditText) syztxxView.findViewById(R.id.et_syzt_sfzh);
        syztMzEt = (EditText) syztxxView.findViewById(R.id.et_syzt_mz);
        syztZyEt = (EditText) syztxxView.findViewById(R.id.et_syzt_zy);
        syztSjhEt = (EditText) syztxxView.findViewById(R.id.et_syzt_sjh);
        syztZzmmTv = (TextView) syztxxView.findViewById(R.id.tv_syzt_zzmm);
        syztQdfwfsEt = (TextView) syztxxView.findViewById(R.id.et_syzt_qdfwfs);
        syztJsztGxEt = (EditText) syztxxView.findViewById(R.id.et_syzt_jszt_gx);


        //监听输入法弹出，可见区域比屏幕高度小三分之一以上时视为弹出
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // r.bottom is the lowest visible pixel of the window. With a 1920-pixel root view
                // and a visible bottom of 1100, the gap is 820, which is more than 640, so the
                // keyboard counts as shown.
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView()
                        .getHeight();
                int heightDifference = screenHeight - r.bottom;

                boolean visible = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        };
        // The listener is attached through descEt's tree observer but fires for any layout pass.
        // onDestroyView removes it again.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);

        //失去焦点时校验输入
        setEditTextFocusChange();

    }

    // 建设主体和使用主体信息 失去焦点的时候产生的事件
    private void setEditTextFocusChange() {

        //绑定证件号失去焦点验证事件
        jsztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(jsztSfzhEt.getText().toString())) {

                    if (!personIdValidation(jsztSfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                        return;
                    }
                }
            }
        });

        //绑定法人 失去焦点身份证验证 事件
        jsztFrdbsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && !TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString())) {

                    if (!personIdValidation(jsztFrdbsfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                        return;
                    }
                }
            }
        });
        // 使用主体信息 失去焦点的时候产生的事件
        syztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(syztSfzhEt.getText().toString())) {
                    if (!personIdValidation(syztSfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                        return;
                    }

                }
            }
        });
        //绑定电话事件
        jsztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(jsztSjhEt.getText().toString())) {
                    // Rules for a valid number come from PhoneNumUtil.isMobileNO. save uses the
                    // same check to decide whether to store the number.
                    if (!PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "手机号格式不正确");
                        return;
                    }
                }
            }
        });
        syztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && !TextUtils.isEmpty(syztSjhEt.getText().toString())) {
                    if (!PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "手机号格式不正确");
                        return;
                    }

                }
            }
        });


    }

    /**
     * 注册接受签名广播
     */
    private void registReciver() {
        // The filter uses ACTIVITY_SIGN_ACTIION, the same string handed to SignActivity as the
        // "sign" extra. The receiver is registered as not exported (a signature permission before
        // API 33), so only broadcasts from inside the app reach it.
        signResultReciver = new SignResultReceiver();
        IntentFilter signFilter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        ReceiverUtil.registerAppReceiver(getActivity(), signResultReciver, signFilter);
    }

    /**
     * Set by SignResultReceiver. save stores it only when non-null, and checkChange treats it as a
     * change only when it differs from orgSign.
     */
    private String newSign;
    /**
     * The signature loaded by initDatas, kept as the baseline for checkChange.
     */
    private String orgSign;

    /**
     * Inner class, so it reaches the fragment's fields. It is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Reads the "sign" extra as Base64 text.
                newSign = intent.getStringExtra("sign");
                if (taskLzgdTb != null) {
                    // The signature goes into the task at once, before any save. A null task skips
                    // both the store and the preview, though newSign is still recorded.
                    taskLzgdTb.setSign( newSign);
                    if (signIv != null) {
                        // A null signIv, before initView or after teardown, skips only the
                        // preview.
                        signIv.setImageBitmap(BitmapFactory.decodeByteArray(
                                Base64Codec.decode(newSign), 0, Base64Codec.decode(newSign).length));
                    }
                }
            }
        }

    }


    /**
     * 根据建设类型设置View
     */
    private void setJslxView(int jslx) {
        view_other_info.setVisibility(View.VISIBLE);
        view_fw_zz_cy_gg.setVisibility(View.GONE);
        view_fw_ssny_lsyd.setVisibility(View.GONE);
        view_zt_zz_cy_gg.setVisibility(View.GONE);
        view_zz_syztxx.setVisibility(View.GONE);
        view_fqqtxx_zz.setVisibility(View.GONE);
        view_fqqtxx_cy_gg.setVisibility(View.GONE);
        view_jszt_syzt_sfyz.setVisibility(View.GONE);
        fwqtxxView.setVisibility(View.GONE);
        jsztxxView.setVisibility(View.GONE);
        jsztxxCyGgfwView.setVisibility(View.GONE);
        syztxxView.setVisibility(View.GONE);
        view_jszt.setVisibility(View.GONE);
        //收起
        fwqtxxTv.setText("展开");
        syztxxTV.setText("展开");
        jsztxxTv.setText("展开");


        // An unknown code above 5 still shows the 建设主体 header but no type-specific rows.
        if (jslx != 0) {
            view_jszt.setVisibility(View.VISIBLE);
        }

        if (jslx == 1) {  //住宅类

            view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
            view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
            // Uses the current flag, so initDatas must load the flag before calling here.
            if (isJszt_syzt_sfyz) {  //控制使用主体信息显示隐藏
                view_zz_syztxx.setVisibility(View.GONE);   //是否一致
            } else {
                view_zz_syztxx.setVisibility(View.VISIBLE);
            }
            view_fqqtxx_zz.setVisibility(View.VISIBLE);
            view_jszt_syzt_sfyz.setVisibility(View.VISIBLE);

        } else if (jslx == 2) {

            view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
            view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
            view_fqqtxx_cy_gg.setVisibility(View.VISIBLE);

        } else if (jslx == 3) {

            view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
            view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
            view_fqqtxx_cy_gg.setVisibility(View.VISIBLE);

        } else if (jslx == 4) {
            view_fw_ssny_lsyd.setVisibility(View.VISIBLE);

        } else if (jslx == 5) {
            view_fw_ssny_lsyd.setVisibility(View.VISIBLE);


        }

    }

    /**
     * The photo methods forward to the child and do nothing while it is null, that is, before
     * initDatas has run.
     */
    public void onSavePhotoClick() {

        if (fragment != null) {

            fragment.onSavePhotoClick();
        }
    }

    public void onDelPhotoClick() {

        if (fragment != null) {
            fragment.onDelPhotoClick();
        }
    }

    /**
     * fragment is not checked for null here, so call this only after onCreateView has run
     * initDatas.
     */
    public boolean checkPhotoChange() {

        return fragment.checkChange();
    }

    public void onBackPhotoClick() {
        if (fragment != null) {
            fragment.onBackPhotoClick();
        }
    }

    /**
     * 设置信息是否可见
     */
    public void setInfoVisible(boolean isInfoVisibility) {
        // Also scrolls to the top, so switching panels never leaves the view mid-page.
        if (isInfoVisibility) {
            view_sxxx.setVisibility(View.VISIBLE);
            photoFl.setVisibility(View.GONE);
        } else {
            view_sxxx.setVisibility(View.GONE);
            photoFl.setVisibility(View.VISIBLE);
        }
        scrollView.scrollTo(0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view. Views
        // are bound before data is loaded, and handlers are wired last so that loading does not
        // run them.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_wyxx_fz, container, false);
        registReciver();
        initView();
        initDatas();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Both registrations are made in onCreateView and undone here, so a recreated view
        // registers fresh ones.
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
        if (keyBoardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
        }
    }

    public boolean personIdValidation(String text) {
        // Accepts two shapes. The 18-character form is a non-zero digit, five digits, a year
        // starting 18, 19 or 2x/3x, then a two-digit month 01–12, a day of 01–29, 10, 20, 30 or
        // 31, three digits and a final digit, X or x. The 15-character form has a two-digit year
        // and two digits before the final character.
        String regx = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        return text.matches(regx);
    }

    @Override
    public boolean save(Gallery galleryBasic) {

        if (galleryBasic instanceof TaskLzgdTb) {
            TaskLzgdTb data = (TaskLzgdTb) galleryBasic;
            // The area comes from the displayed text, so a value set through setMj is saved even
            // though initDatas loaded tbmj into this field.
            data.setTbmj(zdmjTv.getText().toString().trim()); //宗地面积
            data.setJslx(PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim())); //建设类型
            data.setSfjyfw(isSfjyfw);
            data.setFwlb(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            data.setWysm(wysmEt.getText().toString().trim());
            data.setJszt(jsztEt.getText().toString().trim());
            data.setJszt_syzt_sfyz(isJszt_syzt_sfyz);  //建设主体和使用主体是否一致
            data.setDesc(descEt.getText().toString().trim());
            // Without a new signature the record's existing one is kept.
            if (newSign != null) {
                data.setSign( newSign);
            }

                    /*
                    房屋其它信息
                     */
            data.setTdly(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString()));   //土地来源
            data.setJfyy(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString()));
            data.setFwjsyj(fwjsyjEt.getText().toString().trim());
            data.setXmjszgbm(xmjszgbmEt.getText().toString().trim());
            // Empty 面积 or 层数 fields, and a 面积 that is no number, leave the stored numbers unchanged.
            data.setFwjzmj(StringUtil.getDouble(fwjzmjEt.getText().toString().trim(), data.getFwjzmj()));
            if (!TextUtils.isEmpty(csEt.getText().toString().trim())) {
                data.setCs(Integer.parseInt(csEt.getText().toString().trim()));
            }

            data.setJszk(PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString()));  //建设状况
            try {
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    // Only non-empty date fields are parsed. An empty one keeps the record's
                    // stamp, and a parse failure stops before the completion date.
                    data.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                }

                if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim())) {
                    data.setJgsj(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }


            data.setFwsyqk(PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString()));   //房屋使用情况

            data.setFwjtyt(fwjtytEt.getText().toString().trim());

                    /*
                    建设主体信息
                     */

            data.setJszt_sfbccm(isJszt_sfbccm);

            // Identity and phone numbers are stored only when they pass the same checks the focus
            // handlers use. An invalid or empty entry leaves the record's value untouched.
            if (personIdValidation(jsztSfzhEt.getText().toString())) {
                data.setJszt_sfzh(jsztSfzhEt.getText().toString().trim());
            }


            data.setJszt_mz(jsztMzEt.getText().toString().trim());
            data.setJszt_zy(jsztZyEt.getText().toString().trim());

            if (PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString())) {
                data.setJszt_sjh(jsztSjhEt.getText().toString().trim());
            }
            data.setJszt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString()));
            data.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString()));
            data.setJszt_tyshxydm(jsztTyshxydmEt.getText().toString().trim());
            data.setJszt_jszjly(jsztJszjlyEt.getText().toString().trim());
            data.setJszt_frdb(jsztFrdbEt.getText().toString().trim());  //法人
            if (personIdValidation(jsztFrdbsfzhEt.getText().toString())) {
                data.setJszt_frdbsfzh(jsztFrdbsfzhEt.getText().toString().trim()); //法人身份证
            }


                    /*
                    使用主体信息
                     */
            data.setSyzt(syztEt.getText().toString().trim());
            data.setSyzt_bccm(isSyzt_bccm);
            if (personIdValidation(syztSfzhEt.getText().toString())) {
                data.setSyzt_sfzh(syztSfzhEt.getText().toString().trim());   //使用主体身份证
            }
            data.setSyzt_mz(syztMzEt.getText().toString().trim());
            data.setSyzt_zy(syztZyEt.getText().toString().trim());
            if (PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString())) {
                data.setSyzt_sjh(syztSjhEt.getText().toString().trim());
            }
            data.setSyzt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString()));
            data.setSyzt_qdfwfs(PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString()));
            data.setSyzt_jszt_gx(syztJsztGxEt.getText().toString().trim());


        }
        // Nothing here reports failure; invalid entries are simply skipped above.
        return true;
    }

    @Override
    public boolean checkChange() {

        // The negated OR covers the first group of fields. If any of them differs, the whole block
        // is skipped and the final return true runs. Only when all of them match are the dates and
        // then the second group checked. 面积 and 层数 count as changed only when their field is
        // non-empty, so clearing either field is not reported. This matches save(), which leaves
        // the stored number alone on empty input. The signature counts only when newSign is
        // non-empty and differs from the sign loaded by initDatas.
        if (!(
                !zdmjTv.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb
                        .getTbmj(), "null", ""))||
                        taskLzgdTb.getJslx() != PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim()) || //建设类型
                        taskLzgdTb.isSfjyfw() != isSfjyfw ||
                        !(String.valueOf(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase
                                (taskLzgdTb.getFwlb(), "null", ""))) ||
                        !wysmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getWysm(), "null", ""))
                        || !jsztEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt(), "null", ""))
                        ||
                        taskLzgdTb.isJszt_syzt_sfyz() != isJszt_syzt_sfyz ||
                        !descEt.getText().toString().trim()
                                .equals(
                                        StringUtil.getStringIgnoreCase(
                                                taskLzgdTb.getDesc(), "null", ""))
                        || !(TextUtils.isEmpty(newSign) || newSign.equals(orgSign))
                        ||//签名
                        !(String.valueOf(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString().trim()))
                                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTdly(), "null", ""))) ||   //土地来源
                        !(String.valueOf(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()))
                                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJfyy(), "null", "")))
                        ||          //建房原因
                        !fwjsyjEt.getText().toString().trim()
                                .equals(
                                        StringUtil.getStringIgnoreCase(
                                                taskLzgdTb.getFwjsyj(), "null", ""))
                        || !xmjszgbmEt.getText().toString().trim()
                        .equals(
                                StringUtil.getStringIgnoreCase(
                                        taskLzgdTb.getXmjszgbm(), "null", ""))
                        || StringUtil.getDouble(fwjzmjEt.getText().toString().trim(), taskLzgdTb.getFwjzmj()) != taskLzgdTb.getFwjzmj()
                        ||//房屋建筑面积
                        ((!TextUtils.isEmpty(csEt.getText().toString().trim()))
                                && (Integer.parseInt(csEt.getText().toString().trim()) != taskLzgdTb.getCs())) ||   //层数
                        !(PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString().trim()))
                                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszk(), "null", ""))))   //建设状况
        {


            // The dates are parsed back into stamps with the save pattern and compared with the
            // stamps loaded by initDatas. An empty date field is not counted as a change, and a
            // parse failure falls through to the second group.
            try {
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim()) && !TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_kgsj))
                    return true;  //开工时间
                if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim()) && !TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_jgsj))
                    return true;  //竣工时间
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The second group compares the 使用情况, 用途, 建设主体 and 使用主体 fields. Picker fields compare
            // codes, and text fields compare trimmed text with the stored value, where "null"
            // counts as "".
            if (!(PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString().trim()))
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwsyqk(), "null", "")) ||  //房屋使用情况
                    !fwjtytEt.getText().toString().trim()
                            .equals(
                                    StringUtil.getStringIgnoreCase(
                                            taskLzgdTb.getFwjtyt(), "null", ""))
                    || taskLzgdTb.isJszt_sfbccm() != isJszt_sfbccm ||  //是否本村村民
                    !jsztSfzhEt.getText().toString().trim()
                            .equals(
                                    StringUtil.getStringIgnoreCase(
                                            taskLzgdTb.getJszt_sfzh(), "null", ""))
                    || !jsztMzEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getJszt_mz(), "null", ""))
                    || !jsztZyEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getJszt_zy(), "null", ""))
                    || !jsztSjhEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getJszt_sjh(), "null", ""))
                    ||
                    !(PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString().trim()))
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zzmm(), "null", ""))
                    ||
                    !(PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString().trim()))
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_xz(), "null", ""))
                    || //性质
                    !jsztTyshxydmEt.getText().toString().trim()
                            .equals(
                                    StringUtil.getStringIgnoreCase(
                                            taskLzgdTb.getJszt_tyshxydm(), "null", ""))
                    || !jsztJszjlyEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getJszt_jszjly(), "null", ""))
                    ||
                    !jsztFrdbEt.getText().toString().trim()
                            .equals(
                                    StringUtil.getStringIgnoreCase(
                                            taskLzgdTb.getJszt_frdb(), "null", ""))
                    || !jsztFrdbsfzhEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getJszt_frdbsfzh(), "null", ""))
                    || !syztEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getSyzt(), "null", ""))
                    || taskLzgdTb.isSyzt_bccm() != isSyzt_bccm ||  //是否本村村民
                    !syztSfzhEt.getText().toString().trim()
                            .equals(
                                    StringUtil.getStringIgnoreCase(
                                            taskLzgdTb.getSyzt_sfzh(), "null", ""))
                    || !syztMzEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getSyzt_mz(), "null", ""))
                    ||
                    !syztZyEt.getText().toString().trim()
                            .equals(
                                    StringUtil.getStringIgnoreCase(
                                            taskLzgdTb.getSyzt_zy(), "null", ""))
                    || !syztSjhEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getSyzt_sjh(), "null", ""))
                    || !(PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString().trim()))
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zzmm(), "null", ""))
                    ||  //政治面貌
                    !(PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString().trim()))
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_qdfwfs(), "null", ""))
                    || !syztJsztGxEt.getText().toString().trim()
                    .equals(
                            StringUtil.getStringIgnoreCase(
                                    taskLzgdTb.getSyzt_jszt_gx(), "null", "")))
                return true;
            // Reached only when every field in both groups and both dates match the record.
            return false;
        }


        return true;
    }

    /**
     * Only replaces the reference; the widgets keep their current text. setOrginGallery is the
     * path that also reloads the views.
     */
    public void setTaskLzgdTb(TaskLzgdTb taskLzgdTb) {
        this.taskLzgdTb = taskLzgdTb;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // May be called before or after the view exists, because the layout listener reads the
        // field each time it fires.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Audio media are ignored by this form.
     */
    @Override
    public void addAudio(Media media) {

    }

    @Override
    public void setOrginGallery(Gallery g) {
        // Reloads every widget and recreates the photo child. The views must already be bound, so
        // this only works after onCreateView.
        if (g != null && g instanceof TaskLzgdTb) {
            this.taskLzgdTb = (TaskLzgdTb) g;
            initDatas();
        }
    }

    public TaskLzgdTb getTaskLzgdTb() {
        return taskLzgdTb;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Always reports no change, whatever the fields hold.
        return false;
    }
    /**
     * Sets the 宗地面积 text, which save stores as tbmj and checkChange compares against the record.
     * The house area text changes only for a non-empty value, so an empty one leaves the old area
     * shown.
     */
    public void setMj(String mj)
    {
        zdmjTv.setText(mj);
        if (!TextUtils.isEmpty(mj))
        {
            fwmjTv.setText(StringUtil.getStringIgnoreCase(mj, "null", "") + " m\u00B2" );
        }
    }
}
