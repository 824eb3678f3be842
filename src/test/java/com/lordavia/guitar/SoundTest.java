/*
 * Drives the guitar's sound engine, both through the chord screen and directly. The tests check
 * which raw sounds a SoundPool shadow saw played, the samples and header of saved WAV takes, the
 * frame chain of a saved MP3, the mix of overlapping, stopped and faded notes, and both ways into
 * the metronome. Most tests start from chord(), which loads sound set "1" and lays out the screen;
 * touch and record then feed it taps while the main looper's clock is advanced by hand. Processing
 * and saving finish asynchronously, so await alternates looper time with real sleeps until a
 * dialog, toast or callback appears. MusicPlayer is one shared instance, so each test loads it
 * again before use.
 */
package com.lordavia.guitar;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.FileSaveDialog;
import com.lordavia.common.widget.PlayerDialog;
import com.lordavia.guitar.player.PlayerCallbacks;
import com.lordavia.guitar.util.MusicPlayer;
import com.lordavia.guitar.util.StoragePaths;
import com.lordavia.guitar.utils.MusicJson;
import com.lordavia.guitar.utils.NoteEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sound engine through the chord screen: notes, recording, saving, metronome. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /**
     * The Robolectric application, used for preferences, resources and storage paths.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chordScreenPlaysTheNoteOfEachTouchedStringAndFlap() {
        ChordActivity chord = chord();
        touch(chord, 1); // chord C: string 1 at fret 1
        touch(chord, 5); // muted
        // The flap is touched on its own view with a bare ACTION_DOWN at (1, 1) and no matching up
        // event.
        chord.findViewById(R.id.flap4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowSoundPool pool = shadowOf(MusicPlayer.getInstance().getSoundPool());
        // In the id mapping checked in playSoundMapsViewIdsOfEachSet, b sounds belong to the
        // second block of string ids, so this is string 1's fretted note; thump is flap4's sound.
        assertTrue(pool.wasResourcePlayed(R.raw.b2));
        assertTrue(pool.wasResourcePlayed(R.raw.thump));
        // f1 opens the sixth block of string ids; string 5 was touched, but the chord mutes it, so
        // it must stay silent.
        assertFalse(pool.wasResourcePlayed(R.raw.f1));
    }

    @Test
    public void playSoundMapsViewIdsOfEachSet() {
        // Each row pairs a sound-set id with the prefix its string sounds carry in raw resource
        // names; set 1 has no prefix.
        String[][] sets = {{"1", ""}, {"2", "eg_"}, {"3", "sir_"}};
        for (String[] set : sets) {
            MusicPlayer.getInstance().load(app, set[0]);
            // String ids run in blocks of twenty: stn1 and stn20 are the first and last of the a
            // block, stn21 starts the b block, and stn120 ends the f block.
            int[] ids = {R.id.stn1, R.id.stn20, R.id.stn21, R.id.stn120, R.id.flap1, R.id.flap3, R.id.flap4};
            String[] raws = {"a1", "a20", "b1", "f20", "flap1", "flap3", "thump"};
            for (int i = 0; i < ids.length; i++) {
                // Every mapped id returns 1 here.
                assertEquals(1, MusicPlayer.getInstance().playSound(ids[i]));
                // Only the first four ids are strings and take the set's prefix; flaps and thump
                // use the same resources in every set, so set 2 plays eg_b1 for stn21 but plain
                // flap1 for flap1.
                String raw = i < 4 ? set[1] + raws[i] : raws[i];
                // The resource id is found by name, so a missing resource gives 0 and fails with
                // the raw name as the message.
                assertTrue(raw, shadowOf(MusicPlayer.getInstance().getSoundPool())
                        .wasResourcePlayed(app.getResources().getIdentifier(raw, "raw", app.getPackageName())));
            }
        }
        // Ids without a sound, here the record button and 0, return -100.
        assertEquals(-100, MusicPlayer.getInstance().playSound(R.id.record));
        assertEquals(-100, MusicPlayer.getInstance().playSound(0));
    }

    @Test
    public void recordedTakeIsSavedAsWavAndOpensInThePlayer() throws Exception {
        ChordActivity chord = chord();
        // record() saves under the given name in the music audios directory with a .wav suffix.
        File wav = new File(StoragePaths.getMusicAudiosDir(app), "take1.wav");
        record(chord, "take1", 0, false);
        // 26460 samples is 1.2 s at 22050 Hz, the rate wav() also checks.
        short[] pcm = wav(wav, 26460); // 1.2 s
        short[] a1 = raw(R.raw.a1), b2 = raw(R.raw.b2);
        // Taps at 100 and 600 ms put a1 at sample 2205 and b2 at 13230 (0.1 and 0.6 times 22050).
        // Every other sample must be exactly zero, so no gain, resampling or overlap is allowed.
        for (int i = 0; i < pcm.length; i++) {
            int expected = i >= 2205 && i < 2205 + a1.length ? a1[i - 2205]
                    : i >= 13230 && i < 13230 + b2.length ? b2[i - 13230] : 0;
            assertEquals("sample " + i, expected, pcm[i]);
        }
        // The take is also stored as note-event JSON, as the only file in the player directory.
        File[] txt = StoragePaths.getExternalPlayerDir(app).listFiles();
        assertEquals(1, txt.length);
        Map<Long, List<NoteEvent>> take = MusicJson.fromJson(new String(Files.readAllBytes(txt[0].toPath())));
        assertEquals(3, take.size()); // with the empty end mark
        // Flattening the events in key order gives string:fret pairs; the end mark adds none.
        assertEquals("[0:0, 1:21]", take.values().stream().flatMap(List::stream)
                .map(n -> n.getString() + ":" + n.getFret()).collect(Collectors.toList()).toString());

        // After a successful save, the player dialog shows the file path.
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof PlayerDialog && player.isShowing());
        assertEquals(wav.getPath(), ((TextView) player.findViewById(R.id.tvFileName)).getText().toString());
        // Play hands the take to MainActivity as JSON under chordRecordJson, with the same three
        // keys.
        player.findViewById(R.id.btnPlay).performClick();
        Intent main = shadowOf(chord).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, MusicJson.fromJson(main.getStringExtra("chordRecordJson")).size());
    }

    @Test
    public void mp3TakeAndFailedSave() throws Exception {
        ChordActivity chord = chord();
        // Type 1 selects mp3, and fade is turned on.
        record(chord, "take2", 1, true);
        byte[] mp3 = Files.readAllBytes(new File(StoragePaths.getMusicAudiosDir(app), "take2.mp3").toPath());
        int[] rates = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int frames = 0;
        // Walks the file frame by frame from offset 0; the loop stops when fewer than four bytes
        // remain, so a trailing partial header is not checked.
        for (int i = 0; i + 3 < mp3.length; frames++) {
            // The second byte's low bit is masked off, so frames with and without CRC both match
            // the sync and version check.
            assertEquals(0xFFF2, ((mp3[i] & 0xFF) << 8 | mp3[i + 1] & 0xFE)); // MPEG-2 layer III
            // The next frame starts 72000 × bitrate / 22050 bytes later, plus the padding bit; the
            // bitrate index is the third byte's high nibble. At index 4, 72000 × 32 / 22050 gives
            // 104 bytes.
            i += 72000 * rates[(mp3[i + 2] >> 4) & 15] / 22050 + ((mp3[i + 2] >> 1) & 1);
        }
        // Each frame holds 576 samples at 22050 Hz, so the frame count must cover the 1.2 s take
        // to within 0.15 s.
        assertEquals(1.2, frames * 576 / 22050.0, 0.15);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayerDialog);

        // Dismissed so the next check can tell whether a new player dialog appears.
        ShadowDialog.getLatestDialog().dismiss();
        // A name with a directory part is expected to fail saving: a save-failed toast and no new
        // player dialog.
        record(chord, "no/such", 1, false);
        assertEquals(chord.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PlayerDialog);
    }

    @Test
    public void emptyTakeShowsNoDialogAndFailedProcessingSaysSo() throws Exception {
        ChordActivity chord = chord();
        // Starting and stopping with no tap in between gives an empty take, which must open no
        // dialog at all.
        chord.findViewById(R.id.record).performClick();
        shadowOf(getMainLooper()).idle();
        chord.findViewById(R.id.record).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // The decode cache directory is the parent of a1's raw PCM path.
        File cache = new File(StoragePaths.getRawPcmPath(R.raw.a1, app)).getParentFile();
        // Replacing it with a plain file leaves nowhere to write decoded PCM, so processing the
        // next take must fail.
        assertTrue(cache.delete() && cache.createNewFile()); // the decode cannot be written
        chord.findViewById(R.id.record).performClick();
        shadowOf(getMainLooper()).idle();
        touch(chord, 0);
        chord.findViewById(R.id.record).performClick();
        // Failure is reported asynchronously, so the test waits for any toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(chord.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // The progress dialog shown for processing is closed again on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mixAddsOverlapsCutsStoppedNotesReusesTheCacheAndFades() throws Exception {
        MusicPlayer player = MusicPlayer.getInstance();
        player.load(app, "1");
        // 13230 bytes hold 6615 samples, 0.3 s at 22050 Hz, all set to 20000.
        ByteBuffer loud = ByteBuffer.allocate(13230).order(ByteOrder.LITTLE_ENDIAN); // 0.3 s as the decoded a1
        while (loud.hasRemaining()) {
            loud.putShort((short) 20000);
        }
        // Writing the cache file before recording makes the engine use it as a1's decoded PCM, so
        // a1's samples are known exactly.
        Files.write(new File(StoragePaths.getRawPcmPath(R.raw.a1, app)).toPath(), loud.array());
        // Timeline: stn1 at 0 and 100 ms, stn21 at 500 ms, stopped at 600 ms.
        player.startRecording();
        player.playSound(R.id.stn1);
        idle(100);
        player.playSound(R.id.stn1);
        idle(400);
        int stream = player.playSound(R.id.stn21);
        idle(100);
        // Stopping cuts b1 at 600 ms, sample 13230, which is the length the save expects.
        player.stopSound(stream);
        short[] b1 = raw(R.raw.b1), pcm = save(player, "mix.wav", false, 13230); // to the last note's end
        for (int i : new int[]{1000, 2204, 2205, 6614, 6615, 8819, 8820, 11024, 11025, 12000, 13229}) {
            // Trace: before 2205 only the first a1 plays (20000). From 2205 to 6615 both overlap,
            // and 40000 clamps to 32767. From 6615 the second plays alone until 8820. Then silence
            // until b1 starts at 11025, read from its sample 0.
            int expected = i < 2205 || i >= 6615 && i < 8820 ? 20000 : i < 6615 ? 32767 : i < 11025 ? 0 : b1[i - 11025];
            assertEquals("sample " + i, expected, pcm[i]);
        }
        // The same recording is saved a second time, now with fade on.
        short[] faded = save(player, "fade.wav", true, 13230); // over a tenth of the take: 1323 samples
        assertEquals(0, faded[0]);
        // Fade-in scales sample i by i/1323 in integer arithmetic: 20000 × 661 / 1323 = 9992.
        assertEquals(20000 * 661 / 1323, faded[661]);
        // At 1323 the fade-in is over, and the full 20000 returns.
        assertEquals(20000, faded[1323]);
        // Samples in the middle of the take are untouched.
        assertEquals(pcm[5000], faded[5000]);
        // Fade-out scales by the samples left to the last index: sample 12500 is b1[1475], and
        // 13229 − 12500 = 729.
        assertEquals(b1[1475] * 729 / 1323, faded[12500]);
        // The last sample fades to zero.
        assertEquals(0, faded[13229]);
    }

    @Test
    public void chordMetronomeButtonTicksAtDefaultBpmWithAccentedBars() throws Exception {
        // Set before the screen opens, so the metronome starts at 400 BPM.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("default_bpm", 400).commit();
        ChordActivity chord = chord();
        chord.findViewById(R.id.metronome).performClick();
        // Both fields are private and read by reflection: BaseActivity's metronome, then its
        // engine.
        Metronome2 engine = field(field(chord, BaseActivity.class, "metronome"), "engine");
        ShadowSoundPool ticks = shadowOf((SoundPool) field(engine, "soundPool"));
        assertEquals(400, engine.getBpm());
        Thread.sleep(900); // 150 ms a beat
        chord.findViewById(R.id.metronome).performClick(); // stop() ends the thread
        assertFalse(engine.isRunning());
        int accents = ticks.getResourcePlaybacks(R.raw.metronome_accent).size();
        int beats = ticks.getResourcePlaybacks(R.raw.metronome_beat).size();
        assertTrue(accents + beats >= 5);
        // One accent starts each bar of four, the first beat included: 6 ticks give (6 + 3) / 4 =
        // 2 accents.
        assertEquals((accents + beats + 3) / 4, accents);
        // Waiting longer than a beat after stopping checks that no tick follows.
        Thread.sleep(200);
        assertEquals(beats, ticks.getResourcePlaybacks(R.raw.metronome_beat).size());
    }

    @Test
    public void longPressOpensTheTempoScreenWhichSavesTheTempoAndStartsStops() throws Exception {
        ChordActivity chord = chord();
        // A long press starts the tempo screen, which is built from the captured intent.
        chord.findViewById(R.id.metronome).performLongClick();
        Intent intent = shadowOf(chord).getNextStartedActivity();
        Metronome screen = Robolectric.buildActivity(Metronome.class, intent).setup().get();
        ((SeekBar) screen.findViewById(R.id.metronome_seek)).setProgress(150 - 30);
        // The seek bar's progress is offset by 30 BPM, so 120 gives 150, stored as default_bpm.
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(app).getInt("default_bpm", 0));
        assertEquals("150 BPM", ((TextView) screen.findViewById(R.id.metronome_bpm)).getText().toString());
        Metronome2 engine = field(field(screen, BaseActivity.class, "metronome"), "engine");
        // The toggle starts and stops the screen's own engine at the stored tempo.
        screen.findViewById(R.id.metronome_toggle).performClick();
        assertTrue(engine.isRunning());
        assertEquals(150, engine.getBpm());
        screen.findViewById(R.id.metronome_toggle).performClick();
        assertFalse(engine.isRunning());
    }

    /** The chord screen without guide or countdown, on an engine loaded as at process start. */
    private ChordActivity chord() {
        // Turning chord_first off in PRE_DEFAULT keeps the first-use guide from opening over the
        // screen.
        app.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit().putBoolean("chord_first", false).commit();
        MusicPlayer.getInstance().load(app, "1");
        Intent intent = new Intent(app, ChordActivity.class).putExtra("recording_ready_state", 0);
        ChordActivity chord = Robolectric.buildActivity(ChordActivity.class, intent).setup().get();
        // Runs posted work so the first layout and start-up tasks finish before the choreographer
        // is paused.
        shadowOf(getMainLooper()).idle();
        ShadowChoreographer.setPaused(true); // laid out; string animations now leave the clock alone
        return chord;
    }

    /** Taps string s (0 = high E). */
    private static void touch(ChordActivity chord, int s) {
        // The strings are the parent's children in string order; touching through the parent lets
        // its handler pick the string under the point.
        View parent = chord.findViewById(R.id.parent);
        View string = ((ViewGroup) parent).getChildAt(s);
        // 10 px in from the string's left edge, at its vertical centre.
        float x = string.getLeft() + 10, y = (string.getTop() + string.getBottom()) / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Records strings 0, 1 at 100, 600 ms of a 1.2 s take, saves it as name, type 0 wav / 1 mp3. */
    private static void record(ChordActivity chord, String name, int type, boolean fade) throws Exception {
        // The first click starts recording.
        chord.findViewById(R.id.record).performClick();
        shadowOf(getMainLooper()).idle();
        Thread.sleep(30); // the performance's 25 ms keys come from the wall clock
        // With the sleeps, looper time reaches 100, 600 and 1200 ms: the two taps and the end of
        // the take that the WAV check expects.
        idle(100);
        touch(chord, 0);
        Thread.sleep(30);
        idle(500);
        touch(chord, 1);
        Thread.sleep(30);
        idle(600);
        // The second click stops recording and starts processing behind a progress dialog.
        chord.findViewById(R.id.record).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof AdProgressDialog && progress.isShowing());
        await(() -> ShadowDialog.getLatestDialog() instanceof FileSaveDialog);
        Dialog save = ShadowDialog.getLatestDialog();
        // The progress dialog must be closed before the save dialog is used.
        assertFalse(progress.isShowing());
        ((EditText) save.findViewById(R.id.filename)).setText(name);
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(type);
        ((CheckBox) save.findViewById(R.id.rbFadeInOut)).setChecked(fade);
        save.findViewById(R.id.save).performClick();
        // The wait ends once the progress dialog is closed, whether the save succeeded or failed.
        await(() -> !progress.isShowing());
    }

    private static short[] save(MusicPlayer player, String name, boolean fade, int samples) throws Exception {
        // A one-element array, so the anonymous callbacks can set the result path.
        String[] path = {null};
        player.processRecording(new PlayerCallbacks.OnSaveListener() {
            @Override
            public void onSuccess() {
                // Saving starts only after processing succeeds; its callback receives the saved
                // path.
                player.saveToFile(saved -> path[0] = saved, name, fade);
            }

            @Override
            public void onFailure() {
                // An empty path ends the wait and makes the read in wav() fail the test.
                path[0] = "";
            }
        });
        await(() -> path[0] != null);
        return wav(new File(path[0]), samples);
    }

    /** The samples of a saved WAV, after its header. */
    private static short[] wav(File file, int samples) throws Exception {
        // Checks a 44-byte RIFF header for 16-bit mono PCM at 22050 Hz before returning the
        // samples.
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 8 to 15 end in a space, which is why two spaces come before data.
        assertEquals("RIFF WAVEfmt  data", new String(data.array(), 0, 4) + " " + new String(data.array(), 8, 8)
                + " " + new String(data.array(), 36, 4));
        // The RIFF size counts the 36 header bytes after that field plus the data.
        assertEquals(36 + samples * 2, data.getInt(4));
        // Read little-endian, format 1 and channel count 1 together form 0x10001.
        assertEquals(0x10001, data.getInt(20)); // PCM, mono
        assertEquals(22050, data.getInt(24));
        assertEquals(16, data.getShort(34));
        assertEquals(samples * 2, data.getInt(40));
        return shorts(data.array(), samples);
    }

    private short[] raw(int id) throws Exception {
        try (InputStream in = app.getResources().openRawResource(id)) {
            // available() is taken as the whole resource length; the assert catches a short read.
            byte[] wav = new byte[in.available()];
            assertEquals(wav.length, in.read(wav));
            // Assumes a 44-byte header, like the saved files.
            return shorts(wav, (wav.length - 44) / 2);
        }
    }

    /** Samples after a 44-byte header. */
    private static short[] shorts(byte[] wav, int count) {
        short[] pcm = new short[count];
        // slice() yields a big-endian buffer starting at the header's end, so the order is set
        // after slicing.
        ByteBuffer.wrap(wav, 44, count * 2).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    private static void idle(long ms) {
        // Advances only the main looper's virtual clock; other threads run on real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(Supplier<Boolean> done) throws InterruptedException {
        // At most 500 rounds, about 5 s of real and 5 s of looper time; after that the final
        // assert fails.
        for (int i = 0; i < 500 && !done.get(); i++) {
            idle(10); // a shown dialog's traversal waits for a frame
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    private static <T> T field(Object owner, String name) throws Exception {
        // Looks the field up on the runtime class, so a field declared in a superclass needs the
        // three-argument form.
        return field(owner, owner.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, which is why
        // BaseActivity is passed for its field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
