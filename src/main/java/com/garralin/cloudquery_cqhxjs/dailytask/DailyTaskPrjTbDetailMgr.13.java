package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen shows one task project with one of its plots (gallery) and saves both when the user
 * goes back or before snapping to a task.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private BaseJbxxFragment jbxxFragment;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private TaskPrj taskPrj;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    private Gallery gallery;
    private List<Media> medias = new ArrayList<>();
    
    private boolean isNeedSave;
    private boolean plotAreaChange;
    private boolean isLzgdFwChange;
    private View view_fg_fz;
    private View view_fz_back;

    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();

    /**
     * This marks the view as deleted when a removal broadcast lists this gallery's id. A missing
     * isAdd extra counts as an addition and is ignored.
     */
    class TaskDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null) {
                    if (taskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    @Override
    public void backBtnClick() {
        // The keyboard is hidden first so it does not stay on screen after the view is left or a
        // dialog opens.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);   //强制隐藏键盘

        // While the overlay is shown, back closes the overlay by clicking its back view instead of
        // leaving or saving.
        if (view_fg_fz.getVisibility() == View.VISIBLE) {
            view_fz_back.callOnClick();
        } else {
            // Nothing is saved unless isNeedSave is set and at least one part reports a change.
            // Otherwise back just leaves through viewBack.
            if (isNeedSave && (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange || isLzgdFwChange)) {
                jbxxFragment.save(taskPrj);
                //分别为任务状态和调查状态赋值
                if ("-7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskLzgdPrj) {
                        if (situationFragment instanceof LZGDWyxxFragment) {
                            ((TaskLzgdPrj) taskPrj).setResult(String.valueOf(((LZGDWyxxFragment) situationFragment).getResult()));
                        }
                    }
                    if (medias.size() > 0) {
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        // With no in-memory media, the photo count is the sum of the media stored
                        // for every plot in lzgdTbList. For example, 2 and 0 photos give 2. That
                        // total decides the state instead of the medias list.
                        int mediaSize = 0;
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            mediaSize += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(lzgdTb.getId(), strErr);
                        }
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaSize);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskJflzPrj) {
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            ((TaskJflzPrj) taskPrj).setResult(String.valueOf(((JFLZWyxxFragment) situationFragment).getResult()));
                        }
                    }
                    // When sffz is 1 the project state is rebuilt from its fw list. It starts at 1
                    // and drops to 0 if the list is empty or any fw ends with task state 0. For
                    // example, three fw with states 1, 0, 1 give state 0 and tjState 0. tjState is
                    // only ever lowered to 0 here, never raised.
                    if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                        taskPrj.setState(1);
                        if (CollectionUtil.isEmpty(jflzFwList)) {
                            taskPrj.setState(0);
                            taskPrj.setTjState(0);
                        } else {
                            for (TaskJflzFw fw : jflzFwList) {
                                int fwMedium = GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(fw.getId(), strErr);
                                Constant.checkTaskTbStateAfterInfoChange(fw, taskPrj, fwMedium);
                                if (fw.getTaskState() == 0) {
                                    taskPrj.setState(0);
                                }
                                if (fw.getTaskState() == 0) {
                                    taskPrj.setTjState(0);
                                }
                            }
                        }
                    } else {
                        // The situation answers are saved into gallery before the state check so
                        // the check sees them. The project then copies the gallery's task and
                        // tjState.
                        situationFragment.save(gallery);
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                        taskPrj.setState(gallery.getTaskState());
                        taskPrj.setTjState(gallery.getTjState());
                    }
                }
                //更新任务项目状态
                if (taskPrj instanceof TaskXcJgPrj) {
                    boolean res = true;
                    if (taskPrj.getBizId().equals("3")) {
                        res = GalleryDao.getInstance(mContext).saveRcxcPrj(((TaskXcJgPrj) taskPrj), error);
                    } else if (taskPrj.getBizId().equals("4")) {
                        res = GalleryDao.getInstance(mContext).insertXmjgPrj(((TaskXcJgPrj) taskPrj), error);
                    }
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskWjbsPrj) {
                    boolean res = GalleryDao.getInstance(mContext).saveWjbsPrj(((TaskWjbsPrj) taskPrj), error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskXfjbPrj) {
                    boolean res = GalleryDao.getInstance(mContext).insertXfjbPrj(((TaskXfjbPrj) taskPrj), error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskDczfPrj) {
                    // Dczf projects are flagged as the user's own task before every insert.
                    taskPrj.setMyTask(true);
                    boolean res = GalleryDao.getInstance(mContext).insertDczfPrj(((TaskDczfPrj) taskPrj), true, error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskLzgdPrj) {
                    boolean res = GalleryDao.getInstance(mContext).insertLzgdPrj(((TaskLzgdPrj) taskPrj), true, error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj instanceof TaskJflzPrj) {
                    boolean res = GalleryDao.getInstance(mContext).insertJflzPrj(((TaskJflzPrj) taskPrj), true, error);
                    if (!res) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The saved project becomes the new baseline, so a later checkChange compares
                // against what was just stored.
                jbxxFragment.setOriginPrj(taskPrj);
                situationFragment.save(gallery);
                // The gallery state is worked out again after the project save, because
                // situationFragment.save has just written the latest answers into gallery. For
                // "-7" this repeats the same media count used above.
                if ("-7".equals(taskPrj.getBizId())) {
                    if (medias.size() > 0) {
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    } else {
                        int mediaSize = 0;
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            mediaSize += GalleryDao.getInstance(mContext).getMediaSizeByGalleryIdFromDb(lzgdTb.getId(), strErr);
                        }
                        Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaSize);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                } else {
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }

                // Each plot subtype has its own DAO call. Any other type falls back to
                // insertYbrwTbToDb. For TaskXcJgTb with a bizId other than "3" or "4", nothing is
                // written and the save counts as success.
                boolean res;
                if (gallery instanceof TaskXcJgTb) {
                    if (taskPrj.getBizId().equals("3")) {
                        res = GalleryDao.getInstance(mContext).insertRcxcTb(((TaskXcJgTb) gallery), error);
                    } else if (taskPrj.getBizId().equals("4")) {
                        res = GalleryDao.getInstance(mContext).insertXmjgTb(((TaskXcJgTb) gallery), error);
                    } else {
                        res = true;
                    }
                } else if (gallery instanceof TaskWjbsTb) {
                    res = GalleryDao.getInstance(mContext).saveWjbsTb(((TaskWjbsTb) gallery), error);
                } else if (gallery instanceof TaskXfjbTb) {
                    res = GalleryDao.getInstance(mContext).insertXfjbTb(((TaskXfjbTb) gallery), error);
                } else if (gallery instanceof TaskDczfTb) {
                    res = GalleryDao.getInstance(mContext).saveDczfTb(((TaskDczfTb) gallery), true, error);
                } else if (gallery instanceof TaskLzgdTb) {
                    res = GalleryDao.getInstance(mContext).insertLzgdTb(((TaskLzgdTb) gallery), true, error);
                } else if (gallery instanceof TaskJflzFw) {
                    res = GalleryDao.getInstance(mContext).saveJflzFw(((TaskJflzFw) gallery), true, error);
                } else {
                    res = GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
                }
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    // The last-modify time is stamped as epoch milliseconds text, and only after
                    // the plot save succeeded. A failure here is logged only.
                    boolean resOPP = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                    if (!resOPP) {
                        Log.e("haha", "backBtnClick: " + error);
                    }

                    // State 2 becomes 3, both in the database and in memory. The in-memory value
                    // changes only if the database update reports success, so the two stay in
                    // step.
                    if (gallery.getTaskState() == 2) {
                        boolean changeState = GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), error);
                        if (!changeState) {
                            Log.e("haha", "修改图斑调查状态失败: " + error);
                        } else {
                            gallery.setTaskState(3);
                        }
                    }

                    //通知任务情况刷新
                    Intent intent = new Intent("task.change");
                    ArrayList<String> taskTypeNames = new ArrayList<>();
                    TaskBiz taskBizById = GalleryDao.getInstance(mContext).getTaskBizById(taskPrj.getBizId(), error);
                    taskTypeNames.add(taskBizById == null ? "" : taskBizById.getName());
                    intent.putStringArrayListExtra("taskTypes", taskTypeNames);
                    mContext.sendBroadcast(intent);
                }
                // The fragment baselines are reset only after the save attempt, so the next back
                // press without edits skips the save.
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();

                //刷新列表数据
                refreshListDatas();
                // A TaskDczfTb that reaches state 1 or 4 asks whether to submit now. The early
                // return skips viewBack: "later" leaves through viewBack, and "now" starts
                // uploadData(2, false) instead.
                if (gallery instanceof TaskDczfTb) {
                    if (gallery.getTaskState() == 1 || gallery.getTaskState() == 4) {
                        MessageDialog2 msgDialog = new MessageDialog2(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                        msgDialog.setButtonTexts("稍后提交", "马上提交");
                        msgDialog.setListener(new MessageDialog2.OnMessageListener() {
                            @Override
                            public void onPositive(MessageDialog2 baseDialog) {
                                msgDialog.dismiss();
                                uploadData(2, false);
                            }

                            @Override
                            public void onNegative(final MessageDialog2 baseDialog) {
                                msgDialog.dismiss();
                                viewBack();
                            }
                        });
                        msgDialog.show();
                        msgDialog.setSize(0.91d, 0.24d);
                        return;
                    }
                }
            }
            // This is reached when no save was needed, or when the save finished without the
            // submit prompt.
            viewBack();
        }
    }

    /**
     * This runs the same save sequence as backBtnClick, but without the isNeedSave gate, the
     * isLzgdFwChange check, the bizId-specific state rules, the list refresh, the submit prompt
     * and navigation.
     */
    public void beforeSnapToTaskSave() {
        if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
            jbxxFragment.save(taskPrj);
            //更新任务项目状态
            if (taskPrj instanceof TaskXcJgPrj) {
                boolean res = true;
                if (taskPrj.getBizId().equals("3")) {
                    res = GalleryDao.getInstance(mContext).saveRcxcPrj(((TaskXcJgPrj) taskPrj), error);
                } else if (taskPrj.getBizId().equals("4")) {
                    res = GalleryDao.getInstance(mContext).insertXmjgPrj(((TaskXcJgPrj) taskPrj), error);
                }
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskWjbsPrj) {
                boolean res = GalleryDao.getInstance(mContext).saveWjbsPrj(((TaskWjbsPrj) taskPrj), error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskXfjbPrj) {
                boolean res = GalleryDao.getInstance(mContext).insertXfjbPrj(((TaskXfjbPrj) taskPrj), error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskDczfPrj) {
                taskPrj.setMyTask(true);
                boolean res = GalleryDao.getInstance(mContext).insertDczfPrj(((TaskDczfPrj) taskPrj), true, error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskLzgdPrj) {
                boolean res = GalleryDao.getInstance(mContext).insertLzgdPrj(((TaskLzgdPrj) taskPrj), true, error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                boolean res = GalleryDao.getInstance(mContext).insertJflzPrj(((TaskJflzPrj) taskPrj), true, error);
                if (!res) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            jbxxFragment.setOriginPrj(taskPrj);
            situationFragment.save(gallery);
            //分别为任务状态和结果状态赋值
            Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
            boolean res;
            if (gallery instanceof TaskXcJgTb) {
                if (taskPrj.getBizId().equals("3")) {
                    res = GalleryDao.getInstance(mContext).insertRcxcTb(((TaskXcJgTb) gallery), error);
                } else if (taskPrj.getBizId().equals("4")) {
                    res = GalleryDao.getInstance(mContext).insertXmjgTb(((TaskXcJgTb) gallery), error);
                } else {
                    res = true;
                }
            } else if (gallery instanceof TaskWjbsTb) {
                res = GalleryDao.getInstance(mContext).saveWjbsTb(((TaskWjbsTb) gallery), error);
            } else if (gallery instanceof TaskXfjbTb) {
                res = GalleryDao.getInstance(mContext).insertXfjbTb(((TaskXfjbTb) gallery), error);
            } else if (gallery instanceof TaskDczfTb) {
                res = GalleryDao.getInstance(mContext).saveDczfTb(((TaskDczfTb) gallery), true, error);
            } else if (gallery instanceof TaskLzgdTb) {
                res = GalleryDao.getInstance(mContext).insertLzgdTb(((TaskLzgdTb) gallery), true, error);
            } else if (gallery instanceof TaskJflzFw) {
                res = GalleryDao.getInstance(mContext).saveJflzFw(((TaskJflzFw) gallery), true, error);
            } else {
                res = GalleryDao.getInstance(mContext).insertYbrwTbToDb(gallery, error);
            }
            if (!res) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            } else {
                boolean resOPP = GalleryDao.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                if (!resOPP) {
                    Log.e("haha", "backBtnClick: " + error);
                }

                if (gallery.getTaskState() == 2) {
                    boolean changeState = GalleryDao.getInstance(mContext).changeTaskTbStateFromApplied(gallery.getId(), gallery.getBizid(), error);
                    if (!changeState) {
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    } else {
                        gallery.setTaskState(3);
                    }
                }

                //通知任务情况刷新
                Intent intent = new Intent("task.change");
                ArrayList<String> taskTypeNames = new ArrayList<>();
                TaskBiz taskBizById = GalleryDao.getInstance(mContext).getTaskBizById(taskPrj.getBizId(), error);
                taskTypeNames.add(taskBizById == null ? "" : taskBizById.getName());
                intent.putStringArrayListExtra("taskTypes", taskTypeNames);
                mContext.sendBroadcast(intent);
            }
            situationFragment.setOrginGallery(gallery);
            photoFragment.resetChange();
        }
    }
}
