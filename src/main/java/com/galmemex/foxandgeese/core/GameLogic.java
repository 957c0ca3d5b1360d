/*
 * Holds the board and rules of a checkers-style game between a geese team and a fox team on an 8x8
 * grid. Moves are generated in three layers: getMovePosition tests one diagonal step,
 * getPossibleMoves gathers one stone's steps, and getAllTransitions gathers a whole team's moves
 * and enforces capture. moveStone applies a chosen move, which covers captures, promotion to
 * queen, the turn hand-over and the score changes, and then calls updateEndGame to settle wins and
 * ties. Callers look ahead by running moves on a copy from copyGameLogic, so the original instance
 * is left untouched.
 */
package com.galmemex.foxandgeese.core;

import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.Tuple;
import com.galmemex.foxandgeese.util.BBLogger;

import java.util.Collections;
import java.util.LinkedList;

public class GameLogic {
    public static int MODE_WIN_NORMAL = 0;      // All stones taken
    public static int MODE_WIN_NO_MOVE = 1;     // won by no move
    public static int MODE_WIN_GIVEUP_MOVE = 2; // A player resigned
    public static int MODE_WIN_TIE_AUTO = 3;    // Automatic tie (too long with only queens, or too many moves without a catch)
    public static int MODE_WIN_TIE_AGREE = 4;   // By user agreement
    public static int MODE_WIN_TIE_DISCONNECT = 5; // User disconnected
    public static int TEAM_WIN_NONE = 0;
    public static int TEAM_WIN_GEESE = 1;
    public static int TEAM_WIN_FOX = 2;
    public static int TEAM_WIN_BOTH = 3;
    /**
     * Cell codes stored in the board array; OUT marks unplayable squares and is also what getValue
     * reports for coordinates off the board.
     */
    public static int OUT = -1;
    public static int EMPTY = 0;
    public static int GEESE = 1;
    public static int FOX = 2;
    public static int GEESE_QUEEN = 3;
    public static int FOX_QUEEN = 4;
    /**
     * Limit for numNoRemove: once 100 moveStone calls pass without a capture, updateEndGame
     * declares an automatic tie.
     */
    final int maxNoMoves = 100;
    /**
     * A tie is declared only when numBothFlying exceeds this, so on the 13th counted turn, not the
     * 12th.
     */
    private final int numMaxFlying = 12;
    private Tuple<Integer> removePos;   // The position of the removed stone if jumped
    private Tuple<Integer> newQueen;    // The position of a newly crowned queen after reaching the last row
    private Tuple<Integer> lastJumpPos; // If jumped with removing stone, to get the last target pos of where the stone is.
    /**
     * Team whose turn it is; it stays unchanged across a chain of jumps and flips only when the
     * chain ends.
     */
    private int turnPlayerKey;
    /**
     * Both scores start at 10 and are shifted in opposite directions by captures, promotions and
     * wins, so their sum stays at 20 unless setters or addScore change it.
     */
    private float geeseScore;
    private float foxScore;
    /**
     * Indexed as [x][y], with y growing toward the fox start rows; a new array holds all zeros,
     * which is EMPTY.
     */
    private int[][] array = new int[8][8];
    private boolean isDebugLog = false;
    private boolean foxHasCatchTransition;
    private int numGameMove;
    /**
     * Counts completed turns after which isBothFly held, meaning each side has at most one queen
     * and no plain stones.
     */
    private int numBothFlying;
    private int aiTeamKey = FOX;       // The AI player to compute moves for in this version of the game logic instance.
    private int depth;                  // The tree depth of the tree search
    private int winModeKey;             // How the game ended, only set once the game is over
    private int winTeamKey;             // Which team won, only set once the game is over
    private int noYImprove = 0;

    /**
     * Package-visible so copyGameLogic can copy it directly; it counts single moveStone calls,
     * jump-chain steps included, and is reset by any capture.
     */
    int numNoRemove = 0;
    /**
     * Each getter returns these live lists, not copies; copyGameLogic gives the copy its own lists
     * so the copy's changes do not reach this instance.
     */
    private LinkedList<String> gameStateHistoryGeese = new LinkedList<>(); // All board states of the current game
    private LinkedList<String> gameStateHistoryFox = new LinkedList<>(); // All board states of the current game

    /**
     * The board starts all EMPTY; resetStones must be called to place the stones and mark the OUT
     * squares.
     */
    public GameLogic(int turnPlayer) {
        this.turnPlayerKey = turnPlayer;
        resetScore();
        numGameMove = 0;
        numBothFlying = 0;
    }

    public void resetScore() {
        geeseScore = 10;
        foxScore = 10;
    }

    /**
     * Relies on getAllTransitions returning only jumps whenever any jump exists, so the kind of
     * the first element tells whether a capture is forced; the team to move must have at least one
     * transition.
     */
    public boolean isJumpPossbile() {
        return getAllTransitions().get(0).getMoveKey() == Transition.JUMP;
    }

    /**
     * Copies the board cell by cell and the history lists into new lists, but the three position
     * tuples are shared by reference; depth, aiTeamKey and the debug flag are not carried over.
     */
    public GameLogic copyGameLogic() {
        GameLogic copyGameLogic = new GameLogic(turnPlayerKey);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                copyGameLogic.getArray()[i][j] = this.getArray()[i][j];
            }
        }
        copyGameLogic.setNoYImprove(noYImprove);
        copyGameLogic.numNoRemove = numNoRemove;
        copyGameLogic.setGameStateHistoryFox(new LinkedList<>(gameStateHistoryFox));
        copyGameLogic.setGameStateHistoryGeese(new LinkedList<>(gameStateHistoryGeese));
        copyGameLogic.setNumGameMove(numGameMove);
        copyGameLogic.setTurnPlayerKey(turnPlayerKey);
        copyGameLogic.setWinModeKey(winModeKey);
        copyGameLogic.setWinTeamKey(winTeamKey);
        copyGameLogic.setGeeseScore(geeseScore);
        copyGameLogic.setFoxScore(foxScore);
        copyGameLogic.setNumBothFlying(numBothFlying);
        copyGameLogic.setLastJumpPos(lastJumpPos);
        copyGameLogic.setRemovePos(removePos);
        copyGameLogic.setNewQueen(newQueen);
        return copyGameLogic;
    }

    /**
     * Runs the move on a copy so this instance's board, turn and counters stay as they were, then
     * reads the copy's noYImprove; only a plain FOX value at the source is rejected, and it
     * returns 0.
     */
    public int getNumNoYImprove(Tuple<Integer> moveFrom, Tuple<Integer> moveTo) {
        if (getValue(moveFrom.getX(), moveFrom.getY()) == FOX) {
            BBLogger.iStrange("NOT A GOOSE");
            return 0;
        }
        GameLogic copyGame = copyGameLogic();
        copyGame.moveStone(moveFrom, moveTo);
        return copyGame.getNoYImprove();
    }


    /**
     * Squares with an even x+y are playable and the rest become OUT. Rows 0 to 2 get geese and
     * rows 5 to 7 get foxes, with four playable squares per row, so 12 stones per side. For
     * example (0,0) becomes GEESE, (1,0) becomes OUT, (1,5) becomes FOX and (3,3) stays EMPTY.
     */
    public void resetStones() {
        int value;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                value = EMPTY;
                if ((x + y) % 2 == 0) {
                    if (y <= 2) {
                        value = GEESE;
                    }
                    if (y >= 5) {
                        value = FOX;
                    }
                } else {
                    value = OUT;
                }
                array[x][y] = value;
            }
        }
    }


    /**
     * Judges the team whose turn it is, so it must run after moveStone has switched the turn. Once
     * winTeamKey is set, later calls change nothing.
     */
    public void updateEndGame() {
        if (winTeamKey != TEAM_WIN_NONE) {
            BBLogger.i("already game over");
            return;
        }
        winTeamKey = TEAM_WIN_NONE;
        int numStones = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getTeamKey(getValue(x, y)) == turnPlayerKey) {
                    numStones++;
                }
            }
        }
        // The per-stone move lists ignore the team-wide capture rule, which is fine here because
        // only zero versus nonzero matters.
        int numMove = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getTeamKey(getValue(x, y)) == turnPlayerKey) {
                    numMove += getPossibleMoves(new Tuple<>(x, y)).size();
                }
            }
        }
        // Check all win game stats
        winTeamKey = TEAM_WIN_NONE;
        // The order sets priority: losing all stones beats having no move, and both beat the two
        // tie rules. In each loss case the other team is the winner.
        if (numStones == 0) {
            winModeKey = MODE_WIN_NORMAL;
            winTeamKey = getWinTeam(getOtherTem(turnPlayerKey));
        } else if (numMove == 0) {
            winModeKey = MODE_WIN_NO_MOVE;
            winTeamKey = getWinTeam(getOtherTem(turnPlayerKey));
        } else if (numBothFlying > numMaxFlying) {
            winModeKey = MODE_WIN_TIE_AUTO;
            winTeamKey = TEAM_WIN_BOTH;
        } else if (numNoRemove >= maxNoMoves) {
            winModeKey = MODE_WIN_TIE_AUTO;
            winTeamKey = TEAM_WIN_BOTH;
        }
    }

    public void setTieByUser() {
        winModeKey = MODE_WIN_TIE_AGREE;
        winTeamKey = TEAM_WIN_BOTH;
    }

    /**
     * Maps a team key to its win key; any key other than GEESE yields TEAM_WIN_FOX.
     */
    public int getWinTeam(int otherTem) {
        if (otherTem == GEESE) {
            return TEAM_WIN_GEESE;
        }
        return TEAM_WIN_FOX;
    }

    /**
     * Any key other than FOX selects the geese history.
     */
    public LinkedList<String> getGameStateHistory(int turnPlayerKey) {
        if (turnPlayerKey == FOX) {
            return gameStateHistoryFox;
        } else {
            return gameStateHistoryGeese;
        }
    }

    public LinkedList<Tuple<Integer>> getAllNonOut() {
        LinkedList<Tuple<Integer>> allPos = new LinkedList<>();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getValue(x, y) != OUT) {
                    allPos.add(new Tuple<>(x, y));
                }
            }
        }
        return allPos;
    }

    public LinkedList<Tuple<Integer>> getAllFieldStones(final int stoneKey) {
        LinkedList<Tuple<Integer>> allStones = new LinkedList<>();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getValue(x, y) == stoneKey) {
                    allStones.add(new Tuple<>(x, y));
                }
            }
        }
        return allStones;
    }

    /**
     * Shuffles the caller's list in place before taking its head, so the passed list's order
     * changes; it returns null when the list is empty.
     */
    public Tuple<Integer> getRandomTuple(LinkedList<Tuple<Integer>> linkedList) {
        if (linkedList.isEmpty()) {
            return null;
        }
        Collections.shuffle(linkedList);
        return linkedList.get(0);
    }

    public void printField() {
        if (!isDebugLog)
            return;
        printFieldForce();
    }

    public void printFieldForce() {
        BBLogger.i(getFieldString());
    }

    /**
     * The loop starts at y=8 to print a header row of column numbers on top, so the rows then run
     * from 7 down to 0 and each line is prefixed with its y. Any cell value not listed adds
     * nothing to the line.
     */
    public String getFieldString() {
        String retStr = "game:\n";
        for (int y = 8; y >= 0; y--) {
            retStr += "" + y + " ";
            for (int x = 0; x < 8; x++) {
                String value = "";
                if (y == 8) {
                    value = "" + x;
                } else {
                    if (array[x][y] == OUT) {
                        value = "\u2B1B\uFE0F";
                    } else if (array[x][y] == EMPTY) {
                        value = "\u2B1C\uFE0F";
                    } else if (array[x][y] == GEESE) {
                        value = "\uD83D\uDD35";
                    } else if (array[x][y] == FOX) {
                        value = "\uD83D\uDD34";
                    } else if (array[x][y] == FOX_QUEEN) {
                        value = "\uD83D\uDD3A";
                    } else if (array[x][y] == GEESE_QUEEN) {
                        value = "\uD83D\uDD39";
                    }
                }
                retStr += value;
            }
            retStr += "\n";
        }
        return retStr;
    }

    /**
     * Both sides go through getTeamKey, so passing a queen value acts like its team; passing EMPTY
     * or OUT lists those cells, because getTeamKey returns them unchanged.
     */
    public LinkedList<Tuple<Integer>> getAllStones(int turnPlayerKey) {
        LinkedList<Tuple<Integer>> retAll = new LinkedList<>();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getTeamKey(getValue(x, y)) == getTeamKey(turnPlayerKey)) {
                    retAll.add(new Tuple<>(x, y));
                }
            }
        }
        return retAll;
    }

    /**
     * Matches the exact cell value, so asking for GEESE leaves out geese queens.
     */
    public LinkedList<Tuple<Integer>> getAllFildStones(int value) {
        LinkedList<Tuple<Integer>> allStones = new LinkedList<>();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getValue(x, y) == value) {
                    allStones.add(new Tuple<>(x, y));
                }
            }
        }
        return allStones;
    }

    /**
     * Squared Euclidean distance; for (0,0) to (2,2) it gives 4+4=8, and len returns about 2.83.
     */
    private float len2(Tuple<Integer> stone1, Tuple<Integer> stone2) {
        // Squared len
        float dx = stone2.getX() - stone1.getX();
        float dy = stone2.getY() - stone1.getY();
        return dx * dx + dy * dy;
    }

    private float len(Tuple<Integer> stone1, Tuple<Integer> stone2) {
        return (float) Math.sqrt(len2(stone1, stone2));
    }

    /**
     * Halves each difference with integer division, so (2,2) to (4,4) gives (3,3); for cells one
     * step apart the result is stone1 itself.
     */
    private Tuple<Integer> getIntermediateStone(Tuple<Integer> stone1, Tuple<Integer> stone2) {
        // Must be neighbors
        // Requires not null stones
        int intermX = (stone2.getX() - stone1.getX()) / 2;
        int intermY = (stone2.getY() - stone1.getY()) / 2;
        return new Tuple<>(stone1.getX() + intermX, stone1.getY() + intermY);
    }

    /**
     * Takes a move as legal without checking it; the capture, promotion and scoring below must all
     * run before the turn switch and the end check.
     */
    public void moveStone(Tuple<Integer> moveFrom, Tuple<Integer> moveTo) {
        // Counted first and cleared again below if this move captures.
        numNoRemove++;
        numGameMove++;
        removePos = null;
        newQueen = null;
        lastJumpPos = null;
        boolean bJumpMade = false;
        int diffX = moveTo.getX() - moveFrom.getX();
        int diffY = moveTo.getY() - moveFrom.getY();
        // A move is treated as a jump purely by its horizontal distance; a diagonal jump always
        // moves two columns.
        if (Math.abs(diffX) > 1) {
            numNoRemove = 0;
            // The jumped stone is the midpoint; for example a move from (2,2) to (4,4) removes
            // (3,3). lastJumpPos records the landing square so the chain check below can start
            // from it.
            removePos = new Tuple<>(moveFrom.getX() + diffX / 2, moveFrom.getY() + diffY / 2);
            lastJumpPos = moveTo;
            setValue(removePos, EMPTY);
            bJumpMade = true;
            // Points go to the team whose turn it is, not by the colour of the moving stone: the
            // mover gains 1 and the other side loses 1.
            if (turnPlayerKey == GEESE) {
                geeseScore += 1;
                foxScore -= 1;
            } else {
                geeseScore -= 1;
                foxScore += 1;
            }
        }

        // The source cell is read before switchPos, and it is rewritten as a queen so that
        // switchPos carries the queen value to the target. Geese promote on y=7 and foxes on y=0.
        if (getValue(moveFrom) == GEESE) {
            if (moveTo.getY() == 7) {
                setValue(moveFrom, GEESE_QUEEN);
                newQueen = moveTo;
                geeseScore += 1;
                foxScore -= 1;
            }
        }
        if (getValue(moveFrom) == FOX) {
            if (moveTo.getY() == 0) {
                setValue(moveFrom, FOX_QUEEN);
                newQueen = moveTo;
                geeseScore -= 1;
                foxScore += 1;
            }
        }
        switchPos(moveFrom, moveTo);

        // no more jumps?
        if (!bJumpMade || !isFurtherJumpPossible() || newQueen != null) { // last jump not further jumps possible
            if (turnPlayerKey == FOX) {
                turnPlayerKey = GEESE;
            } else {
                turnPlayerKey = FOX;
            }
            // Checked only when a turn is handed over, so the steps of a chain count once.
            if (isBothFly()) {
                numBothFlying++;
            }
        }

        // Whenever winTeamKey names one team after the end check, that team gains 5 and the other
        // loses 5.
        updateEndGame();
        if (winTeamKey == TEAM_WIN_FOX) {
            foxScore += 5;
            geeseScore -= 5;
        }
        if (winTeamKey == TEAM_WIN_GEESE) {
            geeseScore += 5;
            foxScore -= 5;
        }

    }

    /**
     * Holds only when the first forced capture for the side to move starts at the last landing
     * square. getAllTransitions lists continuation jumps first, and if that stone cannot jump, no
     * jump in the list starts there.
     */
    public boolean isFurtherJumpPossible() {
        LinkedList<Transition> allJumps = getAllTransitions();
        return allJumps != null && !allJumps.isEmpty() &&
                allJumps.get(0).getOldState().isEqualValue(lastJumpPos) &&
                allJumps.get(0).getMoveKey() == Transition.JUMP;
    }


    public LinkedList<Transition> getAllTransitions() {
        return getAllTransitions(turnPlayerKey);
    }


    /**
     * Any key other than GEESE, including EMPTY, yields GEESE.
     */
    public int getOtherTem(int teamID) {
        if (teamID == GEESE) {
            return FOX;
        } else {
            return GEESE;
        }
    }

    /**
     * The team must have at least one transition, because LinkedList.getFirst throws
     * NoSuchElementException on an empty list.
     */
    public Transition getRandomTransition(int teamKey) {
        LinkedList<Transition> allTransitions = getAllTransitions(teamKey);
        Collections.shuffle(allTransitions);
        return allTransitions.getFirst();
    }



    /**
     * The result has three tiers: continuation jumps from lastJumpPos, then any jumps, and plain
     * moves only when no jump exists at all, so capture is compulsory.
     */
    public LinkedList<Transition> getAllTransitions(int teamKey) {
        LinkedList<Transition> allTransitions = new LinkedList<>();
        LinkedList<Transition> allJumps = new LinkedList<>();       // Are there any jumps (catches)?
        LinkedList<Transition> allNextJumps = new LinkedList<>();   // If a jump is made, are there further jumps to make?
        LinkedList<Tuple<Integer>> allStones = getAllStones(teamKey);
        // The continuation test uses turnPlayerKey, not teamKey, so continuations are found only
        // when asking for the side to move.
        boolean isSubJumpPossible = (lastJumpPos != null && getTeamKey(getValue(lastJumpPos)) == turnPlayerKey);
        for (Tuple<Integer> pos : allStones) {
            LinkedList<Transition> allStoneTransisitons = getPossibleMoves(pos);
            for (Transition trans : allStoneTransisitons) {
                if (trans.getMoveKey() == Transition.JUMP) {
                    allJumps.add(trans);
                    if (isSubJumpPossible && pos.equals(lastJumpPos)) {
                        allNextJumps.add(trans);
                    }
                }
            }
            if (!allStoneTransisitons.isEmpty()) {
                allTransitions.addAll(allStoneTransisitons);
            }
        }
        // Prefer next actual next jump on the same stone, if there is a jump
        if (!allNextJumps.isEmpty()) {
            return allNextJumps;
        }
        if (!allJumps.isEmpty()) {
            return allJumps;
        }
        return allTransitions;
    }







    /**
     * Checks all eight surrounding cells; off-board cells read as OUT, so counting OUT includes
     * the board edge.
     */
    public float getNumNeighbors(int x, int y, int value) {
        float numNeigh = 0;
        for (int h = -1; h <= 1; h++) {
            for (int v = -1; v <= 1; v++) {
                if ((h != 0 || v != 0) && getValue(x + h, y + v) == value) {
                    numNeigh++;
                }
            }
        }
        return numNeigh;
    }

    /**
     * Overwrites whatever pos2 held and leaves pos1 EMPTY.
     */
    public void switchPos(Tuple<Integer> pos1, Tuple<Integer> pos2) {
        int val1 = getValue(pos1);
        setValue(pos1, EMPTY);
        setValue(pos2, val1);
    }


    public LinkedList<Tuple<Integer>> getAllFreePositions() {
        LinkedList<Tuple<Integer>> allFreePos = new LinkedList<>();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (getValue(x, y) == EMPTY) {
                    allFreePos.add(new Tuple<>(x, y));
                }
            }
        }
        return allFreePos;
    }

    /**
     * The forward direction is +y for geese and -y for foxes, and queens also try the reverse two
     * diagonals. The result holds only jumps if this stone has any, otherwise its plain steps; pos
     * is expected to hold a stone.
     */
    public LinkedList<Transition> getPossibleMoves(Tuple<Integer> pos) {
        LinkedList<Transition> retList = new LinkedList<>();
        LinkedList<Transition> moveList = new LinkedList<>();

        int value = getValue(pos);
        int direction = 1;
        if (getTeamKey(value) == FOX) {
            direction = -1;
        }

        // Basic move forward
        addToList(retList, moveList, getMovePosition(-1, direction, pos, value));
        addToList(retList, moveList, getMovePosition(1, direction, pos, value));
        if (isQueen(value)) {
            int revDirection = direction * -1;
            addToList(retList, moveList, getMovePosition(-1, revDirection, pos, value));
            addToList(retList, moveList, getMovePosition(1, revDirection, pos, value));
        }
        if (!retList.isEmpty())
            return retList;
        return moveList;
    }

    /**
     * Null results, meaning blocked or off-board steps, are dropped; jumps go into both lists so
     * moveList stays complete.
     */
    private void addToList(LinkedList<Transition> retList, LinkedList<Transition> moveList, Transition movePos) {
        if (movePos == null)
            return;
        if (movePos.getMoveKey() == Transition.JUMP) {
            retList.add(movePos);
        }
        moveList.add(movePos);
    }


    /**
     * Takes one diagonal step: an EMPTY target gives a MOVE, and an opposing stone gives a JUMP if
     * the cell beyond is EMPTY. For example a goose at (2,2) with (1,1), a fox on (3,3) and (4,4)
     * empty yields a JUMP to (4,4). Because getValue reports OUT past the edge, no landing square
     * is ever off the board.
     */
    public Transition getMovePosition(int diffX, int diffY, Tuple<Integer> pos, int value) {
        if (pos.getX() + diffX >= 0 && pos.getX() + diffX < 8) {
            if (pos.getY() + diffY >= 0 && pos.getY() + diffY < 8) {
                if (getValue(pos.getX() + diffX, pos.getY() + diffY) == EMPTY) {
                    return new Transition(pos, new Tuple<>(pos.getX() + diffX, pos.getY() + diffY), Transition.MOVE);
                } else if (isOtherTeam(getValue(pos.getX() + diffX, pos.getY() + diffY), value)) {
                    if (getValue(pos.getX() + diffX * 2, pos.getY() + diffY * 2) == EMPTY) {
                        return new Transition(pos, new Tuple<>(pos.getX() + diffX * 2, pos.getY() + diffY * 2), Transition.JUMP);
                    }

                }
            }
        }
        return null;
    }

    /**
     * OUT counts as a different team from any stone, so callers rely on diagonal steps landing
     * only on playable squares.
     */
    public boolean isOtherTeam(int value1, int value2) {
        return getTeamKey(value1) != getTeamKey(value2);
    }

    public boolean isQueen(int value) {
        return value == GEESE_QUEEN || value == FOX_QUEEN;
    }


    /**
     * Queens map to their team and every other value is returned unchanged, so EMPTY stays 0 and
     * OUT stays -1.
     */
    public int getTeamKey(int value) {
        if (value == GEESE || value == GEESE_QUEEN) {
            return GEESE;
        }
        if (value == FOX || value == FOX_QUEEN) {
            return FOX;
        }
        return value;
    }

    /**
     * The skip condition leaves only the four straight directions, namely (-1,0), (1,0), (0,-1)
     * and (0,1).
     */
    public LinkedList<Tuple<Integer>> getAllFirstNeighbors(Tuple<Integer> pos) {
        LinkedList<Tuple<Integer>> retList = new LinkedList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                if (x * y != 0 || x == y) // only horizontal and vertical directions
                    continue;
                Tuple<Integer> onePos = getFirstNeighbor(pos, x, y);
                if (onePos == null)
                    continue;
                retList.add(onePos);
            }
        }
        return retList;
    }

    public LinkedList<Tuple<Integer>> getAllLineNeighbors(Tuple<Integer> pos) {
        LinkedList<Tuple<Integer>> allPos = new LinkedList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                if (x * y != 0 || x == y) // only horizontal and vertical directions
                    continue;
                LinkedList<Tuple<Integer>> onePos = getLinetNeighbor(pos, x, y);
                if (onePos.isEmpty())
                    continue;
                allPos.addAll(onePos);
            }
        }
        return allPos;
    }


    /**
     * Walks from pos in one direction and returns the first cell that is not OUT, or null if it
     * reaches a limit first. The loop stops past index 8 or at (3,3); index 8 itself reads as OUT
     * through getValue.
     */
    public Tuple<Integer> getFirstNeighbor(Tuple<Integer> pos, int xd, int yd) {
        int x = pos.getX();
        int y = pos.getY();
        while (true) {
            x += xd;
            y += yd;
            if (x < 0 || x > 8) {
                break;
            }
            if (y < 0 || y > 8) {
                break;
            }
            if (x == 3 && y == 3) {
                break;
            }
            if (getValue(x, y) != OUT) {
                return new Tuple<>(x, y);
            }
        }
        return null;
    }

    /**
     * Same walk as getFirstNeighbor, but it collects every cell that is not OUT along the ray
     * until the same stop conditions.
     */
    public LinkedList<Tuple<Integer>> getLinetNeighbor(Tuple<Integer> pos, int xd, int yd) {
        int x = pos.getX();
        int y = pos.getY();
        LinkedList<Tuple<Integer>> allnb = new LinkedList<>();
        while (true) {
            x += xd;
            y += yd;
            if (x < 0 || x > 8) {
                break;
            }
            if (y < 0 || y > 8) {
                break;
            }
            if (x == 3 && y == 3) {
                break;
            }
            if (getValue(x, y) != OUT) {
                allnb.add(new Tuple<>(x, y));
            }
        }
        return allnb;
    }


    // array functions
    public int getValue(Tuple<Integer> pos) {
        return getValue(pos.getX(), pos.getY());
    }

    /**
     * Off-board reads return OUT, which lets jump and neighbour code look past the edge without
     * its own bounds checks.
     */
    public int getValue(int x, int y) {
        if (x < 0 || x >= 8 || y < 0 || y >= 8) {
            return OUT;
        }
        return array[x][y];
    }

    /**
     * No bounds check here: coordinates off the board throw ArrayIndexOutOfBoundsException.
     */
    public void setValue(int x, int y, int value) {
        array[x][y] = value;
    }

    public void setValue(Tuple<Integer> pos, int value) {
        setValue(pos.getX(), pos.getY(), value);
    }

    /**
     * Also turns OUT squares into EMPTY, so resetStones is needed to restore the board layout.
     */
    public void clearArray() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                array[x][y] = EMPTY;
            }
        }
    }


    //Get and sets


    public int getWinTeamKey() {
        return winTeamKey;
    }


    public int getWinModeKey() {
        return winModeKey;
    }

    /**
     * Returns the live array, and copyGameLogic writes into the copy's board through it.
     */
    public int[][] getArray() {
        return array;
    }

    public void setArray(int[][] newArray) {
        array = newArray;
    }

    public void setWinTeamKey(int winTeamKey) {
        this.winTeamKey = winTeamKey;
    }



    public void setWinModeKey(int winModeKey) {
        this.winModeKey = winModeKey;
    }

    public void setDebugLog(boolean debugLog) {
        isDebugLog = debugLog;
    }

    /**
     * Same mapping as getScore: any key other than GEESE returns the fox score.
     */
    public float getTeamReward(int teamid) {
        if (teamid == GEESE) {
            return geeseScore;
        }
        return foxScore;
    }







    public LinkedList<String> getGameStateHistoryGeese() {
        return gameStateHistoryGeese;
    }


    public void setGameStateHistoryGeese(LinkedList<String> gameStateHistoryGeese) {
        this.gameStateHistoryGeese = gameStateHistoryGeese;
    }

    public LinkedList<String> getGameStateHistoryFox() {
        return gameStateHistoryFox;
    }

    public void setGameStateHistoryFox(LinkedList<String> gameStateHistoryFox) {
        this.gameStateHistoryFox = gameStateHistoryFox;
    }

    public int getAiTeamKey() {
        return aiTeamKey;
    }

    public int getNumGameMove() {
        return numGameMove;
    }

    public void setNumGameMove(int numGameMove) {
        this.numGameMove = numGameMove;
    }

    public void setTurnPlayerKey(int turnPlayerKey) {
        this.turnPlayerKey = turnPlayerKey;
    }


    public int getTurnPlayerKey() {
        return turnPlayerKey;
    }

    @Override
    public String toString() {
        return getFieldString();
    }

    /**
     * Adds a tenth of another instance's scores; for example a copy holding geese 12 and fox 8
     * adds 1.2 and 0.8.
     */
    public void addScore(GameLogic copyGameLogic) {
        double fraction = 0.1;
        geeseScore += copyGameLogic.getGeeseScore() * fraction;
        foxScore += copyGameLogic.getFoxScore() * fraction;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isFoxHasCatchTransition() {
        return foxHasCatchTransition;
    }

    public float getGeeseScore() {
        return geeseScore;
    }

    public float getScore(int turnPlayerKey) {
        if (turnPlayerKey == GEESE) {
            return geeseScore;
        }
        return foxScore;
    }

    public float getFoxScore() {
        return foxScore;
    }

    public void setGeeseScore(float geeseScore) {
        this.geeseScore = geeseScore;
    }

    public void setFoxScore(float foxScore) {
        this.foxScore = foxScore;
    }

    public int getNoYImprove() {
        return noYImprove;
    }

    public void setNoYImprove(int noYImprove) {
        this.noYImprove = noYImprove;
    }

    /**
     * Returns false at the first plain stone, or as soon as either team has a second queen. With
     * no stones at all it returns true.
     */
    public boolean isBothFly() {
        int numGeeseQueens = 0;
        int numFoxQueens = 0;
        int value;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                value = getValue(x, y);
                if (value == FOX || value == GEESE) {
                    return false;
                }
                if (value == GEESE_QUEEN) {
                    numGeeseQueens++;
                }
                if (value == FOX_QUEEN) {
                    numFoxQueens++;
                }
                if (numGeeseQueens > 1 || numFoxQueens > 1) {
                    return false;
                }
            }
        }
        return true;
    }


    public int getNumBothFlying() {
        return numBothFlying;
    }

    public void setNumBothFlying(int numBothFlying) {
        this.numBothFlying = numBothFlying;
    }


    public Tuple<Integer> getRemovePos() {
        return removePos;
    }

    public void setRemovePos(Tuple<Integer> removePos) {
        this.removePos = removePos;
    }

    public Tuple<Integer> getNewQueen() {
        return newQueen;
    }

    public void setNewQueen(Tuple<Integer> newQueen) {
        this.newQueen = newQueen;
    }

    public Tuple<Integer> getLastJumpPos() {
        return lastJumpPos;
    }

    public void setLastJumpPos(Tuple<Integer> lastJumpPos) {
        this.lastJumpPos = lastJumpPos;
    }

    /**
     * Warns 20 moves before the tie limit, so it is true once numNoRemove reaches 80.
     */
    public boolean isGameTieWarningMoves() {
        return numNoRemove >= maxNoMoves - 20;
    }
}
