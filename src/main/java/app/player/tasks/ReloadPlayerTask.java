/*
 * Coroutine body that reloads the activity's playlist by calling loadPlaylist once, without first
 * cancelling the pending task as RefetchPlaylistTask does. create builds a copy bound to the same
 * activity with a new completion, and invoke runs that copy immediately.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReloadPlayerTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ReloadPlayerTask(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReloadPlayerTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ReloadPlayerTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows if the coroutine was resumed with a failure, so loadPlaylist
        // only runs on a normal start.
        ResultKt.throwOnFailure(result);
        int index = MainActivity.defaultIndex;
        this.activity.loadPlaylist();
        return Unit.INSTANCE;
    }
}
