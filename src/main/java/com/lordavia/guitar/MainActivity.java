package com.lordavia.guitar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordavia.ad.AdController;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.dialog.ExitDialogFragment;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.FileSaveDialog;
import com.lordavia.common.widget.PlayerDialog;
import com.lordavia.common.widget.TimeDialog;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.guitar.adapter.IndexGalleryAdapter;
import com.lordavia.guitar.player.PlayerCallbacks;
import com.lordavia.guitar.util.MusicPlayer;
import com.lordavia.guitar.util.StoragePaths;
import com.lordavia.guitar.utils.MusicJson;
import com.lordavia.guitar.utils.NoteEvent;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The main screen: six strings played one note at a time, a take recorded and saved as on the
 * chord screen, a performance replayed, and the tab pages of a composition.
 */
public class MainActivity extends BaseActivity {
    private static final int FRETS = 20;
    private static final int COUNT_INTERVAL_MS = 1000;
    private static final int VIBRATE_MS = 50;
    private static final int REQUEST_SETTING = 1;
    private static final int[] WAVE_ANIMS = {R.anim.anim_string1, R.anim.anim_string2,
            R.anim.anim_string3, R.anim.anim_string4};

    // Sound keys, looked up by name as on the chord screen: fretIds[string * 20 + fret] is "stn" + (index + 1).
    private final int[] fretIds = new int[120];
    private final int[] stringIds = new int[6];
    private final int[] flapIds = new int[4];
    private final WaveView[] stringViews = new WaveView[6];
    private final ImageView[] stringLines = new ImageView[6];

    /** The note (string * 20 + fret) under each touching pointer id, -1 off the strings. */
    private final SparseIntArray touchNotes = new SparseIntArray();
    private final Handler handler = new Handler();
    private final Handler replayHandler = new Handler();

    // Settings, read in onResume.
    private boolean waveOn;
    private int waveAnim;
    private boolean shockOn;
    private boolean soloOn;
    private boolean soundControlOn;
    private int soundTimeMs;
    private int recordingReadyState = 1;
    private int lastStreamId = MusicPlayer.NO_SOUND;

    // Recording: keys are elapsed ms / ChordActivity.TIME_UNIT_MS, as on the chord screen.
    private final Map<Long, List<NoteEvent>> recordedEvents = new TreeMap<>();
    private boolean recording;
    private long recordStartMillis;
    private int countdownValue;
    private TimeDialog timeDialog;
    private AdProgressDialog progressDialog;

    /** The performance from the intent, replayed on the first resume. */
    private Map<Long, List<NoteEvent>> pendingReplay;

    private View mainBg;
    private ImageButton recordButton;
    private ImageButton metronomeButton;
    private View replayStopButton;
    private Gallery compositionGallery;
    private AdController adController;

    /** Shows 3, 2, 1 one second apart, then starts the take. */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            countdownValue--;
            if (countdownValue <= 0) {
                timeDialog.dismiss();
                startTake();
            } else {
                timeDialog.setCountText(String.valueOf(countdownValue));
                handler.postDelayed(this, COUNT_INTERVAL_MS);
            }
        }
    };

    private final Runnable stopReplayRunnable = new Runnable() {
        @Override
        public void run() {
            stopReplay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        for (int i = 0; i < fretIds.length; i++) {
            fretIds[i] = idOf("stn" + (i + 1));
        }
        for (int i = 0; i < flapIds.length; i++) {
            flapIds[i] = idOf("flap" + (i + 1));
        }
        for (int i = 0; i < stringIds.length; i++) {
            stringIds[i] = fretIds[i];
            stringViews[i] = (WaveView) findViewById(stringIds[i]);
            stringLines[i] = (ImageView) findViewById(idOf("stringline" + (i + 1)));
        }

        mainBg = findViewById(R.id.main_bg);
        compositionGallery = (Gallery) findViewById(R.id.composition_gallery);

        findViewById(R.id.string_board).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBoardTouch(event);
                return true;
            }
        });

        replayStopButton = findViewById(R.id.replay_stop);
        replayStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopReplay();
            }
        });

        recordButton = (ImageButton) findViewById(R.id.record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordPressed();
            }
        });

        metronomeButton = (ImageButton) findViewById(R.id.metronome);
        metronomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                if (!metronome.isPlaying()) {
                    metronome.setBpm(pref.getInt("default_bpm", 120));
                    metronome.start();
                    metronomeButton.setImageResource(R.drawable.metronome_draw);
                    ((AnimationDrawable) metronomeButton.getDrawable()).start();
                } else {
                    metronome.stop();
                    metronomeButton.setImageResource(R.drawable.metronome);
                }
            }
        });
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(MainActivity.this, Metronome.class));
                return false;
            }
        });

        findViewById(R.id.btn_chord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChordActivity.class);
                intent.putExtra("recording_ready_state", recordingReadyState);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.putExtra("recording_ready_state", recordingReadyState);
                intent.putExtra("sound_control_state", soundControlOn ? 1 : 0);
                intent.putExtra("sound_control_time_ms", soundTimeMs);
                startActivityForResult(intent, REQUEST_SETTING);
            }
        });

        initAds();
        readReplayExtras();
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /**
     * "player" is the path of a performance file, "chordRecordJson" the performance itself.
     */
    private void readReplayExtras() {
        String json = getIntent().getStringExtra("chordRecordJson");
        String playerPath = getIntent().getStringExtra("player");
        try {
            if (playerPath != null) {
                json = readText(new FileInputStream(playerPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (json != null) {
            pendingReplay = MusicJson.fromJson(json);
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * A pointer sounds a note when it lands on a string or slides onto another string or fret.
     */
    private void onBoardTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            touchNotes.clear();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            touchNotes.delete(event.getPointerId(event.getActionIndex()));
            return;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN
                && action != MotionEvent.ACTION_MOVE) {
            return;
        }
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointerId = event.getPointerId(i);
            int note = noteAt(event.getX(i), event.getY(i));
            if (note != -1 && note != touchNotes.get(pointerId, -1)) {
                playNote(note / FRETS, note);
            }
            touchNotes.put(pointerId, note);
        }
    }

    /**
     * The note at (x, y) in the board's coordinates: string * 20 + fret, fret 0 at the left end,
     * or -1 between the strings.
     */
    private int noteAt(float x, float y) {
        for (int s = 0; s < stringViews.length; s++) {
            WaveView string = stringViews[s];
            if (y >= string.getTop() && y < string.getBottom()) {
                int fret = (int) ((x - string.getLeft()) * FRETS / string.getWidth());
                return s * FRETS + Math.max(0, Math.min(FRETS - 1, fret));
            }
        }
        return -1;
    }

    /**
     * Plays one note the way the chord screen does: fret -2 plays the string's own id, 121..124 a
     * flap (flapIds[string - 1]), anything else fretIds[fret]; then records it and applies the
     * settings.
     */
    private void playNote(int string, int fret) {
        MusicPlayer player = MusicPlayer.getInstance();
        if (soloOn && lastStreamId != MusicPlayer.NO_SOUND) {
            player.stopSound(lastStreamId);
        }
        final int streamId;
        if (fret == -2) {
            streamId = player.playSound(stringIds[string]);
        } else if (fret > 120) {
            streamId = player.playSound(flapIds[string - 1]);
        } else {
            streamId = player.playSound(fretIds[fret]);
        }
        lastStreamId = streamId;

        if (recording) {
            long key = (SystemClock.uptimeMillis() - recordStartMillis) / ChordActivity.TIME_UNIT_MS;
            List<NoteEvent> events = recordedEvents.get(key);
            if (events == null) {
                events = new ArrayList<>();
                recordedEvents.put(key, events);
            }
            events.add(new NoteEvent(fret, stringViews[string]));
        }

        if (shockOn) {
            vibrate(VIBRATE_MS);
        }
        if (soundControlOn && streamId != MusicPlayer.NO_SOUND) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.getInstance().stopSound(streamId);
                }
            }, soundTimeMs);
        }
        if (waveOn && fret < 120) {
            stringLines[string].startAnimation(AnimationUtils.loadAnimation(this, waveAnim));
        }
    }

    /**
     * Schedules every key at key * 25 ms from now; the stop button hides after the last one.
     */
    private void startReplay(Map<Long, List<NoteEvent>> events) {
        stopReplay();
        replayStopButton.setVisibility(View.VISIBLE);
        long lastKey = 0;
        for (Map.Entry<Long, List<NoteEvent>> entry : events.entrySet()) {
            final List<NoteEvent> notes = entry.getValue();
            replayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (NoteEvent note : notes) {
                        playNote(note.getString(), note.getFret());
                    }
                }
            }, entry.getKey() * ChordActivity.TIME_UNIT_MS);
            lastKey = Math.max(lastKey, entry.getKey());
        }
        replayHandler.postDelayed(stopReplayRunnable, lastKey * ChordActivity.TIME_UNIT_MS);
    }

    private void stopReplay() {
        replayHandler.removeCallbacksAndMessages(null);
        replayStopButton.setVisibility(View.GONE);
    }

    /**
     * The first press starts a take (after the countdown when it is on), the second stops it and
     * saves it.
     */
    private void onRecordPressed() {
        if (recording) {
            recording = false;
            recordButton.setImageResource(R.drawable.record);
            if (recordedEvents.isEmpty()) {
                return;
            }
            // An empty list marks the end of the take, trailing silence included.
            long endKey = (SystemClock.uptimeMillis() - recordStartMillis) / ChordActivity.TIME_UNIT_MS;
            if (!recordedEvents.containsKey(endKey)) {
                recordedEvents.put(endKey, new ArrayList<NoteEvent>());
            }
            saveRecording();
        } else {
            MusicPlayer.getInstance().resetRecording();
            recordedEvents.clear();
            recordButton.setImageResource(R.drawable.recording_icon);
            if (recordingReadyState == 0) {
                startTake();
            } else {
                countdownValue = 4;
                timeDialog = new TimeDialog(this);
                timeDialog.setCancelable(false);
                timeDialog.show();
                countdownTick.run();
            }
        }
    }

    private void startTake() {
        ((AnimationDrawable) recordButton.getDrawable()).start();
        recording = true;
        recordStartMillis = SystemClock.uptimeMillis();
        recordedEvents.clear();
        MusicPlayer.getInstance().startRecording();
    }

    private void saveRecording() {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setShowAd(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(R.string.in_processing));
        progressDialog.show();
        MusicPlayer.getInstance().processRecording(new PlayerCallbacks.OnSaveListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                showSaveDialog();
            }

            @Override
            public void onFailure() {
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                MusicPlayer.getInstance().resetRecording();
                recordedEvents.clear();
            }
        });
    }

    private void showSaveDialog() {
        FileSaveDialog dialog = new FileSaveDialog(this, getResources());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new FileSaveDialog.SaveListener() {
            @Override
            public void onSave(String fileName, boolean isFadeInOut) {
                progressDialog.setMessage(getString(R.string.saveing));
                progressDialog.show();
                MusicPlayer.getInstance().saveToFile(new PlayerCallbacks.OnSaveTextListener() {
                    @Override
                    public void onSaved(String savedPath) {
                        progressDialog.dismiss();
                        if (TextUtils.isEmpty(savedPath)) {
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            showRecordingOptions(savedPath);
                        }
                        writePerformance();
                    }
                }, fileName, isFadeInOut);
            }

            @Override
            public void onCancel() {
                MusicPlayer.getInstance().resetRecording();
            }
        });
        dialog.show();
    }

    /**
     * Writes the take's notes as "<app_name_common>_yyyy-MM-dd-HH-mm-ss.txt" in the player folder.
     */
    private void writePerformance() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        String name = getString(R.string.app_name_common) + "_" + format.format(new Date()) + ".txt";
        try {
            FileOutputStream out = new FileOutputStream(new File(StoragePaths.getExternalPlayerDir(this), name));
            out.write(MusicJson.toJson(recordedEvents).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showRecordingOptions(String path) {
        PlayerDialog dialog = new PlayerDialog(this, PlayerDialog.MODE_SAVED, path, new PlayerDialog.PlayerListener() {
            @Override
            public void onPlay() {
                startReplay(recordedEvents);
            }

            @Override
            public void onDelete(String filePath) {
                File file = new File(filePath);
                if (file.delete()) {
                    Toast.makeText(MainActivity.this, getString(R.string.delete_succeed, file.getName()),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRingtoneSet() {
                // PlayerDialog confirms the ringtone itself.
            }
        });
        dialog.show();
    }

    /**
     * "Composition" "1".."4" shows assets/compositionN.json page by page; "-1" or unset hides it.
     */
    private void showComposition(String composition) {
        compositionGallery.setVisibility(View.GONE);
        if ("-1".equals(composition)) {
            return;
        }
        try {
            JSONArray pages = new JSONArray(readText(getAssets().open("composition" + composition + ".json")));
            compositionGallery.setAdapter(new IndexGalleryAdapter(this, pages));
            compositionGallery.setVisibility(View.VISIBLE);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void initAds() {
        ViewGroup banner = (ViewGroup) findViewById(R.id.lvAds);
        AdStrategy bannerStrategy = AdManager.getInstance().getStrategy("main_banner");
        if (bannerStrategy != null && bannerStrategy.isShow()) {
            banner.setVisibility(View.VISIBLE);
            adController = AdFactory.create(bannerStrategy);
            adController.setConfig(CoreConfig.getInstance().getAdConfig());
            adController.show(banner);
        } else {
            banner.setVisibility(View.GONE);
        }
        ViewGroup floatAd = (ViewGroup) findViewById(R.id.float_ad);
        AdStrategy floatStrategy = AdManager.getInstance().getStrategy("float_button");
        if (floatStrategy != null && floatStrategy.isShow()) {
            floatAd.setVisibility(View.VISIBLE);
            AdFactory.create(floatStrategy).show(floatAd);
        } else {
            floatAd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userPrefs = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences datePrefs = getSharedPreferences("date", MODE_PRIVATE);
        waveOn = "1".equals(userPrefs.getString("Wave", "1"));
        waveAnim = WAVE_ANIMS[userPrefs.getInt("select_wave", 0)];
        shockOn = "1".equals(userPrefs.getString("shock", "0"));
        soloOn = "1".equals(userPrefs.getString("solo", "0"));
        soundControlOn = datePrefs.getInt("sound_control", 1) == 1;
        soundTimeMs = datePrefs.getInt("sound_time", 300);
        recordingReadyState = datePrefs.getInt("ready", 1);

        String typeMusic = userPrefs.getString("typeMusic", "1");
        if (typeMusic.equals("1")) {
            mainBg.setBackgroundResource(R.drawable.chord_bg);
        } else if (typeMusic.equals("2")) {
            mainBg.setBackgroundResource(R.drawable.eg_chord_bg);
        } else if (typeMusic.equals("3")) {
            mainBg.setBackgroundResource(R.drawable.sir_chord_bg);
        }
        if (!MusicPlayer.getInstance().isLoaded()) {
            MusicPlayer.getInstance().load(this, typeMusic);
        } else {
            MusicPlayer.getInstance().resume();
            if (adController != null) {
                adController.resume();
            }
        }

        showComposition(userPrefs.getString("Composition", "-1"));

        if (pendingReplay != null) {
            startReplay(pendingReplay);
            pendingReplay = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopReplay();
        if (metronome.isPlaying()) {
            metronomeButton.setImageResource(R.drawable.metronome);
            metronome.stop();
        }
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            String ready = data.getStringExtra("recording_ready_cb");
            if (ready != null) {
                recordingReadyState = ready.equals("0") ? 0 : 1;
            }
        } else if (resultCode == 9) {
            soundTimeMs = data.getIntExtra("sound_control_time_ms", soundTimeMs);
        } else if (resultCode == 1) {
            // The settings screen has started a new main screen that replays a performance.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        new ExitDialogFragment().show(getFragmentManager(), "ExitDialogFragment");
    }

    @Override
    protected void onAppReturnedToForeground() {
        super.onAppReturnedToForeground();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
