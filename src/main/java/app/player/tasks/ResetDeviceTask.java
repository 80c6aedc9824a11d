package app.player.tasks;


import android.content.SharedPreferences;
import android.util.Log;

import com.tornedex.player.MainActivity;

import java.io.File;

import settings.AppPrefs;

public final class ResetDeviceTask extends l2.g_2 implements r2.p_2 {
    public final MainActivity activity;

    public ResetDeviceTask(MainActivity mainActivity, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((ResetDeviceTask) create((A2.u_2) scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new ResetDeviceTask(this.activity, completion);
    }

    /**
     * This returns the player to setup. It stops sync, retry and playback, then wipes preferences
     * except the server URL, device UUID and server_configured. After that it deletes cached media
     * and reconnects.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        int index = MainActivity.defaultIndex;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        Log.i("TorneDexPlayer", "Resetting device to setup screen");
        // The sync job, the pending task and the retry callback are all stopped before any setting
        // or file is cleared.
        kotlinx.coroutines.Job syncJob = mainActivity.syncJob;
        if (syncJob != null) {
            syncJob.cancel(null);
        }
        mainActivity.cancelPendingTask();
        TaskRunnable taskRunnable = mainActivity.retryTask;
        if (taskRunnable != null) {
            mainActivity.retryHandler.removeCallbacks(taskRunnable);
        }
        mainActivity.retryTask = null;
        mainActivity.stopPlayback();
        AppPrefs appPrefs = mainActivity.prefs;
        if (appPrefs == null) {
            s2.h.h("prefs");
            throw null;
        }
        // These values are read before clear() so they can be written back after it.
        String serverUrl = appPrefs.getServerUrl();
        AppPrefs appPrefs2 = mainActivity.prefs;
        if (appPrefs2 == null) {
            s2.h.h("prefs");
            throw null;
        }
        String deviceUuid = appPrefs2.getDeviceUuid();
        AppPrefs appPrefs3 = mainActivity.prefs;
        if (appPrefs3 == null) {
            s2.h.h("prefs");
            throw null;
        }
        boolean serverConfigured = appPrefs3.sharedPreferences.getBoolean("server_configured", false);
        AppPrefs appPrefs4 = mainActivity.prefs;
        if (appPrefs4 == null) {
            s2.h.h("prefs");
            throw null;
        }
        String currentUuid = appPrefs4.getDeviceUuid();
        // apply updates the in-memory preferences at once, so the edits below land after the clear
        // and are seen in that order.
        appPrefs4.sharedPreferences.edit().clear().apply();
        SharedPreferences sharedPreferences2 = appPrefs4.sharedPreferences;
        s2.h.e("value", currentUuid);
        sharedPreferences2.edit().putString("device_uuid", currentUuid).apply();
        AppPrefs appPrefs5 = mainActivity.prefs;
        if (appPrefs5 == null) {
            s2.h.h("prefs");
            throw null;
        }
        appPrefs5.sharedPreferences.edit().putString("server_url", serverUrl).apply();
        AppPrefs appPrefs6 = mainActivity.prefs;
        if (appPrefs6 == null) {
            s2.h.h("prefs");
            throw null;
        }
        s2.h.e("value", deviceUuid);
        appPrefs6.sharedPreferences.edit().putString("device_uuid", deviceUuid).apply();
        AppPrefs appPrefs7 = mainActivity.prefs;
        if (appPrefs7 == null) {
            s2.h.h("prefs");
            throw null;
        }
        appPrefs7.sharedPreferences.edit().putBoolean("server_configured", serverConfigured).apply();
        // Only files directly in media are deleted. File.delete does not recurse, so non-empty
        // subdirectories remain, and failed deletes are ignored.
        File file = new File(mainActivity.getExternalFilesDir(null), "media");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file2 : files) {
                    file2.delete();
                }
            }
        }
        // Reconnecting runs last, after the settings and media have been reset.
        mainActivity.connectToServer();
        return f2.i.a;
    }
}
