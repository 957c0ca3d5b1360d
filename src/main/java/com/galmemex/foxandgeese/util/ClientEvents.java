package com.galmemex.foxandgeese.util;

/**
 * Events a client reports to the online server.
 */
public class ClientEvents {
    public static String end_game = "end_game";
    public static String timeout = "timeout";
}
