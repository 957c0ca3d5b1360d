/*
 * A small dot, hidden and untouchable, sized to its image. setUserId registers an online server
 * listener that shows the dot when a chat message from that user arrives. It stays hidden while
 * notifications are disabled or the current screen's chat box is open. clear hides it, and
 * disableNotifications keeps it hidden.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.ServerListener;

import org.json.JSONObject;

/**
 * A dot on a button while a chat line from one user waits unread.
 */
public class NotificationBadge extends BBActor {
    public static int WITHOUT_COUNTER = 0;

    private String userId;
    /**
     * Once set, nothing shown here resets it, so later chat never shows the dot.
     */
    private boolean disabled;

    public NotificationBadge(int type, String key) {
        Image dot = addImage("png/ui/dot");
        setSize(dot.getWidth(), dot.getHeight());
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    /**
     * Listens to the online server for chat lines from this user.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        // A null id stores null and registers no listener.
        if (userId == null)
            return;
        GameManager.getI().getOnlineServerNew().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String message, JSONObject json) {
                // The listener compares against the field at receive time, not the id it was
                // registered with.
                if (message.equals(Messages.chat) && NotificationBadge.this.userId.equals(json.optString("from"))
                    && !disabled && !GameManager.getI().getUIScreen().getChatBox().isVisible())
                    setVisible(true);
            }
        });
    }

    /**
     * The lines are read.
     */
    public void clear() {
        setVisible(false);
    }

    public void disableNotifications() {
        disabled = true;
        clear();
    }
}
