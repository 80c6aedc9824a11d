/*
 * Runnable whose behaviour is chosen by taskId. Id 0 advances the activity's playlist position, id
 * 1 acts as a playback watchdog, and any other id starts the fade transition to the next item.
 * Every branch acts directly on shared MainActivity fields and methods.
 */
package app.player.tasks;

import android.util.Log;

import com.tornedex.player.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PlaybackTimerTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;

    public PlaybackTimerTask(MainActivity mainActivity, int taskId) {
        this.taskId = taskId;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Wraps at the end: with 3 items, index 2 becomes (2+1)%3 = 0. An empty playlist
                // makes the modulo divide by zero and throw, so the playlist must hold items.
                mainActivity.playlistIndex = (mainActivity.playlistIndex + 1) % mainActivity.playlist.size();
                // Index 0 means a full cycle has finished, so the playlist is reloaded instead of
                // item 0 being played directly.
                if (mainActivity.playlistIndex == 0) {
                    Log.i("SignageDisplay", "Completed full playlist cycle, re-fetching...");
                    mainActivity.loadPlaylist();
                    return;
                } else {
                    mainActivity.playCurrentItem();
                    return;
                }
            case 1:
                Log.w("SignageDisplay", "Watchdog fired: no playback advance in 120s \u2014 restarting playback");
                MainActivity watchedActivity = this.activity;
                // Restarts only while the state is PLAYING and items exist; in any other case the
                // watchdog does nothing.
                if (watchedActivity.playbackState == PlayerState.PLAYING && !watchedActivity.playlist.isEmpty()) {
                    BuildersKt.launch(watchedActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RestartPlaybackTask(watchedActivity, null));
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                try {
                    MainActivity.showFadeTransition(mainActivity2);
                    return;
                } catch (Exception e) {
                    Log.e("SignageDisplay", "Advance error: " + e.getMessage(), e);
                    int i = MainActivity.defaultIndex;
                    // On failure the advance is rescheduled 1000 ms later instead of leaving
                    // playback stalled.
                    mainActivity2.advanceAfter(1000L);
                    return;
                }
        }
    }
}
