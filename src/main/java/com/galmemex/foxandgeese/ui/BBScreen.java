/*
 * Each screen builds its own ExtendViewport and Stage and registers the viewport and its UIScreen
 * with GameManager. The key picks a GameScreen, a HomeScreen or a splash built here from a title
 * and a loading indicator. render clears to black, then advances the UIScreen's onPauseAct and the
 * stage. On the splash, render switches to a new home screen once the assets have loaded and
 * SPLASH_TIME has passed. hide disposes the stage, and on the game screen the server as well.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.galmemex.foxandgeese.core.GameScreen;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Server;

/**
 * A libGDX screen: its stage and viewport, and the UIScreen of its key. It routes the back key
 * and Escape, pause and resume to the UIScreen.
 */
public class BBScreen implements Screen {
    public static int SPLASH_SCREEN = 0;
    public static int HOME_SCREEN = 1;
    public static int GAME_SCREEN = 2;
    /**
     * Seconds the splash shows at least.
     */
    private static float SPLASH_TIME = 1f;

    private final int key;
    private final ExtendViewport viewport;
    private final Stage stage;
    private final UIScreen uiScreen;
    private final Server server;
    private long pauseTime;
    private float time;

    public BBScreen(int key) {
        this.key = key;
        GameManager gameManager = GameManager.getI();
        viewport = new ExtendViewport(gameManager.getWorldWidth(), gameManager.getWorldHeight());
        // Registration happens while the screen is built, before show is called, so the new
        // viewport replaces the previous one in GameManager at once.
        gameManager.setViewport(viewport);
        stage = new Stage(viewport);
        server = gameManager.getServer();
        if (key == GAME_SCREEN) {
            uiScreen = new GameScreen();
        } else if (key == HOME_SCREEN) {
            uiScreen = new HomeScreen();
        } else {
            uiScreen = new UIScreen(ScreenActor.SPLASH);
            uiScreen.addBackground(BBAssetManager.BACKGROUND);
            uiScreen.setActorPosition(uiScreen.layout(uiScreen.addLabel(BBAssetManager.FONT_XL, BBAssetManager.BOX_NONE,
                gameManager.getAssetManager().getString("title"))), uiScreen.getWidthH(), 1300, Align.center);
            uiScreen.setActorPosition(uiScreen.addLoading(1.5f), uiScreen.getWidthH(), 800, Align.center).setVisible(true);
        }
        gameManager.setUIScreen(uiScreen);
        stage.addActor(uiScreen);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE)
                    return false;
                uiScreen.onRootBack();
                return true;
            }
        });
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        // Catching BACK stops Android from handling the key itself, so the stage listener receives
        // it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        time += delta;
        // update() is called each frame until loading reports done, which lets loading go on; the
        // time check keeps the splash up for at least a second even when loading is quicker.
        if (key == SPLASH_SCREEN && GameManager.getI().getAssetManager().update() && time > SPLASH_TIME) {
            GameManager.getI().getGame().setScreen(new BBScreen(HOME_SCREEN));
            // Returning skips acting and drawing, because switching screens calls hide, which
            // disposes this stage.
            return;
        }
        uiScreen.onPauseAct(delta);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // a minimised window reports no size
        if (width == 0 || height == 0)
            return;
        viewport.update(width, height, true);
        // Centres the UIScreen in the world; for example, a world 1200 wide and a UIScreen 1080
        // wide put it at x 60.
        uiScreen.setPosition((viewport.getWorldWidth() - uiScreen.getWidth()) / 2f, (viewport.getWorldHeight() - uiScreen.getHeight()) / 2f);
    }

    @Override
    public void pause() {
        pauseTime = TimeUtils.millis();
        uiScreen.onPause();
    }

    @Override
    public void resume() {
        // The time away is passed in seconds; for example, 2500 ms paused gives 2.5.
        uiScreen.onResume((TimeUtils.millis() - pauseTime) / 1000f);
    }

    @Override
    public void hide() {
        // leaving a game leaves its server, so an online opponent is told
        if (key == GAME_SCREEN)
            server.dispose();
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
