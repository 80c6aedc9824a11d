package app.heartbeat

import android.net.ConnectivityManager
import android.net.Network
import com.tornedex.player.service.HeartbeatService

/**
 * Keeps HeartbeatService.networkAvailable in step with the network, so heartbeats are skipped
 * while it is down.
 */
class HeartbeatNetworkCallback(private val service: HeartbeatService) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        service.networkAvailable = true
    }

    override fun onLost(network: Network) {
        service.networkAvailable = false
    }
}
