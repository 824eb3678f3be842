package com.lordavia.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordavia.guitar.R;

/**
 * A question with a positive and a negative button; either button closes the dialog.
 */
public class DefaultDialog extends Dialog {

    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;

    public DefaultDialog(Activity activity) {
        super(activity, R.style.default_dialog);
        setContentView(R.layout.dialog_default);
        titleView = (TextView) findViewById(R.id.dlg_title);
        positiveButton = (Button) findViewById(R.id.dlg_positive);
        negativeButton = (Button) findViewById(R.id.dlg_negative);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        bindButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        bindButton(negativeButton, textId, listener);
    }

    /**
     * The rate prompt's look: the positive button in the accent colour.
     */
    public void applyRateStyle() {
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
    }

    private void bindButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
