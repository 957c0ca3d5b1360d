/*
 * Plays online games against an Opponent that the test controls. Both players connect to a
 * GameServer that each test starts on a free loopback port and stopServer closes afterwards.
 * startOnlineGame joins the opponent first, so it waits, and then taps "online" so the game joins
 * second; the opponent is told it decides the teams and gives the game the geese. From then on the
 * opponent sends "update" messages, whose inner JSON the server passes to the game, and the test
 * reads what the game sent from the opponent's queue. Between these exchanges the test checks the
 * screens, the board and the stored preferences.
 */
package com.galmemex.foxandgeese.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.galmemex.foxandgeese.GameTestSupport;
import com.galmemex.foxandgeese.core.Countdown;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.core.GameScreen;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.BBButton;
import com.galmemex.foxandgeese.ui.ChatBox;
import com.galmemex.foxandgeese.ui.EmojiMessenger;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.ui.NotificationBadge;
import com.galmemex.foxandgeese.ui.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The game against an opponent that a test plays through the stand-in game server on loopback.
 */
public class OnlineGameTest extends GameTestSupport {
    /**
     * Set by startOnlineGame. Both fields stay null in tests that never start a game online, which
     * is what stopServer checks for.
     */
    private GameServer server;
    private Opponent opponent;

    /**
     * The other player: it speaks the server's protocol itself.
     */
    private static class Opponent {
        final Socket socket;
        final PrintWriter out;
        /**
         * Filled by the reader thread with every line the opponent receives and drained by expect.
         * A test may also scan whatever is still left in it.
         */
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        Opponent(int port) throws IOException {
            socket = new Socket("localhost", port);
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The daemon thread reads lines until the socket closes. The IOException raised by
            // closing ends it quietly, and as a daemon it does not keep the JVM alive.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; )
                        received.add(new JSONObject(line));
                } catch (IOException e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            // The opponent joins as soon as it connects, which puts it in the server's waiting
            // slot. The statistics sent here are the ones the game later shows for the opponent.
            send(new JSONObject().put("type", "join").put("data", new StatisticsData("opponent-id", "Opponent", "2", 1300, 5, 3, 1).toJSON()));
        }

        void send(JSONObject json) {
            out.println(json);
        }

        void update(JSONObject json) {
            // The server passes only the inner JSON on to the other player, so the game receives
            // exactly the object given here.
            send(new JSONObject().put("type", "update").put("json", json));
        }

        JSONObject expect(String message) throws InterruptedException {
            // Each poll waits up to 10 seconds, and the wait starts again with every message
            // received. Messages with any other "message" value are dropped on the way, so
            // expected messages must be asked for in the order they arrive.
            for (JSONObject json; (json = received.poll(10, TimeUnit.SECONDS)) != null; )
                if (json.optString("message").equals(message))
                    return json;
            fail("the opponent got no " + message);
            return null;
        }
    }

    private static JSONObject message(String message) {
        return new JSONObject().put("message", message);
    }

    private static JSONObject transition(int oldX, int oldY, int newX, int newY) {
        // The coordinates are those of the sender's own board. movesTravelBothWaysMirrored shows
        // how the receiving side turns them round.
        return message(Messages.transition).put("oldX", oldX).put("oldY", oldY).put("newX", newX).put("newY", newY);
    }

    /**
     * Pairs the game with the opponent, who decides that the game's player has the geese and so
     * moves first.
     */
    private void startOnlineGame(long graceMillis) throws Exception {
        // Port 0 lets the system choose a free port. graceMillis is how long a dropped client may
        // rejoin before the server ends the room.
        server = new GameServer(0, graceMillis);
        server.start();
        System.setProperty("foxandgeese.port", "" + server.getPort());
        opponent = new Opponent(server.getPort());
        // The opponent must be waiting before the game joins. The server then pairs the two with
        // the opponent first and sends it isMyServer true.
        opponent.expect("waiting");
        tapText("online");
        assertTrue(opponent.expect(Messages.paired).getBoolean("isMyServer"));
        opponent.update(message(Messages.team).put("teamKey", GameLogic.GEESE));
        waitFor("the game", () -> GameManager.getI().getUIScreen() instanceof GameScreen);
    }

    private boolean foxAt(int x, int y) {
        // Comparing with Integer.valueOf(...).equals makes a cell missing from board() count as
        // false instead of throwing a NullPointerException on unboxing.
        return Integer.valueOf(GameLogic.FOX).equals(board().get(new Tuple<>(x, y)));
    }

    @After
    public void stopServer() throws IOException {
        if (server == null)
            return;
        // Closing the opponent's socket ends its reader thread before the server's listening
        // socket is closed.
        opponent.socket.close();
        server.stop();
    }

    @Test
    public void aRefusedConnectionIsShown() throws IOException {
        // A socket bound to a free port and closed again at once leaves a port where nothing
        // listens, so the game's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("foxandgeese.port", "" + closed.getLocalPort());
        }
        tapText("online");
        waitFor("the message", () -> shows("connectionErrorTitle"));
        assertTrue(GameManager.getI().getUIScreen() instanceof HomeScreen);
    }

    @Test
    public void theCountdownPlaysAMoveAtZero() throws Exception {
        startOnlineGame(5000);
        // Stepping one second past Countdown.SECONDS runs out the turn clock, and the game is
        // expected to play a move for the player.
        step(Countdown.SECONDS + 1);
        opponent.expect(Messages.transition);
    }

    @Test
    public void movesTravelBothWaysMirrored() throws Exception {
        startOnlineGame(5000);
        move(2, 2, 3, 3);
        JSONObject sent = opponent.expect(Messages.transition);
        // The game sends its move in its own board's coordinates, unchanged.
        assertEquals("[2, 2, 3, 3]", "[" + sent.getInt("oldX") + ", " + sent.getInt("oldY") + ", " + sent.getInt("newX") + ", " + sent.getInt("newY") + "]");
        opponent.update(transition(2, 2, 3, 3));
        // The opponent's move from 2,2 to 3,3 arrives as 5,5 to 4,4 on the game's board, since
        // each coordinate c becomes 7 - c. The fox therefore moves into 4,4 and leaves 5,5.
        waitFor("the opponent's move", () -> foxAt(4, 4) && !foxAt(5, 5));
    }

    @Test
    public void tieOffersAreSentDeclinedAndAccepted() throws Exception {
        startOnlineGame(5000);
        // the tie button shows from the ninth own turn on
        Field tieButton = GameScreen.class.getDeclaredField("tieButton");
        tieButton.setAccessible(true);
        // updateTieButton is called eight times directly instead of playing moves. The private
        // tieButton is then read by reflection so it can be tapped.
        for (int i = 0; i < 8; i++)
            gameScreen().updateTieButton();
        tap((BBButton) tieButton.get(gameScreen()));
        tapText("yes");
        opponent.expect(Messages.tie_request);
        // The opponent's own tie_request reaches the game as an offer, which the game declines
        // with tie_no. The opponent's tie_no then tells the game that its own offer was declined.
        opponent.update(message(Messages.tie_request));
        waitFor("the offer", () -> shows("tieRequestReceiveTitle"));
        tapText("no");
        opponent.expect(Messages.tie_no);
        opponent.update(message(Messages.tie_no));
        waitFor("the refusal", () -> shows("tieDeclineInfoTitle"));
        tapText("ok");
        // A second offer is accepted, which sends tie_yes, ends the game in a tie and is expected
        // to count one tied game in the statistics.
        opponent.update(message(Messages.tie_request));
        waitFor("the offer", () -> shows("tieRequestReceiveTitle"));
        tapText("yes");
        opponent.expect(Messages.tie_yes);
        assertTrue(shows("winMode4"));
        assertEquals(1, GameManager.getI().getPref().getStatisticsData().getTied());
    }

    @Test
    public void givingUpLetsTheOpponentWin() throws Exception {
        startOnlineGame(5000);
        GameManager.getI().getUIScreen().getStage().keyDown(Input.Keys.ESCAPE);
        step(0.5f);
        tapText("yes");
        // giveup_me must come before left_room, because expect drops any message it skips.
        opponent.expect(Messages.giveup_me);
        opponent.expect(Messages.left_room);
        assertTrue(GameManager.getI().getUIScreen() instanceof HomeScreen);
    }

    @Test
    public void theOpponentLeavingWinsTheGameWithEloAndCredits() throws Exception {
        startOnlineGame(5000);
        int eloWin = GameManager.getI().getOnlineServerNew().getEloWin();
        // A "leave" goes to the server itself, which ends the room and sends left_room to the
        // game, so the game wins.
        opponent.send(new JSONObject().put("type", "leave"));
        waitFor("the win", () -> shows("won"));
        assertTrue(shows("winMode2"));
        assertEquals(1200 + eloWin, GameManager.getI().getPref().getElo());
        assertTrue(eloWin > 16);
        assertEquals(1100, GameManager.getI().getPref().getCredits());
    }

    @Test
    public void aTimeoutHandsTheOpponentsSideToTheComputer() throws Exception {
        startOnlineGame(5000);
        move(2, 2, 3, 3);
        opponent.expect(Messages.transition);
        // A single render with a delta beyond getGiveUpTime runs out the game's clock at once. The
        // game reports the timeout as an event, which the server turns into time_out naming the
        // sender, so turnPlayer is the game's own user id.
        GameManager.getI().getGame().getScreen().render(GameManager.getI().getGiveUpTime() + 1);
        assertEquals(GameManager.getI().getPref().getUserId(), opponent.expect(Messages.time_out).getString("turnPlayer"));
        waitFor("the computer's move", () -> board().keySet().stream().anyMatch(c -> foxAt(c.getX(), c.getY()) && c.getY() == 4));
    }

    @Test
    public void theOpponentsTimeoutHandsItsSideToTheComputer() throws Exception {
        startOnlineGame(5000);
        // The server turns this event into time_out naming opponent-id, the id the opponent joined
        // with.
        opponent.send(new JSONObject().put("type", "event").put("event", ClientEvents.timeout).put("json", new JSONObject()));
        // a timed out game is played on at the computer's hardest
        waitFor("the timeout", () -> GameManager.getI().getPref().getAiKey() == AIStrengthBox.AI_HARD);
        move(2, 2, 3, 3);
        waitFor("the computer's move", () -> board().keySet().stream().anyMatch(c -> foxAt(c.getX(), c.getY()) && c.getY() == 4));
        // Nothing has been expected since pairing, so the queue still holds every message the
        // opponent got after it, and the check covers all of them.
        assertTrue("no move goes out after a timeout", opponent.received.stream().noneMatch(j -> j.optString("message").equals(Messages.transition)));
        // leaving still gives up to the opponent, and wins nothing here
        int elo = GameManager.getI().getPref().getElo();
        GameManager.getI().getUIScreen().getStage().keyDown(Input.Keys.ESCAPE);
        step(0.5f);
        tapText("yes");
        opponent.expect(Messages.giveup_me);
        assertEquals(elo, GameManager.getI().getPref().getElo());
    }

    @Test
    public void aLostConnectionIsRestoredWithTheMovesSentMeanwhile() throws Exception {
        startOnlineGame(5000);
        move(2, 2, 3, 3);
        opponent.expect(Messages.transition);
        // The server closes the game's socket and keeps its room open for the 5000 ms grace,
        // storing whatever is relayed to it in the meantime.
        server.dropConnection(GameManager.getI().getPref().getUserId());
        waitFor("the reconnect box", () -> shows("connectionErrorRecoverTitle"));
        // The server holds this move while the game is cut off and hands it over after
        // restore_game once the game rejoins. It arrives mirrored, as a fox on 4,4.
        opponent.update(transition(2, 2, 3, 3));
        waitFor("the restored game", () -> foxAt(4, 4) && !shows("connectionErrorRecoverTitle"));
    }

    @Test
    public void aConnectionThatStaysLostLosesTheGame() throws Exception {
        // A 100 ms grace makes the server end the room almost at once and send left_room to the
        // opponent. The game is then expected to show a lost game.
        startOnlineGame(100);
        server.dropConnection(GameManager.getI().getPref().getUserId());
        opponent.expect(Messages.left_room);
        waitFor("the lost game", () -> shows("giveUpBody0"));
        assertTrue(shows("lost"));
    }

    @Test
    public void chatLinesTravelBothWaysAndTheBadgeShowsUnreadOnes() throws Exception {
        startOnlineGame(5000);
        NotificationBadge badge = find(NotificationBadge.class).get(0);
        // "from" carries the user id the opponent joined with.
        opponent.update(message(Messages.chat).put("from", "opponent-id").put("text", "hello"));
        waitFor("the line", () -> label("hello") != null);
        assertTrue(badge.isVisible());
        // Tapping the badge's parent opens the chat, which marks the line as read and hides the
        // badge.
        tap(badge.getParent());
        assertNotNull(label("Chat with Opponent"));
        assertFalse(badge.isVisible());
        find(TextField.class).get(0).setText("hi there");
        tapText("send");
        assertEquals("hi there", opponent.expect(Messages.chat).getString("text"));
        assertNotNull(label("Me: hi there"));
        // closed with a tap beside it, the chat takes no more typing
        tap(find(ChatBox.class).get(0), 50, 50);
        // The send has already cleared the field, and the typed key must not reach it once the
        // chat is closed.
        GameManager.getI().getUIScreen().getStage().keyTyped('x');
        assertEquals("", find(TextField.class).get(0).getText());
    }

    @Test
    public void emojisReachTheOtherSide() throws Exception {
        startOnlineGame(5000);
        EmojiMessenger messenger = find(EmojiMessenger.class).get(0);
        // The first BBButton inside the messenger sends emoji 0.
        tap(find(BBButton.class).stream().filter(b -> b.isDescendantOf(messenger)).findFirst().get());
        assertEquals(0, opponent.expect(Messages.emoji).getInt("emoji"));
        opponent.update(message(Messages.emoji).put("emoji", 2));
        // An emoji from the opponent shows up as children added to the messenger's emitter.
        waitFor("the emoji", () -> messenger.getEmitter().hasChildren());
    }

    @Test
    public void theStatisticsOfBothPlayersShow() throws Exception {
        startOnlineGame(5000);
        // The two statistics areas are picked out by their width of 1594. The labels checked below
        // show that the player's own area comes first and the opponent's second.
        BBButton[] areas = find(BBButton.class).stream().filter(b -> b.getWidth() == 1594f).toArray(BBButton[]::new);
        tap(areas[0]);
        assertNotNull(label(GameManager.getI().getPref().getUserName()));
        tapText("ok");
        tap(areas[1]);
        assertNotNull(label("Opponent"));
        assertNotNull(label("Won: 5"));
    }
}
