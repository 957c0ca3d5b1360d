package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.ChooseTeamBox;

import java.util.UUID;

/**
 * The player's settings and record. The system property foxandgeese.profile picks another set,
 * so that two copies of the game on one machine are two players.
 */
public class Pref {
    private final Preferences prefs = Gdx.app.getPreferences("foxandgeese" + System.getProperty("foxandgeese.profile", ""));

    public String getUserId() {
        if (!prefs.contains("userId")) {
            prefs.putString("userId", UUID.randomUUID().toString());
            prefs.flush();
        }
        return prefs.getString("userId");
    }

    public String getUserName() {
        return prefs.getString("userName", "Player " + getUserId().substring(0, 4).toUpperCase());
    }

    public String getAvatar() {
        return prefs.getString("avatar", "0");
    }

    public int getOfflineTeamKey() {
        return prefs.getInteger("offlineTeamKey", ChooseTeamBox.GEESE);
    }

    public void setOfflineTeamKey(int teamKey) {
        prefs.putInteger("offlineTeamKey", teamKey).flush();
    }

    /**
     * True when the local player plays the geese: the stones at the bottom then show as geese,
     * otherwise as foxes.
     */
    public boolean isColorBlack() {
        Server server = GameManager.getI().getServer();
        return server == null || server.getMyTeamKey() != GameLogic.FOX;
    }

    public int getAiKey() {
        return prefs.getInteger("aiKey", AIStrengthBox.AI_MEDIUM);
    }

    public void setAiKey(int aiKey) {
        prefs.putInteger("aiKey", aiKey).flush();
    }

    public boolean isVibration() {
        return prefs.getBoolean("vibration", true);
    }

    public boolean isChat() {
        return prefs.getBoolean("chat", true);
    }

    public boolean isEmoji() {
        return prefs.getBoolean("emoji", true);
    }

    public int getCredits() {
        return prefs.getInteger("credits", 1000);
    }

    public int getElo() {
        return prefs.getInteger("elo", 1200);
    }

    public int getStakeKey() {
        return prefs.getInteger("stakeKey", 0);
    }

    public StatisticsData getStatisticsData() {
        return new StatisticsData(getUserId(), getUserName(), getAvatar(), getElo(), prefs.getInteger("won", 0),
            prefs.getInteger("lost", 0), prefs.getInteger("tied", 0));
    }

    /**
     * Adds an ended online game to the record: the credits and Elo change, and one more game
     * won, lost or tied (resultKey "won", "lost" or "tied").
     */
    public void addGameResult(int creditChange, int eloChange, String resultKey) {
        prefs.putInteger("credits", getCredits() + creditChange);
        prefs.putInteger("elo", getElo() + eloChange);
        prefs.putInteger(resultKey, prefs.getInteger(resultKey, 0) + 1);
        prefs.flush();
    }
}
