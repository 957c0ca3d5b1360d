package com.galmemex.foxandgeese.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The client of the online game server: one JSON object a line over TCP. The server pairs two
 * players, relays their game updates and tells one when the other leaves or times out. The host
 * and port are the system properties foxandgeese.host and foxandgeese.port.
 */
public class OnlineServerNew extends Server {
    /**
     * Seconds a lost connection is tried again before the game is lost.
     */
    private static int RECONNECT_SECONDS = 20;
    private static int ELO_FACTOR = 32;

    private Socket socket;
    private PrintWriter out;
    // what is sent while the connection is lost goes out once the game is rejoined
    private final LinkedList<JSONObject> unsent = new LinkedList<>();
    private boolean connected;
    private StatisticsData yourData;
    private boolean gameTimeOut;
    private boolean inGame;
    private volatile boolean left;
    private int creditBefore;
    private int eloBefore;

    public OnlineServerNew() {
        super(ONLINE_NEW);
    }

    /**
     * Connects and waits for an opponent; the pairing comes to the listeners as start_game once
     * the teams are decided, a failure as connection_error.
     */
    public void connect() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = open();
                    JSONObject join = new JSONObject();
                    JSONUtil.put(join, "type", "join");
                    JSONUtil.put(join, "data", GameManager.getI().getPref().getStatisticsData().toJSON());
                    out.println(join);
                    setConnected(true);
                    read(in);
                } catch (IOException e) {
                    BBLogger.i("online connect failed " + e);
                    if (!left)
                        notifyJsonReceived(Messages.connection_error);
                }
            }
        }, "online");
        thread.setDaemon(true);
        thread.start();
    }

    private BufferedReader open() throws IOException {
        socket = new Socket(System.getProperty("foxandgeese.host", "localhost"), Integer.getInteger("foxandgeese.port", 7480));
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * Reads until the connection ends; a game whose connection is lost is rejoined.
     */
    private void read(BufferedReader in) throws IOException {
        while (true) {
            String line = null;
            try {
                line = in.readLine();
            } catch (IOException e) {
                BBLogger.i("online read " + e);
            }
            if (left)
                return;
            if (line == null) {
                if (!inGame)
                    throw new IOException("connection closed");
                setConnected(false);
                in = rejoin();
                if (in == null)
                    return;
                continue;
            }
            receive(new JSONObject(line));
        }
    }

    private BufferedReader rejoin() {
        notifyJsonReceived(Messages.lost_internet_connection);
        for (int i = 0; i < RECONNECT_SECONDS && !left; i++) {
            try {
                Thread.sleep(1000);
                BufferedReader in = open();
                JSONObject rejoin = new JSONObject();
                JSONUtil.put(rejoin, "type", "rejoin");
                JSONUtil.put(rejoin, "userId", getMyId());
                out.println(rejoin);
                String answer = in.readLine();
                if (answer != null) {
                    notifyJsonReceived(new JSONObject(answer));
                    if (!Messages.restore_game.equals(new JSONObject(answer).optString("message")))
                        return null;
                    setConnected(true);
                    return in;
                }
            } catch (IOException | InterruptedException e) {
                BBLogger.i("online rejoin " + e);
            }
        }
        if (!left)
            notifyJsonReceived(Messages.connection_error);
        return null;
    }

    private void receive(JSONObject json) {
        String message = json.optString("message");
        if (message.equals(Messages.paired)) {
            yourData = StatisticsData.fromJSON(json.getJSONObject("you"));
            yourId = yourData.getUserId();
            isMyServer = json.optBoolean("isMyServer");
            creditBefore = GameManager.getI().getPref().getCredits();
            eloBefore = GameManager.getI().getPref().getElo();
            // one side decides the teams and tells the other
            if (isMyServer) {
                updateMyTeamKey();
                JSONObject team = new JSONObject();
                JSONUtil.put(team, "message", Messages.team);
                JSONUtil.put(team, "teamKey", getYourTeamKey());
                sendMessage(team);
                notifyJsonReceived(Messages.start_game);
            }
        } else if (message.equals(Messages.team)) {
            myTeamKey = json.getInt("teamKey");
            notifyJsonReceived(Messages.start_game);
        } else {
            notifyJsonReceived(json);
        }
    }

    /**
     * The game has started: from now on a lost connection is rejoined.
     */
    @Override
    public void start() {
        inGame = true;
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
        while (connected && !unsent.isEmpty())
            out.println(unsent.removeFirst());
    }

    private synchronized void send(JSONObject json) {
        if (connected)
            out.println(json);
        else
            unsent.add(json);
    }

    /**
     * Sends the object to the opponent, whatever the state of the game.
     */
    public void sendMessage(JSONObject json) {
        JSONObject update = new JSONObject();
        JSONUtil.put(update, "type", "update");
        JSONUtil.put(update, "json", json);
        send(update);
    }

    /**
     * After a timeout the computer's moves for the opponent, sent as yourId, stay on this machine,
     * flagged "timeout"; what the player sends goes to the server as before.
     */
    @Override
    public void sendGameUpdate(String playerId, JSONObject json) {
        if (gameTimeOut && playerId.equals(yourId)) {
            JSONUtil.put(json, "timeout", true);
            notifyJsonReceived(json);
        } else {
            sendMessage(json);
        }
    }

    public void sendEvent(String event, JSONObject json) {
        JSONObject message = new JSONObject();
        JSONUtil.put(message, "type", "event");
        JSONUtil.put(message, "event", event);
        JSONUtil.put(message, "json", json);
        send(message);
    }

    public void sendTieRequest() {
        notifyOpponent(Messages.tie_request);
    }

    public void sendTieRequestAccept() {
        notifyOpponent(Messages.tie_yes);
    }

    public void sendTieRequestDecline() {
        notifyOpponent(Messages.tie_no);
    }

    private void notifyOpponent(String message) {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "message", message);
        sendGameUpdate(json);
    }

    public void setGameTimeOut(boolean gameTimeOut) {
        this.gameTimeOut = gameTimeOut;
    }

    public StatisticsData getYourData() {
        return yourData;
    }

    @Override
    public String getYourName() {
        return yourData == null ? "" : yourData.getName();
    }

    @Override
    public String getMyId() {
        return GameManager.getI().getPref().getUserId();
    }

    public int getCreditBefore() {
        return creditBefore;
    }

    public int getEloBefore() {
        return eloBefore;
    }

    /**
     * The Elo change of a win against this opponent.
     */
    public int getEloWin() {
        return Math.round(ELO_FACTOR * (1 - getExpectedScore()));
    }

    /**
     * The Elo change of a loss against this opponent, below zero.
     */
    public int getEloLoose() {
        return Math.round(ELO_FACTOR * -getExpectedScore());
    }

    private float getExpectedScore() {
        return (float) (1 / (1 + Math.pow(10, (yourData.getElo() - eloBefore) / 400.0)));
    }

    /**
     * Leaves the room for good and closes the connection.
     */
    @Override
    public void dispose() {
        if (left)
            return;
        left = true;
        JSONObject leave = new JSONObject();
        JSONUtil.put(leave, "type", "leave");
        if (out != null)
            out.println(leave);
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            BBLogger.e(e);
        }
    }
}
