package com.garralin.cloudquery_cqhxjs.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog2;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Drawer-backed detail panel for one task figure. Fields read as null here are allowed.
 * `showLayerData` needs `m_vdsPolygon`, `m_proj` and `taskPrj` to be set.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private boolean mCanCancel;//是否显示取消分享

    private ScrollLayout scrollLayout; //抽屉
    private View dikuaiImg;
    private LinearLayout bottomAction;//底部操作面板
    private Button bottomSaveShareBtn; //底部保存分享按钮
    private Button bottomCancelShareBtn; //底部取消分享按钮
    private View view_add_zd;//添加外业信息至坐标按钮
    private View view_draw_zd;//展示提示界面图片
    private LinearLayout photoSnapDetail; //反馈照片及说明Btn
    private LinearLayout wySnapDetail; //外业信息及反馈详情Btn
    private LinearLayout wjbsJbxxDetail; //文件包属基本信息Btn

    private View view_fg_detail;//反馈详情碎片页面
    private TextView tv_fz_sdzp, tv_fz_sxxx;
    private View view_fg_fz;//分组详情碎片页面
    private View view_fz_top, view_fz_del;//分组跳转详情分页面底部操作面板
    private TextView tv_fz_title;//分组标题
    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;//LZGD任务分组碎片
    private JFLZWyxxFzFragment jflzWyxxFzFragment;//集体流转分组碎片
    private boolean isShowSituatFG, isShowJbxxFG, isShowLzgdFzFG;

    private boolean mIsOnlinePreview;//是否在线预览

    private TaskPrj taskPrj;

    private Gallery gallery;

    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;

    private List<Media> medias=new ArrayList<Media>();

    private Projection m_proj;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    /**
     * Field initializers run after the `BaseLayout` constructor, so `mContext` must already be a
     * `MainActivity` there or construction fails with a `ClassCastException`.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    /**
     * Draws the gallery outline, then, for a TB project with `sffz` 2, a second outline from
     * `shape1`.
     */
    private void showLzgdTBShapeLayer() {
        // Always false here, so `mApp.is_gcj02` alone picks the `Gcj02` builder.
        boolean is_conver = false;
        String shape = null;
        String shape1 = null;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            shape1 = gallery.getShape1();
        }
        if (!TextUtils.isEmpty(gallery.getShape())) {
            shape = gallery.getShape();
        }

        // An empty `shape` skips only the first outline. The second block still runs.
        if (!TextUtils.isEmpty(shape)) {
            Geometry geom = null;
            WKTReader reader = new WKTReader();
            try {
                geom = reader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // A parse failure returns from the whole method, so the `shape1` outline is not
                // drawn either.
                return;
            }

            //多边形填充及边框颜色
            int backinfo = 0x00FF0000;
            // The fill has high byte 00 and the borders FF. The two outlines differ only in
            // `bordinfo`.
            int bordinfo = 0xFFFFFF00;

            List<Polygon> polygons = null;
            // FW projects with `sffz` other than 1 get the `E4E4E4` border instead.
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                bordinfo = 0xFFE4E4E4;
            }
            if (mApp.is_gcj02 && !is_conver) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
            } else{
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
            }

            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }

        }

        // Casts without an `instanceof` check, so `taskPrj` must be a `TaskLzgdPrj` when this
        // method is called.
        if ("TB".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() == 2) {
            if (!TextUtils.isEmpty(shape1)) {
                Geometry geom = null;
                WKTReader reader = new WKTReader();
                try {
                    geom = reader.read(shape1);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                //多边形填充及边框颜色
                int backinfo = 0x00FF0000;
                int bordinfo = 0xFFFF0000;

                List<Polygon> polygons = null;
                if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                    bordinfo = 0xFFE4E4E4;
                }
                if (mApp.is_gcj02 && !is_conver) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                } else{
                    polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                }

                if (polygons != null && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        m_vdsPolygon.add(polygon);
                    }
                }

            }
        }
    }
    /**
     * Draws the project outline, then, when `sffz` is 2, the gallery outline with a different
     * border.
     */
    private void showJflzPrjShapeLayer() {
        boolean is_conver = false;
        String shape = null;
        if (taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj prj = (TaskJflzPrj) taskPrj;
            if (!TextUtils.isEmpty(prj.getShape())) {
                shape = prj.getShape();
            }


            // With `is_gcj02` on, `getShapeG` text is preferred and marks `is_conver`, so the
            // plain builder is used for it. Only `getShape` text goes through the `Gcj02` builder.
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(prj.getShapeG())) {
                    shape = prj.getShapeG();
                    is_conver = true;
                } else if (!TextUtils.isEmpty(prj.getShape())) {
                    shape = prj.getShape();
                }
            } else {
                if (!TextUtils.isEmpty(prj.getShape())) {
                    shape = prj.getShape();
                }
            }

            if (!TextUtils.isEmpty(shape)) {
                Geometry geom = null;
                WKTReader reader = new WKTReader();
                try {
                    geom = reader.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                int backinfo = 0x00FF0000;
                int bordinfo = 0xFFFFFF00;

                List<Polygon> polygons = null;
                if (mApp.is_gcj02 && !is_conver) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                }else{
                    polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                }

                if (polygons != null && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        m_vdsPolygon.add(polygon);
                    }
                }

            }
            // `shape` and `is_conver` are reset so the project outline's choice does not carry
            // over to the gallery outline.
            if (prj.getSffz() == 2) {
                shape = null;
                is_conver = false;
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(gallery.getShapeG())) {
                        shape = gallery.getShapeG();
                        is_conver = true;
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                }

                if (!TextUtils.isEmpty(shape)) {
                    Geometry geom = null;
                    WKTReader reader = new WKTReader();
                    try {
                        geom = reader.read(shape);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        // Returns only after the project outline has been added. That outline
                        // stays on the map.
                        return;
                    }

                    int backinfo = 0x00FF0000;
                    int bordinfo = 0xFFFF0000;

                    List<Polygon> polygons = null;
                    if (mApp.is_gcj02 && !is_conver) {
                        polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                    } else{
                        polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, backinfo, bordinfo);
                    }

                    if (polygons != null && polygons.size() > 0) {
                        for (Polygon polygon : polygons) {
                            m_vdsPolygon.add(polygon);
                        }
                    }

                }
            }
        }

    }

    //确认是否同步外业信息
    private void showJflzSyncDlg() {
        MessageDialog2 md = new MessageDialog2(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
        md.setButtonTexts("否", "是");
        md.setListener(new MessageDialog2.OnMessageListener() {
            @Override
            public void onPositive(MessageDialog2 dialog) {
                // Dismisses before syncing. Confirming lets `getWebJflzFw` overwrite local field
                // data.
                dialog.dismiss();
                getWebJflzFw();
            }

            @Override
            public void onNegative(MessageDialog2 dialog) {
                dialog.dismiss();
            }
        });
        md.show();
        // Runs after `show()`. Width 0.95 and height 0.24 are passed as fractions.
        md.setSize((double) 0.95, (double) 0.24);
    }

    /**
     * Shows the photo fragment and hides the others. `onlyHide` changes only the final call of the
     * transaction.
     */
    private void showPhotoFG(boolean onlyHide) {
        if(onlyHide){
            supportFragmentManager.beginTransaction()
                    .b(situationFragment)
                    .b(jbxxFragment)
                    .c(photoFragment)
                    .b(jflzWyxxFzFragment)
                    .d();
        }else {
            supportFragmentManager.beginTransaction()
                    .b(situationFragment)
                    .b(jbxxFragment)
                    .c(photoFragment)
                    .b(jflzWyxxFzFragment)
                    .c();
        }

        //切换到照片和反馈
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        // The flags are updated before the drawer check, so they change even when the panel has
        // exited.
        isShowSituatFG=false;
        isShowJbxxFG=false;

        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
            return;
        }

        // Priority is online preview, then cancel-share, then the default. This tab keeps
        // `bottomAction` hidden in every case.
        if (mIsOnlinePreview) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.VISIBLE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        } else if (mCanCancel) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.VISIBLE);
        } else {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Same switch for the field-info fragment. Unlike the photo tab, the default case shows
     * `bottomAction`.
     */
    private void showSituationFG(boolean onlyHide) {
        if(onlyHide){
            supportFragmentManager.beginTransaction()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .c(situationFragment)
                    .b(jflzWyxxFzFragment)
                    .d();

        }else {
            supportFragmentManager.beginTransaction()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .c(situationFragment)
                    .b(jflzWyxxFzFragment)
                    .c();
        }

        //切换到外业信息及反馈
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }

        isShowSituatFG=true;
        isShowJbxxFG=false;
    }

    /**
     * Re-shows the group view for the figure already stored in `showLzgdTb`. `showLzgdTb` must be
     * non-null, or `getTbbh` throws.
     */
    private void showLzgdFzFG(boolean onlyHide) {
        if(onlyHide){
            supportFragmentManager.beginTransaction()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .b(situationFragment)
                    .b(jflzWyxxFzFragment)
                    .d();

        }else {
            supportFragmentManager.beginTransaction()
                    .b(photoFragment)
                    .b(jbxxFragment)
                    .b(situationFragment)
                    .b(jflzWyxxFzFragment)
                    .c();
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showLzgdTb.getTbbh(), "null", ""));
        if (showLzgdTb.isNeedhc()) {
            // `INVISIBLE` keeps the delete button's space in the top bar, so the title does not
            // shift when the figure needs checking.
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }

        isShowLzgdFzFG=true;
        // The group view counts as the situation view for the flag checks.
        isShowSituatFG = true;
        isShowJbxxFG = false;

        // Redraws so the map matches the newly shown figure.
        showLayerData();
    }
    /**
     * Stores the figure first so the no-argument overload and `showLayerData` use it.
     */
    private void showLzgdFzFG(TaskLzgdTb zbxx) {
        this.showLzgdTb = zbxx;
        // The fragment is built once and then reused by passing the new figure through its
        // setters.
        if (lzgdWyxxFzFragment == null) {
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj, zbxx, mIsOnlinePreview);
        } else {
            lzgdWyxxFzFragment.setTaskLzgdTb(zbxx);
            lzgdWyxxFzFragment.setOrginGallery(zbxx);
            lzgdWyxxFzFragment.setInfoVisible(true);
            // Text colours are reset only on reuse, to mark the info tab as active again.
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }

        supportFragmentManager.beginTransaction()
                .b(photoFragment)
                .b(jbxxFragment)
                .b(situationFragment)
                .b(jflzWyxxFzFragment)
                .c();

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(zbxx.getTbbh(), "null", ""));
        if (zbxx.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }


        isShowLzgdFzFG=true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }


    //任务被删除时标记当前图斑已删除
    class TaskDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing `isAdd` extra defaults to true, so only explicit deletions are handled.
            if (!intent.getBooleanExtra("isAdd", true)) {
                List<String> ids = intent.getStringArrayListExtra("taskIds");
                if (ids == null) {
                    return;
                }

                // A null gallery or id leaves the panel unmarked.
                if (gallery != null && gallery.getId() != null) {
                    if (ids.contains(gallery.getId())) {
                        // Sets the flag only. Nothing here clears it or redraws.
                        mIsDeleted = true;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }


    /**
     * Rebuilds every layer from scratch. Calling it twice draws each shape once, not twice.
     */
    private void showLayerData() {
        // Clearing first keeps repeated calls from stacking duplicate polygons and markers.
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        if (gallery != null) {
            // The `sffz` 1 layers are drawn before the main outline, so the main outline is added
            // last.
            if (taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                showGalleryNotMainShapeLayer();
            }

            if (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() == 1) {
                showJflzFwNotMainShapeLayer();
            }

            // A `bizId` of -7 casts to `TaskLzgdPrj`, so a project with that id must be one.
            if ("7".equals(taskPrj.getBizId())) {
                showJflzPrjShapeLayer();
            } else if ("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj) taskPrj).getType())) {
                showLzgdTBShapeLayer();
            } else {
                showGalleryShapeLayer();
            }

            // In the group view with a chosen `TaskJflzFw`, only its media are drawn. Otherwise
            // every gallery medium is drawn.
            if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
                showJflzFzMediaLayer(showJflzFw);
            } else {
                for (Media media : medias) {
                    // Only media of type 1 or 2 get markers. Other types are skipped.
                    if (media.getType() == 1 || media.getType() == 2) {
                        showMediaLayer(media);
                    }
                }
            }
        }
    }
}
