/*
 * Covers the whole screen but takes touches only on its children, so the board beneath stays
 * playable. Each of four emoji buttons sends its index to the online server as an emoji message.
 * initForGame listens to that server, and emit plays each received emoji as a short animation
 * inside the emitter, which the caller places through getEmitter.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.JSONUtil;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.OnlineServerNew;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * A row of emoji buttons; a tapped emoji goes to the online opponent, whose messenger shows it at
 * its emitter. It covers the whole screen, so the emitter is placed in screen coordinates.
 */
public class EmojiMessenger extends BBActor {
    private static int EMOJIS = 4;

    private final BBActor controller;
    private final BBActor emitter;

    public EmojiMessenger() {
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
        setTouchable(Touchable.childrenOnly);
        controller = addBBActor(new BBActor());
        // Row of 4 × 145 = 580 wide: each button is 130 wide at a step of 145, leaving 15 between
        // buttons.
        controller.setBounds(1010, 15, EMOJIS * 145, 130);
        for (int i = 0; i < EMOJIS; i++) {
            // The anonymous listener can capture only an effectively final value, so this copy
            // lets each button send its own index.
            final int emoji = i;
            BBButton button = controller.addBBActor(new BBButton(new BBButton.ButtonStyle()));
            button.setIcon(GameManager.getI().getAssetManager().getDrawable("png/emoji/" + i));
            button.scaleSizeImage(1);
            button.setBounds(i * 145, 0, 130, 130);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    JSONObject json = new JSONObject();
                    JSONUtil.put(json, "message", Messages.emoji);
                    JSONUtil.put(json, "emoji", emoji);
                    GameManager.getI().getOnlineServerNew().sendMessage(json);
                }
            });
        }
        emitter = addBBActor(new BBActor());
        emitter.setSize(150, 150);
        // Not touchable, so emojis drawn over the board never take taps meant for it.
        emitter.setTouchable(Touchable.disabled);
    }

    /**
     * Shows the emojis the online opponent sends.
     */
    public void initForGame() {
        OnlineServerNew online = GameManager.getI().getOnlineServerNew();
        // Listens only when the current game runs on the online server; offline games register no
        // listener.
        if (GameManager.getI().getServer() != online)
            return;
        online.addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String key, JSONObject json) {
                // A message without an emoji field gives optInt's default of 0, the first emoji.
                if (key.equals(Messages.emoji))
                    emit(json.optInt("emoji"));
            }
        });
    }

    private void emit(int emoji) {
        // Each emoji is a new child, so several received close together play over one another.
        Image image = emitter.addBBActor(new Image(GameManager.getI().getAssetManager().getDrawable("png/emoji/" + emoji)));
        image.setSize(emitter.getWidth(), emitter.getHeight());
        image.setOrigin(Align.center);
        image.setScale(0.3f);
        // Grows from 0.3 to 1.2 in 0.3 s, holds for 1.5 s, then rises 120 while fading in 0.6 s
        // and removes itself: 2.4 s in all.
        image.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.3f), Actions.delay(1.5f),
            Actions.parallel(Actions.moveBy(0, 120, 0.6f), Actions.fadeOut(0.6f)), Actions.removeActor()));
    }

    public BBActor getEmitter() {
        return emitter;
    }

    public void setVisibleController(boolean visible) {
        controller.setVisible(visible);
    }

    /**
     * Fades the row of emoji buttons in (true) or out.
     */
    public void fadeInOut(boolean fadeIn) {
        // Clearing first stops a fade running the other way, whose closing visible step would
        // otherwise undo this call.
        controller.clearActions();
        if (fadeIn)
            controller.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f)));
        else
            controller.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));
    }
}
