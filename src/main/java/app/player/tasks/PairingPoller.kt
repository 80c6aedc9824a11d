/*
 * Reports this device to the registration endpoint and acts on whether it is paired. It builds a
 * DeviceInfo from the stored uuid, build fields, local IP and Wi-Fi level, then sends it through
 * DeviceRegistrar on the IO dispatcher. A paired reply saves the pairing flag, tenant name and
 * device name, then starts playlist loading. An unpaired reply, an HTTP failure or any exception
 * schedules showPairingCodeScreen after 5 s instead.
 */
package app.player.tasks

import android.os.Build
import android.util.Log
import com.tornedex.player.MainActivity
import com.tornedex.player.data.models.DeviceInfo
import com.tornedex.player.data.models.RegisterResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class PairingPoller(private val activity: MainActivity) {
    suspend operator fun invoke() {
        try {
            val deviceInfo = DeviceInfo(
                uuid = activity.prefs.uuid(),
                model = "${Build.MANUFACTURER} ${Build.MODEL}",
                os_version = "Android ${Build.VERSION.RELEASE}",
                app_version = "3.2.1",
                ip_address = MainActivity.getLocalIpAddress(),
                wifi_signal_level = activity.getWifiSignalLevel()
            )
            val resp: Response<RegisterResponse> = withContext(Dispatchers.IO) {
                DeviceRegistrar(deviceInfo)()
            }
            // Both conditions are needed: a successful response whose body is null or whose paired
            // is false or null takes the retry branch.
            if (resp.isSuccessful && resp.body()?.paired == true) {
                // The check above already ensures a body, so this return only narrows the type.
                val body = resp.body() ?: return
                // Each field is its own edit with apply, so the three writes are queued one after
                // another rather than committed together.
                activity.prefs.preferences.edit().putBoolean("is_paired", true).apply()
                activity.prefs.preferences.edit().putString("tenant_name", body.tenantName).apply()
                activity.prefs.preferences.edit().putString("device_name", body.deviceName).apply()
                activity.loadPlaylist()
            } else {
                activity.scheduleRetry(5_000L) { activity.showPairingCodeScreen() }
            }
        } catch (e: CancellationException) {
            // The caller's scope was cancelled: the poll stops, with no retry.
            throw e
        } catch (e: Exception) {
            Log.w("KioskScreen", "Pairing poll error: ${e.message}")
            // Same 5 s retry as the unpaired case, so network errors and an unpaired answer
            // recover the same way.
            activity.scheduleRetry(5_000L) { activity.showPairingCodeScreen() }
        }
    }
}
