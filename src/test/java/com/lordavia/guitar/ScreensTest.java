/*
 * Robolectric tests that follow the app's navigation: clicking a view on one screen, then building
 * the next screen from the exact intent that click started and checking that it comes up resumed
 * with content. They also cover the resume-splash path. A SplashActivity opened with the resume
 * action and no strategy finishes at once, and screens that come back from the background send
 * that action. A last test checks that BaseActivity's ad menu item and MyApp's purchase check
 * agree across expiry-time and purchase flags in the PRE_DEFAULT prefs.
 */
package com.lordavia.guitar;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.lordavia.ad.AdConfig;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.core.config.CoreConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen opens from the intent its caller sends; the resume splash, the return-to-foreground hook
 * and the purchase check the start rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The action the return-to-foreground hook puts on the splash intent; both resume tests
     * compare against it.
     */
    private static final String RESUME = "MVT_ACTION_RESUME_SPLASH_SHOW";

    @Test
    public void mainScreenOpensSettingsAndChordScreen() {
        // Settings opened from the main screen is reused as the caller for four more screens.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity setting = open(main, R.id.setting, SettingActivity.class);
        open(setting, R.id.set_rhythm, Metronome.class);
        open(setting, R.id.tv_audios, AudioListActivity.class);
        open(setting, R.id.tv_player, PlayerListActivity.class);
        open(setting, R.id.instructions, InstructionActivity.class);
        open(main, R.id.btn_chord, ChordActivity.class);
    }

    @Test
    public void chordScreenOpensSettingsWithChordAndEditor() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit()
                .putBoolean("chord_first", false).commit();
        Activity chord = Robolectric.buildActivity(ChordActivity.class).setup().get();
        // The chord screen tells settings which screen it comes from with the chord extra set to
        // 5.
        assertEquals(5, open(chord, R.id.setting, SettingActivity.class).getIntent().getIntExtra("chord", 0));
        open(chord, R.id.btn_chord, TunsActivity.class);
    }

    @Test
    public void resumeSplashWithoutStrategyFinishesAndOpensNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).setAction(RESUME);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void returnToForegroundOpensResumeSplash() {
        // Three screens are set up in turn; no first start, and no start while another screen is
        // still started, opens the splash.
        ActivityController<?>[] screens = {Robolectric.buildActivity(SettingActivity.class),
                Robolectric.buildActivity(ChordActivity.class), Robolectric.buildActivity(TunsActivity.class)};
        // The first start, and starts while another screen is started, are no return.
        for (ActivityController<?> screen : screens) {
            assertNull(shadowOf((Activity) screen.setup().get()).getNextStartedActivity());
        }
        // Stopping all of them puts the app in the background, so each later restart counts as a
        // return.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        for (ActivityController<?> screen : screens) {
            screen.restart().resume();
            Intent next = shadowOf((Activity) screen.get()).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(RESUME, next.getAction());
            // Stopped again so the next screen's restart is also a return from the background.
            screen.pause().stop();
        }
    }

    @Test
    public void purchaseCheckStaysInForce() {
        AdConfig config = CoreConfig.getInstance().getAdConfig();
        // adMenu is forced on so menu visibility depends only on the purchase state; it is reset
        // in finally because the config object outlives this test.
        config.adMenu = true;
        try {
            Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            SharedPreferences prefs = setting.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            assertAdShown(setting, true);
            // An expiry time in the past still shows the ad, a future one hides it, and the bought
            // flag hides it once the expiry is removed.
            prefs.edit().putLong("KEY_NO_AD_EXPIRE", now - 60000).commit();
            assertAdShown(setting, true);
            prefs.edit().putLong("KEY_NO_AD_EXPIRE", now + 60000).commit();
            assertAdShown(setting, false);
            prefs.edit().remove("KEY_NO_AD_EXPIRE").putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
            assertAdShown(setting, false);
        } finally {
            config.adMenu = false;
        }
    }

    /** Clicks the caller's view and builds the screen from exactly the intent it started. */
    private static Activity open(Activity caller, int viewId, Class<? extends Activity> screen) {
        caller.findViewById(viewId).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the new screen posted during setup before its state and content are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Lifecycle.State.RESUMED, ((LifecycleOwner) opened).getLifecycle().getCurrentState());
        assertTrue(((ViewGroup) opened.findViewById(android.R.id.content)).getChildCount() > 0);
        assertFalse(opened.isFinishing());
        return opened;
    }

    /** The ad menu item of BaseActivity's menu and MyApp's purchase check agree. */
    private static void assertAdShown(Activity activity, boolean shown) {
        // The menu is rebuilt and the looper drained before the item is read, so it reflects the
        // prefs just written.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_more);
        assertEquals(shown, toolbar.getMenu().findItem(R.id.action_ad).isVisible());
        assertEquals(!shown, MyApp.isAdFree());
    }
}
