package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.ui.Tuple;

/**
 * An actor on the board's grid: its cell is its centre divided by the cell size.
 */
public class GridActor extends BBActor {
    public static int FOX = GameLogic.FOX;
    public static int GEESE = GameLogic.GEESE;

    private final int key;
    protected final GridListener gridListener;

    public GridActor(int key, GridListener gridListener) {
        this.key = key;
        this.gridListener = gridListener;
    }

    public int getKey() {
        return key;
    }

    public Tuple<Integer> getGridPosition() {
        return new Tuple<>(Math.round(getX(Align.center) / GameScreen.stonePad), Math.round(getY(Align.center) / GameScreen.stonePad));
    }
}
