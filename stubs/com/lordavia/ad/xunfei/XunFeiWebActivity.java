// Stand-in for the partner ringtone store, which is not available here: a plain screen that says so.
package com.lordavia.ad.xunfei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lordavia.guitar.R;

public class XunFeiWebActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, XunFeiWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.stub_ringtone_store_unavailable);
        setContentView(text);
    }
}
