/*
 * Starts MainActivity when the device finishes booting, on the quick-boot power-on action, or
 * after this app's package is replaced; any other or missing action does nothing.
 */
package com.tornedex.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tornedex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        Log.i(TAG, "Received action: " + action);

        // Switching on a null String would throw, so a missing action is dropped first.
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            case "android.intent.action.QUICKBOOT_POWERON":
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                Log.i(TAG, "Launching TorneDex Player...");
                Intent launchIntent = new Intent(context, MainActivity.class);
                // Needed because a receiver's context is not an activity, so starting an activity
                // from it requires a new task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If MainActivity is already in the task, the activities above it are cleared.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
                break;
        }
    }
}
