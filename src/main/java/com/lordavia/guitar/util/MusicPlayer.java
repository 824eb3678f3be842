/*
 * Plays instrument samples by view id and turns a played session into an audio file. load fills
 * one SoundPool and two index-aligned tables (raw resource id and pool sound id). playSound and
 * stopSound find the view through a cached index and, while recordStart is set, log timed Notes.
 * processRecording copies those Notes and mixes them on a worker thread into a raw PCM take file,
 * which saveToFile later reads back, optionally fades and writes as WAV or MP3. The pool, tables
 * and Note list are touched only under the instance lock, and both worker threads answer through
 * the main looper.
 */
package com.lordavia.guitar.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lordavia.guitar.player.PlayerCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * The sound engine. One SoundPool holds the note set of the chosen instrument and the four flap
 * sounds, played by view id ("stn1".."stn120", "flap1".."flap4"). While recording it notes each
 * sound played and stopped, mixes them into one PCM take and saves the take as WAV or MP3.
 * All sounds are 16-bit mono PCM at 22050 Hz.
 */
public class MusicPlayer {
    /** What playSound returns when nothing played. */
    public static final int NO_SOUND = -100;
    /**
     * Every sample is taken to have this rate; samples(), the WAV header and the MP3 encoder all
     * use it.
     */
    private static final int SAMPLE_RATE = 22050;
    private static final int NOTE_COUNT = 120;
    /**
     * Index 120 + k of the tables loads the raw resource FLAPS[k], so view "flap4" plays the
     * "thump" sample.
     */
    private static final String[] FLAPS = {"flap1", "flap2", "flap3", "thump"};

    private static MusicPlayer instance;

    private Context context;
    private SoundPool soundPool;
    /** Raw name prefix of the loaded set: "" classical, "eg_" electric, "sir_" the third set. */
    private String loadedPrefix;
    /** By sound index (0..119 notes, 120..123 flaps): the raw resource and its pool sound id. */
    private final int[] rawIds = new int[NOTE_COUNT + FLAPS.length];
    /**
     * Both arrays are refilled together in load, so index i of one always matches index i of the
     * other.
     */
    private final int[] soundIds = new int[NOTE_COUNT + FLAPS.length];
    /** View id -> sound index, -1 when the id names no sound. */
    private final SparseIntArray indexByView = new SparseIntArray();
    /**
     * Notes of the current or last take in play order; only startRecording or resetRecording
     * clears them, so processRecording copies the list but does not empty it.
     */
    private final List<Note> notes = new ArrayList<>();
    /** SystemClock.uptimeMillis() when recording started, -1 when not recording. */
    private long recordStart = -1;

    /** One recorded sound: offsets in ms from the start of the take. */
    private static class Note {
        final long start;
        final int rawId;
        final int streamId;
        /**
         * Stays -1 until stopSound is called for this stream; after that it is the offset in ms,
         * and mix cuts the sample there.
         */
        long stop = -1;

        Note(long start, int rawId, int streamId) {
            this.start = start;
            this.rawId = rawId;
            this.streamId = streamId;
        }
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /** A pool for short sounds: with AudioAttributes from API 21 on. */
    public static SoundPool newSoundPool(int maxStreams) {
        // SoundPool.Builder exists only from API 21; older devices get the constructor with the
        // music stream type and a quality argument of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new SoundPool.Builder().setMaxStreams(maxStreams)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .build();
        }
        return new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Loads the note set of typeMusic ("1" classical, "2" eg_, "3" sir_, anything else "1") and
     * the flaps. The set already loaded (for the same application) is kept; another one replaces it.
     */
    public synchronized void load(Context ctx, String typeMusic) {
        // Holding the application context rather than the caller's keeps no activity alive through
        // the singleton; the identity check below forces a reload for a new application object.
        Context app = ctx.getApplicationContext();
        // Example: "2" gives "eg_", "3" gives "sir_", and "1", null or any other value gives "",
        // because equals on a literal is false for null.
        String prefix = "2".equals(typeMusic) ? "eg_" : "3".equals(typeMusic) ? "sir_" : "";
        // Same prefix and same application: the existing pool and sound ids are reused and nothing
        // is reloaded.
        if (soundPool != null && prefix.equals(loadedPrefix) && app == context) {
            return;
        }
        if (soundPool != null) {
            // The old pool is released before it is replaced; every entry of soundIds is
            // overwritten below, so no old sound id survives.
            soundPool.release();
        }
        context = app;
        loadedPrefix = prefix;
        soundPool = newSoundPool(16);
        // Example: i = 45 gives string 45 / 20 = 2 ('c') and fret 45 % 20 + 1 = 6, so the name is
        // "c6", or "eg_c6" for the electric set; i = 121 gives FLAPS[1], "flap2".
        for (int i = 0; i < rawIds.length; i++) {
            // index = string * 20 + fret: letter a..f by string, number fret + 1
            String name = i < NOTE_COUNT ? prefix + (char) ('a' + i / 20) + (i % 20 + 1) : FLAPS[i - NOTE_COUNT];
            // The raw id is kept because mixing decodes the resource itself, not the pool's sound.
            rawIds[i] = app.getResources().getIdentifier(name, "raw", app.getPackageName());
            // SoundPool loads asynchronously: the id comes back at once, but the sound may stay
            // silent until decoding ends.
            soundIds[i] = soundPool.load(app, rawIds[i], 1);
        }
    }

    /** True once load() has made the pool (the samples may still be loading). */
    public synchronized boolean isLoaded() {
        return soundPool != null;
    }

    public synchronized void resume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    /** The pool, for tests (ShadowSoundPool). */
    @VisibleForTesting
    public synchronized SoundPool getSoundPool() {
        return soundPool;
    }

    /** Plays the sound of a view id; returns the stream id, or NO_SOUND when nothing played. */
    public synchronized int playSound(int viewId) {
        // Before any load there is no pool, so nothing can play.
        if (soundPool == null) {
            return NO_SOUND;
        }
        int index = soundIndex(viewId);
        if (index < 0) {
            return NO_SOUND;
        }
        // Full volume on both sides, priority 1, no loop, normal rate; SoundPool returns 0 when it
        // could not start a stream.
        int streamId = soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
        if (streamId == 0) {
            return NO_SOUND;
        }
        // A take is running when recordStart >= 0; a note played 1500 ms after startRecording is
        // logged with start 1500.
        if (recordStart >= 0) {
            notes.add(new Note(SystemClock.uptimeMillis() - recordStart, rawIds[index], streamId));
        }
        return streamId;
    }

    public synchronized void stopSound(int streamId) {
        soundPool.stop(streamId);
        // The stream is stopped even outside recording; only while recording are the open Notes on
        // this stream closed.
        if (recordStart >= 0) {
            for (Note note : notes) {
                // Only the first stop of a Note counts; later calls with the same stream id leave
                // it as it is.
                if (note.streamId == streamId && note.stop < 0) {
                    note.stop = SystemClock.uptimeMillis() - recordStart;
                }
            }
        }
    }

    /** "stnN" (1..120) -> N - 1, "flap1".."flap4" -> 120..123, else -1; cached per view id. */
    private int soundIndex(int viewId) {
        // -2 means "not cached yet" and -1 means "cached, no sound", so each view id is looked up
        // only once.
        int index = indexByView.get(viewId, -2);
        if (index == -2) {
            index = -1;
            try {
                String name = context.getResources().getResourceEntryName(viewId);
                // Up to three digits, then a range check: "stn7" gives 6, while "stn0" and
                // "stn121" give -1.
                if (name.matches("stn\\d{1,3}")) {
                    int n = Integer.parseInt(name.substring(3));
                    if (n >= 1 && n <= NOTE_COUNT) {
                        index = n - 1;
                    }
                } else if (name.matches("flap[1-4]")) {
                    // Char arithmetic: "flap3" gives 120 + '3' - '1' = 122.
                    index = NOTE_COUNT + name.charAt(4) - '1';
                }
            } catch (Resources.NotFoundException e) {
                // not a resource id: no sound
            }
            // Cached even when the result is -1, which includes ids that are not resources.
            indexByView.put(viewId, index);
        }
        return index;
    }

    public synchronized void startRecording() {
        // Starting again drops the previous take's notes.
        notes.clear();
        recordStart = SystemClock.uptimeMillis();
    }

    public synchronized void resetRecording() {
        notes.clear();
        recordStart = -1;
    }

    /**
     * Stops recording and mixes the recorded sounds into the take on a worker thread; answers on
     * the main thread, onFailure() when nothing was recorded or mixing failed.
     */
    public void processRecording(final PlayerCallbacks.OnSaveListener listener) {
        final List<Note> recorded;
        final long lengthMs;
        synchronized (this) {
            // Copied under the lock, so the worker mixes a fixed list while play and stop keep
            // writing to notes.
            recorded = new ArrayList<>(notes);
            // The take length is the time since startRecording, or 0 when not recording; in that
            // case mix sizes the take from the note lengths alone.
            lengthMs = recordStart < 0 ? 0 : SystemClock.uptimeMillis() - recordStart;
            recordStart = -1;
        }
        new Thread() {
            @Override
            public void run() {
                boolean mixed = false;
                try {
                    // An empty take is never mixed and answers onFailure, and so does any
                    // exception thrown while mixing.
                    if (!recorded.isEmpty()) {
                        mix(recorded, lengthMs);
                        mixed = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final boolean success = mixed;
                // The listener runs on the main thread, whichever thread finished the work.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Writes the take to getMusicAudiosDir/fileName on a worker thread: MP3 for a ".mp3" name,
     * WAV otherwise, with a linear fade in and out when asked. Answers the path, or "" on failure,
     * on the main thread.
     */
    public void saveToFile(final PlayerCallbacks.OnSaveTextListener listener, final String fileName,
                           final boolean fadeInOut) {
        new Thread() {
            @Override
            public void run() {
                String path = "";
                try {
                    // Reads the take file written by the last successful mix; when there is none,
                    // FileInputStream throws and the answer is "".
                    short[] pcm = toShorts(readAll(new FileInputStream(takeFile())));
                    if (fadeInOut) {
                        fade(pcm);
                    }
                    byte[] data = toBytes(pcm);
                    File file = new File(StoragePaths.getMusicAudiosDir(context), fileName);
                    // The check is case-sensitive, so "a.MP3" is written as WAV.
                    if (fileName.endsWith(".mp3")) {
                        writeMp3(file, data);
                    } else {
                        // A 44-byte header followed by the samples, so the WAV holds the take
                        // unchanged.
                        writeFile(file, wavHeader(data.length), data);
                    }
                    // path stays "" unless every step above succeeded.
                    path = file.getPath();
                } catch (Throwable e) {
                    // also a device without javax.sound (the MP3 encoder needs it)
                    e.printStackTrace();
                }
                final String saved = path;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaved(saved);
                    }
                });
            }
        }.start();
    }

    private File takeFile() {
        // One fixed file in the temp dir, overwritten by each mix.
        return new File(StoragePaths.getRecordTempDir(context), "take.pcm");
    }

    /** Adds each note at its offset, cut where it was stopped; the take lasts to the stop or the last note end. */
    private void mix(List<Note> recorded, long lengthMs) throws IOException {
        // Decoded samples keyed by raw id, so each sound is read once per mix however often it was
        // played.
        SparseArray<short[]> sounds = new SparseArray<>();
        int length = samples(lengthMs);
        for (Note note : recorded) {
            if (sounds.get(note.rawId) == null) {
                sounds.put(note.rawId, rawPcm(note.rawId));
            }
            // length grows to cover each note's end. A note at 2000 ms (44100 samples) with a full
            // 11025-sample sound needs 55125 samples, even if the take was stopped earlier.
            length = Math.max(length, samples(note.start) + playedLength(note, sounds.get(note.rawId)));
        }
        // Summed in int so that overlapping notes cannot wrap a short before clamping.
        int[] sum = new int[length];
        for (Note note : recorded) {
            short[] pcm = sounds.get(note.rawId);
            int at = samples(note.start);
            // at + i stays below length, because the first pass sized length for this same end.
            for (int i = playedLength(note, pcm) - 1; i >= 0; i--) {
                sum[at + i] += pcm[i];
            }
        }
        short[] take = new short[length];
        for (int i = 0; i < length; i++) {
            // Clamps to the 16-bit range: a sum of 40000 becomes 32767 and -40000 becomes -32768.
            take[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
        }
        writeFile(takeFile(), toBytes(take));
    }

    private static int samples(long ms) {
        // Truncates: 250 ms gives 250 * 22050 / 1000 = 5512 samples. Long math keeps ms * 22050
        // from overflowing int.
        return (int) (ms * SAMPLE_RATE / 1000);
    }

    private static int playedLength(Note note, short[] pcm) {
        // Never stopped, so the whole sample plays.
        if (note.stop < 0) {
            return pcm.length;
        }
        // When stopped, the played span in samples, capped by the sample length and never
        // negative; start 100 ms and stop 300 ms give 6615 - 2205 = 4410.
        return Math.max(0, Math.min(pcm.length, samples(note.stop) - samples(note.start)));
    }

    /** The samples of a raw WAV, decoded once into its PCM cache file. */
    private short[] rawPcm(int rawId) throws IOException {
        // The cache file is keyed by raw id; once it is written, later mixes read it and skip the
        // WAV parse.
        File cache = new File(StoragePaths.getRawPcmPath(rawId, context));
        if (!cache.exists()) {
            // Only the data chunk's bytes are stored, so the cache is bare PCM that toShorts reads
            // directly.
            writeFile(cache, wavData(readAll(context.getResources().openRawResource(rawId))));
        }
        return toShorts(readAll(new FileInputStream(cache)));
    }

    /** The bytes of a RIFF WAV's "data" chunk. */
    private static byte[] wavData(byte[] wav) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header to the first chunk; each chunk starts with a 4-byte id and
        // a little-endian 4-byte size.
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int size = buffer.getInt(pos + 4);
            if (new String(wav, pos, 4, "US-ASCII").equals("data")) {
                // Clipped to the array end when the size field claims more bytes than exist.
                return Arrays.copyOfRange(wav, pos + 8, Math.min(wav.length, pos + 8 + size));
            }
            // Chunks are padded to an even length, so an odd size skips one more byte: a 17-byte
            // chunk moves pos by 8 + 17 + 1 = 26.
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // 36 + dataLength is the RIFF size, which is the 44-byte header minus the 8 bytes of
        // "RIFF" and this field. A 16-byte fmt chunk follows: PCM format 1, one channel, 22050 Hz,
        // 44100 bytes per second, 2 bytes per frame, 16 bits.
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLength);
        return header.array();
    }

    private static void writeMp3(File file, byte[] pcm) throws IOException {
        // The input is described as 22050 Hz, 16-bit, one channel, signed and little-endian,
        // matching what toBytes produces.
        LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false), 64,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Feeds the PCM in encoder-sized chunks, and the last one may be shorter: with a chunk
            // of 4608, 10000 bytes go in as 4608, 4608 and 784.
            for (int off = 0; off < pcm.length; off += chunk) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), mp3));
            }
            // encodeFinish flushes the frames the encoder still buffers; without it the end of the
            // take would be missing.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
            out.close();
        }
    }

    /** Linear fade in and out over 0.5 s each, or a tenth of the take when that is shorter. */
    private static void fade(short[] pcm) {
        // A 3-second take (66150 samples) gives n = min(11025, 6615) = 6615; a 1-minute take gives
        // 11025.
        int n = Math.min(SAMPLE_RATE / 2, pcm.length / 10);
        for (int i = 0; i < n; i++) {
            // Multiplying before dividing keeps integer precision. The factor i / n rises from 0
            // to just under 1, and the end mirrors it, so the last sample is silenced; since n is
            // at most a tenth of the take, the two ranges never overlap.
            pcm[i] = (short) (pcm[i] * i / n);
            pcm[pcm.length - 1 - i] = (short) (pcm[pcm.length - 1 - i] * i / n);
        }
    }

    private static short[] toShorts(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static byte[] toBytes(short[] samples) {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(samples);
        return buffer.array();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until -1 at the end of the stream; finally closes the stream either way.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Overwrites the file and writes the parts back to back, as the WAV header and then the data.
     */
    private static void writeFile(File file, byte[]... parts) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            for (byte[] part : parts) {
                out.write(part);
            }
        } finally {
            out.close();
        }
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
