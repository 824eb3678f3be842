/*
 * Robolectric tests of SettingActivity that drive its real views and dialogs. They seed the "User"
 * and "date" preference files, open the activity with extras, and click rows, switches and dialog
 * items. They then check the stored preferences, the visible rows, the result code and intent
 * returned to the caller, and the intents the activity starts. Robolectric gives every test a
 * fresh application, so preferences start empty.
 */
package com.lordavia.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.ad.xunfei.XunFeiWebActivity;
import com.lordavia.common.CommonBroadcast;
import com.lordavia.guitar.InstructionActivity;
import com.lordavia.guitar.MainActivity;
import com.lordavia.guitar.PlayerListActivity;
import com.lordavia.guitar.R;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The two files the activity writes: "User" for switches and choices, "date" for the
     * recording-ready and sound settings.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start and resume, so views and listeners are in place; the extras
     * intent is pointed at SettingActivity.
     */
    private static SettingActivity open(Intent extras) {
        return Robolectric.buildActivity(SettingActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    /**
     * Clicks an item of the latest AlertDialog, then idles the main looper so that work the click
     * posted has run before the asserts.
     */
    private static void pickItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The switches show the stored state and the caller's extras, a toggle stores its type. */
    @Test
    public void switchesShowStoredStateAndPersistToggles() {
        // Wave is off and solo is on; shock has no stored value and should show off.
        prefs("User").edit().putString("Wave", "0").putString("solo", "1").commit();
        // Zero in the two state extras leaves their switches off, and the time extra sets the
        // label.
        SettingActivity a = open(new Intent().putExtra("recording_ready_state", 0)
                .putExtra("sound_control_state", 0).putExtra("sound_control_time_ms", 450));
        Switch wave = a.findViewById(R.id.wave_set), solo = a.findViewById(R.id.solo_set),
                shock = a.findViewById(R.id.shock_set), ready = a.findViewById(R.id.recording_ready_sw),
                sound = a.findViewById(R.id.sound_control_sw);
        assertFalse(wave.isChecked());
        assertTrue(solo.isChecked());
        assertFalse(shock.isChecked());
        assertFalse(ready.isChecked());
        assertFalse(sound.isChecked());
        assertEquals("450ms", ((TextView) a.findViewById(R.id.sound_control_TimeText)).getText().toString());

        // One click each flips every switch once.
        for (Switch s : new Switch[]{wave, solo, shock, ready, sound}) {
            s.performClick();
        }
        // Each flip is stored: Wave and shock as "1", solo as "0", and ready and sound_control as
        // int 1 in "date". Turning Wave on shows the effect row, and turning sound control on
        // shows its time row.
        assertEquals("1", prefs("User").getString("Wave", null));
        assertEquals(View.VISIBLE, visibility(a, R.id.select_wave));
        assertEquals("0", prefs("User").getString("solo", null));
        assertEquals("1", prefs("User").getString("shock", null));
        assertEquals(1, prefs("date").getInt("ready", -1));
        assertEquals(1, prefs("date").getInt("sound_control", -1));
        assertEquals(View.VISIBLE, visibility(a, R.id.sound_control_LL));
    }

    /** The sound-time dialog (result 9), the wave effect and the composition choice. */
    @Test
    public void soundTimeWaveEffectAndCompositionPersist() {
        SettingActivity a = open(new Intent());
        a.findViewById(R.id.sound_control_LL).performClick();
        // With no stored time, the dialog's bar opens at 200.
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sound_control_seekbar);
        assertEquals(200, bar.getProgress());
        bar.setProgress(250);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The stored time is progress + 100, so 250 gives 350 ms, the same value the result intent
        // and label carry.
        assertEquals(350, prefs("date").getInt("sound_time", -1));
        assertEquals(9, shadowOf(a).getResultCode());
        assertEquals(350, shadowOf(a).getResultIntent().getIntExtra("sound_control_time_ms", -1));
        assertEquals("350ms", ((TextView) a.findViewById(R.id.sound_control_TimeText)).getText().toString());

        a.findViewById(R.id.select_wave).performClick();
        // The third effect item: index 2 is stored as an int and its text is shown.
        pickItem(2);
        assertEquals(2, prefs("User").getInt("select_wave", -1));
        assertEquals(a.getString(R.string.effect_three),
                ((TextView) a.findViewById(R.id.select_wave_text)).getText().toString());

        a.findViewById(R.id.llComposition).performClick();
        // Choosing a composition stores it as a string and finishes the activity, so a new one is
        // opened for the next pick, where item 0 stores "-1".
        pickItem(3);
        assertEquals("3", prefs("User").getString("Composition", null));
        assertTrue(a.isFinishing());
        a = open(new Intent());
        a.findViewById(R.id.llComposition).performClick();
        pickItem(0);
        assertEquals("-1", prefs("User").getString("Composition", null));
    }

    /** Chord mode hides the main-screen rows; the toolbar back gives result 5 and drops "Composition". */
    @Test
    public void chordModeHidesMainRowsAndBackGivesResult5() {
        prefs("User").edit().putString("Composition", "2").commit();
        // A chord extra hides the main-screen rows, while the recording-ready row stays visible.
        SettingActivity a = open(new Intent().putExtra("chord", 5).putExtra("recording_ready_state", 0));
        for (String name : new String[]{"rl_wave", "select_wave", "rl_solo", "rl_shock", "sound_control_rl",
                "sound_control_LL", "wire1", "wire2", "wire3", "wire4", "wire5", "wire6"}) {
            assertEquals(name, View.GONE, visibility(a, a.getResources().getIdentifier(name, "id", a.getPackageName())));
        }
        assertEquals(View.VISIBLE, visibility(a, R.id.recording_ready_rl));
        Toolbar toolbar = a.findViewById(R.id.toolbar_more);
        // The toolbar's navigation button is its ImageButton child, so clicking it acts as back.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(5, shadowOf(a).getResultCode());
        // The ready state goes back as the string "0", and the stored "Composition" value ("2") is
        // removed.
        assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("recording_ready_cb"));
        assertNull(prefs("User").getString("Composition", null));
        assertTrue(a.isFinishing());
    }

    /** Result 4 from the performance list: the main screen replays it, settings answers 1 with "player". */
    @Test
    public void performanceResultOpensMainScreenWithResult1() {
        SettingActivity a = open(new Intent());
        a.findViewById(R.id.tv_player).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerListActivity.class.getName(), list.getComponent().getClassName());
        // The list is opened with chord false.
        assertFalse(list.getBooleanExtra("chord", true));
        // Feeds result 4 with a sample path, as if the list had answered.
        shadowOf(a).receiveResult(list, 4, new Intent().putExtra("player", "/p/take.txt").putExtra("chord", false));
        // The activity forwards the path both to the main screen and to its own caller, then
        // finishes.
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("/p/take.txt", main.getStringExtra("player"));
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("/p/take.txt", shadowOf(a).getResultIntent().getStringExtra("player"));
        assertTrue(a.isFinishing());
    }

    /** Instructions, store pages, feedback mail, agreement pages and the ringtone store. */
    @Test
    public void outwardRowsStartTheirIntents() {
        SettingActivity a = open(new Intent());
        assertEquals(InstructionActivity.class.getName(), clickFor(a, R.id.instructions).getComponent().getClassName());
        assertEquals("market://details?id=com.example.realclassicalguitar.cn", clickFor(a, R.id.tv_comment).getDataString());
        assertEquals("market://details?id=com.example.realclassicalguitar.pro", clickFor(a, R.id.ll_buy).getDataString());
        Intent more = clickFor(a, R.id.moreapps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));
        Intent mail = clickFor(a, R.id.tv_advice_problem);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail body holds lines with the app version and name, and ends with the prompt to
        // describe the problem.
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("APP_VERSION_NAME=2.0.14\nAPP_NAME=" + a.getString(R.string.app_name)));
        assertTrue(text.endsWith(a.getString(R.string.prease_describe_adviceandproblem)));
        Intent web = clickFor(a, R.id.tv_user_agreement);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.vendor.example/useragreement/", web.getStringExtra("url"));
        assertEquals("https://www.vendor.example/privacypolicy/",
                clickFor(a, R.id.tv_privacy_agreement).getStringExtra("url"));
        assertEquals(XunFeiWebActivity.class.getName(),
                clickFor(a, R.id.goto_ringtone_store).getComponent().getClassName());
    }

    /**
     * Clicks a row and returns the next intent that was started, or null if there is none.
     */
    private static Intent clickFor(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** With no ad strategy every slot hides its container; the ads-removed broadcast hides the settings block. */
    @Test
    public void adSlotsHiddenAndRemovedBroadcastHidesBlock() {
        SettingActivity a = open(new Intent());
        // With no ad strategy, the ad list and its divider start hidden.
        assertEquals(View.GONE, visibility(a, R.id.lvAds));
        assertEquals(View.GONE, visibility(a, R.id.lvadsline));
        // Forced visible so that the broadcast's effect can be seen.
        a.findViewById(R.id.lvAds).setVisibility(View.VISIBLE);
        a.findViewById(R.id.lvadsline).setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(CommonBroadcast.ACTION_ADS_REMOVED));
        // The local broadcast is delivered through the main looper, so idling it lets the receiver
        // run before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, visibility(a, R.id.lvAds));
        assertEquals(View.GONE, visibility(a, R.id.lvadsline));

        // The main screen's ad views are hidden as well.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, visibility(main, R.id.lvAds));
        assertEquals(View.GONE, visibility(main, R.id.float_ad));
        // Opened with the resume-splash action, the splash finishes without starting another
        // screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent("MVT_ACTION_RESUME_SPLASH_SHOW")).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
