/*
 * Drives PlayerDialog on a 3000 ms take that saved() creates in the music-audios folder and
 * registers with ShadowMediaPlayer, so the dialog can read its length and play it on the shadowed
 * clock. The first test opens the player from the audio list and times playback by advancing the
 * main looper with idle(). The second builds dialogs through dialog(), whose listener appends each
 * callback to calls, so the final string shows which actions reached the opener and in what order.
 * The last test checks that the save and rename dialogs close on cancel.
 */
package com.lordavia.common.widget;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.guitar.AudioListActivity;
import com.lordavia.guitar.R;
import com.lordavia.guitar.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player of saved takes: from the audio list, and its actions back to the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogTest {
    /**
     * The Robolectric application, used for the storage folder, AppOps, the content resolver and
     * system settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Log of PlayerListener callbacks from dialogs made by dialog(); JUnit makes a new instance
     * for each test, so it starts empty in every test.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void audioListPlaysAFileWithTimesSeekPauseAndCompletion() throws Exception {
        // Must run before the activity is built, so the list finds the file when it loads.
        String path = saved();
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // Lets work posted to the main looper, such as filling the list, finish before a row is
        // clicked.
        shadowOf(getMainLooper()).idle();
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // layouts take no clock time: reports come each 200 ms
        ((RecyclerView) list.findViewById(R.id.audio_list)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlay).performClick(); // the menu's play
        PlayerDialog dialog = (PlayerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(path, text(dialog, R.id.tvFileName));
        assertEquals(View.GONE, dialog.findViewById(R.id.tvSaveSucceed).getVisibility());
        // Before playback the remaining time is the whole 3000 ms, shown as minus three seconds.
        assertEquals("-00:03", text(dialog, R.id.tvAudioTime));

        dialog.findViewById(R.id.ibPlay).performClick();
        // Progress is on a 0 to 1000 scale: 1000 ms of 3000 ms gives 1000 * 1000 / 3000 = 333,
        // with 1 s played and 2 s left.
        idle(1000);
        assertIcon(dialog, android.R.drawable.ic_media_pause);
        assertTimes(dialog, "00:01", "-00:02", 333);
        dialog.findViewById(R.id.ibPlay).performClick();
        assertIcon(dialog, android.R.drawable.ic_media_play);
        idle(1000);
        assertTimes(dialog, "00:01", "-00:02", 333); // paused: no progress
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.sbProgress);
        // Setting the progress alone does not move playback; the stop-tracking callback seeks,
        // here to 500 / 1000 of 3000 ms = 1500 ms.
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        dialog.findViewById(R.id.ibPlay).performClick();
        // 1500 + 200 = 1700 ms gives 1700 * 1000 / 3000 = 566 after truncation; 1.7 s shows as
        // 00:01 and 1300 ms left as -00:01, so both times round down to whole seconds.
        idle(200);
        assertTimes(dialog, "00:01", "-00:01", 566); // from 1500 ms
        // Two more seconds run past the 3000 ms end, so completion sets full progress and zero
        // left and puts the play icon back.
        idle(2000);
        assertTimes(dialog, "00:03", "-00:00", 1000);
        assertIcon(dialog, android.R.drawable.ic_media_play);
    }

    @Test
    public void shareRingtoneDeleteAndReplayReachTheirTargets() throws Exception {
        String path = saved();
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // Share starts an activity whose intent carries an ACTION_SEND intent in EXTRA_INTENT,
        // with the file name as subject and a stream URI under the file provider authority.
        dialog(activity, path).findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("song.wav", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("com.lordavia.realclassicalguitar.cn.minions.fileProvider",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        PlayerDialog dialog = dialog(activity, path);
        // With WRITE_SETTINGS refused through AppOps, the ringtone button opens the system
        // write-settings screen for this package and leaves the dialog open.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        dialog.findViewById(R.id.btnSetPhoneRinging).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(dialog.isShowing());
        // a targetSdk 28 app may write "_data"; Robolectric's fake MediaStore is API 30's: record instead
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // Request code 30 with WRITE_SETTINGS granted lets the activity finish the ringtone
        // action: the dialog closes and onRingtoneSet is logged.
        activity.onRequestPermissionsResult(30, new String[]{Manifest.permission.WRITE_SETTINGS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(dialog.isShowing());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The delete uses the file path as its selection argument, and the insert adds a row that
        // marks the file as a wav ringtone. The system ringtone then points at an entry under the
        // content URI for that path.
        assertArrayEquals(new String[]{path}, resolver.getDeleteStatements().get(0).getSelectionArgs());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(path, values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("audio/wav", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)
                .startsWith(MediaStore.Audio.Media.getContentUriForPath(path) + "/"));
        assertEquals(app.getString(R.string.set_phone_ringing_succeed), ShadowToast.getTextOfLatestToast());

        // Delete passes the path to onDelete and play calls onPlay, each on a fresh dialog; with
        // the ringtone callback, the log shows every action reached the listener once and in
        // order.
        dialog(activity, path).findViewById(R.id.btnDelete).performClick();
        dialog(activity, path).findViewById(R.id.btnPlay).performClick();
        assertEquals("ringtone delete:" + path + " play ", calls.toString());
    }

    /**
     * Shows a PlayerDialog in MODE_SAVED for the path, with callbacks that write to calls; every
     * call makes a new dialog.
     */
    private PlayerDialog dialog(AudioListActivity activity, String path) {
        PlayerDialog dialog = new PlayerDialog(activity, PlayerDialog.MODE_SAVED, path, new PlayerDialog.PlayerListener() {
            @Override
            public void onRingtoneSet() {
                calls.append("ringtone ");
            }

            @Override
            public void onDelete(String filePath) {
                calls.append("delete:").append(filePath).append(' ');
            }

            @Override
            public void onPlay() {
                calls.append("play ");
            }
        });
        dialog.show();
        return dialog;
    }

    /** A 3 s take in the saved-audio folder, known to the media player. */
    private String saved() throws Exception {
        File file = new File(StoragePaths.getMusicAudiosDir(app), "song.wav");
        assertTrue(file.createNewFile());
        // The shadow media player only knows files given media info: here a length of 3000 ms and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file.getPath();
    }

    /** The save and rename dialogs close on cancel when no listener was set. */
    @Test
    public void saveAndRenameDialogsWithoutAListenerCloseOnCancel() {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // The path given to RenameDialog need not exist, since only cancel is pressed.
        android.app.Dialog[] dialogs = {new FileSaveDialog(list, list.getResources()),
                new RenameDialog(list, list.getResources(), "/rec/take1.wav")};
        for (android.app.Dialog d : dialogs) {
            d.show();
            d.findViewById(R.id.cancel).performClick();
            assertFalse(d.isShowing());
        }
    }

    /**
     * Checks the played time, the remaining time and the seek bar position together after each
     * step.
     */
    private static void assertTimes(PlayerDialog dialog, String current, String remaining, int progress) {
        assertEquals(current, text(dialog, R.id.tvCurrentTime));
        assertEquals(remaining, text(dialog, R.id.tvAudioTime));
        assertEquals(progress, ((SeekBar) dialog.findViewById(R.id.sbProgress)).getProgress());
    }

    private static void assertIcon(PlayerDialog dialog, int icon) {
        // Compares the resource the button's drawable was created from, so the play or pause state
        // is checked by resource id.
        assertEquals(icon, shadowOf(((ImageButton) dialog.findViewById(R.id.ibPlay)).getDrawable()).getCreatedFromResId());
    }

    private static String text(PlayerDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs what falls due, including the dialog's
        // periodic position updates.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
