/*
 * Hands device info to the API's registerDevice call and returns the raw Retrofit Response for
 * status checks.
 */
package app.player.tasks

import com.tornedex.player.api.ApiClient
import com.tornedex.player.data.models.DeviceInfo
import com.tornedex.player.data.models.RegisterResponse
import retrofit2.Response

suspend fun RegisterDeviceCall(deviceInfo: DeviceInfo): Response<RegisterResponse> {
    return ApiClient.api.registerDevice(deviceInfo)
}
