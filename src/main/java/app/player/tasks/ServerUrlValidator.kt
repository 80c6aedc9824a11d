/*
 * Checks a server URL the user typed by sending a test registration request to it. If the server
 * answers, the URL is saved, the API client is re-initialised, and heartbeat and connection start.
 * Otherwise the status text shows the error in red and the button is re-enabled so the user can
 * try again.
 */
package app.player.tasks

import android.widget.TextView
import com.tornedex.player.MainActivity
import com.tornedex.player.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

suspend fun ServerUrlValidator(
    serverUrl: String,
    activity: MainActivity,
    status: TextView,
    btn: TextView
) {
    try {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val base = serverUrl.trimEnd('/')
        val uuid = activity.prefs.uuid()
        val json = """{"uuid":"$uuid","model":"test","os_version":"test","app_version":"test"}"""
        val request = Request.Builder()
            .url("$base/device/register")
            .addHeader("Accept", "application/json")
            .post(json.toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // The body is read and the response closed inside the IO block. After that, only code and
        // isSuccessful are read.
        val resp = withContext(Dispatchers.IO) { client.newCall(request).execute().apply { body?.string(); close() } }
        val code = resp.code
        // A 422 still counts as success: the server was reached and rejected only the test
        // payload.
        if (resp.isSuccessful || code == 422 || code == 200) {
            activity.prefs.sharedPrefs.edit().putString("server_url", serverUrl).apply()
            activity.prefs.sharedPrefs.edit().putBoolean("server_configured", true).apply()
            ApiClient.init(activity)
            status.text = "Connected! Starting..."
            status.setTextColor(0xFF22C55E.toInt())
            // Keeps the success message on screen for a second before the connection starts.
            kotlinx.coroutines.delay(1000)
            activity.startHeartbeat(); activity.connectToServer()
        } else { status.text = "Server responded with error ($code). Check the URL."; status.setTextColor(0xFFEF4444.toInt()); btn.isEnabled = true }
    } catch (e: Exception) {
        android.util.Log.e("TorneDexPlayer", "Server validation failed: ${e.message}", e)
        // The message is cut to 100 characters. A null message shows as "null".
        status.text = "Cannot connect: ${e.message?.take(100)}"; status.setTextColor(0xFFEF4444.toInt()); btn.isEnabled = true
    }
}
