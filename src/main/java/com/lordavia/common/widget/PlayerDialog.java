/*
 * Plays one audio file in a dialog and offers ringtone, share, delete and replay actions on it.
 * Construction inflates the views and creates an AudioPlayerImpl. It wires the player's state and
 * progress callbacks to the play button, seek bar and time labels, then sets the data source.
 * onStop clears the progress listener and stops playback. The seek bar works in thousandths of the
 * duration (0 to 1000), and durationMs caches the length once it is known. The dialog registers
 * itself as the activity's permission listener, so a write-settings result with request code 30
 * can still assign the ringtone.
 */
package com.lordavia.common.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.TimeFormat;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.guitar.R;
import com.lordavia.guitar.audio.model.PlaybackState;
import com.lordavia.guitar.audio.player.AudioPlayerImpl;
import com.lordavia.guitar.utils.AudioPlayer;

import java.io.File;

public class PlayerDialog extends Dialog implements View.OnClickListener, BaseActivity.PermissionListener {
    /**
     * initViews picks the layout from this: MODE_PLAYBACK hides the save-succeeded text, and any
     * other value shows it together with the play area.
     */
    public static final int MODE_SAVED = 1;
    public static final int MODE_PLAYBACK = 2;
    private TextView saveSucceedText;
    private TextView fileNameText;
    private TextView audioTimeText;
    private TextView currentTimeText;
    private ImageButton playPauseButton;
    private Button ringtoneButton;
    private Button shareButton;
    private Button deleteButton;
    private SeekBar progressSeekBar;
    private AudioPlayer player;
    /**
     * A value of -1 means not yet known. The field is filled from player.getDuration() on PREPARED
     * or on the first progress tick, and the remaining-time label and the completed state read it.
     */
    private int durationMs = -1;
    private View playLayout;
    private int mode = MODE_SAVED;
    private PlayerListener listener;
    private Button replayButton;
    private BaseActivity activity;
    private String filePath;

    /**
     * Builds the dialog with no listener, so ringtone, delete and replay run without callbacks.
     */
    public PlayerDialog(BaseActivity activity, int mode, String filePath) {
        this(activity, mode, filePath, null);
    }

    public PlayerDialog(BaseActivity activity, int mode, String filePath, PlayerListener listener) {
        this(activity, R.style.default_dialog, mode, filePath, listener);
        this.activity = activity;
        this.activity.setPermissionListener(this);
    }

    /**
     * @param mode    参数可以是 MODE_SAVED 或 MODE_PLAYBACK(播放器)
     */
    public PlayerDialog(BaseActivity activity, int theme, int mode, String filePath, PlayerListener listener) {
        // The fields are assigned before initViews because that method reads mode and filePath.
        super(activity, theme);
        this.activity = activity;
        this.activity.setPermissionListener(this);
        this.mode = mode;
        this.filePath = filePath;
        this.listener = listener;
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress listener is detached before stopping so that a late tick cannot update
        // views of a dialog that has left the screen.
        player.setProgressListener(null);
        player.stop();
    }

    private void initViews() {
        this.setContentView(R.layout.dialog_player_layout);
        playLayout = findViewById(R.id.playLL);
        saveSucceedText = (TextView) findViewById(R.id.tvSaveSucceed);
        fileNameText = (TextView) findViewById(R.id.tvFileName);
        audioTimeText = (TextView) findViewById(R.id.tvAudioTime);
        currentTimeText = (TextView) findViewById(R.id.tvCurrentTime);
        playPauseButton = (ImageButton) findViewById(R.id.ibPlay);
        ringtoneButton = (Button) findViewById(R.id.btnSetPhoneRinging);
        shareButton = (Button) findViewById(R.id.btnShare);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        replayButton = (Button) findViewById(R.id.btnPlay);
        progressSeekBar = (SeekBar) findViewById(R.id.sbProgress);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the 0–1000 position back to milliseconds. The long cast keeps duration
                // × progress from overflowing int; for example, 3,000,000 ms × 1000 exceeds 2^31.
                // A duration of 200,000 ms at progress 250 seeks to 50,000 ms.
                int ms = (int) ((long) player.getDuration() * seekBar.getProgress() / 1000l);
                player.seekTo(ms);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Nothing is applied while dragging; the seek happens only when the touch ends.
                if (!fromUser) return;
            }
        });
        playPauseButton.setOnClickListener(this);
        ringtoneButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);

        player = new AudioPlayerImpl();
        player.setStateListener(new AudioPlayer.StateListener() {

            @Override
            public void onStateChanged(PlaybackState ps) {
                // The icon follows the state: pause while PLAYING, and play for every other state.
                if (ps.getState() == PlaybackState.PLAYING) {
                    playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                }

                if (ps.getState() == PlaybackState.PREPARED) {
                    // At PREPARED the duration is cached, and the right-hand label shows it as
                    // negative remaining time.
                    durationMs = player.getDuration();
                    audioTimeText.setText("-" + TimeFormat.format(player.getDuration()));
                }

                if (ps.getState() == PlaybackState.COMPLETED) {
                    // On completion the bar is pinned to its maximum and the labels show full
                    // elapsed and zero remaining time, wherever the last progress tick left them.
                    progressSeekBar.setProgress(1000);
                    currentTimeText.setText(TimeFormat.format(durationMs));
                    audioTimeText.setText("-00:00");
                }
            }
        });
        player.setProgressListener(new AudioPlayer.ProgressListener() {

            @Override
            public void onProgress(int ms) {
                // If a tick arrives before PREPARED has cached the duration, the player is queried
                // here instead.
                if (durationMs == -1) {
                    durationMs = player.getDuration();
                }
                // Scales elapsed ms to 0–1000. For example, 45,000 ms of 180,000 ms gives progress
                // 250, and the remaining label then formats 135,000 ms.
                progressSeekBar.setProgress((int) (ms / ((float) durationMs) * 1000));
                currentTimeText.setText(TimeFormat.format(ms));
                audioTimeText.setText("-" + TimeFormat.format(durationMs - ms));
            }
        });
        // The data source is set after both listeners are attached, so any callbacks it triggers
        // reach them.
        player.setDataSource(filePath);
        if (mode == MODE_PLAYBACK) {
            saveSucceedText.setVisibility(View.GONE);
            fileNameText.setText(filePath);
        } else {
            saveSucceedText.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            fileNameText.setText(filePath);
        }

    }

    @Override
    public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
        // The return value tells the activity whether this dialog handled the result. Code 30
        // returns true even when the permission was denied; in that case the dialog stays open and
        // no ringtone is set.
        if (requestCode == 30) {
            if (permissions[0].equals(Manifest.permission.WRITE_SETTINGS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(filePath);
                if (listener != null) {
                    listener.onRingtoneSet();
                }
                dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPlay) {
            // The icon is also set here, not only in the state callback, so it flips as soon as
            // the button is clicked.
            if (player.isPlaying()) {
                player.pause();
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.start();
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        } else if (v.getId() == R.id.btnSetPhoneRinging) {
            // On API 23 and later, changing the system ringtone needs the write-settings grant.
            // Without it, the user is sent to this package's system settings page, the dialog
            // stays open and nothing is assigned yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                // 由于ringtone是系统的设置项，所以需要系统权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                // Below API 23, or once the grant is present, the ringtone is assigned at once.
                // Dismissing first also runs onStop, which stops this dialog's player.
                dismiss();
                setAsRingtone(filePath);
                if (listener != null) {
                    listener.onRingtoneSet();
                }
            }
        } else if (v.getId() == R.id.btnPlay) {
            // Dismisses, which stops this dialog's player, then reports onPlay.
            dismiss();
            if (listener != null) {
                listener.onPlay();
            }
        } else if (v.getId() == R.id.btnShare) {
            // 分享
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");

            File file = new File(filePath);
            String fName = new File(filePath).getName();
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fName);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(getContext(),
                                "com.lordavia.realclassicalguitar.cn.minions.fileProvider", new File(filePath)));
                getContext().startActivity(Intent.createChooser(shareIntent, fName));
            } else {
                Uri uri = Uri.fromFile(new File(filePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                getContext().startActivity(Intent.createChooser(shareIntent, file.getName()));
            }
        } else if (v.getId() == R.id.btnDelete) {
            // The dialog does not delete anything itself; it dismisses and hands the path to the
            // listener.
            dismiss();
            if (listener != null) {
                listener.onDelete(filePath);
            }
        }
    }

    /**
     * 利用MediaStore来设置来电
     */
    public void setAsRingtone(String filePath) {
        // Only paths ending in .m4a, .wav or .mp3 are handled. Any other ending returns without
        // touching MediaStore or showing a toast.
        File file = new File(filePath);
        String type = "";
        String suffix = "";
        if (filePath.endsWith(".m4a")) {
            type = "audio/mp4a-latm";
            suffix = ".m4a";
        } else if (filePath.endsWith(".wav")) {
            type = "audio/wav";
            suffix = ".wav";
        } else if (filePath.endsWith(".mp3")) {
            type = "audio/mp3";
            suffix = ".mp3";
        } else {
            return;
        }

        // This text is stored as the artist column of the inserted row.
        String strTitle = "" + getContext().getResources().getText(R.string.app_name_common);
        // Takes the text from the last separator up to the first occurrence of the suffix; for
        // example, "/sdcard/a/tune.mp3" gives "/tune", leading separator included.
        String title = filePath.substring(filePath.lastIndexOf(File.separator), filePath.indexOf(suffix));

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.Audio.Media.ARTIST, strTitle);
        // Known from the prepared state on, so it is set before any progress callback has run.
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Any existing row for this path is removed before the insert, so repeated assignments do
        // not leave several entries for the same file.
        getContext().getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()});
        Uri newUri = getContext().getContentResolver().insert(uri, values);
        // The row just inserted becomes the default phone ringtone, and a toast confirms it.
        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(getContext(), R.string.set_phone_ringing_succeed, Toast.LENGTH_SHORT).show();
    }

    public interface PlayerListener {
        void onRingtoneSet();

        void onDelete(String filePath);

        void onPlay();
    }
}
