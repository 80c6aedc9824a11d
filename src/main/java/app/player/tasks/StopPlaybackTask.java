package app.player.tasks;

import com.tornedex.player.TorneDexApp;

public final class StopPlaybackTask extends l2.g_2 implements r2.p_2 {

    public StopPlaybackTask(int arity, j2.d_2 completion) {
        super(arity, completion);
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((StopPlaybackTask) create((A2.u_2) scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new StopPlaybackTask(2, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        // If instance is unset, throw null raises a NullPointerException that the catch below
        // swallows, so the task still returns normally.
        try {
            TorneDexApp app = TorneDexApp.instance;
            if (app == null) {
                s2.h.h("instance");
                throw null;
            }
            CrashReporter crashReporter = app.crashHandler;
            // When no crash handler is set, nothing is sent.
            if (crashReporter != null) {
                crashReporter.sendPendingCrashes();
            }
        } catch (Exception ignored) {
        }
        return f2.i.a;
    }
}
