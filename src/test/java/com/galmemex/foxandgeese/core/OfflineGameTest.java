/*
 * Plays offline games through the real screens, driving them with the taps, key presses and time
 * steps of GameTestSupport. Results are read from the board map, from actors found on the stage
 * and from the texts shown. Most tests pick a mode and its choices with startGame. Some then
 * replace the position through setBoard, which reaches GameScreen's private GameLogic by
 * reflection and brings the stones on screen up to date. The last test runs the shared AI on a
 * GameLogic of its own, outside any screen.
 */
package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.galmemex.foxandgeese.GameTestSupport;
import com.galmemex.foxandgeese.mcts.AI;
import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.Box;
import com.galmemex.foxandgeese.ui.EndGameBox;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.ui.Tuple;
import com.galmemex.foxandgeese.util.GameManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;

public class OfflineGameTest extends GameTestSupport {

    private static Tuple<Integer> cell(int x, int y) {
        return new Tuple<>(x, y);
    }

    /**
     * The choices are tapped in order, so they must follow the boxes as they open: a strength and
     * then a team for vsComputer, only a team for twoPlayers.
     */
    private void startGame(String modeKey, String... choices) {
        tapText(modeKey);
        for (String choice : choices)
            tapText(choice);
        step(0.5f);
    }

    private GameLogic gameLogic() throws ReflectiveOperationException {
        // Reads GameScreen's private gameLogic field, so gameScreen() must already return the
        // game's screen. That holds only after startGame.
        Field field = GameScreen.class.getDeclaredField("gameLogic");
        field.setAccessible(true);
        return (GameLogic) field.get(gameScreen());
    }

    /**
     * Leaves only these stones on the board, x, y and value in threes, and starts the turn of the
     * player at the bottom.
     */
    private GameLogic setBoard(int... stones) throws ReflectiveOperationException {
        GameLogic logic = gameLogic();
        for (Tuple<Integer> cell : logic.getAllNonOut())
            logic.setValue(cell, GameLogic.EMPTY);
        for (int i = 0; i < stones.length; i += 3)
            logic.setValue(stones[i], stones[i + 1], stones[i + 2]);
        // The geese get the turn whatever came before, so a test can move a goose straight after
        // setBoard.
        logic.setTurnPlayerKey(GameLogic.GEESE);
        // Every Stone actor is moved to -1000,-1000 before syncStones and updateTurnAnimated bring
        // the screen to the new position. The 0.3 second step follows before the test taps
        // anything.
        for (Stone stone : find(Stone.class))
            stone.setPosition(-1000, -1000);
        gameScreen().syncStones();
        gameScreen().updateTurnAnimated();
        step(0.3f);
        return logic;
    }

    private int count(int key) {
        // Counts the cells of board() that hold this value. A value found nowhere on the board
        // gives 0.
        return Collections.frequency(board().values(), key);
    }

    private void pressKey(int keycode) {
        // Sends the key to the current UI screen's stage and then lets half a second pass, so any
        // box can open or close before the next check.
        GameManager.getI().getUIScreen().getStage().keyDown(keycode);
        step(0.5f);
    }

    @Test
    public void theComputerAnswersAMoveAtTheChosenStrength() {
        startGame("vsComputer", "aiEasy", "teamGeese");
        assertEquals(AIStrengthBox.AI_EASY, GameManager.getI().getPref().getAiKey());
        move(2, 2, 3, 3);
        // The computer plays the fox side, moving towards lower y, so a fox on row 4 marks its
        // answer. The goose must still be on 3,3 and all 12 foxes must remain, so the answer was a
        // plain step.
        waitFor("the computer's move", () -> board().keySet().stream().anyMatch(c -> board().get(c) == GameLogic.FOX && c.getY() == 4));
        assertEquals(Integer.valueOf(GameLogic.GEESE), board().get(cell(3, 3)));
        assertEquals(12, count(GameLogic.FOX));
    }

    @Test
    public void twoPlayersTakeTurnsAndCapturesAreForced() throws ReflectiveOperationException {
        startGame("twoPlayers", "teamGeese");
        move(2, 2, 3, 3);
        tap(stoneAt(0, 2));
        assertTrue("a goose cannot move on the fox's turn", find(Shine.class).stream().noneMatch(Shine::isActive));
        // The fox steps into 4,4 next to the goose on 3,3, and that goose then has to jump it to
        // 5,5.
        move(5, 5, 4, 4);
        move(3, 3, 5, 5);
        assertEquals(11, count(GameLogic.FOX));
        assertEquals(Integer.valueOf(GameLogic.GEESE), board().get(cell(5, 5)));
        assertTrue("the captured fox waits below the board", stoneAt(0, -2).getKey() == GameLogic.FOX);
        // a fox that can capture is selected for the player, and no other fox may move
        tap(stoneAt(1, 5));
        // The only allowed targets are where the foxes on 6,6 and 4,6 land when they jump the
        // goose on 5,5, that is 4,4 and 6,4. Tapping the fox on 1,5 must not light any steps of
        // its own.
        assertTrue("the fox must capture", find(Shine.class).stream().filter(Shine::isActive)
            .allMatch(s -> s.getGridPosition().equals(cell(4, 4)) || s.getGridPosition().equals(cell(6, 4))));
        // The capture removes the goose on 5,5, and the turn is then expected to go back to the
        // geese.
        move(6, 6, 4, 4);
        assertEquals(11, count(GameLogic.GEESE));
        assertEquals(GameLogic.GEESE, gameLogic().getTurnPlayerKey());
    }

    @Test
    public void aTouchedStoneFollowsThePanAboveTheFinger() {
        startGame("twoPlayers", "teamGeese");
        Stone stone = stoneAt(2, 2);
        float x = stone.getX(), y = stone.getY();
        // The touch lands at 30,40 inside the stone, and the pan to 30,240 is 200 higher. The
        // stone is expected to end 200 plus 100 above its old y, with x unchanged.
        tap(stone, 30, 40);
        stone.updatePan(30, 240);
        step(0.3f);
        assertEquals(x, stone.getX(), 0.01f);
        assertEquals(y + 200 + 100, stone.getY(), 0.01f);
    }

    @Test
    public void aStoneOnTheLastRowGetsItsCrown() throws ReflectiveOperationException {
        startGame("twoPlayers", "teamGeese");
        // The fox on 7,1 keeps a fox on the board with a free move. Taking the fox on 2,6
        // therefore does not end the game, and the turn can pass to the fox side.
        setBoard(1, 5, GameLogic.GEESE, 2, 6, GameLogic.FOX, 7, 1, GameLogic.FOX);
        move(1, 5, 3, 7);
        // After crowning, the topmost child of the stone's actor is expected to be visible.
        assertTrue(stoneAt(3, 7).getChildren().peek().isVisible());
        assertEquals(GameLogic.FOX, gameLogic().getTurnPlayerKey());
    }

    @Test
    public void theEndShowsTheResultAndTheBoardInTurn() throws ReflectiveOperationException {
        startGame("twoPlayers", "teamGeese");
        setBoard(3, 3, GameLogic.GEESE, 4, 4, GameLogic.FOX);
        move(3, 3, 5, 5);
        assertTrue(shows("won"));
        assertTrue(shows("winMode0"));
        EndGameBox endGameBox = find(EndGameBox.class).get(0);
        // The eye button is taken to be the first Button whose style has a checked drawable. One
        // tap fades the end box below half opacity, and a second tap makes it fully opaque again.
        Button eye = find(Button.class).stream().filter(b -> b.getStyle().checked != null).findFirst().get();
        tap(eye);
        assertTrue("the board shows through", endGameBox.getColor().a < 0.5f);
        tap(eye);
        assertEquals(1f, endGameBox.getColor().a, 0.01f);
        // A tap on the end box itself also fades it, and Back from there returns to the home
        // screen.
        tap(endGameBox);
        assertTrue(endGameBox.getColor().a < 0.5f);
        pressKey(Input.Keys.ESCAPE);
        assertTrue(GameManager.getI().getUIScreen() instanceof HomeScreen);
    }

    @Test
    public void automaticTiesAreAnnouncedOnceAndEndTheGame() throws ReflectiveOperationException {
        startGame("twoPlayers", "teamGeese");
        setBoard(1, 1, GameLogic.GEESE_QUEEN, 6, 6, GameLogic.FOX_QUEEN);
        // A position with only two queens is expected to raise the automatic-tie notice as soon as
        // the turn starts.
        assertTrue(shows("tieAutoInfoTitle"));
        tapText("ok");
        // getTurn runs again on the same position. The notice must not come back once it has been
        // dismissed.
        gameScreen().getTurn();
        step(0.3f);
        assertFalse(shows("tieAutoInfoTitle"));

        GameLogic logic = setBoard(0, 0, GameLogic.GEESE, 7, 7, GameLogic.FOX, 1, 7, GameLogic.FOX);
        // With 98 quiet moves already counted, getTurn brings up the notice about the move limit.
        // Two more quiet moves, one for each side, then end the game in a tie.
        logic.numNoRemove = 98;
        gameScreen().getTurn();
        step(0.3f);
        assertTrue(shows("tieAutoInfoTitleMoves"));
        tapText("ok");
        move(0, 0, 1, 1);
        assertFalse(shows("tieAutoInfoTitleMoves"));
        move(7, 7, 6, 6);
        assertTrue(shows("tied"));
        assertTrue(shows("winMode3"));
    }

    @Test
    public void backAsksBeforeLeavingAGameAndBeforeQuitting() {
        startGame("vsComputer", "aiHard", "teamFox");
        pressKey(Input.Keys.ESCAPE);
        assertTrue(shows("exitGameTitle"));
        tapText("yes");
        assertTrue(GameManager.getI().getUIScreen() instanceof HomeScreen);

        pressKey(Input.Keys.ESCAPE);
        assertTrue(shows("quitTitle"));
        Application app = Gdx.app;
        // Gdx.app is replaced by a Mockito spy so that the call to exit() can be verified. The
        // finally block puts the real application back for the tests that follow.
        Gdx.app = spy(app);
        try {
            tapText("yes");
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
    }

    @Test
    public void theHomeBoxesCloseWithBackOrATapBeside() {
        for (String modeKey : new String[]{"vsComputer", "twoPlayers"}) {
            tapText(modeKey);
            pressKey(Input.Keys.ESCAPE);
            assertFalse("Back closes the box, and asks nothing", shows("aiStrengthTitle") || shows("chooseTeamTitle") || shows("quitTitle"));
            // The box is opened again after Back has closed it, to test the second way of closing
            // it.
            tapText(modeKey);
            // a tap on the dimmed background, beside the panel
            tap(find(Box.class).stream().filter(this::isShown).findFirst().get(), 50, 50);
            assertFalse(shows("aiStrengthTitle") || shows("chooseTeamTitle"));
        }
    }

    @Test
    public void theComputerPlaysALegalMoveAndTakesAForcedCapture() {
        AI ai = GameManager.getI().getAi();
        // A start position with the fox side to move is handed to the AI outside any screen. The
        // AI's answer only has to match one legal transition by its start and end cells.
        GameLogic logic = new GameLogic(GameLogic.FOX);
        logic.resetStones();
        ai.rest(logic);
        ai.run();
        Transition answer = ai.getBestTransition();
        assertTrue(logic.getAllTransitions().stream().anyMatch(t -> t.getOldState().equals(answer.getOldState())
            && t.getNewState().equals(answer.getNewState())));

        // A goose on 4,4 with 3,3 empty gives the fox side a capture. Since captures are forced,
        // the answer must be a jump landing on 3,3 or 5,3, the two cells beyond the goose on row
        // 3.
        logic.setValue(4, 4, GameLogic.GEESE);
        logic.setValue(3, 3, GameLogic.EMPTY);
        ai.rest(logic);
        ai.run();
        Transition capture = ai.getBestTransition();
        assertEquals(Transition.JUMP, capture.getMoveKey());
        assertTrue(capture.getNewState().equals(cell(3, 3)) || capture.getNewState().equals(cell(5, 3)));
    }
}
