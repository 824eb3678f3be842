/*
 * Listener types through which MusicPlayer hands results back to its caller: one answers whether a
 * recorded take could be mixed, the other carries the saved file's path.
 */
package com.lordavia.guitar.player;

/**
 * Callbacks of MusicPlayer's recording steps. Both are answered on the main thread.
 */
public interface PlayerCallbacks {

    /**
     * Answer of MusicPlayer.processRecording: the take was mixed, or nothing was recorded / it failed.
     */
    interface OnSaveListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Answer of MusicPlayer.saveToFile: the saved file's path, or "" when saving failed.
     */
    interface OnSaveTextListener {
        void onSaved(String path);
    }
}
