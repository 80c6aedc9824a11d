/*
 * As an uncaught-exception handler, it turns each crash into a JSON record with a masked stack
 * trace and device details, appends that record to a list in SharedPreferences, and then passes
 * the exception on to the previous handler. sendPendingCrashes posts the whole stored list to the
 * server's crash-report endpoint. It clears the list only on a successful response, so failed
 * uploads are kept for a later call. Both paths share the "pending_crashes" key, which holds a
 * JSON array string.
 */
package app.player.tasks;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.tornedex.player.TorneDexApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final String baseUrl;
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final SharedPreferences prefs;
    public final String uuid;

    public CrashReporter(TorneDexApp torneDexApp, String baseUrl, String uuid) {
        this.baseUrl = baseUrl;
        this.uuid = uuid;
        SharedPreferences sharedPreferences = torneDexApp.getSharedPreferences("tornedex_crashes", 0);
        this.prefs = sharedPreferences;
        // Captured here because uncaughtException forwards to this handler, so it must be read
        // while the previous handler is still the default.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public final void saveCrash(String threadName, Throwable throwable) throws JSONException {
        SharedPreferences sharedPreferences = this.prefs;
        JSONArray pending;
        JSONObject crash = new JSONObject();
        crash.put("timestamp", System.currentTimeMillis());
        crash.put("thread", threadName);
        crash.put("exception", throwable.getClass().getName());
        String message = throwable.getMessage();
        if (message == null) {
            message = "";
        }
        crash.put("message", message);
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        String stackTrace = stringWriter.toString();
        // The trace is cut to its first 8000 characters before masking, which keeps each stored
        // record bounded.
        String redacted = StringsKt.take(stackTrace, 8000);
        // mask credentials and local file paths before the trace is stored
        Pattern pattern = Pattern.compile("Bearer [A-Za-z0-9._-]+");
        String bearerMasked = pattern.matcher(redacted).replaceAll("Bearer [REDACTED]");
        Pattern tokenPattern = Pattern.compile("token=[A-Za-z0-9._-]+");
        String tokenMasked = tokenPattern.matcher(bearerMasked).replaceAll("token=[REDACTED]");
        // Flag 66 is CASE_INSENSITIVE plus UNICODE_CASE, so "Password:" and "API-KEY=" match as
        // well. The value runs up to the next whitespace or "&", and the separator is normalized,
        // e.g. "password:abc" becomes "password=[REDACTED]".
        Pattern passwordPattern = Pattern.compile("password[=:][^\\s&]+", 66);
        String passwordMasked = passwordPattern.matcher(tokenMasked).replaceAll("password=[REDACTED]");
        Pattern apiKeyPattern = Pattern.compile("api[_-]?key[=:][^\\s&]+", 66);
        String apiKeyMasked = apiKeyPattern.matcher(passwordMasked).replaceAll("api_key=[REDACTED]");
        // Example: "/data/user/0/pkg/files/a.mp4" becomes "/data/user/[PATH]"; everything after
        // the user number up to the next whitespace is masked.
        Pattern dataPathPattern = Pattern.compile("/data/user/\\d+/[^\\s]+");
        String dataPathMasked = dataPathPattern.matcher(apiKeyMasked).replaceAll("/data/user/[PATH]");
        Pattern storagePathPattern = Pattern.compile("/storage/emulated/\\d+/[^\\s]+");
        String storagePathMasked = storagePathPattern.matcher(dataPathMasked).replaceAll("/storage/[PATH]");
        crash.put("stack_trace", storagePathMasked);
        crash.put("app_version", "3.2.1");
        crash.put("version_code", 44);
        crash.put("device_model", StringsKt.trim(Build.MANUFACTURER + " " + Build.MODEL).toString());
        crash.put("os_version", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        try {
            String stored = sharedPreferences.getString("pending_crashes", "[]");
            pending = new JSONArray(stored != null ? stored : "[]");
        } catch (Exception ignored) {
            pending = new JSONArray();
        }
        // keep at most 20 entries, the new one included
        JSONArray trimmed = new JSONArray();
        // Example: with 25 stored entries max is 6, so entries 6 to 24 (19 of them) are copied and
        // the new crash makes 20. With 5 stored entries max is 0 and all of them are kept.
        int max = Math.max(0, pending.length() - 19);
        int length = pending.length();
        for (int i = max; i < length; i++) {
            trimmed.put(pending.get(i));
        }
        trimmed.put(crash);
        // Written at once: the previous handler ends the process, which would drop a pending apply().
        sharedPreferences.edit().putString("pending_crashes", trimmed.toString()).commit();
        Log.w("CrashReporter", "Crash saved (" + trimmed.length() + " pending): " + throwable.getClass().getSimpleName());
    }

    public final void sendPendingCrashes() {
        SharedPreferences sharedPreferences = this.prefs;
        String stored = sharedPreferences.getString("pending_crashes", "[]");
        String pendingJson = stored != null ? stored : "[]";
        JSONArray pending;
        try {
            pending = new JSONArray(pendingJson);
        } catch (Exception ignored) {
            return;
        }
        if (pending.length() == 0) {
            return; // nothing to send
        }
        Log.i("CrashReporter", "Sending " + pending.length() + " pending crash reports...");
        try {
            JSONObject payload = new JSONObject();
            payload.put("uuid", this.uuid);
            payload.put("crashes", pending);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // execute() below is synchronous, so these timeouts bound how long the calling thread
            // blocks, and this method must not run on the main thread.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10L, timeUnit).readTimeout(15L, timeUnit).build();
            Request.Builder builder = new Request.Builder().url(this.baseUrl + "/device/crash-report");
            String body = payload.toString();
            Response response = client.newCall(builder.post(RequestBody.Companion.create(body, MediaType.Companion.get("application/json"))).build()).execute();
            if (response.isSuccessful()) {
                // Cleared only on a 2xx response; a rejected or failed upload leaves the list for
                // the next call.
                sharedPreferences.edit().remove("pending_crashes").apply();
                Log.i("CrashReporter", "Crash reports sent and cleared.");
            } else {
                Log.w("CrashReporter", "Server rejected crash reports: " + response.code());
            }
            // Closed on both branches to release the connection. When execute() throws, no
            // response exists and this line is skipped.
            response.close();
        } catch (Exception e) {
            Log.e("CrashReporter", "Failed to send crash reports (will retry next start): " + e.getMessage());
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String name = thread.getName();
            // Any failure while saving is swallowed so the exception still reaches the previous
            // handler.
            saveCrash(name, throwable);
        } catch (Exception ignored) {
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        // With no previous handler, nothing else sees the exception once it has been saved.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
