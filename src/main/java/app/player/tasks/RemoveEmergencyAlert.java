/*
 * Coroutine body that removes the emergency alert overlay from the activity's root container,
 * finding it by the same view tag that ShowEmergencyAlert sets. Its return value lets a caller
 * tell whether an overlay was actually removed. It works on views, so it has to run on the main
 * thread.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RemoveEmergencyAlert extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public RemoveEmergencyAlert(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // create builds a fresh instance bound to the given completion, and its body runs right
        // away with Unit as the resume value.
        return ((RemoveEmergencyAlert) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RemoveEmergencyAlert(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        android.view.View findViewWithTag;
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        Unit removed = null;
        // Only the first view with this tag is removed. The show path removes any existing overlay
        // before adding one, so at most one is expected.
        findViewWithTag = mainActivity.rootContainer.findViewWithTag("emergency_alert_overlay");
        if (findViewWithTag != null) {
            mainActivity.rootContainer.removeView(findViewWithTag);
            removed = Unit.INSTANCE;
        }
        // null when no overlay was shown
        return removed;
    }
}
