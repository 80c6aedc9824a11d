/*
 * Coroutine body whose only effect is removing the update banner from the activity, after
 * rethrowing a failed resumption. invoke creates a new instance bound to the given continuation
 * and runs it straight away, returning Unit.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RestartPlayer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public RestartPlayer(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RestartPlayer(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RestartPlayer) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        int i = MainActivity.defaultIndex;
        // No playback call happens here; removing the banner is the whole body.
        this.activity.removeUpdateBanner();
        return Unit.INSTANCE;
    }
}
