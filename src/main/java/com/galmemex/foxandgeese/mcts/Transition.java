/*
 * Holds one move as a pair of board coordinates, from oldState to newState, together with an
 * optional move-kind key and a heuristic priority. The search applies a transition by passing its
 * two tuples to GameLogic.moveStone.
 */
package com.galmemex.foxandgeese.mcts;

import com.galmemex.foxandgeese.ui.Tuple;

public class Transition{
    /**
     * These are candidate values for moveKey. The two-argument constructor leaves moveKey at 0,
     * which matches none of them.
     */
    public static int MOVE = 1;
    public static int JUMP = 2;
    public static int REMOVE = 3;

    private Tuple<Integer> oldState;
    private Tuple<Integer> newState;
    private int moveKey;
    /**
     * Defaults to 0 and changes only through setHeuristicPriority. toString reports it together
     * with the coordinates and the move key.
     */
    private int heuristicPriority;


    public Transition(Tuple<Integer> oldState, Tuple<Integer> newState) {
        this.oldState = oldState;
        this.newState = newState;
    }

    public Transition(Tuple<Integer> oldState, Tuple<Integer> newState, int moveKey) {
        this.oldState = oldState;
        this.newState = newState;
        this.moveKey = moveKey;
    }

    public Tuple<Integer> getOldState() {
        return oldState;
    }

    public void setOldState(Tuple<Integer> oldState) {
        this.oldState = oldState;
    }

    public Tuple<Integer> getNewState() {
        return newState;
    }

    public void setNewState(Tuple<Integer> newState) {
        this.newState = newState;
    }

    public int getHeuristicPriority() {
        return heuristicPriority;
    }

    public void setHeuristicPriority(int heuristicPriority) {
        this.heuristicPriority = heuristicPriority;
    }

    public int getMoveKey() {
        return moveKey;
    }

    @Override public String toString() {
        return "Transition{" +
            "oldState=" + oldState +
            ", newState=" + newState +
            ", moveKey=" + moveKey +
            ", heuristicPriority=" + heuristicPriority +
            '}';
    }
}
