/*
 * Downloads an update APK into the app's external "updates" directory, checks its MD5 against the
 * expected hash, and installs it by one of three routes. installUpdate runs InstallUpdateJob
 * synchronously. That job calls downloadApk, then md5Hex, then installWithPackageInstaller,
 * installWithShell and installWithIntent in that order, moving on only when the previous route
 * returns false. The static methods take the updater as an argument so they can share its
 * OkHttpClient. downloadApk reports HTTP and transfer I/O failures as null, and the
 * PackageInstaller and shell routes report their failures as false.
 */
package app.heartbeat;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.player.tasks.AndroidCompat;

import com.tornedex.player.TorneDexApp;
import com.tornedex.player.data.models.AppUpdateInfo;
import com.tornedex.player.service.AppUpdateReceiver;
import com.tornedex.player.service.HeartbeatService;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import settings.AppPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.text.Charsets;
import strings.TextMatch;
import util.ReaderText;
import util.StringConcat;

public final class AppUpdater {
    /**
     * Shared by every download this updater makes. The 300-second read timeout limits how long a
     * single read may stall, not how long the whole transfer takes.
     */
    public final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build();

    /** Downloads, checks and installs the update; runs on the caller's thread. */
    public final void installUpdate(HeartbeatService service, AppUpdateInfo info) {
        // apply makes a copy of the job through create and calls invokeSuspend on it directly. The
        // null scope and completion only reach that copy, and exceptions are caught and logged
        // inside invokeSuspend, so none reach this caller.
        new InstallUpdateJob(this, service, info, null).apply(null, null);
    }

    /**
     * Returns the APK file on success. Returns null when the server answers with a status outside
     * 200 to 299, when the body is missing, or when the transfer throws an IOException. An I/O
     * error from hashing an existing file is not caught here and reaches the caller.
     */
    public static final File downloadApk(AppUpdater updater, HeartbeatService instance, AppUpdateInfo appUpdateInfo) throws IOException, NoSuchAlgorithmException {
        File updatesDir = new File(instance.getExternalFilesDir(null), "updates");
        // If the directory cannot be created, opening the output file later throws an IOException
        // inside the try below, and the method returns null.
        if (!updatesDir.exists()) {
            updatesDir.mkdirs();
        }
        // Every file already in the directory is deleted. listFiles returns null when the path is
        // not a readable directory, and then the cleanup is skipped.
        File[] listFiles = updatesDir.listFiles();
        if (listFiles != null) {
            for (File oldFile : listFiles) {
                oldFile.delete();
            }
        }
        // For a version of 2.3 the file is named kioskapp-v2.3.apk.
        File apkFile = new File(updatesDir, StringConcat.concat("kioskapp-v", appUpdateInfo.getVersion(), ".apk"));
        // When a hash is supplied, a present file is returned without downloading if its MD5
        // matches, and deleted if it does not. Without a hash, a present file is simply
        // overwritten by the download below.
        if (apkFile.exists() && appUpdateInfo.getHash() != null) {
            if (TextMatch.sameText(AppUpdater.md5Hex(apkFile), appUpdateInfo.getHash())) {
                Log.i("AppUpdateService", "APK already downloaded and verified");
                return apkFile;
            }
            apkFile.delete();
        }
        String downloadUrl = appUpdateInfo.getDownloadUrl();
        Log.i("AppUpdateService", "Downloading APK from " + downloadUrl);

        Request build = new Request.Builder().url(downloadUrl).build();

        try {
            Response execute = updater.httpClient.newCall(build).execute();
            Response response = execute;

            // A non-successful status closes the response and yields null, which the job logs as a
            // failed download.
            if (!response.isSuccessful()) {
                Log.e("AppUpdateService", "Download failed with HTTP " + response.code());
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            ResponseBody responseBody = body;
            FileOutputStream output = new FileOutputStream(apkFile);
            FileOutputStream fos = output;
            try {
                InputStream input = responseBody.byteStream();
                InputStream bodyStream = input;
                try {
                    FileOutputStream output2 = fos;
                    byte[] buffer = new byte[8192];
                    long totalBytesRead = 0;
                    // contentLength is -1 when the server sends no length; that turns off progress
                    // logging but not the download.
                    long contentLength = responseBody.contentLength();
                    while (true) {
                        InputStream in = bodyStream;
                        int bytesRead = in.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }
                        output2.write(buffer, 0, bytesRead);
                        totalBytesRead += (long) bytesRead;
                        if (contentLength > 0) {
                            // Integer percent of the bytes received so far: 204,800 of 1,024,000
                            // bytes gives 20, which is logged. The check runs after each read of
                            // up to 8192 bytes, so several reads can land on the same multiple of
                            // 20 and repeat the line, and a small first read can log 0%.
                            int progress = (int) ((totalBytesRead * 100) / contentLength);
                            if (progress % 20 == 0) {
                                Log.d("AppUpdateService", "Download progress: " + progress + "%");
                            }
                        }
                    }
                } catch (Throwable failure) {
                    // Closes the body stream while keeping the original failure as the primary
                    // one, adding any close error as suppressed, then rethrows. The same pattern
                    // guards the file stream below.
                    CloseableKt.closeFinally(bodyStream, failure);
                    throw failure;
                }
                CloseableKt.closeFinally(bodyStream, null);
            } catch (Throwable failure) {
                CloseableKt.closeFinally(fos, failure);
                throw failure;
            }
            // Both streams are closed before the size is logged, so apkFile.length() counts every
            // written byte.
            CloseableKt.closeFinally(fos, null);
            Log.i("AppUpdateService", "APK downloaded successfully: " + apkFile.length() + " bytes");
            return apkFile;
        } catch (IOException e) {
            IOException e2 = e;
            Log.e("AppUpdateService", "Download IO error: " + e2.getMessage());
            apkFile.delete();
            return null;
        }
    }

    /**
     * Last install route, which hands the APK to the system installer UI. It first clears the
     * kiosk lock preference if set and broadcasts a pause action; any error in that step is logged
     * and the install is attempted anyway. An exception from the ACTION_VIEW fallback launch is
     * not caught here.
     */
    public static final void installWithIntent(AppUpdater updater, HeartbeatService instance, File apkFile) {
        Log.i("AppUpdateService", "Attempting Intent-based install (will show dialog)");
        try {
            TorneDexApp app = TorneDexApp.instance;
            AppPrefs prefs = app.getPrefs();
            if (prefs.preferences.getBoolean("is_locked", false)) {
                prefs.setLocked(false);
                Log.i("AppUpdateService", "Temporarily disabled kiosk mode for update install");
            }
            Intent pauseKioskIntent = new Intent("com.tornedex.player.PAUSE_KIOSK_FOR_UPDATE");
            instance.sendBroadcast(pauseKioskIntent);
            // sendBroadcast returns before receivers run, so this 500 ms sleep gives them time to
            // act before the installer activity starts. It blocks the calling thread.
            Thread.sleep(500);
        } catch (Exception e) {
            Log.w("AppUpdateService", "Could not disable kiosk: " + e.getMessage());
        }
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException when no such provider is declared or its paths do not cover the
        // updates directory, and that exception is not caught here.
        Uri uri = FileProvider.getUriForFile(instance, instance.getPackageName() + ".fileprovider", apkFile);
        Intent install = new Intent("android.intent.action.INSTALL_PACKAGE");
        install.setData(uri);
        install.setFlags(268435457);
        install.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
        install.putExtra("android.intent.extra.RETURN_RESULT", true);
        // If launching ACTION_INSTALL_PACKAGE throws, the catch retries with ACTION_VIEW on the
        // same content URI with the APK MIME type.
        try {
            instance.startActivity(install);
        } catch (Exception e2) {
            Log.e("AppUpdateService", "ACTION_INSTALL_PACKAGE failed, trying ACTION_VIEW: " + e2.getMessage());
            Intent view = new Intent("android.intent.action.VIEW");
            view.setDataAndType(uri, "application/vnd.android.package-archive");
            view.setFlags(268435457);
            instance.startActivity(view);
        }
    }

    /**
     * Writes the APK into a new install session and commits it. A true result only means the
     * commit was issued; the install outcome arrives later as a broadcast to AppUpdateReceiver.
     */
    public static final boolean installWithPackageInstaller(AppUpdater updater, HeartbeatService instance, File apkFile) {
        int sessionId;
        PackageInstaller.Session session;
        OutputStream output;
        try {
            Log.i("AppUpdateService", "Attempting PackageInstaller silent install");
            PackageInstaller packageInstaller = instance.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
            // The session is told the total size up front, and the openWrite call below declares
            // the same length.
            params.setSize(apkFile.length());
            sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);
            output = session.openWrite("kioskapp_update", 0L, apkFile.length());
        } catch (Exception e) {
            Exception e2 = e;
            Log.w("AppUpdateService", "PackageInstaller failed: " + e2.getMessage());
            return false;
        }
        try {
            try {
                FileInputStream input = new FileInputStream(apkFile);
                try {
                    ByteStreamsKt.copyTo(input, output, 8192);
                } catch (Throwable failure) {
                    CloseableKt.closeFinally(input, failure);
                    throw failure;
                }
                CloseableKt.closeFinally(input, null);
                // fsync must run while the session stream is still open, so the written bytes
                // reach storage before the stream is closed and the session committed.
                session.fsync(output);
            } catch (Throwable failure) {
                CloseableKt.closeFinally(output, failure);
                throw failure;
            }
            CloseableKt.closeFinally(output, null);
            PackageInstaller.Session session2 = session;
            Intent callbackIntent = new Intent(instance, (Class<?>) AppUpdateReceiver.class);
            // Using sessionId as the request code keeps PendingIntents for different sessions
            // apart; the callback intents are otherwise identical and would resolve to the same
            // PendingIntent.
            session2.commit(PendingIntent.getBroadcast(instance, sessionId, callbackIntent, 167772160).getIntentSender());
            Log.i("AppUpdateService", "PackageInstaller session committed");
            return true;
        } catch (Exception e3) {
            Exception exception = e3;
            // Any failure during the copy, fsync or commit abandons the session before false is
            // returned.
            session.abandon();
            Log.w("AppUpdateService", "PackageInstaller failed: " + exception.getMessage());
            return false;
        }
    }

    /**
     * Runs pm install with -r, which replaces an installed copy. Returns true only when the
     * process finishes in time with exit code 0; any exception gives false.
     */
    public static final boolean installWithShell(AppUpdater updater, File apkFile) {
        boolean success = false;
        try {
            Log.i("AppUpdateService", "Attempting shell pm install");
            Process process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", apkFile.getAbsolutePath()});
            InputStream inputStream = process.getInputStream();
            // Both output streams are read before awaitProcess is called, so the wait begins only
            // after these reads return.
            String output = ReaderText.readAll(new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192));
            InputStream errorStream = process.getErrorStream();
            String error = ReaderText.readAll(new BufferedReader(new InputStreamReader(errorStream, Charsets.UTF_8), 8192));
            // When awaitProcess reports that the process has not finished, the process is
            // destroyed and false is returned, so the caller moves on to the intent route.
            if (!AndroidCompat.awaitProcess(process, TimeUnit.SECONDS)) {
                AndroidCompat.forceDestroy(process);
                Log.w("AppUpdateService", "Shell install timed out after 60s");
            } else {
                int exitCode = process.exitValue();

                if (exitCode == 0) {
                    Log.i("AppUpdateService", "Shell install succeeded: " + output);
                    success = true;
                } else {
                    Log.w("AppUpdateService", "Shell install failed (exit=" + exitCode + "): " + error);
                }
            }
            return success;
        } catch (Exception e) {
            Log.w("AppUpdateService", "Shell install failed: " + e.getMessage());
            return false;
        }
    }


    /**
     * Streams the file through MD5 in 8192-byte chunks and returns the digest as lowercase hex,
     * two characters per byte via HexByteFormatter. The 16-byte digest therefore yields 32
     * characters, even for an empty file.
     */
    public static String md5Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
        } catch (Throwable failure) {
            CloseableKt.closeFinally(fileInputStream, failure);
            throw failure;
        }
        CloseableKt.closeFinally(fileInputStream, null);

        byte[] digest = messageDigest.digest();
        HexByteFormatter formatter = new HexByteFormatter();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        builder.append((CharSequence) "");
        for (byte byteVal : digest) {
            index++;
            if (index > 1) {
                builder.append((CharSequence) "");
            }
            builder.append((CharSequence) (String) formatter.invoke(Byte.valueOf(byteVal)));
        }
        builder.append((CharSequence) "");
        return builder.toString();
    }
}
