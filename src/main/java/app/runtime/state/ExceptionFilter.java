/*
 * Scope coroutine whose childCancelled cancels this coroutine with whatever cause the child
 * reports, including a plain cancellation, and returns the outcome of that cancel request to the
 * child.
 */
package app.runtime.state;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ScopeCoroutine;

public final class ExceptionFilter extends ScopeCoroutine<Object> {
    @Override
    public final boolean childCancelled(Throwable cause) {
        return cancelCoroutine(cause);
    }

    public ExceptionFilter(CoroutineContext context, Continuation<Object> continuation) {
        super(context, continuation);
    }
}
