package app.player.tasks;

import com.tornedex.player.MainActivity;

/**
 * This coroutine is launched by the content-changed broadcast, and its only action is to ask the
 * activity to reload its playlist.
 */
public final class ResyncContentTask extends l2.g_2 implements r2.p_2 {
    public final MainActivity activity;

    public ResyncContentTask(MainActivity mainActivity, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((ResyncContentTask) create((A2.u_2) scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        // Each create call builds a fresh task that shares the same activity.
        return new ResyncContentTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        int index = MainActivity.defaultIndex;
        this.activity.loadPlaylist();
        return f2.i.a;
    }
}
