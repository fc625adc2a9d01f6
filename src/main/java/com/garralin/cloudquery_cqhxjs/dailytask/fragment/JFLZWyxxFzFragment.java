/*
 * Runs the edit form for one TaskJflzFw record. onCreateView inflates the layout. It then calls
 * initView to bind the widgets and input rules, initDatas to copy the record into them and embed a
 * RealPhotoFragment, and initClick to attach the pickers and yes/no toggles; initDatas and
 * initClick both use the widgets that initView looks up. The jslx choice is read back from
 * jslxTv's label text, and through initJslx and initFwlx it decides which sections are shown.
 * checkChange compares every widget with the record to detect unsaved edits, save writes the
 * widgets back as codes, and onActivityResult takes the signature returned by SignActivity2.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity2;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.DateTimePickDialogUtil;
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
import java.util.List;
import java.util.Locale;

/**
 * 房屋信息2
 */
public class JFLZWyxxFzFragment extends BaseWithAudioFragment {
    /**
     * Passed unchanged to the RealPhotoFragment built in initDatas; only the five-argument
     * constructor sets it.
     */
    private SurveyApp mApp;
    /**
     * Also passed through to the RealPhotoFragment. This class never reads it otherwise.
     */
    private ScrollLayout scrollLayout;
    /**
     * Child photo fragment shown in frame_photo_container_jflx. checkPhotoChange and the back,
     * delete and save photo methods forward to it. initDatas replaces it with a new instance each
     * time it runs.
     */
    private RealPhotoFragment fragment;
    private TaskJflzPrj taskPrj;

    private ContentScrollView scrollView;// 滚动条
    private TextView zdbhTv, zdmjTv;
    private TextView jslxTv; // 建设类型
    private TextView fwmjEt; // 墙柱轴线围合面积
    private TextView fwxsTv; // 房屋形式
    private TextView fwlbTv;// 房屋类别
    private TextView kgsjTv;// 开工时间
    private TextView tdqdfsTv;// 土地取得方式
    private TextView sfczTv;// 是否出租
    private TextView cxghqkTv, tdghqkTv;
    private ImageView sfyhyzYesIv, sfyhyzNoIv;// 是否符合一户一宅
    private TextView jfyyTv;// 建房原因
    private TextView tv_sfzbccm, tv_sf;// 是否本村村民
    private EditText et_cgbdqgdmj;// 处罚补地价建筑面积（平方米）
    private EditText zytdmjEt;// 总用地面积
    private EditText zygdmjEt;// 占用耕地面积
    private EditText xmmcEt;// 项目名称
    private EditText jsztmcEt; // 建设主体名称
    private EditText grxmEt; // 个人姓名
    private EditText grsfzhEt; // 个人身份证号
    private TextView btnSxxx; // 属性信息
    private TextView btnSdzp; // 实地照片
    private ImageView sffpxmYesIv, sffpxmNoIv;
    private ImageView sfssYesIv, sfssNoIv;// 是否三上
    private View sffpxmView, sfymqyqView, bmmcView, sfyncpxgView, lyqkView, sfcsView, glxxTitleView,
            qtTilteView;
    private TextView tvJbxx, qtTv, glxxTv;
    private View viewJflzJbxx;
    private View view_other_info;// 属性信息，实地照片容器
    private View view_sxxx;// 属性信息容器
    private View jbxxTileView;
    private EditText dwmcEt; // 单位名称
    private EditText jsdwmcEt;
    private ActionSheetDialog dialog;
    private View view_fwlb, view_fwxs, view_fw_zz_cy_gg, zzJsztView, view_jfyy, view_jsdwxz;
    /**
     * Mirrors the sffpxm yes/no image pair. save writes it as 2 for yes and 1 for no, and
     * checkChange compares it to the record with the same encoding.
     */
    private boolean isfpxm = false;// 是否扶贫项目
    private TextView fwzlTv;
    private EditText hsjgEt;
    private TextView jsdwxzTv, lyqkTv;// 建设单位性质
    private ImageView sfsjbmymqyqYesIv, sfsjbmymqyqNoIv;
    private ImageView fysfslYesIv, fysfslNoIv;
    private ImageView ybcncpdscxgYesIv, ybcncpdscxgNoIv;
    private ImageView sfbxzcfYesIv, sfbxzcfNoIv;
    private TextView bmmcTv;// 部门名称
    private EditText zyyjjbntmjEt;// 自有原基本农田面积
    private TextView yhdzyyTv;
    private TextView zygdlxTv;// 占用耕地类型
    private TextView ydsxqkTv;// 用地手续情况
    private TextView myhfhgydsxyyTv; // 没有合法合规用地手续原因
    private View divider_jbxx, divider_glxx, divider_qt;
    private View detailGlxx;
    private TextView signName; // 签名：
    private RelativeLayout signView;
    private ImageView signIcon;
    private ImageView signIv;
    private TextView sjbhTv;// 申请表号：
    private RelativeLayout signP;
    private EditText descEt;// 补充说明
    /**
     * Request code given to startActivityForResult when SignActivity2 is opened. onActivityResult
     * accepts a signature only when this code comes back.
     */
    public final int REQUEST_SIGN_FZ = 2;// 请求代码
    private TextView mark_dwmc;
    private TextView mark_sf;
    private TextView mark_sfbccm;
    private TextView mark_grxm;
    private TextView mark_grsfzh;
    private TextView mark_sfyhdz;
    private TextView mark_yhdzyy;
    private View view_zdxx, view_zt_zz_cy_gg, view_cgbdqgdmj, view_fwxx_sffhyhyz, qtView, grsfzhView, yhdzyyView,
            xmmcView, jsztmcView;
    /**
     * Receiver for keyboard open/closed reports, set through setOnKeyBoardLister. The layout
     * listener skips the report while this is null, so nothing fails before a receiver is set.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Created in initView and registered on a tree observer there. onDestroyView removes it and
     * sets the field to null.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    private FrameLayout photoFl;
    /**
     * Raw kgsj text taken from the record in initDatas and parsed there as a millisecond stamp.
     * checkChange turns the displayed date back into a stamp string and compares it with this
     * value.
     */
    private String m_kgsj;
    /**
     * newSign is the Base64 signature returned by SignActivity2 and stays null until one arrives.
     * originSign is the record's signature captured in initDatas. checkChange treats an empty
     * newSign, or one equal to originSign, as an unchanged signature.
     */
    private String newSign, originSign;
    /**
     * Passed to the RealPhotoFragment constructor. This fragment does not read it otherwise.
     */
    private boolean mIsOnlinePreview;
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_JFLZWyxxFzFragment";
    private StringBuffer error = new StringBuffer();

    /**
     * yyyy-MM-dd formatter used in initDatas to render the kgsj stamp. It is static, so every
     * instance of this fragment shares this one object.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());
    /**
     * Record being edited. initDatas reads it, save can write into another Gallery passed in, and
     * checkChange dereferences it without a null check and rewrites some zero flags to 1.
     * setOrginGallery and setTaskLzgdTb can replace it.
     */
    private TaskJflzFw taskLzgdTb;
    /**
     * Mirrors the sfss image pair. It is stored as 2 for yes and 1 for no.
     */
    private boolean isSfss = false;
    /**
     * Mirrors the sfyhyz image pair. save writes it as the String "2" or "1", and it also decides
     * whether the yhdzyy row is shown.
     */
    private boolean isYhyz = false;
    /**
     * Inflated in onCreateView; every findViewById in initView searches under it.
     */
    private ViewGroup rootView;

    /**
     * Public no-argument constructor that the framework uses to recreate a fragment. Built this
     * way, the app, scroll layout and record stay null until setTaskLzgdTb or setOrginGallery
     * supplies a record.
     */
    public JFLZWyxxFzFragment() {
    }

    /**
     * Only stores its arguments; nothing reads them until onCreateView. ValidFragment is
     * suppressed because the class also has this non-default constructor.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZWyxxFzFragment(SurveyApp app, ScrollLayout scrollLayout, TaskJflzPrj taskPrj, TaskJflzFw taskLzgdTb,
                              boolean isOnlinePreview) {
        this.mApp = app;
        this.scrollLayout = scrollLayout;
        this.taskPrj = taskPrj;
        this.taskLzgdTb = taskLzgdTb;
        mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Blanks the fields that depend on jslx after the user picks a new type, so values chosen
     * under the old type are not carried over. jslxTv itself is left as set. Each yes/no pair
     * returns to its No image and its boolean to false. tv_sfzbccm goes back to the label of code
     * 1, not to empty. bmmcView is the only container whose visibility changes here.
     */
    private void clearData() {
        fwlbTv.setText("");
        isfpxm = false;
        sffpxmYesIv.setSelected(false);
        sffpxmNoIv.setSelected(true);
        tdqdfsTv.setText("");
        sfczTv.setText("");
        jsdwmcEt.setText("");
        jsdwxzTv.setText("");
        zytdmjEt.setText("");
        zygdmjEt.setText("");
        cxghqkTv.setText("");
        tdghqkTv.setText("");
        fwxsTv.setText("");
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);
        jfyyTv.setText("");
        // Unlike the other pickers, this one resets to a real label, the one PubDef.JflzSfbccm
        // gives for code 1. save will therefore write code 1 unless the user changes it.
        tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(1));
        tv_sf.setText("");
        et_cgbdqgdmj.setText("");
        descEt.setText("");
        // Only the displayed image returns to the placeholder. newSign is untouched, so save still
        // writes any signature captured before the type change.
        signIv.setImageResource(R.mipmap.sign_view_img);
        kgsjTv.setText("");
        isSfss = false;
        sfssYesIv.setSelected(false);
        sfssNoIv.setSelected(true);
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

        // These four pairs have no boolean field; their state lives only in the ImageViews'
        // selected flags, which save and checkChange read directly.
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
     * Attaches every click handler on the form. Most handlers build an ActionSheetDialog from one
     * PubDef code table and write the picked label into a TextView. The label text is therefore
     * the only stored choice, and save and checkChange map it back to a code. Each yes/no pair is
     * two ImageViews whose selected flags these handlers keep mutually exclusive.
     */
    private void initClick() {
        signIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signature comes back asynchronously through onActivityResult with
                // REQUEST_SIGN_FZ; nothing changes here until then.
                Intent intent = new Intent(getActivity(), SignActivity2.class);
                startActivityForResult(intent, REQUEST_SIGN_FZ);
            }
        });
        btnSxxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the attribute panel, hides the photo frame and colours the two tab labels
                // to mark which is active. It then scrolls to the top so the panel starts at its
                // head, the same switch that setInfoVisible(true) performs, plus the colours.
                view_sxxx.setVisibility(View.VISIBLE);
                photoFl.setVisibility(View.GONE);
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.blue4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.black4));
                scrollView.scrollTo(0, 0);
            }
        });
        btnSdzp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the attribute tab: the photo frame becomes visible instead, and the
                // highlight moves to btnSdzp.
                view_sxxx.setVisibility(View.GONE);
                photoFl.setVisibility(View.VISIBLE);
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.black4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.blue4));
                scrollView.scrollTo(0, 0);
            }
        });
        jslxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every picker overwrites the shared dialog field with a new ActionSheetDialog, so
                // only the most recently opened sheet is referenced.
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                for (int i = 0; i < PubDef.JflzJslx.getList().size(); i++) {

                    // Only the first three entries of the JflzJslx list become sheet items,
                    // whatever the list's length.
                    if (i < 3) {
                        dialog.addItem(PubDef.JflzJslx.getStrFromCode(PubDef.JflzJslx.getList().get(i).intValue()),
                                PubDef.JflzJslx.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        // The order matters. The label is set first, so initJslx,
                                        // and the initFwlx it calls, read the new type from
                                        // jslxTv. clearData then blanks the fields entered under
                                        // the old type.
                                        jslxTv.setText(item.label);
                                        initJslx(item.tag);
                                        clearData();
                                    }
                                });
                    }
                }
                dialog.show();
            }
        });
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋用途");
                List<Integer> ysyt = null;
                // Which list is offered depends on jslxTv's label. The label for code 3 selects
                // the ChanYe list and the label for code 2 the Ggfw list. For any other label ysyt
                // stays null, no sheet is shown, and fwlb cannot be picked.
                if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(3)))
                    ysyt = PubDef.JflzFwlb.getChanYeList();
                else if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(2)))
                    ysyt = PubDef.JflzFwlb.getGgfwList();
                if (ysyt != null) {
                    for (int i = 0; i < ysyt.size(); i++) {
                        dialog.addItem(PubDef.JflzFwlb.getStrFromCode(ysyt.get(i)), ysyt.get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        fwlbTv.setText(item.label);
                                    }
                                });
                    }
                    // show is inside the null check, so a tap under an unsupported jslx does
                    // nothing visible.
                    dialog.show();
                }
            }
        });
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
        tdqdfsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                List<Integer> tdqdfs = null;
                // Three lists here, for the labels of codes 1, 3 and 2. Any other jslx label
                // leaves tdqdfs null and the sheet unshown.
                if (PubDef.JflzJslx.getStrFromCode(1).equals(jslxTv.getText().toString()))
                    tdqdfs = PubDef.JflzTdqdfs.getZhuZhaiList();
                else if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString()))
                    tdqdfs = PubDef.JflzTdqdfs.getChanYeList();
                else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString()))
                    tdqdfs = PubDef.JflzTdqdfs.getGgfwList();

                if (tdqdfs != null) {
                    for (int i = 0; i < tdqdfs.size(); i++) {
                        dialog.addItem(PubDef.JflzTdqdfs.getStrFromCode(tdqdfs.get(i)), tdqdfs.get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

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
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current time and writes the chosen value into kgsjTv.
                // save and checkChange later parse that text with the pattern yyyy-MM-dd and skip
                // it when a ParseException is thrown.
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(getActivity(),
                        TimeUtil.stampToDate(System.currentTimeMillis()));
                dateTimePickDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });
        sfczTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择出售情况");
                for (int i = 0; i < PubDef.JflzSfcz.getList().size(); i++) {
                    // Each item gets the code's label as its text and the code as its tag. The
                    // click handlers use only the label.
                    dialog.addItem(PubDef.JflzSfcz.getStrFromCode(PubDef.JflzSfcz.getList().get(i).intValue()),
                            PubDef.JflzSfcz.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");
                for (int i = 0; i < PubDef.JflzJfyy.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzJfyy.getStrFromCode(PubDef.JflzJfyy.getList().get(i).intValue()),
                            PubDef.JflzJfyy.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
        fwxsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.JflzFwxs.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzFwxs.getStrFromCode(PubDef.JflzFwxs.getList().get(i).intValue()),
                            PubDef.JflzFwxs.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {

                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    // Picking a fwxs label immediately re-runs initFwlx, so the
                                    // person rows or the project row swap visibility without
                                    // waiting for the section to be re-expanded.
                                    fwxsTv.setText(item.label);
                                    initFwlx(fwxsTv.getText().toString());
                                }
                            });
                }
                dialog.show();
            }
        });
        // Yes hides the yhdzyy row and No shows it; initJslx applies the same rule when jslx is 1.
        sfyhyzYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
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
                    dialog.addItem(PubDef.JflzSf.getStrFromCode(PubDef.JflzSf.getList().get(i).intValue()),
                            PubDef.JflzSf.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
        tv_sfzbccm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否本村村民");
                for (int i = 0; i < PubDef.JflzSfbccm.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSfbccm.getStrFromCode(PubDef.JflzSfbccm.getList().get(i).intValue()),
                            PubDef.JflzSfbccm.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
        jsdwxzTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                List<Integer> jszt_xz = null;
                // Only the labels of codes 3 and 2 have a jszt_xz list. Under any other type the
                // sheet is never shown.
                if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString()))
                    jszt_xz = PubDef.LzgdJsztXz.getChanYeList();
                else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString()))
                    jszt_xz = PubDef.LzgdJsztXz.getGgfwList();
                if (jszt_xz != null) {
                    for (int i = 0; i < jszt_xz.size(); i++) {
                        dialog.addItem(PubDef.LzgdJsztXz.getStrFromCode(jszt_xz.get(i)), jszt_xz.get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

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
        cxghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合城乡(村庄)规划");
                for (int i = 0; i < PubDef.JflzCxghqk.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzCxghqk.getStrFromCode(PubDef.JflzCxghqk.getList().get(i).intValue()),
                            PubDef.JflzCxghqk.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
        tdghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合土地利用总体规划");
                for (int i = 0; i < PubDef.JflzZtghqk.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzZtghqk.getStrFromCode(PubDef.JflzZtghqk.getList().get(i).intValue()),
                            PubDef.JflzZtghqk.getList().get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
        // The yes choice reveals the bmmc row and no hides it. initJslx and initDatas apply the
        // same link between this pair and bmmcView.
        sfsjbmymqyqYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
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
        lyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择利用情况");
                // These tables are read through their public list field rather than getList(); the
                // label still comes from getStrFromCode.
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
        yhdzyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择一户多宅原因");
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
        zygdlxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择占用耕地的类型");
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
        ydsxqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择用地手续情况");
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
        // Expanding re-runs initFwlx with the current fwxs label, so the person and project rows
        // match it before they appear. Collapsing only hides the container.
        tvJbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Plain show/hide toggle; the button text tracks the state.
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
        // qtView starts visible for jslx 1 to 3 because initJslx shows it, so the first tap here
        // collapses it.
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

        // The bmmc row is reachable only when the sfsjbmymqyq yes image is selected.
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
     * Copies taskLzgdTb into the widgets and rebuilds the child photo fragment. It runs from
     * onCreateView and again from setOrginGallery with a new record. When the record is null, only
     * the photo fragment, the toggle texts and the two collapsed sections are set.
     */
    private void initDatas() {
        // The last argument is true only for a non-null record whose tjState is 2; the null test
        // short-circuits first.
        fragment = new RealPhotoFragment(mApp, scrollLayout, taskLzgdTb, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK,
                taskLzgdTb != null && taskLzgdTb.getTjState() == 2);
        // replace rather than add, so a second run swaps out the earlier photo fragment instead of
        // stacking a new one on top.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_photo_container_jflx, fragment)
                .commit();

        tvJbxx.setText("展开");
        glxxTv.setText("展开");
        qtTv.setText("展开");
        if (taskLzgdTb != null) {
            jslxTv.setText(PubDef.JflzJslx.getStrFromCode(taskLzgdTb.getJslx()));
            zdbhTv.setText(taskLzgdTb.getTbbh());
            // zdmjTv receives the raw double text, while fwmjEt below receives the formatted value
            // with a unit.
            zdmjTv.setText(String.valueOf(taskLzgdTb.getFwmj()));
            if (taskLzgdTb.getFwmj() > 0) {
                // "##0.00" always prints two decimals and at least one integer digit. For example,
                // 12.5 becomes "12.50m²" and 0.456 becomes "0.46m²". A value of zero or less
                // leaves the field blank.
                DecimalFormat df = new DecimalFormat("##0.00");
                fwmjEt.setText(df.format(taskLzgdTb.getFwmj()) + "m²");
            } else
                fwmjEt.setText("");
            // The record keeps codes as text. StringUtil.getInt converts each one with 0 as its
            // second argument before PubDef turns it into a label.
            fwlbTv.setText(PubDef.JflzFwlb.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFwlb(), 0)));
            // Here 2 means yes and any other value, including 0, means no. The same rule is used
            // below for sfss, fysfsl, sfsjbmymqyq, ybcncpdscxg and sfbxzcf. sffhyhyzzc is instead
            // a String compared with "2".
            if (2 == taskLzgdTb.getSffpxm()) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            } else {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);

            }
            tdqdfsTv.setText(PubDef.JflzTdqdfs.getStrFromCode(StringUtil.getInt(taskLzgdTb.getTdqdfs(), 0)));
            sfczTv.setText(PubDef.JflzSfcz.getStrFromCode(StringUtil.getInt(taskLzgdTb.getSfcz(), 0)));
            jsdwxzTv.setText(PubDef.LzgdJsztXz.getStrFromCode(StringUtil.getInt(taskLzgdTb.getJszt_xz(), 0)));
            // Concatenation turns a null into the text null. getStringIgnoreCase is asked to match
            // that text and replace it with an empty string.
            zytdmjEt.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getQztdmj() + "", "null", ""));
            zygdmjEt.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getZygdmj() + "", "null", ""));
            cxghqkTv.setText(PubDef.JflzCxghqk.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFhcxghqk(), 0)));
            tdghqkTv.setText(PubDef.JflzZtghqk.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFhtdlyztghqk(),
                    0)));
            fwxsTv.setText(PubDef.JflzFwxs.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFwxs(), 0)));
            jfyyTv.setText(PubDef.JflzJfyy.getStrFromCode(StringUtil.getInt(taskLzgdTb.getJfyy(), 0)));
            tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(taskLzgdTb.getJszt_sfbccm()));
            tv_sf.setText(PubDef.JflzSf.getStrFromCode(StringUtil.getInt(taskLzgdTb.getJszt_zzmm(), 0)));
            // This field gets "0" rather than an empty string as its replacement. checkChange
            // compares it against the raw concatenated value, without that mapping.
            et_cgbdqgdmj.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getCgbdqfddzjdmj() + "",
                    "null", "0"));

            jsdwmcEt.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getDwmc() + "", "null", ""));
            descEt.setText(taskLzgdTb.getBcsm());
            // The Base64 text is decoded twice, once for the bytes and once for their length. A
            // null or empty signature shows the placeholder image instead.
            if (taskLzgdTb.getSign() != null && !taskLzgdTb.getSign().equals("")) {
                signIv.setImageBitmap(BitmapFactory
                        .decodeByteArray(Base64Codec.decode(taskLzgdTb.getSign()), 0, Base64Codec
                                .decode(taskLzgdTb.getSign()).length));
            } else {
                signIv.setImageResource(R.mipmap.sign_view_img);
            }

            // m_kgsj is kept even when parsing fails, so checkChange still compares against the
            // original stored text.
            m_kgsj = taskLzgdTb.getKgsj();
            try {
                if (!TextUtils.isEmpty(m_kgsj)) {
                    // Long.parseLong throws on non-numeric text. The catch below then leaves
                    // kgsjTv showing whatever it held before.
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj), sdf));
                } else {
                    kgsjTv.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (2 == taskLzgdTb.getSfss()) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            } else {

                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
            // A String comparison, so a null field reads as no and the yhdzyy row is shown.
            if ("2".equals(taskLzgdTb.getSffhyhyzzc())) {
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
            xmmcEt.setText(taskLzgdTb.getXmmc());

            bmmcTv.setText(PubDef.JflzBmmc.getStrFromCode(StringUtil.getInt(taskLzgdTb.getBmmc(), 0)));
            // Concatenated without any null mapping, so the field shows the number's text exactly
            // as the record holds it.
            zyyjjbntmjEt.setText(taskLzgdTb.getZyyjjbntmj() + "");
            yhdzyyTv.setText(PubDef.JflzYhdzyy.getStrFromCode(taskLzgdTb.getYhdzyy()));
            zygdlxTv.setText(PubDef.JflzZygdlx.getStrFromCode(taskLzgdTb.getZygdlx()));
            ydsxqkTv.setText(PubDef.JflzYdsx.getStrFromCode(taskLzgdTb.getYdsxqk()));
            myhfhgydsxyyTv.setText(PubDef.JflzMyhfhgydsx.getStrFromCode(taskLzgdTb.getMyhfhgydsxyy()));

            lyqkTv.setText(PubDef.JflzLyqk.getStrFromCode(StringUtil.getInt(taskLzgdTb.getLyqk(), 0)));


            if (taskLzgdTb.getFysfsl() == 2) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            } else {
                fysfslNoIv.setSelected(true);
                fysfslYesIv.setSelected(false);
            }

            if (taskLzgdTb.getSfsjbmymqyq() == 2) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            } else {
                sfsjbmymqyqNoIv.setSelected(true);
                sfsjbmymqyqYesIv.setSelected(false);
                bmmcView.setVisibility(View.GONE);
            }
            if (taskLzgdTb.getYbcncpdscxg() == 2) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);

            } else {
                ybcncpdscxgNoIv.setSelected(true);
                ybcncpdscxgYesIv.setSelected(false);
            }

            if (taskLzgdTb.getSfbxzcf() == 2) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            } else {
                sfbxzcfNoIv.setSelected(true);
                sfbxzcfYesIv.setSelected(false);
            }

            grxmEt.setText(taskLzgdTb.getGrxm());
            grsfzhEt.setText(taskLzgdTb.getGrsfzh());
            jsztmcEt.setText(taskLzgdTb.getJsztmc());
            // Runs after every field is filled, because its visibility rules read fwxsTv's text
            // and the sfyhyz and sfsjbmymqyq selections loaded above.
            initJslx(taskLzgdTb.getJslx());
            // Captured only when a record exists; otherwise it keeps its previous value.
            originSign = taskLzgdTb.getSign();
        }
        // Both sections start collapsed, matching the toggle texts set above. qtView is left as
        // initJslx set it.
        viewJflzJbxx.setVisibility(View.GONE);
        detailGlxx.setVisibility(View.GONE);
    }

    /**
     * Adjusts the residential rows for the given fwxs label, and only when jslxTv's label maps to
     * code 1. An empty label hides both the project row and the person-ID row. The label for fwxs
     * code 2 shows the project row, clears the person required-marks and marks dwmc required. Any
     * other label does the reverse. Under any other jslx the project row is shown and the ID row
     * hidden, and the marks are left alone.
     */
    private void initFwlx(String fwlxStr) {
        // The trim is there because the lookup works on exact label text.
        if (jslxTv.getText() != null
                && PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()) == 1) {
            if (TextUtils.isEmpty(fwlxStr)) {
                xmmcView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
            } else if (PubDef.JflzFwxs.getStrFromCode(2).equals(fwlxStr)) {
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
     * Sets the visibility of each section for jslx codes 1, 2 and 3, and a fallback for any other
     * code. Because the click handlers read jslxTv rather than this argument, the label and the
     * code passed here have to agree. Cases 1 to 3 also reinstall myhfhgydsxyyTv's handler.
     */
    private void initJslx(int jslx) {
        switch (jslx) {
            case 1:
                view_fwxs.setVisibility(View.VISIBLE);
                xmmcView.setVisibility(View.VISIBLE);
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
                // Follows the current No selection, so loading a record or switching back to code
                // 1 keeps the yhdzyy row consistent with the toggle.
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

                // Each case installs a handler whose sheet lists JflzMyhfhgydsx.getList with that
                // case's number, so the reasons offered follow the type. The default branch
                // installs none and keeps whatever handler an earlier call left.
                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(1).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(1).get(i).intValue()),
                                    PubDef.JflzMyhfhgydsx.getList(1).get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
            // Cases 2 and 3 differ only in that 2 shows lyqkView and hides sfyncpxgView, and 3
            // does the opposite.
            case 2:
                // 公共服务项目
                xmmcView.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.VISIBLE);
                jsztmcView.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.VISIBLE);
                sffpxmView.setVisibility(View.VISIBLE);
                sfymqyqView.setVisibility(View.VISIBLE);
                // Like yhdzyy under case 1, bmmc visibility here follows the current yes selection
                // instead of being forced.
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

                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(2).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(2).get(i).intValue()),
                                    PubDef.JflzMyhfhgydsx.getList(2).get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
                // 产业项目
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

                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog = new ActionSheetDialog(getActivity()).build().setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(3).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(3).get(i).intValue()),
                                    PubDef.JflzMyhfhgydsx.getList(3).get(i).intValue(), ActionSheetDialog.SheetItemColor.Blue,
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
            // Hides the section titles, the dividers and qtView, and shows the residential rows.
            // Containers not named here keep whatever visibility they already had.
            default:
                view_fwxs.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.VISIBLE);
                view_jfyy.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.GONE);
                jbxxTileView.setVisibility(View.GONE);
                glxxTitleView.setVisibility(View.GONE);
                qtTilteView.setVisibility(View.GONE);
                qtView.setVisibility(View.GONE);
                divider_jbxx.setVisibility(View.GONE);
                divider_glxx.setVisibility(View.GONE);
                divider_qt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up every widget under rootView and attaches the input rules and keyboard listener. It
     * must run before initDatas and initClick, which use these fields.
     */
    private void initView() {
        scrollView = (ContentScrollView) rootView.findViewById(R.id.scroll_view);
        view_other_info = rootView.findViewById(R.id.view_other_info);
        view_sxxx = rootView.findViewById(R.id.view_sxxx);
        photoFl = (FrameLayout) rootView.findViewById(R.id.frame_photo_container_jflx);
        view_zdxx = rootView.findViewById(R.id.view_zdxx);
        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);
        btnSxxx = (TextView) rootView.findViewById(R.id.tv_sxxx);
        btnSdzp = (TextView) rootView.findViewById(R.id.tv_sdzp);
        zdbhTv = (TextView) rootView.findViewById(R.id.tv_zdbh);
        zdmjTv = (TextView) rootView.findViewById(R.id.tv_zdmj);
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
        view_jsdwxz = rootView.findViewById(R.id.view_jsdwxz);
        cxghqkTv = (TextView) rootView.findViewById(R.id.tv_cxghqk);
        tdghqkTv = (TextView) rootView.findViewById(R.id.tv_tdghqk);
        et_cgbdqgdmj = (EditText) rootView.findViewById(R.id.et_cgbdqgdmj);
        // Keeps at most two digits after the first dot.
        et_cgbdqgdmj.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 删除“.”后面超过2位后的数据
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                // -1 means there is no dot and 0 means the dot is the first character. In both
                // cases the text is left as typed.
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    // Removes one character past the second decimal. For example, in "12.345" the
                    // dot is at 2, the length gives 6-2-1=3>2, and index 5 is deleted, leaving
                    // "12.34". The delete fires this watcher again, so a longer pasted tail is
                    // trimmed one character per pass.
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        view_cgbdqgdmj = rootView.findViewById(R.id.view_cgbdqgdmj);
        zytdmjEt = (EditText) rootView.findViewById(R.id.et_zytdmj);
        zygdmjEt = (EditText) rootView.findViewById(R.id.et_zygdmj);
        sfssYesIv = (ImageView) rootView.findViewById(R.id.iv_sfss_yes);
        sfssNoIv = (ImageView) rootView.findViewById(R.id.iv_sfss_no);
        descEt = (EditText) rootView.findViewById(R.id.et_desc);

        signIv = (ImageView) rootView.findViewById(R.id.sign_img);
        xmmcView = rootView.findViewById(R.id.view_xmmc);
        jsztmcView = rootView.findViewById(R.id.view_jsztmc);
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
        viewJflzJbxx = (LinearLayout) rootView.findViewById(R.id.view_jflz_jbxx);

        xmmcEt = (EditText) rootView.findViewById(R.id.et_xmmc);
        jsztmcEt = (EditText) rootView.findViewById(R.id.et_jsztmc);
        grxmEt = (EditText) rootView.findViewById(R.id.et_grxm);

        grsfzhEt = (EditText) rootView.findViewById(R.id.et_grsfzh);
        sfsjbmymqyqYesIv = (ImageView) rootView.findViewById(R.id.iv_sfymqyq_yes);
        sfsjbmymqyqNoIv = (ImageView) rootView.findViewById(R.id.iv_sfymqyq_no);
        bmmcTv = (TextView) rootView.findViewById(R.id.tv_bmmc);
        ybcncpdscxgYesIv = (ImageView) rootView
                .findViewById(R.id.iv_sfyncpxg_yes);
        ybcncpdscxgNoIv = (ImageView) rootView.findViewById(R.id.iv_sfyncpxg_no);
        lyqkTv = (TextView) rootView.findViewById(R.id.tv_lyqk);
        glxxTv = (TextView) rootView.findViewById(R.id.tv_glxx);
        detailGlxx = (LinearLayout) rootView.findViewById(R.id.view_jflz_glxx);
        yhdzyyTv = (TextView) rootView.findViewById(R.id.tv_yhdzyy);
        zyyjjbntmjEt = (EditText) rootView
                .findViewById(R.id.et_zyyjjbntmj);
        // Same two-decimal trim as et_cgbdqgdmj.
        zyyjjbntmjEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 删除“.”后面超过2位后的数据
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        zygdlxTv = (TextView) rootView.findViewById(R.id.tv_zygdlx);
        ydsxqkTv = (TextView) rootView.findViewById(R.id.tv_ydsxqk);
        myhfhgydsxyyTv = (TextView) rootView.findViewById(R.id.tv_myhfhgydsxyy);
        sfbxzcfYesIv = (ImageView) rootView.findViewById(R.id.iv_sfbxzcf_yes);
        sfbxzcfNoIv = (ImageView) rootView.findViewById(R.id.iv_sfbxzcf_no);
        fysfslYesIv = (ImageView) rootView.findViewById(R.id.iv_fysfsl_yes);
        fysfslNoIv = (ImageView) rootView.findViewById(R.id.iv_fysfsl_no);
        qtTv = (TextView) rootView.findViewById(R.id.tv_qt);
        qtView = rootView.findViewById(R.id.fz2_qt_view);
        jbxxTileView = rootView.findViewById(R.id.fz2_jbxx_title_view);
        glxxTitleView = rootView.findViewById(R.id.fz2_glxx_title_view);
        qtTilteView = rootView.findViewById(R.id.fz2_qt_title_view);
        divider_jbxx = rootView.findViewById(R.id.divider_jbxx);
        divider_glxx = rootView.findViewById(R.id.divider_glxx);
        divider_qt = rootView.findViewById(R.id.divider_qt);

        // Same two-decimal trim, applied to the total-area field.
        zytdmjEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 删除“.”后面超过2位后的数据
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // Same two-decimal trim, applied to the occupied-area field.
        zygdmjEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 删除“.”后面超过2位后的数据
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // When focus leaves, this compares the two areas. An empty total skips the check, and an
        // empty occupied area counts as 0. For example, a total of 100 with an occupied area of
        // 120 shows the toast. The check only warns; the text stays as typed.
        zytdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //失去焦点
                    if (zytdmjEt.getText() == null || TextUtils.isEmpty(zytdmjEt.getText().toString())) {
                        return;
                    }
                    double zytdmj = StringUtil.getDouble(zytdmjEt.getText().toString(), 0.0);
                    double zygdmj = 0;
                    if (zygdmjEt.getText() != null && !TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                        zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(), 0.0);
                    }
                    // Equal values pass. save uses the same rule when it decides whether to write
                    // the pair.
                    if (zytdmj < zygdmj) {
                        ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                    }
                }
            }
        });
        // The same check, run from the occupied field. An empty total here skips the warning
        // instead of counting as 0.
        zygdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //失去焦点
                    if (zygdmjEt.getText() == null || TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                        return;
                    }
                    double zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(), 0.0);
                    if (zytdmjEt.getText() != null && !TextUtils.isEmpty(zytdmjEt.getText().toString())
                            && StringUtil.getDouble(zytdmjEt.getText().toString(), 0.0) < zygdmj) {
                        ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                    }
                }
            }
        });

        grxmEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires only when the length is exactly 50. This watcher sets no limit, so longer
                // text is accepted with no further toast.
                if (editable.length() == 50) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "个人姓名最多输入50字");
                }
            }
        });
        // Allows only digits and X/x. The length filter below caps the input at 18 characters, the
        // longer of the two forms personIdValidation accepts.
        grsfzhEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        grsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //失去焦点
                    if (grsfzhEt.getText() == null || TextUtils.isEmpty(grsfzhEt.getText().toString())) {
                        return;
                    }
                    String grsfzh = grsfzhEt.getText().toString();
                    // An invalid ID only raises a toast. save silently skips storing it, and
                    // checkChange ignores it.
                    if (!personIdValidation(grsfzh)) {
                        Toast.makeText(getActivity(), "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //限制字符长度
        InputFilter[] filters = {new InputFilter.LengthFilter(18)};
        grsfzhEt.setFilters(filters);


        jsdwmcEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Like the name field, the warning appears only when the length is exactly 255.
                if (editable.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "单位名称最多输入255字");
                }
            }
        });
        xmmcEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "项目名称最多输入255字");
                }
            }
        });
        jsztmcEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "建设主体名称最多输入255字");
                }
            }
        });
        // Treats the keyboard as open when more than a third of the screen is covered below the
        // visible frame. For example, with a root height of 1920 and a visible bottom of 1000, the
        // difference is 920, which exceeds 640, so the report is open.
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                boolean isOpen = screenHeight - r.bottom > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isOpen);
                }
            }
        };
        // Registered through descEt's tree observer. onDestroyView unregisters it through the
        // decor view's observer.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
        setEditTextFocusChange();
    }

    private void setEditTextFocusChange() {
    }

    @Override
    public void addAudio(Media media) {

    }

    /**
     * Returns false only when every widget matches the record; any difference, at any level of the
     * nested checks, falls through to true. It dereferences taskLzgdTb, so it needs a loaded
     * record. It also rewrites the record's zero yes/no flags to 1 as a side effect.
     */
    @Override
    public boolean checkChange() {
        // First gate: the jslx code, the trimmed bcsm and the signature. A signature counts as
        // unchanged when none was captured or the captured one equals originSign.
        if (taskLzgdTb.getJslx() == PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim())
                && descEt.getText().toString()
                .trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getBcsm(), "null", "")) &&
                (TextUtils.isEmpty(newSign) || newSign.equals(originSign))) {
            try {
                // An empty date counts as unchanged. A date whose stamp string differs from m_kgsj
                // returns true at once, and a ParseException falls through as unchanged.
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    if (!TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd")
                            .equals(m_kgsj)) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Picker fields are compared as codes. PubDef maps the label back to a code, and the
            // record value goes through getStringIgnoreCase with a replacement for the text null.
            // An empty label must therefore map to the same code the record's missing value
            // becomes.
            if (PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_xz(), "null", "0"))
                    && PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwlb(), "null", "0"))
                    && PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwxs(), "null", ""))
                    && PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJfyy(), "null", "0"))
                    && (isYhyz ? "2" : "1").equals(StringUtil.getString(taskLzgdTb.getSffhyhyzzc(), "null", "1"))
                    && jsdwmcEt
                    .getText().toString().trim()
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getDwmc(), "null", ""))
                    && PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sfbccm() + "", "null", "0"))
                    && PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim())
                    .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zzmm(), "null", "0"))
                    && et_cgbdqgdmj.getText().toString().trim()
                    .equals(taskLzgdTb.getCgbdqfddzjdmj() + "")) {
                // A stored 0 is rewritten to 1 so that an unset flag equals the default No state.
                // For example, a record holding 0 with No selected gives isfpxm false, 1 equals 1,
                // and the field matches.
                if (taskLzgdTb.getSffpxm() == 0) {
                    taskLzgdTb.setSffpxm(1);
                }
                if ((isfpxm ? 2 : 1) == taskLzgdTb.getSffpxm()
                        && PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim())
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTdqdfs(), "null", "0"))
                        && PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim())
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSfcz(), "null", ""))
                        && zytdmjEt.getText().toString().trim()
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getQztdmj() + "", "null", ""))
                        && zygdmjEt.getText().toString().trim()
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getZygdmj() + "", "null", ""))
                        && PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim())
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFhcxghqk(), "null", "0"))
                        && PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim())
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFhtdlyztghqk(), "null", ""))
                        && PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim())
                        .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFhcxghqk(), "null", "0"))) {
                    // Same 0-to-1 normalisation for sfss before the comparison.
                    if (taskLzgdTb.getSfss() == 0) {
                        taskLzgdTb.setSfss(1);
                    }
                    if ((isSfss ? 2 : 1) == taskLzgdTb.getSfss()
                            && xmmcEt.getText().toString().trim()
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getXmmc() + "", "null", ""))
                            && PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString())
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getBmmc(), "null", "0"))
                            && zyyjjbntmjEt
                            .getText().toString().trim()
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getZyyjjbntmj() + "", "null", ""))
                            && (StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString().trim()), 0) == taskLzgdTb
                            .getYhdzyy())
                            && StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText()
                            .toString()), 0) == taskLzgdTb.getZygdlx()
                            && StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0) == taskLzgdTb
                            .getYdsxqk()
                            && StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv
                            .getText()
                            .toString()), 0) == taskLzgdTb.getMyhfhgydsxyy()
                            && PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString())
                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getLyqk(), "null", "0"))) {
                        if (taskLzgdTb.getFysfsl() == 0) {
                            taskLzgdTb.setFysfsl(1);
                        }
                        // A pair matches when neither image is selected, or when the selected one
                        // agrees with the record: 2 for yes, 1 for no. For example, yes selected
                        // against a stored 1 fails and leads to true.
                        if ((!fysfslYesIv.isSelected() || taskLzgdTb.getFysfsl() == 2)
                                && (!fysfslNoIv.isSelected() || taskLzgdTb.getFysfsl() == 1)) {
                            if (taskLzgdTb.getSfsjbmymqyq() == 0) {
                                taskLzgdTb.setSfsjbmymqyq(1);
                            }
                            if ((!sfsjbmymqyqYesIv.isSelected() || taskLzgdTb.getSfsjbmymqyq() == 2)
                                    && (!sfsjbmymqyqNoIv.isSelected() || taskLzgdTb.getSfsjbmymqyq() == 1)) {
                                if (taskLzgdTb.getYbcncpdscxg() == 0) {
                                    taskLzgdTb.setYbcncpdscxg(1);
                                }
                                if ((!ybcncpdscxgYesIv.isSelected() || taskLzgdTb.getYbcncpdscxg() == 2)
                                        && (!ybcncpdscxgNoIv.isSelected() || taskLzgdTb.getYbcncpdscxg() == 1)) {
                                    if (taskLzgdTb.getSfbxzcf() == 0) {
                                        taskLzgdTb.setSfbxzcf(1);
                                    }
                                    if ((!sfbxzcfYesIv.isSelected() || taskLzgdTb.getSfbxzcf() == 2)
                                            && (!sfbxzcfNoIv.isSelected() || taskLzgdTb.getSfbxzcf() == 1)
                                            && grxmEt.getText().toString().trim()
                                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getGrxm() + "", "null", ""))
                                            && (grsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb
                                            .getGrsfzh()
                                            + "", "null", "")) || !personIdValidation(grsfzhEt.getText().toString()))
                                            && jsztmcEt.getText().toString().trim()
                                            .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJsztmc() + "", "null", ""))) {
                                        // The only path that reports no change.
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Always false; only checkChange and checkPhotoChange detect edits.
        return false;
    }

    public boolean checkPhotoChange() {
        // Needs initDatas to have run, since fragment is created there.
        return fragment.checkChange();
    }

    public TaskJflzFw getTaskLzgdTb() {
        return taskLzgdTb;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SIGN_FZ && data != null) {
                newSign = data.getStringExtra("sign");
                // Without a record, newSign is still kept for save, but nothing is shown.
                if (taskLzgdTb != null) {
                    taskLzgdTb.setSign(newSign);
                    if (signIv != null) {
                        signIv.setImageBitmap(BitmapFactory
                                .decodeByteArray(Base64Codec.decode(newSign), 0, Base64Codec
                                        .decode(newSign).length));
                    }
                }

            }
        }
    }

    public void onBackPhotoClick() {
        if (fragment != null) {
            fragment.onBackPhotoClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three init calls must stay in this order. initView finds the widgets, initDatas
        // fills them and sets the state initFwlx reads, and initClick wires handlers onto the same
        // widgets.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_wyxx_fz2, container, false);
        initView();
        initDatas();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the keyboard listener and nulls the field, so a repeated call skips this
        // block.
        if (keyBoardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyBoardLayoutListener);
            keyBoardLayoutListener = null;
        }
        super.onDestroyView();
    }

    public void onDelPhotoClick() {
        if (fragment != null) {
            fragment.onDelPhotoClick();
        }
    }

    public void onSavePhotoClick() {
        if (fragment != null) {
            fragment.onSavePhotoClick();
        }
    }

    /**
     * 身份证验证
     */
    public boolean personIdValidation(String personIdNum) {
        // Accepts two shapes. The first is 18 characters: a non-zero digit, five digits, a prefix
        // of 18, 19 or 2x/3x plus two digits, a month 01 to 12, a day pattern, three digits, and a
        // final digit or X/x. The second is 15 characters: the same head without the prefix, two
        // digits, and a final digit or X/x. The day pattern also accepts 29 in any month.
        return personIdNum.matches("(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)");
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskJflzFw) {
            TaskJflzFw f = (TaskJflzFw) gallery;
            f.setBcsm(descEt.getText().toString().trim());
            f.setJslx(PubDef.JflzJslx
                    .getCodeFromStr(jslxTv.getText().toString().trim()));
            f.setFwxs(PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()));
            f.setFwlb(PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            f.setJfyy(PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()));
            // Stored as the String "2" or "1", unlike the int flags set below.
            f.setSffhyhyzzc(isYhyz ? "2" : "1");
            f.setDwmc(jsdwmcEt.getText().toString().trim());
            f.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()));
            f.setJszt_sfbccm(StringUtil.getInt(PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()), 0));
            f.setJszt_zzmm(PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()));
            // StringUtil.getDouble receives the trimmed text with 0.0 as its second argument.
            f.setCgbdqfddzjdmj(StringUtil.getDouble(et_cgbdqgdmj.getText().toString().trim(), 0.0));
            f.setSffpxm(isfpxm ? 2 : 1);

            f.setTdqdfs(PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()));
            // Only a freshly captured signature is written; otherwise the record keeps its
            // existing one.
            if (newSign != null)
                f.setSign(newSign);
            try {
                // An empty date leaves the record's kgsj as it was. Unparseable text is logged and
                // also leaves it unchanged.
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    f.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            f.setSfcz(PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()));
            double zytdmj = StringUtil.getDouble(zytdmjEt.getText().toString().trim(), 0.0);
            double zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString().trim(), 0.0);
            // 总用地面积要比占用耕地面积大
            if (zytdmj >= zygdmj) {
                f.setQztdmj(zytdmj);
                f.setZygdmj(zygdmj);
            }
            f.setFhcxghqk(PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()));
            f.setFhtdlyztghqk(PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()));
            f.setSfss(isSfss ? 2 : 1);

            f.setXmmc(StringUtil.getString(xmmcEt.getText().toString(), ""));
            f.setBmmc(PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()));
            f.setZyyjjbntmj(StringUtil.getDouble(zyyjjbntmjEt.getText().toString(), 0.0));

            f.setYhdzyy(StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString()), 0));
            f.setZygdlx(StringUtil.getInt(
                    PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0));

            f.setYdsxqk(StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0));

            f.setMyhfhgydsxyy(StringUtil.getInt(
                    PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0));

            // Yes writes 2, no writes 1, and neither selected writes 0. Pairs that clearData or
            // initDatas last set always have one side selected.
            f.setFysfsl(fysfslYesIv.isSelected() ? 2 : fysfslNoIv.isSelected() ? 1 : 0);
            f.setSfsjbmymqyq(sfsjbmymqyqYesIv.isSelected() ? 2 : sfsjbmymqyqNoIv.isSelected() ? 1 : 0);

            f.setLyqk(StringUtil.getString(PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()), "0"));

            f.setYbcncpdscxg(ybcncpdscxgYesIv.isSelected() ? 2 : ybcncpdscxgNoIv.isSelected() ? 1 : 0);

            f.setSfbxzcf(sfbxzcfYesIv.isSelected() ? 2 : sfbxzcfNoIv.isSelected() ? 1 : 0);

            f.setGrxm(StringUtil.getString(grxmEt.getText().toString(), ""));
            if (grsfzhEt != null) {
                String grsfzh = grsfzhEt.getText().toString();
                // An ID that fails validation is not written, so the record keeps its previous ID.
                if (personIdValidation(grsfzh)) {
                    f.setGrsfzh(grsfzh);
                }
            }
            f.setJsztmc(StringUtil.getString(jsztmcEt.getText().toString(), ""));
        }
        return true;
    }

    /**
     * The same switch the two tab buttons make, minus the tab colours. The scroll to the top
     * happens in both directions.
     */
    public void setInfoVisible(boolean flag) {
        if (flag) {
            view_sxxx.setVisibility(View.VISIBLE);
            photoFl.setVisibility(View.GONE);
        } else {
            view_sxxx.setVisibility(View.GONE);
            photoFl.setVisibility(View.VISIBLE);
        }
        scrollView.scrollTo(0, 0);
    }

    public void setMj(String mj) {
        // zdmjTv always gets the unit appended, so an empty mj shows "m²" alone. fwmjEt changes
        // only for non-empty input; for example, "35.2" puts "35.2m²" in both views. An input of
        // null becomes "m²" in fwmjEt.
        zdmjTv.setText(mj + "m²");
        if (!TextUtils.isEmpty(mj)) {
            fwmjEt.setText(StringUtil.getStringIgnoreCase(mj, "null", "") + "m²");
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        // Swaps in a new TaskJflzFw and re-runs initDatas, which refills the widgets and replaces
        // the photo fragment. Any other Gallery, or null, is ignored.
        if (gallery != null &&
                gallery instanceof TaskJflzFw) {
            taskLzgdTb = (TaskJflzFw) gallery;
            initDatas();
        }
    }

    public void setTaskLzgdTb(TaskJflzFw taskLzgdTb) {
        // Only stores the record; the widgets keep their current values until initDatas runs
        // again.
        this.taskLzgdTb = taskLzgdTb;
    }


}
