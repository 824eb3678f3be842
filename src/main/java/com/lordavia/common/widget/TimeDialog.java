package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lordavia.guitar.R;

/**
 * Shows the recording countdown number.
 */
public class TimeDialog extends Dialog {

    private TextView countView;

    public TimeDialog(Context context) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.dialog_time);
        countView = (TextView) findViewById(R.id.dlg_time_count);
    }

    public void setCountText(String text) {
        countView.setText(text);
    }
}
