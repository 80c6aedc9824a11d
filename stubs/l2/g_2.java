// Stand-in for the shrunk kotlin SuspendLambda whose create takes a j2.d_2. Its
// create(Object, Continuation) hands the completion that launch or withContext give to the
// task's own create, wrapped when it is no j2.d_2, so those builders run the tasks unchanged.
// invoke does the same for withContext's undispatched start, whose scope and completion are no
// A2.u_2 or j2.d_2 that the tasks' b could cast to.
package l2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public abstract class g_2 extends SuspendLambda implements j2.d_2 {
    public g_2(int arity, j2.d_2 completion) {
        super(arity, completion);
    }

    public abstract j2.d_2 create(Object value, j2.d_2 completion);

    @Override
    @SuppressWarnings("unchecked")
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        j2.d_2 handed = completion instanceof j2.d_2 ? (j2.d_2) completion : new Completion((Continuation<Object>) completion);
        return (Continuation<Unit>) (Continuation<?>) create(value, handed);
    }

    public Object invoke(Object scope, Object completion) {
        return ((g_2) (Continuation<?>) create(scope, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    private static final class Completion implements j2.d_2 {
        private final Continuation<Object> delegate;

        Completion(Continuation<Object> delegate) {
            this.delegate = delegate;
        }

        @Override
        public CoroutineContext getContext() {
            return delegate.getContext();
        }

        @Override
        public void resumeWith(Object result) {
            delegate.resumeWith(result);
        }
    }
}
