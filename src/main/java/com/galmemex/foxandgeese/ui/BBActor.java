package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.GameManager;

import java.util.LinkedList;

/**
 * A group with the helpers the game's actors share: images by name, centring, fades and
 * listeners.
 */
public class BBActor extends Group {
    private final LinkedList<BBActorListener> bbActorListeners = new LinkedList<>();
    private Action fadeAction;

    public Image addImage(String name) {
        return addBBActor(new Image(GameManager.getI().getAssetManager().getDrawable(name)));
    }

    public <T extends Actor> T addBBActor(T actor) {
        addActor(actor);
        return actor;
    }

    public <T extends Actor> T setPositionCenter(T actor) {
        actor.setPosition(getWidthH(), getHeightH(), Align.center);
        return actor;
    }

    public float getWidthH() {
        return getWidth() / 2f;
    }

    public float getHeightH() {
        return getHeight() / 2f;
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

    /**
     * Shows the actor in front of its siblings, fading it in from nothing.
     */
    protected void fadeInToFront(float seconds) {
        setVisible(true);
        toFront();
        getColor().a = 0;
        setFadeAction(Actions.fadeIn(seconds));
    }

    /**
     * Fades the actor out, then hides it.
     */
    protected void fadeOutAndHide(float seconds) {
        setFadeAction(Actions.sequence(Actions.fadeOut(seconds), Actions.visible(false)));
    }

    protected void setFadeAction(Action action) {
        removeAction(fadeAction);
        fadeAction = action;
        addAction(action);
    }

    public void setTouchableFalse() {
        setTouchable(Touchable.disabled);
    }

    public void addBbActorListener(BBActorListener listener) {
        bbActorListeners.add(listener);
    }

    public void clearBbActorListener() {
        bbActorListeners.clear();
    }

    /**
     * A copy of the listeners, so a listener may add or remove listeners while they are told.
     */
    protected LinkedList<BBActorListener> getBbActorListeners() {
        return new LinkedList<>(bbActorListeners);
    }
}
