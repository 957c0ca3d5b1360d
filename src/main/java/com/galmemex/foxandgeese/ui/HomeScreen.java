/*
 * Builds the home screen's title and three menu buttons and routes each to a game. Against the
 * computer, the strength box's yes opens the team box with the computer server key, while two
 * players opens the team box directly with the two-player key. The team box's yes then starts the
 * game with whichever key was stored. Online shows a waiting box and starts the online server,
 * whose start or error message either shows the game or swaps in an error box.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Loading;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.Server;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * The home screen: a game against the computer, two players on this screen, or online.
 */
public class HomeScreen extends UIScreen {
    /**
     * True until the home screen shows for the first time after the start.
     */
    public static boolean isFirstTime;

    private final AIStrengthBox aiStrengthBox;
    private final ChooseTeamBox chooseTeamBox;
    private final GenericBox waitBox;
    private final GenericBox connectionErrorBox;
    /**
     * Set by chooseTeam before the team box opens and read when that box's yes arrives.
     */
    private int chosenServerKey;

    public HomeScreen() {
        super(ScreenActor.HOME);
        addBackground(BBAssetManager.BACKGROUND);
        // Title label sized to its text and centred at y 1600.
        setActorPosition(layout(addLabel(BBAssetManager.FONT_XL, BBAssetManager.BOX_NONE, getString("title"))), getWidthH(), 1600, Align.center);
        addMenuButton("vsComputer", 1100).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                aiStrengthBox.fadeIn();
            }
        });
        addMenuButton("twoPlayers", 850).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                chooseTeam(Server.PVP);
            }
        });
        addMenuButton("online", 600).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                startOnline();
            }
        });

        // The menu listeners above refer to these boxes, but they read the fields only when
        // clicked, by which time the constructor has set them.
        aiStrengthBox = setToCenter(addBBActor(new AIStrengthBox()));
        aiStrengthBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                chooseTeam(Server.PVC);
            }

            @Override
            public void clickBackground() {
                aiStrengthBox.fadeOut();
            }
        });
        chooseTeamBox = setToCenter(addBBActor(new ChooseTeamBox()));
        chooseTeamBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                GameManager.getI().startGame(chosenServerKey);
            }

            @Override
            public void clickBackground() {
                chooseTeamBox.fadeOut();
            }
        });

        waitBox = addBBActor(new GenericBox(Box.CHOICE_BOX));
        waitBox.setTextWithKey("waitTitle", "waitBody");
        // Spinner centred in the waiting box's panel, 380 up.
        setActorPosition(waitBox.panel.addBBActor(new Loading()), waitBox.panel.getWidthH(), 380, Align.center);
        waitBox.addChoice(BBAssetManager.BUTTON_RED, "cancel", 0, new Runnable() {
            @Override
            public void run() {
                GameManager.getI().getServer().dispose();
            }
        });
        connectionErrorBox = addBBActor(new GenericBox(Box.MESSAGE_BOX));
        connectionErrorBox.setTextWithKey("connectionErrorTitle", "connectionErrorBody");

        // Only while the flag is set does the screen start transparent and fade in over 0.5 s;
        // clearing it makes later home screens appear at once.
        if (isFirstTime) {
            isFirstTime = false;
            getColor().a = 0;
            addAction(Actions.fadeIn(0.5f));
        }
    }

    private String getString(String key) {
        return GameManager.getI().getAssetManager().getString(key);
    }

    private BBButton addMenuButton(String textKey, float y) {
        // A 1000 × 190 blue text button centred at the given y; each chained helper returns the
        // button.
        return setActorPosition(setSize(addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_BLUE, getString(textKey)), 1000, 190), getWidthH(), y, Align.center);
    }

    private void chooseTeam(int serverKey) {
        // Must be stored before the team box opens, since that box's yes reads it.
        chosenServerKey = serverKey;
        chooseTeamBox.fadeIn();
    }

    private void startOnline() {
        waitBox.fadeIn();
        GameManager.getI().startOnline().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String key, JSONObject json) {
                if (key.equals(Messages.start_game)) {
                    GameManager.getI().showGame();
                } else if (key.equals(Messages.connection_error)) {
                    // On a connection error, the waiting box gives way to the error message.
                    waitBox.fadeOut();
                    connectionErrorBox.fadeIn();
                }
            }
        });
    }

    @Override
    public void onRootBack() {
        // Boxes are checked from the last opened down, so with both open the team box closes
        // before the strength box. Back while waiting also disposes the server, as the cancel
        // button does.
        if (waitBox.isVisible()) {
            GameManager.getI().getServer().dispose();
            waitBox.fadeOut();
        } else if (chooseTeamBox.isVisible()) {
            chooseTeamBox.fadeOut();
        } else if (aiStrengthBox.isVisible()) {
            aiStrengthBox.fadeOut();
        } else {
            super.onRootBack();
        }
    }
}
