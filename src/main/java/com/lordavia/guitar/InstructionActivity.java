package com.lordavia.guitar;

import android.os.Bundle;

import com.lordavia.common.act.BaseActivity;

/**
 * Shows how to use the app: the text is R.string.instruction_text, set in the layout.
 */
public class InstructionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        setupBackToolbar(R.id.toolbar_instruction, R.string.instruction_title);
    }
}
