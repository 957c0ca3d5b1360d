package com.galmemex.foxandgeese.ui;

/**
 * What a BBActor tells its listeners; each listener overrides what it needs.
 */
public class BBActorListener {
    public void onYes() {
    }

    public void onNo() {
    }

    public void onPreFadeInSoft() {
    }

    public void onPreFadeOutSoft() {
    }

    public void clickBackground() {
    }

    public void eyeIn() {
    }

    public void eyeOut() {
    }
}
