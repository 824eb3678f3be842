/*
 * Wraps one MediaPlayer. setDataSource prepares it synchronously and marks it prepared. start
 * plays it and begins a main-thread task that reposts itself to report the position. pause, stop
 * and completion cancel that task. stop releases the MediaPlayer, and the prepared flag then keeps
 * the guarded methods from touching it again. The expected order is setDataSource, then
 * start/pause/seekTo, then stop last.
 */
package com.lordavia.guitar.audio.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.guitar.audio.model.PlaybackState;
import com.lordavia.guitar.utils.AudioPlayer;

/**
 * AudioPlayer over MediaPlayer. Listeners are called on the main thread; the position is reported
 * every 200 ms while playing.
 */
public class AudioPlayerImpl implements AudioPlayer {
    private static final int PROGRESS_INTERVAL_MS = 200;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StateListener stateListener;
    private ProgressListener progressListener;
    /**
     * Set only once prepare succeeds, and cleared by stop. start, isPlaying, getDuration and
     * seekTo check it first.
     */
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null) {
                progressListener.onProgress(mediaPlayer.getCurrentPosition());
            }
            // Reposting keeps the reports running every 200 ms until removeCallbacks cancels them.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public AudioPlayerImpl() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the position reports before COMPLETED is reported.
                handler.removeCallbacks(progressTask);
                report(PlaybackState.COMPLETED);
            }
        });
    }

    @Override
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the file is ready. On failure prepared stays
            // false, so start does nothing.
            mediaPlayer.prepare();
            prepared = true;
            report(PlaybackState.PREPARED);
        } catch (Exception e) {
            // a missing or unreadable file: nothing to play
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        report(PlaybackState.PLAYING);
        // Removing first means a second start while playing does not run two report loops.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(progressTask);
        // PAUSED is reported only when playback was actually running.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            report(PlaybackState.PAUSED);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        mediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // Returns 0 before preparation or after stop.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    @Override
    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    private void report(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(new PlaybackState(state));
        }
    }
}
