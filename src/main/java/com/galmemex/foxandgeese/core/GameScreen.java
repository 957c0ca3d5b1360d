/*
 * Runs one fox-and-geese match on screen. It builds the board from a GameLogic instance, with
 * pooled Stone and Shine actors, and wires player panels, chat, tie, emoji, exit and end-game
 * boxes. User taps, server messages, countdown expiry and computer moves all follow the same path:
 * a stone click asks GameLogic for moves and lights the matching shines. A shine click then
 * applies the move, animates it and calls turnDone, which updates the turn display and schedules
 * the next mover. Shared flags (isGameOver, timeOut, isReadyForMoveAction, activeStone) control
 * which of these inputs is still acted upon.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.actions.RepeatAction;
import com.galmemex.foxandgeese.actions.RunAction;
import com.galmemex.foxandgeese.actions.RunActor;
import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.Avatar;
import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.ui.BBActorListener;
import com.galmemex.foxandgeese.ui.BBButton;
import com.galmemex.foxandgeese.ui.BBLabel;
import com.galmemex.foxandgeese.ui.BBScreen;
import com.galmemex.foxandgeese.ui.Box;
import com.galmemex.foxandgeese.ui.EmojiMessenger;
import com.galmemex.foxandgeese.ui.EndGameBox;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.ui.NotificationBadge;
import com.galmemex.foxandgeese.ui.ScreenActor;
import com.galmemex.foxandgeese.ui.StatisticsBox;
import com.galmemex.foxandgeese.ui.Tuple;
import com.galmemex.foxandgeese.ui.UIScreen;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.ClientEvents;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.JSONUtil;
import com.galmemex.foxandgeese.util.Loading;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.Server;
import com.galmemex.foxandgeese.util.ServerListener;

import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The screen's own local player always plays the GameLogic GEESE side (see isMyTurn). The other
 * side is the opponent, whether that is the server, the computer or the same device in PVP.
 */
public class GameScreen extends UIScreen {
    /**
     * Give-up reason codes. giveUp appends the code to "giveUpBody" to pick the message text, so
     * GIVE_UP_TIME selects "giveUpBody1" and GIVE_UP_YOU selects "giveUpBody-1".
     */
    public static int GIVE_UP_YOU = -1;
    public static int GIVE_UP_TIME = 1;
    public static int GIVE_UP_NO_IMPROVE = 2;
    public static int GIVE_UP_INTERNET = 0;
    /**
     * Edge length of one board cell in world units. The field actor is 7 * 125 = 875 units square,
     * and initStonePos puts cell x at x * 125 + 62.5, so x = 3 lands at 437.5.
     */
    public static float stonePad = 125f;
    private int giveUpKey;
    private BBButton back, chat;
    private Image lockScreen;

    /**
     * Set when a game_over message arrives. After that, a left_room message no longer counts as
     * the opponent giving up.
     */
    private boolean waitForGameOver;
    private boolean isGeeseTurn;
    /**
     * True only when GameLogic reports the geese team, which is the local player's team, as
     * winner.
     */
    boolean isMyWin;

    private LinkedList<Stone> startFoxes;
    private LinkedList<Stone> startGeese;
    private BBActor field;

    /**
     * Transition messages from the server, kept first in, first out. Only one is played each time
     * getTurn re-arms isReadyForMoveAction.
     */
    private LinkedList<JSONObject> moveQueue;
    /**
     * Stones still on the board. removeFromField moves captured stones into outGeese/outFoxes, and
     * each list's size decides where the next captured stone is parked.
     */
    private LinkedList<Stone> geese, foxes;
    private LinkedList<Stone> outGeese, outFoxes;
    /**
     * Move-target markers, one per non-out board cell. updateShine activates those that end a
     * legal move of activeStone.
     */
    private LinkedList<Shine> shines;
    /**
     * Overlays that fade in over the panel of the side that is not moving.
     */
    private Image inactiveYou, inactiveMe;
    private Image light;
    private BBLabel stake;

    /**
     * Stone most recently selected by clickedStone. Each activated shine stores it, and
     * clickedShine ignores a shine whose stored stone differs.
     */
    private Stone activeStone;

    private GenericBox exitBox, giveUpInfo,
            tieSendRequestBox, tieReceiveRequestBox, tieDeclineInfo;

    private GameLogic gameLogic;
    private boolean isChangeTurn;
    private boolean isGameOver;
    /**
     * Seconds the app has spent paused during the current turn. It is reset in updateTurn and
     * compared with GameManager's give-up time in onPauseAct and onResume.
     */
    private float giveUpTime = 0;

    private EndGameBox endGameBox;

    /**
     * Gate for the move-queue poller. getTurn sets it true once the new turn is set up, and the
     * poller sets it false before it plays a queued move.
     */
    private boolean isReadyForMoveAction = false;
    private float notficationVolume = 0.3f;
    private BBButton tieButton;
    private EmojiMessenger emojiMessenger;
    private Avatar myAvatar, yourAvatar;
    private GenericBox autoTieInfo, autoTieInfoMoves;
    private Countdown countdown;
    private BBButton eyeButton;
    /**
     * Each auto-tie notice (both sides flying, or the move-count warning) is shown at most once
     * per game.
     */
    private boolean showTieInfo = false;
    private boolean showTieInfoMoves = false;

    /**
     * Counts updateTieButton calls since the last tie request was sent. The tie button appears
     * only after more than 8 of them.
     */
    private int showTieCounter = 0;
    /**
     * Tie requests this player has sent. From the third onward the tie button stays hidden.
     */
    private int numTieRequestSent = 0;
    /**
     * Set by a lost_internet_connection message. The next transition message clears it and closes
     * the reconnect box.
     */
    private boolean internetWasDisconnected = false;
    /**
     * Set once onPauseAct has declared the local player timed out, so the idle timer is not
     * checked again.
     */
    private boolean isTimeOutGameEnd = false;
    /**
     * Last visibility chosen by updateTieButton. It is restored when the chat box fades out,
     * because the chat box hides the button while it is open.
     */
    private boolean isTieButton = false;

    /**
     * Builds every actor and listener, places the starting position and starts the first turn with
     * turnDone. Listeners created early refer to fields assigned later (tieButton, eyeButton,
     * moveQueue), which is only valid because those listeners fire after construction finishes.
     */
    public GameScreen() {
        super(ScreenActor.GAME);
        BBLogger.i("GameScreen() " + GameManager.getI().getPref().getUserName());
        GameManager.getI().getAssetManager().setHalfMusicVolume();

        getServer().start();

        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());

        addBackground("jpg/bg_game");

        // Only online games get the vibration cue and the invisible full-width buttons over the
        // two player panels, which open the statistics box for either player.
        if (isOnline()) {

            if (GameManager.getI().getPref().isVibration())
                Gdx.input.vibrate(500);
            BBButton myStatistics = setActorPosition(setSize(addButton(BBAssetManager.BUTTON_NONE), 1594f, 500f), getWidthH(), 229, Align.top);
            BBButton yourStatistics = setActorPosition(setSize(addButton(BBAssetManager.BUTTON_NONE), 1594f, 500f), getWidthH(), 1773, Align.bottom);
            myStatistics.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    statisticsBox.fadeInMe();
                }
            });
            yourStatistics.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    statisticsBox.fadeInYou();
                }
            });
        }
        inactiveMe = setActorPosition(addBoxImage(BBAssetManager.BOX_ROUND_BOTTOM, 1594, 513), getWidthH(), 261, Align.top);
        inactiveYou = setActorPosition(addBoxImage(BBAssetManager.BOX_ROUND_TOP, 1594, 558), getWidthH(), 1740, Align.bottom);

        back = setSize(addIconButton(BBAssetManager.BUTTON_RED, "png/ui/back"), 150, 135);
        back.scaleSizeImage(0.86f);
        // The back button sits at the right edge of a width capped at 1590 and centred on the
        // screen. On notch devices its height is offset by 80.
        setActorPosition(back, Math.min(GameManager.getI().getWorldExtendedWidth(), 1590) / 2f + getWidthH() - 20, getHeight() - 40 + (GameManager.getI().isNotch() ? 80 : 0), Align.topRight);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Once the game is over, leaving needs no confirmation. Before that, leaving goes
                // through exitBox, whose Yes reports a give-up.
                if (isGameOver) {
                    GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
                } else {
                    exitBox.fadeIn();
                }
            }
        });
        chat = setSize(addIconButton(BBAssetManager.BUTTON_LIGHT_BLUE, "png/ui/chat"), 150, 135);
        chat.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes this button's notification badge to the chat box before opening it with
                // the opponent's data.
                GameManager.getI().getUIScreen().getChatBox().setNotificationButton(chat.getNotificationBadge());
                GameManager.getI().getUIScreen().getChatBox().fadeIn(GameManager.getI().getOnlineServerNew().getYourData());
            }
        });
        chat.addNotification(NotificationBadge.WITHOUT_COUNTER, "chat_game");
        chat.getNotificationBadge().setUserId(GameManager.getI().getOnlineServerNew().getYourId());

        // While the chat box is shown, the game controls are hidden. When it fades out they
        // return: the tie button only if isTieButton is set, and the eye button only after game
        // over.
        getChatBox().addBbActorListener(new BBActorListener() {
            @Override
            public void onPreFadeOutSoft() {
                chat.setVisible(true);
                tieButton.setVisible(isTieButton);
                back.setVisible(true);
                emojiMessenger.setVisibleController(true);
                if (isGameOver) {
                    eyeButton.setVisible(true);
                }
            }

            @Override
            public void onPreFadeInSoft() {
                chat.setVisible(false);
                tieButton.setVisible(false);
                back.setVisible(false);
                eyeButton.setVisible(false);
                emojiMessenger.setVisibleController(false);
            }
        });

        light = addImage("png/ui/light");
        // The turn marker pulses between half and full opacity, one second each way, forever.
        light.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(1, 1, 1, 0.5f), 1), Actions.color(new Color(1, 1, 1, 1), 1))));

        disableTouch(light);

        BBButton yourName = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_NONE, GameManager.getI().getServer().getYourName()), 720, 110), 280, 1825, Align.left);
        yourName.getLabel().setAlignment(Align.left);

        stake = layout(addLabel(BBAssetManager.FONT_L, BBAssetManager.BOX_NONE, GameManager.getI().getFormatedNumber(getServer().getStake()) + "\u00bd"));
        stake.setColor(GameManager.getI().getGreen());
        // Pads the stake label by 100 units horizontally and 40 vertically around its text.
        stake.setSize(stake.getWidth() + 100, stake.getHeight() + 40);

        tieSendRequestBox = addBBActor(new GenericBox(Box.YES_NO_BOX));
        tieSendRequestBox.setTextWithKey("tieRequestSendTitle", "tieRequestSendBody");
        tieSendRequestBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                // Sending a request resets the counter and counts the request. updateTieButton
                // then hides the button until more than 8 further calls, and from the third
                // request on it stays hidden.
                showTieCounter = 0;
                numTieRequestSent++;
                updateTieButton();
                GameManager.getI().getOnlineServerNew().sendTieRequest();
            }
        });
        tieReceiveRequestBox = addBBActor(new GenericBox(Box.YES_NO_BOX));
        tieReceiveRequestBox.setTextWithKey("tieRequestReceiveTitle", "tieRequestReceiveBody");
        tieReceiveRequestBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                GameManager.getI().getOnlineServerNew().sendTieRequestAccept();
                // Accepting the opponent's request also ends the match locally, the same way a
                // tie_yes message does.
                applyTieByUser();
            }

            @Override
            public void onNo() {
                GameManager.getI().getOnlineServerNew().sendTieRequestDecline();
            }
        });
        tieDeclineInfo = addBBActor(new GenericBox(Box.MESSAGE_BOX));
        tieDeclineInfo.setTextWithKey("tieDeclineInfoTitle", "tieDeclineInfoBody");

        tieButton = setSize(addIconButton(BBAssetManager.BUTTON_GREEN_LIGHT, "png/ui/tie"), 150, 135);
        tieButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tieSendRequestBox.fadeIn();
            }
        });
        // The first call raises showTieCounter to 1, so the button starts hidden.
        updateTieButton();
        if (!isOnline()) {
            tieButton.remove();
        }

        emojiMessenger = new EmojiMessenger();
        emojiMessenger.initForGame();

        // The stake is shown only for a nonzero stake in ONLINE_NEW or PVC mode.
        if (getServer().getStake() != 0 && (GameManager.getI().getServer().getKey() == Server.ONLINE_NEW || GameManager.getI().getServer().getKey() == Server.PVC)) {
            stake.setVisible(true);
        } else {
            stake.setVisible(false);
        }

        if (isOnline() && GameManager.getI().getPref().isEmoji())
            setActorPosition(addBBActor(emojiMessenger), getWidthH(), 0, Align.bottom);

        BBButton myName = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_NONE, GameManager.getI().getServer().getMyName()), 720, 110), 280, 90, Align.left);
        myName.getLabel().setAlignment(Align.left);

        // The local avatar is drawn larger and lower on notch devices, pushed down by the notch
        // padding plus 70.
        myAvatar = addBBActor(new Avatar(GameManager.getI().isNotch() ? 1.3f : 0.99f, 0.6f));
        myAvatar.setTouchableFalse();
        myAvatar.setPosition(105, GameManager.getI().isNotch() ? -GameManager.getI().getPadY() - 70 : 0, Align.bottom);
        myAvatar.update(GameManager.getI().getPref().getStatisticsData());

        yourAvatar = addBBActor(new Avatar(0.99f, 0.6f));
        yourAvatar.setTouchableFalse();
        yourAvatar.setTouchableFalse();
        yourAvatar.setPosition(105, 1740, Align.bottom);
        if (isOnline())
            yourAvatar.update(GameManager.getI().getOnlineServerNew().getYourData());
        else
            yourAvatar.update(GameManager.getI().getRandomAvatar(false, true), null);

        // Emoji effects from the opponent appear centred on the opponent's name.
        emojiMessenger.getEmitter().setPosition(yourName.getX() + yourName.getWidth() / 2, yourName.getY() + yourName.getHeight() / 2, Align.center);

        if (isOnline()) {
            Loading loading = addLoading(GameManager.getI().isNotch() ? 0.76f : 1);
            alignToActor(loading, yourName, 15, Align.topLeft, Align.bottomLeft);
            loading.setLoadingColor(Color.WHITE);
        }
        // Board container, 7 cells square, centred on the screen. Stone and shine coordinates are
        // local to it.
        field = setPositionCenter(setSize(addActor(), 7 * stonePad, 7 * stonePad));

        geese = new LinkedList<>();
        foxes = new LinkedList<>();
        outGeese = new LinkedList<>();
        outFoxes = new LinkedList<>();
        shines = new LinkedList<>();

        GridListener insideListener = new GridListener() {
            @Override
            public void clicked(GridActor actor) {
                clickedStone(actor);
            }
        };
        GridListener outListener = new GridListener() {
            @Override
            public void clicked(GridActor actor) {
                clickedShine(actor);
            }
        };
        // The pools are upper bounds. initStonePos and syncStones index them with counters, so
        // GameLogic must never report more than 12 stones per side or 32 non-out cells, or
        // LinkedList.get throws IndexOutOfBoundsException.
        for (int i = 0; i < 12; i++) {
            foxes.add(field.addBBActor(new Stone(Stone.FOX, insideListener)));
        }
        for (int i = 0; i < 12; i++) {
            geese.add(field.addBBActor(new Stone(Stone.GEESE, insideListener)));
        }
        for (int i = 0; i < 32; i++) {
            shines.add(field.addBBActor(new Shine(outListener)));
        }

        exitBox = setToCenter(addBBActor(new GenericBox(Box.EXIT_GAME)));
        exitBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                super.onYes();
                // onExit reports a give-up to the server (only online and before game over) before
                // switching to the home screen.
                onExit();
                GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
            }
        });

        // Replaces the inherited app-exit listeners so that quitting the app from this screen also
        // reports the give-up first.
        exitGameBox.clearBbActorListener();
        exitGameBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                super.onYes();
                onExit();
                Gdx.app.exit();
            }
        });

        gameLogic = new GameLogic(GameManager.getI().getServer().getMyTeamKey());
        gameLogic.setDebugLog(true);

        // The logic must be reset before initStonePos and initShinePos read cell positions from
        // it.
        gameLogic.resetStones();

        initStonePos(foxes, GameLogic.FOX);
        initStonePos(geese, GameLogic.GEESE);

        initShinePos();

        isChangeTurn = true;
        isGeeseTurn = true;
        isMyWin = false;
        isGameOver = false;
        waitForGameOver = false;

        setActorPosition(this.stake, getWidth() + 7, 400, Align.right);

        eyeButton = addButtonByName("png/ui/eye_up","png/ui/eye_down",true);
        eyeButton.setSize(140,140);
        eyeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When the eye toggle is unchecked, the end-game box is shown fully and the stones
                // hidden. When checked, the board is shown through a transparent box.
                if (!eyeButton.isChecked()) {
                    onEyeUp();
                } else {
                    onEyeDown();
                }
            }
        });

        // With chat enabled, the row reads back, chat, tie from right to left. Without chat, the
        // tie button sits directly left of back and the chat button is removed.
        if (GameManager.getI().getPref().isChat() && isOnline()) {
            alignToActor(chat, back, 30, Align.left, Align.right);
            alignToActor(tieButton, chat, 30, Align.left, Align.right);
            addBBActor(getChatBox().getYourChatBubble()).setPosition(200, 1690, Align.topLeft);
        } else {
            alignToActor(tieButton, back, 30, Align.left, Align.right);
            chat.remove();
        }

        // The eye button takes the tie button's place, since fadeInGameOver removes the tie
        // button.
        eyeButton.setPosition(tieButton.getX()+tieButton.getWidth()/2,tieButton.getY()+tieButton.getHeight()/2,Align.center);
        eyeButton.setVisible(false);

        endGameBox = setActorPosition(addBBActor(new EndGameBox()), getWidthH(), 260, Align.bottom);
        endGameBox.addBbActorListener(new BBActorListener() {
            @Override
            public void eyeIn() {
                fadeInStones();
                stake.fadeIn();
            }

            @Override
            public void eyeOut() {
                fadeOutStones();
                stake.fadeOut();
            }
        });

        autoTieInfo = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));
        autoTieInfo.setTextWithKey("tieAutoInfoTitle", "tieAutoInfoBody");
        autoTieInfoMoves = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));
        autoTieInfoMoves.setTextWithKey("tieAutoInfoTitleMoves", "tieAutoInfoBodyMoves");

        // Drops every message after game over. Once a timeout is set, it accepts only messages
        // flagged timeout=true. Transitions wait in moveQueue for the poller, and all other
        // messages are handled at once.
        getServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String key, JSONObject object) {
                if (isGameOver) {
                    BBLogger.i("already game over return onDataReceive");
                    return;
                }

                if (timeOut != TIMEOUT_NONE && !object.optBoolean("timeout", false)) {
                    BBLogger.i("not timeout message!");
                    return;
                }

                if (key.equals(Messages.transition)) {
                    moveQueue.add(object);
                } else {
                    processJSON(object);
                }
            }
        });

        statisticsBox = setToCenter(addBBActor(new StatisticsBox()));

        disableTouch(myAvatar);
        disableTouch(yourAvatar);
        disableTouch(myName);
        disableTouch(yourName);
        disableTouch(inactiveMe);
        disableTouch(inactiveYou);

        // The turn countdown sits just above the board, 180 units over its top edge.
        countdown = setActorPosition(addBBActor(new Countdown()), getWidth() - 30, field.getY() + field.getHeight() + 180, Align.right);

        moveQueue = new LinkedList<>();
        // Polls the queue and plays at most one queued transition per turn, because
        // isReadyForMoveAction is cleared here and set again only by getTurn.
        addActor(new RunActor(0.05f) {
            @Override
            public void run() {
                if (!isReadyForMoveAction || moveQueue.isEmpty())
                    return;

                isReadyForMoveAction = false;
                popMoveAction();
            }
        });
        // Places shines and stones again by scanning a 9 by 9 grid, with cell x at x * stonePad
        // and no half-cell offset.
        syncStones();

        giveUpInfo = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));

        // Logs the turn flags through a RepeatAction created with 3, to help trace stalled turns.
        addAction(new RepeatAction(3) {
            @Override
            public void run() {
                BBLogger.i("isMyTurn " + isMyTurn());
                BBLogger.i("isChangeTurn " + isChangeTurn);
                BBLogger.i("waitForGameOver " + waitForGameOver);
                BBLogger.i("isReadyForMoveAction " + isReadyForMoveAction);
                BBLogger.i("tunplayer " + gameLogic.getTurnPlayerKey());
            }
        });

        // Tapping outside the reconnect box offers the exit confirmation instead of just closing
        // it.
        reconnectBox.addBbActorListener(new BBActorListener() {
            @Override
            public void clickBackground() {
                exitBox.fadeIn();
            }
        });
        myAvatar.toFront();
        emojiMessenger.toFront();
        // Starts the first turn: overlays, touch enabling, countdown or spinner, and a computer
        // move request if it applies.
        turnDone();
    }

    /**
     * Only an online game that is still running sends anything. It sends giveup_me plus an
     * end_game event whose "info" field holds a nested JSON string with the opponent id, stake,
     * and credit and Elo values before, now, on loss and on win.
     */
    public void onExit() {
        if (isOnline() && !isGameOver) {
            getServer().sendGiveUp(Messages.giveup_me);
            JSONObject jsonServer = new JSONObject();
            JSONObject jsonMessage = new JSONObject();
            JSONUtil.put(jsonMessage, "opponent", GameManager.getI().getOnlineServerNew().getYourData().getUserId());
            JSONUtil.put(jsonMessage, "stake", GameManager.getI().getOnlineServerNew().getStake());
            JSONUtil.put(jsonMessage, "creditBefore", GameManager.getI().getOnlineServerNew().getCreditBefore());
            JSONUtil.put(jsonMessage, "eloBefore", GameManager.getI().getOnlineServerNew().getEloBefore());
            JSONUtil.put(jsonMessage, "creditNow", GameManager.getI().getPref().getCredits());
            JSONUtil.put(jsonMessage, "eloNow", GameManager.getI().getPref().getElo());
            JSONUtil.put(jsonMessage, "eloLose", GameManager.getI().getOnlineServerNew().getEloLoose());
            JSONUtil.put(jsonMessage, "eloWin", GameManager.getI().getOnlineServerNew().getEloWin());
            JSONUtil.put(jsonServer, "info_0", GameManager.getI().getOnlineServerNew().getYourData().getUserId());
            JSONUtil.put(jsonServer, "info_1", GameManager.getI().getOnlineServerNew().getStake());
            JSONUtil.put(jsonServer, "info_2", "give_up");
            JSONUtil.put(jsonServer, "info", jsonMessage.toString());
            GameManager.getI().getOnlineServerNew().sendEvent(ClientEvents.end_game, jsonServer);
        }
    }

    /**
     * Shows the board behind a transparent end-game box.
     */
    public void onEyeDown() {
        endGameBox.setTransparent();
        fadeInStones();
        stake.fadeIn();
    }

    /**
     * Shows the end-game box fully and hides the board stones.
     */
    public void onEyeUp() {
        endGameBox.setFull();
        fadeOutStones();
        stake.fadeOut();
    }

    /**
     * Selects a stone. A click on a stone that was disabled meanwhile is ignored. The stone
     * becomes activeStone, is drawn on top, and its legal moves from GameLogic light the matching
     * shines. Other stones of the same team are reset, so at most one is selected. Remote,
     * countdown and computer moves reach this method through performClick as well.
     */
    public synchronized void clickedStone(GridActor actor) {
        BBLogger.i("clicked on stone " + actor.getGridPosition());

        if (!actor.isTouchable()) {
            BBLogger.i("stone not touchable anymore!");
            return;
        }

        activeStone = (Stone) actor;
        activeStone.toFront();

        LinkedList<Transition> possibleMoves = gameLogic.getPossibleMoves(activeStone.getGridPosition());

        updateShine(possibleMoves);

        LinkedList<Stone> stoneList = getStones(actor.getKey());
        for (Stone aStone : stoneList) {
            if (aStone != activeStone)
                aStone.reset();
        }
        BBLogger.i("click stone end");
    }

    private LinkedList<Stone> getStones(int key) {
        return key == GameLogic.GEESE ? geese : foxes;

    }

    /**
     * Completes a move. The order matters: the turn owner is read before GameLogic.moveStone runs,
     * and the move is sent online only if it was the local player's own move and no timeout is
     * active, so incoming moves are never echoed back. A capture reported by GameLogic removes
     * that stone, and a new queen crowns activeStone. Touch is then disabled during the 0.5 s
     * slide, and afterwards the stone is reset and turnDone starts the next turn.
     */
    public synchronized void clickedShine(GridActor shineActor) {
        BBLogger.i("clicked on shine " + shineActor.getGridPosition());

        if (!shineActor.isTouchable()) {
            BBLogger.i("shine not touchable anymore!");
            return;
        }

        if (activeStone != ((Shine) shineActor).getActiveStone()) {
            BBLogger.event("NotActiveStone");
            BBLogger.i("not active stone!");
            return;
        }

        // Captured before moveStone so that the check below refers to the player who made this
        // move.
        boolean isOldTurnMy = isMyTurn();
        gameLogic.moveStone(activeStone.getGridPosition(), shineActor.getGridPosition());

        if (isOnline() && isOldTurnMy && timeOut == TIMEOUT_NONE) {
            Tuple<Integer> oldPos = activeStone.getGridPosition();
            getServer().sendMove(oldPos, shineActor.getGridPosition(), getTurnPlayerId(), Transition.MOVE);
        }

        if (gameLogic.getRemovePos() != null) {
            removeFromField(getStone(gameLogic.getRemovePos()));
        }
        if (gameLogic.getNewQueen() != null) {
            activeStone.activateCrown();
        }

        BBLogger.i("move: " + activeStone.getGridPosition() + " -> " + shineActor.getGridPosition());

        if (activeStone != ((Shine) shineActor).getActiveStone()) {
            BBLogger.logFirebaseCrash("ActiveStone", "active stone problem");
            BBLogger.i("not active stone!");
            return;
        }

        resetShine();
        touchDisableAllStones();

        BBLogger.i("clicked " + shineActor.getGridPosition());

        disableSpinner();
        countdown.disableCountdown();

        gameLogic.printFieldForce();

        GameManager.getI().getAssetManager().playSound("sounds/move.mp3");
        float moveDuration = 0.5f;
        activeStone.addAction(Actions.sequence(Actions.moveToAligned(shineActor.getX() + shineActor.getWidthH(), shineActor.getY() + shineActor.getHeightH(), Align.center, moveDuration, Interpolation.fade), new RunAction(0.05f) {
            @Override
            public void run() {
                activeStone.reset();
                turnDone();
            }
        }));
    }

    /**
     * Assigns shines in the order GameLogic lists non-out cells, each centred in its cell. For
     * example, cell (2, 5) is centred at (312.5, 687.5).
     */
    public void initShinePos() {
        int counter = 0;
        LinkedList<Tuple<Integer>> allNonOut = gameLogic.getAllNonOut();
        for (Tuple<Integer> pos : allNonOut) {
            Shine shine = shines.get(counter);
            shine.setPosition(pos.getX() * stonePad + stonePad / 2, pos.getY() * stonePad + stonePad / 2, Align.center);
            counter++;
        }
    }

    /**
     * Places the first N pooled stones of one team on the N cells GameLogic reports for that team,
     * using the same cell-centre formula as initShinePos.
     */
    public void initStonePos(LinkedList<Stone> stones, int key) {
        int counter = 0;
        LinkedList<Tuple<Integer>> allFieldStones = gameLogic.getAllFieldStones(key);
        for (Tuple<Integer> pos : allFieldStones) {
            Stone stone = stones.get(counter);
            stone.setPosition(pos.getX() * stonePad + stonePad / 2, pos.getY() * stonePad + stonePad / 2, Align.center);
            BBLogger.i("stone " + stone.getX() + ", wh " + stone.getWidthH());
            BBLogger.i("pos = " + stone.getGridPosition() + ", vs " + pos);
            counter++;
        }
    }

    /**
     * Removes the oldest queued message and handles it. It throws NoSuchElementException on an
     * empty queue, which the poller avoids by checking isEmpty first.
     */
    public void popMoveAction() {
        processJSON(moveQueue.pop());
    }

    public String getTurnPlayerId() {
        return isMyTurn() ? getServer().getMyId() : getServer().getYourId();
    }

    /**
     * Moves a captured stone from its board list to its out list and parks it in a row: slot x =
     * previous out count * 45 + 60. The third captured goose (count 2) goes to x = 150. Geese park
     * 180 units above the board and foxes 190 below it.
     */
    public void removeFromField(Stone stoneToRemove) {
        countdown.disableCountdown();
        disableSpinner();
        stoneToRemove.toFront();
        int counter;
        if (stoneToRemove.getKey() == Stone.GEESE) {
            geese.remove(stoneToRemove);
            counter = outGeese.size();
            outGeese.add(stoneToRemove);
        } else {
            foxes.remove(stoneToRemove);
            counter = outFoxes.size();
            outFoxes.add(stoneToRemove);
        }
        float y = stoneToRemove.getKey() == Stone.GEESE ? field.getHeight() + 180 : -190;
        GameManager.getI().getAssetManager().playSound("sounds/pop.mp3");
        stoneToRemove.addAction(Actions.moveToAligned(counter * 45f + 60, y, Align.center, 0.5f));
    }

    /**
     * Turns one server message into screen actions. When the opponent gives up or leaves, FOX is
     * the losing side and the local player wins. When the connection fails, the local GEESE side
     * loses with the internet reason. time_out decides from the turnPlayer id which side the
     * computer now plays.
     */
    public void processJSON(JSONObject json) {
        BBLogger.i("process json " + json);
        String message = json.optString("message");
        if (message.equals(Messages.transition)) {
            if (internetWasDisconnected && reconnectBox.isVisible())
                reconnectBox.fadeOut();
            internetWasDisconnected = false;

            // online moves arrive in the opponent's orientation and are mirrored onto this board
            int yourXY = 0, xy;
            if (isOnline() && timeOut == TIMEOUT_NONE) {
                xy = -1;
                yourXY = 7;
            } else {
                xy = 1;
            }
            // Online without a timeout, each coordinate becomes 7 - c, so newX = 2 arrives as 5.
            // Offline or after a timeout, the offset is 0 and the factor is 1, so coordinates pass
            // through unchanged.
            Tuple<Integer> newState = new Tuple<>(json.optInt("newX") * xy + yourXY, json.optInt("newY") * xy + yourXY);
            Tuple<Integer> oldState = new Tuple<>(json.optInt("oldX") * xy + yourXY, json.optInt("oldY") * xy + yourXY);
            int moveKey = json.optInt("moveKey", 0);
            playTransition(new Transition(oldState, newState, moveKey));

        } else if (message.equals(Messages.giveup_me)) {
            BBLogger.event("RECEIVE_GIVE_UP_ME");
            giveUp(GameLogic.FOX, GIVE_UP_YOU);
        } else if (message.equals(Messages.left_room)) {
            // A left_room that follows game_over is a normal end of game, not a give-up.
            if (!waitForGameOver)
                giveUp(GameLogic.FOX, GIVE_UP_YOU);
            else BBLogger.i("wait for game over skip left room");
        } else if (message.equals(Messages.game_over)) {
            BBLogger.i("wait for game over");
            waitForGameOver = true;
        } else if (message.equals(Messages.connection_error)) {
            giveUp(GameLogic.GEESE, GIVE_UP_INTERNET);
        } else if (message.equals(Messages.tie_request)) {
            tieReceiveRequestBox.fadeIn();
        } else if (message.equals(Messages.tie_yes)) {
            applyTieByUser();
        } else if (message.equals(Messages.tie_no)) {
            tieDeclineInfo.fadeIn();
        } else if (message.equals(Messages.game_give_up_opponent)) {
            giveUp(GameLogic.FOX, GIVE_UP_YOU);
        } else if (message.equals(Messages.lost_internet_connection)) {
            internetWasDisconnected = true;
            if (!isGameOver)
                reconnectBox.fadeInMessageWithKey("connectionErrorRecoverTitle", "connectionErrorRecoverBody");
        } else if (message.equals(Messages.restore_game)) {
            if (reconnectBox.isVisible())
                reconnectBox.fadeOut();
        } else if (message.equals(Messages.time_out)) {
            String turnPlayer = json.optString("turnPlayer", "");
            BBLogger.i("timeout turnPlayer = " + turnPlayer + ", yourId = " + getServer().getYourId());
            if (turnPlayer.equals(getServer().getMyId())) {
                setTimeOut(TIMEOUT_ME);
            } else if (turnPlayer.equals(getServer().getYourId())) {
                setTimeOut(TIMEOUT_YOU);
            }
        }
    }

    /**
     * Fades the overlay onto the panel of the side not moving and moves the light to the moving
     * side's panel (y 230 for the local player, 1735 for the opponent), then recomputes the turn.
     */
    public void updateTurnAnimated() {
        touchDisableAllStones();
        if (isMyTurn()) {
            inactiveMe.addAction(Actions.fadeOut(0.2f));
            inactiveYou.addAction(Actions.fadeIn(0.2f));

            light.setPosition(getWidthH(), 230, Align.center);
        } else {
            inactiveMe.addAction(Actions.fadeIn(0.2f));
            inactiveYou.addAction(Actions.fadeOut(0.2f));

            light.setPosition(getWidthH(), 1735, Align.center);
        }

        updateTurn();
    }

    /**
     * Called once at construction and once per online turn of the local player. The button shows
     * on the 9th call after a reset, provided fewer than 3 requests were sent. For example, after
     * sending a request, calls 1 to 8 keep it hidden and call 9 shows it.
     */
    public void updateTieButton() {
        this.showTieCounter++;
        if (showTieCounter > 8 && numTieRequestSent < 3) {
            isTieButton = true;
            // should not be visible in chat
            if (!GameManager.getI().getUIScreen().getChatBox().isVisible())
                tieButton.setVisible(true);
        } else {
            isTieButton = false;
            tieButton.setVisible(false);
        }
    }

    /**
     * Clears the pause timer, spinner and touch. If GameLogic has a winner, the game ends and
     * isMyWin is set. Otherwise, when the local player (or either player in PVP) is to move, only
     * stones that start a legal transition become touchable. If a jump is possible, a random
     * transition's stone is preselected. getTurn then sets up timers and opponent requests.
     */
    private void updateTurn() {
        BBLogger.i("updateTurn " + GameManager.VERSION_NAME);
        BBLogger.i("name " + getServer().getMyName() + " vs " + getServer().getYourName());
        BBLogger.i("id " + getServer().getMyId() + " vs " + getServer().getYourId());

        giveUpTime = 0;
        disableSpinner();
        touchDisableAllStones();
        if (gameLogic.getWinTeamKey() != GameLogic.TEAM_WIN_NONE) {
            BBLogger.i("gameLogic.getWinTeamKey() != GameLogic.TEAM_WIN_NONE");
            isGameOver = true;
            isMyWin = gameLogic.getWinTeamKey() == GameLogic.TEAM_WIN_GEESE;
            fadeInGameOver();
        } else { // next turn
            BBLogger.i("else else = " + gameLogic.getAllTransitions());
            if (isMyTurn() || isPVP()) {
                LinkedList<Transition> allTransitions = gameLogic.getAllTransitions();
                enableTouchOnTurnStone(allTransitions);
                if (gameLogic.isJumpPossbile()) {
                    Collections.shuffle(allTransitions);
                    performClick(getStone(allTransitions.get(0).getOldState()));
                }
            }
        }
        getTurn();

        BBLogger.i("is my turn = " + isMyTurn());
    }

    /**
     * Turn bookkeeping after the board is updated. On the local player's online turn, it advances
     * the tie counter and restarts the countdown. On the opponent's turn, it shows a spinner and,
     * in PVC or after an online timeout, requests the opponent's move through the server object.
     * It then allows the next queued move and shows each auto-tie notice once.
     */
    public void getTurn() {
        if (isGameOver)
            return;

        if (isMyTurn() && isOnline()) {
            updateTieButton();
        }

        if (isMyTurn() && isOnline()) {
            countdown.restart();
        }
        if (!isMyTurn() && (isOnline() || isPVC())) {
            enableSpinner();
        }

        if (isPVC() && !isMyTurn())
            getServer().getMove(gameLogic);

        if (isOnline() && timeOut != TIMEOUT_NONE && !isMyTurn()) {
            getServer().getMove(gameLogic);
        }

        // Clears the countdown flag so that shines become touchable again on the next selection.
        isCountDownMove = false;
        isReadyForMoveAction = true;
        if (isMyTurn() && gameLogic.isBothFly() && !showTieInfo) {
            showTieInfo = true;
            autoTieInfo.fadeIn();
        }
        if (isMyTurn() && !gameLogic.isBothFly() && gameLogic.isGameTieWarningMoves() && !showTieInfoMoves) {
            showTieInfoMoves = true;
            autoTieInfoMoves.fadeIn();
        }
    }

    /**
     * Based only on the logic's turn key, because the local player always plays GEESE.
     */
    private boolean isMyTurn() {
        return gameLogic.getTurnPlayerKey() == GameLogic.GEESE;
    }

    private void moveDone() {
    }

    private void turnDone() {
        BBLogger.i("turnDone");
        updateTurnAnimated();
    }

    /**
     * Disables every stone on and off the board and every shine. Later steps enable only what the
     * current mover may use.
     */
    public void touchDisableAllStones() {
        BBLogger.i("touchDisableAllStones");
        for (Stone fox : foxes) {
            fox.setTouchable(Touchable.disabled);
        }
        for (Shine shine : shines) {
            shine.setTouchable(Touchable.disabled);
        }
        for (Stone goose : geese) {
            goose.setTouchable(Touchable.disabled);
        }
        for (Stone fox : foxes) {
            fox.setTouchable(Touchable.disabled);
        }
        for (Stone goose : outGeese) {
            goose.setTouchable(Touchable.disabled);
        }
        for (Stone fox : outFoxes) {
            fox.setTouchable(Touchable.disabled);
        }

        for (Shine shine : shines) {
            shine.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Hides all stones and shines while the end-game box covers the board. fadeInStones brings
     * back the stones only.
     */
    public void fadeOutStones() {
        BBLogger.i("touchDisableAllStones");
        for (Stone fox : foxes) {
            fox.fadeOut();
        }

        for (Stone goose : geese) {
            goose.fadeOut();
        }
        for (Stone fox : foxes) {
            fox.fadeOut();
        }
        for (Stone goose : outGeese) {
            goose.fadeOut();
        }
        for (Stone fox : outFoxes) {
            fox.fadeOut();
        }
        for (Shine shine : shines) {
            shine.fadeOut();
        }
    }

    public void fadeInStones() {
        BBLogger.i("touchDisableAllStones");
        for (Stone fox : foxes) {
            fox.fadeIn();
        }

        for (Stone goose : geese) {
            goose.fadeIn();
        }
        for (Stone fox : foxes) {
            fox.fadeIn();
        }
        for (Stone goose : outGeese) {
            goose.fadeIn();
        }
        for (Stone fox : outFoxes) {
            fox.fadeIn();
        }
    }

    /**
     * Enables all geese and all shines, after first disabling everything.
     */
    public void touchEnableGeese() {
        BBLogger.i("touchEnableGeese");
        touchDisableAllStones();
        for (Stone goose : geese) {
            goose.setTouchable(Touchable.enabled);
        }
        touchEnableShines();
    }

    /**
     * Enables all foxes. Shines are enabled too only in PVP, where the same device moves both
     * sides.
     */
    public void touchEnableFoxes() {
        BBLogger.i("touchEnableFoxes");
        touchDisableAllStones();
        for (Stone fox : foxes) {
            fox.setTouchable(Touchable.enabled);
        }
        if (isPVP())
            touchEnableShines();
    }

    public void touchEnableShines() {
        BBLogger.i("touchEnableShine");
        for (Shine shine : shines) {
            shine.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Linear search by grid value. It returns null, after logging and printing the field, if no
     * goose is there.
     */
    public Stone getGoose(Tuple<Integer> oldPos) {
        for (Stone goose : geese) {
            if (goose.getGridPosition().isEqualValue(oldPos)) {
                return goose;
            }
        }
        BBLogger.iStrange("can not find position goose" + oldPos);
        gameLogic.printFieldForce();
        return null;
    }

    public Stone getFox(Tuple<Integer> oldPos) {
        for (Stone fox : foxes) {
            if (fox.getGridPosition().isEqualValue(oldPos)) {
                return fox;
            }
        }
        BBLogger.iStrange("can not find position fox" + oldPos);
        gameLogic.printFieldForce();
        return null;
    }

    /**
     * Checks geese first, then foxes. It returns null when the cell holds neither.
     */
    public Stone getStone(Tuple<Integer> oldPos) {
        Stone stone = getGoose(oldPos);
        if (stone == null)
            stone = getFox(oldPos);
        return stone;
    }

    /**
     * Returns null when no shine is at that grid position.
     */
    public Shine getShine(Tuple<Integer> newPos) {
        for (Shine shine : shines) {
            if (shine.getGridPosition().isEqualValue(newPos))
                return shine;
        }
        BBLogger.i("no shine found!");
        return null;
    }

    /**
     * A shine becomes active if any transition ends on it, and then records activeStone. Every
     * other shine is reset. Shines become touchable only when the selection was not made by the
     * countdown and the local player (or PVP) is to move.
     */
    public void updateShine(LinkedList<Transition> allMoves) {
        boolean found;
        for (Shine shine : shines) {
            found = false;
            for (Transition move : allMoves) {
                if (shine.getGridPosition().isEqualValue(move.getNewState())) {
                    found = true;
                    shine.setActive();
                    shine.setActiveStone(activeStone);
                }
            }
            if (!found) {
                shine.reset();
            }
        }
        if (!isCountDownMove && (isMyTurn() || isPVP()))
            touchEnableShines();
    }

    /**
     * Online mode is read from GameManager's server key, while isPVC and isPVP ask the server
     * object.
     */
    public boolean isOnline() {
        return GameManager.getI().getServerKey() == Server.ONLINE_NEW;
    }

    private boolean isPVC() {
        return getServer().getKey() == Server.PVC;
    }

    private boolean isPVP() {
        return getServer().getKey() == Server.PVP;
    }

    public void resetShine() {
        for (Shine shine : shines) {
            shine.reset();
        }
    }

    /**
     * Walks cells 0 to 8 on both axes, column by column. Every non-out cell takes the next shine,
     * and goose or fox cells take the next pooled stone of that team.
     */
    public void syncStones() {
        int counterGoose = 0, counterFox = 0, counterShine = 0;
        for (int x = 0; x <= 8; x++) {
            for (int y = 0; y <= 8; y++) {
                if (gameLogic.getValue(x, y) != GameLogic.OUT) {
                    Shine shine = shines.get(counterShine);
                    shine.setPosition(x * stonePad, y * stonePad, Align.center);
                    counterShine++;
                }
                if (gameLogic.getValue(x, y) == GameLogic.GEESE) {
                    Stone goose = geese.get(counterGoose);
                    goose.setPosition(x * stonePad, y * stonePad, Align.center);
                    counterGoose++;
                } else if (gameLogic.getValue(x, y) == GameLogic.FOX) {
                    Stone fox = foxes.get(counterFox);
                    fox.setPosition(x * stonePad, y * stonePad, Align.center);
                    counterFox++;
                }
            }
        }
    }

    public Server getServer() {
        return GameManager.getI().getServer();
    }

    /**
     * Any key other than FOX maps to FOX.
     */
    public int getOtherTeamKey(int key) {
        if (key == GameLogic.FOX)
            return GameLogic.GEESE;
        else
            return GameLogic.FOX;
    }

    /**
     * teamKey is the losing side. The first call wins, and later calls return at once. Only a loss
     * by the local GEESE side sends giveup_me and shows the reason text. The winner is set to the
     * other team with the give-up mode, and turnDone then lets updateTurn find the winner and show
     * the end screen.
     */
    public void giveUp(int teamKey, int giveUpKey) {
        BBLogger.i("give up " + teamKey + ", " + waitForGameOver);
        if (isGameOver) {
            BBLogger.i("already game over return giveUp");
            return;
        }

        isGameOver = true;
        BBLogger.i("wekjioj debug2");
        if (teamKey == GameLogic.GEESE) {
            BBLogger.event("GIVE_UP_ME" + giveUpKey);
            getServer().sendGiveUp(Messages.giveup_me);
            BBLogger.i("fade in give up");
            giveUpInfo.fadeInMessageWithKey("giveUpTitle", "giveUpBody" + giveUpKey);
        }
        BBLogger.i("wekjioj debug3");
        gameLogic.setWinTeamKey(getOtherTeamKey(teamKey));
        gameLogic.setWinModeKey(GameLogic.MODE_WIN_GIVEUP_MOVE);
        turnDone();
    }

    /**
     * True between countdown expiry and the next getTurn. It stops updateShine from enabling
     * shines for the automatic move.
     */
    private boolean isCountDownMove;

    /**
     * On countdown expiry, plays a random legal transition for the side to move. The flag is set
     * even when the game has already ended.
     */
    public void onCountDownEnd() {
        BBLogger.i("onCountDownEnd");

        isCountDownMove = true;
        if (isGameOver) {
            BBLogger.i("already game over return onCountDownEnd");
            return;
        }

        touchDisableAllStones();
        playTransition(gameLogic.getRandomTransition(gameLogic.getTurnPlayerKey()));
    }

    public LinkedList<Stone> getTurnStones() {
        if (gameLogic.getTurnPlayerKey() == GameLogic.GEESE) {
            return geese;
        } else {
            return foxes;
        }
    }

    /**
     * Enables each stone of the moving side whose position matches the start of some transition.
     * Stones with no legal move stay disabled.
     */
    private void enableTouchOnTurnStone(LinkedList<Transition> allTransitions) {
        for (Transition transition : allTransitions) {
            for (Stone stone : getTurnStones()) {
                if (stone.getGridPosition().equals(transition.getOldState())) {
                    stone.setTouchable(Touchable.enabled);
                }
            }
        }
    }

    /**
     * Plays a transition through the click path. After a local timeout it waits a random 2 to 4 s,
     * and after an opponent timeout 1.5 to 3.5 s, since Math.random is in [0, 1). Otherwise it
     * plays at once. A missing stone is only logged, and playback still proceeds.
     */
    public void playTransition(Transition transition) {
        BBLogger.i("playTransition " + transition);
        Stone stone = getStone(transition.getOldState());
        float delay = 0;
        if (timeOut == TIMEOUT_ME) {
            delay = 2 + (float) Math.random() * 2;
        } else if (timeOut == TIMEOUT_YOU) {
            delay = 1.5f + (float) Math.random() * 2;
        }

        if (stone == null) {
            BBLogger.i("stone == null");
            gameLogic.printField();
        }

        if (delay == 0) {
            playTransitionNow(stone, transition);
        } else {
            addAction(new RunAction(delay) {
                @Override
                public void run() {
                    playTransitionNow(stone, transition);
                }
            });
        }
    }

    public void playTransitionNow(Stone stone, Transition transition) {
        // Selects the stone first so its shines are activated. The 0.6 s pause before clicking the
        // target shine leaves that selection visible.
        performClick(stone);
        addAction(new RunAction(0.6f) {
            @Override
            public void run() {
                performClick(getShine(transition.getNewState()));
            }
        });
    }

    /**
     * Throws NoSuchElementException if no shine is active.
     */
    private void clickRandomActiveShine() {
        LinkedList<Shine> activeShines = new LinkedList<>();
        for (Shine shine : shines) {
            if (shine.isActive()) {
                activeShines.add(shine);
            }
        }
        Collections.shuffle(activeShines);
        performClick(activeShines.getFirst());
    }

    /**
     * Timeout state. It leaves TIMEOUT_NONE only through setTimeOut, which acts only while it is
     * TIMEOUT_NONE, so the first timeout of a game is final.
     */
    private int TIMEOUT_NONE = 0;
    private int TIMEOUT_ME = 1;
    private int TIMEOUT_YOU = 2;
    private int timeOut = TIMEOUT_NONE;

    /**
     * Feeds the countdown on every call. For an online game still running, it adds up pause time
     * and declares a local timeout once, when the total exceeds GameManager's give-up time.
     */
    public void onPauseAct(float delta) {
        countdown.onPauseAct(delta);

        if (isGameOver || !isOnline() || isTimeOutGameEnd)
            return;

        giveUpTime += delta;
        if (giveUpTime > GameManager.getI().getGiveUpTime()) {
            BBLogger.event("GIVE_UP_TIMEOUT");
            isTimeOutGameEnd = true;
            setTimeOut(TIMEOUT_ME);
        }
    }

    /**
     * Stops all input and timers, opens the end-game box with this game's logic and the opponent
     * avatar, swaps in the eye button (unless chat is open) and closes the statistics and
     * reconnect boxes. onEyeUp starts the result view with the board hidden.
     */
    public void fadeInGameOver() {
        disableSpinner();
        touchDisableAllStones();
        countdown.disableCountdown();

        if (!endGameBox.isVisible())
            endGameBox.fadeIn(gameLogic, yourAvatar);

        if (giveUpInfo.isVisible())
            giveUpInfo.toFront();
        tieButton.remove();

        emojiMessenger.toFront();
        emojiMessenger.fadeInOut(true);
        chatBox.toFront();

        if (!chatBox.isVisible())
            eyeButton.setVisible(true);
        onEyeUp();

        if (statisticsBox.isVisible())
            statisticsBox.fadeOut();

        if (reconnectBox.isVisible())
            reconnectBox.fadeOut();
    }


    /**
     * Acts only online and only for the first timeout. It marks the server game as timed out,
     * switches the AI to hard, and records which side timed out. If the opponent is to move, it
     * calls getTurn again so the opponent's move is requested. It then reports a timeout event
     * whose info_0 is the timeout code and turns off chat notifications.
     */
    public void setTimeOut(int timeOut) {
        if (isOnline() && this.timeOut == TIMEOUT_NONE) {

            GameManager.getI().getOnlineServerNew().setGameTimeOut(true);

            if (timeOut == TIMEOUT_ME) {
                BBLogger.event("GIVE_UP_ME_TIMEOUT");
            } else {
                BBLogger.event("GIVE_UP_YOU_TIMEOUT");
            }

            GameManager.getI().getPref().setAiKey(AIStrengthBox.AI_HARD);
            reconnectBox.fadeOut();
            this.timeOut = timeOut;

            if (!isMyTurn())
                getTurn();

            JSONObject json = new JSONObject();
            JSONUtil.put(json, "info_0", timeOut);
            GameManager.getI().getOnlineServerNew().sendEvent(ClientEvents.timeout, json);
            chat.getNotificationBadge().disableNotifications();
        }
    }

    public void onPause() {

    }


    /**
     * Adds the pause length to the time already counted this turn. For example, 20 s counted plus
     * a 50 s pause, with a 60 s limit, gives 70 > 60 and triggers a local timeout.
     */
    public void onResume(float pauseDuration) {
        BBLogger.i("onResume " + (giveUpTime + pauseDuration));
        if (!isOnline() || isGameOver)
            return;

        if (giveUpTime + pauseDuration > GameManager.getI().getGiveUpTime()) {
            BBLogger.i("onResume giveUp");
            setTimeOut(TIMEOUT_ME);
        }
    }

    /**
     * Marks the game over before turnDone, so later server messages and give-ups are ignored and
     * getTurn returns early.
     */
    public void applyTieByUser() {
        isGameOver = true;
        gameLogic.setTieByUser();
        turnDone();
    }

    private void setFoxToReplaceBase() {
        activeStone.setPosition(20, 20);
    }

    public boolean isGameOver() {
        return isGameOver;
    }

    /**
     * The system back key behaves like the on-screen back button.
     */
    @Override
    public void onRootBack() {
        if (isGameOver) {
            GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
        } else {
            exitBox.fadeIn();
        }
    }


}
