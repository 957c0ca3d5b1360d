/*
 * Checks GameLogic's rules directly, with no screen: forced captures and jump chains, crowning on
 * the last row, and the ways a game ends (last stone taken, no move left, automatic tie). Each
 * test builds its own position with board() and then drives play only through moveStone. After
 * each move it reads the turn, the winner and the win mode back. The coordinates show geese moving
 * towards higher y and foxes towards lower y.
 */
package com.galmemex.foxandgeese.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.Tuple;

import org.junit.Test;

public class GameLogicTest {

    /**
     * An empty board with these stones, x, y and value in threes; the turn is the geese's.
     */
    private GameLogic board(int... stones) {
        GameLogic logic = new GameLogic(GameLogic.GEESE);
        // resetStones lays out the start position, and the loop after it empties every non-out
        // cell, so only the stones passed in remain on the board.
        logic.resetStones();
        for (Tuple<Integer> cell : logic.getAllNonOut())
            logic.setValue(cell, GameLogic.EMPTY);
        // Stones come in threes. An argument count that is not a multiple of three reads past the
        // end of the array and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < stones.length; i += 3)
            logic.setValue(stones[i], stones[i + 1], stones[i + 2]);
        return logic;
    }

    private static Tuple<Integer> cell(int x, int y) {
        return new Tuple<>(x, y);
    }

    @Test
    public void aCaptureIsForcedAndAChainKeepsTheTurn() {
        // Geese on 2,2 and 6,2 face foxes on 3,3, 5,5 and 7,7. Only 2,2 can capture, over 3,3 to
        // 4,4, so that jump must be the one transition even though 6,2 has free steps. From 4,4
        // the fox on 5,5 can be jumped to 6,6, so the chain goes on. From 6,6 the fox on 7,7 has
        // no cell behind it, so the turn passes to the fox side, which still has 7,7 and so has
        // not lost.
        GameLogic logic = board(2, 2, GameLogic.GEESE, 6, 2, GameLogic.GEESE, 3, 3, GameLogic.FOX, 5, 5, GameLogic.FOX, 7, 7, GameLogic.FOX);
        for (Transition transition : logic.getAllTransitions())
            assertEquals(Transition.JUMP, transition.getMoveKey());
        assertEquals(1, logic.getAllTransitions().size());

        logic.moveStone(cell(2, 2), cell(4, 4));
        assertEquals(GameLogic.EMPTY, logic.getValue(3, 3));
        assertEquals("the chain goes on", GameLogic.GEESE, logic.getTurnPlayerKey());
        assertEquals(1, logic.getAllTransitions().size());
        // During a chain only the stone that jumped may move, so the single transition starts from
        // the cell where it landed.
        assertEquals(cell(4, 4), logic.getAllTransitions().get(0).getOldState());

        logic.moveStone(cell(4, 4), cell(6, 6));
        assertEquals(GameLogic.FOX, logic.getTurnPlayerKey());
        assertEquals(GameLogic.TEAM_WIN_NONE, logic.getWinTeamKey());
    }

    @Test
    public void aStoneOnTheLastRowIsCrownedAndEndsTheChain() {
        // The goose jumps the fox on 2,6 and lands on 3,7. From there the fox on 4,6 could be
        // jumped to 5,5, so the turn passing to the fox side shows that crowning ends the chain.
        // The fox on 7,1 gives the fox side a free step to 6,0.
        GameLogic logic = board(1, 5, GameLogic.GEESE, 2, 6, GameLogic.FOX, 4, 6, GameLogic.FOX, 7, 1, GameLogic.FOX);
        logic.moveStone(cell(1, 5), cell(3, 7));
        assertEquals(GameLogic.GEESE_QUEEN, logic.getValue(3, 7));
        assertEquals(cell(3, 7), logic.getNewQueen());
        assertEquals("a crowned stone jumps no further", GameLogic.FOX, logic.getTurnPlayerKey());
        // a queen also steps backwards
        logic.moveStone(cell(7, 1), cell(6, 0));
        // After the fox's step it is the geese's turn again. The queen on 3,7 is expected to list
        // the backward jump over 4,6 to 5,5, which a goose moving only towards higher y could not
        // make.
        assertTrue(logic.getPossibleMoves(cell(3, 7)).stream().anyMatch(t -> t.getNewState().equals(cell(5, 5))));
    }

    @Test
    public void takingTheLastStoneOrTheLastMoveWins() {
        GameLogic logic = board(3, 3, GameLogic.GEESE, 4, 4, GameLogic.FOX);
        // Jumping the only fox leaves the fox side with no stones, which ends the game in the
        // normal mode.
        logic.moveStone(cell(3, 3), cell(5, 5));
        assertEquals(GameLogic.TEAM_WIN_GEESE, logic.getWinTeamKey());
        assertEquals(GameLogic.MODE_WIN_NORMAL, logic.getWinModeKey());

        // the fox on the bottom row cannot move: foxes step down
        logic = board(0, 4, GameLogic.GEESE, 7, 1, GameLogic.FOX, 6, 0, GameLogic.GEESE);
        // After the goose steps to 1,5, the fox on 7,1 can only step down: 6,0 holds a goose and
        // 8,0 is off the board. The jump over 6,0 would land on 5,-1, so the fox side has no move
        // and the geese win by MODE_WIN_NO_MOVE.
        logic.moveStone(cell(0, 4), cell(1, 5));
        assertEquals(GameLogic.TEAM_WIN_GEESE, logic.getWinTeamKey());
        assertEquals(GameLogic.MODE_WIN_NO_MOVE, logic.getWinModeKey());
    }

    @Test
    public void longGamesEndInAnAutomaticTie() {
        GameLogic logic = board(1, 1, GameLogic.GEESE_QUEEN, 6, 6, GameLogic.FOX_QUEEN);
        assertTrue(logic.isBothFly());
        // each queen steps back and forth; the thirteenth turn with both flying ties
        Tuple<Integer> goose = cell(1, 1);
        Tuple<Integer> fox = cell(6, 6);
        // The loop asserts no winner before each of its 13 moves, so the tie must come with the
        // thirteenth move and not earlier. board() gives the geese the first turn, so the geese
        // make 7 of the moves and the fox side 6.
        for (int i = 0; i < 13; i++) {
            assertEquals(GameLogic.TEAM_WIN_NONE, logic.getWinTeamKey());
            if (logic.getTurnPlayerKey() == GameLogic.GEESE) {
                Tuple<Integer> to = goose.equals(cell(1, 1)) ? cell(2, 2) : cell(1, 1);
                logic.moveStone(goose, to);
                goose = to;
            } else {
                Tuple<Integer> to = fox.equals(cell(6, 6)) ? cell(5, 5) : cell(6, 6);
                logic.moveStone(fox, to);
                fox = to;
            }
        }
        assertEquals(GameLogic.TEAM_WIN_BOTH, logic.getWinTeamKey());
        assertEquals(GameLogic.MODE_WIN_TIE_AUTO, logic.getWinModeKey());

        logic = board(0, 0, GameLogic.GEESE, 7, 7, GameLogic.FOX, 1, 7, GameLogic.FOX);
        // numNoRemove can be set directly because the test shares GameLogic's package. At 98 moves
        // without a capture the warning is already on; the first quiet move leaves the game open
        // and the second ends it in a tie for both sides.
        logic.numNoRemove = 98;
        assertTrue(logic.isGameTieWarningMoves());
        logic.moveStone(cell(0, 0), cell(1, 1));
        assertEquals(GameLogic.TEAM_WIN_NONE, logic.getWinTeamKey());
        logic.moveStone(cell(7, 7), cell(6, 6));
        assertEquals(GameLogic.TEAM_WIN_BOTH, logic.getWinTeamKey());
    }
}
