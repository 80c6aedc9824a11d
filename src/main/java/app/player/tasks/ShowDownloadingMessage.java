/*
 * Coroutine body that puts a "Downloading update... Please wait." banner on the activity and ends.
 * invoke builds a new instance tied to the given continuation and runs the body immediately. A
 * failed resumption is rethrown before the banner is shown.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ShowDownloadingMessage extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ShowDownloadingMessage(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ShowDownloadingMessage(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ShowDownloadingMessage) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // showUpdateBanner is static, so the activity is passed explicitly as its first argument.
        MainActivity.showUpdateBanner(this.activity, "Downloading update... Please wait.");
        return Unit.INSTANCE;
    }
}
