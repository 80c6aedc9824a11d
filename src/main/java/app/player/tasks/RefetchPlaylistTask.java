/*
 * Coroutine body that logs a content update, cancels the activity's pending task and reloads the
 * playlist. create copies the task with a new completion, invoke runs that copy at once, and the
 * work finishes without suspending.
 */
package app.player.tasks;

import android.util.Log;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RefetchPlaylistTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public RefetchPlaylistTask(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RefetchPlaylistTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RefetchPlaylistTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows if the coroutine was resumed with a failure, so nothing below
        // runs in that case.
        ResultKt.throwOnFailure(result);
        Log.i("TorneDexPlayer", "Server signaled content update, re-fetching playlist...");
        int index = MainActivity.defaultIndex;
        MainActivity mainActivity = this.activity;
        // The pending task is cancelled before loadPlaylist runs; ResyncContentTask and
        // ReloadPlayerTask call loadPlaylist without this step.
        mainActivity.cancelPendingTask();
        mainActivity.loadPlaylist();
        return Unit.INSTANCE;
    }
}
