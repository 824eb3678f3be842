package com.lordavia.common.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.guitar.MainActivity;
import com.lordavia.guitar.R;

/**
 * The launcher: a cold start opens the main screen; a return to the foreground shows the splash
 * ad when there is one.
 */
public class SplashActivity extends BaseActivity {

    private static final String ACTION_RESUME = "MVT_ACTION_RESUME_SPLASH_SHOW";
    private static final int AD_SHOW_MILLIS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ACTION_RESUME.equals(getIntent().getAction())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        AdStrategy strategy = AdManager.getInstance().getStrategy("splash");
        if (strategy == null || !strategy.isShow()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        AdFactory.create(strategy).showIn((ViewGroup) findViewById(R.id.splash_ad));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AD_SHOW_MILLIS);
    }
}
