package com.galmemex.foxandgeese.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An invisible actor that calls run() every interval seconds while it is on the stage.
 */
public abstract class RunActor extends Actor {
    private final float interval;
    private float time;

    public RunActor(float interval) {
        this.interval = interval;
    }

    public abstract void run();

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (time >= interval) {
            time = 0;
            run();
        }
    }
}
