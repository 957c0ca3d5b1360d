/*
 * Opens the game in a 560 by 700 window with vsync and frames capped at 60 in the foreground. The
 * GameListener handed to FoxAndGeese only logs when the core is ready.
 */
package com.galmemex.foxandgeese.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.galmemex.foxandgeese.FoxAndGeese;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameListener;

/**
 * Starts the game in a portrait window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fox and Geese");
        config.setWindowedMode(560, 700);
        config.useVsync(true);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new FoxAndGeese(new GameListener() {
            @Override
            public void initCore() {
                BBLogger.i("core ready");
            }
        }), config);
    }
}
