/*
 * Sends this device's details to the server and acts on the reply. A failed status shows an error
 * and retries connectToServer after 10 s. An unpaired device stores and shows its pairing code,
 * then polls again every 5 s. A paired device stores its tenant, name and lock settings, then
 * loads the playlist. Other failures, except cancellation, show an error and also retry after 10
 * s.
 */
package app.player.tasks

import android.os.Build
import android.util.Log
import com.tornedex.player.MainActivity
import com.tornedex.player.data.models.DeviceInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeviceRegistrationTask(activity: MainActivity) {
    try {
        val device = DeviceInfo(
            uuid = activity.prefs.uuid(),
            model = "${Build.MANUFACTURER} ${Build.MODEL}",
            os_version = "Android ${Build.VERSION.RELEASE}",
            app_version = "3.2.1",
            ip_address = MainActivity.getLocalIpAddress(),
            wifi_signal_level = activity.getWifiSignalLevel()
        )
        // The network call runs on the IO dispatcher, while the UI and prefs work below stays on
        // the caller's dispatcher.
        val reg = withContext(Dispatchers.IO) { RegisterDeviceCall(device) }
        if (!reg.isSuccessful) {
            MainActivity.showError(activity, "Server error: ${reg.code()}", "Retrying in 10s...")
            activity.scheduleRetry(10_000) { activity.connectToServer() }
            return
        }
        // A successful reply with no body ends here silently, with no error screen and no retry.
        val body = reg.body() ?: return
        activity.prefs.sharedPrefs.edit().putLong("device_id", body.deviceId).apply()
        if (!body.paired) {
            activity.prefs.sharedPrefs.edit().putString("pairing_code", body.pairingCode).apply()
            // "------" is shown when the server sends no code.
            MainActivity.showPairingScreen(activity, body.pairingCode ?: "------")
            activity.scheduleRetry(5_000) { activity.connectToServer() }
            return
        }
        activity.prefs.sharedPrefs.edit().putBoolean("is_paired", true).apply()
        activity.prefs.sharedPrefs.edit().putString("tenant_name", body.tenantName).apply()
        activity.prefs.sharedPrefs.edit().putString("device_name", body.deviceName).apply()
        // Only sets the lock. A false value never clears a lock that is already stored.
        if (body.isLocked) activity.prefs.setLocked(true)
        body.lockPin?.let { activity.prefs.setLockPin(it) }
        activity.loadPlaylist()
    } catch (e: CancellationException) {
        // The caller's scope was cancelled: the work stops, with no error screen and no retry.
        throw e
    } catch (e: Exception) {
        // Any other failure, such as a network or parse error, lands here.
        Log.e("TorneDexPlayer", "Registration error: ${e.message}", e)
        MainActivity.showError(activity, "Connection error", "${e.message}\n\nRetrying in 10s...")
        activity.scheduleRetry(10_000) { activity.connectToServer() }
    }
}
