/*
 * Robolectric tests that drive MainActivity with fretboard touches, clicks, SharedPreferences and
 * launch intents, then read the effects back through shadows: sounds recorded by the MusicPlayer's
 * SoundPool, stream stops noted by StopShadow, vibration, string animations, dialogs and started
 * activities. Each test first resets the sound engine and pauses choreographer frames in
 * freshSoundEngine. It writes its preferences before launch(), or before a pause/resume cycle,
 * because the activity reads them then. launch() also lays the screen out at 800x480 so touch()
 * has real view bounds. Time advances only through idle(), one millisecond per step.
 */
package com.lordavia.guitar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.FileSaveDialog;
import com.lordavia.common.widget.PlayerDialog;
import com.lordavia.common.widget.TimeDialog;
import com.lordavia.guitar.util.MusicPlayer;
import com.lordavia.guitar.util.StoragePaths;
import com.lordavia.guitar.utils.MusicJson;
import com.lordavia.guitar.utils.NoteEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.obtain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StopShadow.class)
public class MainActivityTest {
    /**
     * Maps string index 0..5 to the string views touch() aims at; stringN in a raw sound name and
     * stringlineN+1 belong to index N, e.g. index 4 to stringline5.
     */
    private static final int[] STN = {R.id.stn1, R.id.stn2, R.id.stn3, R.id.stn4, R.id.stn5, R.id.stn6};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Notes SoundPool.stop, which Robolectric's pool ignores (its stream id is always 1). */
    @Implements(SoundPool.class)
    public static class StopShadow extends ShadowSoundPool {
        /**
         * Static because Robolectric creates the shadow instances itself; cleared before every
         * test, so it holds only that test's stops, each recorded as stream id 1.
         */
        static final List<Integer> stops = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
            stops.add(streamId);
        }
    }

    @Before
    public void freshSoundEngine() throws Exception {
        // Sets MusicPlayer's static instance to null so each test builds a new player and
        // SoundPool whose played-resource record starts empty; the field name must match
        // MusicPlayer's or getDeclaredField throws NoSuchFieldException.
        Field instance = MusicPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StopShadow.stops.clear();
        // frames run as looper tasks, so an animation does not move the clock on its own
        ShadowChoreographer.setPaused(true);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void launch(Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // the manual layout below.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // lay the screen out by hand: with paused frames, setup() leaves that to a later frame
        View root = activity.getWindow().getDecorView();
        // Exact measure specs give every view fixed bounds, so getLeft, getWidth and getTop in
        // touch() are meaningful.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
    }

    /** Moves the clock a millisecond at a time, so each frame comes at its own time, as on a device. */
    private static void idle(long ms) {
        // One idleFor call per millisecond, so idle(1000) runs 1000 steps and timers due at 119 or
        // 120 ms fire in the right step.
        for (long i = 0; i < ms; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    /** A touch on string s at a fraction of its length, given to the fretboard under the string lines. */
    private void touch(int action, int s, float at) {
        // x is the string view's left plus a fraction of its width and y its vertical middle, e.g.
        // at 0.275 on an 800-wide string gives left + 220; the event goes to the string's
        // grandparent, and a fraction below 0 or above 1 lands outside the string's ends.
        View string = activity.findViewById(STN[s]);
        ((View) string.getParent().getParent()).dispatchTouchEvent(obtain(0, 0, action,
                string.getLeft() + string.getWidth() * at, string.getTop() + string.getHeight() / 2f, 0));
    }

    /**
     * Returns the middle of cell f when the string length is split into 20 equal cells: fret(0) =
     * 0.025, fret(5) = 0.275. The tests expect cell f to play raw sound number f+1, e.g. cell 5 on
     * string 2 plays c6.
     */
    private static float fret(int f) {
        return (f + .5f) / 20;
    }

    private static ShadowSoundPool pool() {
        // Reads the current MusicPlayer's pool, which after freshSoundEngine belongs to this test
        // alone.
        return shadowOf(MusicPlayer.getInstance().getSoundPool());
    }

    private static boolean played(int raw) {
        return pool().wasResourcePlayed(raw);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private long vibrated() {
        // Reports the vibration milliseconds the shadow Vibrator recorded; 0 when nothing
        // vibrated.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /**
     * Polls up to 1000 rounds. Each round advances looper time by 16 ms and sleeps 10 ms of real
     * time, giving background work such as file saving a chance to finish. It returns the newest
     * dialog only if it has the wanted type and is showing, and otherwise fails after about 10 s
     * of real time.
     */
    private static Dialog await(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle(16);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** For exact times: a string's wave asks for frames, whose layout pass holds posted messages until the next one. */
    private static void waveOff() {
        // Must run before launch(); it only writes the preference the activity reads.
        prefs("User").edit().putString("Wave", "0").commit();
    }

    /** On SDK 35 the back key reaches the activity through its default back callback: onBackPressed. */
    private void back() {
        // The 16 ms idle lets the exit dialog fragment that the back press posts actually show.
        activity.onBackPressed();
        idle(16);
    }

    @Test
    public void touchAndSlidePlayNotes() {
        launch(null);
        touch(ACTION_DOWN, 2, fret(5));
        assertTrue(played(R.raw.c6));
        pool().clearPlayed();
        touch(ACTION_MOVE, 2, fret(5) + .01f);
        assertFalse(played(R.raw.c6));
        touch(ACTION_MOVE, 2, fret(6));
        touch(ACTION_MOVE, 3, fret(6));
        assertTrue(played(R.raw.c7) && played(R.raw.d7));
    }

    @Test
    public void waveEffectShockAndTypeMusicShapeEachNote() {
        // shock and typeMusic are read at launch; select_wave is changed inside the loop, and
        // pause().resume() makes the activity read it again.
        prefs("User").edit().putString("shock", "1").putString("typeMusic", "2").commit();
        launch(null);
        // The expected animation durations for wave choices 0 to 3, read from the animation on the
        // touched string's line.
        int[] durations = {75, 25, 40, 80};
        for (int k = 0; k < 4; k++) {
            prefs("User").edit().putInt("select_wave", k).commit();
            controller.pause().resume();
            touch(ACTION_DOWN, 4, fret(k));
            assertEquals(durations[k], view(R.id.stringline5).getAnimation().getDuration());
        }
        // typeMusic 2 switches string 4 from the e4 sound set to the eg_e4 set.
        assertTrue(played(R.raw.eg_e4) && !played(R.raw.e4));
        assertEquals(50, vibrated());
    }

    @Test
    public void settingsOffLeaveNotesBare() {
        prefs("User").edit().putString("Wave", "0").commit();
        prefs("date").edit().putInt("sound_control", 0).commit();
        launch(null);
        touch(ACTION_DOWN, 0, fret(0));
        touch(ACTION_MOVE, 0, fret(1));
        idle(1000);
        assertTrue(played(R.raw.a1) && played(R.raw.a2));
        assertNull(view(R.id.stringline1).getAnimation());
        assertEquals(0, vibrated());
        assertTrue(StopShadow.stops.isEmpty());
    }

    @Test
    public void fretFromTouchPositionAtBothEnds() {
        launch(null);
        touch(ACTION_DOWN, 0, 0f);
        touch(ACTION_MOVE, 0, .999f);
        assertTrue(played(R.raw.a1) && played(R.raw.a20) && !played(R.raw.a19));
        pool().clearPlayed();
        // A position past the far end plays nothing, not even a20 again.
        touch(ACTION_MOVE, 0, 1.2f);
        assertFalse(played(R.raw.a20));
        touch(ACTION_DOWN, 5, .999f);
        // A negative position counts as the first cell: moving from 0.999 to -0.2 on string 5
        // plays f1 and skips f2.
        touch(ACTION_MOVE, 5, -.2f);
        assertTrue(played(R.raw.f20) && played(R.raw.f1) && !played(R.raw.f2));
    }

    @Test
    public void soloStopsThePreviousNote() {
        prefs("User").edit().putString("solo", "1").commit();
        prefs("date").edit().putInt("sound_control", 0).commit();
        launch(null);
        touch(ACTION_DOWN, 1, fret(0));
        assertTrue(StopShadow.stops.isEmpty());
        touch(ACTION_MOVE, 1, fret(1));
        assertEquals(Arrays.asList(1), StopShadow.stops);
    }

    @Test
    public void soundControlStopsEachNoteAfterItsTime() {
        prefs("date").edit().putInt("sound_time", 120).commit();
        waveOff();
        launch(null);
        touch(ACTION_DOWN, 1, fret(0));
        idle(119);
        assertTrue(StopShadow.stops.isEmpty());
        idle(1);
        assertEquals(Arrays.asList(1), StopShadow.stops);
    }

    @Test
    public void recordAfterCountdownEndsInPlayerDialogAndPerformance() throws Exception {
        waveOff();
        launch(null);
        view(R.id.record).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        assertTrue(count instanceof TimeDialog);
        for (String n : new String[]{"3", "2", "1"}) {
            assertEquals(n, ((TextView) count.findViewById(R.id.dlg_time_count)).getText().toString());
            idle(1000);
        }
        assertFalse(count.isShowing());
        touch(ACTION_DOWN, 0, fret(0));
        idle(500);
        touch(ACTION_DOWN, 1, fret(2));
        idle(250);
        view(R.id.record).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdProgressDialog);
        Dialog save = await(FileSaveDialog.class);
        ((EditText) save.findViewById(R.id.filename)).setText("take");
        String audio = new File(StoragePaths.getMusicAudiosDir(activity), "take.mp3").getPath();
        // Registers a 750 ms duration for the mp3 path before saving, so the shadow MediaPlayer
        // can prepare the file the PlayerDialog opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(750, 0));
        save.findViewById(R.id.save).performClick();
        Dialog player = await(PlayerDialog.class);
        assertEquals(audio, ((TextView) player.findViewById(R.id.tvFileName)).getText().toString());
        assertTrue(new File(audio).length() > 0);

        File[] txt = StoragePaths.getExternalPlayerDir(activity).listFiles();
        assertEquals(1, txt.length);
        assertTrue(txt[0].getName().endsWith(".txt"));
        Map<Long, List<NoteEvent>> take = MusicJson.fromJson(new Scanner(txt[0]).useDelimiter("\\A").next());
        // The keys match elapsed milliseconds divided by 25: the first note at 0, the second at
        // 500 ms → 20 and the stop at 750 ms → 30, which holds an empty list that marks the end.
        assertEquals(Arrays.asList(0L, 20L, 30L), new ArrayList<>(take.keySet()));
        NoteEvent second = take.get(20L).get(0);
        assertEquals(1, second.getString());
        // The stored fret is string × 20 + cell, so cell 2 on string 1 is saved as 22.
        assertEquals(22, second.getFret());
        assertTrue(take.get(30L).isEmpty());

        // Playing from the dialog starts the replay on the main screen, which shows the replay
        // stop button.
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, view(R.id.replay_stop).getVisibility());
    }

    @Test
    public void replayOfPerformanceFilePlaysAndAnimatesStrings() throws Exception {
        // Keys 0, 8 and 16 mean 0, 200 and 400 ms. Fret 47 on string 2 is cell 7 (47 = 2 × 20 +
        // 7), so c8 should sound at 200 ms, and the empty list at 400 ms ends the replay.
        File file = new File(StoragePaths.getExternalPlayerDir(RuntimeEnvironment.getApplication()), "take.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("{\"0\":[{\"fret\":0,\"string\":0}],\"8\":[{\"fret\":47,\"string\":2}],\"16\":[]}".getBytes());
        out.close();
        // The "player" extra makes the activity replay the file at launch; the key-0 note a1
        // sounds at once.
        launch(new Intent().putExtra("player", file.getPath()));
        assertTrue(played(R.raw.a1));
        assertEquals(View.VISIBLE, view(R.id.replay_stop).getVisibility());
        idle(200);
        assertTrue(played(R.raw.c8));
        assertTrue(view(R.id.stringline3).getAnimation() != null);
        idle(200);
        assertEquals(View.GONE, view(R.id.replay_stop).getVisibility());
    }

    @Test
    public void chordTakeReplaysInTimeOrderUntilStopped() {
        waveOff();
        launch(new Intent().putExtra("chordRecordJson", "{\"40\":[{\"fret\":45,\"string\":2}],"
                + "\"4\":[{\"fret\":19,\"string\":0}],\"8\":[{\"fret\":123,\"string\":1}],"
                + "\"80\":[{\"fret\":100,\"string\":5}]}"));
        idle(99);
        assertFalse(played(R.raw.a20));
        idle(1);
        assertTrue(played(R.raw.a20) && !played(R.raw.flap1));
        idle(100);
        assertTrue(played(R.raw.flap1) && !played(R.raw.c6));
        idle(800);
        assertTrue(played(R.raw.c6));
        // Stopping before key 80 (2000 ms) means its f1 never sounds and the stop button hides.
        view(R.id.replay_stop).performClick();
        idle(2000);
        assertFalse(played(R.raw.f1));
        assertEquals(View.GONE, view(R.id.replay_stop).getVisibility());
    }

    @Test
    public void compositionChoiceShowsItsPages() {
        launch(null);
        Gallery gallery = (Gallery) view(R.id.composition_gallery);
        assertEquals(View.GONE, gallery.getVisibility());
        String[] choices = {"1", "2", "3", "4", "-1"};
        int[] pages = {4, 4, 1, 1, 0};
        for (int i = 0; i < choices.length; i++) {
            prefs("User").edit().putString("Composition", choices[i]).commit();
            controller.pause().resume();
            assertEquals(pages[i] > 0 ? View.VISIBLE : View.GONE, gallery.getVisibility());
            for (int p = 0; pages[i] > 1 && p < pages[i]; p++) {
                // a page whose "index" is not its number stays blank
                assertTrue(gallery.getAdapter().getView(p, null, gallery).findViewById(R.id.tv) != null);
            }
            if (pages[i] > 0) {
                assertEquals(pages[i], gallery.getAdapter().getCount());
            }
        }
    }

    @Test
    public void compositionPageHasStemsBelowEachFretAndItsBeams() {
        prefs("User").edit().putString("Composition", "1").commit();
        launch(null);
        Gallery gallery = (Gallery) view(R.id.composition_gallery);
        // Two Tigers, page 3: G F E C G A G F, C on the B string, the rest on the high E string
        View page = gallery.getAdapter().getView(2, null, gallery);
        String[] frets = {"3", "1", "0", "1", "3", "5", "3", "1"};
        for (int col = 0; col < 8; col++) {
            int row = col == 3 ? 1 : 0;
            for (int r = 0; r < 6; r++) {
                ViewGroup cell = (ViewGroup) page.findViewById(id("rl" + (r * 8 + col + 1)));
                // Rows above the note's row stay empty; the note's row and every row below it hold
                // one child, the fret text in the note's row and a stem without R.id.tv below it.
                assertEquals(r < row ? 0 : 1, cell.getChildCount());
                if (r == row) {
                    assertEquals(frets[col], ((TextView) cell.findViewById(R.id.tv)).getText().toString());
                } else if (r > row) {
                    assertNull(cell.findViewById(R.id.tv));
                }
            }
        }
        // Beams down1 to down7 lie between adjacent columns; only those after columns 1, 5 and 7
        // are expected visible.
        for (int d = 0; d < 7; d++) {
            boolean beam = d == 0 || d == 4 || d == 6;
            assertEquals(beam ? View.VISIBLE : View.GONE, page.findViewById(id("down" + (d + 1))).getVisibility());
        }
    }

    /**
     * Looks ids up by name at run time; an unknown name gives 0, and the findViewById calls above
     * then return null.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void settingsRoundTrip() {
        prefs("date").edit().putInt("sound_control", 1).putInt("sound_time", 450).commit();
        waveOff();
        launch(null);
        view(R.id.setting).performClick();
        ShadowActivity.IntentForResult out = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), out.intent.getComponent().getClassName());
        // The extras reflect the date prefs written before launch: sound_control 1 and sound_time
        // 450.
        assertEquals(1, out.intent.getIntExtra("recording_ready_state", -1));
        assertEquals(1, out.intent.getIntExtra("sound_control_state", -1));
        assertEquals(450, out.intent.getIntExtra("sound_control_time_ms", -1));

        // The request intent is passed back; result code 9 with a new time changes the stop delay
        // from 450 to 200 ms.
        shadowOf(activity).receiveResult(out.intent, 9, new Intent().putExtra("sound_control_time_ms", 200));
        touch(ACTION_DOWN, 0, fret(0));
        idle(199);
        assertTrue(StopShadow.stops.isEmpty());
        idle(1);
        assertEquals(1, StopShadow.stops.size());

        // Result code 5 with recording_ready_cb "0" turns the count-in off, so the first record
        // click starts at once with no dialog and the second ends that take.
        shadowOf(activity).receiveResult(out.intent, 5, new Intent().putExtra("recording_ready_cb", "0"));
        view(R.id.record).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        view(R.id.record).performClick();

        assertFalse(activity.isFinishing());
        // Result code 1 with a player file finishes the main screen.
        shadowOf(activity).receiveResult(out.intent, 1, new Intent().putExtra("player", "x.txt"));
        assertTrue(activity.isFinishing());
    }

    /** The chord button hands the count-in setting on: the chord screen records at once with 0, counts down with 1. */
    @Test
    public void chordScreenFromMainScreenKeepsTheCountInSetting() throws Exception {
        // Written once before both rounds, the same as ScreensTest does before building the chord
        // screen.
        prefs("PRE_DEFAULT").edit().putBoolean("chord_first", false).commit();
        for (int ready : new int[]{0, 1}) {
            prefs("date").edit().putInt("ready", ready).commit();
            launch(null);
            view(R.id.btn_chord).performClick();
            // The chord screen is built from the exact intent the main screen started, so whatever
            // setting that intent carries reaches it.
            ChordActivity chord = Robolectric.buildActivity(ChordActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            chord.findViewById(R.id.record).performClick();
            if (ready == 1) {
                await(TimeDialog.class);
            } else {
                idle(16);
                assertNull(ShadowDialog.getLatestDialog());
                chord.findViewById(R.id.record).performClick(); // ends the take: recording is process-wide
            }
        }
    }

    @Test
    public void metronomeChordButtonAndBackKey() {
        launch(null);
        back();
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ExitDialogFragment");
        ((AlertDialog) exit.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(16);
        assertFalse(activity.isFinishing());
        assertFalse(exit.getDialog() != null && exit.getDialog().isShowing());

        View metronome = view(R.id.metronome);
        metronome.performClick();
        assertEquals(R.drawable.metronome_draw, shadowOf(((ImageButton) metronome).getDrawable()).getCreatedFromResId());
        metronome.performClick();
        assertEquals(R.drawable.metronome, shadowOf(((ImageButton) metronome).getDrawable()).getCreatedFromResId());
        metronome.performLongClick();
        assertEquals(Metronome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        back();
        exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ExitDialogFragment");
        ((AlertDialog) exit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(16);
        assertTrue(activity.isFinishing());
        // The chord button still starts the chord screen after the activity is finishing.
        view(R.id.btn_chord).performClick();
        assertEquals(ChordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
