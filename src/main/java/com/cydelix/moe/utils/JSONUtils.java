/*
 * Wraps org.json getters so a missing key yields a default instead of an exception: an empty
 * string for the string and object getters, -1 for int and double, false for boolean, null for
 * arrays. Only absence is covered; a key that is present with the wrong type still throws
 * JSONException.
 */
package com.cydelix.moe.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析字段
 */
public class JSONUtils {
	public static String getString(JSONObject json, String key) throws JSONException {
		String value = "";
		if(json.has(key))
			value =json.getString(key);
		return value;
	}
	
	public static Object get(JSONObject json, String key) throws JSONException {
		Object value =  "";
		if(json.has(key))
			value = json.get(key);
		return value;
	}
	
	public static int getInt(JSONObject json, String key) throws JSONException {
		// A returned -1 cannot be told apart from a stored -1.
		return json.has(key)? json.getInt(key):-1;
	}
	
	public static double getDouble(JSONObject json, String key) throws JSONException {
		return json.has(key)?json.getDouble(key):-1;
	}

	public static boolean getBoolean(JSONObject json, String key) throws JSONException {
		return json.has(key)?json.getBoolean(key):false;
	}

	public static JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
		// Callers must null-check the result when the key may be absent.
		return json.has(key)?json.getJSONArray(key):null;
	}

}
