/*
 * Shows a dialog for editing the base name of a file and reports the new name to a RenameListener.
 * The constructor fills the field with the path's last segment minus its final four characters.
 * Save checks three rules in order: the name is not empty, uses only allowed characters and is at
 * most 150 characters long. The first rule that fails shows its own toast and keeps the dialog
 * open. Only a name that passes reaches onRename, together with the unchanged original path.
 * Cancel calls onCancel, and both buttons end by dismissing.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.guitar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameDialog extends Dialog {
    public interface RenameListener {
        void onRename(String filePath, String name);

        void onCancel();
    }

    private String filePath;
    private EditText nameEdit;
    private RenameListener listener;

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getContext(), R.string.file_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            // The ^ and $ anchors make find() act as a full match, so a single disallowed
            // character anywhere, such as a space or a dot, rejects the name.
            Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5-_a-zA-Z0-9]+$");
            Matcher matcher = pattern.matcher(name);
            if (!matcher.find()) {
                Toast.makeText(getContext(), R.string.rename_unlawful, Toast.LENGTH_SHORT).show();
                return;
            }

            // The field length equals the length of name here, so 150 characters pass and 151 are
            // rejected.
            if (nameEdit.length() > 150) {
                Toast.makeText(getContext(), R.string.rename_over, Toast.LENGTH_SHORT).show();
                return;
            }

            if (listener != null) {
                // Only the bare name is passed on; adding an extension and the actual renaming are
                // left to the listener.
                listener.onRename(filePath, name);
            }
            dismiss();
        }
    };
    private final Button saveButton;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    };

    public RenameDialog(Context context, Resources resources, String filePath) {
        super(context, R.style.default_dialog);
        this.setContentView(R.layout.text_save);
        this.filePath = filePath;

        nameEdit = (EditText) this.findViewById(R.id.filename);
        // Cuts from after the last slash and drops the last four characters; for example,
        // "/music/song.wav" gives "song".
        nameEdit.setText(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4));

        saveButton = (Button) this.findViewById(R.id.save);
        saveButton.setText(R.string.rename);
        saveButton.setOnClickListener(saveClickListener);

        Button cancel = (Button) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(cancelClickListener);
    }
}
