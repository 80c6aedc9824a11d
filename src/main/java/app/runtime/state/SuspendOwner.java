package app.runtime.state;

import kotlin.coroutines.Continuation;

/** The suspend function a SuspendContinuation re-enters when it resumes. */
public interface SuspendOwner {
    Object execute(Object argument, Continuation<Object> continuation);
}
