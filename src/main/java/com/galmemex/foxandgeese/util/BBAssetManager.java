/*
 * Owns the game's assets. The constructor generates three fonts, queues every listed image and
 * sound, and waits only for the three images the splash screen needs; update then loads the rest a
 * step per call. Getters turn loaded textures into drawables and tint a white texture into solid
 * fills for boxes and buttons. They also look texts up in the strings bundle. Images are named
 * without their file ending, sounds with it.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * Loads the images, sounds, fonts and texts of the game. Images are named by their path without
 * the ending: "jpg/..." names are JPEG files, all others PNG.
 */
public class BBAssetManager {
    public static int FONT_M = 0;
    public static int FONT_L = 1;
    public static int FONT_XL = 2;

    public static int BUTTON_NONE = 0;
    public static int BUTTON_RED = 1;
    public static int BUTTON_LIGHT_BLUE = 2;
    public static int BUTTON_GREEN_LIGHT = 3;
    public static int BUTTON_BLUE = 4;

    public static int BOX_NONE = 0;
    public static int BOX_ROUND_BOTTOM = 1;
    public static int BOX_ROUND_TOP = 2;
    public static int BOX_DIALOG = 3;
    public static int BOX_DIM = 4;

    public static String WHITE = "png/ui/white";
    public static String LOADING = "png/ui/loading";
    public static String BACKGROUND = "jpg/bg_game";

    /**
     * Any image passed to getTexture must be listed here, since AssetManager.get throws for a file
     * it never loaded.
     */
    private static String[] IMAGES = {BACKGROUND, WHITE, LOADING, "png/game/select", "png/game/foxStone",
        "png/game/geeseStone", "png/game/crown", "png/game/shine", "png/ui/back", "png/ui/chat", "png/ui/tie",
        "png/ui/light", "png/ui/eye_up", "png/ui/eye_down", "png/ui/dot", "png/avatar/0", "png/avatar/1",
        "png/avatar/2", "png/avatar/3", "png/emoji/0", "png/emoji/1", "png/emoji/2", "png/emoji/3"};
    /**
     * Sound paths include their ending and are passed to playSound as they are.
     */
    private static String[] SOUNDS = {"sounds/stone.mp3", "sounds/move.mp3", "sounds/pop.mp3", "sounds/bell.mp3"};

    // up and down colour of each button type, by its constant
    private static Color[][] BUTTON_COLORS = {null,
        {new Color(0.80f, 0.22f, 0.20f, 1), new Color(0.50f, 0.10f, 0.10f, 1)},
        {new Color(0.25f, 0.55f, 0.85f, 1), new Color(0.12f, 0.32f, 0.55f, 1)},
        {new Color(0.25f, 0.65f, 0.30f, 1), new Color(0.12f, 0.40f, 0.15f, 1)},
        {new Color(0.15f, 0.30f, 0.60f, 1), new Color(0.08f, 0.15f, 0.35f, 1)}};
    /**
     * Fill colour of each box type, indexed by its constant; the null slot is BOX_NONE, which
     * getBoxDrawable never looks up.
     */
    private static Color[] BOX_COLORS = {null, new Color(0, 0, 0, 0.45f), new Color(0, 0, 0, 0.45f),
        new Color(0.12f, 0.18f, 0.28f, 1), new Color(0, 0, 0, 0.6f)};

    private final AssetManager manager = new AssetManager();
    /**
     * Indexed by FONT_M, FONT_L and FONT_XL; they are made here rather than by the manager, so
     * dispose frees them separately.
     */
    private final BitmapFont[] fonts = new BitmapFont[3];
    private final I18NBundle strings = I18NBundle.createBundle(Gdx.files.internal("strings"));

    public BBAssetManager() {
        // the stake label shows a ½, so the fonts are made from a font file that has one
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/DejaVuSans.ttf"));
        // Point sizes for FONT_M, FONT_L and FONT_XL, in that order.
        int[] sizes = {48, 62, 96};
        for (int i = 0; i < fonts.length; i++) {
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = sizes[i];
            parameter.characters = FreeTypeFontGenerator.DEFAULT_CHARS + "\u00bd";
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            fonts[i] = generator.generateFont(parameter);
        }
        // The generator is needed only to make the fonts, which stay usable after it is freed.
        generator.dispose();
        for (String image : IMAGES) {
            // load only queues the file; nothing is read until update or a finishLoading call.
            manager.load(getFileName(image), Texture.class);
        }
        for (String sound : SOUNDS) {
            manager.load(sound, Sound.class);
        }
        // the splash screen shows these while the rest loads
        manager.finishLoadingAsset(getFileName(WHITE));
        manager.finishLoadingAsset(getFileName(LOADING));
        manager.finishLoadingAsset(getFileName(BACKGROUND));
    }

    private String getFileName(String name) {
        // For example, "jpg/bg_game" becomes "jpg/bg_game.jpg" and "png/ui/dot" becomes
        // "png/ui/dot.png".
        return name + (name.startsWith("jpg/") ? ".jpg" : ".png");
    }

    /**
     * Loads a step; true once everything is loaded.
     */
    public boolean update() {
        return manager.update();
    }

    public void finishLoading() {
        // Blocks until every queued asset is loaded.
        manager.finishLoading();
    }

    public Texture getTexture(String name) {
        Texture texture = manager.get(getFileName(name), Texture.class);
        // Set on every call on the shared texture, so every drawable made from it is smoothed.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public Drawable getDrawable(String name) {
        // A new drawable on each call; the texture beneath it is shared.
        return new TextureRegionDrawable(getTexture(name));
    }

    public Drawable getColorDrawable(Color color) {
        // Tinting white gives a solid fill of the colour, alpha included, as the half-transparent
        // box colours need.
        return new TextureRegionDrawable(getTexture(WHITE)).tint(color);
    }

    public BitmapFont getFont(int fontKey) {
        return fonts[fontKey];
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public String format(String key, Object... args) {
        return strings.format(key, args);
    }

    public Drawable getBoxDrawable(int boxKey) {
        // BOX_NONE gives no drawable, so whatever uses it has no background.
        return boxKey == BOX_NONE ? null : getColorDrawable(BOX_COLORS[boxKey]);
    }

    public Button.ButtonStyle getButtonStyle(int buttonKey) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        // BUTTON_NONE leaves the style without images.
        if (buttonKey != BUTTON_NONE) {
            style.up = getColorDrawable(BUTTON_COLORS[buttonKey][0]);
            style.down = getColorDrawable(BUTTON_COLORS[buttonKey][1]);
            // Every coloured button turns grey when disabled.
            style.disabled = getColorDrawable(Color.GRAY);
        }
        return style;
    }

    public void playSound(String path) {
        playSound(path, false, 1f);
    }

    public void playSound(String path, boolean loop, float volume) {
        // A sound not yet loaded is skipped silently, so sounds asked for during loading do not
        // play.
        if (!manager.isLoaded(path)) return;
        Sound sound = manager.get(path, Sound.class);
        if (loop)
            sound.loop(volume);
        else
            sound.play(volume);
    }

    /**
     * The game plays no music track, so there is no music volume to lower.
     */
    public void setHalfMusicVolume() {
    }

    public void dispose() {
        // Disposing the manager frees every texture and sound it loaded.
        manager.dispose();
        for (BitmapFont font : fonts) {
            font.dispose();
        }
    }
}
