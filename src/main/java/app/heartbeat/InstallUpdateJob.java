/*
 * Runs the download, hash check and install sequence for one update as a Kotlin suspend lambda
 * that never actually suspends. apply builds a fresh copy through create, drives its invokeSuspend
 * once with Unit, and returns Unit when that finishes.
 */
package app.heartbeat;

import android.util.Log;

import com.tornedex.player.data.models.AppUpdateInfo;
import com.tornedex.player.service.HeartbeatService;

import java.util.function.BiFunction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import strings.TextMatch;

import java.io.File;

import kotlin.ResultKt;

public final class InstallUpdateJob extends SuspendLambda implements BiFunction {
    public final AppUpdater updater;
    public final HeartbeatService service;
    public final AppUpdateInfo info;

    public InstallUpdateJob(AppUpdater appUpdater, HeartbeatService heartbeatService, AppUpdateInfo appUpdateInfo, Continuation continuation) {
        // Passes an arity of 2 to the base class, matching the two arguments that apply receives.
        super(2, continuation);
        this.updater = appUpdater;
        this.service = heartbeatService;
        this.info = appUpdateInfo;
    }

    @Override
    public final Object apply(Object scope, Object completion) {
        InstallUpdateJob job = (InstallUpdateJob) create(scope, (Continuation) completion);
        Unit data = Unit.INSTANCE;
        job.invokeSuspend(data);
        return data;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        HeartbeatService service = this.service;
        AppUpdateInfo info = this.info;
        return new InstallUpdateJob(this.updater, service, info, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit done = Unit.INSTANCE;
        HeartbeatService instance = this.service;
        AppUpdateInfo appUpdateInfo = this.info;
        AppUpdater appUpdater = this.updater;
        // Rethrows if the incoming result is a failed Kotlin Result; apply always passes Unit, so
        // this does not fire on that path.
        ResultKt.throwOnFailure(result);
        try {
            File apkFile = AppUpdater.downloadApk(appUpdater, instance, appUpdateInfo);
            if (apkFile == null) {
                Log.e("AppUpdateService", "Failed to download APK");
                return done;
            }
            // The downloaded file is hashed again here. With no expected hash this check is
            // skipped entirely.
            if (appUpdateInfo.getHash() != null) {
                String actualHash = AppUpdater.md5Hex(apkFile);
                if (!TextMatch.sameText(actualHash, appUpdateInfo.getHash())) {
                    Log.e("AppUpdateService", "APK hash mismatch. Expected: " + appUpdateInfo.getHash() + ", Got: " + actualHash);
                    apkFile.delete();
                    return done;
                }
                Log.i("AppUpdateService", "APK hash verified successfully");
            }
            // Order relies on short-circuiting: the shell route runs only when PackageInstaller
            // returns false, and the intent route only when both return false. A committed session
            // counts as success even if the install later fails.
            if (!AppUpdater.installWithPackageInstaller(appUpdater, instance, apkFile) && !AppUpdater.installWithShell(appUpdater, apkFile)) {
                AppUpdater.installWithIntent(appUpdater, instance, apkFile);
            }
        } catch (Exception e) {
            Log.e("AppUpdateService", "Update failed: " + e.getMessage(), e);
        }
        return done;
    }
}
