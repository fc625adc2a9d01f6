/*
 * Shows the basic fields of a TaskLzgdPrj record as read-only text and lets the user set its
 * survey result (mMpjg) and split choice (m_Sffz) through yes/no toggles and action-sheet pickers.
 * onCreateView binds the views (initView), fills them from the record (initData) and then wires
 * the handlers (initClick); setOriginPrj can later swap the record and refill. checkChange
 * compares the two held choices with the record, and save writes them to a given project. A switch
 * that may drop added houses first asks for confirmation, and each accepted change is reported
 * through ChangeFzListener.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.view.ActionSheetDialog;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 房屋基本信息填写
 */
public class LZGDJbxxFragment extends BaseJbxxFragment{
    /**
     * Set from getActivity() in onCreateView; the DAO lookups and confirmation dialogs in the
     * pickers use it.
     */
    private Context mContext;
    private View rootView;
    private TextView tvTbbh, tvXzqmc, tvFwzl, tvTbmj;
    private View view_fz_no, view_fz_yes;
    private ImageView ivFzYes, ivFzNo;
    private View viewMpjg, viewSffz, viewResult;
    private TextView tvMpjg, tvSffz, tvResult;
    private ActionSheetDialog dialog;
    //摸排结果
    private int mMpjg;
    /**
     * Current split choice: 0 means none (swithMpjg resets to it), the toggles set 1 or 2, and the
     * picker sets the chosen item's tag (1 to 3).
     */
    private int m_Sffz;
    private String mResult;
    /**
     * Rebuilt by each initData; each bean's id becomes the sheet item's tag, which the handlers
     * read back as item.tag.
     */
    private List<SelectBean> mpjgSelectList = new ArrayList<>();
    private List<SelectBean> sffzSelectList = new ArrayList<>();
    private List<SelectBean> resultSelectList = new ArrayList<>();

    private StringBuffer strErr = new StringBuffer();

    /**
     * Set only when the passed project is a TaskLzgdPrj; while it is null, initData leaves the
     * views unfilled and checkChange returns false.
     */
    private TaskLzgdPrj taskLzgdPrj;

    private ChangeFzListener changeFzListener;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Leaves taskLzgdPrj null until setOriginPrj supplies a record.
     */
    public LZGDJbxxFragment() {
    }
    /**
     * ValidFragment is suppressed because Android recreates fragments through the no-arg
     * constructor, which would leave the record unset.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDJbxxFragment(TaskPrj prj) {
        if (prj instanceof TaskLzgdPrj)
            this.taskLzgdPrj = (TaskLzgdPrj)prj;

    }
    /**
     * Precondition: initView has run, since every branch past the null check writes to bound
     * views.
     */
    private void initData() {
        if (taskLzgdPrj == null)
            return;

        tvTbbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getTbbh(), "null", ""));
        tvXzqmc.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getXzqmc(), "null", ""));
        tvFwzl.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getFwzl(), "null", ""));
        // An empty area leaves tvTbmj unchanged. Example: area "12.5" is parsed to 12.5 and shown
        // as "12.50m²".
        if (!TextUtils.isEmpty(taskLzgdPrj.getArea())) {
            // Pattern "##0.00" keeps at least one integer digit and exactly two decimals, so 0.456
            // becomes "0.46".
            DecimalFormat df = new DecimalFormat( "##0.00");
            double area = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdPrj.getArea(), "null", ""), 0.00);
            String areaStr = df.format(area);
            tvTbmj.setText(areaStr+ "m²");
        }
        // Copied so checkChange can compare the user's later choice with the stored value.
        m_Sffz = taskLzgdPrj.getSffz();
        //设置房屋是否分割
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

        // Hidden by default; the loop below shows it only when the stored result is option 1.
        viewSffz.setVisibility(View.GONE);
        //摸排结果选项
        mMpjg = taskLzgdPrj.getMpjg();
        mpjgSelectList.clear();
        // Only the bean whose id equals the stored value is marked selected; a stored 0 marks
        // none, so tvMpjg keeps its text and viewSffz stays hidden.
        mpjgSelectList.add(new SelectBean(1,"属于摸排范围",1 == mMpjg));
        mpjgSelectList.add(new SelectBean(2,"不属于摸排范围",2 == mMpjg));
        for(SelectBean bean : mpjgSelectList){
            if(!bean. isSelect){
                continue;
            }
            tvMpjg.setText(bean.name);
            if(1 == bean.id)
                viewSffz.setVisibility(View.VISIBLE);
            else
                viewSffz.setVisibility(View.GONE);
            break;
        }


        //是否分房选项
        sffzSelectList.clear();
        // FW records get only options 2 and 3, so a stored 1 on an FW record leaves tvSffz without
        // a label.
        if("FW".equals(taskLzgdPrj.getType())){
            //FW类型只有重新勾绘和使用图斑边界
            sffzSelectList.add(new SelectBean(2,"重新勾绘房屋边界",2 == m_Sffz));
            sffzSelectList.add(new SelectBean(3,"使用下发图斑边界作为房屋边界",3 == m_Sffz));
        }
        else{
            sffzSelectList.add(new SelectBean(1,"分割为多个房屋，分别勾绘边界",1 == m_Sffz));
            sffzSelectList.add(new SelectBean(2,"重新勾绘房屋边界",2 == m_Sffz));
            sffzSelectList.add(new SelectBean(3,"使用下发图斑边界作为房屋边界",3 == m_Sffz));
        }
        // There is no break, but ids are distinct, so at most one label is written.
        for (SelectBean bean : sffzSelectList) {
            if(!bean.isSelect) continue;
            tvSffz.setText(bean.name);
        }
        //结果选项
        resultSelectList.clear();
        // Result options always start unselected; no stored result is restored here.
        resultSelectList.add(new SelectBean(1,"设施农用地",false));
        resultSelectList.add(new SelectBean(2,"临时用地",false));
        resultSelectList.add(new SelectBean(3,"已拆除",false));
        resultSelectList.add(new SelectBean(4,"伪变化",false));
        resultSelectList.add(new SelectBean(5,"其他",false));
        //FW类型隐藏摸排结果和是否分房
        if("FW".equals(taskLzgdPrj.getType())){
            viewMpjg.setVisibility(View.GONE);
            viewSffz.setVisibility(View.GONE);
        }
    }
    /**
     * Must run before initData and initClick, which dereference these references.
     */
    private void initView() {
        tvTbbh = (TextView) rootView.findViewById(R.id.tvTbbh);
        tvXzqmc = (TextView) rootView.findViewById(R.id.tvXzqmc);
        tvFwzl = (TextView) rootView.findViewById(R.id.tvFwzl);
        tvTbmj = (TextView) rootView.findViewById(R.id.tvTbmj);
        view_fz_no = rootView.findViewById(R.id.view_fz_no);
        view_fz_yes = rootView.findViewById(R.id.view_fz_yes);
        ivFzNo = (ImageView) rootView.findViewById(R.id.iv_fz_no);
        ivFzYes = (ImageView) rootView.findViewById(R.id.iv_fz_yes);
        viewMpjg = rootView.findViewById(R.id.viewMpjg);
        viewSffz = rootView.findViewById(R.id.viewSffz);
        viewResult = rootView.findViewById(R.id.viewResult);
        tvMpjg = (TextView)rootView.findViewById(R.id.tvMpjg);
        tvSffz = (TextView)rootView.findViewById(R.id.tvSffz);
        tvResult = (TextView)rootView.findViewById(R.id.tvResult);
    }


    /**
     * Returns true when the split choice or the survey result differs from the record; the result
     * picker's choice is not compared.
     */
    @Override
    public boolean checkChange() {
        if (taskLzgdPrj != null) {
            if(taskLzgdPrj.getSffz() != m_Sffz || taskLzgdPrj.getMpjg() != mMpjg)
                return true;
        }

        return false;
    }

    /**
     * The order matters: views are bound, then filled, then given handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }
    private void initClick() {
        view_fz_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no" toggle stores 2 and the "yes" toggle stores 1, the same mapping
                // initData uses to select the icons; listeners get the boolean overload.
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
            public void onClick(View view) {
                m_Sffz = 1;
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(true);
                if (changeFzListener != null) {
                    changeFzListener.onChangeFz(true);
                }
            }
        });

        // The sheet is rebuilt on each click from the current mpjgSelectList, so a later initData
        // is reflected.
        viewMpjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).build().
                        setCancelable(true).
                        setCanceledOnTouchOutside(true);
                dialog.setTitle("选择摸排结果");
                for(int i = 0; i<mpjgSelectList.size();i++){
                    dialog.addItem(mpjgSelectList.get(i).name, mpjgSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(final ActionSheetDialog.SheetItem item) {
                                    // Confirmation is asked only when the DAO count for this
                                    // record is positive and the chosen tag is not 1; otherwise
                                    // the switch applies at once. Cancelling leaves every value as
                                    // it was.
                                    if (GalleryDao.getInstance(mContext).getLzgdTbsNotMainSize(taskLzgdPrj.getId(), strErr) > 0 && item.tag != 1 ) {
                                        final MessageDialog2 messageDialog = new MessageDialog2(mContext, "是否确认删除", "切换后，已新增的房屋将会被删除？", 1);
                                        messageDialog.setButtonTexts("取消 ", "切换并删除");
                                        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dlg) {
                                                dlg.dismiss();
                                                swithMpjg(item);
                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dlg) {
                                                dlg.dismiss();
                                            }
                                        });
                                        messageDialog.show();
                                        messageDialog.setSize(0.95, 0.28);
                                    } else {
                                        swithMpjg(item);
                                    }
                                }
                            });
                }
                dialog.show();
            }
        });

        // Same confirmation rule as the survey-result picker, but it applies swithSffz; picking
        // option 1 (split into several houses) never asks.
        viewSffz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().
                        setCancelable(true).
                        setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for(int i = 0; i<sffzSelectList.size();i++){
                    dialog.addItem(sffzSelectList.get(i).name, sffzSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(final ActionSheetDialog.SheetItem item) {
                                    if (GalleryDao.getInstance(mContext).getLzgdTbsNotMainSize(taskLzgdPrj.getId(), strErr) > 0 && item.tag != 1 ) {
                                        final MessageDialog2 messageDialog = new MessageDialog2(mContext, "是否确认删除", "切换后，已新增的房屋将会被删除？", 1);
                                        messageDialog.setButtonTexts("取消 ", "切换并删除");
                                        messageDialog.setListener(new MessageDialog2.OnMessageListener() {
                                            @Override
                                            public void onPositive(MessageDialog2 dlg) {
                                                dlg.dismiss();
                                                swithSffz(item);
                                            }

                                            @Override
                                            public void onNegative(MessageDialog2 dlg) {
                                                dlg.dismiss();
                                            }
                                        });
                                        messageDialog.show();
                                        messageDialog.setSize(0.95, 0.28);
                                    } else {
                                        swithSffz(item);
                                    }
                                }
                            });
                }
                dialog.show();
            }
        });

        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).build().
                        setCancelable(true).
                        setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for(int i = 0; i<resultSelectList.size();i++){
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(final ActionSheetDialog.SheetItem item) {
                                    // Only the label is stored; save does not write it.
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
     * Writes only the split choice and survey result; a project of another type is left untouched.
     */
    @Override
    public void save(TaskPrj prj) {
        if (prj instanceof TaskLzgdPrj) {
            TaskLzgdPrj jcdxPrj = (TaskLzgdPrj) prj;
            jcdxPrj.setSffz(m_Sffz);
            jcdxPrj.setMpjg(mMpjg);
        }
    }

    /**
     * Also clears the split choice and the result label, so a new split must be picked. Example:
     * with the record at mpjg 1 and sffz 2, choosing tag 2 sets mMpjg 2 and m_Sffz 0, hides the
     * split row and calls onChangeMpjg(false).
     */
    private void swithMpjg(ActionSheetDialog.SheetItem item){
        tvMpjg.setText(item.label);
        tvSffz.setText("");
        tvResult.setText("");
        mMpjg = item.tag;
        m_Sffz = 0;
        if(mMpjg == 1){
            viewSffz.setVisibility(View.VISIBLE);
        }
        else {
            viewSffz.setVisibility(View.GONE);
        }
        if (changeFzListener != null) {
            changeFzListener.onChangeMpjg(mMpjg == 1 ? true : false);
        }
    }


    /**
     * Reports through the int overload, unlike the toggles, which send a boolean.
     */
    private void swithSffz(ActionSheetDialog.SheetItem item){
        m_Sffz = item.tag;
        tvSffz.setText(item.label);
        if (changeFzListener != null) {
            changeFzListener.onChangeFz(item.tag);
        }
    }

    /**
     * 分割变化回调
     */
    public void setChangeFzListener(ChangeFzListener listener) {
        changeFzListener = listener;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister listener) {
        onKeyBoardLister = listener;
    }

    /**
     * Runs initData again, so it needs the views bound (after onCreateView) whenever the record is
     * non-null. A project of another type keeps the previous record but still refills the view.
     * Unsaved choices are overwritten from the record.
     */
    @Override
    public void setOriginPrj(TaskPrj originPrj) {
        if (originPrj instanceof TaskLzgdPrj) {
            taskLzgdPrj = (TaskLzgdPrj)originPrj;
        }
        initData();
    }


    /**
     * Callbacks: onChangeFz(boolean) comes from the toggles, onChangeFz(int) from the picker, and
     * onChangeMpjg is true only for option 1.
     */
    public interface ChangeFzListener {
        public void onChangeFz(boolean isFz);
        public void onChangeFz(int sffz);
        public void onChangeMpjg(boolean isMpjg);
    }

    /**
     * An option row whose id is both the stored code and the sheet item's tag; isSelect marks the
     * value loaded from the record.
     */
    public class SelectBean{
        public int id;
        public String name;
        public boolean isSelect;
        public SelectBean(int id, String name, boolean isSelect){
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }
}
