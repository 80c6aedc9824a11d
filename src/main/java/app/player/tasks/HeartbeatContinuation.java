/*
 * Holds the state of a suspended MainActivity.sendHeartbeat call between resumes. The alert,
 * heartbeat, activity reference and label fields keep their values across a suspension, and
 * invokeSuspend re-enters sendHeartbeat with this same object.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;
import com.tornedex.player.data.models.EmergencyAlert;
import com.tornedex.player.data.models.HeartbeatResponse;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HeartbeatContinuation extends ContinuationImpl {
    public EmergencyAlert alert;
    public MainActivity activityRef;
    public final MainActivity activity;
    public Object result;
    public HeartbeatResponse heartbeat;
    public int label;

    public HeartbeatContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this call as a resume rather than a fresh start, as
        // Kotlin suspend functions expect.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.sendHeartbeat(this.activity, this);
    }
}
