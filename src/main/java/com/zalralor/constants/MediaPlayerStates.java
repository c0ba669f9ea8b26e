package com.zalralor.constants;

/**
 * The media player's states, sent to its observers.
 */
public enum MediaPlayerStates {
    IDLE, LOADING, PLAYING, PAUSED, COMPLETED, REFRESH_TITLE, DESTROYED, SHOW_NEXT, HIDE_NEXT,
    REWIND_PLUS, REWIND_MINUS
}
