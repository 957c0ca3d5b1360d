/*
 * A single-method callback that is handed a Transition.
 */
package com.galmemex.foxandgeese.core;

import com.galmemex.foxandgeese.mcts.Transition;

public interface AICallback {
    void getBestTransition(Transition transition);
}
