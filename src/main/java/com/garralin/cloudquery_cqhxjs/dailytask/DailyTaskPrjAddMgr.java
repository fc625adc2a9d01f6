/*
 * Shows a full-screen page for viewing and editing one project's name and number, with a type
 * picker, inside a container managed by BaseLayout. showLayout(TaskPrj) adds or re-shows the
 * inflated layout, stores the project and fills the fields, switching between editable inputs and
 * read-only labels by TaskPrj.isEditable for the current user. The save button checks the network,
 * login mode, empty input and duplicate names or numbers via GalleryDao, then writes the values
 * into the project and saves it on a background thread, reverting them on failure. The back button
 * warns about unsaved edits, and destroyLayout drops the views, popup and project so the next show
 * starts fresh.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.ProgressDilogUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增项目
 */
public class DailyTaskPrjAddMgr extends BaseLayout {

    private TextView tv_title;
    private EditText et_prj_name;
    private EditText et_prj_bh;
    private TextView tv_prj_name;
    private TextView tv_prj_bh;
    private TextView tv_prj_mj;
    private TextView tv_prj_type;
    private ImageView iv_edit_name;
    private ImageView iv_edit_bh;

    private View backView;

    private View ly_prj_name;
    private View ly_prj_bh;
    private View ly_prj_mj;
    private View ly_prj_type;
    private ProgressDialog progressDialog;

    private ViewGroup mDailyTaskAddPrjLayout;

    private TextView titleRightTv;

    /**
     * Project being shown; set by showLayout(TaskPrj) after the layout is added, edited in place
     * by save, and set to null by destroyLayout.
     */
    private TaskPrj taskPrj;

    /**
     * Type picker, built on the first tap of the type row and reused until destroyLayout drops it.
     */
    private PopupWindow popupWindow;
    private View popView, popBack;
    private TextView popTitle, popRighttv;
    private RecyclerView popRecyclerView;
    private CommonAdapter<SelectItem> commonAdapter;
    /**
     * Picker entries, refilled by initData for each shown project and handed to the adapter, so
     * row taps toggle these same objects.
     */
    private List<SelectItem> types = new ArrayList<>();

    /**
     * Error text buffer handed to both duplicate checks and to the background save; its contents
     * are appended to the save-failure toast.
     */
    private StringBuffer strErr = new StringBuffer();

    public DailyTaskPrjAddMgr(Context context, ViewGroup uiContainer, ManagerHub hub) {
        super(context, uiContainer, hub);
    }

    /**
     * Inflates the page and binds its views; called only from addLayout when the layout is null,
     * so after destroyLayout a fresh layout gets fresh listeners.
     */
    private void initUI() {
        mDailyTaskAddPrjLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_prj_add_layout, null);
        backView = mDailyTaskAddPrjLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskAddPrjLayout.findViewById(R.id.title_tv);
        tv_title.setText("项目信息");
        titleRightTv = (TextView) mDailyTaskAddPrjLayout.findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setSelected(true);
        titleRightTv.setText("保存");

        ly_prj_name = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_name);
        et_prj_name = (EditText) mDailyTaskAddPrjLayout.findViewById(R.id.et_prj_name);
        iv_edit_name= (ImageView) mDailyTaskAddPrjLayout.findViewById(R.id.iv_edit_name);
        tv_prj_name = (TextView) mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_name);
        ly_prj_bh = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_bh);
        et_prj_bh = (EditText) mDailyTaskAddPrjLayout.findViewById(R.id.et_prj_bh);
        tv_prj_bh = (TextView) mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_bh);
        iv_edit_bh= (ImageView) mDailyTaskAddPrjLayout.findViewById(R.id.iv_edit_bh);
        ly_prj_mj = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_mj);
        tv_prj_mj = (TextView) mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_mj);
        ly_prj_type = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_type);
        tv_prj_type = (TextView) mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_type);

        initClick();
    }

    /**
     * Does nothing when no project is set, which also leaves the type list empty.
     */
    private void initData() {
        if (taskPrj != null) {
            // Editable mode shows the EditTexts and edit icons and hides the plain labels;
            // read-only mode does the reverse and hides the save button.
            if (taskPrj.isEditable(mApp.getUserID())) {
                titleRightTv.setVisibility(View.VISIBLE);
                et_prj_name.setVisibility(View.VISIBLE);
                et_prj_bh.setVisibility(View.VISIBLE);
                tv_prj_name.setVisibility(View.GONE);
                tv_prj_bh.setVisibility(View.GONE);
                iv_edit_name.setVisibility(View.VISIBLE);
                iv_edit_bh.setVisibility(View.VISIBLE);
                et_prj_name.setFocusable(true);
                et_prj_name.setFocusableInTouchMode(true);
                et_prj_bh.setFocusable(true);
                et_prj_bh.setFocusableInTouchMode(true);
            } else {
                titleRightTv.setVisibility(View.GONE);
                et_prj_name.setVisibility(View.GONE);
                et_prj_bh.setVisibility(View.GONE);
                tv_prj_name.setVisibility(View.VISIBLE);
                tv_prj_bh.setVisibility(View.VISIBLE);
                iv_edit_name.setVisibility(View.INVISIBLE);
                iv_edit_bh.setVisibility(View.INVISIBLE);
                // Clears the type hint so a read-only project with no type shows a blank row.
                tv_prj_type.setHint("");
                et_prj_name.setFocusable(false);
                et_prj_name.setFocusableInTouchMode(false);
                et_prj_bh.setFocusable(false);
                et_prj_bh.setFocusableInTouchMode(false);
            }

            // Empty values leave the views' current text unchanged.
            if (!TextUtils.isEmpty(taskPrj.getPrjName())) {
                et_prj_name.setText(taskPrj.getPrjName());
                tv_prj_name.setText(taskPrj.getPrjName());
            }
            if (!TextUtils.isEmpty(taskPrj.getPrjNum())) {
                et_prj_bh.setText(taskPrj.getPrjNum());
                tv_prj_bh.setText(taskPrj.getPrjNum());
            }
            if (!TextUtils.isEmpty(taskPrj.getArea())) {
                tv_prj_mj.setText(taskPrj.getArea());
            }

            // Cleared first so showing another project does not append a second copy of the
            // fifteen entries.
            types.clear();
            types.add(new SelectItem("1", "国家公园", false));
            types.add(new SelectItem("2", "自然保护区", false));
            types.add(new SelectItem("3", "风景名胜区", false));
            types.add(new SelectItem("4", "自然公园", false));
            types.add(new SelectItem("5", "河道及湖泊管理范围", false));
            types.add(new SelectItem("6", "饮水水源保护区", false));
            types.add(new SelectItem("7", "海岸自然岸线", false));
            types.add(new SelectItem("8", "无居民海岛区域", false));
            types.add(new SelectItem("9", "耕地生态区域", false));
            types.add(new SelectItem("10", "林地生态区域", false));
            types.add(new SelectItem("11", "园地生态区域", false));
            types.add(new SelectItem("12", "草地生态区域", false));
            types.add(new SelectItem("13", "湿地生态区域", false));
            types.add(new SelectItem("14", "山岭生态区域", false));
            types.add(new SelectItem("15", "其他", false));

        }
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before either prompting or leaving the page.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                // Only unsaved name or number edits trigger the confirmation; otherwise the page
                // closes at once.
                if (isChanged()) {
                    MessageDialog2 dialog = new MessageDialog2(mContext, null, "修改的内容未保存，确定退出吗？", 2);
                    dialog.setListener(new MessageDialog2.OnMessageListener() {
                        @Override
                        public void onPositive(MessageDialog2 msgDialog) {
                            // Positive closes the dialog and leaves the page, dropping the edits;
                            // negative only closes the dialog.
                            dialog.dismiss();
                            backBtnClick();
                        }

                        @Override
                        public void onNegative(MessageDialog2 msgDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setButtonTexts("否", "是");
                    dialog.show();
                    dialog.setSize(0.85, 0.22);
                } else {
                    backBtnClick();
                }
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // These labels are visible only in read-only mode, so a tap just explains why nothing can
        // be edited.
        tv_prj_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
            }
        });

        tv_prj_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
            }
        });

        ly_prj_mj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showMsgInCenterShort(mContext, "系统自动计算无需填写");
            }
        });

        ly_prj_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only for an editable project; with no project set the row just
                // shows the notice.
                if (taskPrj != null && taskPrj.isEditable(mApp.getUserID())) {
                    showPopupView(mDailyTaskAddPrjLayout);
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
                }
            }
        });
    }

    /**
     * Compares the trimmed inputs with the stored values as returned by StringUtil.getString. For
     * example, stored name "A" and field text "A " trim to equal strings, so no change is
     * reported. The type row is not compared.
     */
    private boolean isChanged() {
        if (et_prj_name.getText() != null && !et_prj_name.getText().toString().trim().equals(StringUtil.getString(taskPrj.getPrjName(), "null", ""))) {
            return true;
        }
        if (et_prj_bh.getText() != null && !et_prj_bh.getText().toString().trim().equals(StringUtil.getString(taskPrj.getPrjNum(), "null", ""))) {
            return true;
        }
        return false;
    }

    private void save() {
        // Checks run in order and the first failing one shows its toast and returns before
        // anything is modified.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // Whitespace-only input counts as empty because the text is trimmed before the check.
        if (et_prj_name.getText() == null || TextUtils.isEmpty(et_prj_name.getText().toString().trim())) {
            ToastUtil.showMsgInCenterShort(mContext, "项目名称不可为空");
            return;
        }
        // The trimmed name and number are written into taskPrj only after all checks below pass.
        String prjName = et_prj_name.getText().toString().trim();

        if (et_prj_bh.getText() == null || TextUtils.isEmpty(et_prj_bh.getText().toString().trim())) {
            ToastUtil.showMsgInCenterShort(mContext, "项目编号不可为空");
            return;
        }
        String prjNum = et_prj_bh.getText().toString().trim();

        // Both duplicate checks pass the project's business id together with the value. They also share
        // strErr with the later save call.
        if(GalleryDao.getInstance(mContext.getApplicationContext()).isPrjNameDuplicate(taskPrj.getBizId(), prjName, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "项目名称不可重名");
            return;
        }

        if(GalleryDao.getInstance(mContext.getApplicationContext()).isPrjNumDuplicate(taskPrj.getBizId(), prjNum, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "项目编号不可重名");
            return;
        }
        // Captured in a local so the background and UI-thread callbacks keep working on this
        // project even if destroyLayout clears taskPrj meanwhile.
        final TaskPrj prj = taskPrj;
        // Old values are kept so a failed save can put them back.
        final String oldName = prj.getPrjName();
        final String oldNum = prj.getPrjNum();
        // Written before the save so the object sent to saveOrUpdatePrj carries the new values.
        prj.setPrjName(prjName);
        prj.setPrjNum(prjNum);

        // A dialog is created and shown only when none exists; the UI callback sets the field back
        // to null when the save finishes.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            progressDialog.show();
        }

        // saveOrUpdatePrj runs off the UI thread; its result is posted back to the UI thread,
        // where the dialog and toasts are handled.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean flag = mApp.getSurveyLogic().saveOrUpdatePrj(prj, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                        // On failure the old values are restored, so the fields again differ from
                        // the project and isChanged will prompt on back. On success the project
                        // matches the fields and back leaves without a prompt.
                        if (!flag) {
                            prj.setPrjName(oldName);
                            prj.setPrjNum(oldNum);
                            ToastUtil.showMsgInCenterLong(mContext, "保存失败：savePrjError " + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Hides the keyboard, then shows the picker full screen over the given view.
     */
    private void showPopupView(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // The first call builds the popup, adapter and listeners; later calls only show the
        // existing popup again.
        if(popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("选择生态区类型");
            popRighttv = (TextView) popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.VISIBLE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false));
            // Raw CommonAdapter keyed on SelectItem.class; convert casts each item and delegates
            // to bindItem.
            commonAdapter = new CommonAdapter(mContext, SelectItem.class, R.layout.item_st_type_select) {
                protected void bindItem(ViewHolder holder, SelectItem item, int i) {
                    View layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    tv_num.setText(item.code);
                    tv_name.setText(item.label);
                    iv_select.setSelected(item.selected);

                    // A tap toggles only that row, so several types can be chosen; the full
                    // refresh redraws every row's check mark.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.selected = !item.selected;
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                protected void convert(ViewHolder viewHolder, Object item, int position) {
                    bindItem(viewHolder, (SelectItem) item, position);
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);

            popRighttv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Joins the codes of the checked rows with commas, e.g. rows 2 and 5 give
                    // "2,1,"... trimmed to "2,5" by dropping the last comma; with none checked the
                    // row text becomes empty.
                    StringBuffer buffer = new StringBuffer();
                    for (SelectItem item : types) {
                        if (item.selected) {
                            buffer.append(item.code).append(",");
                        }
                    }
                    if (buffer.length() == 0) {
                        buffer.append("");
                    } else {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    tv_prj_type.setText(buffer.toString());
                    popupWindow.dismiss();
                }
            });
            // Fills the screen and takes focus, so touches go to the picker until it is dismissed.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Every dismissal, by confirm or by back, unchecks all entries, so each opening starts
            // empty; the confirmed result lives only in the type row's text.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    for (SelectItem item : types) {
                        item.selected = false;
                    }
                    commonAdapter.notifyDataSetChanged();
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
    }

    @Override
    protected void addLayout() {
        // When the layout is not yet in the container, it is inflated if needed and added full
        // size; if it is already there, it is only made visible again after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskAddPrjLayout)) {
            if (mDailyTaskAddPrjLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskAddPrjLayout, lp);
        } else {
            mDailyTaskAddPrjLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Removes the page and clears its state before the base class handles the back navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskAddPrjLayout != null) {
            mUiContainer.removeView(mDailyTaskAddPrjLayout);
            mDailyTaskAddPrjLayout = null;
        }
        // Dropping the popup makes the next picker opening rebuild it against the newly inflated
        // layout; the type list itself is kept.
        if (popupWindow != null) {
            popupWindow = null;
            popView = null;
        }
        taskPrj = null;
    }

    @Override
    public void hiddenLayout() {
        // Only hides the views, keeping them and the project so showLayoutFromStack can show them
        // again unchanged.
        if (mDailyTaskAddPrjLayout != null) {
            mDailyTaskAddPrjLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible only when the layout exists and is set to VISIBLE; a hidden or destroyed page
        // reports false.
        if (mDailyTaskAddPrjLayout != null && mDailyTaskAddPrjLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * The layout must exist before initData writes into its views, so showLayout runs first and
     * the project is stored afterwards.
     */
    public void showLayout(TaskPrj prj) {
        showLayout();
        taskPrj = prj;
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-shows the page without resetting the project or reloading fields.
        addLayout();
    }

    /**
     * One picker entry: code is the number shown in the row and joined into the result, label the
     * displayed name, and selected the check state toggled by taps and reset when the popup
     * closes.
     */
    static class SelectItem{
        String code;
        String label;
        boolean selected;

        public SelectItem(String code, String label, boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
        }
    }
}
