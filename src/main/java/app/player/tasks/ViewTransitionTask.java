/*
 * Runnable that moves the slideshow from one view to the next in stages chosen by mode, chaining
 * further instances through the activity's main handler. The advancing stage moves playlistIndex
 * forward, reloading the playlist when the index wraps to 0 and otherwise playing the new current
 * item. It then posts a fade of the old view 100 ms later. The fade lasts 200 ms and posts the
 * view's removal after that same delay.
 */
package app.player.tasks;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tornedex.player.MainActivity;

public final class ViewTransitionTask implements Runnable {
    // 0: fade the view out, 1: remove the view, otherwise: advance the playlist, then fade the old view out
    public final int mode;
    public final View view;
    public final MainActivity activity;

    /**
     * The two-argument form always creates a fade task.
     */
    public ViewTransitionTask(View currentView, MainActivity activity) {
        this.mode = 0;
        this.view = currentView;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                View currentView = this.view;
                MainActivity activity = this.activity;
                int i = MainActivity.defaultIndex;
                try {
                    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(200L);
                    // setFillAfter keeps the view faded out after the animation ends, until the
                    // removal task runs.
                    fadeOut.setFillAfter(true);
                    currentView.startAnimation(fadeOut);
                    // The removal delay equals the fade duration, so the view is detached just as
                    // it finishes fading.
                    activity.mainHandler.postDelayed(new ViewTransitionTask(activity, currentView, 1), 200L);
                } catch (Exception e) {
                    // If the animation cannot start, the view is removed at once without fading.
                    try {
                        activity.rootContainer.removeView(currentView);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                View currentView = this.view;
                int i = MainActivity.defaultIndex;
                try {
                    activity.rootContainer.removeView(currentView);
                } catch (Exception ignored) {
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                View currentView = this.view;
                int i = MainActivity.defaultIndex;
                try {
                    // Example: with 3 items and index 2, the index becomes (2 + 1) % 3 = 0, so the
                    // playlist is reloaded. An empty playlist makes the modulo throw
                    // ArithmeticException, which the catch below handles.
                    activity.playlistIndex = (activity.playlistIndex + 1) % activity.playlist.size();
                    if (activity.playlistIndex == 0) {
                        activity.loadPlaylist();
                    } else {
                        activity.playCurrentItem();
                    }
                    activity.mainHandler.postDelayed(new ViewTransitionTask(currentView, activity), 100L);
                } catch (Exception e) {
                    Log.e("TorneDexPlayer", "Transition advance error: " + e.getMessage(), e);
                    try {
                        // On failure the old view is removed at once instead of faded, and
                        // advanceAfter is called with 1000 ms.
                        activity.rootContainer.removeView(currentView);
                    } catch (Exception ignored) {
                    }
                    activity.advanceAfter(1000L);
                }
                return;
            }
        }
    }

    public ViewTransitionTask(MainActivity activity, View view, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
    }
}
