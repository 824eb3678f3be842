/*
 * Shows a small popup that offers play, rename and delete for one file path and forwards the
 * choice to a MenuListener. The constructor inflates the layout and registers the dialog itself as
 * the click handler for all three buttons. onClick dismisses first and then calls the matching
 * listener method. It passes the stored path to rename and delete but not to play.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.guitar.R;

public class MenuDialog extends Dialog implements View.OnClickListener {
    private BaseActivity activity;
    private Button playButton;
    private Button renameButton;
    private Button deleteButton;
    private String filePath;

    /**
     * Delegates with the default dialog style.
     */
    public MenuDialog(BaseActivity activity, String filePath, MenuListener listener) {
        this(activity, R.style.default_dialog, filePath, listener);
    }

    public MenuDialog(BaseActivity activity, int theme, String filePath, MenuListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.filePath = filePath;
        this.listener = listener;
        this.setContentView(R.layout.dialog_player_menu);

        playButton = (Button) findViewById(R.id.btnPlay);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        renameButton = (Button) findViewById(R.id.btnRename);

        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
    }

    private MenuListener listener;

    @Override
    public void onClick(View v) {
        // A click from any other view id is ignored, and the dialog stays open.
        if (v.getId() == R.id.btnPlay) {
            dismiss();
            if (listener != null) {
                listener.onPlay();
            }
        } else if (v.getId() == R.id.btnDelete) {
            dismiss();
            if (listener != null) {
                listener.onDelete(filePath);
            }
        } else if (v.getId() == R.id.btnRename) {
            dismiss();
            if (listener != null) {
                listener.onRename(filePath);
            }
        }
    }

    public interface MenuListener {
        void onPlay();

        void onRename(String filePath);

        void onDelete(String filePath);
    }
}
