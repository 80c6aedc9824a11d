/*
 * Coroutine body launched by ActivityBroadcastReceiver when content changes; it reloads the
 * playlist through loadPlaylist and completes without suspending. It keeps only the activity, so
 * create can rebuild it for any completion, and invoke runs the rebuilt copy.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResyncContentTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ResyncContentTask(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResyncContentTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ResyncContentTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows if the coroutine was resumed with a failure, so the reload is
        // skipped then.
        ResultKt.throwOnFailure(result);
        int index = MainActivity.defaultIndex;
        // The pending task is not cancelled here; only RefetchPlaylistTask cancels it before
        // reloading.
        this.activity.loadPlaylist();
        return Unit.INSTANCE;
    }
}
