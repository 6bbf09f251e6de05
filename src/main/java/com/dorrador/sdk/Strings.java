package com.dorrador.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Strings {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.equals("");
	}

	/**
	 * True only for a JSON object or array; "" (no reply) and plain text are not JSON.
	 */
	public static boolean isJsonString(String value) {
		if (isNullOrEmpty(value)) {
			return false;
		}
		try {
			Object json = new JSONTokener(value).nextValue();
			return json instanceof JSONObject || json instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}
}
