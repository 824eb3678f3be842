/*
 * Base screen that creates a Metronome and opens the "PRE_DEFAULT" preferences in onCreate, so the
 * menu and prompt methods that read prefs depend on onCreate having run first. For three screen
 * types it hides the system bars whenever the window gains focus. The options menu shows or hides
 * an ad item from stored purchase and expiry values and from MyApp modes, and can put an ad view
 * inside that item. Permission results go to a single registered listener. The rate and buy
 * dialogs each set a flag when shown, and their dismiss listeners clear it; the prompt logic reads
 * these flags to avoid stacking dialogs.
 */
package com.lordavia.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.MyApp;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.guitar.ChordActivity;
import com.lordavia.guitar.MainActivity;
import com.lordavia.guitar.R;
import com.lordavia.guitar.service.Metronome;
import com.lordavia.guitar.utils.DensityUtils;

/**
 * 基类
 */
public class BaseActivity extends AdBaseActivity {

    public static final int VALUE_TWENTY = 20;
    public static final int VALUE_TEN = 10;
    public static final int VALUE_ELEVEN = 11;
    public static final int PROMPT_LIMIT = 3;
    public static final int VALUE_THIRTY = 30;
    /**
     * Static and mutable, so one value is shared by every activity instance; the rate prompt cycle
     * length follows it.
     */
    public static int promptLimit = 3;
    private boolean ready = true;
    /**
     * 购买专业版对话框是否显示
     */
    protected boolean buyDialogShowing;
    /**
     * Activity 已销毁
     */
    public boolean destroyed;
    public boolean rateDialogShowing;
    /**
     * Delay before the rate dialog appears, in milliseconds.
     */
    private final int promptDelayMillis = 1000;
    /**
     * 计数，为-1时表示未计数过，为0时表示刚开始，1-3 表示计数次数
     */
    private int promptCount = -1;
    /**
     * Only one listener is held; a later setPermissionListener call replaces the earlier one.
     */
    private BaseActivity.PermissionListener permissionListener;
    private SharedPreferences prefs;
    protected Metronome metronome;
    private Vibrator vibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metronome = new Metronome(this);
        ready = true;
        prefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this instanceof SplashActivity
                || this instanceof MainActivity
                || this instanceof ChordActivity
                ) {
            // IMMERSIVE_STICKY needs API 19. The flags are applied again each time focus returns,
            // for example after a dialog closes, so the bars stay hidden.
            if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_ad);
        if (menuItem != null) {
            // -1 means no ad-free expiry is stored. The item is hidden when the remove-ad purchase
            // flag is set or the current time is before the expiry, e.g. expiry 5000 and now 4000
            // hides it.
            long endOfNoAd = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
            // 非专业版，非内购，显示广告
            if ("com.example.realclassicalguitar.cn".endsWith(".pro")
                    || prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)
                    || endOfNoAd != -1 && System.currentTimeMillis() < endOfNoAd) {
                menuItem.setVisible(false);
            } else {
                if (MyApp.isAdMenuEnabled()) {
                    menuItem.setVisible(true);
                } else if (MyApp.isFloatAdMode())
                {
                    menuItem.setVisible(true);
                    // Only the float mode adds an ad view, and addFloatButton checks the strategy
                    // again and also requires isShow().
                    AdStrategy floatStrategy = AdManager.getInstance().getStrategy("float_button");
                    if (floatStrategy != null) {
                        addFloatButton(menuItem);
                    }
                }

            }
        }
        return true;
    }

    private void addFloatButton(MenuItem menuItem) {
        AdStrategy floatStrategy = AdManager.getInstance().getStrategy("float_button");
        if (floatStrategy != null && floatStrategy.isShow()) {
            RelativeLayout root = new RelativeLayout(this);
            // The ad is loaded into a 50x40 dp container with 5 dp side padding, which becomes the
            // menu item's action view.
            int w = DensityUtils.dpToPx(this, 50);
            int h = DensityUtils.dpToPx(this, 40);
            int margin = DensityUtils.dpToPx(this, 5);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, h);
            root.setPadding(margin, 0, margin, 0);
            root.setLayoutParams(lp);
            menuItem.setActionView(root);
            AdFactory factory = AdFactory.create(floatStrategy);
            factory.loadAd(root);
        }
    }

    protected SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof SplashActivity || this instanceof MainActivity) {
        }

    }

    @Override
    protected void onDestroy() {
        // Set before super so that delayed dialog code, such as showRateDialog posted with a
        // delay, sees the flag and does not open on a finished activity.
        destroyed = true;
        super.onDestroy();
    }

    protected void onAdHidden() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限授权结果分发
     *
     * @param requestCode  请求码
     * @param permissions  请求权限数组
     * @param grantResults 授权结果数组
     * @return 是否处理成功
     */
    public boolean dispatchPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returns false when no listener is registered, and otherwise whatever the listener
        // reports.
        if (permissionListener != null) {
            return permissionListener.onResult(requestCode, permissions, grantResults);
        }
        return false;
    }

    public void onAdShown() {
    }

    public boolean isRateDialogShowing() {
        return rateDialogShowing;
    }

    /**
     * 可能显示提示
     */
    private void maybeShowRatePrompt() {
        // Skips the prompt while a rate or buy dialog is open, in float ad mode, or once the user
        // has commented.
        if (rateDialogShowing) {
            return;//已打开对话框
        }
        if (MyApp.isFloatAdMode())
        {
            return;
        }
        if (prefs.getBoolean("KEY_IS_COMMENTED", false))//已评论，跳过
        {
            return;
        }
        if (isBuyDialogShowing()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The stored counter starts at promptLimit - 1. With a limit of 3, the first call stores 3
        // and returns, the second reads 3, stores 1 and shows, and the next two only count up to
        // 3. The dialog therefore appears on the second call and then on every third call.
        int value = prefs.getInt("KEY_REMAIN_NO_COMMENT_COUNT", promptLimit - 1);
        if (value >= promptLimit) {
            editor.putInt("KEY_REMAIN_NO_COMMENT_COUNT", 1).apply();
        } else {
            editor.putInt("KEY_REMAIN_NO_COMMENT_COUNT", value + 1).apply();
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showRateDialog(BaseActivity.this);
            }
        };
        // Runs on the main looper after the delay. showRateDialog checks destroyed and the
        // commented flag again because either may change during the wait.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, promptDelayMillis);
    }

    private void showRateDialog(final Activity activity) {
        if (destroyed) {
            return;
        }
        if (prefs.getBoolean("KEY_IS_COMMENTED", false))//已评论，跳过
        {
            return;
        }
        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.applyRateStyle();
        dialog.setTitle(com.lordavia.core.R.string.dlg_rate_notification);
        dialog.setPositiveButton(R.string.goto_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.rateApp(activity);
            }
        });
        dialog.setNegativeButton(R.string.no_thanks, null);
        //对话框关闭时清除显示标记
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rateDialogShowing = false;
            }
        });
        dialog.show();
        // The dismiss listener clears this flag, so isRateDialogShowing stays true only while the
        // dialog is visible.
        rateDialogShowing = true;
    }

    /**
     * 每调用一次计数+1，达到3后重置为1
     *
     * @param activity
     */
    private void countLaunch(BaseActivity activity) {
        if (MyApp.isFloatAdMode())
        {
            return;
        }
        if (buyDialogShowing) {
            return;
        }
        // -1 becomes 0 and is then incremented, so the first counted call gives 1. The count then
        // cycles 1, 2, 3, 1 with PROMPT_LIMIT 3. Nothing is counted in float ad mode or while the
        // buy dialog is open.
        if (promptCount == -1) {
            promptCount = 0;
        }
        if (promptCount >= PROMPT_LIMIT) {
            promptCount = 1;
        } else {
            promptCount++;
        }
    }

    private boolean isBuyDialogShowing() {
        return buyDialogShowing;
    }

    protected void showBuyProDialog(final BaseActivity activity) {
        // Checks the passed activity's destroyed flag, but the showing flag set below and cleared
        // on dismiss is this instance's.
        if (activity.destroyed) {
            return;
        }
        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.go_buy_pro_tip);
        dialog.setPositiveButton(R.string.menu_goto_no_ads, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openAppPage(activity, "com.example.realclassicalguitar.pro");
            }
        });
        dialog.setNegativeButton(R.string.no_thanks, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buyDialogShowing = false;
            }
        });
        dialog.show();
        buyDialogShowing = true;
    }

    public void setPermissionListener(BaseActivity.PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public interface PermissionListener {
        boolean onResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Makes the toolbar the action bar with a title and a back arrow that finishes the screen.
     */
    protected void setupBackToolbar(int toolbarId, int titleRes) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setTitle(titleRes);
        // The toolbar has to be installed as the action bar before getSupportActionBar is read for
        // the up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void vibrate(long milliseconds) {
        // The vibrator service is looked up on first use and cached for later calls.
        if (vibrator == null)
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
