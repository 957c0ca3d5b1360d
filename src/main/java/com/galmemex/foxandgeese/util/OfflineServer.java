package com.galmemex.foxandgeese.util;

import org.json.JSONObject;

/**
 * The server of a game on this screen (Server.PVC or Server.PVP): every game update, the
 * computer's moves among them, goes straight back to the listeners.
 */
public class OfflineServer extends Server {

    public OfflineServer(int key) {
        super(key);
    }

    @Override
    public void sendGameUpdate(String playerId, JSONObject json) {
        notifyJsonReceived(json);
    }
}
