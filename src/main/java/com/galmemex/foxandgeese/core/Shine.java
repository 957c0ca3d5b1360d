/*
 * A cell-sized actor holds a shine image that pulses between full and 1.15 size every second, and
 * it starts hidden. Visibility serves as its active state: setActive shows it and reset hides it
 * and clears its stone. The stone field is set and read by the caller and is used by nothing here.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * The marker of a cell that the selected stone can move to. Touching it reports it to the grid
 * listener.
 */
public class Shine extends GridActor {
    private Stone activeStone;

    public Shine(final GridListener gridListener) {
        // It takes GameLogic's EMPTY key, not a team key.
        super(GameLogic.EMPTY, gridListener);
        setSize(GameScreen.stonePad, GameScreen.stonePad);
        Image shine = setPositionCenter(addImage("png/game/shine"));
        // An origin at the image's middle makes the pulse grow about its centre, not its
        // lower-left corner.
        shine.setOrigin(shine.getWidth() / 2f, shine.getHeight() / 2f);
        shine.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f))));
        addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A marker made untouchable ignores touches instead of reporting them.
                if (!isTouchable()) return;
                gridListener.clicked(Shine.this);
            }
        });
        setVisible(false);
    }

    public void setActive() {
        setVisible(true);
    }

    /**
     * Hides the marker and forgets its stone.
     */
    public void reset() {
        setVisible(false);
        activeStone = null;
    }

    public boolean isActive() {
        return isVisible();
    }

    public void setActiveStone(Stone activeStone) {
        this.activeStone = activeStone;
    }

    public Stone getActiveStone() {
        return activeStone;
    }
}
