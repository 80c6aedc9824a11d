/*
 * Holds the state of a suspended SuspendOwner.execute call between resumes; on resume it stores
 * the result, marks label as resumed and calls execute again with null and itself.
 */
package app.runtime.state;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final SuspendOwner owner;

    public SuspendContinuation(SuspendOwner owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit of label marks this call as a resume rather than a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
