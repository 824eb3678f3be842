/*
 * Follows the manifest's launcher intent. start() builds whatever activity class an intent names;
 * the splash screen must finish and start MainActivity, and the screen it lands on is drawn into a
 * bitmap at the display's size. Native graphics mode makes the drawing produce real pixels, so the
 * saved image shows the actual layout.
 */
package com.lordavia.guitar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the launcher intent of the manifest), follows it to the screen it opens,
 * prints that activity and saves a picture of it as target/start-screen.png. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherLandsOnMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash finishes as it starts the next screen; Robolectric does not run that intent,
        // so it is taken from the shadow and started by hand.
        assertTrue(splash.isFinishing());
        Activity landed = start(next);
        // Lets work posted during setup finish before the screen is checked and drawn.
        ShadowLooper.idleMainLooper();
        System.out.println("Landed on " + landed.getClass().getName());
        assertEquals(MainActivity.class, landed.getClass());

        View root = landed.getWindow().getDecorView();
        int width = landed.getResources().getDisplayMetrics().widthPixels;
        int height = landed.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out by hand at the display size before it is drawn
        // into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the image goes under target in the working directory of the
        // test run, and that folder must already exist for the stream to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Uses the class named in the intent's component, so the same helper starts both the
        // splash and the screen it opens; an intent without a component would fail here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
