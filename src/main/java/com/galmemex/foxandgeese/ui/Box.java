/*
 * The box builds a full-screen dim image and a centred panel holding a dialog image, a title and a
 * wrapped body. Buttons are then added by type: an ok button for MESSAGE_BOX, yes and no for
 * YES_NO_BOX and EXIT_GAME, and none for CHOICE_BOX, whose subclasses call addChoice. Each button
 * fades the box out before it tells the listeners. The box starts hidden until fadeIn shows it in
 * front of its siblings.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;

/**
 * A dialog over the whole screen: a dimmed background, a panel with title and body, and the
 * buttons of its type. Yes, no and a tap on the background go to the listeners.
 */
public class Box extends BBActor {
    public static int YES_NO_BOX = 0;
    public static int MESSAGE_BOX = 1;
    public static int EXIT_GAME = 2;
    /**
     * A box whose subclass adds its own buttons.
     */
    public static int CHOICE_BOX = 3;

    protected final BBActor panel;
    private final Label title;
    private final Label body;

    public Box(int type) {
        GameManager gameManager = GameManager.getI();
        BBAssetManager assets = gameManager.getAssetManager();
        setSize(gameManager.getWorldWidth(), gameManager.getWorldHeight());
        // The dim image covers the whole box, so a tap outside the panel lands here; it only tells
        // clickBackground and does not close the box.
        Image dim = addBBActor(new Image(assets.getBoxDrawable(BBAssetManager.BOX_DIM)));
        dim.setSize(getWidth(), getHeight());
        dim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (BBActorListener listener : getBbActorListeners())
                    listener.clickBackground();
            }
        });

        panel = addBBActor(new BBActor());
        // The dialog image must stay the panel's first child, because setPanelSize resizes
        // getChildren().first().
        panel.addBBActor(new Image(assets.getBoxDrawable(BBAssetManager.BOX_DIALOG)));
        title = panel.addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_L), Color.WHITE)));
        title.setAlignment(Align.center);
        body = panel.addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_M), Color.WHITE)));
        body.setAlignment(Align.top);
        body.setWrap(true);
        // This runs after the title and the body exist, because setPanelSize lays them out too.
        setPanelSize(1300, 820);

        if (type == MESSAGE_BOX) {
            // The buttons are placed after the panel is sized, so that getWidthH() is final: a
            // 1300-wide panel puts ok at x 650, yes at 350 and no at 950.
            addPanelButton(BBAssetManager.BUTTON_LIGHT_BLUE, "ok", panel.getWidthH(), 50).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Fading out first lets a listener that fades the box back in replace this
                    // fade, because setFadeAction removes the previous action.
                    fadeOut();
                    for (BBActorListener listener : getBbActorListeners())
                        listener.onYes();
                }
            });
        } else if (type != CHOICE_BOX) {
            addPanelButton(BBAssetManager.BUTTON_GREEN_LIGHT, "yes", panel.getWidthH() - 300, 50).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fadeOut();
                    for (BBActorListener listener : getBbActorListeners())
                        listener.onYes();
                }
            });
            addPanelButton(BBAssetManager.BUTTON_RED, "no", panel.getWidthH() + 300, 50).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fadeOut();
                    for (BBActorListener listener : getBbActorListeners())
                        listener.onNo();
                }
            });
        }
        // Only EXIT_GAME takes its text from the strings here; the other types need setText.
        if (type == EXIT_GAME)
            setText(assets.getString("exitGameTitle"), assets.getString("exitGameBody"));
        setVisible(false);
    }

    /**
     * Makes the panel another size, keeping it centred.
     */
    protected void setPanelSize(float width, float height) {
        panel.setSize(width, height);
        panel.getChildren().first().setSize(width, height);
        setPositionCenter(panel);
        // On a 1300 by 820 panel the title's bottom sits at 650 and the body is 1180 by 390 from y
        // 220, above the buttons.
        title.setBounds(40, panel.getHeight() - 170, panel.getWidth() - 80, 120);
        body.setBounds(60, 220, panel.getWidth() - 120, panel.getHeight() - 430);
    }

    /**
     * A choice of a CHOICE_BOX, in the given row from the bottom: it runs onChoice, closes the
     * box and tells the listeners onYes.
     */
    protected void addChoice(int buttonKey, String textKey, int row, final Runnable onChoice) {
        // Rows are 190 apart from 50 at the bottom: row 0 at 50, row 1 at 240 and row 2 at 430,
        // each button 150 high.
        addPanelButton(buttonKey, textKey, panel.getWidthH(), 50 + row * 190).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // onChoice runs before the listeners are told, so onYes comes after the choice is
                // made.
                onChoice.run();
                fadeOut();
                for (BBActorListener listener : getBbActorListeners())
                    listener.onYes();
            }
        });
    }

    /**
     * A button with the text of textKey, the centre of its bottom at x, y on the panel.
     */
    protected BBButton addPanelButton(int buttonKey, String textKey, float x, float y) {
        BBButton button = new BBButton(GameManager.getI().getAssetManager().getButtonStyle(buttonKey));
        button.setText(GameManager.getI().getAssetManager().getString(textKey), GameManager.getI().getAssetManager().getFont(BBAssetManager.FONT_L));
        button.setSize(480, 150);
        button.setPosition(x, y, Align.bottom);
        return panel.addBBActor(button);
    }

    public void setText(String titleText, String bodyText) {
        title.setText(titleText);
        body.setText(bodyText);
    }

    @Override
    public void fadeIn() {
        // The box fades in 0.2 seconds instead of BBActor's 0.3 and comes in front of its
        // siblings.
        fadeInToFront(0.2f);
    }

    @Override
    public void fadeOut() {
        fadeOutAndHide(0.2f);
    }
}
