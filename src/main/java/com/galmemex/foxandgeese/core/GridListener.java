/*
 * Given the grid actor that was touched; Shine calls it.
 */
package com.galmemex.foxandgeese.core;

public interface GridListener {
    void clicked(GridActor actor);
}
