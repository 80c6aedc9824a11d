/*
 * Coroutine body that returns the device to its setup state. It stops background work and
 * playback, wipes the app preferences while carrying three values over, deletes the cached media
 * and then reconnects to the server. The three values are read before the wipe and written back
 * after it, so that order must stay.
 */
package app.player.tasks;


import android.content.SharedPreferences;
import android.util.Log;

import com.tornedex.player.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import settings.AppPrefs;

public final class ResetDeviceTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ResetDeviceTask(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResetDeviceTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ResetDeviceTask(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        int index = MainActivity.defaultIndex;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        Log.i("TorneDexPlayer", "Resetting device to setup screen");
        // Background work is stopped first: the sync job, the pending task, and the queued retry
        // runnable, which is removed from retryHandler and then dropped by nulling retryTask.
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
        // prefs is a late-initialized property; every access here throws if it was never set, so
        // the task needs the activity to have created prefs.
        if (appPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Server URL, device UUID and the server_configured flag are captured now because the
        // clear below erases them.
        String serverUrl = appPrefs.getServerUrl();
        AppPrefs appPrefs2 = mainActivity.prefs;
        if (appPrefs2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String deviceUuid = appPrefs2.getDeviceUuid();
        AppPrefs appPrefs3 = mainActivity.prefs;
        if (appPrefs3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // A missing server_configured key reads as false.
        boolean serverConfigured = appPrefs3.sharedPreferences.getBoolean("server_configured", false);
        AppPrefs appPrefs4 = mainActivity.prefs;
        if (appPrefs4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String currentUuid = appPrefs4.getDeviceUuid();
        // Each edit goes through its own apply in call order: the clear first, then the re-puts.
        // The UUID is written twice, first from currentUuid and then from deviceUuid, both read
        // before the clear.
        appPrefs4.sharedPreferences.edit().clear().apply();
        SharedPreferences sharedPreferences2 = appPrefs4.sharedPreferences;
        // checkNotNullParameter throws on a null UUID, which ends the task after the clear has
        // already been applied.
        Intrinsics.checkNotNullParameter(currentUuid, "value");
        sharedPreferences2.edit().putString("device_uuid", currentUuid).apply();
        AppPrefs appPrefs5 = mainActivity.prefs;
        if (appPrefs5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // serverUrl is not null-checked here; putString with null removes the key instead of
        // storing a value.
        appPrefs5.sharedPreferences.edit().putString("server_url", serverUrl).apply();
        AppPrefs appPrefs6 = mainActivity.prefs;
        if (appPrefs6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        Intrinsics.checkNotNullParameter(deviceUuid, "value");
        appPrefs6.sharedPreferences.edit().putString("device_uuid", deviceUuid).apply();
        AppPrefs appPrefs7 = mainActivity.prefs;
        if (appPrefs7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        appPrefs7.sharedPreferences.edit().putBoolean("server_configured", serverConfigured).apply();
        // Every file directly inside the media directory is deleted, not only one content's files
        // as in DeleteCachedMediaTask; a non-empty subdirectory stays, because File.delete fails
        // on it.
        File file = new File(mainActivity.getExternalFilesDir(null), "media");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file2 : files) {
                    file2.delete();
                }
            }
        }
        // Reconnecting comes last, after the settings are restored and the cache is emptied.
        mainActivity.connectToServer();
        return Unit.INSTANCE;
    }
}
