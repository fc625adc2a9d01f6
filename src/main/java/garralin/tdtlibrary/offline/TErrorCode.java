/*
 * Public result codes and POI search-type constants, plus getErrorCode, which translates the
 * download layer's internal negative codes into these public codes.
 */
package garralin.tdtlibrary.offline;

public class TErrorCode {
	/** 全部正常 **/
	public static final int OK = 0;
	/** 错误 **/
	public static final int ERROR = -1;
	/** 网络连接错误 **/
	public static final int NET_CONNECTION_ERROR = -11;
	/** 网络请求错误 **/
	public static final int NET_REQUEST_ERROR = -12;
	/** 网络解析后的内容为空（没有内容）错误 **/
	public static final int NET_CONTENT_NULL = -13;
	/** 网络连接超时错误 **/
	public static final int NET_TIMEOUT_ERROR = -14;
	/** 不支持的编码*/
	public static final int UNSUPPORTED_ENCODING = -30;
	/** json解析异常*/
	public static final int JSON_EXCEPTION = -51;
	/** 离线地图查询线程达到上限*/
	public static final int OFFLINEMAP_MAX_THRDS_REACHED = -27;
	/** 本地存储空间不足*/
	public static final int NOT_ENOUGH_STORAGESPACE = -28;
	/** 没有找到离线文件*/
	public static final int FILE_NOTEXIST = -29;
	/** 内存不足，超出堆空间限制*/
	public static final int OUTOFMEMORY = -31;
	/** Transit搜索关键字错误*/
	public static final int BUS_RESULT_PARAM_ERROR = -26;
	/** 500公里内换乘公交错误*/
	public static final int BUS_RESULT_LESS_500 = -25;
	/** 200公里内最近公交错误*/
	public static final int BUS_RESULT_LESS_200 = -24;
	/** 找不到规划方案*/
	public static final int BUS_RESULT_NO_ROUTE = -23;
	/** 没有终点*/
	public static final int BUS_RESULT_NOTFIND_END = -22;
	/** 没有起点-线路规划*/
	public static final int BUS_RESULT_NOTFIND_START = -21;
	/**POI搜索类型_统计*/
	public static final int POISEARCH_STATISTICS = 2;

	/**POI搜索类型_范围搜索*/
	public static final int POISEARCH_AREA = 3;
	/**POI搜索类型_POI类型*/
	public static final int POISEARCH_POI=1;

	/** 将内部错误码转换为对外的错误码，未知错误码返回OK */
	static int getErrorCode(int errorcode) {
		// Any code not listed, including 0, positive values and gaps such as -8, falls through to
		// OK.
		int error = OK;
		switch (errorcode) {
		case -1:
			error = TErrorCode.ERROR;
			break;
		case -6:
			error = TErrorCode.NET_TIMEOUT_ERROR;
			break;
		// Internal -4 and -11 both become NET_REQUEST_ERROR (-12).
		case -4:
			error = TErrorCode.NET_REQUEST_ERROR;
			break;
		case -11:
			error = TErrorCode.NET_REQUEST_ERROR;
			break;
		case -3:
			error = TErrorCode.NET_CONNECTION_ERROR;
			break;
		// Internal and public numbers overlap without sharing meaning: internal -12 becomes
		// FILE_NOTEXIST (-29), while translating -29 again yields OK. A code must therefore be
		// translated exactly once.
		case -12:
			error = TErrorCode.FILE_NOTEXIST;
			break;
		case -5:
			error = TErrorCode.JSON_EXCEPTION;
			break;
		case -9:
			error = TErrorCode.OFFLINEMAP_MAX_THRDS_REACHED;
			break;
		case -10:
			error = TErrorCode.NOT_ENOUGH_STORAGESPACE;
			break;
		case -2:
			error = TErrorCode.UNSUPPORTED_ENCODING;
			break;
		case -7:
			error = TErrorCode.OUTOFMEMORY;
			break;
		}
		return error;
	}
}
