package com.lordavia.guitar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.guitar.adapter.AudioListAdapter;
import com.lordavia.guitar.util.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The saved audio files, newest first, with a checkbox mode for deleting several at once.
 */
public class AudioListActivity extends BaseActivity {

    private AudioListAdapter adapter;
    /**
     * Check state by adapter position, shared with the adapter.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        adapter = new AudioListAdapter(this, checkedStates, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.audio_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        setupBackToolbar(R.id.toolbar_audio, R.string.audio_list_title);

        File[] files = StoragePaths.getMusicAudiosDir(this).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".wav") || name.endsWith(".mp3");
            }
        });
        // null when the folder cannot be read (no storage access): the list is empty then.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        adapter.setItems(Arrays.asList(files));
        onAudioDeleted();
    }

    /**
     * Shows the tip row once the last file row is gone.
     */
    public void onAudioDeleted() {
        if (adapter.getItemCount() == 0) {
            adapter.addTextRes(R.string.audio_list_empty);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.audio_list_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.group_checked, adapter.checkBoxMode != 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select) {
            adapter.setCheckBoxMode(adapter.checkBoxMode == 0 ? 1 : 0);
        } else if (id == R.id.action_select_all) {
            adapter.selectAll();
        } else if (id == R.id.action_deselect_all) {
            adapter.deselectAll();
        } else if (id == R.id.action_delete) {
            deleteChecked();
        } else {
            return super.onOptionsItemSelected(item);
        }
        invalidateOptionsMenu();
        return true;
    }

    private void deleteChecked() {
        // Highest position first, so removing a row leaves the lower positions in place.
        TreeSet<Integer> positions = new TreeSet<>();
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue() && entry.getKey() < adapter.getItemCount()
                    && adapter.getItem(entry.getKey()) != null) {
                positions.add(entry.getKey());
            }
        }
        for (int position : positions.descendingSet()) {
            if (adapter.getItem(position).delete()) {
                adapter.removeItem(position);
            }
        }
        checkedStates.clear();
        // Unchecks the rows bound with a checked box, then hides the boxes.
        adapter.deselectAll();
        adapter.setCheckBoxMode(0);
        onAudioDeleted();
    }
}
