/*
 * Holds one snapshot of a device's status (storage, memory, network, playback, screen, volume,
 * lock, uptime and battery) as a plain value object, and Gson writes each property under the
 * snake_case key named in its annotation.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Callers may leave out the RAM fields, which default to 0, battery level, which defaults to -1,
 * and charging, which defaults to false; the IP address, Wi-Fi signal and current content must be
 * passed but may be null.
 */
data class HeartbeatRequest(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("ip_address") val ipAddress: String?,
    @SerializedName("storage_total_mb") val storageTotalMb: Long,
    @SerializedName("storage_used_mb") val storageUsedMb: Long,
    @SerializedName("storage_free_mb") val storageFreeMb: Long,
    @SerializedName("ram_total_mb") val ramTotalMb: Int = 0,
    @SerializedName("ram_free_mb") val ramFreeMb: Int = 0,
    @SerializedName("wifi_signal") val wifiSignal: Int?,
    @SerializedName("current_content") val currentContent: String?,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("screen_on") val screenOn: Boolean,
    @SerializedName("volume") val volume: Int,
    @SerializedName("is_locked") val isLocked: Boolean,
    @SerializedName("uptime_seconds") val uptimeSeconds: Long,
    @SerializedName("battery_level") val batteryLevel: Int = -1,
    @SerializedName("is_charging") val isCharging: Boolean = false
)
