package garralin.tdtlibrary.util;

/**
 * 通用回调
 */
public interface ICallBack {
	/**
	 * @param obj 回调对象
	 * @param code 结果码
	 * @param data 回调数据
	 */
	void callBack(Object obj, int code, Object data);
}
