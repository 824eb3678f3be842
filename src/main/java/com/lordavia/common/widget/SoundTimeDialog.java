/*
 * Shows a dialog with a seek bar for picking a time in milliseconds from 100 to 1000. The bar's
 * 0–900 range is offset by 100. The label updates on every change, but the listener gets the value
 * only when the user releases the bar. Touching outside closes the dialog without any callback.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.guitar.R;

public class SoundTimeDialog extends Dialog {

    private SoundTimeListener listener;
    private Context context;
    private SeekBar seekBar;
    private int timeMs;
    private TextView timeText;

    public SoundTimeDialog(Context context, SoundTimeListener listener, int timeMs) {
        this(context, R.style.default_dialog, listener, timeMs);
    }

    public SoundTimeDialog(Context context, int theme, SoundTimeListener listener, int timeMs) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
        this.timeMs = timeMs;
        setupViews();
    }

    public interface SoundTimeListener {
        void onTimeChanged(int timeMs);
    }


    public void setupViews() {
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_set_soundtime_layout);
        seekBar = (SeekBar) findViewById(R.id.sound_control_seekbar);
        timeText = (TextView) findViewById(R.id.sound_control_time_text);

        // A maximum of 900 plus the 100 offset gives the 100–1000 ms range; for example, timeMs
        // 350 sets progress 250.
        seekBar.setMax(900);
        seekBar.setProgress(timeMs - 100);
        timeText.setText(timeMs + "ms");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reported only at touch release, so one drag causes one callback. The listener
                // must be non-null, because it is called without a check.
                listener.onTimeChanged(seekBar.getProgress() + 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeText.setText((progress + 100) + "ms");
            }
        });
    }
}
