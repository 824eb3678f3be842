/*
 * Loads the saved tempo (120 when none is stored), shows it and moves the seek bar to match, then
 * keeps the label, the stored value and the metronome in step as the bar moves. The toggle button
 * starts or stops the metronome and flips its own label to name the next action. Leaving the
 * screen always stops playback.
 */
package com.lordavia.guitar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.common.act.BaseActivity;

/**
 * The tempo screen: sets the tempo, saved as "default_bpm" in the default preferences, and
 * starts and stops the metronome.
 */
public class Metronome extends BaseActivity {
    private static final int MIN_BPM = 30;
    private static final int MAX_BPM = 240;

    private TextView bpmText;
    private Button toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metronome);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int bpm = prefs.getInt("default_bpm", 120);
        metronome.setBpm(bpm);

        bpmText = (TextView) findViewById(R.id.metronome_bpm);
        bpmText.setText(getString(R.string.metronome_bpm, bpm));
        SeekBar seekBar = (SeekBar) findViewById(R.id.metronome_seek);
        // The seek bar can only start at 0, so progress is the offset above MIN_BPM. Progress
        // 0..210 maps to 30..240 bpm, and 120 bpm sits at progress 90.
        seekBar.setMax(MAX_BPM - MIN_BPM);
        // The listener is attached only after this call, so setting the first position does not
        // write the preference again or call setBpm a second time.
        seekBar.setProgress(bpm - MIN_BPM);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int bpm = MIN_BPM + progress;
                bpmText.setText(getString(R.string.metronome_bpm, bpm));
                // Every change is stored at once, so the last value survives even if the screen is
                // killed; apply writes in the background.
                prefs.edit().putInt("default_bpm", bpm).apply();
                metronome.setBpm(bpm);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        toggleButton = (Button) findViewById(R.id.metronome_toggle);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metronome.isPlaying()) {
                    metronome.stop();
                    toggleButton.setText(R.string.metronome_start);
                } else {
                    metronome.start();
                    toggleButton.setText(R.string.metronome_stop);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The label is reset here as well, so the button reads "start" again when the screen comes
        // back.
        metronome.stop();
        toggleButton.setText(R.string.metronome_start);
    }
}
