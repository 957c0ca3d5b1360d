/*
 * Base game-session connection that supplies the player's identity, team, stake and move messages,
 * and fans incoming messages out to registered listeners. Each outgoing message is a JSON object
 * whose "message" field names its kind, and it goes through sendGameUpdate, whose base body here
 * does nothing. Incoming messages enter through notifyJsonReceived, which hands them to each
 * ServerListener on the libGDX application thread. AI moves are computed by the shared AI from
 * GameManager and sent under the opponent's id. myTeamKey must be set by updateMyTeamKey before
 * the team getters reflect a real choice.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.foxandgeese.core.AICallback;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.ChooseTeamBox;
import com.galmemex.foxandgeese.ui.Tuple;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Server {

    /**
     * Play-mode values held in key; of these, the shown code compares key only against ONLINE_NEW,
     * in updateMyTeamKey.
     */
    public static int PVC = 0;
    public static int PVP = 1;
    public static int CVC = 2;
    public static int ONLINE_NEW = 3;

    long gameId;

    protected int key;
    /**
     * Holds a GameLogic team constant once updateMyTeamKey has run, and the int default before
     * that.
     */
    protected int myTeamKey;
    protected String yourId;
    protected long seed;
    protected int stake;

    protected Actor actor;
    protected boolean isMyServer;

    private LinkedList<ServerListener> serverListeners = new LinkedList<>();
    /**
     * Only read and incremented for the log line inside the posted runnable, so it counts
     * dispatches that have started to run.
     */
    private int notifyNum = 0;
    private int gamId = 0;

    public Server(int key) {
        this.key = key;
        actor = new Actor();

        BBLogger.i("init server key = " + key);
    }

    public void start() {
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public Actor getActor() {
        return actor;
    }

    public long getSeed() {
        return seed;
    }

    public int getStake() {
        return stake;
    }


    /**
     * Resets the shared AI to the given state and then starts it; when the callback delivers the
     * best transition, the move is sent as an AI move under getYourId, so it is attributed to the
     * opponent.
     */
    public void getMove(GameLogic copy) {
        BBLogger.i("ai get move ");
        GameManager.getI().getAi().rest(copy);
        GameManager.getI().getAi().run(new AICallback() {
            @Override
            public void getBestTransition(Transition trans) {
                BBLogger.i("ai send move " + trans);
                sendAiMove(trans.getOldState(), trans.getNewState(), getYourId(), trans.getMoveKey());
            }
        });
    }

    public String getMyName() {
        return GameManager.getI().getPref().getUserName();
    }

    public String getYourName() {
        return "";
    }

    public String getMyId() {
        return "";
    }

    public String getYourId() {
        return yourId;
    }

    public int getMyTeamKey() {
        return myTeamKey;
    }

    /**
     * The opponent gets whichever team is not mine: any value other than GEESE, including the
     * unset default, yields GEESE.
     */
    public int getYourTeamKey() {
        if (myTeamKey == GameLogic.GEESE)
            return GameLogic.FOX;
        else
            return GameLogic.GEESE;
    }

    /**
     * Maps the saved offline preference to the opponent's side. RANDOM stays RANDOM, a FOX
     * preference gives GameLogic.GEESE, and anything else gives ChooseTeamBox.FOX.
     */
    public int getYourRoomKey() {
        int key = GameManager.getI().getPref().getOfflineTeamKey();
        if (key == ChooseTeamBox.RANDOM)
            return ChooseTeamBox.RANDOM;
        if (key == ChooseTeamBox.FOX)
            return GameLogic.GEESE;
        else
            return ChooseTeamBox.FOX;
    }

    public void clickNextMe() {

    }

    public void clickNextYou() {

    }

    public void sendShot(float targetX, float targetY, int shotDirection, JSONArray oldPositions, int startPosIndex,
                         JSONArray newPositions) {
    }


    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void shotDone(boolean killed) {
    }

    public void sendGiveUp(String giveUp) {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "message", giveUp);
        sendGameUpdate(json);
    }

    public void sendGameUpdate(JSONObject json) {
        // In the base class getMyId returns an empty string, so the update carries that as its
        // player id.
        sendGameUpdate(getMyId(), json);
    }

    public void sendGameUpdate(String playerId, JSONObject json) {

    }

    public void sendGameUpdateAsYou(JSONObject json) {
        // yourId is never assigned in this class, so it stays null unless it is set elsewhere.
        sendGameUpdate(yourId, json);
    }

    public int getMyRoomKey() {
        return GameManager.getI().getPref().getOfflineTeamKey();
    }

    public void notifyJsonReceived(String message) {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "message", message);

        notifyJsonReceived(json);
    }

    /**
     * Listeners run inside a runnable posted to the application thread. Disposal is checked when
     * the runnable runs, because the game may be disposed after posting. A JSON object without a
     * "message" string is logged and dispatched to no listener. Each listener's exception is
     * caught and logged, so the remaining listeners still receive the message.
     */
    protected void notifyJsonReceived(final JSONObject json) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                BBLogger.i("notify_num = " + notifyNum++);

                if (GameManager.getI().isDisposed()) {
                    BBLogger.i("notifyJsonReceived is already disposed!");
                    return;
                }

                String key = null;
                try {
                    key = json.getString("message");
                } catch (Exception e) {
                    BBLogger.e("key not found! " + json.toString(), e);
                }
                if (key != null) {
                    BBLogger.i("notify key = " + json.opt("message"));

                    // iterate over a copy so listeners may modify the list
                    for (ServerListener listener : new LinkedList<>(serverListeners)) {
                        try {
                            listener.onDataReceive(key, json);
                        } catch (Exception e) {
                            BBLogger.e(e);
                        }
                    }
                    BBLogger.i("notify key = " + json.opt("message") + " done");
                }
            }
        });
    }

    public void sendMove(Tuple<Integer> oldPosition, Tuple<Integer> newPosition, String id, int moveKey) {
        sendMove(oldPosition, newPosition, id, moveKey, false);
    }

    public void sendAiMove(Tuple<Integer> oldPosition, Tuple<Integer> newPosition, String id, int moveKey) {
        sendMove(oldPosition, newPosition, id, moveKey, true);
    }

    /**
     * Packs both board coordinates, the move key and the turn player into a transition message.
     * isAi selects the sender: true sends as the opponent, false as me.
     */
    public void sendMove(Tuple<Integer> oldPosition, Tuple<Integer> newPosition, String turnPlayer, int moveKey, boolean isAi) {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "message", Messages.transition);
        JSONUtil.put(json, "oldX", oldPosition.getX());
        JSONUtil.put(json, "oldY", oldPosition.getY());
        JSONUtil.put(json, "newX", newPosition.getX());
        JSONUtil.put(json, "newY", newPosition.getY());
        JSONUtil.put(json, "moveKey", moveKey);
        JSONUtil.put(json, "turnPlayer", turnPlayer);
        if (isAi)
            sendGameUpdateAsYou(json);
        else
            sendGameUpdate(json);
    }

    public void addServerListener(ServerListener listener) {
        if (serverListeners == null)
            serverListeners = new LinkedList<>();
        serverListeners.add(listener);
    }

    public void clearServerListeners() {
        if (serverListeners != null)
            serverListeners.clear();
    }

    public boolean isMyServer() {
        return isMyServer;
    }

    public void dispose() {

    }

    public void updateMyTeamKey() {
        int key;
        // A new online game always picks a random side and ignores the saved offline preference.
        if (this.key == ONLINE_NEW) {
            key = ChooseTeamBox.RANDOM;
        } else {
            key = GameManager.getI().getPref().getOfflineTeamKey();
        }
        if (key == ChooseTeamBox.RANDOM) {
            BBLogger.i("is random");
            // Each team has roughly equal odds: Math.random() returns values in [0, 1), so values
            // below 0.5 give FOX.
            if (Math.random() < 0.5)
                myTeamKey = GameLogic.FOX;
            else
                myTeamKey = GameLogic.GEESE;

        } else {
            if (key == ChooseTeamBox.FOX)
                myTeamKey = GameLogic.FOX;
            else
                myTeamKey = GameLogic.GEESE;
        }
        BBLogger.i("updateMyTeamKey " + myTeamKey);
    }

    public void updateStake() {
        // The lookup is unboxed into an int, so a null from the stakes list throws
        // NullPointerException.
        stake = GameManager.getI().getStakes().get(GameManager.getI().getPref().getStakeKey());
    }
}
