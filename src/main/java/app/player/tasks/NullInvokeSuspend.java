/*
 * Coroutine body that rethrows a failed resumption, otherwise invokes onResult with null and
 * returns Unit. invoke builds a fresh instance carrying the same callback, bound to the given
 * continuation, and runs it straight away.
 */
package app.player.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NullInvokeSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onResult;

    public NullInvokeSuspend(Function1 onResult, Continuation continuation) {
        super(2, continuation);
        this.onResult = onResult;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NullInvokeSuspend(this.onResult, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NullInvokeSuspend) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The callback always receives null here, never a real value, so it must handle that case.
        this.onResult.invoke(null);
        return Unit.INSTANCE;
    }
}
