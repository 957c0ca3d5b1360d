/*
 * Top-level libGDX game that puts off all setup until its first rendered frame. create is empty.
 * render first draws the current screen, then on that first frame resets the GameManager
 * singleton, starts it with this game and the listener, runs the listener's core setup and opens
 * the splash screen.
 */
package com.galmemex.foxandgeese;

import com.badlogic.gdx.Game;
import com.galmemex.foxandgeese.ui.BBScreen;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameListener;
import com.galmemex.foxandgeese.util.GameManager;

public class FoxAndGeese extends Game {

    private GameListener gameListener;
    public boolean onCreate = true;

    public FoxAndGeese(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public void create() {
    }

    @Override
    public void render() {
        super.render();
        // onCreate is public, so setting it back to true makes the next frame run the whole init
        // again, including a fresh GameManager.
        if (onCreate) {
            onCreate = false;
            init();
        }
    }

    private void init() {
        GameManager.clearInstance();
        HomeScreen.isFirstTime = true;
        GameManager.getI().init(this, gameListener);
        gameListener.initCore();
        setScreen(new BBScreen(BBScreen.SPLASH_SCREEN));
    }

    @Override
    public void dispose() {
        super.dispose();
        BBLogger.i("game dispose");
        GameManager.getI().dispose();
    }
}
