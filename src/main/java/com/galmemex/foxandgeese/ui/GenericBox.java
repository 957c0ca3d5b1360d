package com.galmemex.foxandgeese.ui;

import com.galmemex.foxandgeese.util.GameManager;

/**
 * A box whose texts come from the strings file by key.
 */
public class GenericBox extends Box {

    public GenericBox(int type) {
        super(type);
    }

    public void setTextWithKey(String titleKey, String bodyKey) {
        setText(GameManager.getI().getAssetManager().getString(titleKey), GameManager.getI().getAssetManager().getString(bodyKey));
    }

    public void fadeInMessageWithKey(String titleKey, String bodyKey) {
        setTextWithKey(titleKey, bodyKey);
        fadeIn();
    }
}
