/*
 * A scene2d Button gains an icon, a centred white label and a NotificationBadge. Each is added as
 * a child only when its setter is called. layout places whichever of them exist each time the
 * button is laid out, so their sizes and places follow the button's own.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * A button with an optional icon, an optional text and an optional notification badge.
 */
public class BBButton extends Button {
    private Label label;
    private Image icon;
    private float imageScale = 0.7f;
    private NotificationBadge notificationBadge;

    public BBButton(ButtonStyle style) {
        super(style);
    }

    public void setIcon(Drawable drawable) {
        icon = new Image(drawable, Scaling.fit);
        // The icon and the label are untouchable, so a touch on them hits the button itself.
        icon.setTouchable(Touchable.disabled);
        addActor(icon);
    }

    public void setText(String text, BitmapFont font) {
        label = new Label(text, new Label.LabelStyle(font, Color.WHITE));
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        addActor(label);
    }

    public Label getLabel() {
        return label;
    }

    /**
     * The icon fills this share of the button.
     */
    public void scaleSizeImage(float scale) {
        imageScale = scale;
        // invalidate makes the next layout resize the icon; for example, 0.5 on a 480 by 150
        // button gives a 240 by 75 icon.
        invalidate();
    }

    public void addNotification(int type, String key) {
        notificationBadge = new NotificationBadge(type, key);
        addActor(notificationBadge);
    }

    public NotificationBadge getNotificationBadge() {
        return notificationBadge;
    }

    @Override
    public void layout() {
        super.layout();
        if (icon != null) {
            icon.setSize(getWidth() * imageScale, getHeight() * imageScale);
            icon.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        }
        if (label != null)
            label.setBounds(20, 0, getWidth() - 40, getHeight());
        if (notificationBadge != null)
            notificationBadge.setPosition(getWidth() - 10, getHeight() - 10, Align.center);
    }
}
