package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * Asks which team the player takes and keeps the answer in Pref as the offline team key.
 */
public class ChooseTeamBox extends GenericBox {
    public static final int RANDOM = 0;
    public static final int GEESE = GameLogic.GEESE;
    public static final int FOX = GameLogic.FOX;

    public ChooseTeamBox() {
        super(CHOICE_BOX);
        setPanelSize(1300, 1150);
        setTextWithKey("chooseTeamTitle", "chooseTeamBody");
        addChoice(BBAssetManager.BUTTON_BLUE, "teamRandom", 0, () -> GameManager.getI().getPref().setOfflineTeamKey(RANDOM));
        addChoice(BBAssetManager.BUTTON_RED, "teamFox", 1, () -> GameManager.getI().getPref().setOfflineTeamKey(FOX));
        addChoice(BBAssetManager.BUTTON_GREEN_LIGHT, "teamGeese", 2, () -> GameManager.getI().getPref().setOfflineTeamKey(GEESE));
    }
}
