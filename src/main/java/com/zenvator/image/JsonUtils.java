/*
 * Lenient readers for org.json values. Every string-based getter goes through getString, which
 * turns absent keys and JSON null into an empty string. The object and array getters also accept a
 * string that holds JSON text. Parse failures are logged and return null, while the numeric
 * getters let NumberFormatException through.
 */
package com.zenvator.image;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONObject getJsonObject(JSONObject json, String key) {
		JSONObject object= json.optJSONObject(key);
		if(object == null) {
			// This fallback handles a value stored as JSON text, such as "{\"a\":1}"; an absent
			// key ends up returning null.
			String value = getString(json,key);
			if (!TextUtils.isEmpty(value)) {
				try {
					object = new JSONObject(value);
				} catch (JSONException e) {
					Logger.logException(e);
				}
			}
		}
		return object;
	}

	public static JSONObject getJsonObjectAt(JSONArray array, int position) {
		JSONObject object = array.optJSONObject(position);
		if(object == null) {
			String value = array.optString(position);
			if (!TextUtils.isEmpty(value)) {
				try {
					object = new JSONObject(value);
				} catch (JSONException e) {
					Logger.logException(e);
				}
			}
		}
		return object;
	}
	
	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		if(array == null) {
			String value = getString(json, key);
			if (!TextUtils.isEmpty(value)) {
				try {
					array = new JSONArray(value);
				} catch (JSONException e) {
					Logger.logException(e);
				}
			}
		}
		return array;
	}
	public static long getLong(JSONObject json, String key) throws NumberFormatException {
		String value = getString(json, key);
		if (TextUtils.isEmpty(value)) return 0;
		// An empty or absent value gives 0, while a non-integer string such as "12.5" throws
		// NumberFormatException.
		return Long.parseLong(value);
	}
	
	public static int getInt(JSONObject json, String key) throws NumberFormatException {
		return getIntOrDefault(json, key, 0);
	}
	
	public static int getIntOrDefault(JSONObject json, String key, int default_value) throws NumberFormatException {
		String value = getString(json, key);
		if (TextUtils.isEmpty(value)) return default_value;
		return Integer.parseInt(value);
	}

	public static String getString(JSONObject json, String key) {
		// isNull is true both for a missing key and for a JSON null value.
		if (json.isNull(key)) {
			return "";
		}
		
	    return json.optString(key);
	}
}
