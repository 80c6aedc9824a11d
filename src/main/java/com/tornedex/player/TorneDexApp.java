/*
 * Sets up process-wide state when the app starts: it stores itself in a static field, creates the
 * preferences, initializes the API client, and installs a crash reporter built from the stored
 * server URL and device UUID.
 */
package com.tornedex.player;

import app.player.tasks.CrashHandler;
import app.player.tasks.CrashReporter;

import settings.AppPrefs;

import android.app.Application;
import android.util.Log;

import com.tornedex.player.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

public final class TorneDexApp extends Application {

    public AppPrefs prefs;

    public static TorneDexApp instance;
    public CrashReporter crashHandler;

    public final AppPrefs getPrefs() {
        AppPrefs appPrefs = this.prefs;
        if (appPrefs != null) {
            return appPrefs;
        }
        // Reached only if getPrefs is called before onCreate has assigned prefs; this call throws,
        // so the throw below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        throw null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        prefs = new AppPrefs(this);

        // Initialize API Client
        try {
            // A failure here is only logged, so startup continues without the client.
            ApiClient.INSTANCE.init(this);
        } catch (Exception e) {
            Log.e("TorneDexApp", "API init failed: " + e.getMessage());
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        String serverUrl = getPrefs().getServerUrl();
        String deviceUuid = getPrefs().getDeviceUuid();
        CrashReporter crashReporter = new CrashReporter(this, serverUrl, deviceUuid);
        // This replaces the handler set just above, so crashReporter is the default handler in
        // effect once onCreate returns.
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        crashHandler = crashReporter;
    }
}
