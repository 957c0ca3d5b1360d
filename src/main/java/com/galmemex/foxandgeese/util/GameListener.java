package com.galmemex.foxandgeese.util;

/**
 * What the platform that starts the game gets told by the game.
 */
public interface GameListener {
    void initCore();
}
