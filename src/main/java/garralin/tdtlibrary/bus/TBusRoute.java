/*
 * Plans public-transit routes by running a SearchRequest on a worker thread and handing the parsed
 * result back through a Handler to an OnTransitResultListener. startRoute packs its arguments into
 * a SearchParam, startBusThread sends it and stores the outcome in mResult and mResultCode, and
 * unPackageJson turns the reply into a TTransitResult of TTransitLine objects, choosing one of two
 * JSON layouts by the service type. The worker thread and the Handler share mResult, mResultCode
 * and mLines, so one search has to be reported before the next one starts. The station-string
 * helpers read the second layout's "station" text, in which ':' separates segments.
 */
package garralin.tdtlibrary.bus;

import android.os.Handler;
import android.os.Message;

import garralin.tdtlibrary.search.support.SearchParam;
import garralin.tdtlibrary.search.support.SearchRequest;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBusRoute {
	private OnTransitResultListener mSearchResultListener = null;
	/**
	 * Reused across searches: unPackageJson clears it, fills it with the lines of the current
	 * reply, then copies them into the result's own list.
	 */
	private ArrayList<TTransitLine> mLines = null;
	private SearchRequest mRequest = null;
	private TTransitResult mResult = null;
	/**
	 * Set to null after the result message is posted; the message is posted only while it is
	 * non-null.
	 */
	private Thread mBusThread = null;
	/**
	 * Reset to 0 at the start of each search, and 0 means success; -12 is a protocol error, -51 a
	 * failed or empty request or a non-numeric resultCode, -11 malformed JSON, 3 an empty type-0
	 * reply, and BUS_RESULT_BASE minus n a nonzero server code n.
	 */
	private int mResultCode = 0;//返回值

	/**
	 * Passed to startRoute as lineType and copied into SearchParam.mLineType; the four values are
	 * distinct powers of two.
	 */
	public static final int BUS_TYPE_FASTEST = 1; //最快
	public static final int BUS_TYPE_LESSCHANGE = 2;//少换成
	public static final int BUS_TYPE_LESSWALK = 4;//少步行
	public static final int BUS_TYPE_NOTSUBWAY = 8;//不坐地铁

	/**
	 * Segment kinds stored through setType; the bus/item layout sets 1 for walks and 2 or 3 for
	 * rides, while the results layout takes segmentType from the reply.
	 */
	public static final int BUS_SEGMENT_TYPE_WALK = 1;//步行
	public static final int BUS_SEGMENT_TYPE_BUS = 2;//公交
	public static final int BUS_SEGMENT_TYPE_SUBWAY = 3;//地铁
	public static final int BUS_SEGMENT_TYPE_SUBWAY_WALK = 4;//地铁步行

	private static final int MESSAGE_GET_BUS_RESULT = 1;
	/**
	 * A nonzero server resultCode n becomes -n + BUS_RESULT_BASE, so a server code of 2 is
	 * reported as -22.
	 */
	private static final int BUS_RESULT_BASE = -20;

	public TBusRoute(OnTransitResultListener searchResultErrListener) {
		mLines = new ArrayList<TTransitLine>();
		mSearchResultListener = searchResultErrListener;
		mRequest = new SearchRequest();
	}

	/**
	 * 公交搜索结果回调接口
	 */
	public interface OnTransitResultListener {
		void onTransitResult(TTransitResult transitResult, int result);
	}

	/**
	 * Created when the object is built, so the listener is called on the thread that constructed
	 * TBusRoute. It reads mResult and mResultCode, which the worker thread set before posting. A
	 * null result is reported with mResultCode, or with -23 when mResultCode is 0.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MESSAGE_GET_BUS_RESULT:
					if (mResult != null) {
						mSearchResultListener.onTransitResult(mResult, mResultCode);
					} else {
						mSearchResultListener.onTransitResult(null, mResultCode != 0 ? mResultCode : -23);
					}

					break;
			}
		}
	};

	/**
	 * 将"经度,纬度;经度,纬度"格式的点串转化为geopoint的列表
	 *
	 * @param strLonlats 点串
	 * @return geopoint的列表
	 */
	private ArrayList<GeoPoint> parseLonlats(String strLonlats) {
		// A null input gives null and an empty string an empty list; each ';'-separated piece is
		// split at its first comma into longitude and latitude, which are scaled by 1E6 and
		// truncated to int.
		if (strLonlats != null) {
			int x = 0;
			int y = 0;
			GeoPoint point = null;
			double dx = 0, dy = 0;
			int nSplit = -1;
			ArrayList<GeoPoint> pointLst = new ArrayList<GeoPoint>();
			String strPoint;
			while (strLonlats.length() != 0) {
				nSplit = strLonlats.indexOf(';');
				if (nSplit == -1) {
					strPoint = strLonlats.substring(0);
				} else {
					strPoint = strLonlats.substring(0, nSplit);
				}
				// Each piece needs a comma, since the substring calls use its index.
				String strLat = strPoint.substring(strPoint.indexOf(',') + 1);
				dx = Double.parseDouble(strPoint.substring(0, strPoint.indexOf(',')));
				dy = Double.parseDouble(strLat);
				x = (int) (dx * 1E6);
				y = (int) (dy * 1E6);
				// GeoPoint takes latitude first, so the piece "116.5,40.25" gives
				// GeoPoint(40250000, 116500000).
				point = new GeoPoint(y, x);
				pointLst.add(point);
				nSplit = strLonlats.indexOf(';');
				// Stops after the last piece; a trailing ';' leaves an empty string, which ends
				// the while loop instead.
				if (nSplit == -1) {
					break;
				}
				strLonlats = strLonlats.substring(nSplit + 1);
			}

			return pointLst;
		}
		return null;
	}

	/**
	 * 根据站点的json数据，封装站点相关信息到站点类中
	 *
	 * @param stationJson 站点的json数据
	 * @return 站点信息类
	 * @throws JSONException 空异常
	 */
	private TBusStationInfo parseStation(JSONObject stationJson) throws JSONException {
		// getString throws JSONException when lonlat, name or uuid is missing, and unPackageJson
		// only logs it, leaving that station unset.
		String strlonlat = stationJson.getString("lonlat");
		GeoPoint gPoint = null;
		int espplitPostion = strlonlat.indexOf(",");
		double lon, lat;
		// A lonlat without a comma leaves the station's point null; otherwise the point is built
		// latitude first, as in parseLonlats.
		if (espplitPostion != -1) {
			lon = Double.parseDouble(strlonlat.substring(0, espplitPostion));
			lat = Double.parseDouble(strlonlat.substring(espplitPostion + 1));
			gPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		}

		TBusStationInfo stationInfo = new TBusStationInfo();
		stationInfo.setName(stationJson.getString("name"));
		stationInfo.setId(stationJson.getString("uuid"));
		stationInfo.setPoint(gPoint);
		return stationInfo;
	}

	/**
	 * 创建进行公交的线程
	 *
	 * @param param 公交请求参数
	 */
	private void startBusThread(final SearchParam param) {
		mBusThread = new Thread() {
			public void run() {

				String strResult = null;
				// Reset so that only codes set during this search reach the listener.
				mResultCode = 0;
				try {
					strResult = mRequest.searchRequest(param, 3);
					// A null reply is turned into an IOException so that it is reported as -51.
					if (strResult == null) {
						throw new IOException("the request failed");
					}
					// unPackageJson can set mResultCode itself and return null; those codes pass
					// through unchanged to the handler.
					mResult = unPackageJson(param.mServiceType, strResult);
				} catch (ClientProtocolException e) {
					mResult = null;
					mResultCode = -12;
					e.printStackTrace();
				} catch (IOException e) {
					mResult = null;
					mResultCode = -51;
					e.printStackTrace();
				} catch (JSONException e) {
					mResult = null;
					mResultCode = -11;
					e.printStackTrace();
				}

				// msg.arg2 mirrors mResultCode, but mHandle reads the fields, not the message.
				if (mBusThread != null && mHandle != null) {
					android.os.Message msg = mHandle.obtainMessage();
					msg.what = MESSAGE_GET_BUS_RESULT;
					msg.arg2 = mResultCode;
					mHandle.sendMessage(msg);
					mBusThread = null;
				}
			};
		};

		mBusThread.start();
	}

	/**
	 * 获取一段路径下总站数
	 *
	 * @param strStations 所有路段的站点
	 * @return 总站数
	 */
	public int getAllStationNum(String strStations) {
		// Each ':'-separated segment is split on the three characters quote, comma, quote, so its
		// count is its separators plus one; for example ["A;1,2","B;3,4"]:["C;5,6"] gives 2 + 1 =
		// 3.
		String[] strSeg = strStations.split(":");
		String[] strStationName;
		int nSum = 0;
		for (int i = 0; i < strSeg.length; i++) {
			strStationName = strSeg[i].split("\",\"");
			nSum += strStationName.length;
		}
		return nSum;
	}

	/**
	 * 获取各个路段站点数
	 *
	 * @param nSeg        路段索引
	 * @param strStations 所有路段的站点
	 * @return 站点数
	 */
	public int getSegmentStationNum(int nSeg, String strStations) {
		// nSeg must be a valid segment index, or the array access throws.
		String[] strSeg = strStations.split(":");
		String[] strStationName = strSeg[nSeg].split("\",\"");
		return strStationName.length;
	}

	/**
	 * 获取各个路段的起始站或终止站
	 *
	 * @param nSeg        路段索引
	 * @param strStations 所有路段站点
	 * @param flag        true--起始站;false--终点站
	 * @return 站点信息
	 */
	public TBusStationInfo getStation(String strStations, int nSeg, boolean flag) {
		String[] strSeg = strStations.split(":");
		// substring(2, length - 2) strips the bracket and quote at each end, so ["A;1,2","B;3,4"]
		// yields the entries A;1,2 and B;3,4.
		String[] strStationName = strSeg[nSeg].substring(2, strSeg[nSeg].length() - 2).split("\",\"");
		String[] strName;
		if (flag) {
			// flag true takes the segment's first entry and false its last; each entry has the
			// form name;lon,lat.
			strName = strStationName[0].split(";");
		} else {
			strName = strStationName[strStationName.length - 1].split(";");
		}
		// For the entry A;1,2 the name is A and the point is GeoPoint(2000000, 1000000), latitude
		// first.
		String strlonlat = strName[1];
		GeoPoint gPoint = null;
		int espplitPostion = strlonlat.indexOf(",");
		double lon, lat;
		if (espplitPostion != -1) {
			lon = Double.parseDouble(strlonlat.substring(0, espplitPostion));
			lat = Double.parseDouble(strlonlat.substring(espplitPostion + 1));
			gPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		}
		// Unlike parseStation, no id is set, since the station text carries only a name and
		// coordinates.
		TBusStationInfo station = new TBusStationInfo();
		station.setName(strName[0]);
		station.setPoint(gPoint);
		return station;
	}

	/**
	 * 设置天地图的TK
	 */
	public void setTdtKey(String strUrl) {
		mRequest.setTdtKey(strUrl);
	}


	/**
	 * 指定起终点规划线路，异步处理结果由监听者处理
	 *
	 * @param type          查询类型
	 * @param startPosition 起点平面直角坐标
	 * @param endPosition   终点平面直角坐标
	 * @param lineType      公交类型
	 * @param strCity       公交的城市编码
	 */
	public void startRoute(int type, GeoPoint startPosition, GeoPoint endPosition, int lineType, String strCity) {
		// type becomes mServiceType, which unPackageJson uses to pick the JSON layout: 0 for the
		// results/lines/segments form, any other value for the bus/item form.
		SearchParam param = new SearchParam();
		param.mStartPosition = startPosition;
		param.mEndPosition = endPosition;
		param.mLineType = lineType;
		param.mServiceType = type;
		param.mCity = strCity;
		// Returns at once; the listener is called later on the thread that constructed this
		// object.
		startBusThread(param);
	}

	/**
	 * 根据不同的查询类型解析不同的json串，开封装结果
	 *
	 * @param type   查询类型
	 * @param strSrc json串
	 * @return 结果信息类
	 */
	final TTransitResult unPackageJson(int type, String strSrc) {

		TTransitResult result = null;
		String strJsonStr = strSrc;
		// With type 0, an empty or "null" reply sets code 3 and returns null.
		if (type == 0) {
			if (strJsonStr.equals("") || (strJsonStr.equals("null"))) {
				mResultCode = 3;
				return null;
			}
			result = new TTransitResult();
			result.setResult(strJsonStr);
			// Cleared so that lines from an earlier search are not copied into this result.
			if (mLines != null) {
				mLines.clear();
			}

			int nResultCode = 0;
			JSONObject resultCodeJSON = null;
			JSONObject jObject = null;

			try {
				jObject = new JSONObject(strJsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				mResultCode = -11;
				return null;
			}


			try {
				resultCodeJSON = jObject;
				// A missing resultCode key is only logged and treated as success; a non-numeric
				// value gives -51.
				nResultCode = Integer.parseInt(resultCodeJSON.getString("resultCode"));
				if (nResultCode != 0) {
					mResultCode = -nResultCode + BUS_RESULT_BASE;
				}
			} catch (NumberFormatException e1) {
				mResultCode = -51;
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The worker thread reset mResultCode to 0, so a nonzero value here comes from the
			// resultCode check above.
			if (mResultCode != 0) {
				return null;
			}

			boolean hasSubway = false;
			try {
				// A missing hasSubway key is stored as false.
				hasSubway = jObject.getBoolean("hasSubway");
				result.setHasSubway(hasSubway);
			} catch (JSONException e) {
				result.setHasSubway(false);
				e.printStackTrace();
			}

			JSONArray jResultArray = null;
			int nResultSize;

			try {
				// A missing results, lines or segments array rejects the whole reply with -11,
				// while most other missing fields are only logged and left unset or 0.
				jResultArray = jObject.getJSONArray("results");
			} catch (JSONException e) {
				e.printStackTrace();
				mResultCode = -11;
				return null;
			}

			nResultSize = jResultArray.length();
			for (int i = 0; i < nResultSize; i++) {

				JSONObject resultsJSON = null;
				try {
					resultsJSON = jResultArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// Called once per results entry, so the result keeps the lineType of the last
					// entry, or -1 if that entry lacks it.
					result.setType(resultsJSON.getInt("lineType"));
				} catch (JSONException e2) {
					result.setType(-1);
					e2.printStackTrace();
				}

				JSONArray jLineArray = null;
				try {
					jLineArray = resultsJSON.getJSONArray("lines");
				} catch (JSONException e) {
					e.printStackTrace();
					mResultCode = -11;
					return null;
				}
				int nLineSize = jLineArray.length();
				for (int j = 0; j < nLineSize; j++) {
					TTransitLine busline = new TTransitLine();
					JSONObject lineJSON = null;
					try {
						lineJSON = jLineArray.getJSONObject(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						busline.setName(lineJSON.getString("lineName"));
					} catch (JSONException e) {

						e.printStackTrace();
					}

					JSONArray jSegmentsArray = null;
					try {
						jSegmentsArray = lineJSON.getJSONArray("segments");
					} catch (JSONException e) {
						e.printStackTrace();
						mResultCode = -11;
						return null;
					}

					int nSegSize = jSegmentsArray.length();
					// Line totals are summed over the segments, using only each segment's first
					// segmentLine.
					int nAllTime = 0;
					float nAllDistance = 0;
					int nAllCount = 0;

					for (int k = 0; k < nSegSize; k++) {
						TTransitSegmentInfo segment = new TTransitSegmentInfo();
						JSONObject segInfoJSON = null;
						try {
							segInfoJSON = jSegmentsArray.getJSONObject(k);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							segment.setType(segInfoJSON.getInt("segmentType"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONObject segStartStationJSON = null;
						try {
							segStartStationJSON = segInfoJSON.getJSONObject("stationStart");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							segment.setStart(parseStation(segStartStationJSON));
						} catch (JSONException e) {

							e.printStackTrace();
						}

						JSONObject segEndStationJSON = null;
						try {
							segEndStationJSON = segInfoJSON.getJSONObject("stationEnd");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							segment.setEnd(parseStation(segEndStationJSON));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray segLinesArray = null;
						try {
							segLinesArray = segInfoJSON.getJSONArray("segmentLine");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						int nSegLineSize = segLinesArray.length();

						ArrayList<TTransitSegmentLine> segmentLines = new ArrayList<TTransitSegmentLine>();

						for (int l = 0; l < nSegLineSize; l++) {
							TTransitSegmentLine segline = new TTransitSegmentLine();
							JSONObject segLineJSON = null;
							try {
								segLineJSON = segLinesArray.getJSONObject(l);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								segline.setStationCount(segLineJSON.getInt("segmentStationCount"));
							} catch (JSONException e) {
								segline.setStationCount(0);
								e.printStackTrace();
							}

							try {
								segline.setCostTime(segLineJSON.getInt("segmentTime"));
							} catch (JSONException e) {
								segline.setCostTime(0);
								e.printStackTrace();
							}

							try {
								segline.setTransferTime(segLineJSON.getInt("segmentTransferTime"));
							} catch (JSONException e) {
								segline.setTransferTime(0);
								e.printStackTrace();
							}

							try {
								segline.setLength(segLineJSON.getInt("segmentDistance"));
							} catch (JSONException e) {
								segline.setLength(0);
								e.printStackTrace();
							}

							try {
								segline.setDirection(segLineJSON.getString("direction"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							String value = null;
							try {
								value = segLineJSON.getString("linePoint");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// A missing linePoint leaves value null, so the shape points are null
							// as well.
							segline.setShapePoints(parseLonlats(value));

							try {
								segline.setName(segLineJSON.getString("lineName"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								segline.setId(segLineJSON.getString("byuuid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							segmentLines.add(segline);
							// Set again after each add with the same list, so the segment ends up
							// holding all of its segment lines.
							segment.setSegmentLines(segmentLines);
						}
						// Example: a first segment line with segmentTime 10 and
						// segmentTransferTime 3 adds 13 to nAllTime.
						nAllTime += segment.getSegmentLine().get(0).getCostTime();
						if (segment.getSegmentLine().get(0).getTransferTime() != 0) {
							nAllTime += segment.getSegmentLine().get(0).getTransferTime();
						}
						nAllDistance += (float) segment.getSegmentLine().get(0).getLength();
						nAllCount += segment.getSegmentLine().get(0).getStationCount();
						busline.getSegmentInfo().add(segment);

					}
					busline.setLength(nAllDistance);
					busline.setCostTime(nAllTime);
					busline.setStationCount(nAllCount);
					// Lines from every results entry go into one list, in reply order.
					mLines.add(busline);
				}
			}
			result.getTransitLines().addAll(mLines);

			return result;

		} else {

			// Every field in this layout is required; any exception makes the result null while
			// mResultCode stays 0, so the listener receives -23.
			result = new TTransitResult();
			result.setResult(strJsonStr);
			if (mLines != null) {
				mLines.clear();
			}

			try {
				JSONObject jObject = new JSONObject(strJsonStr);
				JSONObject jBusObject = jObject.getJSONObject("bus");
				JSONArray jLinesArray = jBusObject.getJSONArray("item");
				for (int i = 0; i < jLinesArray.length(); i++) {

					TTransitLine line = new TTransitLine();
					mLines.add(line);

					String strstation = jLinesArray.getJSONObject(i).getString("station");
					line.setName(jLinesArray.getJSONObject(i).getString("line"));
					// distance is multiplied by 1000, so a value of 2.5 becomes 2500.
					line.setLength((float) jLinesArray.getJSONObject(i).getDouble("distance") * 1000);
					line.setCostTime(jLinesArray.getJSONObject(i).getInt("time"));
					line.setStationCount(getAllStationNum(strstation));

					JSONArray segmentLineArray = jLinesArray.getJSONObject(i).getJSONArray("linedetails");

					JSONArray shapePointArray = jLinesArray.getJSONObject(i).getJSONArray("routelatlons");

					// walkroutes holds one entry more than linedetails, a walk before each ride
					// and one after the last, so with two rides the line gets walk, ride, walk,
					// ride, walk.
					JSONArray walkShapePointArray = jLinesArray.getJSONObject(i).getJSONArray("walkroutes");

					// j runs up to the length inclusive so that the final walk, which has no ride
					// after it, is also read.
					for (int j = 0; j <= segmentLineArray.length(); j++) {

						TTransitSegmentInfo segment = new TTransitSegmentInfo();
						ArrayList<TTransitSegmentLine> segmentLines = new ArrayList<TTransitSegmentLine>();
						TTransitSegmentLine segline = new TTransitSegmentLine();
						segline.setCostTime(walkShapePointArray.getJSONObject(j).getInt("time"));
						segline.setLength(walkShapePointArray.getJSONObject(j).getInt("distance"));
						ArrayList<GeoPoint> shapepoints = parseLonlats(walkShapePointArray.getJSONObject(j).getString("value"));
						segline.setShapePoints(shapepoints);
						segmentLines.add(segline);
						segment.setSegmentLines(segmentLines);
						// A walk starts at the last station of the previous ride and ends at the
						// first station of the next ride; the first walk has no start and the last
						// walk has no end.
						if ((j - 1) >= 0) {
							segment.setStart(getStation(strstation, j - 1, false));
						}
						if (j < segmentLineArray.length()) {
							segment.setEnd(getStation(strstation, j, true));
						}

						segment.setType(1);
						line.getSegmentInfo().add(segment);
						// After the final walk there is no ride, so the loop ends here.
						if (j >= segmentLineArray.length()) {
							break;
						}

						segment = new TTransitSegmentInfo();
						segmentLines = new ArrayList<TTransitSegmentLine>();
						segline = new TTransitSegmentLine();
						String strlineName = segmentLineArray.getJSONObject(j).getString("shortname");
						segline.setName(strlineName);
						// A ride takes its name and type from linedetails and its time and shape
						// from routelatlons at the same index.
						segline.setCostTime(shapePointArray.getJSONObject(j).getInt("time"));
						segline.setStationCount(getSegmentStationNum(j, strstation));
						shapepoints = parseLonlats(shapePointArray.getJSONObject(j).getString("value"));
						segline.setShapePoints(shapepoints);

						segmentLines.add(segline);
						segment.setSegmentLines(segmentLines);
						segment.setStart(getStation(strstation, j, true));
						segment.setEnd(getStation(strstation, j, false));
						String strType = segmentLineArray.getJSONObject(j).getString("type");
						// Only the exact text 公交 gives type 2; every other value is stored as type
						// 3.
						if (strType.equals("公交")) {
							segment.setType(2);
						} else {
							segment.setType(3);
						}

						line.getSegmentInfo().add(segment);

					}


				}
				result.getTransitLines().addAll(mLines);
			} catch (Exception e) {
				result = null;
			}


			return result;
		}
	}
}
