/*
 * Registers three named method channels on the engine's messenger when the activity receives its
 * engine: one answered from the app's default shared preferences, and two answered by handlers
 * bound to this activity.
 */
package io.lanbefen.allinone;

import channel.MethodChannel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.flutter.embedding.android.FlutterActivity;

import prefs.PreferencesCallHandler;

import org.chromium.net.b_2;

import platform.ActivityCallHandler;

import engine.Engine;

public class MainActivity extends FlutterActivity {
    public static final int ZERO = 0;

    @Override
    public final void c(Engine flutterEngine) {
        super.c(flutterEngine);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        new MethodChannel((b_2) flutterEngine.executor.messenger, "lanbefen/getConsentString").setHandler(new PreferencesCallHandler(prefs, 17));
        // Both activity channels use the same handler class, told apart only by the integer passed
        // with it (0 here, 1 below).
        new MethodChannel((b_2) flutterEngine.executor.messenger, "lanbefen/deviceId").setHandler(new ActivityCallHandler(this, 0));
        new MethodChannel((b_2) flutterEngine.executor.messenger, "lanbefen/review").setHandler(new ActivityCallHandler(this, 1));
    }
}
