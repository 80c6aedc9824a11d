package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The watchdog's restart: stops the stalled playback and plays the current item again.
 */
public final class RestartPlaybackTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public RestartPlaybackTask(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RestartPlaybackTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RestartPlaybackTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        mainActivity.cancelPendingTask();
        mainActivity.stopPlayback();
        mainActivity.playCurrentItem();
        return Unit.INSTANCE;
    }
}
