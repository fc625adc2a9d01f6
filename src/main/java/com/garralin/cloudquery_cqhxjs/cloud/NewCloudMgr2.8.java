package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.util.ListUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map screen that drafts a polygon from taps or a typed coordinate string, keeps saved polygons by
 * ID, and opens analysis and layer-switch popups.
 */
public class NewCloudMgr2 extends BaseLayout {

    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    // 绘制完多边形之后的最后一个点的样式
    private PointStyle lastPointStyle;

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Draft vertices in WGS84; each is projected with m_proj's fromWgs84 before drawing.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Projection m_proj;

    private List<CloudService> cloudServices;
    // 已保存的多边形，按ID索引
    private Map<String, CloudPolygon> polygons;

    /**
     * Rebuilds every draft layer from m_pointList. With n points this draws n points, n-1 segments
     * with distance labels, and a polygon only when n >= 3. Saved polygons are redrawn at the end
     * because the layers were cleared.
     */
    private void refreshAllPolygons() {
        this.m_points.clear();
        this.m_points.clear();
        this.m_vdsLine.clear();
        this.m_vdsPoint.clear();
        this.m_vdsPolygon.clear();

        if (ListUtil.isNotEmpty(m_pointList)) {
            for (int i = 0; i < this.m_pointList.size(); i++) {

                // Only the newest vertex gets lastPointStyle, so the user can see where the next
                // segment will start.
                Point point = new Point(this.m_proj.fromWgs84(this.m_pointList.get(i)), (i == this.m_pointList.size() - 1) ? lastPointStyle : pointStyle);
                this.m_vdsPoint.add(point);
                this.m_points.add(point);
            }
            if (this.m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                this.m_vdsLine.clear();
                for (int i = 0; i < this.m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(this.m_proj, this.m_pointList.get(i), this.m_pointList.get(i + 1), lineStyle);
                    this.m_lines.add(line);

                    Text text2 = getText(this.m_pointList.get(i), this.m_pointList.get(i + 1));
                    this.m_texts_distance.add(text2);

                    this.m_vdsLine.add(line);
                    this.m_vdsLine.add(text2);
                }
            }

            // 清空面图层后重新绘制
            this.m_vdsPolygon.clear();

            if (this.m_pointList.size() >= 3) {
                this.m_polygon = MapUtil.getPolygon(this.m_proj, this.m_pointList, polygonStyle);
                if (this.m_polygon != null) {
                    this.m_vdsPolygon.add(this.m_polygon);
                }
                addTextOverlay();
            }
        }

        // Drawn after the draft so saved polygons reappear on the cleared layers.
        refreashGWMultiPolygons(this.polygons);
    }

    /**
     * Undoes the newest vertex. It trims the data lists first, clears all three layers, then adds
     * the remaining elements back.
     */
    private void revoke() {
        //回退点集合
        if (this.m_pointList != null && this.m_pointList.size() > 0) {
            this.m_pointList.remove(this.m_pointList.size() - 1);
        }

        //回退点
        if (this.m_points != null && this.m_points.size() > 0) {
            this.m_vdsPoint.remove(this.m_points.get(this.m_points.size() - 1));
            this.m_points.remove(this.m_points.size() - 1);
            // Moves the last-point style to the vertex that is now last.
            changeNormalPointToLast();
        }
        //回退线和线右下角距离标识
        if (this.m_lines != null && this.m_lines.size() > 0) {
            this.m_vdsLine.remove(this.m_lines.get(this.m_lines.size() - 1));
            this.m_lines.remove(this.m_lines.size() - 1);
        }

        if (this.m_lines != null && this.m_lines.size() > 0) {
            this.m_vdsLine.remove(this.m_lines.get(this.m_lines.size() - 1));
            this.m_lines.remove(this.m_lines.size() - 1);
        }

        if ((this.m_texts_distance != null) && (this.m_texts_distance.size() > 0)) {
            this.m_vdsLine.remove(this.m_texts_distance.get(this.m_texts_distance.size() - 1));
            this.m_texts_distance.remove(this.m_texts_distance.size() - 1);
        }

        if ((this.m_texts_distance != null) && (this.m_texts_distance.size() > 0)) {
            this.m_vdsLine.remove(this.m_texts_distance.get(this.m_texts_distance.size() - 1));
            this.m_texts_distance.remove(this.m_texts_distance.size() - 1);
        }
        //补上首尾点之间的闭合线
        if (this.m_pointList != null && this.m_pointList.size() > 2) {
            MapPos start = this.m_pointList.get(0);
            MapPos end = this.m_pointList.get(this.m_pointList.size() - 1);
            Line line = MapUtil.getLine(this.m_proj, start, end, lineStyle);
            Text text2 = getText(start, end);
            this.m_lines.add(line);
            this.m_texts_distance.add(text2);
        }

        //删除线，点，面
        this.m_vdsPolygon.clear();
        this.m_vdsLine.clear();
        this.m_vdsPoint.clear();

        // Saved polygons share the cleared layers, so they must be redrawn before the draft.
        refreashGWMultiPolygons(polygons);

        //重新渲染点，线，面
        for (Point point : this.m_points) {
            this.m_vdsPoint.add(point);
        }

        for (Line line : this.m_lines) {
            this.m_vdsLine.add(line);
        }

        for (Text text : this.m_texts_distance) {
            this.m_vdsLine.add(text);
        }

        if (this.m_pointList.size() >= 3) {
            this.m_polygon = MapUtil.getPolygon(this.m_proj, this.m_pointList, polygonStyle);
            if (this.m_polygon != null) {
                this.m_vdsPolygon.add(this.m_polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * Turns the current draft into a CloudPolygon keyed by a random UUID, then empties the draft
     * state and redraws only the saved polygons.
     */
    private void savePolygon() {
        List<MapPos> positions = new ArrayList<>();
        // Fresh MapPos copies, so clearing m_pointList below does not empty the saved positions.
        for (MapPos p : m_pointList) {
            positions.add(new MapPos(p.getX(), p.getY()));
        }

        Polygon pl = MapUtil.getPolygon(this.m_proj, positions, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // New lists that hold the same Line, Text and Point objects, since the draft lists are
        // cleared after this.
        List<Line> lines = new ArrayList<>();
        for (Line l : m_lines) {

            lines.add(l);
        }
        List<Text> texts = new ArrayList<>();
        for (Text l : m_texts_distance) {

            texts.add(l);
        }
        List<Point> points = new ArrayList<>();
        for (Point l : m_points) {

            points.add(l);
        }
        Text centerPoint = getTextOverlay(positions);
        String id = UUID.randomUUID().toString();
        Marker deleteMarker = addPolygonDeleteIv();
        // The marker carries the same ID as the map key, so a tap on it can find the polygon to
        // delete.
        deleteMarker.setMetaDataElement("ID", new Variant(id));
        CloudPolygon stPolygon = new CloudPolygon(id, pl, lines, texts, points, centerPoint, positions, deleteMarker);
        polygons.put(id, stPolygon);
        m_vdsPolygon.clear();
        this.m_vdsPoint.clear();
        this.m_vdsLine.clear();
        this.m_pointList.clear();
        this.m_points.clear();
        this.m_lines.clear();

        this.m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }

    /**
     * The popup is built once and reused; later calls only show it again.
     */
    private void showPopViewGroup(View parent) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            //返回
            backGroup = popViewGroup.findViewById(R.id.back_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });

            //确定
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((et_group.getText() == null || et_group.getText().toString().trim().equals(""))) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> coords = new ArrayList<>();
                    String origin = et_group.getText().toString().trim();
                    // Picks out unsigned numbers only and ignores separators and minus signs. For
                    // example, "105.1,30.2;106 31" gives [105.1, 30.2, 106.0, 31.0].
                    String regEx = "\\d+(\\.\\d+)?";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(origin);
                    while (m.find()) {
                        coords.add(Double.parseDouble(m.group(0)));
                    }
                    // Numbers are read as x,y pairs, so an empty or odd count is rejected.
                    if (coords.size() == 0 || coords.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // 首尾坐标相同时去掉重复的闭合点
                    if(coords.size()>3){
                        // If the last pair repeats the first, it is dropped. For example,
                        // 100,30,101,31,100,30 becomes 100,30,101,31.
                        if(coords.get(0).equals(coords.get(coords.size()-2)) && coords.get(1).equals(coords.get(coords.size()-1))){
                            coords.remove(coords.size()-1);
                            coords.remove(coords.size()-1);
                        }
                    }
                    List<MapPos> positions = new ArrayList<>();
                    // Reads one pair per pass; i is stepped once more at the end. x must be in
                    // 70..140 and y in 0..60, otherwise nothing is added.
                    for (int i = 0; i < coords.size(); i++) {
                        if (coords.get(i) < 70 || coords.get(i) > 140) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        if (coords.get(i + 1) < 0 || coords.get(i + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        positions.add(new MapPos(coords.get(i), coords.get(i + 1)));
                        i++;
                    }
                    if (!ListUtil.isNotEmpty(positions)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    for (int i = 0; i < positions.size(); i++) {
                        // Each position goes through clickMap as if it had been tapped, so styles
                        // and lines follow the normal drawing path.
                        clickMap(positions.get(i));
                    }
                    // 将地图范围缩放到输入坐标串
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the input so the next opening starts empty. The keyboard is hidden
                    // now and again 333 ms later on a timer thread.
                    et_group.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 显示在输入法上方
            popupWindowGroup.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            // 显示在输入法上方
            popupWindowGroup.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
        }
        // Asks for the keyboard 333 ms after the popup is shown, on a timer thread, so et_group is
        // already on screen.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_group, 0);
            }
        }, 333);


    }

    private void showAnalysePopuoWindow(View v) {
        // The service list is rebuilt from the current analysis nodes each time the popup opens.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (!CollectionUtil.isEmpty(cloudServices)) {
            List<CloudService> tmpCloudServices = new ArrayList<>();
            // Only the first service whose tag matches is passed on, even if others also match.
            for (int i = 0; i < cloudServices.size(); i++) {// 只取第一个标签匹配的分析服务
                CloudService service = cloudServices.get(i);
                String yswfydTagName = "乡村建设有红线";
                if (yswfydTagName.equals(service.tag)) {
                    tmpCloudServices.add(service);
                    break;
                }
            }
            // No matching service is handled the same way as no services at all.
            if (CollectionUtil.isEmpty(tmpCloudServices)) {
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                return;
            }
            newAddCloudAnalyse(tmpCloudServices);

        } else {
            // 提示未配置高级服务
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
        }
    }

    private void showPopLayer(View v) {
        // A new popup and view are inflated on every call.
        View pViewLayerSwitch = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindowLayerSwitch = new PopupWindow(pViewLayerSwitch, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindowLayerSwitch, pViewLayerSwitch);

        popupWindowLayerSwitch.setTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindowLayerSwitch.setBackgroundDrawable(new BitmapDrawable());
        popupWindowLayerSwitch.setOutsideTouchable(true);
        popupWindowLayerSwitch.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindowLayerSwitch.setAnimationStyle(R.style.AnimationAlpha);
        // Shown below v, shifted 136 dp to the left.
        popupWindowLayerSwitch.showAsDropDown(v, DensityUtil.dip2px(mContext, -136F), 0);
    }

}
