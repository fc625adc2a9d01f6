/*
 * Shows and edits the basic attributes of one TaskJflzPrj: read-only labels, two editable text
 * fields, and three single-choice pickers for the mpjg code, the sffz code and a result label.
 * onCreateView finds the views, fills them from the held task and then wires the taps, while
 * setOriginPrj swaps the task and refills everything. The chosen codes live in mMpjg and m_Sffz,
 * which the tap handlers and swithMpjg/swithSffz change and report to an optional
 * ChangeFzListener. save copies the edits into a given task, and checkChange compares them with
 * the held one.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class JFLZJbxxFragment extends BaseJbxxFragment {
    /**
     * Reassigned with a freshly built sheet on every tap of viewMpjg, viewSffz or viewResult, so
     * it only refers to the most recently opened sheet.
     */
    private ActionSheetDialog dialog;
    private TextView tvTbbh;
    private TextView tvXzqmc;
    private TextView tvFwzl;
    private EditText etZu;
    private EditText etMph;
    private TextView tvTbmj;
    private View view_fz_no;
    private View view_fz_yes;
    private ImageView ivFzNo;
    private ImageView ivFzYes;
    private View viewMpjg;
    private View viewSffz;
    private View viewResult;//处理结果
    private TextView tvMpjg;
    private TextView tvSffz;
    private TextView tvResult;//处理结果


    //摸排结果 1：属于摸排范围 2：不属于 摸排范围
    private int mMpjg;
    //处理方式 1:分割为多个房屋 2:重新勾绘房屋边界 3:使用下发图斑边界
    private int m_Sffz;
    //处理结果
    private String mResult;
    //选项卡
    private List<SelectBean> mpjgSelectList = new ArrayList<>();
    /**
     * Each list is rebuilt by initData, and its entries become the sheet items with id as the item
     * tag.
     */
    private List<SelectBean> sffzSelectList = new ArrayList<>();
    private List<SelectBean> resultSelectList = new ArrayList<>();


    private View rootView;
    /**
     * Stays null unless a TaskJflzPrj reaches the constructor or setOriginPrj; while null,
     * initData fills nothing and checkChange returns false.
     */
    private TaskJflzPrj taskLzgdPrj;
    private Context mContext;
    private StringBuffer strErr = new StringBuffer();
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    //切换勾绘或者房屋分割点击方法，0表示默认值，1表示分割，2表示 勾绘，3表示 利用下发图斑的边界
    public interface ChangeFzListener {
        /**
         * Fired by the view_fz_yes/view_fz_no taps with true for the split choice (sffz 1) and
         * false for sffz 2.
         */
        void onChangeFz(boolean checked);

        /**
         * Fired by swithSffz with the tag of the sheet item picked, for example 3 for the
         * tobe-issued boundary option.
         */
        void onChangeFz(int sffz);

        /**
         * Fired by swithMpjg with true only when the new mpjg code is 1.
         */
        void onChangeMpjg(boolean isSsmp);
    }

    private ChangeFzListener changeFzListener;

    public void setChangeFzListener(ChangeFzListener changeFzListener) {
        this.changeFzListener = changeFzListener;
    }

    /**
     * Only a TaskJflzPrj is kept; any other TaskPrj, or null, leaves taskLzgdPrj null. Android
     * recreates fragments through the no-argument constructor, which also leaves the task null
     * until setOriginPrj supplies one.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZJbxxFragment(TaskPrj taskPrj) {
        if(taskPrj instanceof TaskJflzPrj){
            this.taskLzgdPrj = (TaskJflzPrj) taskPrj;
        }
    }

    public JFLZJbxxFragment() {

    }

    /**
     * isSelect is fixed when the bean is built in initData and is only read there to pick the
     * label to show; later picks change the codes, not these flags.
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
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The order below matters: initData writes into widgets that initView looks up, and
        // initClick attaches handlers to the same views.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    //初始化id
    private void initView() {
        tvTbbh = rootView.findViewById(R.id.tvTbbh);
        tvXzqmc = rootView.findViewById(R.id.tvXzqmc);
        tvFwzl = rootView.findViewById(R.id.tvFwzl);
        etZu = rootView.findViewById(R.id.etZu);
        etMph = rootView.findViewById(R.id.etMph);
        tvTbmj = rootView.findViewById(R.id.tvTbmj);


        view_fz_no = rootView.findViewById(R.id.view_fz_no);
        view_fz_yes = rootView.findViewById(R.id.view_fz_yes);
        ivFzNo = rootView.findViewById(R.id.iv_fz_no);
        ivFzYes = rootView.findViewById(R.id.iv_fz_yes);

        viewMpjg = rootView.findViewById(R.id.viewMpjg);
        viewSffz = rootView.findViewById(R.id.viewSffz);
        viewResult = rootView.findViewById(R.id.viewResult);

        tvMpjg = rootView.findViewById(R.id.tvMpjg);
        tvSffz = rootView.findViewById(R.id.tvSffz);
        tvResult = rootView.findViewById(R.id.tvResult);

        etZu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is for exactly 255 characters, so the toast appears on each edit that
                // leaves the text at that length, including setText from initData.
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "最多输入255字");
                }
            }
        });
        etMph.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "最多输入255字");
                }
            }
        });
    }

    //给view设置数据
    private void initData() {
        if (taskLzgdPrj != null) {
            tvTbbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getTbbh(), "null", ""));
            tvXzqmc.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getXzqmc(), "null", ""));
            tvFwzl.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getFwzl(), "null", ""));
            etZu.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getZu(), "null", ""));
            etMph.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getMph(), "null", ""));
            // With no area the tvTbmj label keeps its layout text; otherwise the value goes
            // through the same "null" normalisation, is parsed with 0.0 as the fallback, and is
            // shown with two decimals, so "12.5" becomes "12.50m²".
            if (!TextUtils.isEmpty(taskLzgdPrj.getArea())) {
                DecimalFormat df = new DecimalFormat("##0.00");
                double dArea = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdPrj.getArea(), "null", ""), 0.0);
                tvTbmj.setText(df.format(dArea) + "m²");
            }

            m_Sffz = taskLzgdPrj.getSffz();
            // Only codes 0, 1 and 2 set the two icons; code 3 (or any other) leaves them as they
            // were.
            if (taskLzgdPrj.getSffz() == 0) {
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(false);
            } else if (taskLzgdPrj.getSffz() == 1) {
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(true);
            } else if (taskLzgdPrj.getSffz() == 2) {
                ivFzNo.setSelected(true);
                ivFzYes.setSelected(false);
            }

            // The sffz picker is hidden first and shown again only if mpjg code 1 is the selected
            // bean; with code 0 or any other unknown value no bean matches, tvMpjg keeps its text
            // and the picker stays hidden.
            mMpjg=taskLzgdPrj.getMpjg();
            //默认只有选择属于摸排范围，才可以选择处理方式
            viewSffz.setVisibility(View.GONE);
            mpjgSelectList.clear();
            mpjgSelectList.add(new SelectBean(1, "属于摸排范围", 1 ==mMpjg));
            mpjgSelectList.add(new SelectBean(2, "不属于摸排范围", 2 ==mMpjg));
            for (SelectBean bean : mpjgSelectList) {
                if (bean.isSelect) {
                    tvMpjg.setText(bean.name);
                    if (1 ==bean.id) {
                        viewSffz.setVisibility(View.VISIBLE);
                    } else {
                        viewSffz.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            //处理方式
            sffzSelectList.clear();
            // Type "FW" tasks get only options 2 and 3, so a stored sffz of 1 matches no bean and
            // tvSffz keeps whatever text it had.
            if ("FW".equals(taskLzgdPrj.getType())){
                sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 ==m_Sffz));
                sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 ==m_Sffz));
            }else {
                sffzSelectList.add(new SelectBean(1, "分割为多个房屋，分别勾绘边界", 1 ==m_Sffz));
                sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 ==m_Sffz));
                sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 ==m_Sffz));
            }
            for (SelectBean bean : sffzSelectList) {
                if (bean.isSelect) {
                    tvSffz.setText(bean.name);
                }
            }
            //处理结果
            resultSelectList.clear();
            // Result options are always rebuilt unselected, so tvResult is not filled from the
            // task here.
            resultSelectList.add(new SelectBean(1, "设施农用地", false));
            resultSelectList.add(new SelectBean(2, "临时用地", false));
            resultSelectList.add(new SelectBean(3, "已拆除", false));
            resultSelectList.add(new SelectBean(4, "伪变化", false));
            resultSelectList.add(new SelectBean(5, "其他", false));
            // Runs after the mpjg loop, so for "FW" tasks both pickers end up hidden even when
            // mpjg is 1.
            if ("FW".equals(taskLzgdPrj.getType())) {
                viewMpjg.setVisibility(View.GONE);
                viewSffz.setVisibility(View.GONE);
            }
        }
    }


    //给控件设置点击事件
    private void initClick() {
        // The yes/no views set m_Sffz directly (2 for no, 1 for yes) and update the icons, but
        // leave tvSffz untouched.
        view_fz_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Sffz = 2;
                ivFzNo.setSelected(true);
                ivFzYes.setSelected(false);
                if (changeFzListener != null) {
                    changeFzListener.onChangeFz(false);
                }
            }
        });
        view_fz_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Sffz = 1;
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(true);
                if (changeFzListener != null) {
                    changeFzListener.onChangeFz(true);
                }
            }
        });
        viewMpjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择摸排结果");
                for (int i = 0; i < mpjgSelectList.size(); i++) {
                    dialog.addItem(mpjgSelectList.get(i).name, mpjgSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(final ActionSheetDialog.SheetItem item) {
                                    // Choosing any item other than tag 1 while the DAO counts more
                                    // than zero non-main houses for this task asks for
                                    // confirmation first; tag 1, or a count of zero, switches at
                                    // once. The switch itself only updates this fragment and
                                    // notifies the listener.
                                    if(GalleryDao.getInstance(mContext).getJflzFwsNotMainSize(taskLzgdPrj.getId(),strErr) > 0 && item.tag != 1){
                                        // This local dialog shadows the field of the same name;
                                        // confirming dismisses it and then applies the pick,
                                        // cancelling dismisses it and leaves the codes unchanged.
                                        final MessageDialog2 dialog = new MessageDialog2(mContext,"是否确认删除","切换后，已新增的房屋将会被删除？",1);
                                        dialog.setButtonTexts("取消 ","切换并删除");
                                        dialog.setListener(new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                                swithMpjg(item);
                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        // The size is applied after show(), as a fraction of the
                                        // screen width and height.
                                        dialog.setSize(0.95D, 0.28D);
                                    } else {
                                        swithMpjg(item);
                                    }


                                }
                            });
                }
                dialog.show();
            }
        });
        viewSffz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < sffzSelectList.size(); i++) {
                    dialog.addItem(sffzSelectList.get(i).name, sffzSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(final ActionSheetDialog.SheetItem item) {
                                    // Same guard as the mpjg sheet: in this list tag 1 is the
                                    // split option, which needs no confirmation.
                                    if(GalleryDao.getInstance(mContext).getJflzFwsNotMainSize(taskLzgdPrj.getId(),strErr) > 0 && item.tag != 1){
                                        final MessageDialog2 dialog = new MessageDialog2(mContext,"是否确认删除","切换后，已新增的房屋将会被删除？",1);
                                        dialog.setButtonTexts("取消 ","切换并删除");
                                        dialog.setListener(new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                                swithSffz(item);
                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        dialog.setSize(0.95D, 0.28D);
                                    } else {
                                        swithSffz(item);
                                    }
                                }
                            });
                }
                dialog.show();
            }
        });
        // The result pick only sets mResult and the label; it does not go through the listener or
        // a confirmation.
        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog =
                        new ActionSheetDialog(getActivity())
                                .build()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    mResult = item.label;
                                    tvResult.setText(item.label);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    /**
     * Applies a confirmed mpjg pick: labels for sffz and result are cleared and m_Sffz is reset to
     * 0, so a later save writes sffz 0 until a new method is chosen.
     */
    private void swithMpjg(ActionSheetDialog.SheetItem item) {
        tvMpjg.setText(item.label);
        tvSffz.setText("");
        tvResult.setText("");
        mMpjg = item.tag;
        //如果摸排结果是属于摸排范围则显示处理方式，处理方式需要重新填写
        m_Sffz = 0;
        // Example: picking tag 2 hides the sffz picker and sends onChangeMpjg(false); picking tag
        // 1 shows it and sends true.
        if (mMpjg == 1) {
            viewSffz.setVisibility(View.VISIBLE);
        } else {
            viewSffz.setVisibility(View.GONE);
        }
        if (changeFzListener != null) {
            changeFzListener.onChangeMpjg(mMpjg == 1);
        }
    }

    /**
     * Applies a confirmed sffz pick by storing the item tag, showing its label and reporting the
     * tag.
     */
    private void swithSffz(ActionSheetDialog.SheetItem item) {
        m_Sffz = item.tag;
        tvSffz.setText(item.label);
        if (changeFzListener != null) {
            changeFzListener.onChangeFz(item.tag);
        }
    }

    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        // A non-TaskJflzPrj argument keeps the previous task, yet initData still runs and reloads
        // every widget and both codes from that task, dropping unsaved picks.
        if(taskPrj instanceof TaskJflzPrj) {
            this.taskLzgdPrj = (TaskJflzPrj) taskPrj;
        }
        initData();
    }


    /**
     * Writes only zu, mph, sffz and mpjg into the given task, and only if it is a TaskJflzPrj;
     * text fields are trimmed, and the codes are whatever the picks or taps last set.
     */
    @Override
    public void save(TaskPrj taskPrj) {
        if(taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj taskLzgd = (TaskJflzPrj) taskPrj;
            taskLzgd.setZu(etZu.getText() != null ? etZu.getText().toString().trim() : "");
            taskLzgd.setMph(etMph.getText() != null ? etMph.getText().toString().trim() : "");
            taskLzgd.setSffz(m_Sffz);
            taskLzgd.setMpjg(mMpjg);
        }
    }

    @Override
    public boolean checkChange() {
        // Trimmed text is compared with the task value normalised the same way initData filled the
        // field, so untouched fields compare equal; the codes are compared directly, for example
        // stored sffz 2 against a new pick of 1 reports a change.
        if (this.taskLzgdPrj != null && ((etZu != null && etZu.getText() != null && !etZu.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(this.taskLzgdPrj.getZu(), "null", ""))) || (etMph != null && etMph.getText() != null && !etMph.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(this.taskLzgdPrj.getMph(), "null", ""))) || this.taskLzgdPrj.getSffz() != m_Sffz || this.taskLzgdPrj.getMpjg() != mMpjg)) {
            return true;
        }
        // Also reached when no task is held, so a fragment without a task never reports changes.
        return false;
    }


}
