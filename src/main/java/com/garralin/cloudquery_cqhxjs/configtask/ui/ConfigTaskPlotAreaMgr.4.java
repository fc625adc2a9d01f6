package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskPlotAreaMgr extends BaseLayout
{
	/**
	 * Marks where the selected vertex lives: in a saved polygon, in the current drawing, or
	 * nowhere.
	 */
	private static int POINT_IN_POLYGONS=111;
	private static int POINT_IN_POINTLIST=112;
	private static int DEFAULT=113;
    private ConfigTaskTuban configTaskTuban;
	private PointStyle pointStyle;
	private PointStyle lastPointStyle;
	private PointStyle selectPointStyle;
	private int mType = 2;	
	private ImageView plotAreaBack;
	private ImageView plotAreaIvLayer;			// 地图类型
	private ImageView map_iv_auto_add_point;				//定位开关
	private ImageView map_iv_locate_work_area;				//定位

	private CardView plotAreaTip;
	private ImageView plotAreaTipCloseIv; 		// 外提示关闭
	private ImageView plotAreaIvRevoke; 		// 撤回
	private ImageView plotAreaIvClear; 			// 清除
	private ImageView plotAreaIvOk; 			// 确定


	private Button plotAreaFinishBtn; 			// 完成

	private View plotAreaTip2;
	private ImageView plotAreaTipCloseIv2; 		//外提示关闭
	private ImageView iv_input_coord_group;		// 输入坐标按钮

	private ImageView plotAreaIvMultipolygon; 	// 保存

	private boolean isGoneTipView;		//外提示
	private boolean isGoneTipView2;		//外提示

	/**数字调整*/
	private ImageView iv_switch_point;	// 切换边界点
	private ImageView iv_adjust;			// 调整点位
	private ImageView iv_move_top;		// 向上移动
	private ImageView iv_move_bottom;	// 向下移动
	private ImageView iv_move_left;		// 向左移动
	private ImageView iv_move_right;	// 向右移动
	private ImageView iv_move_close;	// 关闭移动
	private View ly_view_move;			// 移动点
	/* 地图 */
	private Handler mHandler;
	private Projection m_proj;
	private MapClickHandler mNewPolygonOverlay = null;
	public LocalVectorDataSource m_vdsPoint = null;
	public VectorLayer m_layerPoint = null;
	private  ArrayList<MapPos> m_pointList = null;
	private  ArrayList<Point> m_points = null;
	/**
	 * -1 means no vertex is selected.
	 */
	private int selectIndex=-1;
	private MapPos selectMapPos;
	private Point selectPoint;
	private int POINTIN=DEFAULT;
	private boolean isCover;	//是否相交
	private boolean isIllegal;	//是否不合法
	private boolean isShape1;

	private Map<String,PlotArea> polygons;	//地块
	private Map<String,String> tuBanKeyValue= new HashMap<>();;	//图斑标注属性
	private String polygonKey;
	private ConfigTaskInfo taskInfo;

	private void initClick(){
		plotAreaBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backBtnClick();
			}
		});

		plotAreaIvLayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopLayer(v);
			}
		});

		plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				plotAreaTip.setVisibility(View.GONE);
				isGoneTipView=true;
			}
		});

		plotAreaIvRevoke.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Revoke, confirm, finish, coordinate input, switch and save are all refused while
				// adjust mode is on, so the selected-vertex state is not mixed with new drawing.
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else {
					revoke();
				}
			}
		});

		plotAreaIvClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) // 清除上一次绘制的地块
			{
				clear();
			}
		});

		plotAreaIvOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else {
					addPlotAreaWKT();
				}
			}
		});

		plotAreaFinishBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else {
					finishAndSendCloud();
				}
			}
		});

		plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				plotAreaTip2.setVisibility(View.GONE);
				isGoneTipView2=true;
			}
		});

		iv_input_coord_group.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
				// Any current drawing is cleared before the dialog opens, so typed coordinates
				// replace it rather than extend it.
				clear();
				FragmentManager supportFragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
				final CoordinateInputDialog coordinateInputDialog = new CoordinateInputDialog();
				coordinateInputDialog.setContext(mContext);
				coordinateInputDialog.show(supportFragmentManager,"");

				coordinateInputDialog.setListener(new CoordinateInputDialog.OnInputListener()
				{
					@Override
					public void onInput(String str)
					{
						// Input can hold several polygons, separated by ASCII or full-width
						// semicolons; each part is drawn point by point and saved as its own
						// polygon.
						String[] split = str.split(";|；");	//以全角或半角分号分隔的多个地块
						if(split.length>1){
							// The label lets an overlap or an invalid shape in any part stop all
							// the remaining parts at once.
							outer:
							for(int j=0;j<split.length;j++){
								List<MapPos> mapPosList=new ArrayList<>();	//存放输入坐标的点位集合
								// On a format error the method returns before dismiss(), so the
								// dialog stays open with the input still in it.
								if (!formatCoor(split[j],mapPosList)){
									return;
								}
								for(int i=0;i<mapPosList.size();i++){
									clickMap(mapPosList.get(i));
									if(isCover){
										break outer;
									}
									if(isIllegal){
										break outer;
									}
								}
								if(m_pointList.size()>0){
									zoomToBound(m_pointList);
								}
								// A part that does not form a polygon ends the input unless it is
								// the last one; a last partial part stays as the current drawing,
								// unsaved.
								if(checkIsPolygon()){
									savePolygon();
								}else if(j!=split.length-1){
									return;
								}
							}
						}else {
							List<MapPos> mapPosList=new ArrayList<>();	//存放输入坐标的点位集合
							if (!formatCoor(str,mapPosList)){
								return;
							}
							// Single input only stops on isIllegal and is not saved here; its
							// points stay in the current drawing for the user to finish.
							for(int i=0;i<mapPosList.size();i++){
								clickMap(mapPosList.get(i));
								if(isIllegal){
									break;
								}
							}
							if(m_pointList.size()>0){
								zoomToBound(m_pointList);
							}
						}

						coordinateInputDialog.dismiss();
						// The warnings read isCover and isIllegal 500 ms after the dialog is
						// dismissed, not when drawing stopped.
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(isCover) {
									ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
								}
								if(isIllegal){
									ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
								}
							}
						},500);
					}
				});
			}
		});

		plotAreaTip2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the second tip opens the same coordinate dialog as the input button.
				iv_input_coord_group.callOnClick();
			}
		});

		iv_switch_point.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
				clear();
				setData(1);
			}
		});

		iv_adjust.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String wkt=null;

				if(!iv_adjust.isSelected()){	//开启调整
					// The stored shape is loaded for adjusting only when nothing is drawn yet;
					// otherwise the existing drawing is adjusted as it is.
					if((polygons==null||polygons.size()==0)&&m_pointList.size()==0){
						boolean isChatoGCJ=false;

						// Under GCJ-02, f_shape_g is preferred and flagged as already converted;
						// f_shape1 or f_shape, chosen by isShape1, are converted point by point
						// below.
						if(mApp.is_gcj02){
							for(TaskField field:configTaskTuban.getTaskFields()){
								if("f_shape_g".equals(field.f_fieldname)){
									wkt=field.getValue()==null?null:(String)field.getValue();
									break;
								}
							}
							if(!TextUtils.isEmpty(wkt)){
								isChatoGCJ=true;
							}else {
								if(isShape1){
									wkt=tuBanKeyValue.get("f_shape1");
								}else {
									wkt=tuBanKeyValue.get("f_shape");
								}
							}
						}else {
							if(isShape1){
								wkt=tuBanKeyValue.get("f_shape1");
							}else {
								wkt=tuBanKeyValue.get("f_shape");
							}
						}

						if(TextUtils.isEmpty(wkt)){
							ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
							return;
						}

						byte[] shapeWkb = GeometryUtil.getWkbFromWkt(wkt);
						Geometry dst;
						WKBReader reader = new WKBReader();
						try
						{
							dst = reader.read(shapeWkb);
						}
						catch (Exception e)
						{
							ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
							return;
						}
						String geoType = dst.getGeometryType();
						if(geoType.equalsIgnoreCase("Polygon")){
							ArrayList<GeoPoint> polygon =  MapUtil.getGeoPointList(dst);
							ArrayList<GeoPoint> temp = new ArrayList<>();
							if(polygon!=null&&polygon.size()>0) {
								if(mApp.is_gcj02&&!isChatoGCJ){
									for(GeoPoint point:polygon){
										temp.add(GCJ02Util.gps84ToGcj02Geo(point));
									}
								}else {
									temp=polygon;
								}
							}
							// All but the last point are clicked, so a ring of 5 points gives 4
							// vertices; a closed ring ends on its first point. A null or empty
							// list leaves temp empty and nothing is clicked.
							for(int i=0;i<temp.size()-1;i++){
								clickMap(PubDef.GeoPointToMapPos84(temp.get(i)));
							}
						}else if(geoType.equalsIgnoreCase("MultiPolygon")){
							MultiPolygon multi = (MultiPolygon)dst;
							int num = multi.getNumGeometries();
							for(int i=0; i<num; i++){
								Geometry geo = multi.getGeometryN(i);
								ArrayList<GeoPoint> polygon =  MapUtil.getGeoPointList(geo);
								ArrayList<GeoPoint> temp = new ArrayList<>();
								if(polygon!=null&&polygon.size()>0) {
									if(mApp.is_gcj02&&!isChatoGCJ){
										for(GeoPoint point:polygon){
											temp.add(GCJ02Util.gps84ToGcj02Geo(point));
										}
									}else {
										temp=polygon;
									}
								}
								if (temp.isEmpty()){
									continue;
								}
								for(int j=0;j<temp.size()-1;j++){
									clickMap(PubDef.GeoPointToMapPos84(temp.get(j)));
								}
								savePolygon();
							}
						}
					}

					iv_adjust.setSelected(true);
					ly_view_move.setVisibility(View.VISIBLE);
					iv_adjust.setVisibility(View.GONE);
					/** 非调整模式相关的按钮设置为不可见 */
					plotAreaTip.setVisibility(View.GONE);
					plotAreaTip2.setVisibility(View.GONE);
					iv_input_coord_group.setVisibility(View.GONE);
					plotAreaIvLayer.setVisibility(View.GONE);

					/** 需要设置监听器 */
					m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
						@Override
						public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
							// Get the clicked element
							VectorElement clickedElement = elementClickInfo.getVectorElement();
							com.garralin.mobile.geometry.Geometry geometry = clickedElement.getGeometry();
							MapPos selectPosition=geometry.getCenterPos();
							MapPos centerPos = m_proj.toWgs84(selectPosition);
							if(POINTIN==POINT_IN_POINTLIST) {
								//移动选中的点位
								if(selectIndex!=-1) {
									Point newPoint;
									// The last vertex keeps lastPointStyle; all others get
									// pointStyle.
									if(m_points.size()>0&& selectIndex==(m_points.size()-1)){
										newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
									}else {
										newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
									}
									// Remove and insert at the same index so m_points stays
									// index-aligned with m_pointList.
									m_vdsPoint.remove(selectPoint);
									m_points.remove(selectIndex);
									m_vdsPoint.add(newPoint);
									m_points.add(selectIndex ,newPoint);
								}
							}else if(POINTIN==POINT_IN_POLYGONS){
								if(polygons==null||polygons.size()<=0){
									POINTIN=DEFAULT;
								}else {
									PlotArea polygonInfo =polygons.get(polygonKey);
									if(selectIndex!=-1) {
										Point newPoint;
										if(polygonInfo.getPoints().size()>0&& selectIndex==(polygonInfo.getPoints().size()-1)){
											newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
										}else {
											newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
										}
										m_vdsPoint.remove(selectPoint);

										// The polygon's point list is replaced at the same index
										// so it stays aligned with getPositions().
										polygonInfo.getPoints().remove(selectIndex);
										m_vdsPoint.add(newPoint);
										polygonInfo.getPoints().add(selectIndex ,newPoint);
									}
								}
							}
							POINTIN=DEFAULT;
							for(int i=0; i < m_pointList.size(); i++) {
								// Vertices are matched by the printed WGS84 position, so the
								// tapped centre must print exactly the same as the stored one.
								if(centerPos.toString().equals(m_pointList.get(i).toString())){
									POINTIN=POINT_IN_POINTLIST;
									selectIndex=i;
									break;
								}
							}
							if(POINTIN==POINT_IN_POINTLIST) {
								selectMapPos=m_pointList.get(selectIndex);
								selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
								m_vdsPoint.remove(clickedElement);
								m_points.remove(selectIndex);
								m_vdsPoint.add(selectPoint);
								m_points.add(selectIndex ,selectPoint);
							}

							// Saved polygons are searched only when the tap did not match a vertex
							// of the current drawing.
							if(POINTIN!=POINT_IN_POINTLIST||selectPoint==null) {
								if(polygons!=null&&polygons.size()!=0) {
									Set<String> polygonKeys = polygons.keySet();
									for (String key : polygonKeys) {
										PlotArea polygonInfo = polygons.get(key);
										List<MapPos> points = polygonInfo.getPositions();
										for (int i = 0; i < points.size(); i++) {
											if (centerPos.toString().equals(points.get(i).toString())) {
												POINTIN = POINT_IN_POLYGONS;

												polygonKey=key;
												selectIndex = i;
												selectMapPos = points.get(selectIndex);
												selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
												m_vdsPoint.remove(clickedElement);

												polygonInfo.getPoints().remove(selectIndex);
												m_vdsPoint.add(selectPoint);
												polygonInfo.getPoints().add(selectIndex, selectPoint);
												break;
											}
										}
									}
								}
							}
							return super.onVectorElementClicked(elementClickInfo);
						}
					});

					// Map taps do nothing while adjusting, so a tap cannot add a vertex.
					mNewPolygonOverlay.setListener(new  MapClickHandler.ClickListener(){

						@Override
						public void onClick(MapPos position) {
						}
					});
				}
			}
		});

		// The move panel consumes every touch, so touches on it are not handled further.
		ly_view_move.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		iv_move_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Leaving adjust mode restores only the tips the user has not closed, puts the
				// selected vertex back in its normal style, resets the selection, and makes map
				// taps add vertices again.
				iv_adjust.setSelected(false);
				ly_view_move.setVisibility(View.GONE);
				iv_adjust.setVisibility(View.VISIBLE);
				if(!isGoneTipView) {
					plotAreaTip.setVisibility(View.VISIBLE);
				}
				if(!isGoneTipView2) {
					plotAreaTip2.setVisibility(View.VISIBLE);
				}
				iv_input_coord_group.setVisibility(View.VISIBLE);
				plotAreaIvLayer.setVisibility(View.VISIBLE);

				// selectIndex of -1 means no vertex is selected, so nothing is restored.
				if(POINTIN==POINT_IN_POINTLIST) {
					//移动选中的点位
					if(selectIndex!=-1) {
						Point newPoint;
						if(m_points.size()>0&& selectIndex==(m_points.size()-1)){
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
						}else {
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_points.remove(selectIndex);
						m_vdsPoint.add(newPoint);
						m_points.add(selectIndex ,newPoint);
						selectIndex=-1;
						selectMapPos=null;
						selectPoint=null;
						POINTIN=DEFAULT;
					}
				}else if(POINTIN==POINT_IN_POLYGONS){
					if(selectIndex!=-1) {
						PlotArea polygonInfo =polygons.get(polygonKey);
						List<Point> points= polygonInfo.getPoints();
						Point newPoint;
						if(points.size()>0&& selectIndex==(points.size()-1)){
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
						}else {
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_vdsPoint.add(newPoint);
						points.remove(selectIndex);
						points.add(selectIndex ,newPoint);
						selectIndex=-1;
						selectMapPos=null;
						selectPoint=null;
						POINTIN=DEFAULT;
					}
				}

				m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
					@Override
					public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
						return super.onVectorElementClicked(elementClickInfo);
					}
				});

				mNewPolygonOverlay.setListener(new  MapClickHandler.ClickListener(){
					@Override
					public void onClick(MapPos position) {
						clickMap(position);
					}
				});
			}
		});



		// Direction codes for movePoint are 1 up, 2 down, 3 left, 4 right. A press moves once, and
		// after the finger is held past 500 ms every move event moves again.
		iv_move_top.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(1);
						long currentTime = event.getEventTime();
						if(!iv_move_top.isSelected()){
							iv_move_top.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long currentTime1 = event.getEventTime();
						if ((currentTime1 - downtime) > 500) {
							//长按后持续移动
							movePoint(1);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_top.setSelected(false);
						break;
				}
				// Returning true for ACTION_DOWN is what makes Android deliver the later MOVE and
				// UP events to this listener.
				return true;
			}
		});


		iv_move_bottom.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(2);
						long currentTime = event.getEventTime();
						if(!iv_move_bottom.isSelected()){
							iv_move_bottom.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if ((event.getEventTime() - downtime) > 500) {
							movePoint(2);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_bottom.setSelected(false);
						break;
				}
				return true;
			}
		});

		iv_move_left.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(3);
						long currentTime = event.getEventTime();
						if(!iv_move_left.isSelected()){
							iv_move_left.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if ((event.getEventTime() - downtime) > 500) {
							movePoint(3);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_left.setSelected(false);
						break;
				}
				return true;
			}
		});

		iv_move_right.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();

				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						movePoint(4);
						long currentTime = event.getEventTime();
						if(!iv_move_right.isSelected()){
							iv_move_right.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if ((event.getEventTime() - downtime) > 500) {
							movePoint(4);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_right.setSelected(false);
						break;
				}
				return true;
			}
		});


		plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
				// Saving only acts when mType is 2.
				if(mType==2) {
					// Needs either saved polygons or points in the current drawing; checkIsPolygon
					// decides whether the current points can be saved.
					if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)) {
						if (checkIsPolygon()) {
							savePolygon();
						}
					} else {
						ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
					}
				}
			}
		});

		map_iv_locate_work_area.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// isUseNewDetail chooses which detail manager locates the work area.
				if(taskInfo.isUseNewDetail()) {
					boolean isSuccess = mUiMgr.getNewTaskDetailMgr().locateToMyWorkArea();	//定位到自己的作业区
					if(!isSuccess) ToastUtil.showMsgInCenterLong(mContext , "抱歉，未获取到您的作业区！");
				}else {
					boolean isSuccess = mUiMgr.getTaskDetailMgr().locateToMyWorkArea();	//定位到自己的作业区
					if(!isSuccess) ToastUtil.showMsgInCenterLong(mContext , "抱歉，未获取到您的作业区！");
				}
			}
		});
		map_iv_auto_add_point.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first tap only selects the button; locateManage runs on a tap while it is
				// already selected.
				if(map_iv_auto_add_point.isSelected()) {
					locateManage();
				}else{
					map_iv_auto_add_point.setSelected(true);
				}
			}
		});

	}





}
