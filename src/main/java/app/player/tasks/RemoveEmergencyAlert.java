package app.player.tasks;

import com.tornedex.player.MainActivity;

/**
 * Removes the overlay that ShowEmergencyAlert tagged. It does nothing when no such view is
 * attached.
 */
public final class RemoveEmergencyAlert extends l2.g_2 implements r2.p_2 {
    public final MainActivity activity;

    public RemoveEmergencyAlert(MainActivity mainActivity, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object scope, Object continuation) {
        // Unlike ShowEmergencyAlert, this returns the body's own result, so a caller sees null
        // when nothing was removed.
        return ((RemoveEmergencyAlert) create(scope, (j2.d_2) continuation)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new RemoveEmergencyAlert(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        android.view.View findViewWithTag;
        com.bumptech.glide.d_2.F(result);
        MainActivity mainActivity = this.activity;
        f2.i removed = null;
        findViewWithTag = mainActivity.rootContainer.findViewWithTag("emergency_alert_overlay");
        if (findViewWithTag != null) {
            mainActivity.rootContainer.removeView(findViewWithTag);
            removed = f2.i.a;
        }
        // null when no overlay was shown
        return removed;
    }
}
