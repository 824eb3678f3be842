/*
 * Plays a metronome on whatever thread runs it. run loops while the running flag is set: it plays
 * the accent sound on the first beat of each bar and the normal sound on the other beats, then
 * sleeps for one beat. Tempo, beats per bar and volume are set through chainable setters and are
 * read again on every beat. Calling setRunning(false) from another thread ends the loop after the
 * current sleep.
 */
package com.lordavia.guitar;

import android.media.SoundPool;

/**
 * 节拍器播放线程
 */
public class Metronome2 implements Runnable {

    private SoundPool soundPool; //音频播放工具
    private int accentSoundId; //重拍
    private int normalSoundId; //普通拍
    private int bpm = 120; //速度     每分钟跳动的次数
    private int beatsPerBar = 4; //节拍
    /**
     * Stored as a fraction from 0 to 1, which SoundPool.play expects; setVolume takes 0 to 100 and
     * divides by 100.
     */
    private float volume = 1f; //音量 0-100 ，默认音量是满值（100）
    /**
     * Volatile so that a stop request made on another thread is seen by the loop.
     */
    private volatile boolean running = false;  //判断是否在运行

    public Metronome2(SoundPool soundPool, int accentSoundId, int normalSoundId) {
        this.soundPool = soundPool;
        this.accentSoundId = accentSoundId;
        this.normalSoundId = normalSoundId;
    }

    /**
     * 获取每分钟的节拍次数
     *
     * @return bpm
     */
    public int getBpm() {
        return this.bpm;
    }

    public Metronome2 setBpm(int v) {
        // Clamped to the range 30 to 500, so 10 becomes 30 and 900 becomes 500.
        if (v < 30) {
            v = 30;
        }
        if (v > 500) {
            v = 500;
        }
        this.bpm = v;
        return this;
    }

    public int getBeatsPerBar() {
        return this.beatsPerBar;
    }

    public Metronome2 setBeatsPerBar(int v) {
        // Zero or a negative value falls back to 4 beats rather than being clamped.
        if (v < 1) {
            v = 4;
        }
        this.beatsPerBar = v;
        return this;
    }


    public float getVolume() {
        return this.volume;
    }

    public Metronome2 setVolume(int v) {
        // Values outside 0 to 100 reset to full volume. For example, 150 gives 1.0f, while 50
        // gives 0.5f.
        if (v < 0 || v > 100) {
            v = 100;
        }
        this.volume = 1.0f * v / 100;
        return this;
    }

    /**
     * 是否是运行状态
     *
     * @return 运行状态
     */
    public boolean isRunning() {
        return this.running;
    }

    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }


    @Override
    public void run() {
        this.running = true;
        long n = 0;
        while (this.running) {
            // Beat counter n starts at 0, so with 4 beats per bar, beats 0, 4, 8 and so on are
            // accented.
            if (n % this.beatsPerBar == 0) {
                soundPool.play(accentSoundId, volume, volume, 0, 0, 1.0f);
            } else {
                soundPool.play(normalSoundId, volume, volume, 0, 0, 1.0f);
            }
            try {
                // The beat length is integer milliseconds: 120 bpm gives 500 ms and 500 bpm gives
                // 120 ms. An interrupt only cuts the current sleep short; the loop keeps going.
                Thread.sleep(60 * 1000 / bpm);
            } catch (InterruptedException ignored) {
            }
            n++;
        }
    }
}
