package com.galmemex.foxandgeese.ui;

/**
 * The root actor of a screen, named by its key.
 */
public class ScreenActor extends BBActor {
    public static int SPLASH = 0;
    public static int HOME = 1;
    public static int GAME = 2;

    private final int key;

    public ScreenActor(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
