/*
 * Base class for UI tests that starts the real game on libGDX's headless backend, with a mocked GL
 * that reports every shader as compiled and linked. Before each test it wipes the stored
 * preferences, builds a new game, loads all assets and runs frames until the first screen settles.
 * Tests then advance time with step or waitFor, find actors by walking the stage tree, and tap
 * them through the stage's hit test. board, stoneAt and move read and play the board through the
 * Stone and Shine actors.
 */
package com.galmemex.foxandgeese;

import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.galmemex.foxandgeese.core.GameScreen;
import com.galmemex.foxandgeese.core.Shine;
import com.galmemex.foxandgeese.core.Stone;
import com.galmemex.foxandgeese.ui.Tuple;
import com.galmemex.foxandgeese.util.GameManager;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.mockito.stubbing.Answer;

/**
 * Starts the game as the launcher does, on libGDX's headless backend with a mocked GL, and drives
 * its screens frame by frame; taps go through the stage's hit test, as a finger's would.
 */
public abstract class GameTestSupport {
    /**
     * Static, so only the first test creates the headless application and later tests reuse it.
     */
    private static HeadlessApplication app;

    @Before
    public void startGame() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate keeps the headless loop from running, so frames happen only when
            // step renders them.
            config.updatesPerSecond = -1;
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            GL20 gl = mock(GL20.class);
            when(gl.glCreateProgram()).thenReturn(1);
            when(gl.glCreateShader(anyInt())).thenReturn(1);
            // Writes 1 for compile and link status queries and 0 for any other query, so shader
            // setup believes every shader compiled and linked.
            Answer<Void> compiled = invocation -> {
                int name = invocation.getArgument(1);
                ((IntBuffer) invocation.getArgument(2)).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            };
            doAnswer(compiled).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
            doAnswer(compiled).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
            Gdx.gl = Gdx.gl20 = gl;
        }
        // Clears the store Pref uses when foxandgeese.profile is unset, so each test starts from
        // default credits, Elo and settings.
        Gdx.app.getPreferences("foxandgeese").clear();
        FoxAndGeese game = new FoxAndGeese(() -> {
        });
        game.render();
        // Blocks until every queued asset is loaded, then runs 1.2 s of frames so the first screen
        // can settle.
        GameManager.getI().getAssetManager().finishLoading();
        step(1.2f);
    }

    @After
    public void stopGame() {
        GameManager.getI().dispose();
    }

    /**
     * Runs frames of 1/20 s for this long.
     */
    protected void step(float seconds) {
        // Time is summed in floats, so the number of frames is about seconds / 0.05: step(1.2f)
        // runs roughly 24 frames.
        for (float time = 0; time < seconds; time += 0.05f) {
            // Runnables posted from other threads, such as the online reader, run here because the
            // headless loop is off.
            app.executeRunnables();
            GameManager.getI().getGame().getScreen().render(0.05f);
        }
    }

    /**
     * Runs frames until the condition holds, for at most ten seconds of real time.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("waited in vain for " + what);
            step(0.05f);
            try {
                // The short sleep gives background threads time to work between frames.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected GameScreen gameScreen() {
        // Throws ClassCastException when the current UI screen is not a GameScreen.
        return (GameScreen) GameManager.getI().getUIScreen();
    }

    protected <T extends Actor> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        find(GameManager.getI().getUIScreen().getStage().getRoot(), type, found);
        return found;
    }

    /**
     * Depth-first with each parent before its children, so results come in stage order.
     */
    private <T extends Actor> void find(Actor actor, Class<T> type, List<T> found) {
        if (type.isInstance(actor))
            found.add(type.cast(actor));
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren())
                find(child, type, found);
    }

    protected boolean isShown(Actor actor) {
        // An actor counts as shown only when it and every ancestor are visible.
        for (Actor a = actor; a != null; a = a.getParent())
            if (!a.isVisible())
                return false;
        return true;
    }

    /**
     * The shown label that holds the text of this strings key.
     */
    protected Label text(String key) {
        return label(GameManager.getI().getAssetManager().getString(key));
    }

    /**
     * The shown label that holds this text.
     */
    protected Label label(String text) {
        // Returns the first match in tree order, and a label whose text merely contains the given
        // text also matches.
        for (Label label : find(Label.class))
            if (isShown(label) && label.getText().toString().contains(text))
                return label;
        return null;
    }

    protected boolean shows(String key) {
        return text(key) != null;
    }

    protected void tap(Actor actor) {
        tap(actor, actor.getWidth() / 2f, actor.getHeight() / 2f);
    }

    /**
     * Taps the point x, y of the actor; the stage decides which actor the finger hits.
     */
    protected void tap(Actor actor, float x, float y) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(x, y));
        // Only touchable actors are hit, so the event goes to the topmost touchable actor at that
        // point, which may be a child or a cover instead of the given actor.
        Actor target = actor.getStage().hit(point.x, point.y, true);
        if (target == null)
            fail("nothing to tap at " + actor);
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(point.x);
            event.setStageY(point.y);
            event.setTouchFocus(false);
            // The event bubbles up from the target, so listeners on its parents receive it too.
            target.fire(event);
        }
        step(0.3f);
    }

    protected void tapText(String key) {
        Label label = text(key);
        if (label == null)
            fail("no " + key + " shown");
        // The parent is tapped, since the listener usually sits on the group that holds the label.
        tap(label.getParent());
    }

    /**
     * The stones on the board by cell: the local player's are GEESE, the opponent's FOX.
     */
    protected Map<Tuple<Integer>, Integer> board() {
        Map<Tuple<Integer>, Integer> board = new HashMap<>();
        for (Stone stone : find(Stone.class)) {
            Tuple<Integer> cell = stone.getGridPosition();
            // Stones off the 8 by 8 board, at negative or larger cells, are left out.
            if (cell.getX() >= 0 && cell.getX() < 8 && cell.getY() >= 0 && cell.getY() < 8)
                board.put(cell, stone.getKey());
        }
        return board;
    }

    protected Stone stoneAt(int x, int y) {
        for (Stone stone : find(Stone.class))
            if (stone.getGridPosition().equals(new Tuple<>(x, y)))
                return stone;
        fail("no stone at " + x + ", " + y);
        return null;
    }

    /**
     * Taps the stone, then the marker of the target cell.
     */
    protected void move(int fromX, int fromY, int toX, int toY) {
        tap(stoneAt(fromX, fromY));
        for (Shine shine : find(Shine.class)) {
            // Only an active marker on the target cell counts; after tapping it, 0.8 s of frames
            // let the move play out.
            if (shine.isActive() && shine.getGridPosition().equals(new Tuple<>(toX, toY))) {
                tap(shine);
                step(0.8f);
                return;
            }
        }
        fail("no target at " + toX + ", " + toY);
    }
}
