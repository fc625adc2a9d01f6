/*
 * Stores and reads single values in a named private preferences file, choosing the typed accessor
 * from the runtime type of the value or default, and keeps objects as fastjson text.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences读写：按默认值（或保存值）的类型选择 String/Integer/Boolean/Float/Long
 */
public class SharedPrefrencesUtil {

    public static void saveData(Context context, String fileName, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Double) {
            // SharedPreferences has no double slot, so a Double is narrowed and stored as a float.
            editor.putFloat(key, ((Double) data).floatValue());
        } else {
            // Anything else is stored as its text, e.g. a Character or a JSON string; null is
            // passed through as a null string.
            editor.putString(key, data == null ? null : String.valueOf(data));
        }
        // apply writes to disk in the background, while reads in this process see the value at
        // once.
        editor.apply();
    }

    public static Object getData(Context context, String fileName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            if (defValue instanceof Integer) {
                return sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(key, (Float) defValue);
            } else if (defValue instanceof Long) {
                return sp.getLong(key, (Long) defValue);
            } else {
                return sp.getString(key, defValue == null ? null : String.valueOf(defValue));
            }
        } catch (ClassCastException e) {
            // Reached when the value stored under key has another type than defValue, e.g. an int
            // read with a String default; the default is returned instead.
            return defValue;
        }
    }

    /**
     * 以JSON文本保存对象
     */
    public static void saveBeen(Context context, String fileName, String key, Object bean) {
        saveData(context, fileName, key, JSON.toJSONString(bean));
    }

    /**
     * 读取saveBeen保存的JSON文本
     */
    public static String getJsonBeen(Context context, String fileName, String key, String defValue) {
        return (String) getData(context, fileName, key, defValue);
    }
}
