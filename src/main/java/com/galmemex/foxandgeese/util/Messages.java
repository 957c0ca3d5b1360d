package com.galmemex.foxandgeese.util;

/**
 * The "message" values of the JSON objects that servers hand to their listeners.
 */
public class Messages {
    public static String transition = "transition";
    public static String giveup_me = "giveup_me";
    public static String left_room = "left_room";
    public static String game_over = "game_over";
    public static String connection_error = "connection_error";
    public static String tie_request = "tie_request";
    public static String tie_yes = "tie_yes";
    public static String tie_no = "tie_no";
    public static String game_give_up_opponent = "game_give_up_opponent";
    public static String lost_internet_connection = "lost_internet_connection";
    public static String restore_game = "restore_game";
    public static String time_out = "time_out";
    // online pairing, team choice, chat and emojis
    public static String paired = "paired";
    public static String team = "team";
    public static String start_game = "start_game";
    public static String chat = "chat";
    public static String emoji = "emoji";
}
