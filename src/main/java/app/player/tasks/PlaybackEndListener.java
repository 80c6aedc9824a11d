/*
 * Watches one ExoPlayer and, when it reaches the ended state, cancels the activity's pending task
 * and starts the activity's fade transition.
 */
package app.player.tasks;

import android.util.Log;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.tornedex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackEndListener implements Player.Listener {
    public final MainActivity activity;
    public final ExoPlayer player;

    public PlaybackEndListener(MainActivity mainActivity, ExoPlayer exoPlayer) {
        this.activity = mainActivity;
        this.player = exoPlayer;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // 4 is Player.STATE_ENDED; changes to idle, buffering or ready are ignored.
        if (state == 4) {
            Log.i("TorneDexPlayer", "Video playback ended naturally");
            MainActivity mainActivity = this.activity;
            // Events from a player the activity no longer holds are skipped, so a listener left on
            // an old player cannot move playback on.
            if (Intrinsics.areEqual(mainActivity.exoPlayer, this.player)) {
                mainActivity.cancelPendingTask();
                MainActivity.showFadeTransition(mainActivity);
            }
        }
    }
}
