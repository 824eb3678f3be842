/*
 * Contract for a player of a single file. Callers set a data source, then control playback with
 * start, pause, seekTo and stop, while state changes and, during playback, positions in
 * milliseconds come back through the two listener interfaces.
 */
package com.lordavia.guitar.utils;

import com.lordavia.guitar.audio.model.PlaybackState;

/**
 * Plays one audio file and reports its state and, while playing, its position.
 */
public interface AudioPlayer {

    /** Opens and prepares the file; reports PREPARED when it can be played. */
    void setDataSource(String path);

    void start();

    void pause();

    /** Stops for good and frees the player. */
    void stop();

    boolean isPlaying();

    /** Length in ms, 0 when no file is prepared. */
    int getDuration();

    void seekTo(int ms);

    void setStateListener(StateListener listener);

    /** null stops the progress reports. */
    void setProgressListener(ProgressListener listener);

    interface StateListener {
        void onStateChanged(PlaybackState ps);
    }

    interface ProgressListener {
        void onProgress(int ms);
    }
}
