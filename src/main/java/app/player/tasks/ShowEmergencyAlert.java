/*
 * Coroutine body that replaces playback with a full-screen emergency alert. It cancels the pending
 * task, stops playback and removes any earlier overlay. It then builds a vertical layout holding a
 * fixed heading, the alert title and an optional message, and adds it to the root container under
 * the tag that RemoveEmergencyAlert looks for. Any exception is logged, so the coroutine still
 * completes.
 */
package app.player.tasks;

import android.graphics.Color;

import com.tornedex.player.MainActivity;
import com.tornedex.player.data.models.EmergencyAlert;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class ShowEmergencyAlert extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EmergencyAlert alert;
    public final MainActivity activity;

    public ShowEmergencyAlert(MainActivity mainActivity, EmergencyAlert emergencyAlert, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.alert = emergencyAlert;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ShowEmergencyAlert showEmergencyAlert = (ShowEmergencyAlert) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The body's result is ignored and Unit is returned, unlike RemoveEmergencyAlert, which
        // passes its result through.
        showEmergencyAlert.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ShowEmergencyAlert(this.activity, this.alert, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        android.view.View findViewWithTag;
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        EmergencyAlert emergencyAlert = this.alert;
        int i = MainActivity.defaultIndex;
        try {
            // These calls sit inside the try, so an exception from them skips the overlay and is
            // only logged.
            mainActivity.cancelPendingTask();
            mainActivity.stopPlayback();
            findViewWithTag = mainActivity.rootContainer.findViewWithTag("emergency_alert_overlay");
            // An existing overlay is removed first, so repeated alerts replace each other instead
            // of stacking.
            if (findViewWithTag != null) {
                mainActivity.rootContainer.removeView(findViewWithTag);
            }
            int backgroundColor = -65536;
            try {
                // Color.parseColor throws on a malformed or unknown color string, and in that case
                // the fallback value set just above is kept.
                backgroundColor = Color.parseColor(emergencyAlert.getBackgroundColor());
            } catch (Exception ignored) {
            }
            int textColor = -1;
            try {
                textColor = Color.parseColor(emergencyAlert.getTextColor());
            } catch (Exception ignored) {
            }
            android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(mainActivity);
            // Orientation 1 is vertical and gravity 17 centers the children; the -1 layout params
            // below fill the parent in both directions.
            linearLayout.setOrientation(1);
            linearLayout.setGravity(17);
            linearLayout.setBackgroundColor(backgroundColor);
            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
            linearLayout.setLayoutParams(layoutParams);
            // Padding values are raw pixels, while the setTextSize values below are in scaled sp
            // units.
            linearLayout.setPadding(60, 60, 60, 60);
            linearLayout.setTag("emergency_alert_overlay");
            android.widget.TextView textView = new android.widget.TextView(mainActivity);
            textView.setText("EMERGENCY ALERT");
            textView.setTextColor(textColor);
            textView.setTextSize(20.0f);
            textView.setGravity(17);
            // Style 1 is bold on the default typeface.
            textView.setTypeface(null, 1);
            textView.setPadding(0, 0, 0, 24);
            linearLayout.addView(textView);
            android.widget.TextView titleView = new android.widget.TextView(mainActivity);
            titleView.setText(emergencyAlert.getTitle());
            titleView.setTextColor(textColor);
            titleView.setTextSize(42.0f);
            titleView.setGravity(17);
            titleView.setTypeface(null, 1);
            linearLayout.addView(titleView);
            String message = emergencyAlert.getMessage();
            // A null or blank message adds no third line, so the title stays the last child.
            if (message != null && !StringsKt.isBlank(message)) {
                android.widget.TextView messageView = new android.widget.TextView(mainActivity);
                messageView.setText(emergencyAlert.getMessage());
                messageView.setTextColor(textColor);
                messageView.setTextSize(24.0f);
                messageView.setGravity(17);
                messageView.setPadding(0, 24, 0, 0);
                linearLayout.addView(messageView);
            }
            // Added last, so it draws above the container's existing children.
            mainActivity.rootContainer.addView(linearLayout);
        } catch (Exception e) {
            android.util.Log.e("TorneDexPlayer", "Emergency alert display error: " + e.getMessage(), e);
        }
        return Unit.INSTANCE;
    }
}
