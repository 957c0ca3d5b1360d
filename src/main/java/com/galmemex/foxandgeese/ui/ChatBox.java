/*
 * fadeIn(opponent) sets the title, clears the linked badge, tells listeners onPreFadeInSoft, fades
 * in at the front and focuses the text field. fadeOut tells onPreFadeOutSoft, fades out and
 * unfocuses. Pressing Enter or the button trims the text, sends it through OnlineServerNew as a
 * chat message and adds it to the transcript. A chat message from the server adds the opponent's
 * name and line and shows the line in the bubble. The transcript keeps only the last LINES lines.
 */
package com.galmemex.foxandgeese.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.JSONUtil;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.OnlineServerNew;
import com.galmemex.foxandgeese.util.ServerListener;
import com.galmemex.foxandgeese.util.StatisticsData;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The chat with the online opponent: the last lines, a text field and a send button. The
 * opponent's last line also shows in a bubble for a while.
 */
public class ChatBox extends BBActor {
    private static int LINES = 9;
    private static float BUBBLE_SECONDS = 4;

    private final LinkedList<String> lines = new LinkedList<>();
    private final Label title;
    private final Label text;
    private final TextField textField;
    private final BBLabel yourChatBubble;
    private NotificationBadge notificationButton;

    public ChatBox() {
        BBAssetManager assets = GameManager.getI().getAssetManager();
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
        Image dim = addBBActor(new Image(assets.getBoxDrawable(BBAssetManager.BOX_DIM)));
        dim.setSize(getWidth(), getHeight());
        // Tapping outside the panel closes the chat.
        dim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fadeOut();
            }
        });
        BBActor panel = addBBActor(new BBActor());
        panel.setSize(1500, 1300);
        setPositionCenter(panel);
        panel.addBBActor(new Image(assets.getBoxDrawable(BBAssetManager.BOX_DIALOG))).setSize(panel.getWidth(), panel.getHeight());
        title = panel.addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_L), Color.WHITE)));
        title.setAlignment(Align.center);
        title.setBounds(0, 1150, panel.getWidth(), 120);
        text = panel.addBBActor(new Label("", new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_M), Color.WHITE)));
        text.setAlignment(Align.bottomLeft);
        text.setWrap(true);
        text.setBounds(50, 260, panel.getWidth() - 100, 860);

        TextField.TextFieldStyle style = new TextField.TextFieldStyle(assets.getFont(BBAssetManager.FONT_M), Color.WHITE,
            assets.getColorDrawable(Color.WHITE), assets.getColorDrawable(Color.GRAY), assets.getColorDrawable(Color.BLACK));
        textField = panel.addBBActor(new TextField("", style));
        // No more than 60 characters can be typed into one line.
        textField.setMaxLength(60);
        textField.setBounds(50, 60, 1000, 150);
        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField field, char c) {
                // Both characters are checked, as either may arrive when Enter is pressed.
                if (c == '\r' || c == '\n')
                    send();
            }
        });
        BBButton sendButton = panel.addBBActor(new BBButton(assets.getButtonStyle(BBAssetManager.BUTTON_GREEN_LIGHT)));
        sendButton.setText(assets.getString("send"), assets.getFont(BBAssetManager.FONT_L));
        sendButton.setBounds(1090, 60, 360, 150);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                send();
            }
        });

        Label.LabelStyle bubbleStyle = new Label.LabelStyle(assets.getFont(BBAssetManager.FONT_M), Color.BLACK);
        bubbleStyle.background = assets.getColorDrawable(new Color(1, 1, 0.85f, 0.95f));
        // The bubble is not a child of this actor; it is reachable only through getYourChatBubble.
        yourChatBubble = new BBLabel("", bubbleStyle);
        yourChatBubble.setVisible(false);

        OnlineServerNew online = GameManager.getI().getOnlineServerNew();
        // The listener is registered only when the online server is the active one, so in other
        // games no chat lines arrive.
        if (GameManager.getI().getServer() == online) {
            online.addServerListener(new ServerListener() {
                @Override
                public void onDataReceive(String key, JSONObject json) {
                    // optString gives an empty string when the message carries no text.
                    if (key.equals(Messages.chat))
                        receive(json.optString("text"));
                }
            });
        }
        setVisible(false);
    }

    public void setNotificationButton(NotificationBadge notificationButton) {
        this.notificationButton = notificationButton;
    }

    /**
     * Opens the chat with this opponent; its lines are read from now on.
     */
    public void fadeIn(StatisticsData you) {
        title.setText(GameManager.getI().getAssetManager().format("chatTitle", you.getName()));
        if (notificationButton != null)
            notificationButton.clear();
        for (BBActorListener listener : getBbActorListeners())
            listener.onPreFadeInSoft();
        fadeInToFront(0.2f);
        // Without a stage, the focus step is skipped.
        if (getStage() != null)
            getStage().setKeyboardFocus(textField);
    }

    @Override
    public void fadeOut() {
        for (BBActorListener listener : getBbActorListeners())
            listener.onPreFadeOutSoft();
        fadeOutAndHide(0.2f);
        if (getStage() != null)
            getStage().unfocus(textField);
    }

    private void send() {
        // The text is trimmed and the field cleared first, so a line of only spaces is wiped and
        // not sent.
        String line = textField.getText().trim();
        textField.setText("");
        if (line.isEmpty())
            return;
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "message", Messages.chat);
        JSONUtil.put(json, "from", GameManager.getI().getOnlineServerNew().getMyId());
        JSONUtil.put(json, "text", line);
        GameManager.getI().getOnlineServerNew().sendMessage(json);
        // The sender's own line goes into the transcript, in the chatMe format, right after it is
        // sent.
        addLine(GameManager.getI().getAssetManager().format("chatMe", line));
    }

    private void receive(String line) {
        addLine(GameManager.getI().getOnlineServerNew().getYourName() + ": " + line);
        // the bubble keeps its top left corner
        float top = yourChatBubble.getTop();
        yourChatBubble.setText(line);
        // pack resizes the bubble to the text, so y is set from the saved top: top 900 and a new
        // height of 120 give y 780.
        yourChatBubble.pack();
        yourChatBubble.setY(top - yourChatBubble.getHeight());
        // Clearing the old fade and restoring alpha lets a new line restart the four-second wait,
        // so the previous line's fade cannot hide it.
        yourChatBubble.clearActions();
        yourChatBubble.getColor().a = 1;
        yourChatBubble.setVisible(true);
        yourChatBubble.addAction(Actions.sequence(Actions.delay(BUBBLE_SECONDS), Actions.fadeOut(0.3f), Actions.visible(false)));
    }

    private void addLine(String line) {
        lines.add(line);
        // With LINES at 9, a tenth line drops the oldest, so no more than nine lines show.
        if (lines.size() > LINES)
            lines.removeFirst();
        // Bottom-left alignment keeps the newest line lowest, just above the field.
        text.setText(String.join("\n", lines));
    }

    public BBLabel getYourChatBubble() {
        return yourChatBubble;
    }
}
