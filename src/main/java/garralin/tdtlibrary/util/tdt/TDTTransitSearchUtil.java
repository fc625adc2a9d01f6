/*
 * Runs a bus-transfer request through a TBusRoute and relays its answer. The constructor registers
 * this object as the listener, search starts the request with the line type and city, and
 * onTransitResult hands the result and code to the callback given at construction. search returns
 * nothing, so the caller learns every outcome only through that callback.
 */
package garralin.tdtlibrary.util.tdt;

import garralin.tdtlibrary.bus.TBusRoute;
import garralin.tdtlibrary.bus.TTransitResult;
import garralin.tdtlibrary.util.GeoPoint;

/**
 * 公交换乘查询（TBusRoute），结果在回调中返回
 */
public class TDTTransitSearchUtil implements TBusRoute.OnTransitResultListener {
	private TBusRoute route;
	private TransitSearchCallBack transitSearchCallBack;

	public TDTTransitSearchUtil(TransitSearchCallBack transitSearchCallBack) {
		route = new TBusRoute(this);
		this.transitSearchCallBack = transitSearchCallBack;
	}

	public void setTdtKey(String key) {
		route.setTdtKey(key);
	}

	/**
	 * @param ver 服务类型（0 天地图）
	 * @param start 起点
	 * @param end 终点
	 * @param lineType 公交类型 TBusRoute.BUS_TYPE_*
	 * @param city 城市
	 */
	public void search(int ver, GeoPoint start, GeoPoint end, int lineType, String city) {
		route.startRoute(ver, start, end, lineType, city);
	}

	@Override
	public void onTransitResult(TTransitResult transitResult, int result) {
		transitSearchCallBack.onTransitResult(transitResult, result);
	}

	public interface TransitSearchCallBack {
		public void onTransitResult(TTransitResult result, int status);
	}
}
