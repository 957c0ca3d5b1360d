/*
 * Static helpers that print log lines: plain messages, odd cases prefixed "STRANGE" and events
 * prefixed "EVENT" go to standard output, while error messages and crash keys go to standard error
 * and exceptions print their stack traces.
 */
package com.galmemex.foxandgeese.util;

/**
 * Logs to standard output and standard error; it needs no running libGDX application.
 */
public class BBLogger {
    public static void i(String message) {
        System.out.println(message);
    }

    public static void iStrange(String message) {
        System.out.println("STRANGE " + message);
    }

    public static void event(String event) {
        System.out.println("EVENT " + event);
    }

    public static void e(Exception e) {
        e.printStackTrace();
    }

    public static void e(String message, Exception e) {
        System.err.println(message);
        e.printStackTrace();
    }

    public static void logFirebaseCrash(String key, String message) {
        System.err.println("CRASH " + key + ": " + message);
    }
}
