package com.galmemex.foxandgeese.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Calls run() every given number of seconds, for as long as its actor acts.
 */
public abstract class RepeatAction extends Action {
    private final float seconds;
    private float time;

    public RepeatAction(float seconds) {
        this.seconds = seconds;
    }

    public abstract void run();

    @Override
    public boolean act(float delta) {
        time += delta;
        if (time >= seconds) {
            time -= seconds;
            run();
        }
        return false;
    }
}
