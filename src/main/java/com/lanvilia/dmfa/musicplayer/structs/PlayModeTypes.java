package com.lanvilia.dmfa.musicplayer.structs;

/**
 * Three independent pairs: shuffle, repeat and the player state.
 */
public enum PlayModeTypes {
    /**
     * Each pair is an on/off choice; a mode holds one member from each pair.
     */
    shuffle_on,
    shuffle_off,
    repeat_on,
    repeat_off,
    player_playing,
    player_paused
}
