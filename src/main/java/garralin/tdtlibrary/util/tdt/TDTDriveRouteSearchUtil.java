/*
 * Runs a driving-route request through a TDrivingRoute and relays its answer. The constructor
 * registers this object as the route's listener, searchRoute starts the request, and
 * onDrivingResult passes the result and error code to the callback given at construction.
 * searchRoute returns startRoute's boolean directly, and the route itself reaches the caller only
 * through onDrivingResult.
 */
package garralin.tdtlibrary.util.tdt;

import garralin.tdtlibrary.bus.TDrivingRoute;
import garralin.tdtlibrary.bus.TDrivingRouteResult;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

/**
 * 驾车路线查询（TDrivingRoute），结果在回调中返回
 */
public class TDTDriveRouteSearchUtil implements TDrivingRoute.OnDrivingResultListener {
	private TDrivingRoute route;
	private DriveRouteCallBack driveRouteCallBack;

	public TDTDriveRouteSearchUtil(DriveRouteCallBack driveRouteCallBack) {
		route = new TDrivingRoute(this);
		this.driveRouteCallBack = driveRouteCallBack;
	}

	public void setTdtKey(String key) {
		route.setTdtKey(key);
	}

	/**
	 * @param ver 服务类型（0 天地图）
	 * @param start 起点
	 * @param end 终点
	 * @param passPoints 途经点，可为null
	 * @param type 路线类型 TDrivingRoute.DRIVING_TYPE_*
	 * @return 参数无效时返回false
	 */
	public boolean searchRoute(int ver, GeoPoint start, GeoPoint end, ArrayList<GeoPoint> passPoints, int type) {
		return route.startRoute(ver, start, end, passPoints, type);
	}

	@Override
	public void onDrivingResult(TDrivingRouteResult result, int errorCode) {
		// The error code goes to the callback's status parameter unchanged; a null callback given
		// to the constructor fails here with a NullPointerException, not at construction.
		driveRouteCallBack.onDrivingResult(result, errorCode);
	}

	public interface DriveRouteCallBack {
		public void onDrivingResult(TDrivingRouteResult result, int status);
	}
}
