/*
 * Draws one board piece as a group of three images (a selection ring, the piece picture and a
 * hidden crown) and runs their animations. A touch stores the grab point, selects the piece and
 * reports it to the GridListener. updatePan then drags the piece relative to that point. reset
 * undoes the selection, applyPenaltyAnimation flashes the piece red and activateCrown reveals the
 * crown.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.galmemex.foxandgeese.actions.RunAction;
import com.galmemex.foxandgeese.util.GameManager;

public class Stone extends GridActor {

  private float scaleFactor = 1.1f;

  private Image select;
  private Image stone;

  private Vector2 touchPos;
  private Stone self;
  private boolean isActive = false;
  public int key;
  private Image crown;

  public Stone(int key, final GridListener gridListener) {
    super(key, gridListener);
    this.key = key;
    this.self = this;
    setSize(160f, 160f);
    select = addImage("png/game/select");
    select = setPositionCenter(select);
    select.setVisible(false);

    // the stone images swap depending on the chosen color
    boolean isUser = false;
    // With black chosen, the geese image is used only when key equals GEESE. Otherwise it is used
    // only when key equals FOX. Every other key gets the fox image.
    if (GameManager.getI().getPref().isColorBlack()) {
      isUser = GEESE == key;
    } else {
      isUser = FOX == key && GEESE != key;
    }

    if (!isUser) {
      stone = addImage("png/game/foxStone");
      stone = setPositionCenter(stone);
    } else {
      stone = addImage("png/game/geeseStone");
      stone = setPositionCenter(stone);
    }
    // The picture and the crown ignore touches, so touches reach this actor's gesture listener.
    stone.setTouchable(Touchable.disabled);

    select.setOrigin(select.getWidth() / 2f, select.getHeight() / 2f);
    select.moveBy(-1, 0);
    stone.setOrigin(stone.getWidth() / 2f, stone.getHeight() / 2f);
    setOrigin(getWidthH(), getHeightH());

    addListener(new ActorGestureListener() {

      @Override
      public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!isTouchable()) return;
        // The grab point is in this actor's local coordinates. updatePan needs it, so dragging
        // only works after a touchDown on this stone.
        touchPos = new Vector2(x, y);
        setActive();
        gridListener.clicked(self);
      }
    });
    isActive = false;

    crown = addImage("png/game/crown");
    crown = setPositionCenter(crown);
    crown.setVisible(false);
    crown.setTouchable(Touchable.disabled);
    crown.setOrigin(crown.getWidth() / 2f, crown.getHeight() / 2f);
  }

  public void clearAllActions() {
    clearActions();
    select.clearActions();
    stone.clearActions();
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // The crown copies the picture's scale every frame, so it grows to 1.1 with the stone when the
    // stone is selected.
    crown.setScale(stone.getScaleX(), stone.getScaleY());
  }

  /**
   * Tints the ring red and fades it in over 0.2 s. After a 0.2 s delay, the whole actor blinks 4
   * times, each cycle lasting 0.05 + 0.3 + 0.05 + 0.3 = 0.7 s, which is 2.8 s in all. It ends each
   * cycle fully visible and then fades the ring out.
   */
  public void applyPenaltyAnimation() {
    select.setVisible(true);
    select.getColor().a = 0;
    Color animColor = new Color(0.8f, 0.2f, 0.2f, 1f);
    select.setColor(animColor);
    select.addAction(Actions.fadeIn(0.2f));
    addAction(
        Actions.sequence(
            Actions.delay(0.2f),
            Actions.repeat(
                4, Actions.sequence(Actions.fadeOut(0.05f), Actions.delay(0.3f), Actions.fadeIn(0.05f), Actions.delay(0.3f))),
            new RunAction() {
              @Override
              public void run() {
                select.addAction(Actions.fadeOut(0.2f));
              }
            }));
  }

  public void setActive() {
    // isActive makes repeated calls do nothing, so the sound plays only once per selection.
    if (!isActive) {
      GameManager.getI().getAssetManager().playSound("sounds/stone.mp3");
      isActive = true;
      // Cancels any running penalty or reset animation so it cannot fight the new fade and scale.
      clearAllActions();
      select.setVisible(true);
      select.getColor().a = 0;
      Color animColor = new Color(1f, 1f, 1f, 1f);
      select.setColor(animColor);
      select.addAction(Actions.fadeIn(0.2f));
      // Restores full opacity, because the penalty blink may have been cut off while the actor was
      // faded out.
      this.getColor().a = 1f;
      stone.addAction(Actions.scaleTo(scaleFactor, scaleFactor, 0.2f, Interpolation.fade));
      select.addAction(Actions.scaleTo(scaleFactor, scaleFactor, 0.2f, Interpolation.fade));
    }
  }

  public void reset() {
    // Only acts on a selected stone. The ring is hidden only after its 0.2 s fade-out ends, and
    // the picture and ring shrink back to scale 1 at the same time.
    if (isActive) {
      isActive = false;
      clearAllActions();
      select.addAction(Actions.sequence(Actions.fadeOut(0.2f), new RunAction() {
        @Override public void run() {
          select.setVisible(false);
        }
      }));

      stone.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.fade)));
      select.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.fade)));
    }
  }

  public void updatePan(float x, float y) {
    // Converts the touch point from local to parent coordinates. It then moves the actor so the
    // stored grab point stays under the finger, raised 100 units, easing over 0.1 s.
    Vector2 newPos = getParent().stageToLocalCoordinates(localToStageCoordinates(new Vector2(x, y)));
    addAction(Actions.moveTo(newPos.x - touchPos.x, newPos.y - touchPos.y + 100f, 0.1f));
  }

  public boolean isActive() {
    return isActive;
  }

  public void activateCrown() {
    // The crown is shown and the bell plays at volume 0.4 through a RunAction built with 0.5f.
    crown.addAction(new RunAction(0.5f) {
      @Override public void run() {
        GameManager.getI().getAssetManager().playSound("sounds/bell.mp3", false, 0.4f);
        crown.setVisible(true);
      }
    });
  }
}
