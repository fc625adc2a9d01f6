package com.garralin.cloudquery_cqhxjs.cloud;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewCloudMgr2 extends BaseLayout{

    private boolean mIsSendLocatePoint = false;
    private MapClickHandler mNewPolygonOverlay = null;

    /**
     * 当前选中点的位置
     */
    private MapPos selectMapPos;
    /**
     * 是否存在覆盖
     */
    private boolean isCover;
    /**
     * 是否存在不合法数据
     */
    private boolean isIllegal;
    /**
     * 类型 1：单点 2：多点绘制
     */
    private int mType;
    private int mFromTag;
    private Button btn_analyse;
    private Button btn_send;
    private PointStyle pointStyle;//点的样式
    private PointStyle lastPointStyle;//最后一个点的样式
    private PointStyle selectPointStyle;//选中点的样式
    public LocalVectorDataSource m_vdsPoint = null; // 保存显示点的覆盖的数据
    public VectorLayer m_layerPoint = null;

    /**
     * Holds the same positions as m_points and in the same order. Every selection swap reuses one
     * selectIndex for both lists, so they must stay the same length.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    private Projection m_proj;
    /**
     * -1 means no vertex is selected. It indexes m_points, or the polygon named by polygonKey,
     * depending on POINTIN.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private String polygonKey;
    private ImageView pointView;
    private Map<String, CloudPolygon> polygons;
    private ImageView iv_adjust, iv_move_bottom, iv_move_close, iv_move_left, iv_move_right, iv_move_top;
    private View operateView;
    private View ly_view_move;
    private View backView;
    //是否已关闭标准点位提示框
    private boolean isGoneTipView;
    //是否已关闭输入坐标提示框
    private boolean isGoneTipView2;
    /**
     * Codes for which collection holds the selected vertex. POINTIN is DEFAULT when nothing is
     * selected.
     */
    private static int POINT_IN_POLYGONS = 111;  //选中点属于多边形
    private static int POINT_IN_POINTLIST = 112; //选中点属于点集合
    private static int DEFAULT = 113;  // 默认值
    private int POINTIN = DEFAULT;   // 选中点所属位置
    private View tipView;
    private View tipView2;
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private ImageView map_iv_auto_add_point;
    private ImageView iv_stand_point,iv_input_coord_group,iv_layer;
    private ImageView iv_help;
    private ViewGroup mNewCloudLayout;
    private ImageView iv_revoke;
    private ImageView iv_clear,iv_multipolygon;
    private boolean mNeedAdv = true;
    private View advCheckView;

    /**
     * Wires every button of the drawing panel. The listeners share mode and selection state
     * through the fields of this layout.
     */
    private void initClick(){
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Switching from single-point to multi-point mode drops any selection, so no stale
               // index refers into the new point list. The view changes are posted through
               // mHandler.
               if (mType==1){
                   mType=2;
                   selectIndex = -1;
                   selectPoint = null;
                   selectMapPos = null;
                   mHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           operateView.setVisibility(View.VISIBLE);
                           iv_adjust.setVisibility(View.VISIBLE);
                           pointView.setVisibility(View.GONE);
                           iv_adjust.setVisibility(View.VISIBLE);
                           iv_adjust.setSelected(false);
                       }
                   });
               }
               // The first click only selects the button. locateManage runs only when it is
               // clicked while already selected.
               if (map_iv_auto_add_point.isSelected()){
                   locateManage();
               }else {
                   map_iv_auto_add_point.setSelected(true);
               }
            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoTipsPopView(mNewCloudLayout);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView= true;
            }
        });

        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2= true;
            }
        });

        // 影像
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        //输入坐标组
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the drawing while a vertex is being adjusted is refused. The same check
                // guards revoke, standard point, upload, analyse and multi-polygon.
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // 清空以前的数据
                clear();
                final FragmentManager manager = ((FragmentActivity)mContext).getSupportFragmentManager();
                final CoordinateInputDialog dialog = new CoordinateInputDialog();
                dialog.setContext(mContext);
                dialog.show(manager,"");
                dialog.setListener(new CoordinateInputDialog.OnInputListener() {
                    @Override
                    public void onInput(String text) {
                        // Groups are split on an ASCII or a full-width semicolon. More than one
                        // group is treated as several polygons, drawn and saved one after another.
                        String[] temp_texts = text.split(";|；");
                        if (temp_texts.length>1){
                            // The label lets an overlap or invalid shape stop every remaining
                            // group, not just the current one. Control then falls through to
                            // dismissal and the delayed warning.
                            outer:
                            for (int h=0;h<temp_texts.length;h++){
                                List<MapPos> poss = new ArrayList<>();
                                // On a parse failure the handler returns before dismiss, so the
                                // dialog stays open for correction and no warning is posted.
                                if (!formatCoor(temp_texts[h],poss)){
                                    return;
                                }
                                if (mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i=0;i<poss.size();i++){
                                    clickMap(poss.get(i));
                                    if (isCover||isIllegal){
                                        break outer;
                                    }
                                }
                                if (m_pointList.size()>0){
                                    zoomToBound(m_pointList);
                                }
                                boolean isOk = checkIsPolygon();
                                // A group that does not form a polygon is not saved. On the last
                                // group the loop is left and the dialog closes. On an earlier
                                // group the handler returns, leaving the dialog open and later
                                // groups unprocessed.
                                if (!isOk){
                                    if (h==temp_texts.length-1){
                                        break;
                                    }else {
                                        return;
                                    }
                                }
                                //保存
                                savePolygon();
                            }
                        }else {
                            List<MapPos> poss = new ArrayList<>();
                            if (!formatCoor(text,poss)){
                                return;
                            }
                            // A single coordinate only switches to single-point mode and moves the
                            // map focus there. No point is added to the drawing.
                            if (poss.size()==1){
                                mIsSendLocatePoint = false;
                                if (mType==2){
                                    setData(1,mFromTag);
                                }
                                MainActivity activity = (MainActivity) mContext;
                                activity.getMapView().setFocusPos(m_proj.fromWgs84(poss.get(0)), 0.5f);

                            }else {
                                if (mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i=0;i<poss.size();i++){
                                    clickMap(poss.get(i));
                                    // With one group only an invalid shape stops adding points. An
                                    // overlap is still reported by the delayed toast.
                                    if (isIllegal){
                                        break;
                                    }
                                }
                                if (m_pointList.size()>0){
                                    zoomToBound(m_pointList);
                                }

                            }
                        }
                        dialog.dismiss();

                        // The warnings are posted 500 ms later, after the dialog has been
                        // dismissed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                }

                                if (isIllegal){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                }
                            }
                        },500);
                    }
                });

            }
        });

        //输入坐标提示框点击事件
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        //撤销
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                revoke();
            }
        });

        //标准点位提示框点击事件
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_stand_point.callOnClick();
            }
        });

        //标准点位
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // The standard-point tip is disabled so tapping it cannot restart single-point
                // mode after it has been entered.
                tipView.setEnabled(false);
                clear();
                mType = 1;
                pointView.setVisibility(View.VISIBLE);
            }
        });

        //清除按钮
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });

        //上传
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                newAddCloudInfos();
            }
        });
        //分析
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });
        // 切换是否需要高级分析
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles advanced analysis and refreshes the check view to match.
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });
        //多点调整
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()){
                    return;
                }
                // Adjusting needs something to move: either a saved polygon or at least one
                // unsaved point.
                if (polygons==null||polygons.size()==0){
                    if (m_pointList.size()==0){
                        ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                        return;
                    }
                }
                iv_adjust.setSelected(true);
                ly_view_move.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                iv_stand_point.setVisibility(View.GONE);
                if (mType==2){
                    iv_stand_point.setVisibility(View.GONE);
                    tipView2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                }
                iv_layer.setVisibility(View.GONE);
                // In adjust mode a tap on a point of the point layer selects that vertex instead
                // of acting on the map.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        VectorElement vectorElement = clickInfo.getVectorElement();
                        Geometry geometry = vectorElement.getGeometry();
                        MapPos localPos = geometry.getCenterPos();
                        MapPos targetPos = m_proj.toWgs84(localPos);
                       // 先把上一次选中的点恢复为普通样式
                       if (POINTIN==POINT_IN_POINTLIST){
                           if (selectIndex != -1) {
                               Point point = null;
                               // The last vertex of the list gets lastPointStyle so the end of the
                               // chain stays marked. In a three-point list, index 2 gets
                               // lastPointStyle and indexes 0 and 1 get pointStyle.
                               if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                               } else {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                               }
                               m_vdsPoint.remove(selectPoint);
                               m_points.remove(selectIndex);

                               m_vdsPoint.add(point);
                               m_points.add(selectIndex,point);
                           }
                       }else if (POINTIN == POINT_IN_POLYGONS && polygons!=null && polygons.size()>0){
                           CloudPolygon polygon = polygons.get(polygonKey);

                           if (selectIndex != -1) {
                               Point point = null;
                               if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                               } else {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                               }
                               m_vdsPoint.remove(selectPoint);
                               polygon.getPoints().remove(selectIndex);

                               m_vdsPoint.add(point);
                               polygon.getPoints().add(selectIndex,point);
                           }

                       }
                       // Reset before searching, so a click that hits no stored vertex leaves no
                       // selection type. The old selectIndex is then only overwritten if a match
                       // is found.
                       POINTIN = DEFAULT;
                        for (int i=0;i<m_pointList.size();i++){
                            // Matching compares the text form of the positions, so the clicked
                            // element's centre must convert back to WGS84 with exactly the same
                            // text as the stored position. Stored positions are in WGS84 and the
                            // layer holds projected ones.
                            if (targetPos.toString().equals(m_pointList.get(i).toString())){
                                POINTIN = POINT_IN_POINTLIST;
                                selectIndex = i;
                                selectMapPos = m_pointList.get(selectIndex);
                                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                m_vdsPoint.remove(vectorElement);
                                m_points.remove(selectIndex);
                                m_vdsPoint.add(selectPoint);
                                m_points.add(selectIndex,selectPoint);
                                break;
                            }
                        }
                        // A vertex of the unsaved point list takes priority. Saved polygons are
                        // searched only when it did not match.
                        if (POINTIN == POINT_IN_POINTLIST&&selectPoint!=null){
                            return super.onVectorElementClicked(clickInfo);
                        }

                        if (polygons!=null&&polygons.size()!=0){
                            Set<String> keys = polygons.keySet();
                            CloudPolygon polygon = null;
                            List<MapPos> poss = null;
                            for (String key : keys) {
                                 polygon = polygons.get(key);
                                 poss = polygon.getPositions();
                                 for (int i=0;i<poss.size();i++){
                                     if (targetPos.toString().equals(poss.get(i).toString())){
                                         POINTIN = POINT_IN_POLYGONS;
                                         polygonKey = key;
                                         selectIndex = i;
                                         selectMapPos = poss.get(selectIndex);
                                         selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                         m_vdsPoint.remove(vectorElement);
                                         polygon.getPoints().remove(selectIndex);
                                         m_vdsPoint.add(selectPoint);
                                         polygon.getPoints().add(selectIndex, selectPoint);
                                         // This break leaves only the vertex loop of the current
                                         // polygon. The remaining polygons are still scanned, and
                                         // any later match replaces polygonKey and selectIndex.
                                         break;
                                     }
                                 }

                            }
                        }

                        return super.onVectorElementClicked(clickInfo);
                    }
                });

                // The map click listener is replaced with one that does nothing, so taps on the
                // map add no points while adjusting.
                mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                    @Override
                    public void onClick(MapPos pos) {

                    }
                });
            }
        });

        // The move panel consumes every touch so gestures on it never reach the map beneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //退出调整
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView){
                    tipView.setVisibility(View.VISIBLE);
                }
                iv_stand_point.setVisibility(View.VISIBLE);
                if (mType==2){
                    if (!isGoneTipView2){
                        tipView2.setVisibility(View.VISIBLE);
                    }
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);
                }
                iv_layer.setVisibility(View.VISIBLE);

                // Leaving adjust mode gives the selected vertex back its normal style and clears
                // all selection state. The next adjust session then starts with no selection.
                if (POINTIN==POINT_IN_POINTLIST){
                    if (selectIndex != -1) {
                        Point point = null;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);

                        m_vdsPoint.add(point);
                        m_points.add(selectIndex,point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }else  if (POINTIN==POINT_IN_POLYGONS){
                    if (selectIndex != -1) {
                        CloudPolygon polygon = polygons.get(polygonKey);
                        List<Point> points = polygon.getPoints();

                        Point point = null;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {
                            point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);


                        points.remove(selectIndex);

                        points.add(selectIndex,point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }

                // The point layer goes back to plain click handling, so tapping a vertex no longer
                // selects it.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });

                // Map taps add points again once adjust mode is left. Each tap also deselects the
                // auto-add button.
                mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                    @Override
                    public void onClick(MapPos pos) {
                        map_iv_auto_add_point.setSelected(false);
                        clickMap(pos);
                    }
                });
            }
        });

        //上
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    long downTime = event.getDownTime();
                    int act = event.getAction();
                    switch(act){
                        case MotionEvent.ACTION_DOWN:
                            // Direction codes passed to movePoint are 1 up, 2 down, 3 left and 4
                            // right, as the button comments show.
                            movePoint(1);

                            long moveTime = event.getEventTime();
                            if (!iv_move_top.isSelected()) {
                                iv_move_top.setSelected(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            iv_move_top.setSelected(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 长按超过500毫秒后持续移动
                            if (event.getEventTime()-downTime>500){
                                movePoint(1);
                            }
                            break;
                        default:
                            break;
                    }
                // Returning true keeps this view receiving the rest of the gesture, including the
                // up event that clears the pressed state.
                return true;
            }
        });

        //下
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                int act = event.getAction();
                switch(act){
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);

                        long moveTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime()-downTime>500){
                            movePoint(2);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //左
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                int act = event.getAction();
                switch(act){
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);

                        long moveTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime()-downTime>500){
                            movePoint(3);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //右
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                int act = event.getAction();
                switch(act){
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);

                        long moveTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime()-downTime>500){
                            movePoint(4);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //多地块绘制
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                if (mType == 2){
                    // The current drawing is checked and saved only when there is a saved polygon
                    // or an unsaved point. Otherwise the user is told to draw a plot first.
                    if ((polygons!=null&&polygons.size()!=0)||!CollectionUtil.isEmpty(m_pointList)){
                        boolean isOk = checkIsPolygon();
                        if (!isOk){
                            return;
                        }
                        //保存
                        savePolygon();
                    }else {
                        ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                    }

                }

            }
        });
    }
}
