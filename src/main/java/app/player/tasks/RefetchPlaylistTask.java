package app.player.tasks;

import android.util.Log;

import com.tornedex.player.MainActivity;

public final class RefetchPlaylistTask extends l2.g_2 implements r2.p_2 {
    public final MainActivity activity;

    public RefetchPlaylistTask(MainActivity mainActivity, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((RefetchPlaylistTask) create((A2.u_2) scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new RefetchPlaylistTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        Log.i("TorneDexPlayer", "Server signaled content update, re-fetching playlist...");
        int index = MainActivity.defaultIndex;
        MainActivity mainActivity = this.activity;
        // Unlike ReloadPlayerTask and ResyncContentTask, this cancels a pending task before
        // reloading the playlist.
        mainActivity.cancelPendingTask();
        mainActivity.loadPlaylist();
        return f2.i.a;
    }
}
