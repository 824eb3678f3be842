/*
 * Shows a dialog that asks for an output file name and an audio format, then reports the choice to
 * a SaveListener. The constructor fills the name field with a localized prefix and a timestamp. It
 * fills the format spinner from two resource strings and preselects the second entry. Save joins
 * the typed name, a dot and the selected spinner label, and passes that with the fade checkbox
 * state to onSave. Cancel calls onCancel. Both buttons then dismiss the dialog, and with no
 * listener set nothing is reported.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lordavia.common.MyApp;
import com.lordavia.guitar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileSaveDialog extends Dialog {
    private EditText fileNameEdit;
    private Spinner typeSpinner;
    private CheckBox fadeInOutCheckBox;

    private int selectedType;
    /**
     * Holds the spinner labels in index order; WAV_TYPE and MP3_TYPE index into this list, and the
     * selected label becomes the file extension.
     */
    private ArrayList<String> typeNames;

    /**
     * These are positions in typeNames and the spinner, which match because the constructor adds
     * the wav string first and the mp3 string second.
     */
    public static final int WAV_TYPE = 0;
    public static final int MP3_TYPE = 1;

    public interface SaveListener {
        void onSave(String name, boolean isFadeInOut);

        void onCancel();
    }

    private SaveListener listener;

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String name = fileNameEdit.getText().toString();
            // An empty field shows a toast and returns early, so the dialog stays open and neither
            // the listener nor dismiss runs.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getContext(), R.string.file_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                // For example, name "song" with spinner position 1 gives "song." followed by the
                // mp3 label.
                listener.onSave(name + "." + typeNames.get(typeSpinner.getSelectedItemPosition()), fadeInOutCheckBox.isChecked());
            }
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    };

    public FileSaveDialog(Context context, Resources resources) {
        super(context, R.style.default_dialog);
        this.setContentView(R.layout.file_save);

        fadeInOutCheckBox = (CheckBox) findViewById(R.id.rbFadeInOut);
        fadeInOutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        });

        // Locale.US keeps the digits ASCII whatever the device locale is, and the pattern has no
        // colons or spaces, so the result works inside a file name as prefix_YYYY-MM-DD-HH-mm-ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        // The prefix string comes from the application singleton, not from the resources parameter
        // that the spinner labels use.
        String fileName = MyApp.getInstance().getString(R.string.save_name) + "_" + sdf.format(new Date());

        fileNameEdit = (EditText) this.findViewById(R.id.filename);
        fileNameEdit.setText(fileName);

        typeNames = new ArrayList<>();
        typeNames.add(resources.getString(R.string.wav));
        typeNames.add(resources.getString(R.string.mp3));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.audio_type_spinner_item, typeNames);
        adapter.setDropDownViewResource(R.layout.audio_type_spinner_dropdown_item);
        typeSpinner = (Spinner) this.findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // Preselecting index 1 means that saving without touching the spinner uses the mp3 label
        // as the extension.
        typeSpinner.setSelection(MP3_TYPE);
        selectedType = MP3_TYPE;
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button save = (Button) this.findViewById(R.id.save);
        save.setOnClickListener(saveClickListener);

        Button cancel = (Button) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(cancelClickListener);
    }
}
