/*
 * Requests a driving route between two points on a background thread and reports it to an
 * OnDrivingResultListener through a Handler created in the constructor, so the callback runs on
 * the constructing thread. startRoute checks the points and the driving type, stores the type in
 * mRouteType, and builds the URL with formatURL; the thread then fetches that URL with requestUrl
 * and posts the parsed TDrivingRouteResult together with its code.
 */
package garralin.tdtlibrary.bus;

import android.os.Handler;
import android.os.Message;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提供任意起终点的驾车路线查询服务。
 */
public class TDrivingRoute {
	/**
	 * 最快路线
	 */
	public static final int DRIVING_TYPE_FASTEST = 0;

	/**
	 * 避开高速
	 */
	public static final int DRIVING_TYPE_NOHIGHWAY = 2;

	/**
	 * 最短路线
	 */
	public static final int DRIVING_TYPE_SHORTEST = 1;

	private OnDrivingResultListener mOnResult = null;
	/**
	 * 最优路线算法类型
	 */
	private int mRouteType = DRIVING_TYPE_FASTEST;
	private Handler mMsgHandler = null;
	private String m_tdtKey="";
	/**
	 * 驾车路线查询结果监听者接口
	 */
	public interface OnDrivingResultListener {
		void onDrivingResult(TDrivingRouteResult result, int errorCode);
	}

	/**
	 * 创建一个对象并设置回调监听者
	 * 
	 * @param listener
	 */
	public TDrivingRoute(OnDrivingResultListener listener) {
		mOnResult = listener;
		mMsgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (null != mOnResult) {
					mOnResult.onDrivingResult((TDrivingRouteResult)msg.obj,msg.arg2);
				}
			}
		};
	}

	private String formatURL(int type,GeoPoint start, GeoPoint end,
			ArrayList<GeoPoint> passPoint) {
		// Type 0 sends a JSON postStr with orig, dest, style and at most four mid points; type 2
		// uses a query-string URL; any other type, or a failure building the JSON, gives an empty
		// URL.
		if (type == 0)
		{

			String strMider = "";
			if (null != passPoint) {
				for (int i = 0; i < passPoint.size() && i < 4; i++) {
					GeoPoint midPt = passPoint.get(i);
					// Two pass points p and q produce "p,2;q,2" once the trailing ';' is removed
					// below.
					strMider += midPt.toDoubleString() + ",2;";
				}
			}
			if (strMider.length() > 0) {
				strMider = strMider.substring(0, strMider.length() - 1);
			}
			String urlString="";
			try {
				JSONObject obj = new JSONObject();
				obj.put("orig", start.toDoubleString());
				obj.put("dest", end.toDoubleString());
				obj.put("style", String.valueOf(mRouteType));
				if (strMider.length() > 0) {
					obj.put("mid", strMider);
				}
				urlString = String.format(
						"http://api.tianditu.gov.cn/drive?postStr=%s&type=search&tk=%s",
						obj.toString(), this.m_tdtKey);

				return urlString;
			} catch (Exception e) {
				return "";
			}
		} else if(type == 2){
			return String
					.format("http://dh.ditu.zj.cn:8880/route/getDriveByLatLon.json?&orig=%s&dest=%s&width=500&height=430&style=%d&customer=2&encode=UTF-8",
							start.toDoubleString(), end.toDoubleString(),
							mRouteType);
		}
		else
		return "";
	}

	private int requestUrl(int type,String strUrl, TDrivingRouteResult result) {
		NetworkUtil.HttpConfig config=new NetworkUtil.HttpConfig();
		config.isFullUrl=true;
		config.strUrl=strUrl;
		StringBuffer strBuf = new StringBuffer();
		StringBuffer errBuf = new StringBuffer();
		StringBuffer header = new StringBuffer();
		// A failed request returns -1; otherwise the code is whatever result.parser returns, or -1
		// if parsing throws.
		boolean bHttpRet = NetworkUtil.SendToServer_Get_Thread(config, strBuf,
				errBuf, header);
		if (bHttpRet) {
			try {
				int nRet = result.parser(type,strBuf.toString());
				return nRet;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	 
		return -1;
	}
	
	/**
	 * 天地图的TK
	 * @param strKey
	 */
	public void setTdtKey(String strKey){
		this.m_tdtKey = strKey;
	}

	/**
	 * 计算出起点到终点的驾车路线，异步处理结果由监听者处理
	 * 
	 * @param start
	 * @param end
	 * @param passPoint
	 * @param driveType
	 * @return
	 */
	public boolean startRoute(int type,GeoPoint start, GeoPoint end,
			ArrayList<GeoPoint> passPoint, int driveType) {
		if (null == start || null == end) {
			return false;
		}
		switch (driveType) {
		case DRIVING_TYPE_FASTEST:
		case DRIVING_TYPE_SHORTEST:
		case DRIVING_TYPE_NOHIGHWAY:
			// Stored before formatURL runs, because both URL forms read mRouteType for the style.
			mRouteType = driveType;
			break;
		default:
			return false;
		}

		final String reqURL = formatURL(type,start, end, passPoint);
		new Thread() {
			public void run() {
				TDrivingRouteResult result = new TDrivingRouteResult();
				result.setType(driveType);
				int nRet = requestUrl(type,reqURL, result);
				Message msg = mMsgHandler.obtainMessage();
				msg.arg2 = nRet;
				// The result object is posted even when nRet is -1.
				msg.obj = result;
				mMsgHandler.sendMessage(msg);

			};
		}.start();
		// true only means the request thread was started; the outcome arrives through the
		// listener.
		return true;
	}
}
