package com.galmemex.foxandgeese.mcts;

import com.galmemex.foxandgeese.core.GameLogic;

import java.util.LinkedList;

/**
 * A node of the search tree: the move that leads to it, its own copy of the board, its children
 * once expanded, and the reward and visits backpropagated through it.
 */
public class Node {
    private Transition transition;
    private GameLogic gameLogic;
    private LinkedList<Node> children;
    private float reward;
    private int numSimulations;
    private int teamKey;

    public Node() {
    }

    /**
     * Copies the parent's board; the move is played later, once, by AI.simulate.
     */
    public Node(Transition transition, GameLogic parent) {
        this.transition = transition;
        this.gameLogic = parent.copyGameLogic();
        this.teamKey = parent.getTurnPlayerKey();
    }

    public LinkedList<Node> getChildren() {
        return children;
    }

    public void setChildren(LinkedList<Node> children) {
        this.children = children;
    }

    public float getReward() {
        return reward;
    }

    public void setReward(float reward) {
        this.reward = reward;
    }

    public int getNumSimulations() {
        return numSimulations;
    }

    public void setNumSimulations(int numSimulations) {
        this.numSimulations = numSimulations;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public GameLogic getGameLogic() {
        return gameLogic;
    }

    public void setGameLogic(GameLogic gameLogic) {
        this.gameLogic = gameLogic;
    }

    /**
     * The team that makes this node's move.
     */
    public int getTeamKey() {
        return teamKey;
    }

    @Override
    public String toString() {
        return "Node{" + transition + ", team=" + teamKey + ", reward=" + reward + ", sims=" + numSimulations + "}";
    }
}
