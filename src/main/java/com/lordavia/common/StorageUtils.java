package com.lordavia.common;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The folder name in the app's external files dir (the internal one when there is none),
     * made if missing.
     */
    public static File getDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
