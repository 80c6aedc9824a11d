/*
 * Sends one heartbeat for an update command; any Exception is logged at error level and swallowed,
 * so it never reaches the caller.
 */
package app.player.tasks

import android.util.Log
import com.tornedex.player.MainActivity

class UpdateHeartbeat(private val activity: MainActivity) {
    suspend operator fun invoke() {
        try {
            MainActivity.sendHeartbeat(activity)
        } catch (e: Exception) {
            Log.e("KioskScreen", "update_app heartbeat failed: ${e.message}")
        }
    }
}
