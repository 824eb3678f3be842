/*
 * Runs the guitar app's settings screen. It restores switches and choices from the "User"
 * preferences and from the launching intent's extras, then writes each later change back to "User"
 * or to the separate "date" preferences. Choices the caller must act on right away go back through
 * setResult with distinct result codes: 1, 2, 5, 6 and 9. Other rows open related screens, store
 * pages, a feedback mail or web pages. onCreate must run setContentView, load both preference
 * files, call initViews and then attach the remaining listeners, in that order, because each step
 * relies on the one before.
 */
package com.lordavia.common.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.xunfei.XunFeiWebActivity;
import com.lordavia.common.CommonBroadcast;
import com.lordavia.common.MyApp;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.common.widget.SoundTimeDialog;
import com.lordavia.guitar.AudioListActivity;
import com.lordavia.guitar.ChordActivity;
import com.lordavia.guitar.InstructionActivity;
import com.lordavia.guitar.MainActivity;
import com.lordavia.guitar.Metronome;
import com.lordavia.guitar.PlayerListActivity;
import com.lordavia.guitar.R;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

/**
 * Serves as the click listener for most rows, and as the SoundTimeDialog callback that receives a
 * newly picked sound time.
 */
public class SettingActivity extends BaseActivity implements OnClickListener, SoundTimeDialog.SoundTimeListener {

    private Toolbar toolbar;
    private Switch soloSwitch;
    private Switch waveSwitch;
    private Switch recordingReadySwitch;
    private Switch soundControlSwitch;
    private TextView recordingReadyText;
    private TextView soundControlStateText;
    private TextView soundControlTimeText;
    private TextView waveStatusText;

    private LinearLayout buyRow;
    private LinearLayout audiosLayout;
    private LinearLayout playerLayout;
    private LinearLayout moreAppsLayout;
    private LinearLayout compositionLayout;

    private View recordingReadyRow;
    private View ringtoneStoreView;

    /**
     * True when the launch extra "chord" is 5. It decides which activity class the navigation
     * result names and what the player list is told.
     */
    private boolean chordMode;

    private View adsDivider;
    private LinearLayout adsLayout;

    private LinearLayout commentLayout;
    private View proTipsLine;
    private LinearLayout buyEntry;
    String[] items;
    String[] footItems;
    private TextView soloStatusText;
    private TextView shockStatusText;
    private Switch shockSwitch;
    private RelativeLayout waveRow;
    private RelativeLayout soloRow;
    private RelativeLayout shockRow;
    private LinearLayout rhythmLayout;
    /**
     * Holds the "User" keys Wave, solo, shock, select_wave and Composition. Other values go to the
     * "date" file, which is opened on each write.
     */
    private SharedPreferences userPrefs;
    private SharedPreferences defaultPrefs;
    private LinearLayout soundControlLayout;
    private RelativeLayout soundControlRow;

    private LinearLayout waveLayout;
    private TextView waveText;
    private String[] compositionItems;
    /**
     * Last known sound control time in milliseconds. SoundTimeDialog starts from it, and
     * onTimeChanged updates it.
     */
    private int soundControlTimeMs;
    /**
     * Holds the six views found by the ids wire1 to wire6, filled in order by the loops at the end
     * of onCreate.
     */
    private View[] wireViews;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new String[8];
        items[0] = getString(R.string.items1);
        items[1] = getString(R.string.items2);
        items[2] = getString(R.string.items3);
        items[3] = getString(R.string.items4);
        items[4] = getString(R.string.items5);
        items[5] = getString(R.string.items6);
        items[6] = getString(R.string.items7);
        items[7] = getString(R.string.items8);

        footItems = new String[4];
        footItems[0] = getString(R.string.footitems1);
        footItems[1] = getString(R.string.footitems2);
        footItems[2] = getString(R.string.footitems3);
        footItems[3] = getString(R.string.footitems4);

        // The layout must be set before initViews or any findViewById call, since each lookup
        // searches this content view.
        setContentView(R.layout.activity_setting);

        // Both preference files are loaded before initViews, because initViews reads userPrefs
        // right away to restore the switches.
        defaultPrefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        userPrefs = getSharedPreferences("User", MODE_PRIVATE);

        initViews();

        // Index 0 is the "no section" entry. The click handler below maps it to "-1" rather than
        // to "0".
        compositionItems = new String[]
                {
                getString(R.string.section_no),
                getString(R.string.two_tigers),
                getString(R.string.happy),
                getString(R.string.love_of_butterfly),
                getString(R.string.sleepwalking)
        };

        compositionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                       .setItems(compositionItems, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               SharedPreferences.Editor editor = userPrefs.edit();
                               // Positive positions are stored as their index text, so picking the
                               // third entry (which = 2) stores "2". Picking the first entry
                               // stores "-1".
                               if(which > 0){
                                   editor.putString("Composition", which + "");
                                   editor.commit();
                               }else{
                                   editor.putString("Composition", "-1");
                                   editor.commit();
                               }
                               // The screen closes without setResult here, so the caller gets
                               // whatever result was set earlier, or RESULT_CANCELED if none was
                               // set.
                               finish();
                           }
                       }).create();
                dialog.show();
            }
        });

        final String[] effects = new String[] {
                getString(R.string.effect_one),
                getString(R.string.effect_two),
                getString(R.string.effect_three),
                getString(R.string.effect_four)
        };

        // The stored index is written only by the dialog below, as a position in this four-item
        // list. A missing key falls back to the first effect.
        final int waveTagPosition = userPrefs.getInt("select_wave", 0);
        waveText.setText(effects[waveTagPosition]);
        waveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                       .setItems(effects, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               SharedPreferences.Editor editor= userPrefs.edit();
                               editor.putInt("select_wave", which);
                               editor.commit();
                               waveText.setText(effects[which]);
                           }
                       }).create();
                dialog.show();
            }
        });

        // These listeners are attached after initViews has restored the checked states.
        // Restoring therefore never writes back to "User"; only a user toggle does.
        waveSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reading the switch gives the same value as the isChecked argument. Turning the
                // switch on also reveals the wave selector, and turning it off hides it.
                if (waveSwitch.isChecked()) {
                    waveLayout.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("Wave", "1");
                    editor.commit();
                    waveStatusText.setText(R.string.recording_ready_state_true);
                }else{
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("Wave", "0");
                    editor.commit();
                    waveStatusText.setText(R.string.recording_ready_state_false);
                    waveLayout.setVisibility(View.GONE);
                }
            }
        });

        soloSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (soloSwitch.isChecked()) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("solo", "1");
                    editor.commit();
                    soloStatusText.setText(R.string.recording_ready_state_true);
                }else{
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("solo", "0");
                    editor.commit();
                    soloStatusText.setText(R.string.recording_ready_state_false);
                }
            }
        });

        shockSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (shockSwitch.isChecked()) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("shock", "1");
                    editor.commit();
                    shockStatusText.setText(R.string.recording_ready_state_true);
                }else{
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("shock", "0");
                    editor.commit();
                    shockStatusText.setText(R.string.recording_ready_state_false);
                }
            }
        });

        // Registered after initViews has run loadAds, so the receiver can hide ad views that
        // already exist. It is unregistered in onDestroy.
        CommonBroadcast.register(adRemovedReceiver);

        // These rows are found here rather than in initViews, and they must exist before the
        // chord-mode branch below toggles them.
        waveRow = (RelativeLayout) findViewById(R.id.rl_wave);
        soloRow = (RelativeLayout) findViewById(R.id.rl_solo);
        shockRow = (RelativeLayout) findViewById(R.id.rl_shock);

        soundControlRow = (RelativeLayout) findViewById(R.id.sound_control_rl);

        Intent intent = getIntent();
        // A missing extra counts as 1, so the switch starts checked. The recordingReadySwitch
        // listener from initViews is already attached, so if this call changes the switch's state
        // it also writes "ready" to the "date" file.
        if (intent.getIntExtra("recording_ready_state", 1) == 0) {
            recordingReadySwitch.setChecked(false);
            recordingReadyText.setText(R.string.recording_ready_state_false);
        } else {
            recordingReadySwitch.setChecked(true);
            recordingReadyText.setText(R.string.recording_ready_state_true);
        }

        soundControlLayout = (LinearLayout) findViewById(R.id.sound_control_LL);
        soundControlTimeText = (TextView) findViewById(R.id.sound_control_TimeText);
        soundControlSwitch = (Switch) findViewById(R.id.sound_control_sw);
        soundControlStateText = (TextView) findViewById(R.id.sound_control_state);
        soundControlLayout.setOnClickListener(this);
        if (intent.getIntExtra("sound_control_state", 1) == 0) {
            soundControlSwitch.setChecked(false);
            soundControlStateText.setText(R.string.recording_ready_state_false);
        } else {
            soundControlSwitch.setChecked(true);
            soundControlStateText.setText(R.string.recording_ready_state_true);
        }

        // This visibility can still be overridden by the chord-mode branch below, which hides the
        // row whatever the switch says.
        if (soundControlSwitch.isChecked()) {
            soundControlLayout.setVisibility(View.VISIBLE);
        } else {
            soundControlLayout.setVisibility(View.GONE);
        }

        // Falls back to 300 when the caller passes no value, so the row then shows "300ms".
        soundControlTimeMs = intent.getIntExtra("sound_control_time_ms", 300);
        soundControlTimeText.setText(soundControlTimeMs + "ms");

        // Unlike the recording-ready switch, this listener is attached after the state is restored
        // from the intent, so restoring never writes "sound_control".
        soundControlSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (soundControlSwitch.isChecked()) {
                    soundControlStateText.setText(R.string.recording_ready_state_true);
                } else {
                    soundControlStateText.setText(R.string.recording_ready_state_false);
                }

                SharedPreferences settings = getSharedPreferences("date", MODE_PRIVATE);
                SharedPreferences.Editor edit = settings.edit();
                if (soundControlSwitch.isChecked()) {
                    soundControlLayout.setVisibility(View.VISIBLE);
                    edit.putInt("sound_control", 1);
                } else {
                    soundControlLayout.setVisibility(View.GONE);
                    edit.putInt("sound_control", 0);
                }
                edit.commit();
            }
        });

        // Only the value 5 selects chord mode. Any other value, including the default 1, shows the
        // full set of rows.
        int wayChosen = intent.getIntExtra("chord", 1);
        wireViews = new View[6];
        if (wayChosen == 5) {
            waveRow.setVisibility(View.GONE);
            waveLayout.setVisibility(View.GONE);
            soloRow.setVisibility(View.GONE);
            shockRow.setVisibility(View.GONE);
            soundControlRow.setVisibility(View.GONE);
            soundControlLayout.setVisibility(View.GONE);
            // The ids are resolved by name at run time, so i = 1 looks up "wire1" and stores it in
            // wireViews[0]. The layout must define all six ids.
            for(int i = 1; i < 7; i++) {
                wireViews[i - 1] = findViewById(getResources().getIdentifier("wire" + i, "id", getPackageName()));
                wireViews[i - 1].setVisibility(View.GONE);
            }

            chordMode = true;
        } else {
            // The wave selector and the sound time row follow their switches, as restored above.
            waveRow.setVisibility(View.VISIBLE);
            waveLayout.setVisibility(waveSwitch.isChecked() ? View.VISIBLE : View.GONE);
            soloRow.setVisibility(View.VISIBLE);
            shockRow.setVisibility(View.VISIBLE);
            soundControlRow.setVisibility(View.VISIBLE);
            soundControlLayout.setVisibility(soundControlSwitch.isChecked() ? View.VISIBLE : View.GONE);
            for(int i = 1; i < 7; i++) {
                wireViews[i - 1] = findViewById(getResources().getIdentifier("wire" + i, "id", getPackageName()));
                wireViews[i - 1].setVisibility(View.VISIBLE);
            }
            chordMode = false;
        }
    }

    /**
     * Hides the ad container and its divider once the app announces that ads were removed. Any
     * other action reaching it is ignored.
     */
    private BroadcastReceiver adRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(CommonBroadcast.ACTION_ADS_REMOVED)){
                adsLayout.setVisibility(View.GONE);
                adsDivider.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the receiver stops getting broadcasts once
        // this activity is gone.
        CommonBroadcast.unregister(adRemovedReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Finds the views and restores the wave, solo and shock switches before any of their change
     * listeners exist, so restoring never writes back. It also attaches the recording-ready
     * listener early, before onCreate sets that switch.
     */
    private void initViews(){
        waveLayout = (LinearLayout) findViewById(R.id.select_wave);
        waveText = (TextView) findViewById(R.id.select_wave_text);
        onAdShown();

        compositionLayout = (LinearLayout) findViewById(R.id.llComposition);
        // Fills adsLayout and adsDivider, which the ads-removed receiver later hides.
        loadAds();

        buyEntry = (LinearLayout) findViewById(R.id.ll_buy);
        moreAppsLayout = (LinearLayout) findViewById(R.id.moreapps);
        commentLayout = (LinearLayout) findViewById(R.id.tv_comment);

        waveStatusText = (TextView) findViewById(R.id.yes_or_no);
        waveSwitch = (Switch) findViewById(R.id.wave_set);
        // A missing "Wave" key counts as on, while a missing solo or shock key counts as off,
        // because "Null" never equals "1".
        String wave = userPrefs.getString("Wave", "1");
        if (wave.equals("1")) {
            waveStatusText.setText(R.string.recording_ready_state_true);
            waveSwitch.setChecked(true);
            waveLayout.setVisibility(View.VISIBLE);
        } else {
            waveStatusText.setText(R.string.recording_ready_state_false);
            waveSwitch.setChecked(false);
            waveLayout.setVisibility(View.GONE);
        }

        soloSwitch = (Switch) findViewById(R.id.solo_set);
        soloStatusText = (TextView) findViewById(R.id.yes_or_no_solo);
        String solo = userPrefs.getString("solo", "Null");
        if (solo.equals("1")) {
            soloStatusText.setText(R.string.recording_ready_state_true);
            soloSwitch.setChecked(true);
        } else {
            soloStatusText.setText(R.string.recording_ready_state_false);
            soloSwitch.setChecked(false);
        }

        shockSwitch = (Switch) findViewById(R.id.shock_set);
        shockStatusText = (TextView) findViewById(R.id.yes_or_no_shock);
        String shock = userPrefs.getString("shock", "Null");
        if (shock.equals("1")) {
            shockStatusText.setText(R.string.recording_ready_state_true);
            shockSwitch.setChecked(true);
        } else {
            shockStatusText.setText(R.string.recording_ready_state_false);
            shockSwitch.setChecked(false);
        }

        // Uses the same id as buyEntry, so both fields refer to the same row.
        buyRow = (LinearLayout) findViewById(R.id.ll_buy);
        proTipsLine = findViewById(R.id.line_protips);
        audiosLayout = (LinearLayout) findViewById(R.id.tv_audios);
        playerLayout = (LinearLayout) findViewById(R.id.tv_player);

        rhythmLayout = (LinearLayout)findViewById(R.id.set_rhythm);

        recordingReadyText = (TextView) findViewById(R.id.recording_ready_state);
        recordingReadySwitch = (Switch) findViewById(R.id.recording_ready_sw);
        recordingReadyRow = findViewById(R.id.recording_ready_rl);
        recordingReadyRow.setOnClickListener(this);
        recordingReadySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (recordingReadySwitch.isChecked()) {
                    recordingReadyText.setText(R.string.recording_ready_state_true);
                } else {
                    recordingReadyText.setText(R.string.recording_ready_state_false);
                }

                // Stores 1 or 0 under "ready" in the "date" file, opened fresh on each toggle.
                SharedPreferences settings = getSharedPreferences("date", MODE_PRIVATE);
                SharedPreferences.Editor edit = settings.edit();
                if (recordingReadySwitch.isChecked()) {
                    edit.putInt("ready", 1);
                } else {
                    edit.putInt("ready", 0);
                }
                edit.commit();
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String recordingReady;
                Intent intent;
                // The recording-ready state goes back as the text "1" or "0", not as an int.
                if (recordingReadySwitch.isChecked()) {
                    recordingReady = "1";
                } else {
                    recordingReady = "0";
                }

                // setResult delivers this intent to whichever activity started this screen. The
                // chosen class only sets the intent's component and does not reroute the result.
                if (chordMode) {
                    intent = new Intent(SettingActivity.this, ChordActivity.class);
                    intent.putExtra("recording_ready_cb", recordingReady);
                } else {
                    intent = new Intent(SettingActivity.this, MainActivity.class);
                    intent.putExtra("recording_ready_cb", recordingReady);
                }
                // Result code 5 marks a close through the toolbar. It replaces any earlier result,
                // such as 9 from onTimeChanged.
                setResult(5, intent);

                SharedPreferences.Editor editor = userPrefs.edit();
                // Putting null removes the "Composition" key, so a section chosen in the
                // composition dialog does not outlive this close.
                editor.putString("Composition", null);
                editor.commit();

                finish();
            }
        });

        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agreement).setOnClickListener(this);

        commentLayout.setOnClickListener(this);
        buyRow.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        audiosLayout.setOnClickListener(this);
        playerLayout.setOnClickListener(this);
        waveSwitch.setOnClickListener(this);
        soloSwitch.setOnClickListener(this);
        rhythmLayout.setOnClickListener(this);
        findViewById(R.id.instructions).setOnClickListener(this);
        findViewById(R.id.tv_advice_problem).setOnClickListener(this);

        // Hides the purchase and more-apps rows when the app-wide check says store entries should
        // not be shown.
        if (MyApp.shouldHideStoreEntries()) {
            buyEntry.setVisibility(View.GONE);
            moreAppsLayout.setVisibility(View.GONE);
        }

        // Hide the purchase entries when this build is the pro package
        if ("com.example.realclassicalguitar.cn".equals("com.example.realclassicalguitar.pro")) {
            buyRow.setVisibility(View.GONE);
            buyEntry.setVisibility(View.GONE);
        }

        ringtoneStoreView = findViewById(R.id.goto_ringtone_store);
        ringtoneStoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ringtone store page through that web activity's static start helper.
                XunFeiWebActivity.start(SettingActivity.this);
            }
        });
    }

    /**
     * Shows the "exit_menu" ad strategy in the ad container only when the strategy exists and
     * reports that it should be shown. Otherwise the container and divider stay hidden.
     */
    private void loadAds() {
        adsLayout = (LinearLayout) findViewById(R.id.lvAds);
        adsDivider = findViewById(R.id.lvadsline);
        final AdStrategy exitMenuAd = AdManager.getInstance().getStrategy("exit_menu");
        if (exitMenuAd != null && exitMenuAd.isShow()) {
            adsLayout.setVisibility(View.VISIBLE);
            adsDivider.setVisibility(View.VISIBLE);
            AdFactory.create(exitMenuAd).showIn(adsLayout);
        } else {
            adsLayout.setVisibility(View.GONE);
            adsDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Ids with no matching branch do nothing here.
        if (v.getId() == R.id.tv_comment) {
            MarketUtils.rateApp(this);
        } else if (v.getId() == R.id.tv_advice_problem) {
            sendFeedbackEmail();
        } else if (v.getId() == R.id.ll_buy) {
            // Opens the market page for the package id given here.
            MarketUtils.openAppPage(this, "com.example.realclassicalguitar.pro");
        } else if (v.getId() == R.id.moreapps) {
            MarketUtils.showMoreApps(this);
        } else if (v.getId() == R.id.tv_audios) {
            startActivity(new Intent(SettingActivity.this, AudioListActivity.class));
        } else if (v.getId() == R.id.tv_player) {
            Intent intent = new Intent(SettingActivity.this, PlayerListActivity.class);
            intent.putExtra("chord", chordMode);
            // Request code 1, with the current chord mode passed as a boolean. A result code of 4
            // from this screen is handled in onActivityResult.
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.set_rhythm) {
            startActivity(new Intent(SettingActivity.this, Metronome.class));
        } else if (v.getId() == R.id.sound_control_LL) {
            // The dialog starts at the current time and reports the new value back through
            // onTimeChanged.
            SoundTimeDialog soundTimeDialog = new SoundTimeDialog(SettingActivity.this, this,  soundControlTimeMs);
            soundTimeDialog.show();
        } else if(v.getId() == R.id.instructions){
            Intent it = new Intent(SettingActivity.this, InstructionActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.tv_user_agreement) {
            WebViewActivity.start(this, "https://www.vendor.example/useragreement/", getString(R.string.user_agreement));
        } else if (v.getId() == R.id.tv_privacy_agreement) {
            WebViewActivity.start(this, "https://www.vendor.example/privacypolicy/", getString(R.string.privacy_policy));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4) {
            String player = data.getStringExtra("player");
            boolean chord = data.getBooleanExtra("chord", false);
            Intent it = new Intent(SettingActivity.this, MainActivity.class);
            it.putExtra("player", player);
            // MainActivity is started with the chosen player. The caller also gets result 1 with
            // the same intent, or result 6 in chord mode, and that intent carries no player extra.
            startActivity(it);
            setResult(1, it);
            if (chord) {
                it = new Intent(SettingActivity.this, ChordActivity.class);
                setResult(6, it);
            }
            finish();
        }
    }

    public void applyFootSetting(int wheelSelection) {
        // Saves the selection under "foot" in the "date" file, then relaunches this screen with
        // its original intent so it rebuilds with the new value.
        SharedPreferences settings = getSharedPreferences("date", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("foot", wheelSelection);
        edit.commit();

        Intent intent = getIntent();
        // Calling overridePendingTransition with zeros both before and after finish suppresses the
        // close and open animations, so the restart looks like a redraw.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * 将简谱选择的选中项返回给 MainActivity
     */
    public void returnJianpuResult(int item) {
        Intent it = new Intent(SettingActivity.this, MainActivity.class);
        it.putExtra("jianpu", item);
        // Result code 2 sets this selection apart from the other result codes this screen sends.
        setResult(2, it);
        finish();
    }


    private void sendFeedbackEmail() {
        Uri uri = Uri
                .parse("mailto:support@vendor.example");
        Log.e("Uri", uri.toString());
        // ACTION_SENDTO with a mailto URI lets only mail apps handle the intent. The body starts
        // with device details, followed by the prompt asking the user to describe the problem.
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
        String text = buildDeviceInfo();
        text += getString(R.string.prease_describe_adviceandproblem);
        it.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(it);
    }

    private String buildDeviceInfo() {
        // Builds key=value lines, for example ANDROID_VERSION, then APP_VERSION_NAME and APP_NAME,
        // then BRAND and PHONE_MODEL, each ending in a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("ANDROID_VERSION").append("=").append(android.os.Build.VERSION.RELEASE).append("\n");
        sb.append("APP_VERSION_NAME").append("=");
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            sb.append(pkgInfo.versionName);
            sb.append("\n").append("APP_NAME").append("=").append(getString(pkgInfo.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package lookup fails, the app name line is skipped and APP_VERSION_NAME stays
        // empty, but this newline still ends its line.
        sb.append("\n");
        sb.append("BRAND").append("=").append(android.os.Build.BRAND).append("\n");
        sb.append("PHONE_MODEL").append("=").append(android.os.Build.MODEL).append("\n");
        return sb.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back closes the screen and consumes the event. Repeats from a
        // held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTimeChanged(int timeMs) {
        // Saves the time under "sound_time" in the "date" file, and also returns it as result 9,
        // so the caller gets it without reading preferences.
        SharedPreferences settings = getSharedPreferences("date", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("sound_time", timeMs);
        edit.commit();

        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        intent.putExtra("sound_control_time_ms", timeMs);
        setResult(9, intent);

        // Updating the field makes the next SoundTimeDialog open at this value.
        soundControlTimeMs = timeMs;
        soundControlTimeText.setText(timeMs + "ms");
    }

    @Override
    protected void onAppReturnedToForeground() {
        super.onAppReturnedToForeground();
        // After the base class handles the return to the foreground, the resume splash screen is
        // shown over this one.
        showResumeSplash();
    }

    public void showResumeSplash(){
        // The custom action tells the splash screen that it was opened for a resume, not a cold
        // start.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
