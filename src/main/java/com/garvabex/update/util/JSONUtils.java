package com.garvabex.update.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that never throw and never return null: callers toString() every result.
 */
public class JSONUtils {

    /**
     * null or text that is not a JSON object gives an empty JSONObject.
     */
    public static JSONObject getJSONObject(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // not a JSON object: fall through to the empty one
            }
        }
        return new JSONObject();
    }

    /**
     * The value of key as stored: String, Number, Boolean, JSONObject or JSONArray. A null
     * object, a missing key or a JSON null gives "".
     */
    public static Object getJSONObjectValue(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return "";
        }
        Object value = jsonObject.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value;
    }
}
