/*
 * Sends heartbeats through MainActivity, first after 10 s, then repeatedly while the given scope
 * stays active, logging failures without stopping the loop.
 */
package app.player.tasks

import android.util.Log
import com.tornedex.player.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class HeartbeatLoop(private val activity: MainActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Initial heartbeat after 10 seconds
        delay(10_000L)
        while (scope.isActive) {
            try {
                MainActivity.sendHeartbeat(activity)
            } catch (e: Exception) {
                Log.w("KioskScreen", "Heartbeat error: ${e.message}")
            }
            // The interval is read again on each pass, so a changed heartbeatIntervalMs applies
            // from the next wait.
            delay(activity.heartbeatIntervalMs)
        }
    }
}
