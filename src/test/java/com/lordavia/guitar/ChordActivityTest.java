/*
 * Drives ChordActivity with synthetic touches and reads back which raw sounds the shared
 * MusicPlayer's SoundPool played, using fields of Robolectric's ShadowSoundPool. launch() prepares
 * each test: it skips or keeps the first-run guide, builds the activity, reloads the player
 * singleton and clears earlier plays. touch() aims one pointer at each listed string of the
 * strings' parent view, press() and release() hit buttons, and waitFor() polls while strum and
 * pattern playback runs on other threads. StopShadow from MainActivityTest is installed so stop
 * calls can be observed; the theme preference and the two-step first-run guide are checked too.
 */
package com.lordavia.guitar;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lordavia.guitar.util.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StopShadow.class)
public class ChordActivityTest {

    @Test
    public void gridShowsAssetListAndStringPlaysSelectedChordFret() throws Exception {
        ChordActivity a = launch(false);
        GridView grid = a.findViewById(R.id.chordAdapter);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(grid.getAdapter().getItem(i));
        }
        // Names come in the grid adapter's order, so index 1 is G and index 3 is F, as select()
        // uses below.
        assertEquals(Arrays.<Object>asList("C", "G", "Am", "F", "Dm", "Em", "E", "D"), names);
        select(a, 1); // G: high E at fret 3
        // A single touch on string 0 plays that string at the selected chord's fret.
        touch(a, MotionEvent.ACTION_DOWN, 0);
        assertEquals(Arrays.asList(R.raw.a4), played());
    }

    @Test
    public void openFrettedAndMutedStringsAndSlideAcrossPlayEachOnce() throws Exception {
        ChordActivity a = launch(false); // C: x32010
        // Each string sounds once as the slide reaches it, and the second move on the same string
        // is silent; string 5 adds nothing on C because it is muted there.
        touch(a, MotionEvent.ACTION_DOWN, 0);
        for (int s = 1; s < 6; s++) {
            touch(a, MotionEvent.ACTION_MOVE, s);
            touch(a, MotionEvent.ACTION_MOVE, s);
        }
        touch(a, MotionEvent.ACTION_UP, 5);
        select(a, 3); // F: low E at fret 1
        // After F is selected, a fresh touch on string 5 sounds, so the six raws are strings 0 to
        // 4 of C followed by string 5 of F.
        touch(a, MotionEvent.ACTION_DOWN, 5);
        assertEquals(Arrays.asList(R.raw.a1, R.raw.b2, R.raw.c1, R.raw.d3, R.raw.e4, R.raw.f2), played());
    }

    @Test
    public void liftingAFingerReleasesOnlyItsString() throws Exception {
        ChordActivity a = launch(false);
        touch(a, MotionEvent.ACTION_DOWN, 0);
        // A second pointer, at index 1, lands on string 3 and sounds it; lifting that pointer
        // frees only string 3.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 3);
        touch(a, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 3);
        // string 0 is still held by the first finger: a second finger on it stays silent
        touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0);
        touch(a, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0);
        // Moving the first finger within string 0 does not play it again.
        touch(a, MotionEvent.ACTION_MOVE, 0);
        // String 3 was freed, so it sounds again; once the first finger lifts, string 0 can sound
        // again too, which gives a1, d3, d3, a1.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 3);
        touch(a, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 3);
        touch(a, MotionEvent.ACTION_UP, 0);
        touch(a, MotionEvent.ACTION_DOWN, 0);
        assertEquals(Arrays.asList(R.raw.a1, R.raw.d3, R.raw.d3, R.raw.a1), played());
    }

    @Test
    public void strumPadsFlapsAndStopVoice() throws Exception {
        ChordActivity a = launch(false);
        select(a, 1); // G: 320003
        // Strum pads play off the main thread, so waitFor() holds until six and then twelve sounds
        // exist. On G, stnzheng plays string 5 down to 0 and stnfan plays 0 up to 5.
        press(a, R.id.stnzheng);
        waitFor(6);
        press(a, R.id.stnfan);
        waitFor(12);
        // Each flap pad plays one sound; the fourth plays thump.
        for (int id : new int[]{R.id.flap1, R.id.flap2, R.id.flap3, R.id.flap4}) {
            press(a, id);
        }
        assertEquals(Arrays.asList(R.raw.f4, R.raw.e3, R.raw.d1, R.raw.c1, R.raw.b1, R.raw.a4,
                R.raw.a4, R.raw.b1, R.raw.c1, R.raw.d1, R.raw.e3, R.raw.f4,
                R.raw.flap1, R.raw.flap2, R.raw.flap3, R.raw.thump), played());
        // Cleared so the list holds only what the stop_voice press records.
        MainActivityTest.StopShadow.stops.clear();
        press(a, R.id.stop_voice);
        assertEquals(Arrays.asList(1), MainActivityTest.StopShadow.stops); // Robolectric's stream id
    }

    @Test
    public void patternsLoopWhileHeldAndStopOnRelease() throws Exception {
        ChordActivity a = launch(false);
        select(a, 1);
        int[] pads = {R.id.play1, R.id.play2, R.id.play3};
        for (int p = 0; p < 3; p++) {
            // Counts the plays made before this pad, so the four sounds waited for are the pad's
            // own.
            int from = played().size();
            press(a, pads[p]);
            if (p == 0) {
                // Repeats until a second thump exists, meaning lastIndexOf differs from indexOf,
                // and waits for one more sound on each pass.
                while (played().lastIndexOf(R.raw.thump) == played().indexOf(R.raw.thump)) {
                    waitFor(played().size() + 1); // intro, then the loop's own thump
                }
            }
            waitFor(from + 4);
            if (p == 2) {
                assertEquals(Arrays.asList(R.raw.f4, R.raw.c1, R.raw.b1, R.raw.a4), played().subList(from, from + 4));
            }
            // Releasing the pad must end its loop thread. The thread is read from the activity's
            // private field play1Thread, play2Thread or play3Thread, and join waits up to 2 s for
            // it.
            release(a, pads[p]);
            Thread t = ReflectionHelpers.getField(a, "play" + (p + 1) + "Thread");
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void backgroundFollowsTypeMusic() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the activity built next reads the new value.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("typeMusic", "2").commit();
        ActivityController<ChordActivity> c = Robolectric.buildActivity(ChordActivity.class).setup();
        View bg = c.get().findViewById(R.id.chord_bg);
        assertEquals(R.drawable.eg_chord_bg, shadowOf(bg.getBackground()).getCreatedFromResId());
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("typeMusic", "3").commit();
        // Pausing and resuming reads typeMusic again, so the background changes without recreating
        // the activity.
        c.pause().resume();
        assertEquals(R.drawable.sir_chord_bg, shadowOf(bg.getBackground()).getCreatedFromResId());
    }

    @Test
    public void firstRunShowsAddChordThenLibraryGuideOnce() {
        ChordActivity a = launch(true);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The guide is the last child of the window's decor view; base is its index, and the child
        // count drops back to base once the guide is gone.
        int base = decor.getChildCount() - 1;
        View guide = decor.getChildAt(base);
        assertEquals(a.getString(R.string.guide_add_chord), tip(guide));
        // The guide keeps the target's window rectangle in its private field rect.
        assertEquals(rectOf(a, R.id.btn_chord), ReflectionHelpers.getField(guide, "rect"));
        assertCalloutBelowMiddle(guide, rectOf(a, R.id.btn_chord));
        // chord_first turns false as soon as the guide shows, before any dismissal.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE)
                .getBoolean("chord_first", true));
        guide.performClick();
        guide = decor.getChildAt(base);
        assertEquals(a.getString(R.string.guide_single_notes), tip(guide));
        assertEquals(rectOf(a, R.id.chords_lib), ReflectionHelpers.getField(guide, "rect"));
        assertCalloutBelowMiddle(guide, rectOf(a, R.id.chords_lib));
        // The second click removes the guide and adds no other.
        guide.performClick();
        assertEquals(base, decor.getChildCount());
        // launch(false) also writes chord_first false; what is checked here is that no guide view
        // is added.
        ChordActivity again = launch(false);
        assertEquals(base, ((ViewGroup) again.getWindow().getDecorView()).getChildCount());
    }

    private static RectF rectOf(ChordActivity a, int id) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Uses window coordinates, the same frame as the guide's rect, as the equality checks
        // above need.
        return new RectF(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The callout's left edge under the middle of the target, 20 px below it. */
    private static void assertCalloutBelowMiddle(View guide, RectF target) {
        // Lays the guide out at 800 by 480 so the callout's position can be read. For example, a
        // target from x 100 to 300 with bottom 50 gives left 200 and top 70, each truncated to
        // int.
        guide.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        guide.layout(0, 0, 800, 480);
        View callout = ((ViewGroup) guide).getChildAt(0);
        assertEquals((int) target.centerX(), callout.getLeft());
        assertEquals((int) (target.bottom + 20), callout.getTop());
    }

    private static String tip(View guide) {
        return ((TextView) ((ViewGroup) guide).getChildAt(0)).getText().toString();
    }

    private static ChordActivity launch(boolean firstRun) {
        if (!firstRun) {
            // Marking the guide as seen keeps it from covering the strings in tests that do not
            // check it.
            RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit()
                    .putBoolean("chord_first", false).commit();
        }
        ChordActivity a = Robolectric.buildActivity(ChordActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // the engine is a process-wide singleton: load it for this test's application
        MusicPlayer.getInstance().load(a, "1");
        // Plays made during launch are cleared, so played() lists only what the test caused.
        shadowOf(MusicPlayer.getInstance().getSoundPool()).clearPlayed();
        return a;
    }

    private static void select(ChordActivity a, int position) {
        GridView grid = a.findViewById(R.id.chordAdapter);
        grid.performItemClick(null, position, position);
    }

    /** One touch event on the strings' parent; pointer i on string strings[i]. */
    private static void touch(ChordActivity a, int action, int... strings) {
        View parent = a.findViewById(R.id.parent);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[strings.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[strings.length];
        for (int i = 0; i < strings.length; i++) {
            View string = ((ViewGroup) parent).getChildAt(strings[i]);
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so index 1 in a POINTER_DOWN or POINTER_UP action
            // is the second string listed.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // x is 60 px into the string's view and y is its vertical middle, in the parent's
            // coordinates because getLeft and getTop are relative to the parent.
            coords[i].x = string.getLeft() + 60;
            coords[i].y = (string.getTop() + string.getBottom()) / 2f;
        }
        long now = SystemClock.uptimeMillis();
        // After the coordinates come: no meta or button state, x and y precision 1, device 0, edge
        // flags 0, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, strings.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        parent.dispatchTouchEvent(e);
        // Runs anything the touch posted to the main looper before the next event is sent.
        shadowOf(getMainLooper()).idle();
    }

    private static void press(ChordActivity a, int id) {
        // The down event is at (5, 5) inside the button; the pattern pads stay held until
        // release() so their loop keeps running.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (id != R.id.play1 && id != R.id.play2 && id != R.id.play3) {
            release(a, id);
        }
    }

    private static void release(ChordActivity a, int id) {
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Raw ids of the sounds played, in order. */
    private static List<Integer> played() {
        ShadowSoundPool pool = shadowOf(MusicPlayer.getInstance().getSoundPool());
        // idToRes maps each loaded sound id back to its raw resource id, and playedSounds lists
        // every play in order.
        SparseIntArray res = ReflectionHelpers.getField(pool, "idToRes");
        List<Integer> out = new ArrayList<>();
        // The list is copied while holding the MusicPlayer instance's monitor, because strum and
        // pattern threads may still be adding plays.
        synchronized (MusicPlayer.getInstance()) {
            for (ShadowSoundPool.Playback p : ReflectionHelpers.<List<ShadowSoundPool.Playback>>getField(pool, "playedSounds")) {
                out.add(res.get(p.soundId));
            }
        }
        return out;
    }

    private static void waitFor(int count) throws InterruptedException {
        // Tries up to 300 rounds of 10 ms, about 3 s, and idles the main looper each round so
        // posted work runs; the assertion fails if the count is never reached.
        for (int i = 0; i < 300 && played().size() < count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(played().size() >= count);
    }
}
