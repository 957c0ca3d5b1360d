package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.galmemex.checkers.BuildConfig;
import com.galmemex.foxandgeese.mcts.AI;
import com.galmemex.foxandgeese.ui.BBScreen;
import com.galmemex.foxandgeese.ui.UIScreen;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The game's singleton: settings, assets, the computer player, the current server and screen.
 */
public class GameManager {
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    private static float WORLD_WIDTH = 1600;
    private static float WORLD_HEIGHT = 2000;
    private static int AVATARS = 4;

    private static GameManager instance;

    private Game game;
    private GameListener gameListener;
    private Pref pref;
    private BBAssetManager assetManager;
    private AI ai;
    private Server server;
    private OnlineServerNew onlineServerNew;
    private UIScreen uiScreen;
    private Viewport viewport;
    private boolean disposed;
    private final List<Integer> stakes = Arrays.asList(100, 500, 1000);

    public static GameManager getI() {
        if (instance == null)
            instance = new GameManager();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void init(Game game, GameListener gameListener) {
        this.game = game;
        this.gameListener = gameListener;
        pref = new Pref();
        assetManager = new BBAssetManager();
        ai = new AI();
        onlineServerNew = new OnlineServerNew();
    }

    /**
     * Starts an offline game (Server.PVC or Server.PVP) with the team of the player's choice.
     */
    public void startGame(int serverKey) {
        setServer(new OfflineServer(serverKey));
        server.updateMyTeamKey();
        showGame();
    }

    /**
     * Makes a new online server; it connects and waits for an opponent.
     */
    public OnlineServerNew startOnline() {
        onlineServerNew = new OnlineServerNew();
        setServer(onlineServerNew);
        onlineServerNew.connect();
        return onlineServerNew;
    }

    private void setServer(Server newServer) {
        if (server != null)
            server.dispose();
        server = newServer;
    }

    /**
     * Shows the game screen for the current server, whose teams are decided.
     */
    public void showGame() {
        server.updateStake();
        server.clearServerListeners();
        game.setScreen(new BBScreen(BBScreen.GAME_SCREEN));
    }

    public void dispose() {
        disposed = true;
        if (server != null)
            server.dispose();
        ai.dispose();
        assetManager.dispose();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public Game getGame() {
        return game;
    }

    public UIScreen getUIScreen() {
        return uiScreen;
    }

    public void setUIScreen(UIScreen uiScreen) {
        this.uiScreen = uiScreen;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    public Server getServer() {
        return server;
    }

    public int getServerKey() {
        return server == null ? -1 : server.getKey();
    }

    public OnlineServerNew getOnlineServerNew() {
        return onlineServerNew;
    }

    public AI getAi() {
        return ai;
    }

    public Pref getPref() {
        return pref;
    }

    public List<Integer> getStakes() {
        return stakes;
    }

    public BBAssetManager getAssetManager() {
        return assetManager;
    }

    public float getWorldWidth() {
        return WORLD_WIDTH;
    }

    public float getWorldHeight() {
        return WORLD_HEIGHT;
    }

    /**
     * The world width after the viewport has extended it to the window's shape.
     */
    public float getWorldExtendedWidth() {
        return viewport == null ? WORLD_WIDTH : viewport.getWorldWidth();
    }

    /**
     * Desktop windows have no notch.
     */
    public boolean isNotch() {
        return false;
    }

    public float getPadY() {
        return 0;
    }

    public String getFormatedNumber(long number) {
        return String.format(Locale.US, "%,d", number);
    }

    public Color getGreen() {
        return new Color(0.35f, 0.9f, 0.35f, 1);
    }

    /**
     * A random avatar name, drawn from the player's own avatar (includeOwn) and the others
     * (includeOthers).
     */
    public String getRandomAvatar(boolean includeOwn, boolean includeOthers) {
        List<String> avatars = new LinkedList<>();
        for (int i = 0; i < AVATARS; i++) {
            boolean own = pref.getAvatar().equals("" + i);
            if (own ? includeOwn : includeOthers)
                avatars.add("" + i);
        }
        return avatars.get((int) (Math.random() * avatars.size()));
    }

    /**
     * Seconds without a turn change before an online game times out; longer than the countdown.
     */
    public float getGiveUpTime() {
        return 60;
    }
}
