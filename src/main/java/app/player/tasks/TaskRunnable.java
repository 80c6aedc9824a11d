/*
 * Wraps either a Kotlin Function0 or a Runnable so it can be posted as a plain Runnable;
 * ResetDeviceTask removes one from the activity's retryHandler.
 */
package app.player.tasks;

import android.util.Log;

// Runs one of several deferred actions on its target, selected by kind.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only kinds 0 and 3 do anything; any other kind makes run return silently. target is cast
        // to the type its kind expects.
        switch (this.kind) {
            case 0:
                try {
                    ((kotlin.jvm.functions.Function0) this.target).invoke();
                    return;
                } catch (Exception ex) {
                    Log.e("TorneDexPlayer", "Retry action error: " + ex.getMessage(), ex);
                    return;
                }
            case 3:
                // Priority 10 is THREAD_PRIORITY_BACKGROUND; it is set on the current thread
                // before the wrapped Runnable runs and is not restored afterwards, while a wrong
                // target type here throws uncaught.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.target).run();
                return;
        }
    }
}
