/*
 * Wraps org.json parsing and field access so that failures become defaults instead of exceptions.
 * The static methods return null for blank input, unparsable text or a missing field.
 * TdtJSONObject holds one JSONObject and answers typed lookups, giving 0, null or an empty string
 * when the key is missing, the value has the wrong type or no object was set.
 */
package garralin.tdtlibrary.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json相关方法
 * 
 * 
 */
public class JsonUtil {
	// --------------------------
	// 属性
	// --------------------------
	/** TAG */
	private final static String TAG = "jsonUtil";

	/**
	 * 从字符串中获取到JSON数组
	 * 
	 * @param json
	 *            json形式的字符串
	 * @return JSONArray对象，字符串为空或解析失败时返回null
	 */
	public static JSONArray getJAfromStr(String json) {
		JSONArray jsonArray = null;
		// Whitespace-only text returns null without trying to parse.
		if ((json != null) && (json.trim().length() > 0)) {
			try {
				jsonArray = new JSONArray(json);
			} catch (Exception e) {
			}
		}
		return jsonArray;
	}

	/**
	 * 从字符串中获取到JSON对象
	 * 
	 * @param json
	 *            json形式的字符串
	 * @return JSONObject对象，字符串为空或解析失败时返回null
	 */
	public static JSONObject getJoFromStr(String json) {
		JSONObject jsonObject = null;
		if ((json != null) && (json.trim().length() > 0)) {
			try {
				jsonObject = new JSONObject(json);
			} catch (Exception e) {
			}
		}
		return jsonObject;
	}

	/**
	 * 获取字符串，解决异常
	 * 
	 * @param jo
	 *            {@link JSONObject}
	 * @param name
	 *            字段名称
	 * @return 字符串
	 */
	public static String getString(JSONObject jo, String name) {
		String result = null;
		try {
			// A null jo, missing key or other failure leaves result null.
			result = jo.getString(name);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 自定义的JSONObject,返回Null现象减少
	 */
	public static class TdtJSONObject {
		// --------------------------
		// 属性
		// --------------------------
		/** jsonObject */
		private JSONObject m_json;

		// --------------------------
		// 构造函数
		// --------------------------
		public TdtJSONObject() {
			super();
		}

		public TdtJSONObject(Object value) {
			super();
			// A non-JSONObject argument throws ClassCastException; null is accepted and leaves
			// every getter returning its default.
			m_json = (JSONObject) value;
		}

		public TdtJSONObject(JSONObject json) {
			super();
			m_json = json;
		}

		/**
		 * 获取double
		 * 
		 * @param key
		 * @return
		 */
		public double getDouble(String key) {
			// Returns 0 for a missing key, a non-numeric value or a null m_json, so callers cannot
			// tell a real 0 from absence.
			double reDouble = 0;
			try {
				reDouble = m_json.getDouble(key);
			} catch (Exception e) {
			}
			return reDouble;
		}

		/**
		 * 获取int
		 * 
		 * @param key
		 * @return
		 */
		public int getInt(String key) {
			int reInt = 0;
			try {
				reInt = m_json.getInt(key);
			} catch (Exception e) {
			}
			return reInt;
		}

		/**
		 * 获取JSONArray
		 * 
		 * @param key
		 * @return
		 */
		public JSONArray getJSONArray(String key) {
			// Null when the key is missing or does not hold an array.
			JSONArray reArray = null;
			try {
				reArray = m_json.getJSONArray(key);
			} catch (Exception e) {
			}
			return reArray;
		}

		/**
		 * 获取JSONObject
		 * 
		 * @param key
		 * @return
		 */
		public JSONObject getJSONObject(String key) {
			JSONObject reJsonObject = null;
			try {
				reJsonObject = m_json.getJSONObject(key);
			} catch (Exception e) {
			}
			return reJsonObject;
		}

		public JSONObject getJson() {
			return m_json;
		}

		/**
		 * 获取字符串
		 * 
		 * @param key
		 * @return
		 */
		public String getString(String key) {
			// Defaults to an empty string rather than null, unlike the static getString above.
			String reString = "";
			try {
				reString = m_json.getString(key);
			} catch (Exception e) {
			}
			return reString;
		}

		public void setJson(JSONObject json) {
			this.m_json = json;
		}

	}

}
