/*
 * Sorts an install-result broadcast into three outcomes by its status extra: confirmation needed,
 * installed, or failed. A broadcast without a status counts as STATUS_FAILURE, so it is logged as
 * a failure along with its message, which may then be null.
 */
package com.tornedex.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

/**
 * Receives the result of the PackageInstaller session AppUpdater commits. When the system asks
 * the user to confirm, the confirmation screen is started.
 */
public final class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            if (confirm != null) {
                // A receiver's context is not an activity, so the confirmation screen has to start
                // in a new task or startActivity throws.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
            Log.i("AppUpdateService", "Install needs user confirmation");
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            Log.i("AppUpdateService", "Update installed");
        } else {
            Log.w("AppUpdateService", "Update install failed (" + status + "): " + message);
        }
    }
}
