/*
 * Runnable with two jobs chosen by action: 0 empties the external media folder and the cache
 * directory, and any other value reloads the playlist on the activity. Deletion goes only one
 * level deep, and File.delete does not remove a non-empty directory, so subfolders that still hold
 * files stay in place. Errors during clearing are logged, not thrown.
 */
package app.player.tasks;

import android.util.Log;

import com.tornedex.player.MainActivity;

import java.io.File;

public final class CacheClearTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public CacheClearTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0: {
                int i = MainActivity.defaultIndex;
                try {
                    // getExternalFilesDir(null) can return null when external storage is
                    // unavailable; in that case new File(null, "media") is just the relative path
                    // "media".
                    File file = new File(mainActivity.getExternalFilesDir(null), "media");
                    if (file.exists()) {
                        File[] listFiles = file.listFiles();
                        // listFiles returns null on an I/O error or when the path is not a
                        // directory, so this check avoids a NullPointerException.
                        if (listFiles != null) {
                            for (File mediaFile : listFiles) {
                                mediaFile.delete();
                            }
                        }
                    }
                    File[] cacheFiles = mainActivity.getCacheDir().listFiles();
                    if (cacheFiles != null) {
                        for (File cacheFile : cacheFiles) {
                            cacheFile.delete();
                        }
                    }
                    Log.i("TorneDexPlayer", "Cache cleared");
                } catch (Exception e) {
                    Log.e("TorneDexPlayer", "Cache clear error: " + e.getMessage());
                }
                break;
            }
            default: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                break;
            }
        }
    }
}
