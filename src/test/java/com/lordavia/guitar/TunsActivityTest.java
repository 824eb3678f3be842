/*
 * Exercises the chord library screen. Picking a root in the left list scrolls the grouped chord
 * list on the right; picking a chord shows its fingering as numbered balls. Added chords go to a
 * grid that is written to default_chords_list.json on leaving, and ChordActivity reads that file
 * back. Views are not laid out here on their own, so layout() measures the window at screen size,
 * and row() scrolls a list until the wanted row exists. Saved chords hold six frets high E first,
 * with -1 for a muted string, while ball columns count from low E, so the two run in opposite
 * order.
 */
package com.lordavia.guitar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordavia.guitar.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TunsActivityTest {

    @Test
    public void libraryChordAddedRemovedAndSavedForChordScreen() throws Exception {
        TunsActivity a = launch();
        // Left rows start at A, so C is row 3.
        row(a, (RecyclerView) a.findViewById(R.id.rv_sort), 3).performClick(); // root C
        // Each root owns four rows on the right, starting at 4 × root, so C's block starts at 12.
        row(a, (RecyclerView) a.findViewById(R.id.rv_sort_detail), 13).performClick(); // chord C: x32010
        // Trace against capo 0,1,0,2,3,-1: ball5 is column 4 at fret 1 (the B string at 1), ball9
        // is column 2 at fret 2, ball14 is column 1 at fret 3; open strings get no ball.
        assertEquals(Arrays.asList("ball5:1", "ball9:2", "ball14:3"), shownBalls(a));
        // The muted low E shows the no-sound image.
        assertEquals(R.drawable.no_sound_img, resOf(a.findViewById(R.id.nosound)));
        a.findViewById(R.id.add_chord).performClick();
        GridView grid = a.findViewById(R.id.selected_chords_list);
        layout(a);
        // The grid starts C, G, Am, F, Dm, Em, E, D; removing child 0 after the add leaves C only
        // at the end.
        grid.getChildAt(0).findViewById(R.id.remove_chords_bt).performClick(); // removes the first C
        // Back saves the list and opens the chord screen.
        a.findViewById(R.id.back).performClick();
        List<String> expected = Arrays.asList("G", "Am", "F", "Dm", "Em", "E", "D", "C");
        Chords[] saved = saved(a);
        assertEquals(expected.size(), saved.length);
        assertEquals("G", saved[0].getName());
        assertArrayEquals(new int[]{3, 0, 0, 0, 2, 3}, saved[0].getCapo());
        // The added C: high E open, B fret 1, G open, D fret 2, A fret 3, low E muted.
        assertArrayEquals(new int[]{0, 1, 0, 2, 3, -1}, saved[7].getCapo());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChordActivity.class.getName(), next.getComponent().getClassName());
        // The chord screen's grid items are the saved chord names in saved order.
        GridView chords = Robolectric.buildActivity(ChordActivity.class, next).setup().get().findViewById(R.id.chordAdapter);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < chords.getAdapter().getCount(); i++) {
            names.add(chords.getAdapter().getItem(i));
        }
        assertEquals(expected, names);
    }

    @Test
    public void fingeringShowsMuteIconOnlyForAMutedChord() {
        TunsActivity a = launch();
        GridView grid = a.findViewById(R.id.selected_chords_list);
        // Child 0 is the default C.
        grid.getChildAt(0).findViewById(R.id.chords_name_textview).performClick(); // C: low E muted
        assertEquals(R.drawable.no_sound_img, resOf(a.findViewById(R.id.nosound)));
        grid.getChildAt(1).findViewById(R.id.chords_name_textview).performClick(); // G: 320003
        assertEquals(Arrays.asList("ball8:1", "ball13:2", "ball18:3"), shownBalls(a));
        // Without a muted string the no-sound view has no background, so resOf gives 0.
        assertEquals(0, resOf(a.findViewById(R.id.nosound)));
    }

    @Test
    public void rootsAndChordListsFollowEachOther() {
        TunsActivity a = launch();
        RecyclerView left = a.findViewById(R.id.rv_sort);
        RecyclerView right = a.findViewById(R.id.rv_sort_detail);
        // Twelve roots, plus the user-defined row at 12.
        assertEquals(13, left.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.user_defined), ((TextView) row(a, left, 12)).getText().toString());
        row(a, left, 5).performClick(); // D
        layout(a);
        // D at row 5 scrolls the right list to 20, the first row of its block.
        assertEquals(20, first(right));
        assertEquals("D", header(right));
        assertChecked(a, 5);
        right.scrollBy(0, 305); // past D's header and chords: E's header on top
        layout(a);
        // 28 is E's block (7 × 4).
        assertEquals(28, first(right));
        assertEquals("E", header(right));
        // The left list's check follows the header on top, not only clicks.
        assertChecked(a, 7);
    }

    @Test
    public void searchChecksTheRootAndScrollsToTheChord() {
        TunsActivity a = launch();
        RecyclerView right = a.findViewById(R.id.rv_sort_detail);
        // name -> root, row of the chord in the right list
        String[][] cases = {{" c#m", "4", "18"}, {"Cm", "3", "14"}, {"a 7", "0", "3"}};
        // Input may carry spaces and any case: " c#m" finds root 4, "a 7" root 0.
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.seek_ed)).setText(c[0]);
            a.findViewById(R.id.seek).performClick();
            layout(a);
            int root = Integer.parseInt(c[1]);
            int chord = Integer.parseInt(c[2]);
            assertChecked(a, root);
            // The right list's first row lies in the searched root's block of four.
            assertEquals(root, first(right) / 4);
            // The chord's row must be laid out, that is, scrolled into view.
            assertTrue(c[0], right.getLayoutManager().findViewByPosition(chord) != null);
        }
    }

    @Test
    public void userDefinedChordKeepsStringOrderThroughSaveAndReload() throws Exception {
        TunsActivity a = launch();
        // Row 12 switches the balls to user-defined input.
        row(a, (RecyclerView) a.findViewById(R.id.rv_sort), 12).performClick();
        // ball n: column (n-1)%6 (0 = low E), fret (n-1)/6+1; a second ball in a column moves the
        // mark, the same ball again clears it
        for (int n : new int[]{13, 8, 3, 21, 10, 10, 5, 30}) {
            ball(a, n).performClick();
        }
        // Trace: 13 marks low E at fret 3, 8 column 1 at 2, 3 column 2 at 1; 21 moves column 2 to
        // fret 4; 10 marks column 3 at 2 and the repeat clears it; 5 marks column 4 at 1 and 30
        // column 5 at 5. So balls 3 and 10 end unmarked.
        assertNull(ball(a, 3).getBackground());
        assertNull(ball(a, 10).getBackground());
        // The first add stores the shape; the no-sound toggle then mutes low E for the second add.
        a.findViewById(R.id.add_chord).performClick();
        a.findViewById(R.id.nosound).performClick();
        a.findViewById(R.id.add_chord).performClick();
        // The back key saves, as the back button does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Chords[] saved = saved(a);
        // Eight default chords plus the two added.
        assertEquals(10, saved.length);
        assertEquals(a.getString(R.string.user_defined), saved[8].getName());
        // Columns reversed: 5 (column 5), 1, -1 for the cleared column 3, 4, 2, then 3 for low E.
        assertArrayEquals(new int[]{5, 1, -1, 4, 2, 3}, saved[8].getCapo());
        // The same shape with low E muted.
        assertArrayEquals(new int[]{5, 1, -1, 4, 2, -1}, saved[9].getCapo());

        // A new screen reads the saved file.
        TunsActivity again = launch();
        GridView grid = again.findViewById(R.id.selected_chords_list);
        // Row 8 may only show after scrolling, and the child index is relative to the first
        // visible row.
        grid.smoothScrollToPosition(8);
        layout(again);
        View row = grid.getChildAt(8 - grid.getFirstVisiblePosition());
        row.findViewById(R.id.chords_name_textview).performClick();
        // Reloaded user chords show each marked ball with finger 0.
        assertEquals(Arrays.asList("ball5:0", "ball8:0", "ball13:0", "ball21:0", "ball30:0"), shownBalls(again));
    }

    /** An empty saved chord list opens the chord library and the chord screen with no chords. */
    @Test
    public void emptySavedListOpensBothScreensWithNoChords() throws Exception {
        File dir = StoragePaths.getExternalChordsDir(RuntimeEnvironment.getApplication());
        // A zero-length file, not a missing one.
        assertTrue(new File(dir, "default_chords_list.json").createNewFile());
        assertEquals(0, ((GridView) launch().findViewById(R.id.selected_chords_list)).getAdapter().getCount());
        // Built without extras, the chord screen reads the same saved list.
        ChordActivity chord = Robolectric.buildActivity(ChordActivity.class).setup().get();
        assertEquals(0, ((GridView) chord.findViewById(R.id.chordAdapter)).getAdapter().getCount());
    }

    /** A return to the library keeps its one chord list. */
    @Test
    public void resumeKeepsOneDetailList() {
        ActivityController<TunsActivity> c = Robolectric.buildActivity(TunsActivity.class).setup();
        // Two pause and resume cycles must not add further detail fragments.
        c.pause().resume();
        c.pause().resume();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }

    private static TextView ball(Activity a, int n) {
        // Ball ids are looked up by the name ballN.
        return a.findViewById(a.getResources().getIdentifier("ball" + n, "id", a.getPackageName()));
    }

    /** The balls on show, as "ballN:finger". */
    private static List<String> shownBalls(Activity a) {
        List<String> shown = new ArrayList<>();
        // 120 balls, six columns by twenty frets, following the numbering in the user-defined
        // test.
        for (int n = 1; n <= 120; n++) {
            if (ball(a, n).getVisibility() == View.VISIBLE) {
                shown.add("ball" + n + ":" + ball(a, n).getText());
            }
        }
        return shown;
    }

    private static int resOf(View v) {
        // The drawable's source resource, read through its shadow; 0 means no background.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void assertChecked(Activity a, int root) {
        RecyclerView left = a.findViewById(R.id.rv_sort);
        for (int i = 0; i < 13; i++) {
            // The checked root is told apart by text colour 0xFFFF9800, and every other row must
            // differ.
            boolean checked = ((TextView) row(a, left, i)).getCurrentTextColor() == 0xFFFF9800;
            assertEquals("root " + i, i == root, checked);
        }
    }

    private static Chords[] saved(Activity a) throws Exception {
        File file = new File(StoragePaths.getExternalChordsDir(a), "default_chords_list.json");
        try (FileReader in = new FileReader(file)) {
            // Gson maps the file onto Chords objects, read back through getName and getCapo.
            return new Gson().fromJson(in, Chords[].class);
        }
    }

    private static TunsActivity launch() {
        // Laid out right after setup, so grids and lists have children to click.
        TunsActivity a = Robolectric.buildActivity(TunsActivity.class).setup().get();
        layout(a);
        return a;
    }

    private static void layout(Activity a) {
        // Idles before, to run pending posts, and after, to run work posted during layout.
        shadowOf(getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        // Exact screen-size specs give the same geometry on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        shadowOf(getMainLooper()).idle();
    }

    private static View row(Activity a, RecyclerView list, int position) {
        // Rows off screen have no view; one scroll and layout is tried, and null can still come
        // back.
        View v = list.getLayoutManager().findViewByPosition(position);
        if (v == null) {
            list.scrollToPosition(position);
            layout(a);
            v = list.getLayoutManager().findViewByPosition(position);
        }
        return v;
    }

    private static int first(RecyclerView list) {
        // Assumes a LinearLayoutManager.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** The root name the sticky header draws. */
    private static String header(RecyclerView list) {
        final List<String> drawn = new ArrayList<>();
        // A Canvas over a small bitmap that records drawText calls instead of drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // Decoration 0 draws the sticky header over the list; a null state is passed, and the
        // first drawn text is taken as the root name.
        list.getItemDecorationAt(0).onDrawOver(canvas, list, null);
        return drawn.get(0);
    }
}
