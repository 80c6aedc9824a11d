package com.tornedex.player.data.models

/**
 * Registration body; the property names are the JSON names.
 */
data class DeviceInfo(
    val uuid: String,
    val model: String,
    val os_version: String,
    val app_version: String,
    val ip_address: String? = null,
    val wifi_signal_level: Int? = null
)
