/*
 * Exercises the file lists: the saved-audio RecyclerView in AudioListActivity with its row menu,
 * rename dialog and checkbox delete mode, and PlayerListActivity's performance list, reached
 * through the chord and settings screens. files() creates real files with spaced modification
 * times, so the newest-first order is known in advance. rows() and names() lay out the
 * RecyclerView and read each row or the empty tip, while menu() and rename() work through the
 * latest dialog. Assertions check both the rows and the files on disk, so each action is seen to
 * reach the storage folder as well as the view.
 */
package com.lordavia.guitar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.common.act.SettingActivity;
import com.lordavia.guitar.adapter.AudioListAdapter;
import com.lordavia.guitar.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Files named in order, each newer than the one before. */
    private static List<File> files(File dir, String... names) throws Exception {
        List<File> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            assertTrue(f.createNewFile());
            // Times start at 1,000,000,000,000 ms and step 60 s by index, so the first name is the
            // oldest; the third, for example, gets 1,000,000,120,000.
            f.setLastModified(1_000_000_000_000L + i * 60_000L);
            list.add(f);
        }
        return list;
    }

    private static List<File> audios(String... names) throws Exception {
        // Files go in the app's music-audios folder, the one AudioListActivity lists.
        return files(StoragePaths.getMusicAudiosDir(RuntimeEnvironment.getApplication()), names);
    }

    private static AudioListActivity audioList() {
        return Robolectric.buildActivity(AudioListActivity.class).setup().get();
    }

    /** The shown rows, laid out: file name of each, or the tip text. */
    private static List<View> rows(Activity a) {
        // Posted list updates must run before the layout, or the rows would show stale data.
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(R.id.audio_list);
        // At 2000 px tall every row of these short lists is laid out, so
        // findViewHolderForAdapterPosition finds a holder for each; a row not laid out would give
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        for (View row : rows(a)) {
            TextView name = row.findViewById(R.id.fileName);
            // The empty-tip row has no fileName view, so its tvTip text is used instead.
            names.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.tvTip)).getText().toString());
        }
        return names;
    }

    private static void menu(View row, int button) {
        row.performClick();
        // Clicking the row opens a menu dialog, and the button is looked up in the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void rename(String name) {
        // Works on whichever dialog is newest, so a rename dialog must have just been opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
    }

    /** Newest first, play opens the player in playback mode, delete removes file and row, then the tip. */
    @Test
    public void audioListPlaysAndDeletesNewestFirst() throws Exception {
        List<File> f = audios("old.wav", "note.txt", "new.mp3");
        // Only new.mp3 gets media info, because only it is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.get(2).getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioListActivity a = audioList();
        // note.txt is not listed although it is newer than old.wav; the .mp3 and .wav rows come
        // newest first.
        assertEquals(Arrays.asList("new.mp3", "old.wav"), names(a));

        menu(rows(a).get(0), R.id.btnPlay);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // tvSaveSucceed stays hidden when the player is opened from the list.
        assertEquals(View.GONE, player.findViewById(R.id.tvSaveSucceed).getVisibility());
        assertEquals(f.get(2).getPath(), ((TextView) player.findViewById(R.id.tvFileName)).getText().toString());
        player.dismiss();

        menu(rows(a).get(0), R.id.btnDelete);
        // Deleting from the menu removes the file from disk as well as its row.
        assertFalse(f.get(2).exists());
        assertEquals(Arrays.asList("old.wav"), names(a));
        // an update of the row just deleted changes nothing
        ((AudioListAdapter) ((RecyclerView) a.findViewById(R.id.audio_list)).getAdapter()).updateItem(f.get(2));
        assertEquals(Arrays.asList("old.wav"), names(a));
        menu(rows(a).get(0), R.id.btnDelete);
        assertFalse(f.get(0).exists());
        assertEquals(Arrays.asList(a.getString(R.string.audio_list_empty)), names(a));
        // an unreadable folder lists nothing: the tip again
        File dir = f.get(0).getParentFile();
        // note.txt and the empty folder are deleted and a plain file is created at the folder's
        // path, so a freshly built list cannot read it.
        assertTrue(f.get(1).delete() && dir.delete() && dir.createNewFile());
        assertEquals(Arrays.asList(a.getString(R.string.audio_list_empty)), names(audioList()));
    }

    /** RenameDialog refuses an empty name, bad characters, over 150 characters, a taken name and a rename the disk refuses; .mp3 and .wav keep their extension. */
    @Test
    public void renameChecksAndExtensionRule() throws Exception {
        List<File> f = audios("taken.mp3", "take.wav", "song.mp3");
        AudioListActivity a = audioList();
        menu(rows(a).get(0), R.id.btnRename);
        // Row 0 is song.mp3, the newest file, and the edit field starts with its name minus the
        // extension.
        assertEquals("song", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename)).getText().toString());
        // Each pair is a refused name and the string resource whose text must be toasted: empty, a
        // space, a dot, and 151 characters, one more than accepted below.
        String[][] refused = {{"", "file_not_empty"}, {"my song", "rename_unlawful"}, {"a.b", "rename_unlawful"},
                {new String(new char[151]).replace('\0', 'x'), "rename_over"}};
        for (String[] r : refused) {
            rename(r[0]);
            // getIdentifier turns each resource name into its id; the dialog must stay open after
            // every refusal.
            assertEquals(r[0], a.getString(a.getResources().getIdentifier(r[1], "string", a.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // taken.mp3 already exists, so renaming song.mp3 to that name fails and leaves the file in
        // place.
        rename("taken");
        assertEquals(a.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(f.get(2).exists());

        menu(rows(a).get(0), R.id.btnRename);
        rename("My_Song-2");
        // Letters, underscore, hyphen and digits pass, and the .mp3 extension is added back.
        assertTrue(new File(f.get(2).getParent(), "My_Song-2.mp3").exists());
        assertFalse(f.get(2).exists());
        menu(rows(a).get(1), R.id.btnRename);
        // Exactly 150 characters is accepted, and take.wav keeps its .wav extension.
        rename(new String(new char[150]).replace('\0', 'w'));
        assertTrue(new File(f.get(1).getParent(), new String(new char[150]).replace('\0', 'w') + ".wav").exists());
        // The renamed file keeps its place, still first in the list.
        assertEquals("My_Song-2.mp3", names(a).get(0));

        menu(rows(a).get(2), R.id.btnRename);
        // The dialog was opened while taken.mp3 existed; deleting it before saving makes the
        // rename fail, and the stale row stays in place.
        assertTrue(f.get(0).delete()); // gone from the disk meanwhile
        rename("kept");
        assertEquals(a.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("taken.mp3", names(a).get(2));
    }

    /** Checkbox mode: select all and deselect all over the rows, delete checked, the tip when nothing is left. */
    @Test
    public void checkboxModeSelectAllDeselectAllDeleteChecked() throws Exception {
        List<File> f = audios("a.wav", "b.wav", "c.mp3");
        AudioListActivity a = audioList();
        // action_select turns on checkbox mode; the later menu items act on the ticks.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        for (View row : rows(a)) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
            assertTrue(((android.widget.CheckBox) row.findViewById(R.id.delete)).isChecked());
        }
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_deselect_all));
        for (View row : rows(a)) {
            assertFalse(((android.widget.CheckBox) row.findViewById(R.id.delete)).isChecked());
        }
        // Row 0 is c.mp3 and row 2 is a.wav, the newest and the oldest file.
        rows(a).get(0).findViewById(R.id.delete).performClick();
        rows(a).get(2).findViewById(R.id.delete).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertFalse(f.get(2).exists());
        assertTrue(f.get(1).exists());
        assertFalse(f.get(0).exists());
        assertEquals(Arrays.asList("b.wav"), names(a));
        // Deleting the ticked files ends checkbox mode, so the remaining row's box is hidden.
        assertEquals(View.GONE, rows(a).get(0).findViewById(R.id.delete).getVisibility());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        // Select all followed by delete removes the last file and leaves only the tip.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertFalse(f.get(1).exists());
        assertEquals(Arrays.asList(a.getString(R.string.audio_list_empty)), names(a));
    }

    /** On a list longer than the screen and ten rows: a recycled row shows its own tick; select all ticks every row. */
    @Test
    public void longListTicksFollowTheirRows() throws Exception {
        // Twelve files are more than fit in the 300 px layout used below.
        String[] n = new String[12];
        for (int i = 0; i < n.length; i++) {
            n[i] = "t" + i + ".wav";
        }
        List<File> f = audios(n);
        AudioListActivity a = audioList();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        RecyclerView list = a.findViewById(R.id.audio_list);
        layout(list);
        // Only the rows laid out now are counted; clicking each of them ticks positions 0 to shown
        // - 1.
        int shown = list.getChildCount();
        for (int i = 0; i < shown; i++) {
            list.getChildAt(i).findViewById(R.id.delete).performClick();
        }
        // Twenty steps of 40 px scroll 800 px in all, with a layout after each step, so views
        // leave the screen and are rebound to other positions.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 40);
            layout(list);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            // A reused view must show the tick of the position it is bound to now, not the one it
            // held before.
            assertEquals("row " + position, position < shown,
                    ((android.widget.CheckBox) list.getChildAt(i).findViewById(R.id.delete)).isChecked());
        }
        // Select all must cover all twelve files, including positions never bound to a view.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        for (File file : f) {
            assertFalse(file.getName(), file.exists());
        }
    }

    private static void layout(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        // At 300 px tall, shorter than twelve rows, only some rows are laid out and the rest wait
        // for scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 300);
    }

    /** A tick names its file across a menu delete of a row above it, ticked before or after. */
    @Test
    public void deleteCheckedAfterMenuDeleteRemovesTheTickedFile() throws Exception {
        // Round a ticks after the menu delete and round b before it. Both rounds share the folder
        // and timestamps, so a1.wav from round a is still listed in round b, below b3.wav and
        // b2.wav.
        for (String p : new String[]{"a", "b"}) {
            List<File> f = audios(p + "1.wav", p + "2.wav", p + "3.wav");
            AudioListActivity a = audioList();
            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
            if (p.equals("b")) {
                // Rows are newest first, so row 1 is p2 and row 0 is p3.
                rows(a).get(1).findViewById(R.id.delete).performClick();
            }
            menu(rows(a).get(0), R.id.btnDelete);
            if (p.equals("a")) {
                // With p3's row gone, row 0 is now p2, the same file that round b ticked.
                rows(a).get(0).findViewById(R.id.delete).performClick();
            }
            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
            // In both orders the ticked p2 is deleted and the unticked p1 stays, so a tick follows
            // its file rather than its position.
            assertFalse(f.get(1).exists());
            assertTrue(f.get(0).exists());
        }
    }

    /** From the chord screen's settings, play a performance: result 4, the main screen replays it, the chord screen closes. */
    @Test
    public void performancePlayReplaysOnMainScreenAndClosesChordScreen() throws Exception {
        // first.txt is the oldest and second.txt the newest; take.wav sits in the same folder but
        // is not listed.
        List<File> f = files(StoragePaths.getExternalPlayerDir(RuntimeEnvironment.getApplication()),
                "first.txt", "take.wav", "second.txt");
        ChordActivity chord = Robolectric.buildActivity(ChordActivity.class).setup().get();
        // Each started intent is passed by hand to the next Robolectric activity, because
        // Robolectric does not launch it.
        chord.findViewById(R.id.setting).performClick();
        Intent toSettings = shadowOf(chord).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.tv_player).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, open).setup().get();
        ListView lv = list.findViewById(R.id.player_list);
        assertEquals(2, lv.getCount());
        assertEquals("second.txt", lv.getItemAtPosition(0));
        // Position 1 is first.txt, the older file.
        lv.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlay).performClick();
        // The list answers with code 4, the file path in player and chord set to true, and
        // finishes.
        assertEquals(4, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(f.get(0).getPath(), result.getStringExtra("player"));
        assertTrue(result.getBooleanExtra("chord", false));
        assertTrue(list.isFinishing());

        // Handing that result to the settings screen starts MainActivity with the same path and
        // ends settings with code 6.
        shadowOf(settings).receiveResult(open, 4, result);
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(f.get(0).getPath(), main.getStringExtra("player"));
        assertEquals(6, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // Code 6 returned to the chord screen makes it finish too.
        shadowOf(chord).receiveResult(toSettings, 6, shadowOf(settings).getResultIntent());
        assertTrue(chord.isFinishing());
    }

    /** Performance list: rename keeps ".txt" and refuses a taken name; delete removes file and row; then the empty text. */
    @Test
    public void performanceRenameKeepsTxtAndDelete() throws Exception {
        // two.txt is newer, so it is at position 0 of the list.
        List<File> f = files(StoragePaths.getExternalPlayerDir(RuntimeEnvironment.getApplication()), "one.txt", "two.txt");
        PlayerListActivity a = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.player_list);
        lv.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRename).performClick();
        // Renaming two.txt to one would clash with one.txt, so the rename fails.
        rename("one");
        assertEquals(a.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRename).performClick();
        // The typed name gets .txt added, and the row at position 0 takes the new name.
        rename("three");
        assertTrue(new File(f.get(1).getParent(), "three.txt").exists());
        assertFalse(f.get(1).exists());
        assertEquals("three.txt", lv.getItemAtPosition(0));

        // Deleting position 0 twice removes three.txt and then one.txt.
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        }
        assertFalse(f.get(0).exists());
        assertEquals(0, lv.getCount());
        // With no rows left, the empty text is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_empty).getVisibility());
    }

    /** The instructions screen shows its text; the toolbar back closes it. */
    @Test
    public void instructionsShowTextAndBackCloses() {
        Activity a = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        assertEquals(a.getString(R.string.instruction_text),
                ((TextView) a.findViewById(R.id.tv_instruction)).getText().toString());
        Toolbar toolbar = a.findViewById(R.id.toolbar_instruction);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, the navigation button among them; the
            // activity must then be finishing.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());
    }
}
