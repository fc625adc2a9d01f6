package com.garralin.cloudquery_cqhxjs.dailytask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.GuideMapDialog;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LinearLayout bottomAction;
    private ScrollLayout scrollLayout;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private ImageView ivSync;
    // 附着查看相关控件
    private View view_fg_detail, view_fg_fz, view_draw_zd, view_add_zd, view_fz_top, view_fz_del, dikuaiImg;
    private TextView
            tv_fz_title,
            tv_fz_sxxx,
            tv_fz_sdzp;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private BaseJbxxFragment jbxxFragment;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private boolean isShowLzgdFzFG = false;
    private boolean isShowSituatFG = false;
    private boolean isShowJbxxFG = false;

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<TaskLzgdTb>();
    private LocalVectorDataSource m_vdsPolygon = null; // 多边形
    private Gallery gallery;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;
    /**
     * This initializer runs after the BaseLayout constructor, so mContext must already be set
     * there and must be a MainActivity, or construction fails with a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;
    private StringBuffer error = new StringBuffer();

    private void shareLink(String link) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        // Sent as plain text through the system chooser, so the user can pick any app that accepts
        // it.
        shareIntent = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntent);
    }

    private void showChosenFzTbShapeLayer() {
        // Only projects with bizId "-7" draw a chosen attachment shape, and only when the
        // attachment panel is open and a shape has been chosen.
        if ("-7".equals(taskPrj.getBizId())) {
            if (view_fg_fz.getVisibility() == View.VISIBLE && showLzgdTb != null) {
                WKTReader wktReader = new WKTReader();
                String wkt = null;
                // 图形本身已是GCJ-02坐标时无需再转换
                boolean is_gcj_data = false;
                // If getShapeG() is used, it is already in GCJ-02 and must not be converted a
                // second time. The other shapes are converted only when the app is in GCJ-02 mode.
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(showLzgdTb.getShapeG())) {
                        wkt = showLzgdTb.getShapeG();
                        is_gcj_data = true;
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        wkt = showLzgdTb.getShape1();
                        is_gcj_data = false;
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        wkt = showLzgdTb.getShape();
                        is_gcj_data = false;
                    }
                } else {
                    if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        wkt = showLzgdTb.getShape1();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        wkt = showLzgdTb.getShape();
                    }
                }
                if (!TextUtils.isEmpty(wkt)) {
                    // The map zooms to the WKT before parsing. If parsing fails, the method
                    // returns quietly without drawing or showing a toast.
                    zoomToBound(MapUtil.getGeoPointList(wkt));
                    Geometry geometry;
                    try {
                        geometry = wktReader.read(wkt);
                    } catch (Exception e) {
                        return;
                    }
                    List<Polygon> polyList;
                    if (mApp.is_gcj02 && !is_gcj_data) {
                        polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, Color.rgb(255, 0, 0));
                    } else {
                        polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, Color.rgb(255, 0, 0));
                    }
                    if (polyList != null && polyList.size() > 0) {
                        for (Polygon mPolygon : polyList) {
                            m_vdsPolygon.add(mPolygon);
                        }
                    }
                }
            }
        }
    }

    private void showGalleryNotMainShapeLayer() {
        boolean is_gcj_data = false;
        String wkt = null;
        // Shapes are only added to m_vdsPolygon, never removed, so the caller has to clear the
        // source before a redraw or polygons stack up. If one WKT fails to parse, the method shows
        // a toast and returns, and the items after it are not drawn.
        for (TaskLzgdTb item : lzgdTbList) {
            // The flag is reset for each item so that a GCJ-02 shape on one item does not stop a
            // later item's WGS shape from being converted.
            is_gcj_data = false;
            // Shape source order: in GCJ-02 mode, getShapeG() comes first and is drawn
            // unconverted. After that, getShape1() and then getShape() are tried, and both get
            // converted. Outside GCJ-02 mode, getShapeG() is ignored.
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(item.getShapeG())) {
                    wkt = item.getShapeG();
                    is_gcj_data = true;
                } else if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                    is_gcj_data = false;
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                    is_gcj_data = false;
                }
            } else {
                if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                }
            }
            if (!TextUtils.isEmpty(wkt)) {
                WKTReader wktReader = new WKTReader();
                Geometry geometry;
                try {
                    geometry = wktReader.read(wkt);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                int color = Color.rgb(228, 228, 228);
                if ("-7".equals(taskPrj.getBizId())) {
                    // Only the chosen attachment is drawn in red, and only while the attachment
                    // panel is visible. Every other item stays light grey.
                    if (view_fg_fz.getVisibility() == View.VISIBLE && showLzgdTb != null && showLzgdTb.getId().equals(item.getId())) {
                        color = Color.rgb(255, 0, 0);
                        zoomToBound(MapUtil.getGeoPointList(item.getShape()));
                    }
                }
                List<Polygon> polyList;
                if (mApp.is_gcj02 && !is_gcj_data) {
                    polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                } else {
                    polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                }
                if (polyList != null && polyList.size() > 0) {
                    for (Polygon aPolyList : polyList) {
                        m_vdsPolygon.add(aPolyList);
                    }
                }
            }
        }
    }

    /**
     * 显示图库多边形
     */
    private void showGalleryShapeLayer() {
        boolean is_gcj_data = false;
        String wkt = null;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                wkt = gallery.getShapeG();
                is_gcj_data = true;
            } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                wkt = gallery.getShape1();
                is_gcj_data = false;
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                wkt = gallery.getShape();
                is_gcj_data = false;
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape1())) {
                wkt = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                wkt = gallery.getShape();
            }
        }
        if (!TextUtils.isEmpty(wkt)) {
            WKTReader wktReader = new WKTReader();
            Geometry geometry;
            try {
                geometry = wktReader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // The gallery polygon is yellow by default. For an FW-type project it is red unless
            // getSffz() equals 1.
            int color = Color.rgb(255, 255, 0);
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType())) {
                if (((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                    color = Color.rgb(255, 0, 0);
                }
            }
            List<Polygon> polyList;
            if (mApp.is_gcj02 && !is_gcj_data) {
                polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            } else {
                polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            }
            if (polyList != null && polyList.size() > 0) {
                for (Polygon aPolyList : polyList) {
                    m_vdsPolygon.add(aPolyList);
                }
            }
        }
    }

    /**
     * 以WKB方式解析并显示图库多边形
     */
    private void showGalleryShapeLayerBenfen() {
        // Shape1 takes precedence over Shape, and only one of them is drawn: Shape1 in green,
        // Shape in red. This path never applies a GCJ-02 conversion.
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            // The WKT is converted to WKB and read with WKBReader. A failure in either step shows
            // a toast and draws nothing.
            byte[] bts = GeometryUtil.getWkbFromWkt(gallery.getShape1());
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(bts);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            //多边形颜色 , 绿色
            int color = Color.rgb(124, 252, 0);
            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon aPolyList : polyList) {
                    m_vdsPolygon.add(aPolyList);
                }

            }
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            byte[] bts = GeometryUtil.getWkbFromWkt(gallery.getShape());
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(bts);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }


            //多边形颜色 , 红色
            int color = Color.rgb(0xFF, 0, 0);
            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon aPolyList : polyList) {
                    m_vdsPolygon.add(aPolyList);
                }

            }
        }
    }

    private void showGuideDialog(PubDef.GwPoint point) {
        GuideMapDialog dialog = new GuideMapDialog(mContext);
        dialog.setOnGuideMapSelectListener(new GuideMapDialog.OnGuideMapSelectListener() {
            @Override
            public void onSelect(int type) {
                // The point is captured here and passed on together with the map type the user
                // picked.
                DailyTaskPrjTbDetailMgr.this.intoGuideMap(type, point);
            }
        });
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Width is 85% of the display width; for example, 1080 px gives 918 px. It is applied
        // after show() so that it replaces the default dialog width. mContext must be an Activity.
        attributes.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dialog.getWindow().setAttributes(attributes);
    }

    private void showJflzFzFG(TaskJflzFw item) {
        this.showJflzFw = item;
        // The first call creates the fragment bound to this item. Later calls reuse it and rebind
        // the item, and also reset the tab labels so the attribute tab (blue) is marked active
        // rather than the photo tab (black).
        if (jflzWyxxFzFragment == null) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj, item, mIsOnlinePreview);
        } else {
            jflzWyxxFzFragment.setTaskLzgdTb(item);
            jflzWyxxFzFragment.setOrginGallery(item);
            jflzWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }
        supportFragmentManager
                .a().b(photoFragment).b(jbxxFragment).b(situationFragment).c(jflzWyxxFzFragment).c();
        ivSync.setVisibility(View.VISIBLE);
        view_fg_detail.setVisibility(View.GONE);
        // The shape-drawing methods highlight the chosen item only while view_fg_fz is visible, so
        // it is made visible before showLayerData() refreshes the map.
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        if (!TextUtils.isEmpty(showJflzFw.getTbbh())) {
            // The title is cut to the suffix that starts at the first "F". For example, "3301F2"
            // is shown as "F2". When "F" is the first character (index 0) or is missing, the whole
            // code is kept.
            int findex = showJflzFw.getTbbh().indexOf("F");
            if (findex > 0) {
                String fzbh = showJflzFw.getTbbh().substring(findex);
                if (!TextUtils.isEmpty(fzbh)) {
                    tv_fz_title.setText(fzbh);
                }
            }
        }

        // INVISIBLE keeps the delete button's space in the layout, so the title row does not shift
        // between items that need a check and items that don't.
        if (item.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }
        // The bottom bar is only changed while the panel is not in EXIT state. Online preview
        // shows only the save-share button. A cancelable task shows only the cancel-share button.
        // Otherwise the action bar and the draw button are shown.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {//操作事件栏
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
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
        }
        // The attachment and situation views are flagged as shown and basic info as hidden before
        // the layer refresh.
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    //显示附着基本信息
    private void showJflzFzFG(boolean needShow) {
        if (needShow) {
            supportFragmentManager
                    .a().b(photoFragment).b(jbxxFragment).b(situationFragment).c(jflzWyxxFzFragment).d();
        } else {
            supportFragmentManager
                    .a().b(photoFragment).b(jbxxFragment).b(situationFragment).c(jflzWyxxFzFragment).c();
        }
        ivSync.setVisibility(View.VISIBLE);
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        if (!TextUtils.isEmpty(showJflzFw.getTbbh())) {
            int findex = showJflzFw.getTbbh().indexOf("F");
            if (findex > 0) {
                String fzbh = showJflzFw.getTbbh().substring(findex);
                if (!TextUtils.isEmpty(fzbh)) {
                    tv_fz_title.setText(fzbh);
                }
            }
        }

        if (showJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {//操作事件栏
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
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
        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    private void showJflzFzMediaLayer(TaskJflzFw item) {
        // A null item or an item with an empty id draws nothing.
        if (item == null || TextUtils.isEmpty(item.getId()))
            return;
        List<Media> mediaList = new ArrayList<>();
        // If the query fails, nothing is drawn and the failure text is appended to error.
        boolean queryResult = GalleryDao.getInstance(mContext).getMediaListByGalleryIdFromDb(item.getId(), mediaList, error);
        if (queryResult) {
            for (Media mediaItem : mediaList) {
                // Only media of type 1 or 2 get a marker. All other types are skipped.
                if (mediaItem.getType() == 1 || mediaItem.getType() == 2) {
                    showMediaLayerNotAdd(mediaItem);
                }
            }
        }
    }

    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;
    private TaskPrj taskPrj;
    /**
     * Building ranges that have been loaded. Every one of them is redrawn by
     * showJflzFwNotMainShapeLayer().
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<TaskJflzFw>();//加载过的建筑范围

    private void showJflzFwNotMainShapeLayer() {
        boolean is_gcj_data = false;
        String wkt = null;
        for (TaskJflzFw item : jflzFwList) {
            is_gcj_data = false;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(item.getShapeG())) {
                    wkt = item.getShapeG();
                    is_gcj_data = true;
                } else if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                    is_gcj_data = false;
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                    is_gcj_data = false;
                }
            } else {
                if (!TextUtils.isEmpty(item.getShape1())) {
                    wkt = item.getShape1();
                } else if (!TextUtils.isEmpty(item.getShape())) {
                    wkt = item.getShape();
                }
            }
            if (!TextUtils.isEmpty(wkt)) {
                WKTReader wktReader = new WKTReader();
                Geometry geometry;
                try {
                    geometry = wktReader.read(wkt);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                int color = Color.rgb(228, 228, 228);
                // This check uses bizId "7". The chosen building range is highlighted in red and
                // zoomed to, and all others are drawn light grey.
                if ("7".equals(taskPrj.getBizId())) {
                    if (view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null && showJflzFw.getId().equals(item.getId())) {
                        color = Color.rgb(255, 0, 0);
                        zoomToBound(MapUtil.getGeoPointList(item.getShape()));
                    }
                }
                List<Polygon> polyList;
                if (mApp.is_gcj02 && !is_gcj_data) {
                    polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                } else {
                    polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xFF0000, color);
                }
                if (polyList != null && polyList.size() > 0) {
                    for (Polygon aPolyList : polyList) {
                        m_vdsPolygon.add(aPolyList);
                    }
                }
            }
        }
    }

}
