// Stand-in for the shrunk kotlin ContinuationImpl.
package l2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class c_2 extends ContinuationImpl implements j2.d_2 {
    public c_2(Continuation<Object> completion) {
        super(completion);
    }
}
