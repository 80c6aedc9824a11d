/*
 * Sends the given device info to ApiClient.api.registerDevice and returns that call's result
 * unchanged.
 */
package app.player.tasks

import com.tornedex.player.api.ApiClient
import com.tornedex.player.data.models.DeviceInfo

class DeviceRegistrar(private val info: DeviceInfo) {
    suspend operator fun invoke() = ApiClient.api.registerDevice(info)
}
