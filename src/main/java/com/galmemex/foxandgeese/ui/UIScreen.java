/*
 * Root actor for a full-screen UI. The constructor sizes it to the world and adds a quit box that
 * exits the app, a message box for reconnecting and a chat box. Subclasses build their content
 * with the add helpers, which create actors from the asset manager's fonts, colours and images.
 * These helpers and the setters return the actor they act on, so calls can be chained. The back,
 * pause, resume and per-frame hooks default to quitting or to nothing, for screens to override.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Loading;

/**
 * A screen's root actor: the helpers that build a screen, its shared boxes and the hooks BBScreen
 * calls.
 */
public class UIScreen extends ScreenActor {
    /**
     * Created in the constructor, so every screen has them before its own content is added.
     */
    protected ChatBox chatBox;
    protected GenericBox exitGameBox;
    protected GenericBox reconnectBox;
    protected StatisticsBox statisticsBox;
    /**
     * Null until addLoading or enableSpinner creates it.
     */
    private Loading spinner;

    public UIScreen(int key) {
        super(key);
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
        exitGameBox = addBBActor(new GenericBox(Box.EXIT_GAME));
        exitGameBox.setTextWithKey("quitTitle", "quitBody");
        exitGameBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                Gdx.app.exit();
            }
        });
        reconnectBox = addBBActor(new GenericBox(Box.MESSAGE_BOX));
        chatBox = addBBActor(new ChatBox());
    }

    private BBAssetManager getAssets() {
        return GameManager.getI().getAssetManager();
    }

    public Image addBackground(String name) {
        Image background = addImage(name);
        background.setSize(getWidth(), getHeight());
        return background;
    }

    public BBButton addButton(int buttonKey) {
        return addBBActor(new BBButton(getAssets().getButtonStyle(buttonKey)));
    }

    public Image addBoxImage(int boxKey, float width, float height) {
        Image image = addBBActor(new Image(getAssets().getBoxDrawable(boxKey)));
        image.setSize(width, height);
        return image;
    }

    public BBButton addIconButton(int buttonKey, String icon) {
        BBButton button = addButton(buttonKey);
        button.setIcon(getAssets().getDrawable(icon));
        return button;
    }

    public BBButton addTextButton(int fontKey, int buttonKey, String text) {
        BBButton button = addButton(buttonKey);
        button.setText(text, getAssets().getFont(fontKey));
        return button;
    }

    public BBLabel addLabel(int fontKey, int boxKey, String text) {
        Label.LabelStyle style = new Label.LabelStyle(getAssets().getFont(fontKey), Color.WHITE);
        // BOX_NONE gives a null background, so the label has none.
        style.background = getAssets().getBoxDrawable(boxKey);
        BBLabel label = addBBActor(new BBLabel(text, style));
        label.setAlignment(Align.center);
        return label;
    }

    /**
     * Gives the widget its preferred size.
     */
    public <T extends Widget> T layout(T widget) {
        widget.pack();
        return widget;
    }

    public <T extends Actor> T setActorPosition(T actor, float x, float y, int align) {
        actor.setPosition(x, y, align);
        return actor;
    }

    public <T extends Actor> T setSize(T actor, float width, float height) {
        actor.setSize(width, height);
        return actor;
    }

    public <T extends Actor> T setToCenter(T actor) {
        return setPositionCenter(actor);
    }

    public void disableTouch(Actor actor) {
        actor.setTouchable(Touchable.disabled);
    }

    /**
     * A spinner, hidden until enableSpinner().
     */
    public Loading addLoading(float scale) {
        spinner = addBBActor(new Loading());
        spinner.setScale(scale);
        spinner.setVisible(false);
        return spinner;
    }

    /**
     * Puts the actor beside the target: its point anchorAlign at the target's point side, pad
     * further out on that side.
     */
    public void alignToActor(Actor actor, Actor target, float pad, int side, int anchorAlign) {
        float x = target.getX(side);
        float y = target.getY(side);
        if (Align.isLeft(side)) x -= pad;
        if (Align.isRight(side)) x += pad;
        if (Align.isTop(side)) y += pad;
        if (Align.isBottom(side)) y -= pad;
        actor.setPosition(x, y, anchorAlign);
    }

    /**
     * An empty group added to this screen.
     */
    public BBActor addActor() {
        return addBBActor(new BBActor());
    }

    public BBButton addButtonByName(String up, String down, boolean toggle) {
        BBButton.ButtonStyle style = new BBButton.ButtonStyle();
        style.up = getAssets().getDrawable(up);
        style.down = getAssets().getDrawable(down);
        if (toggle)
            style.checked = style.down;
        return addBBActor(new BBButton(style));
    }

    public void enableSpinner() {
        // Created on first use at scale 1, centred at (1150, 1825).
        if (spinner == null)
            setActorPosition(addLoading(1), 1150, 1825, Align.center);
        spinner.setVisible(true);
        // Brought to the front so that actors added after it do not cover it.
        spinner.toFront();
    }

    public void disableSpinner() {
        if (spinner != null)
            spinner.setVisible(false);
    }

    /**
     * Touches the actor down and up at its centre, as a finger would, even while it takes no
     * touches: the computer's and the opponent's moves are replayed this way.
     */
    public void performClick(Actor actor) {
        if (actor == null)
            return;
        Touchable touchable = actor.getTouchable();
        actor.setTouchable(Touchable.enabled);
        Vector2 center = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStageX(center.x);
            event.setStageY(center.y);
            // No touch focus, so the stage records none for this touch down.
            event.setTouchFocus(false);
            actor.fire(event);
        }
        actor.setTouchable(touchable);
    }

    public ChatBox getChatBox() {
        return chatBox;
    }

    /**
     * The back key or Escape: asks to quit.
     */
    public void onRootBack() {
        // HomeScreen overrides this and falls back to it when none of its boxes is open.
        exitGameBox.fadeIn();
    }

    public void onPause() {
    }

    public void onResume(float pausedSeconds) {
    }

    /**
     * Called every frame.
     */
    public void onPauseAct(float delta) {
    }
}
