package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class BBLabel extends Label {

    public BBLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    /**
     * Fades the alpha in; a label that is hidden stays hidden.
     */
    public void fadeIn() {
        clearActions();
        addAction(Actions.fadeIn(0.3f));
    }

    public void fadeOut() {
        clearActions();
        addAction(Actions.fadeOut(0.3f));
    }
}
