/*
 * Shows the outcome of a finished game and, for an online game, records it in the preferences.
 * fadeIn reads the winner, win mode and both scores from the game logic and fills the title,
 * avatar and body. Online, it also derives the Elo and credit changes before fading in. A tap
 * toggles the box between opaque and nearly transparent and tells each listener eyeIn or eyeOut.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.OnlineServerNew;
import com.galmemex.foxandgeese.util.Server;

/**
 * The result of a game: who won, how, the scores and, after an online game, the change of Elo
 * and credits, which it adds to the player's record. A tap switches between the result and the
 * board beneath it.
 */
public class EndGameBox extends BBActor {
    private final Label title;
    private final Label body;
    private final Image yourImage;
    /**
     * True while the box is opaque; the tap handler reads it, and setTransparent and setFull keep
     * it matched to the alpha.
     */
    private boolean isFull = true;

    public EndGameBox() {
        BBAssetManager assets = GameManager.getI().getAssetManager();
        setSize(1500, 1440);
        addBBActor(new Image(assets.getBoxDrawable(BBAssetManager.BOX_DIALOG))).setSize(getWidth(), getHeight());
        title = addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_XL), Color.WHITE)));
        title.setAlignment(Align.center);
        // The title band spans y 1220 to 1380 (1440 − 220, plus 160).
        title.setBounds(0, getHeight() - 220, getWidth(), 160);
        yourImage = addBBActor(new Image());
        yourImage.setBounds(getWidthH() - 110, getHeight() - 480, 220, 220);
        body = addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_L), Color.WHITE)));
        body.setAlignment(Align.top);
        body.setWrap(true);
        // The body runs from y 80 up to 840 (1440 − 600), 60 in from each side; its text wraps and
        // starts at the top.
        body.setBounds(60, 80, getWidth() - 120, getHeight() - 600);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isFull) {
                    setTransparent();
                    for (BBActorListener listener : getBbActorListeners())
                        listener.eyeIn();
                } else {
                    setFull();
                    for (BBActorListener listener : getBbActorListeners())
                        listener.eyeOut();
                }
            }
        });
        // Hidden until fadeIn.
        setVisible(false);
    }

    public void fadeIn(GameLogic gameLogic, Avatar yourAvatar) {
        BBAssetManager assets = GameManager.getI().getAssetManager();
        // the local player's stones are the geese of the board
        String result = gameLogic.getWinTeamKey() == GameLogic.TEAM_WIN_GEESE ? "won"
            : gameLogic.getWinTeamKey() == GameLogic.TEAM_WIN_FOX ? "lost" : "tied";
        title.setText(assets.getString(result));
        yourImage.setDrawable(assets.getDrawable("png/avatar/" + yourAvatar.getAvatar()));
        // The win mode text comes from the key winMode plus the logic's win mode number; both
        // scores are rounded to whole numbers, geese first.
        String text = assets.getString("winMode" + gameLogic.getWinModeKey()) + "\n"
            + assets.format("score", Math.round(gameLogic.getScore(GameLogic.GEESE)), Math.round(gameLogic.getScore(GameLogic.FOX)));
        Server server = GameManager.getI().getServer();
        if (server.getKey() == Server.ONLINE_NEW) {
            OnlineServerNew online = (OnlineServerNew) server;
            // A tie takes the mean of the win and loss changes, and integer division truncates
            // toward zero. For example, win 12 and loss −10 give 1, and win 10 and loss −13 give
            // −1.
            int elo = result.equals("won") ? online.getEloWin() : result.equals("lost") ? online.getEloLoose()
                : (online.getEloWin() + online.getEloLoose()) / 2;
            // With a stake of 10: +10 for a win, −10 for a loss and 0 for a tie.
            int credits = result.equals("won") ? server.getStake() : result.equals("lost") ? -server.getStake() : 0;
            GameManager.getI().getPref().addGameResult(credits, elo, result);
            // The totals are read after addGameResult, so they already include this game.
            text += "\n" + assets.format("eloChange", elo, GameManager.getI().getPref().getElo())
                + "\n" + assets.format("creditChange", credits, GameManager.getI().getPref().getCredits());
        }
        body.setText(text);
        fadeInToFront(0.3f);
    }

    /**
     * Shows the board through the box.
     */
    public void setTransparent() {
        isFull = false;
        // At alpha 0.15, reached over 0.2 s, the board shows through.
        setFadeAction(Actions.alpha(0.15f, 0.2f));
    }

    public void setFull() {
        isFull = true;
        setFadeAction(Actions.alpha(1f, 0.2f));
    }
}
