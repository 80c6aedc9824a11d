/*
 * Continuation used to resume the static MainActivity.acknowledgeCommand for one activity; it
 * holds a result, a label and a long in public fields.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityContinuation extends ContinuationImpl {
    public long savedValue;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainActivityContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the resume value and sets the top bit of label before calling acknowledgeCommand
        // again with this same object.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.acknowledgeCommand(this.activity, 0L, this);
    }
}
