/*
 * Wraps an org.json JSONObject with getters that swallow exceptions and return a caller default
 * when the field is missing, unconvertible or nothing is wrapped. The numeric getters first read
 * the field through getString and only convert non-empty text, and string results come back
 * trimmed.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GwJSONObject {
    private JSONObject m_json;

    public GwJSONObject() {

    }

    public GwJSONObject(JSONObject js) {
        m_json = js;
    }

    public GwJSONObject(Object obj) {
        // Casts without checking: null is accepted, but any object that is not a JSONObject throws
        // ClassCastException.
        m_json = (JSONObject) obj;
    }

    public void setJson(JSONObject json) {
        m_json = json;
    }

    public JSONObject getJson() {
        return m_json;
    }

    public int getInt(String field) {
        return getInt(field, 0);
    }

    public int getInt(String field, int value) {
        try {
            // An empty string returns the default without conversion; for {"n":"abc"} getInt
            // throws, the exception is caught and the default is returned.
            String strValue = getString(field);
            if (!TextUtils.isEmpty(strValue))
                return m_json.getInt(field);
        } catch (Exception e) {
        }
        return value;
    }

    public double getDouble(String field) {
        return getDouble(field, 0);
    }

    public double getDouble(String field, double value) {
        try {
            String strValue = getString(field);
            if (!TextUtils.isEmpty(strValue))
                return m_json.getDouble(field);
        } catch (Exception e) {
        }
        return value;
    }

    public long getLong(String field) {
        return getLong(field, 0);
    }

    public long getLong(String field, int value) {
        try {
            String strValue = getString(field);
            if (!TextUtils.isEmpty(strValue))
                return m_json.getLong(field);
        } catch (Exception e) {
        }
        return value;
    }

    public String getString(String field) {
        return getString(field, "");
    }

    public String getString(String field, String value) {
        return getString(field, null, value);
    }

    /**
     * When the stored text equals exceptValue the default is returned instead; the comparison runs
     * before trimming, so exceptValue "null" matches "null" but not " null". The default must be
     * non-null whenever the field may be missing, since its trim runs outside the try.
     */
    public String getString(String field, String exceptValue, String value) {
        try {
            String foo = m_json.getString(field);
            if (exceptValue != null && foo != null && foo.equals(exceptValue))
                return value.trim();
            else
                return foo.trim();
        } catch (Exception e) {
        }
        return value.trim();
    }

    /**
     * Returns null when the field is missing, holds another type, or nothing is wrapped.
     */
    public JSONArray getJSONArray(String field) {
        JSONArray value = null;
        try {
            value = m_json.getJSONArray(field);
        } catch (Exception e) {
        }
        return value;
    }

    public JSONObject getJSONObject(String field) {
        JSONObject value = null;
        try {
            value = m_json.getJSONObject(field);
        } catch (Exception e) {
        }
        return value;
    }

    public boolean has(String field) {
        boolean value = false;
        try {
            value = m_json.has(field);
        } catch (Exception e) {
        }
        return value;
    }


}
