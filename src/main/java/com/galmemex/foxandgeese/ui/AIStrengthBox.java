/*
 * A choice box offers three levels, hard in the bottom row and easy in the top. Tapping one stores
 * its key in Pref through Box.addChoice, which then closes the box and tells the listeners onYes.
 */
package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * Asks how strong the computer plays and keeps the answer in Pref.
 */
public class AIStrengthBox extends GenericBox {
    public static int AI_EASY = 0;
    public static int AI_MEDIUM = 1;
    public static int AI_HARD = 2;

    public AIStrengthBox() {
        super(CHOICE_BOX);
        setPanelSize(1300, 1150);
        setTextWithKey("aiStrengthTitle", "aiStrengthBody");
        addStrength(BBAssetManager.BUTTON_RED, "aiHard", 0, AI_HARD);
        addStrength(BBAssetManager.BUTTON_LIGHT_BLUE, "aiMedium", 1, AI_MEDIUM);
        addStrength(BBAssetManager.BUTTON_GREEN_LIGHT, "aiEasy", 2, AI_EASY);
    }

    private void addStrength(int buttonKey, String textKey, int row, final int aiKey) {
        addChoice(buttonKey, textKey, row, new Runnable() {
            @Override
            public void run() {
                // aiKey is final so that this Runnable can capture it.
                GameManager.getI().getPref().setAiKey(aiKey);
            }
        });
    }
}
