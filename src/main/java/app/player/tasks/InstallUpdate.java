/*
 * Coroutine body that installs a downloaded APK. It shows an installing banner and hands the file
 * to MainActivity.installUpdate. If that throws, it asks the system to open the APK through a
 * content URI instead. When both routes fail, the banner is removed so the screen is not left
 * showing the message. invoke creates a fresh instance bound to the given continuation and runs
 * the body at once.
 */
package app.player.tasks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tornedex.player.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class InstallUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final File apkFile;

    public InstallUpdate(MainActivity mainActivity, File file, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.apkFile = file;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new InstallUpdate(this.activity, this.apkFile, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((InstallUpdate) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumption carries a failure, before any UI is touched.
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        MainActivity.showUpdateBanner(mainActivity, "Update ready \u2014 installing now. If a dialog appears, tap Install.");
        File file = this.apkFile;
        MainActivity mainActivity2 = this.activity;
        try {
            mainActivity2.installUpdate(file);
        } catch (Exception e) {
            Log.w("SignageDisplay", "PackageInstaller failed (" + e.getMessage() + "), falling back to ACTION_VIEW");
            try {
                // The authority is the package name plus ".fileprovider", e.g.
                // com.example.app.fileprovider. It must match a provider declared for the app, or
                // getUriForFile throws and the inner catch runs.
                Uri apkUri = FileProvider.getUriForFile(mainActivity2, mainActivity2.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
                intent.setFlags(268435457);
                mainActivity2.startActivity(intent);
            } catch (Exception e2) {
                Log.e("SignageDisplay", "Install fallback also failed: " + e2.getMessage());
                // Only this branch clears the banner; after either successful route the banner
                // stays up.
                mainActivity2.removeUpdateBanner();
            }
        }
        return Unit.INSTANCE;
    }
}
