package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class BBLabel extends Label {
    private Action fadeAction;

    public BBLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    /**
     * Fades the alpha in; an actor that is hidden stays hidden.
     */
    public void fadeIn() {
        setFadeAction(Actions.fadeIn(0.3f));
    }

    public void fadeOut() {
        setFadeAction(Actions.fadeOut(0.3f));
    }

    protected void setFadeAction(Action action) {
        removeAction(fadeAction);
        fadeAction = action;
        addAction(action);
    }
}
