package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * Asks how strong the computer plays and keeps the answer in Pref.
 */
public class AIStrengthBox extends GenericBox {
    public static final int AI_EASY = 0;
    public static final int AI_MEDIUM = 1;
    public static final int AI_HARD = 2;

    public AIStrengthBox() {
        super(CHOICE_BOX);
        setPanelSize(1300, 1150);
        setTextWithKey("aiStrengthTitle", "aiStrengthBody");
        addChoice(BBAssetManager.BUTTON_RED, "aiHard", 0, () -> GameManager.getI().getPref().setAiKey(AI_HARD));
        addChoice(BBAssetManager.BUTTON_LIGHT_BLUE, "aiMedium", 1, () -> GameManager.getI().getPref().setAiKey(AI_MEDIUM));
        addChoice(BBAssetManager.BUTTON_GREEN_LIGHT, "aiEasy", 2, () -> GameManager.getI().getPref().setAiKey(AI_EASY));
    }
}
