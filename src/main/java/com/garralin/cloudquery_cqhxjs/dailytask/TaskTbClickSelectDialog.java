/*
 * Shows a title-less dialog that lists TaskLayerJsonBean entries. When a row is tapped, the dialog
 * dismisses itself and hands that entry to the registered OnChoiceDialogListener. Each row's label
 * is looked up when the row is drawn: from a gallery record for bizId "1", from a project record
 * fetched through GalleryDao for other biz ids, and otherwise from a query on the local database
 * of the configured task for that bizId. The listener must be set before a row is tapped. setWH
 * and setWidth size the window as fractions of the screen and need the constructing context to be
 * an Activity.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.LayerTaskUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskTbClickSelectDialog extends Dialog {
    private Context context;
    private OnChoiceDialogListener onDialogListener;
    /**
     * Shared source for the adapter's row count, for each row's label lookup and for the entry
     * passed on click; list positions index it directly.
     */
    private List<LayerTaskUtil.TaskLayerJsonBean> m_listJsonBean;

    public interface OnChoiceDialogListener {
        void choice(LayerTaskUtil.TaskLayerJsonBean bean);
    }

    public TaskTbClickSelectDialog(Context context, List<LayerTaskUtil.TaskLayerJsonBean> listJsonBean) {
        super(context);
        // Window features must be requested before a content view is set, so this is done here
        // rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        m_listJsonBean = listJsonBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        // The title text is written into the view found by this id in dlg_overlay.
        TextView titleTextView = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        titleTextView.setText("请选择");
        ListView lv = (ListView) this.findViewById(R.id.lv);
        lv.setAdapter(new AreaSelAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed first, so the listener runs after dismissal and can open
                // other UI freely.
                dismiss();
                onDialogListener.choice(m_listJsonBean.get(position));
            }
        });
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener dialogListener) {
        onDialogListener = dialogListener;
    }

    //设置窗口高宽 占屏幕比例
    public void setWH(Double w, Double h) {
        Window dialogWindow = getWindow();
        // The cast needs the context given to the constructor to be an Activity, otherwise it
        // throws ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The fraction is applied to the default display size and truncated, e.g. height 1920 and
        // h 0.6 give 1152 pixels.
        p.height = (int) (display.getHeight() * h);
        p.width = (int) (display.getWidth() * w);
        dialogWindow.setAttributes(p);
    }

    //设置窗口宽度 占屏幕比例
    public void setWidth(Double w) {
        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (display.getWidth() * w);
        dialogWindow.setAttributes(p);
    }

    private class AreaSelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list yields zero rows rather than a crash.
            return m_listJsonBean == null ? 0 : m_listJsonBean.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; the click handler reads from m_listJsonBean
            // by position, not through them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is ignored.
            View baseView = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv = (TextView) baseView.findViewById(R.id.item_areasel_tv);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(18);
            // Cleared first so a row whose lookups find nothing stays blank.
            tv.setText("");
            LayerTaskUtil.TaskLayerJsonBean jsonBean = m_listJsonBean.get(position);
            if ("1".equals(jsonBean.getBizId())) {
                Gallery g = new Gallery();
                StringBuffer e = new StringBuffer();
                // The gallery and error buffers are filled in place; only a true result means g
                // holds a record to label the row with.
                boolean result = GalleryDao.getInstance(context).getBizGalleryFromDb(jsonBean.getBizId(), jsonBean.getPrjId(), jsonBean.getGalleryId(), g, e);
                if (result) {
                    tv.setText(g.getTbbh());
                }
            } else {
                TaskPrj taskPrj = GalleryDao.getInstance(context).getPrj(jsonBean.getBizId(), jsonBean.getPrjId(), new StringBuffer());
                // The branch is chosen by the project's own bizId, and each cast assumes
                // GalleryDao returns the matching subclass for that id.
                if (taskPrj != null && taskPrj.getBizId() != null) {
                    if ("5".equals(taskPrj.getBizId())) {
                        tv.setText(((TaskXfjbPrj) taskPrj).getCode());
                    } else if ("6".equals(taskPrj.getBizId())) {
                        TaskDczfPrj taskDczfPrj = (TaskDczfPrj) taskPrj;
                        // The project name is preferred; the address is shown only when the name
                        // is empty.
                        if (!TextUtils.isEmpty(taskDczfPrj.getPrjName())) {
                            tv.setText(StringUtil.getString(taskDczfPrj.getPrjName(), ""));
                        } else {
                            tv.setText(StringUtil.getString(taskDczfPrj.getAddress(), ""));
                        }
                    } else if ("-7".equals(taskPrj.getBizId())) {
                        tv.setText(((TaskLzgdPrj) taskPrj).getTbbh());
                    } else if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
                        // For entries of type 2 whose project type is not "FW", the label comes
                        // from the TaskJflzFw record with the entry's gallery id; otherwise the
                        // project's own tbbh is used.
                        if (jsonBean.getType() == 2 && !"FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                            TaskJflzFw jflzFw = new TaskJflzFw();
                            GalleryDao.getInstance(context).getJflzFwById(jsonBean.getGalleryId(), jflzFw, new StringBuffer());
                            tv.setText(jflzFw.getTbbh());
                        } else {
                            tv.setText(((TaskJflzPrj) taskPrj).getTbbh());
                        }
                    } else {
                        tv.setText(taskPrj.getPrjName());
                    }
                } else {
                    // Reached when no project with a bizId was found; the row is labelled from the
                    // configured task's own database instead.
                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(jsonBean.getBizId());
                    if (info != null) {
                        ParserConfigTaskManager parserManager = ParserConfigTaskManager.getInstance();
                        Map<ConfigTaskInfo, List<TaskField>> maps = parserManager.getConfigInfos(info.locaDbpath);
                        // the last table in the map is taken as the main table
                        ConfigTaskInfo mainTableInfo = null;
                        Iterator ite = maps.keySet().iterator();
                        while (ite.hasNext()) {
                            mainTableInfo = (ConfigTaskInfo) ite.next();
                        }
                        // An empty map leaves mainTableInfo null, and the row stays blank.
                        if (mainTableInfo != null) {
                            // quotes are doubled so the id cannot break out of the SQL literal
                            String galleryId = String.valueOf(jsonBean.getGalleryId()).replace("'", "''");
                            List<ConfigTaskTuban> configTaskTubanList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, info.locaDbpath, mainTableInfo.f_tablename, maps.get(mainTableInfo))
                                    .selectDatas("select * from "+ mainTableInfo.f_tablename+" where f_id  =  '"+galleryId+"'", new StringBuffer());
                            if (CollectionUtil.isNotEmpty(configTaskTubanList)) {
                                // Only the first returned row is used, and the loop does not stop
                                // early, so if f_tbmc appears more than once, the last one wins.
                                List<TaskField> fields = configTaskTubanList.get(0).getTaskFields();
                                String value = null;
                                for (TaskField field : fields) {
                                    if (field.f_fieldname.equals("f_tbmc")) {
                                        value = (field.getValue() == null) ? null : (String) field.getValue();
                                    }
                                }
                                // A missing f_tbmc value is passed with an empty-string default.
                                tv.setText(StringUtil.getString(value, ""));
                            }
                        }
                    }
                }
            }
            return baseView;
        }
    }
}
