package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.PhotoFragFromTag;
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
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.DCZFJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.WjbsExternalSituationFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XCJGJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XCJGWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XFJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.XFWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.YBYWWyxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.emptyfrag.EmptyJbxxFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one task project and one of its galleries. It stacks photo, situation,
 * basic-info and sub-plot fragments in R.id.frame, chosen by the project's class, and takes
 * keyboard callbacks from those fragments.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener , BaseFragment.OnKeyBoardLister {

    private LinearLayout wySnapDetail;
    private TextView tv_wy_name;
    private View dikuaiImg;

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    private List<Media> medias = new ArrayList<>();
    /**
     * Receives the message from the media lookup; showLayout does not clear it before appending.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Receives messages from sub-plot loads and deletes; delete-failure toasts append its whole
     * content, including earlier messages.
     */
    private StringBuffer strErr = new StringBuffer();
    private BaseWithAudioFragment situationFragment;
    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;

    private TaskPrj taskPrj;    // 当前所处task_prj

    private LZGDWyxxFzFragment lzgdWyxxFzFragment;        // 地块查看
    /**
     * When non-null, showLayout builds the sub-plot fragment for this plot instead of the gallery
     * and reopens that fragment at the end.
     */
    private TaskLzgdTb showLzgdTb;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    /**
     * Same role as showLzgdTb, for houses of a TaskJflzPrj.
     */
    private TaskJflzFw showJflzFw;
    private View view_add_zd;

    private boolean isNewAdd;
    private boolean mIsOnlinePreview;
    private boolean isWjbsBackXf;
    private boolean isLzgdFwChange;
    private boolean mCanCancel;
    private String mShareId;
    private String mChatMsgId;
    private String mUserTarget;

    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;

    private FrameLayout frame;
    private ScrollLayout scrollLayout;
    private ImageView ivSync;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private View view_audio;
    private View iv_layer_style;

    /**
     * Runs at construction, so mContext must already be a MainActivity or the cast throws.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private LinearLayout wjbsJbxxDetail;
    private Gallery gallery;

    private boolean isNeedSave;
    private boolean plotAreaChange;

    /**
     * Rebuilds the whole screen for a project and gallery. gallery must be the Tb/Fw subtype that
     * matches taskPrj's class, or the casts below throw ClassCastException.
     */
    public void showLayout(TaskPrj taskPrj, Gallery gallery, boolean isNewAdd, boolean isPreview, boolean canCancel, String shareId, String userTarget, String messageId,final TaskXfjbPrj taskXfjbPrj,final TaskXfjbTb taskXfjbTb,boolean isWjbsBackXf) {
        this.taskPrj=taskPrj;
        this.gallery=gallery;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isPreview;
        this.mChatMsgId = messageId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        this.taskXfjbPrj=taskXfjbPrj;
        this.taskXfjbTb=taskXfjbTb;
        this.isWjbsBackXf=isWjbsBackXf;

        // Cleared first so a second call does not append to the previous gallery's media.
        medias.clear();
        if (mIsOnlinePreview) {
            // In preview only the gallery's online list is used; a null or empty list leaves
            // medias empty.
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                medias.addAll(gallery.getOnlineMediaList());
            }
        } else {
            GalleryDao galleryDao = GalleryDao.getInstance(mContext);
            galleryDao.getMediasByGalleryId(gallery.getId(), medias, error);
        }
        // The branches below pass scrollLayout and set visibility on view fields, so these must be
        // non-null from here on.
        showLayout();

        // Every branch assigns situationFragment, jbxxFragment and photoFragment, so all three are
        // non-null at the setOnKeyBoardLister calls below.
        if(taskPrj instanceof TaskWjbsPrj){
            situationFragment= new WjbsExternalSituationFragment(mContext,scrollLayout,(TaskWjbsTb) gallery,mIsOnlinePreview);
            jbxxFragment = new WjbsJbxxFragment(scrollLayout,mContext, (TaskWjbsPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        }else if(taskPrj instanceof TaskXcJgPrj){
            situationFragment=new XCJGWyxxFragment((TaskXcJgTb) gallery,mIsOnlinePreview);
            jbxxFragment=new XCJGJbxxFragment((TaskXcJgPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        }else if(taskPrj instanceof TaskXfjbPrj){
            situationFragment = new XFWyxxFragment((TaskXfjbPrj) taskPrj,(TaskXfjbTb) gallery,mContext,mUiMgr,mIsOnlinePreview,isWjbsBackXf);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new XFJbxxFragment((TaskXfjbPrj) taskPrj);
        }else if(taskPrj instanceof TaskDczfPrj){
            jbxxFragment = new DCZFJbxxFragment((TaskDczfPrj) taskPrj);
            situationFragment=new DCZFWyxxFragment(taskPrj,(TaskDczfTb) gallery,mIsOnlinePreview);
            photoFragment = new OverseeRealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        }else if(taskPrj instanceof TaskLzgdPrj) {
            GalleryDao galleryDao = GalleryDao.getInstance(mContext.getApplicationContext());
            galleryDao.getLzgdTbsByPrjId(taskPrj.getId(), lzgdTbList, strErr);
            jbxxFragment = new LZGDJbxxFragment(taskPrj);
            situationFragment = new LZGDWyxxFragment((TaskLzgdPrj) taskPrj, (TaskLzgdTb) gallery, lzgdTbList,mIsOnlinePreview);
            // A previously chosen sub-plot wins; with none, the project's own gallery is shown.
            TaskLzgdTb tmp = showLzgdTb;
            if (tmp == null) {
                tmp = (TaskLzgdTb) gallery;
            }
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj)taskPrj, tmp, mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK);
            // With mpjg 1 or type "FW", sffz decides the views: 1 shows the add button, 2 shows
            // the plot image, 0 hides the detail panel. With mpjg 2 only the panel shows. Any
            // other mpjg hides all three and leaves tv_wy_name unchanged.
            if (((TaskLzgdPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskLzgdPrj) taskPrj).getType())) {
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskLzgdPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((LZGDJbxxFragment) jbxxFragment).setChangeFzListener(new LZGDJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int sffz) {
                    // Any value but 1 deletes every loaded sub-plot under biz id "-7". The list is
                    // cleared even when a delete fails; the failure is only toasted.
                    if (sffz != 1) {
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(lzgdTb.getId(), "-7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + String.valueOf(strErr));
                            }
                        }
                        lzgdTbList.clear();

                    }
                    ((TaskLzgdPrj) taskPrj).setSffz(sffz);
                    // A value outside 1 to 3 still deletes and is stored, but no view visibility
                    // changes.
                    if (sffz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);


                        ((LZGDWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (sffz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (sffz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }

                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {
                    if (fz) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }
                    ((LZGDWyxxFragment) situationFragment).setFz(fz);
                    wySnapDetail.setVisibility(View.VISIBLE);

                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    // Leaving mpjg mode deletes all sub-plots. Both directions reset sffz to 0 and
                    // hide the add button and plot image.
                    if (!isMpjg) {
                        for (TaskLzgdTb lzgdTb : lzgdTbList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(lzgdTb.getId(), "-7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + String.valueOf(strErr));
                            }
                        }
                        lzgdTbList.clear();

                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }

                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((LZGDWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskLzgdPrj) taskPrj).setSffz(0);

                }
            });
            ((LZGDWyxxFragment) situationFragment).setClickFzListener(new LZGDWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskLzgdTb lzgdTb) {
                    showLzgdFzFG(lzgdTb);
                }
            });
        }else if(taskPrj instanceof TaskJflzPrj) {
            GalleryDao galleryDao = GalleryDao.getInstance(mContext.getApplicationContext());
            galleryDao.getJflzFwsByPrjId(taskPrj.getId(), jflzFwList, strErr);
            jbxxFragment = new JFLZJbxxFragment(taskPrj);
            situationFragment = new JFLZWyxxFragment((TaskJflzPrj) taskPrj, (TaskJflzFw) gallery, jflzFwList,mIsOnlinePreview);
            TaskJflzFw tmp = showJflzFw;
            if (tmp == null) {
                tmp = (TaskJflzFw) gallery;
            }
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj)taskPrj, tmp, mIsOnlinePreview);
            // The extra flag is true only when the gallery's tjState is 2.
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK, ((TaskJflzFw)gallery).getTjState() == 2);
            if (((TaskJflzPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskJflzPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((JFLZJbxxFragment) jbxxFragment).setChangeFzListener(new JFLZJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int sffz) {
                    if (sffz != 1) {
                        for (TaskJflzFw jflzFw : jflzFwList) {
                            // Houses are deleted under biz id "7", matching the bizId checks
                            // further down for this project type.
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(jflzFw.getId(), "7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + String.valueOf(strErr));
                            }
                        }
                        jflzFwList.clear();

                    }
                    ((TaskJflzPrj) taskPrj).setSffz(sffz);
                    if (sffz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.GONE);
                    } else if (sffz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE);
                    } else if (sffz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE);

                        // the single house takes over the project's shape and area
                        gallery.setShape(((TaskJflzPrj)taskPrj).getShape());
                        ((TaskJflzFw)gallery).setFwmj(StringUtil.getDouble(taskPrj.getArea(), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            // At least one integer digit and exactly two decimals, e.g. area
                            // "1234.5" gives "1234.50" and 0.5 gives "0.50".
                            DecimalFormat df = new DecimalFormat("##0.00");
                            ((JFLZWyxxFragment)situationFragment).setMj(df.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)));
                        }
                    }

                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {

                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    if (!isMpjg) {
                        for (TaskJflzFw jflzFw : jflzFwList) {
                            boolean result = GalleryDao.getInstance(mContext).deleteTaskTbById(jflzFw.getId(), "7", strErr);
                            if (!result) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + String.valueOf(strErr));
                            }
                        }
                        jflzFwList.clear();

                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    ivSync.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((JFLZWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskJflzPrj) taskPrj).setSffz(0);
                }
            });
            ((JFLZWyxxFragment) situationFragment).setClickFzListener(new JFLZWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskJflzFw jflzFw) {
                    showJflzFzFG(jflzFw);
                }
            });
        }else {
            // Overwrites the type on the passed gallery itself before the generic fragments
            // receive it.
            gallery.setGalleryType(908);
            situationFragment = new YBYWWyxxFragment(scrollLayout,taskPrj,gallery,mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment=new EmptyJbxxFragment();
            // Only this generic case hides the basic-info panel.
            wjbsJbxxDetail.setVisibility(View.GONE);
        }

        // Only bizId "7" keeps the house fragment built above. Every other bizId gets a no-arg
        // one, so the transaction below always has a fourth fragment for those.
        if (!"7".equals(taskPrj.getBizId())) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment();
        }


        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);

        // All four fragments are added in one transaction; the show calls below pick which one is
        // visible.
        supportFragmentManager.beginTransaction().a(R.id.frame,photoFragment).a(R.id.frame,situationFragment).a(R.id.frame,jbxxFragment).a(R.id.frame,jflzWyxxFzFragment).d();
        // New items open on basic info and existing ones on photos. isWjbsBackXf then switches to
        // the situation fragment, overriding either choice.
        if(isNewAdd){
            showWjbsJbxxFG(true);
        }else{
            showPhotoFG(true);
        }
        if(isWjbsBackXf){
            showSituationFG(true);
        }

        // Reset on every showing so the previous gallery's save and area flags do not carry over.
        isNeedSave=true;
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // Focus order: the project itself, then the gallery's shape or shape1, then the first
        // house whose shape can be focused. If all fail, it falls back to locate(false).
        if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
            if (!focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                // Either shape field being non-empty counts as having geometry.
                boolean res = !TextUtils.isEmpty(gallery.getShape()) || !(TextUtils.isEmpty(gallery.getShape1()));
                if (!res) {
                    for (TaskJflzFw gd : jflzFwList) {
                        res = focusAndZoomToGalleryShapeWithoutMedia(gd);
                        if (res) break;
                    }
                    if (!res) {
                        locate(false);
                    }
                } else {
                    focusAndZoomToGalleryShape(gallery);
                }
            }
        } else {
            boolean res = !TextUtils.isEmpty(gallery.getShape()) || !(TextUtils.isEmpty(gallery.getShape1()));
            if (!res) {
                // Only bizId "-7" tries its sub-plots before locating; other types go straight to
                // locate(false).
                if ("-7".equals(taskPrj.getBizId())) {
                    for (TaskLzgdTb gd : lzgdTbList) {
                        res = focusAndZoomToGalleryShapeWithoutMedia(gd);
                        if (res) break;
                    }
                    if (!res) {
                        locate(false);
                    }
                } else
                    locate(false);
            } else {
                focusAndZoomToGalleryShape(gallery);
            }
        }

        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        // Hidden for a gallery created here and not yet uploaded, and always in preview.
        if ((gallery.isMyCreate() && !gallery.isUploaded()) || mIsOnlinePreview) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.VISIBLE);
        }

        // Runs after the rule above and replaces it for bizId "7" houses, including in preview.
        // Keep it after that rule.
        if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
            if ((((TaskJflzPrj) taskPrj).getMpjg() == 1 && (((TaskJflzPrj) taskPrj).getSffz() == 2
                    || ((TaskJflzPrj) taskPrj).getSffz() == 3)) || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                ivSync.setVisibility(View.VISIBLE);
            } else {
                ivSync.setVisibility(View.GONE);
            }
        }
        // Both biz ids swap the audio entry for the layer-style button and run checkXzqdmsys.
        if ("-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId())) {
            view_audio.setVisibility(View.GONE);
            iv_layer_style.setVisibility(View.VISIBLE);
            checkXzqdmsys();
        } else {
            view_audio.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
        }
        // Placed last so a reopened sub-plot view ends up on top of the fragment chosen above.
        if ("-7".equals(taskPrj.getBizId()) && showLzgdTb != null) {
            showLzgdFzFG(true);
        }
        if ("7".equals(taskPrj.getBizId()) && showJflzFw != null) {
            showJflzFzFG(true);
        }
        // Reset after all setup so changes made while building the screen are not counted.
        isLzgdFwChange = false;
    }

    // marks the shown gallery as deleted when a delete broadcast names its id
    class TaskDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to true and is treated as an add, so it is ignored.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                // Guards against a missing list and a gallery that is unset or has no id yet.
                if (taskIds != null && gallery != null && gallery.getId() != null) {
                    if (taskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }
}
