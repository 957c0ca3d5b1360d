/*
 * Picks the AI's move by Monte Carlo tree search over copies of GameLogic. rest must first seed
 * the root with the current position. run then repeats select, expand, simulate and backpropagate,
 * which share the path list, until the root's visit count reaches a budget that depends on
 * difficulty. getBestTransition returns the move of the most visited root child. run(AICallback)
 * does all of this on a single background thread and hands the result to the callback.
 */
package com.galmemex.foxandgeese.mcts;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.galmemex.foxandgeese.core.AICallback;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.GameManager;

import java.util.LinkedList;

public class AI {
    public static boolean IS_DEBUG_LOG = false;
    /**
     * MAX_EXPLORATION defaults to 0 and MAX_SIMULATION is 1. getChild compares its typ argument
     * with them to choose between the UCB score and the visit count.
     */
    public static int MAX_EXPLORATION;
    public static int MAX_SIMULATION = 1;
    private double explorationFactorHuman = 0.2;
    private double explorationFactorAI = 0.5;

    private LinkedList<Node> path = new LinkedList<>();
    private Node root = new Node();
    private int aiTeamKey;
    private int numSimulations;
    private AsyncExecutor asyncExecutor = new AsyncExecutor(1);

    /**
     * Clears the tree down to a root that holds a copy of the given logic with its score reset.
     * Without this, the root keeps its old visit count, and run may end at once.
     */
    public void rest(GameLogic gameLogic) {
        path.clear();
        if (root.getChildren() != null) root.getChildren().clear();
        root.setReward(0);
        root.setTransition(null);
        root.setNumSimulations(0);
        root.setGameLogic(gameLogic.copyGameLogic());
        root.getGameLogic().resetScore();
    }

    public void select() {
        path.clear();
        Node currNode = root;
        path.add(currNode);
        // Descends from the root until it reaches a node without children, choosing the best UCB
        // child at each level.
        while (currNode.getChildren() != null && !currNode.getChildren().isEmpty()) {
            currNode = getChild(currNode, MAX_EXPLORATION);
            path.add(currNode);
            if (IS_DEBUG_LOG) {
                BBLogger.i("select " + path.size() + ", " + currNode.toString());
                currNode.getGameLogic().printFieldForce();
            }
        }
    }

    public void run() {
        // The budget is drawn at random on each call. For example, medium gives 30 to 79. If no
        // difficulty matches, numSimulations keeps its previous value.
        if (GameManager.getI().getPref().getAiKey() == AIStrengthBox.AI_EASY) {
            numSimulations = getRang(5, 20);
            explorationFactorAI = 0.5;
            explorationFactorHuman = 0.5;
        } else if (GameManager.getI().getPref().getAiKey() == AIStrengthBox.AI_MEDIUM) {
            numSimulations = getRang(30, 80);
            explorationFactorAI = 0.5;
            explorationFactorHuman = 0.5;
        } else if (GameManager.getI().getPref().getAiKey() == AIStrengthBox.AI_HARD) {
            numSimulations = getRang(150, 1000);
            explorationFactorAI = 0.5;
            explorationFactorHuman = 0.5;
        }
        // backpropagate adds one visit to the root on every pass, because the root always heads
        // the path, so the loop runs the budget number of times.
        while (root.getNumSimulations() < numSimulations) {
            select();
            expand();
            simulate();
            backpropagate();
        }
    }

    private int getRang(float min, float max) {
        // Truncates toward zero, so the result lies in [min, max). For example, (5, 20) gives 5 to
        // 19.
        return (int) (Math.random() * (max - min) + min);
    }

    public void expand() {
        Node childOfLeaf = path.getLast();
        // A leaf is expanded only if the game is unfinished and the leaf has been visited before.
        // A new child is therefore first simulated on its own, and only on its next visit does it
        // get one child per legal transition, with a random one of them appended to the path.
        if (childOfLeaf.getGameLogic().getWinTeamKey() == GameLogic.TEAM_WIN_NONE && childOfLeaf.getNumSimulations() != 0) {
            LinkedList<Node> list = new LinkedList<>();
            for (Transition transition : childOfLeaf.getGameLogic().getAllTransitions()) {
                Node node = new Node(transition, childOfLeaf.getGameLogic());
                list.add(node);
            }
            childOfLeaf.setChildren(list);
            path.add(getRandomChild(childOfLeaf));
        }
    }

    public Node getRandomChild(Node node) {
        return node.getChildren().get((int) (Math.random() * node.getChildren().size()));
    }

    public void simulate() {
        Node node = path.getLast();
        // A path that is only the root has no move to play.
        if (node == root) return;

        if (IS_DEBUG_LOG) {
            BBLogger.i("<SIMULATION START>");
            BBLogger.i("play simulaiton " + node.getTransition() + ", path " + path.size() + ", node " + node);
            node.getGameLogic().printFieldForce();
        }

        GameLogic gameLogic = node.getGameLogic();
        // A node is simulated on its first visit, while it is still a leaf. After that it either
        // has children or is finished, so each node's move is applied to its logic at most once.
        // There is no random rollout beyond that single move.
        if (gameLogic.getWinTeamKey() == GameLogic.TEAM_WIN_NONE) {
            if (IS_DEBUG_LOG) BBLogger.i("<PLAY  MOVE>");
            Transition transition = node.getTransition();
            gameLogic.moveStone(transition.getOldState(), transition.getNewState());
        }

        if (IS_DEBUG_LOG) {
            BBLogger.i("play simulaiton " + node.getTransition() + ", path " + path.size() + ", node " + node);
            node.getGameLogic().printFieldForce();
            BBLogger.i("<SIMULATION END>");
        }
    }

    public void backpropagate() {
        Node leaf = path.getLast();
        // Each node on the path gets one more visit, plus the leaf's getTeamReward for that node's
        // own team.
        for (Node node : path) {
            node.setReward(node.getReward() +
                leaf.getGameLogic().getTeamReward(node.getTeamKey()));
            node.setNumSimulations(node.getNumSimulations() + 1);
        }
    }

    public Node getChild(Node node, int typ) {
        // Starts from a random child and replaces it only when another child scores strictly
        // higher. For example, with scores [3, 5, 5], a random start at index 2 stays at index 2,
        // while a start at index 0 ends at index 1.
        Node bestNode = node.getChildren().get((int) (Math.random() * node.getChildren().size()));
        double bestExp = typ == MAX_EXPLORATION ? getExplorationFactor(bestNode) : bestNode.getNumSimulations();
        for (Node testNode : node.getChildren()) {
            double newExp = typ == MAX_EXPLORATION ? getExplorationFactor(testNode) : testNode.getNumSimulations();
            if (newExp > bestExp) {
                bestExp = newExp;
                bestNode = testNode;
            }
        }
        return bestNode;
    }

    private double getExplorationFactor(Node node) {
        // Unvisited children score 10,000,000, so each one is tried before any visited child is
        // revisited.
        if (node.getNumSimulations() == 0) return 10000000;
        double exp = node.getTeamKey() == root.getGameLogic().getAiTeamKey() ? explorationFactorAI : explorationFactorHuman;
        // This is mean reward plus the UCB bonus. For example, with reward 3, 5 visits, 20 root
        // visits and c = 0.5, the score is 0.6 + 0.5·√(ln 20 / 5) ≈ 0.6 + 0.387 ≈ 0.99.
        return node.getReward() / node.getNumSimulations() +
            exp * Math.sqrt(Math.log(root.getNumSimulations()) / node.getNumSimulations());
    }

    public Transition getBestTransition() {
        if (IS_DEBUG_LOG) {
            for (Node node : root.getChildren()) {
                BBLogger.i("root " + node + ", exp = " + getExplorationFactor(node));
            }

            // On the debug path this result is thrown away, and select only refills the path for
            // logging. The tree itself is left unchanged.
            getChild(root, AI.MAX_SIMULATION);
            select();
            BBLogger.i("root child size = " + root.getChildren().size());
            for (int i = 0; i < Math.min(7, path.size()); i++) {
                for (Node node : path) {
                    BBLogger.i("path " + i + " " + node);
                }
            }
            BBLogger.i("______________________________________________________");
            Node child = getChild(root, AI.MAX_SIMULATION);
            Transition transition = child.getTransition();
            BBLogger.i("i return move " + transition.toString());
            return transition;
        } else
            return getChild(root, AI.MAX_SIMULATION).getTransition();
    }

    public void run(final AICallback aiCallback) {
        // The executor has one thread, so overlapping requests are queued in order. The callback
        // runs on that worker thread. On an exception the error is logged and the callback is not
        // called.
        asyncExecutor.submit(new AsyncTask<Void>() {
            @Override public Void call() throws Exception {
                try {
                    run();
                    aiCallback.getBestTransition(getBestTransition());
                } catch (Exception e) {
                    BBLogger.e(e);
                }
                return null;
            }
        });
    }

    public void dispose() {
        asyncExecutor.dispose();
    }
}
