/*
 * Shows recorded audio files in a RecyclerView through the shared ListAdapter base. File rows get
 * their own view type and layout; other rows are left to the base class, which is given the ad
 * layout through getAdLayoutRes. Tapping a file row opens a menu to rename, delete or play the
 * file. Checkbox ticks live in the caller's checkedStates map, keyed by adapter position, and
 * deleting a row rewrites that map so its keys still match the rows. checkBoxMode shows or hides
 * every checkbox, and selectAll and deselectAll fill the map, then redraw everything.
 */
package com.lordavia.guitar.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.adapter.ListAdapter;
import com.lordavia.common.widget.MenuDialog;
import com.lordavia.common.widget.PlayerDialog;
import com.lordavia.common.widget.RenameDialog;
import com.lordavia.guitar.AudioListActivity;
import com.lordavia.guitar.R;
import com.lordavia.guitar.utils.DensityUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AudioListAdapter extends ListAdapter<File> {
    private static final int VIEW_TYPE_AUDIO = 2;
    /**
     * Owned by the caller and shared by reference: it maps each adapter position to whether its
     * box is ticked, and a missing key counts as unticked.
     */
    private HashMap<Integer, Boolean> checkedStates;
    /**
     * 0 hides the checkboxes and 1 shows them; setCheckBoxMode stores only these two values.
     */
    public int checkBoxMode;
    private Activity activity;
    private AudioListActivity audioListActivity;

    public AudioListAdapter(Activity context, HashMap checkedStates, AudioListActivity audioListActivity) {
        super(context);
        pageSize = 8;
        loading = MyApp.isXiaomiChannel();
        this.checkedStates = checkedStates;
        this.activity = context;
        this.audioListActivity = audioListActivity;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        pageSize = 8;
        if (holder.getItemViewType() == VIEW_TYPE_AUDIO) {
            final AudioViewHolder viewHolder = (AudioViewHolder) holder;
            File file = getItem(position);
            viewHolder.fileName.setText(file.getName());
            // The margin is set in every branch because recycled holders may still carry the 50dp
            // margin. With more than 3 items, only the last row gets the 50dp bottom margin; for
            // example, with 5 items, position 4 gets it and positions 0 to 3 get 0.
            if (getItemCount() > 3) {
                if (position == getItemCount() - 1) {
                    // This cast requires the container's parent in audio_item to be a
                    // LinearLayout; any other parent throws ClassCastException.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
                    lp.setMargins(0, 0, 0, DensityUtils.dpToPx(this.activity, 50.0F));
                    viewHolder.container.setLayoutParams(lp);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
                    lp.setMargins(0, 0, 0, DensityUtils.dpToPx(this.activity, 0.0F));
                    viewHolder.container.setLayoutParams(lp);

                }
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
                lp.setMargins(0, 0, 0, DensityUtils.dpToPx(this.activity, 0.0F));
                viewHolder.container.setLayoutParams(lp);
            }
            // Uses the device's default locale and time zone. A file that no longer exists reports
            // 0 from lastModified and is shown as the epoch start.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            viewHolder.createTime.setText(this.activity.getResources()
                    .getString(R.string.create_time, sdf.format(new Date(file.lastModified()))));
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from the bound position,
                    // so the menu acts on whatever file the row shows now, even after earlier rows
                    // were removed.
                    File file = getItem(viewHolder.getAdapterPosition());
                    MenuDialog dialog = new MenuDialog((BaseActivity) activity, file.getPath(),
                            new MenuDialog.MenuListener() {
                                @Override
                                public void onRename(String filePath) {
                                    RenameDialog renameDialog = new RenameDialog(getContext(), getContext().getResources(), filePath);
                                    renameDialog.setCancelable(false);
                                    renameDialog.setCanceledOnTouchOutside(false);
                                    renameDialog.setListener(new RenameDialog.RenameListener() {
                                        @Override
                                        public void onRename(String path, String newFileName) {
                                            // The directory keeps everything up to and including
                                            // the last slash, and the extension is taken from the
                                            // last dot, dot included. For example, renaming
                                            // /rec/take.mp3 to "song" gives /rec/song.mp3.
                                            String pathDir = path.substring(0, path.lastIndexOf("/") + 1); //用于重命名文件名
                                            String fileNameExt = path.substring(path.lastIndexOf("."), path.length());//用于重命名文件后缀名
                                            String newFilePath;
                                            // Only an exact ".mp3" extension is kept; every other
                                            // extension, including ".MP3", becomes ".wav".
                                            if (fileNameExt.equals(".mp3")) {
                                                newFilePath = pathDir + newFileName + ".mp3";
                                            } else {
                                                newFilePath = pathDir + newFileName + ".wav";
                                            }
                                            try {
                                                File newFile = new File(newFilePath);
                                                // An existing target is never overwritten; that, or
                                                // a rename the disk refuses, is reported as failed.
                                                if (!newFile.exists() && getItem(viewHolder.getAdapterPosition()).renameTo(newFile)) {
                                                    // The renamed File replaces the old one at the same
                                                    // position so the list matches the disk, and only
                                                    // that row is rebound.
                                                    getItems().set(viewHolder.getAdapterPosition(), newFile);
                                                    notifyItemChanged(viewHolder.getAdapterPosition(), "null");
                                                    Toast.makeText(getContext(), R.string.rename_succeed, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    renameDialog.show();
                                }

                                @Override
                                public void onDelete(String filePath) {
                                    File file = new File(filePath);
                                    // If the delete fails, nothing changes: there is no message
                                    // and the list and map are untouched.
                                    if (file.delete()) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();
                                        // The position is read before removeItem, because
                                        // afterwards this holder no longer maps to the deleted
                                        // row.
                                        int removed = viewHolder.getAdapterPosition();
                                        // The ticks of the rows below move up with their rows.
                                        HashMap<Integer, Boolean> shifted = new HashMap<>();
                                        // For example, the ticks {0: true, 2: true, 3: false} with
                                        // row 2 deleted become {0: true, 2: false}: the entry for
                                        // row 2 is dropped and key 3 moves down to 2.
                                        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
                                            if (entry.getKey() != removed) {
                                                shifted.put(entry.getKey() > removed ? entry.getKey() - 1 : entry.getKey(), entry.getValue());
                                            }
                                        }
                                        // The map is cleared and refilled rather than replaced,
                                        // because the caller holds this same map object.
                                        checkedStates.clear();
                                        checkedStates.putAll(shifted);
                                        removeItem(removed);
                                        // The activity is told only after the row is gone, so it
                                        // sees the reduced list.
                                        audioListActivity.onAudioDeleted();
                                    }
                                }

                                @Override
                                public void onPlay() {
                                    // Plays the file captured at tap time.
                                    new PlayerDialog((BaseActivity) activity, PlayerDialog.MODE_PLAYBACK, file.getPath()).show();
                                }
                            });
                    dialog.show();

                }
            });

            // The setChecked calls further down fire this listener whenever the shown state
            // changes, so binding a row also records its state in the map under its adapter
            // position.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedStates.put(viewHolder.getAdapterPosition(), true);
                    } else {
                        checkedStates.put(viewHolder.getAdapterPosition(), false);
                    }
                }
            });

            // Mode 0 hides the box; any other stored mode shows it.
            if (checkBoxMode == 0) {
                viewHolder.checkBox.setVisibility(View.GONE);

            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);

            }
            // Positions with no map entry are unchecked, whatever state a recycled holder had.
            if (checkedStates.get(position) != null) {
                if (checkedStates.get(position)) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        }

        // Every row, audio or not, is also passed to the base class binding after this adapter's
        // own work.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent without attaching it, so the RecyclerView's
        // layout params apply to it.
        if (viewType == VIEW_TYPE_AUDIO) {
            return new AudioViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position for which getItem returns a file is an audio row; positions that give null
        // take the base class view type.
        File file = getItem(position);
        if (file != null) {
            return VIEW_TYPE_AUDIO;
        }
        return super.getItemViewType(position);
    }


    @Override
    protected int getAdLayoutRes() {
        // The standard ad layout is used only when neither channel check holds.
        if (!MyApp.isXiaomiChannel() && !MyApp.useXiaomiAdLayout()) {
            return R.layout.express_ad_view_item;
        } else {
            return R.layout.express_xiaomi_ad_view_item;
        }
    }

    /**
     * Any non-zero value is stored as 1. The full redraw then shows or hides every bound checkbox.
     */
    public void setCheckBoxMode(int checkBoxMode) {
        if (checkBoxMode == 0) {
            this.checkBoxMode = 0;
        } else {
            this.checkBoxMode = 1;
        }
        notifyDataSetChanged();
    }


    private static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView fileName, createTime;
        ImageView icon;
        View root;
        CheckBox checkBox;
        RelativeLayout container;
        AudioViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            createTime = (TextView) itemView.findViewById(R.id.fileCreateTime);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            // The icon background is set once, at creation, because every audio row shows the same
            // icon.
            icon.setBackgroundResource(R.drawable.type_music);
            root = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.delete);
            container = (RelativeLayout) itemView.findViewById(R.id.ly_rl);
        }
    }

    /**
     * Sets every existing entry to true, then keys 0-9, and, while the map holds no more entries
     * than there are items, every key up to the item count plus the bound ad views. For example,
     * with 5 entries and 20 items, keys 0-19 end up true.
     */
    public void selectAll() {
        for (Map.Entry<Integer, Boolean> entry : checkedStates
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(true);

            }
        }
        for (int i = 0; i < 10; i++) {
            checkedStates.put(i, true);
        }

        if (checkedStates.size() <= this.getItemCount()) {
            int count = this.getItemCount() + this.adViewsBound;
            for (int i = 0; i < count; i++) {

                checkedStates.put(i, true);
            }
        }
        // A full redraw is needed because any bound row's tick may have changed.
        this.notifyDataSetChanged();

    }

    /**
     * Sets every existing entry to false. Then, while the map holds no more entries than there are
     * items, it adds false entries for keys from the map size up to item count minus one. For
     * example, with keys {0, 5} and 4 items, keys 2 and 3 are added.
     */
    public void deselectAll() {
        for (Map.Entry<Integer, Boolean> entry : checkedStates
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(false);
            }
        }
        int size = checkedStates.size();
        if (checkedStates.size() <= this.getItemCount()) {
            int count = this.getItemCount() - checkedStates.size();
            for (int i = 0; i < count; i++) {
                checkedStates.put(size+i, false);
            }
        }
        this.notifyDataSetChanged();
    }
}
