/*
 * Coroutine body that passes the stored file to the onDownloaded callback and returns Unit. invoke
 * builds a fresh instance with the same callback and file, bound to the given continuation, then
 * runs it immediately. If the resumption carries a failure, throwOnFailure rethrows it and the
 * callback is skipped.
 */
package app.player.tasks;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class UpdateFileInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onDownloaded;
    public final File file;

    public UpdateFileInvoker(Function1 onDownloaded, File file, Continuation continuation) {
        super(2, continuation);
        this.onDownloaded = onDownloaded;
        this.file = file;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new UpdateFileInvoker(this.onDownloaded, this.file, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((UpdateFileInvoker) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The file is handed over as it is; this body does not check whether it exists.
        this.onDownloaded.invoke(this.file);
        return Unit.INSTANCE;
    }
}
