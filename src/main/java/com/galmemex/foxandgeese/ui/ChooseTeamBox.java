/*
 * Builds a choice box with three rows, random, fox and geese, each with its own button colour.
 * Choosing a row stores that row's team key in the preferences as the offline team. HomeScreen
 * listens for this box's yes to start the game.
 */
package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * Asks which team the player takes and keeps the answer in Pref as the offline team key.
 */
public class ChooseTeamBox extends GenericBox {
    public static int RANDOM = 0;
    public static int GEESE = GameLogic.GEESE;
    public static int FOX = GameLogic.FOX;

    public ChooseTeamBox() {
        super(CHOICE_BOX);
        setPanelSize(1300, 1150);
        setTextWithKey("chooseTeamTitle", "chooseTeamBody");
        addTeam(BBAssetManager.BUTTON_BLUE, "teamRandom", 0, RANDOM);
        addTeam(BBAssetManager.BUTTON_RED, "teamFox", 1, FOX);
        addTeam(BBAssetManager.BUTTON_GREEN_LIGHT, "teamGeese", 2, GEESE);
    }

    /**
     * The team key is a final parameter, so each row's runnable captures and stores its own value.
     */
    private void addTeam(int buttonKey, String textKey, int row, final int teamKey) {
        addChoice(buttonKey, textKey, row, new Runnable() {
            @Override
            public void run() {
                GameManager.getI().getPref().setOfflineTeamKey(teamKey);
            }
        });
    }
}
