/*
 * Fills a message box with a player's name as title and their Elo, wins, losses and ties in the
 * body, then shows it. fadeInMe uses the local preferences and fadeInYou uses the online
 * opponent's data.
 */
package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.StatisticsData;

/**
 * A player's name, Elo and games won, lost and tied.
 */
public class StatisticsBox extends GenericBox {

    public StatisticsBox() {
        super(MESSAGE_BOX);
    }

    public void fadeInMe() {
        fadeIn(GameManager.getI().getPref().getStatisticsData());
    }

    public void fadeInYou() {
        fadeIn(GameManager.getI().getOnlineServerNew().getYourData());
    }

    private void fadeIn(StatisticsData data) {
        setText(data.getName(), GameManager.getI().getAssetManager().format("statisticsBody", data.getElo(),
            data.getWon(), data.getLost(), data.getTied()));
        fadeIn();
    }
}
