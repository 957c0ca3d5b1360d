package com.galmemex.foxandgeese.util;

/**
 * The "message" values of the JSON objects that servers hand to their listeners.
 */
public class Messages {
    public static final String transition = "transition";
    public static final String giveup_me = "giveup_me";
    public static final String left_room = "left_room";
    public static final String game_over = "game_over";
    public static final String connection_error = "connection_error";
    public static final String tie_request = "tie_request";
    public static final String tie_yes = "tie_yes";
    public static final String tie_no = "tie_no";
    public static final String game_give_up_opponent = "game_give_up_opponent";
    public static final String lost_internet_connection = "lost_internet_connection";
    public static final String restore_game = "restore_game";
    public static final String time_out = "time_out";
    // online pairing, team choice, chat and emojis
    public static final String paired = "paired";
    public static final String team = "team";
    public static final String start_game = "start_game";
    public static final String chat = "chat";
    public static final String emoji = "emoji";
}
