/*
 * Turns the screen into a playable six-string chord board and optionally records what is played.
 * The chord grid is filled from a JSON list read from the external chords directory, then the
 * internal one, then the bundled asset; the chosen chord's capo array becomes currentFrets. String
 * touches, the two sweep buttons, four flap buttons and three auto-play buttons all end in
 * playNote. playNote turns a string and fret into a sound resource id through fretIndex, plays it
 * on the MusicPlayer singleton and animates that string's line on the UI thread. While recording
 * is true, each note also goes into the static recordedEvents map, keyed by 25 ms ticks since
 * recordStartMillis. The record button starts recording at once or after a countdown run through
 * RecordStateHandler, and stopping hands the take to MusicPlayer to process and save.
 */
package com.lordavia.guitar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.dialog.ExitDialogFragment;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.FileSaveDialog;
import com.lordavia.common.widget.PlayerDialog;
import com.lordavia.common.widget.TimeDialog;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.guitar.util.MusicPlayer;
import com.lordavia.guitar.player.PlayerCallbacks;
import com.lordavia.guitar.util.StoragePaths;
import com.lordavia.guitar.utils.DensityUtils;
import com.lordavia.guitar.utils.GuideBuilder;
import com.lordavia.guitar.utils.MusicJson;
import com.lordavia.guitar.utils.NoteEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class ChordActivity extends BaseActivity implements View.OnClickListener{
    private GridView chordGrid;

    private ChordSelectAdapter chordAdapter;
    private ArrayList<String> chordNames;
    private ArrayList<Chords> chordsList;
    private ArrayList<int[]> capoList;
    private ArrayList<int[]> fingeringList;

    /**
     * Static so that RecordStateHandler and listeners can reach it; set in onCreate and used to
     * read default preferences, to build the countdown TimeDialog and to set the system UI flags.
     */
    private static Context chordContext;
    private ImageView[] flapViews;
    /**
     * Width of one recording tick; a note played 1010 ms after recordStartMillis lands under key
     * 1010 / 25 = 40, because the integer division drops the remainder.
     */
    public static final int TIME_UNIT_MS = 25;
    // 记录器状态标志，true表示正在录制
    private static boolean recording = false;
    // 录制开始的时间戳（毫秒）
    private static long recordStartMillis;
    /**
     * One flag per string, set when a finger first lands on it so a held or sliding finger does
     * not retrigger it; cleared only once no slot in pressedStrings still names that string.
     */
    private boolean[] stringPressed;
    // 最终录制的数据结构：
    // key：相对时间 = (事件发生绝对时间 - recordStartMillis)/TIME_UNIT_MS，取整
    // value：NoteEvent 列表，描述要同时触发的多根弦和品位
    private static Map<Long, List<NoteEvent>> recordedEvents = new HashMap<>();


    private ImageView flap3;
    private ImageView play1Button;
    private ImageView play2Button;
    private ImageView play3Button;
    /**
     * Ten slots indexed by pointer index, each holding the string under that finger or -1; when a
     * finger lifts, the slots after it shift left so held strings stay packed at the front.
     */
    private int[] pressedStrings;
    private ImageView stopVoiceButton;
    private View unusedView;
    private ViewGroup unusedGroup;
    private SharedPreferences userPrefs;
    /**
     * Sound resource ids for the names "stn1" through "stn120", indexed by the value fretIndex
     * returns; its first six entries are the same ids as stringIds because both look up "stn" plus
     * a number.
     */
    private int[] fretIds;
    /**
     * Ids of the six string views "stn1".."stn6"; they locate the WaveViews used for hit testing,
     * and playNote plays stringIds[string] directly when it is given fret -2.
     */
    private int[] stringIds;
    /**
     * Ids "flap1".."flap4"; playNote plays flapIds[string - 1] when fret is above 120, so the flap
     * buttons pass string 1..4 together with frets 121..124.
     */
    private int[] flapIds;
    private int[] spareIds;
    private WaveView[] stringViews;
    private AdController adController;
    private ImageView flap1;
    private ImageView flap2;
    private TextView mainTitle;
    private boolean introPending;
    private WaveView sweepUpView;
    private WaveView sweepDownView;
    private Thread sweepUpThread;
    private Thread sweepDownThread;
    private Thread play1Thread;
    private Thread play2Thread;
    private Thread play3Thread;
    private ImageView tuneLine1;
    private ImageView tuneLine2;
    private ImageView tuneLine3;
    private ImageView tuneLine4;
    private ImageView tuneLine5;
    private ImageView tuneLine6;
    private ImageView flap4;
    private ImageButton chordButton;
    private ViewGroup adsLayout;
    /**
     * Grid position of the chosen chord; it indexes chordsList, capoList, fingeringList and
     * chordNames alike, since all four are filled in the same order.
     */
    int selectedChord = 0;
    private ImageButton chordsLibButton;
    private static ImageButton recordButton;
    /**
     * Static countdown counter, reset to 4 on each record tap; startCountdown decrements it before
     * each step, so the dialog shows 3, 2 and 1 and the value 0 triggers COUNTDOWN_DONE.
     */
    private static int countdownValue=4;
    private static final int COUNT_INTERVAL_MS = 1000;
    private Timer countTimer;

    private ImageButton metronomeButton;
    private LinearLayout chordLayout;
    private static TextView countText;
    private boolean waitingForLicense;
    private static TimeDialog timeDialog;
    /**
     * Message code for the end of the countdown; RecordStateHandler also acts on 2 (reset the
     * record button), 4 (show or update the countdown dialog) and 6 (start recording with no
     * countdown).
     */
    private static final int COUNTDOWN_DONE = 5;
    private String typeMusic;
    private AdProgressDialog progressDialog;
    private int counter = 0 ;
    private boolean enabledFlag = true;
    /**
     * 0 starts recording as soon as the record button is tapped; any other value runs the
     * countdown first. It starts from the intent extra (default 1) and is updated from the
     * settings result.
     */
    private int recordingReadyState = 1;
    /**
     * While true, the root touch loop skips every pointer and the record button ignores taps;
     * message 2 sets it back to false.
     */
    private static boolean recordLocked = false;
    private LinearLayout chordBg;
    private ImageButton settingButton;
    /**
     * True while the stop button is held; playNote's UI runnable then skips the string animation,
     * and releasing the button sets it back to false.
     */
    private Boolean voiceStopped = false;
    /**
     * Shared by all three auto-play buttons: a press starts a loop only while this is false, so
     * only one pattern runs at a time, and each loop polls it between strokes to know when to
     * stop.
     */
    private boolean playActive = false;
    /**
     * Built during field initialisation on the main thread, so its messages are handled on the UI
     * thread even when sent from the countdown worker thread; it holds the activity only weakly.
     */
    private final RecordStateHandler stateHandler = new RecordStateHandler(this);

    Handler handler = new Handler();

    private View rootView;
    /**
     * Stays null until one of the chord list sources has been read to the end; each later source
     * is tried only while it is still null.
     */
    private String chordsJson;

    // 当前选中和弦的各弦品位
    int[] currentFrets;

    /**
     * Ids returned by MusicPlayer.playSound for notes that may still be sounding; the stop button
     * stops each of them and then empties the set.
     */
    private Set<Integer> pressedSounds;
    private TextView pianoText;


    Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            countdownValue= 4;
            countdownValue--;

            // 如果倒计数到达 0，则开始录制
            if (countdownValue <= 0) {
                ChordActivity.recordButton.setVisibility(View.VISIBLE);
                ChordActivity.recordButton.setImageResource(R.drawable.recording_icon);
                ((AnimationDrawable) ChordActivity.recordButton.getDrawable()).start();
                // 每次启动倒计数，开始录制新的录制数据
                recording = true;
                recordStartMillis = System.currentTimeMillis();
                recordedEvents.clear();

                // 倒计数到达0后移除回调
                MusicPlayer.getInstance().startRecording();
                handler.removeCallbacks(countdownTick);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chord);

        // 接收传递过来的选项0 1
        recordingReadyState = getIntent().getIntExtra("recording_ready_state", 1);

        // Stored before any listener is set, because the metronome listener and the countdown
        // handler read this static context.
        chordContext = ChordActivity.this;

        // Keeps the display on while the board is open, so a long take or a held pattern is not
        // cut off by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chordBg = (LinearLayout)findViewById(R.id.chord_bg);

        flap4 = (ImageView)findViewById(R.id.flap4);
        // Brings each flap to the top of its parent's child order, so it draws over and receives
        // touches before overlapping siblings.
        flap4.bringToFront();
        adsLayout = (ViewGroup)findViewById(R.id.lvAds);
        mainTitle = (TextView)findViewById(R.id.main_title);
        pianoText = (TextView)findViewById(R.id.mypiano);

        flap1 = (ImageView)findViewById(R.id.flap1);
        flap2 = (ImageView)findViewById(R.id.flap2);
        flap3 = (ImageView)findViewById(R.id.flap3);

        flap1.bringToFront();
        flap2.bringToFront();
        flap3.bringToFront();

        // Press swaps in the highlighted background and plays flap 1 as fret 123; since 123 is
        // above 120, playNote plays flapIds[0] and skips the string animation. Returning true
        // consumes the press, so ACTION_UP still arrives to restore the background.
        flap1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flap1.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.flap_f_check));
                        playNote(1,123);
                        break;
                    case MotionEvent.ACTION_UP:
                        flap1.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.flap_f));
                        break;
                }
                return true;
            }
        });

        // Same as flap 1, with fret 122 and flapIds[1].
        flap2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flap2.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.flap_c_check));
                        playNote(2,122);
                        break;
                    case MotionEvent.ACTION_UP:
                        flap2.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.flap_c));
                        break;
                }
                return true;
            }
        });

        // Same as flap 1, with fret 121 and flapIds[2].
        flap3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flap3.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.flap_s_check));
                        playNote(3,121);
                        break;
                    case MotionEvent.ACTION_UP:
                        flap3.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.flap_s));
                        break;
                }
                return true;
            }
        });

        // Same as flap 1, with fret 124 and flapIds[3]; the first auto-play pattern also plays
        // this sound at the end of each bar.
        flap4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flap4.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0004));
                        playNote(4,124);
                        break;
                    case MotionEvent.ACTION_UP:
                        flap4.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0003));
                        break;
                }
                return true;
            }
        });

        // Pro or ad-free users do not see the title and the piano label; everyone else does.
        if (MyApp.isProVersion() || MyApp.isAdFree()) {
            mainTitle.setVisibility(View.GONE);
            pianoText.setVisibility(View.GONE);
        } else {
            mainTitle.setVisibility(View.VISIBLE);
            pianoText.setVisibility(View.VISIBLE);
        }

        // Runs after the title visibility is set and before any control is wired; the banner
        // controller it keeps is paused, resumed and destroyed by the lifecycle methods below.
        initAds();
        chordButton = findViewById(R.id.btn_chord);
        // Leaving for TunsActivity drops any take in progress: the recording flag is turned off
        // and the collected events are discarded before this activity finishes.
        chordButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (recording) {
                    recording = false;
                    recordedEvents.clear();
                }
                Intent intent = new Intent(ChordActivity.this, TunsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        chordGrid = findViewById(R.id.chordAdapter);

        chordsLibButton = (ImageButton)findViewById(R.id.chords_lib);
        // Message 2 unlocks and resets the record button, any timer is cancelled, and any take in
        // progress is dropped before switching to MainActivity with a slide-from-left transition.
        chordsLibButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2;
                stateHandler.sendMessage(msg);

                // 停止可能的计数任务
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }

                // 如果正在录制则停止并清空
                if (recording) {
                    recording = false;
                    recordedEvents.clear();
                }
                // 跳转到MainActivity
                Intent mainIntent = new Intent(ChordActivity.this, MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
            }
        });

        stopVoiceButton = (ImageView) findViewById(R.id.stop_voice);
        tuneLine1 = (ImageView)findViewById(R.id.tunsline1);
        tuneLine2 = (ImageView)findViewById(R.id.tunsline2);
        tuneLine3 = (ImageView)findViewById(R.id.tunsline3);
        tuneLine4 = (ImageView)findViewById(R.id.tunsline4);
        tuneLine5 = (ImageView)findViewById(R.id.tunsline5);
        tuneLine6 = (ImageView)findViewById(R.id.tunsline6);

        metronomeButton = (ImageButton)findViewById(R.id.metronome);
        // Tap toggles the metronome. When it starts, the tempo is read from the default
        // preferences key "default_bpm" (120 if unset) and the button shows its animated drawable;
        // when it stops, the static icon comes back.
        metronomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int tempo=120;
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(chordContext);
                tempo = pref.getInt("default_bpm",120);
                if (!metronome.isPlaying()) {
                    metronome.setBpm(tempo);
                    metronome.start();
                    metronomeButton.setImageResource(R.drawable.metronome_draw);
                    ((AnimationDrawable) metronomeButton.getDrawable()).start();
                } else {
                    metronome.stop();
                    metronomeButton.setImageResource(R.drawable.metronome);
                }
            }
        });
        // 长按metronomeButton，进入Metronome设置
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(ChordActivity.this, Metronome.class);
                startActivity(intent);
                return false; // 返回false不消耗长按事件
            }
        });

        //创建向下扫弦按钮,并添加按钮的按压监听
        sweepDownView = findViewById(R.id.stnzheng);
        // The pressed background is set on every touch event and only ACTION_UP restores the
        // normal one; ACTION_DOWN starts a downward sweep at string 5 that ends at string 0.
        sweepDownView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sweepDownView.setBackground(getResources().getDrawable(R.drawable.sweep_chords_down_press));
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        sweepDownView.setBackground(getResources().getDrawable(R.drawable.sweep_chords_down_unpress));
                        break;

                    case MotionEvent.ACTION_DOWN:
                        sweepDown(5);
                        break;
                }
                return true;
            }
        });

        //创建向上扫弦按钮,并添加按钮的按压监听
        sweepUpView = findViewById(R.id.stnfan);
        // ACTION_DOWN sets the pressed look and starts sweepUp(5), which plays strings 0 to 5 in
        // turn; ACTION_UP restores the normal background.
        sweepUpView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        sweepUpView.setBackground(getResources().getDrawable(R.drawable.sweep_chords_up_unpress));

                        break;

                    case MotionEvent.ACTION_DOWN:
                        sweepUpView.setBackground(getResources().getDrawable(R.drawable.sweep_chords_up_press));
                        sweepUp(5);

                        break;
                }
                return true;
            }
        });

        //止音按钮,按下时停止所有正在播放的声音
        stopVoiceButton.bringToFront();
        // Press: sets voiceStopped so new notes are not animated, interrupts the thread each sweep
        // field holds right now (the newest link of its chain, which exits if it is asleep), stops
        // every id in pressedSounds, then pushes the six string lines down by 2, 3 or 5 pixels.
        stopVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        voiceStopped = true;
                        if(sweepUpThread!=null)
                        {
                            sweepUpThread.interrupt();
                        }
                        if(sweepDownThread!=null){
                            sweepDownThread.interrupt();
                        }
                        try{
                            // playNote adds to this set from worker threads. The set is a
                            // concurrent one, so iterating it here stops every id in it.
                            for (int soundId : pressedSounds) {
                                MusicPlayer.getInstance().stopSound(soundId);
                            }
                        }catch (ConcurrentModificationException e){
                        }


                        // Emptied after stopping, so the next press only targets sounds started
                        // after this one.
                        pressedSounds.clear();

                        // fillAfter in translateView keeps the lines at these offsets for as long
                        // as the button is held.
                        translateView(tuneLine1, 0,0,0,2);
                        translateView(tuneLine2, 0,0,0,2);
                        translateView(tuneLine3, 0,0,0,3);
                        translateView(tuneLine4, 0,0,0,3);
                        translateView(tuneLine5, 0,0,0,5);
                        translateView(tuneLine6, 0,0,0,5);



                        break;
                    case MotionEvent.ACTION_UP:

                        // Release re-enables string animation and runs each line from its offset
                        // back to its laid-out place.
                        voiceStopped = false;
                        translateView(tuneLine1, 0,0,2,0);
                        translateView(tuneLine2, 0,0,2,0);
                        translateView(tuneLine3, 0,0,3,0);
                        translateView(tuneLine4, 0,0,3,0);
                        translateView(tuneLine5, 0,0,5,0);
                        translateView(tuneLine6, 0,0,5,0);

                        break;
                }
                return true;
            }
        });




        // Must run before any touch can reach playNote, which adds each sound id to this set.
        initPressedSet();

        chordNames = new ArrayList<>();

        chordsList = new ArrayList<Chords>();

        capoList = new ArrayList<int[]>();
        fingeringList = new ArrayList<int[]>();

        // Sources are tried in this order: the external chords directory, then the internal one,
        // then the bundled asset; each file is read only if it exists and is a regular file.
        File chordsDir = StoragePaths.getExternalChordsDir(MyApp.getContext());
        if(chordsDir != null)
        {
            String chordsListPath = chordsDir.getAbsolutePath() + File.separator + "default_chords_list.json";
            File chordsListFile = new File(chordsListPath);
            //判断文件是否存在
            if(chordsListFile.exists() && chordsListFile.isFile()) {
                //创建文件输入流
                try (FileInputStream inputStream = new FileInputStream(chordsListPath)) {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    // The loop stops when read returns 0 or -1. chordsJson is assigned only after
                    // a full read, so an IOException leaves it null and the next source is tried.
                    // The bytes are decoded once, so a character split between two reads stays whole.
                    while ( (len = inputStream.read(buf)) > 0 ){
                        builder.write(buf,0,len);
                    }
                    // Decoded with the platform default charset.
                    chordsJson = new String(builder.toByteArray());
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Same read as above, for the internal chords directory, tried only when the external file
        // was missing or unreadable.
        if(chordsJson ==null) {
            chordsDir = StoragePaths.getChordsDir(MyApp.getContext());
            if(chordsDir != null)
            {
                String chordsListPath = chordsDir.getAbsolutePath() + File.separator + "default_chords_list.json";
                File chordsListFile = new File(chordsListPath);
                //判断文件是否存在
                if(chordsListFile.exists() && chordsListFile.isFile()) {
                    //创建文件输入流
                    try (FileInputStream inputStream = new FileInputStream(chordsListPath)) {
                        byte[] buf = new byte[1024];
                        int len = 0;
                        ByteArrayOutputStream builder = new ByteArrayOutputStream();
                        while ( (len = inputStream.read(buf)) > 0 ){
                            builder.write(buf,0,len);
                        }
                        chordsJson = new String(builder.toByteArray());
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(chordsJson ==null) {
            //从assets文件夹读取内置的和弦定义JSON格式字符串
            chordsJson = readAsset("default_chords_list.json");
        }
        //创建Chord 应用在gridView上
        if(chordsJson.trim()!="[]") {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<Chords> element type available at
            // runtime, so Gson builds Chords objects rather than generic maps.
            List<Chords> fromJson = gson.fromJson(chordsJson, new TypeToken<List<Chords>>() {}.getType());
            // An empty file or a failed asset read parses to null: no chords then.
            if (fromJson == null) {
                fromJson = new ArrayList<>();
            }
            for (Chords chords : fromJson) {
                chordsList.add(chords);
            }



            // The three lists are filled in chordsList order, so grid position j names
            // chordsList.get(j) in each of them.
            chordNames = new ArrayList<String>();
            for (int j = 0; j < chordsList.size(); j++) {
                capoList.add(chordsList.get(j).getCapo());
                fingeringList.add(chordsList.get(j).getFingers());
                chordNames.add(chordsList.get(j).getName());
            }

            chordAdapter = new ChordSelectAdapter(this, chordNames);

            chordGrid.setAdapter(chordAdapter);

            // Set current frets
            if (chordsList.size() == 0) {
                currentFrets = new int[]{0, 0, 0, 0, 0, 0};
            } else {
                currentFrets = new int[6];
                currentFrets = chordsList.get(0).getCapo();
            }
            // Grid width is designed at 150 px per item plus 1 px between items on a 1920 px wide
            // screen, then scaled by the real width. With 10 chords: 150 * 10 + 9 = 1509, and on a
            // 1080 px screen 1080 * 1509 / 1920 = 848 px.
            int itemSize = 150;
            int spacing = 1;
            int count = chordAdapter.getCount();
            int width = itemSize * count + spacing * (count - 1);
            LinearLayout.LayoutParams params;
            int realWidth = 0;
            // API 17 and up read the full physical size including system bars; API 14 to 16 call
            // getRawWidth through reflection; older versions use the metrics width. Any exception
            // leaves realWidth at 0.
            try {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point size = new Point();
                    display.getRealSize(size);
                    realWidth = size.x;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    realWidth = (Integer) mGetRawW.invoke(display);
                } else {
                    realWidth = dm.widthPixels;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (realWidth != 0) {
                // Multiplying before dividing keeps the integer result exact to within one pixel;
                // dividing first would cut most screen widths to 0.
                realWidth = realWidth *width;
                realWidth = realWidth/1920;
                params = new LinearLayout.LayoutParams(realWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                width = width/1920;
                params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            chordGrid.setLayoutParams(params);
            //设置itemClick监听事件,点击后调整弦位
            chordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chordAdapter.setSelectedPosition(position);
                    selectedChord = position;
                    currentFrets = chordsList.get(position).getCapo();
                }
            });
        }


        // getIdentifier resolves ids by name at runtime; a name with no matching id gives 0.
        stringIds = new int[6];
        for (int i = 1; i < 7; i++) {
            int id = getResources().getIdentifier("stn" + i, "id", getPackageName());
            stringIds[i - 1] = id;
        }
       flapIds = new int[4];
        for (int i = 1; i < 5; i++) {
            int id = getResources().getIdentifier("flap" + i, "id", getPackageName());
            flapIds[i - 1] = id;
        }

        // Resolves "stn1".."stn120" into slots 0..119, so fretIndex's 0-based result can index the
        // array directly.
        fretIds = new int[120];
        for (int i = 1; i < 121; i++) {
            int id = getResources().getIdentifier("stn" + i, "id", getPackageName());
            fretIds[i - 1] = id;
        }
        stringViews = new WaveView[6];
        stringPressed = new boolean[6];
        // Each string view is marked non-clickable, and its pressed flag starts false.
        for (int i = 0; i < stringIds.length; i++) {
            stringViews[i] = (WaveView) findViewById(stringIds[i]);
            stringViews[i].setClickable(false);
            stringPressed[i] = false;
        }


        // Kept only as views; the flap listeners above use their own fields.
        flapViews = new ImageView[4];
        for (int i = 0; i< flapIds.length;i++){
                flapViews[i] = (ImageView) findViewById(flapIds[i]);
        }


        // Every slot starts at -1, meaning no finger on any string.
        pressedStrings = new int[10];
        for (int i = 0; i < pressedStrings.length; i++) {
            pressedStrings[i] = -1;
        }


        rootView = findViewById(R.id.parent);
        rootView.setClickable(true);

        // Multi-touch strumming over the six strings. Each pointer's position is mapped to a
        // string. A down plays that string unless it is already held, an up releases it, and a
        // move onto another string plays the new one and releases the old. The listener returns
        // false so rootView, which is clickable, still handles the event and keeps receiving the
        // rest of the gesture.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pointerCount = event.getPointerCount();
                // Checking recordLocked in the loop condition skips every pointer while it is set,
                // so no string plays.
                for (int i = 0; i < pointerCount && !recordLocked; i++) {
                    int string = findStringAt(event.getX(i), event.getY(i), stringViews);
                    Log.d("devuser",string+"");
                    // 移动时为true表示手指仍停留在弦上
                    boolean curTouchOnChord;
                    if (string != -1) {
                        curTouchOnChord = true;
                        // Every pointer on a string passes through this branch on any down event,
                        // not only the finger that just landed; stringPressed stops already-held
                        // strings from playing again.
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                // A new finger takes the previous slot if it is empty, so slots
                                // stay packed when fingers land out of order.
                                if (i != 0) {
                                    //绑定现指向的弦
                                    if(pressedStrings[i-1] == -1) {
                                        pressedStrings[i-1] = string;
                                    }else {
                                        pressedStrings[i] = string;
                                    }
                                }else
                                    pressedStrings[i] = string;
                                if (!stringPressed[string]) {
                                    playString(string);
                                    stringPressed[string] = true;
                                }
                                curTouchOnChord = false;
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                // Only the pointer that actually lifted is handled. Slots shift
                                // left from i: with slots [2, 4, -1, ...] and pointer 0 lifting,
                                // the result is [4, -1, ...], and string 2 is released because no
                                // slot names it any more.
                                if (event.getActionIndex() == i) {
                                    //手指离开后,将记录的数组向前移动一位
                                    for (int j = i; j < 10; j++) {
                                        if (j == 9) {
                                            pressedStrings[j] = -1;
                                        } else if (pressedStrings[j + 1] >= 0) {
                                            pressedStrings[j] = pressedStrings[j + 1];
                                        } else
                                            pressedStrings[j] = -1;
                                    }
                                    //手指离开后,将之前string弦压下记录取消
                                    boolean isOn = false;
                                    for (int k = 0; k < pressedStrings.length; k++) {
                                        if (pressedStrings[k] == string) {
                                            isOn = true;
                                            break;
                                        }

                                    }
                                    if(!isOn) {
                                        stringPressed[string] = false;
                                    }
                                }
                                curTouchOnChord = false;
                                break;
                            // All strings are scanned, highest index first: with oldString 2 the
                            // loop runs j from 25 down to -21, and the bounds check leaves 5..0.
                            // The same is true when oldString is -1.
                            case MotionEvent.ACTION_MOVE: {
                                int oldString = pressedStrings[i];
                                boolean stayOnString = false;
                                boolean switched = false;
                                for (int j = oldString + 23; j >= oldString - 23; j--) {
                                    if (j >= 0 && j < stringViews.length && hitTest(event.getX(i), event.getY(i), stringViews[j], j)) {

                                        // The finger slid onto string j: its slot is cleared first
                                        // so the scan over the first pointerCount slots sees only
                                        // other fingers. j plays only if no other finger holds it,
                                        // and the old string is released only if no other finger
                                        // holds it.
                                        if (j != oldString) {
                                            pressedStrings[i] = -1;
                                            boolean isOn = false, isOnOld = false;
                                            //判断原来的弦否被其他手指按住
                                            for (int k1 = 0; k1 < pointerCount; k1++) {
                                                if (pressedStrings[k1] == oldString)
                                                    isOnOld = true;
                                                if (pressedStrings[k1] == j)
                                                    isOn = true;
                                            }

                                            if(!isOn) {//现指向的弦未被按住,才播放音乐
                                                playString(j);
                                                stringPressed[j] = true;
                                            }
                                            pressedStrings[i] = j;
                                            if(!isOnOld) {
                                                stringPressed[oldString] = false;
                                            }
                                            switched = true;
                                            break;
                                        }
                                        // Still on its own string; the move is only noted, and no
                                        // sound plays.
                                        stayOnString = true;
                                    }

                                }
                                if (!switched) {
                                    curTouchOnChord = stayOnString;
                                }
                                break;
                            }
                            default:
                                curTouchOnChord = false;
                                break;
                        }
                    } else {
                        curTouchOnChord = false;
                    }
                    // A move that left every string, or a pointer that never was on one, drops its
                    // string: the pressed flag is cleared and the slots after it shift left in the
                    // same way as on lift.
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !curTouchOnChord && pressedStrings[i] != -1) {
                        stringPressed[pressedStrings[i]] = false;
                        for (int j = i; j < 10; j++) {
                            if (j == 9) {
                                pressedStrings[j] = -1;
                            } else if (pressedStrings[j + 1] >= 0) {
                                pressedStrings[j] = pressedStrings[j + 1];
                            } else
                                pressedStrings[j] = -1;
                        }

                    }
                }

                return false;
            }
        });

        settingButton = (ImageButton) findViewById(R.id.setting);
        // Message 2 resets the record button, any timer is cancelled, a take in progress is
        // dropped and voiceStopped is cleared. Settings opens with request code 6 and the current
        // ready state, and a playing metronome is stopped.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2;
                stateHandler.sendMessage(msg);

                // 停止可能的计数任务
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }

                // 如果正在录制则停止并清空
                if (recording) {
                    recording = false;
                    recordedEvents.clear();
                }

                voiceStopped = false;


                Intent intent = new Intent(ChordActivity.this, SettingActivity.class);
                intent.putExtra("chord", 5);
                // 传递当前状态给设置界面
                intent.putExtra("recording_ready_state", recordingReadyState);
                intent.putExtra("chordActivity", recordingReadyState);

                // onActivityResult handles what comes back: result code 6 closes this screen, and
                // result code 5 can change recordingReadyState.
                startActivityForResult(intent, 6);
                if (recording) {
                    recording = false;
                    recordedEvents.clear();
                }
                if (metronome.isPlaying()){
                    metronomeButton.setImageResource(R.drawable.metronome);
                    metronome.stop();
                }
            }
        });

        // Stored in static fields so RecordStateHandler, a static nested class, can update them
        // without the activity.
        countText = (TextView)findViewById(R.id.countText);
        recordButton = (ImageButton)findViewById(R.id.record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While locked, taps do nothing, so a take cannot start or stop until message 2
                // clears the lock.
                if (recordLocked) {
                    // 录制按钮被锁定，直接返回
                    return;
                }
                // 如果当前正在录制状态，则停止录制
                if (recording) {
                    // Stopping: the idle icon returns and the flag drops first, so playNote stops
                    // adding events before the end marker is written.
                    recordButton.setImageResource(R.drawable.record);
                    recording = false;

                    if (recordedEvents.isEmpty()) {
                        // 没有录制到任何数据，则直接返回
                        return;
                    }
                    // 录制结束，插入一个结束标记（时间为总录制时长的相对时间）
                    long recordEndMillis = System.currentTimeMillis();
                    // The empty list marks the length of the take: stopping 12340 ms after start
                    // writes key 12340 / 25 = 493.
                    long endTime = (recordEndMillis - recordStartMillis) / TIME_UNIT_MS;
                    recordedEvents.put(endTime, Arrays.<NoteEvent>asList());  // 插入空事件标记结束
                    // 导出并保存录制结果
                    saveRecording();
                } else {
                    // 否则（即当前不是录制状态）
                    MusicPlayer.getInstance().resetRecording();
                    // 清空之前的录制数据
                    recordedEvents.clear();
                    countdownValue=4;
                    recordButton.setImageResource(R.drawable.recording_icon);
                    if (recordingReadyState == 0) {
                        // 直接开始录制（无倒数）
                        stateHandler.sendEmptyMessage(6);
                    } else {
                        // 开始倒数逻辑
                        startCountdown();
                    }
                }
            }
        });

        chordLayout = (LinearLayout)findViewById(R.id.chord);
        // Brings the chord strip in front of the string views it overlaps.
        chordLayout.bringToFront();
        setupPlayButtons();
        // From KitKat the IMMERSIVE flag is added, so the navigation and status bars stay hidden
        // while the board is played; older versions use only the layout and hide flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity)chordContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            ((Activity)chordContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // The flag is written with commit before the guide is shown, so the guide appears only on
        // the first visit even if it is interrupted.
        if (getPrefs().getBoolean("chord_first", true)) {
            getPrefs().edit().putBoolean("chord_first", false).commit();

            // 等待布局完成后再触发引导（用于确保目标控件已测量）
            settingButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    settingButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showGuide();
                }
            });
        }
    }

    private void initAds() {
        initBannerAd();
        initFloatAd();
    }

    /**
     * The banner shows in lvAds only when a "main_banner" strategy exists and allows showing;
     * otherwise the container is hidden. The controller is kept so the lifecycle methods can
     * pause, resume and destroy it.
     */
    private void initBannerAd() {
        ViewGroup group = (ViewGroup) findViewById(R.id.lvAds);
        AdStrategy strategy = AdManager.getInstance().getStrategy("main_banner");
        if (strategy != null && strategy.isShow()) {
            group.setVisibility(View.VISIBLE);
            adController = AdFactory.create(strategy);
            adController.setConfig(CoreConfig.getInstance().getAdConfig());
            adController.show(group);
            return;
        }
        group.setVisibility(View.GONE);
    }

    /**
     * A "float_button" strategy that allows showing makes the float container visible and fills
     * it; otherwise the container keeps its layout visibility. This controller is not kept.
     */
    private void initFloatAd() {
        ViewGroup group = (ViewGroup) findViewById(R.id.float_ad);
        AdStrategy strategy = AdManager.getInstance().getStrategy("float_button");
        if (strategy != null && strategy.isShow()) {
            group.setVisibility(View.VISIBLE);
            AdFactory.create(strategy).show(group);
        }
    }

    // 首次进入时依次显示"添加和弦"和"和弦库"的引导
    private void showGuide() {
        // Each label is placed at half the highlight's width past offsetX, 20 px below the
        // highlighted view's bottom edge.
        GuideBuilder addChordGuide = new GuideBuilder(this).setInterceptTouch(true).setAutoRemove(true).setMaskEnabled(true)
                .setLineStyle(GuideBuilder.LineStyle.FULL_LINE)
                .addHighlight(R.id.btn_chord, R.layout.info_add_chord, new GuideBuilder.PositionCallback() {
                    @Override
                    public void getPosition(float offsetX, float offsetY, RectF rect, GuideBuilder.MarginInfo marginInfo) {
                        marginInfo.leftMargin = offsetX + rect.width() / 2;
                        marginInfo.topMargin = rect.bottom + 20;
                    }
                });
        final GuideBuilder chordsLibGuide = new GuideBuilder(this).setInterceptTouch(true).setAutoRemove(true).setMaskEnabled(true)
                .setLineStyle(GuideBuilder.LineStyle.FULL_LINE)
                .addHighlight(R.id.chords_lib, R.layout.info_first2, new GuideBuilder.PositionCallback() {
                    @Override
                    public void getPosition(float offsetX, float offsetY, RectF rect, GuideBuilder.MarginInfo marginInfo) {
                        marginInfo.leftMargin = offsetX + rect.width() / 2;
                        marginInfo.topMargin = rect.bottom + 20;
                    }
                });
        // The second guide is shown from the first one's dismiss callback, so the two appear one
        // after the other and never together.
        addChordGuide.setOnGuideDismissListener(new GuideBuilder.OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                chordsLibGuide.show();
            }
        });
        addChordGuide.show();
    }

    // 三个自动弹奏按钮，按住时循环弹奏不同节奏型
    private void setupPlayButtons() {
        // Play 1: once per press, an intro of down strum, up strum and flap 4 at 250 ms steps,
        // then bars of down, up, down and flap 4 spaced 250, 250, 250 and 350 ms. A playActive
        // check between strokes ends the loop soon after release.
        play1Button = (ImageView)findViewById(R.id.play1);
        play1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        play1Button.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0002));
                        // A press while any pattern is running is ignored, because playActive is
                        // shared by all three buttons; the old thread is interrupted before a new
                        // one starts.
                        if (!playActive) {
                            if (play1Thread != null) {
                                play1Thread.interrupt();
                            }
                            playActive = true;
                            introPending = true;
                            play1Thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        while (playActive) {
                                            if (introPending) {
                                                strumDown();
                                                Thread.sleep(250);
                                                if (!playActive) {
                                                    return;
                                                }
                                                strumUp();
                                                Thread.sleep(250);
                                                if (!playActive) {
                                                    return;
                                                }
                                                playNote(4, 124);
                                                introPending = false;
                                            }
                                            if (!playActive) {
                                                return;
                                            }
                                            Thread.sleep(250);
                                            strumDown();
                                            if (!playActive) {
                                                return;
                                            }
                                            Thread.sleep(250);
                                            strumUp();
                                            if (!playActive) {
                                                return;
                                            }
                                            Thread.sleep(250);
                                            strumDown();
                                            if (!playActive) {
                                                return;
                                            }
                                            Thread.sleep(350);
                                            playNote(4, 124);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            play1Thread.start();
                        }
                        break;
                    // Release clears playActive for the loop's next check and interrupts the
                    // thread, which wakes it from Thread.sleep into the catch and ends run.
                    case MotionEvent.ACTION_UP:
                        playActive = false;
                        play1Button.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0001));
                        if (play1Thread != null) {
                            play1Thread.interrupt();
                        }
                        break;
                }
                return true;
            }
        });

        // Play 2: an intro of two down strums and an up strum, then bars of up, down, up, down,
        // up, up with mostly 100 ms gaps and two 250 ms pauses.
        play2Button = (ImageView)findViewById(R.id.play2);
        play2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        play2Button.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0002));
                        if (!playActive) {
                            if (play2Thread != null) {
                                play2Thread.interrupt();
                            }
                            playActive = true;
                            introPending = true;
                            play2Thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        while (playActive) {
                                            if (introPending) {
                                                strumDown();
                                                if (!playActive) {
                                                    return;
                                                }
                                                Thread.sleep(250);
                                                strumDown();
                                                Thread.sleep(100);
                                                if (!playActive) {
                                                    return;
                                                }
                                                strumUp();
                                                Thread.sleep(250);
                                                if (!playActive) {
                                                    return;
                                                }
                                                introPending = false;
                                            }
                                            strumUp();
                                            Thread.sleep(100);
                                            if (!playActive) {
                                                return;
                                            }
                                            strumDown();
                                            Thread.sleep(100);
                                            if (!playActive) {
                                                return;
                                            }
                                            strumUp();
                                            Thread.sleep(100);
                                            if (!playActive) {
                                                return;
                                            }
                                            strumDown();
                                            Thread.sleep(250);
                                            if (!playActive) {
                                                return;
                                            }
                                            strumUp();
                                            Thread.sleep(100);
                                            if (!playActive) {
                                                return;
                                            }
                                            strumUp();
                                            if (!playActive) {
                                                return;
                                            }
                                            Thread.sleep(250);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ConcurrentModificationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            play2Thread.start();
                        }
                        break;
                    // Same release path as play 1.
                    case MotionEvent.ACTION_UP:
                        playActive = false;
                        play2Button.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0001));
                        if (play2Thread != null) {
                            play2Thread.interrupt();
                        }
                        break;
                }
                return true;
            }
        });

        // Play 3: a fingerpicked bar of 12 notes over strings 5, 2, 1, 0, 1, 2, 4, 2, 1, 0, 1, 2
        // at 225 ms each, about 2.7 s per bar. String 3 is never played.
        play3Button = (ImageView)findViewById(R.id.play3);
        play3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        play3Button.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0002));
                        if (!playActive) {
                            if (play3Thread != null) {
                                play3Thread.interrupt();
                            }
                            playActive = true;
                            introPending = true;
                            play3Thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The frets are read once at the top of each bar, so a
                                        // chord chosen mid-bar is heard from the next bar on;
                                        // playActive is checked only here, so release is felt
                                        // through the interrupt.
                                        while (playActive) {
                                            // The second argument gives the block for the string:
                                            // fretIndex(currentFrets[5], 0) is fret + 100,
                                            // matching what playString uses for string 5.
                                            int fret5 = fretIndex(currentFrets[5], 0);
                                            int fret4 = fretIndex(currentFrets[4], 1);
                                            int fret2 = fretIndex(currentFrets[2], 3);
                                            int fret1 = fretIndex(currentFrets[1], 4);
                                            int fret0 = fretIndex(currentFrets[0], 5);
                                            playNote(5, fret5);
                                            Thread.sleep(225);
                                            playNote(2, fret2);
                                            Thread.sleep(225);
                                            playNote(1, fret1);
                                            Thread.sleep(225);
                                            playNote(0, fret0);
                                            Thread.sleep(225);
                                            playNote(1, fret1);
                                            Thread.sleep(225);
                                            playNote(2, fret2);
                                            Thread.sleep(225);
                                            playNote(4, fret4);
                                            Thread.sleep(225);
                                            playNote(2, fret2);
                                            Thread.sleep(225);
                                            playNote(1, fret1);
                                            Thread.sleep(225);
                                            playNote(0, fret0);
                                            Thread.sleep(225);
                                            playNote(1, fret1);
                                            Thread.sleep(225);
                                            playNote(2, fret2);
                                            Thread.sleep(225);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ConcurrentModificationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            play3Thread.start();
                        }
                        break;
                    // Same release path as play 1.
                    case MotionEvent.ACTION_UP:
                        playActive = false;
                        play3Button.setBackground(ContextCompat.getDrawable(ChordActivity.this, R.drawable.img_0001));
                        if (play3Thread != null) {
                            play3Thread.interrupt();
                        }
                        break;
                }
                return true;
            }
        });
    }

    // 从第5弦到第0弦依次弹奏当前和弦
    private void strumDown() {
        // Six notes 15 ms apart, about 90 ms per strum. An interrupt during a sleep is caught
        // here, so only the rest of this strum is skipped and the caller's loop goes on to its
        // next playActive check.
        try {
            for (int i = 5; i > -1; i--) {
                playNote(i, fretIndex(currentFrets[i], 5 - i));
                Thread.sleep(15);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 从第0弦到第5弦依次弹奏当前和弦
    private void strumUp() {
        try {
            // The index i supplies fretIndex's block offset while string = 5 - i selects the
            // string, so the order is reversed relative to strumDown while each string keeps the
            // same sound block.
            for (int i = 5; i > -1; i--) {
                int string = 5 - i;
                playNote(string, fretIndex(currentFrets[string], i));
                Thread.sleep(15);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initPressedSet() {
        // A set, so an id returned twice is stored once; concurrent, as playNote adds to it from
        // worker threads while the stop button iterates it.
        pressedSounds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    }

    /**
     * Offsets are in pixels; the 20 ms move keeps its end position because of fillAfter. The
     * translation is started directly on the view.
     */
    private void translateView(ImageView v, float fromX, float toX, float fromY, float toY) {


        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation( fromX, toX, fromY, toY);
        translateAnimation.setDuration(20);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        v.startAnimation(translateAnimation);


    }
    @Override
    public void onClick(View v) {
        v.getId();
    }



    /**
     * The buffer is sized from available() and filled by a single read; on any IOException the
     * method returns an empty string, which the caller's parse turns into an empty chord list.
     */
    private String readAsset(String fileName) {
        try {
            //创建InputStream对象
            InputStream is;
            //获得assets资源管理器
            AssetManager assetManager = getAssets();
            //使用IO流读取json文件内容
            is = assetManager.open(fileName);

            int size;
            size = is.available();
            byte[] buffer = new byte[size];
            try {
                is.read(buffer);
            } finally {
                is.close();
            }
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first step runs on a new worker thread. Each later step is posted to stateHandler, so it
     * runs on the main thread 1000 ms after the previous one. From 4: 3, 2 and 1 each send message
     * 4, then 0 sends COUNTDOWN_DONE about two seconds after the dialog first appears.
     */
    public void startCountdown() {
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownValue--;
                if (countdownValue <= 0) {
                    // 倒数结束，通知主线程准备开始录制
                    stateHandler.sendEmptyMessage(COUNTDOWN_DONE);
                } else {
                    // 每秒更新一次倒计时
                    stateHandler.sendEmptyMessage(4);
                    stateHandler.postDelayed(this, COUNT_INTERVAL_MS);
                }
            }
        };
        new Thread(countdownRunnable).start();
    }


    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. The
     * branches below skip all work once that reference is cleared, and otherwise act through the
     * class's static fields.
     */
    private static class RecordStateHandler extends Handler{
        private final WeakReference<ChordActivity> activityRef;
        public RecordStateHandler(ChordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ChordActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    int countNumber = msg.arg1;
                    Object method = msg.obj;
                } else if (msg.what == 2) {
                    // Message 2 is the common reset sent before leaving the screen or playing a
                    // take: it unlocks recording, hides the count text and puts the record button
                    // back to its idle, clickable state.
                    recordLocked = false;
                    countText.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                    recordButton.setImageResource(R.drawable.record);
                    recordButton.setClickable(true);
                }else if(msg.what == 3){

                }else if(msg.what == 4){
                    // A dialog is created, non-cancelable, when there is none or the old one is no
                    // longer showing; otherwise only its text changes to the current
                    // countdownValue.
                    if (timeDialog != null) {
                        if (timeDialog.isShowing()) {
                            timeDialog.setCountText(String.valueOf(countdownValue));
                        } else {
                            timeDialog = new TimeDialog(chordContext);
                            timeDialog.setCancelable(false);
                            timeDialog.setCountText(String.valueOf(countdownValue));
                            timeDialog.show();
                        }
                    } else {
                        timeDialog = new TimeDialog(chordContext);
                        timeDialog.setCancelable(false);
                        timeDialog.setCountText(String.valueOf(countdownValue));
                        timeDialog.show();
                    }
                }else if( msg.what == COUNTDOWN_DONE){
                    // 倒数结束，关闭对话框并开始录制
                    timeDialog.dismiss();
                    ((AnimationDrawable) recordButton.getDrawable()).start();
                    // 每次启动倒计数，开始录制新的录制数据
                    recording = true;
                    recordStartMillis = System.currentTimeMillis();
                    recordedEvents.clear();
                    MusicPlayer.getInstance().startRecording();
                } else if(msg.what == 6){
                    ((AnimationDrawable) recordButton.getDrawable()).start();
                    recording = true;
                    recordStartMillis = System.currentTimeMillis();
                    recordedEvents.clear();
                    MusicPlayer.getInstance().startRecording();
                }
            }
        }
    }


    private void saveRecording() {
        // Created once and reused: showSaveDialog relies on this instance, so saveRecording must
        // run before it.
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setShowAd(false);
            progressDialog.setMessage(getString(R.string.saveing));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        progressDialog.setMessage(getString(R.string.in_processing));
        progressDialog.show();

        // Success opens the naming dialog. Failure shows a toast, resets the player's recording
        // and drops the collected events, so the next take starts empty.
        MusicPlayer.getInstance().processRecording(new PlayerCallbacks.OnSaveListener(){
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                showSaveDialog();
            }
            @Override
            public void onFailure() {
                Toast.makeText(ChordActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                // 重新设置为非录音状态
                MusicPlayer.getInstance().resetRecording();
                recordedEvents.clear();
            }

        });
    }

    private void showSaveDialog(){
        FileSaveDialog dialog = new FileSaveDialog(this, getResources());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new FileSaveDialog.SaveListener() {
            @Override
            public void onSave(String fileName, final boolean isAutoTune) {
                progressDialog.setMessage(getString(R.string.saveing));
                progressDialog.show();
                MusicPlayer.getInstance().saveToFile(new PlayerCallbacks.OnSaveTextListener() {
                    @Override
                    public void onSaved(String savedPath) {
                        progressDialog.dismiss();
                        if (TextUtils.isEmpty(savedPath)){
                            Toast.makeText(ChordActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }else {
                            showRecordingOptions(savedPath);
                        }
                        // Runs whatever the outcome above: the note events are also written as
                        // JSON to a .txt file in the external player directory, named after the
                        // app and the current time. The US locale keeps the digits ASCII.
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                            String name = MyApp.getContext().getString(R.string.app_name_common)+"_"+format.format(new Date()) + ".txt";
                            String path = StoragePaths.getExternalPlayerDir(MyApp.getContext()) + File.separator + name;
                            String json = MusicJson.toJson(recordedEvents);
                            try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                                fileOutputStream.write(json.getBytes());
                            }

                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(ChordActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ChordActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, fileName, isAutoTune);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    private void showRecordingOptions(String path) {

        // The dialog lets the user play the saved take in MainActivity or delete its file.
        PlayerDialog dialog = new PlayerDialog(this, PlayerDialog.MODE_SAVED, path, new PlayerDialog.PlayerListener() {

            @Override
            public void onPlay() {
                Message msg = new Message();
                msg.what = 2;
                stateHandler.sendMessage(msg);

                // 停止可能的计数任务
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }

                // 如果正在录制则停止并清空
                if (recording) {
                    recording = false;
                    recordedEvents.clear();
                }

                String json = MusicJson.toJson(recordedEvents);
                Intent mainIntent = new Intent(ChordActivity.this, MainActivity.class);
                mainIntent.putExtra("chordRecordJson", json);
                startActivity(mainIntent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void onDelete(String path) {
                File temp = new File(path);
                if(temp.delete()) {
                    String tips = getResources().getString(R.string.delete_succeed, temp.getName());
                    Toast.makeText(ChordActivity.this, tips, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRingtoneSet() {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    /**
     * Plays playNote(string, fretIndex(currentFrets[string], 5 - string)). A string outside 0..5
     * plays nothing.
     */
    private void playString(int string) {

        if (string == 0) {

            int fi = 0;
            fi = fretIndex(currentFrets[0], 5 - string);

            playNote(string, fi);
        }
        if (string == 1) {

            int fi = 0;
            fi = fretIndex(currentFrets[1], 5 - string);

            playNote(string, fi);
        }
        if (string == 2) {

            int fi = 0;
            fi = fretIndex(currentFrets[2], 5 - string);

            playNote(string, fi);
        }
        if (string == 3) {

            int fi = 0;
            fi = fretIndex(currentFrets[3], 5 - string);

            playNote(string, fi);
        }
        if (string == 4) {

            int fi = 0;
            fi = fretIndex(currentFrets[4], 5 - string);

            playNote(string, fi);
        }
        if (string == 5) {

            int fi = 0;
            fi = fretIndex(currentFrets[5], 5 - string);

            playNote(string, fi);
        }

    }

    /**
     * Each link plays string i, sleeps 10 ms and starts a new thread for i - 1; the chain ends at
     * -1, so a sweep spans six threads and about 60 ms. Every link replaces sweepDownThread, and
     * exceptions end the chain silently.
     */
    private void sweepDown(final int i)
    {
        sweepDownThread =  new Thread(){
            @Override
            public void run()
            {
                try {
                    // Each link reads its own index i, so a second sweep started meanwhile does
                    // not move this chain's strings.
                    if(i!=-1)
                    {

                        int fi = fretIndex(currentFrets[i], 5 - i);

                        playNote(i, fi);

                        Thread.sleep(10);


                        sweepDown(i - 1);
                    }


                }catch (Exception e)
                {

                }
            }

        };
        sweepDownThread.start();
    }

    private void sweepUp(final int i)
    {
        // Mirror of sweepDown: each link stores itself in sweepUpThread, waits 10 ms and hands i -
        // 1 to a new thread.
        sweepUpThread = new Thread(){
            @Override
            public void run()
            {
                try {
                    if (i!=-1)
                    {
                        // The string is 5 - i, so indexes 5..0 play strings 0..5.
                        int fi = fretIndex(currentFrets[5- i], i);

                        playNote(5- i, fi);
                        Thread.sleep(10);

                        sweepUp(i - 1);
                    }

                }catch (Exception e)
                {

                }
            }
        };
        sweepUpThread.start();
    }

    /**
     * Returns the fretIds index fret + 20 * (5 - s), where s is the second argument. With s = 5
     * (string 0), fret 3 gives 3; with s = 0 (string 5), fret 2 gives 102. A muted fret (-1) or an
     * s outside 0..5 returns -1.
     */
    private int fretIndex(int fret, int string){


        switch (fret) {
            case 0:
                switch (string) {
                    case 0:
                        return 100;

                    case 1:
                        return 80;

                    case 2:
                        return 60;

                    case 3:
                        return 40;

                    case 4:
                        return 20;

                    case 5:
                        return 0;

                    default:
                        return -1;
                }

            case -1:
                return -1;

            default:
                switch (string) {
                    case 0:
                        return fret + 100;

                    case 1:
                        return fret + 80;

                    case 2:
                        return fret + 60;

                    case 3:
                        return fret + 40;

                    case 4:
                        return fret + 20;

                    case 5:
                        return fret + 0;

                    default:
                        return -1;
                }
        }

    }

    /**
     * Plays one note and returns false on every path. Fret -1 plays and records nothing; -2 plays
     * the string's own id; above 120 plays flap string - 1; anything else indexes fretIds. When
     * recording, the note is added under its tick, and its animation is posted to the UI thread.
     */
    private boolean playNote(int string, int fret) {

        if (fret == -1) {
            return false;
        }
        WaveView stringView;
        stringView = (WaveView)findViewById(stringIds[string]);


        // -100 only means no sound was started, so only a real id from playSound is added to
        // pressedSounds.
        int soundId = -100;
        if (fret == -2){
            soundId = MusicPlayer.getInstance().playSound(stringIds[string]);
        }else {
            if (fret > 120) {
                soundId = MusicPlayer.getInstance().playSound(flapIds[string - 1]);
            } else {
                soundId = MusicPlayer.getInstance().playSound(fretIds[fret]);
            }
        }
        if (soundId != -100) {
            pressedSounds.add(soundId);
        }

        if (recording) {
            long currentTime = System.currentTimeMillis();
            // Ticks since the take began: a note 260 ms in lands at key 10, together with every
            // other note played in the same 25 ms tick.
            long relativeTime = (currentTime - recordStartMillis) / TIME_UNIT_MS;
            NoteEvent event = new NoteEvent(fret, stringView);

            // playNote runs on several threads at once, so the map and its lists change under a lock.
            synchronized (recordedEvents) {
                if (recordedEvents.containsKey(relativeTime)) {
                    List<NoteEvent> eventsAtTime = recordedEvents.get(relativeTime);
                    eventsAtTime.add(event);
                } else {
                    List<NoteEvent> newListOfEvents = new ArrayList<>();
                    newListOfEvents.add(event);
                    recordedEvents.put(relativeTime, newListOfEvents);
                }
            }
        }


        // A short-lived thread hands the animation to the UI thread. Lines are animated only while
        // voiceStopped is false and for frets below 120, so flap sounds never move a string line.
        new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!voiceStopped) {
                                    if (fret < 120) {
                                        if (string == 0) {
                                            animateString(tuneLine1);
                                        } else if (string == 1) {
                                            animateString(tuneLine2);
                                        } else if (string == 2) {
                                            animateString(tuneLine3);
                                        } else if (string == 3) {
                                            animateString(tuneLine4);
                                        } else if (string == 4) {
                                            animateString(tuneLine5);
                                        } else if (string == 5) {
                                            animateString(tuneLine6);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return false;
    }

    private void animateString(ImageView string) {
        // The animation is loaded again on each call, so every note starts its own instance.
        string.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_string1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a playing metronome and restores its icon; the banner ad, if any, is paused.
        if (metronome.isPlaying()){
            metronomeButton.setImageResource(R.drawable.metronome);
            metronome.stop();
        }
        if (adController!=null)
            adController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The "typeMusic" value in the "User" preferences picks the background: "1", "2" and "3"
        // each have their own image, and other values keep the current one. The same value tells
        // MusicPlayer which sound set to load.
        userPrefs = getSharedPreferences("User", Context.MODE_PRIVATE);
        typeMusic = userPrefs.getString("typeMusic","1");

        if (typeMusic.equals("1")) {
            chordBg.setBackgroundResource(R.drawable.chord_bg);
        } else if (typeMusic.equals("2")) {
            chordBg.setBackgroundResource(R.drawable.eg_chord_bg);
        } else if (typeMusic.equals("3")) {
            chordBg.setBackgroundResource(R.drawable.sir_chord_bg);
        }

        // First visit: the sounds are loaded and waitingForLicense is set. Later visits resume the
        // player and the banner.
        if (!MusicPlayer.getInstance().isLoaded()) {
            waitingForLicense = true;
            MusicPlayer.getInstance().load(this, typeMusic);

        }else {
            MusicPlayer.getInstance().resume();
            if (adController!=null)
                adController.resume();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController!=null)
            adController.destroy();
    }

    @Override
    protected void onStop() {
        // Only play1Thread and play2Thread are interrupted, but clearing playActive ends every
        // pattern loop at its next check; introPending is reset so the next press plays the intro
        // again.
        super.onStop();
        if (play1Thread!=null){
            play1Thread.interrupt();
        }
        if (play2Thread!=null){
            play2Thread.interrupt();
        }
        playActive = false;
        introPending = true;
    }
    //    获得x,y坐标指向的弦，左->右弦编号从0->5，未命中返回-1
    private int findStringAt(float x, float y, WaveView[] stringViews) {
        int i;
        float left, top, bottom;
        double right;
        double space = DensityUtils.dpToPx(MyApp.getContext(), 100);
        for (i = 0; i < stringViews.length; i++) {
            left = stringViews[i].getLeft();
            right = stringViews[i].getRight() - space;
            top = stringViews[i].getTop();
            bottom = stringViews[i].getBottom();
            if (x > left && x < right && y > top && y < bottom) {
                return i;
            }

        }
        return -1;
    }

    //    测试x,y坐标是否在string区域内
    private boolean hitTest(float x, float y, WaveView string, int i) {
        float left, top, bottom;
        double right;
        double space = DensityUtils.dpToPx(MyApp.getContext(), 100);
        left = string.getLeft();
        right = string.getRight() - space;
        top = string.getTop();
        bottom = string.getBottom();
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled: it resets the record button, cancels any timer,
        // drops a take in progress and returns to MainActivity. Key repeats and other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Message msg = new Message();
            msg.what = 2;
            stateHandler.sendMessage(msg);

            // 停止可能的计数任务
            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;
            }

            // 如果正在录制则停止并清空
            if (recording) {
                recording = false;
                recordedEvents.clear();
            }
            Intent mainIntent = new Intent(ChordActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;  // 必须返回 true 以表示已处理该事件
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showExitDialog() {
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.show(getFragmentManager(), "BottomExitDialogFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 6 closes this screen whatever the request was. Result code 5 for request 6
        // carries the ready option: "0" means start at once, any other non-null value means count
        // down, and null keeps the current choice.
        if (resultCode == 6) {
            finish();
        }
        if (resultCode == 5 && requestCode == 6) { // 接受设置界面返回的录制准备选项
            String rdyOption = data.getStringExtra("recording_ready_cb");
            if (rdyOption != null) {
                if (rdyOption.equals("0")) {
                    recordingReadyState = 0;
                } else {
                    recordingReadyState = 1;
                }
            }
        }
    }


    @Override
    protected void onAppReturnedToForeground(){
        // Each return of the app to the foreground opens SplashActivity with the resume action.
        super.onAppReturnedToForeground();
        openSplash();
    }
    public void openSplash(){
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

}
