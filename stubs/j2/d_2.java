// Stand-in for the shrunk kotlin.coroutines.Continuation.
package j2;

import kotlin.coroutines.Continuation;

public interface d_2 extends Continuation<Object> {
}
