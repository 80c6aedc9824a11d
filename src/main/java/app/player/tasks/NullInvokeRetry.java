/*
 * Coroutine body that calls the stored onResult callback once with null and finishes. invoke makes
 * a new instance bound to the given continuation and runs its body immediately. A failed
 * resumption is rethrown before the callback is reached.
 */
package app.player.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NullInvokeRetry extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onResult;

    public NullInvokeRetry(Function1 onResult, Continuation continuation) {
        super(2, continuation);
        this.onResult = onResult;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NullInvokeRetry(this.onResult, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NullInvokeRetry) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // null is the only argument ever passed, so onResult must accept a missing value.
        this.onResult.invoke(null);
        return Unit.INSTANCE;
    }
}
