/*
 * Callback through which a server hands its listeners a key and a JSON object.
 */
package com.galmemex.foxandgeese.util;

import org.json.JSONObject;

public interface ServerListener {
    void onDataReceive(String key, JSONObject json);
}
