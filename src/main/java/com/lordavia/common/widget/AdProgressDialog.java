package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.guitar.R;

/**
 * A spinner with a message, and an area below for an ad.
 */
public class AdProgressDialog extends Dialog {

    private TextView messageView;
    private View adArea;

    public AdProgressDialog(Context context) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.dialog_ad_progress);
        messageView = (TextView) findViewById(R.id.dlg_progress_message);
        adArea = findViewById(R.id.dlg_progress_ad);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setShowAd(boolean showAd) {
        adArea.setVisibility(showAd ? View.VISIBLE : View.GONE);
    }
}
