/*
 * An ssid and password pair read by Gson; either may be missing.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class BackupWifi(
    @SerializedName("ssid") val ssid: String? = null,
    @SerializedName("password") val password: String? = null
)
