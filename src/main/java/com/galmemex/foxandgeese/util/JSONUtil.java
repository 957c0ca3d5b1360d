package com.galmemex.foxandgeese.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Puts the value under the key; a value JSON cannot hold is logged and left out.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            BBLogger.e("json put " + key, e);
        }
    }
}
