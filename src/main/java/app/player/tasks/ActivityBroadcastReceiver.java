/*
 * Turns broadcasts into actions on the main activity, choosing the action by the mode fixed at
 * construction and not by the intent's action string. Content-change notices launch a coroutine in
 * the activity's scope that reloads the playlist. Alert broadcasts are copied from intent extras
 * into an EmergencyAlert and shown through another coroutine in that scope. Commands are passed
 * straight to the activity, and the other modes act on its lock state or its lock task.
 */
package app.player.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tornedex.player.MainActivity;
import com.tornedex.player.data.models.EmergencyAlert;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActivityBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed for the life of the receiver, so one instance handles one kind of broadcast, and each
     * kind needs its own registered receiver.
     */
    public final int mode;
    public final MainActivity activity;

    public ActivityBroadcastReceiver(MainActivity mainActivity, int mode) {
        super();
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Mode 0 handles content-change notices, 2 the lock state, 3 emergency alerts and 4 the
        // service's commands; every other mode is treated as the OTA pause.
        // A new mode therefore needs its own explicit case.
        switch (this.mode) {
            case 0:
                Log.i("TorneDexPlayer", "Content changed notification received - re-syncing");
                MainActivity mainActivity = this.activity;
                // The reload runs as a coroutine in the activity's scope, so onReceive returns
                // right after launching it.
                BuildersKt.launch(mainActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResyncContentTask(mainActivity, null));
                return;
            case 2:
                this.activity.applyLockState();
                return;
            case 3: {
                // Each of the five extras is read as is; a missing extra gives null, and nothing
                // here checks for that before the alert is built.
                EmergencyAlert alert = new EmergencyAlert(intent.getStringExtra("alert_title"), intent.getStringExtra("alert_message"),
                        intent.getStringExtra("alert_bg_color"), intent.getStringExtra("alert_text_color"), intent.getStringExtra("alert_media_url"));
                BuildersKt.launch(this.activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShowEmergencyAlert(this.activity, alert, null));
                return;
            }
            case 4:
                // Type and payload are forwarded unchanged, including null when an extra is
                // absent.
                this.activity.runCommand(intent.getStringExtra("command_type"), intent.getStringExtra("command_payload"));
                return;
            default:
                Log.i("TorneDexPlayer", "Pausing kiosk mode for OTA update");
                try {
                    // Any exception from leaving lock task mode is dropped, so a failure leaves
                    // kiosk mode as it was and the receiver still returns normally.
                    this.activity.stopLockTask();
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
