package app.player.tasks;

import com.tornedex.player.MainActivity;

/**
 * This has the same body as ResyncContentTask: it reloads the playlist without cancelling a
 * pending task first.
 */
public final class ReloadPlayerTask extends l2.g_2 implements r2.p_2 {
    public final MainActivity activity;

    public ReloadPlayerTask(MainActivity mainActivity, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((ReloadPlayerTask) create((A2.u_2) scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new ReloadPlayerTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        int index = MainActivity.defaultIndex;
        this.activity.loadPlaylist();
        return f2.i.a;
    }
}
