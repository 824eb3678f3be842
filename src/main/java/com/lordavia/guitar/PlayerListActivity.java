/*
 * Lists the ".txt" files in the player directory, newest modification time first, and opens a
 * play, rename or delete menu on tap. The names list backs the adapter, and its index is the list
 * position. Rename and delete edit that list in place at the tapped position and then notify the
 * adapter, so the directory is not scanned again. Play returns the full path, plus the caller's
 * "chord" flag, to the activity that started this one.
 */
package com.lordavia.guitar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.MenuDialog;
import com.lordavia.common.widget.RenameDialog;
import com.lordavia.guitar.util.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The recorded performances (".txt" note files), newest first. Play hands the chosen file back to
 * the settings screen with result code 4.
 */
public class PlayerListActivity extends BaseActivity {

    /**
     * Every path built here (the scan, menu paths, rename targets) resolves against this
     * directory.
     */
    private File dir;
    /**
     * Holds bare file names, not paths. showMenu joins them back onto dir.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);

        setupBackToolbar(R.id.toolbar_player, R.string.player_list_title);

        dir = StoragePaths.getExternalPlayerDir(this);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });
        // The arguments are swapped to sort newest first. With a modified at 100 and b at 200,
        // compare returns positive, so b comes first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            names.add(file.getName());
        }

        adapter = new ArrayAdapter<>(this, R.layout.player_item, names);
        ListView list = (ListView) findViewById(R.id.player_list);
        // The empty view shows only while names has no entries, for example after the last file is
        // deleted.
        list.setEmptyView(findViewById(R.id.player_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(position);
            }
        });
    }

    private void showMenu(final int position) {
        // position and path are fixed when the menu opens. The callbacks below act on that entry.
        final String path = new File(dir, names.get(position)).getPath();
        new MenuDialog(this, path, new MenuDialog.MenuListener() {
            @Override
            public void onPlay() {
                // The "chord" flag is echoed back unchanged, and is false if the caller never set
                // it.
                setResult(4, new Intent().putExtra("player", path)
                        .putExtra("chord", getIntent().getBooleanExtra("chord", false)));
                finish();
            }

            @Override
            public void onRename(String filePath) {
                RenameDialog dialog = new RenameDialog(PlayerListActivity.this, getResources(), filePath);
                dialog.setListener(new RenameDialog.RenameListener() {
                    @Override
                    public void onRename(String filePath, String name) {
                        // ".txt" is added to the typed name so the file still passes the filter on
                        // the next scan.
                        File target = new File(dir, name + ".txt");
                        // An existing file is never overwritten.
                        if (!target.exists() && new File(filePath).renameTo(target)) {
                            // Only the name at this position changes, so the list keeps its order
                            // until the next scan.
                            names.set(position, target.getName());
                            adapter.notifyDataSetChanged();
                            Toast.makeText(PlayerListActivity.this, R.string.rename_succeed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PlayerListActivity.this, R.string.rename_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Nothing was changed, so nothing to undo.
                    }
                });
                dialog.show();
            }

            @Override
            public void onDelete(String filePath) {
                File file = new File(filePath);
                // If the delete fails, nothing is shown and the list is left as it was.
                if (file.delete()) {
                    // Removing shifts every later entry up by one position.
                    names.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(PlayerListActivity.this,
                            getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }
}
