package com.lordavia.guitar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lordavia.common.act.BaseActivity;

/**
 * Shows how to use the app: the text is R.string.instruction_text, set in the layout.
 */
public class InstructionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_instruction);
        toolbar.setTitle(R.string.instruction_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
