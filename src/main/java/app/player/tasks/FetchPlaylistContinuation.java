/*
 * Resumes MainActivity.downloadUpdate after a suspension: invokeSuspend stores the delivered
 * result and re-enters downloadUpdate with this same object, so the saved fields carry its
 * progress from one call to the next.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchPlaylistContinuation extends ContinuationImpl {
    // State kept across the suspension points of downloadUpdate
    public Object savedValue;
    public String savedString;
    public Object result;
    public int label;
    public final MainActivity activity;

    public FetchPlaylistContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the top bit and leaves the lower bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        int i = MainActivity.defaultIndex;
        return this.activity.downloadUpdate(null, this);
    }
}
