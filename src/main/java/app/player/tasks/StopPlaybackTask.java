/*
 * Coroutine body that sends any pending crash reports through the crash reporter held by the
 * application instance. It has no fields, so create builds a fresh instance with arity 2 for each
 * completion, and invoke runs it at once without suspending.
 */
package app.player.tasks;

import com.tornedex.player.TorneDexApp;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class StopPlaybackTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public StopPlaybackTask(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StopPlaybackTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StopPlaybackTask(2, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Every Exception from the lookup or the send is swallowed, so once past throwOnFailure
        // the task returns Unit even when sending fails.
        try {
            TorneDexApp app = TorneDexApp.instance;
            // instance is late-initialized; reading it before the application sets it throws, and
            // the catch below turns that into a silent no-op.
            if (app == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
            CrashReporter crashReporter = app.crashHandler;
            // A null crashHandler means nothing is sent.
            if (crashReporter != null) {
                crashReporter.sendPendingCrashes();
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
