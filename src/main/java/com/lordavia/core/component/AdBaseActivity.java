package com.lordavia.core.component;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

/**
 * Counts the app's started activities to tell when the app comes back from the background.
 */
public class AdBaseActivity extends AppCompatActivity {

    /**
     * The application the count belongs to; its first activity start is the process's first start.
     */
    private static Application countedApp;
    private static int startedCount;

    @Override
    protected void onStart() {
        super.onStart();
        if (countedApp != getApplication()) {
            countedApp = getApplication();
            startedCount = 0;
        } else if (startedCount == 0) {
            onAppReturnedToForeground();
        }
        startedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
    }

    /**
     * Called on the activity that starts when the app returns from the background.
     */
    protected void onAppReturnedToForeground() {
        // Nothing shared: each screen decides what a return shows.
    }
}
