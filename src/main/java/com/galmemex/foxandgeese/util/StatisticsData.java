/*
 * An immutable record of one player: id, name, avatar, Elo and counts of games won, lost and tied.
 * Pref builds it from stored settings, and it travels to and from the online server as JSON
 * through toJSON and fromJSON, which use the same seven keys.
 */
package com.galmemex.foxandgeese.util;

import org.json.JSONObject;

/**
 * A player's name, avatar and record, as Pref keeps it and the online server hands it on.
 */
public class StatisticsData {
    private final String userId;
    private final String name;
    private final String avatar;
    private final int elo;
    private final int won;
    private final int lost;
    private final int tied;

    public StatisticsData(String userId, String name, String avatar, int elo, int won, int lost, int tied) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.elo = elo;
        this.won = won;
        this.lost = lost;
        this.tied = tied;
    }

    /**
     * Uses org.json's opt getters, so a missing or mistyped field becomes an empty string or 0
     * instead of throwing; for example, {"name":"A"} yields elo 0 and an empty userId.
     */
    public static StatisticsData fromJSON(JSONObject json) {
        return new StatisticsData(json.optString("userId"), json.optString("name"), json.optString("avatar"),
            json.optInt("elo"), json.optInt("won"), json.optInt("lost"), json.optInt("tied"));
    }

    /**
     * A value the JSON object rejects is logged by JSONUtil.put and left out, so the result can
     * lack a key that fromJSON then reads as empty or 0.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "userId", userId);
        JSONUtil.put(json, "name", name);
        JSONUtil.put(json, "avatar", avatar);
        JSONUtil.put(json, "elo", elo);
        JSONUtil.put(json, "won", won);
        JSONUtil.put(json, "lost", lost);
        JSONUtil.put(json, "tied", tied);
        return json;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getElo() {
        return elo;
    }

    public int getWon() {
        return won;
    }

    public int getLost() {
        return lost;
    }

    public int getTied() {
        return tied;
    }
}
