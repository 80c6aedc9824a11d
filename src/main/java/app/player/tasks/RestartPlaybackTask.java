package app.player.tasks;

import com.tornedex.player.MainActivity;

/**
 * The watchdog's restart: stops the stalled playback and plays the current item again.
 */
public final class RestartPlaybackTask extends l2.g_2 implements r2.p_2 {
    public final MainActivity activity;

    public RestartPlaybackTask(MainActivity mainActivity, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((RestartPlaybackTask) create(scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new RestartPlaybackTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        MainActivity mainActivity = this.activity;
        mainActivity.cancelPendingTask();
        mainActivity.stopPlayback();
        mainActivity.playCurrentItem();
        return f2.i.a;
    }
}
