/*
 * Holds one state code, which never changes; the constants are the codes AudioPlayerImpl reports.
 */
package com.lordavia.guitar.audio.model;

/**
 * A state reported by an AudioPlayer.
 */
public class PlaybackState {
    public static final int PREPARED = 2;
    public static final int PLAYING = 3;
    public static final int PAUSED = 4;
    public static final int COMPLETED = 5;

    private final int state;

    public PlaybackState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
