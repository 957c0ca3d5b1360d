/*
 * A square frame in black at the given alpha holds the avatar image, fitted to 85 percent of the
 * frame and centred, and an Elo label along its bottom 60 units. update looks the picture up by
 * name under png/avatar/ and keeps that name for getAvatar.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.StatisticsData;

/**
 * A player's picture on a dark frame, with the player's Elo when it is known.
 */
public class Avatar extends BBActor {
    private final Image image;
    private final Label elo;
    private String avatar;

    public Avatar(float scale, float frameAlpha) {
        BBAssetManager assets = GameManager.getI().getAssetManager();
        // At scale 1 the frame is 200 by 200; at 0.5 it is 100 by 100 and the image 85 by 85.
        setSize(200 * scale, 200 * scale);
        addBBActor(new Image(assets.getColorDrawable(new Color(0, 0, 0, frameAlpha)))).setSize(getWidth(), getHeight());
        image = addBBActor(new Image());
        image.setSize(getWidth() * 0.85f, getHeight() * 0.85f);
        image.setScaling(Scaling.fit);
        // Centring comes after sizing, because it uses the image's current size.
        setPositionCenter(image);
        elo = addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_M), Color.WHITE)));
        elo.setAlignment(Align.center);
        elo.setBounds(0, 0, getWidth(), 60);
    }

    public void update(StatisticsData data) {
        update(data.getAvatar(), data);
    }

    /**
     * Shows the avatar of that name, and the Elo of the data unless it is null.
     */
    public void update(String avatar, StatisticsData data) {
        this.avatar = avatar;
        image.setDrawable(GameManager.getI().getAssetManager().getDrawable("png/avatar/" + avatar));
        // Null data blanks the label, so a previous Elo does not linger.
        elo.setText(data == null ? "" : "" + data.getElo());
    }

    public String getAvatar() {
        return avatar;
    }
}
