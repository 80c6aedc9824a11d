/*
 * Coroutine body that, unless the resumption carries a failure, removes the update banner from the
 * activity and returns Unit. invoke builds a new instance tied to the given continuation and
 * executes it immediately.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RestartPlayerRetry extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public RestartPlayerRetry(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RestartPlayerRetry(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RestartPlayerRetry) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        int i = MainActivity.defaultIndex;
        // The banner removal is the only side effect, with nothing touching playback.
        this.activity.removeUpdateBanner();
        return Unit.INSTANCE;
    }
}
