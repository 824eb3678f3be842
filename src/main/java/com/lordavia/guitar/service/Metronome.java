/*
 * Wraps Metronome2 for callers. The constructor loads the accent and beat samples into a small
 * SoundPool, start runs the engine on a fresh thread, and stop clears the engine's running flag
 * and waits for that thread to end. The engine's running flag and the thread field are the shared
 * state, and start does nothing while the engine reports running.
 */
package com.lordavia.guitar.service;

import android.content.Context;
import android.media.SoundPool;

import com.lordavia.guitar.Metronome2;
import com.lordavia.guitar.R;
import com.lordavia.guitar.util.MusicPlayer;

/**
 * The metronome: Metronome2 ticks on its own thread through a SoundPool with an accent and a
 * beat sound.
 */
public class Metronome {
    private final Metronome2 engine;
    private Thread thread;

    public Metronome(Context context) {
        // Two streams, so an accent and a beat can sound at the same moment.
        SoundPool soundPool = MusicPlayer.newSoundPool(2);
        int accentId = soundPool.load(context, R.raw.metronome_accent, 1);
        int beatId = soundPool.load(context, R.raw.metronome_beat, 1);
        engine = new Metronome2(soundPool, accentId, beatId);
    }

    public boolean isPlaying() {
        return engine.isRunning();
    }

    public void setBpm(int bpm) {
        engine.setBpm(bpm);
    }

    public void start() {
        if (engine.isRunning()) {
            return;
        }
        engine.setRunning(true);
        // A Thread can be started only once, so each start makes a new one around the same engine.
        thread = new Thread(engine);
        thread.start();
    }

    public void stop() {
        engine.setRunning(false);
        if (thread == null) {
            return;
        }
        // run() sets running itself when it begins, so a stop right after start is repeated until
        // the thread has ended; the interrupt cuts the beat's sleep short
        while (thread.isAlive()) {
            engine.setRunning(false);
            thread.interrupt();
            try {
                thread.join(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        thread = null;
    }
}
