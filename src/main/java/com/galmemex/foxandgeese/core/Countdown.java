/*
 * The owner calls restart() to begin and onPauseAct(delta) each frame to count down. The label
 * shows the remaining whole seconds, in red below ten. Reaching zero hides the countdown and calls
 * onCountDownEnd on the parent, which must be a GameScreen.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * The seconds left of the local player's online turn. At zero it stops and the game screen plays
 * a move for the player.
 */
public class Countdown extends BBActor {
    public static float SECONDS = 30;

    private final Label label;
    private float secondsLeft;
    private boolean running;

    public Countdown() {
        Label.LabelStyle style = new Label.LabelStyle(GameManager.getI().getAssetManager().getFont(BBAssetManager.FONT_L), Color.WHITE);
        style.background = GameManager.getI().getAssetManager().getBoxDrawable(BBAssetManager.BOX_ROUND_TOP);
        setSize(220, 110);
        label = addBBActor(new Label("", style));
        label.setAlignment(Align.center);
        label.setSize(getWidth(), getHeight());
        setVisible(false);
    }

    public void restart() {
        secondsLeft = SECONDS;
        running = true;
        setVisible(true);
        // Acting with zero delta writes the full count at once, so the label never shows empty.
        onPauseAct(0);
    }

    public void disableCountdown() {
        running = false;
        setVisible(false);
    }

    public void onPauseAct(float delta) {
        if (!running)
            return;
        secondsLeft -= delta;
        // ceil rounds up, so 29.4 seconds left shows 30; max stops an overshoot such as -0.02 from
        // showing below 0.
        label.setText("" + (int) Math.ceil(Math.max(secondsLeft, 0)));
        label.setColor(secondsLeft < 10 ? Color.RED : Color.WHITE);
        if (secondsLeft <= 0) {
            // Stopping first keeps a later frame from calling the parent a second time.
            disableCountdown();
            ((GameScreen) getParent()).onCountDownEnd();
        }
    }
}
