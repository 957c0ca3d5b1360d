/*
 * The action holds its actor until the accumulated deltas reach the delay, then calls run() on
 * that frame and finishes; later calls finish without running again until restart() clears both
 * fields.
 */
package com.galmemex.foxandgeese.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Calls run() once, after the delay has passed.
 */
public abstract class RunAction extends Action {
    private final float delay;
    private float time;
    private boolean done;

    public RunAction() {
        this(0);
    }

    public RunAction(float delay) {
        this.delay = delay;
    }

    public abstract void run();

    @Override
    public boolean act(float delta) {
        if (done) return true;
        time += delta;
        if (time < delay) return false;
        done = true;
        run();
        return true;
    }

    @Override
    public void restart() {
        time = 0;
        done = false;
    }
}
