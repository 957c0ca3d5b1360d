/*
 * A scene2d actor that shows a single spinner image, sized to that image, and keeps turning it
 * until removed; only its color can be changed afterwards.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galmemex.foxandgeese.ui.BBActor;

/**
 * A spinner that turns while something is awaited.
 */
public class Loading extends BBActor {
    private final Image spinner;

    public Loading() {
        spinner = addImage(BBAssetManager.LOADING);
        setSize(spinner.getWidth(), spinner.getHeight());
        setOrigin(getWidthH(), getHeightH());
        // Taps pass through the spinner to whatever lies beneath it.
        setTouchable(Touchable.disabled);
        // libGDX counts rotation counterclockwise, so -360 makes one clockwise turn every 1.2
        // seconds, repeated without end.
        addAction(Actions.forever(Actions.rotateBy(-360, 1.2f)));
    }

    public void setLoadingColor(Color color) {
        spinner.setColor(color);
    }
}
